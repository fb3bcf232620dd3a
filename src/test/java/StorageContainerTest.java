import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageContainerTest
{

    /**
     * All tests here share one storage, so each uses its own temporary file and sequence names to
     * stay apart.
     */
    private static StorageContainerInterface _storage = StorageContainer.getInstance();

    @BeforeClass
    public static void startPlotter()
    {
        // Created before any data is loaded, as main does.
        TestData.plotter();
    }

    /**
     * P2: hits are read block by block; description and illegal lines, a length that is no number
     * among them, are skipped.
     */
    @Test
    public void addDataReadsHitBlocksAndSkipsIllegalLines() throws Exception
    {
        // Each line is sequence;length and then groups of name;start;end;score;strand. The first
        // line has too few fields, d2 a broken group and d4 a length that is no number, so only d1
        // and d3 are kept.
        String f = TestData.file(".gmm", "a description;line\n"
                + "d1;500;m1;10;40;2.5;1;m2;100;130;5.0;-1\n"
                + "d2;300;broken;line\n"
                + "d3;300;m1;5;9;1.0;1\n"
                + "d4;long;m1;5;9;1.0;1\n");

        assertTrue(_storage.addDataFromFile(f, false));

        List m2 = (List) _storage.getHitMap("d1", f).get("m2");
        HitContainer hc = (HitContainer) m2.get(0);
        assertEquals(100, hc.getStart());
        assertEquals(130, hc.getEnd());
        assertEquals(5.0, hc.getScore(), 0);
        assertEquals(-1, hc.getStrand());
        assertEquals(500, _storage.getSequenceLength("d1"));
        // A bad line is dropped whole, not just its bad group.
        assertNull(_storage.getDataSetBySequence("d2"));
        assertNull(_storage.getDataSetBySequence("d4"));
        assertNull(_storage.getHits("d2", f, "m1", false, 1));
        assertEquals(1, _storage.getHits("d3", f, "m1").size());
        // Min and max span all kept hits of the file: 1.0 from d3, 5.0 from m2 of d1.
        assertEquals(1.0, _storage.getMinScoreForDataSet(f), 0);
        assertEquals(5.0, _storage.getMaxScoreForDataSet(f), 0);
    }

    /** P2: a file with no hits is reported as such. */
    @Test
    public void addDataWithoutHitsAnswersFalse() throws Exception
    {
        // A description line alone gives no hits, hence false.
        assertFalse(_storage.addDataFromFile(TestData.file(".gmm", "only;description\n"), false));
    }

    /** P3: annotations are kept per sequence, apart from the hits. */
    @Test
    public void annotationsStayApartFromHits() throws Exception
    {
        String f = TestData.file(".gmm", "n1;400;exon;1;200;0;1;intron;201;300;0;1\n");

        // With true the groups become annotations: n1 lists them, but gets no hits and the file is
        // no dataset.
        assertTrue(_storage.addDataFromFile(f, true));

        Collection annotations = _storage.getAnnotationsForSequence("n1");
        assertEquals(2, annotations.size());
        assertFalse(_storage.getData(false).containsKey("n1"));
        assertFalse(_storage.getDataSetNames().contains(f));
    }

    /** P4: multi-FASTA records are joined and upper-cased, under the first word of the header. */
    @Test
    public void multiFastaRecordsAreReadByName() throws Exception
    {
        // f1 spans two lower- and upper-case lines, and its header has text after the first word.
        String f = TestData.file(".mfa", ">f1 some text\nacgt\nACGG\n>f2\nTT\n");

        assertTrue(_storage.addMFAAnnotations(f));

        assertEquals("ACGTACGG", _storage.getNucleotideSequence("f1"));
        assertEquals("TT", _storage.getNucleotideSequence("f2"));
        assertTrue(_storage.hasMFAFile(f));
        assertFalse(_storage.hasNucleotideSequence("f3"));
    }

    /**
     * P8: the threshold filters the hits below it out of the filtered data, its hit count and its
     * flattened form only.
     */
    @Test
    public void thresholdFiltersTheFilteredCopy() throws Exception
    {
        String f = TestData.file(".gmm", "th1;500;lo;10;40;1.0;1;hi;50;80;3.0;1\nth2;500;lo;10;40;1.0;1\n");
        _storage.addDataFromFile(f, false);
        // The count includes data from earlier tests, so only its change is checked.
        int count = _storage.getHitCount(true);

        // Threshold 3.0 drops lo (1.0) in th1 and th2, two hits, while hi at exactly 3.0 stays.
        _storage.setThresholdForDataSet(f, 3.0);

        Map filtered = _storage.getHitMap("th1", f, true);
        assertEquals(1, filtered.size());
        assertTrue(filtered.containsKey("hi"));
        // The unfiltered map still holds both hits.
        assertEquals(2, _storage.getHitMap("th1", f, false).size());
        assertEquals(count - 2, _storage.getHitCount(true));
        assertFalse(((Map) _storage.getFlattenedData(true, -1).get("th1")).containsKey("lo"));
    }
}

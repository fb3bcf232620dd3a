import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class ConsoleRunnerMotifConcentrationTest
{

    private ConsoleRunnerMotifConcentration _runner = new ConsoleRunnerMotifConcentration();

    private static HitContainer hit(String name, int start, int end)
    {
        return new HitContainer("scan", "scan", name, start, end, 0, 1);
    }

    /**
     * C1: the marked sequences of the file are scanned with the pattern list, the redundant hit
     * is weeded out and the windows are counted.
     */
    @Test
    public void scanCountsWeedsAndPrintsWindows() throws Exception
    {
        // The blank line and the padded "CGTA" test the reading of the list. The three hits are
        // ACGTAC, CGTA inside it, and GGGG.
        String patterns = TestData.file(".pat", "ACGTAC\n\n  CGTA  \nGGGG\n");
        // The sequence is 100 + 6 + 394 + 4 + 296 = 800 bases, with ACGTAC at 101 to 106 and GGGG
        // at 501 to 504.
        String seq = "T".repeat(100) + "ACGTAC" + "T".repeat(394) + "GGGG" + "T".repeat(296);
        // The first record is lower case, but the same uppercase patterns are expected to match
        // it. No output may name the second record.
        String mfa = TestData.file(".mfa", ">seq50565 marked\n" + seq.toLowerCase() + "\n>other\n" + seq + "\n");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try
        {
            _runner.scanMFAFileWithCollection(new File(mfa), _runner.readPatternsFromFile(patterns));
        }
        finally
        {
            // Restored in finally, so a failing scan does not leave System.out captured for later
            // tests.
            System.setOut(out);
        }

        String text = printed.toString();
        assertTrue(text, text.contains("seq50565 marked has length: 800"));
        assertTrue(text, text.contains("Scanned 3 in total"));
        assertTrue(text, text.contains("Weeding out 1 redundant hits"));
        assertTrue(text, text.contains("======> 2"));
        assertFalse(text, text.contains("====== other"));
    }

    /** A hit is redundant only inside a longer hit whose name contains its own. */
    @Test
    public void removeRedundantNeedsSpanAndName()
    {
        // ACGTAC is kept. CGTA and GTA lie inside it with names it contains, so both go. TTT lies
        // inside it but its name differs, so it stays. CGT matches by name but lies outside, so it
        // stays.
        List hits = new ArrayList();
        hits.add(hit("ACGTAC", 1, 6));
        hits.add(hit("CGTA", 2, 5));
        hits.add(hit("GTA", 3, 5));
        hits.add(hit("TTT", 2, 4));
        hits.add(hit("CGT", 10, 12));

        Collection kept = _runner.removeRedundant(hits);

        assertEquals(3, kept.size());
        assertTrue(kept.contains(hits.get(0)));
        assertTrue(kept.contains(hits.get(3)));
        assertTrue(kept.contains(hits.get(4)));
    }

    /** The names of the hits that lie whole in the region of that sequence alone. */
    @Test
    public void hitIDsInRegionKeepToTheSequence() throws Exception
    {
        StorageContainer.getInstance().addDataFromFile(TestData.file(".gmm",
                "r1;500;in;10;20;1;1;across;90;120;1;1\nr2;500;other;10;20;1;1\n"), false);

        Collection names = _runner.getHitIDsInRegion("r1", 1, 100);

        assertEquals(1, names.size());
        assertTrue(names.contains("in"));
    }

    /** Hits count in the window that holds them whole; a hit across a border counts nowhere. */
    @Test
    public void histogramCountsWholeHitsPerWindow()
    {
        List hits = new ArrayList();
        // Windows of 400 over 1000 give two entries. A is whole in the first, C in the second, B
        // crosses 400, and D lies past 800.
        hits.add(hit("A", 0, 399));
        hits.add(hit("B", 390, 410));
        hits.add(hit("C", 400, 420));
        hits.add(hit("D", 900, 950));

        // The two expected entries are 1000 / 400 rounded down, which is why D counts in neither.
        assertArrayEquals(new int[] {1, 1}, _runner.getMotifCountHistogram(hits, 1000, 400));
    }
}

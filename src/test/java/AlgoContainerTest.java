import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlgoContainerTest
{

    private static HitPlotter _plotter;

    @BeforeClass
    public static void startPlotter()
    {
        _plotter = TestData.plotter();
    }

    /**
     * P9: hits of two datasets that overlap by more than 80 % are tagged, and each learns the
     * other's name; exactly 80 % is not enough.
     */
    @Test
    public void overlapTagsHitsOverlappingAnotherDataset() throws Exception
    {
        // Hits are sequence, length, then per hit name, start, end, score, strand. Measured as end
        // minus start, m1 and n1 share 90 of 100 bases. m2 and n2 share exactly 80 of 100, which
        // is the boundary case.
        String a = TestData.file(".gmm", "ov1;500;m1;100;200;1;1;m2;300;400;1;1\n");
        String b = TestData.file(".gmm", "ov1;500;n1;110;200;1;1;n2;320;420;1;1\n");
        StorageContainer.getInstance().addDataFromFile(a, false);
        StorageContainer.getInstance().addDataFromFile(b, false);

        AlgoContainer.getInstance().overlap("ov1", true);

        assertEquals(1, TestData.hit("ov1", a, "m1").getFlag());
        assertEquals(1, TestData.hit("ov1", b, "n1").getFlag());
        assertTrue(TestData.hit("ov1", a, "m1").hasHitTarget("n1"));
        assertEquals(0, TestData.hit("ov1", a, "m2").getFlag());
        assertEquals(0, TestData.hit("ov1", b, "n2").getFlag());
    }

    /**
     * P9: combined over sequences, a tagged hit stays tagged only where its overlap recurs in
     * enough other sequences.
     */
    @Test
    public void overlapAllKeepsOverlapsSharedBySequences() throws Exception
    {
        // x1 and z1 overlap in all three sequences; y1 and w1 overlap only in oa1 and oa2.
        String a = TestData.file(".gmm", "oa1;500;x1;10;50;1;1;y1;300;340;1;1\n"
                + "oa2;500;x1;10;50;1;1;y1;300;340;1;1\n"
                + "oa3;500;x1;10;50;1;1\n");
        String b = TestData.file(".gmm", "oa1;500;z1;10;50;1;1;w1;300;340;1;1\n"
                + "oa2;500;z1;10;50;1;1;w1;300;340;1;1\n"
                + "oa3;500;z1;10;50;1;1\n");
        StorageContainer.getInstance().addDataFromFile(a, false);
        StorageContainer.getInstance().addDataFromFile(b, false);
        // The per-sequence pass tags both pairs first; overlapAll with 3 then keeps only the pair
        // found in all three.
        AlgoContainer.getInstance().overlap(new Object[] {"oa1", "oa2", "oa3"}, true);

        AlgoContainer.getInstance().overlapAll(3, true);

        assertEquals(1, TestData.hit("oa1", a, "x1").getFlag());
        assertEquals(1, TestData.hit("oa3", b, "z1").getFlag());
        assertEquals(0, TestData.hit("oa1", a, "y1").getFlag());
        assertEquals(0, TestData.hit("oa2", b, "w1").getFlag());
    }

    /**
     * P10: hits with a hit of another name within the window are tagged, lone hits are not, and a
     * far name compared later does not untag them.
     */
    @Test
    public void windowTagsHitsWithNeighbours() throws Exception
    {
        // a1 ends at 20 and b1 starts at 25, inside the window of 10. c0 stands alone, and c1 and
        // d1 lie 180 bases apart.
        String a = TestData.file(".gmm", "sw1;500;a1;10;20;1;1;b1;25;35;1;1;c0;300;310;1;1\n"
                + "sw2;500;c1;10;20;1;1;d1;200;210;1;1\n");
        StorageContainer.getInstance().addDataFromFile(a, false);

        AlgoContainer.getInstance().window(2, 10, true);

        assertEquals(1, TestData.hit("sw1", a, "a1").getFlag());
        assertEquals(1, TestData.hit("sw1", a, "b1").getFlag());
        assertEquals(0, TestData.hit("sw1", a, "c0").getFlag());
        assertEquals(0, TestData.hit("sw2", a, "c1").getFlag());
        assertEquals(0, TestData.hit("sw2", a, "d1").getFlag());
    }

    /**
     * P11, P12: Find "umbrellas" untags the hits lying within longer hits and the hits of
     * hidden datasets; Clear resets every tag and ends tagged-only.
     */
    @Test
    public void umbrellasUntagContainedHitsAndClearResets() throws Exception
    {
        // small lies wholly in big. side runs past big's end at 100, so it is not contained and
        // stays tagged.
        String a = TestData.file(".gmm", "um1;500;big;10;100;1;1;small;20;30;1;1;side;90;150;1;1\n");
        String hidden = TestData.file(".gmm", "um1;500;gone;200;260;1;1\n");
        StorageContainer.getInstance().addDataFromFile(a, false);
        StorageContainer.getInstance().addDataFromFile(hidden, false);
        // This hit is hidden, so the umbrella search must leave it untagged.
        GlobalViewOptionContainer.getInstance().setHideDataset(hidden, true);

        // The button is found by its label, so the text must match the menu exactly as it stands.
        TestData.menuButton(_plotter._main_frame.getJMenuBar(), "Find \"umbrellas\" withing sequences").doClick();

        assertEquals(1, TestData.hit("um1", a, "big").getFlag());
        assertEquals(0, TestData.hit("um1", a, "small").getFlag());
        assertEquals(1, TestData.hit("um1", a, "side").getFlag());
        assertEquals(0, TestData.hit("um1", hidden, "gone").getFlag());
        assertTrue(GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly());

        TestData.menuButton(_plotter._main_frame.getJMenuBar(), "Clear").doClick();

        assertEquals(0, TestData.hit("um1", a, "big").getFlag());
        assertEquals(0, TestData.hit("um1", a, "side").getFlag());
        assertFalse(GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly());
    }
}

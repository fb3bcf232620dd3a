/*
 * Checks the GFF export against two datasets on one sequence with nucleotide data. Only the tagged
 * hit of the visible dataset should come out, followed by one record for the sequence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class GFFExportTest
{

    /** P6: only the visible hits are written, then the record of their sequence. */
    @Test
    public void exportWritesVisibleTaggedHitsAndSequenceRecord() throws Exception
    {
        HitPlotter plotter = TestData.plotter();
        String a = TestData.file(".gmm", "e1;12;p1;1;4;1.5;1;p2;5;8;2.0;-1\n");
        String b = TestData.file(".gmm", "e1;12;r1;2;6;1.0;1\n");
        StorageContainer.getInstance().addDataFromFile(a, false);
        StorageContainer.getInstance().addDataFromFile(b, false);
        StorageContainer.getInstance().addMFAAnnotations(TestData.file(".mfa", ">e1\nACGTACGTACGT\n"));
        // p2 is tagged and p1 is not; r1 is tagged but its dataset is hidden next, so with
        // tagged-only on, p2 alone should be written.
        TestData.hit("e1", a, "p2").setFlag(1);
        TestData.hit("e1", b, "r1").setFlag(1);
        GlobalViewOptionContainer.getInstance().setHideDataset(b, true);
        GlobalViewOptionContainer.getInstance().setShowTaggedHitsOnly(true);
        File gff = File.createTempFile("nemo", ".gff");
        gff.deleteOnExit();

        assertTrue(plotter.exportToGFF(gff));

        List lines = Files.readAllLines(gff.toPath());
        assertEquals(2, lines.size());
        // The source column is the file path, and the strand -1 of p2 is written as "-".
        assertEquals("e1\t" + a + "\tp2\t5\t8\t2.0\t-\t.", lines.get(0));
        // The sequence record spans all 12 bases of the MFA entry and carries the bases
        // themselves.
        assertEquals("e1\tsequence_source\ttrack\t1\t12\t.\t+\t.\tdata_start 1; data_end 12; offset 0; sequence ACGTACGTACGT", lines.get(1));
    }
}

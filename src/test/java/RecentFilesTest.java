import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class RecentFilesTest
{

    /**
     * P5: a hit file and a multi-FASTA file loaded together are linked and listed in the recent
     * menus of the next start; reopening them from there loads them again.
     */
    @Test(timeout = 60000)
    public void recentFilesReopenAndStayLinked() throws Exception
    {
        String gmm = TestData.file(".gmm", "rf1;200;w1;10;20;1.0;1\n");
        String mfa = TestData.file(".mfa", ">rf1\nACGTACGTAC\n");
        // Both files are recorded in the configuration before the plotter is fetched, so its
        // recent menus can list them.
        ConfigContainer.getInstance().addGMMFile(gmm);
        ConfigContainer.getInstance().addMFAFile(mfa);

        HitPlotter plotter = TestData.plotter();
        // The multi-FASTA file is opened first so the hit file finds it loaded.
        TestData.menuButton(plotter._main_frame.getJMenuBar(), mfa).doClick();
        // the multi-FASTA file is loaded now, so reopening the hit file asks nothing
        TestData.menuButton(plotter._main_frame.getJMenuBar(), gmm).doClick();

        assertTrue(StorageContainer.getInstance().hasMFAFile(mfa));
        assertEquals(1, StorageContainer.getInstance().getHits("rf1", gmm, "w1").size());
        // The label adds two numbers to the file name; with one hit of score 1.0 both read 1.0.
        assertNotNull(TestData.menuButton(plotter._main_frame.getJMenuBar(), new File(gmm).getName() + " (1.0/1.0)"));

        // A fresh ConfigContainer reads the stored configuration, as the next start would.
        ConfigContainer saved = new ConfigContainer();
        assertEquals(mfa, saved.getMFAAssociatedWithGMM(gmm));
        // The most recent file comes first.
        assertEquals(gmm, saved.getRecentGMMFiles()[0]);
        assertEquals(mfa, saved.getRecentMFAFiles()[0]);
    }
}

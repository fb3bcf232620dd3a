import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import org.junit.Test;

public class HitPlotterStartTest
{

    /** P1: main opens the main window, the four companion windows and the splash text. */
    @Test(timeout = 60000)
    public void mainShowsAllWindows() throws Exception
    {
        // The windows are looked up as soon as main returns, so they must be showing by then.
        HitPlotter.main(new String[0]);

        Frame main = null;
        Frame[] frames = Frame.getFrames();
        // If several showing frames carry this title, the last one in getFrames is taken.
        for (int i = 0; i < frames.length; i++)
            if ("NEMO: Sequence Hit Plotter".equals(frames[i].getTitle()) && frames[i].isShowing()) main = frames[i];
        assertNotNull(main);
        assertNotNull(TestData.window(GraphicalView2D.class));
        assertNotNull(TestData.window(SequenceSelectionDialog.class));
        assertNotNull(TestData.window(DatasetSelectionDialog.class));
        assertNotNull(TestData.window(NucleotideSequenceView.class));
        assertNotNull(TestData.window(SplashScreen.class));
        // the 2D plot lies beside the controllers, below the main window
        assertTrue(TestData.window(GraphicalView2D.class).getY() > main.getY());
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GraphicalView2DTest
{

    /** Mouse events reach the plot on the event thread, as a user's do. */
    private static void mouse(final JComponent plot, int id, Point p, int clicks, int button, int mask) throws Exception
    {
        // Dispatched on the event thread and awaited, so the listeners have run before the
        // assertions.
        final MouseEvent e = new MouseEvent(plot, id, 0, mask, p.x, p.y, clicks, false, button);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                plot.dispatchEvent(e);
            }
        });
    }

    /** The middle of the first line of pixels drawn in the colour, from the top. */
    private static Point findDrawn(final JComponent plot, Color c) throws Exception
    {
        // The plot is painted into an image so the test finds the hit by its colour and does not
        // recompute the plot's scale.
        final BufferedImage img = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                plot.paint(img.getGraphics());
            }
        });
        for (int y = 0; y < img.getHeight(); y++)
        {
            int x = 0;
            while (x < img.getWidth() && img.getRGB(x, y) != c.getRGB()) x++;
            int end = x;
            while (end < img.getWidth() && img.getRGB(end, y) == c.getRGB()) end++;
            // The middle of the run and 3 pixels down lands inside the 14-pixel box, off its
            // frame, which is drawn in the dataset colour.
            if (x < img.getWidth()) return new Point((x + end) / 2, y + 3);
        }
        throw new AssertionError("nothing drawn in " + c);
    }

    /**
     * P13, P14, P16, P17: a hit is drawn where the mouse finds its sequence and a base within
     * it; a right click there lists it in a hit table, a double click opens its nucleotide frame;
     * a sequence unchecked in the Sequences window is gone from under the mouse, and a click
     * below its last row unchecks none.
     */
    @Test(timeout = 60000)
    public void drawnHitAnswersTheMouse() throws Exception
    {
        TestData.plotter();
        String f = TestData.file(".gmm", "g1;1000;q1;400;600;1;1\ng2;1000;q2;100;200;1;1\n");
        StorageContainer.getInstance().addDataFromFile(f, false);
        // Only g1 has bases, so only a double click on g1 can open a nucleotide frame.
        StorageContainer.getInstance().addMFAAnnotations(TestData.file(".mfa", ">g1\n" + "ACGT".repeat(250) + "\n"));
        GraphicalView2D view = (GraphicalView2D) TestData.window(GraphicalView2D.class);
        JComponent plot = (JComponent) TestData.find(view.getContentPane(), GraphicalView2D.PlotPanel.class);
        TestData.flush();

        Point p = findDrawn(plot, GlobalViewOptionContainer.getInstance().getColorForHit("q1"));
        mouse(plot, MouseEvent.MOUSE_MOVED, p, 0, MouseEvent.NOBUTTON, 0);
        assertEquals("g1", view.getSequenceIdUnderMouse());
        int base = view.getSequenceBaseAtCurrentMousePosition();
        assertTrue(base + " within q1", base >= 400 && base <= 600);

        mouse(plot, MouseEvent.MOUSE_CLICKED, p, 1, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
        JTable table = (JTable) TestData.find(((TableView) TestData.window(TableView.class)).getContentPane(), JTable.class);
        assertEquals("q1", table.getValueAt(0, 2));

        mouse(plot, MouseEvent.MOUSE_CLICKED, p, 2, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        NucleotideSequenceView nsv = (NucleotideSequenceView) TestData.window(NucleotideSequenceView.class);
        assertEquals(1, nsv._desktop.getAllFrames().length);
        assertEquals("g1", nsv._desktop.getAllFrames()[0].getTitle());

        JList sequences = ((SequenceSelectionDialog) TestData.window(SequenceSelectionDialog.class)).list;
        // Row 1 is the last of the two sequences; 5 pixels below its cell there is no row to
        // toggle.
        Rectangle last = sequences.getCellBounds(1, 1);
        mouse(sequences, MouseEvent.MOUSE_CLICKED, new Point(5, last.y + last.height + 5), 1, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(GlobalViewOptionContainer.getInstance().getAllHiddenSequences().isEmpty());
        // A click in the first cell unchecks g1, the top row.
        mouse(sequences, MouseEvent.MOUSE_CLICKED, new Point(5, 5), 1, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        // assertFalse rather than a null check, because g2 can now take the first row under the
        // mouse.
        assertFalse("g1".equals(view.getSequenceIdUnderMouse()));
    }
}

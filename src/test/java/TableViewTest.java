import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

public class TableViewTest
{

    /**
     * Kept for its menu bar, whose options the table follows.
     */
    private static HitPlotter _plotter;

    @BeforeClass
    public static void startPlotter()
    {
        _plotter = TestData.plotter();
    }

    /** The table as HitPlotter opens it on a right click: it follows the data and the options. */
    private static JTable openTable(String sequence, int base)
    {
        TableView tv = new TableView();
        ((StorageContainer) StorageContainer.getInstance()).addObserver(tv);
        GlobalViewOptionContainer.getInstance().addObserver(tv);
        tv.addHitsAtSequencePosition(sequence, base);
        return (JTable) TestData.find(tv.getContentPane(), JTable.class);
    }

    private static List column(JTable table, int column)
    {
        List l = new ArrayList();
        // Values are compared as strings, whatever type the model holds.
        for (int r = 0; r < table.getRowCount(); r++)
            l.add(table.getValueAt(r, column).toString());
        return l;
    }

    /** The hit names listed, in name order: the datasets come in the order of their paths. */
    private static String names(JTable table)
    {
        // Temporary paths are random, so the dataset order varies; the sorted set makes the result
        // independent of it.
        return new TreeSet(column(table, 2)).toString();
    }

    /**
     * P7, P8, P15: the table lists the hits at the base that the threshold, the tagged-only
     * option and the hidden datasets leave visible.
     */
    @Test
    public void tableFollowsThresholdTaggedOnlyAndHiddenDatasets() throws Exception
    {
        // At base 35 all three hits cover it: h1 10-50, h2 20-60, k1 30-40.
        String a = TestData.file(".gmm", "tv1;300;h1;10;50;1.0;1;h2;20;60;5.0;1\n");
        String b = TestData.file(".gmm", "tv1;300;k1;30;40;2.0;1\n");
        StorageContainer.getInstance().addDataFromFile(a, false);
        StorageContainer.getInstance().addDataFromFile(b, false);
        JTable table = openTable("tv1", 35);
        assertEquals("[h1, h2, k1]", names(table));

        // Only dataset a is filtered: h1 (1.0) goes, k1 in b stays though its score is 2.0.
        StorageContainer.getInstance().setThresholdForDataSet(a, 3.0);
        assertEquals("[h2, k1]", names(table));

        // Flag 1 tags k1, the only hit left by the tagged-only option.
        TestData.hit("tv1", b, "k1").setFlag(1);
        TestData.menuButton(_plotter._main_frame.getJMenuBar(), "Tagged hits only").doClick();
        assertEquals("[k1]", names(table));
        // Clicked again to turn the option off, as the options are shared with later checks.
        TestData.menuButton(_plotter._main_frame.getJMenuBar(), "Tagged hits only").doClick();

        GlobalViewOptionContainer.getInstance().setHideDataset(b, true);
        assertEquals("[h2]", names(table));
    }

    /**
     * P17: a click on the Start header sorts numerically, a second one reverses; removing a
     * selected row after a sort removes that row.
     */
    @Test
    public void headerClicksSortAndDeleteRemovesTheSelectedRow() throws Exception
    {
        // At base 120 all three hits cover it: a 10-200, b 100-150, c 9-120, the end counting as
        // inside.
        StorageContainer.getInstance().addDataFromFile(TestData.file(".gmm", "tv2;300;a;10;200;1;1;b;100;150;1;1;c;9;120;1;1\n"), false);
        JTable table = openTable("tv2", 120);
        JTableHeader header = table.getTableHeader();
        // Column 3 holds the start; the click lands 5 pixels inside its header.
        Rectangle start = header.getHeaderRect(3);
        MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, start.x + 5, 5, 1, false, MouseEvent.BUTTON1);

        header.dispatchEvent(click);
        // Numeric order; as text, 10 and 100 would precede 9.
        assertEquals("[9, 10, 100]", column(table, 3).toString());
        header.dispatchEvent(click);
        assertEquals("[100, 10, 9]", column(table, 3).toString());

        // In the reversed view row 1 is a (start 10), so a must go even though the model orders
        // rows differently.
        table.setRowSelectionInterval(1, 1);
        TableView tv = (TableView) SwingUtilities.getWindowAncestor(table);
        tv.deleteSelection();
        assertEquals("[b, c]", column(table, 2).toString());
        // The model is checked too, not only the view.
        assertEquals(2, table.getModel().getRowCount());
    }
}

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The 2D plot. Every visible sequence is a row with its name and a line of its length, all rows on
 * one scale. The hits of the visible datasets are boxes on the line, the annotations lie below
 * it, and the hotspots of the nucleotide view frame the part of the row that their windows show.
 * A double click on a row with nucleotide data adds a hotspot there; pressing on a hotspot's frame
 * activates it and dragging moves it.
 */
public class GraphicalView2D extends JFrame implements Observer
{

    /**
     * Each row fits in these 30 pixels: the line at 12, the name's baseline at 16, the hit boxes
     * from 5 to 19, the annotations from 22 to 27 and a hotspot frame from 1 to 28.
     */
    private static final int __ROW_HEIGHT = 30;
    /**
     * The sequence line starts at this x; getBaseAt answers -1 for any point left of it.
     */
    private static final int __NAME_WIDTH = 150;
    private static final int __MARGIN = 10;
    private static final int __MIN_HOTSPOT_WIDTH = 5;

    private JMenu _window_menu = new JMenu("Windows");
    private PlotPanel _plot = new PlotPanel();
    /** Last mouse position on the plot; the getters below answer for it. */
    private Point _mouse = new Point(-1, -1);
    /** The hotspot being dragged, or -1, and the base it was last dragged to. */
    private int _dragged_hotspot = -1;
    private int _drag_base;

    public GraphicalView2D()
    {
        super("2D plot");
        JMenuBar mb = new JMenuBar();
        mb.add(_window_menu);
        setJMenuBar(mb);
        getContentPane().add(new JScrollPane(_plot));
        // Added first, so the position is noted before the listeners of the view hear the event.
        PlotMouseAdapter ma = new PlotMouseAdapter();
        _plot.addMouseListener(ma);
        _plot.addMouseMotionListener(ma);
    }

    public void setShowMainWindowAction(Action a)
    {
        _window_menu.add(a);
    }

    /**
     * The listeners of the view hear the mouse events of the plot.
     */
    public void addMouseListener(MouseListener l)
    {
        _plot.addMouseListener(l);
    }

    /**
     * Redraws on every change of the data or of the view options. An activated sequence has its
     * row scrolled into view.
     */
    public void update(Observable o, Object arg)
    {
        _plot.revalidate();
        _plot.repaint();
        if (GlobalViewOptionContainer.SEQUENCE_ACTIVATE.equals(arg))
        {
            // Row is -1 when the sequence is hidden or has no data under the current filters, and
            // then nothing scrolls.
            int row = getRows(getData()).indexOf(GlobalViewOptionContainer.getInstance().getLastActivatedSequence());
            if (row >= 0)
                _plot.scrollRectToVisible(new Rectangle(0, getRowY(row), 1, __ROW_HEIGHT));
        }
    }

    /**
     * Returns the sequence of the row under the mouse, or null where there is none.
     */
    public Object getSequenceIdUnderMouse()
    {
        return getSequenceInRow(getRows(getData()), getRowUnderMouse());
    }

    private int getRowUnderMouse()
    {
        // floorDiv rather than plain division, so a point in the top margin gives row -1, not row
        // 0: y 5 gives -5 / 30, which is 0 by division but -1 by floorDiv. The starting position
        // (-1, -1) gives -1 as well.
        return Math.floorDiv(_mouse.y - __MARGIN, __ROW_HEIGHT);
    }

    private Object getSequenceInRow(List rows, int row)
    {
        return (row < 0 || row >= rows.size()) ? null : rows.get(row);
    }

    /**
     * Returns the base under the mouse, 1-based like the hit coordinates; left of the line it is
     * negative.
     */
    public int getSequenceBaseAtCurrentMousePosition()
    {
        return getBaseAt(_mouse.x);
    }

    private int getBaseAt(int x)
    {
        if (x < __NAME_WIDTH) return -1;
        // With a plot 1160 wide and a longest sequence of 500, a base is 2 pixels wide: x 150 and
        // 151 are base 1, and x 153 is (3 / 2) + 1 = base 2.
        return (int) ((x - __NAME_WIDTH) / getBaseWidth()) + 1;
    }

    /**
     * Pixels per base: the longest sequence fills the plot's width right of the names.
     */
    private double getBaseWidth()
    {
        // Derived from the current panel width, so every coordinate shifts when the window is
        // resized.
        return (_plot.getWidth() - __NAME_WIDTH - __MARGIN) / (double) StorageContainer.getInstance().getMaxSequenceLength();
    }

    /**
     * The x of the left edge of a base, given the number of bases before it. Rounding up keeps
     * every pixel of a box on a base of its own range.
     */
    private int getX(int bases)
    {
        // With 2.5 pixels per base, 3 bases before give ceil(7.5) = 8, so x is 158.
        return __NAME_WIDTH + (int) Math.ceil(bases * getBaseWidth());
    }

    private int getRowY(int row)
    {
        return __MARGIN + row * __ROW_HEIGHT;
    }

    /**
     * The data as the filters show it: tagged hits only when that option is on.
     */
    private Map getData()
    {
        GlobalViewOptionContainer gv = GlobalViewOptionContainer.getInstance();
        return StorageContainer.getInstance().getData(gv.isShowAboveThresholdOnly(), gv.isShowTaggedHitsOnly() ? HitContainer.FLAG_TAGGED_HIT : HitContainer.FLAG_IGNORE);
    }

    private List getRows(Map data)
    {
        List rows = new ArrayList();
        for (Iterator it = data.keySet().iterator(); it.hasNext();)
        {
            Object sid = it.next();
            if (!GlobalViewOptionContainer.getInstance().isHideSequence(sid))
                rows.add(sid);
        }
        return rows;
    }

    private Rectangle getBox(HitContainer hc, int y, int height)
    {
        // Start and end are 1-based and inclusive: the box runs from the edge before the start
        // base to the edge after the end base.
        int x = getX(hc.getStart() - 1);
        // At least one pixel wide, so a hit narrower than a pixel still shows. With 2 pixels per
        // base, a hit from 1 to 1 runs from 150 to 152.
        return new Rectangle(x, y, Math.max(1, getX(hc.getEnd()) - x), height);
    }

    /**
     * A hotspot holds the bases before its window's start and end, as its frame sets them.
     */
    private Rectangle getHotSpotMark(int id, int row_y)
    {
        GlobalViewOptionContainer gv = GlobalViewOptionContainer.getInstance();
        int x = getX(gv.getHotSpotStart(id));
        // Never narrower than 5 pixels, so even a short hotspot's frame can still be pressed.
        return new Rectangle(x, row_y + 1, Math.max(__MIN_HOTSPOT_WIDTH, getX(gv.getHotSpotEnd(id)) - x), __ROW_HEIGHT - 3);
    }

    private void paintRow(Graphics g, Object sid, Map datasets, int y)
    {
        GlobalViewOptionContainer gv = GlobalViewOptionContainer.getInstance();
        StorageContainerInterface storage = StorageContainer.getInstance();
        int line_y = y + 12;

        g.setColor(Color.black);
        g.drawString(sid.toString(), __MARGIN, y + 16);
        g.drawLine(getX(0), line_y, getX(storage.getSequenceLength(sid)), line_y);

        for (Iterator dsit = datasets.keySet().iterator(); dsit.hasNext();)
        {
            Object ds = dsit.next();
            if (gv.isHideDataset(ds)) continue;
            Map hits = (Map) datasets.get(ds);
            for (Iterator hit = hits.keySet().iterator(); hit.hasNext();)
            {
                Object name = hit.next();
                for (Iterator hcit = ((List) hits.get(name)).iterator(); hcit.hasNext();)
                {
                    HitContainer hc = (HitContainer) hcit.next();
                    Rectangle r = getBox(hc, line_y - 7, 14);
                    g.setColor(gv.getColorForHit(name));
                    g.fillRect(r.x, r.y, r.width, r.height);
                    // the frame tells the dataset
                    g.setColor(gv.getColorForDataset(ds));
                    // Width and height less one keep the dataset frame on the filled box's own
                    // pixels. The highlight below lies 2 pixels outside the box on every side.
                    g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                    if (gv.isFeatureHighlighted(hc))
                    {
                        g.setColor(Color.black);
                        g.drawRect(r.x - 2, r.y - 2, r.width + 3, r.height + 3);
                    }
                }
            }
        }

        Collection annotations = storage.getAnnotationsForSequence(sid);
        if (annotations != null)
        {
            g.setColor(Color.darkGray);
            for (Iterator it = annotations.iterator(); it.hasNext();)
            {
                Rectangle r = getBox((HitContainer) it.next(), y + 22, 5);
                g.fillRect(r.x, r.y, r.width, r.height);
            }
        }

        Collection hotspots = gv.getHotSpotsForSequence(sid);
        if (hotspots != null)
        {
            for (Iterator it = hotspots.iterator(); it.hasNext();)
            {
                int id = ((Integer) it.next()).intValue();
                Rectangle r = getHotSpotMark(id, y);
                // The active hotspot is red and drawn twice, one pixel inside the other, so it
                // reads as a thicker frame.
                g.setColor(gv.getActivateHotSpot(id) ? Color.red : Color.blue);
                g.drawRect(r.x, r.y, r.width, r.height);
                if (gv.getActivateHotSpot(id))
                    g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            }
        }
    }

    class PlotPanel extends JPanel
    {

        PlotPanel()
        {
            setBackground(Color.white);
        }

        /**
         * As high as its rows; the scroll pane widens it to the visible width.
         */
        public Dimension getPreferredSize()
        {
            // Three rows give a height of 20 + 90 = 110.
            return new Dimension(__NAME_WIDTH + 2 * __MARGIN, 2 * __MARGIN + getRows(getData()).size() * __ROW_HEIGHT);
        }

        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Map data = getData();
            List rows = getRows(data);
            for (int r = 0; r < rows.size(); r++)
                paintRow(g, rows.get(r), (Map) data.get(rows.get(r)), getRowY(r));
        }
    }

    class PlotMouseAdapter extends MouseAdapter
    {

        public void mouseMoved(MouseEvent e)
        {
            _mouse = e.getPoint();
        }

        /**
         * Pressing on a hotspot's frame makes it the active one and starts dragging it.
         */
        public void mousePressed(MouseEvent e)
        {
            _mouse = e.getPoint();
            int row = getRowUnderMouse();
            Object sid = getSequenceInRow(getRows(getData()), row);
            Collection hotspots = GlobalViewOptionContainer.getInstance().getHotSpotsForSequence(sid);
            // No hotspots in this row, or no row at all: nothing is activated and no drag starts.
            if (hotspots == null) return;
            int row_y = getRowY(row);
            for (Iterator it = hotspots.iterator(); it.hasNext();)
            {
                int id = ((Integer) it.next()).intValue();
                if (getHotSpotMark(id, row_y).contains(_mouse))
                {
                    // Only one hotspot is active at a time, and the first frame that holds the
                    // point wins.
                    GlobalViewOptionContainer.getInstance().deactivateAllHotSpots();
                    GlobalViewOptionContainer.getInstance().setActivateHotSpot(id, true);
                    _dragged_hotspot = id;
                    // Drags are measured from this base, so the hotspot moves by the change in
                    // base and does not jump to the mouse.
                    _drag_base = getBaseAt(_mouse.x);
                    return;
                }
            }
        }

        /**
         * The dragged hotspot moves by whole bases; its frame follows it.
         */
        public void mouseDragged(MouseEvent e)
        {
            _mouse = e.getPoint();
            int base = getBaseAt(_mouse.x);
            // A press that missed every frame leaves -1 here, so dragging does nothing. A move
            // within the same base is skipped, so moving from base 40 to 43 shifts the hotspot by
            // 3.
            if (_dragged_hotspot < 0 || base == _drag_base) return;
            GlobalViewOptionContainer.getInstance().translateHotSpotCoordinates(_dragged_hotspot, base - _drag_base);
            _drag_base = base;
        }

        public void mouseReleased(MouseEvent e)
        {
            _mouse = e.getPoint();
            // Ends any drag. A later press must hit a frame again before anything moves.
            _dragged_hotspot = -1;
        }

        /**
         * A double click adds a hotspot at the base clicked, and the nucleotide view opens a frame
         * for it. Only sequences with nucleotide data can be shown there.
         */
        public void mouseClicked(MouseEvent e)
        {
            _mouse = e.getPoint();
            // Single clicks and other buttons only note the position for the listeners of the
            // view.
            if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2) return;
            Object sid = getSequenceIdUnderMouse();
            if (sid != null && StorageContainer.getInstance().hasNucleotideSequence(sid))
                GlobalViewOptionContainer.getInstance().addHotSpot(sid.toString(), getSequenceBaseAtCurrentMousePosition(), -1);
        }
    }
}

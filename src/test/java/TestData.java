import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Steps shared by the tests: the plotter as main starts it, temporary files, and finding the
 * windows and components that a user would use.
 */
public class TestData
{

    /**
     * One plotter for the whole JVM, shared by every test class.
     */
    private static HitPlotter __plotter;

    /**
     * The plotter of this test JVM, created before any data is loaded, as main does.
     */
    public static HitPlotter plotter()
    {
        // Created on first use and reused afterwards, so its menus and observers also carry the
        // data of tests run before.
        if (__plotter == null)
            __plotter = new HitPlotter();
        return __plotter;
    }

    /**
     * The first stored hit of that name in the sequence and dataset.
     */
    public static HitContainer hit(String sequence, String dataset, String name)
    {
        // Expects at least one such hit.
        return (HitContainer) StorageContainer.getInstance().getHits(sequence, dataset, name).iterator().next();
    }

    public static String file(String suffix, String text) throws IOException
    {
        // The name gets a random part, so each call yields a new path.
        File f = File.createTempFile("nemo", suffix);
        // The file is removed when the JVM exits.
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getAbsolutePath();
    }

    /**
     * The button in a menu tree whose text, or whose name (recent files carry their path there),
     * is key.
     */
    public static AbstractButton menuButton(Component c, String key)
    {
        // Depth first; the first match wins.
        if (c instanceof AbstractButton && (key.equals(((AbstractButton) c).getText()) || key.equals(c.getName())))
            return (AbstractButton) c;
        // A JMenu keeps its items in its popup, not as its own children, so getMenuComponents is
        // needed to reach them.
        Component[] children = (c instanceof JMenu) ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
        for (int i = 0; i < children.length; i++)
        {
            AbstractButton b = menuButton(children[i], key);
            if (b != null) return b;
        }
        return null;
    }

    /**
     * Depth-first search below c; c itself is not tested.
     */
    public static Component find(Container c, Class type)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (type.isInstance(children[i])) return children[i];
            if (children[i] instanceof Container)
            {
                Component found = find((Container) children[i], type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The last shown window of that type.
     */
    public static Frame window(Class type)
    {
        Frame[] frames = Frame.getFrames();
        // Searched from the end, so among several showing windows of the type the last one in
        // getFrames wins.
        for (int i = frames.length - 1; i >= 0; i--)
            if (type.isInstance(frames[i]) && frames[i].isShowing()) return frames[i];
        return null;
    }

    /**
     * Waits until the event queue has handled what is queued, e.g. a layout after a change.
     */
    public static void flush() throws Exception
    {
        // invokeAndWait returns only after the events queued before this empty task are handled;
        // it throws when called on the event thread.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {}
        });
    }
}

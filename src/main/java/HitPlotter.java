/*
 * Builds the Swing main window of a hit-plotting workspace and four companion windows: a 2D plot,
 * sequence and dataset selectors, and a nucleotide view. At startup it lays all of them out across
 * the screen. Every menu item and checkbox sends its action-command string to one actionPerformed
 * dispatcher. Loaded data lives in the StorageContainer singleton, view filters in
 * GlobalViewOptionContainer, and recently used paths in ConfigContainer. The companion windows
 * register as observers of the first two, so changes reach them without this class calling them
 * directly. This class observes the view options to keep its two checkboxes in step, handles the
 * per-dataset threshold spinners in stateChanged, and opens a hit table on right-clicks in the 2D
 * view.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements four listener interfaces so that one instance can serve as listener for the menus,
 * the threshold spinners, mouse clicks in the 2D view and view-option notifications.
 */
public class HitPlotter implements ChangeListener, ActionListener, MouseListener, Observer
{

    /**
     * Holds only the menu bar. Closing it is intercepted by the window listener installed at the
     * end of frameInit.
     */
    JFrame _main_frame = new JFrame("NEMO: Sequence Hit Plotter");
    /**
     * Starts empty and disabled by default. addDataSetToMenuBar adds one submenu per loaded
     * non-annotation dataset and enables the menu.
     */
    private JMenu _m_thres = new JMenu("Dataset thresholds");
    private JCheckBox _above_thres_only_cb = new JCheckBox("Above threshold only");
    private JCheckBox _tagged_only_cb = new JCheckBox("Tagged hits only");
    /**
     * These three submenus are emptied and rebuilt from the ConfigContainer path lists on every
     * call to fillRecentMenus.
     */
    private JMenu recent_gmm_file_menu = new JMenu("Recent GMM   Files");
    private JMenu recent_mfa_file_menu = new JMenu("Recent MFA   Files");
    private JMenu recent_annot_file_menu = new JMenu("Recent Annot Files");

    private StorageContainerInterface _my_storage = StorageContainer.getInstance();
    private int _OVERLAP_THRESHOLD = 80;
    private double _PERCENT_OF_SEQUENCES_TO_OVERLAP = 0.80;

    /**
     * actionPerformed compares against these values with equals, so each must stay distinct. All
     * items of one recent-file menu share a single command and carry their file path in the
     * component name.
     */
    private static final String __ACTION_OPEN_FILE = "__of__";
    private static final String __ACTION_EXPORT_TO_GFF = "__etgff__";
    private static final String __ACTION_OPEN_MFA = "__omfa__";
    private static final String __ACTION_COMPARE = "__cp__";
    private static final String __ACTION_CLEAR = "__clr__";
    private static final String __SLIDING_WINDOW = "__sw__";
    private static final String __ACTION_SHOW_DS__ = "__show_ds__";
    private static final String __ACTION_OPEN_GMM_ANNOT = "__opengmmannot__";
    private static final String __ACTION_SHOW_SEQ_WINDOW = "__showseqwind__";
    private static final String __ACTION_SHOW_DS_WINDOW = "__showdswind__";
    private static final String __ACTION_SHOW_2D_WINDOW = "__show2Dwind__";
    private static final String __ACTION_OPEN_RECENT_GMM = "__openrecentgmm__";
    private static final String __ACTION_OPEN_RECENT_MFA = "__openrecentmfa__";
    private static final String __ACTION_OPEN_RECENT_ANN = "__openrecentann__";
    private static final String __ACTION_SEQ_WINDOW = "__SEQ_WIN__";
    private static final String __SHOW_ONLY_TAGGED = "__tagonly__";
    private static final String __SHOW_ONLY_ABOVE_THRES = "__abthres__";
    private static final String __ACTION_TOOL_UMBRELLA_WISEQ = "__umbrellaseq__";
    private static final String __ACTION_ABOUT = "__about__";
    /**
     * One chooser is shared by every open and save dialog. frameInit enables multi-selection, and
     * fillRecentMenus points it at the folder of the first recent GMM path.
     */
    private JFileChooser fc = new JFileChooser();

    /**
     * The companion windows are created as field initialisers, which run before the constructor
     * body, so frameInit can register, size and show them.
     */
    private SequenceSelectionDialog _sequence_controller = new SequenceSelectionDialog();
    private DatasetSelectionDialog _dataset_controller = new DatasetSelectionDialog();
    private NucleotideSequenceView _my_nsv = new NucleotideSequenceView();

    private GraphicalView2D _view2D = new GraphicalView2D();

    public HitPlotter()
    {
        frameInit();
    }

    /**
     * Runs in a fixed order: build and wire the menus, pack the frame, register observers, fill
     * the recent menus, compute window bounds, show everything, then install the exit
     * confirmation.
     */
    private void frameInit()
    {
        // The 2D view gets an action that re-shows this frame, so the main menu can be brought
        // back from the plot window.
        BringToFrontAction btf_action = new BringToFrontAction(this);
        _view2D.setShowMainWindowAction(btf_action);
        // With multi-selection on, the open handlers loop over getSelectedFiles, while the export
        // handler reads a single getSelectedFile.
        fc.setMultiSelectionEnabled(true);
        JMenuBar mb = new JMenuBar();
        JMenu m_data = new JMenu("Data");
        JMenu m_tools = new JMenu("Tools");
        JMenu m_algo = new JMenu("Algorithms");
        JMenu m_windows = new JMenu("Windows");
        JMenu m_help = new JMenu("?");

        JMenuItem m_window = new JMenuItem("Sliding Window");

        JMenuItem mi_file = new JMenuItem("Add Data");
        JMenuItem mi_mfa = new JMenuItem("Load Multi-Fasta");
        JMenuItem mi_annot = new JMenuItem("Add GMM Annotations");
        JMenuItem mi_export_to_GFF = new JMenuItem("Export visible data to GFF");
        JMenuItem mi_compare = new JMenuItem("Compare");
        JMenuItem mi_clear = new JMenuItem("Clear");
        JMenuItem mi_sequence = new JMenuItem("Sequences");
        JMenuItem mi_datasets = new JMenuItem("Datasets");
        JMenuItem mi_nucl_view = new JMenuItem("Nucleotide Sequnce View");
        JMenuItem mi_2Dview = new JMenuItem("2D plot");
        JMenuItem mi_tool_umbrella = new JMenuItem("Find \"umbrellas\" withing sequences");
        JMenuItem mi_about = new JMenuItem("About");

        //add checkboxes
        _tagged_only_cb.setSelected(GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly());
        // Both checkboxes start from the current global options. After that, update() keeps them
        // in step when the options change elsewhere.
        _above_thres_only_cb.setSelected(GlobalViewOptionContainer.getInstance().isShowAboveThresholdOnly());

        mi_tool_umbrella.setActionCommand(__ACTION_TOOL_UMBRELLA_WISEQ);
        _tagged_only_cb.setActionCommand(__SHOW_ONLY_TAGGED);
        _above_thres_only_cb.setActionCommand(__SHOW_ONLY_ABOVE_THRES);
        mi_annot.setActionCommand(__ACTION_OPEN_GMM_ANNOT);
        mi_mfa.setActionCommand(__ACTION_OPEN_MFA);
        mi_file.setActionCommand(__ACTION_OPEN_FILE);
        mi_export_to_GFF.setActionCommand(__ACTION_EXPORT_TO_GFF);
        mi_compare.setActionCommand(__ACTION_COMPARE);
        mi_clear.setActionCommand(__ACTION_CLEAR);
        m_window.setActionCommand(__SLIDING_WINDOW);
        mi_sequence.setActionCommand(__ACTION_SHOW_SEQ_WINDOW);
        mi_datasets.setActionCommand(__ACTION_SHOW_DS_WINDOW);
        mi_nucl_view.setActionCommand(__ACTION_SEQ_WINDOW);
        mi_2Dview.setActionCommand(__ACTION_SHOW_2D_WINDOW);
        mi_about.setActionCommand(__ACTION_ABOUT);
        mi_tool_umbrella.addActionListener(this);
        mi_annot.addActionListener(this);
        mi_mfa.addActionListener(this);
        mi_2Dview.addActionListener(this);
        mi_file.addActionListener(this);
        mi_export_to_GFF.addActionListener(this);
        mi_compare.addActionListener(this);
        mi_clear.addActionListener(this);
        m_window.addActionListener(this);
        mi_sequence.addActionListener(this);
        mi_datasets.addActionListener(this);
        mi_nucl_view.addActionListener(this);
        mi_about.addActionListener(this);
        _tagged_only_cb.addActionListener(this);
        _above_thres_only_cb.addActionListener(this);

        // F4 and F5 reopen the sequence and dataset selectors.
        mi_sequence.setAccelerator(KeyStroke.getKeyStroke("F4"));
        mi_datasets.setAccelerator(KeyStroke.getKeyStroke("F5"));

        m_algo.add(mi_compare);
        m_algo.add(m_window);
        m_algo.add(mi_tool_umbrella);

        m_data.add(mi_file);
        m_data.add(recent_gmm_file_menu);
        m_data.addSeparator();
        m_data.add(mi_annot);
        m_data.add(recent_annot_file_menu);
        m_data.addSeparator();
        m_data.add(mi_mfa);
        m_data.add(recent_mfa_file_menu);
        m_data.addSeparator();
        m_data.add(mi_export_to_GFF);

        m_tools.add(_tagged_only_cb);
        m_tools.add(_above_thres_only_cb);
        m_tools.add(_m_thres);
        m_tools.add(m_algo);
        m_tools.addSeparator();
        m_tools.add(mi_clear);

        m_windows.add(mi_2Dview);
        m_windows.add(mi_sequence);
        m_windows.add(mi_datasets);
        m_windows.add(mi_nucl_view);

        m_help.add(mi_about);

        mb.add(m_data);
        mb.add(m_tools);
        mb.add(m_windows);
        mb.add(m_help);
        _main_frame.setJMenuBar(mb);
        JFrame.setDefaultLookAndFeelDecorated(false);
        // Closing does nothing by itself, so the confirmation dialog in windowClosing alone
        // decides whether the application ends.
        _main_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Packing before getBounds is read below means the frame's size already includes the menu
        // bar when the other windows are placed under it.
        _main_frame.pack();
        ((StorageContainer) StorageContainer.getInstance()).addObserver(_dataset_controller);
        ((StorageContainer) StorageContainer.getInstance()).addObserver(_sequence_controller);
        ((StorageContainer) StorageContainer.getInstance()).addObserver(_view2D);
        // The 2D view and the nucleotide view follow the view options. This plotter observes them
        // too, only to mirror the two checkbox states.
        GlobalViewOptionContainer.getInstance().addObserver(_view2D);
        GlobalViewOptionContainer.getInstance().addObserver(_my_nsv);
        GlobalViewOptionContainer.getInstance().addObserver(this);
        // Registered on the whole 2D view; mouseClicked then keeps only right-clicks on that view
        // or its children.
        _view2D.addMouseListener(this);

        // Also sets the chooser's starting directory, so it must run after fc is configured.
        fillRecentMenus();

        //set optimal positions
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle mf_rec = _main_frame.getBounds();
        Rectangle v2d_rec = _view2D.getBounds();
        Rectangle sc_rec = _sequence_controller.getBounds();
        Rectangle dc_rec = _dataset_controller.getBounds();
        Rectangle nsv_rec = _my_nsv.getBounds();

        // Both selectors take the wider of the two widths so they stack flush in one column.
        int max = Math.max(sc_rec.width, dc_rec.width);
        sc_rec.width = max;
        dc_rec.width = max;
        int contr_x = (screenSize.width - 40) - max;

        mf_rec.setLocation(10, 40);
        sc_rec.setLocation(contr_x, (mf_rec.y + mf_rec.height) + 20);
        dc_rec.setLocation(contr_x, (mf_rec.y + mf_rec.height) + 40 + sc_rec.height);

        v2d_rec.setLocation(10, (mf_rec.y + mf_rec.height) + 20);
        // Leaves a 20 px gap between the plot and the selector column.
        v2d_rec.width = contr_x - 20;
        // Stretches the plot down so its bottom edge lines up with the bottom of the dataset
        // selector.
        v2d_rec.height = (dc_rec.y + dc_rec.height) - v2d_rec.y;

        nsv_rec.setLocation(10, (v2d_rec.y + v2d_rec.height) + 20);
        nsv_rec.width = (screenSize.width - 20);
        // The nucleotide view takes the remaining screen height, minus a 40 px margin.
        nsv_rec.height = screenSize.height - nsv_rec.y - 40;

        _main_frame.setBounds(mf_rec);
        _view2D.setBounds(v2d_rec);
        _sequence_controller.setBounds(sc_rec);
        _dataset_controller.setBounds(dc_rec);
        _my_nsv.setBounds(nsv_rec);

        _view2D.setSize(v2d_rec.width, v2d_rec.height);
        _sequence_controller.setSize(sc_rec.getSize());
        _dataset_controller.setSize(dc_rec.getSize());
        _my_nsv.setSize(nsv_rec.getSize());

        _main_frame.show();
        _view2D.show();
        _sequence_controller.show();
        _dataset_controller.show();
        _my_nsv.show();

        _main_frame.addWindowListener(new java.awt.event.WindowAdapter()
        {

            public void windowClosing(WindowEvent e)
            {
                // Only a YES answer exits. NO, or closing the dialog, leaves every window open.
                if (JOptionPane.showConfirmDialog(_main_frame,
                        "Do you really want to exit?", "Confirm exit",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    // Ends the whole JVM, closing all companion windows with it.
                    System.exit(0);
                }
            }
        });
    }

    /**
     * A right-click over a sequence position opens a new TableView listing the hits at that base.
     * Each click opens its own table window.
     */
    public void mouseClicked(MouseEvent e)
    {
        // The cast expects the event source to be an AWT Component. isDescendingFrom also returns
        // true when the source is the view itself.
        if (SwingUtilities.isDescendingFrom((Component) e.getSource(), _view2D))
        {
            if (SwingUtilities.isRightMouseButton(e))
            {
                Object sid = _view2D.getSequenceIdUnderMouse();
                int base = _view2D.getSequenceBaseAtCurrentMousePosition();
                // A null sequence id or a negative base means the pointer was not over a sequence,
                // so no table is opened.
                if (sid == null || base < 0) return;

                TableView htv = new TableView();
                ((StorageContainer) StorageContainer.getInstance()).addObserver(htv);
                GlobalViewOptionContainer.getInstance().addObserver(htv);
                htv.addHitsAtSequencePosition(sid.toString(), base);
                htv.show();
            }
        }
    }

    /**
     * Left empty; MouseListener requires these methods, but only clicks are handled.
     */
    public void mouseEntered(MouseEvent e)
    {}

    public void mouseExited(MouseEvent e)
    {}

    public void mousePressed(MouseEvent e)
    {}

    public void mouseReleased(MouseEvent e)
    {}

    /**
     * Adds a threshold submenu labelled with the file name and score range, e.g. "hits.gmm
     * (0.5/12.0)". The submenu holds a spinner running from min to max in 0.1 steps and starting
     * at min. The dataset id is the key for the score queries here and, through the spinner name,
     * for stateChanged.
     */
    private void addDataSetToMenuBar(String id)
    {
        String menuname = new File(id).getName();
        double min = _my_storage.getMinScoreForDataSet(id);
        double max = _my_storage.getMaxScoreForDataSet(id);
        JMenu menu = new JMenu(menuname + " (" + min + "/" + max + ")");
        _m_thres.add(menu);
        _m_thres.setEnabled(true);
        // A negative bound or an empty range, e.g. 3.0/3.0, leaves the label visible but disabled,
        // with no spinner.
        if (min < 0 || max < 0 || min == max)
        {
            menu.setEnabled(false);
            return;
        }

        SpinnerModel model = new SpinnerNumberModel(min, min, max, 0.1);
        JSpinner sp = new JSpinner(model);
        Dimension d = sp.getPreferredSize();
        // Doubles the preferred width so longer decimal values fit in the field.
        d.width *= 2;
        sp.setPreferredSize(d);
        menu.add(sp);
        sp.addChangeListener(this);
        // The spinner's name carries the dataset id that stateChanged passes to
        // setThresholdForDataSet, so it must match the id used when the data was loaded.
        sp.setName(id);
    }

    /**
     * Loads one GMM file as data or, when asAnnot is true, as annotations. It returns false for an
     * unreadable path, with a console message, or when storage reports no hits, with an error
     * dialog. On success it may offer to reload the multi-fasta file last paired with this path.
     * The return value tells the chooser branch whether to record the path as recent.
     */
    private boolean openGMMFile(File f, boolean asAnnot)
    {
        if (f.isFile() && f.exists() && f.canRead())
        {
            if (!_my_storage.addDataFromFile(f.getAbsolutePath(), asAnnot))
            {
                JOptionPane.showMessageDialog(null, "The file with the name " + f.getName() + " does not contain any hits!", "Empty file", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Annotation files get no threshold submenu; only data datasets are thresholded.
            if (!asAnnot)
                addDataSetToMenuBar(f.getAbsolutePath());

            // The pairing is looked up by absolute path, so the same file reached through a
            // different path form finds no association.
            String mfa = ConfigContainer.getInstance().getMFAAssociatedWithGMM(f.getAbsolutePath());
            if (mfa != null && !StorageContainer.getInstance().hasMFAFile(mfa))
            {
                int option = JOptionPane.showConfirmDialog(null,
                        "The last time you loaded this file, you also loaded the multifasta file\n" + mfa + "\nDo you want to try to load this file now?",
                        "Load Multi Fasta?",
                        JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION)
                {
                    // Loads the paired MFA without adding it to the recent MFA list, unlike the
                    // Load Multi-Fasta command.
                    _my_storage.addMFAAnnotations(mfa);
                }
            }
            return true;
        }

        System.out.println("ERROR opening file!");
        return false;
    }

    /**
     * Checks each command in a chain of independent if blocks rather than else-if. Since the
     * command strings are distinct, at most one block runs per event.
     */
    public void actionPerformed(ActionEvent e)
    {

        //load MFA/////////////////////////////////
        if (e.getActionCommand().equals(__ACTION_OPEN_MFA))
            {
                int returnVal = fc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File[] fl = fc.getSelectedFiles();
                    // Selections that are not readable regular files are skipped without any
                    // message.
                    for (int i = 0; i < fl.length; i++)
                    {
                        File f = fl[i];
                        if (f.isFile() && f.exists() && f.canRead())
                        {
                            _my_storage.addMFAAnnotations(f.getAbsolutePath());
                            ConfigContainer.getInstance().addMFAFile(f.getAbsolutePath());
                        }
                    }
                    // Rebuilt once after the loop, so the newly recorded paths appear in the
                    // recent menu.
                    fillRecentMenus();
                }
            }

        //open a GMM file (single/annot)//////////////////////////////////
        if (e.getActionCommand().equals(__ACTION_OPEN_FILE) ||
                e.getActionCommand().equals(__ACTION_OPEN_GMM_ANNOT))
            {
                int returnVal = fc.showOpenDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    File[] fl = fc.getSelectedFiles();
                    for (int i = 0; i < fl.length; i++)
                    {
                        File f = fl[i];
                        // The same branch serves both commands; the command string decides
                        // annotation versus data, and files that fail to open are not recorded.
                        if (!openGMMFile(f, e.getActionCommand().equals(__ACTION_OPEN_GMM_ANNOT)))
                            continue;
                        if (e.getActionCommand().equals(__ACTION_OPEN_GMM_ANNOT))
                        {
                            ConfigContainer.getInstance().addAnnotFile(f.getAbsolutePath());
                        }
                        else
                        {
                            ConfigContainer.getInstance().addGMMFile(f.getAbsolutePath());
                        }
                    }
                    fillRecentMenus();
                }
            }

        //export to GFF////////////////////////////////////

        if (e.getActionCommand().equals(__ACTION_EXPORT_TO_GFF))
            {
                // Save dialog; the chosen path is written by exportToGFF, and a false result
                // produces an error dialog.
                int retval = fc.showSaveDialog(null);

                if (retval == JFileChooser.APPROVE_OPTION)
                {
                    File fl = fc.getSelectedFile();
                    if (!exportToGFF(fl))
                        JOptionPane.showMessageDialog(null, "The file " + fl.getName() + " could not be written!", "Export failed", JOptionPane.ERROR_MESSAGE);
                }

            }

        //compare////////////////////////////////////////
        if (e.getActionCommand().equals(__ACTION_COMPARE))
            {
                // The dialog is given the loaded sequence names as choices. Its result is read
                // right after show, so this relies on show blocking until the dialog closes.
                CompareOptionDialog dlg = new CompareOptionDialog(_my_storage.getSequenceNames().toArray());
                dlg.show();

                if (dlg.isExitOK())
                {
                    
                    // Both "all" modes call overlap with a null id; the combined mode also runs
                    // overlapAll with the number of sequences chosen in the dialog. The single
                    // mode passes the chosen sequence id.
                    switch (dlg.getOperation())
                    {
                        case CompareOptionDialog.OP_COMP_ALL_INDIVIDUAL_SEQ:
                        {
                            AlgoContainer.getInstance().overlap(null, true);
                            break;
                        }

                        case CompareOptionDialog.OP_COMP_ALL_SEQ_COMBINED:
                        {
                            AlgoContainer.getInstance().overlap(null, true);
                            AlgoContainer.getInstance().overlapAll(dlg.getNumberOfSequencesSelected(), true);
                            break;
                        }

                        case CompareOptionDialog.OP_COMP_SINGLE_SEQ:
                        {
                            String seq_id = dlg.getSequenceSelected();
                            AlgoContainer.getInstance().overlap(seq_id, true);
                            break;
                        }
                    }

                    // After any confirmed comparison the view switches to tagged hits only, so the
                    // results show. update() then ticks the checkbox.
                    GlobalViewOptionContainer.getInstance().setShowTaggedHitsOnly(true);
                }
            }

        //clear /////////////////////////////////////
        if (e.getActionCommand().equals(__ACTION_CLEAR))
        {
            // Resets every hit's flag to FLAG_NONE and turns off tagged-only display, clearing the
            // tags set by compare, sliding window or the umbrella tool.
            StorageContainer.getInstance().resetAllHitContainerTags(HitContainer.FLAG_NONE);
            GlobalViewOptionContainer.getInstance().setShowTaggedHitsOnly(false);
        }

        //sliding window////////////////////////////////
        if (e.getActionCommand().equals(__SLIDING_WINDOW))
            {
                SlidingWindowOptionsDialog swod = new SlidingWindowOptionsDialog();
                swod.show();

                if (swod.isExitOk())
                {
                    int ws = swod.getWindowLength();
                    int cnt = swod.getRequiredFeaturesinWindow();
                    System.out.println("Calling sliding window with window size " + ws + " and min #:" + cnt);
                    // Argument order is the required feature count first, then the window length.
                    AlgoContainer.getInstance().window(cnt, ws, true);
                    GlobalViewOptionContainer.getInstance().setShowTaggedHitsOnly(true);
                }
            }

        //show the sequence selection controller/////////////////////////
        if (e.getActionCommand().equals(__ACTION_SHOW_SEQ_WINDOW))
            {
                // Restores a minimised window to normal before showing it.
                _sequence_controller.setExtendedState(Frame.NORMAL);
                _sequence_controller.show();
            }

        //show the datasets selection controller/////////////////////////
        if (e.getActionCommand().equals(__ACTION_SHOW_DS_WINDOW))
            {
                _dataset_controller.setExtendedState(Frame.NORMAL);
                _dataset_controller.show();
            }

        //show the 2D view    /////////////////////////////////////////
        if (e.getActionCommand().equals(__ACTION_SHOW_2D_WINDOW))
            {
                _view2D.setExtendedState(Frame.NORMAL);
                _view2D.show();
            }

        //open the selected recent GMM file
        if (e.getActionCommand().equals(__ACTION_OPEN_RECENT_GMM))
            {
                // The item's component name holds the full path set in fillRecentMenus. The path
                // is opened as data, not annotation.
                openGMMFile(new File(((JMenuItem) e.getSource()).getName()), false);
                JMenuItem mi = (JMenuItem) e.getSource();
                // Moving the clicked item to index 0 puts it at the top of its menu until the next
                // rebuild.
                Container parent = mi.getParent();
                parent.remove(mi);
                parent.add(mi, 0);

                ConfigContainer.getInstance().addGMMFile(((JMenuItem) e.getSource()).getName());
            }

        //open the selected recent MFA file
        if (e.getActionCommand().equals(__ACTION_OPEN_RECENT_MFA))
            {
                // Uses the same readability check as the Load Multi-Fasta branch. The item moves
                // to the top whether or not the file loaded.
                File f = new File(((JMenuItem) e.getSource()).getName());
                if (f.isFile() && f.exists() && f.canRead())
                {
                    _my_storage.addMFAAnnotations(f.getAbsolutePath());
                    ConfigContainer.getInstance().addMFAFile(f.getAbsolutePath());
                }
                JMenuItem mi = (JMenuItem) e.getSource();
                Container parent = mi.getParent();
                parent.remove(mi);
                parent.add(mi, 0);
            }

        //open the selected recent ANN file
        if (e.getActionCommand().equals(__ACTION_OPEN_RECENT_ANN))
            {
                // Opens the path as annotations; this branch does not call addAnnotFile on
                // ConfigContainer.
                openGMMFile(new File(((JMenuItem) e.getSource()).getName()), true);
                JMenuItem mi = (JMenuItem) e.getSource();
                Container parent = mi.getParent();
                parent.remove(mi);
                parent.add(mi, 0);
            }

        //test: show the nucleotide sequence viewer
        if (e.getActionCommand().equals(__ACTION_SEQ_WINDOW))
            {
                _my_nsv.show();
            }

        //apply show tagged only
        if (e.getActionCommand().equals(__SHOW_ONLY_TAGGED))
            {
                // Pushes the checkbox state into the global options, which notifies every
                // observer, including the 2D view and this class.
                GlobalViewOptionContainer.getInstance().setShowTaggedHitsOnly(((JCheckBox) e.getSource()).isSelected());
            }

        //apply show above threshold only
        if (e.getActionCommand().equals(__SHOW_ONLY_ABOVE_THRES))
            {
                GlobalViewOptionContainer.getInstance().setShowAboveThresholdOnly(((JCheckBox) e.getSource()).isSelected());
            }

        //apply the umbrella tool
        if (e.getActionCommand().equals(__ACTION_TOOL_UMBRELLA_WISEQ))
            {
                // Tags hits found by the umbrella search, then switches to tagged-only display so
                // they show.
                AlgoContainer.getInstance().tagUmbrellasWithinSequences();
                GlobalViewOptionContainer.getInstance().setShowTaggedHitsOnly(true);
            }

        if (e.getActionCommand().equals(__ACTION_ABOUT))
        {
            String about_text = "NEMO - 2D Discovery Workspace Analysis Tool\n\n" + "\nVersion 0.6 (Pre-Beta)\nThis software is still in experimental state and under heavy development.\nFor suggestion or error reports please email support@nemo.example" + "\n\n(c) Copyright Example Labs 2004.  All rights reserved.\nVisit http://www.nemo.example\n\n";
            JOptionPane.showMessageDialog(null, about_text, "About NEMO", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Writes tab-separated lines for the hits currently visible: sequence id, dataset, type,
     * start, end, score, strand and '.'. Hidden sequences and datasets are left out, and the
     * tagged-only filter is applied when it is on. Sequences with nucleotide data and at least one
     * written hit also get a sequence record. Returns false, after printing the stack trace, on
     * any IOException.
     */
    public boolean exportToGFF(File f)
    {
        try
        {
            // FileWriter replaces any existing content of the chosen file.
            FileWriter bw = new FileWriter(f);
            Collection hidden_sequences = GlobalViewOptionContainer.getInstance().getAllHiddenSequences();
            Collection hidden_ds = GlobalViewOptionContainer.getInstance().getAllHiddenDatasets();

            // As the casts below show, the result maps sequence id to dataset, dataset to type,
            // and type to a List of HitContainer.
            Map sequences = StorageContainer.getInstance().getData(true);
            // Works on a copy so removeAll does not change the storage's own key set.
            Set seq_ids = new HashSet(sequences.keySet());
            seq_ids.removeAll(hidden_sequences);

            for (Iterator sit = seq_ids.iterator(); sit.hasNext();)
            {
                String seqid = sit.next().toString();
                Map sequence = (Map) sequences.get(seqid);
                Set data_sets = new HashSet(sequence.keySet());
                data_sets.removeAll(hidden_ds);
                // Set to false once a hit line is written, which gates the sequence record below.
                boolean empty_sequence = true;

                //get the data
                for (Iterator dsit = data_sets.iterator(); dsit.hasNext();)
                {
                    String source = dsit.next().toString();
                    Map hits = (Map) sequence.get(source); //the hits organized by type

                    for (Iterator it = hits.keySet().iterator(); it.hasNext();)
                    {
                        String type = it.next().toString();
                        List hit_list = (List) hits.get(type);

                        for (int h = 0; h < hit_list.size(); h++)
                        {
                            HitContainer hc = (HitContainer) hit_list.get(h);
                            // The tagged-only option is read for every hit, so only
                            // FLAG_TAGGED_HIT hits pass while it is on.
                            if (GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly() && (hc.getFlag() != HitContainer.FLAG_TAGGED_HIT)) continue;
                            empty_sequence = false;
                            // Strand 1 becomes '+', -1 becomes '-', and any other value '.'.
                            String strand = ".";
                            if (hc.getStrand() == 1) strand = "+";
                            else if (hc.getStrand() == -1) strand = "-";

                            //write the data...
                            bw.write(seqid + "\t" +
                                    source + "\t" + type + "\t" +
                                    hc.getStart() + "\t" +
                                    hc.getEnd() + "\t" +
                                    hc.getScore() + "\t" +
                                    strand + "\t" + "." + "\n");
                        }
                    }
                }

                // A sequence record is written only when nucleotide data exists and this sequence
                // produced at least one hit line.
                if (StorageContainer.getInstance().hasNucleotideSequence(seqid) && !empty_sequence)
                {
                    writeSequenceRecord(bw, seqid);
                }
            }

            bw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes one "track" line spanning the whole sequence. Its last column carries data_start,
     * data_end, offset and the full nucleotide string.
     */
    private void writeSequenceRecord(FileWriter bw, String seqid) throws IOException
    {
        String seq = StorageContainer.getInstance().getNucleotideSequence(seqid);

        String seq_source = "sequence_source";
        int seq_start = 1;
        // The end is 1-based and inclusive: a length of 500 gives start 1 and end 1 + 500 - 1 =
        // 500.
        int seq_end = seq_start + StorageContainer.getInstance().getSequenceLength(seqid) - 1;
        int seq_offset = 0;
        String seq_strand = "+";

        bw.write(seqid + "\t" +
                seq_source + "\t" + "track" + "\t" +
                seq_start + "\t" +
                seq_end + "\t" + "." + "\t" +
                seq_strand + "\t" + "." + "\t");

        bw.write("data_start " + seq_start + "; " + "data_end " + seq_end + "; " + "offset " + seq_offset + "; " + "sequence " + seq + "\n");

    }

    /**
     * Empties and disables the three recent menus, then adds one item per stored path. Each item
     * shows the file name, and carries the full path as tooltip and component name. A menu is
     * enabled only when its list is non-empty; a null list leaves it empty and disabled.
     */
    private void fillRecentMenus()
    {
        recent_gmm_file_menu.removeAll();
        recent_mfa_file_menu.removeAll();
        recent_annot_file_menu.removeAll();

        recent_gmm_file_menu.setEnabled(false);
        recent_mfa_file_menu.setEnabled(false);
        recent_annot_file_menu.setEnabled(false);

        String[] gmm = ConfigContainer.getInstance().getRecentGMMFiles();
        String[] mfa = ConfigContainer.getInstance().getRecentMFAFiles();
        String[] annot = ConfigContainer.getInstance().getRecentAnnoFiles();

        if (gmm != null)
        {
            if (gmm.length > 0)
            {
                recent_gmm_file_menu.setEnabled(true);
                // The chooser opens in the folder of the first recent GMM path. A bare file name
                // has no parent, and setCurrentDirectory(null) falls back to the user's default
                // directory.
                fc.setCurrentDirectory(new File(gmm[0]).getParentFile());
            }
            for (int i = 0; i < gmm.length; i++)
            {
                JMenuItem mi = new JMenuItem(new File(gmm[i]).getName());
                recent_gmm_file_menu.add(mi);
                mi.setToolTipText(gmm[i]);
                // actionPerformed reads this name back as the path to open.
                mi.setName(gmm[i]);
                mi.setActionCommand(__ACTION_OPEN_RECENT_GMM);
                mi.addActionListener(this);
            }
        }

        if (mfa != null)
        {
            recent_mfa_file_menu.setEnabled(mfa.length > 0);
            for (int i = 0; i < mfa.length; i++)
            {
                JMenuItem mi = new JMenuItem(new File(mfa[i]).getName());
                recent_mfa_file_menu.add(mi);
                mi.setToolTipText(mfa[i]);
                mi.setName(mfa[i]);
                mi.setActionCommand(__ACTION_OPEN_RECENT_MFA);
                mi.addActionListener(this);
            }
        }

        if (annot != null)
        {
            recent_annot_file_menu.setEnabled(annot.length > 0);
            for (int i = 0; i < annot.length; i++)
            {
                JMenuItem mi = new JMenuItem(new File(annot[i]).getName());
                recent_annot_file_menu.add(mi);
                mi.setToolTipText(annot[i]);
                mi.setName(annot[i]);
                mi.setActionCommand(__ACTION_OPEN_RECENT_ANN);
                mi.addActionListener(this);
            }
        }
    }

    /**
     * Builds the plotter, which shows all windows, then the splash screen. A Throwable raised
     * during that startup is shown in an error dialog. Exceptions thrown later in event handlers
     * run on the event thread and do not pass through this catch.
     */
    public static void main(String[] args)
    {

        try
        {
            new HitPlotter();
            new SplashScreen();
        }
        catch (Throwable e)
        {
            String msg = "An unhandled exception occured!!!\n\n" +
                    "Most likely the application can not resume stable operation.\n" +
                    "It is recommended to close the application and restart.\n" +
                    "Please take the time to report the error below to support@nemo.example\nThank you for your help and patience.\n" +
                    "\n---------- Exception Message was: --------------------" + e.getMessage();

            // Appends at most three stack frames; a shorter trace is appended in full.
            for (int i = 0; i < Math.min(e.getStackTrace().length, 3); i++)
                msg += e.getStackTrace()[i].toString() + "\n";

            JOptionPane.showMessageDialog(null, msg, "Critical Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Fires on each spinner step. The spinner name gives the dataset id, and its value is parsed
     * as a double and stored as that dataset's threshold.
     */
    public void stateChanged(ChangeEvent e)
    {
        Object source = e.getSource();
        if (source instanceof JSpinner)
        {
            String file = ((JSpinner) source).getName();
            double value = Double.parseDouble(((JSpinner) source).getValue().toString());
            System.out.println("Changed threshold for " + file + " to " + value);
            _my_storage.setThresholdForDataSet(file, value);
        }
    }

    /**
     * A static nested action holding the plotter; it is handed to the 2D view so that window can
     * re-show the main frame.
     */
    static class BringToFrontAction extends AbstractAction
    {

        final HitPlotter plotter;

        public BringToFrontAction(HitPlotter plotter)
        {
            super("Show Main Menu");
            this.plotter = plotter;
        }

        public void actionPerformed(ActionEvent e)
        {
            plotter._main_frame.show();
        }

    }

    /**
     * Reacts only to the two option flags and mirrors them into the checkboxes. setSelected fires
     * no ActionEvent, so this does not loop back into actionPerformed.
     */
    public void update(Observable o, Object arg)
    {
        if (arg.equals(GlobalViewOptionContainer.TAGGED_HITS_ONLY_FLAG))
        {
            _tagged_only_cb.setSelected(GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly());
        }
        else if (arg.equals(GlobalViewOptionContainer.ABOVE_THRESHOLD_ONLY_FLAG))
        {
            _above_thres_only_cb.setSelected(GlobalViewOptionContainer.getInstance().isShowAboveThresholdOnly());
        }
    }
}

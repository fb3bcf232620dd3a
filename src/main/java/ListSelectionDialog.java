/*
 * Shows a frame with a list of check boxes, and leaves it to a subclass to fill `_list_model`
 * through `generateCheckBoxList`, both in `init` and on every observer update. A single left click
 * on a row flips that box and calls both `checkBoxSelectionStateChanged` hooks. A click right of
 * the box area calls `listItemClicked`. The menu items set, clear or flip every box and then call
 * the no-argument hook. Close only hides the frame. Every model element must be a `JCheckBox`,
 * since the renderer, mouse listener and action handler all cast to it.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class ListSelectionDialog
  extends JFrame
  implements ActionListener, Observer {


	/**
	 * Hook with empty default, called after any change of check states: after a click toggle
	 * (following the per-index hook) and once after each menu action.
	 */
	public void checkBoxSelectionStateChanged() {
    }

    /**
     * Action commands that route the Close button and the three menu items to `actionPerformed`.
     */
    static final protected String   __ACTION_CANCEL = "__CANCEL__", __ACTION_SHOW_ALL = "__SHOWALL__", __ACTION_HIDE_ALL = "__HIDEALL__", __ACTION_INVERT = "__INVERT__";
    /**
     * Holds `JCheckBox` objects; `list` and `getListItemsByState` read the same model.
     */
    protected DefaultListModel  _list_model = new DefaultListModel();
    protected JList             list;
    protected JScrollPane       listScroller;




    // -----------------------------------------------------------------------------------------------
    // checkbox renderer
    // -----------------------------------------------------------------------------------------------

    static class CheckBoxRenderer
      extends JCheckBox
      implements ListCellRenderer {
	final ListSelectionDialog dialog;
      public CheckBoxRenderer( ListSelectionDialog dialog) {
	this.dialog = dialog;
	setBackground( UIManager.getColor( "List.textBackground"));
	setForeground( UIManager.getColor( "List.textForeground"));
      }
      
      /**
       * One renderer instance serves every row: it copies the checked state, text and colour of
       * the model's check box and ignores the `JList` selection flag, so the state shown comes
       * only from the model element.
       */
      public Component getListCellRendererComponent( JList listBox, Object obj, int currentindex,
						     boolean isChecked, boolean hasFocus) {
    	  setSelected( ((JCheckBox)obj).isSelected());
    	  setText( ((JCheckBox)obj).getText());
    	  setForeground( ((JCheckBox)obj).getForeground());
	return this;
      }
    }



    /**
     * Per-row hook, called only for a mouse toggle, just before the no-argument hook; menu actions
     * do not call it.
     */
    public void checkBoxSelectionStateChanged( int index) {
    }

    /**
     * Called when a click lands right of the check box area, whatever the button or click count,
     * and also after a toggle from that same click.
     */
    public void listItemClicked( int index, MouseEvent e) {
    }
    




    /**
     * Because `init` runs here, `generateCheckBoxList` runs before a subclass constructor body and
     * its field initialisers.
     */
    public ListSelectionDialog()
      throws HeadlessException {
      init();
    }
    

    protected void init() {
      getContentPane().setLayout( new BorderLayout());
      setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE);
      // -----------------------------------------------------------------------------------------
      // set up the checkbox list; its items are filled in by the subclass
      // -----------------------------------------------------------------------------------------
      list = new JList( _list_model);
      list.setCellRenderer( new CheckBoxRenderer( this));
      list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
      list.setLayoutOrientation( JList.VERTICAL);
      list.setVisibleRowCount( -1);
      listScroller = new JScrollPane( list);
      
      // Fills the model before `pack`, so the list holds its items when the frame is first sized.
      generateCheckBoxList();
      
      // ---- when list item is clicked toggle selection
      list.addMouseListener( new MouseAdapter() {
	  JCheckBox b = new JCheckBox();
	  // Width of a default check box, used as the line between the box and its label: if it were
	  // 21 px, a click at x=30 would also call `listItemClicked`.
	  int        checkboxwidth = (int)b.getPreferredSize().getWidth();
	  public void mouseClicked( MouseEvent me) {
	    JList l = (JList)me.getSource();
	    int selectedIndex = l.locationToIndex( me.getPoint());
	    // locationToIndex answers the nearest row, so a click below the last row must be ruled out.
	    if( selectedIndex < 0 || !l.getCellBounds( selectedIndex, selectedIndex).contains( me.getPoint())) {  // no item at this index -->
	      return;
	    }
	    Object item = l.getModel().getElementAt( selectedIndex);
	    // A double click sends a first event with count 1 and then one with count 2, so only the
	    // first event flips the box.
	    if( me.getClickCount() == 1 && SwingUtilities.isLeftMouseButton( me)) {
	      boolean selected = !((JCheckBox)item).isSelected();
	      ((JCheckBox)item).setSelected( selected);
	      // The model is not told about the changed check box, so a repaint is needed for the
	      // renderer to show the new state.
	      l.repaint();
	      checkBoxSelectionStateChanged( selectedIndex);
	      checkBoxSelectionStateChanged();
	    }
	    if( me.getX() > checkboxwidth) {
	      // aha, we indeed clicked on something different than the checkbox
	      listItemClicked(selectedIndex, me);
	    }
	  }
	});
      listScroller.setPreferredSize( new Dimension( 80, 300));
      
      // ---------------------------------------------------------------------
      JButton cancel_button = new JButton( "Close");
      JMenuBar        mb           = new JMenuBar();
      setJMenuBar( mb);
      cancel_button.setActionCommand( __ACTION_CANCEL);
      cancel_button.addActionListener( this);
      // bring up menu items for quick display of all/none
      JMenuItem mi_select_all = new JMenuItem( "Show all");
      JMenuItem mi_hide_all   = new JMenuItem( "Hide all");
      JMenuItem mi_invert     = new JMenuItem( "Invert");
      mi_select_all.setActionCommand( __ACTION_SHOW_ALL);
      mi_hide_all.setActionCommand(   __ACTION_HIDE_ALL);
      mi_invert.setActionCommand(     __ACTION_INVERT);
      mi_select_all.addActionListener( this);
      mi_hide_all.addActionListener( this);
      mi_invert.addActionListener( this);
      mb.add( mi_select_all);
      mb.add( mi_hide_all);
      mb.add( mi_invert);
      
      Box button_box_s = Box.createHorizontalBox();
      button_box_s.add( Box.createHorizontalGlue());
      button_box_s.add( cancel_button);
      button_box_s.add( Box.createHorizontalGlue());
      getContentPane().add( button_box_s, BorderLayout.SOUTH);


      getContentPane().add( listScroller, BorderLayout.CENTER);
      pack();
    }

    


    public void actionPerformed( ActionEvent e) {
      
      // -----------------------------------------------------------------------------------------
      // go through the current list and collect the items that are checked
      // -----------------------------------------------------------------------------------------
      ArrayList sn = new ArrayList();
      for( int b=0; b<list.getModel().getSize(); b++) {
	JCheckBox cb = (JCheckBox)list.getModel().getElementAt( b); 
	if( cb.isSelected()) {
	  sn.add( cb.getText());
	}
      }
      // -----------------------------------------------------------------------------------------
      if( e.getActionCommand().equals( __ACTION_CANCEL)) {
	// Close only hides the frame; the later command checks do not match, so nothing else runs.
	hide();
      }	
      // -----------------------------------------------------------------------------------------
      if( e.getActionCommand().equals( __ACTION_SHOW_ALL)) {
	// Sets every box and sends a single no-argument notification, not one per row.
	for( int b=0; b<list.getModel().getSize(); b++) {
	  ((JCheckBox)list.getModel().getElementAt( b)).setSelected( true);
	}
	list.repaint();
	checkBoxSelectionStateChanged();
	return;
      }
      // -----------------------------------------------------------------------------------------
      if( e.getActionCommand().equals( __ACTION_HIDE_ALL)) {
	for( int b=0; b<list.getModel().getSize(); b++) {
	  ((JCheckBox)list.getModel().getElementAt( b)).setSelected( false);
	}
	list.repaint();
	checkBoxSelectionStateChanged();
	return;
      }
      // -----------------------------------------------------------------------------------------
      if( e.getActionCommand().equals( __ACTION_INVERT)) {
	for( int b=0; b<list.getModel().getSize(); b++) {
	  JCheckBox cb = ((JCheckBox)list.getModel().getElementAt( b));
	  // Flips each box on its own, so checked and unchecked rows swap.
	  cb.setSelected( !cb.isSelected());
	}
	list.repaint();
	checkBoxSelectionStateChanged();
	return;
      }
	// -----------------------------------------------------------------------------------------

    }
  

    /**
     * Must put `JCheckBox` items into `_list_model`; called from `init` and again on each observer
     * update.
     */
    protected abstract void generateCheckBoxList();



    // observer method... some changes in the global map have been done --> update the checkbox list
    public void update( Observable o, Object arg) {
      // Rebuilds for any notification, whatever the source or argument.
      generateCheckBoxList();
    }


    /**
     * Returns the text of each box whose state equals `is_checked`, in model order; with an empty
     * model the list is empty.
     */
    protected Collection getListItemsByState( boolean is_checked) {
      ArrayList ret = new ArrayList();
      for( int cb_index=0; cb_index<_list_model.getSize(); cb_index++) {
	JCheckBox cb = (JCheckBox)_list_model.get( cb_index);
	if( cb.isSelected() == is_checked) {
	  ret.add( cb.getText());
	}
      }
      return ret;
    }

  }

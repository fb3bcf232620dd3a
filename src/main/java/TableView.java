import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * TableView is a Jframe that is used to display detailed information about hit
 * objects.
 */
public class TableView extends JFrame implements ActionListener,Observer,ChangeListener{

  /**
   * This list is used to map String ids to corresponding integer values and vice
   * versa.
   */
  private static List __stable_ds_id = Collections.synchronizedList(new ArrayList());
  /**
   * This variable holds the underlying part of the JTable, the TableModel.
   * The model handles the data of the table and is used here to create the table
   * and give it some additional functionality.
   */
  private DefaultTableModel _my_table_model;

	/**
	 * This Variable contains the compare instance for sorting the elements in the JTable.
	 *
	 */
	private JTableSorter _my_table_sorter;
	
	/**
	 * This variable represents the table itself.
	 */
	private JTable _my_table;
	/**
	 * JFileChooser is needed for several dialogs.
	 */
	private JFileChooser _fc = new JFileChooser();
	/**
	 * This box is used to add colour code legends below the table.
	 */
	private Box legend_container = Box.createVerticalBox();
	
	/**
	 * Header panel shown above the table.
	 */
  private JPanel _header_panel = new JPanel();

  /**
   * If the table is created for a specific sequence position, 
   * this variable stores which sequence id was clicked on.
   */
  private Object _pos_sequence;
  /**
   * If the table is created for a specific base position, 
   * this variable stores position of the clicked Base.
   */
  private int _pos_base;
  /**
   * Contains the ID of the view mode (see static variables below) for this table.
   * This is needed to update the table on request.
   */
  private int _view_mode;
  /**
   * This variable is modified by using the GUI component sp.
   * 
   */
  private int _flanking_region_size = 5;
  /**
   * The flanking size is limited to 0 to 20 in steps of 1, starting at 5. stateChanged copies the
   * value into _flanking_region_size.
   */
  private SpinnerModel _spinner_model = new SpinnerNumberModel(_flanking_region_size,0,20,1);
  JSpinner sp = new JSpinner(_spinner_model);
  /**
   * This variable contains the checkbox for the reverse column. If it is not selected, the column is hidden.
   */
  private JCheckBox _rev_seq_cb = new JCheckBox("reverse");
  /**
   * This variable contains the checkbox for the complement column. If it is not selected, the column is hidden.
   */
  private JCheckBox _compl_seq_cb = new JCheckBox("complement");
  /**
   * This variable contains the checkbox for the reverse complement column. If it is not selected, the column is hidden.
   */
  private JCheckBox _rev_compl_seq_cb = new JCheckBox("reverse complement");
  
  
  // static final variables for view modes
  /**
   * This is the mode for showing a table for a specific sequence position. Here
   * only the _pos_sequence and the _pos_base variable's values are relevant. 
   * The table will contain all hit objects that cover the position.
   */
  public static final int VIEW_MODE_PRECISE_BASE_LOCATION = 0;
  /**
   * This is the mode for showing a whole sequence. 
   */
  public static final int VIEW_MODE_WHOLE_SEQUENCE = 1;
  /**
   * This is the mode for showing a whole platform. 
   */
  public static final int VIEW_MODE_WHOLE_PLATFORM = 2;
  /**
   * This is the mode for showing a collection of hits. 
   */
  public static final int VIEW_MODE_COLLECTION = 3;

  // SECTION OF STATIC VARS FOR ACTIONS
  private static final String _ACTION_EXPORT_CSV = "__ecsv__";
  private static final String _ACTION_ADD_SEQ_COL = "__asc__";
  // sequence names for columns
  private static final String _REV_SEQ_COL = "RSC";
  private static final String _COMP_SEQ_COL = "CSC";
  private static final String _REV_COMP_SEQ_COL = "RCSC";



  /**
	 * the empty default constructor
	 *
	 */
	public TableView() throws HeadlessException {
        
    init();
    // init already packs. This second pack sizes the frame after construction.
    pack();
    
  }

  /**
   * This method removes all rows from the TableModel.
   *
   */
  public void clearTable(){
    _my_table_model.setRowCount(0);
  }

  
  public void addHitContainerCollection(Collection hc_col){
  	
    // Only the legend and header are reset. Rows are appended to whatever the table already holds.
    legend_container.removeAll();
    _header_panel.removeAll();
    boolean _sequence_information_missing = false;
    _header_panel.add(new JLabel("Collection of "+hc_col.size()+" hits.",SwingConstants.LEFT));
    _header_panel.add(Box.createHorizontalGlue());
    
    Iterator hc_it = hc_col.iterator();
    HitContainer hc;
    while(hc_it.hasNext()){
    	hc = (HitContainer) hc_it.next();


    	// The position of a dataset id in this static list is the "DS n" number shown in column 1.
    	// All TableView windows share the list, and entries are only ever appended. So a number
    	// means the same dataset in every window, and getHitFromRow turns it back into the id.
    	if(!__stable_ds_id.contains(hc.getDatasetId())){
    		__stable_ds_id.add(hc.getDatasetId());
    		legend_container.add(new JLabel("DS "+(__stable_ds_id.size()-1)+": "+hc.getDatasetId().toString()));
    	}
      
      // Column 1 must hold this Integer index. getHitFromRow and the search actions cast it to
      // Integer and look it up in __stable_ds_id.
      int ds_id = __stable_ds_id.indexOf(hc.getDatasetId());
      
      // get sequence string with some flanking left and right
      // startposition-flanking region to endposition+flanking-region
      String nuclseq = StorageContainer.getInstance().getNucleotideSequence(hc.getSequenceId());
      String ns=new String("");
      if(nuclseq != null){
        // fixme: do something if max negative value is queried, or higher than sequence length?
        ns += nuclseq.substring(Math.max(0,hc.getStart()-1-_flanking_region_size),hc.getStart()-1).toLowerCase();
        ns+= nuclseq.substring(hc.getStart()-1,hc.getEnd()).toUpperCase();
        ns +=nuclseq.substring(hc.getEnd(),Math.min(hc.getEnd()+_flanking_region_size,nuclseq.length())).toLowerCase();
      }else{
        // A missing sequence leaves the sequence cells empty and shows a warning once after all
        // rows have been added.
        _sequence_information_missing = true;
      }
      Vector new_row = new Vector();

      new_row.add(hc.getSequenceId());
      new_row.add(new Integer(ds_id));
      new_row.add(hc.getName());
      new_row.add(new Integer(hc.getStart()));
      new_row.add(new Integer(hc.getEnd()));
      new_row.add(new Double(hc.getScore()));
      new_row.add(new Integer(hc.getStrand()));
      new_row.add(ns);
      new_row.add(Util.reverseSequence(ns));
      new_row.add(Util.complementSequence(ns));
      new_row.add(Util.reverseComplementSequence(ns));
      _my_table_model.addRow(new_row); 
    } 
    // The checkboxes can change while rows are present, so hidden columns are recomputed after
    // every fill. This call also restores the columns after a rebuild.
    updateAdditionalSequenceColumns();
    this.validate();

    // The collection itself is not kept, so update and stateChanged cannot rebuild this view.
    _view_mode = VIEW_MODE_COLLECTION;

    if(_sequence_information_missing){
			JOptionPane.showMessageDialog(null,"Not all sequences have nucleotide information attached,\nso some of the sequence related cells are empty.\nPlease load a multifasta file with the nucleotide data for this sequence\nusing the [Data] -> [Add Multifasta] menu and double click on the sequence again.","No MFA data!",JOptionPane.WARNING_MESSAGE);
    }  	
  	
  }
  /**
   * <p>Adds all hits covering the given position of a sequence to the table.
   * </p>
   * @param seq_id String that represents the sequence id
   * @param pos int that represents the position that was clicked
   * @return always 0
   */
  public int addHitsAtSequencePosition(String seq_id,int pos){

    Map hits = getHitsForSingleSequencePosition(seq_id,pos);
    boolean _sequence_information_missing = false;


    // ds_id -> hit_name -> hit list

    legend_container.removeAll();
    _header_panel.removeAll();
    _header_panel.add(new JLabel("All hit at sequence \""+seq_id+"\", "+pos +" bases from start.",SwingConstants.LEFT));
    _header_panel.add(Box.createHorizontalGlue());

    // nuclseq will be used to add flanking regions to hits
    String nuclseq = StorageContainer.getInstance().getNucleotideSequence(seq_id);

   
    Iterator ds_it = hits.keySet().iterator();
    while(ds_it.hasNext()){
      Object ds = ds_it.next();
      Map hit_name_map = (Map) hits.get(ds);
      // The dataset is registered before indexOf is called, so the index is never -1.
      if(!__stable_ds_id.contains(ds)) __stable_ds_id.add(ds);
      Integer ds_int_id_o = new Integer(__stable_ds_id.indexOf(ds));

      legend_container.add(new JLabel("DS "+ds_int_id_o+": "+ds.toString()));
      
      
      Iterator hit_name_it = hit_name_map.keySet().iterator();
      while (hit_name_it.hasNext()){
        Object hitname = hit_name_it.next();
        List hit_list = (List) hit_name_map.get(hitname);
        Iterator hit_it = hit_list.iterator();
        HitContainer hc;
        while(hit_it.hasNext()){
          hc = (HitContainer) hit_it.next();

          // get sequence string with some flanking left and right
          // startposition-flanking region to endposition+flanking-region
          String ns=new String("");
          if(nuclseq != null){
            // fixme: do something if max negative value is queried, or higher than sequence length?
            ns += nuclseq.substring(Math.max(0,hc.getStart()-1-_flanking_region_size),hc.getStart()-1).toLowerCase();
            ns+= nuclseq.substring(hc.getStart()-1,hc.getEnd()).toUpperCase();
            ns +=nuclseq.substring(hc.getEnd(),Math.min(hc.getEnd()+_flanking_region_size,nuclseq.length())).toLowerCase();
          }else{
            _sequence_information_missing = true;
          }

          Vector new_row = new Vector();          
          new_row.add(hc.getSequenceId());
          new_row.add(ds_int_id_o);
          new_row.add(hitname);
          new_row.add(new Integer(hc.getStart()));
          new_row.add(new Integer(hc.getEnd()));
          new_row.add(new Double(hc.getScore()));
          new_row.add(new Integer(hc.getStrand()));
          new_row.add(ns);
          new_row.add(Util.reverseSequence(ns));
          new_row.add(Util.complementSequence(ns));
          new_row.add(Util.reverseComplementSequence(ns));
          _my_table_model.addRow(new_row);
        }
      }
    }

    updateAdditionalSequenceColumns();
    this.validate();
    // The query is stored so that update and stateChanged can clear the table and run it again.
    _view_mode = VIEW_MODE_PRECISE_BASE_LOCATION;
    _pos_sequence=seq_id;
    _pos_base=pos;

    return 0;
  }

  /**
   *
   * @param seq Object
   * @param base int
   * @return Map
   */
  private Map getHitsForSingleSequencePosition(Object seq,int base){
    // TreeMap keeps the datasets, and the hit names within each, in sorted key order. This fixes
    // the order in which rows are added.
    Map return_map = new TreeMap();
    // 1 = tagged hits only, -1 = all hits
    Map ds_map = StorageContainer.getInstance().getDataSetBySequence(seq,GlobalViewOptionContainer.getInstance().isShowAboveThresholdOnly(),GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly()?HitContainer.FLAG_TAGGED_HIT:HitContainer.FLAG_IGNORE);

    // If there is no data for the sequence, an empty map is returned, so the caller adds no rows
    // and no legend entries.
    if(ds_map == null)
      return return_map;
    
    Iterator ds = ds_map.keySet().iterator();
    while(ds.hasNext()){
      
      Map matching_set_names = new TreeMap();
      String dset = ds.next().toString();
      // Datasets hidden in the global view options produce no rows.
      if(GlobalViewOptionContainer.getInstance().isHideDataset(dset)) continue;
      
      Map all_hit_map = (Map) ds_map.get(dset);
      Iterator hit_map_it = all_hit_map.keySet().iterator();
      while(hit_map_it.hasNext()){
        String hit_name = hit_map_it.next().toString();

        List hit_container_list = (List) all_hit_map.get(hit_name);
        Iterator hit_list_it = hit_container_list.iterator();
        HitContainer hc;
        while(hit_list_it.hasNext()){
          hc = (HitContainer)hit_list_it.next();
          // Start and end are both inclusive, so a hit covers the base when start <= base <= end.
          if(hc.getStart()<=base && base <= hc.getEnd()){
            List hit_cont = (List) matching_set_names.get(hit_name);
            if(hit_cont == null){
              hit_cont = new ArrayList();
              matching_set_names.put(hit_name,hit_cont);
            }
            hit_cont.add(hc);
            // Only the first hit of each name that covers the base is kept for a dataset. Other
            // hits of the same name at that base are skipped.
            break;// hit is there --> not adding it again
          }
        }
        // The same matching_set_names map is put again under the same key, so repeated puts only
        // replace the entry with itself.
        if(!matching_set_names.isEmpty())
          return_map.put(dset,matching_set_names);
      }
    }
    return return_map;
  }

  private void init(){
		String table_headers[] = {"Sequence Id","Dataset","Hit Name","Start","End","Score","Strand","FW strand sequence","Reverse Sequence", "Complement Sequence","Reverse Complement Sequence"};
    // member initialization
		JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    JMenuBar _menu_bar = new JMenuBar();
    
    this.setTitle("Detailed hit view");
		this.getContentPane().setLayout(new BorderLayout());    
    this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    this.setJMenuBar(_menu_bar);
    
    sp.addChangeListener(this);

    /* INIT OF MENUBAR */
    splitpane.setOneTouchExpandable(true);
		splitpane.setContinuousLayout(true);
    //settings menu
    
    JMenu export_m = new JMenu("Export");
    JMenuItem export_csv_mi = new JMenuItem("Export to CSV");
    JMenu settings_m = new JMenu("Settings");
    JMenu flanking_m =new JMenu("Flanking region length");
    JMenu add_col_m = new JMenu("Additional sequence columns");
    export_csv_mi.setActionCommand(_ACTION_EXPORT_CSV);
    export_csv_mi.addActionListener(this);

    _rev_seq_cb.setActionCommand(_ACTION_ADD_SEQ_COL);
    _compl_seq_cb.setActionCommand(_ACTION_ADD_SEQ_COL);
    _rev_compl_seq_cb.setActionCommand(_ACTION_ADD_SEQ_COL);
    _rev_seq_cb.addActionListener(this);
    _compl_seq_cb.addActionListener(this);
    _rev_compl_seq_cb.addActionListener(this);
    
    add_col_m.add(_rev_seq_cb);
    add_col_m.add(_compl_seq_cb);
    add_col_m.add(_rev_compl_seq_cb);
    
    export_m.add(export_csv_mi);
    settings_m.add(flanking_m);
    
    settings_m.add(add_col_m);
    flanking_m.add(sp);
    _menu_bar.add(export_m);
    _menu_bar.add(settings_m);
    
    
    
    /* END OF INIT of menubar */
    
    _my_table_model = new DefaultTableModel(table_headers, 0);
		// Create a sorting class for the table model
		_my_table_sorter = new JTableSorter(_my_table_model);
		//Start and End are Integers, Score is a Double, all others are Strings per default.
		//important because then the sorting algorithm determines if it needs to sort strings or numbers.
    _my_table_sorter.setColumnClass(3,Integer.class);
    _my_table_sorter.setColumnClass(4,Integer.class);
		_my_table_sorter.setColumnClass(5,Double.class);
		
    // The JTable shows the sorter, so JTable row indices are view indices. They differ from model
    // indices once a column is sorted.
    _my_table = new JTable( _my_table_sorter );  
    // sort by clicking on the table header
		_my_table_sorter.addMouseListenerToHeaderInTable( _my_table );
        
    // add popup menu for table
    _my_table.addMouseListener(new TableCellMouseAdapter(this));    
    
    JScrollPane scrollpane = new JScrollPane(_my_table);
		_my_table.setPreferredScrollableViewportSize(new Dimension(600,200));
        
    JScrollPane legend_scrollpane = new JScrollPane(legend_container);
    legend_scrollpane.setPreferredSize(new Dimension(600,50));
    
		splitpane.add(scrollpane,"top");
		splitpane.add(legend_scrollpane,"bottom");
		splitpane.setResizeWeight(1.0);

    // printing HEADER
    _header_panel.setLayout(new BoxLayout(_header_panel, BoxLayout.X_AXIS));
    _header_panel.setBorder(BorderFactory.createEtchedBorder());
        
    this.getContentPane().add(_header_panel,BorderLayout.NORTH);
    this.getContentPane().add(splitpane,BorderLayout.CENTER);
    this.pack();
	}
  
  /**
   * This method selects all rows in the table. 
   *
   */
  public void selectAll(){
  	_my_table.selectAll();
  }
  
  /**
   * This method inverts the current selection.
   *
   */
  public void selectionInvert(){
  	// The old selection is read before selectAll, and then each of its rows is deselected. An
  	// empty selection becomes a full one.
  	int[] rows = _my_table.getSelectedRows();
  	_my_table.selectAll();
  	for(int r=0;r<rows.length;r++){
  		_my_table.removeRowSelectionInterval(rows[r],rows[r]);
  	}
  }
  /**
   * This method deletes the current selection from the table. 
   * TODO: inform MyFrame that data has changed
   *
   */
  public void deleteSelection(){
    int rows[] = _my_table.getSelectedRows();
    int counter = 0;
    // transform results from the view row indices to the model indices.
    for(counter = 0;counter<rows.length;counter++){
      // Model rows must be removed by model index, so each selected view row is mapped through the
      // sorter.
      rows[counter] = _my_table_sorter.getUnSortedRowIndex(rows[counter]);
    }
    // removeRow() shifts the following rows, so the rows are sorted and
    // removed from the highest index downwards to keep the remaining indices valid.
    
  	Arrays.sort(rows);
    
  	// Each removeRow shifts the rows below it up by one. Going from the highest index down keeps
  	// the remaining indices valid.
  	for(counter = rows.length-1;counter>=0;counter--)
  		_my_table_model.removeRow(rows[counter]);
  
  	_my_table.clearSelection();
  	_my_table.validate();
  	
  	// TODO: inform MyFrame that data has changed
  }
  /**
   * This method deletes everything except selected rows in the table. 
   * TODO: inform MyFrame that data has changed
   *
   */
  public void retainSelection(){
  	// The order matters: the selection is inverted first, and then deleteSelection removes the
  	// rows that were not selected.
  	selectionInvert();
  	deleteSelection();
  }
  /**
   * This method exports the table into a CSV format with ';' as separator. The csv file
   * parameter is the file to write the data to.
	 * This method serves "Export to CSV" button
   * @param f File, the object representing the destination file.
   * @return whether the save was sucessful or not
   */
  public boolean exportToCSV(File f){
    // The export writes the model's rows in insertion order, not in sorted view order. It includes
    // all 11 columns, even hidden ones. Cells are joined with ';', and null cells become empty.
    Vector data = _my_table_model.getDataVector();
    FileWriter bw;
    Vector row;
    try {
      bw = new FileWriter(f);
      Iterator it = data.iterator();
      while(it.hasNext()){
        row = (Vector) it.next();
        String line = new String(row.get(0).toString());
        for(int i=1;i<row.size();i++){
          Object cell = row.get(i);
          line += ";"+((cell==null)?"":cell.toString());
        }
        bw.write(line+"\n");
      }
      bw.close();
    } catch (IOException e) {
      // On an I/O failure the trace is printed and false is returned. The actionPerformed caller
      // ignores the result.
      e.printStackTrace();
      return false;
    }

    return true;
  }
  /**
   *
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals(_ACTION_EXPORT_CSV)){
      // select file to save to
      int retval = _fc.showSaveDialog(this);
      if (retval == JFileChooser.APPROVE_OPTION) {
        File fl = _fc.getSelectedFile();
        exportToCSV(fl);
      }
      return;
    }
    if(e.getActionCommand().equals(_ACTION_ADD_SEQ_COL)){
      updateAdditionalSequenceColumns();
    }

  }
  /**
   * This method just shows or hides columns depending on the various booleans associated with
   * the menu.
   */
  private void updateAdditionalSequenceColumns(){
    TableColumnModel cm = _my_table.getColumnModel();
    
    // recreate all columns from the model, then hide the unselected ones
    _my_table.setAutoCreateColumnsFromModel(true);
     _my_table.setAutoCreateColumnsFromModel(false);

    // Columns are removed from index 10 down to 8. Removing a lower index first would shift the
    // later columns, and getColumn(10) would then fail or hit the wrong column. The indices follow
    // table_headers in init.
    if(!_rev_compl_seq_cb.isSelected()){
      cm.removeColumn(cm.getColumn(10));
    }
    if(!_compl_seq_cb.isSelected()){
      cm.removeColumn(cm.getColumn(9));
    }
    if(!_rev_seq_cb.isSelected()){
      cm.removeColumn(cm.getColumn(8));
    }
       
  }

  static class TableCellMouseAdapter extends MouseAdapter{
    final TableView tableView;

    TableCellMouseAdapter(TableView view) {
      tableView = view;
    }
    public void mouseClicked(MouseEvent e){
      if(SwingUtilities.isRightMouseButton(e)){
        // The popup builds and shows itself in its constructor, so a new one is made on each right
        // click.
        new TableViewCellPopupMenu(tableView,e.getPoint());
      }
      super.mouseClicked(e);
    }
  }
  
  
  static class TableViewCellPopupMenu extends JPopupMenu implements ActionListener{

    private static final String _ACTION_SEARCH_SINGLE_HIT = "__ssh__";
    private static final String _ACTION_SEARCH_SINGLE_HIT_WIDS = "__wids_";
    private static final String _ACTION_SEARCH_COL_GLOB = "__scg__";
    private static final String _ACTION_SEARCH_COL_WIDS = "__scwids__";
    
    private static final String _ACTION_SELECTION_RETAIN = "__sel_ret__";
    private static final String _ACTION_SELECTION_DELETE = "__sel_del__";
    private static final String _ACTION_SELECTION_INVERT = "__sel_inv__";
    private static final String _ACTION_SELECT_ALL = "__sel_all__";

    private static final String _ACTION_HIGH_NONE = "__hn__";
    private static final String _ACTION_HIGH_ALL = "__ha__";
    private static final String _ACTION_HIGH_SEL = "__hs__";
    private static final String _ACTION_HIGH_CLI = "__hc__";
    
  	private Point _point_clicked;
  	private int _row_clicked;
    
    final TableView tableView;

    public TableViewCellPopupMenu(TableView view,Point p) {
      super("Operations on Hits");
      tableView = view;
  		_point_clicked =p;
  		init();
  		// The menu is shown 10 pixels right of and below the click point.
  		show(view._my_table.getComponentAt(p),p.x+10,p.y+10);
    }
    
    private void init(){
  		// resolve point to row
  		_row_clicked = tableView._my_table.rowAtPoint(_point_clicked);

  		JMenuItem sel_ret_mi= new JMenuItem("Retain only selection");
  		JMenuItem sel_del_mi= new JMenuItem("Remove selection");
  		JMenuItem sel_inv_mi= new JMenuItem("Invert selection");
  		JMenuItem sel_all_mi= new JMenuItem("Select All");
  		
      JMenuItem high_all = new JMenuItem("All");
      JMenuItem high_sel = new JMenuItem("Selection");
      JMenuItem high_click = new JMenuItem("Item clicked");

      JMenuItem high_none= new JMenuItem("None");

  		JMenu search_across_ds= new JMenu("Search global");
  		JMenu search_within_ds= new JMenu("Search within dataset");
  		JMenu highlight_m = new JMenu("Mark Features");
        
      // Clicking outside any row leaves the menu with no items. The checks below need a valid row
      // for getValueAt.
      if(_row_clicked < 0)
        return;
       	
      // _row_clicked is a view row index, and the JTable resolves it through the sorter. Column 2
      // is the hit name.
      JMenuItem find_hit_mi= new JMenuItem("All hits with name \""+tableView._my_table.getValueAt(_row_clicked,2)+"\""); 		    
      JMenuItem find_hit_wids_mi= new JMenuItem("All hits with name \""+tableView._my_table.getValueAt(_row_clicked,2)+"\""); 		
      
      String sel_rc_str =  tableView._my_table.getSelectedRowCount()>0?tableView._my_table.getSelectedRowCount()+" ":"";      
      JMenuItem find_collection_global= new JMenuItem(sel_rc_str+"Selected motif(s)");
      JMenuItem find_collection_wids= new JMenuItem(sel_rc_str+"Selected motif(s)");

      // Collection searches are enabled only when at least two rows are selected.
      if(tableView._my_table.getSelectedRowCount()<2){
        find_collection_global.setEnabled(false);
        find_collection_wids.setEnabled(false);
      }


      high_none.setActionCommand(_ACTION_HIGH_NONE);
      high_all.setActionCommand(_ACTION_HIGH_ALL);
      high_sel.setActionCommand(_ACTION_HIGH_SEL);
      high_click.setActionCommand(_ACTION_HIGH_CLI);

      
      
      
      // ACTION var for set
      find_collection_wids.setActionCommand(_ACTION_SEARCH_COL_WIDS);
      find_collection_global.setActionCommand(_ACTION_SEARCH_COL_GLOB);

  		find_hit_mi.setActionCommand(_ACTION_SEARCH_SINGLE_HIT);
  		find_hit_wids_mi.setActionCommand(_ACTION_SEARCH_SINGLE_HIT_WIDS);
  		
      sel_ret_mi.setActionCommand(_ACTION_SELECTION_RETAIN);
  		sel_del_mi.setActionCommand(_ACTION_SELECTION_DELETE);
  		sel_inv_mi.setActionCommand(_ACTION_SELECTION_INVERT);
  		sel_all_mi.setActionCommand(_ACTION_SELECT_ALL);
  		
      high_none.addActionListener(this);
      high_all.addActionListener(this);
      high_sel.addActionListener(this);
      high_click.addActionListener(this);
      
      find_collection_wids.addActionListener(this);
      find_collection_global.addActionListener(this);


      
      find_hit_mi.addActionListener(this);
      find_hit_wids_mi.addActionListener(this);
  		
      sel_ret_mi.addActionListener(this);
  		sel_del_mi.addActionListener(this);
  		sel_inv_mi.addActionListener(this);
  		sel_all_mi.addActionListener(this);
  		
      search_within_ds.add(find_hit_wids_mi);
  		search_within_ds.add(find_collection_wids);
      
      search_across_ds.add(find_hit_mi);
  		search_across_ds.add(find_collection_global);

      highlight_m.add(high_none);
      highlight_m.add(high_all);
      highlight_m.add(high_sel);
      highlight_m.add(high_click);
  		
      
      add(sel_ret_mi);
  		add(sel_del_mi);
  		addSeparator();
  		add(sel_inv_mi);
  		add(sel_all_mi);
  		addSeparator();
  		add(search_within_ds);
  		add(search_across_ds);
      addSeparator();
      add(highlight_m);
  		pack();
    }
    
    private HitContainer getHitFromRow(int row){

      // get all relevant information from that row. fixme: too much stuff is in the table!
      // get all hit containers with the same hit name in that dataset and see which is the same
      Object seq_id = tableView._my_table.getValueAt(row,0);
      // Column 1 holds the index into the shared __stable_ds_id list, and this turns it back into
      // the dataset id.
      Object ds_id = TableView.__stable_ds_id.get(((Integer)tableView._my_table.getValueAt(row,1)));
      Object hit_id = tableView._my_table.getValueAt(row,2);
      int start = ((Integer)tableView._my_table.getValueAt(row,3)).intValue();
      int end = ((Integer)tableView._my_table.getValueAt(row,4)).intValue();
      double score = ((Double)tableView._my_table.getValueAt(row,5)).doubleValue();
      int strand = ((Integer)tableView._my_table.getValueAt(row,6)).intValue();
      Collection c = StorageContainer.getInstance().getHits(seq_id,ds_id,hit_id);

      System.out.println("INfinding: Step 1 returns "+c.size());
      Iterator it = c.iterator();
      HitContainer hc;
      while(it.hasNext()){
        hc =(HitContainer) it.next();
        // The stored hit is found by comparing start, end, score and strand exactly. The first
        // equal hit is returned, and null if none is equal.
        if(hc.getStart() == start
           && hc.getEnd() == end
           && hc.getScore() == score
           && hc.getStrand() == strand){
          return hc;
        }
      }
      System.out.println("!!!!Nothing found!!!!");

      return null;
      
  
    }

    public void actionPerformed(ActionEvent e) {
      if(e.getActionCommand().equals(_ACTION_SEARCH_SINGLE_HIT) ||
         e.getActionCommand().equals(_ACTION_SEARCH_SINGLE_HIT_WIDS)
        ){
        // _row_clicked was fixed when the menu was built. If rows are deleted or re-sorted in
        // between, it can point to a different row.
        String hitname = (String) tableView._my_table.getValueAt(_row_clicked,2);
        ArrayList l = new ArrayList();
        l.add(hitname);
        
        // ds_id is null for the global search
        Object ds_id = e.getActionCommand().equals(_ACTION_SEARCH_SINGLE_HIT)? null :TableView.__stable_ds_id.get(((Integer)tableView._my_table.getValueAt(_row_clicked,1)).intValue());
        Collection c = AlgoContainer.getInstance().searchAllHitsWithNames(l,ds_id);
        TableView new_tv = new TableView();
        new_tv.addHitContainerCollection(c);
        new_tv.setTitle("Motiv Search Results("+(e.getActionCommand().equals(_ACTION_SEARCH_SINGLE_HIT_WIDS)?"withing dataset)":"global)"));
        new_tv.show();
        
      }
      
      if(e.getActionCommand().equals(_ACTION_SEARCH_COL_WIDS) ||
         e.getActionCommand().equals(_ACTION_SEARCH_COL_GLOB)
        ){
        // Several selected rows can yield the same hits, so the set keeps each hit once in the new
        // window.
        HashSet hits = new HashSet();

        int rows[] = tableView._my_table.getSelectedRows();
        
        for(int r=0;r<rows.length;r++){
          ArrayList l = new ArrayList();

          l.add(tableView._my_table.getValueAt(rows[r],2));

          // ds_id is null for the global search
          Object ds_id = e.getActionCommand().equals(_ACTION_SEARCH_COL_GLOB)? null :TableView.__stable_ds_id.get(((Integer)tableView._my_table.getValueAt(rows[r],1)).intValue());
          // Each selected row is searched within its own dataset in the within-dataset mode, so
          // one search can span several datasets.
          hits.addAll(AlgoContainer.getInstance().searchAllHitsWithNames(l,ds_id));
        }
        
        
        TableView new_tv = new TableView();
        new_tv.addHitContainerCollection(hits);        
        new_tv.setTitle("Motiv Search Results("+(e.getActionCommand().equals(_ACTION_SEARCH_COL_WIDS)?"withing dataset)":"global)"));
        new_tv.show();
        
      }
      
      if(e.getActionCommand().equals(_ACTION_SELECT_ALL))
  			tableView.selectAll();
  		
      if(e.getActionCommand().equals(_ACTION_SELECTION_DELETE))
  			tableView.deleteSelection();
  		
      if(e.getActionCommand().equals(_ACTION_SELECTION_INVERT))
  			tableView.selectionInvert();
  		
  		if(e.getActionCommand().equals(_ACTION_SELECTION_RETAIN))
  			tableView.retainSelection();

      if(e.getActionCommand().equals(_ACTION_HIGH_NONE)
        ){
        GlobalViewOptionContainer.getInstance().unHighlightAllFeatures();
      }
      
      if(e.getActionCommand().equals(_ACTION_HIGH_CLI)
        ){
        HitContainer hc = getHitFromRow(_row_clicked);
        if(hc != null)
          GlobalViewOptionContainer.getInstance().highlightFeature(hc);
      }

      if(e.getActionCommand().equals(_ACTION_HIGH_SEL)
        ){
        int rows[] = tableView._my_table.getSelectedRows();
        
        for(int r=0;r<rows.length;r++){
          HitContainer hc = getHitFromRow(rows[r]);
          if(hc != null)
          GlobalViewOptionContainer.getInstance().highlightFeature(hc);          
        }
      }


      if(e.getActionCommand().equals(_ACTION_HIGH_ALL)
        ){
        HashSet l = new HashSet();
        
        // Each visible row is resolved back to its stored hit. Rows with no match are reported and
        // left out.
        for(int r=0;r<tableView._my_table.getRowCount(); r++){
          HitContainer hc = getHitFromRow(r);
          if(hc != null){
            l.add(hc);
          }else{
            System.out.println("Can not find hitcontainer for row "+r);
          }

        }
        System.out.println("DEBUG: Highlighting all: "+l.size());
        GlobalViewOptionContainer.getInstance().highlightFeatures(l);
        // All matched hits are highlighted in one call instead of one call per hit.
        return;
      }



    }

  }
	/**
	 * @see Observer#update(Observable,Object)
	 */
	public void update(Observable o, Object arg) {
    System.out.println("In Table: Updating for view mode "+_view_mode);

    // Only the base-position view can be rebuilt, because only it stores its query in
    // _pos_sequence and _pos_base. The other modes keep their rows unchanged.
    switch (_view_mode) {
      case VIEW_MODE_PRECISE_BASE_LOCATION:
      // The table is cleared first, because addHitsAtSequencePosition only appends rows.
      this.clearTable();
      this.addHitsAtSequencePosition(_pos_sequence.toString(),_pos_base);
      
      break;
      
      default:
      break;
      
    }
    
	}

  /**
   * @see  ChangeListener#stateChanged(ChangeEvent)
   */
	public void stateChanged(ChangeEvent e) {
		// The new flanking size applies to rows added from now on. Only the base-position view
		// rebuilds its existing rows, and rows in other modes keep their old flanks.
		_flanking_region_size = ((Number)_spinner_model.getValue()).intValue();
    
    switch (_view_mode) {
      case VIEW_MODE_PRECISE_BASE_LOCATION:
      this.clearTable();
      this.addHitsAtSequencePosition(_pos_sequence.toString(),_pos_base);
      
      break;
      
      default:
      break;
      
    }
	}
  
}

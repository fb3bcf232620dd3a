import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** This class contains a frame that renders the nucleotide sequence
 * and handles the interactions of the visualization of that
 * sequence with the other visualizations.
 * Currently that only means that this can get a base position on the
 * sequence by which it can scroll to that position.
 */

public class InternalSequenceFrame
  extends JInternalFrame
  implements ComponentListener, AdjustmentListener, Observer {

    // -----------------------------------------------------------------------------------------
    // member data
    // -----------------------------------------------------------------------------------------
    BufferedImage     _image_buffer      = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB); // image buffer that draws the sequence
    private Graphics2D      _buffer_gc         = _image_buffer.createGraphics();
    private int             _max_nucl_print_width; // maximum width of nucleotides
    private HashMap     _offset_map        = new HashMap();/** offset in case char renders not to the same width, correct for it this 'ways
                                                                                     * key is 'A', 'C' etc, value is an Integer, the offset */
    private String          _seq_name;                  // name of the sequence we are viewing
    private static int      __panel_start_y    = 0;     // start y line of sequence rendering...
    private JPanel 	  p;
    int             _my_hotspot_id;
    private JScrollPane     scrollPane;
    private int             _bp_wstart, _bp_wwidth;     // the start base (and window) of the displayed part

    private JLabel    _wstart = new JLabel();
    private JLabel    _wend   = new JLabel();
    private JLabel    _wlength= new JLabel();



    // ----------------------------- print trimmings ----------------------------
    private Color           col3prime = new Color(252,210,133), col5prime     = new Color(215,255,133); // print colours


    // -----------------------------------------------------------------------------------------
    // construction interface
    // -----------------------------------------------------------------------------------------


    public InternalSequenceFrame( int hotspot_id) {
	// All four flags make the frame resizable, closable, maximizable and iconifiable; the title is
	// set after the hotspot's sequence name is looked up.
	super("", true, true, true, true);

	_my_hotspot_id = hotspot_id;
	_seq_name      = GlobalViewOptionContainer.getInstance().getHotSpotSequence( _my_hotspot_id);
	setTitle( _seq_name);

	// The metrics come from the 50x50 placeholder buffer's graphics, so cell width and offsets are
	// measured before the real buffer exists and must match the font later used to draw into it.
	FontMetrics fm = _buffer_gc.getFontMetrics();
	// determine max width and nr. of pixels required
	_max_nucl_print_width= (int)Math.max( fm.getStringBounds("A", _buffer_gc).getWidth(), fm.getStringBounds("T", _buffer_gc).getWidth());
	// Every base gets a cell as wide as the widest of A, C, G and T, so base i always starts at
	// pixel i times this width and a pixel x maps back to base x divided by it.
	_max_nucl_print_width= Math.max( _max_nucl_print_width, (int)Math.max( fm.getStringBounds("G", _buffer_gc).getWidth(), fm.getStringBounds("C", _buffer_gc).getWidth()));
	// determine offsets for case where chars are not equal in width to max width
	_offset_map.put( "A", new Integer( (int)((_max_nucl_print_width - fm.getStringBounds("A", _buffer_gc).getWidth()) / 2.0 + 0.5) )); 
	// Half the spare width, rounded, centres a narrower glyph in its cell; for example a 7 pixel
	// cell and a 5.6 pixel glyph give (1.4/2 + 0.5) truncated, which is 1.
	_offset_map.put( "C", new Integer( (int)((_max_nucl_print_width - fm.getStringBounds("C", _buffer_gc).getWidth()) / 2.0 + 0.5) )); 
	_offset_map.put( "T", new Integer( (int)((_max_nucl_print_width - fm.getStringBounds("T", _buffer_gc).getWidth()) / 2.0 + 0.5) )); 
	_offset_map.put( "G", new Integer( (int)((_max_nucl_print_width - fm.getStringBounds("G", _buffer_gc).getWidth()) / 2.0 + 0.5) )); 

	// init() needs the cell width and offsets above, so it has to run after they are computed.
	init();

	// Observation starts only once the scroll pane exists, because a notification scrolls the
	// view; the close listener removes this observer again.
	GlobalViewOptionContainer.getInstance().addObserver( this);
      }







    public void init() {
	setLocation( 0,10);
	getContentPane().setLayout( new BorderLayout());

	//  the scrollpane contains the panel which renders the sequence etc
	String seq = StorageContainer.getInstance().getNucleotideSequence( _seq_name);
	// The buffer must be built before the panel and strand labels below, since their sizes are
	// read from the buffer's width and height.
	buildImageBuffer( seq, null);
	


	// ------------  upper panel contains details and trimmings for the display ---------------
	JPanel          header = new JPanel();
	GridBagLayout   gbl    = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	header.setLayout( gbl);
	gbc.anchor   = GridBagConstraints.WEST;
	gbc.gridx    = 0;
	gbc.gridy    = 0;
	header.add( new JLabel("Sequence name:"), gbc);
	++gbc.gridy;
	header.add( new JLabel("Sequence length:"), gbc);
	gbc.gridx    = 2;
	gbc.gridy    = 0;
	header.add( new JLabel("Window starts at base:"), gbc);
	++gbc.gridy;
	header.add( new JLabel("Window ends at base:"), gbc);
	++gbc.gridy;
	header.add( new JLabel("Window length:"), gbc);
	gbc.insets = new Insets(0,0,0,10);
	gbc.gridx    = 1;
	gbc.gridy    = 0;
	header.add(  new JLabel( _seq_name), gbc);
	++gbc.gridy;
	header.add(  new JLabel( String.valueOf( seq.length())), gbc);
	
	gbc.gridx    = 3;
	gbc.gridy    = 0;
	header.add(_wstart, gbc);
	++gbc.gridy;
	header.add(_wend, gbc);
	++gbc.gridy;
	header.add(_wlength, gbc);


	// dummy
	gbc.gridx    = 4;
	gbc.gridy    = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 0.5;
	header.add(Box.createHorizontalGlue(), gbc);
	// -----------------------------------------------------------------------------------------


	// ---- register listener that can delete this hotspot if closed
	addInternalFrameListener( new InternalFrameAdapter() {
		// Closing the frame also deletes its hotspot and stops observation, so no notification
		// reaches a disposed frame.
		public void internalFrameClosed( InternalFrameEvent e) {
		  GlobalViewOptionContainer.getInstance().removeHotSpot( _my_hotspot_id);
		  GlobalViewOptionContainer.getInstance().deleteObserver( InternalSequenceFrame.this);
		}
		public void internalFrameActivated( InternalFrameEvent e) {
		  GlobalViewOptionContainer.getInstance().setActivateHotSpot( _my_hotspot_id, true);
		}
		public void internalFrameDeactivated( InternalFrameEvent e) {
		  GlobalViewOptionContainer.getInstance().setActivateHotSpot( _my_hotspot_id, false);
		}


	      });
	// -----------------------------------------------------------------------------------------



	// -----------------------------------------------------------------------------------------
	// setup the panel to contain the image

	p=
	  new JPanel() {
	      // The whole sequence is drawn as one image at the origin; the scroll pane clips it to
	      // the visible part.
	      public void paint( Graphics g) {
		super.paint( g);
		g.drawImage( _image_buffer, 0,0,this);
	      }
	    };
	// The panel is as wide as the whole sequence image, which is what lets the horizontal scroll
	// bar cover every base.
	p.setPreferredSize( new Dimension( _image_buffer.getWidth(), _image_buffer.getHeight()));
	scrollPane = new JScrollPane( p);

	scrollPane.addComponentListener(this);
	scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);

	scrollPane.setViewportView( p);


	scrollPane.getViewport().setBackground( Color.white);

	// Called once here so the labels and the hotspot coordinates hold a window before any scroll
	// or resize event.
	setHeaderDetails();


	// ---------------------------------- main panel - header + scrollpane -----------------------------------
	// the header constraints (insets, anchor) are reused for the main panel
	JPanel main_panel = new JPanel();
	GridBagLayout maingbl = new GridBagLayout();
	GridBagConstraints maingbc = new GridBagConstraints();
	// The header constraints object is reused here while maingbc stays unused, so the insets and
	// anchor set above also apply to these cells.
	gbc.fill = GridBagConstraints.BOTH;
	main_panel.setLayout( maingbl);

	gbc.weightx = 0;
	gbc.gridx   = 0;
	// Both strand labels take the buffer height so their coloured bands line up with the forward
	// and complement rows of the image.
	main_panel.add( new StrandLabel( this, "3+", "5-", _image_buffer.getHeight(), col3prime, col5prime), gbc);

        gbc.gridx   = 2;
	main_panel.add( new StrandLabel( this, "5+", "3-", _image_buffer.getHeight(), col5prime, col3prime), gbc);

        gbc.gridx   = 1;
	gbc.weightx = 1;
	gbc.weighty = 1;
	main_panel.add( scrollPane, gbc);
	

	// -----------------------------------------------------------------------------------------





	
	getContentPane().add( header, BorderLayout.NORTH);


	getContentPane().add( main_panel, BorderLayout.CENTER);

	pack();
	// set the preferred size that makes sense (:-)
	setPreferredSize( new Dimension( 500, (int)getPreferredSize().getHeight()));
	pack();
      }



    public int getHotSpotId() {
      return _my_hotspot_id;
    }




    // -----------------------------------------------------------------------------------------
    // implementation
    // -----------------------------------------------------------------------------------------

    /** returns the offset of 's'. 's' is supposed to be a 1 character string long, 'A' 'C' etc.
     * the return value is an offset in "pixels" for displaying s so that the character is displayed centered in the
     * available _max_nucl_print_width.
     * @param s 1 character string which is one of A,C,T,G usually
     */
    private int getCharOffset( String s) {
      Number n = (Number)_offset_map.get( s);

      // A character outside A, C, G and T gets no offset and is drawn at the cell's left edge.
      return (n == null) ? 0 : n.intValue();
    }





    /** Looks at global option container and changes the window position accordingly.
     */
    private void updatePositionFromObservable() {
      // check hotspot data in option container
      int s = GlobalViewOptionContainer.getInstance().getHotSpotStart( _my_hotspot_id);
      int e = GlobalViewOptionContainer.getInstance().getHotSpotEnd( _my_hotspot_id);
      // if this HS is activated --> make this my active window
      if( GlobalViewOptionContainer.getInstance().getActivateHotSpot( _my_hotspot_id)) {
	try {
	  setSelected( true);
	}
	catch( PropertyVetoException e1) {}
      }
      // Only the start base is compared, so a change to the hotspot end alone with the same start
      // causes no scroll.
      if( _bp_wstart == s) { // if we have the correct position --> return
	return;
      }

      // scroll to correct position
      scrollToBasePosition( (s+e) / 2);
    }



    /** scrolls so that the base position 'base' is centered in the view
     */
    public void scrollToBasePosition( int base) {
      Rectangle r = scrollPane.getViewport().getViewRect();

      // Half the visible width in bases is subtracted so that base sits in the middle; with a 400
      // pixel view and 8 pixel cells, base 120 gives start 95. Clamped at 0 near the sequence
      // start.
      int  window_start_base = Math.max( 0, base - r.width / (2*_max_nucl_print_width));
      int  basepixel         = window_start_base * _max_nucl_print_width;
      // scrollRectToVisible takes a rectangle relative to the current view position, so the
      // current x is subtracted to reach absolute pixel basepixel.
      r.x= basepixel - r.x;

      scrollPane.getViewport().scrollRectToVisible( r);
      // The header and hotspot coordinates are updated from where the viewport actually ended up,
      // not from the requested base.
      setHeaderDetails();
    }




    
    // determines the offset of the sequence window from the beginning of the sequence
    private void setHeaderDetails() {
      Rectangle r = p.getVisibleRect();
      // Integer division counts only whole cells, so a partly visible base at either edge is
      // rounded away.
      _bp_wstart = r.x / _max_nucl_print_width;
      _bp_wwidth = r.width / _max_nucl_print_width;

      _wstart.setText( String.valueOf( _bp_wstart));
      _wend.setText(   String.valueOf( _bp_wstart+_bp_wwidth));
      _wlength.setText( String.valueOf( _bp_wwidth));

      // adjust container details that other frames can resonate
      GlobalViewOptionContainer.getInstance().setHotSpotCoordinates( _my_hotspot_id, _bp_wstart, _bp_wstart+_bp_wwidth);
    }




    /** builds an image buffer for the sequence 'sequence' and its complement.
     * 'hits' is currently not used.
     */
    private void buildImageBuffer( String sequence, Collection hits) {
      if( sequence == null) {
	throw new IllegalArgumentException( "No Sequence specified in build image buffer");
      }
      FontMetrics fm = _buffer_gc.getFontMetrics();
      int      w  = _max_nucl_print_width * sequence.length();
      // height: three font heights plus margins
      int      h  = fm.getHeight() * 3 + 4 + 8 + 1;
      // The complement is read by index i below, so it must be at least as long as the sequence.
      String   rc_seq = Util.complementSequence( sequence);

      

      // Replacing the buffer also replaces the graphics context, so later metric reads use the new
      // buffer's font.
      _image_buffer = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB);
      _buffer_gc     = _image_buffer.createGraphics();

      _buffer_gc.setBackground( Color.white);
      _buffer_gc.clearRect( 0, 0, w, h);

      int step     = _max_nucl_print_width; // x step length, consecutive nucleotides are rendered 'step'pixels apart
      int y_fw      = fm.getAscent() + 4 + 1;
      // The complement row sits two ascents below the forward row, leaving a band between them for
      // the tick lines.
      int y_rc      = y_fw + 2 * fm.getAscent();
      int y_start_l = y_fw + 3, y_end_l = y_fw + fm.getAscent(); // y start and end line coordinated when a 'line' is rendered
      int x_offset_l = step / 2; // when a line is centered under a nucleotide: this is the x offset for the line
      // raster and print nucleotides
      for( int i=0; i<sequence.length(); i++) {
	String fw = sequence.substring( i, i+1), rev = rc_seq.substring( i, i+1);
	_buffer_gc.setColor( Color.blue);
	_buffer_gc.drawString( fw, i*step+getCharOffset( fw), y_fw);
	_buffer_gc.drawString( rev, i*step+getCharOffset(rev), y_rc);
	_buffer_gc.setColor( Color.gray);
	// A gray tick sits in the middle of each cell below the forward base, marking each base
	// position.
	_buffer_gc.drawLine( i*step+x_offset_l, y_start_l, i*step+x_offset_l, y_end_l);
      }
      setSize( 100, 100);
      setBounds( 10, 10, 100, 100);
    }








    // handles resizing of the window
    public void componentHidden( ComponentEvent e) {
    }
    public void componentMoved( ComponentEvent e) {
    }
    public void componentResized( ComponentEvent e) {
      setHeaderDetails();
    }
    public void componentShown( ComponentEvent e) {
    }
    public void adjustmentValueChanged( AdjustmentEvent e) {
      setHeaderDetails();
    }






    public void update( Observable o, Object arg) {
      if( (o instanceof GlobalViewOptionContainer) &&
	  (arg.equals( GlobalViewOptionContainer.HOTSPOT_CHANGED) )) { // a change that is 'ours' was applied
	updatePositionFromObservable();
      }
    }





    // --------------------------------------------------------------------------------------------
    // how to render the strand-char
    // --------------------------------------------------------------------------------------------
    static  class StrandLabel
      extends JPanel {
      private String text_top, text_bottom;
      private int  dist;
      private final int   inset_h         = 10;        // horizontal inset
      private int y_text_top, y_text_bottom;
      private int char_height;
      private Color color_top     = new Color(252,210,133), color_bottom     = new Color(215,255,133);
      final  InternalSequenceFrame frame;


      // renders two 'whitespace' labels.
      public StrandLabel( InternalSequenceFrame frame, String top, String bottom, int height) {
	super();
	this.frame = frame;
	init( top, bottom, height);
      }
      
      public StrandLabel( InternalSequenceFrame frame, String top, String bottom, int height, Color top_c, Color bottom_c) {
	super();
	this.frame = frame;
	init( top, bottom, height);
	color_top    = top_c;
	color_bottom = bottom_c;
      }
      
      
      
      void init( String top, String bottom, int height) {
	text_top        = top;
	text_bottom     = bottom;
	dist            = height;
	FontMetrics fm  = getFontMetrics( getFont());
	// getGraphics() can return null before the panel is displayed; the label width is the wider of
	// the two texts plus the horizontal inset.
	int width       = (int)Math.max( fm.getStringBounds( text_top, getGraphics()).getWidth(), 
					 fm.getStringBounds( text_bottom, getGraphics()).getWidth());
	width          += inset_h;
	// Uses the same baseline arithmetic as the sequence buffer, so each text lines up with its
	// strand row when the fonts match.
	y_text_top     = fm.getAscent()+4+1;
	y_text_bottom  = y_text_top + 2 * fm.getAscent();
	setMinimumSize( new Dimension( width, height));
	setPreferredSize( new Dimension( width, height));
	char_height = fm.getAscent();
      }
      

      
      
      // override super's paint - JPanel objects with a border render that border along with their panel
      protected void paintComponent( Graphics g) {
	super.paintComponent( g);
	int lsp     = g.getFontMetrics().getLeading();
	
	g.setColor( color_top);
	// Each rounded band spans one ascent plus the leading above its text's baseline, behind the
	// label text.
	g.fillRoundRect( 0, y_text_top-char_height, getWidth(), char_height + lsp, getWidth(), char_height);
	g.setColor( color_bottom);
	g.fillRoundRect( 0, y_text_bottom-char_height, getWidth(), char_height + lsp, getWidth(), char_height);
	
	g.setColor( getForeground());
	g.drawString( text_top,    5, y_text_top);
	g.drawString( text_bottom, 5, y_text_bottom);
	
      }
    }





  }

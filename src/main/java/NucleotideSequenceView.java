import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

public class NucleotideSequenceView
  extends JFrame
  implements Observer {



  // -----------------------------------------------------------------------------------------------
  // desktop pane holding all sequence windows
  // -----------------------------------------------------------------------------------------------
  JDesktopPane _desktop = new JDesktopPane();

  // -----------------------------------------------------------------------------------------------
  // Construction interface
  // -----------------------------------------------------------------------------------------------




  public NucleotideSequenceView()
    throws HeadlessException {
    super( "Nucleotide sequence view");
    init();
  }


  /** adds a sequence view for the hotspot id.
   * multiple sequence views can be added.
   */
  public void addSequenceView( int hs_id) {
    int start = GlobalViewOptionContainer.getInstance().getHotSpotStart( hs_id);

    // The internal frame must join the desktop before setSelected can take effect.
    InternalSequenceFrame isf = new InternalSequenceFrame( hs_id);
    isf.setVisible( true);
    _desktop.add( isf);
    // scroll to correct position
    try {
      isf.setSelected( true);
    }
    catch( PropertyVetoException e) {
    }
    // Scrolls to the hotspot start as captured before the frame was built, centring that base.
    isf.scrollToBasePosition( start);
  }




  private void init() {
    // determine screen size of the current local machine, then resize the window
    int inset=50; 
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The frame keeps a 50 pixel margin on every side and is at most 400 pixels tall.
    setBounds(inset, inset, screenSize.width  - inset*2, Math.min( screenSize.height - inset*2,400));
    
    setContentPane( _desktop);
    _desktop.setDragMode( JDesktopPane.OUTLINE_DRAG_MODE);
    


  }




  public void update( Observable o, Object arg) {
    // new item added, create windows for hotspots that have none yet
    if( (o instanceof GlobalViewOptionContainer) && arg.equals( GlobalViewOptionContainer.HOTSPOT_ADDED) ) { // a 'new point' was added
      System.out.println( "Someone created a hotspot...");
      // check if there is a sequence window
      Collection all_hs_ids = GlobalViewOptionContainer.getInstance().getAllHotSpotIds();
      // iterate over all hotspots
      for( Iterator it = all_hs_ids.iterator(); it.hasNext(); ) {
	int id = ((Integer)it.next()).intValue();
	// if the hotspot has no end yet (negative), create a window for it
	if( GlobalViewOptionContainer.getInstance().getHotSpotEnd( id) < 0) {
	  System.out.println( "   No window yet available for: "+id);
	  addSequenceView( id);
	  show();
	}
      }
      return;
    }
  }


}

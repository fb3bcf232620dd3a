/*
 * Keeps the shared display state for one application-wide instance: filter flags, hidden sequences
 * and datasets, highlighted hits, the last activated sequence, hotspot regions and a color for
 * each hit id and dataset name. Most methods that change this state call setChanged and then
 * notifyObservers with one of the Integer constants, so observers can tell which kind of change
 * happened. Colors are assigned lazily: on a lookup miss, current ids are read from
 * StorageContainer and given entries from a fixed ten-color cycle. Hotspots live in two maps, id
 * to HotSpot and sequence to id list, and addHotSpot and removeHotSpot update both.
 */
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

public class GlobalViewOptionContainer extends Observable{

   
	
	/**
	 * Observers receive one of these objects as the update argument; each has a distinct value, so
	 * equals tells them apart.
	 */
	public static final Integer TAGGED_HITS_ONLY_FLAG          = new Integer(0);
    public static final Integer ABOVE_THRESHOLD_ONLY_FLAG      = new Integer(1);
    
    public static final Integer HOTSPOT_ADDED = new Integer(2);
    public static final Integer HOTSPOT_CHANGED = new Integer(3);
    public static final Integer HOTSPOT_REMOVED = new Integer(4);
    
    public static final Integer SEQUENCE_HIDE_SHOW = new Integer(5);
    public static final Integer SEQUENCE_ACTIVATE = new Integer(6);
    public static final Integer DATASET_HIDE_SHOW = new Integer(7);
    public static final Integer HIT_HIGHLIGHT_STATE_CHANGED = new Integer(8);
    
    private boolean showTaggedHitsOnly = false;
    /**
     * By default the above-threshold filter is on and the tagged-hits filter is off.
     */
    private boolean showAboveThresholdOnly = true;
    
    /**
     * Next hotspot id: starts at 0, grows by one per addHotSpot and is never reused after a
     * removal.
     */
    private int _unique_id_counter;
    /**
     * Maps a sequence to an ArrayList of Integer hotspot ids; a list stays in the map even after
     * removeHotSpot empties it.
     */
    private HashMap _sequence2hotSpot = new HashMap();
    /**
     * Maps an Integer hotspot id to its HotSpot; this map decides whether an id exists.
     */
    private HashMap _id2hotSpot = new HashMap();
    
    private HashSet _hidden_sequences = new HashSet();
    private HashSet _hidden_datasets = new HashSet();
    
    /**
     * Last id passed to activateSequence; null until the first call.
     */
    private Object _requested_sequence;
    
    /**
     * Holds whatever objects were highlighted; highlightFeatures accepts any collection, not only
     * HitContainer elements.
     */
    private HashSet _highlight_hits = new HashSet();
    
    /**
     * Entries are added by updateColorMaps and never removed, so a color stays fixed once
     * assigned.
     */
    private Map _hit_colors = new HashMap();
    private Map _ds_colors = new HashMap();
    
    // returns a cyclic color for hit ids
    public Color getColorForHit(Object hit_id)
    {
    	// On a miss the maps are refreshed and the lookup retried; the result is still null if
    	// StorageContainer does not know the id.
    	Color c = (Color) _hit_colors.get(hit_id);
    	if (c == null)
    	{
    		updateColorMaps();
    		c = (Color) _hit_colors.get(hit_id);
    	}
    	return c;
    }
    // returns a cyclic color for dataset ids
    public Color getColorForDataset(Object ds_id)
    {
    	Color c = (Color) _ds_colors.get(ds_id);
    	if (c == null)
    	{
    		updateColorMaps();
    		c = (Color) _ds_colors.get(ds_id);
    	}
    	return c;
    }
    
    public Collection getHighlightedFeatures()
    {
    	// Returns the live set, so changes made through it reach no observer.
    	return _highlight_hits;
    }
    
    public void highlightFeatures(Collection c)
    {
    	// Adds to the existing highlights rather than replacing them.
    	_highlight_hits.addAll(c);
    	setChanged();
    	notifyObservers(HIT_HIGHLIGHT_STATE_CHANGED);
    }
    
    public void highlightFeature(HitContainer hc)
    {
    	_highlight_hits.add(hc);
    	setChanged();
    	notifyObservers(HIT_HIGHLIGHT_STATE_CHANGED);
    }
    
    public boolean isFeatureHighlighted(HitContainer hc)
    {
    	return _highlight_hits.contains(hc);
    }
    
    public void unHighlightAllFeatures()
    {
    	_highlight_hits.clear();
    	setChanged();
    	notifyObservers(HIT_HIGHLIGHT_STATE_CHANGED);
    }
    
    private void updateColorMaps()
    {
    	// Only ids without a color get one, at cycle index map size mod 10; with 12 hit ids
    	// already colored, the next gets index 12 % 10 = 2, green. New ids are visited in HashSet
    	// order, so which new id gets which color is not fixed.
    	HashSet s = new HashSet(StorageContainer.getInstance().getHitIDs());
    	s.removeAll(_hit_colors.keySet());    	
    	Iterator it = s.iterator();
    	while(it.hasNext())
    	{
    		_hit_colors.put(it.next(),
    				_hit_color_cycle[_hit_colors.size()%_hit_color_cycle.length]);
    	}
    	
    	// Dataset names are counted separately from hit ids, so the first dataset also starts at
    	// red.
    	s = new HashSet(StorageContainer.getInstance().getDataSetNames());
    	s.removeAll(_ds_colors.keySet());
    	Iterator it1 = s.iterator();
    	while(it1.hasNext())
    	{
    		Object ds = it1.next();
    		_ds_colors.put(ds,
    				_hit_color_cycle[_ds_colors.size()%_hit_color_cycle.length]);
    	}
    }
    
    private static final GlobalViewOptionContainer _instance = new GlobalViewOptionContainer();
    
    /**
     * Ten colors; indexes wrap modulo the array length.
     */
    private static final Color[] _hit_color_cycle = {
    	Color.red,
    	Color.yellow,
    	Color.green,
    	Color.magenta,
    	Color.cyan,
    	new Color(0.8f,0.35f,0.05f),
    	Color.blue,
    	new Color(0.04f,0.43f,0f),
    	new Color(0.5f,0.5f,0.5f),
    	Color.pink
    };
    
    public static final GlobalViewOptionContainer getInstance()
    {
    	return _instance;
    }
    
    public void setHideSequence(Object id, boolean doHide)
    {
    	// Hiding an id that is already hidden, or showing one that is not, leaves the set
    	// unchanged but still notifies observers.
    	if (doHide)
    		_hidden_sequences.add(id);
    	else
    		_hidden_sequences.remove(id);
    	
    	setChanged();
    	notifyObservers(SEQUENCE_HIDE_SHOW);
    }
    
    public void setHideDataset(Object id, boolean doHide)
    {
    	if (doHide)
    		_hidden_datasets.add(id);
    	else
    		_hidden_datasets.remove(id);
    	
    	setChanged();
    	notifyObservers(DATASET_HIDE_SHOW);
    }
    
    public void setAllHiddenSequences(Collection all_id)
    {
    	// Replaces the whole hidden set instead of merging into it.
    	_hidden_sequences.clear();
    	_hidden_sequences.addAll(all_id);
    	setChanged();
    	notifyObservers(SEQUENCE_HIDE_SHOW);
    }
    
    public void setAllHiddenDatasets(Collection all_id)
    {
    	_hidden_datasets.clear();
    	_hidden_datasets.addAll(all_id);
    	setChanged();
    	notifyObservers(DATASET_HIDE_SHOW);
    }
    
    public boolean isHideSequence(Object id)
    {
    	return _hidden_sequences.contains(id);
    }
    
    public Collection getAllHiddenSequences()
    {
    	// Returns a copy, so callers can change it without touching this state.
    	return new HashSet(_hidden_sequences);
    }
    
    public boolean isHideDataset(Object id)
    {
    	return _hidden_datasets.contains(id);
    }
    
    public Collection getAllHiddenDatasets()
    {
    	return new HashSet(_hidden_datasets);
    }
    
    public void activateSequence(Object id)
    {
    	_requested_sequence = id;
    	setChanged();
    	notifyObservers(SEQUENCE_ACTIVATE);
    }
    
    public Object getLastActivatedSequence()
    {
    	return _requested_sequence;
    }
    
    public int addHotSpot(String sequence, int start, int stop)
    {
    	// Post-increment gives the first hotspot id 0.
    	int id = _unique_id_counter++;
    	HotSpot h  = new HotSpot(sequence,start,stop);
    	_id2hotSpot.put(new Integer(id),h);
    	// The id list for a sequence is created on its first hotspot.
    	ArrayList l = (ArrayList) _sequence2hotSpot.get(sequence);
    	if (l == null)
    	{
    		l = new ArrayList();
    		_sequence2hotSpot.put(sequence,l);
    	}
    	l.add(new Integer(id));
    	setChanged();
    	notifyObservers(HOTSPOT_ADDED);
    	return id;
    }
    
    public void removeHotSpot(int id)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	// An unknown id is ignored and no notification is sent.
    	if (h != null)
    	{
    		_id2hotSpot.remove(new Integer(id));
    		// The sequence's list may be left empty here; it is not removed from the map.
    		Collection c = (Collection) _sequence2hotSpot.get(h.getSequence());
    		if (c != null)
    			c.remove(new Integer(id));
    		
    		setChanged();
    		notifyObservers(HOTSPOT_REMOVED);
    	}
    	
    	
    }
    
    public Collection getAllHotSpotIds()
    {
    	return new HashSet(_id2hotSpot.keySet());
    }
    
    public void deactivateAllHotSpots()
    {
    	// Clears every active flag without notifying observers.
    	Iterator it = _id2hotSpot.values().iterator();
    	while(it.hasNext())
    	{
    		((HotSpot)it.next()).setActive(false);
    	}
    }
    
    public int getHotSpotStart(int id)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	// -1 marks an unknown id.
    	if (h == null)
    		return -1;
    	return h.getStart();
    }
    
    public int getHotSpotEnd(int id)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return -1;
    	return h.getEnd();
    }
    
    public int getHotSpotLength(int id)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return -1;
    	// End minus start: start 10 and end 25 give 15.
    	return h.getEnd()-h.getStart();
    }
    
    public String getHotSpotSequence(int id)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return null;
    	return h.getSequence();
    }
    
    public void setActivateHotSpot(int id, boolean b)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return;
    	
    	h.setActive(b);
    	setChanged();
    	notifyObservers(HOTSPOT_CHANGED);
    }
    
    public boolean getActivateHotSpot(int id)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return false;
    	
    	return h.isActive();
    }
    
    public boolean setHotSpotCoordinates(int id, int start, int end)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return false;
    	
    	// No check is made that start stays at or below end.
    	h.setStart(start);
    	h.setEnd(end);
    	setChanged();
    	notifyObservers(HOTSPOT_CHANGED);
    	return true;
    }
    
    public boolean translateHotSpotCoordinates(int id, int div)
    {
    	HotSpot h = (HotSpot) _id2hotSpot.get(new Integer(id));
    	if (h == null)
    		return false;
    	
    	// Shifts both ends by the same amount, keeping the length: 10..25 with div -5 becomes
    	// 5..20.
    	h.setStart(h.getStart()+div);
    	h.setEnd(h.getEnd()+div);
    	setChanged();
    	notifyObservers(HOTSPOT_CHANGED);
    	return true;
    }
    
    public Collection getHotSpotsForSequence(Object sid)
    {
    	// Returns the live id list, or null for a sequence that never had a hotspot; after
    	// removals it may be empty.
    	return (Collection) _sequence2hotSpot.get(sid);
    }
    
    
	public boolean isShowAboveThresholdOnly() {
		return showAboveThresholdOnly;
	}


	public void setShowAboveThresholdOnly(boolean showAboveThresholdOnly) {
		this.showAboveThresholdOnly = showAboveThresholdOnly;
		setChanged();
		// Observers get the flag constant, not the new value, and must read it back through the
		// getter.
		notifyObservers(ABOVE_THRESHOLD_ONLY_FLAG);
	}
	
	public boolean isShowTaggedHitsOnly() {
		return showTaggedHitsOnly;
	}


	public void setShowTaggedHitsOnly(boolean showTaggedHitsOnly) {
		this.showTaggedHitsOnly = showTaggedHitsOnly;
		setChanged();
		notifyObservers(TAGGED_HITS_ONLY_FLAG);
	}



	/**
	 * A mutable region on a named sequence; a new hotspot starts active. As an inner class each
	 * instance is tied to the enclosing container.
	 */
	class HotSpot
    {
    	private int start;
    	private int end;
    	private String sequence;
    	private boolean active=true;
    	
    	public HotSpot(String sequence,int start,int end )
    	{
    		this.start = start;
    		this.end = end;
    		this.sequence = sequence;
    	}

		public String getSequence() {
			return sequence;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}
    	
    	
    }
	
	
    
}

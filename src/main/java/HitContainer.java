/*
 * Represents one hit on a sequence with its dataset, name, coordinates, score, strand, a tag flag
 * and a sorted set of target names. Setting the flag tells StorageContainer the model changed.
 * overlap measures how much two hits share, and the two comparators order hits by start or by
 * length.
 */
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class HitContainer {
 
	
	public static final int FLAG_TAGGED_HIT  = 1;
	public static final int FLAG_NONE        = 0;
	public static final int FLAG_IGNORE      = -1;
	
	/**
	 * A TreeSet keeps target names sorted and unique.
	 */
	private Set _hit_targets = new TreeSet();
	private int _start;
	private int _end;
	private int _strand;
	private double _score;
	/**
	 * Holds one of FLAG_TAGGED_HIT, FLAG_NONE or FLAG_IGNORE, though setFlag accepts any int.
	 */
	private int _flag = FLAG_NONE;
	
	private Object _seq_id;
	private Object _ds_id;
	private String _name;
	
	public HitContainer(Object seq_id,Object ds_id,String hit_name,int start,int end,double score,int strand)
	{
		_seq_id = seq_id;
		_ds_id = ds_id;
		_name = hit_name;
		_start = start;
		_end = end;
		_score = score;
		_strand = strand;
	}
	public int getStrand() {
		return _strand;
	}
	public int getEnd() {
		return _end;
	}
	public double getScore() {
		return _score;
	}
	
	
	public int getStart() {
		return _start;
	}
	public int getFlag() {
		return _flag;
	}
	public void setFlag(int _flag) {
		this._flag = _flag;
		
		// this is for more profound changes. We cheat here by notifying
		// the model of a change.
		StorageContainer.getInstance().modelChanged();
	}
	
	/**
	 * Gives the shared length as a percent of the shorter hit; disjoint hits give 0. This 100..200
	 * against 150..300: shorter length 100, overlap min(200,300) - max(100,150) = 50, result 50.0.
	 * Hits that only touch end to start count as overlapping with 0 bp.
	 */
	public double overlap(HitContainer h)
	{
		if (h.getEnd() >= this._start && this._end >= h.getStart())
		{
			
			int short_hit_length;
			if (h.getEnd()-h.getStart() < this._end-this._start)
				short_hit_length = h.getEnd()-h.getStart();
			else
				short_hit_length = this._end-this._start;
			
			// calc. overlap in bp
			int overlap = Math.min(this._end, h.getEnd())-Math.max(this._start, h.getStart());
			// calc. overlap in percent
			return(((double) overlap*100)/(double) short_hit_length);
					
		}
		return 0;
	}
	
    public Set getHitTargets()
    {
    	// Returns the live set, so callers can change it directly.
    	return _hit_targets;
    }
    
    public boolean hasHitTarget(String hit_name)
    {
    	return _hit_targets.contains(hit_name);
    }
    
    public void addtHitTarget(String hit_name)
    {
    	_hit_targets.add(hit_name);
    }
    
    public void addtHitTarget(Collection hit_names)
    {
    	_hit_targets.addAll(hit_names);
    }
    
    public static Comparator getStartComparator()
    {
    	return new PosComparator();
    }
    
    public static Comparator getLengthComparator()
    {
    	return new LengthComparator();
    }
    
    /**
     * Orders ascending by start; the casts mean only HitContainer elements can be compared.
     */
    private static class PosComparator implements Comparator
    {
        PosComparator() {super();}
            public int compare(Object o1, Object o2)
            {
            	Integer h1_s = new Integer(((HitContainer) o1).getStart());
            	Integer h2_s = new Integer(((HitContainer) o2).getStart());
            	return h1_s.compareTo(h2_s);
            }
        }
    
    
    /**
     * Orders ascending by end minus start.
     */
    private static class LengthComparator implements Comparator
    {
        LengthComparator() {super();}
            public int compare(Object o1, Object o2)
            {
            	Integer h1_s = new Integer(((HitContainer) o1).getEnd()-((HitContainer) o1).getStart());
            	Integer h2_s = new Integer(((HitContainer) o2).getEnd()-((HitContainer) o2).getStart());
            	return h1_s.compareTo(h2_s);
            }
        }
	public Object getSequenceId() {
		return _seq_id;
	}
	public Object getDatasetId() {
		return _ds_id;
	}
	public String getName() {
		return _name;
	}
    
    
    
}

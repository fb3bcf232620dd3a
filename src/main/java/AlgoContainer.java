import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** THIS CLASS HOLDS VARIOUS ALGORITHMS HELPFUL FOR COMPARING DATA SETS
 ** 
 **/
public class AlgoContainer {
	/**
	 * Eagerly created singleton; the constructor is not private, so other instances can still be
	 * made.
	 */
	private static final AlgoContainer __instance = new AlgoContainer();
	/**
	 * Compared with a strict greater-than, so an overlap of exactly 80 is not tagged.
	 */
	private static final int _OVERLAP_THRESHOLD = 80;
	
	public static final AlgoContainer getInstance(){
		return __instance;
	}

	// tags all results that overlaps at least once with another data set by % percentage
	// for the given sequence id, or for all sequence id's if seq_id is null
	public void overlap(Object seq_id, boolean filtered_with_threshold){
		// A null id widens the search to every sequence instead of a one-element array holding
		// null.
		Object[] seq_ids = seq_id == null ? null : new Object[]{seq_id};
		overlap(seq_ids, filtered_with_threshold);
	}

	public void overlap(Object[] seq_ids, boolean filtered_with_threshold){
		Map sequences = StorageContainer.getInstance().getData(filtered_with_threshold);
		
		// if no sequence seleceted then all sequences
		if (seq_ids == null){
			// Copy of the key set so the loop below works on a fixed array of ids.
			seq_ids = sequences.keySet().toArray();
		}
		for (int s=0; s < seq_ids.length; s++){
			// Lookup uses the id's string form, so keys in the data map must be strings equal to
			// it.
			String seq_id = seq_ids[s].toString();
			Map sequence = (Map) sequences.get(seq_id);
			// compare all Lists of all resultsets by another
			Object[] ds = sequence.keySet().toArray();
			// Each unordered pair of result sets is compared once; with fewer than two sets
			// nothing is tagged.
			for (int dsi=0; dsi < ds.length-1; dsi++){
				Map hitsi = (Map) sequence.get(ds[dsi]);
				for (int dsj=dsi+1; dsj < ds.length; dsj++){
					Map hitsj = (Map) sequence.get(ds[dsj]);
					Iterator iti = hitsi.keySet().iterator();
					while (iti.hasNext()){
						Object namei = iti.next();
						List hi = (List) hitsi.get(namei);
						for (int i=0; i < hi.size(); i++){
							HitContainer hci = (HitContainer) hi.get(i);
							Iterator itj = hitsj.keySet().iterator();
							while (itj.hasNext()){
								Object namej = itj.next();
								List hj = (List) hitsj.get(namej);
								for (int j=0; j < hj.size(); j++){
									HitContainer hcj = (HitContainer) hj.get(j);
									// Flags and targets are only ever added here, never cleared,
									// so tags from earlier calls remain.
									if (hci.overlap(hcj) > _OVERLAP_THRESHOLD){
										hci.setFlag(HitContainer.FLAG_TAGGED_HIT); hcj.setFlag(HitContainer.FLAG_TAGGED_HIT);
										hci.addtHitTarget(namej.toString());
										hcj.addtHitTarget(namei.toString());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A hit stays flagged when some overlap target reaches more than rns-2 other sequences; with
	 * rns 3 one other sequence is enough.
	 */
	public void overlapAll(int rns, boolean filtered_with_threshold){
		Map sequences = StorageContainer.getInstance().getFlattenedData(filtered_with_threshold, HitContainer.FLAG_TAGGED_HIT);

		// for all sequences
		Iterator sit = sequences.keySet().iterator();
		while (sit.hasNext()){
			String seq_id = sit.next().toString();
			{
				// all hits
				Map hits = (Map)sequences.get(seq_id);
				// for all hits
				Iterator hit = hits.keySet().iterator();
				while (hit.hasNext()){
					String hit_id = hit.next().toString();
					List hit_list = (List)hits.get(hit_id);
					// for all instance of this hit
					Iterator it = hit_list.iterator();
					while (it.hasNext()){
						HitContainer hc = (HitContainer) it.next();
						Set over = hc.getHitTargets();
						// overlaps can be more then present in all, thus init with the overlaps
						List overlaps = new ArrayList(over);
						// counter for those (have counter for all over because in detection we want those that
						// are not existing anywhere to be loaded in the counter)
						int[] counters = new int[overlaps.size()];
						// Java already zero-fills new int arrays; this only restates it.
						java.util.Arrays.fill(counters, 0);
						
						// check in all sequences
						Iterator sit1 = sequences.keySet().iterator();
						while (sit1.hasNext()){
							String seq_id1 = sit1.next().toString();
							if (seq_id.equals(seq_id1)) continue;
							// all hits
							Map hits1 = (Map)sequences.get(seq_id1);
							List hit_list1 = (List)hits1.get(hit_id);
							// if not found in this sequence then only the counts so far decide
							if (hit_list1 == null){
								// The flag is recomputed after every other sequence, so only the
								// last sequence visited decides its final value.
								hc.setFlag(HitContainer.FLAG_NONE);
								for (int c=0; c < counters.length; c++){
									if (counters[c] > rns-2){
										hc.setFlag(HitContainer.FLAG_TAGGED_HIT);	
										break;
									}
								}
								continue;
							}

							int counter_index = -1;
							Iterator itov = overlaps.iterator();
							// for all our overlaps
							out: while (itov.hasNext()){
								String overlap_name = itov.next().toString();
								counter_index++; // do not stop this one even if the current fail
                                                                 // as the more up to date list will be the last
                                                                 // one evaluated and we want all overlapping between
                                                                 // replicate 1 vs 2 vs 3...
								// find it in the rep list iterator
								Iterator it_hit_list1 = hit_list1.iterator();
								while (it_hit_list1.hasNext()){
									HitContainer hc1 = (HitContainer) it_hit_list1.next();
									Set overlaps1 = hc1.getHitTargets();
									if (overlaps1.contains(overlap_name)){
										counters[counter_index]++;
										continue out;	
									}
								}
							}
							hc.setFlag(HitContainer.FLAG_NONE);
							for (int c=0; c < counters.length; c++){
								if (counters[c] > rns-2){
									hc.setFlag(HitContainer.FLAG_TAGGED_HIT);	
									break;
								}
							}
						}
					}
				}
			}
		}
	}
		
	// tags all hits that have at least nhits-1 hits of another name overlapping them
	// or lying closer than the given window distance
	public void window(int nhits, int window, boolean filtered_with_threshold){
		// The hit id loops below must see the same key set, since every pair of names is visited
		// in both orders.
		Map sequences = StorageContainer.getInstance().getFlattenedData(filtered_with_threshold, HitContainer.FLAG_IGNORE);

		// for all sequences
		Iterator sit = sequences.keySet().iterator();
		while (sit.hasNext()){
			String seq_id = sit.next().toString();
			// all hits
			Map hits = (Map)sequences.get(seq_id);
			// for all hits
			Iterator hitit = hits.keySet().iterator();
			while (hitit.hasNext()){
				String hit_id = hitit.next().toString();

				List hc_list = (List)hits.get(hit_id);
				// The flags are reset once, so any other name with enough neighbours tags the hit.
				for (int i=0; i < hc_list.size(); i++)
					((HitContainer) hc_list.get(i)).setFlag(HitContainer.FLAG_NONE);

				// for the rest of the hits
				Iterator hitit1 = hits.keySet().iterator();
				while (hitit1.hasNext()){
					String hit_id1 = hitit1.next().toString();
					List hc_list1 = (List)hits.get(hit_id1);
					
					if (hit_id.equals(hit_id1)) continue;
					
					for (int i=0; i < hc_list.size(); i++){
						HitContainer hc = (HitContainer) hc_list.get(i);
						int counter = 0;
						for (int j=0; j < hc_list1.size(); j++){
							HitContainer hc1 = (HitContainer) hc_list1.get(j);
							// an overlap counts as a neighbour
							if (hc.overlap(hc1) > 0){
								counter++; 
								continue;
							}
							// Gap between the two hits, taken from whichever end is nearer;
							// 100-200 against 250-300 gives 50.
							if (Math.min(Math.abs((hc.getEnd() - hc1.getStart())), Math.abs((hc1.getEnd() - hc.getStart()))) < window)
								counter++;
						}
						// Example: nhits 3 needs at least 2 neighbours of the other name.
						if (counter >= nhits - 1)// match also with the current one thus - 1
						{
							hc.setFlag(HitContainer.FLAG_TAGGED_HIT);
						}
					}
				}
			}
		}
	}
	public Collection searchAllHitsWithNames(Collection names, Object ds_id){
		// Prints to standard output on every call.
		System.out.println(">>> Searching for "+names.size()+" names with ds_id "+ds_id);
		Collection hit_col = StorageContainer.getInstance().getHits();
		// A set, so a hit appearing twice in storage is returned once.
		HashSet ret_set = new HashSet();
		Iterator h_it = hit_col.iterator();
		while (h_it.hasNext()){
			HitContainer hc = (HitContainer)h_it.next();
			if (names.contains(hc.getName())){
				// A null ds_id matches hits from every dataset.
				if (ds_id != null){
					if (ds_id.equals(hc.getDatasetId())){
						ret_set.add(hc);
					}
				}
				else{
					ret_set.add(hc);
				}
			}
		}
		return ret_set;
	}
	
	public void tagUmbrellasWithinSequences(){
        	// Every hit starts with flag 1 before umbrellas switch contained hits off.
        	StorageContainer.getInstance().resetAllHitContainerTags(HitContainer.FLAG_TAGGED_HIT);
		int tag = HitContainer.FLAG_IGNORE;
        	if (GlobalViewOptionContainer.getInstance().isShowTaggedHitsOnly())
        		tag = HitContainer.FLAG_TAGGED_HIT;
        	boolean thres_only = GlobalViewOptionContainer.getInstance().isShowAboveThresholdOnly();

        	Iterator s_it =StorageContainer.getInstance().getSequenceNames(thres_only, tag).iterator();
        	while (s_it.hasNext()){
	        	ArrayList all_hits = new ArrayList();
	        	Collection hit_lists = StorageContainer.getInstance().getAllHitsForSequence(s_it.next()).values();
	        	Iterator hl_it = hit_lists.iterator();
	        	while (hl_it.hasNext()){
	        		all_hits.addAll((Collection)hl_it.next());
	        	}
	        	
	        	// sort according to length
	        	Collections.sort(all_hits, HitContainer.getLengthComparator());
	        	// reverse to start with biggest
	        	java.util.Collections.reverse(all_hits);

	        	// Hits run longest first, so any hit that contains a later one is visited before
	        	// it.
	        	for (int index=0; index < all_hits.size()-1; index++){
	        		HitContainer umbrella_hit = (HitContainer) all_hits.get(index);
				// if hidden dataset then fail
	        		if (GlobalViewOptionContainer.getInstance().isHideDataset(umbrella_hit.getDatasetId())){
					// A hidden hit is switched off and never acts as an umbrella.
					umbrella_hit.setFlag(HitContainer.FLAG_NONE); // supress in this case also
					continue;
				}	        		
	        		// if umbrella itself disabled then skip
	        		if (umbrella_hit.getFlag() == HitContainer.FLAG_NONE) continue;
	        		
	        		// compare with rest
	        		for (int comp_i=index+1; comp_i < all_hits.size(); comp_i++){
	        			HitContainer compare_hit = (HitContainer) all_hits.get(comp_i);
	        			
	        			// if compare is already disabled don't bother going further
		        		if (compare_hit.getFlag() == HitContainer.FLAG_NONE) continue;
	        				
	        			// Containment includes equal ends, so among identical ranges only the
	        			// first in order survives.
	        			if ((compare_hit.getStart() >= umbrella_hit.getStart()
	        				&&
	        				compare_hit.getEnd() <= umbrella_hit.getEnd())
					    || 
					    GlobalViewOptionContainer.getInstance().isHideDataset(compare_hit.getDatasetId())
					){
	        				compare_hit.setFlag(HitContainer.FLAG_NONE);
	        			}
	        		}
	        	}
	        }
	}
}

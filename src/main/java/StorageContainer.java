/*
 * Holds hit data read from semicolon-separated files as a nested map: sequence name, then data set
 * (the file name), then hit name, then a list of HitContainer objects. A copy with the same
 * nesting keeps only hits that reach their data set's threshold, and it is rebuilt whenever data
 * is added or a threshold changes. Query methods choose the full or the filtered map by a boolean.
 * With a flag other than FLAG_IGNORE, they narrow the result through a fresh copy that holds only
 * hits carrying that flag. Separate stores keep per-sequence annotations, nucleotide sequences
 * read from files of '>' header lines, and per-data-set score ranges and thresholds. Observers are
 * notified after loads, threshold changes and tag resets, and one shared instance is returned by
 * getInstance.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class StorageContainer extends Observable implements StorageContainerInterface
{
	/**
	 * Every filename passed to addDataFromFile is appended here before the file is checked, so
	 * names of unreadable files and of repeated loads appear too.
	 */
	private List _data_set_names = new ArrayList();
	/** Summary information for all datasets found in this storage container. */
	private List _dataset_info = new ArrayList();
	
	
	/**
	 * Hit annotations. An _sequences map indexed by sequence names. The values
	 * are maps indexed by names of datasets. Each set of is a map with names of
	 * hits as indexes. Each set of hits is a list with HitContainer objects.
	 */
	private Map _sequences = new LinkedHashMap();
	/**
	 * Map indexed by sequence name. The value is the sequence length as read
	 * from the input file.
	 */
	private Map _sequence_length = new LinkedHashMap();
	/**
	 * Smallest start and largest end over all loaded hits; they keep their sentinel values until
	 * the first hit is parsed and only ever widen across loads.
	 */
	private int _hit_min_x = Integer.MAX_VALUE;
	private int _hit_max_x = Integer.MIN_VALUE;
	/**
	 * Longest and shortest declared length, taken from the second field of each non-annotation
	 * line that has at least one hit block; the sentinels remain when no such line has been read.
	 */
	private int _max_seq_length = Integer.MIN_VALUE;
	private int _min_seq_length = Integer.MAX_VALUE;
	/**
	 * Sequence name to Integer hit total over all data sets, recomputed for every sequence after
	 * each non-annotation addDataFromFile; getHitCount(false) sums it.
	 */
	private Map _hits_count_on_sequence = new LinkedHashMap();
	/**
	 * With FLAG_IGNORE the cached per-sequence totals are used; any other flag walks all four
	 * levels of the chosen map and counts HitContainers whose flag equals it, so the cost grows
	 * with the total number of hits.
	 */
	public int getHitCount(boolean filter_with_threshold, int flag) {
		if(flag == HitContainer.FLAG_IGNORE) {
			return getHitCount(filter_with_threshold);
		}
		else {
			int counter = 0;
			Map<Object, Map> m = (filter_with_threshold) ?  _sequences_filtered_with_threshold : _sequences;
			for(Iterator sit = m.values().iterator() ; sit.hasNext() ; ) {
				for (Iterator dsit = ((Map)sit.next()).values().iterator(); dsit.hasNext() ;) {
					for (Iterator hitit = ((Map)dsit.next()).values().iterator() ; hitit.hasNext() ; ) {
						for (Iterator hcit = ((List)hitit.next()).iterator() ; hcit.hasNext() ;) {
							if(((HitContainer)hcit.next()).getFlag() == flag)
								counter++;
						}
					}
				}
			}
			return counter;
		}
		
	}
	/**
	 * Per-sequence totals over the threshold-filtered copy, rebuilt with it.
	 */
	private Map _hit_count_on_filtered_sequence = new LinkedHashMap();
	/**
	 * Same nesting as _sequences, but holding only hits whose score reaches their data set's plot
	 * threshold, with empty hit lists, data sets and sequences left out. It is replaced rather
	 * than updated by copyDataStructureFilteredByThresholds, so references obtained earlier keep
	 * the old content.
	 */
	private Map _sequences_filtered_with_threshold = new LinkedHashMap();
	private boolean _ignore_threshold = false;
	/**
	 * Header token mapped to the concatenated upper-case sequence read by addMFAAnnotations; a
	 * later header with the same token overwrites the earlier one.
	 */
	private Map _nucl_sequences = new HashMap();

	/**
	 * Maps Sequence IDs to a collection of annotations. 
	 * These annotations are used to describe sequence features.
	 */
	private Map _sequence_annotations = new HashMap();
	
	
	private Timer _notify_timer; 
	/**
	 * Names of files passed to addMFAAnnotations that passed the readability check; consulted by
	 * hasMFAFile.
	 */
	private HashSet _loadedMFAfiles = new HashSet(); 
	
	
	
	
	
	/**
	 * Returns the values of the chosen map, that is one data-set map per sequence rather than data
	 * set names. With a flag the values come from a new tag-filtered copy, so those maps do not
	 * follow later loads.
	 */
	public Collection getAllDataSets(boolean filter_with_threshold, int flag) {
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
			_sequences_filtered_with_threshold : _sequences;
		
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		Collection c = m.values();
		return c;
	}
	/**
	 * Without a flag the internal map itself is returned, so a caller that mutates it changes the
	 * container. With a flag it is a new map whose lists share the same HitContainer objects.
	 */
	public Map getData(boolean filter_with_threshold, int flag) {
		
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		return m;
	}

	
	/**
	 * The tag filter copies every sequence before the lookup, so a single-sequence query costs as
	 * much as a full walk; null comes back when the sequence has no hit with the flag.
	 */
	public Map getDataSetBySequence(Object seq_id, boolean filter_with_threshold, int flag) {
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		Map d = (Map) m.get(seq_id);
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		return d;
	}

	/**
	 * Collects data set names across all sequences into a set, so a file contributing to several
	 * sequences is listed once.
	 */
	public Collection getDataSetNames(boolean filter_with_threshold, int flag) {
		Set ret = new HashSet();
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		

		for (Iterator it = m.values().iterator(); it.hasNext();) {
			ret.addAll(((Map) it.next()).keySet());
		}
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		return ret;
	}

	/**
	 * Returns the key set of the sequence's data-set map, or null when the sequence is absent;
	 * with a flag, absent also covers sequences none of whose hits carry it.
	 */
	public Collection getDataSetNames(Object seq_id, boolean filter_with_threshold, int flag) {
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		
		
		Map ds = (Map) m.get(seq_id);
		Collection c = (ds == null) ? null : ds.keySet();
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		return c;

	}

	
	/**
	 * Sums the cached per-sequence totals. The filtered totals are rebuilt with the filtered copy.
	 * Data loaded as annotations never enters _sequences, so it is never counted.
	 */
	public int getHitCount(boolean filter_with_threshold) {
		int count = 0;
		Map m = (filter_with_threshold) ? _hit_count_on_filtered_sequence : _hits_count_on_sequence;
		for (Iterator it = m.values().iterator(); it.hasNext();) {
			count += ((Integer) it.next()).intValue();
		}
		return count;
	}

	/**
	 * Hit names are gathered into a set, so a name used in several sequences or data sets appears
	 * once.
	 */
	public Collection getHitIDs(boolean filter_with_threshold, int flag) {
		Set s = new HashSet();
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		
		for (Iterator sit = m.values().iterator(); sit.hasNext();) {
			for (Iterator dsit = ((Map) sit.next()).values().iterator(); dsit.hasNext();) {
				s.addAll(((Map) dsit.next()).keySet());
			}
		}
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		return s;
	}

	/**
	 * Returns null when either the sequence or the data set is missing at its level.
	 */
	public Map getHitMap(Object seq_id, Object ds_id, boolean filter_with_threshold, int flag) {
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		
		Map h = (Map) m.get(seq_id);
		return (h == null) ? null : (Map) h.get(ds_id);
	}

	/**
	 * Tag filtering happens after the lookup. A null lookup result is returned as it is.
	 */
	public Collection getHits(Object seq_id, Object ds_id, Object hit_id, boolean filter_with_threshold, int flag) {
		// The lookup without tag filtering runs first; filtering only the single resulting list
		// avoids copying the whole structure.
		Collection c = getHits(seq_id,ds_id,hit_id, filter_with_threshold);
		
		if(flag == HitContainer.FLAG_IGNORE || c == null) {
			return c;
		}
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		Set ret = new HashSet();
		for(Iterator it = c.iterator() ; it.hasNext() ;) {
			HitContainer hc = (HitContainer)it.next();
			if(hc.getFlag() == flag) {
				ret.add(hc);
			}
		}
		return ret;
		
	}
	
	
	
	/**
	 * Counts only sequences that keep at least one hit after the tag filter, because the copy
	 * drops sequences left empty.
	 */
	public int getSequenceCount(boolean filter_with_threshold, int flag) {
		
		Map<Object, Map<Object, List<HitContainer>>> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		
		
		//
		//TODO: postcondition/verifier in debug mode to check return value has size != 0
		//
		return m.size();
	
	}
	/**
	 * Returns a new list, so callers can modify it without touching the container's keys.
	 */
	public Collection getSequenceNames(boolean filter_with_threshold, int flag) {

		Map<Object,Object> m = (filter_with_threshold) ?
				_sequences_filtered_with_threshold : _sequences;
		if(flag != HitContainer.FLAG_IGNORE) {
			m = copySequenceStructureFilterByTagValue(m, flag);
		}
		return new ArrayList(m.keySet());

	
	}
	

	public int getSequenceCount(boolean filter_with_threshold) {
		return (filter_with_threshold) ? _sequences_filtered_with_threshold.size()
				: _sequences.size();
	}

	



	/**
	 * Starts a timer that runs the task immediately and then every 1000 ms. The Timer is a daemon,
	 * so it does not keep the JVM alive.
	 */
	public StorageContainer() {
		_notify_timer = new Timer(true);
		_notify_timer.schedule(new CheckModelNotifyObserversTask(this), 0, 1000);
	}

	/**
	 * Created when the class is initialised, which also starts its notify timer; getInstance
	 * always hands back this object.
	 */
	private static final StorageContainer __instance = new StorageContainer();

	public static final StorageContainerInterface getInstance() {
		return __instance;
	}

	/**
	 * Each line is split on ';' into a sequence name, a length and then five-field blocks of hit
	 * name, start, end, score and strand. For example 'seqA;1200;hitX;10;50;3.5;1' gives seven
	 * parts, (7-2)%5 == 0, and so one block. Annotation loads store HitContainers per sequence
	 * only; other loads fill the nested hit map and update statistics, the score range and the
	 * filtered copy. Returns whether any hit block was seen, and an unreadable file raises
	 * IllegalStateException.
	 */
	public boolean addDataFromFile(String filename, boolean loadAsAnnotations) {
		// Recorded before the file check, so it happens even when the method then throws.
		_data_set_names.add(filename);

		File file = new File(filename);
		// One parameter record per call, named by the filename; this name is what data set keys
		// are matched against when thresholds and score ranges are looked up.
		DataSetParameter dsp = new DataSetParameter(filename);

		boolean found_data = false;

		if (file != null && file.canRead() && file.exists()) {

			/** Read hits */
			try {

				FileReader fr = new FileReader(file);
				BufferedReader in = new BufferedReader(fr);
				String line;

				while ((line = in.readLine()) != null) {

					String[] parts = line.split(";");
					// A line like 'a;b;c' gives 3 parts and (3-2)%5 == 1, so it is reported and
					// skipped; 2 parts pass this test and are handled next.
					if ((parts.length - 2) % 5 != 0) {
						System.out.println(
								"Illegal line in input file: " + line);
						continue;
					}

					if (parts.length == 2) {
						// File description line with no data. Just ignore.
						continue;
					}

					// Annotation mode ignores the length field and never touches _sequences, the
					// statistics or the score range.
					if(loadAsAnnotations) {
						Collection annotations = (Collection) _sequence_annotations.get(parts[0]);
						if(annotations == null) {
							annotations = new ArrayList();
							_sequence_annotations.put(parts[0], annotations);
						}

						// block points at the hit name, and block+1 to block+4 are start, end,
						// score and strand; the length check guarantees all of them exist.
						for (int block = 2; block < parts.length; block += 5) {
							int start, end, strand;
							double score;
							
							try {
								start = Integer.parseInt(parts[block + 1]);
								end = Integer.parseInt(parts[block + 2]);
								score = Double.parseDouble(parts[block + 3]);
								strand = Integer.parseInt(parts[block + 4]);
							}
							catch(NumberFormatException e1) {
								System.out.println("Error when trying to read start, end or score: " + parts[block+1] +
										", " + parts[block+2] +  ", " + parts[block + 3]);
								continue;	
							}
							annotations.add(new HitContainer(parts[0], filename,
									parts[block], start, end, score, strand));
									
						}
					}
					else {
						// A line whose length is not a number is illegal too.
						int length;
						try {
							length = Integer.parseInt(parts[1]);
						}
						catch(NumberFormatException e1) {
							System.out.println("Illegal line in input file: " + line);
							continue;
						}
						// Get the result set map for this sequence name.
						Map result_set_map = (Map) _sequences.get(parts[0]);
						if (result_set_map == null) {
							result_set_map = new LinkedHashMap();
							_sequences.put(parts[0], result_set_map);
						}
	
						// Get the hit name map for this data set name.
						Map hit_names = (Map) result_set_map.get(filename);
						if (hit_names == null) {
							hit_names = new LinkedHashMap();
							result_set_map.put(filename, hit_names);
						}
	
						// Store sequence length
						_sequence_length.put(parts[0], parts[1]);
	
						_max_seq_length = Math.max(_max_seq_length, length);
						_min_seq_length = Math.min(_min_seq_length, length);
	
						// Add hit containers to arrays.
						for (int block = 2; block < parts.length; block += 5) {
	
							// Set before the numbers are parsed, so a block with bad numbers still
							// counts as data and leaves an empty hit list under its name when the
							// list was new.
							found_data = true;
	
							// Get the hit data for the given hit name.
							List hit_l = (List) hit_names.get(parts[block]);
							if (hit_l == null) {
								hit_l = new ArrayList();
								hit_names.put(parts[block], hit_l);
							}
	
							int start, end, strand;
							double score;
							
							try {
								start = Integer.parseInt(parts[block + 1]);
								end = Integer.parseInt(parts[block + 2]);
								// Parsed in start, end, strand, score order here; a failure in any
								// of them skips the block before the list or the ranges change.
								strand = Integer.parseInt(parts[block + 4]);
								score = Double.parseDouble(parts[block + 3]);
							}
							catch(NumberFormatException e1) {
								System.out.println("Error when trying to read start, end or score: " + parts[block+1] +
										", " + parts[block+2] +  ", " + parts[block + 3]);
								continue;	
							}
							
							hit_l.add(new HitContainer(parts[0], filename,
									parts[block], start, end, score, strand));
	
							_hit_max_x = Math.max(end, _hit_max_x);
							_hit_min_x = Math.min(start, _hit_min_x);
							
							// Score range of this data set only; with no parsed hits, min stays at
							// Double.MAX_VALUE and max at negative infinity.
							dsp.setMaxScore(Math.max(score, dsp.getMaxScore()));
							dsp.setMinScore(Math.min(score, dsp.getMinScore()));
						}
					}
				}
				in.close();

				// Annotation loads return here, before the data set parameter is registered and
				// before statistics or the filtered copy are rebuilt.
				if(loadAsAnnotations) {
					setChanged();
					notifyObservers();
					return true;
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			// Must precede copyDataStructureFilteredByThresholds, which looks up each data set's
			// threshold and throws for names without a registered parameter.
			_dataset_info.add(dsp);
			
			/**
			 * Print some statistics
			 */
			int max_num_features = Integer.MIN_VALUE;
			
			// Walks every sequence loaded so far, not only this file's, and overwrites each cached
			// total, so the counts stay consistent across repeated loads.
			for (Iterator sit = _sequences.keySet().iterator(); sit.hasNext();) {
				String sname = sit.next().toString();

				int num_hit_names = 0;
				int num_hits = 0;
				for (Iterator dataset_it = ((Map) _sequences.get(sname)).values().iterator(); dataset_it
				.hasNext();) {
					Map h = (Map) dataset_it.next();
					num_hit_names += h.size();
					for (Iterator hcl = h.values().iterator(); hcl.hasNext();) {
						num_hits += ((List) hcl.next()).size();
					}
				}

				_hits_count_on_sequence.put(sname, new Integer(num_hits));
				// Counts distinct hit names per data set, summed over the sequence's data sets;
				// for example, two files each with hits 'a' and 'b' give 4.
				max_num_features = Math.max(max_num_features, num_hit_names);
			}
			System.out.println("    )-> Calculating scale: " + _sequences.size()
					+ " sequences in sequence container");
			System.out.println("   )-> Min x hit value..: " + _hit_min_x);
			System.out.println("   )-> Max x hit value..: " + _hit_max_x);
			System.out.println("   )-> Max # feat/seq...: " + max_num_features);
			System.out.println("   )-> Max Seq length...: " + _max_seq_length);

			//
			// Update filtered copy of the hit data structure
			//
			copyDataStructureFilteredByThresholds();

			/**
			 * Notify observers that the model has changed
			 */
			setChanged();
			// Observable only delivers after setChanged, so this pair tells observers once, after
			// the filtered copy exists.
			notifyObservers();
			return found_data;
		}
		else {
			throw new IllegalStateException("Invalid file: " + filename);
		}
	}

	/**
	 * @see StorageContainerInterface#getData(boolean)
	 */
	public Map getData(boolean filter_with_threshold) {
		// Returns the internal map itself, not a copy.
		return (filter_with_threshold) ? _sequences_filtered_with_threshold
				: _sequences;
	}

	/**
	 * @see StorageContainerInterface#getDataSetNames(boolean)
	 */
	public Collection getDataSetNames(boolean filter_with_threshold) {
		Set ret = new HashSet();
		Map m = (filter_with_threshold) ? _sequences_filtered_with_threshold
				: _sequences;
		for (Iterator it = m.values().iterator(); it.hasNext();) {
			ret.addAll(((Map) it.next()).keySet());
		}
		return ret;
	}

	/**
	 * @see StorageContainerInterface#getDataSetNames(Object,boolean)
	 */
	public Collection getDataSetNames(Object seq_id,
			boolean filtered_with_threshold) {
		Map m = (Map) ((filtered_with_threshold) ? _sequences_filtered_with_threshold
				.get(seq_id)
				: _sequences.get(seq_id));
		return (m == null) ? null : m.keySet();
	}

	/**
	 * @see StorageContainerInterface#getHitMap(Object,Object,boolean)
	 */
	public Map getHitMap(Object seq_id, Object ds_id,
			boolean filtered_with_threshold) {
		Map m = (Map) ((filtered_with_threshold) ? _sequences_filtered_with_threshold
				.get(seq_id)
				: _sequences.get(seq_id));
		return (m == null) ? null : (Map) m.get(ds_id);
	}

	/**
	 * @see StorageContainerInterface#getHits(Object,Object,Object,boolean)
	 */
	public Collection getHits(Object seq_id, Object ds_id, Object hit_id,
			boolean filtered_with_threshold) {
		Map m = (Map) ((filtered_with_threshold) ? _sequences_filtered_with_threshold
				.get(seq_id)
				: _sequences.get(seq_id));
		if (m == null) {
			return null;
		}

		Map d = (Map) m.get(ds_id);
		if (d == null) {
			return null;
		}
		return (Collection) d.get(hit_id);
	}

	/**
	 * @see StorageContainerInterface#getHits(Object,Object)
	 */
	public Collection getHits(Object seq_id, Object hit_id) {
		// Returns null rather than an empty collection when no lookup yields hits, in line with
		// the single-data-set lookup returning null on absence.
		Collection hits = new ArrayList();
		for (Iterator it = getAllDataSets().iterator(); it.hasNext();) {
			Collection h = getHits(seq_id, it.next(), hit_id);
			if (h == null) {
				continue;
			}
			hits.addAll(h);
		}
		return hits.isEmpty() ? null : hits;
	}

	/**
	 * @see StorageContainerInterface#getHits(Object)
	 */
	public Collection getHits(Object hit_id) {
		Collection hits = new ArrayList();
		// Scans every unfiltered sequence name and concatenates the per-sequence results,
		// returning null when none are found.
		for (Iterator it = getSequenceNames().iterator(); it.hasNext();) {
			Collection h = getHits(it.next(), hit_id);
			if (h == null) {
				continue;
			}
			hits.addAll(h);
		}
		return hits.isEmpty() ? null : hits;
	}

	/**
	 * @see StorageContainerInterface#getAllHitsForSequence(Object)
	 */
	public Map getAllHitsForSequence(Object seq_id) {
		// Merges the hit maps of every data set on the sequence. When two data sets share a hit
		// name, the list from the later one in iteration order replaces the earlier one.
		Map hits = new HashMap();
		for (Iterator it = getDataSetBySequence(seq_id).values().iterator(); it
				.hasNext();) {
			Map m = (Map) it.next();
			for (Iterator hit = m.keySet().iterator(); hit.hasNext();) {
				Object h = hit.next();
				hits.put(h, m.get(h));
			}
		}
		return hits.isEmpty() ? null : hits;
	}

	/**
	 * @see StorageContainerInterface#getHitIDs(Object,Object,boolean)
	 */
	public Collection getHitIDs(Object seq_id, Object ds_id,
			boolean filtered_with_threshold) {
		Map m = getHitMap(seq_id, ds_id, filtered_with_threshold);
		return (m == null) ? null : m.keySet();
	}

	/**
	 * @see StorageContainerInterface#getHitIDs(boolean)
	 */
	public Collection getHitIDs(boolean filtered_with_threshold) {
		Set s = new HashSet();
		Map m = (filtered_with_threshold) ? _sequences_filtered_with_threshold
				: _sequences;
		for (Iterator sit = m.values().iterator(); sit.hasNext();) {
			for (Iterator dsit = ((Map) sit.next()).values().iterator(); dsit
			.hasNext();) {
				s.addAll(((Map) dsit.next()).keySet());
			}
		}
		return s;
	}

	/**
	 * @see StorageContainerInterface#getHitIDs(Object,boolean)
	 */
	public Collection getHitIDs(Object seq_id, boolean filtered_with_threshold) {
		// Names are gathered into a list, so a hit name present in two data sets of the sequence
		// is listed twice.
		Collection c = getDataSetNames(seq_id, filtered_with_threshold);
		if (c == null) {
			return null;
		}
		Collection h = new ArrayList();
		for (Iterator it = c.iterator(); it.hasNext();) {
			Map m = getHitMap(seq_id, it.next(), filtered_with_threshold);
			if (m == null) {
				continue;
			}
			h.addAll(m.keySet());
		}
		return h.isEmpty() ? null : h;
	}
	/**
	 * @see StorageContainerInterface#getFlattenedData(boolean, int)
	 */
	public Map getFlattenedData(boolean filtered_with_threshold,int flag) {

		// Drops the data set level by merging all of a sequence's hit maps by hit name, keeping
		// hits whose flag matches, or all hits with FLAG_IGNORE. A hit name found in two data sets
		// keeps only the later data set's list, since put replaces. Hit names and sequences with
		// nothing left are omitted.
		Map flatten_sequences = new LinkedHashMap();
		Map m = (filtered_with_threshold) ? _sequences_filtered_with_threshold
				: _sequences;
		for (Iterator sit = m.keySet().iterator(); sit.hasNext();) {
			// Keys are the Strings stored by addDataFromFile, so toString yields the same key and
			// the lookup on the next line finds it.
			String seq_id = sit.next().toString();

			Map ds = (Map) m.get(seq_id);

			Map flatten_hits = new LinkedHashMap();

			for (Iterator dsit = ds.values().iterator(); dsit.hasNext();) {
				Map hits = (Map) dsit.next();

				for (Iterator hitit = hits.keySet().iterator(); hitit.hasNext();) {
					String hit_id = hitit.next().toString();
					List hc_list = (List) hits.get(hit_id);
					//
					//TODO: postcondition/verifier in debug mode to check return value has size != 0
					//
					List filltered_hc_list = new ArrayList();
					for(int i = 0 ; i < hc_list.size() ; i++) {
						HitContainer hc = (HitContainer)hc_list.get(i);
						if(hc.getFlag() == flag || flag == HitContainer.FLAG_IGNORE) {
							filltered_hc_list.add(hc);
						}
					}
					if(!filltered_hc_list.isEmpty())
						flatten_hits.put(hit_id, filltered_hc_list);
				} // for
			} // for
			if (!flatten_hits.isEmpty())
				flatten_sequences.put(seq_id, flatten_hits);
		}
		return flatten_sequences;
	}

	/**
	 * @see StorageContainerInterface#getMaxSequenceLength()
	 */
	public int getMaxSequenceLength() {
		return _max_seq_length;
	}

	/**
	 * @see StorageContainerInterface#getMinSequenceLength()
	 */
	public int getMinSequenceLength() {
		return _min_seq_length;
	}

	/**
	 * @see StorageContainerInterface#getSequenceCount()
	 */
	public int getSequenceCount() {
		return _sequences.size();
	}

	/**
	 * @see StorageContainerInterface#getSequenceLength(Object)
	 */
	public int getSequenceLength(Object sequence_id) {
		Object o = _sequence_length.get(sequence_id);
		// Returns -1 for an unknown sequence; stored values were already checked as integers when
		// the line was read.
		return (o == null) ? -1 : Integer.parseInt(o.toString());
	}

	/**
	 * @see StorageContainerInterface#getSequenceNames()
	 */
	public Collection getSequenceNames() {
		return new ArrayList(_sequences.keySet());
	}

	/**
	 * @see StorageContainerInterface#getSequenceNames(boolean)
	 */
	public Collection getSequenceNames(boolean filter) {
		return new ArrayList(
				(filter) ? _sequences_filtered_with_threshold.keySet()
						: _sequences.keySet());
	}


	


    /**
     * Only _sequences is walked, but the filtered copy holds the same HitContainer objects, so the
     * new flag shows there as well.
     */
    public void resetAllHitContainerTags(int tag)
    {
        // TODO: Investigate the possibility to reduce the time spent in this
        // method.
        for (Iterator sit = _sequences.values().iterator(); sit.hasNext();)
        {
            for (Iterator dsit = ((Map) sit.next()).values().iterator(); dsit.hasNext();)
            {
                for (Iterator hitit = ((Map) dsit.next()).values().iterator(); hitit.hasNext();)
                {
                    for (Iterator hcit = ((List) hitit.next()).iterator(); hcit.hasNext();)
                    {
                        ((HitContainer) hcit.next()).setFlag(tag);
                    }
                }
            }
        }
        setChanged();
        notifyObservers();
    }

	/**
	 * @see StorageContainerInterface#getAllDataSets(boolean)
	 */
	public Collection getAllDataSets(boolean filtered_with_threshold) {
		return getAllDataSets(filtered_with_threshold,HitContainer.FLAG_IGNORE);
	}

	/**
	 * @see StorageContainerInterface#getDataSetBySequence(Object,boolean)
	 */
	public Map getDataSetBySequence(Object seq_id,
			boolean filtered_with_threshold) {
		Map m = (filtered_with_threshold) ? _sequences_filtered_with_threshold
				: _sequences;
		return (Map) m.get(seq_id);
	}

	/**
	 * An unknown id throws IllegalArgumentException rather than returning a default threshold.
	 */
	public double getThresholdForDataSet(Object ds_id) {
		DataSetParameter p = getDataSetParameter(ds_id);
		if(p == null) {
			throw new IllegalArgumentException("Unknown dataset id when getting threshold" + ds_id);
		}
		return p.getPlotThreshold();
	}

	/**
	 * Changes the threshold for a data set and rebuilds the filtered data.
	 * 
	 * @param ds_id
	 * @param val
	 */
	public void setThresholdForDataSet(Object ds_id, double val) {
		DataSetParameter p = getDataSetParameter(ds_id);
		if(p == null) {
			throw new IllegalArgumentException("Unknown dataset id when setting threshold" + ds_id);
		}
		// The copy is rebuilt before observers are notified, so any observer reading filtered data
		// sees the new threshold applied.
		p.setPlotThreshold(val);

		copyDataStructureFilteredByThresholds();
		setChanged();
		notifyObservers();
	}
	/**
	 * Linear search by name. If a file is loaded twice there are two records with the same name,
	 * and the first one added is always returned, so thresholds and score ranges come from it.
	 */
	private DataSetParameter getDataSetParameter(Object id) {
		for(Iterator it = _dataset_info.iterator() ; it.hasNext() ;) {
			DataSetParameter dsp = (DataSetParameter)it.next();
			if(dsp.getName().equals(id)) {
				return dsp;
			}
		}
		return null;
	}

	



	/**
	 * Inner class for representing parameters of a data set. A data set is
	 * loaded from one file.
	 */
	class DataSetParameter {
		private String name;
		/**
		 * Start values for a running min and max, so the first parsed score replaces both.
		 */
		private double minScore = Double.MAX_VALUE;
		private double maxScore = Double.NEGATIVE_INFINITY;

		/**
		 * Negative infinity lets every hit with a numeric score pass the >= test until a threshold
		 * is set; a NaN score fails any comparison and is left out of the filtered copy.
		 */
		private double plotThreshold = Double.NEGATIVE_INFINITY;

		public double getMaxScore() {
			return maxScore;
		}

		public void setMaxScore(double maxScore) {
			this.maxScore = maxScore;
		}

		public double getMinScore() {
			return minScore;
		}

		public void setMinScore(double minScore) {
			this.minScore = minScore;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public DataSetParameter(String name, double minScore, double maxScore) {
			this.name = name;
			this.minScore = minScore;
			this.maxScore = maxScore;
		}

		public DataSetParameter(String name) {
			this.name = name;
		}

		public double getPlotThreshold() {
			return plotThreshold;
		}

		/**
		 * Set the lowest allowed score in the plot.
		 * 
		 * @param plotThreshold
		 */
		public void setPlotThreshold(double plotThreshold) {
			this.plotThreshold = plotThreshold;
		}

	}

	/**
	 * Makes a filtered copy of the data structure using the values in
	 * _dataset_info collection for data set thresholds.
	 */
	private void copyDataStructureFilteredByThresholds() {
		//
		// TODO: This method can be improved.
		//

		_sequences_filtered_with_threshold = new LinkedHashMap();
		// Both maps are new objects, so callers holding the previous filtered map keep a snapshot
		// that is no longer updated.
		_hit_count_on_filtered_sequence = new LinkedHashMap();

		for (Iterator sit = _sequences.keySet().iterator(); sit.hasNext();) {

			Object seq_id = sit.next();
			Map ds_map = (Map) _sequences.get(seq_id);

			int feature_count = 0;

			Map filtered_dataset_map = new LinkedHashMap();

			for (Iterator dsit = ds_map.keySet().iterator(); dsit.hasNext();) {
				Object ds_id = dsit.next();

				// Throws IllegalArgumentException if the data set has no parameter record, which
				// ends the rebuild with the new maps only partly filled.
				double current_threshold = getThresholdForDataSet(ds_id);

				Map hit_map = (Map) ds_map.get(ds_id);

				Map filtered_hit_map = new LinkedHashMap();

				for (Iterator hitit = hit_map.keySet().iterator(); hitit
				.hasNext();) {
					Object hit_id = hitit.next();

					List hit_list = (List) hit_map.get(hit_id);

					ArrayList filtered_hit_list = new ArrayList();

					for (Iterator hcit = hit_list.iterator(); hcit.hasNext();) {
						HitContainer hc = (HitContainer) hcit.next();
						// Keeps hits whose score is at least the threshold; with threshold 2.0,
						// scores 2.0 and 3.5 stay and 1.9 is dropped.
						if (hc.getScore() >= current_threshold) {
							filtered_hit_list.add(hc);
							// Counts kept hits over all data sets of the sequence. The count is
							// stored only when the sequence keeps something, so getHitCount(true)
							// ignores sequences that are filtered out entirely.
							feature_count++;
						}
					}

					if (!filtered_hit_list.isEmpty()) {
						filtered_hit_map.put(hit_id, filtered_hit_list);
					}
				}
				if (!filtered_hit_map.isEmpty()) {
					filtered_dataset_map.put(ds_id, filtered_hit_map);
				}
			}
			if (!filtered_dataset_map.isEmpty()) {
				_sequences_filtered_with_threshold.put(seq_id,
						filtered_dataset_map);
				_hit_count_on_filtered_sequence.put(seq_id, new Integer(feature_count));
			}
		}

		return;
	}

	public double getMaxScoreForDataSet(Object ds_id) {
		DataSetParameter p = getDataSetParameter(ds_id);
		if(p == null) {
			throw new IllegalArgumentException("Unknown dataset id when getting max score" + ds_id);
		}
		return p.getMaxScore();
	}

	public double getMinScoreForDataSet(Object ds_id) {
		DataSetParameter p = getDataSetParameter(ds_id);
		if(p == null) {
			throw new IllegalArgumentException("Unknown dataset id when getting min score" + ds_id);
		}
		return p.getMinScore();
	}
	
	
	//
	// Additional methods to avoid using three attributes in clients that do not
	// need to care about thresholds.
	//

	public Collection getAllDataSets() {
		return getAllDataSets(false);
	}

	public Map getDataSetBySequence(Object seq_id) {
		return getDataSetBySequence(seq_id, false);
	}

	public Collection getDataSetNames() {
		return getDataSetNames(false);
	}

	public Collection getDataSetNames(Object seq_id) {
		return getDataSetNames(seq_id, false);
	}

	public Collection getHitIDs() {
		return getHitIDs(false);
	}

	public Collection getHitIDs(Object seq_id, Object ds_id) {
		return getHitIDs(seq_id, ds_id, false);
	}

	public Map getHitMap(Object seq_id, Object ds_id) {
		return getHitMap(seq_id, ds_id, false);
	}

	public Collection getHits(Object seq_id, Object ds_id, Object hit_id) {
		return getHits(seq_id, ds_id, hit_id, false);
	}
	public Map getFlattenedData(int flag) {
		return getFlattenedData(false,flag);
	}
	
	
	/**
	 * Uses the same pruning as the threshold copy, but by exact flag equality. The returned maps
	 * and lists are new, while the HitContainer objects are shared with the source.
	 */
	private Map copySequenceStructureFilterByTagValue(Map _seq, int tag) {
		Map ret = new LinkedHashMap();
		for (Iterator sit = _seq.keySet().iterator(); sit.hasNext();) {

			Object seq_id = sit.next();
			Map ds_map = (Map) _seq.get(seq_id);

			Map filtered_dataset_map = new LinkedHashMap();

			for (Iterator dsit = ds_map.keySet().iterator(); dsit.hasNext();) {
				Object ds_id = dsit.next();

				// Fails on data sets without registered parameters.
				getThresholdForDataSet(ds_id);

				Map hit_map = (Map) ds_map.get(ds_id);

				Map filtered_hit_map = new LinkedHashMap();

				for (Iterator hitit = hit_map.keySet().iterator(); hitit
				.hasNext();) {
					Object hit_id = hitit.next();

					List hit_list = (List) hit_map.get(hit_id);

					ArrayList filtered_hit_list = new ArrayList();

					for (Iterator hcit = hit_list.iterator(); hcit.hasNext();) {
						HitContainer hc = (HitContainer) hcit.next();
						if (hc.getFlag() == tag) {
							filtered_hit_list.add(hc);
						}
					}

					if (!filtered_hit_list.isEmpty()) {
						filtered_hit_map.put(hit_id, filtered_hit_list);
					}
				}
				if (!filtered_hit_map.isEmpty()) {
					filtered_dataset_map.put(ds_id, filtered_hit_map);
				}
			}
			if (!filtered_dataset_map.isEmpty()) {
				ret.put(seq_id, filtered_dataset_map);
			}
		}
		return ret;
		
	}
	
	public String getNucleotideSequence(Object seq_id) {
		return (String) _nucl_sequences.get(seq_id);
	}
	
	
	
	
	public boolean hasNucleotideSequence(Object seq_id) {
		// False both for unknown ids and for ids whose stored sequence is empty, such as a header
		// line followed directly by another header.
		if(_nucl_sequences.containsKey(seq_id) && (_nucl_sequences.get(seq_id).toString().length() > 0))
			return true;
		return false;
	}
	
	/*
	 * Reads a MFA file that is a nucleotide multiple alignment.
	 * 
	 * @see StorageContainerInterface#addMFAAnnotations(java.lang.String)
	 */
	public boolean addMFAAnnotations(String filename) {
		// Text before the first '>' line is collected but never stored, because header is still
		// null when the next header arrives.
		File file = new File(filename);
		String sequence = null;
		String header = null;
		

		if (file != null && file.canRead() && file.exists()) {
			
			
			try {
				
				FileReader fr = new FileReader(file);
				BufferedReader in = new BufferedReader(fr);
				String line;
	
				while ((line = in.readLine()) != null) {
					if(line.startsWith(">")) {
						
						
						// Saves the sequence built for the previous header before starting a new
						// one; a header that yields an empty token, for example a line holding
						// just '>', is never stored.
						if(header != null && header.length() > 0) {
							// Store previous sequence
							_nucl_sequences.put(header, sequence);
						}
						
						// The token is the text up to the first whitespace, with the leading '>'
						// removed; '>chr1 sample' gives 'chr1'.
						header = line.split("\\s")[0].substring(1); // cutting of > sign
						sequence = "";
						
						System.out.println("Sequence found: " + header);
						
					}
					else {
						// Lines are trimmed and upper-cased before joining, so 'acg ' and 'TT'
						// give 'ACGTT'.
						sequence += line.trim().toUpperCase();
					}
				}
				in.close();

				// Needed because the last sequence has no following header to trigger the store
				// inside the loop.
				if(header != null && header.length() > 0) {
					// Store last sequence
					_nucl_sequences.put(header, sequence);
				}
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
		
			} catch (IOException e) {
				e.printStackTrace();
			
			}
			
			
			
			// Also reached after a caught read error, so the file is recorded and true is returned
			// whenever the readability check passed.
			_loadedMFAfiles.add(filename);
			return true;
		}
		else {
			throw new IllegalStateException("Invalid file: " + filename);
		}
		
		
	}
	/**
	 * Returns a Collection of HitContainer objects representing annotations for the
	 * given sequence or null if no annotations have been loaded.
	 * 
	 *  @see StorageContainerInterface#getAnnotationsForSequence(java.lang.Object)
	 */
	public Collection getAnnotationsForSequence(Object seq_id) {
		return (Collection) _sequence_annotations.get(seq_id);
	}

	/**
	 * Marks the model changed without notifying; observers hear of it only at the next
	 * notifyObservers call, such as after a load or a threshold change.
	 */
	public void modelChanged() {
		setChanged();
	}




	static class CheckModelNotifyObserversTask extends TimerTask {

		/**
		 * The container passed in by the constructor when it schedules this task.
		 */
		final StorageContainer container;

		CheckModelNotifyObserversTask(StorageContainer container) {
			this.container = container;
		}

		public void run() {
		}
	}

	public boolean hasMFAFile(String filename) {
		return _loadedMFAfiles.contains(filename);
	}

	/**
	 * Returns an Collection of all hits in this storage container. 
	 */
	public Collection getHits() {
	
		// Collects every unfiltered HitContainer into a HashSet, so no order is kept.
		HashSet allhits = new HashSet();
		for(Iterator sit = _sequences.values().iterator() ; sit.hasNext() ;) {
			for(Iterator dsit = ((Map)sit.next()).values().iterator() ; dsit.hasNext() ;) {
				for(Iterator hitit = ((Map)dsit.next()).values().iterator() ; hitit.hasNext() ;) {
					allhits.addAll((List)hitit.next());
				}
			}
		}
		return allhits;
	}
	/**
	 * Returns an Collection of all regions on the given 
	 * sequences id. Returns null if there are no regions on
	 * the given sequence. 
	 */
	public Collection getHitsOnSequence(Object seq_id) {

		// Only _sequences is consulted, so annotations and thresholds play no part; a known
		// sequence yields its hits across all data sets.
		HashSet allhits = new HashSet();
		Map seq_map = (Map)_sequences.get(seq_id);
		if(seq_map==null)
			return null;
		for(Iterator dsit = (seq_map).values().iterator() ; dsit.hasNext() ;) {
			for(Iterator hitit = ((Map)dsit.next()).values().iterator() ; hitit.hasNext() ;) {
				allhits.addAll((List)hitit.next());
			}
		}
		return allhits;
	}
}

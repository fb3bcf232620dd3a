/*
 * Scans chosen sequences of a multi-FASTA file with a set of pattern strings read one per line,
 * then counts the resulting hits per fixed-size window. run loads the patterns and passes them to
 * scanMFAFileWithCollection. For each selected sequence, that method runs every pattern as a
 * regular expression, records each match as a HitContainer, and drops hits lying inside an earlier
 * hit whose name contains theirs. It then builds a per-window histogram. Other methods count hits
 * from the shared StorageContainer singleton by name or by name cluster in windows of 400.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConsoleRunnerMotifConcentration
{
	public void run() 
	{
		//-- load a set of patterns that have been found in the target sequences...
		System.out.println("Loading training data set...");
		// The patterns come back as a set, so duplicate lines count once; an unreadable file
		// yields an empty set after a printed stack trace.
		Collection target_hits = readPatternsFromFile("/home/jdoe/tmp/hox/main_hits_A9.pat");
		System.out.println("# targets read: " + target_hits.size());
		
		//-- read in a set of sequences and see if the motif names appear or not...
		
		scanMFAFileWithCollection(new File("/home/samba/sockeye/projects/labproject/INPUT/MLL_targets_null_gene_sets/mouse19_null_genes_151_to_175_20040407.mfa"), target_hits);
	}
	
	/**
	 * Each line is trimmed and kept only if non-empty; the HashSet loses file order and collapses
	 * repeats. On a missing or unreadable file the stack trace is printed and whatever was read so
	 * far is returned.
	 */
	public Collection readPatternsFromFile(String name)
	{
		HashSet s = new HashSet();
		try {
			BufferedReader br = new BufferedReader(new FileReader(name));
			String line;
			while ((line= br.readLine())!=null)
			{
				line = line.trim();
				if (line.length()>0)
				{
					s.add(line);
				}
			}
			br.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Writes each element's toString on its own newline-terminated line, replacing any existing
	 * file; I/O errors are printed, not thrown.
	 */
	public void writePatternsToFile(String name, Collection patterns)
	{
		try {
			FileWriter fw = new FileWriter(new File(name));
			Iterator it = patterns.iterator();
			while (it.hasNext())
			{
				fw.write(it.next().toString() + "\n");
			}
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits positions 0..seq_length-1 into seq_length/window whole windows and drops any shorter
	 * remainder, e.g. length 1000 with window 400 gives 2 windows, 0-399 and 400-799. A hit counts
	 * toward window i only if both ends lie inside it, so a hit crossing a boundary counts
	 * nowhere. Every window rescans all hits.
	 */
	public int[] getMotifCountHistogram(Collection hits, int seq_length, int window)
	{
		int num_windows = seq_length/window;
		int[] hist = new int[num_windows];
		
		System.out.println("Collecting number of windows: " +num_windows);
		
		for (int i=0;i<num_windows;i++)
		{
			ArrayList l = new ArrayList();
			hist[i]=0;
			Iterator it = hits.iterator();
			while (it.hasNext())
			{
				HitContainer hc = (HitContainer)it.next();
				if (hc.getStart()>=i*window && hc.getEnd()<=(i+1)*window-1)
				{
					l.add(hc.getName());
					hist[i]++;
				}
			}
			// A window with more than 300 hits has its hit names written to a file named by its
			// bounds, e.g. window 2 of width 400 gives pattern_800_1199.lst; 201 to 300 only
			// prints a marker.
			if (hist[i]>300)
			{
				System.out.println("*** Above 300 ***");
				writePatternsToFile("/home/jdoe/tmp/hox/trash/pattern_"+(i*window)+"_"+((i+1)*window-1)+".lst", l);
			}
			else
			{
				if (hist[i]>200)
				{
					System.out.println("--- Above 200 ---");
				}
			}
		}
		return hist;
	}
	
	/**
	 * @param hits must be a collection of objects of type HitContainer
	 * @return a collection of objects of type HitContainer with removed redundant hits
	 */
	public Collection removeRedundant(Collection hits)
	{
		HashSet to_delete = new HashSet();

		// Sorting with HitContainer's length comparator and then reversing fixes which hit plays
		// the containing role, since each hit is compared only against hits after it in the list.
		List clean_hits = new ArrayList(hits);
		Collections.sort(clean_hits,HitContainer.getLengthComparator());
		Collections.reverse(clean_hits);
		for (int index=0; index< clean_hits.size()-1; index++)
		{
			HitContainer long_hit = (HitContainer)clean_hits.get(index);
			for (int comp=index+1; comp<clean_hits.size(); comp++)
			{
				HitContainer short_hit = (HitContainer)clean_hits.get(comp);
				// A later hit is marked when its span lies within the earlier hit's span and its
				// name is a substring of the earlier name, e.g. AB at 5-6 inside XABY at 3-8. The
				// set ensures a hit inside several longer hits is marked once; removeAll then
				// drops every list element equal to a marked hit.
				if (
						long_hit.getStart()<=short_hit.getStart() 
						&& short_hit.getEnd()<=long_hit.getEnd()
						&& long_hit.getName().indexOf(short_hit.getName())>=0
						)
				{
					to_delete.add(short_hit);
				}
			}
		}
		System.out.println("Weeding out " + to_delete.size() + " redundant hits");
		clean_hits.removeAll(to_delete);
		return clean_hits;
	}
	
	/**
	 * Groups names by substring containment. Names are sorted longest first, and the longest
	 * remaining name becomes a seed. Every remaining name occurring inside the seed joins its
	 * cluster and leaves the pool. For ABCD, BC, XY this gives a cluster seeded by ABCD holding
	 * BC, then one seeded by XY. Each pass removes at least the seed, so the loop ends. One
	 * ArrayList per cluster is returned.
	 */
	public Collection getClustersOfMotifNameCollection(Collection c)
	{
		ArrayList l = new ArrayList();
		ArrayList sorted_motif_names = new ArrayList(c);

		
		// Collections.sort is stable, so names of equal length keep their input order.
		Collections.sort(sorted_motif_names, new StringLengthComparator());
		
		while (!sorted_motif_names.isEmpty())
		{
			ArrayList cluster = new ArrayList();
			String seed = sorted_motif_names.get(0).toString();
			cluster.add(seed);
			Iterator mn_it = sorted_motif_names.iterator();
			while (mn_it.hasNext())
			{
				String hn = mn_it.next().toString();
				if (seed.indexOf(hn)>=0)
				{
					cluster.add(hn);
				}
			}
			//-- now remove the cluster members from the input collection
			sorted_motif_names.removeAll(cluster);
			l.add(cluster);
		}
		return l;
	}
	
	/**
	 * Uses a fixed 50 windows of 400 positions covering 0-19999, whatever the sequence length;
	 * each score is the number of stored hits on seq_id lying fully in the window whose name is in
	 * some cluster of c.
	 */
	public int[] getMotifCountHistogramForMotifNameClusters(Object seq_id, Collection c)
	{
		int num_windows = 50;
		int[] win_scores = new int[num_windows];
		System.out.println("Histogram (cluster version) for seq: "+seq_id.toString());

		Collection hits = StorageContainer.getInstance().getHitsOnSequence(seq_id);
		
		
		for (int i=0;i<num_windows;i++)
		{
			win_scores[i] = this.countClustersInWindow(hits, c, i*400,(i+1)*400-1);
			System.out.println(i+" ; "+win_scores[i]);
		}
		return win_scores;
	}
	
	public void scanMFAFileWithCollection(File mfa, Collection teires_patterns)
	{
		String[] seqs = getSequenceNamesFromMFA(mfa);
		
		//-- for each sequence, find hits then count how many hits are in this region
		for (int s=0; s<seqs.length; s++)
		{
			// Only headers containing this fixed substring are processed; every other sequence in
			// the file is skipped.
			if (
					seqs[s].indexOf("50565")!=-1
				)
			{
				// Each call rereads the file from the top to find this header.
				String sequence = getSequenceStringFromMFA(mfa, seqs[s]);
				System.out.println("\n====== "+seqs[s]+" ======");
				System.out.println(seqs[s] + " has length: " +sequence.length());
				
				Collection scanned_hits = scanWithTeiresiasPatternCollection(teires_patterns, sequence);
				System.out.println("Scanned " + scanned_hits.size() + " in total");

				System.out.println("Shrinking clusters of redundant hits...");
				// Redundant hits are removed before the histogram, so nested matches of shorter
				// patterns are not counted in addition to the longer match containing them.
				scanned_hits = this.removeRedundant(scanned_hits);
				System.out.println("Now there are" + scanned_hits.size() + " in total left");
				
				int[] hist = getMotifCountHistogram(scanned_hits, sequence.length(), 400);
				
				// Keeps the first whitespace-delimited token of the header, e.g. "seqA extra
				// words" gives "seqA".
				String seq_name_tmp = (seqs[s].split("\\s+"))[0];
				
				String seq_name_hist_file = seq_name_tmp+".hist";
				
				System.out.println("======> "+hist.length);
			}
		}
	}
	
	/**
	 * Counts hits fully inside start..end whose name occurs in at least one cluster. The labelled
	 * continue moves on to the next hit at the first matching cluster, so a hit whose name is in
	 * several clusters is counted once.
	 */
	public int countClustersInWindow(Collection hits, Collection clusters, int start, int end)
	{
		int count = 0;
		Iterator it = hits.iterator();
		l1:
		while (it.hasNext())
		{
			HitContainer hc = (HitContainer)it.next();
			if (hc.getStart()>=start && hc.getEnd()<=end)
			{
				Iterator c_it = clusters.iterator();
				while (c_it.hasNext())
				{
					if (((Collection)c_it.next()).contains(hc.getName()))
					{
						count++;
						continue l1;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Same fixed 50 windows of 400 as the cluster version, but a hit counts only when its name is
	 * directly in c; scores above 300 or above 200 print a marker with the sequence id.
	 */
	public int[] getMotifCountHistogramForMotifNameCollection(Object seq_id, Collection c)
	{
		int num_windows = 50;
		int[] win_scores = new int[num_windows];
		System.out.println("Histogram for seq: "+seq_id.toString());
		Collection hits = StorageContainer.getInstance().getHitsOnSequence(seq_id);

		for (int i=0;i<num_windows;i++)
		{
			win_scores[i] = this.countMotifsInWindow(hits, c, i*400,(i+1)*400-1);
			if (win_scores[i]>300)
			{
				System.out.println("*** Above 300: " +seq_id.toString());
			}
			else
			{
				if (win_scores[i]>200)
				{
					System.out.println("--- Above 200: " +seq_id.toString());
				}
			}			
		}
		return win_scores;
	}
	
	/**
	 * mcol.contains uses equals on the name, so a HashSet of strings keeps each check constant
	 * time.
	 */
	public int countMotifsInWindow(Collection hits, Collection mcol, int start, int end)
	{
		int count = 0;
		Iterator it = hits.iterator();
		while (it.hasNext())
		{
			HitContainer hc = (HitContainer)it.next();
			if (hc.getStart()>=start && hc.getEnd()<=end && mcol.contains(hc.getName()))
			{
				count++;
			}
		}
		return count;
	}
		
	/**
	 * Returns distinct hit names, not hit objects, for stored hits fully within start..end whose
	 * sequence id equals seq_id.
	 */
	public Collection getHitIDsInRegion(String seq_id, int start, int end)
	{
		Collection allhits = new HashSet();
		Collection hits = StorageContainer.getInstance().getHits();
		Iterator it = hits.iterator();
		while (it.hasNext())
		{
			HitContainer hc = (HitContainer)it.next();
			if (hc.getStart()>=start && hc.getEnd()<=end && seq_id.equals(hc.getSequenceId()))
			{
				allhits.add(hc.getName());
			}
		}
		return allhits;
	}
	
	
	//=== file splitter methods needed for hist generation
	private String[] getSequenceNamesFromMFA(File mfa)
	{
		//-- read all sequence names into an array
		List n = new ArrayList(0);
		if (mfa != null && mfa.canRead() && mfa.exists())
		{
			try {
				FileReader fr = new FileReader(mfa);
				BufferedReader in = new BufferedReader(fr);
				
				String line;
				while ((line=in.readLine())!=null)
				{
					if (line.startsWith(">"))
					{
						n.add(line.substring(1));
					}
				}
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return (String[])n.toArray(new String[n.size()]);
		}
		else
		{
			throw new IllegalStateException("Invalid file: " + mfa.getName());
		}
	}
	
	/**
	 * Looks for a line exactly equal to '>' plus seq_name, then joins every following line up to
	 * the next header or end of file and upper-cases the result. Line breaks are dropped. A name
	 * with no matching header gives an empty string, because the first loop consumes the whole
	 * file.
	 */
	private String getSequenceStringFromMFA(File mfa, String seq_name)
	{
		String seq = new String();
		if (mfa != null && mfa.canRead() && mfa.exists())
		{
			FileReader fr;
			try {
				fr = new FileReader(mfa);
				BufferedReader in = new BufferedReader(fr);
				
				//-- skip all lines until we are at the defline
				String line;
				// All the work is in the condition, which consumes lines up to and including the
				// matching header.
				while ((line=in.readLine())!=null && !line.equals(">"+seq_name))
				{
					//-- now we should be at the correct seq def line
				}
				while ((line=in.readLine())!=null && !line.startsWith(">"))
				{
					seq += line;
				}
				in.close();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			throw new IllegalStateException("Invalid file: " + mfa.getName());
		}
		return seq.toUpperCase();
	}
	
	/**
	 * Each pattern is upper-cased and compiled as a Java regular expression, then applied to the
	 * upper-cased sequence. Each match becomes a hit with 1-based start m.start()+1 and end
	 * m.start()+pattern.length(), so the end comes from the pattern text length rather than the
	 * match length. The first two constructor arguments get the fixed string "scan".
	 */
	private Collection scanWithTeiresiasPatternCollection(Collection c, String seq)
	{
		Collection hits = new ArrayList();
		String dummy = "scan"; 
		Iterator pattern_it = c.iterator();
		while (pattern_it.hasNext())
		{
			String pattern = pattern_it.next().toString().toUpperCase();
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(seq);
			
			// Restarting find one past the previous start reports overlapping matches: AA in AAAA
			// matches at 0, 1 and 2, giving hits 1-2, 2-3 and 3-4; find(3) then fails.
			for (int index=0; m.find(index); index=m.start()+1)
			{
				hits.add(new HitContainer(dummy, dummy, pattern, (m.start()+1), (m.start()+pattern.length()), 0.0, 1));
			}
		}
		System.out.println("=== ALL DONE ===");
		return hits;
	}
	
	public static void main(String[] args) 
	{
		ConsoleRunnerMotifConcentration mtc = new ConsoleRunnerMotifConcentration();
		mtc.run();
	}
	
	/**
	 * Orders by toString length, longest first: for a 5-char and a 3-char string, i2.compareTo(i1)
	 * is positive, so the 5-char one sorts first. As an inner class it needs an enclosing
	 * instance.
	 */
	class StringLengthComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Integer i1 = new Integer(o1.toString().length());
			Integer i2 = new Integer(o2.toString().length());
			return  i2.compareTo(i1);
		}
	}
	
}

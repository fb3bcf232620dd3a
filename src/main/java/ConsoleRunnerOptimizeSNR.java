/*
 * Collects the names of stored hits in one fixed region and evaluates signal-to-noise on many
 * subsets of them in parallel. run loads the sequence and a hit data file into the
 * StorageContainer singleton and gathers the region's hit names into target_hits. It then
 * repeatedly takes a subset from getNextSubset and starts a ThreadedSignal2NoiseRatioCalculator on
 * a free slot of 40, polling once a second. getNextSubset keeps its position in _indices_to_delete
 * across calls.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Loads a motif set and a selected input sequence and starts signal-to-noise
 * calculations on subsets of the hits in a region
 *
 */
public class ConsoleRunnerOptimizeSNR 
{
	/**
	 * Number of worker slots; a slot is reused once its thread has finished.
	 */
	final int _num_threads = 40;
	Collection target_hits;
	/**
	 * Subset cursor: entries before the first -1 are list positions removed from a copy of
	 * target_hits; all entries start at -1.
	 */
	int[] _indices_to_delete;
	
	public void run()
	{
		//-- load the input sequence
		File mfa = new File("/home/samba/sockeye/projects/labproject/INPUT/MLL_targets/jsmith_known_mll_targets_20040401_10up_10dn.mfa");
		String sequence = getSequenceStringFromMFA(mfa, "ENSMUSG00000001657(HOXC8)(+)");
		System.out.println("Sequence found with length: " + sequence.length());
		
		StorageContainer.getInstance().addDataFromFile("/home/jdoe/tmp/hox/teires_hoxa9.gmm", false);
		
		System.out.println("Building model");
		// This class's getHitIDsInRegion ignores seq_id, so hits from every stored sequence with
		// both ends in 9900..10300 are taken.
		target_hits = getHitIDsInRegion("", 9900,10300);
		System.out.println("Starting off with #hits: "+target_hits.size());
		_indices_to_delete = new int[target_hits.size()];
		Arrays.fill(_indices_to_delete, -1);
		
		Thread[] mythreads = new Thread[_num_threads];
		Arrays.fill(mythreads,null);
		Collection s = getNextSubset();
		l1:
		while (true)
		{
			for (int i=0; i<mythreads.length; i++)
			{
				// An empty or finished slot gets a new thread, and the next subset is fetched
				// right after; a null subset breaks out of run while started threads may still be
				// running.
				if (mythreads[i]==null || !mythreads[i].isAlive())
				{
					mythreads[i] = new ThreadedSignal2NoiseRatioCalculator(sequence, s);
					mythreads[i].start();
					s = getNextSubset();
					if (s==null)
					{
						break l1;
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the lines after the header equal to '>' plus seq_name up to the next header, joined
	 * and upper-cased; an absent name gives an empty string.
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
	 * Copies target_hits and removes the stored positions in order up to the first -1; each
	 * removal shifts later elements, so positions refer to the already shortened list. The
	 * positions then advance like a counter, and null is returned once every entry has rolled
	 * over. With three hits, the first calls return the full list, then the list without element
	 * 0, then without element 1.
	 */
	public Collection getNextSubset()
	{
		int num_to_delete = 0;
		ArrayList l = new ArrayList(target_hits);

		//-- first delete the current computer hits
		for (num_to_delete=0; num_to_delete<_indices_to_delete.length && _indices_to_delete[num_to_delete]!=-1; num_to_delete++)
		{
			l.remove((_indices_to_delete[num_to_delete]));
			System.out.print(_indices_to_delete[num_to_delete]+" ");
		}
		System.out.println();
		
		//-- after this, make sure the next subset will be returned, as this is a ntuple with n-1 elements and indices
		int index=0;
		do
		{
			// An entry that has reached target_hits.size()-index-1 resets to 0 and carries into
			// the next entry; otherwise it is incremented and the list built above is returned.
			if (_indices_to_delete[index]==target_hits.size()-index-1)
			{
				_indices_to_delete[index]=0;
				index++;
			}
			else
			{
				_indices_to_delete[index]++;
				return l;
			}
		}
		while (index!=_indices_to_delete.length);
		return null;
	}
	
	/**
	 * seq_id is not consulted; names of all stored hits lying fully within start..end are
	 * returned, with duplicates collapsed by the HashSet.
	 */
	public Collection getHitIDsInRegion(String seq_id, int start, int end)
	{
		Collection allhits = new HashSet();
		Collection hits = StorageContainer.getInstance().getHits();
		Iterator it = hits.iterator();
		while (it.hasNext())
		{
			HitContainer hc = (HitContainer)it.next();
			if (hc.getStart()>=start && hc.getEnd()<=end)
			{
				allhits.add(hc.getName());
			}
		}
		return allhits;
	}	
	
	public static void main(String[] args) 
	{
		ConsoleRunnerOptimizeSNR o = new ConsoleRunnerOptimizeSNR();
		o.run();
	}	
}

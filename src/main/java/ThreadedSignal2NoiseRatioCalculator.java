import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadedSignal2NoiseRatioCalculator extends Thread
{

    private static String _output_folder = "/home/user/tmp/hox/TRAINING/";

    /**
     * This counter is shared by all instances and guarded by the class lock in setCycle, so each
     * instance gets a distinct cycle number for its output file names.
     */
    private static int _global_cycle_counter = 0;

    private int _cycle; // to recognize the output

    /**
     * This is shared across threads and is only read or written under the class lock in
     * checkSNRatio.
     */
    private static double _max_sn_ratio;

    private String _seq_ref;

    private Collection _hit_patterns;


    public ThreadedSignal2NoiseRatioCalculator(String seq, Collection hit_pattern)
    {

        _seq_ref = seq;
        _hit_patterns = hit_pattern;
        setCycle();
        
    }

    private void setCycle()
    {
        // the counter is shared by all instances
        synchronized (ThreadedSignal2NoiseRatioCalculator.class)
        {
            _cycle = _global_cycle_counter++;
        }
    }

    public void run()
    {
        
        // The steps run in order: scan, drop redundant hits, then count per window. The histogram
        // therefore counts only hits that survive the redundancy pass.
        Collection scanned_hits = scanWithTeiresiasPatternCollection(_hit_patterns, _seq_ref);
        System.out.println("Scanned "+scanned_hits.size()+" in total");
        System.out.println("Shrinking clusters of redundant hits...");
        scanned_hits = removeRedundant(scanned_hits);
        System.out.println("Now there are"+scanned_hits.size()+" in total left");
        // Windows are 400 long; a sequence of 1000 gives 2 windows, and the last 200 positions are
        // not counted.
        int[] hist = getMotifCountHistogram(scanned_hits, _seq_ref.length(), 400);

        writeResults(hist);

    }

    private void writeResults(int[] hist)
    {
        try
        {
        FileWriter hit_file = new FileWriter(new File(_output_folder+"PatternsForCycle."+_cycle));
        FileWriter stat_file = new FileWriter(new File(_output_folder+"StatsForCycle."+_cycle));
        // for each cycle, write the pattern set out
        Iterator it = _hit_patterns.iterator();
        while (it.hasNext())
        {
             hit_file.write(it.next().toString()+"\n");
        }
        hit_file.close();

        // The raw histogram is written before Arrays.sort, because the sort reorders the same
        // array in place.
        stat_file.write("# Histogram values\n");
        for (int i=0; i<hist.length;i++)
        {
             stat_file.write(hist[i]+" ");
        }
        stat_file.write("\n");

        // figure out sig to noise ratio
        Arrays.sort(hist); // sorts in ascending order
        int max = hist[hist.length -1];
        // This takes the upper middle element: length 5 gives index 2, and length 4 also gives
        // index 2.
        int median = hist[hist.length/2];
        double snr =  (double) max / (double) median;
        System.out.println("Cycle ("+_cycle+"): Signal ("+max+") to noise ("+median+") ratio is: "+snr);

        // The shared maximum is updated before the stats are written, so it reflects every cycle
        // that reaches this point.
        checkSNRatio(snr);
        stat_file.write("# Max value\n");
        stat_file.write(max+"\n");
        stat_file.write("# Median value\n");
        stat_file.write(median+"\n");
        stat_file.write("# SNR\n");
        stat_file.write(snr+"\n");

        stat_file.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void checkSNRatio(double snr)
    {
        // the maximum is shared by all running instances
        synchronized (ThreadedSignal2NoiseRatioCalculator.class)
        {
            if (snr > _max_sn_ratio)
            {
                System.out.println("Cycle ("+_cycle+"): new max sn ratio: "+snr);
                _max_sn_ratio = snr;
            }
        }

    }

    /**
     * Windows are fixed, back to back and do not overlap; a hit that crosses a window border is
     * counted in none of them.
     */
    private int[] getMotifCountHistogram(Collection hits, int seq_length, int window)
    {
        // devide evert thing into subwindows and count the hits for each of them
        int num_windows = seq_length / window;

        int[] hist = new int[num_windows];

        System.out.println("Collecting number of windows: "+num_windows);

        for (int i=0;i< num_windows;i++)
        {
            hist[i] = 0;
            Iterator it = hits.iterator();
            while (it.hasNext())
            {
                HitContainer hc = (HitContainer) it.next();
                // count all hits that lie entirely within this window
                if ((hc.getStart() >= (window*i)) && (hc.getEnd() <= (window*(i+1))-1))
                {
                    hist[i]++;
                }
            }
        }
        return hist;
    }

    private Collection removeRedundant(Collection hits)
    {
        HashSet to_delete = new HashSet();
        ArrayList clean_hits = new ArrayList(hits);

        // Sorting by length and then reversing puts the longest hits first, so each hit is
        // compared only against hits no longer than itself.
        Collections.sort(clean_hits, HitContainer.getLengthComparator());
        Collections.reverse(clean_hits);
        // for each hit,
        //      for each hit that comes after, if it lies within the span of the first one
        //          if it is a sub string of the larger one
        //              mark it for deletion

        for (int index = 0; index < clean_hits.size() - 1; index++)
        {
            HitContainer long_hit = (HitContainer) clean_hits.get(index);
            for (int comp = index + 1; comp < clean_hits.size(); comp++)
            {
                HitContainer short_hit = (HitContainer) clean_hits.get(comp);
                // A hit is dropped only if it lies within the longer hit's span and its name is a
                // substring of the longer hit's name.
                if ((long_hit.getStart() <= short_hit.getStart()) && (short_hit.getEnd() <= long_hit.getEnd()))
                {
                    // check whether the smaller hit is a sub string of the larger one


                    if (long_hit.getName().indexOf(short_hit.getName()) >= 0)
                    {
                        to_delete.add(short_hit);
                    }

                }
            }

        }
        // Deletion is deferred to this point so that indices stay stable while looping.
        clean_hits.removeAll(to_delete);

        return clean_hits;
    }

    private Collection scanWithTeiresiasPatternCollection(Collection c, String seq)
    {
        /*
         * Scan the given sequence for every pattern of the collection
         * We do the scanning here to get the hits with pattern traits...
         */

        Collection hits = new ArrayList();

        String dummy = "scan";
        Iterator pattern_it = c.iterator();
        while (pattern_it.hasNext())
        {
            // The patterns are uppercased but the sequence is not, so lowercase bases in the
            // sequence do not match.
            String pattern = pattern_it.next().toString().toUpperCase();
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(seq);
            int index = 0;
            while (m.find(index))
            {
                hits.add(new HitContainer(dummy, dummy, pattern, m.start() + 1, m.start() + pattern.length(),0 , 1));
                // Restarting at the previous match start plus 1 lets matches overlap, so "AA" in
                // "AAA" yields hits at 1 and 2. Hit positions are 1-based.
                index = m.start() + 1;
            }
        }

        return hits;
    }

}

/*
 * Checks two parts of the SNR optimisation: the order in which the runner hands out subsets of hit
 * names, and what a threaded calculator writes for one pattern. The calculator writes into a fixed
 * directory, under file names that end in its cycle number.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ConsoleRunnerOptimizeSNRTest
{

    /** C2: the subsets start with all hit names, then leave out one name after another, and end. */
    @Test
    public void subsetsStartWithAllNamesAndEnd()
    {
        ConsoleRunnerOptimizeSNR runner = new ConsoleRunnerOptimizeSNR();
        runner.target_hits = Arrays.asList(new String[] {"a", "b", "c"});
        // The removal indices get one slot per name, all -1, before the first subset is requested.
        runner._indices_to_delete = new int[3];
        Arrays.fill(runner._indices_to_delete, -1);

        assertEquals("[a, b, c]", runner.getNextSubset().toString());
        assertEquals("[b, c]", runner.getNextSubset().toString());
        assertEquals("[a, c]", runner.getNextSubset().toString());
        assertEquals("[a, b]", runner.getNextSubset().toString());
        int more = 0;
        while (runner.getNextSubset() != null)
            more++;
        // Four subsets are checked one by one and 11 more must follow before null, so three names
        // give 15 subsets in all.
        assertEquals(11, more);
    }

    /** C2: a calculator writes its pattern set and the histogram, max, median and SNR. */
    @Test(timeout = 60000)
    public void calculatorWritesPatternsAndStatistics() throws Exception
    {
        // The directory is created first so that the calculator has somewhere to write.
        new File("/home/user/tmp/hox/TRAINING/").mkdirs();
        String seq = "ACGT" + "T".repeat(50) + "ACGT" + "T".repeat(50) + "ACGT" + "T".repeat(288)
                + "ACGT" + "T".repeat(396) + "ACGT" + "T".repeat(396);
        ThreadedSignal2NoiseRatioCalculator calc = new ThreadedSignal2NoiseRatioCalculator(seq, new ArrayList(Collections.singleton("acgt")));
        // The cycle number is private, so it is read by reflection; both output file names end in
        // it.
        Field cycle = ThreadedSignal2NoiseRatioCalculator.class.getDeclaredField("_cycle");
        cycle.setAccessible(true);
        String n = String.valueOf(cycle.getInt(calc));
        File patterns = new File("/home/user/tmp/hox/TRAINING/PatternsForCycle." + n);
        File stats = new File("/home/user/tmp/hox/TRAINING/StatsForCycle." + n);
        // Stale files from an earlier run are deleted so that the assertions read only this run's
        // output.
        patterns.delete();
        stats.delete();

        calc.start();
        // Joining waits until the thread has finished writing both files.
        calc.join();

        assertEquals("[acgt]", Files.readAllLines(patterns.toPath()).toString());
        // The five ACGT starts lie at 0, 54, 108, 400 and 800 in 1200 bases, which gives counts 3
        // 1 1 per 400 bases; 3.0 is the max 3 over the median 1.
        assertEquals("[# Histogram values, 3 1 1 , # Max value, 3, # Median value, 1, # SNR, 3.0]",
                Files.readAllLines(stats.toPath()).toString());
    }
}

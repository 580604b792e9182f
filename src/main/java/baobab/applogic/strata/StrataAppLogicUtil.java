/*
 * Enumerates strata partitions of a signed permutation's sorting scenarios by a depth-first search
 * over cycle-splitting reversals, writing progress to the inherited log and results to a "summary"
 * file in the work directory. enumerateStrata seeds the search with an empty Strata and an empty
 * StrataSortedSet, and allReversions then applies each candidate reversal in place, recurses, and
 * reverts it again. A partition is kept when the permutation becomes sorted with a complete
 * strata. A table keyed by strata suffixes records the first positions already found, so later
 * branches skip first positions that would repeat a known partition.
 */
package baobab.applogic.strata;

import baobab.applogic.AppLogicUtil;
import baobab.bio.permutation.BPGraphPoint;
import baobab.bio.permutation.SignedBPGraphReversalBlock;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.bio.permutation.SignedPermutationBPGraphReversalFilter;
import baobab.bio.permutation.strata.Strata;
import baobab.bio.permutation.strata.StrataSortedSet;
import baobab.util.Util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A utility class that works as a facade for the Strata framework.
 * 
 */
public class StrataAppLogicUtil extends AppLogicUtil {

    /**
     * Progress is logged only when successes plus failures is a multiple of this, so a long search
     * writes one line per million outcomes.
     */
    static final int LOG_STEP = 1000000;

    /**
     * Summary writer; stays null if the file could not be opened, and then output does nothing.
     */
    private BufferedWriter output;

    /**
     * Constructs a strata utility object that writes its log and summary output files into the given directory.
     * 
     * @param outputDir the directory where the input file exists, and the output should be generated.   	 
     * @param permutation the name (identifier) of the current permutation.
     * @param permutationId the id of the current permutation.
     */
    public StrataAppLogicUtil(String outputDir, String permutation, String permutationId) {
        // The parent constructor runs first and creates the work directory, so the summary file
        // below can be opened in a directory that did not exist before.
        super(outputDir, permutation, permutationId);
        try {
            // Unlike the log, an existing summary file is not rotated; FileWriter truncates it.
            output = new BufferedWriter(new FileWriter(workDir + "/" + "summary"));
        } catch (IOException ioe) {
            System.err.println("Err: the summary file can't be opened: " + ioe.getMessage());
        }
    }

    /**
     * Each message is flushed at once, so the summary is readable while a long search is still
     * running.
     */
    void output(String message) {
        if (output == null)
            return;
        try {
            output.write(message);
            output.newLine();
            output.flush();
        } catch (IOException e) { /* Operation failed. */
        }
    }

    @Override
    public void close() {
        // Closes the log first, then the summary; each close is skipped when its writer was never
        // opened.
        super.close();
        if (output == null)
            return;
        try {
            output.close();
        } catch (IOException e) {}
    }

    @SuppressWarnings("unused")
    public StrataSortedSet enumerateStrata(SignedPermutationBPGraph permutation, int reversalDistance, int strataNum) {
        String permStr = permutation.getFormatter().getIndexedCycledString();
        output(permStr);
        output("\nReversal distance: " + reversalDistance);
        output("\nNumber of expected strata:" + strataNum);
        String initialDate = Util.currentTimeStamp();
        output("\nInitial date: " + initialDate + "\n");
        // The expected number of partitions sizes both the result set and the starting strata,
        // which has no positions yet.
        StrataSortedSet strataSet = new StrataSortedSet(strataNum);
        Strata firstStrata = new Strata(strataNum);
        try {
            // Maps a strata key to the set of first positions of complete strata already found
            // with that key; it is shared by the whole recursion.
            Hashtable<Strata, TreeSet<Integer>> useTable = new Hashtable<Strata, TreeSet<Integer>>();
            int[] result = allReversions(permutation, reversalDistance, 0, firstStrata, strataSet, 0, 0, useTable);
            output(strataSet.toString());
            output("");
            output("[Successes = " + result[0] + "; Failures = " + result[1] + "]");
            output("");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        output("\n" + "Initial date: " + initialDate);
        output("> Final date: " + Util.currentTimeStamp() + "\n");
        return strataSet;
    }

    /**
     * Returns the running counts {successes, failures}; the incoming counts are carried through
     * every recursive call, so the top-level result totals the whole search.
     */
    private int[] allReversions(SignedPermutationBPGraph permutation, int reversalDistance, int performedReversals, Strata currentStrata, StrataSortedSet strataSet, int successes, int failures, Hashtable<Strata, TreeSet<Integer>> useTable) throws Throwable {
        int[] result = { successes, failures };
        // A branch reaching a partition already in the set is cut short and counted as a failure,
        // even if the permutation is not sorted yet.
        if (strataSet.contains(currentStrata)) {
            ++result[1];
            if ((result[0] + result[1]) % LOG_STEP == 0) {
                log("This strata partition (" + currentStrata + ") is already validated [successes = " + result[0] + "; failures = " + result[1] + "]");
            }
            return result;
        }
        if (permutation.isSorted()) {
            if (currentStrata.isComplete()) {
                ++result[0];
                if ((result[0] + result[1]) % LOG_STEP == 0) {
                    log("Successfuly sorted! [successes = " + result[0] + "; failures = " + result[1] + "]");
                }
                if (strataSet.addStrata(currentStrata)) {
                    log("New strata: " + currentStrata.toString());
                    // Only newly added strata are indexed, under the suffix of all but one
                    // position, with the first position as the value.
                    Strata key = currentStrata.suffix(currentStrata.size() - 1);
                    Integer value = new Integer(currentStrata.firstPosition());
                    Strata validKey = getTableKey(key, useTable);
                    if (validKey != null) {
                        TreeSet<Integer> values = useTable.get(validKey);
                        values.add(value);
                    } else {
                        TreeSet<Integer> values = new TreeSet<Integer>();
                        values.add(value);
                        useTable.put(key, values);
                    }
                }
            } else {
                ++result[1];
                if ((result[0] + result[1]) % LOG_STEP == 0) {
                    log("Sorted, but with no valid strata partition... [successes = " + result[0] + "; failures = " + result[1] + "]");
                }
            }

            return result;
        }

        // Not sorted within the reversal budget: counted as a failure and reported on standard
        // error.
        if (performedReversals >= reversalDistance) {
            String errMessage = "Err: The number of performed reversals has exceeded the reversal distance. (" + Util.currentTimeStamp() + ")";
            System.err.println(errMessage);
            log("** " + errMessage);
            ++result[1];
            if ((result[0] + result[1]) % LOG_STEP == 0) {
                log("Err: The number of performed reversals has exceeded the reversal distance... [successes = " + result[0] + "; failures = " + result[1] + "]");
            }
            return result;
        }

        SignedPermutationBPGraphReversalFilter filter = permutation.getReversalFilter();
        TreeSet<SignedBPGraphReversalBlock> nextInnerReversals = new TreeSet<SignedBPGraphReversalBlock>();
        TreeSet<SignedBPGraphReversalBlock> nextStrataReversals = new TreeSet<SignedBPGraphReversalBlock>();
        if (currentStrata.isComplete()) {
            // Any reversals are valid. No optimizations are needed!
            Vector<int[]> intervals = new Vector<int[]>();
            // When the strata is complete the whole permutation, positions 1 to size+1, is open to
            // reversals.
            int[] interval = { 1, permutation.size() + 1 };
            intervals.add(interval);
            nextInnerReversals = filter.getCycleSplittingReversalsWithinIntervals(intervals);
        } else {
            if (!currentStrata.isEmpty()) {
                // The first position of the next partition lies between a
                // minimum, derived from the number of partitions still missing
                // (shifted past adjacencies), and the position right before
                // the first position of the current strata.

                int expectedStrataNum = currentStrata.getExpectedNumberOfPartitions();
                int strataNum = currentStrata.getNumberOfPartitions();
                // With 5 expected and 2 present partitions the minimum is 4; each adjacency found
                // at points 2 up to the minimum raises it by one, and the loop bound grows with
                // it, so those points are checked too.
                int minFirstPosition = expectedStrataNum - strataNum + 1;
                for (int i = 2; i <= minFirstPosition; ++i) {
                    BPGraphPoint p = permutation.getPointAt(i);
                    if (p.isAdjacency())
                        ++minFirstPosition;
                }
                int maxFirstPosition = currentStrata.firstPosition() - 1;
                // A minimum of 1 leaves only position 1, which completes the strata.
                if (minFirstPosition == 1) {
                    maxFirstPosition = 1; // Only position 1 is valid!
                }

                // New partition reversals must end at or after the current first position.
                int[] endPositionInterval = { currentStrata.firstPosition(), permutation.size() + 1 };
                TreeSet<Integer> breakStrataSearch = null;

                // The table is consulted only when one more partition would leave the strata one
                // short of its expected size.
                if (currentStrata.size() == currentStrata.getExpectedNumberOfPartitions() - 2) {
                    Strata key = getTableKey(currentStrata, useTable);
                    if (key != null) {
                        breakStrataSearch = useTable.get(key);
                    }
                }

                if (breakStrataSearch != null) {
                    // Skip first positions already used by known strata with the same suffix
                    int lastStart = minFirstPosition;
                    for (Iterator<Integer> it = breakStrataSearch.iterator(); it.hasNext();) {
                        int usePos = it.next().intValue();

                        // The used positions come in ascending order and split the first-position
                        // range around them; with range 2..6 and used {3, 5}, reversals start in
                        // 2..2, 4..4 and 6..6.
                        if (usePos >= lastStart && usePos <= maxFirstPosition) {
                            int[] firstPositionInterval = { lastStart, usePos - 1 };
                            TreeSet<SignedBPGraphReversalBlock> partNextStrataReversals = filter.getCycleSplittingReversalsBetweenIntervals(firstPositionInterval,
                                                                                                                                            endPositionInterval);
                            nextStrataReversals.addAll(partNextStrataReversals);

                            lastStart = usePos + 1;
                        }
                    }

                    // Adds the tail of the range after the last used position.
                    if (lastStart <= maxFirstPosition) {
                        int[] firstPositionInterval = { lastStart, maxFirstPosition };
                        TreeSet<SignedBPGraphReversalBlock> partNextStrataReversals = filter.getCycleSplittingReversalsBetweenIntervals(firstPositionInterval,
                                                                                                                                        endPositionInterval);
                        nextStrataReversals.addAll(partNextStrataReversals);
                    }
                } else {
                    int[] firstPositionInterval = { minFirstPosition, maxFirstPosition };
                    nextStrataReversals = filter.getCycleSplittingReversalsBetweenIntervals(firstPositionInterval, endPositionInterval);
                }

                // Reversals inside the current partitions are allowed only while the minimum first
                // position stays below the remaining reversal budget minus one.
                if (minFirstPosition < reversalDistance - performedReversals - 1) {
                    Vector<int[]> intervals = new Vector<int[]>();
                    int[] interval = { currentStrata.firstPosition(),
                            permutation.size() + 1 };
                    intervals.add(interval);
                    nextInnerReversals = filter.getCycleSplittingReversalsWithinIntervals(intervals);
                }

            } else {
                // Empty strata: the first partition may start anywhere from the
                // expected number of partitions up to the end of the permutation.
                int[] firstPositionInterval = { currentStrata.getExpectedNumberOfPartitions(), permutation.size() };
                // The first partition's reversals must end exactly at size+1.
                int[] endPositionInterval = { permutation.size() + 1, permutation.size() + 1 };
                nextStrataReversals = filter.getCycleSplittingReversalsBetweenIntervals(firstPositionInterval, endPositionInterval);

            }
        }

        // A branch with no candidate reversal is a dead end and counts as a failure.
        if (nextInnerReversals.isEmpty() && nextStrataReversals.isEmpty()) {
            ++result[1];
            if ((result[0] + result[1]) % LOG_STEP == 0) {
                log("Impossible to continue (" + currentStrata + ")... [successes = " + result[0] + "; failures = " + result[1] + "]");
            }
            return result;
        }

        // Partition reversals are tried from the highest start position down.
        for (Iterator<SignedBPGraphReversalBlock> it = nextStrataReversals.descendingIterator(); it.hasNext();) {
            SignedBPGraphReversalBlock rev = it.next();
            permutation.revert(rev);
            // Each branch gets its own copy, so positions added here do not leak into sibling
            // branches.
            Strata nextStrata = new Strata(currentStrata);
            if (rev.getStartPosition() > 1) { // if it is not a join adjacency
                nextStrata.addPosition(rev.getStartPosition());
            } else {
                // A reversal starting at position 1 closes the strata instead of adding a
                // position.
                nextStrata.setComplete();
            }
            // The second revert of the same block restores the permutation before the next
            // candidate is tried.
            result = allReversions(permutation, reversalDistance, performedReversals + 1, nextStrata, strataSet, result[0], result[1], useTable);
            permutation.revert(rev);
        }

        for (Iterator<SignedBPGraphReversalBlock> it = nextInnerReversals.iterator(); it.hasNext();) {
            SignedBPGraphReversalBlock rev = it.next();
            permutation.revert(rev);
            // Inner reversals leave the strata unchanged, so the same object is passed down.
            result = allReversions(permutation, reversalDistance, performedReversals + 1, currentStrata, strataSet, result[0], result[1], useTable);
            permutation.revert(rev);
        }

        return result;

    }

    /**
     * Scans the keys linearly and returns the stored key that equals the given strata, or null;
     * the match uses equals only, not hashCode.
     */
    private Strata getTableKey(Strata strata, Hashtable<Strata, TreeSet<Integer>> table) {
        Enumeration<Strata> keys = table.keys();
        Strata key = null;
        while (keys.hasMoreElements() && key == null) {
            key = keys.nextElement();
            if (!key.equals(strata)) {
                key = null;
            }
        }
        return key;
    }

}

package baobab.bio.permutation;

import baobab.util.BitList;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class detects when a reversal does not respect the common intervals of a reference permutation
 * and scores it accordingly (reversals that overlap common intervals are non perfect reversals).
 */
public class PerfectReversalConstraint
{ 
    /**
     * Highest score scoreReversal can return, since its loops stop at 2.
     */
    public static final int MAX_SCORE_NON_PERFECT_REVERSAL = 2;

    // the common intervals to the two permutations (actually they are common intervals only when
    // progressive detection is not performed
    private TreeSet<BitList> commonIntervals;
    
    // the original common intervals, used to restore the current ones
    private TreeSet<BitList> originalCommonIntervals; 
    
    /**
     * When true, the interval set is rebuilt from each node permutation by update; when false,
     * updateIntervals prunes it and refreshIntervals resets it.
     */
    private boolean progressiveDetection;  
    private int maxNonPerfectReversalScore;

    /**
     * Create a constraint computed on the specified permutation's common intervals.
     * @param permutation The permutation to take as reference (for common intervals)
     * @param progressiveDetection If the common intervals for the node permutation are
     * recomputed during execution
     * @param maxNonPerfectReversalScore The maximum score a reversal can receive by this constraint
     */
    public PerfectReversalConstraint(SignedPermutationBPGraph permutation, boolean progressiveDetection, 
            int maxNonPerfectReversalScore)
    {
        this.progressiveDetection = progressiveDetection;      
        this.maxNonPerfectReversalScore = maxNonPerfectReversalScore;
        PermutationBPGraphIntervalFilter intervalFilter = new PermutationBPGraphIntervalFilter(permutation);
        originalCommonIntervals = intervalFilter.getCommonIntervals();
        
        // copy the common intervals, since they will progressively change
        commonIntervals = new TreeSet<BitList>();
        // Working copy: updateIntervals removes entries from commonIntervals, while
        // originalCommonIntervals must stay whole for refreshIntervals.
        commonIntervals.addAll(originalCommonIntervals);
    }
    
    /**
     * Recomputes the common intervals from the specified permutation when progressive detection is enabled
     * @param permutation The node permutation
     */
    public void update(SignedPermutationBPGraph permutation)
    {
        if(progressiveDetection){
            // update common intervals accordingly
            PermutationBPGraphIntervalFilter intervalFilter = new PermutationBPGraphIntervalFilter(permutation);
            // A new set replaces the current one; the original intervals are not touched.
            commonIntervals = intervalFilter.getCommonIntervals(); 
        }
    }
    
    /**
     * Restores the original common intervals when progressive detection is disabled
     */
    public void refreshIntervals()
    {
        if(!progressiveDetection){
            // Clearing and refilling keeps the same set object, so a set already obtained from
            // getIntervals sees the reset.
            commonIntervals.clear();
            commonIntervals.addAll(originalCommonIntervals);
        }
    }
    
    public TreeSet<BitList> getIntervals()
    {
        // The live set is returned; after update with progressive detection, this is a different
        // object than before.
        return commonIntervals;
    }
    
    public int getMaxNonPerfectReversalScore(){
        return maxNonPerfectReversalScore;
    }
    
    /**
     * Tells if the constraint can be relaxed
     * @return always true
     */
    public boolean canBeRelaxed(){return true;}
    
    /**
     * Returns if this condition is specific to a fixed position
     * @return always true
     */
    public boolean isPositionRelated(){return true;}
    
    /**
     * Tests the validity of the reversal; nothing is excluded by this constraint
     * @param start
     * @param end
     * @return always false
     */
    public boolean testReversal(int start, int end){return false;}
    
    /**
     * Score (punish) the specified reversal based on the common intervals it overlaps
     * @param permutationSize
     * @param element The values of the reversal
     * @return The score of this element, from 0 to 2: 0 if the reversal overlaps no interval,
     * 1 if it overlaps intervals that all intersect one another, and 2 if it overlaps intervals
     * that do not intersect
     */
    public int scoreReversal(int permutationSize, int[] element)
    {
        int scoreNonPerfectReversal = 0;
        
        // A single-value reversal or a reversal of the whole permutation always scores 0.
        if(element.length > 1 && element.length < permutationSize)
        {
            Vector<BitList> overlapingIntervals = new Vector<BitList>();

            BitList revAsBitList = IntervalUtil.unsortedToSortedList(element, permutationSize);
            Iterator<BitList> it = commonIntervals.iterator();
            // Scanning stops once the score reaches 2; later intervals are not examined.
            while(it.hasNext() && scoreNonPerfectReversal < 2)
            {
                BitList interval = it.next();
                if(revAsBitList.overlaps(interval))
                {
                    // The first overlapping interval scores 1. Each later overlapping interval
                    // adds 1 for every earlier overlapping interval it does not intersect, up to
                    // 2. Overlapping intervals that all intersect one another leave the score at
                    // 1.
                    if(overlapingIntervals.isEmpty())
                        scoreNonPerfectReversal++;
                    else for(int k=0; k < overlapingIntervals.size() && scoreNonPerfectReversal < 2; k++)
                    {
                        BitList otherInterval = overlapingIntervals.get(k);
                        if(!interval.intersects(otherInterval))
                            scoreNonPerfectReversal++; 
                    }
                    // Added after the comparisons, so an interval is never compared with itself.
                    overlapingIntervals.add(interval);
                }
            }
        }
        return scoreNonPerfectReversal;
    }
    
    /**
     * Update commonIntervals to remove intervals that are in conflict with the specified reversal 
     * @param permutationSize
     * @param element The values of the reversal
     */
    public void updateIntervals(int permutationSize, int[] element)
    { 
        // Same size guards as scoreReversal; with progressive detection, the set is rebuilt in
        // update instead.
        if(!progressiveDetection && element.length > 1 && element.length < permutationSize)
        {
            BitList revAsBitList = IntervalUtil.unsortedToSortedList(element, permutationSize);
            
            int scoreNonValidReversal = 0;
            Vector<BitList> overlapingIntervals = new Vector<BitList>();

            Iterator<BitList> it = commonIntervals.iterator();
            boolean stop = false;
            while(it.hasNext() && !stop)
            {
                BitList interval = it.next();
                if(revAsBitList.overlaps(interval))
                {
                    if(overlapingIntervals.isEmpty())
                        scoreNonValidReversal++;
                    else for(int h = 0; h < overlapingIntervals.size() && scoreNonValidReversal<2; h++)
                    {
                        BitList otherInterval = overlapingIntervals.get(h);
                        if(!interval.intersects(otherInterval))
                            scoreNonValidReversal++; 
                    }
                    overlapingIntervals.add(interval);
                }
                // Scanning ends at a score of 2, so overlapping intervals later in the set's order
                // stay in the set.
                stop = scoreNonValidReversal == 2;
            }

            // Removal happens after the loop, because changing the TreeSet while iterating it
            // would throw ConcurrentModificationException.
            commonIntervals.removeAll(overlapingIntervals);
        }
    }
    
    /**
     * Returns the applicable reversals
     * @return null, not implemented
     */
    public Vector<int[]> getNextReversals()
    { 
        // Callers receive null, not an empty vector.
        return null;
    }
 
    /**
     * Returns a very small description of this constraint to use in tree printing
     * @return the constraint description
     */
    public String getDescription()
    {
        return "PerfectReversalConstraint";
    }
    
    /**
     * Returns a very small word on the meaning of the score assigned by this constraint
     * @return the score description
     */
    public String getScoreDescription()
    {
        return "maxNonPerfectReversals";
    }
}

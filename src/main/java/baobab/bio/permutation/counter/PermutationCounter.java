package baobab.bio.permutation.counter;

import baobab.util.Joinable;

/**
 * A permutation counter is a pair <permutation, occurrences>
 * 
 */
public class PermutationCounter implements Joinable<PermutationCounter>{

    /**
     * The array is stored as passed in and getPermutation returns that same array, so a caller
     * changing it changes this counter and its order.
     */
    private int[] permutation;
    private long numberOfOccurrences;

    public PermutationCounter (int[] permutation, long numberOfOccurrences) {
        this.permutation = permutation;
        this.numberOfOccurrences = numberOfOccurrences;
    }
    
    /**
     * Add to the number of occurrences.
     */
    public void incrementOccurrences(long add) {
        this.numberOfOccurrences += add;
    }
    
    /**
     * Returns the number of occurrences of this permutation
     */
    public long getNumberOfOccurrences() {
        return this.numberOfOccurrences;
    }
    
    /**
     * Returns the permutation part of this counter.
     */
    public int[] getPermutation() {
        return permutation;
    }

    /**
     * Return the permutation and the number of occurrences
     */
    public String toString() {
        String result = getPermutationAsString();
        result += " ["+this.numberOfOccurrences+"]";
        return result;
    }
    
    /**
     * Returns the permutation as a string.
     */
    public String getPermutationAsString() {
        int i;
        String result = "";
        for (i = 0; i < this.permutation.length; i++) {
            if (i > 0) {
                result += " ";
            }
            result += this.permutation[i];
        }
        return result;
    }
    
    /**
     * Only the counts are merged. The other counter's permutation is never compared, so callers
     * must join only counters of equal permutations.
     */
    public void join(PermutationCounter counter) {
        this.numberOfOccurrences += counter.getNumberOfOccurrences();
    }
    

    /**
     * The count may drop to zero or below. isEmpty treats both as empty.
     */
    public void split(PermutationCounter counter) {
        this.numberOfOccurrences -= counter.getNumberOfOccurrences();
    }

    public boolean isEmpty() {
        // A count at or below zero means no occurrences are left.
        if (numberOfOccurrences <= 0) return true;
        return false;
    }
    
}

package baobab.bio.permutation;

import baobab.util.BitList;
import baobab.util.ByteSetUtil;

/**
 * Convenient static methods to handle list of values corresponding to an interval in a PermutationBPGraph;
 * the list can be a regular list (sorted or not) or a BitList.
 */
public class IntervalUtil
{ 
    // CONVERSIONS
    
    /**
     * Returns the array of values from the specified interval of the permutation, in <b>unsorted</b>
     * BitList format (each integer in the list gives the position of a 1 of the BitList)
     * @param permutation
     * @param start The interval start position in the permutation
     * @param end The interval end position in the permutation
     * @return the list of integers that compose the specified interval of the permutation
     */
    public static int[] boundariesToUnsortedList(PermutationBPGraph permutation, int start, int end)
    {
        // Positions run from start inclusive to end exclusive, so the array has end-start slots;
        // an end below start throws NegativeArraySizeException.
        int values[] = new int[end-start];
        for(int j=start; j < end; j++)
            values[j-start] = Math.abs(permutation.getMappedValueAt(j)); 
        return values;
    }
    
    /**
     * Convert from the <b>unsorted</b> integer list format of a reversed interval (i.e. positions of 1s
     * of a BitList) to the start and end positions of this interval in the permutation
     * @param revInterval The positions of values
     * @param isLinear If the permutation is linear
     * @param unsortedSegment The reversed interval, as a list of 1 positions in a BitList
     * @return The start and end positions of the specified interval;
     * the first element of the returned int[] is always smaller or equal to the second   
     */
    public static int[] listToBoundaries(int revInterval[], boolean isLinear, int[] unsortedSegment)
    {
        revInterval = PermutationUtil.expand(revInterval, isLinear);
        int start = 0;
        int end = 0;
        for(int i=0; i < unsortedSegment.length; i++)
        {
            // After the expansion, revInterval is indexed by value and gives that value's
            // position.
            int pos = revInterval[unsortedSegment[i]];
            // A start of 0 means no position has been seen yet, so the first value sets both
            // bounds; an empty segment returns {0, 0}.
            if(start == 0){
                start = pos;
                end = pos+1;
            }
            else
            {
                // Bounds widen to cover every position, with end one past the largest: positions
                // 4, 2, 5 give {4,5}, then {2,5}, then {2,6}.
                if(pos < start)
                    start = pos;
                else if(pos+1 > end)
                    end = pos+1;
            }
        }
        int[] interval = {start, end};
        return interval;
    }
    
    /**
     * Convert from the <b>unsorted</b> integer list format of a reversed interval (i.e. positions of 1s
     * of a BitList) to the start and end positions of this interval in the specified permutation
     * @param permutation The permutation in which the values are located
     * @param unsortedSegment The reversed interval, as a list of 1 positions in a BitList
     * @return The start and end positions of the specified interval in the permutation;
     * the first element of the returned int[] is always smaller or equal to the second   
     */
    public static int[] listToBoundaries(PermutationBPGraph permutation, int[] unsortedSegment)
    {
        int start = 0;
        int end = 0;
        for(int i=0; i < unsortedSegment.length; i++)
        {
            // Same bound tracking as the array overload, but each position comes from the
            // permutation.
            int pos = permutation.getPositionOfMapped(unsortedSegment[i]);
            if(start == 0){
                start = pos;
                end = pos+1;
            }
            else
            {
                if(pos < start)
                    start = pos;
                else if(pos+1 > end)
                    end = pos+1;
            }
        }
        int[] interval = {start, end};
        return interval;
    }
    
    /**
     * Returns the array of values from the specified interval of the permutation, in <b>sorted</b>
     * BitList format (each integer in the list gives the position of a 1 of the BitList)
     * @param permutation
     * @param start The interval start position in the permutation
     * @param end The interval end position in the permutation
     * @return the list of integers that compose the specified interval of the permutation
     */
    public static int[] boundariesToSortedList(PermutationBPGraph permutation, int start, int end)
    {
        int values[] = boundariesToUnsortedList(permutation, start, end);
        return ByteSetUtil.sortIntegers(values);
    }
    
    /**
     * Returns the specified <b>unsorted</b> list of 1-positions as a sorted BitList
     * @param unsortedSegment
     * @param permutationSize
     * @return the BitList with a 1 at each of the specified positions
     */
    public static BitList unsortedToSortedList(int[] unsortedSegment, int permutationSize)
    {
        return ByteSetUtil.intsToBitList(unsortedSegment,permutationSize);
    }
    
    /**
     * Returns the BitList format corresponding to the segment (tells which unsigned mapped values belong to the segment);
     * the segment is between start and end in the specified permutation
     * @param permutation
     * @param start 
     * @param end
     * @return the segment as a BitList
     */
    public static BitList boundariesToList(PermutationBPGraph permutation, int start, int end)
    {
        // One extra bit so the largest unsigned value, size(), can be set at its own index.
        BitList list = new BitList(permutation.size()+1);
        for(int j=start; j < end; j++)
            list.set(Math.abs(permutation.getMappedValueAt(j))); 
        return list;
    }
    
    /**
     * Convert from the BitList format of an interval to its start and end positions in the permutation
     * @param permutation
     * @param segment The interval of unsigned values, in BitList format
     * @return The start and end positions of the interval in the permutation
     */
    public static int[] listToBoundaries(PermutationBPGraph permutation, BitList segment)
    {
        // Set bits become values, and bounds are then found from the permutation as in the int[]
        // overload.
        int[] values = ByteSetUtil.bitListToInts(segment);
        return listToBoundaries(permutation, values);
    }
}

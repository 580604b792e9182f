/*
 * Converts the reversal between points 2 and 5 of 3,-1,4,-2,5 into a byte trace element and a bit
 * list, then back to the same two points. It also turns the interval into a sorted list and an
 * unsorted list, each of which leads back to the same boundaries.
 */
package baobab.bio.permutation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import baobab.util.BitList;

public class PermutationToTraceTest {

    @Test
    public void reversalBecomesTraceElementAndBack() {
        SignedPermutation permutation = new SignedPermutation(new int[] {3, -1, 4, -2, 5});
        byte[] element = PermutationToTrace.reversalToByteTraceElement(permutation, 2, 5);
        // Positions 2..4 hold -1, 4 and -2, so the sorted absolute values give {1, 2, 4}.
        assertArrayEquals(new byte[] {1, 2, 4}, element);
        assertArrayEquals(new int[] {2, 5}, PermutationToTrace.byteTraceElementToReversal(permutation, element));
        BitList bits = PermutationToTrace.reversalToBitTraceElement(permutation, 2, 5);
        assertArrayEquals(new int[] {2, 5}, PermutationToTrace.bitTraceElementToReversal(permutation, bits));
        // In the identity, the elements 4, 2 and 3 fill positions 2..4, so they lie between points
        // 2 and 5 whatever their order.
        assertArrayEquals(new int[] {2, 5}, PermutationToTrace.arrayOfBytesToReversal(new int[] {1, 2, 3, 4, 5}, true, new byte[] {4, 2, 3}));
    }

    @Test
    public void intervalBecomesListAndBack() {
        SignedPermutationBPGraph graph = new SignedPermutationBPGraph(new int[] {3, -1, 4, -2, 5});
        BitList list = IntervalUtil.boundariesToList(graph, 2, 5);
        assertEquals("1,2,4", list.toString());
        assertArrayEquals(new int[] {2, 5}, IntervalUtil.listToBoundaries(graph, list));
        int[] unsorted = IntervalUtil.boundariesToUnsortedList(graph, 2, 5);
        // The unsorted list keeps the position order of -1, 4 and -2, without signs.
        assertArrayEquals(new int[] {1, 4, 2}, unsorted);
        // The mapped positions of the graph are enough to turn the unsorted list back into
        // boundaries.
        assertArrayEquals(new int[] {2, 5}, IntervalUtil.listToBoundaries(graph.getMappedPositions(), true, unsorted));
    }
}

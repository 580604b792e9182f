/*
 * Checks the permutation classes against the breadth-first distances for five elements, both
 * linear and circular. It also checks that in-place reversals match permutations newly built from
 * the reverted list, sorts a list with a hurdle using the complex filter, and checks cycle
 * numbering. Circular copies and results must stay circular. Formatted strings are compared for
 * highlights, unsigned reversals and transpositions, and weights. Seeded random permutations must
 * repeat and stay within the requested distance.
 */
package baobab.bio.permutation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class PermutationsTest {

    @Test
    public void distanceAgreesWithBreadthFirstSearchLinearAndCircular() {
        // The circular list 1,2 is already sorted.
        assertEquals(0, new ComplexSignedPermutation(new int[] {1, 2}, false).getReversalDistance());
        for (boolean isLinear : new boolean[] {true, false}) {
            for (Map.Entry<String, Integer> e : PermutationUtilTest.searchDistances(5, isLinear).entrySet()) {
                int[] p = Arrays.stream(e.getKey().replaceAll("[\\[\\] ]", "").split(",")).mapToInt(Integer::parseInt).toArray();
                assertEquals(e.getKey(), (int) e.getValue(), new ComplexSignedPermutation(p, isLinear).getReversalDistance());
                // Both classes must agree with the search for every signed permutation of five
                // elements.
                assertEquals(e.getKey(), (int) e.getValue(), new SignedPermutation(p, isLinear).getReversalDistance());
            }
        }
    }

    @Test
    public void reversalsInPlaceMatchNewPermutations() {
        for (boolean isLinear : new boolean[] {true, false}) {
            int[] origin = {3, -1, 4, -2, 5};
            SignedPermutation signed = new SignedPermutation(origin, isLinear);
            ComplexSignedPermutation complex = new ComplexSignedPermutation(origin, isLinear);
            int distance = complex.getReversalDistance();
            // The mapped values are framed so that points 1 and 4 mean the same positions for
            // revertSigned as for the in-place reversals.
            int[] framed = PermutationUtil.expand(signed.getMappedValues(), isLinear);
            int[] reverted = PermutationUtil.revertSigned(framed, 1, 4, isLinear);
            // The points are given in reverse order here; the result is expected to equal the
            // reversal between 1 and 4.
            signed.revert(4, 1);
            complex.revert(1, 4);
            SignedPermutation fresh = new SignedPermutation(reverted, isLinear);
            assertEquals(fresh.getNumberOfCycles(), signed.getNumberOfCycles());
            assertEquals(new ComplexSignedPermutation(reverted, isLinear).getReversalDistance(), complex.getReversalDistance());
            // Reversing 3,-1,4 into -4,1,-3 is expected to be one optimal step, lowering the
            // distance by exactly 1.
            assertEquals(distance - 1, complex.getReversalDistance());
            assertEquals(complex.getReversalDistance(), signed.getReversalDistance());
        }
        SignedPermutation permutation = new SignedPermutation(new int[] {3, -1, 4, -2, 5});
        // Points 1 and 3 enclose 3,-1, which become 1,-3.
        assertArrayEquals(new int[] {1, -3, 4, -2, 5}, permutation.revertToNewPermutation(1, 3).getMappedValues());
        // revertToNewPermutation leaves the receiver untouched.
        assertArrayEquals(new int[] {3, -1, 4, -2, 5}, permutation.getMappedValues());
    }

    @Test
    public void complexFilterSortsAPermutationWithAHurdleInItsDistance() throws PermutationException {
        ComplexSignedPermutation permutation = new ComplexSignedPermutation(new int[] {3, 2, 1}, true);
        int distance = permutation.getReversalDistance();
        int steps = 0;
        // Each step applies the last longest reversal after point 1 to a new permutation. The loop
        // stops when the filter returns null, counting the steps taken.
        for (SignedReversalBlock block; (block = permutation.getReversalFilter().getLastLongestReversalStartingAfter(1)) != null; steps++) {
            permutation = (ComplexSignedPermutation) permutation.revertToNewPermutation(block.getStartPoint(), block.getEndPoint());
        }
        assertEquals(3, distance);
        // 3,2,1 needs three reversals, and the filter must reach the identity in exactly that
        // many.
        assertEquals(distance, steps);
        assertArrayEquals(new int[] {1, 2, 3}, permutation.getMappedValues());
    }

    @Test
    public void inPlaceRevertKeepsTheCycleSplittingReversalsOfANewGraph() {
        SignedPermutationBPGraph graph = new SignedPermutationBPGraph(new int[] {2, 1}, true);
        // Reversing 2 between points 1 and 2 turns the graph into that of -2,1.
        graph.revert(1, 2);
        SignedPermutationBPGraph fresh = new SignedPermutationBPGraph(new int[] {-2, 1}, true);
        assertEquals(fresh.toString(), graph.toString());
        // The reverted graph must list the same two cycle-splitting reversals as a graph built
        // fresh from -2,1.
        assertEquals(2, fresh.getReversalFilter().getCycleSplittingReversals().size());
        assertEquals(fresh.getReversalFilter().getCycleSplittingReversals().toString(), graph.getReversalFilter().getCycleSplittingReversals().toString());
    }

    @Test
    public void inPlaceRevertKeepsTheCycleSplittingReversalsOfANewPermutation() {
        SignedPermutation permutation = new SignedPermutation(new int[] {4, 2, 1, 3}, true);
        permutation.revert(2, 3);
        // Expected cycle-splitting reversals of 4,-2,1,3, which is 4,2,1,3 with 2 negated by the
        // reversal between points 2 and 3.
        String fresh = "[from [1] +4 to +1 [4]; type=split, from [2] -2 to +1 [4]; type=split, from [3] +1 to +1 [4]; type=split, from [4] +3 to +3 [5]; type=split]";
        assertEquals(fresh, new SignedPermutation(new int[] {4, -2, 1, 3}, true).getReversalFilter().getCycleSplittingReversals().toString());
        assertEquals(fresh, permutation.getReversalFilter().getCycleSplittingReversals().toString());
    }

    @Test
    public void cyclesAreNumberedApartAndGiveTheAskedPartition() {
        int[] list = new int[300];
        for (int i = 0; i < list.length; i++) {
            // Signs alternate as -1, 2, -3, 4, and so on, over 300 elements.
            list[i] = i % 2 == 0 ? -(i + 1) : i + 1;
        }
        SignedPermutation permutation = new SignedPermutation(list);
        java.util.TreeSet<Integer> numbers = new java.util.TreeSet<Integer>();
        // Points 1 to n+1 cover every cycle at least once.
        for (int i = 1; i <= list.length + 1; i++) {
            numbers.add(permutation.getPointAt(i).getCycle().getNumber());
        }
        assertEquals(permutation.getNumberOfCycles(), numbers.size());
        // Cycle numbers start at 0 and differ between cycles.
        assertEquals(0, (int) numbers.first());

        assertEquals(1, new UnsignedPermutation(new int[] {3, 1, 2, 5, 4}).getPointAt(1).getCycle().getPartition(1).getId());
    }

    @Test
    public void circularPermutationsStayCircularWhenCopiedOrReverted() throws PermutationException {
        UnsignedPermutation unsigned = new UnsignedPermutation(new int[] {3, 1, 2, 5, 4}, false);
        // The unsigned circular permutation is printed rotated so that its last element is 5.
        assertEquals(":: +3 +4 +1 +2 +5  :: 3 cycles", unsigned.revert(1, 3).toString());
        assertFalse(unsigned.revertToNewPermutation(unsigned.getPointAt(1), unsigned.getPointAt(3)).isLinear());
        assertEquals(":: +3 +1 +4 +2 +5  :: 1 cycles", unsigned.transposeToNewPermutation(1, 2, 4).toString());
        assertEquals(unsigned.toString(), unsigned.clone().toString());

        SignedPermutation signed = new SignedPermutation(new int[] {3, -1, 2}, false);
        assertFalse(signed.revertToNewPermutation(1, 2).isLinear());
        assertFalse(signed.revertToNewPermutation(signed.getPointAt(1), signed.getPointAt(2)).isLinear());
        assertEquals(signed.toString(), signed.clone().toString());
        // The circular identity needs no reversal.
        assertEquals(0, new SignedPermutation(new int[] {1, 2, 3}, false).getMinimalReversalDistance());

        ComplexSignedPermutation complex = new ComplexSignedPermutation(new int[] {3, -1, 2}, false);
        assertFalse(complex.revertToNewPermutation(complex.getPointAt(1), complex.getPointAt(2)).isLinear());
        assertEquals(complex.toString(), complex.clone().toString());
    }

    @Test
    public void highlightsGoUnderThePermutation() {
        PermutationFormatter formatter = new SignedPermutation(new int[] {-1, 2, 3}).getFormatter();
        assertEquals(":: -1 +2 +3  :: 3 cycles\n   ---          (from [1] -1 to -1 [2])", formatter.getHighlightedString(1, 2));
        assertEquals(":: -1 +2 +3  :: 3 cycles\n   ---|--       (from [1] -1 to -1 [2] and from [2] +2 to +2 [3])", formatter.getHighlightedString(1, 2, 3));
    }

    @Test
    public void weightsFollowTheirElements() {
        WeightedSignedPermutation permutation = new WeightedSignedPermutation(new int[] {3, -1, 2}, new double[] {0.5, 1, 2});
        assertEquals(0.5, permutation.getWeightOf("3"), 0);
        // Positions 1..2 hold 3 and -1, with weights 0.5 and 1, so the average is 0.75.
        assertEquals(0.75, permutation.getAverageWeightOfInterval(1, 3), 0);
    }

    @Test
    public void unsignedReversalsAndTranspositionsGiveNewPermutations() {
        UnsignedPermutation permutation = new UnsignedPermutation(new int[] {3, 1, 2, 5, 4});
        // Points 5 and 2 are taken in order as 2 and 5, so 1,2,5 become 5,2,1. The printed result
        // differs from the receiver, which stays as checked two lines below.
        assertEquals(":: +3 +5 +2 +1 +4  :: 2 cycles", permutation.revert(5, 2).toString());
        // The points sorted are 1, 3 and 5, so the blocks 3,1 and 2,5 change places.
        assertEquals(":: +2 +5 +3 +1 +4  :: 2 cycles", permutation.transposeToNewPermutation(5, 1, 3).toString());
        assertEquals(":: +3 +1 +2 +5 +4  :: 2 cycles", permutation.toString());
        // The linear identity of five elements has six adjacencies, one per point.
        assertEquals(":: +1 +2 +3 +4 +5  :: 6 cycles", new UnsignedPermutation(new int[] {1, 2, 3, 4, 5}).toString());
        // The circular list 3,1,2,5,4 is shown rotated to start after 5.
        assertEquals(":: +4 +3 +1 +2 +5  :: 3 cycles", new UnsignedPermutation(new int[] {3, 1, 2, 5, 4}, false).toString());
    }

    @Test
    public void randomPermutationsRepeatWithTheSeedAndStayWithinTheDistance() {
        for (long seed = 0; seed < 5; seed++) {
            SignedPermutation random = RandomPermutation.createRandomSignedPermutation(10, 4, seed);
            // The same size, distance and seed must give an equal permutation.
            assertTrue(random.equals(RandomPermutation.createRandomSignedPermutation(10, 4, seed)));
            // A random permutation built with 4 as its distance argument must not be farther than
            // that from the identity.
            assertTrue(random.getReversalDistance() <= 4);
            assertTrue(RandomPermutation.createRandomSignedPermutation(8, 3, false, seed).getReversalDistance() <= 3);
        }
    }
}

/*
 * Checks the breakpoint-graph classes against expected strings and counts. The checks cover cycle
 * numbering after an in-place reversal, super hurdles and hurdle-cutting reversals, highlighting,
 * collapsing adjacencies, weights, and whether copies and new graphs keep circularity and names.
 * Where a permutation class exists beside a graph class, both are expected to give the same
 * answer.
 */
package baobab.bio.permutation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class BPGraphTest {

    @Test
    public void cyclesGiveTheAskedPartitionAndKeepTheirNumbersApart() {
        SignedPermutationBPGraph graph = new SignedPermutationBPGraph(new int[] {1, 2, -3});
        // A new cycle made on the graph is expected to give the partition with id 1.
        assertEquals(1, new BPGraphCycle(graph).getPartition(1).getId());

        BPGraphCycle cycle = graph.getPointAt(3).getCycle();
        graph.setCycleNumber(cycle, cycle.getNumber());
        graph.revert(1, 2);
        // The map is keyed by object identity, so each cycle counts once no matter how many points
        // share it.
        Map<BPGraphCycle, Integer> numbers = new IdentityHashMap<BPGraphCycle, Integer>();
        for (int i = 1; i <= graph.getLastPointIndex(); i++) {
            if (!graph.getPointAt(i).getCycle().isAdjacency()) {
                numbers.put(graph.getPointAt(i).getCycle(), graph.getPointAt(i).getCycle().getNumber());
            }
        }
        // All non-adjacency cycles must carry different numbers after the reversal; the map is
        // printed if they clash.
        assertEquals(numbers.toString(), numbers.size(), new HashSet<Integer>(numbers.values()).size());
    }

    @Test
    public void hurdlesUnderASeparatingRootAreSuperHurdlesAndCanBeCut() {
        // The root separates the two hurdles it covers, so it is no hurdle and both are super hurdles.
        assertEquals(2, new ComplexSignedPermutationBPGraph(new int[] {5, 7, 6, 8, 1, 3, 2, 4, 9}).getNumberOfSuperHurdles());
        // The array-based permutation must count the same two super hurdles as the graph.
        assertEquals(2, new ComplexSignedPermutation(new int[] {5, 7, 6, 8, 1, 3, 2, 4, 9}).getNumberOfSuperHurdles());

        // One breakpoint of the hurdle's cycle in the first interval is enough to cut it.
        ComplexSignedPermutationBPGraph graph = new ComplexSignedPermutationBPGraph(new int[] {2, 1});
        // Cutting between the intervals {1, 1} and {2, 0} is expected to offer both keep reversals
        // starting at point 1. The graph filter and the permutation filter must give the same
        // list.
        String cuts = "[from [1] +2 to +2 [2]; type=keep , from [1] +2 to +1 [3]; type=keep ]";
        assertEquals(cuts, ((ComplexSignedPermutationBPGraphReversalFilter) graph.getReversalFilter())
                .getHurdleCuttingReversalsBetweenIntervals(new int[] {1, 1}, new int[] {2, 0}).toString());
        ComplexSignedPermutation permutation = new ComplexSignedPermutation(new int[] {2, 1});
        assertEquals(cuts, ((ComplexSignedPermutationReversalFilter) permutation.getReversalFilter())
                .getHurdleCuttingReversalsBetweenIntervals(new int[] {1, 1}, new int[] {2, 0}).toString());
    }

    @Test
    public void highlightsGoUnderThePermutation() {
        PermutationBPGraphFormatter formatter = new SignedPermutationBPGraph(new int[] {3, -1, 2}).getFormatter();
        // Dashes sit under the elements between the two points; with three points a bar marks the
        // middle one.
        assertEquals(":: +3 -1 +2  :: 1 cycles\n   ------       (from [1] +3 to -1 [3])", formatter.getHighlightedString(1, 3));
        assertEquals(":: +3 -1 +2  :: 1 cycles\n   ---|--       (from [1] +3 to +3 [2] and from [2] -1 to -1 [3])",
                formatter.getHighlightedString(1, 2, 3));
    }

    @Test
    public void collapsingJoinsEveryInteriorAdjacencyAndDescribesReversedBlocks() {
        SignedPermutationBPGraph graph = new SignedPermutationBPGraph(new int[] {2, 1, 3, 4});
        assertTrue(graph.canCollapse());
        // The interior adjacency 3,4 is joined into one element, leaving three elements and two
        // cycles.
        assertEquals(":: +2 +1 +3  :: 2 cycles", graph.collapse(false).toString());

        SignedPermutationBPGraph collapsed = new SignedPermutationBPGraph(new int[] {2, 3, 1}).collapse(false);
        // The description string is used as it stands; asking for it reversed flips both the order
        // and the signs.
        assertEquals("+2,+3", collapsed.getSignedDescription("2f2t3", false));
        assertEquals("-3,-2", collapsed.getSignedDescription("2f2t3", true));
    }

    @Test
    public void weightsAreReadAndSplitByPosition() {
        WeightedSignedPermutationBPGraph weighted = new WeightedSignedPermutationBPGraph(new Vector<String>(Arrays.asList("3", "-1", "2")),
                new Vector<String>(Arrays.asList("1", "2", "3")), true, new Vector<Double>(Arrays.asList(0.5, 1.0, 2.0)));
        assertEquals(0.5, weighted.getWeightOf("3"), 0);
        // Points 1 and 3 enclose the elements 3 and -1, whose weights are 0.5 and 1.0, so the
        // average is 0.75.
        assertEquals(0.75, weighted.getAverageWeightOfInterval(1, 3), 0);

        double[] dist = new double[2];
        // With a weight of 1 at points 1 to 5, the middle of points 2..6 is expected at 4, with
        // 2.0 recorded on each side in dist.
        assertEquals(4, new SignedPermutationBPGraph(new int[] {1, 2, 3, 4, 5}, new double[] {0, 1, 1, 1, 1, 1}).getMiddleOfInterval(2, 6, dist));
        assertEquals("[2.0, 2.0]", Arrays.toString(dist));
    }

    @Test
    public void copiesAndNewGraphsKeepCircularityAndNames() throws PermutationException {
        SignedPermutationBPGraph circular = new SignedPermutationBPGraph(new int[] {3, -1, 2}, false);
        SignedPermutationBPGraph clone = (SignedPermutationBPGraph) circular.clone();
        assertFalse(clone.isLinear());
        assertEquals(circular.toString(), clone.toString());
        SignedPermutationBPGraph named = new SignedPermutationBPGraph(new Vector<String>(Arrays.asList("G3", "-G1", "G2")),
                new Vector<String>(Arrays.asList("G1", "G2", "G3")), true);
        assertEquals(named.getFormatter().getString(), ((SignedPermutationBPGraph) named.clone()).getFormatter().getString());

        SignedPermutationBPGraph reverted = circular.revertToNewPermutation(1, 2);
        assertFalse(reverted.isLinear());
        // Reversing -1 in the circular list 3,-1,2 gives the identity, and all three cycles are
        // adjacencies.
        assertEquals(":: +1 +2 +3  :: 3 cycles", reverted.toString());
        ComplexSignedPermutationBPGraph complex = new ComplexSignedPermutationBPGraph(new int[] {3, -1, 2}, false);
        assertFalse(complex.revertToNewPermutation(complex.getPointAt(1), complex.getPointAt(2)).isLinear());
    }
}

package baobab.bio.permutation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ComplexSignedPermutationTest {

    @Test
    public void distanceAgreesWithBreadthFirstSearchLinearAndCircular() {
        assertEquals(0, new ComplexSignedPermutation(new int[] {1, 2}, false).getReversalDistance());
        for (boolean isLinear : new boolean[] {true, false}) {
            for (Map.Entry<String, Integer> e : PermutationUtilTest.searchDistances(5, isLinear).entrySet()) {
                int[] p = Arrays.stream(e.getKey().replaceAll("[\\[\\] ]", "").split(",")).mapToInt(Integer::parseInt).toArray();
                assertEquals(e.getKey(), (int) e.getValue(), new ComplexSignedPermutation(p, isLinear).getReversalDistance());
            }
        }
    }
}

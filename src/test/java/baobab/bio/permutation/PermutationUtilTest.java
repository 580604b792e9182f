/*
 * Checks framing, reversal, transposition, relabelling and circular normalization on small lists
 * whose results are worked out by hand. Signed reversal distances are compared with a
 * breadth-first search over every signed permutation of up to five elements. The same
 * searchDistances table is also used by PermutationsTest.
 */
package baobab.bio.permutation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PermutationUtilTest {

    @Test
    public void framesAreAddedAndRemovedAndPlainListsPassThrough() {
        int[] plain = {3, -1, 2};
        // Linear framing adds 0 in front and n+1 = 4 at the end; circular framing adds only the 0.
        assertArrayEquals(new int[] {0, 3, -1, 2, 4}, PermutationUtil.expand(plain, true));
        assertArrayEquals(new int[] {0, 3, -1, 2}, PermutationUtil.expand(plain, false));
        assertArrayEquals(plain, PermutationUtil.trunc(PermutationUtil.expand(plain, true), true));
        assertArrayEquals(plain, PermutationUtil.trunc(PermutationUtil.expand(plain, false), false));
        // A list whose first element is not 0 passes through trunc unchanged.
        assertArrayEquals(plain, PermutationUtil.trunc(plain, true));
    }

    @Test
    public void reversalsAndTranspositionsWorkBetweenPoints() {
        int[] framed = {0, 1, 2, 3, 4, 5};
        // Points 2 and 4 enclose positions 2..3, holding 2 and 3, which become -3,-2. The frame
        // values 0 and 5 are dropped from the result.
        assertArrayEquals(new int[] {1, -3, -2, 4}, PermutationUtil.revertSigned(framed, 2, 4, true));
        assertArrayEquals(new int[] {1, 3, 2, 4}, PermutationUtil.revertUnsigned(framed, 2, 4, true));
        // The blocks 1,2 at positions 1..2 and 3,4 at positions 3..4 change places.
        assertArrayEquals(new int[] {3, 4, 1, 2}, PermutationUtil.transpose(framed, 1, 3, 5, true));
        // The framed input must stay unchanged, since every operation works on a clone.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, framed);
    }

    @Test
    public void mappingRelabelsOriginAgainstTarget() {
        int[] target = {5, -3, 1, 4, -2};
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, PermutationUtil.mapPermutation(target, target));
        // Here 3 sits second in target with the opposite sign, giving -2. Then -2 matches -2 at
        // position 5 with the same sign, giving 5, and -5 against 5 at position 1 gives -1.
        assertArrayEquals(new int[] {-2, 5, -1, 3, 4}, PermutationUtil.mapPermutation(new int[] {3, -2, -5, 1, 4}, target));
    }

    @Test
    public void circularListsAreRotatedOrReadBackwardsUntilNEndsLast() {
        // 3 is first in map and positive, so all three lists are read from index 1 on.
        int[][] rotated = PermutationUtil.normalizeCircular(new int[] {30, 10, 20}, new int[] {7, 8, 9}, new int[] {3, 1, 2});
        assertArrayEquals(new int[] {10, 20, 30}, rotated[0]);
        assertArrayEquals(new int[] {8, 9, 7}, rotated[1]);
        assertArrayEquals(new int[] {1, 2, 3}, rotated[2]);

        // -3 is negative, so the lists are read backwards from index 2 with every sign flipped:
        // map {-3,-2,-1} gives 1,2,3.
        int[][] backwards = PermutationUtil.normalizeCircular(new int[] {-2, -1, -3}, new int[] {1, 2, 3}, new int[] {-3, -2, -1});
        assertArrayEquals(new int[] {3, 1, 2}, backwards[0]);
        assertArrayEquals(new int[] {-3, -2, -1}, backwards[1]);
        assertArrayEquals(new int[] {1, 2, 3}, backwards[2]);
    }

    @Test
    public void distancesAgreeWithBreadthFirstSearch() {
        for (boolean isLinear : new boolean[] {true, false}) {
            for (int n = 1; n <= 5; n++) {
                for (Map.Entry<String, Integer> e : searchDistances(n, isLinear).entrySet()) {
                    // Keys are in Arrays.toString form, so brackets and spaces are stripped before
                    // parsing.
                    int[] p = Arrays.stream(e.getKey().replaceAll("[\\[\\] ]", "").split(",")).mapToInt(Integer::parseInt).toArray();
                    assertEquals(e.getKey(), (int) e.getValue(), PermutationUtil.calculateSignedReversalDistance(p, isLinear));
                    // The framed form must give the same distance as the plain list.
                    assertEquals(e.getKey(), (int) e.getValue(), PermutationUtil.calculateSignedReversalDistance(PermutationUtil.expand(p, isLinear), isLinear));
                }
            }
        }
        assertEquals(3, PermutationUtil.calculateSignedReversalDistance(new int[] {3, 2, 1}, true));
        assertEquals(5, PermutationUtil.calculateSignedReversalDistance(new int[] {1, 3, 2, 5, 4, 6}, true));
        assertEquals(4, PermutationUtil.calculateSignedReversalDistance(new int[] {3, -1, 4, -2, 5}, false));
        // The circular list 2,1 normalizes to the identity, so its distance is 0.
        assertEquals(0, PermutationUtil.calculateSignedReversalDistance(new int[] {2, 1}, false));
    }

    @Test
    public void distanceAgainstTargetIsDistanceOfTheMappedList() {
        int[] origin = {-4, -3, 12, -11, -8, 10, 9, 7, -6, -5, 2, -1};
        int[] target = {5, -3, 12, 10, 9, 8, -11, 7, -6, -4, 2, -1};
        for (boolean isLinear : new boolean[] {true, false}) {
            int mapped = PermutationUtil.calculateSignedReversalDistance(PermutationUtil.mapPermutation(origin, target), isLinear);
            assertEquals(mapped, PermutationUtil.calculateSignedReversalDistance(origin, target, isLinear));
            assertEquals(0, PermutationUtil.calculateSignedReversalDistance(target, target, isLinear));
        }
        assertEquals(6, PermutationUtil.calculateSignedReversalDistance(origin, target, true));
    }

    @Test
    public void unorientedComponentsAreFound() {
        assertTrue(PermutationUtil.containsUnorientedComponent(new int[] {3, 2, 1}, true));
        // The leading 0 marks this list as framed.
        assertTrue(PermutationUtil.containsUnorientedComponent(new int[] {0, 1, 3, 2, 5, 4, 6, 7}, true));
        assertFalse(PermutationUtil.containsUnorientedComponent(new int[] {-4, -3, 12, -11, -8, 10, 9, 7, -6, -5, 2, -1}, true));
        assertFalse(PermutationUtil.containsUnorientedComponent(new int[] {1, 2, 3}, true));
    }

    /**
     * Distances of every signed permutation of 1..n, found by breadth-first search over all
     * reversals from the identity; circular lists are kept rotated so that +n or -n ends last
     * with a + sign.
     */
    static Map<String, Integer> searchDistances(int n, boolean isLinear) {
        Map<String, Integer> distances = new HashMap<String, Integer>();
        ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
        int[] identity = PermutationUtil.getIdentityPermutation(n);
        distances.put(Arrays.toString(identity), 0);
        queue.add(identity);
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            int d = distances.get(Arrays.toString(p));
            // All n(n+1)/2 ranges i..j are reversed, each on a fresh clone of p.
            for (int i = 0; i < n; i++) {
                for (int j = i; j < n; j++) {
                    int[] r = p.clone();
                    for (int k = i; k <= j; k++) {
                        r[k] = -p[j - (k - i)];
                    }
                    // Circular results are rotated, or read backwards, so that +n ends last, as
                    // normalizeCircular does. Each circular class therefore gets one key.
                    if (!isLinear) {
                        int last = 0;
                        while (Math.abs(r[last]) != n) {
                            last++;
                        }
                        int[] c = new int[n];
                        for (int k = 0; k < n; k++) {
                            c[k] = r[last] < 0 ? -r[(last - 1 - k + 2 * n) % n] : r[(last + 1 + k) % n];
                        }
                        r = c;
                    }
                    // putIfAbsent returns null only on the first visit, and the queue is
                    // breadth-first, so d+1 is the minimal distance and each list is queued once.
                    if (distances.putIfAbsent(Arrays.toString(r), d + 1) == null) {
                        queue.add(r);
                    }
                }
            }
        }
        return distances;
    }
}

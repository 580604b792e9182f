/*
 * Builds a signed permutation by applying a given number of random reversals to the identity. The
 * seeded Random makes the result repeatable for equal arguments, and the shorter overload uses a
 * linear permutation.
 */
package baobab.bio.permutation;

import java.util.Random;

public class RandomPermutation {
    public static SignedPermutation createRandomSignedPermutation(int size, int dist, long seed) {
        return createRandomSignedPermutation(size, dist, true, seed);
    }

    public static SignedPermutation createRandomSignedPermutation(int size, int dist, boolean isLinear, long seed) {
        int[] id = PermutationUtil.getIdentityPermutation(size);

        SignedPermutation permutation = new SignedPermutation(id, isLinear);
        Random random = new Random(seed);

        // The counter advances only when a reversal is applied; draws lie in 1..size+1, and equal
        // draws or two points in the same cycle are drawn again.
        for (int i = 0, stop, start; i < dist; ) {
            start = random.nextInt(size + 1) + 1;
            stop = random.nextInt(size + 1) + 1;

            if (start != stop) {
                if (stop < start) {
                    int tmp = stop;
                    stop = start;
                    start = tmp;
                }

                Point startPoint = permutation.getPointAt(start);
                Point endPoint = permutation.getPointAt(stop);

                if (startPoint.getCycle() != endPoint.getCycle()) {
                    permutation = permutation.revert(start, stop);
                    i++;
                }
            }
        }

        return permutation;
    }
}

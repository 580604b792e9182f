package baobab.bio.permutation;

/**
 * Static helpers on permutation lists. A framed list has 0 at index 0, the elements at 1..n and,
 * when linear, n+1 at index n+1; a plain list holds the elements alone. Point p lies between
 * positions p-1 and p of the framed list.
 */
public class PermutationUtil {

    /**
     * Returns the list 1..n.
     */
    public static int[] getIdentityPermutation(int n) {
        int[] identity = new int[n];
        for (int i = 0; i < n; i++) {
            identity[i] = i + 1;
        }
        return identity;
    }

    /**
     * Returns the plain elements of a framed list; a plain list (no 0 in front) comes back as it
     * is.
     */
    public static int[] trunc(int[] list, boolean isLinear) {
        if (list.length == 0 || list[0] != 0) {
            return list;
        }
        int size = list.length - (isLinear ? 2 : 1);
        int[] plain = new int[size];
        System.arraycopy(list, 1, plain, 0, size);
        return plain;
    }

    /**
     * Returns the framed form of a plain list.
     */
    public static int[] expand(int[] list, boolean isLinear) {
        int[] framed = new int[list.length + (isLinear ? 2 : 1)];
        System.arraycopy(list, 0, framed, 1, list.length);
        if (isLinear) {
            framed[list.length + 1] = list.length + 1;
        }
        return framed;
    }

    /**
     * Relabels origin against target: each element becomes the 1-based position of its value in
     * target, negative where its sign differs from the sign it has in target.
     */
    public static int[] mapPermutation(int[] origin, int[] target) {
        int[] targetPositions = new int[target.length + 1];
        for (int i = 0; i < target.length; i++) {
            targetPositions[Math.abs(target[i])] = target[i] < 0 ? -(i + 1) : i + 1;
        }
        int[] map = new int[origin.length];
        for (int i = 0; i < origin.length; i++) {
            map[i] = targetPositions[Math.abs(origin[i])];
            if (origin[i] < 0) {
                map[i] = -map[i];
            }
        }
        return map;
    }

    /**
     * Rotates origin, target and map together, reading them backwards with every sign flipped
     * when needed, so that the element of absolute value n ends last in map with a + sign.
     */
    public static int[][] normalizeCircular(int[] origin, int[] target, int[] map) {
        int n = map.length;
        int last = 0;
        while (Math.abs(map[last]) != n) {
            last++;
        }
        boolean backwards = map[last] < 0;
        int[][] lists = {origin, target, map};
        int[][] normal = new int[3][n];
        for (int l = 0; l < 3; l++) {
            for (int i = 0; i < n; i++) {
                if (backwards) {
                    normal[l][i] = -lists[l][(last - 1 - i + 2 * n) % n];
                } else {
                    normal[l][i] = lists[l][(last + 1 + i) % n];
                }
            }
        }
        return normal;
    }

    /**
     * Reverses and negates, on a copy of the framed list, the elements between points start and
     * end (positions start..end-1); returns the plain result.
     */
    public static int[] revertSigned(int[] list, int start, int end, boolean isLinear) {
        return revert(list, start, end, isLinear, -1);
    }

    /**
     * Same as revertSigned, without sign changes.
     */
    public static int[] revertUnsigned(int[] list, int start, int end, boolean isLinear) {
        return revert(list, start, end, isLinear, 1);
    }

    private static int[] revert(int[] list, int start, int end, boolean isLinear, int sign) {
        int[] reverted = list.clone();
        for (int i = start; i < end; i++) {
            reverted[i] = sign * list[end - 1 - (i - start)];
        }
        return trunc(reverted, isLinear);
    }

    /**
     * Exchanges, on a copy of the framed list, the blocks at positions start..middle-1 and
     * middle..end-1; returns the plain result.
     */
    public static int[] transpose(int[] list, int start, int middle, int end, boolean isLinear) {
        int[] transposed = list.clone();
        int pos = start;
        for (int i = middle; i < end; i++) {
            transposed[pos++] = list[i];
        }
        for (int i = start; i < middle; i++) {
            transposed[pos++] = list[i];
        }
        return trunc(transposed, isLinear);
    }

    /**
     * Signed reversal distance of a framed or plain list to the identity.
     */
    public static int calculateSignedReversalDistance(int[] list, boolean isLinear) {
        return new ComplexSignedPermutationBPGraph(trunc(list, isLinear), isLinear).getReversalDistance();
    }

    public static int calculateSignedReversalDistance(int[] origin, int[] target, boolean isLinear) {
        return new ComplexSignedPermutationBPGraph(origin, target, isLinear).getReversalDistance();
    }

    /**
     * Tells whether the breakpoint graph of a framed or plain list has an unoriented component
     * other than adjacencies.
     */
    public static boolean containsUnorientedComponent(int[] list, boolean isLinear) {
        return new ComplexSignedPermutationBPGraph(trunc(list, isLinear), isLinear).getNumberOfUnorientedComponents() > 0;
    }
}

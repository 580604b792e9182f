/*
 * Converts a reversal, given as a half-open position range start..end of a Permutation, into a
 * trace element and back again. The trace element holds the unsigned values found in that range,
 * either as a sorted byte array or as a BitList sized by the permutation. The backward direction
 * looks up the position of each value and keeps the smallest position and the largest position
 * plus one. Because only those two positions count, the order of the values does not change the
 * recovered range.
 */
package baobab.bio.permutation;

import baobab.trace.TraceUtil;
import baobab.util.ByteSetUtil;
import baobab.util.BitList;

public class PermutationToTrace {
    public static byte[] reversalToUnsignedArrayOfBytes(Permutation permutation, int start, int end) {
        // Holds end - start entries, and start equal to end gives an empty array; for start 2 and
        // end 5 it holds the magnitudes found at positions 2, 3 and 4.
        byte[] bytes = new byte[end - start];

        for (int i = start; i < end; i++) {
            bytes[i-start] = (byte) Math.abs(permutation.getValueOf(i));
        }

        return bytes;
    }

    public static int[] arrayOfBytesToReversal(int[] identity, boolean isLinear, byte[] array) {
        identity = PermutationUtil.expand(identity, isLinear);
        int start = 0;
        int end = 0;

        for (int i = 0; i < array.length; i++) {
            int pos = identity[array[i]];

            // A start of 0 marks the range as not yet set, so the first value seeds both ends; for
            // positions 4, 2, 6 the range goes {4,5}, then {2,5}, then {2,7}, and an empty array
            // leaves {0,0}.
            if (start == 0) {
                start = pos;
                end = start + 1;
            }
            else if (pos < start) {
                start = pos;
            }
            else if (pos + 1 > end) {
                end = pos + 1;
            }
        }

        int[] reversal = {start, end};

        return reversal;
    }

    public static int[] arrayOfBytesToReversal(Permutation permutation, byte[] array) {
        int start = 0;
        int end = 0;

        for (int i = 0; i < array.length; i++) {
            int pos = permutation.getPositionOf(array[i]);

            if (start == 0) {
                start = pos;
                end = start + 1;
            }
            else if (pos < start) {
                start = pos;
            }
            else if (pos + 1 > end) {
                end = pos + 1;
            }
        }

        int[] reversal = {start, end};

        return reversal;
    }

    public static byte[] reversalToByteTraceElement(Permutation permutation, int start, int end) {
        byte[] array =  reversalToUnsignedArrayOfBytes(permutation, start, end);
        return ByteSetUtil.sortBytes(array);
    }

    public static int[] byteTraceElementToReversal(Permutation permutation, byte[] element) {
        return arrayOfBytesToReversal(permutation, element);
    }

    public static BitList reversalToBitTraceElement(Permutation permutation, int start, int end) {
        byte[] array = reversalToUnsignedArrayOfBytes(permutation, start, end);
        return TraceUtil.newBitElement(array, permutation.size());
    }

    public static int[] bitTraceElementToReversal(Permutation permutation, BitList element) {
        byte[] array = ByteSetUtil.bitListToBytes(element);
        return arrayOfBytesToReversal(permutation, array);
    }
}

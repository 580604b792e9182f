package baobab.bio.permutation;

import baobab.util.BitList;
import baobab.util.ByteSetUtil;

class PermutationToTraceOld {
	
	/**
	 * Copies the unsigned values at positions [start, end[ in position order. Each value must fit
	 * in a byte (at most 127), because the cast keeps only the low eight bits.
	 */
	public static byte[] reversalToUnsignedArrayOfBytes(PermutationBPGraph permutation, int start, int end) {
		byte[] values = new byte[end-start];
		for(int j = start; j < end; j++)
			values[j-start] = (byte) Math.abs(permutation.getValueAt(j));
		return values;
	}
	
	/**
	 * Returns the smallest interval [start, end[ covering the positions of all values in element.
	 * With an empty element it returns {0, 0}.
	 */
	public static int[] arrayOfBytesToReversal(int[] positions, boolean isLinear,  byte[] element) {
		// Element values index into the expanded positions, so each value must lie within its
		// bounds.
		positions = PermutationUtil.expand(positions, isLinear);
		int start = 0;
		int end = 0;
		for(int i = 0; i < element.length; i++) {
			int pos = positions[element[i]];
			// While start is still 0, the element sets both bounds. After that the bounds only
			// widen. For example, positions 3, 6, 2 give {2, 7}.
			if(start == 0) {
				start = pos;
				end = pos + 1;
			} else if(pos < start)
				start = pos;
			else if(pos + 1 > end)
				end = pos + 1;
		}
		int reversal[] = {start,end};
		return reversal;
	}
	
	/**
	 * Same covering interval as above, but positions come from the graph. Values found at 3, 6, 2
	 * give {2, 7}.
	 */
	public static int[] arrayOfBytesToReversal(PermutationBPGraph permutation, byte[] element) {
		int start = 0;
		int end = 0;
		for(int i = 0; i < element.length; i++) {
			int pos = permutation.getPositionOf(element[i]);
			if(start == 0) {
				start = pos;
				end = pos + 1;
			} else if(pos < start)
				start = pos;
			else if(pos + 1 > end)
				end = pos + 1;
		}
		int reversal[] = {start,end};
		return reversal;
	}
	
	
	/**
	 * This method transforms a reversal (interval defined as I = [start, end[ in the permutation)
	 * into a byte array holding the unsigned values of the interval,
	 * sorted by value.
	 * @param permutation
	 * @param start
	 * @param end
	 * @return the sorted unsigned values of the interval
	 */
	public static byte[] reversalToByteTraceElement(PermutationBPGraph permutation, int start, int end) {
		byte[] values = reversalToUnsignedArrayOfBytes(permutation, start, end);
		return ByteSetUtil.sortBytes(values);
	}
	
	
	/**
	 * This method transforms a byte array into the interval [start,end[ of a permutation.  
	 * @param permutation
	 * @param element
	 * @return the interval as {start, end}
	 */
	public static int[] byteTraceElementToReversal(PermutationBPGraph permutation, byte[] element) {
		return arrayOfBytesToReversal(permutation, element);
	}
	
	/**
	 * The set bits are converted to values and then mapped like a byte trace element.
	 */
	public static int[] bitTraceElementToReversal(PermutationBPGraph permutation, BitList element) {
		byte[] values = ByteSetUtil.bitListToBytes(element);
		return arrayOfBytesToReversal(permutation, values);
	}


}

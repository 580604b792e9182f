/*
 * Packs a list of permutation counters into two byte arrays and back. Row 0 holds the permutation
 * elements at a 4-byte stride, and row 1 holds the occurrence counts at a stride of 8 bytes (the
 * size of a long). The list form of code sizes both rows up front, then calls the single-counter
 * code for each entry. The list form of decode walks the same strides with the single-counter
 * decode.
 */
package baobab.bio.permutation.counter;

import baobab.util.Bytes;
import baobab.util.Coder;

import java.util.Vector;

public class PermutationCounterCoder implements Coder<PermutationCounter> {
	
	/**
	 * The permutation length that decoding assumes; offsets only line up if every coded
	 * permutation has exactly this many elements.
	 */
	protected int permutationSize;

	/**
	 * Constructor receives a permutation size so that it can decode.
	 */
	public PermutationCounterCoder(int permutationSize) {
		this.permutationSize = permutationSize;
	}
	
	/**
	 * Writes one counter at pos1 in row 0 and pos2 in row 1, and returns how many bytes each row
	 * used so the caller can advance both offsets.
	 */
	public int[] code(PermutationCounter decoded, byte[][] coded, int pos1, int pos2) {
        int[] permutation = decoded.getPermutation();
        for (int i = 0; i < permutation.length; i++) {
            Bytes.toBytes(permutation[i], coded[0], pos1 + (i*4));
        }
        int permutationLength = permutation.length * 4;
        // The occurrence length is whatever Bytes.toBytes reports, not a fixed constant.
        int occLength = Bytes.toBytes(decoded.getNumberOfOccurrences(), coded[1], pos2);
        int[] result = { permutationLength, occLength };
        return result;	
	}
	
	/**
	 * Reads permutationSize ints from pos1 and one long from pos2.
	 */
	public PermutationCounter  decode(byte[][] coded, int pos1, int len1, int pos2, int len2) {
        int[] permutation = new int[this.permutationSize];
        for (int i = 0; i < permutation.length; i++) {
            permutation[i] = Bytes.toInt(coded[0], pos1 + (i*4));
        }
        long numberOfOccurrences = Bytes.toLong(coded[1], pos2);
		return new PermutationCounter (permutation, numberOfOccurrences);
	}
	
	public byte[][] code(Vector<PermutationCounter> rules) {
        int rulePos = 0;
        int counterPos = 0;
        int numberOfCodedPermutations = rules.size();
        // each permutation element takes 4 bytes
        int expectedPermLength = numberOfCodedPermutations * permutationSize *4;
        int expectedCounterLength = numberOfCodedPermutations * (Long.SIZE / Byte.SIZE);
        byte[][] coded = new byte[2][];
        coded[0] = new byte[expectedPermLength];
        coded[1] = new byte[expectedCounterLength];
        // Consumes the caller's vector: each counter is removed as it is coded, so the vector is
        // empty afterwards.
        while (!rules.isEmpty()) {
        	PermutationCounter rule = rules.remove(0);
        	int[] singleResult = code(rule, coded, rulePos, counterPos);
            rulePos += singleResult[0];
            counterPos += singleResult[1];
        }
        return coded;
	}
	
	
    public Vector<PermutationCounter> decode(byte[][] codedElement, int numberOfCodedPermutations) {
        int rulePos = 0;
        int counterPos = 0;
        Vector<PermutationCounter> counters = new Vector<PermutationCounter>();
        for (int i = 0; i < numberOfCodedPermutations; i++) {
            // Offsets advance by fixed strides rather than returned lengths; e.g. with
            // permutationSize 3 the second counter starts at byte 12 of row 0 and byte 8 of row 1.
            PermutationCounter counter = decode(codedElement, rulePos, permutationSize, counterPos, (Long.SIZE / Byte.SIZE));
            rulePos += permutationSize * 4;
            counterPos += (Long.SIZE /Byte.SIZE);
            counters.add(counter);
        }
        return counters;
    }

	public int getCodedArrayLength() {
		return 2;
	}

}

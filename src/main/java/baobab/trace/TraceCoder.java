/*
 * Converts traces to a pair of byte arrays and back: index 0 holds the packed bit list of the
 * rule, index 1 the occurrence counter. The batch methods lay many traces back to back, with rules
 * at a fixed stride of bytesByRule bytes and counters at 8 bytes each, and decoding walks the same
 * strides.
 */
package baobab.trace;

import baobab.util.Bytes;
import baobab.util.Coder;

import java.util.Vector;

/**
 *  This class encodes and decodes Trace elements to byte[][]
 *  (and viceversa). 
 *  It uses elementSize and elementsByRule to know the size
 *  of each coded trace.
 */
public class TraceCoder implements Coder<Trace>{
	// INSTANCE ATTRIBUTES
	protected int elementsByRule;
	protected int elementSize;
	protected int bytesByRule;

	protected TraceCoder(int elementSize, int elementsByRule){
		this.elementSize = elementSize;
		this.elementsByRule = elementsByRule;
		// Each element takes elementSize bits plus one separator bit, e.g. elementSize 5 with 3
		// elements gives 18 bits, rounded up to 3 bytes.
		int bitSize = (elementSize+1)*elementsByRule;
		bytesByRule = (int) Math.ceil(bitSize/8.0);
	}

	public byte[][] code(Trace decoded) {
		byte[] ruleBytes = decoded.getRule().getBytes();
		byte[] counterBytes = Bytes.toBytes (decoded.getNumberOfOccurrences());
		
		byte[][] result = {ruleBytes,counterBytes};
		
		return result;
	}

	public Trace decode(byte[][] coded) {
		byte[] ruleBytes = coded[0];
		byte[] counterBytes = coded[1];
		
		long counter = Bytes.toLong (counterBytes);
		
		return new Trace (ruleBytes, counter, elementSize, elementsByRule);
	}

	public int[] code(Trace decoded, byte[][] coded, int pos1, int pos2) {
		// The returned lengths let the batch code advance its write positions.
		int ruleLength = decoded.getRule().getBytes(coded[0], pos1);
		int occLength = Bytes.toBytes(decoded.getNumberOfOccurrences(),coded[1], pos2);
		
		int[] result = {ruleLength,occLength};
		
		return result;
	}

	public Trace decode(byte[][] coded, int pos1, int len1, int pos2, int len2) {
		return new Trace (coded, pos1, len1, pos2, len2, elementSize, elementsByRule);
	}

	@Override
	public byte[][] code(Vector<Trace> rules) {
		int numberOfCodedRules = rules.size();
		int expectedRuleLength = numberOfCodedRules * bytesByRule;
		int expectedCounterLength = numberOfCodedRules * 8;
		byte[][] coded = new byte[2][];

		coded[0] = new byte[expectedRuleLength];
		coded[1] = new byte[expectedCounterLength];
		int rulePos = 0;
		int counterPos = 0;

		// Consumes the caller's vector: each trace is removed from the front, so it is empty
		// afterwards.
		while (!rules.isEmpty()){

			Trace rule = rules.remove(0);

			int[] singleResult = code(rule, coded, rulePos, counterPos);
			rulePos += singleResult[0];
			counterPos += singleResult[1];

		}
		return coded;
	}

	@Override
	public Vector<Trace> decode(byte[][] codedElement, int numberOfCodedTraces) {
		int rulePos = 0;
		int counterPos = 0;
		Vector<Trace> rules = new Vector<Trace>();

		for (int i = 0; i < numberOfCodedTraces; i++){
			// Relies on every rule taking exactly bytesByRule bytes and every counter 8 bytes, as
			// the batch layout assumes.
			Trace rule = decode(codedElement,rulePos,bytesByRule,counterPos,8);
			rulePos += bytesByRule;
			counterPos += 8;
			rules.add(rule);
		}
		return rules;
	}
}

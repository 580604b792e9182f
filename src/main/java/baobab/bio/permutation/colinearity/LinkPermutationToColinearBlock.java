package baobab.bio.permutation.colinearity;

import baobab.util.Util;

/**
 * Ties a ColinearBlock to an inclusive span [first, last] of one permutation and records its
 * orientation there. Ordering by first position lets a permutation's TreeSet list its blocks left
 * to right.
 */
public class LinkPermutationToColinearBlock implements Comparable {
	private ColinearBlock block;
	private ColinearPermutation permutation;
	private int first;
	private int last;
	private boolean isReversed;

	
	@Override
	public int compareTo(Object other) {
		// Subtraction cannot overflow for the non-negative positions used here.
		LinkPermutationToColinearBlock x = (LinkPermutationToColinearBlock) other;
		return this.first - x.first;
	}

	public LinkPermutationToColinearBlock(ColinearBlock b, ColinearPermutation p, int first, int last, boolean isReversed) {
		this.block = b;
		this.permutation = p;
		this.first = first;
		this.last = last;
		this.isReversed = isReversed;
	}
	
	public ColinearBlock getBlock() {
		return this.block;
	}
	
	public ColinearPermutation getPermutation() {
		return this.permutation;
	}
	
	public boolean isReversed() {
		return this.isReversed;
	}
	
	public int first() {
		return this.first;
	}
	
	public int last() {
		return this.last;
		
	}
	
	/**
	 * Builds the block label "B" plus the number formatted to span, with "-" in front when the
	 * span is read reversed.
	 */
	public String toString(int span) {
		String result = "B"+Util.intToUnsignedFormattedString(this.block.getNumber(), span);
		if(this.isReversed)
			result = "-"+result;
		return result;
	}
	
	/**
	 * Adds the permutation name and inclusive range, as in name:-B…[2-4], for diagnostic messages.
	 */
	public String toFullString(int span) {
		String result = toString(span);
		result = this.permutation.getName() + ":" + result +"[" + this.first + "-" + this.last +"]";
		return result;
	}
}

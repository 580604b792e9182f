/*
 * Narrows the inherited cycle-splitting reversals to one, chosen by average weight on the weighted
 * graph it was built with.
 */
package baobab.bio.permutation;

import java.util.Vector;

public class WeightedSignedPermutationBPGraphReversalFilter extends SignedPermutationBPGraphReversalFilter {

	WeightedSignedPermutationBPGraphReversalFilter(WeightedSignedPermutationBPGraph permutation) {
		super(permutation);
	}
		
	/**
	 * Keeps the highest average weight and breaks ties by length, keeping the earlier one on equal
	 * length. Starting height 0 means a negative or NaN average is never picked, so the result is
	 * null when no candidate reaches 0.
	 */
	public int[] getHeaviestLongestReversal() {
		Vector<int[]> list = this.getCycleSplittingReversalsAsArraysOfInt();
		int[] heaviestLongest = null;
		double height = 0;
		int numberOfElements = 0;
		for(int i = 0; i < list.size(); i++) {
			int[] rev = list.get(i);
			double revHeight = ((WeightedSignedPermutationBPGraph)this.getPermutation()).getAverageWeightOfInterval(rev[0], rev[1]);
			if(revHeight > height) {
				height = revHeight;
				numberOfElements = rev[1] - rev[0];
				heaviestLongest = rev;
			} else if(revHeight == height) {
				int revNumberOfElements = rev[1] - rev[0];
				if(revNumberOfElements > numberOfElements) {
					numberOfElements = revNumberOfElements;
					heaviestLongest = rev;
				}
			}
		}
		return heaviestLongest;
	}	
}

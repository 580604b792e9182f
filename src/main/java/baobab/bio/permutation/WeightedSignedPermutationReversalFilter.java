package baobab.bio.permutation;

import java.util.Vector;

/**
 * Reversal filter for weighted signed permutations.
 */
public class WeightedSignedPermutationReversalFilter extends SignedPermutationReversalFilter {

	/**
	 * Creates an instance of reversal filter for given permutation.
	 * The instance can be used to receive specific reversals.
	 */
	WeightedSignedPermutationReversalFilter(WeightedSignedPermutation permutation) {
		super(permutation);
	}
	
	/**
	 * This method returns int[2] array with begin and end position of the
	 * heaviest longest reversal that splits one cycle into two.
	 * 
	 * 
	 * @return int [] array with two positions: int[0] is beginning point <br>
	 * 		 int[1] will be ending point
	 */
	public int[] getHeaviestLongestReversal() {
		Vector<int[]> list = getCycleSplittingReversalsAsArraysOfInt();
		int[] heaviestLongest = null;
		double height = 0;
		int numberOfElements = 0;
		
		for (int i = 0; i < list.size(); i++) {
			int[] rev = list.get(i);
			double revHeight = ((WeightedSignedPermutation)getPermutation()).getAverageWeightOfInterval(rev[0],rev[1]);
			if (revHeight > height) {
				height = revHeight;
				numberOfElements = rev[1] - rev[0];
				heaviestLongest = rev;
			} else {
				if (revHeight == height) {
					int revNumberOfElements = rev[1]-rev[0];
					if (revNumberOfElements > numberOfElements) {
						numberOfElements = revNumberOfElements;
						heaviestLongest  = rev;
					}
				}
			}
		}
		return heaviestLongest;
	}
		

}

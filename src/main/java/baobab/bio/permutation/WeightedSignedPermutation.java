/*
 * Extends a signed permutation with one double weight per element. Weights live in an array
 * indexed by the absolute value stored in permutationList, so they can only be filled after the
 * superclass constructor has built that list. Interval averages over these weights drive the
 * reversal filter this class returns.
 */
package baobab.bio.permutation;

import java.util.Vector;

/**
 * Permutation with weights.
 *  
 */
public class WeightedSignedPermutation extends SignedPermutation {

	protected double[] weights;

	public WeightedSignedPermutation(int[] permutationList, double[] weights) {
		this(permutationList,true,weights);
	}

	public WeightedSignedPermutation(int[] permutationList, boolean isLinear, double[] weights) {
		super(permutationList,isLinear);
		setWeights(weights);
	}

	public WeightedSignedPermutation(int[] originList, int[] targetList, double[] originWeights) {
		this(originList,targetList,true,originWeights);
	}
	
	public WeightedSignedPermutation(int[] originList, int[] targetList, boolean isLinear, double[] originWeights) {
		super(originList, targetList, isLinear);
		setWeights(originWeights);
	}

	public WeightedSignedPermutation(Vector<String> origin, Vector<String> target, boolean isLinear, double[] originWeights) {
		super(origin, target, isLinear);
		setWeights(originWeights);
	}

	/**
	 * Weight i goes to the element at position i+1, so weights follow position order, not element
	 * value; slot 0 stays 0.
	 */
	private void setWeights(double[] weights) {

		this.weights = new double[size()+1];

		for (int i = 0; i < weights.length; i++) {
			int value = Math.abs(permutationList[i+1]);
			this.weights[value] = weights[i];
                }
	}

	public double getWeightOf(String name) {
		int value = mapNamesToInt.get(name).intValue();
		return weights[value];
	}

	/**
	 * Sums positions startPos to endPos-1: startPos 2, endPos 5 adds three weights and divides by
	 * 3; equal positions give 0/0, which is NaN.
	 */
	public double getAverageWeightOfInterval(int startPos, int endPos) {
		int numberOfElements = endPos-startPos;
		double weightSum = 0;
		
		for (int i = startPos; i < endPos; i++) {
			int value = Math.abs(permutationList[i]);
			weightSum = weightSum + weights[value];
		}
		return weightSum/numberOfElements;
	}


	/**
	 * Returns the weighted filter, so reversals can be ranked by average weight.
	 */
	public SignedPermutationReversalFilter getReversalFilter() {
		return new WeightedSignedPermutationReversalFilter(this);
	}

}

/*
 * A signed breakpoint-graph permutation that also carries a weight per element, looked up by the
 * absolute value of each entry. It answers weight queries for one named element or for the average
 * over a position interval, and it hands out a reversal filter that ranks reversals by those
 * averages.
 */
package baobab.bio.permutation;

import java.util.Vector;

public class WeightedSignedPermutationBPGraph extends SignedPermutationBPGraph {
	/**
	 * Field initializers run after the superclass constructor, so this takes whatever weightMap
	 * holds once that constructor has stored the weights.
	 */
	protected double[] weightList = weightMap;

	public WeightedSignedPermutationBPGraph(int[] permutationList, double[] weights) {
		this(permutationList, true, weights);
	}

	public WeightedSignedPermutationBPGraph(int[] permutationList, boolean isLinear, double[] weights) {
		super(permutationList, isLinear, weights);
	}

	public WeightedSignedPermutationBPGraph(int[] originList, int[] targetList, double[] originWeights) {
		this(originList, targetList, true, originWeights);
	}

	public WeightedSignedPermutationBPGraph(int[] originList, int[] targetList, boolean isLinear, double[] originWeights) {
		super(originList, targetList, isLinear, originWeights);
	}

	public WeightedSignedPermutationBPGraph(Vector<String> origin, Vector<String> target, boolean isLinear, Vector<Double> originWeights) {
		super(origin, target, isLinear, originWeights);
	}

	@Override
	public double getWeightOf(String name) {
		int value = this.mapNamesToInt.get(name);
		return this.weightList[value];
	}

	@Override
	public double getAverageWeightOfInterval(int startPos, int endPos) {
		int numberOfElements = endPos - startPos;
		double weightSum = 0;
		for(int i = startPos; i < endPos; i++) {
			int value = Math.abs(this.permutationList[i]);
			weightSum = weightSum + this.weightList[value];
		}
		return weightSum / numberOfElements;
	}
	
	@Override
	public SignedPermutationBPGraphReversalFilter getReversalFilter() {
		return new WeightedSignedPermutationBPGraphReversalFilter(this);
	}	
	

}

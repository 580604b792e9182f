/*
 * Proposes candidate reversals for a permutation under a strata scheme held in strataPositions,
 * tracking which stratum boundary was created last and querying the graph's reversal filter. Until
 * resetLastCreatedStrata runs, the -5 sentinel makes getNextReversals propose only reversals from
 * the last stratum position to the last point. After the reset, updateLastCreatedStrata must be
 * fed the start of each performed reversal, so the long and small candidate sets follow the
 * current stratum.
 */
package baobab.bio.permutation;

import java.util.Vector;

public class StrataReversalConstraint {
	
	private int strataPositions[];
	private int lastCreatedStratumIndex;
	private int lastCreatedStratumPosition;
	/**
	 * Count of strata taken as created; the reset sets it to 1 and each step of
	 * updateLastCreatedStrata adds one.
	 */
	private int computedStrata;
	private int reversalDistance;

	public StrataReversalConstraint(int[] strataPositions, int reversalDistance) {
		this.strataPositions = strataPositions;
		this.reversalDistance = reversalDistance;
		this.lastCreatedStratumIndex = -5;
		this.lastCreatedStratumPosition = -5;
	}
	
	public void updateReversalDistance(int reversalDistance) {
		this.reversalDistance = reversalDistance;
	}

	public void resetLastCreatedStrata() {
		this.lastCreatedStratumIndex = this.strataPositions.length - 1;
		this.lastCreatedStratumPosition = this.strataPositions[this.lastCreatedStratumIndex];
		this.computedStrata = 1;
	}
	
	/**
	 * Walks back through strataPositions while the reversal starts before the current stratum,
	 * counting each step. Example: strata {3,7,10} after reset sit at position 10 with count 1; a
	 * start of 5 moves to 7 then 3, count 3; a later start of 2 cannot go below index 0, so
	 * position becomes 1 and count 4, marking all strata created.
	 */
	public void updateLastCreatedStrata(int performedReversalStart) {
		while (performedReversalStart < this.lastCreatedStratumPosition && lastCreatedStratumIndex > 0) {
			this.lastCreatedStratumIndex --;
			this.lastCreatedStratumPosition = this.strataPositions[this.lastCreatedStratumIndex];
			this.computedStrata++;
		}
		if (performedReversalStart < this.lastCreatedStratumPosition) {
			this.lastCreatedStratumPosition = 1;
			this.computedStrata++;
		}
	}

	public int[] getStrataPositions() {
		return this.strataPositions;
	}
	
	public boolean canBeRelaxed() {
		return false;
	}	

	public boolean isPositionRelated() {
		return true;
	}
	
	public boolean testReversal(int start, int end) {
		return false;
	}

	
	public Vector<int[]> getNextReversals(SignedPermutationBPGraph permutation) {
		Vector<int[]> nextReversals = null;
		if (this.lastCreatedStratumPosition == -5) {
			int stratumIndex = this.strataPositions.length - 1;
			int position = this.strataPositions[stratumIndex];
			int[] interval1 = new int[2];
			int[] interval2 = new int[2];
			interval1[0] = position;
			interval1[1] = position;
			interval2[0] = permutation.getLastPointIndex();
			interval2[1] = permutation.getLastPointIndex();
			nextReversals = permutation.getReversalFilter().getCycleSplittingReversalsBetweenIntervalsAsArraysOfInt(interval1,interval2);
		} else {
			int[] interval1 = new int[2];
			int[] interval2 = new int[2];
			boolean hasCreatedAllStrata = (this.lastCreatedStratumPosition == 1); 
			if (!hasCreatedAllStrata) {
				// long reversals
				// create next stratum
				int newStrataPosition = 0;
				// Below the first stored stratum, the next boundary is position 1.
				if (this.lastCreatedStratumIndex == 0)
					newStrataPosition = 1;
				else
					newStrataPosition = this.strataPositions[this.lastCreatedStratumIndex-1];
				interval1[0] = newStrataPosition;
				interval1[1] = newStrataPosition;
				interval2[0] = this.lastCreatedStratumPosition;
				interval2[1] = permutation.getLastPointIndex();
				nextReversals = permutation.getReversalFilter().getCycleSplittingReversalsBetweenIntervalsAsArraysOfInt(interval1,interval2);
			}
			// Example: three strata with two counted leave 2 remaining, so small reversals need
			// reversalDistance of at least 3.
			int remainingStrata =this.strataPositions.length + 1 - this.computedStrata;
			boolean canDoSmallReversal = hasCreatedAllStrata || (this.reversalDistance - remainingStrata) > 0;
			if (canDoSmallReversal) {
				// small reversals
				interval1[0] = this.lastCreatedStratumPosition;
				interval1[1] = 0;
				Vector<int[]> intervals = new Vector<int[]>();
				intervals.add(interval1);
				Vector<int[]> smallReversals = permutation.getReversalFilter().getCycleSplittingReversalsWithinIntervalsAsArraysOfInt(intervals);
				if (nextReversals == null)
					nextReversals = smallReversals;
				else
					nextReversals.addAll(smallReversals);
			}
		}
		return nextReversals;
	}

	public String getDescription() {
		return "StrataReversalConstraint";
	}
	
	public String getScoreDescription() {
		return "alwaysZero";
	}

}

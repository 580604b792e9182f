/*
 * Enumerates reversals of a signed permutation's breakpoint graph that the graph's isSafeReversal
 * test accepts, where each candidate joins one point from each of the two partitions of an
 * oriented cycle. Every query reads the wrapped graph through its oriented cycles or through the
 * cycle of a given point, builds SignedBPGraphReversalBlock candidates and keeps only the safe
 * ones. Position ranges are passed as two-element arrays {start, end}; an end of 0 or past the
 * last point index means the last point index, and a start below 1 means 1. Results come either as
 * TreeSets of blocks, which the first/last helpers read in comparator order, or as Vectors of
 * {lower, upper} position pairs.
 */
package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class SignedPermutationBPGraphReversalFilter {

	/**
	 * Graph queried by every method; no setter exists, so a filter serves the graph it was built
	 * with.
	 */
	private SignedPermutationBPGraph permutation;

	SignedPermutationBPGraphReversalFilter(SignedPermutationBPGraph permutation) {
		this.permutation = permutation;
	}

	public SignedPermutationBPGraph getPermutation() {
		return permutation;
	}

	/**
	 * Collects safe reversals whose first endpoint is the point at position, ordered by
	 * BPGraphReversalBlockComparator; the result is empty when that point's cycle is not oriented.
	 */
	public TreeSet<SignedBPGraphReversalBlock> getReversalsStartingAt(int position) {
		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());
		BPGraphPoint point = this.permutation.getPointAt(position);
		SignedBPGraphCycle cycle = (SignedBPGraphCycle) point.getCycle();
		if (cycle.isOriented()) {
			reversals.addAll(getCycleSplittingReversalsStartingAt(position));
		}
		return reversals;
	}

	/**
	 * Finds safe reversals that straddle point: one endpoint in [position, point-1] and the other
	 * in [point+1, last index], so point itself is never an endpoint. Returns an empty set when
	 * point does not lie after position. Example: position 2 and point at 6 give intervals {2,5}
	 * and {7,0}, the 0 meaning up to the last point index.
	 */
	public TreeSet getContainerReversalsStartingAfter(int position, BPGraphPoint point) {
		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());
		if (point.getPosition() <= position)
			return reversals;
		
		int[] interval1 = new int[2];
		interval1[0] = position;
		interval1[1] = point.getPosition()-1;
		int[] interval2 = new int[2];
		interval2[0] = point.getPosition()+1;
		interval2[1] = 0;
		reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1, interval2));
		return reversals;
	}


	/**
	 * Returns null when position is beyond the permutation size or the point's cycle is not
	 * oriented; otherwise delegates to the cycle-splitting search, which may also return null.
	 */
	public SignedBPGraphReversalBlock getLongestReversalStartingAt(int position) {
		if (position > this.permutation.size())
			return null;
		BPGraphPoint point = this.permutation.getPointAt(position);
		SignedBPGraphCycle cycle = (SignedBPGraphCycle) point.getCycle();
		SignedBPGraphReversalBlock b = null;
		if (cycle.isOriented()) {
			b = getLongestCycleSplittingReversalStartingAt(position);
		}
		return b;
	}

	/**
	 * Gathers every safe reversal with both endpoints in positions position..last and returns the
	 * greatest under BPGraphReversalBlockComparator, or null if none exists.
	 */
	public SignedBPGraphReversalBlock getLastLongestReversalStartingAfter(int position) {
		int[] interval = new int[2];
		interval[0] = position;
		interval[1] = 0;
		Vector intervals = new Vector();
		intervals.add(interval);
		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());
		reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));
		if (reversals.isEmpty())
			return null;
		return (SignedBPGraphReversalBlock) reversals.last();
	}

	/**
	 * Same search as getLastLongestReversalStartingAfter, but returns the least block under the
	 * comparator.
	 */
	public SignedBPGraphReversalBlock getFirstShortestReversalStartingAfter(int position) {
		int[] interval = new int[2];
		interval[0] = position;
		interval[1] = 0;
		Vector intervals = new Vector();
		intervals.add(interval);
		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());
		reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));
		if (reversals.isEmpty())
			return null;
		return (SignedBPGraphReversalBlock) reversals.first();

	}

	/**
	 * Uses the same two intervals as getContainerReversalsStartingAfter and returns the least
	 * block under the comparator, or null when point is not after position or nothing qualifies.
	 */
	public SignedBPGraphReversalBlock getShortestContainerReversalStartingAfter(int position, BPGraphPoint point) {
		if (point.getPosition() <= position)
			return null;
		int[] interval1 = new int[2];
		interval1[0] = position;
		interval1[1] = point.getPosition()-1;
		int[] interval2 = new int[2];
		interval2[0] = point.getPosition()+1;
		interval2[1] = 0;
		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());
		reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1, interval2));
		if (reversals.isEmpty())
			return null;
		return (SignedBPGraphReversalBlock) reversals.first();
	}
	
	/**
	 * Pairs the point at position with each point of the opposite partition of its cycle that
	 * sorts at or after it, keeping the blocks that isSafeReversal accepts; this set uses natural
	 * TreeSet ordering. Returns an empty set for an unoriented cycle.
	 */
	public TreeSet<SignedBPGraphReversalBlock> getCycleSplittingReversalsStartingAt(int position) {
		BPGraphPoint point = this.permutation.getPointAt(position);
		BPGraphCyclePartition part = point.getCyclePartition();
		SignedBPGraphCycle cycle = (SignedBPGraphCycle) part.getCycle();
		TreeSet<SignedBPGraphReversalBlock> cycleBreakingBlocks = new TreeSet<SignedBPGraphReversalBlock>();
		if (cycle.isOriented()) {
			SignedBPGraphReversalBlock block;
			// Partition ids are 0 and 1, so 1 - id selects the other partition of the same cycle.
			BPGraphCyclePartition part2 = cycle.getPartition(1 - part.getId()); 
			// The points are copied into a new set, so the tailSet below narrows this copy and not
			// the partition's own set.
			SortedSet pointList = new TreeSet();
			pointList.addAll(part2.getPoints());
			// Keeps opposite-partition points that compare at or after point; point serves only as
			// the lower bound.
			pointList = pointList.tailSet(point);
			Iterator it = pointList.iterator();
			while (it.hasNext()) {
				BPGraphPoint point2 = (BPGraphPoint) it.next();
				// A PermutationException for one pair skips only that pair; the loop continues
				// with the next point.
				try {
					block = new SignedBPGraphReversalBlock(this.permutation, point, point2);
					if (this.permutation.isSafeReversal(block))
						cycleBreakingBlocks.add(block);
				} catch (PermutationException e) {
				}
			}
			return cycleBreakingBlocks;
		} else {
			return cycleBreakingBlocks;
		}
	}


	/**
	 * Tries opposite-partition points from the farthest downward and returns the first safe block,
	 * so the answer's second endpoint sorts last among safe candidates; null if position exceeds
	 * the size, the cycle is unoriented, or no candidate is safe.
	 */
	public SignedBPGraphReversalBlock getLongestCycleSplittingReversalStartingAt(int position) {
		SignedBPGraphReversalBlock block;
		if (position > this.permutation.size())
			return null;
		BPGraphPoint point = this.permutation.getPointAt(position);
		BPGraphCyclePartition part = point.getCyclePartition();
		SignedBPGraphCycle cycle = (SignedBPGraphCycle) part.getCycle();
		if (!cycle.isOriented())
			return null;
		block = null;
		BPGraphCyclePartition part2 = cycle.getPartition(1 - part.getId()); 
		// Here tailSet is a view of the partition's own set; the loop only narrows views and never
		// removes from it.
		SortedSet pointList = part2.getPoints().tailSet(point);
		// Each rejected point2 is dropped by taking headSet(point2), which excludes point2, so the
		// view shrinks by one element per pass and the loop ends. Example: candidates at 4, 7 and
		// 9 are tried as 9, then 7, then 4.
		while ((block == null) && (!pointList.isEmpty())) {
			BPGraphPoint point2 = (BPGraphPoint) pointList.last();
			try {
				block = new SignedBPGraphReversalBlock(this.permutation, point, point2);
				if (!this.permutation.isSafeReversal(block)) {
					block = null;
					pointList = pointList.headSet(point2);
				}
			} catch (PermutationException e) {
				pointList = pointList.headSet(point2);
			}
		}
		return block;
	}

	/**
	 * For each oriented cycle, pairs partition-0 points in interval1 with partition-1 points in
	 * interval2, and partition-1 points in interval1 with partition-0 points in interval2, so
	 * every block has one endpoint in each interval and one in each partition. A
	 * PermutationException stops the whole scan and returns the blocks collected so far.
	 */
	public TreeSet<SignedBPGraphReversalBlock> getCycleSplittingReversalsBetweenIntervals(int[] interval1, int[] interval2) {
		TreeSet<SignedBPGraphReversalBlock> cycleBreakingBlocks = new TreeSet<SignedBPGraphReversalBlock>();
		try {
			// Only oriented cycles are scanned; unoriented cycles contribute no candidates.
			Iterator itCyc = this.permutation.getOrientedCycles().iterator();
			while (itCyc.hasNext()) {
				SignedBPGraphCycle cyc = (SignedBPGraphCycle) itCyc.next();
				SortedSet points1 = cyc.getPartition(0).getPoints();
				SortedSet points2 = cyc.getPartition(1).getPoints();
				TreeSet set11 = new TreeSet();
				TreeSet set12 = new TreeSet();
				int startPosition = interval1[0];
				int endPosition = interval1[1];
				if ((endPosition == 0) || (endPosition>this.permutation.getLastPointIndex()))
					endPosition = this.permutation.getLastPointIndex();
				if (startPosition < 1)
					startPosition = 1;
				BPGraphPoint startPoint = this.permutation.getPointAt(startPosition);
				// subSet excludes its upper bound, so a throwaway point at endPosition + 1 makes
				// endPosition itself inclusive; for {3,5} the subset holds points at positions 3,
				// 4 and 5.
				BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(this.permutation, endPosition + 1);
				set11.addAll(points1.subSet(startPoint, dummyAfterEndPoint));
				set12.addAll(points2.subSet(startPoint, dummyAfterEndPoint));
				TreeSet set21 = new TreeSet();
				TreeSet set22 = new TreeSet();
				startPosition = interval2[0];
				endPosition = interval2[1];
				if ((endPosition == 0) || (endPosition>this.permutation.getLastPointIndex()))
					endPosition = this.permutation.getLastPointIndex();
				if (startPosition < 1)
					startPosition = 1;
				startPoint = this.permutation.getPointAt(startPosition);
				dummyAfterEndPoint = new BPGraphPoint(this.permutation, endPosition + 1);
				set21.addAll(points1.subSet(startPoint, dummyAfterEndPoint));
				set22.addAll(points2.subSet(startPoint, dummyAfterEndPoint));
				if ((set11.size() > 0) && (set22.size() > 0)) {
					Iterator itPart1 = set11.iterator();
					while (itPart1.hasNext()) {
						BPGraphPoint p1 = (BPGraphPoint) itPart1.next();
						Iterator itPart2 = set22.iterator();
						while (itPart2.hasNext()) {
							BPGraphPoint p2 = (BPGraphPoint) itPart2.next();
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, p1, p2);
							if (this.permutation.isSafeReversal(block))
								cycleBreakingBlocks.add(block);
						}
					}
				}
				if ((set12.size() > 0) && (set21.size() > 0)) {
					Iterator itPart1 = set12.iterator();
					while (itPart1.hasNext()) {
						BPGraphPoint p1 = (BPGraphPoint) itPart1.next();
						Iterator itPart2 = set21.iterator();
						while (itPart2.hasNext()) {
							BPGraphPoint p2 = (BPGraphPoint) itPart2.next();
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, p1, p2);
							if (this.permutation.isSafeReversal(block))
								cycleBreakingBlocks.add(block);
						}
					}
				}
			}
			return cycleBreakingBlocks;
		} catch (PermutationException e1) {
			return cycleBreakingBlocks;
		}
	}

	/**
	 * Same selection as getCycleSplittingReversalsBetweenIntervals, but each safe block is
	 * reported as {lower, upper} positions in a Vector, in discovery order and with no
	 * deduplication.
	 */
	public Vector<int[]> getCycleSplittingReversalsBetweenIntervalsAsArraysOfInt(int[] interval1, int[] interval2) {
		Vector<int[]> cycleSplittingReversals = new Vector<int[]>();
		try {
			Iterator itCyc = this.permutation.getOrientedCycles().iterator();
			while (itCyc.hasNext()) {
				SignedBPGraphCycle cyc = (SignedBPGraphCycle) itCyc.next();
				SortedSet points1 = cyc.getPartition(0).getPoints();
				SortedSet points2 = cyc.getPartition(1).getPoints();
				TreeSet set11 = new TreeSet();
				TreeSet set12 = new TreeSet();
				int startPosition = interval1[0];
				int endPosition = interval1[1];
				if ((endPosition == 0) || (endPosition>this.permutation.getLastPointIndex()))
					endPosition = this.permutation.getLastPointIndex();
				if (startPosition < 1)
					startPosition = 1;
				BPGraphPoint startPoint = this.permutation.getPointAt(startPosition);
				BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(this.permutation, endPosition + 1);
				set11.addAll(points1.subSet(startPoint, dummyAfterEndPoint));
				set12.addAll(points2.subSet(startPoint, dummyAfterEndPoint));
				TreeSet set21 = new TreeSet();
				TreeSet set22 = new TreeSet();
				startPosition = interval2[0];
				endPosition = interval2[1];
				if ((endPosition == 0) || (endPosition>this.permutation.getLastPointIndex()))
					endPosition = this.permutation.getLastPointIndex();
				if (startPosition < 1)
					startPosition = 1;
				startPoint = this.permutation.getPointAt(startPosition);
				dummyAfterEndPoint = new BPGraphPoint(this.permutation, endPosition + 1);
				set21.addAll(points1.subSet(startPoint, dummyAfterEndPoint));
				set22.addAll(points2.subSet(startPoint, dummyAfterEndPoint));
				if ((set11.size() > 0) && (set22.size() > 0)) {
					Iterator itPart1 = set11.iterator();
					while (itPart1.hasNext()) {
						BPGraphPoint p1 = (BPGraphPoint) itPart1.next();
						Iterator itPart2 = set22.iterator();
						while (itPart2.hasNext()) {
							BPGraphPoint p2 = (BPGraphPoint) itPart2.next();
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, p1, p2);
							if (this.permutation.isSafeReversal(block)) {
								int a = p1.getPosition();
								int b = p2.getPosition();
								// Endpoints are ordered so the pair reads {start, end} whichever
								// partition supplied the smaller position; for example p1 at 8 and
								// p2 at 3 give {3, 8}.
								if (a < b) {
									int[] rev = {a,b}; 
									cycleSplittingReversals.add(rev);
								} else {
									int[] rev = {b,a}; 
									cycleSplittingReversals.add(rev);
								}
							}
						}
					}
				}
				if ((set12.size() > 0) && (set21.size() > 0)) {
					Iterator itPart1 = set12.iterator();
					while (itPart1.hasNext()) {
						BPGraphPoint p1 = (BPGraphPoint) itPart1.next();
						Iterator itPart2 = set21.iterator();
						while (itPart2.hasNext()) {
							BPGraphPoint p2 = (BPGraphPoint) itPart2.next();
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, p1, p2);
							if (this.permutation.isSafeReversal(block)) {
								int a = p1.getPosition();
								int b = p2.getPosition();
								if (a < b) {
									int[] rev = {a,b}; 
									cycleSplittingReversals.add(rev);
								} else {
									int[] rev = {b,a}; 
									cycleSplittingReversals.add(rev);
								}
							}
						}
					}
				}
			}
			return cycleSplittingReversals;
		} catch (PermutationException e1) {
			return cycleSplittingReversals;
		}
	}

	/**
	 * Unions each partition's points over all given intervals, then pairs every partition-0 point
	 * with every partition-1 point of the same oriented cycle, so both endpoints lie in some
	 * interval, not necessarily the same one. Overlapping intervals add no duplicate points
	 * because the sets are TreeSets. An exception ends the scan with the blocks found so far.
	 */
	public TreeSet<SignedBPGraphReversalBlock> getCycleSplittingReversalsWithinIntervals(Vector<int[]> intervals) {
		TreeSet<SignedBPGraphReversalBlock> cycleBreakingBlocks = new TreeSet<SignedBPGraphReversalBlock>();
		try {
			Iterator itCyc = this.permutation.getOrientedCycles().iterator();
			while (itCyc.hasNext()) {
				SignedBPGraphCycle cyc = (SignedBPGraphCycle) itCyc.next();
				SortedSet points1 = cyc.getPartition(0).getPoints();
				SortedSet points2 = cyc.getPartition(1).getPoints();
				TreeSet set1 = new TreeSet();
				TreeSet set2 = new TreeSet();
				for (int i=0; i<intervals.size(); i++) {
					int[] interval = intervals.get(i);
					int startPosition = interval[0];
					int endPosition = interval[1];
					if ((endPosition == 0) || (endPosition>this.permutation.getLastPointIndex()))
						endPosition = this.permutation.getLastPointIndex();
					if (startPosition < 1)
						startPosition = 1;
					BPGraphPoint startPoint = this.permutation.getPointAt(startPosition);
					BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(this.permutation, endPosition + 1);
					set1.addAll(points1.subSet(startPoint, dummyAfterEndPoint));
					set2.addAll(points2.subSet(startPoint, dummyAfterEndPoint));
				}
				if ((set1.size() > 0) && (set1.size() > 0)) {
					Iterator itPart1 = set1.iterator();
					while (itPart1.hasNext()) {
						BPGraphPoint p1 = (BPGraphPoint) itPart1.next();
						Iterator itPart2 = set2.iterator();
						while (itPart2.hasNext()) {
							BPGraphPoint p2 = (BPGraphPoint) itPart2.next();
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, p1, p2);
							if (this.permutation.isSafeReversal(block))
								cycleBreakingBlocks.add(block);
						}
					}
				}
			}
			return cycleBreakingBlocks;
		} catch (PermutationException e1) {
			return cycleBreakingBlocks;
		}
	}

	/**
	 * Unrestricted form: every partition-0 point against every partition-1 point in each oriented
	 * cycle, keeping safe blocks; an exception returns the partial set.
	 */
	public TreeSet<SignedBPGraphReversalBlock> getCycleSplittingReversals() {
		TreeSet<SignedBPGraphReversalBlock> cycleBreakingBlocks = new TreeSet<SignedBPGraphReversalBlock>();
		try {
			Iterator itCyc = this.permutation.getOrientedCycles().iterator();
			while (itCyc.hasNext()) {
				SignedBPGraphCycle cycle = (SignedBPGraphCycle) itCyc.next();
				Collection pointsA = cycle.getPartition(0).getPoints();
				Collection pointsB = cycle.getPartition(1).getPoints();
				Iterator itA = pointsA.iterator();
				while (itA.hasNext()) {
					BPGraphPoint a = (BPGraphPoint) itA.next();
					Iterator itB = pointsB.iterator();
					while (itB.hasNext()) {
						BPGraphPoint b = (BPGraphPoint) itB.next();
						SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, a, b);
						if (this.permutation.isSafeReversal(block))
							cycleBreakingBlocks.add(block);
					}
				}
			}
			return cycleBreakingBlocks;
		} catch (PermutationException e1) {
			return cycleBreakingBlocks;
		}
	}
	
	/**
	 * Same pairing as getCycleSplittingReversals, but tests positions directly with
	 * isSafeReversal(a, b) without building blocks, and emits {lower, upper} pairs.
	 */
	public Vector<int[]> getCycleSplittingReversalsAsArraysOfInt() {
		Vector<int[]> cycleSplittingReversals = new Vector<int[]>();
		Iterator itCyc = this.permutation.getOrientedCycles().iterator();
		while (itCyc.hasNext()) {
			SignedBPGraphCycle cycle = (SignedBPGraphCycle) itCyc.next();
			Collection pointsA = cycle.getPartition(0).getPoints();
			Collection pointsB = cycle.getPartition(1).getPoints();
			Iterator itA = pointsA.iterator();
			while (itA.hasNext()) {
				int a = ((BPGraphPoint) itA.next()).getPosition();
				Iterator itB = pointsB.iterator();
				while (itB.hasNext()) {
					int b = ((BPGraphPoint) itB.next()).getPosition();
					if (this.permutation.isSafeReversal(a, b)) {
						if (a < b) {
							int[] rev = {a,b}; 
							cycleSplittingReversals.add(rev);
						} else {
							int[] rev = {b,a}; 
							cycleSplittingReversals.add(rev);
						}
					}
				}
			}
		}
		return cycleSplittingReversals;
	}

	/**
	 * Interval-restricted form of getCycleSplittingReversalsWithinIntervals that returns {lower,
	 * upper} position pairs; StrataReversalConstraint uses it for its small reversals.
	 */
	public Vector<int[]> getCycleSplittingReversalsWithinIntervalsAsArraysOfInt(Vector<int[]> intervals) {
		Vector<int[]> cycleSplittingReversals = new Vector<int[]>();
		try {
			Iterator itCyc = this.permutation.getOrientedCycles().iterator();
			while (itCyc.hasNext()) {
				SignedBPGraphCycle cyc = (SignedBPGraphCycle) itCyc.next();
				SortedSet points1 = cyc.getPartition(0).getPoints();
				SortedSet points2 = cyc.getPartition(1).getPoints();
				TreeSet set1 = new TreeSet();
				TreeSet set2 = new TreeSet();
				for (int i=0; i<intervals.size(); i++) {
					int[] interval = intervals.get(i);
					int startPosition = interval[0];
					int endPosition = interval[1];
					if ((endPosition == 0) || (endPosition>this.permutation.getLastPointIndex()))
						endPosition = this.permutation.getLastPointIndex();
					if (startPosition < 1)
						startPosition = 1;
					BPGraphPoint startPoint = this.permutation.getPointAt(startPosition);
					BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(this.permutation, endPosition + 1);
					set1.addAll(points1.subSet(startPoint, dummyAfterEndPoint));
					set2.addAll(points2.subSet(startPoint, dummyAfterEndPoint));
				}
				if ((set1.size() > 0) && (set1.size() > 0)) {
					Iterator itPart1 = set1.iterator();
					while (itPart1.hasNext()) {
						BPGraphPoint p1 = (BPGraphPoint) itPart1.next();
						Iterator itPart2 = set2.iterator();
						while (itPart2.hasNext()) {
							BPGraphPoint p2 = (BPGraphPoint) itPart2.next();
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(this.permutation, p1, p2);
							if (this.permutation.isSafeReversal(block)) {
								int a = p1.getPosition();
								int b = p2.getPosition();
								if (a < b) {
									int[] rev = {a,b}; 
									cycleSplittingReversals.add(rev);
								} else {
									int[] rev = {b,a}; 
									cycleSplittingReversals.add(rev);
								}
							}
						}
					}
				}
			}
			return cycleSplittingReversals;
		} catch (PermutationException e1) {
			return cycleSplittingReversals;
		}
	}

}

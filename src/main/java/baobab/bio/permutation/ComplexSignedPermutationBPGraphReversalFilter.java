package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * ComplexSignedPermutationBPGraphReversalFilter is the class of reversals
 * for Complex Signed Permutation BPGraph
 *
 */
public class ComplexSignedPermutationBPGraphReversalFilter
extends SignedPermutationBPGraphReversalFilter {

	/**
	 * Only a ComplexSignedPermutationBPGraph is accepted here, so the casts of getPermutation() to
	 * that type throughout this class always succeed.
	 */
	ComplexSignedPermutationBPGraphReversalFilter(ComplexSignedPermutationBPGraph permutation) {
		super(permutation);
	}

	/**
	 * gets the hurdle merging points for a hurdle
	 * @param hurdle
	 * @return	a TreeSet of BPGraphPoint
	 */
	private TreeSet<BPGraphPoint> getHurdleMergingPoints(SignedBPGraphComponent hurdle) {
		return ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleMergingPoints(hurdle);
	}

	/**
	 * gets all the reversals for a given point
	 * @param position	the given point's position
	 * @return	a TreeSet of reversal sorted by BPGraphReversalBlockComparator
	 */
	@Override
	public TreeSet<SignedBPGraphReversalBlock> getReversalsStartingAt(int position) {

		TreeSet<SignedBPGraphReversalBlock> reversals = new TreeSet<SignedBPGraphReversalBlock>(new BPGraphReversalBlockComparator());

		BPGraphPoint point = getPermutation().getPointAt(position);
		SignedBPGraphCycle cycle = (SignedBPGraphCycle)point.getCycle();
		SignedBPGraphComponent comp = cycle.getComponent();

		// if the component is oriented
		if (comp.isOriented()) {
			// if the cycle is oriented
			if (cycle.isOriented()) {
				reversals.addAll(getCycleSplittingReversalsStartingAt(position));
			}
		}
		// the component is unoriented
		else {
			reversals.addAll(getHurdleCuttingReversalsStartingAt(position));
		}

		// whatever class
		reversals.addAll(getHurdleMergingReversalsStartingAt(position));

		return reversals;
	}

	/**
	 * gets all the containing reversal to a given reversal
	 * 
	 * @param position	the starting position of a given reversal starting position
	 * @param point		the breakpoint position of a given reversal border position
	 * @return	a TreeSet of candidate reversals sorted by BPGraphReversalBlockComparator
	 */
	@Override
	public TreeSet<SignedBPGraphReversalBlock> getContainerReversalsStartingAfter(int position, BPGraphPoint point) {

		TreeSet<SignedBPGraphReversalBlock> reversals = new TreeSet<SignedBPGraphReversalBlock>(new BPGraphReversalBlockComparator());
		
		// The container must start before point. When point is at or before position, no
		// candidates exist and an empty set is returned.
		if (point.getPosition() <= position) return reversals;

		// interval [position, point.getPosition() - 1]
		int[] interval1 = new int[2];
		interval1[0] = position;
		// The two intervals leave point itself out. For example, position 2 and point at 5 give
		// [2, 4] and [6, 0], where 0 means up to the last breakpoint.
		interval1[1] = point.getPosition() - 1;
		// interval [point.getPosition() + 1, 0]
		int[] interval2 = new int[2];
		interval2[0] = point.getPosition() + 1;
		interval2[1] = 0;

		reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1, interval2));
		reversals.addAll(getHurdleCuttingReversalsBetweenIntervals(interval1, interval2));
		reversals.addAll(getHurdleMergingReversalsBetweenIntervals(interval1, interval2));

		return reversals;
	}

	/**
	 * gets the longest reversal for a given point
	 * @param position	the given point's position
	 * @return	a longest reversal
	 */
	@Override
	public SignedBPGraphReversalBlock getLongestReversalStartingAt(int position) {

		// Positions past the end return null before getPointAt is called.
		if (position > getPermutation().size()) return null;

		BPGraphPoint point = getPermutation().getPointAt(position);
		SignedBPGraphCycle cycle = (SignedBPGraphCycle)point.getCycle();
		SignedBPGraphComponent comp = cycle.getComponent();

		SignedBPGraphReversalBlock b1 = null;

		// if the component is oriented
		if (comp.isOriented()) {
			// if the cycle is oriented
			if (cycle.isOriented()) {
				b1 = getLongestCycleSplittingReversalStartingAt(position);
			}
		}
		// the component is unoriented
		else {
			b1 = getLongestHurdleCuttingReversalStartingAt(position);
		}

		SignedBPGraphReversalBlock b2 = null;
		b2 = getLongestHurdleMergingReversalStartingAt(position);

		SignedBPGraphReversalBlock b = null;
		// If one side is null, the other is returned. When lengths tie, the hurdle-merging block
		// wins, because the comparison is strict.
		if (b1 == null) b = b2;
		else if (b2 == null) b = b1;
		else b = (b1.length() > b2.length()) ? b1 : b2;

		return b;
	}

	/**
	 * gets the leftmost and longest reversal within an interval [position, 0]
	 * @param position	the given interval
	 * @return	the leftmost and longest reversal within the interval
	 */
	@Override
	public SignedBPGraphReversalBlock getLastLongestReversalStartingAfter(int position) {

		// interval [position, 0]
		int[] interval = new int[2];
		interval[0] = position;
		interval[1] =  0;
		Vector<int[]> intervals = new Vector<int[]>();
		intervals.add(interval);

		TreeSet<SignedBPGraphReversalBlock> reversals = new TreeSet<SignedBPGraphReversalBlock>(new BPGraphReversalBlockComparator());

		reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleCuttingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleMergingReversalsWithinIntervals(intervals));

		if (reversals.isEmpty()) return null;
		// The result is the greatest block under BPGraphReversalBlockComparator. The method
		// returns null when no kind of reversal falls inside [position, last].
		return reversals.last();
	}

	/**
	 * gets the leftmost and shortest reversal within an interval [position, 0]
	 * @param position	the given interval
	 * @return	the leftmost and shortest reversal within the interval
	 */
	@Override
	public SignedBPGraphReversalBlock getFirstShortestReversalStartingAfter(int position) {

		// interval [position, 0]
		int[] interval = new int[2];
		interval[0] = position;
		interval[1] =  0;
		Vector intervals = new Vector();
		intervals.add(interval);

		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());

		reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleCuttingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleMergingReversalsWithinIntervals(intervals));

		if (reversals.isEmpty()) return null;

		// The result is the smallest block under BPGraphReversalBlockComparator.
		return (SignedBPGraphReversalBlock)reversals.first();
	}

	/**
	 * gets the shortest container reversal to a given reversal
	 * 
	 * @param position	the starting position of a given reversal starting position
	 * @param point		the breakpoint position of a given reversal border position
	 * @return	the first candidate reversal by BPGraphReversalBlockComparator, or null if there is none
	 */
	@Override
	public SignedBPGraphReversalBlock getShortestContainerReversalStartingAfter(int position, BPGraphPoint point) {

		if (point.getPosition() <= position) return null;

		// interval [position, point.getPosition() - 1]
		int[] interval1 = new int[2];
		interval1[0] = position;
		interval1[1] = point.getPosition() - 1;
		// interval [point.getPosition() + 1, 0]
		int[] interval2 = new int[2];
		interval2[0] = point.getPosition() + 1;
		interval2[1] = 0;

		TreeSet reversals = new TreeSet(new BPGraphReversalBlockComparator());

		// Only cycle-splitting and hurdle-merging candidates are gathered here, and hurdle-cutting
		// ones are not.
		reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1, interval2));
		reversals.addAll(getHurdleMergingReversalsBetweenIntervals(interval1, interval2));

		if (reversals.isEmpty()) return null;

		return (SignedBPGraphReversalBlock)reversals.first();
	}

	/**
	 * gets all the hurdle cutting reversals starting at a given position
	 * @param position	the given position
	 * @return	a TreeSet of SignedBPGraphReversalBlock sorted by BPGraphReversalBlockComparator
	 */
	public TreeSet<SignedBPGraphReversalBlock> getHurdleCuttingReversalsStartingAt(int position) {

		// This set uses the blocks' natural ordering, not BPGraphReversalBlockComparator. Callers
		// merge it into comparator-ordered sets.
		TreeSet<SignedBPGraphReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedBPGraphReversalBlock>();

		BPGraphPoint point = getPermutation().getPointAt(position);
		SignedBPGraphCycle cycle = (SignedBPGraphCycle)point.getCycle();
		SignedBPGraphComponent comp = cycle.getComponent();
		
		// let's do some checks first:
		// the component is a hurdle (not a superhurdle) of this permutation
		if (!(comp.isHurdle() && !comp.isSuperHurdle() && comp.getPermutationBPGraph() == getPermutation())) return hurdleCuttingBlocks;
		// this interval must be at least two pairs long
		SortedSet bps = cycle.getBreakpoints();
		// tailSet is inclusive, so the set starts with point when point is a breakpoint of its
		// cycle. Fewer than two elements leaves no second end for a block.
		bps = bps.tailSet(point);
		if (bps.size() < 2) return hurdleCuttingBlocks;

		Iterator it = bps.iterator();
		// This skips point itself so that a block never starts and ends at the same breakpoint.
		it.next();
		while (it.hasNext()) {
			BPGraphPoint point2 = (BPGraphPoint)it.next();
			try {
				SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), point, point2);
				hurdleCuttingBlocks.add(block);
			} catch (PermutationException pe) {}
		}

		return hurdleCuttingBlocks;
	}

	/**
	 * gets all the hurdle cutting reversals within some intervals
	 * @param intervals	a set of intervals (in the form of an array of two integers [start (leftmost inclusive), end (0 if the last breakpoint)])
	 * @return	a TreeSet of SignedBPGraphReversalBlock sorted by BPGraphReversalBlockComparator
	 */
	public TreeSet<SignedBPGraphReversalBlock> getHurdleCuttingReversalsWithinIntervals(Vector intervals) {

		TreeSet<SignedBPGraphReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedBPGraphReversalBlock>();
		
		// loop for each hurdle
		Iterator ith = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (ith.hasNext()) {

			SignedBPGraphComponent hurdle = (SignedBPGraphComponent)ith.next();
			// consider all hurdles that are not superhurdles
			if (hurdle.isHurdle() && !hurdle.isSuperHurdle()) {

				// loop for each cycle
				Iterator itCyc = hurdle.getCycles().iterator();
				while (itCyc.hasNext()) {

					SignedBPGraphCycle cyc = (SignedBPGraphCycle)itCyc.next();
					SortedSet breakpoints = cyc.getBreakpoints();

					// collect the points within the given intervals
					TreeSet<BPGraphPoint> set = new TreeSet<BPGraphPoint>();
					for (int i = 0; i < intervals.size(); i++) {

						int[] interval = (int[])intervals.get(i);
						int startPosition = interval[0];
						int endPosition = interval[1];
						// An end of 0 means "up to the last point", and ends past the last point
						// are clamped to it. Starts below 1 are raised to 1.
						if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
						if (startPosition < 1) {
							startPosition = 1;
						}
						BPGraphPoint startPoint = getPermutation().getPointAt(startPosition);
						// This point is only a bound for subSet, whose upper end is exclusive, so
						// endPosition itself is included. For example, interval [3, 0] with last
						// index 10 selects breakpoints at positions 3 through 10.
						BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
						
						set.addAll(breakpoints.subSet(startPoint, dummyAfterEndPoint));
					}

					// At least two breakpoints of this cycle must fall inside the intervals,
					// otherwise no pair is formed.
					if (set.size() > 1) {
						Iterator itp1 = set.iterator();
						while (itp1.hasNext()) {
							BPGraphPoint p1 = (BPGraphPoint)itp1.next();
							// The second end p2 may be any later breakpoint of the same cycle,
							// even one outside the intervals. Only p1 has to lie inside them.
							SortedSet<BPGraphPoint> set2 = breakpoints.tailSet(p1);
							Iterator itp2 = set2.iterator();
							itp2.next();
							while (itp2.hasNext()) {
								BPGraphPoint p2 = (BPGraphPoint)itp2.next();
								try {
									SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), p1, p2);
									hurdleCuttingBlocks.add(block);
								} catch (PermutationException pe) {}
							}
						}
					}
				}
			}
		}

		return hurdleCuttingBlocks;
	}

	/**
	 * gets all the hurdle cutting reversals between two intervals,
	 * this interval must be inside one cycle
	 * @param interval1	the interval1
	 * @param interval2	the interval2
	 * @return	a TreeSet of SignedBPGraphReversalBlock sorted by BPGraphReversalBlockComparator
	 */
	public TreeSet<SignedBPGraphReversalBlock> getHurdleCuttingReversalsBetweenIntervals(int[] interval1, int[] interval2) {

		TreeSet<SignedBPGraphReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedBPGraphReversalBlock>();

		// loop for each hurdle
		Iterator ith = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (ith.hasNext()) {

			SignedBPGraphComponent hurdle = (SignedBPGraphComponent)ith.next();
			// consider all hurdles that are not superhurdles
			if (hurdle.isHurdle() && !hurdle.isSuperHurdle()) {

				// loop for each cycle
				Iterator itCyc = hurdle.getCycles().iterator();
				while (itCyc.hasNext()) {

					SignedBPGraphCycle cyc = (SignedBPGraphCycle)itCyc.next();
					SortedSet breakpoints = cyc.getBreakpoints();

					// collect the points within the given intervals
					TreeSet<BPGraphPoint> set1 = new TreeSet<BPGraphPoint>();
					int startPosition = interval1[0];
					int endPosition = interval1[1];
					if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
					if (startPosition < 1) {
						startPosition = 1;
					}
					BPGraphPoint startPoint = getPermutation().getPointAt(startPosition);
					BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);

					set1.addAll(breakpoints.subSet(startPoint, dummyAfterEndPoint));

					TreeSet<BPGraphPoint> set2 = new TreeSet<BPGraphPoint>();
					startPosition = interval2[0];
					endPosition = interval2[1];
					if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
					if (startPosition < 1) {
						startPosition = 1;
					}
					startPoint = getPermutation().getPointAt(startPosition);
					dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);

					set2.addAll(breakpoints.subSet(startPoint, dummyAfterEndPoint));

					// Each interval must hold a breakpoint of the cycle. Blocks then pair every
					// point of interval1 with every point of interval2.
					if (set1.size() > 0 && set2.size() > 0) {

						Iterator<BPGraphPoint> itp1 = set1.iterator();
						while (itp1.hasNext()) {
							BPGraphPoint p1 = itp1.next();
							Iterator<BPGraphPoint> itp2 = set2.iterator();
							while (itp2.hasNext()) {
								BPGraphPoint p2 = itp2.next();
								try {
									SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), p1, p2);
									hurdleCuttingBlocks.add(block);
								} catch (PermutationException pe) {}
							}
						}
					}
				}
			}
		}

		return hurdleCuttingBlocks;
	}

	/**
	 * gets all hurdle cutting reversals
	 * @return	a TreeSet of SignedBPGraphReversalBlock
	 */
	public TreeSet<SignedBPGraphReversalBlock> getHurdleCuttingReversals() {

		TreeSet<SignedBPGraphReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedBPGraphReversalBlock>();

		// When every hurdle is a superhurdle, no hurdle can be cut, so an empty set is returned
		// immediately.
		if (((ComplexSignedPermutationBPGraph)getPermutation()).getNumberOfHurdles() == ((ComplexSignedPermutationBPGraph)getPermutation()).getNumberOfSuperHurdles()) return hurdleCuttingBlocks;
		
		Iterator it = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (it.hasNext()) {

			SignedBPGraphComponent component = (SignedBPGraphComponent)it.next();
			if (!component.isSuperHurdle()) {

				Collection cycles = component.getCycles();
				Iterator cycleIt = cycles.iterator();
				while (cycleIt.hasNext()) {
					SignedBPGraphCycle c = (SignedBPGraphCycle)cycleIt.next();
					SortedSet bps = c.getBreakpoints();
					Iterator it1 = bps.iterator();
					while (it1.hasNext()) {
						BPGraphPoint bp1 = (BPGraphPoint)it1.next();
						SortedSet tailBps = bps.tailSet(bp1);
						Iterator it2 = tailBps.iterator();
						// This skips bp1 itself, which heads its own inclusive tailSet.
						it2.next();
						while (it2.hasNext()) {
							BPGraphPoint bp2 = (BPGraphPoint)it2.next();
							try {
								SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), bp1, bp2);
								hurdleCuttingBlocks.add(block);
							} catch (PermutationException pe) {}
						}
					}
				}
			}
		}
		return hurdleCuttingBlocks;
	}

	/**
	 * gets the longest hurdle cutting reversal starting at a given position
	 *
	 * @param position	the given position
	 * @return	a SignedBPGraphReversalBlock
	 */
	public SignedBPGraphReversalBlock getLongestHurdleCuttingReversalStartingAt(int position) {

		if (position > getPermutation().size()) return null;
		
		BPGraphPoint point = getPermutation().getPointAt(position);
		SignedBPGraphComponent comp = ((SignedBPGraphCycle)point.getCycle()).getComponent();
		if (!(comp.isHurdle() && !comp.isSuperHurdle())) return null;
		
		// The search starts one position after point, so point is excluded. last() then gives the
		// farthest breakpoint of the same cycle.
		BPGraphPoint point2 = getPermutation().getPointAt(position + 1);
		SignedBPGraphCycle cycle = (SignedBPGraphCycle)point.getCycle();
		SortedSet pointList = cycle.getBreakpoints();
		pointList = pointList.tailSet(point2);
		if (pointList.isEmpty()) return null;

		point2 = (BPGraphPoint)pointList.last();
		SignedBPGraphReversalBlock block = null;
		try {
			block = new SignedBPGraphReversalBlock(getPermutation(), point, point2);
		} catch (PermutationException pe) {}

		return block;
	}

	/**
	 * gets all the hurdle merging reversals starting at different hurdles
	 * @return	a TreeSet of SignedBPGraphReversalBlock
	 */
	public TreeSet getHurdleMergingReversals() {

		TreeSet hurdleMergingBlocks = new TreeSet();

		// Merging needs two hurdles, so fewer than two yields an empty set.
		if (((ComplexSignedPermutationBPGraph)getPermutation()).getNumberOfHurdles() < 2) return hurdleMergingBlocks;

		Iterator it1 = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (it1.hasNext()) {

			SignedBPGraphComponent aHurdle = (SignedBPGraphComponent)it1.next();
			SortedSet mergingMates = aHurdle.getHurdleMergingMates();
			// Only mates ordered at or after this hurdle are used, so each unordered pair of
			// hurdles is visited once.
			mergingMates = mergingMates.tailSet(aHurdle);
			Iterator it2 = mergingMates.iterator();
			while (it2.hasNext()) {
				SignedBPGraphComponent anotherHurdle = (SignedBPGraphComponent)it2.next();

				// Merging points are fetched again for every pair. Each block joins one point of
				// each hurdle.
				TreeSet aHurdleMergingPoints = getHurdleMergingPoints(aHurdle);
				TreeSet anotherHurdleMergingPoints = getHurdleMergingPoints(anotherHurdle);

				Iterator itMergeAHurdle = aHurdleMergingPoints.iterator();
				while (itMergeAHurdle.hasNext()) {
					BPGraphPoint p1 = (BPGraphPoint)itMergeAHurdle.next();
					Iterator itMergeAnotherHurdle = anotherHurdleMergingPoints.iterator();
					while (itMergeAnotherHurdle.hasNext()) {
						BPGraphPoint p2 = (BPGraphPoint)itMergeAnotherHurdle.next();

						try {
							SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), p1, p2);
							hurdleMergingBlocks.add(block);
						} catch (PermutationException pe) {}
					}
				}
			}
		}
		return hurdleMergingBlocks;
	}

	/**
	 * gets all the hurdle merging reversals starting from a given position
	 * @param position	the given position
	 * @return	a TreeSet of SignedBPGraphReversalBlock
	 */
	public TreeSet getHurdleMergingReversalsStartingAt(int position) {

		TreeSet hurdleMergingReversals = new TreeSet();

		if (position > getPermutation().size()) return hurdleMergingReversals;

		BPGraphPoint point = getPermutation().getPointAt(position);
		SignedBPGraphComponent max = null;
		SignedBPGraphComponent hurdle = null;
		
		// loop for each hurdle
		Iterator ith = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		// The loop stops at the first hurdle whose merging points contain point. max is only
		// recorded from hurdles reached up to and including that one.
		while (ith.hasNext() && hurdle == null) {

			hurdle = (SignedBPGraphComponent)ith.next();
			if (max == null && hurdle.isMaxHurdle()) max = hurdle;
			if (!getHurdleMergingPoints(hurdle).contains(point)) {
				hurdle = null;
				continue;
			}
			
			TreeSet mateMergingPoints = new TreeSet();
			SortedSet mates = hurdle.getHurdleMergingMates().tailSet(hurdle);
			Iterator itm = mates.iterator();
			while (itm.hasNext()) {
				SignedBPGraphComponent mate = (SignedBPGraphComponent)itm.next();
				// tailSet is inclusive, so mate points are taken at or after point, and every
				// reversal starts at point.
				mateMergingPoints.addAll(getHurdleMergingPoints(mate).tailSet(point));
			}

			if (max != null && hurdle.getHurdleMergingMates().contains(max)) mateMergingPoints.addAll(getHurdleMergingPoints(max).tailSet(point));

			Iterator itp = mateMergingPoints.iterator();
			while (itp.hasNext()) {
				BPGraphPoint point2 = (BPGraphPoint)itp.next();
				try {
					SignedBPGraphReversalBlock reversal = new SignedBPGraphReversalBlock(getPermutation(),
							point,
							point2);
					hurdleMergingReversals.add(reversal);
				} catch (PermutationException pe) {}
			}
		}

		return hurdleMergingReversals;
	}

	/**
	 * gets all the hurdle merging reversals within some intervals
	 * @param intervals	a set of intervals (in the form of an array of two integers [start (leftmost inclusive), end (0 if the last breakpoint)])
	 * @return	a TreeSet of SignedBPGraphReversalBlock sorted by BPGraphReversalBlockComparator
	 */
	public TreeSet<SignedBPGraphReversalBlock> getHurdleMergingReversalsWithinIntervals(Vector intervals) {

		TreeSet<SignedBPGraphReversalBlock> hurdleMergingBlocks = new TreeSet<SignedBPGraphReversalBlock>();
		SignedBPGraphComponent max = null;

		// loop for each hurdle
		Iterator ith = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (ith.hasNext()) {

			SignedBPGraphComponent hurdle = (SignedBPGraphComponent)ith.next();
			if (max == null && hurdle.isMaxHurdle()) max = hurdle;
			
			boolean matesMaxHurdle = false;
			TreeSet<SignedBPGraphComponent> mates = new TreeSet<SignedBPGraphComponent>();
			if (max != null && hurdle.getHurdleMergingMates().contains(max)) matesMaxHurdle = true;
			mates.addAll(hurdle.getHurdleMergingMates().tailSet(hurdle));
			// max is added even when it sorts before this hurdle, so the max hurdle can be paired
			// regardless of its position in hurdle order.
			if (matesMaxHurdle) mates.add(max);
			
			if (mates.size() > 0) {

				// collect the points within the given intervals
				TreeSet<BPGraphPoint> hurdleMergingPoints = new TreeSet<BPGraphPoint>();
				for (int i = 0; i < intervals.size(); i++) {
					int[] interval = (int[])intervals.get(i);
					int startPosition = interval[0];
					int endPosition = interval[1];
					if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
					if (startPosition < 1) {
						startPosition = 1;
					}
					BPGraphPoint startPoint = getPermutation().getPointAt(startPosition);
					BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
					// Only this hurdle's merging points that fall inside the intervals are kept,
					// using the same inclusive bounds as the cutting case.
					hurdleMergingPoints.addAll(getHurdleMergingPoints(hurdle).subSet(startPoint, dummyAfterEndPoint));
				}

				if (hurdleMergingPoints.size() > 0) {
					TreeSet<BPGraphPoint> mateMergingPoints = new TreeSet<BPGraphPoint>();
					Iterator itm = mates.iterator();
					while (itm.hasNext()) {
						SignedBPGraphComponent mate = (SignedBPGraphComponent)itm.next();

						// collect the points within the given intervals
						for (int i = 0; i < intervals.size(); i++) {
							int[] interval = (int[])intervals.get(i);
							int startPosition = interval[0];
							int endPosition = interval[1];
							if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
							if (startPosition < 1) {
								startPosition = 1;
							}
							BPGraphPoint startPoint = getPermutation().getPointAt(startPosition);
							BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
							mateMergingPoints.addAll(getHurdleMergingPoints(mate).subSet(startPoint, dummyAfterEndPoint));
						}
					}

					if (mateMergingPoints.size() > 0) {

						Iterator ithp = hurdleMergingPoints.iterator();
						while (ithp.hasNext()) {
							BPGraphPoint p1 = (BPGraphPoint)ithp.next();
							Iterator itmp = mateMergingPoints.iterator();
							while (itmp.hasNext()) {
								BPGraphPoint p2 = (BPGraphPoint)itmp.next();
								try {
									SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), p1, p2);
									hurdleMergingBlocks.add(block);
								} catch (PermutationException pe) {}
							}
						}
					}
				}
			}
		}

		return hurdleMergingBlocks;
	}

	/**
	 * gets all the hurdle merging reversals between two intervals
	 * @param interval1	the interval1
	 * @param interval2	the interval2
	 * @return	a TreeSet of SignedBPGraphReversalBlock sorted by BPGraphReversalBlockComparator
	 */
	public TreeSet getHurdleMergingReversalsBetweenIntervals(int[] interval1, int[] interval2) {

		TreeSet hurdleMergingBlocks = new TreeSet();
		SignedBPGraphComponent max = null;

		// loop for each hurdle
		Iterator ith = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (ith.hasNext()) {

			SignedBPGraphComponent hurdle = (SignedBPGraphComponent)ith.next();
			if (max == null && hurdle.isMaxHurdle()) max = hurdle;
			
			boolean matesMaxHurdle = false;
			TreeSet mates = new TreeSet();
			if (max != null && hurdle.getHurdleMergingMates().contains(max)) matesMaxHurdle = true;
			mates.addAll(hurdle.getHurdleMergingMates().tailSet(hurdle));
			if (matesMaxHurdle) mates.add(max);
			
			if (mates.size() > 0) {

				// collect the points within the given intervals
				SortedSet hurdleMergingPoints = getHurdleMergingPoints(hurdle);

				TreeSet seth1 = new TreeSet();
				int startPosition = interval1[0];
				int endPosition = interval1[1];
				if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
				if (startPosition < 1) {
					startPosition = 1;
				}
				BPGraphPoint startPoint = getPermutation().getPointAt(startPosition);
				BPGraphPoint dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
				seth1.addAll(hurdleMergingPoints.subSet(startPoint, dummyAfterEndPoint));

				TreeSet seth2 = new TreeSet();
				startPosition = interval2[0];
				endPosition = interval2[1];
				if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
				if (startPosition < 1) {
					startPosition = 1;
				}
				startPoint = getPermutation().getPointAt(startPosition);
				dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
				seth2.addAll(hurdleMergingPoints.subSet(startPoint, dummyAfterEndPoint));

				// Either side may hold hurdle points. Hurdle points in interval1 are paired with
				// mate points in interval2, and hurdle points in interval2 with mate points in
				// interval1, so both crossing directions are produced.
				if (seth1.size() > 0 || seth2.size() > 0) {

					TreeSet setm1 = new TreeSet();
					TreeSet setm2 = new TreeSet();
					Iterator itm = mates.iterator();
					while (itm.hasNext()) {
						SignedBPGraphComponent mate = (SignedBPGraphComponent)itm.next();

						// collect the points within the given intervals
						if (seth1.size() > 0) {
							startPosition = interval2[0];
							endPosition = interval2[1];
							if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
							if (startPosition < 1) {
								startPosition = 1;
							}
							startPoint = getPermutation().getPointAt(startPosition);
							dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
							setm2.addAll(getHurdleMergingPoints(mate).subSet(startPoint, dummyAfterEndPoint));
						}

						if (seth2.size() > 0) {
							startPosition = interval1[0];
							endPosition = interval1[1];
							if (endPosition == 0 || endPosition > getPermutation().getLastPointIndex()) endPosition = getPermutation().getLastPointIndex();
							if (startPosition < 1) {
								startPosition = 1;
							}
							startPoint = getPermutation().getPointAt(startPosition);
							dummyAfterEndPoint = new BPGraphPoint(getPermutation(), endPosition + 1);
							setm1.addAll(getHurdleMergingPoints(mate).subSet(startPoint, dummyAfterEndPoint));
						}
					}

					if (setm2.size() > 0) {
						Iterator ithp = seth1.iterator();
						while (ithp.hasNext()) {
							BPGraphPoint p1 = (BPGraphPoint)ithp.next();
							Iterator itmp = setm2.iterator();
							while (itmp.hasNext()) {
								BPGraphPoint p2 = (BPGraphPoint)itmp.next();
								try {
									SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), p1, p2);
									hurdleMergingBlocks.add(block);
								} catch (PermutationException pe) {}
							}
						}
					}

					if (setm1.size() > 0) {
						Iterator ithp = seth2.iterator();
						while (ithp.hasNext()) {
							BPGraphPoint p1 = (BPGraphPoint)ithp.next();
							Iterator itmp = setm1.iterator();
							while (itmp.hasNext()) {
								BPGraphPoint p2 = (BPGraphPoint)itmp.next();
								try {
									SignedBPGraphReversalBlock block = new SignedBPGraphReversalBlock(getPermutation(), p1, p2);
									hurdleMergingBlocks.add(block);
								} catch (PermutationException pe) {}
							}
						}
					}
				}
			}
		}

		return hurdleMergingBlocks;
	}

	/**
	 * gets the longest hurdle merging reversal starting at a given position
	 *
	 * @param position	the starting position
	 * @return	the longest reversal
	 */
	public SignedBPGraphReversalBlock getLongestHurdleMergingReversalStartingAt(int position) {

		if (position > getPermutation().size()) return null;

		BPGraphPoint point = getPermutation().getPointAt(position);
		SignedBPGraphComponent max = null;
		SignedBPGraphComponent mate = null;
		SignedBPGraphComponent hurdle = null;

		// loop for each hurdle
		Iterator ith = ((ComplexSignedPermutationBPGraph)getPermutation()).getHurdleIterator();
		while (ith.hasNext() && hurdle == null) {

			hurdle = (SignedBPGraphComponent)ith.next();
			if (max == null && hurdle.isMaxHurdle()) max = hurdle;
			
			if (!getHurdleMergingPoints(hurdle).contains(point)) {
				hurdle = null;
				continue;
			}
			
			// A mate link to the max hurdle takes priority over any other mate. The continue then
			// ends the loop, because hurdle is no longer null.
			if (max != null && hurdle.getHurdleMergingMates().contains(max)) {
				mate = max;
				continue;
			}

			SortedSet mates = hurdle.getHurdleMergingMates().tailSet(hurdle);
			// Without a max mate, the last mate at or after this hurdle in component order is
			// chosen.
			if (mates.size() > 0) mate = (SignedBPGraphComponent)mates.last();
		}
		if (mate == null) return null;

		// The reversal runs from point to the last merging point of the chosen mate, which makes
		// it the longest reversal for that mate.
		BPGraphPoint point2 = getHurdleMergingPoints(mate).last();
		SignedBPGraphReversalBlock block = null;
		try {
			block = new SignedBPGraphReversalBlock(getPermutation(), point, point2);
		} catch (PermutationException pe) {}

		return block;
	}

}

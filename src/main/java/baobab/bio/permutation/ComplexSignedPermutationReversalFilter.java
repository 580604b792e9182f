/*
 * Lists candidate signed reversals for a ComplexSignedPermutation and picks the first, last or
 * longest of them. The candidates are cycle-splitting blocks (from the inherited
 * SignedPermutationReversalFilter methods), hurdle-cutting blocks (two breakpoints of one cycle of
 * a non-super hurdle) and hurdle-merging blocks (one merging point of a hurdle and one of a
 * merging mate). The permutation given to the constructor is the shared state; every method reads
 * it through getPermutation and casts it to ComplexSignedPermutation for hurdle data. Each block
 * comes from the SignedReversalBlock constructor, and a pair whose construction throws
 * PermutationException is skipped. Intervals are {start, end} pairs: an end of 0 or past the last
 * end point becomes getEndPointIndex, a start below 1 becomes 1, and both ends are inclusive.
 */
package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class ComplexSignedPermutationReversalFilter extends SignedPermutationReversalFilter 
{

	/**
	 * The casts to ComplexSignedPermutation elsewhere in this class depend on the permutation
	 * passed here being of that type.
	 */
	ComplexSignedPermutationReversalFilter(ComplexSignedPermutation permutation)
	{
		super(permutation);
	}

	/**
	 * Delegates to the permutation, which returns its merging points for hurdle as a sorted set of
	 * Points.
	 */
	private TreeSet<Point> getHurdleMergingPoints(SignedComponent hurdle) 
	{
		return ((ComplexSignedPermutation)getPermutation()).getHurdleMergingPoints(hurdle);
	}

	/**
	 * Collects every candidate block that starts at the point at position. The results go into a
	 * set ordered by ReversalBlockComparator, so blocks that the comparator ranks equal appear
	 * only once.
	 */
	public TreeSet<SignedReversalBlock> getReversalsStartingAt(int position) 
	{
		TreeSet<SignedReversalBlock> reversals = new TreeSet<SignedReversalBlock>(new ReversalBlockComparator());

		Point point = getPermutation().getPointAt(position);
		SignedCycle cycle = (SignedCycle)point.getCycle();
		SignedComponent comp = cycle.getComponent();

		// An oriented component adds cycle-splitting blocks only when the point's own cycle is
		// also oriented. An unoriented component adds hurdle-cutting blocks instead.
		if (comp.isOriented())
		{
			if (cycle.isOriented())
				reversals.addAll(getCycleSplittingReversalsStartingAt(position));
		}
		else
			reversals.addAll(getHurdleCuttingReversalsStartingAt(position));

		// Hurdle-merging blocks are added whatever the point's component is; that method returns
		// an empty set when the point is not a merging point of any hurdle.
		reversals.addAll(getHurdleMergingReversalsStartingAt(position));
		return reversals;
	}

	/**
	 * Collects blocks that enclose point: one end lies in [position, point-1] and the other lies
	 * after point.
	 */
	public TreeSet<SignedReversalBlock> getContainerReversalsStartingAfter(int position, Point point)
	{
		TreeSet<SignedReversalBlock> reversals = new TreeSet<SignedReversalBlock>(new ReversalBlockComparator());
		// If point is at or before position, no interval can lie before it, so the set is empty.
		if (point.getPosition() <= position)
			return reversals;
		// Example: with position 2 and point at 5, interval1 is [2,4] and interval2 is [6,0]; the
		// 0 is later widened to the last end point.
		int[] interval1 = {position, point.getPosition()-1};
		int[] interval2 = {point.getPosition()+1,0};
		reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1, interval2));
		reversals.addAll(getHurdleCuttingReversalsBetweenIntervals(interval1, interval2));
		reversals.addAll(getHurdleMergingReversalsBetweenIntervals(interval1, interval2));
		return reversals;
	}


	/**
	 * Picks the longer of the best cycle-splitting or hurdle-cutting block and the longest
	 * hurdle-merging block, both starting at position. The first of these is chosen by orientation
	 * in the same way as in getReversalsStartingAt.
	 */
	public SignedReversalBlock getLongestReversalStartingAt(int position) 
	{
		// Positions past the permutation size have no point to start from, so null is returned.
		if (position > getPermutation().size())
			return null;

		Point point = getPermutation().getPointAt(position);
		SignedCycle cycle = (SignedCycle)point.getCycle();
		SignedComponent comp = cycle.getComponent();

		SignedReversalBlock b1 = null;
		if (comp.isOriented())
		{
			if (cycle.isOriented())
				b1 = getLongestCycleSplittingReversalStartingAt(position);
		}
		else
			b1 = getLongestHurdleCuttingReversalStartingAt(position);

		SignedReversalBlock b2 = getLongestHurdleMergingReversalStartingAt(position);

		// Either candidate may be null. When the lengths are equal, the strict > picks b2, the
		// merging block.
		SignedReversalBlock b = null;
		if (b1 == null)
			b = b2;
		else if (b2 == null)
			b = b1;
		else
			b = b1.length() > b2.length() ? b1 : b2;

		return b;
	}

	/**
	 * The single interval {position, 0} spans from position to the last end point. The three kinds
	 * of block are merged, and the greatest block under ReversalBlockComparator is returned, or
	 * null if there are none.
	 */
	public SignedReversalBlock getLastLongestReversalStartingAfter(int position) 
	{
		int[] interval = {position, 0};

		Vector intervals = new Vector();
		intervals.add(interval);

		TreeSet reversals = new TreeSet(new ReversalBlockComparator());
		reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleCuttingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleMergingReversalsWithinIntervals(intervals));
		if (reversals.isEmpty())
			return null;

		return (SignedReversalBlock)reversals.last();
	}

	/**
	 * Uses the same search as getLastLongestReversalStartingAfter, but returns the smallest block
	 * under ReversalBlockComparator.
	 */
	public SignedReversalBlock getFirstShortestReversalStartingAfter(int position) 
	{
		int[] interval = {position, 0};

		Vector intervals = new Vector();
		intervals.add(interval);

		TreeSet reversals = new TreeSet(new ReversalBlockComparator());
		reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleCuttingReversalsWithinIntervals(intervals));
		reversals.addAll(getHurdleMergingReversalsWithinIntervals(intervals));

		if (reversals.isEmpty())
			return null;

		return (SignedReversalBlock)reversals.first();
	}


	/**
	 * Uses the same two intervals as getContainerReversalsStartingAfter, but gathers only
	 * cycle-splitting and hurdle-merging blocks, and returns the first under
	 * ReversalBlockComparator or null.
	 */
	public SignedReversalBlock getShortestContainerReversalStartingAfter(int position, Point point) 
	{
		if (point.getPosition() <= position)
			return null;

		int[] interval1 = {position, point.getPosition()-1};
		int[] interval2 = {point.getPosition()+1,0};
		TreeSet reversals = new TreeSet(new ReversalBlockComparator());
		reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1, interval2));
		reversals.addAll(getHurdleMergingReversalsBetweenIntervals(interval1, interval2));

		if (reversals.isEmpty())
			return null;

		return (SignedReversalBlock)reversals.first();
	}


	/**
	 * Pairs the point at position with every later breakpoint of its own cycle, provided that
	 * cycle belongs to a hurdle that is not a super hurdle.
	 */
	public TreeSet<SignedReversalBlock> getHurdleCuttingReversalsStartingAt(int position)
	{

		TreeSet<SignedReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedReversalBlock>();

		Point point = getPermutation().getPointAt(position);
		SignedCycle cycle = (SignedCycle)point.getCycle();
		SignedComponent comp = cycle.getComponent();

		// Only plain hurdles can be cut here; other components and super hurdles give an empty
		// set.
		if (!comp.isHurdle() || comp.isSuperHurdle())
			return hurdleCuttingBlocks;

		// The reference comparison rejects a component tied to a different permutation object than
		// this filter's.
		if (comp.getPermutation() != getPermutation())
			return hurdleCuttingBlocks;

		SortedSet bps = cycle.getBreakpoints();
		bps = bps.tailSet(point); 
		// The tail starts at point itself when point is a breakpoint, so two elements are needed
		// for at least one partner. The first element is skipped by it.next().
		if (bps.size() >= 2)
		{
			Iterator it = bps.iterator();
			it.next();
			while (it.hasNext())
			{
				Point point2 = (Point)it.next();

				try
				{
					SignedReversalBlock block = new SignedReversalBlock(getPermutation(), point, point2);
					hurdleCuttingBlocks.add(block);
				}
				catch (PermutationException e)
				{
				}
			}
		}

		return hurdleCuttingBlocks;
	}

	/**
	 * For each cycle of each non-super hurdle, takes the breakpoints that fall in any of the
	 * intervals as block starts. Each start is paired with every later breakpoint of the whole
	 * cycle, so only the start is held to the intervals.
	 */
	public TreeSet<SignedReversalBlock> getHurdleCuttingReversalsWithinIntervals(Vector intervals)
	{
		TreeSet<SignedReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedReversalBlock>();

		Iterator ith = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator();
		while (ith.hasNext())
		{
			SignedComponent hurdle = (SignedComponent)ith.next();
			if (hurdle.isHurdle() && !hurdle.isSuperHurdle())
			{
				Iterator itCyc = hurdle.getCycles().iterator();
				while (itCyc.hasNext())
				{
					SignedCycle cyc = (SignedCycle)itCyc.next();

					// get breakpoints in the intervals:
					SortedSet breakpoints = cyc.getBreakpoints();
					TreeSet set = new TreeSet();
					// select elements belonging to any interval
					for (int i = 0; i < intervals.size(); i++)
					{
						int[] interval = (int[])intervals.get(i);
						int startPosition = interval[0];
						int endPosition = interval[1];

						// Example: with getEndPointIndex 10, the interval {3, 0} becomes positions
						// 3..10, and {0, 12} becomes 1..10.
						if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
							endPosition = getPermutation().getEndPointIndex();
						if (startPosition < 1)
							startPosition = 1;

						Point startPoint = getPermutation().getPointAt(startPosition);
						// A Point one past endPosition is the exclusive upper bound of subSet,
						// which makes endPosition itself inclusive.
						Point dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

						// add the found breakpoints to the set:
						set.addAll(breakpoints.subSet(startPoint, dummyAfterEndPoint));
					}

					// At least two breakpoints must lie in the intervals before any pairs are
					// built.
					if (set.size() > 1)
					{
						Iterator itp1 = set.iterator(); 
						while (itp1.hasNext())
						{
							Point p1 = (Point)itp1.next();

							// consider the tail of the whole (not subsetted) breakpoints
							SortedSet set2 = breakpoints.tailSet(p1); 
							Iterator itp2 = set2.iterator();
							// p1 comes from breakpoints, so the first element of its tail is p1
							// itself and is skipped.
							itp2.next();

							while (itp2.hasNext())
							{
								Point p2 = (Point)itp2.next();

								try
								{
									SignedReversalBlock block = new SignedReversalBlock(getPermutation(), p1, p2);
									hurdleCuttingBlocks.add(block);
								}
								catch (PermutationException e)
								{
								}
							}
						}
					}
				}
			}
		}

		return hurdleCuttingBlocks;	
	}


	/**
	 * For each cycle of each non-super hurdle, pairs every breakpoint in interval1 with every
	 * breakpoint in interval2. Both intervals are clamped in the same way as in the other interval
	 * methods.
	 */
	public TreeSet<SignedReversalBlock> getHurdleCuttingReversalsBetweenIntervals(int[] interval1, int[] interval2)
	{
		TreeSet<SignedReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedReversalBlock>();

		Iterator ith = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator();
		while (ith.hasNext())
		{
			SignedComponent hurdle = (SignedComponent)ith.next();
			if (hurdle.isHurdle() && !hurdle.isSuperHurdle())
			{
				Iterator itCyc = hurdle.getCycles().iterator();
				while (itCyc.hasNext())
				{
					SignedCycle cyc = (SignedCycle)itCyc.next();

					// get breakpoints of cycle:
					SortedSet breakpoints = cyc.getBreakpoints();
					TreeSet<Point> set1 = new TreeSet<Point>();

					// compute bps belonging to interval1

					int startPosition = interval1[0];
					int endPosition = interval1[1];

					if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
						endPosition = getPermutation().getEndPointIndex();
					if (startPosition < 1)
						startPosition = 1;

					Point startPoint = getPermutation().getPointAt(startPosition);
					Point dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

					// add the found breakpoints to the set:
					set1.addAll(breakpoints.subSet(startPoint, dummyAfterEndPoint));

					TreeSet<Point> set2 = new TreeSet<Point>();
					// compute bps belonging to interval2
					startPosition = interval2[0];
					endPosition = interval2[1];

					if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
						endPosition = getPermutation().getEndPointIndex();
					if (startPosition < 1)
						startPosition = 1;

					startPoint = getPermutation().getPointAt(startPosition);
					dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

					// add the found breakpoints to the set:
					set2.addAll(breakpoints.subSet(startPoint, dummyAfterEndPoint));

					// Both intervals must hold a breakpoint of the cycle, as a block needs one end
					// in each.
					if (set1.size() > 0 && set2.size() > 0)
					{
						// now compute all pairs (p1 from set1, p2 from set2):

						Iterator<Point> itp1 = set1.iterator(); 
						while (itp1.hasNext())
						{
							Point p1 = itp1.next();

							Iterator<Point> itp2 = set2.iterator();
							while (itp2.hasNext())
							{
								Point p2 = itp2.next();
								try
								{
									SignedReversalBlock block = new SignedReversalBlock(getPermutation(), p1, p2);
									hurdleCuttingBlocks.add(block);
								}
								catch (PermutationException e)
								{
								}
							}
						}
					}
				}
			}
		}

		return hurdleCuttingBlocks;	
	}

	/**
	 * Builds every block between two breakpoints of one cycle, over all hurdles that are not super
	 * hurdles, with no position limits.
	 */
	public TreeSet<SignedReversalBlock> getHurdleCuttingReversals()
	{
		TreeSet<SignedReversalBlock> hurdleCuttingBlocks = new TreeSet<SignedReversalBlock>();

		// If every hurdle is a super hurdle, nothing can be cut, and the empty set is returned
		// without iterating.
		if (((ComplexSignedPermutation)getPermutation()).getNumberOfHurdles() == 
			((ComplexSignedPermutation)getPermutation()).getNumberOfSuperHurdles()) 
			return hurdleCuttingBlocks;

		Iterator it = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator();

		while (it.hasNext())
		{
			SignedComponent component = (SignedComponent)it.next();
			if (component.isSuperHurdle())
				continue;

			Collection cycles = component.getCycles();
			Iterator cycleIt = cycles.iterator();
			while (cycleIt.hasNext())
			{
				SignedCycle c = (SignedCycle)cycleIt.next();
				SortedSet bps = c.getBreakpoints();

				Iterator it1 = bps.iterator();
				while (it1.hasNext())
				{
					Point bp1 = (Point)it1.next();
					SortedSet tailBps = bps.tailSet(bp1);
					Iterator it2 = tailBps.iterator();
					// tailSet(bp1) begins with bp1, so skipping it pairs bp1 only with later
					// breakpoints. Each unordered pair is therefore built once.
					it2.next();
					while (it2.hasNext())
					{
						Point bp2 = (Point)it2.next();
						try
						{
							SignedReversalBlock block = new SignedReversalBlock(getPermutation(), bp1, bp2);
							hurdleCuttingBlocks.add(block);
						}
						catch (PermutationException e)
						{
						}
					}
				}

			}
		}

		return hurdleCuttingBlocks;
	}


	/**
	 * Returns the block from the point at position to the last breakpoint of its cycle after that
	 * point. It returns null if the component is not a plain hurdle, if no such breakpoint exists,
	 * or if the block cannot be built.
	 */
	public SignedReversalBlock getLongestHurdleCuttingReversalStartingAt(int position)
	{
		if (position > getPermutation().size())
			return null;

		Point point = getPermutation().getPointAt(position);
		SignedComponent comp = ((SignedCycle)point.getCycle()).getComponent();

		if (!comp.isHurdle() || comp.isSuperHurdle())
			return null;

		// last breakpoint of the cycle after position
		Point point2 = getPermutation().getPointAt(position+1);

		SignedCycle cycle = (SignedCycle)point.getCycle();
		// Starting the tail at position+1 leaves out point itself, so a lone breakpoint cannot
		// pair with itself.
		SortedSet pointList = cycle.getBreakpoints().tailSet(point2);
		if (pointList.isEmpty())
			return null;
		
		point2 = (Point) pointList.last();
		SignedReversalBlock block = null;
		try
		{
			block = new SignedReversalBlock(getPermutation(), point, point2);
		}
		catch (PermutationException e)
		{
		}

		return block;
	}



	/**
	 * Builds blocks from every merging point of a hurdle to every merging point of each of its
	 * merging mates. This needs at least two hurdles.
	 */
	public TreeSet getHurdleMergingReversals()
	{
		TreeSet hurdleMergingBlocks = new TreeSet();

		if (((ComplexSignedPermutation)getPermutation()).getNumberOfHurdles() < 2)
			return hurdleMergingBlocks;

		Iterator it1 = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator();
		while (it1.hasNext())
		{
			SignedComponent aHurdle = (SignedComponent)it1.next();
			SortedSet mergingMates = aHurdle.getHurdleMergingMates();
			// Keeping only mates ordered at or after aHurdle means a pair found from the earlier
			// hurdle is not found again from the later one.
			mergingMates = mergingMates.tailSet(aHurdle);

			// iteration over all pairs of hurdle mates:
			Iterator it2 = mergingMates.iterator();
			while (it2.hasNext())
			{
				SignedComponent anotherHurdle = (SignedComponent)it2.next();

				TreeSet aHurdleMergingPoints = getHurdleMergingPoints(aHurdle);
				TreeSet anotherHurdleMergingPoints = getHurdleMergingPoints(anotherHurdle);

				Iterator itMergeAHurdle = aHurdleMergingPoints.iterator();
				while (itMergeAHurdle.hasNext())
				{
					Point p1 = (Point)itMergeAHurdle.next();
					Iterator itMergeAnotherHurdle = anotherHurdleMergingPoints.iterator();
					while (itMergeAnotherHurdle.hasNext())
					{
						Point p2 = (Point)itMergeAnotherHurdle.next();
						try
						{
							SignedReversalBlock block = new SignedReversalBlock(getPermutation(), p1, p2);
							hurdleMergingBlocks.add(block);
						}
						catch (PermutationException e)
						{
						}
					}	
				}
			}
		}

		return hurdleMergingBlocks;
	}

	/**
	 * Finds the first hurdle having the point at position among its merging points. That point is
	 * then paired with every merging point, at or after it, of that hurdle's later mates and of
	 * the max hurdle when it is a mate.
	 */
	public TreeSet getHurdleMergingReversalsStartingAt(int position)
	{
		TreeSet hurdleMergingReversals = new TreeSet();

		if (position > getPermutation().size())
			return hurdleMergingReversals;

		Point point = getPermutation().getPointAt(position);
		SignedComponent max = null;
		SignedComponent hurdle = null;

		Iterator ith = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator(); 
		// The hurdle != null test ends the search after the first hurdle that contains the point.
		// Only that hurdle's mates are used.
		while (ith.hasNext() && hurdle == null)
		{
			hurdle = (SignedComponent)ith.next();	
			// Only a max hurdle met during this scan, up to and including the matching hurdle, is
			// recorded.
			if (max == null && hurdle.isMaxHurdle())
				max = hurdle;

			if (!getHurdleMergingPoints(hurdle).contains(point))
			{
				hurdle = null;
				continue;	
			}

			// point is a merging point of hurdle
			TreeSet mateMergingPoints = new TreeSet();
			SortedSet mates = hurdle.getHurdleMergingMates().tailSet(hurdle);

			Iterator itm = mates.iterator();
			while (itm.hasNext())
			{
				SignedComponent mate = (SignedComponent)itm.next();
				mateMergingPoints.addAll(getHurdleMergingPoints(mate).tailSet(point));
			}

			// The max hurdle may be ordered before hurdle and so be missed by tailSet, which is
			// why its points are added separately.
			if (max != null && hurdle.getHurdleMergingMates().contains(max))
				mateMergingPoints.addAll(getHurdleMergingPoints(max).tailSet(point));

			Iterator itp = mateMergingPoints.iterator();
			while (itp.hasNext())
			{
				Point point2 = (Point)itp.next();
				try
				{
					SignedReversalBlock reversal = new SignedReversalBlock(getPermutation(), point, point2);
					hurdleMergingReversals.add(reversal);
				}
				catch (PermutationException e)
				{
				}
			}
		}

		return hurdleMergingReversals;
	}

	/**
	 * For each hurdle, gathers its merging points within the intervals and the merging points of
	 * its mates within the same intervals, then pairs every hurdle point with every mate point.
	 */
	public TreeSet getHurdleMergingReversalsWithinIntervals(Vector intervals)
	{
		TreeSet hurdleMergingBlocks = new TreeSet();


		SignedComponent max = null;

		Iterator ith = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator();
		while (ith.hasNext())
		{
			SignedComponent hurdle = (SignedComponent)ith.next();	
			
			if (max == null && hurdle.isMaxHurdle())
				max = hurdle;

			boolean matesMaxHurdle = false;
			TreeSet mates = new TreeSet();
			// max is again the first max hurdle seen so far in the iteration. It joins the mate
			// set when it is a merging mate of the current hurdle.
			if (max != null && hurdle.getHurdleMergingMates().contains(max))
				matesMaxHurdle = true;

			mates.addAll(hurdle.getHurdleMergingMates().tailSet(hurdle));
			if (matesMaxHurdle)
				mates.add(max);

			// A hurdle with no mates is skipped before any intervals are clamped.
			if (mates.size() > 0)
			{
				// gather the merging points of hurdle:
				TreeSet hurdleMergingPoints = new TreeSet(); 
				for (int i = 0; i < intervals.size(); i++)
				{
					int[] interval = (int[])intervals.get(i);
					int startPosition = interval[0];
					int endPosition = interval[1];

					if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
						endPosition = getPermutation().getEndPointIndex();
					if (startPosition < 1)
						startPosition = 1;

					Point startPoint = getPermutation().getPointAt(startPosition);
					Point dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

					hurdleMergingPoints.addAll(getHurdleMergingPoints(hurdle).subSet(startPoint, dummyAfterEndPoint));
				}

				// The mate points are gathered only when the hurdle has a merging point inside the
				// intervals.
				if (hurdleMergingPoints.size() > 0)
				{

					// gather the merging points of mates:
					TreeSet mateMergingPoints = new TreeSet();

					Iterator itm = mates.iterator();
					while (itm.hasNext())
					{
						SignedComponent mate = (SignedComponent)itm.next();

						// gather merging points of each mate:
						for (int i = 0; i < intervals.size(); i++)
						{
							int[] interval = (int[])intervals.get(i);
							int startPosition = interval[0];
							int endPosition = interval[1];

							if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
								endPosition = getPermutation().getEndPointIndex();
							if (startPosition < 1)
								startPosition = 1;

							Point startPoint = getPermutation().getPointAt(startPosition);
							Point dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

							mateMergingPoints.addAll(getHurdleMergingPoints(mate).subSet(startPoint, dummyAfterEndPoint));
						}
					}
					// The points of all mates are pooled into one set, so a point shared by two
					// mates gives one block per hurdle point.
					if (mateMergingPoints.size() > 0)
					{

						Iterator ithp = hurdleMergingPoints.iterator();
						while (ithp.hasNext())
						{
							Point p1 = (Point)ithp.next();
							Iterator itmp = mateMergingPoints.iterator();
							while (itmp.hasNext())
							{
								Point p2 = (Point)itmp.next();
								try
								{
									SignedReversalBlock block = new SignedReversalBlock(getPermutation(), p1, p2);
									hurdleMergingBlocks.add(block);
								}
								catch (PermutationException e)
								{
								}
							}
						}
					}
				}
			
			}
		}

		return hurdleMergingBlocks;
	}

	/**
	 * Builds hurdle-merging blocks with one end in each interval, in both directions: a hurdle
	 * point in interval1 with a mate point in interval2, and a hurdle point in interval2 with a
	 * mate point in interval1.
	 */
	public TreeSet getHurdleMergingReversalsBetweenIntervals(int[] interval1, int[] interval2)
	{
		TreeSet hurdleMergingBlocks = new TreeSet();


		SignedComponent max = null;

		Iterator ith = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator();
		while (ith.hasNext())
		{
			SignedComponent hurdle = (SignedComponent)ith.next();	
			
			if (max == null && hurdle.isMaxHurdle())
				max = hurdle;

			boolean matesMaxHurdle = false;
			TreeSet mates = new TreeSet();
			if (max != null && hurdle.getHurdleMergingMates().contains(max))
				matesMaxHurdle = true;

			mates.addAll(hurdle.getHurdleMergingMates().tailSet(hurdle));
			if (matesMaxHurdle)
				mates.add(max);

			if (mates.size() > 0)
			{
				SortedSet hurdleMergingPoints = getHurdleMergingPoints(hurdle);
				TreeSet seth1 = new TreeSet();
				int startPosition = interval1[0];
				int endPosition = interval1[1];

				if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
					endPosition = getPermutation().getEndPointIndex();
				if (startPosition < 1)
					startPosition = 1;

				Point startPoint = getPermutation().getPointAt(startPosition);
				Point dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

				seth1.addAll(hurdleMergingPoints.subSet(startPoint, dummyAfterEndPoint));

				TreeSet seth2 = new TreeSet();
				startPosition = interval2[0];
				endPosition = interval2[1];

				if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
					endPosition = getPermutation().getEndPointIndex();
				if (startPosition < 1)
					startPosition = 1;

				startPoint = getPermutation().getPointAt(startPosition);
				dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

				seth2.addAll(hurdleMergingPoints.subSet(startPoint, dummyAfterEndPoint));

				// Going on requires a hurdle point in at least one interval. Each direction is
				// then filled only if its own hurdle side is non-empty.
				if (seth1.size() > 0 || seth2.size() > 0)
				{
					TreeSet setm1 = new TreeSet(); // mate merging points in interval1
					TreeSet setm2 = new TreeSet(); // mate merging points in interval2

					Iterator itm = mates.iterator();
					while (itm.hasNext())
					{
						SignedComponent mate = (SignedComponent)itm.next();

						// compute merging points in interval 2
						if (seth1.size() > 0)
						{
							startPosition = interval2[0];
							endPosition = interval2[1];

							if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
								endPosition = getPermutation().getEndPointIndex();
							if (startPosition < 1)
								startPosition = 1;

							startPoint = getPermutation().getPointAt(startPosition);
							dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

							setm2.addAll(getHurdleMergingPoints(mate).subSet(startPoint, dummyAfterEndPoint));
						}

						// compute merging points in interval 1
						if (seth2.size() > 0)
						{
							startPosition = interval1[0];
							endPosition = interval1[1];

							if (endPosition == 0 || endPosition > getPermutation().getEndPointIndex())
								endPosition = getPermutation().getEndPointIndex();
							if (startPosition < 1)
								startPosition = 1;

							startPoint = getPermutation().getPointAt(startPosition);
							dummyAfterEndPoint = new Point(getPermutation(), endPosition + 1);

							setm1.addAll(getHurdleMergingPoints(mate).subSet(startPoint, dummyAfterEndPoint));
						}
					}

					// Hurdle points in interval1 are paired with mate points in interval2.
					if (setm2.size() > 0)
					{
						Iterator ithp = seth1.iterator();
						while (ithp.hasNext())
						{
							Point p1 = (Point)ithp.next();
							Iterator itmp = setm2.iterator();
							while (itmp.hasNext())
							{
								Point p2 = (Point)itmp.next();
								try
								{
									SignedReversalBlock block = new SignedReversalBlock(getPermutation(), p1, p2);
									hurdleMergingBlocks.add(block);
								}
								catch (PermutationException e)
								{
								}
							}
						}
					}
					// Hurdle points in interval2 are paired with mate points in interval1.
					if (setm1.size() > 0)
					{
						Iterator ithp = seth2.iterator();
						while (ithp.hasNext())
						{
							Point p1 = (Point)ithp.next();
							Iterator itmp = setm1.iterator();
							while (itmp.hasNext())
							{
								Point p2 = (Point)itmp.next();
								try
								{
									SignedReversalBlock block = new SignedReversalBlock(getPermutation(), p1, p2);
									hurdleMergingBlocks.add(block);
								}
								catch (PermutationException e)
								{
								}
							}
						}
					}
				}
			}
		}

		return hurdleMergingBlocks;
	}



	/**
	 * Returns the block from the point at position to the last merging point of a single chosen
	 * mate of the first hurdle whose merging points include that point. It returns null when there
	 * is no such mate or the block fails.
	 */
	public SignedReversalBlock getLongestHurdleMergingReversalStartingAt(int position)
	{

		if (position > getPermutation().size())
			return null;

		Point point = getPermutation().getPointAt(position);


		SignedComponent max = null;
		SignedComponent mate = null;
		SignedComponent hurdle = null;

		Iterator ith = ((ComplexSignedPermutation)getPermutation()).getHurdleIterator(); 
		// The loop stops once hurdle stays non-null; the continue below returns to this test and
		// ends the loop.
		while (ith.hasNext() && hurdle == null)
		{
			hurdle = (SignedComponent)ith.next();	

			if (max == null && hurdle.isMaxHurdle())
				max = hurdle;

			if (!getHurdleMergingPoints(hurdle).contains(point))
			{
				hurdle = null;
				continue;	
			}

			// A max hurdle that is a mate, and was seen by this point of the scan, is preferred
			// over the other mates.
			if (max != null && hurdle.getHurdleMergingMates().contains(max))
			{
				mate = max;
				continue;
			}

			SortedSet mates = hurdle.getHurdleMergingMates().tailSet(hurdle);

			// Otherwise the chosen mate is the greatest mate at or after hurdle in component
			// order.
			if (mates.size() > 0)
				mate  = (SignedComponent)mates.last();
		}

		if (mate == null)
			return null;

		// TreeSet.last throws NoSuchElementException on an empty set, so the chosen mate must have
		// at least one merging point.
		Point point2 = getHurdleMergingPoints(mate).last();

		SignedReversalBlock block = null;
		try
		{
			block = new SignedReversalBlock(getPermutation(), point, point2);
		}
		catch (PermutationException e)
		{
		}

		return block;
	}

}

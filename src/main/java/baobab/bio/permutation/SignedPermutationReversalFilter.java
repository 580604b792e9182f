package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The goal of this class is to get specialized sets of reversals from a permutation.
 */
public class SignedPermutationReversalFilter {

    /* Permutation being analyzed */
    private SignedPermutation permutation;

    /**
     * Creates a reversal filter for the specificed permutation.
     *
     * @param permutation Permutation to be analyzed.
     */
    SignedPermutationReversalFilter(SignedPermutation permutation) {
        // The filter keeps this reference and never copies the permutation, so every query
        // reflects the permutation's state at the time of the call.
        this.permutation = permutation;
    }

    /**
     * Returns the permutation to be used in the calculations.
     *
     * @return Permutation to be used in the calculations.
     */
    public SignedPermutation getPermutation() {
        return permutation;
    }


    /**
     * Recovers a TreeSet with all valid reversal that starts at the specified position.
     *
     * @param position Position of the valid start point of the reversal.
     * @return Set of reversals that starts at the specified position.
     */
    public TreeSet<SignedReversalBlock> getReversalsStartingAt(int position) {

        /* Set of reversals */
        TreeSet reversals = new TreeSet(new ReversalBlockComparator());

        /* Start point */
        Point point = permutation.getPointAt(position);

        /*  Cycle containing the start point */
        SignedCycle cycle = (SignedCycle) point.getCycle();

        /* If cycle is not oriented, there no reversals */
        if (cycle.isOriented())
            reversals.addAll(getCycleSplittingReversalsStartingAt(position));

        return reversals;
    }

    /**
     * Recovers a TreeSet with all reversal that includes the specified position
     * and that is contained in another cycle reversal.
     *
     *
     * @param position Position of the start point of the reversal.
     * @param point Point that the reversals have to contain.
     * @return Set of reversals that start at or after the specified position and contain the point.
     */
    public TreeSet getContainerReversalsStartingAfter(int position,Point point) {

        /* Set of reversals */
        TreeSet reversals = new TreeSet(new ReversalBlockComparator());

        /* If point is out of the range, it returns empty set */
        if (point.getPosition()<=position)
            return reversals;

        /* Reversals start before the point and end after it */
        int[] interval1 = new int[2];
        // Starts run from position inclusive up to the point's left neighbour. For example,
        // position 2 and a point at 5 give starts 2..4.
        interval1[0] = position;
        interval1[1] = point.getPosition()-1;

        int[] interval2 = new int[2];
        // Ends run from the point's right neighbour to the last point, so every block straddles
        // the point and never ends on it. With the point at 5, ends are 6..last.
        interval2[0] = point.getPosition()+1;
        interval2[1] = 0; // 0 means last nucleotide

        /* Get the reversals */
        reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1,interval2));

        return reversals;
    }

    /**
     * Recovers the longest reversal that starts at the specified position.
     *
     * @param position Position of the valid start point of the reversal.
     * @return The longest reversal that starts at the specified position. null in case of no reversal is found.
     */
    public SignedReversalBlock getLongestReversalStartingAt(int position) {

        /* Validation */
        if (position>permutation.size())
            return null;

        /* Start point */
        Point point = permutation.getPointAt(position);

        /*  Cycle containing the start point */
        SignedCycle cycle = (SignedCycle) point.getCycle();

        /* Reversal to be kept */
        SignedReversalBlock b = null;

        /* If cycle is oriented, there can be reversals */
        if (cycle.isOriented())
            b =  getLongestCycleSplittingReversalStartingAt(position);

        return b;
    }

    /**
     * Recovers the last longest reversal that starts after the specified position.
     *
     * @param position Position of the start point of the reversal.
     * @return The longest reversal that starts after the specified position. Null in case no reversal is found.
     */
    public SignedReversalBlock getLastLongestReversalStartingAfter(int position) {

        // The interval is [position, 0]. Position is inclusive, and 0 is clamped to the end point
        // index, so the search covers position to the end.
        int[] interval = new int[2];
        interval[0] = position;
        interval[1] = 0;
        Vector intervals = new Vector();
        intervals.add(interval);

        // Which block counts as longest and last is decided by ReversalBlockComparator's order,
        // not by length() alone.
        TreeSet reversals = new TreeSet(new ReversalBlockComparator());
        reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));

        /* If no reversals at all */
        if (reversals.isEmpty())
            return null;

        /* Get the reversal in the last position */
        return (SignedReversalBlock) reversals.last();
    }


    /**
     * Recovers the first shortest reversal that starts after the specified position.
     *
     * @param position Position of the start point of the reversal.
     * @return The first reversal that starts after the specified position. Null in case no reversal is found.
     */
    public SignedReversalBlock getFirstShortestReversalStartingAfter(int position) {

        // Same whole-tail interval as getLastLongestReversalStartingAfter. Only first() instead of
        // last() differs.
        int[] interval = new int[2];
        interval[0] = position;
        interval[1] = 0;
        Vector intervals = new Vector();
        intervals.add(interval);

        TreeSet reversals = new TreeSet(new ReversalBlockComparator());
        reversals.addAll(getCycleSplittingReversalsWithinIntervals(intervals));

        /* If no reversals at all */
        if (reversals.isEmpty())
            return null;

        /* Get the reversal in the first position */
        return (SignedReversalBlock) reversals.first();
    }

    /**
     * Recovers the shortest reversal that includes the specified position
     * and that is contained in another cycle reversal.
     *
     *
     * @param position Position of the start point of the reversal.
     * @param point Point that the reversal has to contain.
     * @return The first reversal found. Null in case no reversal is found.
     */
    public SignedReversalBlock getShortestContainerReversalStartingAfter(int position,Point point) {

        /* If point is out of the range, it returns null */
        if (point.getPosition()<=position)
            return null;

        /* Reversals start before the point and end after it */
        int[] interval1 = new int[2];
        interval1[0] = position;
        interval1[1] = point.getPosition()-1;

        int[] interval2 = new int[2];
        interval2[0] = point.getPosition()+1;
        interval2[1] = 0; // 0 means last nucleotide

        /* Get the reversals */
        TreeSet reversals = new TreeSet(new ReversalBlockComparator());
        reversals.addAll(getCycleSplittingReversalsBetweenIntervals(interval1,interval2));

        /* If no reversal is found */
        if (reversals.isEmpty())
            return null;

        // Picks the first block under ReversalBlockComparator among all blocks that straddle the
        // point.
        return (SignedReversalBlock) reversals.first();
    }


    /**
     * Recovers a TreeSet with all valid reversal that starts at the specified position.
     *
     * @param position Position of the valid start point of the reversal.
     * @return Set of reversals that starts at the specified position.
     */
    public TreeSet<SignedReversalBlock> getCycleSplittingReversalsStartingAt(int position) {

        /* Start point */
        Point point = permutation.getPointAt(position);

        /*  Partition and cycle containing the start point */
        CyclePartition part = point.getCyclePartition();
        // Partition ids are 0 and 1, and a splitting block pairs a point of one partition with a
        // point of the other.
        SignedCycle cycle = (SignedCycle) part.getCycle();

        /* Reversals to be kept */
        TreeSet<SignedReversalBlock> cycleBreakingBlocks = new TreeSet<SignedReversalBlock>();

        /* If cycle is oriented, there can be reversals */
        if (cycle.isOriented()) {

            /* Partition */
            CyclePartition part2 = cycle.getPartition(1-part.getId());


            // The tail view below is taken from this local copy, not from the partition's own set.
            SortedSet pointList = new TreeSet();
            pointList.addAll(part2.getPoints());

            // Only points ordered at or after the start point are candidate ends, so every block
            // runs forward from position.
            pointList = pointList.tailSet(point);
            Iterator it = pointList.iterator();

            SignedReversalBlock block;
            while (it.hasNext()) {
                Point point2 = (Point) it.next();
                // A PermutationException from one candidate skips only that end point and the scan
                // continues.
                try {
                    block = new SignedReversalBlock (permutation,point,point2);
                    if (permutation.isSafeReversal(block))
                        cycleBreakingBlocks.add(block);
                } catch (PermutationException e) {
                }
            }

        }

        return cycleBreakingBlocks;
    }

    /**
     * Recovers the longest reversal that starts at the specified position.
     *
     * @param position Position of the valid start point of the reversal.
     * @return The longest cycle splitting reversal. null in case no reversal is found.
     */
    public SignedReversalBlock getLongestCycleSplittingReversalStartingAt(int position) {

        /* Validation */
        if (position>permutation.size())
            return null;

        /* Start point */
        Point point = permutation.getPointAt(position);

        /*  Partition and cycle containing the start point */
        CyclePartition part = point.getCyclePartition();
        SignedCycle cycle = (SignedCycle) part.getCycle();

        /* If cycle is not oriented, there no reversals */
        if (!cycle.isOriented())
            return null;

        /* Reversal to be kept */
        SignedReversalBlock b = null;

        /* Partition */
        CyclePartition part2 = cycle.getPartition(1-part.getId());

        // Here the tail view is taken straight from the partition's set, and headSet below narrows
        // that view without copying.
        SortedSet pointList = part2.getPoints().tailSet(point);

        // Candidates are tried from the farthest end point inward, so the first safe block found
        // is the longest starting at position.
        while (b==null && !pointList.isEmpty()) {
            Point point2 = (Point) pointList.last();
            try {
                b = new SignedReversalBlock (permutation,point,point2);
                if (!permutation.isSafeReversal(b)) {
                    b = null;
                    // An unsafe candidate is dropped by cutting the view below it, and the next
                    // iteration tries the next farthest point.
                    pointList = pointList.headSet(point2);
                }
            } catch (PermutationException e) {
                pointList = pointList.headSet(point2);
            }
        }

        return b;
    }


    /**
     * Recovers a TreeSet with all blocks that splits the permutation (starting at a position that is
     * between start1 and end 1 and and ending in a position between start2 and end2.
     *
     * @param interval1 Interval of reversal. Array with two positions:  [start,end].
     * @param interval2 Interval of reversal. Array with two positions:  [start,end].
     * @return TreeSet with all cycle breaking reversal.
     */
    public TreeSet<SignedReversalBlock> getCycleSplittingReversalsBetweenIntervals(int[] interval1, int[] interval2) {

        /* Reversals to be kept */
        TreeSet<SignedReversalBlock> cycleBreakingBlocks = new TreeSet<SignedReversalBlock> ();

        // One try covers every cycle. A PermutationException ends the whole scan, and the blocks
        // gathered so far are returned.
        try {

                // Only oriented cycles can hold splitting blocks, so unoriented ones are never
                // visited.
                Iterator itCyc = permutation.getOrientedCycles().iterator();
                while (itCyc.hasNext()) {

                    SignedCycle cyc = (SignedCycle) itCyc.next();
                    SortedSet points1 = cyc.getPartition(0).getPoints();
                    SortedSet points2 = cyc.getPartition(1).getPoints();

                    TreeSet set11 = new TreeSet();
                    TreeSet set12 = new TreeSet();

                    int startPosition = interval1[0];
                    int endPosition = interval1[1];

                    /* Verifies if endPosition contains a valid value */
                    if (endPosition==0 || endPosition>permutation.getEndPointIndex())
                        endPosition = permutation.getEndPointIndex();
                    if (startPosition<1)
                        startPosition = 1;

                    Point startPoint = permutation.getPointAt(startPosition);
                    // This point is used only as the exclusive upper bound of subSet, which makes
                    // endPosition inclusive: 3..10 is bounded by position 11.
                    Point dummyAfterEndPoint = new Point(permutation,endPosition+1);

                    // set11 and set12 hold interval1's points of partition 0 and partition 1.
                    // set21 and set22 below hold interval2's.
                    set11.addAll(points1.subSet(startPoint,dummyAfterEndPoint));
                    set12.addAll(points2.subSet(startPoint,dummyAfterEndPoint));

                    TreeSet set21 = new TreeSet();
                    TreeSet set22 = new TreeSet();

                    startPosition = interval2[0];
                    endPosition = interval2[1];

                    /* Verifies if endPosition contains a valid value */
                    if (endPosition==0 || endPosition>permutation.getEndPointIndex())
                        endPosition = permutation.getEndPointIndex();
                    if (startPosition<1)
                        startPosition = 1;

                    startPoint = permutation.getPointAt(startPosition);
                    dummyAfterEndPoint = new Point(permutation,endPosition+1);

                    set21.addAll(points1.subSet(startPoint,dummyAfterEndPoint));
                    set22.addAll(points2.subSet(startPoint,dummyAfterEndPoint));

                    // Partition 0 points from interval1 pair with partition 1 points from
                    // interval2. The block below pairs the reverse, so each block always joins
                    // both partitions.
                    if (set11.size()>0 && set22.size()>0) {
                        Iterator itPart1 = set11.iterator();
                        while (itPart1.hasNext()) {
                            Point p1 = (Point) itPart1.next();
                            Iterator itPart2 = set22.iterator();
                            while (itPart2.hasNext()) {
                                Point p2 = (Point) itPart2.next();
                                SignedReversalBlock block = new SignedReversalBlock(permutation,p1,p2);
                                if (permutation.isSafeReversal(block))
                                    cycleBreakingBlocks.add(block);
                            }
                        }
                    }

                    // The mirrored pairing. If the intervals overlap, a pair can come from both
                    // passes, and the TreeSet keeps a single copy.
                    if (set12.size()>0 && set21.size()>0) {
                        Iterator itPart1 = set12.iterator();
                        while (itPart1.hasNext()) {
                            Point p1 = (Point) itPart1.next();
                            Iterator itPart2 = set21.iterator();
                            while (itPart2.hasNext()) {
                                Point p2 = (Point) itPart2.next();
                                SignedReversalBlock block = new SignedReversalBlock(permutation,p1,p2);
                                if (permutation.isSafeReversal(block))
                                    cycleBreakingBlocks.add(block);
                            }
                        }
                    }
                }


        } catch (PermutationException e) {
        }

        return cycleBreakingBlocks;
    }


    /**
     * Recovers a Vector of arrays with all blocks that splits the permutation (starting at a position that is
     * between start1 and end 1 and and ending in a position between start2 and end2.
     * Each block is represented in an array of two positions [start,end].
     *
     * @param interval1 Interval of reversal. Array with two positions:  [start,end].
     * @param interval2 Interval of reversal. Array with two positions:  [start,end].
     * @return Vector of arrays with all cycle breaking reversals.
     */
    public Vector<int[]> getCycleSplittingReversalsBetweenIntervalsAsArraysOfInt(int[] interval1, int[] interval2) {

        /* Reversals to be kept */
        Vector<int[]> cycleSplittingReversals = new Vector<int[]> ();

        // As in getCycleSplittingReversalsBetweenIntervals, one exception ends the scan of all
        // remaining cycles. Here it also keeps any duplicate pairs, since the result is a Vector.
        try {

            Iterator itCyc = permutation.getOrientedCycles().iterator();
            while (itCyc.hasNext()) {

                SignedCycle cyc = (SignedCycle) itCyc.next();
                SortedSet points1 = cyc.getPartition(0).getPoints();
                SortedSet points2 = cyc.getPartition(1).getPoints();

                TreeSet set11 = new TreeSet();
                TreeSet set12 = new TreeSet();

                int startPosition = interval1[0];
                int endPosition = interval1[1];

                /* Verifies if endPosition contains a valid value */
                if (endPosition==0 || endPosition>permutation.getEndPointIndex())
                    endPosition = permutation.getEndPointIndex();
                if (startPosition<1)
                    startPosition = 1;

                Point startPoint = permutation.getPointAt(startPosition);
                Point dummyAfterEndPoint = new Point(permutation,endPosition+1);

                set11.addAll(points1.subSet(startPoint,dummyAfterEndPoint));
                set12.addAll(points2.subSet(startPoint,dummyAfterEndPoint));

                TreeSet set21 = new TreeSet();
                TreeSet set22 = new TreeSet();

                startPosition = interval2[0];
                endPosition = interval2[1];

                /* Verifies if endPosition contains a valid value */
                if (endPosition==0 || endPosition>permutation.getEndPointIndex())
                    endPosition = permutation.getEndPointIndex();
                if (startPosition<1)
                    startPosition = 1;

                startPoint = permutation.getPointAt(startPosition);
                dummyAfterEndPoint = new Point(permutation,endPosition+1);

                set21.addAll(points1.subSet(startPoint,dummyAfterEndPoint));
                set22.addAll(points2.subSet(startPoint,dummyAfterEndPoint));

                if (set11.size()>0 && set22.size()>0) {
                    Iterator itPart1 = set11.iterator();
                    while (itPart1.hasNext()) {
                        Point p1 = (Point) itPart1.next();
                        Iterator itPart2 = set22.iterator();
                        while (itPart2.hasNext()) {
                            Point p2 = (Point) itPart2.next();
                            // The block is built only so that isSafeReversal can test it. Only its
                            // two positions are stored.
                            SignedReversalBlock block = new SignedReversalBlock(permutation,p1,p2);
                            if (permutation.isSafeReversal(block)) {
                                int a = p1.getPosition();
                                int b = p2.getPosition();


                                // The two points can lie in either order, for example when the
                                // intervals overlap. The smaller position is stored first, so each
                                // array reads [start, end].
                                if (a<b) {
                                    int[] rev = new int[2];
                                    rev[0] = a;
                                    rev[1] = b;
                                    cycleSplittingReversals.add(rev);
                                }
                                else {
                                    int[] rev = new int[2];
                                    rev[0] = b;
                                    rev[1] = a;
                                    cycleSplittingReversals.add(rev);
                                }
                            }
                        }
                    }
                }

                if (set12.size()>0 && set21.size()>0) {
                    Iterator itPart1 = set12.iterator();
                    while (itPart1.hasNext()) {
                        Point p1 = (Point) itPart1.next();
                        Iterator itPart2 = set21.iterator();
                        while (itPart2.hasNext()) {
                            Point p2 = (Point) itPart2.next();
                            SignedReversalBlock block = new SignedReversalBlock(permutation,p1,p2);
                            if (permutation.isSafeReversal(block)) {
                                int a = p1.getPosition();
                                int b = p2.getPosition();

                                if (a<b) {
                                    int[] rev = new int[2];
                                    rev[0] = a;
                                    rev[1] = b;
                                    cycleSplittingReversals.add(rev);
                                }
                                else {
                                    int[] rev = new int[2];
                                    rev[0] = b;
                                    rev[1] = a;
                                    cycleSplittingReversals.add(rev);
                                }
                            }
                        }
                    }
                }
            }


        } catch (PermutationException e) {
        }

        return cycleSplittingReversals;
    }

    /**
     * Recovers a TreeSet with all blocks that splits the permutation (starting at a position that can be
     * in any interval and and ending in a position that also can be in any interval).
     *
     * @param intervals Vector with invervals that starts and ends a region. (Vector of int[2] arrays).
     * @return TreeSet with all cycle breaking reversal.
     */
    public TreeSet<SignedReversalBlock> getCycleSplittingReversalsWithinIntervals(Vector<int[]> intervals) {

        /* Reversals to be kept */
        TreeSet<SignedReversalBlock> cycleBreakingBlocks = new TreeSet<SignedReversalBlock> ();

        try {

            Iterator itCyc = permutation.getOrientedCycles().iterator();
            while (itCyc.hasNext()) {

                SignedCycle cyc = (SignedCycle) itCyc.next();
                SortedSet points1 = cyc.getPartition(0).getPoints();
                SortedSet points2 = cyc.getPartition(1).getPoints();

                TreeSet set1 = new TreeSet();
                TreeSet set2 = new TreeSet();

                // Points from all intervals are merged per partition. Overlapping intervals add
                // each point only once, because these are sets.
                for (int i = 0; i< intervals.size(); i++) {

                    int[] interval = intervals.get(i);
                    int startPosition = interval[0];
                    int endPosition = interval[1];

                    /* Verifies if endPosition contains a valid value */
                    if (endPosition==0 || endPosition>permutation.getEndPointIndex())
                        endPosition = permutation.getEndPointIndex();
                    if (startPosition<1)
                        startPosition = 1;

                    Point startPoint = permutation.getPointAt(startPosition);
                    Point dummyAfterEndPoint = new Point(permutation,endPosition+1);

                    set1.addAll(points1.subSet(startPoint,dummyAfterEndPoint));
                    set2.addAll(points2.subSet(startPoint,dummyAfterEndPoint));
                }


                if (set1.size()>0 && set1.size()>0) {
                    Iterator itPart1 = set1.iterator();
                    while (itPart1.hasNext()) {
                        // Every partition 0 point in the intervals pairs with every partition 1
                        // point in the intervals. Start and end can come from the same interval or
                        // from different ones.
                        Point p1 = (Point) itPart1.next();
                        Iterator itPart2 = set2.iterator();
                        while (itPart2.hasNext()) {
                            Point p2 = (Point) itPart2.next();
                            SignedReversalBlock block = new SignedReversalBlock(permutation,p1,p2);
                            if (permutation.isSafeReversal(block))
                                cycleBreakingBlocks.add(block);
                        }
                    }
                }
            }


        } catch (PermutationException e) {
        }

        return cycleBreakingBlocks;
    }

    /**
     * Recovers a TreeSet with all blocks that splits the permutation.
     *
     * @return TreeSet with all cycle breaking reversal.
     */
    public TreeSet getCycleSplittingReversals() {

        /* Reversals to be kept */
        TreeSet cycleBreakingBlocks = new TreeSet();

        try {
            Iterator itCyc = permutation.getOrientedCycles().iterator();
            while (itCyc.hasNext()) {
                SignedCycle cycle = (SignedCycle) itCyc.next();
                Collection pointsA =  cycle.getPartition(0).getPoints();
                Collection pointsB = cycle.getPartition(1).getPoints();

                // Every cross-partition pair of each oriented cycle is tested, which is |A|·|B|
                // safety checks per cycle.
                Iterator itA = pointsA.iterator();
                while (itA.hasNext()) {
                    Point a = (Point) itA.next();
                    Iterator itB = pointsB.iterator();
                    while (itB.hasNext()) {
                        Point b = (Point) itB.next();
                        SignedReversalBlock block = new SignedReversalBlock(permutation,a,b);
                        if (permutation.isSafeReversal(block))
                            cycleBreakingBlocks.add(block);
                    }
                }
            }
        } catch (PermutationException e) {
        }

        return cycleBreakingBlocks;
    }

    /**
     * Recovers a Vector of arrays with all blocks that splits the permutation.
     * @return Vector of arrays with all cycle breaking reversals.
     */
    public Vector<int[]> getCycleSplittingReversalsAsArraysOfInt() {

        /* Reversals to be kept */
        Vector<int[]> cycleSplittingReversals = new Vector<int[]>();

        Iterator itCyc = permutation.getOrientedCycles().iterator();
        while (itCyc.hasNext()) {
            SignedCycle cycle = (SignedCycle) itCyc.next();
            Collection pointsA =  cycle.getPartition(0).getPoints();
            Collection pointsB = cycle.getPartition(1).getPoints();

            Iterator itA = pointsA.iterator();
            while (itA.hasNext()) {
                int a = ((Point) itA.next()).getPosition();
                Iterator itB = pointsB.iterator();
                while (itB.hasNext()) {
                    int b = ((Point) itB.next()).getPosition();
                    // Safety is tested on raw positions, so no block is built and no
                    // PermutationException can arise.
                    if (permutation.isSafeReversal(a,b)) {
                        // The pair can come in either order. The smaller position goes first, so
                        // [5,2] is stored as [2,5].
                        if (a<b) {
                            int[] rev = new int[2];
                            rev[0] = a;
                            rev[1] = b;
                            cycleSplittingReversals.add(rev);
                        }
                        else {
                            int[] rev = new int[2];
                            rev[0] = b;
                            rev[1] = a;
                            cycleSplittingReversals.add(rev);
                        }
                    }
                }
            }
        }

        return cycleSplittingReversals;
    }

    /**
     * Recovers a Vector of arrays with all blocks that splits the permutation (starting at a position that can be
     * in any interval and ending in a position that also can be in any interval).
     * Each block is represented in an array of two positions [start,end].
     *
     * @param intervals Vector of invervals that starts and ends a region. (Vector of int[2] arrays)
     * @return Vector of arrays with all cycle breaking reversals.
     */
    public Vector<int[]> getCycleSplittingReversalsWithinIntervalsAsArraysOfInt(Vector<int[]> intervals) {

        /* Reversals to be kept */
        Vector<int[]> cycleSplittingReversals = new Vector<int[]> ();

        try {

            Iterator itCyc = permutation.getOrientedCycles().iterator();
            while (itCyc.hasNext()) {

                SignedCycle cyc = (SignedCycle) itCyc.next();
                SortedSet points1 = cyc.getPartition(0).getPoints();
                SortedSet points2 = cyc.getPartition(1).getPoints();

                TreeSet set1 = new TreeSet();
                TreeSet set2 = new TreeSet();

                // Same merge of points per partition across all intervals as in
                // getCycleSplittingReversalsWithinIntervals.
                for (int i = 0; i< intervals.size(); i++) {

                    int[] interval = intervals.get(i);
                    int startPosition = interval[0];
                    int endPosition = interval[1];

                    /* Verifies if endPosition contains a valid value */
                    if (endPosition==0 || endPosition>permutation.getEndPointIndex())
                        endPosition = permutation.getEndPointIndex();
                    if (startPosition<1)
                        startPosition = 1;

                    Point startPoint = permutation.getPointAt(startPosition);
                    Point dummyAfterEndPoint = new Point(permutation,endPosition+1);

                    set1.addAll(points1.subSet(startPoint,dummyAfterEndPoint));
                    set2.addAll(points2.subSet(startPoint,dummyAfterEndPoint));
                }


                if (set1.size()>0 && set1.size()>0) {
                    Iterator itPart1 = set1.iterator();
                    while (itPart1.hasNext()) {
                        Point p1 = (Point) itPart1.next();
                        Iterator itPart2 = set2.iterator();
                        while (itPart2.hasNext()) {
                            Point p2 = (Point) itPart2.next();
                            SignedReversalBlock block = new SignedReversalBlock(permutation,p1,p2);
                            if (permutation.isSafeReversal(block)) {
                                int a = p1.getPosition();
                                int b = p2.getPosition();


                                // Ordered [smaller, larger], since a partition 1 point can precede
                                // its partition 0 partner.
                                if (a<b) {
                                    int[] rev = new int[2];
                                    rev[0] = a;
                                    rev[1] = b;
                                    cycleSplittingReversals.add(rev);
                                }
                                else {
                                    int[] rev = new int[2];
                                    rev[0] = b;
                                    rev[1] = a;
                                    cycleSplittingReversals.add(rev);
                                }
                            }
                        }
                    }
                }
            }
        } catch (PermutationException e) {
        }

        return cycleSplittingReversals;
    }

}

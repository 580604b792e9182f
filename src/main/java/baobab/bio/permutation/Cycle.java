package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A cycle keeps its points in two partitions and, separately, an ordered path that is filled only
 * while the cycle is active. Size and the point set come from the partitions, so both stay valid
 * while the path is empty.
 */
public class Cycle extends SimpleBlock {
    protected Vector<Point> cycle;

    protected CyclePartition[] partitions;

    private int number = 0;

    protected boolean isActive = false;

    // /////////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////

    Cycle(Permutation permutation) {
        super(permutation);
        cycle = new Vector<Point>();

        // Both partitions are always created, but getPartition and join only ever touch partition
        // 0.
        partitions = new CyclePartition[2];
        partitions[0] = new CyclePartition(this, 0);
        partitions[1] = new CyclePartition(this, 1);
    }

    /**
     * Gets the first point of the cycle.
     * 
     * @return the first point
     * @see Point
     * @see Cycle#getEndPoint()
     */
    @Override
    public Point getStartPoint() {
        // This is the lowest point of partition 0 in natural order, not the head of the ordered
        // path. It is null when partition 0 is empty.
        return partitions[0].firstPoint();
    }

    /**
     * Gets the last point of the cycle.
     * 
     * @return the last point
     * @see Point
     * @see Cycle#getStartPoint()
     */
    @Override
    public Point getEndPoint() {
        return partitions[0].lastPoint();
    }

    // /////////////////////////////////////////////
    // Cycle number
    // ///////////////////////////////////////////
    /**
     * Gets the cycle number.
     * 
     * @return the cycle number
     */
    public int getNumber() {
        return number;
    }

    /**
     * Sets the cycle number.
     * 
     * @param number
     *            the cycle number
     */
    void setNumber(int number) {
        this.number = number;
    }

    // /////////////////////////////////////////////
    // Cycle content
    // ///////////////////////////////////////////

    /**
     * Gets the cycle size.
     * 
     * @return the size
     */
    public int size() {
        return partitions[0].size() + partitions[1].size();
    }

    /**
     * Gets the breakpoint set.
     * 
     * @return the breakpoint set
     */
    public SortedSet<Point> getBreakpoints() {
        // An adjacency always yields a new empty set. Otherwise every point of both partitions is
        // a breakpoint.
        if (isAdjacency())
            return new TreeSet<Point>();
        else
            return getPoints();
    }

    /**
     * Removes a point from the cycle.
     * 
     * @see Point
     */
    protected void removePoint(Point point) {
        // Does nothing unless the point reports this cycle. The active flag is left as it was, so
        // a removal shortens the path without resetting it.
        if (point.getCycle() == this) {
            CyclePartition part = point.getCyclePartition();
            part.remove(point);
            cycle.remove(point);
        }
    }

    // /////////////////////////////////////////////
    // Active / inactive
    // ///////////////////////////////////////////

    /**
     * Returns true if the cycle is active, i.e. its ordered path has been set.
     * 
     * @return true if the cycle has a set ordered path
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Sets the cycle as inactive and clears its ordered path.
     */
    protected void inactivate() {
        // Only the path is dropped. The partitions keep their points, so size() does not change.
        isActive = false;
        cycle.clear();
    }

    /**
     * Activates the cycle. To activate the cycle, the first and second points
     * in its ordered path must be set.
     * 
     * @param first
     *            the first point of the cycle ordered path
     * @param next
     *            the second point of the cycle ordered path
     */
    void activate(Point first, Point next) {
        // Activation never rebuilds an active cycle. Call inactivate first to rebuild the path.
        if (isActive()) {
            return;
        }

        // Resetting cycle
        isActive = true;
        // The flag is already set here, so a cycle with no points ends up active with an empty
        // path.
        cycle.clear();
        SortedSet points = getPoints();
        if (points.isEmpty())
            return;

        // Creating and filling ordered path
        cycle.add(first);
        if (first.isAdjacency()) {
            // Adjacency closed cycles are a special case.
            // Nothing more has to be done.
            return;
        }

        // Each point has exactly two neighbours, and the one not just visited is taken next. The
        // loop ends only when the walk gets back to first, so the neighbour links must form one
        // closed loop through it.
        Point previous = first;
        while (next != first) {
            previous.setNextPoint(next, true);
            cycle.add(next);

            Point[] neighbors = next.getNeighbors();
            // Neighbours are compared by identity.
            if (previous == neighbors[0]) {
                previous = next;
                next = neighbors[1];
            } else {
                previous = next;
                next = neighbors[0];
            }
        }
        // Closes the loop, so the last point's next point is first.
        previous.setNextPoint(next, true);
    }

    /**
     * Activates the cycle when there is no external information provided about
     * how to set the first two points of the ordered path.
     */
    void activate() {
        // Needs partition 0 to be non-empty, since first is dereferenced without a null check.
        Point first = getStartPoint();
        cycle.add(first);
        if (first.isAdjacency())
            return;
        // Find the first Adj position over the left
        int pos = first.getPosition(); // Initial position
        // The preferred second point sits one position right of the point whose absolute mapped
        // value is one less. For example, if the value at first's position is -5 and mapped value
        // 4 is at position 2, then nextPos is 3.
        int value = Math.abs(getPermutation().getMappedValueOf(pos));
        int neighborAbsValue = value - 1;
        int nextPos = getPermutation().getPositionOfMapped(neighborAbsValue) + 1;

        Point[] neighbors = first.getNeighbors();
        int neighborInd = 0;
        // If neighbor 0 is not the point at nextPos, neighbor 1 is used without further checking.
        if (neighbors[neighborInd] != getPermutation().getPointAt(nextPos)) {
            neighborInd = 1 - neighborInd;
        }
        Point next = neighbors[neighborInd];
        activate(first, next);
    }

    /**
     * Returns the points belonging to the cycle in the ordered path.
     * 
     * @return the points in an iterator
     */
    public Iterator getPointsAsCycle() {
        // A live iterator over the internal path. It is empty while the cycle is inactive.
        return cycle.iterator();
    }

    /**
     * Returns the points belonging to the cycle in no specific order. If the
     * cycle, internally, is a single adjacency then the adjacency itself will
     * be included in the set.
     * 
     * @return the points in a sorted set
     */
    public SortedSet<Point> getPoints() {
        // A new merged set in Point natural order. A point listed in both partitions appears once.
        TreeSet<Point> set = new TreeSet<Point>();
        set.addAll(partitions[0].getPoints());
        set.addAll(partitions[1].getPoints());
        return set;
    }

    // //////////////////////////////////////////////
    // Group ops
    // /////////////////////////////////////////////

    /**
     * Joins another cycle to this one. Both cycles are inactivated and the
     * points of the other cycle's first partition are added to this cycle.
     * 
     * @param otherCycle
     *            the cycle to be joined to this
     */
    void join(Cycle otherCycle) {
        // Both paths are cleared, so the result must be activated again before path-based calls
        // such as getPathsBetween. Only partition 0 of the other cycle is copied, and its points
        // are not removed from that cycle.
        inactivate();
        otherCycle.inactivate();

        CyclePartition partition = getPartition(0);
        CyclePartition otherPartition = otherCycle.getPartition(0);

        Collection points = otherPartition.getPoints();
        Iterator it = points.iterator();
        while (it.hasNext()) {
            Point p = (Point) it.next();
            partition.add(p);
        }
    }

    // //////////////////////////////////////////////
    // Ops
    // /////////////////////////////////////////////

    /**
     * Gets the oriented partition of the cycle with the given id.
     * 
     * @param id
     *            the number of the partition, 0 or 1
     * @return the oriented partition of the cycle
     */
    public CyclePartition getPartition(int id) {
        return partitions[id];
    }

    /**
     * Gets the two sub-paths in the cycle between two ordered points
     * 
     * @param start
     *            , end the start and end point
     * @return the two sub-paths
     */
    protected Vector[] getPathsBetween(Point start, Point end) {
        // Both points must belong to the cycle
        if (!cycle.contains(start) || !cycle.contains(end)) {
            // Uses the ordered path, so an inactive cycle always gives null here.
            return null;
        }

        // Count the number of points belonging to the cycle.
        int numPoints = cycle.size();

        // Debug
        if (!isConsistent()) {
            // Only reported; the split still goes ahead.
            System.err.println("Cycle inconsistency: ");
            System.err.println(getPermutation().toString());
            System.err.println("Cycle: " + toString());
            System.err.println("Partition 0: " + partitions[0].toString());
            System.err.println("Partition 1: " + partitions[1].toString());
        }

        // Init some vars.
        Vector[] paths = new Vector[2];
        paths[0] = new Vector<Point>();
        paths[1] = new Vector<Point>();
        int set = 0;
        int insert = -1;

        // Go !
        for (int i = 0; i < cycle.size(); i++) {
            // Takes the i-th point on the cycle
            Point point = cycle.get(i);

            // If is nor the first neither the last
            if (point != start && point != end) {
                // Points after the second endpoint are inserted at the front of path 0, so path 0
                // reads on from the second endpoint around the wrap. For path [a s b c e d] with
                // endpoints s and e, the paths are [b c] and [d a].
                if (insert == -1) {
                    paths[set].add(point); // add the point
                } else { // unless insert is defined
                    paths[set].add(insert, point);
                    insert++;
                }
            } else {
                set = 1 - set; // Swap the side ...
                if (set == 0) {
                    insert = 0; // ... and set the insert flag
                }
            }
        }

        // Swap in order to have path0 = shorter.
        if (paths[0].size() > paths[1].size()) {
            Vector<Point> tmp = paths[0];
            paths[0] = paths[1];
            paths[1] = tmp;
        }

        // Debug control
        int path0 = paths[0].size();
        int path1 = paths[1].size();
        // Both endpoints belong to neither path, hence the +2. A mismatch is only printed.
        if (numPoints != (path0 + path1 + 2)) {
            System.err.println("Path inconsistency: ");
            System.err.println(getPermutation().toString());
            System.err.println("Cycle: " + toString());
            System.err.println("Paths of size " + path0 + " and " + path1
                + " were found between points " + start + " and " + end);
        }

        return paths;
    }

    // //////////////////////////////////////////////
    // Set ops.
    // /////////////////////////////////////////////
    void setCycle(Collection cycle) {
        // Accepted only when the collection has the same size and contains every partition point.
        // Otherwise the call is silently ignored. Unlike activate, no next-point links are set.
        if (cycle.size() == partitions[0].size() + partitions[1].size()
            && cycle.containsAll(partitions[0].getPoints())
            && cycle.containsAll(partitions[1].getPoints())) {
            this.cycle.clear();
            this.cycle.addAll(cycle);
            isActive = true;
        }
    }

    /*
     * 1 A cycle intersects itself; adjacencies and cycles whose spans do not
     * overlap never intersect. 2 Otherwise they intersect only if each one has
     * a breakpoint strictly inside the span of the other.
     */
    boolean intersects(final Cycle cycle) {
        /*
         * Step 1
         */
        if (this == cycle) {
            return true;
        }
        if (isAdjacency() || cycle.isAdjacency())
            return false;
        // Spans that only touch at an end position still go on to step 2.
        if (getEndPoint().getPosition() < cycle.getStartPoint().getPosition()
            || getStartPoint().getPosition() > cycle.getEndPoint().getPosition()) {
            return false;
        }

        /*
         * Step2
         */
        int intersects = 0;
        Iterator bps = getBreakpoints().iterator();
        while (bps.hasNext() && intersects == 0) {
            Point bp = (Point) bps.next();
            // Strict bounds, so a breakpoint on the other cycle's start or end does not count.
            // Example: A has breakpoints at 2 and 6 and B spans 4..8, so 6 counts. B then needs a
            // breakpoint strictly between 2 and 6.
            if (bp.getPosition() > cycle.getStartPoint().getPosition()
                && bp.getPosition() < cycle.getEndPoint().getPosition()) {
                intersects = 1; // A has a bp in between B.
            }
        }
        bps = cycle.getBreakpoints().iterator();
        // Runs only if the first scan found a breakpoint.
        while (bps.hasNext() && intersects == 1) {
            Point bp = (Point) bps.next();
            if (bp.getPosition() > getStartPoint().getPosition()
                && bp.getPosition() < getEndPoint().getPosition()) {
                intersects = 2; // B has a bp in between A.
            }
        }

        if (intersects == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the cycle is consistent with its ordered path. This method is
     * only used for debugging.
     * 
     * @return true if the cycle is consistent
     */
    boolean isConsistent() {
        // Compares counts only. A path holding other points of equal number still passes.
        int numPoints1 = cycle.size();
        int numPoints2 = size();

        if (numPoints1 == numPoints2) {
            return true;
        } else {
            return false;
        }
    }

    // //////////////////////////////////////////////
    // To String
    // /////////////////////////////////////////////
    @Override public String toString() {
        // Empty string while the cycle is inactive.
        String result = "";
        Iterator it = cycle.iterator();
        while (it.hasNext()) {
            Point p = (Point) it.next();
            result += " > " + p.toString();
        }
        return result;
    }
}

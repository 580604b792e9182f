package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Cycles are kept in a TreeSet and ordered by their natural ordering, so two cycles that compare
 * equal are stored once.
 */
abstract class CycleGroup extends SimpleBlock {
    /** The unoriented cycles */
    protected TreeSet<Cycle> unorientedCycles;

    // /////////////////////////////////////////
    // Constructors
    // ///////////////////////////////////////////

    protected CycleGroup(Permutation permutation) {
        super(permutation);

        unorientedCycles = new TreeSet<Cycle>();
    }

    // //////////////////////////////////////////
    // Ops
    // ////////////////////////////////////////

    /**
     * Adds a cycle to the group.
     * 
     * @param cycle
     *            the cycle to add
     */
    protected void addCycle(Cycle cycle) {
        unorientedCycles.add(cycle);
    }

    /**
     * A new set holding the breakpoints of every cycle, each point once.
     */
    public SortedSet<Point> getBreakpoints() {
        TreeSet<Point> breakpoints = new TreeSet<Point>();

        Iterator it = getCycles().iterator();
        while (it.hasNext()) {
            Cycle c = (Cycle) it.next();
            breakpoints.addAll(c.getBreakpoints());
        }

        return breakpoints;
    }

    /**
     * Removes a cycle from the group.
     * 
     * @param cycle
     *            the cycle to remove
     */
    protected void removeCycle(Cycle cycle) {
        unorientedCycles.remove(cycle);
    }

    /**
     * Removes all the cycles.
     */
    protected void clearCycles() {
        unorientedCycles.clear();
    }

    /**
     * Gets the points of the group.
     * 
     * @return the points
     * @see Point
     */
    public SortedSet<Point> getPoints() {
        if (isAdjacency()) {
            TreeSet<Point> set = new TreeSet<Point>();
            // first() throws if the group holds no cycles. Only that cycle's start point is
            // returned.
            Cycle cycle = getCycles().first();
            set.add(cycle.getStartPoint());
            return set;
        } else {
            return getBreakpoints();
        }
    }

    /**
     * Gets the number of cycles in the group.
     * 
     * @return the number of cycles
     */
    public int getNumberOfCycles() {
        return unorientedCycles.size();
    }

    /**
     * Gets the set of the cycles in the group. If there is an order it will be
     * preserved in the set.
     * 
     * @return the cycles (oriented or not)
     */
    public SortedSet<Cycle> getCycles() {
        // A new set sorted by the cycles' natural order. Changing it leaves the group untouched.
        TreeSet<Cycle> cycles = new TreeSet<Cycle>();
        cycles.addAll(unorientedCycles);
        return cycles;
    }

    /**
     * Gets a copy of the set of the unoriented cycles in the group.
     * 
     * @return the unoriented cycles
     */
    public SortedSet<Cycle> getUnorientedCycles() {
        // A shallow clone, so the set is separate but the Cycle objects are shared.
        return (TreeSet) unorientedCycles.clone();
    }
}

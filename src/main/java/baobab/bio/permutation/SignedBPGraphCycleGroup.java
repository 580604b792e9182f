/*
 * Sorts a group's cycles into two sets by orientation: oriented cycles here and unoriented cycles
 * in an inherited set. Totals, breakpoint unions and the oriented flag are all derived from these
 * sets. A cycle is placed by its orientation when it is added, so after its orientation changes it
 * must be moved with changeCycleOrientation before removeCycle, which searches the set that
 * matches the current orientation.
 */
package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class represents a group of cycles from a signed
 * bipartite graph.
 *
 * A group is oriented if and only if it has at least one
 * oriented cycle.
 *
 *
 */
abstract class SignedBPGraphCycleGroup extends BPGraphCycleGroup {

    /**
     * TreeSet of SignedBPGraphCycle objects
     */
    private TreeSet<BPGraphCycle> orientedCycles = new TreeSet<BPGraphCycle>();

    protected SignedBPGraphCycleGroup(SignedPermutationBPGraph permutation) {
        super(permutation);
    }

    /**
     * Calls setCycleNumber before storing the cycle, then files the cycle under its orientation at
     * this moment.
     */
    protected void addCycle(BPGraphCycle c) {
        setCycleNumber(c);
        SignedBPGraphCycle cycle = (SignedBPGraphCycle) c;
        if (cycle.isOriented()) {
            orientedCycles.add(cycle);
        } else {
            unorientedCycles.add(cycle);
        }
    }

    /**
     * Breakpoints that are equal under the set's ordering appear once here, while
     * getNumberOfBreakpoints counts them once for each cycle.
     */
    public TreeSet<BPGraphPoint> getBreakpoints() {
        TreeSet<BPGraphPoint> breakpoints = new TreeSet<BPGraphPoint>();
        Iterator it = getCycles().iterator();
        while (it.hasNext()) {
            BPGraphCycle c = (BPGraphCycle) it.next();
            breakpoints.addAll(c.getBreakpoints());
        }
        return breakpoints;
    }

    public int getNumberOfBreakpoints() {
        int result = 0;
        Iterator it = getCycles().iterator();
        while (it.hasNext()) {
            BPGraphCycle c = (BPGraphCycle) it.next();
            result += c.getBreakpoints().size();
        }
        return result;
    }

    protected void removeCycle(BPGraphCycle c) {
        // Adjacency cycles skip releaseCycleNumber; all other cycles give their number back.
        if (!c.isAdjacency()) {
            releaseCycleNumber(c.getNumber());
        }
        SignedBPGraphCycle cycle = (SignedBPGraphCycle) c;
        if (cycle.isOriented()) {
            orientedCycles.remove(cycle);
        } else {
            unorientedCycles.remove(cycle);
        }
    }

    protected void clearCycles() {
        orientedCycles.clear();
        unorientedCycles.clear();
    }

    public int getNumberOfCycles() {
        return (orientedCycles.size() + unorientedCycles.size());
    }

    /**
     * Retrieves a sorted set of all cycles
     *
     * @return cycles
     */
    public SortedSet<BPGraphCycle> getCycles() {
        // Builds a new merged set on each call, so changes to it do not reach the stored sets.
        TreeSet<BPGraphCycle> cycles = new TreeSet<BPGraphCycle>();
        cycles.addAll(orientedCycles);
        cycles.addAll(unorientedCycles);
        return cycles;
    }

    public SortedSet getOrientedCycles() {
        // The clone is shallow: the set is new, but the cycles in it are the stored objects.
        return (TreeSet) orientedCycles.clone();
    }

    /**
     * Moves the cycle only when it is found in the set opposite its current orientation; if it is
     * already in the right set, nothing changes.
     */
    void changeCycleOrientation(SignedBPGraphCycle cycle) {
        if (cycle.isOriented()) {
            if (unorientedCycles.remove(cycle)) {
                orientedCycles.add(cycle);
            }
        } else {
            if (orientedCycles.remove(cycle)) {
                unorientedCycles.add(cycle);
            }
        }
    }

    public boolean isOriented() {
        return !orientedCycles.isEmpty();
    }

}

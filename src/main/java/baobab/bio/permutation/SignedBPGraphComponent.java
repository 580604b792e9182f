/*
 * Keeps a set of cycles from one signed breakpoint graph together as a unit. The unit's span runs
 * from its lowest point to its highest point, and that span drives the position tests: whether one
 * component covers another component or a point, and whether a component has a breakpoint in the
 * gap between two others. The component also holds hurdle flags and two relations that outside
 * callers build: the unoriented component that directly covers this one, with the matching set of
 * covered components, and a symmetric set of hurdle merging mates. Cycle storage and orientation
 * come from the superclass; adding a cycle here also links the cycle back to this component.
 */
package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class represents a component -- a group of cycles from a signed
 * bipartite graph that are disjoint with other groups of cycles.
 *
 * A component represents a group of genes that are not collinear
 * with another group of genes of another component. A component is
 * oriented if it has at least one oriented cycle. A component is a
 * simple adjacency if it has a single cycle that is a simple adjacency.
 *
 */
public class SignedBPGraphComponent extends SignedBPGraphCycleGroup {

    /**
     * Starts false and becomes true through setHurdle, setSuperHurdle or setMaxHurdle, so both
     * stronger flags imply it.
     */
    private boolean isHurdle = false;
    private boolean isSuperHurdle;
    private boolean isMaxHurdle;
    /**
     * Only the direct coverer is kept; it stays null until some component calls
     * addCoveredUnorientedComponent with this one, and the whole chain comes from
     * getAllCovererUnorientedComponents.
     */
    private SignedBPGraphComponent covererUnorientedComponent = null;
    private TreeSet<SignedBPGraphComponent> coveredUnorientedComponents = new TreeSet<>();
    /**
     * Holds only mates that were hurdles, together with this component, at the time they were
     * added.
     */
    private TreeSet<SignedBPGraphComponent> hurdleMergingMates = new TreeSet<>();

    SignedBPGraphComponent(ComplexSignedPermutationBPGraph permutation) {
        super(permutation);
    }

    /**
     * Takes the first point in the ordering of getPoints and returns null when the component has
     * none; covers and separates call it without a null check, so they need components that have
     * points.
     */
    public BPGraphPoint getFirstPoint() {
        SortedSet points = getPoints();
        if (points.isEmpty()) {
            return null;
        }
        return (BPGraphPoint) points.first();
    }

    public BPGraphPoint getLastPoint() {
        SortedSet points = getPoints();
        if (points.isEmpty()) {
            return null;
        }
        return (BPGraphPoint) points.last();
    }

    protected void addCycle(SignedBPGraphCycle cycle) {
        super.addCycle(cycle);
        // This back link lets SignedBPGraphCycle.intersects answer true at once for a cycle of
        // this very component.
        cycle.setComponent(this);
        BPGraphPoint start = getFirstPoint();
        if (start == null || (start.compareTo(cycle.getFirstPoint()) > 0)) {
            start = cycle.getFirstPoint();
        }
        BPGraphPoint last = getLastPoint();
        if (last == null || (last.compareTo(cycle.getLastPoint()) < 0)) {
            last = cycle.getLastPoint();
        }
    }

    protected void removeCycle(SignedBPGraphCycle cycle) {
        super.removeCycle(cycle);
        BPGraphPoint start = getFirstPoint();
        SortedSet breakpoints = null;
        if (start == cycle.getFirstPoint()) {
            start = null;
            breakpoints = getBreakpoints();
            if (!breakpoints.isEmpty()) {
                start = (BPGraphPoint) breakpoints.first();
            }
        }
        BPGraphPoint last = getLastPoint();
        if (last == cycle.getLastPoint()) {
            last = null;
            if (breakpoints == null) {
                breakpoints = getBreakpoints();
            }
            if (!breakpoints.isEmpty()) {
                last = (BPGraphPoint) breakpoints.last();
            }
        }
    }

    protected void clearCycles() {
        super.clearCycles();
    }

    /**
     * True only when there is exactly one cycle and that cycle is an adjacency, so zero cycles or
     * two adjacency cycles give false.
     */
    public boolean isAdjacency() {
        boolean result = false;
        Collection cycles = getCycles();
        if (cycles.size() == 1) {
            Iterator it = cycles.iterator();
            SignedBPGraphCycle c = (SignedBPGraphCycle) it.next();
            result = c.isAdjacency();
        }
        return result;
    }

    /**
     * Only nesting makes two components non-disjoint, so spans 2..8 and 5..10 overlap without
     * either covering the other and still count as disjoint.
     */
    boolean isDisjointFrom(SignedBPGraphComponent component) {
        boolean disjoint = true;
        if (covers(component) || component.covers(this)) {
            disjoint = false;
        }
        return disjoint;
    }

    /**
     * Strict on both ends: a span of 1..9 covers 2..8 but not 1..8 or 2..9.
     */
    boolean covers(SignedBPGraphComponent component) {
        boolean covers = false;
        if (this.getFirstPoint().getPosition() < component.getFirstPoint().getPosition()
                && this.getLastPoint().getPosition() > component.getLastPoint().getPosition()) {
            covers = true;
        }
        return covers;
    }

    /**
     * Unlike the component overload, both ends are inclusive, so the first and last points of this
     * component are covered.
     */
    boolean covers(BPGraphPoint point) {
        boolean covers = false;
        if (this.getFirstPoint().getPosition() <= point.getPosition()
                && this.getLastPoint().getPosition() >= point.getPosition()) {
            covers = true;
        }
        return covers;
    }

    /**
     * Tells whether this component has a breakpoint in the gap between two components whose spans
     * do not overlap; overlapping or touching spans leave start null and give false.
     */
    boolean separates(SignedBPGraphComponent c1, SignedBPGraphComponent c2) {
        boolean separate = false;
        BPGraphPoint start = null;
        BPGraphPoint end = null;
        if (c1.getLastPoint().getPosition() < c2.getFirstPoint().getPosition()) {
            start = c1.getLastPoint();
            end = c2.getFirstPoint();
        } else if (c2.getLastPoint().getPosition() < c1.getFirstPoint().getPosition()) {
            start = c2.getLastPoint();
            end = c1.getFirstPoint();
        }
        if (start != null && end != null) {
            // subSet includes start and excludes end: a breakpoint between c1's last point and
            // c2's first point gives true, and one equal to c2's first point does not count.
            Collection breakpoints = getBreakpoints().subSet(start, end);
            if (!breakpoints.isEmpty()) {
                separate = true;
            }
        }
        return separate;
    }

    public boolean isHurdle() {
        return isHurdle;
    }

    void setHurdle() {
        isHurdle = true;
    }

    void unsetHurdle() {
        isHurdle = false;
    }

    public boolean isSuperHurdle() {
        return isSuperHurdle;
    }

    /**
     * A super hurdle is always also flagged as a hurdle.
     */
    public void setSuperHurdle() {
        this.setHurdle();
        isSuperHurdle = true;
    }

    /**
     * Sets both directions of the covering relation, so the covered component's coverer becomes
     * this one.
     */
    void addCoveredUnorientedComponent(SignedBPGraphComponent comp) {
        coveredUnorientedComponents.add(comp);
        comp.setCovererUnorientedComponent(this);
    }

    public SignedBPGraphComponent getCovererUnorientedComponent() {
        return covererUnorientedComponent;
    }

    void setCovererUnorientedComponent(SignedBPGraphComponent covererUnorientedComponent) {
        this.covererUnorientedComponent = covererUnorientedComponent;
    }

    /**
     * Walks up the coverer chain recursively: if A is covered by B and B by C, A gets {B, C}; a
     * component with no coverer gets an empty set.
     */
    TreeSet<SignedBPGraphComponent> getAllCovererUnorientedComponents() {
        TreeSet<SignedBPGraphComponent> set = new TreeSet<>();
        SignedBPGraphComponent coverer = getCovererUnorientedComponent();
        if (coverer != null) {
            set.add(coverer);
            set.addAll(coverer.getAllCovererUnorientedComponents());
        }
        return set;
    }

    public boolean isMaxHurdle() {
        return isMaxHurdle;
    }

    void setMaxHurdle() {
        this.isMaxHurdle = true;
        this.setHurdle();
    }

    /**
     * Returns a fresh copy, so callers cannot change the stored set through it.
     */
    public SortedSet<SignedBPGraphComponent> getCoveredUnorientedComponents() {
        TreeSet<SignedBPGraphComponent> result = new TreeSet<>();
        result.addAll(coveredUnorientedComponents);
        return result;
    }

    /**
     * With setMate true, the mate records this component too; the inner call passes false so the
     * mirroring stops after one step. Nothing is recorded on either side unless both are hurdles
     * at the time of the call.
     */
    void addHurdleMergingMate(SignedBPGraphComponent mate, boolean setMate) {
        if (this.isHurdle() && mate.isHurdle()) {
            hurdleMergingMates.add(mate);
            if (setMate) {
                mate.addHurdleMergingMate(this, false);
            }
        }
    }

    SortedSet<SignedBPGraphComponent> getHurdleMergingMates() {
        TreeSet<SignedBPGraphComponent> result = new TreeSet<>();
        result.addAll(hurdleMergingMates);
        return result;
    }

    /**
     * Produces text like " + c1 + c2 => (O)", with (O) when any cycle is oriented and (N)
     * otherwise.
     */
    public String toString() {
        String result = "";
        Iterator it = getCycles().iterator();
        while (it.hasNext()) {
            BPGraphCycle c = (BPGraphCycle) it.next();
            result += " + " + c.toString();
        }
        if (isOriented()) {
            result += " => (O)";
        } else {
            result += " => (N)";
        }
        return result;
    }

}

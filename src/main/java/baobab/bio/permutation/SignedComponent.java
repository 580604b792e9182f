/*
 * Groups signed cycles into a component whose start and end points are the first and last of its
 * sorted points, and records its hurdle status and covering relations with other components.
 * Containment and separation tests compare point positions. Separation also looks for breakpoints
 * of this component in the gap between two others. Each unoriented component links to one coverer,
 * forming a chain that can be walked upward. Hurdle merging mates are kept symmetric between two
 * components that are both hurdles.
 */
package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class SignedComponent extends SignedCycleGroup {
    /**
     * Set by setHurdle, setSuperHurdle or setMaxHurdle; no method here clears it or the other
     * flags.
     */
    private boolean isHurdle = false;
    private boolean isSuperHurdle;
    private boolean isMaxHurdle;
    /**
     * Single coverer; each addCoveredUnorientedComponent call made on another component replaces
     * it.
     */
    private SignedComponent covererUnorientedComponent = null;
    private TreeSet<SignedComponent> coveredUnorientedComponents = new TreeSet<>();
    private TreeSet<SignedComponent> hurdleMergingMates = new TreeSet<>();

    SignedComponent(ComplexSignedPermutation permutation) {
        super(permutation);
    }

    public Point getStartPoint() {
        SortedSet points = this.getPoints();

        // An empty component has no start point, and covers and separates call getPosition on
        // these results, so they need non-empty components.
        if (points.isEmpty()) {
            return null;
        }

        return (Point) points.first();
    }

    public Point getEndPoint() {
        SortedSet points = this.getPoints();

        if (points.isEmpty()) {
            return null;
        }

        return (Point) points.last();
    }

    /*

    Achtung: addCycle fegt selbstständig die Component-Informationen der hinzugefügten Cycles

     */

    protected void addCycle(SignedCycle cycle) {
        super.addCycle(cycle);
        cycle.setComponent(this);

        // Startpunkt setzen
        Point start = getStartPoint();

        // noch kein Startpunkt oder Cycle.start < Start
        if ((start == null || start.compareTo(cycle.getStartPoint()) > 0)) {
            start = cycle.getStartPoint();
        }

        // Endpunkt setzen
        Point end = getEndPoint();

        // noch kein Endpunkt oder Cycle.end > End
        if ((end == null || end.compareTo(cycle.getEndPoint()) < 0)) {
            end = cycle.getEndPoint();
        }
    }

    protected void removeCycle(SignedCycle cycle) {
        super.removeCycle(cycle);

        Point start = getStartPoint();
        SortedSet breakpoints = null;

        // Startpunkt setzen
        if (start == cycle.getStartPoint()) {
            start = null;
            breakpoints = getBreakpoints();

            if (!breakpoints.isEmpty()) {
                start = (Point) breakpoints.first();
            }
        }

        Point end = getEndPoint();

        // Endpunkt setzen
        if (end == cycle.getEndPoint()) {
            end = null;

            if (breakpoints == null) {
                breakpoints = getBreakpoints();
            }

            if (!breakpoints.isEmpty()) {
                end = (Point) breakpoints.last();
            }
        }
    }

    // vorsicht: alle cycles sind weg, sie müssen NEU gesetzt werden
    protected void clearCycles() {
        super.clearCycles();
    }

    public boolean isAdjacency() {
        boolean result = false;

        Collection cycles = getCycles();

        // Only a component of exactly one cycle can be an adjacency, and then only if that cycle
        // is one.
        if (cycles.size() == 1) {
            Iterator it = cycles.iterator();
            SignedCycle c = (SignedCycle) it.next();

            result = c.isAdjacency();
        }

        return result;
    }

    boolean isDisjointFrom(SignedComponent component) {
        boolean disjoint = true;

        // nicht disjoint <=> eine Component überdeckt die andere
        if (this.covers(component) ||
                component.covers(this)) {
            disjoint = false;
        }

        return disjoint;
    }

    // echte Überdeckung: Start- und Endposition liegen strikt außerhalb von component
    boolean covers(SignedComponent component) {
        boolean covers = false;

        // Strict on both ends, so a component at 2..9 covers one at 3..8 but not one at 2..8.
        if (this.getStartPoint().getPosition() < component.getStartPoint().getPosition() &&
                this.getEndPoint().getPosition() > component.getEndPoint().getPosition()) {
            covers = true;
        }

        return covers;
    }

    // Punkt liegt zwischen Start- und Endpunkt (inklusive)
    boolean covers(Point point) {
        boolean covers = false;

        // Inclusive on both ends, unlike the component test, so a component at 2..9 covers points
        // at 2 and at 9.
        if (this.getStartPoint().getPosition() <= point.getPosition() &&
                this.getEndPoint().getPosition() >= point.getPosition()) {
            covers = true;
        }

        return covers;
    }

    /**
     * Trennt c1 und c2, wenn ein Breakpoint dieser Component zwischen den beiden liegt.
     */
    boolean separates(SignedComponent c1, SignedComponent c2) {
        boolean separate = false;
        Point start = null;
        Point end = null;

        // SEPC1: c1.end < c2.start
        // Start und End-Punkt setzen
        if (c1.getEndPoint().getPosition() < c2.getStartPoint().getPosition()) {
            start = c1.getEndPoint();
            end = c2.getStartPoint();
        }
        // SEPC2: c2.end < c1.start
        else if (c2.getEndPoint().getPosition() < c1.getStartPoint().getPosition()) {
            start = c2.getEndPoint();
            end = c1.getStartPoint();
        }

        // Both stay null when c1 and c2 overlap, and then they are not separated.
        if (start != null && end != null) {
            // subSet runs from the earlier component's end point inclusive to the later one's
            // start point exclusive; with c1 ending at 4 and c2 starting at 9, breakpoints at
            // positions 4 to 8 count.
            SortedSet<Point> breakpoints = this.getBreakpoints().subSet(start, end);

            if (!breakpoints.isEmpty()) {
                separate = true;
            }
        }

        return separate;
    }

    public boolean isHurdle() {
        return isHurdle;
    }

    // der hurdle-status kann einfach gesetzt werden
    // und zwar OHNE zu überprüfen, dass alle ungerichteten Mates von c
    // nicht gerichtete Komponenten sind
    void setHurdle() {
        isHurdle = true;
    }

    public boolean isSuperHurdle() {
        return isSuperHurdle;
    }

    public void setSuperHurdle() {
        // A super hurdle is always also a hurdle.
        setHurdle();
        isSuperHurdle = true;
    }

    void addCoveredUnorientedComponent(SignedComponent comp) {
        coveredUnorientedComponents.add(comp);
        // Sets the back link so the covered component can reach this one through
        // getCovererUnorientedComponent.
        comp.setCovererUnorientedComponent(this);
    }

    public SignedComponent getCovererUnorientedComponent() {
        return covererUnorientedComponent;
    }

    void setCovererUnorientedComponent(SignedComponent covererUnorientedComponent) {
        this.covererUnorientedComponent = covererUnorientedComponent;
    }

    TreeSet<SignedComponent> getAllCovererUnorientedComponents() {
        TreeSet<SignedComponent> set = new TreeSet<>();
        SignedComponent coverer = getCovererUnorientedComponent();

        // Recurses up the coverer chain, so the set holds the direct coverer and every coverer
        // above it; a component without a coverer gets an empty set.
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
        isMaxHurdle = true;
        setHurdle();
    }

    public SortedSet<SignedComponent> getCoveredUnorientedComponents() {
        // Returns a shallow copy, so callers cannot change this component's set.
        return (TreeSet<SignedComponent>) coveredUnorientedComponents.clone();
    }

    void addHurdleMergingMate(SignedComponent mate, boolean setMate) {
        // Both components must already be hurdles, otherwise nothing is recorded, so hurdle flags
        // have to be set before mates are added; setMate true adds the reverse link too.
        if (this.isHurdle() && mate.isHurdle()) {
            hurdleMergingMates.add(mate);

            if (setMate) {
                mate.addHurdleMergingMate(this, false);
            }
        }
    }

    SortedSet<SignedComponent> getHurdleMergingMates() {
        return (TreeSet<SignedComponent>) hurdleMergingMates.clone();
    }

    public String toString() {
        String result = "";

        Iterator it = getCycles().iterator();

        while (it.hasNext()) {
            Cycle c = (Cycle) it.next();

            result += " + " + c.toString();
        }

        // Each cycle is prefixed with " + ", and the marker (O) or (N) follows from isOriented.
        if (isOriented()) {
            result += " => (O)";
        }
        else {
            result += " => (N)";
        }

        return result;
    }

}

/*
 * Models one alternating cycle of a signed permutation's breakpoint graph, with its points split
 * between two partitions; the cycle is oriented when both partitions hold points. activateSafe
 * rebuilds the cycle by walking the graph from a start point, linking each point to the next and
 * switching partition whenever the walking direction flips. split and the two revert methods rely
 * on this layout. The span from first to last point, together with the owning component set by
 * SignedBPGraphComponent.addCycle, lets intersects give quick answers before it falls back to a
 * per-cycle test.
 */
package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class extends a BPGraphCycle to represent signed cycles of signed permutations. These cycles
 * can be oriented or non-oriented.
 *
 *
 */
public class SignedBPGraphCycle extends BPGraphCycle {

    /**
     * Stays null until the cycle is added to a SignedBPGraphComponent.
     */
    private SignedBPGraphComponent component = null;

    /**
     * Creates an empty cycle
     */
    SignedBPGraphCycle(PermutationBPGraph permutation) {
        super(permutation);
    }

    public SignedBPGraphComponent getComponent() {
        return component;
    }

    void setComponent(SignedBPGraphComponent component) {
        this.component = component;
    }

    /**
     * Compares the first points of the two partitions by position and keeps the lower one; the
     * result is null only when both partitions are empty.
     */
    public BPGraphPoint getFirstPoint() {
        BPGraphPoint start0 = partitions[0].firstPoint();
        BPGraphPoint start1 = partitions[1].firstPoint();
        if (start0 == null) {
            return start1;
        }
        if (start1 == null) {
            return start0;
        }
        return (start0.getPosition() < start1.getPosition() ? start0 : start1);
    }


    /**
     * Mirrors getFirstPoint, keeping whichever partition's last point has the higher position.
     */
    public BPGraphPoint getLastPoint() {
        BPGraphPoint end0 = partitions[0].lastPoint();
        BPGraphPoint end1 = partitions[1].lastPoint();
        if (end0 == null) {
            return end1;
        }
        if (end1 == null) {
            return end0;
        }
        return (end0.getPosition() > end1.getPosition() ? end0 : end1);
    }

    /**
     * Tells if the cycle is oriented
     *
     * @return boolean
     */
    public boolean isOriented() {
        // An empty cycle, or one with all its points in a single partition, is unoriented.
        if (!partitions[0].isEmpty() && !partitions[1].isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Retrieves the cycle partition with the given id
     *
     * @return partition
     */
    public BPGraphCyclePartition getPartition(int id) {
        return partitions[id];
    }

    /**
     * Gives the point a new position and moves it to the other partition; a point from another
     * cycle is ignored.
     */
    void revert(BPGraphPoint point, int newPosition) {
        if (point.getCycle() != this) {
            return;
        }
        BPGraphCyclePartition part1 = point.getCyclePartition();
        // The point leaves its partition before its position changes and joins the other one
        // afterwards, so no partition ever holds it under a position it was not added with.
        part1.remove(point);
        point.setPosition(newPosition);
        BPGraphCyclePartition part2 = getPartition(1 - part1.getId());
        part2.add(point);
    }

    /**
     * Swaps the positions of a and b and moves each one to the opposite partition; it does nothing
     * unless both belong to this cycle and a's position is not above b's.
     */
    void revert(BPGraphPoint a, BPGraphPoint b) {
        if (a.getCycle() != this || b.getCycle() != this) {
            return;
        }
        int posA = a.getPosition();
        int posB = b.getPosition();
        if (posB < posA) {
            return;
        }

        BPGraphCyclePartition partA = a.getCyclePartition();
        partA.remove(a);
        // From here partA names the partition opposite a's old one; a is added at the end, after
        // its position has changed.
        partA = getPartition(1 - partA.getId());

        // When a and b are the same point, only the partition flips and the position stays.
        if (a != b) {
            BPGraphCyclePartition partB = b.getCyclePartition();
            partB.remove(b);
            a.setPosition(posB);
            b.setPosition(posA);
            partB = getPartition(1 - partB.getId());
            partB.add(b);
        }

        partA.add(a);
    }

    /**
     * Returns null when either point is in another cycle or both share a partition, the case
     * SignedBPGraphReversalBlock calls KEEP_CYCLE.
     */
    BPGraphCycle[] split(BPGraphPoint start, BPGraphPoint end) {
        if (start.getCycle() != this || end.getCycle() != this || start.getCyclePartition() == end.getCyclePartition()) {
            return null;
        }

        int c1, c2;
        int numPoints = size();
        // The text of the cycle before the split is captured now because both cycles are re-walked
        // below and the diagnostics print the old form.
        String strTmp = toString();

        Vector[] paths = getPathsBetween(start, end);
        SignedBPGraphCycle newCycle = new SignedBPGraphCycle(getPermutationBPGraph());

        // This cycle restarts from the first point of the second path. The new cycle starts from
        // the first point of the first path, or, when that path is empty, from whichever of start
        // and end this cycle did not take in.
        if (!paths[1].isEmpty()) {
            activate(((BPGraphPoint) paths[1].get(0)));
            if (!paths[0].isEmpty()) {
                newCycle.activate(((BPGraphPoint) paths[0].get(0)));
            } else {
                if (cycle.contains(start)) {
                    newCycle.activate(end);
                } else {
                    newCycle.activate(start);
                }
            }
        } else {
            // With an empty second path, this cycle is rebuilt from start and the new cycle from
            // end.
            activate(start);
            newCycle.activate(end);
        }

        c1 = size();
        c2 = newCycle.size();
        // The two new sizes must add up to the old size; on a mismatch the details are only
        // printed and both cycles are still returned.
        if (numPoints != (c1 + c2)) {
            System.err.println("Cycle split inconsistency: " + numPoints + " <> " + c1 + " + " + c2);
            System.err.println(getPermutationBPGraph().toString());
            System.err.println("Cycle " + strTmp);
            System.err.println(" splitting between points " + start + " and " + end + " resulted on cycles " + this + " and " + newCycle + ".");
        }

        SignedBPGraphCycle[] result = {this, newCycle};
        return result;
    }

    /**
     * Same walk as activateSafe for callers that do not handle PermutationException.
     */
    void activate(BPGraphPoint firstPoint) {
        try {
            activateSafe(firstPoint);
        } catch (PermutationException e) {
        }
    }

    void activateSafe(BPGraphPoint firstPoint) throws PermutationException {
        // A null start returns before inactivate, so the cycle is left as it was.
        if (firstPoint == null) {
            return;
        }
        inactivate();

        cycle.add(firstPoint);
        int partId = 0;
        // The walk always puts the start point in partition 0; every later point's partition is
        // fixed relative to it.
        partitions[partId].add(firstPoint);

        BPGraphPoint last = null;

        // true = forward; false = backward
        boolean lastIsForward = true;

        // The loop ends once the walk comes back to firstPoint; last is null only on the first
        // pass.
        while (last != firstPoint) {

            if (last == null) {
                last = firstPoint;
            }

            // The next point is derived from the mapped value next to the last point
            // and the direction in which the last point was reached.
            int lastPos = last.getPosition();
            int lastOutValue = getPermutationBPGraph().getMappedValueAt(lastPos);

            if (!lastIsForward) {
                lastOutValue = getPermutationBPGraph().getMappedValueAt(lastPos - 1);
            }

            // Example: reached forward at position 3 with value 4 there, the value is
            // non-negative, so the next value is 3 and asc is false.
            boolean asc = true;
            int unsignedNextValue = Math.abs(lastOutValue) + 1;
            if ((lastIsForward && lastOutValue >= 0) || (!lastIsForward && lastOutValue < 0)) {
                unsignedNextValue = Math.abs(lastOutValue) - 1;
                asc = false;
            }

            int nextPos = getPermutationBPGraph().getPositionOfMapped(unsignedNextValue);
            int nextValue = getPermutationBPGraph().getMappedValueAt(nextPos);
            boolean nextIsForward = false;
            // Continuing the example: if value 3 sits at position 6 and is non-negative, the next
            // point is position 7, reached forward.
            if ((asc && nextValue < 0) || (!asc && nextValue >= 0)) {
                nextPos++;
                nextIsForward = true;
            }

            BPGraphPoint next = getPermutationBPGraph().getPointAt(nextPos);
            // Links every step, including the final one back to firstPoint, which closes the
            // cycle.
            last.setNextPoint(next, true);

            if (next != firstPoint) {

                cycle.add(next);
                // The partition flips only when the direction changes between consecutive points;
                // in the example both are forward, so the point stays in the same partition.
                if (lastIsForward != nextIsForward) {
                    partId = 1 - partId;
                }
                partitions[partId].add(next);
            }

            last = next;
            lastIsForward = nextIsForward;
        }
        isActive = true;
    }

    /**
     * Answers true for a cycle of the same component, and false when either side is an adjacency
     * or the spans do not overlap; otherwise it checks the component's cycles one by one and stops
     * at the first one this cycle intersects.
     */
    boolean intersects(SignedBPGraphComponent component) {
        if (this.getComponent() == component) {
            return true;
        }
        if (isAdjacency() || component.isAdjacency()) {
            return false;
        }
        // test if their spans are disjoint
        if (getLastPoint().getPosition() < component.getFirstPoint().getPosition()
                || getFirstPoint().getPosition() > component.getLastPoint().getPosition()) {
            return false;
        }
        // spans overlap: test each cycle of the component
        boolean intersects = false;
        Collection cycles = component.getCycles();
        Iterator it = cycles.iterator();
        while (it.hasNext() && !intersects) {
            BPGraphCycle cycle = (BPGraphCycle) it.next();
            intersects = intersects(cycle);
        }
        return intersects;
    }

    public String toString() {
        String result = super.toString();
        if (isOriented()) {
            result += " => (O)";
        } else {
            result += " => (N)";
        }

        return result;
    }
}

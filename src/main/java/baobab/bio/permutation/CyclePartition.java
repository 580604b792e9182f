package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Points are held in natural order, and each point's partition link is set to the partition it was
 * last added to.
 */
public class CyclePartition {
    /** The oriented cycle which the partition belongs to. */
    private Cycle cycle;

    /** The position of the partition on the cycle (0 or 1). */
    private int id;

    /** The list of the points belonging to the partition. */
    private TreeSet<Point> points;

    // //////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////

    CyclePartition(Cycle cycle, int id) {
        this.cycle = cycle;
        this.points = new TreeSet<Point>();
        this.id = id;
    }

    // //////////////////////////////////////////
    // Ops
    // //////////////////////////////////////////
    void add(Point point) {
        points.add(point);
        // Earlier partitions are not updated. A point moved here still appears in its old
        // partition's set.
        point.setCyclePartition(this);
    }

    void remove(Point point) {
        points.remove(point);
        // The point's link is cleared whether or not it was held here.
        point.setCyclePartition(null);
    }

    /**
     * Clears the partition.
     */
    void clear() {
        // Goes through remove so every point's link is cleared. points.clear() alone would leave
        // points linked to this partition.
        while (!points.isEmpty()) {
            Point p = points.first();
            remove(p);
        }
    }

    /**
     * Gets the points belonging to this partition.
     * 
     * @return the points
     */
    @SuppressWarnings("unchecked")
    public SortedSet<Point> getPoints() {
        // A shallow copy. Editing the set does not affect the partition, but the points are
        // shared.
        TreeSet<Point> clone = (TreeSet<Point>) points.clone();
        return clone;
    }

    /**
     * Gets the first point in the partition. The point retrieved is the first
     * in natural order, not in cycle order.
     * 
     * @return the first point
     */
    public Point firstPoint() {
        if (points.isEmpty()) {
            return null;
        } else {
            return points.first();
        }
    }

    /**
     * Gets the last point in the partition. The point retrieved is the last in
     * natural order, not in cycle order.
     * 
     * @return the last point
     */
    public Point lastPoint() {
        if (points.isEmpty()) {
            return null;
        } else {
            return points.last();
        }
    }

    /**
     * Gets the number of points in the partition.
     * 
     * @return the number of points
     */
    public int size() {
        return points.size();
    }

    /**
     * Returns true if there are no points in the partition.
     * 
     * @return true if there are no points
     */
    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the cycle which the partition belongs to.
     * 
     * @return the cycle
     */
    public Cycle getCycle() {
        return cycle;
    }

    /**
     * Gets the position of the partition on the cycle (0 or 1).
     * 
     * @return the position
     */
    public int getId() {
        return id;
    }

    // //////////////////////////////////////////
    // To string
    // //////////////////////////////////////////

    @Override public String toString() {
        String result = "";
        Iterator it = points.iterator();
        while (it.hasNext()) {
            Point p = (Point) it.next();
            // An identity test that is true only before the first point is added. Concatenation
            // always makes a new String, so it never equals the initial literal afterwards. For
            // example, two points give "[ p1 | p2 ]", and an empty partition gives "[  ]".
            if (result != "") {
                result += " | ";
            }
            result += p;
        }
        return "[ " + result + " ]";
    }
}

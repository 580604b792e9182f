/*
 * Keeps one of the two point sets of a cycle, sorted by BPGraphPoint.compareTo, that is by
 * position within the same graph. add and remove update both the set and the point's own
 * back-reference to its partition; clear goes through remove for the same reason. firstPoint and
 * lastPoint give the lowest and highest positions, or null when the set is empty.
 */
package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class BPGraphCyclePartition {

    private BPGraphCycle cycle; //Ciclo cui appartiene la partizione
    private int id; //id of partioning 0 or 1
    private TreeSet<BPGraphPoint> points; //ordered same direction found in permutation

    /**
     * Crea un insieme vuoto di punti
     * @param cycle ciclo di cui fa parte l'insieme di punti
     * @param id identificativo della partizione
     */
    BPGraphCyclePartition(BPGraphCycle cycle, int id) {
        this.cycle = cycle;
        this.points = new TreeSet<BPGraphPoint>();
        this.id = id;
    }
    void add(BPGraphPoint point) {
        this.points.add(point);
        point.setCyclePartition(this);
    }
    void remove(BPGraphPoint point) {
        this.points.remove(point);
        point.setCyclePartition(null);
    }
    /**
     * Takes the first point and removes it on each pass instead of iterating, so the set is never
     * changed under a live iterator and each point's partition is reset to null.
     */
    void clear() {
        while (!this.points.isEmpty()) {
            BPGraphPoint p = this.points.first();
            remove(p);
        }
    }

    /**
     * Returns a shallow copy, so adding to or removing from it leaves the partition unchanged.
     */
    public SortedSet<BPGraphPoint> getPoints() {
        TreeSet<BPGraphPoint> clone = (TreeSet<BPGraphPoint>)this.points.clone();
        return clone;
    }
    public BPGraphPoint firstPoint() {
        if (this.points.isEmpty())
            return null;
        else
            return this.points.first();
    }
    public BPGraphPoint lastPoint() {
        if (this.points.isEmpty())
            return null;
        else
            return this.points.last();
    }
    public int size() {
        return this.points.size();
    }
    public boolean isEmpty() {
        if (this.size()==0)
            return true;
        else
            return false;
    }
    public BPGraphCycle getCycle() {
        return this.cycle;
    }
    public int getId() {
        return this.id;
    }
    public String toString() {
        String result = "";
        for (Iterator it = this.points.iterator(); it.hasNext();) {
            BPGraphPoint p = (BPGraphPoint)it.next();
            // Puts the separator before every point but the first, giving for example "[ a | b ]".
            if (result != "")
                result += " | ";
            result += p;
        }
        return "[ "+result+" ]";
    }
}

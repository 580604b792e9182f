/*
 * A point is a position in a Permutation, linked to up to two neighbor points and to a next and a
 * previous point, and optionally assigned to a CyclePartition. The link setters take a flag that,
 * when true, makes the matching change on the other point with the flag false. This keeps both
 * sides consistent without endless mutual calls. Points order by position and compare meaningfully
 * only within one permutation.
 */
package baobab.bio.permutation;

public class Point extends Element implements Comparable {

    private int position;
    /**
     * Two slots filled in order by addNeighbor; a point that is its own neighbor fills both with
     * itself, which isAdjacency detects.
     */
    private Point[] neighbors;
    private Point nextPoint;
    private Point previousPoint;
    private CyclePartition cyclePartition;

    Point(Permutation permutation, int position) {
        super(permutation);
        this.position = position;
        neighbors = new Point[2];
        neighbors[0] = null;
        neighbors[1] = null;
    }

    public Point getNextPoint() {
        return nextPoint;
    }

    // setNext if next's previous is not this
    void setNextPoint(Point nextPoint, boolean setNext) {
        this.nextPoint = nextPoint;

        if (setNext) {
            // Passing false stops the other side from calling back; a null nextPoint with setNext
            // true throws NullPointerException.
            nextPoint.setPreviousPoint(this, false);
        }
    }

    public Point getPreviousPoint() {
        return previousPoint;
    }

    // setPrevious if previous's next is not this
    void setPreviousPoint(Point previousPoint, boolean setPrevious) {
        this.previousPoint = previousPoint;

        if (setPrevious) {
            previousPoint.setNextPoint(this, false);
        }
    }

    public boolean isAdjacency() {
        boolean result = false;

        if (neighbors[0] == this) {
            result = true;
        }

        return result;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int i) {
        position = i;
    }

    public boolean isNeighborOf(Point neighbor) {
        if (neighbors[0] != neighbor && neighbors[1] != neighbor) {
            return false;
        }

        return true;
    }

    public Point[] getNeighbors() {
        // Returns the internal array, so writes by the caller change this point's neighbors.
        return neighbors;
    }

    void removeNeighbor(Point oldNeighbor, boolean setNeighbor) {
        if (oldNeighbor == null) {
            return;
        }

        // Only the first matching slot is cleared; for a self neighbor, p.removeNeighbor(p, true)
        // clears slot 0, then the mirrored call p.removeNeighbor(p, false) finds slot 1 and clears
        // it.
        if (neighbors[0] == oldNeighbor) {
            neighbors[0] = null;

            if (setNeighbor) {
                oldNeighbor.removeNeighbor(this, false);
            }
        }
        else if (neighbors[1] == oldNeighbor) {
            neighbors[1] = null;

            if (setNeighbor) {
                oldNeighbor.removeNeighbor(this, false);
            }
        }

        // A next or previous link to the removed neighbor is dropped too, with next taking
        // precedence if both match.
        if (nextPoint == oldNeighbor) {
            nextPoint = null;
        }
        else if (previousPoint == oldNeighbor){
            previousPoint = null;
        }
    }

    void addNeighbor(Point newNeighbor, boolean setNeighbor) {
        if (newNeighbor == this) {  // p.addNeighbor(p, *)
            neighbors[0] = newNeighbor;
            neighbors[1] = newNeighbor;
        }
        else if (neighbors[0] == null) {
            neighbors[0] = newNeighbor;

            if (setNeighbor) {
                newNeighbor.addNeighbor(this, false);
            }
        }
        else if (neighbors[1] == null) {
            neighbors[1] = newNeighbor;

            if (setNeighbor) {
                newNeighbor.addNeighbor(this, false);
            }
        }
    }

    public boolean isAnalyzed() {
        if (getCyclePartition() != null && getCycle().isActive()) {
            return true;
        }

        return false;
    }

    @Override
    public int compareTo(Object o) {
        Point point = (Point) o;
        // Stays -1 when the points belong to different permutations, so such points compare as
        // smaller in both directions.
        int result = -1;

        try {
            belongsToTheSamePermutationAs(point);
            result = this.getPosition() - point.getPosition();
        }
        catch (PermutationException e) {
        }

        return result;
    }

    public CyclePartition getCyclePartition() {
        return cyclePartition;
    }

    public Cycle getCycle() {
        if (cyclePartition == null) {
            return null;
        }

        return cyclePartition.getCycle();
    }

    void setCyclePartition(CyclePartition part) {
        cyclePartition = part;
    }

    public String toString() {
        // Shows the values at positions position - 1 and position on each side of the position
        // number.
        return getPermutation().getValueOf(getPosition() - 1) + " (" + getPosition() + ") " + getPermutation().getValueOf(getPosition());
    }
}

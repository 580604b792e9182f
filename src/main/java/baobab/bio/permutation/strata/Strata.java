package baobab.bio.permutation.strata;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * A set of positions kept in ascending order. The number of partitions is always the number of
 * positions plus one.
 */
public class Strata implements Comparable {

    private int expectedPartitions;
    private TreeSet<Integer> positions;
    // is complete when the number of partitions is equal to expectedPartitions.
    private boolean isComplete = false;

    /**
     * A strata is a group of positions
     */
    public Strata(int expectedPartitions) {
        this.expectedPartitions = expectedPartitions;
        positions=new TreeSet<Integer>();
    }

    /**
     * Creates a Strata with one position
     */
    public Strata(int expectedPartitions, int position) {
        this.expectedPartitions = expectedPartitions;
        positions=new TreeSet<Integer>();
        // Positions of zero or below are not stored, which leaves an empty strata with one
        // partition.
        if (position > 0) {
            positions.add(new Integer(position));
        }
    }

    /**
     * Copy constructor
     */
    public Strata(Strata strata) {
        // The copy starts not complete even if the source is, until setComplete is called on it.
        this.expectedPartitions = strata.getExpectedNumberOfPartitions();
        positions=new TreeSet();
        Iterator<Integer> it = strata.getPositions();
        while (it.hasNext()) {
            this.positions.add(it.next());
        }
    }
    
    
    /**
     * Returns a Strata with the last size positions of this Strata
     */
    public Strata suffix(int size) {
        // Takes the largest size positions, e.g. {2,5,9} with size 2 gives {5,9}. Descending order
        // is needed because addPosition only accepts positions below the current first.
        int count = 0;
        Strata suffix = new Strata(expectedPartitions);
        Iterator<Integer> it = positions.descendingIterator();
        while (it.hasNext() && count < size) {
            count++;
            suffix.addPosition(it.next());
        }
        return suffix;
    }

    public int firstPosition() {
        // With no positions there is a single partition, and -1 stands for the whole permutation.
        if (getNumberOfPartitions() == 1) {
            // return the whole permutation
            return -1;
        }
        return positions.first();
    }
    
    public int getExpectedNumberOfPartitions() {
        return expectedPartitions;
    }

    public Iterator<Integer> getPositions() {
        return positions.iterator();
    }

    // mark it as complete when the
    // number of positions in this strata is equal to expectedPartitions -1
    public void setComplete() {
        // Completion needs an exact match of partitions to the expected count. Otherwise nothing
        // changes, and once set the flag is never cleared.
        if (getNumberOfPartitions() == getExpectedNumberOfPartitions()) {
            isComplete = true;
        }
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isEmpty() {
        // A complete strata with no positions is not empty.
        if (!isComplete() && size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Positions only grow downward. An empty strata accepts any position, and afterwards only
     * positions below the current first are added, and none once complete. E.g. {5} plus 3 gives
     * {3,5}, and then 7 is ignored.
     */
    public void addPosition(int position) {
        if (isEmpty()) {
            positions.add(new Integer(position));
        } else if (size() > 0) {
            Integer first = positions.first();
            if (first.intValue() > position) {
                if (!isComplete()) {
                    positions.add(new Integer(position));
                }
            }
        }
    }

    /**
     * Number of elements in this Strata.
     */
    public int size() {
        return positions.size();
    }
    
    /**
     * Returns the number of partitions of this strata. This is, the size plus one.
     */
    public int getNumberOfPartitions() {
    	return positions.size() + 1;	
    }

    /**
     * Representation of the set.
     */
    public String toString() {
        String result = "";
        boolean isFirst = true;
        Iterator<Integer> it = positions.iterator();
        while (it.hasNext()) {
            for (int i = 0; i < size(); i++) {
                if (!isFirst) {
                    result += ", ";
                }
                Integer value = it.next();
                result += value;
                isFirst = false;
            }
        }
        return result;
    }

    /**
     * Compares positions pairwise from the smallest. If one strata is a prefix of the other the
     * result is 0, so stratas of different sizes can compare, and be equal, as the same.
     */
    public int compareTo(Object otherStrata) {
        Iterator<Integer> it1 = getPositions();
        Iterator<Integer> it2 = ((Strata) otherStrata).getPositions();
        int comp = 0;
        while (it1.hasNext() && it2.hasNext() && comp == 0) {
            Integer v1 = it1.next();
            Integer v2 = it2.next();
            comp = v1.intValue() - v2.intValue();
        }
        return comp;
    }

    public boolean equals(Object otherStrata) {
        if (compareTo(otherStrata) == 0) {
            return true;
        }
        return false;
    }
}

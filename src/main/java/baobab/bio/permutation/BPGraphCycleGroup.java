package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds cycles and numbers each non-adjacency cycle from 1 up, reusing released numbers smallest
 * first. Adjacencies always get 0.
 */
abstract class BPGraphCycleGroup extends BPGraphSimpleBlock {

    /**
     * Ordered by BPGraphSimpleBlock.compareTo, so two cycles with the same first and last
     * positions count as one.
     */
    protected TreeSet<BPGraphCycle> unorientedCycles;
    private int cycleNumber = 0; //Numerazione dei cicli
    private TreeSet<Integer> freeCycleNumbers; //Numeri di ciclo liberi

    protected BPGraphCycleGroup(PermutationBPGraph permutation) {
        super(permutation);
        this.unorientedCycles = new TreeSet<BPGraphCycle>();
        this.freeCycleNumbers = new TreeSet<Integer>();
    }

    /**
     * An existing number is kept; otherwise the smallest free number is used, or else the next
     * after the highest. Example: highest 5 with {2,4} free gives 2.
     */
    protected void setCycleNumber(BPGraphCycle cycle) {
        int number = 0;
        if (!cycle.isAdjacency()) {
            if (cycle.getNumber()!=0) //Già c'è un numero
                {
                    number = cycle.getNumber();
                    freeCycleNumbers.remove(new Integer(number)); //TODO: questo è solo un controllo, poi va rimosso
                }
            else if (freeCycleNumbers.isEmpty()) //Non ci sono numeri liberi
                {
                    cycleNumber++;
                    number = cycleNumber;
                }
            else { //Ci sono dei numeri liberi
                Integer first = freeCycleNumbers.first();
                freeCycleNumbers.remove(first);
                number = first.intValue();
            }
        }
        cycle.setNumber(number);
    }

    protected void releaseCycleNumber(int number) {
        // Number 0 marks an adjacency and is never put among the free numbers.
        if (number > 0) //Il ciclo non è un'adiacenza
            freeCycleNumbers.add(new Integer(number)); //Aggiungo il numero di ciclo tra quelli liberi
    }

    protected void setCycleNumber(BPGraphCycle cycle, int number) {
        if (!cycle.isAdjacency() && number > 0) {
            freeCycleNumbers.remove(new Integer(number)); //TODO: questo è solo un controllo, poi va rimosso
            int oldNumber = cycle.getNumber();
            if (oldNumber != 0 && oldNumber != number) //Già c'era un numero
                freeCycleNumbers.add(new Integer(oldNumber)); //Aggiungo il numero tra quelli liberi
            // Forcing a number above the highest frees the skipped ones. Example: highest 3, set 6
            // frees 4 and 5, and the highest becomes 6.
            if (number > cycleNumber) { //Il nuovo numero è successivo
                for (int i=cycleNumber+1; i<number; i++)
                    freeCycleNumbers.add(new Integer(i)); //Aggiungo questi numeri tra quelli liberi
                cycleNumber = number;
            }
            cycle.setNumber(number);
        }
    }

    protected void addCycle(BPGraphCycle cycle) {
        setCycleNumber(cycle);
        unorientedCycles.add(cycle);
    }

    public TreeSet<BPGraphPoint> getBreakpoints() { //TODO qui va una SortedSet
        TreeSet<BPGraphPoint> breakpoints = new TreeSet<BPGraphPoint>();
        for (Iterator it = getCycles().iterator(); it.hasNext();) {
            BPGraphCycle c = (BPGraphCycle)it.next();
            breakpoints.addAll(c.getBreakpoints());
        }
        return breakpoints;
    }


    protected void removeCycle(BPGraphCycle cycle) {
        // Release the number before removal, so it can be reused by the next addCycle.
        if (!cycle.isAdjacency())
            releaseCycleNumber(cycle.getNumber());
        unorientedCycles.remove(cycle);
    }

    protected void clearCycles() {
        unorientedCycles.clear();
    }

    public SortedSet<BPGraphPoint> getPoints() {
        if (isAdjacency()) {
            TreeSet<BPGraphPoint> set = new TreeSet<BPGraphPoint>();
            // Throws NoSuchElementException when the group holds no cycles.
            BPGraphCycle cycle = getCycles().first();
            set.add(cycle.getFirstPoint());
            return set;
        }
        else
            return getBreakpoints();
    }

    public int getNumberOfCycles() {
        return unorientedCycles.size();
    }

    /**
     * Returns a copy; changing it does not affect the group.
     */
    public SortedSet<BPGraphCycle> getCycles() {
        TreeSet<BPGraphCycle> cycles = new TreeSet<BPGraphCycle>();
        cycles.addAll(unorientedCycles); //TODO qui va una SortedSet
        return cycles;
    }

    /**
     * Linear search by number; null if none matches. Asking for 0 returns the first adjacency.
     */
    public BPGraphCycle getCycle(int number) {
        SortedSet<BPGraphCycle> cycles = getCycles();
        BPGraphCycle cycle = null;
        for (Iterator<BPGraphCycle> it = cycles.iterator(); it.hasNext() && cycle == null;) {
            cycle = it.next();
            if (cycle.getNumber() != number)
                cycle = null;
        }
        return cycle;
    }

    public SortedSet<BPGraphCycle> getUnorientedCycles() {
        return (TreeSet<BPGraphCycle>)unorientedCycles.clone();
    }
}

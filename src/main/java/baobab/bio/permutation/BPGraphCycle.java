package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A cycle of points kept twice: in traversal order in the cycle vector and sorted by position in
 * the partitions. activateSafe fills only partition 0.
 */
public class BPGraphCycle extends BPGraphSimpleBlock {

    protected Vector<BPGraphPoint> cycle; //Ciclo (in realtà lineare) di punti
    protected BPGraphCyclePartition[] partitions; //Partizioni del ciclo

    private int number = 0; //Numero progressivo del ciclo
    protected boolean isActive = false; //Indica se il ciclo è computato, senza "buchi", oppure meno

    /**
     * Crea il ciclo
     * @param permutationBPGraph grafo di permutazione cui appartiene questo ciclo
     */
    BPGraphCycle(PermutationBPGraph permutationBPGraph) {
        super(permutationBPGraph);
        
        this.cycle = new Vector<BPGraphPoint>();
        this.partitions = new BPGraphCyclePartition[2];
        this.partitions[0] = new BPGraphCyclePartition(this, 0);
        this.partitions[1] = new BPGraphCyclePartition(this, 1);
    }

    public BPGraphPoint getFirstPoint() {
        // Null when partition 0 is empty, for example after inactivate.
        return partitions[0].firstPoint(); //TODO: questo va bene, purché si sia sicuri che il ciclo è "semilineare"
    }
    public BPGraphPoint getLastPoint() {
        return partitions[0].lastPoint(); //TODO: questo va bene, purché si sia sicuri che il ciclo è "semilineare"
    }
    public int getNumber() {
        return number;
    }
    void setNumber(int number) {
        this.number = number;
    }
    /**
     * Counts the partition sets, not the vector; isConsistent compares the two.
     */
    public int size() {
        return partitions[0].size() + partitions[1].size();
    }
    /**
     * An adjacency has no breakpoints, so it gives an empty set rather than its single point.
     */
    public SortedSet<BPGraphPoint> getBreakpoints() {
        if (isAdjacency())
            return new TreeSet<BPGraphPoint>();
        else
            return this.getPoints();
    }
    public boolean isActive() {
        return this.isActive;
    }

    protected void inactivate() {
        this.isActive = false;
        // Clearing the partitions one point at a time also clears each point's partition link, so
        // isAnalyzed turns false for them.
        this.cycle.clear();
        this.partitions[0].clear();
        this.partitions[1].clear();
    }

    public Iterator getPointsAsCycle() {
        return cycle.iterator();
    }

    public SortedSet<BPGraphPoint> getPoints() {
        TreeSet<BPGraphPoint> set = new TreeSet<BPGraphPoint>();
        set.addAll(this.partitions[0].getPoints());
        set.addAll(this.partitions[1].getPoints());
        return set;
    }

    public BPGraphCyclePartition getPartition(int id) {
        return this.partitions[id];
    }

    /**
     * Restituisce i due cammini che connettono i punti passati, il più corto per primo
     * @param start il primo punto iniziale
     * @param end il primo punto finale
     * @return un array di (essi possono essere vuoti) analizzabile così: <code>array[0]</code> = primo cammino, <code>array[1]</code> = secondo cammino
     */
    protected Vector<BPGraphPoint>[] getPathsBetween(BPGraphPoint start, BPGraphPoint end) { //TODO cambiare i tipi di ritorno degli altri metodi
        // Null when either point is not on the cycle.
        if (!cycle.contains(start) || !cycle.contains(end))
            return null;
        int numPoints = cycle.size();

        // An inconsistency is only printed to stderr; the paths are still computed.
        if (!isConsistent()) //Controllo che il ciclo sia consistente
            {
                System.err.println("Cycle inconsistency: ");
                System.err.println(getPermutationBPGraph().toString());
                System.err.println("Cycle: "+this.toString());
                System.err.println("Partition 0: "+this.partitions[0].toString());
                System.err.println("Partition 1: "+this.partitions[1].toString());
            }

        Vector[] paths = new Vector[2];
        paths[0] = new Vector<BPGraphPoint>();
        paths[1] = new Vector<BPGraphPoint>();
        int set = 0; //Cammino cui vengono accodati i punti
        int insert = -1; //Se non negativo, posizione di inserimento in testa al cammino
        // Each endpoint toggles the target path. Points after the second endpoint wrap round to
        // the head of path 0. Example: cycle [a,s,b,c,e,d] with start s and end e gives path0
        // [d,a] and path1 [b,c].
        for (int i = 0; i < cycle.size(); i++) {
            BPGraphPoint point = cycle.get(i);
            if (point != start && point != end) {
                if (insert == -1)
                    paths[set].add(point);
                else {
                    paths[set].add(insert, point);
                    insert++;
                }
            }
            else {
                set = 1 - set;
                if (set == 0)
                    insert = 0; //I punti dopo il secondo estremo precedono quelli già nel cammino n.0
            }
        }
        //Order the paths, in order to have paths[0] not larger than paths[1]
        if (paths[0].size() > paths[1].size()) {
            Vector<BPGraphPoint> tmp = paths[0];
            paths[0] = paths[1];
            paths[1] = tmp;
        }
        //Check consistency
        int path0 = paths[0].size();
        int path1 = paths[1].size();
        // The two endpoints are in neither path, hence the +2.
        if (numPoints!=path0+path1+2) //Ho scartato il primo e l'ultimo punto (che costituiscono loro stessi cammini)
            {
                System.err.println("Path inconsistency: ");
                System.err.println(getPermutationBPGraph().toString());
                System.err.println("Cycle: "+this.toString());
                System.err.println("Paths of size "+path0+" and "+path1+" were found between points "+start+" and "+end);
            }
        return paths;
    }

    /**
     * Verifica se il ciclo passato e questo ciclo si attraversano, ossia un breakpoint di ciascuno si trova tra il primo e l'ultimo nodo dell'altro.
     * Attenzione a passare i cicli in modo simmetrico.
     * TODO: e se un breakpoint coincide con un primo/ultimo nodo? Allora va considerato il fatto che provenga o meno dallo stesso ramo del ciclo
     * @param cycle il ciclo da considerare
     * @return <code>true</code> se un nodo di ciascun ciclo si trova dopo il primo e prima dell'ultimo dell'altro ciclo
     */
    boolean intersects(BPGraphCycle cycle) {
        // Each cycle must have a breakpoint strictly inside the other's first-to-last span. A
        // breakpoint on an end position does not count. Passing the cycles in swapped order gives
        // the same result.
        if (this == cycle)
            return true; //Un ciclo comprende sé stesso

        if (!isActive || !cycle.isActive)
            return false;
        // Quick rejection: the two spans do not overlap at all.
        if (isAdjacency() || cycle.isAdjacency() //Adiacenze escluse
            || getLastPoint().getPosition() < cycle.getFirstPoint().getPosition() //Fine mio < inizio altro
            || getFirstPoint().getPosition() > cycle.getLastPoint().getPosition()) //Inizio mio > fine altro
            return false;

        int intersects = 0;
        /* Passo in rassegna i breakpoint di un ciclo cercando se c'è un breakpoint
         * che si trova tra il primo e l'ultimo nodo del ciclo `cycle` */
        for (Iterator bps = getBreakpoints().iterator(); bps.hasNext() && intersects == 0;) {
            BPGraphPoint bp = (BPGraphPoint)bps.next();
            if (bp.getPosition() > cycle.getFirstPoint().getPosition() && bp.getPosition() < cycle.getLastPoint().getPosition())
                intersects = 1;
        }
        /* Passo in rassegna i breakpoint del ciclo `cycle` */
        for (Iterator bps = cycle.getBreakpoints().iterator(); bps.hasNext() && intersects == 1;) {
            BPGraphPoint bp = (BPGraphPoint)bps.next();
            if (bp.getPosition() > getFirstPoint().getPosition() && bp.getPosition() < getLastPoint().getPosition())
                intersects = 2;
        }
        /* C'è intersezione se ciascuno dei cicli contiene un breakpoint che si trova
         * nell'intervallo compreso tra il primo e l'ultimo punto dell'altro */
        if (intersects == 2)
            return true;
        else
            return false;
    }

    /**
     * Points with equal positions collapse in the partition sets but not in the vector, which
     * makes the counts differ.
     */
    boolean isConsistent() {
        int numPoints1 = cycle.size();
        int numPoints2 = this.size();
        if (numPoints1==numPoints2)
            return true;
        else
            return false;
    }


    /**
     * Calcola il ciclo a partire dal nodo iniziale
     * @param firstPoint nodo da cui ha inizio il calcolo del ciclo
     */
    void activate(BPGraphPoint firstPoint) {
        // A PermutationException is dropped. The cycle then stays inactive, since isActive is set
        // only at the end of activateSafe.
        try {
            activateSafe(firstPoint); //TODO: qui sarà da rimuovere la Safe, quel giorno che ci si renderà conto che non c'è bisogno di gestire l'eccezione (o già col metodo _belongsToTheSamePermutationBPGraphAs_)
            }
        catch (PermutationException e) {}
    }

    /**
     * Calcola il ciclo a partire dal nodo iniziale
     * @param firstPoint nodo da cui ha inizio il calcolo del ciclo
     */
    void activateSafe(BPGraphPoint firstPoint) throws PermutationException {
        // A null start leaves the current state as it is, without even inactivating.
        if (firstPoint == null)
            return;
        // Clears the previous traversal first so stale points lose their partition link before the
        // new walk.
        inactivate();
    
        this.cycle.add(firstPoint);
        int partId = 0;
        partitions[partId].add(firstPoint);
    
        BPGraphPoint last, next = null;
        // Walk until the traversal returns to firstPoint. Example: if the mapped value at last is
        // -5, the walk looks up value 4; if 4 is at position 7, next is the point at 8.
        for (last = null; next != firstPoint; last = next) {
            if (last == null)
                last = firstPoint;
            int lastPos = last.getPosition();
            int lastOutValue = Math.abs(getPermutationBPGraph().getMappedValueAt(lastPos));
            int nextValue = lastOutValue - 1; //devo tornare al numero precedente per avere l'associazione
            int nextPos = getPermutationBPGraph().getPositionOfMapped(nextValue)+1;
            next = getPermutationBPGraph().getPointAt(nextPos);
            // Links both directions. The last step links back to firstPoint, closing the ring
            // without adding firstPoint twice.
            last.setNextPoint(next, true);
            if (next != firstPoint) { //lo metto in una partizione solo se non sono tornato dove sono partito
                this.cycle.add(next);
                this.partitions[partId].add(next);
            }
        }
        this.isActive = true;
    }
    public String toString() {
        String result = "";
        for (Iterator it = this.cycle.iterator(); it.hasNext();) {
            BPGraphPoint p = (BPGraphPoint)it.next();
            result += " > "+p.toString();
        }
        return result;
    }
}

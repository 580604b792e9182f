/*
 * Models a point of the breakpoint graph at a position of the mapped permutation, doubly linked to
 * its next and previous points along a cycle. The setters called with a true flag also write the
 * matching back-link on the other point, passing false so the mutual call does not recurse. The
 * partition reference records whether the point's cycle has been computed, and compareTo orders
 * points by position so partitions can sort them.
 */
package baobab.bio.permutation;

public class BPGraphPoint extends BPGraphElement implements Comparable {
    	
    private int      position; //(Teorica) posizione del punto nella permutazione *mappata*
    
    private BPGraphPoint nextPoint; //Punto d'angolo che segue immediatamente
    private BPGraphPoint previousPoint; //Punto d'angolo che precede immediatamente
    
    private BPGraphCyclePartition cyclePartition; //Se <code>null</code>, non è stato computato il ciclo del punto

    /**
     * Crea un nuovo nodo (angolo)
     * @param permutationBPGraph grafo di permutazione che comprende il punto
     * @param position posizione del punto nella permutazione *mappata*
     */
    BPGraphPoint(PermutationBPGraph permutationBPGraph, int position) {
    	super(permutationBPGraph);
        this.position  = position;
    }
    public BPGraphPoint getNextPoint() {
        return nextPoint;
    }
    /**
     * With setNext true, nextPoint must be non-null, since its previous link is set to this.
     */
    void setNextPoint(BPGraphPoint nextPoint, boolean setNext) {
        this.nextPoint = nextPoint;
        if (setNext)
            nextPoint.setPreviousPoint(this, false);
    }
    public BPGraphPoint getPreviousPoint() {
        return previousPoint;
    }
    void setPreviousPoint(BPGraphPoint previousPoint, boolean setPrevious) {
        this.previousPoint = previousPoint;
        if(setPrevious)
            previousPoint.setNextPoint(this, false);
    }
    /**
     * A point whose next point is itself closes a cycle of a single point.
     */
    public boolean isAdjacency() {
        boolean result = false;
        if (this.nextPoint == this)
            result = true;
        return result;
    }
    public int getPosition() {
        return position;
    }
    void setPosition(int position) {
        this.position = position;
    }
    public boolean isNeighborOf(BPGraphPoint point) {
        if (this.nextPoint == point || this.previousPoint == point)
            return true;
        else
            return false;
    }
    public BPGraphPoint[] getNeighbors() {
        BPGraphPoint[] neighbors = {this.nextPoint, this.previousPoint};
        return neighbors;
    }
    /**
     * Clears only the first matching link, next before previous; with setNeighbor true the old
     * neighbor also drops its link to this. A null neighbor is ignored.
     */
    void removeNeighbor(BPGraphPoint oldNeighbor, boolean setNeighbor) {
        if (oldNeighbor == null)
            return;
    	
        //Sgancio
        if (this.nextPoint == oldNeighbor)
            this.nextPoint = null;
        else if (this.previousPoint == oldNeighbor)
            this.previousPoint = null;
        if (setNeighbor)
            oldNeighbor.removeNeighbor(this, false); //Sgancio al contrario. Questo se occorre sganciare entrambi i verso
    }
    /**
     * Does nothing if either argument is null or if oldNeighbor is not linked to this.
     */
    void replaceNeighbor(BPGraphPoint oldNeighbor, BPGraphPoint newNeighbor) {
        if (oldNeighbor == null || newNeighbor == null)
            return;
    	
        //Attacco newNeighbor al posto di oldNeighbor
        if (this.nextPoint == oldNeighbor)
            {
                // Links the new neighbor both ways, then clears the old neighbor's back-link,
                // which still pointed to this.
                this.setNextPoint(newNeighbor, true);
                oldNeighbor.setPreviousPoint(null, false);
            }
        else if (this.previousPoint == oldNeighbor)
            {
                this.setPreviousPoint(newNeighbor, true);
                oldNeighbor.setNextPoint(null, false);
            }
    }

    /**
     * True only when the point sits in a partition and that partition's cycle is active.
     */
    public boolean isAnalyzed() {
        if (getCyclePartition()!=null && getCycle().isActive())
            return true;
        else
            return false;
    }
    
    /**
     * Returns the position difference, so positions 5 and 3 give 2, or -1 when the points belong
     * to different graphs.
     */
    public int compareTo(Object object) 
    {
    	BPGraphPoint point = (BPGraphPoint)object;
    	int result = -1;
    	try
    	{
    		this.belongsToTheSamePermutationBPGraphAs(point);
    		result = this.getPosition() - point.getPosition();
    	}
    	catch (PermutationException e) {}
    	return result;
    }

	public BPGraphCyclePartition getCyclePartition() {
		return cyclePartition;
	}
	
	public BPGraphCycle getCycle() {
		if (cyclePartition==null)
			return null;
		else
			return cyclePartition.getCycle();
	}
	
	void setCyclePartition(BPGraphCyclePartition cyclePartition) {
		this.cyclePartition = cyclePartition;
	}
    /**
     * Shows the value before the point, its position and the value after it, read at position - 1
     * and position; position 3 reads the values at 2 and 3.
     */
    public String toString() {
        return getPermutationBPGraph().getValueAt(getPosition() - 1)
            +" ("+getPosition()+") "+getPermutationBPGraph().getValueAt(getPosition());
    }
}

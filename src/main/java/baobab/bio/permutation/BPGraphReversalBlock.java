package baobab.bio.permutation;

/**
 * classe che rappresenta un reversal, identificabile con una coppia di punti della lista dei breakpoint in un grafo di permutazione
 * @see BPGraphTranspositionBlock
 */
//TODO: creare subclasse con offsetX non interi

public class BPGraphReversalBlock extends BPGraphElement implements Comparable {

    /**
     * Both positions stay 0 when built with a null start point.
     */
    private int startPosition; //Posizione teorica iniziale della regione di inversione
    private int endPosition; //Posizione teorica finale della regione di inversione

    public BPGraphReversalBlock(PermutationBPGraph permutation, BPGraphPoint start, BPGraphPoint end)
        throws PermutationException {
        super(permutation);
        if (start != null) {
            this.belongsToTheSamePermutationBPGraphAs(start);
            this.belongsToTheSamePermutationBPGraphAs(end);
            this.setExtremities(start.getPosition(), end.getPosition());
        }
    }

    public BPGraphReversalBlock (PermutationBPGraph permutation, int start, int end)
    {
    	super(permutation);
        this.setExtremities(start, end);
    }

    /**
     * Stored with start <= end, so (7,3) becomes 3..7 and length is never negative.
     */
    protected void setExtremities(int start, int end) {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        this.startPosition = start;
        this.endPosition = end;
    }

    /*
     * restituisce la lunghezza della regione interessata al reversal, le inversioni su cicli sono considerate di lunghezza pari a 0
     */
    public int length () {
        return getEndPosition() - getStartPosition();
    }

    /**
     * Indica se il reversal è una adiacenza
     * @return vero se rappresenta un ciclo regolare, ossia i due punti che delimitano il reversal coincidono
     */ 
    public boolean isAdjacency() {
        // Equal nonzero positions only. The 0..0 block left by a null start is not an adjacency.
        boolean result = false;
        if (getStartPosition() !=0 && getEndPosition() != 0)
            if (getStartPosition() == getEndPosition())
                result = true;
        return result;
    }

    /**
     * TODO: sarebbe meglio un riferimento
     * TODO: fare nel cycle group una classe interna che tiene le coppie di punti
     */
    public BPGraphPoint getStartPoint() {
        // Looked up from the graph on every call, so it gives whatever point is now at that
        // position.
        return getPermutationBPGraph().getPointAt(startPosition);
    }


    public BPGraphPoint getEndPoint() {
        return getPermutationBPGraph().getPointAt(endPosition);
    }

    /**
     * @return the startPosition
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * @return the endPosition
     */
    public int getEndPosition() {
        return endPosition;
    }

    public String toString()
    {
		return getPermutationBPGraph().getFormatter().reversalToCanonizedString(getStartPosition(), getEndPosition());
    }
    
    /**
     * By start position, then end position; a block of another graph gives -1.
     */
    public int compareTo(Object object) {
		BPGraphReversalBlock block = (BPGraphReversalBlock)object;
    	int result = -1; //Default: vale prima
    	/* Compare the initial positions of the block */
    	try
    	{
    		this.belongsToTheSamePermutationBPGraphAs(block);
    		result = this.getStartPosition() - block.getStartPosition();
    		if (result == 0)
    			/* Compare the final positions of the block */
        		result = this.getEndPosition() - block.getEndPosition();
    	}
    	catch (PermutationException e) {}
    	return result;
    }
}

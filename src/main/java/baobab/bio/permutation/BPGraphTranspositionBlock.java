/*
 * Extends a reversal block with a middle position, describing a transposition by three positions
 * kept in ascending order. Start and end are stored through the reversal's extremities and the
 * middle in its own field; compareTo breaks ties on start and end by the middle.
 */
package baobab.bio.permutation;

/**
 * classe che rappresenta una transposizione, identificabile con 3 punti della lista dei breakpoint in un grafo di permutazione
 * @see BPGraphReversalBlock
 */
public class BPGraphTranspositionBlock extends BPGraphReversalBlock {
    private int middlePosition; //posizione del punto intermedio della transposizione

    public BPGraphTranspositionBlock(PermutationBPGraph permutation, BPGraphPoint start, BPGraphPoint middle, BPGraphPoint end)
        throws PermutationException {
        // When start is null neither constructor sets any positions, so all three stay 0.
        super(permutation, start, end);
        if (start != null) {
            this.belongsToTheSamePermutationBPGraphAs(start);
            this.belongsToTheSamePermutationBPGraphAs(middle);
            this.belongsToTheSamePermutationBPGraphAs(end);
            this.setPositions(start.getPosition(), middle.getPosition(), end.getPosition());
        }
    }
	
    public BPGraphTranspositionBlock (PermutationBPGraph permutation, int start, int middle, int end)
    { 
    	super(permutation, start, end);
        this.setPositions(start, middle, end);
    }

    /**
     * Three compare-and-swap steps sort the values: (7, 9, 2) becomes (2, 9, 7), then stays the
     * same, then becomes (2, 7, 9).
     */
    private void setPositions (int start, int middle, int end) {

        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (start > middle) {
            int tmp = start;
            start = middle;
            middle = tmp;
        }
        if (middle > end) {
            int tmp = middle;
            middle = end;
            end = tmp;
        }

        // Overwrites the extremities the superclass constructor set from the unsorted start and
        // end.
        this.setExtremities(start, end);
        this.middlePosition = middle;
    }

    public BPGraphPoint getMiddlePoint() { //TODO: meglio un riferimento
        return getPermutationBPGraph().getPointAt(middlePosition);
    }

    public int getMiddlePosition() {
        return middlePosition;
    }

	public int[] toIntArray() //TODO: magari mettere nei simpleBlock col flag di adiacenza
	{
		int[] block = {getStartPoint().getPosition(), getMiddlePoint().getPosition(), getEndPoint().getPosition()};
		return block;
	}

	public int compareTo(Object object) 
	{
		// When start and end tie, the argument is cast to a transposition block, so it must be
		// one.
		int result = super.compareTo(object);
		if (result == 0)
		{
			BPGraphTranspositionBlock block = (BPGraphTranspositionBlock)object;
			result = this.getMiddlePosition() - block.getMiddlePosition();
		}
		return result;
	}

}

package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A block spanning its first point to its last point, ordered by their positions.
 */
abstract class BPGraphSimpleBlock extends BPGraphElement implements Comparable {

    protected BPGraphSimpleBlock (PermutationBPGraph permutation) {
        super(permutation);
    }

    /**
     * False when either end is null.
     */
    public boolean isAdjacency() {
        boolean result = false;
        if (this.getFirstPoint() != null && this.getLastPoint() != null)
            if (this.getFirstPoint() == this.getLastPoint())
                result = true;
        return result;
    }

    public abstract BPGraphPoint getFirstPoint();
    public abstract BPGraphPoint getLastPoint();

    public int length () {
        // Throws NullPointerException when the block has no points.
        return getLastPoint().getPosition()-getFirstPoint().getPosition();
    }

    public int[] toIntArray() {
        int[] block = {getFirstPoint().getPosition(), getLastPoint().getPosition()};
        return block;
    }
    
    /**
     * By first position, then last position; a block of another graph gives -1.
     */
    public int compareTo(Object object) {
		BPGraphSimpleBlock block = (BPGraphSimpleBlock)object;
    	int result = -1; //Default: vale prima
    	/* Compare the initial positions of the block */
    	try
    	{
    		this.belongsToTheSamePermutationBPGraphAs(block);
    		result = this.getFirstPoint().getPosition() - block.getFirstPoint().getPosition();
    		if (result == 0)
    			/* Compare the final positions of the block */
        		result = this.getLastPoint().getPosition() - block.getLastPoint().getPosition();
    	}
    	catch (PermutationException e) {}
    	return result;
    }
    
	/**
	 * Convert a collection of blocks into a vector of array of integers (each one containing the starting and ending breakpoint positions of the block)
	 * @param blocks the collection of blocks
	 * @return the vector of arrays
	 */
    //TODO: specificare che usa i primi due dati di ogni elemento del blocco
	public static Vector<int[]> blocksToIntArrays(Collection blocks) //TODO più generico
	{
		// Each block becomes a pair [first position, last position], in the collection's iteration
		// order.
		Vector<int[]> simpleBlocks = new Vector<int[]>();
		for (Iterator it = blocks.iterator(); it.hasNext();) {
			BPGraphSimpleBlock block = (BPGraphSimpleBlock)it.next();
			simpleBlocks.add(block.toIntArray());
		}
		return simpleBlocks;
	}
}

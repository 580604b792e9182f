package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents a region of a permutation. A region is represented as two ends of extremities
 * of a reversal.
 */
abstract class SimpleBlock extends Element implements Comparable {

    /**
     * Builds a simple block belonging to the specified permutation.
     * @param permutation Permutation to which the block will belong.
     */
    protected SimpleBlock(Permutation permutation) {
        super(permutation);
    }

    @Override
    public boolean isAdjacency() {
        // An adjacency requires both ends to be present and to be the very same Point object.
        // Equal positions on distinct objects do not count.
        boolean result = false;

        if (getStartPoint()!=null && getEndPoint()!=null && getStartPoint()==getEndPoint())
            result = true;

        return result;
    }

    /**
     * Gets the start point of the general block.
     *
     * @return Start point of the general block.
     */
    public abstract Point getStartPoint();

    /**
     * Gets the end point of the general block.
     *
     * @return End point of the general block.
     */
    public abstract Point getEndPoint();

    /**
     * Gets extremities length.
     *
     * @return extremities length.
     */
    public int length() {
        // Signed difference of positions, for example start 3 and end 7 give 4. It is negative if
        // the start lies after the end.
        return (getEndPoint().getPosition() - getStartPoint().getPosition());
    }

    /**
     * Represents the move in an object of a simple block.
     * In this case will be an object of a reversal block).
     * The first position will be the position of the start point and the second one the position of the end point.
     *
     * @return Int array which represents the move in an object.
     */
    public int[] toIntArray() {
        // Two entries, [start, end]. Subclasses may return more, as TranspositionBlock returns
        // three.
        int[] block = {getStartPoint().getPosition(),getEndPoint().getPosition()};

        return block;
    }

    /**
     * Method used to comparation of this object with other simple block object.
     * The criteria used to compare in a SimpleBlock variation is:
     * <ol>
     * <li><i>start point</i> - The order of the reversal is the order of the first point.</li>
     * <li><i>end point</i> - In the case the start points are the same, the order is given by the end points.</li>
     * </ol>
     *
     * @param object Other object to be compared.
     * @return Result of comparision. Negative value means that the current object comes first according of the criteria.
     */
    @Override
    public int compareTo(Object object) {

        SimpleBlock block = (SimpleBlock) object;
        // If the permutation check throws, this -1 is returned whichever block is the receiver.
        // Only blocks of one permutation order consistently.
        int result = -1;

        try
        {
            /* Throws if blocks do not belong to the same permutation */
            belongsToTheSamePermutationAs(block);


            // Orders by start position, then by end position. For example, [2,9] sorts before
            // [3,4], and [2,4] sorts before [2,9].
            result = getStartPoint().getPosition()-block.getStartPoint().getPosition();
            if (result==0)
                result = getEndPoint().getPosition() - block.getEndPoint().getPosition();

        }
        catch (PermutationException e) {
            // Do nothing
        }

        return result;
    }

    /**
     * Convert a collection of simpleBlocks to a Vector of int arrays.
     *
     * @param blocks Blocks to be converted
     * @return Vector of int arrays.
     */
    public static Vector<int[]> blocksToIntArrays(Collection blocks) {
        Vector<int[]> simpleBlocks = new Vector<int[]>();

        // Every element must be a SimpleBlock, otherwise the cast throws ClassCastException. The
        // array length follows each block's own toIntArray.
        Iterator it = blocks.iterator();
        while (it.hasNext()) {
            SimpleBlock block = (SimpleBlock) it.next();
            simpleBlocks.add(block.toIntArray());
        }

        return simpleBlocks;
    }
}

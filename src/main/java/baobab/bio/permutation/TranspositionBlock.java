package baobab.bio.permutation;

/**
 * This class represents a region of a permutation. A region is represented as two ends of extremities
 * of a transposition plus a middle point in between that points that define the two ends of the transposition.
 */
public class TranspositionBlock extends ReversalBlock {

    /* The position in the middle of the block */
    private int middlePosition;

    /**
     * Builds a transposition block with the specified start, middle and end points.
     * @param permutation Permutation to which the block will belong.
     * @param startPoint Start point of the block.
     * @param middlePoint Middle point.
     * @param endPoint Final point of the block.
     * @throws PermutationException Thrown if any of the points does not belong to the permutation.
     */
    public TranspositionBlock(Permutation permutation,Point startPoint, Point middlePoint,Point endPoint) throws PermutationException {
        // The parent records start and end. setPositions below then replaces them with the sorted
        // extremities.
        super(permutation,startPoint,endPoint);
        // With a null start point the checks and sorting are skipped, so the parent's extremities
        // stand and middlePosition stays 0.
        if (startPoint!=null) {
            // Each check throws PermutationException if that point belongs to a different
            // permutation.
            belongsToTheSamePermutationAs(startPoint);
            belongsToTheSamePermutationAs(middlePoint);
            belongsToTheSamePermutationAs(endPoint);
            setPositions(startPoint.getPosition(),middlePoint.getPosition(),endPoint.getPosition());
        }
    }

    /**
     * Builds a transposition block with the specified start, middle and end point positions.
     * @param permutation Permutation to which the block will belong.
     * @param startPosition Start position of the transposition block.
     * @param middlePosition Middle position of the transposition block.
     * @param endPosition Final position of the transposition block.
     */
    public TranspositionBlock(Permutation permutation,int startPosition, int middlePosition,int endPosition) {
        super(permutation,startPosition,endPosition);
        setPositions(startPosition,middlePosition,endPosition);
    }


    /**
     * Sorts the three positions into start <= middle <= end, whatever order they were given in.
     */
    private void setPositions(int start, int middle, int end) {

        /* Put in the correct order */
        if (start>end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        // Start is then lowered to the minimum. For example, (5,2,7) becomes (2,5,7).
        if (start>middle) {
            int tmp = start;
            start = middle;
            middle = tmp;
        }

        // Finally middle and end are settled. For example, (5,9,1) becomes (1,9,5) after the first
        // step and (1,5,9) after this one.
        if (middle>end) {
            int tmp = middle;
            middle = end;
            end = tmp;
        }

        setExtremities(start,end);

        middlePosition = middle;
    }


    /**
     * Returns the middle point.
     * @return The middle point.
     */
    public Point getMiddlePoint() {
        // The point is looked up by position on every call, so it is whatever point currently sits
        // at middlePosition.
        return getPermutation().getPointAt(middlePosition);
    }

    /**
     * Returns the middle point position.
     * @return Middle point position.
     */
    public int getMiddlePosition() {
        return middlePosition;
    }


    /**
     * Represents the move in an object of a simple block.
     * In this case will be an object of a transposition block).
     * The first position will be the position of the start point, the second one the position of the middle point
     * and the third one, the end point position.
     *
     * @return Int array which represents the move in an object.
     */
    public int[] toIntArray() {
        // Three entries, [start, middle, end], already in ascending order because setPositions
        // sorted them.
        int[] block = {getStartPoint().getPosition(),getMiddlePoint().getPosition(),getEndPoint().getPosition()};

        return block;
    }


    /**
     * Method used to comparation of this object with other simple block object.
     * The criteria used to compare in a SimpleBlock variation is:
     * <ol>
     * <li><i>start point</i> - The order of the transposition block is the order of the first point.</li>
     * <li><i>end point</i> - In the case the start points are the same, the order is given by the end points.</li>
     * <li><i>middle point</i> - In the case the start&end points are the same, the order is given by the middle points.</li>
     * </ol>
     *
     * @param object Other object to be compared.
     * @return Result of comparision. Negative value means that the current object comes first according of the criteria.
     */
    @Override
    public int compareTo(Object object) {

        // Start and then end decide the order first, and the middle position breaks ties. For
        // example, [1,3,8] sorts before [1,5,8].
        int result = super.compareTo(object);

        if (result==0) {
            // Reached only when start and end are equal. The cast then throws ClassCastException
            // if the other block is not a TranspositionBlock.
            TranspositionBlock block = (TranspositionBlock) object;
            result = getMiddlePosition() - block.getMiddlePosition();
        }


        return result;
    }

}

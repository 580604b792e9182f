package baobab.bio.permutation;

/**
 * This class represents a region of a signed permutation. A region is represented as two ends of extremities
 * of a reversal.
 */
public class SignedReversalBlock extends ReversalBlock {

    /** Splits Cycle */
    public static final int SPLIT_CYCLE = 1;

    /** Keep Cycle */
    public static final int KEEP_CYCLE = 2;

    /** Join cycles */
    public static final int JOIN_CYCLES = 3;

    /**
     * Construct a reversal block for the start and end points at the specified cycle position.
     *
     * @param permutation The permutation to which this point is an element.
     * @param startPoint Start point position in the permutation.
     * @param endPoint End point position in the permutation.
     * @throws baobab.bio.permutation.PermutationException Thrown when the points are not accepted for the permutation.
     */
    public SignedReversalBlock(SignedPermutation permutation, Point startPoint, Point endPoint) throws PermutationException {
        // The Point-based constructor checks the points against the permutation and throws
        // PermutationException if they are not accepted.
        super(permutation,startPoint,endPoint);
    }


    /**
     * Construct a reversal block for the start and position respectively.
     * There will be no check for validation nor crossing.
     *
     * @param permutation The permutation to which this point is an element.
     * @param startPoint Start point position in the permutation.
     * @param endPoint End point position in the permutation.
     */
    public SignedReversalBlock(SignedPermutation permutation, int startPoint, int endPoint) {
        // The positions are passed straight to the parent constructor without validation.
        super(permutation,startPoint,endPoint);
    }

    /**
     * Tells if this reversal splits, keeps or joins cycles.
     *
     * @return Type of the reversal.
     */
    public int getReversalType() {

        /* Cycles are different */
        if (getStartPoint().getCycle()!= getEndPoint().getCycle())
            return JOIN_CYCLES;

            /* The same cycle, but different partitions */
        else if (getStartPoint().getCyclePartition() != getEndPoint().getCyclePartition())
            return SPLIT_CYCLE;

            /* At the same partition of the same cycle */
        else
            return KEEP_CYCLE;
    }

    /**
     * Gets text representation of the reversal block.
     *
     * @return text representation.
     */
    @Override
    public String toString() {

        String result = super.toString();

        String rType = "split";
        // "keep " and "join " carry a trailing space to match the five-character "split", so the
        // type field has a fixed width.
        if (getReversalType() == KEEP_CYCLE)
            rType = "keep ";

        else if (getReversalType() == JOIN_CYCLES)
            rType = "join ";

        return result+"; type="+rType;
    }
}

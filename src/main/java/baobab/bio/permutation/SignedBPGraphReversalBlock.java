package baobab.bio.permutation;

/**
 * This class represents a signed reversal blocks that acts on a signed permutation BPGraph graph
 *
 *
 */
public class SignedBPGraphReversalBlock extends BPGraphReversalBlock {

    /**
     * A signed reversal block can be of 3 types:
     * . 1) both points belong to a same cycle but each belonging to a different partition
     * . 2) both points belong to a same cycle partition
     * . 3) the points belong to different cycles
     */
    public static final int SPLIT_CYCLE = 1;
    public static final int KEEP_CYCLE = 2;
    public static final int JOIN_CYCLES = 3;

    public SignedBPGraphReversalBlock(SignedPermutationBPGraph permutation, BPGraphPoint start, BPGraphPoint end) throws PermutationException {
        super(permutation, start, end);
    }

    public SignedBPGraphReversalBlock(SignedPermutationBPGraph permutation, int start, int end) {
        super(permutation, start, end);
    }

    /**
     * The type reflects the endpoints' current cycles and partitions, so it must be read before
     * the reversal changes the graph. Points in different cycles give JOIN_CYCLES whatever their
     * partitions.
     */
    public int getReversalType() {
        if (getStartPoint().getCycle() == getEndPoint().getCycle()) {
            if (getStartPoint().getCyclePartition() == getEndPoint().getCyclePartition()) {
                return KEEP_CYCLE;
            } else {
                return SPLIT_CYCLE;
            }
        }
        return JOIN_CYCLES;
    }

    public String toString() {
        String result = super.toString();
        String rType = "split";
        // The labels are padded to five characters to line up with "split".
        if (getReversalType() == KEEP_CYCLE) {
            rType = "keep ";
        } else if (getReversalType() == JOIN_CYCLES) {
            rType = "join ";
        }
        result += "; type=" + rType;
        return result;
    }
}

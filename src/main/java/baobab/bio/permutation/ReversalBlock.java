/*
 * Represents a reversal as an ordered pair of positions in a Permutation, normalized so start
 * never exceeds end, and orders blocks by start position, then by end position.
 */
package baobab.bio.permutation;

public class ReversalBlock extends Element implements Comparable {
    private int startPosition;
    private int endPosition;

    public ReversalBlock(Permutation permutation, Point start, Point end) throws PermutationException {
        super(permutation);

        // With a null start the extremities stay 0 and 0; otherwise both points must belong to
        // this permutation or PermutationException is thrown.
        if (start != null) {
            belongsToTheSamePermutationAs(start);
            belongsToTheSamePermutationAs(end);

            setExtremities(start.getPosition(), end.getPosition());
        }
    }

    public ReversalBlock(Permutation permutation, int start, int end) {

        super(permutation);

        setExtremities(start, end);

    }

    protected void setExtremities(int firstPosition, int secondPosition) {
        // Swaps reversed arguments, so (7, 3) is stored as start 3 and end 7 and length stays
        // non-negative.
        if (firstPosition > secondPosition) {
            int tmp = firstPosition;
            firstPosition = secondPosition;
            secondPosition = tmp;
        }

        startPosition = firstPosition;
        endPosition = secondPosition;
    }

    public int length() {
        return getEndPosition() - getStartPosition();
    }

    @Override
    public boolean isAdjacency() {
        boolean result = false;

        // True only for an empty block away from position 0, for example start 4 and end 4; the
        // pair 0 and 0, as left by a null start, does not count.
        if ((getStartPosition() != 0
                && getEndPosition() != 0)
                && (getStartPosition() == getEndPosition())) {
            result = true;
        }

        return result;
    }

    public Point getStartPoint() {
        return getPermutation().getPointAt(startPosition);
    }

    public Point getEndPoint() {
        return getPermutation().getPointAt(endPosition);
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public String toString() {
        return getPermutation().getFormatter().reversalToCanonizedString
                (getStartPosition(), getEndPosition());
    }

    public int compareTo(Object o) {
        ReversalBlock block = (ReversalBlock) o;
        // Stays -1 for blocks of different permutations.
        int result = -1;

        try {
            this.belongsToTheSamePermutationAs(block);
            result = this.getStartPosition() - block.getStartPosition();

            if (result == 0) {
                result = this.getEndPosition() - block.getEndPosition();
            }
        }
            catch (PermutationException e) {
        }

        return result;
    }
}

package baobab.bio.permutation;

/**
 * Common interface for permutations based on a breakpoint graph
 */
public interface PermutationBPGraph
{
    public int size();
    public int getNumberOfCycles();
    public boolean isSorted();
    public PermutationBPGraphFormatter getFormatter();
    /**
     * Returns the BPGraphPoint at specified position
     * @param position
     * @return the point at this position
     */
    public BPGraphPoint getPointAt(int position);
    /**
     * Mapped values can carry a sign; IntervalUtil takes Math.abs to get the unsigned value it
     * stores in BitLists.
     */
    public int getMappedValueAt(int position);
    public int getValueAt(int position);
    public int getPositionOf(int value);
    public int getPositionOfMapped(int value);
    public boolean isLinear();
    public String getNameAt(int position);
    public int getPositionOf(String name);
    public boolean isRevertedAt(int position);
    public int getLongestNameLength();
    
    /**
     * @return The first BPGraphPoint in the permutation
     */
    public BPGraphPoint getFirstPoint();
    /**
     * @return The index of the last BPGraphPoint in the permutation
     */
    public int getLastPointIndex();
    /**
     * @return The last BPGraphPoint in the permutation
     */
    public BPGraphPoint getLastPoint();
}

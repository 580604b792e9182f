package baobab.bio.permutation;

/**
 * Positions are 1-based throughout the package. For a linear permutation the formatter reads
 * points up to position size()+1.
 */
public abstract interface Permutation {

    // //////////////////////////////////////////////
    // Properties
    // /////////////////////////////////////////////

    /** Returns the number of points contained in the permutation. */
    public int size();

    /** Returns the number of cycles contained in the permutation. */
    public int getNumberOfCycles();

    /**
     * Returns true if the permutation is sorted.
     * 
     * @return true if the permutation is sorted
     */
    public boolean isSorted();

    public PermutationFormatter getFormatter();

    // //////////////////////////////////////////////
    // Point/value getters
    // ///////////////////////////////////////////
    /** Returns the point at the position i. */
    public Point getPointAt(int i);

    /** Returns the mapped value of the point at the given position. */
    public int getMappedValueOf(int position);

    /** Returns the value of the point at the given position. */
    public int getValueOf(int position);

    /** Returns the position of the point with the given value. */
    public int getPositionOf(int value);

    /** Returns the position of the point with the given mapped value. */
    public int getPositionOfMapped(int mappedValue);

    /**
     * When true, the formatter draws one more point column than size().
     */
    public boolean isLinear();

    // /////////////////////////////////////////////
    // Names and orientation
    // ///////////////////////////////////////////
    /** Gets the name of the gene at the given position. */
    public String getNameOf(int position);

    /** Tells if the genes is reverted at the given position. */
    public boolean isRevertedAt(int position);

    /** Gets the length, in characters of the longest gene name. */
    public int getLongestNameLength();

}

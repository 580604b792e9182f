package baobab.bio.permutation;

/**
 * An element stays bound to the permutation given at construction, and there is no setter.
 */
abstract class Element {
    private Permutation permutation;

    // ///////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////
    protected Element(Permutation permutation) {
        this.permutation = permutation;
    }

    // ///////////////////////////////////////
    // Getters
    // ///////////////////////////////////////
    /**
     * Gets the Permutation object to which the element belongs to.
     * 
     * @return the Permutation object
     */
    public Permutation getPermutation() {
        return permutation;
    }

    // ///////////////////////////////////////
    // Properties
    // ///////////////////////////////////////
    /*
     * Used by extending classes.
     */
    public abstract boolean isAdjacency();

    /**
     * Used to ensure the integrity of the permutation. If two elements from two
     * different permutations interact an exception is raised.
     */
    protected void belongsToTheSamePermutationAs(Element element)
        throws PermutationException {
        // Compared by identity, so two permutations that are equal by value still count as
        // different.
        if (getPermutation() != element.getPermutation()) {
            String thisClass = this.getClass().toString();
            String thisPermutation = this.getPermutation().toString();
            String otherClass = element.getClass().toString();
            String otherPermutation = element.getPermutation().toString();
            String message = "The element of class "
                + thisClass
                + " belongs to the permutation ("
                + thisPermutation
                + ")"
                + " whether the element of class "
                + otherClass
                + " belongs to the permutation (" + otherPermutation + ")";

            // Checked exception, so every caller must declare or handle it.
            throw new PermutationException(message);
        }
    }
}

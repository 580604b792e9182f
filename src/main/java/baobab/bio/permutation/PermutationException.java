package baobab.bio.permutation;

/**
 * Checked exception thrown when elements of different permutations or graphs are mixed.
 */
public class PermutationException extends Exception {

    private static final long serialVersionUID = 1L;

    public PermutationException(String message) {
        super(message);
    }
}

/*
 * Base of the graph parts: holds the graph an element belongs to, and checks by reference that two
 * elements share the same graph.
 */
package baobab.bio.permutation;

abstract class BPGraphElement {
    private PermutationBPGraph permutationBPGraph; //Permutation cui appartiene il nodo

    protected BPGraphElement(PermutationBPGraph permutationBPGraph) {
        this.permutationBPGraph = permutationBPGraph;
    }
    public PermutationBPGraph getPermutationBPGraph() {
        return permutationBPGraph;
    }

    public abstract boolean isAdjacency();

    /**
     * Throws PermutationException naming both classes and both graphs when the graph references
     * differ; the compareTo methods and comparators catch it and keep their default of -1.
     */
    protected void belongsToTheSamePermutationBPGraphAs(BPGraphElement element)
        throws PermutationException {
        if (this.getPermutationBPGraph() != element.getPermutationBPGraph()) {
            String thisClass = this.getClass().toString();
            String thisPermutation = this.getPermutationBPGraph().toString();
            String otherClass = element.getClass().toString();
            String otherPermutation = element.getPermutationBPGraph().toString();
            String message = "The element of class "+thisClass+" belongs to the permutation ("+
                thisPermutation+")"+
                " whether the element of class "+otherClass+" belongs to the permutation ("+otherPermutation+ ")";
            throw new PermutationException(message);
        }
    }
}

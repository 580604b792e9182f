package baobab.bio.permutation;

import java.util.Comparator;

public class BPGraphBlockComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        BPGraphSimpleBlock b1 = (BPGraphSimpleBlock)o1;
        BPGraphSimpleBlock b2 = (BPGraphSimpleBlock)o2;
        int o = -1; //Default: o1 is before o2
        try {
            // For blocks of different graphs this throws, the catch keeps o at -1, and the first
            // argument sorts first.
            b1.belongsToTheSamePermutationBPGraphAs(b2);
            /* Compare the lengths of the blocks */
            o = b1.length() - b2.length();
            if (o == 0)
                /* Compare the initial and final positions of the block */
                o = b1.compareTo(b2);
            }
        catch (PermutationException e) {}
        return o;
    }
}

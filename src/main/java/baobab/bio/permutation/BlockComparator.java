/*
 * Comparator for SimpleBlock objects that orders blocks by length and falls back to the blocks'
 * own compareTo when lengths match; the same-permutation check runs first, so its exception skips
 * both comparisons.
 */
package baobab.bio.permutation;

import java.util.Comparator;

public class BlockComparator implements Comparator
{
    public int compare(Object object1, Object object2) {
        SimpleBlock block1 = (SimpleBlock)object1;
        SimpleBlock block2 = (SimpleBlock)object2;
        
        int result = -1;
        try {
            block1.belongsToTheSamePermutationAs(block2);
            result = block1.length() - block2.length();
            if (result == 0) {
                result = block1.compareTo(block2);
            }
        } catch (PermutationException pe) {
            // blocks of different permutations compare as -1
        }
        
        return result;
    }
}

/*
 * Checks that two signed permutations are split into shared colinear blocks. The reference chooses
 * each start position, and the other permutation tries to start at the same value and sign. Both
 * then advance together while their values agree, and both close the block. The loop runs until
 * the reference has no unprocessed positions, and the asserted counts, grouped strings and block
 * contents depend on this order of calls.
 */
package baobab.bio.permutation.colinearity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ColinearPermutationTest {

    @Test
    public void groupsTwoPermutationsIntoColinearBlocks() {
        ColinearPermutation ref = new ColinearPermutation("ref", "1,2,3,4,7,5,6");
        ColinearPermutation other = new ColinearPermutation("other", "-3,-2,-1,4,6,5");
        List<ColinearBlock> blocks = new ArrayList<ColinearBlock>();
        int num = 1;
        while (ref.hasUnprocessedPositions()) {
            ColinearBlock block = new ColinearBlock(num);
            int pos = ref.autoStart(true, block);
            // When the other permutation cannot start at this value, the position is set aside and
            // the reference is reset, so the next autoStart picks another position. Value 7, which
            // is absent from the other list, takes this path.
            if (!other.start(ref.getValue(pos), ref.isReversed(pos), block)) {
                ref.addPosToIgnore(pos);
                ref.reset();
                continue;
            }
            // Both read on while the next values agree, with signs that fit the reading direction.
            while (ref.getCurrentPos() < ref.size() && other.getCurrentPos() >= 0 && other.getCurrentPos() < other.size()
                    && ref.getValue(ref.getCurrentPos()).equals(other.getValue(other.getCurrentPos()))
                    && (ref.isReversed(ref.getCurrentPos()) != other.isReversed(other.getCurrentPos())) == other.readAsReversed()) {
                ref.confirmPosition(ref.getCurrentPos(), block);
                other.confirmPosition(other.getCurrentPos(), block);
            }
            ref.closeColinearBlock(block);
            other.closeColinearBlock(block);
            blocks.add(block);
            num++;
        }
        // resume receives num, which is one more than the number of the last block built.
        assertEquals(6, ref.resume(num));
        assertEquals("B01,B02,B05,B03,B04", ref.getGroupedPermutation(2));
        assertEquals("-B01,B02,B04,B03", other.getGroupedPermutation(2));
        // The first block holds 1,2,3, which the other list reads in reverse as -3,-2,-1; this is
        // why it appears there as -B01.
        assertEquals("1,2,3", blocks.get(0).valuesToString());
        assertEquals(2, blocks.get(0).getLinksToPermutations().size());
        assertEquals("6", blocks.get(3).valuesToString());
    }
}

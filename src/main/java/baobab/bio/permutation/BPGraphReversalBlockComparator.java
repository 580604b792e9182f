package baobab.bio.permutation;

import java.util.Comparator;

public class BPGraphReversalBlockComparator
implements Comparator<BPGraphReversalBlock>
{
	
	public int compare(BPGraphReversalBlock block1, BPGraphReversalBlock block2)
	{
		// Shorter blocks first, then by position. Blocks of different graphs give -1.
		int o = -1; //Default: o1 viene prima di o2
		try {
			block1.belongsToTheSamePermutationBPGraphAs(block2);
			/* Compare the lengths of the blocks */
			o = block1.length() - block2.length();
			if (o == 0)
				/* Compare the initial and final positions of the block */
				o = block1.compareTo(block2);
			}
		catch (PermutationException e) {}
		return o;
	}
}

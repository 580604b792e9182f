/*
 * Orders reversal blocks of one permutation by length, breaking ties by start and then end
 * position; blocks of different permutations always give -1.
 */
package baobab.bio.permutation;

import java.util.Comparator;

public class ReversalBlockComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		ReversalBlock block1 = (ReversalBlock) o1;
		ReversalBlock block2 = (ReversalBlock) o2;
		int result = -1;

		try {
			block1.belongsToTheSamePermutationAs(block2);
			result = block1.length() - block2.length();
			
			// "Tie" abbrechen
			if (result == 0) {
				result = block1.compareTo(block2);
			}
		}
		catch (PermutationException e) {	
		}

		return result;
	}
}

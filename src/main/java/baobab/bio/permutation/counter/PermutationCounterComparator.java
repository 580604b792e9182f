/*
 * Orders permutation counters element by element, first by absolute value and then, on equal
 * magnitude, with the negative value first. Example: -3 against 3 gives -1, and 2 against -5 gives
 * -3. When one permutation is a prefix of the other, the shorter one sorts first. Occurrence
 * counts never take part in the order.
 */
package baobab.bio.permutation.counter;

import java.util.Comparator;

public class PermutationCounterComparator implements 
			Comparator<PermutationCounter> {
    
    public PermutationCounterComparator() {
        
    }
    
    public int compare(PermutationCounter counter1, PermutationCounter counter2) {
        int max = counter1.getPermutation().length;
        if (counter2.getPermutation().length < max) {
            max = counter2.getPermutation().length;
        }
        int diff = 0;
        for (int i = 0; (i < max) && (diff == 0); i++) {
            int first = counter1.getPermutation()[i];
            int second = counter2.getPermutation()[i];
            diff = first - second;
            if (diff != 0) {
                int absFirst = Math.abs(first);
                int absSecond = Math.abs(second);
                diff = absFirst - absSecond;
                // Reached only when the values differ but have equal magnitude, so they are
                // opposite signs.
                if (diff == 0) {
                    if (first < 0) {
                        diff = -1;
                    } else {
                        diff = 1;
                    }
                }
            }
        }
        if (diff == 0) {
            if (counter1.getPermutation().length != 
                counter2.getPermutation().length) 
            {
                if (counter1.getPermutation().length <
                    counter2.getPermutation().length) 
                {
                    diff = -1;
                } else {
                    diff = 1;
                }
            }
        }
        return diff;
    }
}

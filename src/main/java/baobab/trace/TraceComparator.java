package baobab.trace;

import baobab.util.BitList;

import java.util.Comparator;
import java.util.Vector;

public class TraceComparator implements Comparator<Trace>{
	// INSTANCE ATTRIBUTES
	protected int elementsByRuleInTrace1;
	protected int elementsByRuleInTrace2;
	protected int elementSize;
	

	public TraceComparator(int elementSize, int elementsByRuleInTrace1, int elementsByRuleInTrace2){
		this.elementSize = elementSize;
		this.elementsByRuleInTrace1 = elementsByRuleInTrace1;
		this.elementsByRuleInTrace2 = elementsByRuleInTrace2;
	}

	@Override
	public int compare(Trace rule1, Trace rule2){
		int comp;	

		int height1 = rule1.height(elementSize, elementsByRuleInTrace1);
		int height2 = rule2.height(elementSize, elementsByRuleInTrace2);
		// Orders by height first, then set by set; occurrence counts are ignored, so traces with
		// equal sets compare equal.
		comp = height1 - height2;// Compare rule height.

		if (comp != 0)
			return comp;

		Vector ruleSets1 = rule1.getSets(elementSize, elementsByRuleInTrace1); // set list for first rule.
		Vector ruleSets2 = rule2.getSets(elementSize, elementsByRuleInTrace2); // set list for second rule.

		comp = 0;
		// Heights are equal here, so both set lists have height1 entries.
		for (int i = 0; i < height1 && comp == 0; i++){
			Vector set1 = (Vector) ruleSets1.get (i);
			Vector set2 = (Vector) ruleSets2.get (i);
			comp = compareSets (set1, set2);
		}
		return comp;
	}

	private static int compareSets (Vector set1, Vector set2){
		int i;
		int comp = 0;

		// Elements inside each set are kept sorted, so pairwise comparison gives a lexicographic
		// order.
		for (i = 0; i < set1.size() && i < set2.size() && comp == 0; i++)
		{
			BitList element1 = (BitList) set1.get(i);
			BitList element2 = (BitList) set2.get (i);

			comp = BitList.compareBitLists(element1, element2);
		}

		if (comp == 0)	// if still ==0 then compare the number of elements
			if (i < set1.size())
				comp = 1; // the longer set is bigger
			else if (i < set2.size()) 
				comp = -1; // the shorter set is smaller

		return comp;
	}
}

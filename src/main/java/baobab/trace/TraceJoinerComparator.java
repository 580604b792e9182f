package baobab.trace;

import baobab.util.BitList;

import java.util.Comparator;
import java.util.Vector;

/**
 * The comparator class used to sort the traces when performing the stratified
 * joining. Initially, traces are sorted by their height. If the height of two
 * traces is the same, they are sorted by the order of their elements. Traces
 * that compare as equal are joined.
 * 
 */
public class TraceJoinerComparator implements Comparator<Trace> {

  protected int elementsByRuleInTrace1;

  protected int elementsByRuleInTrace2;
  
  protected int elementSize;

  public TraceJoinerComparator(int elementSize, int elementsByRuleInTrace1, int elementsByRuleInTrace2) {
  	this.elementSize = elementSize;
    this.elementsByRuleInTrace1 = elementsByRuleInTrace1;
    this.elementsByRuleInTrace2 = elementsByRuleInTrace2;
  }

  public int compare(Trace rule1, Trace rule2) {
    int comp = 0;
    // Each trace's height uses its own elements-per-rule count. rule1 must come from the trace1
    // side and rule2 from the trace2 side, or the wrong counts are applied.
    int height1 = rule1.height(elementSize, elementsByRuleInTrace1);
    int height2 = rule2.height(elementSize, elementsByRuleInTrace2);
    /* Checks if heights are equal. Otherwise, the trace with the highest height
     * has the biggest order value. */
    comp = height1 - height2;
    if (comp != 0)
      return comp;
    /* Heights are equal. Checks the order of the trace elements. */
    Vector ruleSets1 = rule1.getSets(elementSize, elementsByRuleInTrace1);
    Vector ruleSets2 = rule2.getSets(elementSize, elementsByRuleInTrace2);
    Vector set1, set2;
    // Heights are equal here, so both traces have at least height1 sets.
    for (int i = 0; (i < height1) && (comp == 0); i++) {
      set1 = (Vector) ruleSets1.get(i);
      set2 = (Vector) ruleSets2.get(i);
      comp = compareSets(set1, set2);
    }
    /* Equal traces are joined into rule2. */
    if (comp == 0) {
      rule2.join(rule1);
    }
    return comp;
  } // compare(Object, Object)

  private static int compareSets(Vector set1, Vector set2) {
    int comp = 0;
    int i;
    BitList element1, element2;
    for (i = 0; (i < set1.size()) && (i < set2.size()) && (comp == 0); i++) {
      element1 = (BitList) set1.get(i);
      element2 = (BitList) set2.get(i);
      comp = BitList.compareBitLists(element1, element2);
    }
    // If one set is a prefix of the other, the longer one orders after it: [a,b] against [a] gives
    // 1.
    if (comp == 0) {
      if (i < set1.size())
        comp = 1;
      else if (i < set2.size())
        comp = -1;
    }
    return comp;
  } // compareSets(Vector,Vector)

} // class TraceJoinerComparator

package baobab.trace;

import baobab.util.BitList;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Trace decomposed in several sub-traces. Each sub-trace corresponds to a
 * contiguous range of elements in a resulting trace element.
 * <UL>
 * <LI>Example:<BR/>
 * [0/1/2] [3/4/5]: {(0;1;2) (0;1;3)} <BR/>
 * {(0;3) (0;3;4;5)} {(0;3;4;6)} <BR/>
 * In this example we have a decomposed trace composed by two rules. The first
 * rule has two 3-element tuples: (0;1;2) and (0;1;3). The second rule has one
 * 2-element and two 4-element tuples: (0;3), (0;3;4;5) (0;3;4;6).
 * </UL>
 */
public class DecomposedTrace extends Trace {

  private int[] decomposition;

  private Trace[] parts;

  /**
   * Create a DecomposedTrace based on an array of traces
   * 
   * @param decomposition
   *          Decomposition of the trace in its sub-traces
   * @param parts
   *          Array of the sub-traces. The index in this array corresponds to
   *          the associated index into the decomposition parameter.
   * @param elementSize
   *          The number of bits in each element.
   */
  public DecomposedTrace(int[] decomposition, Trace[] parts, int elementSize) {
    // parts must be non-empty. parts[0] is the base this trace is built from, and the later parts
    // are merged onto it.
    super(parts[0]);
    this.decomposition = decomposition;
    this.parts = new Trace[parts.length];
    this.parts[0] = parts[0];
    // lastLength is the number of element positions already covered, and part i is appended at
    // that offset. For decomposition {3,3}, part 1 is added with prevNumberOfElements 3, giving 6
    // elements per rule.
    int lastLength = decomposition[0];
    for (int i = 1; i < parts.length; i++) {
      this.parts[i] = parts[i];
      // decomposition[i] is the number of elements each rule of part i holds.
      addElements(parts[i].getElementsAsBitLists(elementSize, this.decomposition[i]), elementSize, lastLength);
      // Occurrence counts multiply: adding parts with 2 and 3 occurrences multiplies the inherited
      // count by 6.
      numberOfOccurrences *= this.parts[i].getNumberOfOccurrences();
      lastLength += decomposition[i];
    }
  } // DecomposedTrace(int[],Trace[], int)

  private void privateAddElements(Vector<BitList> elements, int elementSize, int prevNumberOfElements) {
    Vector<Vector<BitList>> ruleSets = getSets(elementSize, prevNumberOfElements);
    boolean isCompatible;
    for (int j = 0; j < elements.size(); j++) {
      isCompatible = true;
      BitList element = elements.get(j);
      Vector<BitList> set;
      // Sets are scanned from the highest down. The element goes into the set just above the first
      // incompatible one, or into a new top set (raising the height) if that was the highest. If
      // it is compatible with every set, it goes into set 0.
      for (int i = ruleSets.size() - 1; (i >= 0) && (isCompatible); i--) {
        set = ruleSets.get(i);
        isCompatible = areCompatibles(set, element);
        if (!isCompatible) {
          // This moves back to the set above the incompatible one. The loop then stops because
          // isCompatible is false.
          i++;
          if (i < ruleSets.size()) {
            set = ruleSets.get(i);
            addElementToSet(set, element);
          }
          else {
            set = new Vector<BitList>();
            set.add(elements.get(j));
            ruleSets.add(set);
          }
        }
      }
      if (isCompatible) {
        set = ruleSets.get(0);
        addElementToSet(set, element);
      }
      incrementDebugNumberOfElements();
    }
    // The element count per rule grows by elements.size().
    setRule(ruleSets, elementSize, prevNumberOfElements + elements.size());
  }

  /**
   * Adds a list of elements to this trace. This method tries to mix these
   * elements with trace elements without raise the height of the trace.
   * 
   * @param elements
   *          New elements to be added.
   * @param prevNumberOfElements
   *          Quantity of trace elements from this trace represented in the
   *          first element of the elements parameter.
   */
  public void addElements(Vector<BitList> elements, int elementSize, int prevNumberOfElements) {
    privateAddElements(elements, elementSize, prevNumberOfElements);
  }

  public String toString(int elementSize, int numberOfElements) {
  	String string = super.toString(elementSize, numberOfElements);
  	String partString = "";
  	for (int i = 0; i < parts.length; i++) {
  		if (i > 0) 
  			partString += " @ ";
  		// Each part is printed with its own element count from decomposition, and parts are
  		// separated by " @ ".
  		partString += parts[i].toString(elementSize, decomposition[i]);
  	}
  	return string + " :: " + partString;
  }
  
  public String toString(int elementSize, int numberOfElements, String[] mapIntToName, Hashtable<String, TreeSet<String>> mapNamesToDescriptions,
  		boolean condenseNames) {
  	String string = super.toString(elementSize, numberOfElements, mapIntToName, mapNamesToDescriptions, condenseNames);
  	String partString = "";
  	for (int i = 0; i < parts.length; i++) {
  		if (i > 0) 
  			partString += " @ ";
  		partString += parts[i].toString(elementSize, decomposition[i], mapIntToName, mapNamesToDescriptions, condenseNames);
  	}
  	return string + " :: " + partString;
  }
}

package baobab.trace;

import baobab.util.BitList;
import baobab.util.ByteSetUtil;
import baobab.util.Bytes;
import baobab.util.Joinable;
import baobab.util.Util;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class models the notions of Trace (or Rule) and element.
 * Each instance of this class represent a trace or rule. When dealing
 * with Lower Bound Rule search, the terms trace and rule are used
 * indistinctly to describe the same concept and only trace will be
 * used along the documentation.
 * A trace is a set of elements plus the number of occurrences (or number
 * of appearance in a sample).
 * To represent them, two different representation will be used
 * normal form and rule form.
 * Each element is a set of actions modeled with a int array whit the 
 * integer values all different. (They will be sorted if necessary by the 
 * methods that need it)
 * The set of actions belonging to each element depends on the action
 * algebra (actions_number equivalent to action_size)
 * A trace is a collection of elements and normally is written in normal
 * form as: {action1 action2}{action3}{action3}
 * Traces are internally modeled as bit_lists,
 * in this case a trace is represented as : 
 * 0_{action1_0___n}_1{action2_0___n}_1{action3_0___n}1{action3_0___n}_0_[number_of_occurences]
 * where all the character not belonging to the bit list are added for 
 * convenience and do not represent the internal bitList
 * As previously mentioned, there are two representation for traces:
 *  1)rule: which is the internal representation 
 *  0_{action1_0___n}{action2_0___n} < {action3_0___n} < {action3_0___n}_0_[number_of_occurences]
 *  2)normal form which is: {action1 action2}{action3}{action3}
 *  
 * The MUTABLE BitList structure is used directly for efficiency.
 */
public class Trace implements Joinable<Trace>{
	/**
	 * Bit 0 is unused; each element takes elementSize bits followed by one separator bit, and a
	 * set separator bit means the next element starts a new set.
	 */
	protected BitList rule;
	protected long numberOfOccurrences;
	/**
	 * Holds {elementSize, numberOfElements} so toString() can lay out the bits; it stays null when
	 * the trace is built from bytes alone.
	 */
	private int[] debugElementData;
	
	/**************************************************************************
	 ***************** CONSTRUCTORS ********************************************
	 **************************************************************************/
	
	/**
	 * Direct Constructor method, for INTERNAL USE only.
	 * @param bitList
	 * @param numberOfOccurrences
	 */
	protected Trace(byte[] bitList, long numberOfOccurrences){
		// Leaves debugElementData null, so toString() prints the hash code and
		// incrementDebugNumberOfElements throws NullPointerException.
		this.rule = new BitList(bitList);
		this.numberOfOccurrences = numberOfOccurrences;
	}
	
	protected Trace(byte[] bitList, long numberOfOccurrences, int elementSize, int numberOfElements){
		this.rule = new BitList(bitList);
		this.numberOfOccurrences = numberOfOccurrences;
		int[] debug = {elementSize, numberOfElements};
		setDebugElementData(debug);
	}
	
	protected Trace(byte[][]bytes, int pos0, int len0, int pos1, int len1, int elementSize, int numberOfElements){
		this.rule = new BitList (bytes[0], pos0, len0);
		// The counter is the long stored from byte pos1 of bytes[1].
		this.numberOfOccurrences = Bytes.toLong (bytes[1], pos1);
		int[] debug = {elementSize, numberOfElements};
		setDebugElementData(debug);
	}
	
	/**
	 * Constructor that creates a trace with a single element, using an int array.
	 * @param element : int array containing each action involved in the Trace element.
	 * @param elementSize : number of different possible actions.
	 */
	public Trace(int[] element, int elementSize){
		// A single element needs no separator, so its bit list of elementSize+1 bits is already
		// the whole rule.
		this.rule = intsToBitListFrom1(element,elementSize);
		this.numberOfOccurrences = 1;
		int[] debug = {elementSize, 1};
		setDebugElementData(debug);
	}
	
	
	/**
	 * Constructor that create a copy of a Trace
	 * @param rule
	 */
	public Trace(Trace rule){
		// getRule returns a clone, so the copy does not share the source's mutable BitList.
		this.rule = rule.getRule();
		this.numberOfOccurrences = rule.getNumberOfOccurrences();
		// The source must carry element data; one built from bytes alone has none and this throws.
		this.setDebugElementData(rule.getDebugElementData());
	}
	
	/**
	 * Elements are added one at a time through the overlap rule, so set boundaries come from
	 * privateAddElement, not from the grouping of the input. elements needs at least one entry.
	 */
	protected Trace(int[][] elements, long numberOfOccurrences, int elementSize){
		rule = intsToBitListFrom1 (elements[0],elementSize);
		this.numberOfOccurrences = numberOfOccurrences;
		int[] debug = {elementSize, 1};
		setDebugElementData(debug);
		// i is the number of elements already in the rule before elements[i] is added.
		for (int i = 1; i < elements.length; i++)
			privateAddElement(elements[i],elementSize, i);
	}
	
	
	/**************************************************************************
	 ***************** PARSE METHODS *******************************************
	 **************************************************************************/	
	
	public static Trace parse(String description, int elementSize, int numberOfElements, Hashtable<String, Integer> mapNamesToInt){
		
		// {ACTION_1.ACTION_2}{ACTION_3.ACTION_4} : h=1 [1]
		String[] parts = description.split("[ ]+:[ ]+");

		// Set counter of occurrences.
		String[] properties = parts[1].split("[ ]+");
		// Expects "{A.B}{C} < {D} : h=1 [5]"; only the bracketed count is read and the height is
		// ignored. Text that does not match makes group() throw IllegalStateException.
		Pattern occPattern = Pattern.compile("\\[([0-9]+)\\]");
		Matcher occMatcher = occPattern.matcher(properties[1]);
		occMatcher.matches();
		long occurrences = new Long (occMatcher.group(1));
		
		// Create element list.
		int[][] elements = new int[numberOfElements][];
		// The text must hold exactly numberOfElements elements: more overflow the array, fewer
		// leave null entries that fail in the constructor.
		int ind = 0;
		
		// The " < " markers only delimit text; the constructor regroups elements by overlap, so
		// the resulting sets may differ from the written ones.
		String[] allSets = parts[0].split(" < ");
		
		// Greedy, so "{A.B}{C}" yields "A.B}{C", which is then split on "}{".
		Pattern elemPattern = Pattern.compile("\\{(.+)\\}");
		
		for (int z = 0; z < allSets.length; z++){
			Matcher elemMatcher = elemPattern.matcher(allSets[z]);
			elemMatcher.matches();
		
			// Get elements as strings.
			String elementsToSplit = elemMatcher.group(1);
		    String[] allSetElements = elementsToSplit.split("\\}\\{");
		    
			for (int i = 0; i < allSetElements.length; i++ ){
				String[] elementValues = allSetElements[i].split("\\.");
				
				// Map names to integers.
				elements[ind] = new int[elementValues.length];
				// Every name must be in mapNamesToInt; a missing one unboxes null and throws
				// NullPointerException.
				for (int j = 0; j < elementValues.length; j++)
					elements[ind][j] = mapNamesToInt.get(elementValues[j]);

				ind++;
			}
		}
		return new Trace(elements, occurrences, elementSize);
	}
		
	/**
	 * Parses a trace whose actions are given as numbers. A "-" between two
	 * numbers stands for the whole range between them.
	 */
	public static Trace parse(String description, int elementSize, int numberOfElements){
		
		// {1.2}{3.-.6} : h=1 [1]
		String[] parts = description.split("[ ]+:[ ]+");

		// Set counter of occurrences.
		String[] properties = parts[1].split("[ ]+");
		Pattern occPattern = Pattern.compile("\\[([0-9]+)\\]");
		Matcher occMatcher = occPattern.matcher(properties[1]);
		occMatcher.matches();
		long occurrences = new Long (occMatcher.group(1));
		
		// Create element list.
		int[][] elements = new int[numberOfElements][];
		// The same element-count rule applies as in the name-based parse.
		int ind = 0;
		String[] allSets = parts[0].split(" < ");
		// Only digits, dots, dashes and braces are accepted inside the braces.
		Pattern elemPattern = Pattern.compile("\\{([0-9\\{\\}\\.\\-]+)\\}");
		
		for (int z = 0; z < allSets.length; z++){
			Matcher elemMatcher = elemPattern.matcher(allSets[z]);
			elemMatcher.matches();
		
			// Get elements as strings.
			String elementsToSplit = elemMatcher.group(1);
		    String[] allSetElements = elementsToSplit.split("\\}\\{");
		    
			for (int i = 0; i < allSetElements.length; i++ ){
				String[] elementValues = allSetElements[i].split("\\.");
				
				// Expand ranges into single values.
				Vector<Integer> values = new Vector<Integer>();
				// last starts at 0, so a leading "-.3" expands to 1, 2, 3.
				int last = 0;
				for (int j = 0; j < elementValues.length; j++){
					// Example: "3.-.6" gives 3, then 4, 5, 6; the value after "-" must exist and
					// is the inclusive end.
					if (elementValues[j].equals("-")){
						j++;
						int end = new Integer(elementValues[j]);
						for (int k = last + 1; k <= end; k++)
							values.add(new Integer(k));
					}
					else{
						last = new Integer(elementValues[j]);
						values.add(new Integer(last));
					}
				}
				
				elements[ind] = new int[values.size()];
				for (int j = 0; j < values.size(); j++)
					elements[ind][j] = values.get(j).intValue();

				ind++;
			}
		}
		return new Trace(elements, occurrences, elementSize);
	}
	
	
	
	
	
	public void setDebugElementData(int[] debugData){
		// Copies the two entries into a fresh array, so incrementing the element count never
		// changes the caller's array or a copied trace's array.
		this.debugElementData = new int[2];
		this.debugElementData[0] = debugData[0];
		this.debugElementData[1] = debugData[1];
	}
	
	public int[] getDebugElementData(){
		return this.debugElementData;
	}
	
	public void incrementDebugNumberOfElements(){
		this.debugElementData[1]++;
	}
	
	public void incrementOccurrences(long add){
		this.numberOfOccurrences+=add;
	}
	
	public int getHeightOf (BitList element, int elementSize, int numberOfElements){
		// Returns the 1-based index of the set holding the first matching element, counting set
		// separators passed before it; 0 means no compared element matched.
		int height = 1;

		int lastStart = 1;
		// divPos is the separator bit right after the current element.
		int divPos = elementSize + 1;

		boolean hasFound = false;

		for (int i = 1; i < numberOfElements && !hasFound; i++){
			BitList current = rule.get(lastStart,divPos,true);
			if (current.equals(element))
				hasFound = true;
			else
				if (rule.get(divPos))
					height++;

			lastStart = divPos + 1;
			// Each step advances by elementSize bits plus one separator bit.
			divPos += elementSize + 1;
		}
		// The last element has no separator after it, so it is compared after the loop.
		if (!hasFound)
			hasFound = rule.get(lastStart,divPos,true).equals(element);
		if (!hasFound)
			height = 0;

		return height;
	}
	
	protected BitList getRule (){
		// A clone, so callers cannot change this trace's bits through the result.
		return (BitList) rule.clone();
	}
	
	public long getNumberOfOccurrences (){
		return numberOfOccurrences;
	}
	
	
	/**************************************************************************
	 ******************** GET METHODS *****************************************
	 **************************************************************************/
	
	/**
	 * This method get all the sets contained in the Trace,
	 * each one as a Vector of bitLists.
	 * @return the sets as a Vector of Vectors of bitLists.
	 */
	protected Vector<Vector<BitList>> getSets (int elementSize, int numberOfElements){
		Vector<Vector<BitList>> ruleSets = new Vector<Vector<BitList>>();
		Vector<BitList> currentSet = new Vector<BitList>();

		int lastStart = 1;
		int divPos = elementSize + 1;

		// Only the separators between elements are read; the slot after the last element lies
		// outside the rule.
		for (int i = 1; i < numberOfElements; i++){
			currentSet.add(rule.get(lastStart,divPos,true));

			if (rule.get (divPos)){
				ruleSets.add(currentSet);
				currentSet = new Vector<BitList>();
			}

			lastStart = divPos + 1;
			divPos += elementSize + 1;
		}
		// The last element always closes the final set, so the result is never empty.
		currentSet.add(rule.get(lastStart,divPos,true));
		ruleSets.add(currentSet);
		return ruleSets;
	}
	
	/**
	 * This method get all the elements contained in the Trace
	 * as a Vector of int arrays. The elements are concatenated,
	 * instead of separately accessed 
	 * @return the elements as a Vector of int arrays.
	 */
	public Vector<int[]>getElements (int elementSize, int numberOfElements){
		Vector<int[]> elements = new Vector<int[]>();

		int lastStart = 1;
		int divPos = elementSize + 1;

		for (int i = 1; i < numberOfElements; i++){
			BitList element = rule.get(lastStart,divPos,true);
			int[] intElement = ByteSetUtil.bitListToInts(element);
			elements.add(intElement);
			lastStart = divPos + 1;
			divPos += elementSize + 1;
		}
		
		BitList element = rule.get(lastStart,divPos,true);
		int[] intElement = ByteSetUtil.bitListToInts(element);
		elements.add(intElement);
		
		return elements;
	}
	
	/**
	 * This method get all the elements contained in the Trace
	 * as a Vector of bitLists. The elements are concatenated,
	 * instead of separately accessed 
	 * @return the elements as a Vector of bitLists.
	 */
	public Vector<BitList> getElementsAsBitLists (int elementSize, int numberOfElements){
		Vector<BitList> elements = new Vector<BitList>();

		int lastStart = 1;
		int divPos = elementSize + 1;

		for (int i = 1; i < numberOfElements; i++){
			BitList element = rule.get(lastStart,divPos,true);
			elements.add(element);
			lastStart = divPos + 1;
			divPos += elementSize + 1;
		}
		
		BitList element = rule.get(lastStart,divPos,true);
		elements.add(element);
		
		return elements;
	}
	
	
	/****************************************************************************
	 ******************* PRIVATE OPERATION METHODS ******************************
	 ***************************************************************************/
	
	/**
	 * This method sets the internal rule where concatenate
	 * all elements in order to convert them into rule form.
	 * @param ruleSets
	 * @param elementSize
	 * @param numberOfElements
	 */
	protected void setRule (Vector ruleSets, int elementSize, int numberOfElements){
		// Covers bit 0, every element and the separators between them; the slot after the last
		// element would be index size and is never set. Example: elementSize 3, two elements: size
		// 8, bits 1-3, separator 4, bits 5-7.
		int size = (elementSize + 1) * numberOfElements;

		rule = new BitList (size);
		int pos = 1; // after the initial 0 (representing the scape byte)
		int lastSet = ruleSets.size()-1;

		for (int i = 0; i <= lastSet; i++){
			Vector set = (Vector) ruleSets.get (i);


			for (int j = 0; j < set.size(); j++){
				BitList element = (BitList) set.get (j);

				// Element bit lists use positions 1..elementSize, as built by intsToBitListFrom1.
				for (int k = 1; k <= elementSize; k++){

					if (element.get(k))
						rule.set (pos);

					pos++;
				}

				// Skips the separator bit, left clear inside a set.
				pos++;
			}
			if (i < lastSet){
				// Steps back onto the separator after the set's last element and sets it to mark
				// the boundary.
				pos--;
				rule.set (pos);
				pos++;
			}
		}
	}
	
	/**
	 * This method does not increment the counter of appearances
	 * because it is considered to be used only within this class.
	 * @param element
	 * @param elementSize
	 * @param prevNumberOfElements
	 */
	private void privateAddElement (int[] element, int elementSize, int prevNumberOfElements){

		// ADDING elements to Trace In normal form
		// 1) search for the first subset that is compatible with the element (start checking from the last)
		// 2) if there is a subset that is not compatible (or the last one) 
		// -- 3.a) then add the element to the next subset (checking if there is or not, and
		// -- 3.b) creating it if necessary
		// 2.b) or if all are compatible, add to the first subset.
		// 4) order elements inside the subset.
		Vector<Vector<BitList>> ruleSets = getSets(elementSize, prevNumberOfElements);
		BitList newElement = intsToBitListFrom1 (element, elementSize);
		
		boolean isCompatible = true;
		
		// Scans from the last set back; the element lands in the set right after the last set it
		// overlaps, or in a new last set when that is the final one. Example: sets {1} < {2}, new
		// {2}: a new set {2} is appended.
		for (int i = ruleSets.size()-1; i>=0 && isCompatible; i--){
			Vector<BitList> set = ruleSets.get(i);

			isCompatible = areCompatibles(set, newElement);
			if (!isCompatible) // the element is compatible with the following set
			{
				// The loop's i-- still runs after this, but isCompatible is now false, so the loop
				// ends.
				i++;
				if (i < ruleSets.size()){
					set = ruleSets.get(i);
					addElementToSet(set, newElement);
				}
				else{  // We are in the last set. We need to create a new set
					set = new Vector<BitList>();
					set.add(newElement);
					ruleSets.add(set);
				}
			}
		}

		if (isCompatible){ // We are compatible with all the sets and we need to add it to the first
			Vector<BitList> set = ruleSets.get(0);
			addElementToSet (set, newElement);
		}

		// The rule is rebuilt from scratch at the new element count.
		setRule (ruleSets, elementSize, prevNumberOfElements + 1);	
		// Keeps toString() in step; throws when the trace has no element data.
		this.incrementDebugNumberOfElements();
	}
	
	/**************************************************************************
	 ***************** OPERATION METHODS **************************************
	 **************************************************************************/	
	
	public void addElement(int[] element, int elementSize, int prevNumberOfElements){
		privateAddElement (element, elementSize, prevNumberOfElements);
	}
	
	/**
	 * This method compute the heights of a Trace.
	 * It returns the height number when the trace is given
	 * in the internal bit_List representation
	 *
	 * @return the rule_height (number of sets separated with "<")
	 */
	public int height(int elementSize, int numberOfElements){
		// Counts set separators; a trace whose elements all share one set has height 1.
		int divPos = elementSize + 1;
		int height = 1;
		for (int i = 1; i < numberOfElements; i++){
			if (rule.get(divPos))
				height++;

			divPos += elementSize + 1;
		}
		return height;
	}
	
	/**
	 * This method reverses a Trace by creating a new one with the
	 * element sequence reversed. It also preserves the number of occurrences.
	 * @param elementSize : number of different possible actions.
	 * @param numberOfElements : number of elements in each rule
	 * @return the reversed rule.
	 */
	public Trace reverse (int elementSize, int numberOfElements){
		Vector<int[]> elements = getElements(elementSize, numberOfElements);
		int[][] elementArray = new int[elements.size()][];
		int last = elements.size() - 1;
		
		// getElements returns elements in set order, sorted within sets, and the new trace
		// regroups them by overlap, so its sets may differ from the original sets reversed.
		for (int i = last; i >= 0; i--)
			elementArray[last-i] = elements.get(i);
		
		return new Trace (elementArray, this.getNumberOfOccurrences(), elementSize);
	}
	
	/**************************************************************************
	 ***************** STATIC CONVERSION METHODS ********************************************
	 **************************************************************************/
	/**
	 * This static method converts an element array into a bit_list
	 * with the bit of each action set. Position 0 is left unused.
	 */	
	protected static BitList intsToBitListFrom1 (int[] values, int elementSize){
		// Size elementSize+1 so action values 1..elementSize map straight to bit positions; a
		// repeated value just sets the same bit again.
		BitList set = new BitList (elementSize+1);

		for (int i = 0; i < values.length; i++){
			int v = values[i];
			set.set(v);
		}

		return set;
	}
	
	/**************************************************************************
	 ***************** STATIC COMPARISON METHODS ********************************************
	 **************************************************************************/	
	
	
	/**
	 * This method return if two elements (represented as BitLists) overlap
	 * or not.
	 * @param element1
	 * @param element2
	 * @return true if the elements overlap
	 */
	private static boolean elementsOverlap (BitList element1, BitList element2){
		return TraceUtil.elementsOverlap (element1, element2);
	}
	
	/**
	 * This method return if an element is compatible with the elements
	 * of a elementSet.
	 * @param set : Set to check compatibility with the element
	 * @param element : Element to add the set.
	 * @return true or false depending if the element is compatible or not with the set
	 */
	protected static boolean areCompatibles (Vector set, BitList element){
		// An empty set is compatible with any element.
		boolean overlaps = false;
		int i = 0;

		for (i = 0; i < set.size() && !overlaps; i++){
			BitList current = (BitList) set.get (i);
			overlaps = elementsOverlap (current, element);
		}
		return !overlaps;
	}
	
	/**
	 * This methods insert an element in a set, keeping the set ordered.
	 * @param set
	 * @param element
	 */
	protected static void addElementToSet (Vector<BitList> set, BitList element){

		// Inserts before the first greater element; equal elements go after existing ones, so
		// duplicates are kept.
		boolean hasInserted = false;

		for (int i = 0; i < set.size() && ! hasInserted; i++){
			BitList current = set.get (i);

			if (BitList.compareBitLists (element, current) < 0){
				set.add (i, element);
				hasInserted = true;
			}
		}

		if (!hasInserted)
			set.add (element);
	}
	
	/**************************************************************************
	 ***************** TO STRING METHODS *************************************
	 **************************************************************************/
	/**
	 * This method transform the internal bit_list representation
	 * of the rule into a string (the normal form of the rule).
	 * @param elementSize : maximum number of element
	 * @param numberOfElements
	 * @return string representation of the rule in normal form
	 */

	public String normalFormString (int elementSize, int numberOfElements){
		String result = "";


		Vector ruleSets = getSets (elementSize, numberOfElements);
		for (int i = 0; i < ruleSets.size(); i++){
			if (i > 0)
				result += " < ";

			Vector set = (Vector) ruleSets.get(i);

			for (int j = 0; j < set.size(); j++)
			{						
				BitList element = (BitList) set.get(j);

				result += '{' + Util.listAsCondensedString(element,0,'.') + '}';

			}
		}
		return result;
	}
	
	public String normalFormString (int elementSize, int numberOfElements, String[] mapIntToName, boolean condenseNames){
		String result = "";


		Vector ruleSets = getSets (elementSize, numberOfElements);
		for (int i = 0; i < ruleSets.size(); i++){
			if (i > 0)
				result += " < ";

			Vector set = (Vector) ruleSets.get(i);

			for (int j = 0; j < set.size(); j++)
			{						
				BitList element = (BitList) set.get(j);

				result += '{' + Util.listAsCondensedString(element, mapIntToName,'.', condenseNames) + '}';

			}
		}
		return result;
	}
	
	/**
	 * This method transform the internal bit_list representation
	 * of the rule into a string (the normal form of the rule),
	 * followed by its height and number of occurrences.
	 * @param elementSize : maximum number of element
	 * @param numberOfElements
	 * @return string representation of the rule in normal form
	 */

	public String toString (int elementSize, int numberOfElements){
		String result = "";

		Vector ruleSets = getSets (elementSize, numberOfElements);
		for (int i = 0; i < ruleSets.size(); i++){
			if (i > 0)
				result += " < ";

			Vector set = (Vector) ruleSets.get(i);

			for (int j = 0; j < set.size(); j++)
			{						
				BitList element = (BitList) set.get(j);

				result += '{' + Util.listAsCondensedString(element,0,'.') + '}';
			}
		}
		// h is the number of sets, the same value height() computes.
		int height = ruleSets.size();
		result += " : h=" + height;
		result += " [" + numberOfOccurrences + "]";	
		return result;
	}
	
	/**
	 * This method transform the internal bit_list representation
	 * of the rule into a string (the normal form of the rule),
	 * followed by its height and number of occurrences.
	 * @param elementSize : maximum number of element
	 * @param numberOfElements
	 * @param mapIntToName
	 * @param condenseNames
	 * @return string representation of the rule in normal form
	 */
	public String toString (int elementSize, int numberOfElements, String[] mapIntToName, boolean condenseNames){
		return this.toString(elementSize, numberOfElements, mapIntToName, null, condenseNames);
	}
	
	public String toString (int elementSize, int numberOfElements, String[] mapIntToName, Hashtable<String, TreeSet<String>> mapNamesToDescriptions, boolean condenseNames){
		String result = "";

		Vector ruleSets = getSets (elementSize, numberOfElements);
		for (int i = 0; i < ruleSets.size(); i++){
			if (i > 0)
				result += " < ";

			Vector set = (Vector) ruleSets.get(i);

			for (int j = 0; j < set.size(); j++)
			{						
				BitList element = (BitList) set.get(j);

				result += '{' + Util.listAsCondensedString(element, mapIntToName, mapNamesToDescriptions, '.', condenseNames) + '}';
			}
		}
		int height = ruleSets.size();
		result += " : h=" + height;
		result += " [" + numberOfOccurrences + "]";	
		return result;
	}
	
	/**
	 * Returns Trace in string format as shown with toString(int, int),
	 * or its hash code if no element data is known.
	 */
	public String toString(){
		int[] debug = getDebugElementData();
		if (debug==null)
			return "["+hashCode()+"]";
		else
			return this.toString(debug[0],debug[1]);
	}
	
	public void join(Trace trace){
		// Only occurrences change; the elements of trace are neither compared nor merged.
		this.numberOfOccurrences+=trace.getNumberOfOccurrences();
	}
	
	public void split(Trace trace){
		this.numberOfOccurrences-=trace.getNumberOfOccurrences();
	}
	
	public boolean isEmpty() {
		// A trace counts as empty once split() brings its occurrences to zero or below; its
		// elements play no part.
		if (numberOfOccurrences <= 0)
			return true;
		return false;
	}
	
}

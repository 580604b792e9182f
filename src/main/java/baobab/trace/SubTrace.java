/*
 * Extends a trace with a representative bit list that stores one concrete instance of the rule's
 * elements, plus an array of constraint scores. The representative uses the block layout written
 * by setRepresentative: element i owns bits i*(elementSize+1) through
 * i*(elementSize+1)+elementSize, and value v sets bit i*(elementSize+1)+v. The hasNormalForm flag
 * records whether representative and rule agree on every bit that is not a block divider.
 * Constructors and addElement set this flag, and join reads it to decide whether to take over the
 * other trace's representative. Text parsing and toString use fields separated by ' : ', with the
 * scores last as score=a;b.
 */
package baobab.trace;

import baobab.util.BitList;
import baobab.util.ByteSetUtil;
import baobab.util.Util;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubTrace extends Trace 
{
    /**
     * One bit block per element; it is built by setRepresentative, read from bytes, cloned from
     * the rule, or taken from another trace in join.
     */
    private BitList representative;
    /**
     * One score per constraint, compared in order by SubTraceComparator and written after the
     * representative in the text and binary forms; the array reference is stored as given, not
     * copied.
     */
    private int[] constraintScore;
    
    /**
     * True only when representative and rule have equal length and match on every non-divider bit.
     */
    private boolean hasNormalForm;
    
    protected SubTrace(byte[] bitList, byte[] representative, long numberOfOccurrences, int elementSize) 
    {
        super(bitList, numberOfOccurrences);
        this.representative = new BitList(representative);
        // Must run after super has set the rule and the representative exists, because it compares
        // the two.
        setHasNormalForm(elementSize);
    }
    
    protected SubTrace(byte[] bitList, byte[] representative, long numberOfOccurrences, int elementSize, int numberOfElements) 
    {
        super(bitList, numberOfOccurrences, elementSize, numberOfElements);
        this.representative = new BitList(representative);
        setHasNormalForm(elementSize);
    }

    public SubTrace(int[] element, int elementSize) 
    {
        super(element, elementSize);   
        representative = (BitList)getRule().clone();
        // A representative cloned from the rule matches it bit for bit, so the check is skipped.
        hasNormalForm = true;
    }    
    
    public SubTrace(SubTrace rule) 
    {
        super(rule);
        // The representative is cloned through getRepresentative, but the score array below is the
        // same object as in the source trace, so changing its entries affects both.
        representative = rule.getRepresentative();
        hasNormalForm = rule.hasNormalForm;
        constraintScore = rule.constraintScore;
    }

    protected SubTrace(int[][] elements, long numberOfOccurrences, int elementSize) 
    {
        super(elements, numberOfOccurrences, elementSize);
        setRepresentative(elements, elementSize);
        setHasNormalForm(elementSize);
    }

    protected SubTrace(byte[][] bytes, int rulePos, int ruleLen, int counterPos, int counterLen, int representativePos, int representativeLen, int elementSize, int numberOfElements) 
    {
        super(bytes, rulePos, ruleLen, counterPos, counterLen, elementSize, numberOfElements);
        // Index 2 of the coded arrays holds representatives, the same layout SubTraceCoder writes.
        representative = new BitList(bytes[2], representativePos, representativeLen);
        setHasNormalForm(elementSize);
    }

    /**
     * Rebuilds the representative from value lists; with elementSize 3 and elements {1,3},{2} the
     * list has 8 bits with bits 1, 3 and 4+2=6 set. A value repeated within one element just sets
     * the same bit again.
     */
    protected void setRepresentative(int[][] elements, int elementSize) 
    {
        int size = (elementSize + 1) * elements.length;
        
        representative = new BitList(size);
        for (int i = 0; i < elements.length; i++) 
        {
            for (int j = 0; j < elements[i].length; j++) 
            {
                int v = elements[i][j];
                
                representative.set(i * (elementSize + 1) + v);
            }
        }
    }

    /**
     * Parses the named form: elements such as {a.b}{c} in the first field, the occurrence count as
     * [N] in the second token of the third field. No score field is read here. A name missing from
     * mapNamesToInt makes get return null, and unboxing it throws NullPointerException.
     */
    public static SubTrace parseSubTrace(String description, int elementSize, int numberOfElements, Hashtable<String, Integer> mapNamesToInt) 
    {
        String[] parts = description.split("[ ]+:[ ]+");
        String[] properties = parts[2].split("[ ]+");
        
        Pattern occPattern = Pattern.compile("\\[([0-9]+)\\]");
        Matcher occMatcher = occPattern.matcher(properties[1]);
        
        // If the token is not [digits], matches returns false and the group call below throws
        // IllegalStateException.
        occMatcher.matches();
        
        long occurrences = new Long(occMatcher.group(1));
        
        int[][] elements = new int[numberOfElements][];
        
        int ind = 0;
        
        Pattern elemPattern = Pattern.compile("\\{(.+)\\}");
        Matcher elemMatcher = elemPattern.matcher(parts[0]);
        
        elemMatcher.matches();
        
        String elementsToSplit = elemMatcher.group(1);
        // Removing the outer braces with the regex and splitting on '}{' leaves one string per
        // element.
        String[] allElements = elementsToSplit.split("\\}\\{");
        
        for (int i = 0; i < allElements.length; i++) 
        {
            String[] elementValues = allElements[i].split("\\.");        
            
            elements[ind] = new int[elementValues.length];
            
            for (int j = 0; j < elementValues.length; j++) 
            {                
                elements[ind][j] = mapNamesToInt.get(elementValues[j]);
            }
            
            ind++;
        }
        
        return new SubTrace(elements, occurrences, elementSize);
    }
    
    /**
     * Parses the numeric form: elements in the first field, [N] as the second token of the third
     * field, and score=a;b;c as the whole fourth field. The scores become the constraint array. At
     * least four fields are needed, and the second field is not read.
     */
    public static SubTrace parseSubTrace(String description, int elementSize, int numberOfElements) 
    {
        String[] parts = description.split("[ ]+:[ ]+");
        String[] properties = parts[2].split("[ ]+");
        
        Pattern occPattern = Pattern.compile("\\[([0-9]+)\\]");
        Matcher occMatcher = occPattern.matcher(properties[1]);
        
        occMatcher.matches();
        
        long occurrences = new Long(occMatcher.group(1));
        
        Pattern scorePattern = Pattern.compile("score=([0-9;]+)");
        Matcher scoreMatcher = scorePattern.matcher(parts[3]);
        
        scoreMatcher.matches();
        
        String[] scores = scoreMatcher.group(1).split(";");
        
        int[] constraintScore = new int[scores.length];
        
        for (int i = 0; i < scores.length; i++) 
        {
            constraintScore[i] = new Integer(scores[i]);
        }
        
        int[][] elements = new int[numberOfElements][];
        
        int ind = 0;
        
        // Only digits, braces, dots and dashes are accepted inside the outer braces; anything else
        // makes matches fail.
        Pattern elemPattern = Pattern.compile("\\{([0-9\\{\\}\\.\\-]+)\\}");
        Matcher elemMatcher = elemPattern.matcher(parts[0]);
        
        elemMatcher.matches();
        
        String elementsToSplit = elemMatcher.group(1);
        String[] allElements = elementsToSplit.split("\\}\\{");
        
        for (int i = 0; i < allElements.length; i++) 
        {
            String[] elementValues = allElements[i].split("\\.");        
            Vector<Integer> values = new Vector<Integer>();
            
            int last = 0;
             
            for (int j = 0; j < elementValues.length; j++) 
            {               
                // A '-' token marks a range that adds every value from the previous single value
                // plus one up to the following number; '2.-.5.7' splits into 2, -, 5, 7 and yields
                // 2,3,4,5,7.
                if (elementValues[j].equals("-")) 
                { 
                    // Consumes the range end so the loop does not read it again as a single value.
                    j++;
                    
                    int end = new Integer(elementValues[j]);
                    
                    for (int k = last + 1; k <= end; k++) 
                    {
                        values.add(new Integer(k));
                    }
                }
                else 
                {
                    last = new Integer(elementValues[j]);
                    
                    values.add(new Integer(last));
                }
            }
            
            elements[ind] = new int[values.size()];
            
            for (int j = 0; j < values.size(); j++) 
            {
                elements[ind][j] = values.get(j).intValue();
            }
            
            ind++;
        }
        
        SubTrace parsed = new SubTrace(elements, occurrences, elementSize);
        
        parsed.setConstraintScore(constraintScore);
        
        return parsed;
    }
    
    protected BitList getRepresentative() 
    {
        // A clone is returned rather than the field itself, so callers cannot change this trace's
        // representative through the result.
        return (BitList)representative.clone();
    }
    
    /**
     * Returns all elements
     */
    @Override
    public Vector<int[]> getElements(int elementSize, int numberOfElements) 
    {       
        // Elements come from the representative, not the rule. With elementSize 3 and two
        // elements, the ranges requested are (1,4) and then (5,8): each starts just past a divider
        // and ends at the next one. The last block is read after the loop, so one element is
        // returned even when numberOfElements is 0 or 1.
        Vector<int[]> elements = new Vector<int[]>();
        
        int lastStart = 1;
        int divPos = elementSize + 1;
        
        for (int i = 1; i < numberOfElements; i++) 
        {  
            BitList element = representative.get(lastStart, divPos, true);
            int[] intElement = ByteSetUtil.bitListToInts(element);

            elements.add(intElement);

            lastStart = divPos + 1;
            divPos += (elementSize + 1);                   
            
        }
        
        BitList element = representative.get(lastStart, divPos, true);
        int[] intElement = ByteSetUtil.bitListToInts(element);

        elements.add(intElement);                
        
        return elements;
    }
    
    /**
     * Uses the same block walk as getElements but returns each element as a bit list for the
     * string forms.
     */
    public Vector<BitList> getRepresentativeElementsAsBitLists(int elementSize, int numberOfElements) 
    {       
        Vector<BitList> elements = new Vector<BitList>();
        
        int lastStart = 1;
        int divPos = elementSize + 1;
        
        for (int i = 1; i < numberOfElements; i++) 
        {  
            BitList element = representative.get(lastStart, divPos, true);

            elements.add(element);

            lastStart = divPos + 1;
            divPos += (elementSize + 1);                   
        }
        
        BitList element = representative.get(lastStart, divPos, true);
        
        elements.add(element);                
        
        return elements;
    }

    /**
     * After super.addElement extends the rule, the representative is rebuilt from the elements it
     * held before plus the new one. The normal-form flag is then recomputed against the longer
     * rule.
     */
    @Override
    public void addElement(int[] element, int elementSize, int prevNumberOfElements) 
    {        
        super.addElement(element, elementSize, prevNumberOfElements);
        
        Vector<int[]> prevElements = getElements(elementSize, prevNumberOfElements);
        
        int[][] allElements = new int[prevNumberOfElements + 1][];
        
        for (int i = 0; i < prevNumberOfElements; i++) 
        {
            allElements[i] = prevElements.get(i);
        }
        
        allElements[prevNumberOfElements] = element;
        
        setRepresentative(allElements, elementSize);
        setHasNormalForm(elementSize);
    }
    
    /**
     * Compares the two lists from bit 1 and skips every multiple of elementSize+1, which are the
     * dividers; with elementSize 2, bits 3 and 6 are skipped. The loop stops at the first
     * differing bit.
     */
    private void setHasNormalForm(int elementSize) 
    {
        int len1 = representative.length();
        int len2 = rule.length();
        
        if (len1 != len2) 
        {
            hasNormalForm = false;
            
            return;
        }
        
        hasNormalForm = true;
        
        int nextDivPos = elementSize + 1;
        
        for (int i = 1; i < len1 && hasNormalForm; i++) 
        {
            if (i == nextDivPos) 
            {
                nextDivPos += (elementSize + 1);
            }
            else if (rule.get(i) != representative.get(i)) // no normal form
            {
                hasNormalForm = false;
            }
        }
    }

    /**
     * The other trace's representative is taken by reference only when that trace is in normal
     * form; otherwise this one is kept. hasNormalForm itself is not recomputed here.
     */
    @Override
    public void join(Trace trace) 
    {
        SubTrace subTrace = (SubTrace)trace;
        
        if (subTrace.hasNormalForm) 
        {
            representative = subTrace.representative;
        }
        
        super.join(trace);
    }

    /**
     * Builds a new trace from the representative's elements in reverse order, so its rule is
     * derived from the representative. The occurrence count is kept and the score array is shared
     * with this trace.
     */
    @Override
    public SubTrace reverse(int elementSize, int numberOfElements) 
    {
        Vector<int[]> elements = getElements(elementSize, numberOfElements);
        int[][] elementArray = new int[elements.size()][];
        
        int last = elements.size() - 1;
        
        for (int i = last; i >= 0; i--) 
        {
            elementArray[last - i] = elements.get(i);
        }
        
        SubTrace reversed = new SubTrace(elementArray, getNumberOfOccurrences(), elementSize);
        
        reversed.setConstraintScore(getConstraintScore());
        
        return reversed;
    }

    /**
     * Writes each representative element in braces, then ' : ', the base trace text, ' : score='
     * and the scores joined by ';'; scores {3,0,7} give score=3;0;7. constraintScore must be set
     * before this is called.
     */
    @Override
    public String toString(int elementSize, int numberOfElements) 
    {
        String result = "";
        Vector<BitList> elements = getRepresentativeElementsAsBitLists(elementSize, numberOfElements);
        
        for (int i = 0; i < elements.size(); i++) 
        {
            BitList element = elements.get(i);
            
            result += ("{" + Util.listAsCondensedString(element, 0, '.') + "}");
        }
        
        result += " : " + super.toString(elementSize, numberOfElements) + " : score=";
        
        for (int i = 0; i < constraintScore.length; i++) 
        {
            if (i > 0) 
            {
                result += ";";
            }
            result += constraintScore[i];
        }
        
        return result;
    }

    @Override
    public String toString(int elementSize, int numberOfElements, String[] mapIntToName, boolean condenseNames) 
    {
        return toString(elementSize, numberOfElements, mapIntToName, null, condenseNames);
    }

    /**
     * Same layout as the numeric form, but values are printed through mapIntToName and, when
     * given, the descriptions map.
     */
    @Override
    public String toString(int elementSize, int numberOfElements, String[] mapIntToName, Hashtable<String,TreeSet<String>> mapNamesToDescriptions, boolean condenseNames) 
    {
        String result = "";
        Vector<BitList> elements = getRepresentativeElementsAsBitLists(elementSize, numberOfElements);
        
        for (int i = 0; i < elements.size(); i++) 
        {
            BitList element = elements.get(i);
            
            result += ("{" + Util.listAsCondensedString(element, mapIntToName, mapNamesToDescriptions, '.', condenseNames) + "}");
        }
        
        result += " : " + super.toString(elementSize, numberOfElements, mapIntToName, mapNamesToDescriptions, condenseNames) + " : score=";
        
        for (int i = 0; i < constraintScore.length; i++) 
        {
            if (i > 0) 
            {
                result += ";";
            }
            result += constraintScore[i];
        }
        
        return result;
    }

    public int[] getConstraintScore() 
    {
        return constraintScore;
    }

    public void setConstraintScore(int[] constraintScore) 
    {
        this.constraintScore = constraintScore;
    }

    // Generic entry points delegating to the typed parsers
    public static Trace parse(String description, int elementSize, int numberOfElements) 
    {
        return parseSubTrace(description, elementSize, numberOfElements);
    }

    /**
     * The raw Hashtable is passed on unchecked; its keys must be value names and its values
     * Integers.
     */
    public static Trace parse(String description, int elementSize, int numberOfElements, Hashtable mapNamesToInt) 
    {
        return parseSubTrace(description, elementSize, numberOfElements, mapNamesToInt);
    }
}

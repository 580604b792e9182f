/*
 * Orders sub-traces by the base trace comparison and breaks ties by comparing constraint scores
 * one by one, so {2,5} sorts before {2,9} because 5-9 is negative.
 */
package baobab.trace;

public class SubTraceComparator extends TraceComparator 
{

    public SubTraceComparator(int elementSize, int elementsByRuleInTrace1, int elementsByRuleInTrace2) 
    {
        super(elementSize, elementsByRuleInTrace1, elementsByRuleInTrace2);
    }

    @Override
    public int compare(Trace rule1, Trace rule2) 
    {
        int comp = super.compare(rule1, rule2);
        
        int[] scores1 = ((SubTrace)rule1).getConstraintScore();
        int[] scores2 = ((SubTrace)rule2).getConstraintScore();
        
        int i = 0;
        
        // The loop length follows the first trace's score array.
        while (i < scores1.length && comp == 0) 
        {
            comp = scores1[i] - scores2[i];
            
            i++;
        }
        
        return comp;
    }
}

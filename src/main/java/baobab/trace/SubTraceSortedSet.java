/*
 * Sets up the base sorted set for sub-traces, with a comparator using the same elements-per-rule
 * on both sides and a coder told how many constraint scores each trace carries.
 */
package baobab.trace;

public class SubTraceSortedSet extends TraceSortedSet 
{
    public SubTraceSortedSet(String workDir, int elementSize, int elementsByRule, int maxNumberOfRules, int maxTransferNumberOfRules, int maxRAMNumberOfRules, int numberOfConstraints) 
    {
        super(workDir, elementSize, elementsByRule, maxNumberOfRules, maxTransferNumberOfRules, maxRAMNumberOfRules);
        
        setComparator(new SubTraceComparator(elementSize, elementsByRule, elementsByRule));
        setCoder(new SubTraceCoder(elementSize, elementsByRule, numberOfConstraints));
    }    
}

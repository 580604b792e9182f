/*
 * Collects complete strata of one fixed partition count in a TreeSet ordered by Strata.compareTo.
 * Strata that are incomplete or have a different partition count are refused. Iteration follows
 * that ordering.
 */
package baobab.bio.permutation.strata;

import java.util.Iterator;
import java.util.TreeSet;

public class StrataSortedSet {

    int strataNum;
    private TreeSet<Strata> strataPartitions;

    public StrataSortedSet(int strataNum) {
        this.strataNum = strataNum;
        this.strataPartitions = new TreeSet();
    }
    
    public boolean isEmpty() {
        if (size() == 0) return true;
        return false;
    }
    
    public int size() {
        return strataPartitions.size();
    }
    
    /**
     * Returns an iterator over the values of this strata partition.
     */
    public Iterator<Strata> getValues() {
        return strataPartitions.iterator();
    }
    
    
    /**
     * Returns false both for a rejected stratum and for one that compareTo rates 0 against a
     * stratum already held.
     */
    public boolean addStrata(Strata strata) {
        boolean result = false;
        // Both checks are needed; e.g. with strataNum 3 only a complete stratum holding two
        // positions is accepted.
        if ((strata.isComplete()) && 
            (strata.getNumberOfPartitions() == strataNum))
        {
            result = strataPartitions.add(strata);
        }
        return result;
    }
    
    public boolean contains(Strata strata) {
        return strataPartitions.contains(strata);
    }
    
    public String toString() {
        String result = "["+this.size()+"] => ";
        Iterator<Strata> it = getValues();
        while (it.hasNext()) {
            Strata strata = it.next();
            result += "("+strata+")";
            if (it.hasNext()) 
                result += " ; ";
        }
        return result;
    }
}

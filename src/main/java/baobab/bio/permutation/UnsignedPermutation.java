package baobab.bio.permutation;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class implementing unsigned permutation as used in
 * genome rearrangements.
 *
 */
public class UnsignedPermutation extends CycleGroup implements Permutation {
    
    private boolean isLinear;
    
    /**
     *  Maps original values to mapped values.
     *  Notice that these arrays contain one additional field - the
     *  first one, which is set to 0, since the first element of
     *  permutations is indexed as 1 (counting from 1, not from zero,
     *  as in usual arrays). Linear permutations have one more field
     *  at the end for the terminal element.
     */
    protected int[] mapFromOriginal;
    
    /**
     * Maps mapped values back to original values
     */
    protected int[] mapToOriginal;

    protected String[] mapIntToNames;
    protected int longestNameLength;
    
    protected Hashtable<String,Integer> mapNamesToInt;
    /**
     * This is the list that defines the permutation. Each element 
     * contains its value (+ or - indicates orientation)
     */
    protected int[] permutationList;
    
    /**
     * Each field contains the position in the permutationList that
     * corresponds to the given mapped value.
     */
    protected int[] positions;
    
    /**
     *  Points at positions starting with 1 (index 0 is unused)
     */
    protected Point[] points;
    protected TreeSet<Point> pointSet;
    
    // adjacency cycles get number 0, all other cycles
    // get their own numbers
    private int cycleNumber;
    /**
     * Numbers released by removed non-adjacency cycles, kept sorted so that addCycle reuses the
     * smallest free number first.
     */
    private TreeSet<Integer> freeCycleNumbers;
      
    public UnsignedPermutation(int[] permutationList) {
	this(permutationList, true);
    }

    public UnsignedPermutation(int[] permutationList, boolean isLinear) {
    	this(permutationList,
    			PermutationUtil.getIdentityPermutation(permutationList.length),isLinear);
    }

    /**
     * Creates unsigned permutation based on the transformation of
     * a permutation list <code>originList</code> into <code>targetList</code>.
     */
    public UnsignedPermutation(int[] originList, int[] targetList) {
	this(originList,targetList,true);
    }
    
    /**
     * Creates unsigned permutation based on the transformation of
     * a permutation list <code>originList</code> into <code>targetList</code>.
     */
    public UnsignedPermutation(int[] originList, int[] targetList, boolean isLinear) {
	// The constructors pass null to CycleGroup; cycles are registered later through addCycle.
	super(null);
    	setUpPermutation(originList,targetList,isLinear);
	setTrivialNameMap();
    }
    
    /**
     * Names are the decimal strings "1" to size(). The last one has the most digits, so it sets
     * longestNameLength. For example, size 12 gives a length of 2.
     */
    private void setTrivialNameMap() {
    	mapIntToNames = new String[size()+1];
    	mapIntToNames[0] = "ignore";
    	mapNamesToInt = new Hashtable<String, Integer>();
    	for (int i = 1; i <= size(); i++) {
    		String name = ""+i;
    		mapIntToNames[i] = name;
    		mapNamesToInt.put(name, new Integer(i));
    		if (i == size()) {
    			longestNameLength=name.length();
    		}
    	}
    }
    
    /**
     * activate must run before the analysis, which reads size(), positions and permutationList.
     */
    private void setUpPermutation(
    		int[] originList, int[] targetList, boolean isLinear) {
    	
    	this.isLinear = isLinear;
    	cycleNumber = 0;
        freeCycleNumbers = new TreeSet<Integer>();
    	
        int[] mapList = PermutationUtil.mapPermutation(originList,targetList);
        mapList = PermutationUtil.trunc(mapList,isLinear);
        
        activate(originList,targetList, mapList);
        analyzePointsAndCyclesUnsafe();        
    }
    
    /**
     * canonizeNames empties both vectors passed in. It also fills the name maps itself, so
     * setTrivialNameMap is not called here.
     */
    public UnsignedPermutation(Vector<String> origin,
    		Vector<String> target, boolean isLinear) {
    	super(null);
    	int[][] originAndTargetLists = canonizeNames(origin,target);
    	
    	setUpPermutation(originAndTargetLists[0],originAndTargetLists[1],isLinear);
    }
    
    /**
     * This method provides name mapping for synteny blocks and
     * similar elements, to obtain immediately the name of signed
     * element. 
     * @param origin
     * @param target
     */
    private int[][] canonizeNames(Vector<String> origin, Vector<String> target) {
	
    	// Ids 1..k are given in target order, only to names found in both lists. A name repeated
    	// in target gets one id. Target-only names are rejected, and origin-only names are skipped
    	// below. Example: origin [a,b,c] and target [c,x,a] give c=1 and a=2, originPerm [2,1] and
    	// targetPerm [1,2].
    	mapNamesToInt = new Hashtable<String, Integer>();
    	Vector<String> rejectedValues =new Vector<String>();
    	Vector<String> duplicatedValues =new Vector<String>();
    	
    	int id = 0;
    	
    	for (int i = 0; i <target.size(); i++) {
    		String value = target.get(i);
    		if (!rejectedValues.contains(value)) {
    			if (mapNamesToInt.containsKey(value)) {
    				duplicatedValues.add(value);
    			} else {
    				if (origin.contains(value)) {
    					id++;
    					mapNamesToInt.put(value,new Integer(id));
    				} else {
    					rejectedValues.add(value);
    				}
    			}
    		}
    	}

    	// create array to map ids to names, 0 position is reserved for ignore
    	int arrayLen=mapNamesToInt.size()+1;
    	mapIntToNames = new String[arrayLen];
    	mapIntToNames[0]="ignore";
    	// Both arrays hold exactly one entry per shared distinct name, so the two loops below fill
    	// them completely.
    	int[] originPerm = new int[mapNamesToInt.size()];
    	Vector<String> usedNames = new Vector<String>();
    	int ind = 0;
    	// remove(0) consumes the caller's vector; later copies of a name already used are dropped.
    	while (!origin.isEmpty()) {
    		String name = origin.remove(0);

    		if (!usedNames.contains(name)) {
    			if (mapNamesToInt.containsKey(name)) {
    				usedNames.add(name);
    				int value = mapNamesToInt.get(name).intValue();
    				if (name.length() > longestNameLength) {
    					longestNameLength = name.length();
    				}
    				mapIntToNames[value] = name;                    
    				originPerm[ind] = value;
    				ind++;
    			}
    		}
    	}

    	int[] targetPerm = new int[mapNamesToInt.size()];
    	usedNames.removeAllElements();
    	ind = 0;
    	while (!target.isEmpty()) {
    		String name = target.remove(0);
    		if (!usedNames.contains(name)) {
    			if (mapNamesToInt.containsKey(name)) {
    				usedNames.add(name);
    				int value = mapNamesToInt.get(name).intValue();
    				targetPerm[ind] = value;
    				ind++;
    			}
    		}
    	}

    	int[][] result = {originPerm, targetPerm};
    	return result;
    }
    
    /**
     * Fills the internal arrays of the permutation from the mapped
     * list (circular permutations are normalized first).
     * @param originList
     * @param targetList
     * @param mapList
     */
    private void activate(
    		int[] originList,
    		int[] targetList,
    		int[] mapList) {
    	
    	// One extra slot for the unused index 0, and for linear permutations one more for the
    	// terminal element. For example, 4 linear elements give arrays of length 6.
    	int expand = mapList.length+1;
    	
    	if (isLinear) {
    		expand++;
    	} else {
	        // Circular permutations are normalized before the arrays are filled.
	        int[][] normal = PermutationUtil.normalizeCircular(
	        		originList, targetList, mapList);
	        originList = normal[0];
	        targetList = normal[1];
	        mapList = normal[2];
    	}
        
        mapFromOriginal = new int[expand];
        mapToOriginal = new int[expand];
        permutationList = new int[expand];

        positions = new int[expand];
        
        mapFromOriginal[0] = 0;
        mapToOriginal[0] = 0;
        permutationList[0] = 0;
        positions[0] = 0;
        int i = 0;       
        for (i = 0; i < mapList.length; i++) {
        	int value = mapList[i];
            permutationList[i+1] = value;
            // positions is indexed by absolute mapped value, not by position.
            positions[Math.abs(value)] = (i+1);
            mapFromOriginal[Math.abs(originList[i])] = Math.abs(value);
            mapToOriginal[Math.abs(value)] = Math.abs(originList[i]);
        }
        // After the loop i equals the element count n. The terminal element n+1 is then fixed at
        // position n+1 and maps to itself.
        if (isLinear) {
	        i++;
	        mapFromOriginal[i] = i;
	        mapToOriginal[i] = i;
	        permutationList[i] = i;
	        positions[i] = i;
        }

    }
    
    /**
     * Returns <b>true</b> if the permutation is linear or
     * <b>false</b> if it is circular
     */
    public boolean isLinear() {
        return isLinear;
    }
    
    /**
     * Returns first point
     */
    public Point getStartPoint() {
        return points[1];
    }
    
    /**
     * Returns last point
     */
    public Point getEndPoint() {
        // A linear permutation of n elements has n+1 points, a circular one only n.
        if (isLinear) {
            return points[size()+1];
        } else {
            return points[size()];
        }
    }
    
    /**
     * Returns permutation itself
     */
    public Permutation getPermutation() {
        return this;
    }
    
    /**
     * Adjacency cycles always get number 0. A cycle that already carries a number takes it back
     * from the free set. Otherwise it gets the smallest free number, or the next new one.
     */
    protected void addCycle(Cycle cycle) {
        cycle.activate();
        
        // generic cycle creates cycle numbers
        int number = 0;
        if (!cycle.isAdjacency()) {
            if (cycle.getNumber() != 0) {
                number = cycle.getNumber();
                freeCycleNumbers.remove(new Integer(number));
            } else {
                // generic point, no prior number, assign new number
                if (freeCycleNumbers.isEmpty()) {
                    // new cycle
                    cycleNumber++;
                    number = cycleNumber;
                } else {
                    // select first free number from the rest
                    Integer first = freeCycleNumbers.first();
                    freeCycleNumbers.remove(first);
                    number = first.intValue();
                }
            }   
        }
        cycle.setNumber(number);
        super.addCycle(cycle);
    }
    
    /**
     * Frees the number for reuse by the next new cycle; adjacency number 0 is never freed.
     */
    protected void removeCycle(Cycle cycle) {
        if (!cycle.isAdjacency()) {
            freeCycleNumbers.add(new Integer(cycle.getNumber()));
        }
        super.removeCycle(cycle);
    }
    
    /**
     * Returns size of the permutation (number of elements)
     */
    public int size() {
        // Linear arrays carry index 0 and the terminal slot; circular arrays only index 0.
        if (isLinear) {
            return permutationList.length - 2;
        } else {
            return permutationList.length - 1;
        }
    }
    
    /**
     * Returns point object at given position (beginning at 1)
     * @param pos
     * @return
     */
    public Point getPointAt(int pos) {
    	
        // Positions 1..size()+1 are accepted. For a circular permutation, size()+1 wraps to point
        // 1, because its points array ends at size().
        if ((pos < 1)||(pos > (size()+1))) {
            return null;
        }
       
        if (!isLinear && pos == size()+1) {
            pos = 1;
        }
        
        return points[pos];
    }
    
    /*
     * helper, this method works with canonized representation, not with original representation
     * of the permutation
     */
    public int getMappedValueOf(int pos) {
        // Works on canonized values; position 0 yields 0.
        return permutationList[pos];
    }
    
    /**
     * Method returns value at given position of the permutation,
     * positions starts with 1
     */
    public int getValueOf(int pos) {
        // The sign of the mapped value is carried over to the original value.
        int value = permutationList[pos];
        int mappedValue = 0;
        mappedValue = mapToOriginal[Math.abs(value)];
        if (value < 0) {
            mappedValue = - mappedValue;
        }
        return mappedValue;
    }
    
    public int getLongestNameLength() {
    	return longestNameLength;
    }
    
    public String getNameOf(int pos) {
        int value = permutationList[pos];
        // The original value is used as the index into mapIntToNames.
        int originalValue = mapToOriginal[Math.abs(value)]; 
        return mapIntToNames[Math.abs(originalValue)];
    }
    
    /**
     * Method to establish, whether the element on the given position
     * is reverted
     */
    public boolean isRevertedAt(int pos) {
        // Unsigned elements carry no orientation.
        return false;
    }
    
    /**
     * Helper method
     */
    public int getPositionOf(int value) {
        // Takes an original value; its sign is ignored.
        int mappedValue = mapFromOriginal[Math.abs(value)];
        return  positions[Math.abs(mappedValue)];
    }
    
    /**
     * Helper method
     */
    public int getPositionOfMapped(int value) {
        return positions[Math.abs(value)];
    }
    
    /**
     * Method returns a new permutation with the given block reverted
     */
    public UnsignedPermutation revert(ReversalBlock block)
	throws PermutationException {
    	belongsToTheSamePermutationAs(block);
    	
        Point start = block.getStartPoint();
        Point end   = block.getEndPoint();
        
        return revert(start,end);
    }
    
    /**
     * Method returns a new permutation with the part between
     * the given points reverted
     */
    public UnsignedPermutation revert(Point start, Point end)
	throws PermutationException {
        belongsToTheSamePermutationAs(start);
        belongsToTheSamePermutationAs(end);
        
        return revert(start.getPosition(),end.getPosition());
    }
    
    /**
     * Method returns a new permutation with the part between
     * the given positions reverted, or null for invalid positions
     */
    public UnsignedPermutation revert(int start, int end) {
        // The order of the two positions does not matter. Out-of-range positions give null instead
        // of an exception.
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        
        if ((start < 1) || (end > size() + 1)) {
            return null;
        }
        
        int[] newPermutation = PermutationUtil.revertUnsigned(permutationList,start,end,isLinear());
        
        // The result keeps the linearity of this permutation and carries trivial names.
        return new UnsignedPermutation(newPermutation, isLinear());       
    }

    /**
     * Method performs reversal of permutation
     */
    public UnsignedPermutation revertToNewPermutation(Point start, Point end)
	throws PermutationException {
        belongsToTheSamePermutationAs(start);
        belongsToTheSamePermutationAs(end);
        
        int[] newPermutation = PermutationUtil.revertUnsigned(permutationList,start.getPosition(),end.getPosition(),isLinear());
        return new UnsignedPermutation(newPermutation, isLinear());
    }
    
    
    /**
     * Method performs transposition on unsigned permutation
     * and returns new UnsignedPermutation
     */
    public UnsignedPermutation transposeToNewPermutation(Point start,
							 Point middle,
							 Point end)
	throws PermutationException {
        belongsToTheSamePermutationAs(start);
        belongsToTheSamePermutationAs(middle);
        belongsToTheSamePermutationAs(end);
        
        return transposeToNewPermutation(start.getPosition(),
					 middle.getPosition(),
					 end.getPosition());
    }
    
    /**
     * Method performs transposition of permutation
     */
    public UnsignedPermutation transposeToNewPermutation(int start, int middle, int end) {
        // These three compare-and-swap steps sort the positions so that start <= middle <= end.
        // For example, (5,2,3) becomes (3,2,5), then (2,3,5).
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        
        if (start > middle) {
            int tmp = start;
            start = middle;
            middle = tmp;
        }
        
        if (middle > end) {
            int tmp = middle;
            middle = end;
            end = tmp;
        }
        
        if ((start < 1) || (end > size() + 1)) {
            return null;
        }
        
        int[] newPermutation = PermutationUtil.transpose(permutationList,start,middle,end,isLinear());
        return new UnsignedPermutation(newPermutation, isLinear());
        
    }
    
    public boolean isAdjacency() {
	return isSorted();
    }
    
    /**
     * Sorted means every adjacency forms its own cycle: n+1 cycles for a linear permutation, n for
     * a circular one.
     */
    public boolean isSorted() {    	 
        int expected = this.size();
        if (isLinear()) {
        	expected ++;
        }

        if (expected == getNumberOfCycles())
            return true;

        return false;
    }
    
    /**
     * An exception from the analysis is swallowed, so points and cycles may be only partly built.
     */
    private void analyzePointsAndCyclesUnsafe() {
        try {
        	analyzePointsAndCycles();
        } catch (PermutationException e) {
        }    	
    }
    
    
    /**
     * For each consecutive pair of mapped values (i, i+1), the point just after i is linked to the
     * point just before i+1. Point k lies before the element at position k. Value 0 sits at
     * position 0, so the first pair starts at point 1.
     */
    private void analyzePointsAndCycles() throws PermutationException {
        Vector<Cycle> cycleList = new Vector<Cycle>();
        
        pointSet = new TreeSet<Point>();
        int expand = size()+1;
        if (isLinear) {
        	expand++;
        }
        
        // create points with numbers corresponding naturally to positions (starting with 1) 
        // (0 skipped, because it is only empty point, which is present in permutation lists)
        points = new Point[expand];
        points[0] = null;
        for (int i = 1; i <= expand-1; i++) {
            Point p = new Point(this,i);
            points[i] = p;
            pointSet.add(p);
        }
        
        for (int i = 0; i <= expand-2; i++) {
            int pos1 = getPositionOfMapped(i)+1;
            int pos2 = getPositionOfMapped(i+1);
            Point start = points[pos1];
            Point end   = points[pos2];
            
            start.addNeighbor(end,true);
            
            Cycle    cycle1 = null;
            Cycle    cycle2 = null;
            
            CyclePartition partition1 = null;
            CyclePartition partition2 = null;
            
            if (start.getCyclePartition() != null) {
                partition1 = start.getCyclePartition();
                cycle1 = partition1.getCycle();
            }
            if (end.getCyclePartition() != null) {
                partition2 = end.getCyclePartition();
                cycle2 = partition2.getCycle();
            }
            
            // Each edge either extends the partition of the endpoint that already has one, or
            // merges two cycles, or closes a cycle, or starts a new one.
            if ((partition1 != null)&&(partition2 == null)) {
                partition1.add(end);
            } else if ((partition1 == null)&&(partition2 != null)) {
                partition2.add(start);
            } else if ((partition1 != null)&&(partition2 != null)) {
                if (cycle1 == cycle2) {
                    // closing the cycle
                } else {
                    // cycle2 is absorbed into cycle1, so it is dropped from the list to avoid
                    // registering it.
                    cycleList.remove(cycle2);
                    cycle1.join(cycle2);
                }
            } else {
                // new cycle
                cycle1 = new Cycle(this);
                partition1 = cycle1.getPartition(0);
                partition1.add(start);
                partition1.add(end);
                cycleList.add(cycle1);
            }
        }
        // Cycles are registered only after all joins, so each final cycle gets a number exactly
        // once.
        for (int i = 0; i<cycleList.size(); i++) {
            Cycle c = cycleList.get(i);
            addCycle(c);
        }
    }
    
    public Object clone() {
        // Copies mapped values at positions 1..size(); slot 0 and the terminal slot are rebuilt by
        // the constructor.
        int[] newPermutation = new int[size()];
        for (int i = 0; i < size(); i++) {
            newPermutation[i] = permutationList[i+1];
        }
        UnsignedPermutation clone = new UnsignedPermutation(newPermutation, isLinear());
        clone.mapIntToNames = mapIntToNames;
        clone.mapNamesToInt = mapNamesToInt;
        clone.longestNameLength = longestNameLength;
        return clone;
    }
    
    /**
     * Returns true, if the permutation is equal to given permutation
     */
    public boolean equals(UnsignedPermutation perm) {
        boolean eq = false;
        
        if (size() == perm.size()) {
            eq = true;
            for (int i=1;((i <= size())&&eq);i++) {
                eq = (getMappedValueOf(i) == perm.getMappedValueOf(i));
            }
        }
        
        return eq;
    }
    
    /**
     * Returns formatter for textual representation of
     * this instance of permutation.
     */
    public PermutationFormatter getFormatter() {
        return new PermutationFormatter(this);
    }
    
    /*
     * Returns string representation of the UnsignedPermutation, default method uses standard canonized
     * representation. Printing via formatters can be used to introduce other formats.
     */
    public String toString() {
        return getFormatter().getCanonizedString();
    }
    
    public String getData() {
    	return "Number of cycles: "+getNumberOfCycles()+"\n";
    }
}

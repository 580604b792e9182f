/*
 * Holds a signed permutation, linear or circular, as a breakpoint graph of points and cycles, and
 * applies reversals to it. Construction maps an origin order onto a target, given as integer
 * arrays or as name vectors numbered by canonizeNames. activate then fills the border-padded
 * permutationList, its inverse positions and the maps to and from original values.
 * analyzePointsAndCycles builds one Point per gap and groups the points into SignedCycle objects.
 * revert(int, int) changes this object in place, while revertToNewPermutation, clone and
 * isSafeReversal go through PermutationUtil and build a new object or a yes/no answer.
 */
package baobab.bio.permutation;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

public class SignedPermutation extends SignedCycleGroup implements Permutation {
	/**
	 * True for a linear permutation, whose arrays carry an extra fixed border element at the last
	 * index; false for a circular one.
	 */
	private boolean isLinear;
	
	/**
	 * Indexed by the absolute original value; holds the mapped value, negated when the element's
	 * sign differs between the origin and the mapped list.
	 */
	protected int[] mapFromOriginal;
	/**
	 * Inverse of mapFromOriginal: indexed by the absolute mapped value, it holds the signed
	 * original value.
	 */
	protected int[] mapToOriginal;
	
	protected String[] mapIntToNames;
	protected int longestNameLength;
	protected Hashtable<String, Integer> mapNamesToInt;
		
	/**
	 * Mapped values at positions 1..size(), with 0 at index 0 and, for linear permutations,
	 * size()+1 at the last index; revert negates and mirrors entries here in place.
	 */
	protected int[] permutationList;
	/**
	 * Inverse of permutationList by absolute value: positions[|v|] is the index of v, so
	 * positions[0] is 0.
	 */
	protected int[] positions;
	
	/**
	 * points[k] is the gap before position k, between positions k-1 and k; index 0 stays null.
	 */
	protected Point[] points;
	
	protected TreeSet<Point> pointSet;
	
	/**
	 * Highest cycle number handed out so far; released numbers below it sit in freeCycleNumbers
	 * until reused.
	 */
	private int cycleNumber;
	private TreeSet<Integer> freeCycleNumbers;
	
	public SignedPermutation(int[] permutationList) {
		this(PermutationUtil.trunc(permutationList, true), true);
	}
	
	public SignedPermutation(int[] permutationList, boolean isLinear) {		
		// Java evaluates the arguments left to right, so getIdentityPermutation receives the
		// length of the already truncated array, and that identity becomes the target.
		this(permutationList = PermutationUtil.trunc(permutationList, isLinear), PermutationUtil.getIdentityPermutation(permutationList.length), isLinear);
	}

	public SignedPermutation(int[] originList, int[] targetList) {
		this(originList, targetList, true);
	}

	public SignedPermutation(int[] originList, int[] targetList, boolean isLinear) {
		super(null);

		setUpPermutation(originList, targetList, isLinear);
		// The names are just the decimal strings of 1..size(), so getNameOf returns the digits of
		// the original value.
		setTrivialNameMap();
	}
	
	private void setTrivialNameMap() {
		this.mapIntToNames = new String[this.size() + 1];   // index 0 is not used
		mapIntToNames[0] = "ignore";
		mapNamesToInt = new Hashtable<String, Integer>();
		 
		for (int i = 1; i <= this.size(); i++) {
			String name = "" + i;
			mapIntToNames[i] = name;
			mapNamesToInt.put(name, new Integer(i));
				
			// The largest number has the longest decimal name, so recording the length only there
			// gives the maximum; with size 0 the loop is skipped and the length stays 0.
			if (i == this.size()) longestNameLength = name.length();
		}
	}
	
	private void setUpPermutation(int[] originList, int[] targetList, boolean isLinear) {
		this.isLinear = isLinear;
		
		cycleNumber = 0;
		freeCycleNumbers = new TreeSet<Integer>();

		int[] mapList = PermutationUtil.mapPermutation(originList, targetList);
		mapList = PermutationUtil.trunc(mapList, isLinear);
		activate(originList, targetList, mapList);
		// The cycle analysis reads permutationList and positions, so it has to run after activate.
		analyzePointsAndCyclesUnsafe();		
	}

	/**
	 * Creates permutation from 2 permutations given in 2 Vectors of strings.
	 * @param origin
	 * @param target
	 * @param isLinear
	 */
	public SignedPermutation(Vector<String> origin, Vector<String> target, boolean isLinear) {	
		super(null); 

		// Names come from canonizeNames here, which fills mapNamesToInt, mapIntToNames and
		// longestNameLength, so setTrivialNameMap is not called.
		int[][] originAndTargetLists = canonizeNames(origin, target);
		
		setUpPermutation(originAndTargetLists[0], originAndTargetLists[1], isLinear);
	}
	
	/**
	 * The method does:<br> 
	 * 1) numbers the names of the target (in their order) that also occur in the origin<br> 
	 * 2) fills the maps mapNamesToInt and mapIntToNames<br>
	 * 3) sets up origin and target permutations in the canonized (numbered) form<br> 
	 * 4) fills the longestNameLength field<br>
	 * Both vectors are emptied by this method.
	 * @param origin
	 * @param target
	 * @return - the first is origin permutation in the canonized form, the second - target permutation, also in the canonized form
	 */
	private int[][] canonizeNames(Vector<String> origin, Vector<String> target) {
		mapNamesToInt = new Hashtable<String, Integer>();
		
		Vector<String> rejectedValues = new Vector<String>();
		Vector<String> duplicatedValues = new Vector<String>();
		
        // initializing maps of names
		int id = 0;
		// Ids are handed out in target order to each unsigned name that the origin holds with
		// either sign. For example, target [a, -b, c] with origin [b, -a] gives a=1 and b=2, while
		// c is rejected.
		for (int i = 0; i < target.size(); i++) {
			String value = target.get(i);
			
			if (value.startsWith("-")) {
				value = value.substring(1);	
			}
			
			String revValue = "-" + value;
			
			// A name already rejected is skipped, and a repeated accepted name keeps the id it got
			// first.
			if (!rejectedValues.contains(value)) {
				if (mapNamesToInt.containsKey(value)) {
					duplicatedValues.add(value);
				} else if (!origin.contains(value) && !origin.contains(revValue)) {
					rejectedValues.add(value);
				} else {
					id++;
					mapNamesToInt.put(value, new Integer(id));
				}
			}
		}
		
		int arrayLen = mapNamesToInt.size() + 1;
		mapIntToNames = new String[arrayLen];   	// index 0 is not used
		mapIntToNames[0] = "ignore";     // this should never be used, put here just in case

		// setting origin permutation
		int[] originPerm = new int[mapNamesToInt.size()];
		Vector<String> usedNames = new Vector<String>();
		int ind = 0;
		// Every id's name occurs in the origin, so this loop fills each slot 1..id of
		// mapIntToNames and all of originPerm; for the example, originPerm becomes [2, -1].
		while (!origin.isEmpty()) {
			String name = origin.remove(0);
					
			boolean isReverted = false;
			if (name.startsWith("-")) {
				isReverted = true;
				name = name.substring(1);
			}
			
			if (!usedNames.contains(name) && mapNamesToInt.containsKey(name)) {   // ignoring duplicates and unknown names
				usedNames.add(name);
				int value = mapNamesToInt.get(name).intValue();
						
				if (name.length() > longestNameLength) {                // update longestNameLength if necessary
					longestNameLength = name.length();
				}
				
				mapIntToNames[value] = name;
				
				if (isReverted) {
					value = -value;
				}
				
				originPerm[ind] = value;
				ind++;
			}
		}
		
		// setting target permutation
		int[] targetPerm = new int[mapNamesToInt.size()];
		usedNames.removeAllElements();
		ind = 0;
		// For the example, targetPerm becomes [1, -2]; the sign is kept only on the number, and
		// the stored names are unsigned.
		while (!target.isEmpty()) {
			String name = target.remove(0);
			
			boolean isReverted = false;
			if (name.startsWith("-")) {
				isReverted = true;
				name = name.substring(1);
			}

			if (!usedNames.contains(name) && mapNamesToInt.containsKey(name)) {   // ignoring duplicates and unknown names
				usedNames.add(name);
				int value = mapNamesToInt.get(name).intValue();
				
				if (isReverted) {
					value = -value;
				}
				
				targetPerm[ind] = value;
				ind++;
			}
		}
		
		int[][] result = new int[2][];
		result[0] = originPerm;
		result[1] = targetPerm;
		
		return result;
	}
	
	/**
	 * Copies mapList into permutationList after the border slot and records, for each index, how
	 * the mapped value relates to the original value there; circular lists are first passed
	 * through PermutationUtil.normalizeCircular.
	 */
	private void activate(int[] originList, int[] targetList, int[] mapList) {
		int expand = mapList.length + 1;
		if (isLinear) ++expand;   // index 0 and, for linear permutations, the last index hold fixed border elements
		else {
			int[][] normal =  PermutationUtil.normalizeCircular(originList, targetList, mapList);
			originList =  normal[0];
			targetList =  normal[1];
			mapList =  normal[2];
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
            permutationList[i + 1] = value;
            positions[Math.abs(value)] = i + 1;

            // The mapping is negative when the mapped and original signs differ. For example,
            // original -4 at mapped value 3 gives mapFromOriginal[4] = -3 and mapToOriginal[3] =
            // -4.
            if ((((value >= 0) && (originList[i] < 0)) || 
            		(value < 0) && (originList[i] >= 0))) {
                mapFromOriginal[Math.abs(originList[i])] = - Math.abs(value);
                mapToOriginal[Math.abs(value)] = - Math.abs(originList[i]);
            } else {
                mapFromOriginal[Math.abs(originList[i])] = Math.abs(value);
                mapToOriginal[Math.abs(value)] = Math.abs(originList[i]);
            }
        }

		// After the loop, i equals mapList.length, so the increment reaches the last slot, which
		// holds its own index as the right border.
		if (isLinear) {
			i++;
			mapFromOriginal[i] = i;
			mapToOriginal[i] = i;
			permutationList[i] = i;
			positions[i] = i;
		}
	}

	public int getLongestNameLength() {
		return longestNameLength;
	}
	
	/**
	 * @return true if this permutation is linear, false - otherwise
	 */
	public boolean isLinear() {
		return isLinear;
	}
	
	public Point getStartPoint() {
		return this.points[1];
	}

	/**
	 * A linear permutation ends at gap size()+1; a circular one ends at gap size(), since its gap
	 * size()+1 is gap 1.
	 */
	public int getEndPointIndex() {
		int endIndex = this.size();
		if (this.isLinear()) endIndex++;
		
		return endIndex;
	}
	
	public Point getEndPoint() {
		return this.points[this.getEndPointIndex()];
	}
	
	public Permutation getPermutation() {
		return this;
	}

	/**
	 * The result is 0-based: element k holds the mapped value at position k+1, with no border
	 * entries.
	 */
	public int[] getMappedValues() {
		int[] mapped = new int[this.size()];
		
		for (int i = 1; i <= this.size(); i++) {
			mapped[i - 1] = this.getMappedValueOf(i);
		}
		
		return mapped;
	}
	
	/**
	 * Element k-1 holds the position of mapped value k, for k from 1 to size().
	 */
	public int[] getMappedPositions() {
		int[] mapped = new int[this.size()];
		
		for (int i = 1; i <= this.size(); i++) {
			mapped[i - 1] = this.getPositionOfMapped(i);
		}
				
		return mapped;
	}

	public int getMinimalReversalDistance() {
		// Points minus cycles. A sorted linear permutation of size 3 has 4 points and 4 cycles, so
		// the distance is 0; a circular one has size() points.
		return this.size() + (this.isLinear() ? 1 : 0) - this.getNumberOfCycles();
	}
	
	/*
	 * Calculates the signed reversal distance.
	 */
	public int getReversalDistance() {
		// Only the array is used here; the cycle data of this object plays no part in this
		// distance.
		int[] permTmp = PermutationUtil.trunc(this.permutationList, this.isLinear);

		return PermutationUtil.calculateSignedReversalDistance(permTmp, this.isLinear());
	}
	
	/*
	 * Add cycle. A non-adjacency cycle keeps its number if it has one, otherwise it gets
	 * the smallest free number or a new one; adjacencies get number 0.
	 */
	protected void addCycle(SignedCycle cycle) {
		// Example: with cycles numbered 1, 2 and 3, removing cycle 2 frees number 2, and the next
		// new non-adjacency cycle gets 2 while cycleNumber stays 3.
		cycle.activate();
		
		int number = 0;
		if (!cycle.isAdjacency()) {
			// A cycle taken out by removeCycle and added back keeps its number, because its number
			// is removed from the free set again here; revert relies on this.
			if (cycle.getNumber() != 0) {
				number = cycle.getNumber();
				freeCycleNumbers.remove(new Integer(number));
			} else {
				if (freeCycleNumbers.isEmpty()) { 
					this.cycleNumber++;
					number = this.cycleNumber;
				} else {
					Integer first = freeCycleNumbers.first();
					freeCycleNumbers.remove(first);
					number = first.intValue();
				}
			}
		}
		cycle.setNumber(number);
		
		super.addCycle(cycle);
	}
	
	/*
	 * Remove cycle.
	 */
	protected void removeCycle(SignedCycle cycle) {
		// Adjacency cycles carry number 0, which never enters the pool.
		if (!cycle.isAdjacency()) 
			freeCycleNumbers.add(new Integer(cycle.getNumber()));
		
		super.removeCycle(cycle);
	}
	
	/**
	 * The border slots are not counted: one at index 0, plus the last one for a linear
	 * permutation.
	 */
	public int size() {
		if (this.isLinear)
			return this.permutationList.length - 2;
		else return this.permutationList.length - 1;
	}
	
	public Point getPointAt(int pos) {
		// Valid gaps run from 1 to size()+1; any other value gives null.
		if ((pos < 1) || (pos > this.size() + 1)) return null;
		
		// In a circular permutation, the gap after the last element is the gap before the first.
		if (!this.isLinear && (pos == this.size() + 1)) 
			pos = 1;
	
		return this.points[pos];
	}
	
	public int getMappedValueOf(int pos) {
		return this.permutationList[pos];
	}

	/**
	 * Turns the stored mapped value back into the original value, combining both signs: mapped -3
	 * with mapToOriginal[3] = 5 yields -5, and with mapToOriginal[3] = -5 yields 5.
	 */
	public int getValueOf(int pos) {
		int value = this.permutationList[pos];
		int originalValue = this.mapToOriginal[Math.abs(value)];
		
		if (value < 0) {    // the point is reverted...
			originalValue = -originalValue;
		}
		
		return originalValue;
	}
	
	public String getNameOf(int pos) {
		int value = this.permutationList[pos];
		// Signs are dropped, so a reverted element has the same name.
		int originalValue = this.mapToOriginal[Math.abs(value)];
		return this.mapIntToNames[Math.abs(originalValue)];
	}
	
	public String[] getIntToNamesMap() {
		return this.mapIntToNames;
	}

	/**
	 * True when exactly one of the two signs, the mapped value's or the stored original's, is
	 * negative.
	 */
	public boolean isRevertedAt(int pos) {
		int value = this.permutationList[pos];
		
		boolean isReverted = this.mapToOriginal[Math.abs(value)] < 0;
		
		if (value < 0) {    // the point is reverted...
			isReverted = !isReverted;
		}
		
		return isReverted;
	}
	
	public int getPositionOf(int value) {
		// Goes from original value to mapped value to index, ignoring the sign of each.
		int mappedValue = this.mapFromOriginal[Math.abs(value)];
        return this.positions[Math.abs(mappedValue)];
	}
	
	public int getPositionOfMapped(int value) {
		return this.positions[Math.abs(value)];
	}
	
	/**
	 * @param block
	 * @return - this permutation, reverted in place
	 * @throws PermutationException -
	 */
	public SignedPermutation revert(ReversalBlock block) throws PermutationException {
		this.belongsToTheSamePermutationAs(block);
		
		Point start = block.getStartPoint();
		Point end = block.getEndPoint();
		
		return this.revert(start, end);
	}
	
	public SignedPermutation revert(Point start, Point end) throws PermutationException {
		this.belongsToTheSamePermutationAs(start);
		this.belongsToTheSamePermutationAs(end);
	
		return this.revert(start.getPosition(), end.getPosition());
	}
	
	/**
	 * Reverses in place the elements between gaps start and end, that is positions start..end-1,
	 * and returns null when a gap lies outside 1..size()+1. For example, revert(2, 4) on linear
	 * [0, 1, 2, 3, 4] gives [0, 1, -3, -2, 4].
	 */
	public SignedPermutation revert(int start, int end) {
		if (start > end) { int tmp = start; start = end; end = tmp; }
		
		if ((start < 1) || (end > this.size() + 1)) return null;
		
		Point startPoint = this.getPointAt(start);
		Point endPoint = this.getPointAt(end);

		// Inner gap i trades places with gap end-(i-start); a middle gap whose mirror is itself is
		// paired with itself.
		int m = (start + end) / 2;
		
		// reverting the cycles of the points inside the reversed block
		for (int i = start + 1; i <= m; ) {
			int newPosition = end - (i - start);
			
			if (i <= newPosition) {
				Point p = this.points[i];
				Point rp = this.points[newPosition];
	
				SignedCycle c = (SignedCycle)p.getCycle();
				SignedCycle rc = (SignedCycle)rp.getCycle();

				// The points leave the TreeSet before their cycle data changes and return
				// afterwards, because a TreeSet does not reorder an element changed in place; the
				// cycles leave and rejoin the group the same way.
				this.pointSet.remove(p); this.pointSet.remove(rp);
				this.removeCycle(c);
				
				if (c == rc) {
					c.revert(p, rp);	
				} 
				else {
					// With two different cycles, each point gets its new gap number: p moves to
					// newPosition and rp to i.
					this.removeCycle(rc);
					c.revert(p, newPosition);
					rc.revert(rp, i);
					
					this.addCycle(rc);
				}
				
				this.pointSet.add(p); this.pointSet.add(rp);
				this.addCycle(c);	
			}
			++i;
		}

		// splitting or joining the cycles at the block borders
		SignedCycle sc = (SignedCycle)startPoint.getCycle();
		SignedCycle ec = (SignedCycle)endPoint.getCycle();
		
		boolean rebuildCycle = false;
		if ((sc == ec) && (startPoint.getCyclePartition() != endPoint.getCyclePartition())) {
			this.removeCycle(sc);
			SignedCycle[] newCycles = (SignedCycle[])sc.split(startPoint, endPoint);
			this.addCycle(newCycles[0]);
			this.addCycle(newCycles[1]);
		} else
		if (sc != ec) {
			this.removeCycle(sc); this.removeCycle(ec);
			// The larger cycle absorbs the other and is re-registered with its number; the other
			// cycle's number stays in freeCycleNumbers from removeCycle.
			if (sc.getPoints().size() >= ec.getPoints().size()) {
				sc.join(startPoint, endPoint);
				this.addCycle(sc);
			} else {
				ec.join(startPoint, endPoint);
				this.addCycle(ec);
			}
		} else rebuildCycle = true;
		
		//reverting permutational array
		for (int i = start; i <= m; ) {
			// ri mirrors i within positions start..end-1; each pair swaps with both values
			// negated, and when i equals ri the middle element is only negated.
			int ri = end - 1 - (i - start);
			
			if (i <= ri) {
				int v = this.permutationList[i];
				int rv = this.permutationList[ri];
				
				this.permutationList[i] = -rv;
				this.positions[Math.abs(rv)] = i;
				
				if (i < ri) {
					this.permutationList[ri] = -v;
					this.positions[Math.abs(v)] = ri;

					// This holds whenever i < ri, so the points at gaps i+1 and ri trade array
					// slots, matching the mirror pairing of the first loop.
					if (i < ri + 1) {
						Point tmp = this.points[i + 1];
						this.points[i + 1] = this.points[ri];
						this.points[ri] = tmp;
					}
				}
			}
			++i;
		}
	
		// Rebuilding waits until here so that it sees the reversed permutationList and points.
		if (rebuildCycle) {
			sc.rebuildCycle();
			this.changeCycleOrientation(sc);
		}
		
		return this;
	}	
	
	/*
	 * Here we create new permutation via reversing.
	 */
	public SignedPermutation revertToNewPermutation(Point start, Point end) throws PermutationException {
		this.belongsToTheSamePermutationAs(start);
		this.belongsToTheSamePermutationAs(end);
		
		// The new object is built from mapped values, so it gets the names "1".."size()" instead
		// of this permutation's names.
		int[] newPermutation = PermutationUtil.revertSigned(this.permutationList, start.getPosition(), end.getPosition(), this.isLinear());
		
		return new SignedPermutation(newPermutation, this.isLinear());
	}
	
	public SignedPermutation revertToNewPermutation(int start, int end) {
		int[] newPermutation = PermutationUtil.revertSigned(this.permutationList, start, end, this.isLinear());
		
		return new SignedPermutation(newPermutation, this.isLinear());
	}
	
	public boolean isAdjacency() {
		return this.isSorted();
	}
	
	public boolean isSorted() {
		// Sorted means every point is a cycle of its own: size()+1 points when linear, size() when
		// circular.
		int expected = this.size();
		if (this.isLinear()) expected++;
 		
		if (expected == this.getNumberOfCycles())     // number of cycles is equal to the number of points
			return true;
		else return false;
	}
	
	/**
	 * @param reversal
	 * @return true if no hurdles are created as a result of the reversal, false - otherwise
	 * @throws PermutationException -
	 */
	boolean isSafeReversal(ReversalBlock reversal) throws PermutationException {
		this.belongsToTheSamePermutationAs(reversal);
		int start = reversal.getStartPoint().getPosition();
		int end = reversal.getEndPoint().getPosition();
		
		// The reversal is tried on the array that revertSigned returns; the cycles of this object
		// are not touched.
		int[] permTmp = PermutationUtil.revertSigned(this.permutationList, start, end, this.isLinear());
		boolean hasCreatedHurdle = PermutationUtil.containsUnorientedComponent(permTmp, this.isLinear());

		return !hasCreatedHurdle;
	}
	
	/**
	 * @param start
	 * @param end
	 * @return true if no hurdles are created as a result of the reversal, false - otherwise
	 */
	boolean isSafeReversal(int start, int end) {
		if (start > end) { int tmp = start; start = end; end = tmp; }
		
		int[] permTmp = PermutationUtil.revertSigned(this.permutationList, start, end, this.isLinear());
		boolean hasCreatedHurdle = PermutationUtil.containsUnorientedComponent(permTmp, this.isLinear());

		return !hasCreatedHurdle;
	}
	
	/**
	 * Constructors call this wrapper so that they need not declare PermutationException; an
	 * exception ends the analysis and is not passed on.
	 */
	private void analyzePointsAndCyclesUnsafe() {
		try {
			this.analyzePointsAndCycles();
		} catch (PermutationException exc) {
		}
	}
	
	/**
	 * Builds one Point per gap, then, for each pair of mapped values k and k+1, links the right
	 * end of k to the left end of k+1, growing, joining or starting cycles; cycles are numbered
	 * through addCycle only at the end, so merged cycles never take a number.
	 */
	private void analyzePointsAndCycles() throws PermutationException {
		Vector cycleList = new Vector<SignedCycle>();
				
		this.pointSet = new TreeSet<Point>();
		
		SignedCycle cycle1;
		SignedCycle cycle2;
		
		CyclePartition partition1;
		CyclePartition partition2;
		
		// constructing the points
		int expand = this.size() + 1;
		if (this.isLinear) ++expand;
		this.points = new Point[expand];
		this.points[0] = null;

		for (int i = 1; i <= expand - 1; i++) {
			Point p = new Point(this, i);
			this.points[i] = p;
			this.pointSet.add(p);
		}
		
		// Example, linear [0, -1, 2, 3]: k=0 links gaps 1 and 2, k=1 links them again within that
		// cycle, and k=2 links gap 3 to itself, giving 2 cycles for 3 points and a minimal
		// distance of 1.
		for (int i = 0; i <= expand - 2; i++) {
			int pos1 = this.getPositionOfMapped(i);
			int value1 = this.getMappedValueOf(pos1);
			
			int pos2 = this.getPositionOfMapped(i + 1);
			int value2 = this.getMappedValueOf(pos2);
			
			boolean isOriented = false;
			// Opposite signs make the link oriented, and its two gaps then go in different
			// partitions of the cycle; otherwise they share a partition.
			if (((value1 >= 0) && (value2 < 0)) || ((value2 >= 0) && (value1 < 0)))
				isOriented = true;

			// A positive value's right end is the gap after it and a negative value's the gap
			// before it; for the next value's left end it is the reverse.
			if (value1 >= 0) ++pos1;
			Point start = points[pos1]; 
			if (value2 < 0) ++pos2;
			Point end = points[pos2];
			start.addNeighbor(end, true);
			
			cycle1 = null;
			cycle2 = null;
			partition1 = null;
			partition2 = null;

			if (start.getCyclePartition() != null) {
				partition1 = start.getCyclePartition();
				cycle1 = (SignedCycle)partition1.getCycle();
			}
			if (end.getCyclePartition() != null) {
				partition2 = end.getCyclePartition();
				cycle2 = (SignedCycle)partition2.getCycle();
			}
			
			if (partition1 != null && partition2 == null) {
				if (isOriented) {
					partition2 = cycle1.getPartition(1 - partition1.getId());
					partition2.add(end);
				} else {
					partition1.add(end);
				}
			} else 
			if (partition1 == null && partition2 != null) {
				if (isOriented) {
					partition1 = cycle2.getPartition(1 - partition2.getId());
					partition1.add(start);
				} else {
					partition2.add(start);
				}
			} else 
			if (partition1 != null && partition2 != null) {
				// Two different cycles merge into cycle1, and an oriented link flips cycle2's
				// partition id so that the sides line up.
				if (cycle1 != cycle2) {
					cycleList.remove(cycle2);
										
					int partition2Id = partition2.getId();
					if (isOriented) {
						partition2Id = 1 - partition2Id;
					}
					cycle1.join(partition1.getId(), cycle2, partition2Id);
				}
			} else {
				cycle1 = new SignedCycle(this);
				
				partition1 = cycle1.getPartition(0);
				partition1.add(start);
				
				if (isOriented) {
					partition2 = cycle1.getPartition(1);
					partition2.add(end);  
				} else {
					partition1.add(end);
				}
				
				cycleList.add(cycle1);
			}	
		}
		
		for (int i = 0; i < cycleList.size(); i++) {
			SignedCycle c = (SignedCycle)cycleList.get(i);
			this.addCycle(c);
			
		}
	}
	
	public SignedPermutationReversalFilter getReversalFilter() {
		return new SignedPermutationReversalFilter(this);
	}
		
	public Object clone() {
		// The copy is rebuilt from the mapped values, so this permutation's names are not carried
		// over.
		return new SignedPermutation(PermutationUtil.trunc(this.permutationList, this.isLinear()), this.isLinear());
	}
	
	/**
	 * Compares mapped values position by position only, ignoring isLinear and names; it overloads
	 * rather than overrides Object.equals.
	 */
	public boolean equals(SignedPermutation perm) {
		boolean eq = false;
		
		if (this.size() == perm.size()) {
			eq = true;
			for (int i = 1; (i <= this.size()) && eq; i++) {
				eq = (this.getMappedValueOf(i) == perm.getMappedValueOf(i));
			}
		}
		
		return eq;
	}

	public PermutationFormatter getFormatter() {
		return new PermutationFormatter(this);
	}
	
	public String toString() {
		return this.getFormatter().getCanonizedString();
	}
	
	public String getData() {
		return "Number of cycles: " + getNumberOfCycles() + "\n";
	}
}

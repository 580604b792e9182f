/*
 * Models a signed permutation, obtained by mapping an origin ordering onto a target ordering, as a
 * breakpoint graph: points sit between consecutive elements and are grouped into cycles held by
 * the SignedBPGraphCycleGroup superclass. Every constructor reaches setUpPermutation, which fills
 * 1-based arrays (a leading 0 and, when linear, a trailing n+1) and then builds the points and
 * their cycles. Names, optional weights and collapse descriptors travel alongside the integers;
 * they come from canonizeNames for string input and from setTrivialNameMap for integer input.
 * revert changes this graph in place and keeps arrays, points and cycles in step.
 * revertToNewPermutation and collapse return new graphs, and a collapsed graph keeps a link back
 * to its source.
 */
package baobab.bio.permutation;

import baobab.util.Util;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
* PermutationBPGraph deals with the permutations between a set of cycles on
* immutable points.
**/

public class SignedPermutationBPGraph extends SignedBPGraphCycleGroup implements PermutationBPGraph {

    /**
     * When true, the arrays get a trailing sentinel n+1 and there is one extra point, so size()
     * subtracts 2 from the array length instead of 1.
     */
    private boolean isLinear;

    // tells the position + sign of an element i in the original
    // permutation.
    protected int[] mapFromOriginal;

    // tells the position of an element i in the original
    // permutation.
    protected int[] mapToOriginal;

    // tells the sign of an element in the origin permutation.
    protected boolean[] signs;

    // tells the sign of an element in the target permutation.
    protected boolean[] targetSigns;

    // weight of each marker.
    protected double[] weightMap;
    /**
     * A negative value means the sum has not been computed yet; getTotalWeight fills it on first
     * use.
     */
    double totalWeight = -1;

    // the array that contains the match between an integer and a String
    protected String[] mapIntToNames;
    // longest name.
    protected int longestNameLength;
    // the reverted map.
    protected Hashtable<String, Integer> mapNamesToInt;

    /*
     permutationList contains the permutation that the bpgraph represents.
     The first value always equals zero. (for convenience) */
    protected int[] permutationList;

    /*
     positions is an array of positions. It indicates at which
     position should be each element (in positive value).
     */
    protected int[] positions;

    /* contains all the points */
    protected BPGraphPoint[] points;

    /**
     * Holds the same BPGraphPoint objects as points; revert takes each moved point out and puts it
     * back, so the set's ordering stays valid.
     */
    protected TreeSet<BPGraphPoint> pointSet;

    /**
     * Maps a collapsed block name to {origin sign, comma-separated signed member names}; it stays
     * null unless collapse or clone sets it.
     */
    protected Hashtable<String, String[]> signedDescriptor;
    /**
     * Maps a collapsed block name to the sorted names of its members.
     */
    protected Hashtable<String, TreeSet<String>> sortedUnsignedDescriptor;
    /**
     * Set only by collapse, on the graph it returns; getNotCollapsed falls back to this when it is
     * null.
     */
    protected SignedPermutationBPGraph notCollapsed = null;

    /**
     * Linear graph whose target is the identity; the list is passed through PermutationUtil.trunc
     * before it is mapped.
     */
    public SignedPermutationBPGraph(int[] permutationList) {
        this(PermutationUtil.trunc(permutationList, true), true);
    }

    public SignedPermutationBPGraph(int[] permutationList, double[] weights) {
        this(PermutationUtil.trunc(permutationList, true), true, weights);
    }

    /**
     * The assignment inside the argument list runs before the identity permutation is built,
     * because Java evaluates arguments left to right, so the identity gets the truncated length.
     */
    public SignedPermutationBPGraph(int[] permutationList, boolean isLinear, double[] weights) {
        this(
                permutationList = PermutationUtil.trunc(permutationList, isLinear),
                PermutationUtil.getIdentityPermutation(permutationList.length),
                isLinear,
                weights);
    }

    /**
     * Same as the weighted form, with weightMap left null so each element counts as 1.
     */
    public SignedPermutationBPGraph(int[] permutationList, boolean isLinear) {
        this(
                permutationList = PermutationUtil.trunc(permutationList, isLinear),
                PermutationUtil.getIdentityPermutation(permutationList.length),
                isLinear,
                null);
    }

    public SignedPermutationBPGraph(int[] originList, int[] targetList) {
        this(originList, targetList, true, null);
    }

    /**
     * Unlike the string constructors, this one derives display names from integers through
     * setTrivialNameMap, which needs mapToOriginal and so must run after setUpPermutation.
     */
    public SignedPermutationBPGraph(int[] originList, int[] targetList, boolean isLinear) {
        super(null);
        setUpPermutation(originList, targetList, isLinear);
        weightMap = null;
        setTrivialNameMap();
    }

    public SignedPermutationBPGraph(int[] originList, int[] targetList, boolean isLinear, double[] weightList) {
        super(null);
        setUpPermutation(originList, targetList, isLinear);
        weightMap = weightList;
        setTrivialNameMap();
    }

    /**
     * canonizeNames fills the name maps, and weightMap is null here. It removes elements from both
     * vectors, so the caller's origin and target are empty afterwards.
     */
    public SignedPermutationBPGraph(Vector<String> origin, Vector<String> target, boolean isLinear) {
        super(null);
        int[][] originAndTargetLists = canonizeNames(
                origin,
                target,
                null);

        setUpPermutation(originAndTargetLists[0], originAndTargetLists[1], isLinear);
    }

    /**
     * Weights are read from weightList at the target indices of accepted names; origin and target
     * are emptied the same way as in the unweighted form.
     */
    public SignedPermutationBPGraph(Vector<String> origin, Vector<String> target, boolean isLinear, Vector<Double> weightList) {
        super(null);
        int[][] originAndTargetLists = canonizeNames(
                origin,
                target,
                weightList);

        setUpPermutation(originAndTargetLists[0], originAndTargetLists[1], isLinear);
    }

    /**
     * Each mapped value i gets a name. The code looks up the value at i's position, maps it back
     * to the original element with its sign, and formats it with span digits (span is 2 when
     * size() is 12). The name-to-int table is filled in the same pass.
     */
    private void setTrivialNameMap() {
        int span = (size() + "").length();
        mapIntToNames = new String[size() + 1];
        mapIntToNames[0] = "ignore";
        mapNamesToInt = new Hashtable<String, Integer>();
        for (int i = 1; i <= size(); i++) {
            // positions[|v|] is the position of v, so the value read here always has absolute
            // value i.
            int value = permutationList[getPositionOfMapped(i)];
            int originalValue = mapToOriginal[Math.abs(value)];
            if (value < 0)
                originalValue = -originalValue;
            String name = Util.intToUnsignedFormattedString(originalValue, span);
            mapIntToNames[i] = name;
            mapNamesToInt.put(name, new Integer(i));
            
            // Only the element whose mapped value is +/-size() sets the longest name length.
            if (Math.abs(value) == size()) {
                longestNameLength = name.length();
            }
        }
        // The original-element maps are dropped once names exist, so later code in this class must
        // not read them on graphs built from integers.
        mapFromOriginal = null;
        mapToOriginal = null;
    }

    /**
     * Stores references without copying; clone relies on this to share the name tables, weights
     * and descriptors with the new graph.
     */
    void setNamesAndSignsAndWeights(
            String[] mapIntToNames,
            Hashtable<String, Integer> mapNamesToInt,
            int longestNameLength,
            boolean[] signs,
            boolean[] targetSigns,
            double[] weights,
            Hashtable<String, String[]> signedDescriptor,
            Hashtable<String, TreeSet<String>> sortedUnsignedDescriptor) {

        this.mapIntToNames = mapIntToNames;
        this.mapNamesToInt = mapNamesToInt;
        this.longestNameLength = longestNameLength;
        this.signs = signs;
        this.targetSigns = targetSigns;
        weightMap = weights;
        this.signedDescriptor = signedDescriptor;
        this.sortedUnsignedDescriptor = sortedUnsignedDescriptor;
    }

    /**
     * The sum runs over every weightMap entry, including index 0, which canonizeNames sets to 0.
     * Without weights each element counts 1, so the total is size().
     */
    private void calculateTotalWeight() {
        if (weightMap != null) {
            totalWeight = 0;
            for (int i = 0; i < weightMap.length; i++) {
                totalWeight += weightMap[i];
            }
        } else {
            totalWeight = size();
        }
    }

    public double getTotalWeight() {
        if (totalWeight < 0) {
            calculateTotalWeight();
        }
        return totalWeight;
    }

    public double[] getWeightMap() {
        return weightMap;
    }

    /**
     * An unknown name makes the Integer lookup null, and unboxing it throws NullPointerException;
     * a null weightMap throws as well.
     */
    public double getWeightOf(String name) {
        int value = mapNamesToInt.get(name);
        return weightMap[value];
    }

    /**
     * The interval is half-open [startPos, endPos). An empty interval divides 0.0 by 0 and gives
     * NaN.
     */
    public double getAverageWeightOfInterval(int startPos, int endPos) {
        if (weightMap == null) {
            return 1d;
        }
        int numberOfElements = (endPos - startPos);
        double weightSum = getWeightOfInterval(startPos, endPos);
        return weightSum/numberOfElements;
    }

    /**
     * Positions are 1-based and the element at endPos is excluded. Weights are indexed by the
     * absolute mapped value, so an element's sign does not change its weight.
     */
    public double getWeightOfInterval(int startPos, int endPos) {
        if (weightMap == null) {
            return (endPos - startPos);
        }

        double weightSum = 0;
        for (int i = startPos; i < endPos; i++) {
            int value = Math.abs(permutationList[i]);
            weightSum += weightMap[value];
        }
        return weightSum;
    }

    /**
     * Find the middle of an interval.
     * The given double array dist is filled with two values :
     * dist[0] = preceding middleWeight.
     * dist[1] = following middleWeight.
     */
    public int getMiddleOfInterval(int startPos, int endPos, double[] dist) {
        // Unweighted case, by count: start 1 and end 6 give 5 elements, m = 2, dist = {2, 3}, and
        // the result is 3.
        if (weightMap == null) {
            int numberOfElements = (endPos - startPos);
            int m = numberOfElements/2;
            dist[0] = m;
            dist[1] = numberOfElements-m;
            return startPos+m;
        }
        double weightSum = getTotalWeight();
        // The cached total is reused only when the interval covers every position from 1 to the
        // last point index; any narrower range is summed directly.
        if (startPos > 1 || endPos < getLastPointIndex()+1) {
            weightSum = getWeightOfInterval(startPos, endPos);
        }
        double med = weightSum/2;
        double previousCandWeight = 0;
        double candWeight = 0;
        int middlePos = startPos-1;
        int value;
        // The loop stops at the first element whose running sum reaches half the weight;
        // previousCandWeight keeps the sum before that element.
        for (int i = startPos; i < endPos && candWeight < med; i++) {
            value = Math.abs(permutationList[i]);
            middlePos = i;
            previousCandWeight = candWeight;
            candWeight += weightMap[value];
        }
        dist[0] = candWeight;
        // Keeps whichever cut is closer to half. For weights 1, 3, 1 on [1,4), half is 2.5 and the
        // sums are 1 then 4; the distances are equal, so the later cut stays and the result is
        // position 3 with dist {4, 1}.
        if (Math.abs(candWeight-med) > Math.abs(previousCandWeight-med)) {
            middlePos--;
            dist[0] = previousCandWeight;
        }
        dist[1] = weightSum - dist[0];

        // middlePos is the last element counted in dist[0], so the middle point follows it.
        return middlePos+1;
    }

    /**
     * The order matters: isLinear must be set before activate, because activate and
     * analyzePointsAndCycles size their arrays from it.
     */
    private void setUpPermutation(int[] originList, int[] targetList, boolean isLinear) {
        this.isLinear = isLinear;
        int[] mapList = PermutationUtil.mapPermutation(originList, targetList);
        mapList = PermutationUtil.trunc(
                mapList,
                isLinear);
        activate(originList, targetList, mapList);
        analyzePointsAndCyclesUnsafe();
    }

    /**
     * Ids are given in target order to target names that also appear in origin, with either sign,
     * so the target becomes the increasing sequence 1..k. For origin [a, -b, c] and target [b, a],
     * b gets 1 and a gets 2. The result is origin {2, -1} and target {1, 2}, and c is dropped
     * because the target lacks it.
     */
    private int[][] canonizeNames(
            Vector<String> origin,
            Vector<String> target,
            Vector<Double> weightList) {
        mapNamesToInt = new Hashtable<String, Integer>();
        // just to make sure there isn't any name repeated.
        Vector<String> rejectedValues = new Vector<String>();
        Vector<String> duplicatedValues = new Vector<String>();

        Vector<Double> selectedWeights = null;
        if (weightList != null) {
            selectedWeights = new Vector<Double>();
        }

        int id = 0;
        for (int i = 0; i < target.size(); i++) {
            String value = target.get(i);
            String revValue;
            // Signs are stripped before lookup, so "-x" and "x" count as the same name.
            if (value.startsWith("-")) {
                value = value.substring(1);
            }
            revValue = "-" + value;
            if (!rejectedValues.contains(value)) {
                // A name seen a second time in target is set aside and keeps its first id.
                if (mapNamesToInt.containsKey(value)) {
                    duplicatedValues.add(value);
                } else if (!origin.contains(value) && !origin.contains(revValue)) {
                    rejectedValues.add(value);
                } else {
                    id++;
                    mapNamesToInt.put(value, new Integer(id));
                    if (weightList != null) {
                        selectedWeights.add(weightList.get(i));
                    }
                }
            }
        }
        int arrayLen = mapNamesToInt.size() + 1;
        mapIntToNames = new String[arrayLen];
        mapIntToNames[0] = "ignore";

        int[] originPerm = new int[mapNamesToInt.size()];
        Vector<String> usedNames = new Vector<String>();

        String name;
        int ind = 0;

        boolean isReverted;

        // Slot 0 belongs to the sentinel element, so the array has one more entry than there are
        // names.
        if (weightList != null) {
            weightMap = new double[mapNamesToInt.size() + 1];
            weightMap[0] = 0;
        } else {
            weightMap = null;
        }
        // Removing from the front consumes the caller's vector. Later occurrences of a name are
        // skipped through usedNames, and names without an id are ignored.
        while (!origin.isEmpty()) {
            name = origin.remove(0);
            isReverted = false;
            if (name.startsWith("-")) {
                isReverted = true;
                name = name.substring(1);
            }
            if (!usedNames.contains(name) && mapNamesToInt.containsKey(name)) {
                usedNames.add(name);
                int value = mapNamesToInt.get(name).intValue();
                if (selectedWeights != null) {
                    weightMap[value] = selectedWeights.remove(0).doubleValue();
                }

                // The longest name is measured only over names that reach the permutation.
                if (name.length() > longestNameLength) {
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

        int[] targetPerm = new int[mapNamesToInt.size()];
        usedNames.removeAllElements();
        ind = 0;
        // Same filtering as the origin pass. Every id came from a target name, so targetPerm is
        // filled completely.
        while (!target.isEmpty()) {
            name = target.remove(0);
            isReverted = false;
            if (name.startsWith("-")) {
                isReverted = true;
                name = name.substring(1);
            }

            if (!usedNames.contains(name) && mapNamesToInt.containsKey(name)) {
                usedNames.add(name);
                int value = mapNamesToInt.get(name).intValue();
                if (isReverted) {
                    value = -value;
                }
                targetPerm[ind] = value;
                ind++;
            }
        }
        int[][] result = {originPerm, targetPerm};
        return result;
    }

    /**
     * Fills permutationList with mapList at 1-based positions and positions with its inverse. For
     * linear mapList {2, -1}, permutationList is {0, 2, -1, 3} and positions[1] = 2, positions[2]
     * = 1, positions[3] = 3.
     */
    private void activate(int[] originList, int[] targetList, int[] mapList) {
        // adds a zero value at the beginning, and one more value at the end when linear.
        int expand = mapList.length + 1;
        if (isLinear) {
            expand++;
        } else {
            // normalize if the graph is Circular.
            int[][] normal = PermutationUtil.normalizeCircular(originList, targetList, mapList);
            // In the circular case all three lists are replaced by the output of
            // PermutationUtil.normalizeCircular before any array is filled.
            originList = normal[0];
            targetList = normal[1];
            mapList = normal[2];
        }

        // This function activate will not check anything, but just set up
        // MapFromOriginal, Positions, signs and permutationList

        mapFromOriginal = new int[expand];
        mapToOriginal = new int[expand];
        permutationList = new int[expand];
        positions = new int[expand];
        signs = new boolean[expand];
        targetSigns = new boolean[expand];

        // Index 0 is a sentinel element 0 with positive sign in every array, so lookups of pos - 1
        // from position 1 stay in range.
        mapFromOriginal[0] = 0;
        mapToOriginal[0] = 0;
        permutationList[0] = 0;
        positions[0] = 0;
        signs[0] = true;
        targetSigns[0] = true;

        int i = 0;
        for (i = 0; i < originList.length; i++) {
            int value = mapList[i];
            permutationList[i + 1] = value;
            positions[Math.abs(value)] = i + 1;
            // The original-element maps carry a minus sign when the origin element and its mapped
            // value have opposite signs.
            if (value >= 0 && originList[i] < 0 || value < 0 && originList[i] >= 0) {
                mapFromOriginal[Math.abs(originList[i])] = -Math.abs(value);
                mapToOriginal[Math.abs(value)] = -Math.abs(originList[i]);
            } else {
                mapFromOriginal[Math.abs(originList[i])] = Math.abs(value);
                mapToOriginal[Math.abs(value)] = Math.abs(originList[i]);
            }
        }
        // Besides the map arrays, this pass records signs from the origin list and targetSigns
        // from the target list, both indexed by position.
        for (i = 0; i < mapList.length; i++) {
            int value = mapList[i];
            permutationList[i + 1] = value;
            positions[Math.abs(value)] = i + 1;
            if (value >= 0 && originList[i] < 0 || value < 0 && originList[i] >= 0) {
                mapFromOriginal[Math.abs(originList[i])] = -Math.abs(value);
                mapToOriginal[Math.abs(value)] = -Math.abs(originList[i]);
            } else {
                mapFromOriginal[Math.abs(originList[i])] = Math.abs(value);
                mapToOriginal[Math.abs(value)] = Math.abs(originList[i]);
            }
            if (originList[i] >= 0) {
                signs[i + 1] = true;
            } else {
                signs[i + 1] = false;
            }
            if (targetList[i] >= 0) {
                targetSigns[i + 1] = true;
            } else {
                targetSigns[i + 1] = false;
            }
        }

        // After the loop, i equals mapList.length; the increment makes it the trailing index n+1,
        // which gets a positive sentinel that maps to itself.
        if (isLinear) {
            i += 1;
            mapFromOriginal[i] = i;
            mapToOriginal[i] = i;
            permutationList[i] = i;
            positions[i] = i;
            signs[i] = true;
            targetSigns[i] = true;
        }
    }

    @Override
    public int getLongestNameLength() {
        return longestNameLength;
    }

    @Override
    public boolean isLinear() {
        return isLinear;
    }

   /*
    * Methods from PermutationBPGraph.
    */
    @Override
    public BPGraphPoint getFirstPoint() {
        return points[1];
    }

    @Override
    public int getLastPointIndex() {
        // A linear graph has n+1 points (1..n+1), and a circular graph has n, because point n+1
        // wraps to point 1.
        int endIndex = size();
        if (isLinear()) {
            endIndex++;
        }
        return endIndex;
    }

    @Override
    public BPGraphPoint getLastPoint() {
        return points[getLastPointIndex()];
    }

    @Override
    public PermutationBPGraph getPermutationBPGraph() {
        return this;
    }

    /**
     * Returns the n real values without the sentinels, in position order.
     */
    public int[] getMappedValues() {
        int[] mapped = new int[size()];
        for (int i = 1; i <= size(); i++) {
            mapped[i - 1] = getMappedValueAt(i);
        }
        return mapped;
    }

    public int[] getMappedPositions() {
        int[] mapped = new int[size()];
        for (int i = 1; i <= size(); i++) {
            mapped[i - 1] = getPositionOfMapped(i);
        }
        return mapped;
    }

    /**
     * Lower bound n + 1 - c (n - c when circular); for linear n=4 with 2 cycles it is 3.
     */
    public int getMinimalReversalDistance() {
        return size() + (isLinear() ? 1 : 0) - getNumberOfCycles();
    }

    /**
     * PermutationUtil.trunc is applied to the array before the distance is computed.
     */
    public int getReversalDistance() {
        int[] permTmp = PermutationUtil.trunc(permutationList, isLinear);

        return PermutationUtil.calculateSignedReversalDistance(permTmp, isLinear());
    }

    /**
     * The array length includes sentinel 0, plus sentinel n+1 when linear.
     */
    @Override
    public int size() {
        if (isLinear) {
            return permutationList.length - 2;
        } else {
            return permutationList.length - 1;
        }
    }

    @Override
    public BPGraphPoint getPointAt(int pos) {
        // Valid point positions are 1..size()+1. In a circular graph position size()+1 is the same
        // point as position 1.
        if (pos < 1 || pos > size() + 1) {
            return null;
        }
        if (!isLinear && pos == size() + 1) {
            pos = 1;
        }
        return points[pos];
    }

    /**
     * Point p lies between the elements at positions p-1 and p, so both neighbours of value1 are
     * tried and null is returned when value2 is not next to it. Signs are ignored. In {0, 2, -1,
     * 3}, the values 1 and 2 give point 2.
     */
    public BPGraphPoint getPointBetweenMapped(int value1, int value2) {
        value1 = Math.abs(value1);
        value2 = Math.abs(value2);
        BPGraphPoint point = null;
        int pos = getPositionOfMapped(value1);
        if (pos > 1 && value2 == Math.abs(getMappedValueAt(pos - 1))) {
            point = getPointAt(pos);
        } else if (pos < getLastPointIndex() && value2 == Math.abs(getMappedValueAt(pos + 1))) {
            point = getPointAt(pos + 1);
        }
        return point;
    }

    /**
     * Returns, as an int array, the two mapped values around a position.
     **/
    public int[] getMappedValuesAroundPosition(int pos) {
        int[] values = null;
        // Position 1 returns the sentinel 0 as its left value.
        if (pos >= 1 && pos <= getLastPointIndex()) {
            values = new int[2];
            values[0] = getMappedValueAt(pos - 1);
            values[1] = getMappedValueAt(pos);
        }
        return values;
    }

    /**
     * Returns the value associated with a position.
     **/
    @Override
    public int getMappedValueAt(int pos) {
        return permutationList[pos];
    }

    @Override
    public int getValueAt(int pos) {
        return getMappedValueAt(pos);
    }

    /**
     * Search the position of a given name.
     **/
    @Override
    public int getPositionOf(String name) {
        // Returns -1 for a name that is not in the table.
        int position = -1;
        Integer value = mapNamesToInt.get(name);
        if (value != null) {
            position = getPositionOf(value.intValue());
        }
        return position;
    }

    @Override
    public String getNameAt(int pos) {
        // The sign is dropped before the lookup, so a name never carries orientation.
        int value = getMappedValueAt(pos);
        return mapIntToNames[Math.abs(value)];
    }

    public String getNameOf(int value) {
        return mapIntToNames[Math.abs(value)];
    }

    public String[] getIntToNamesMap() {
        return mapIntToNames;
    }

    public Hashtable<String, Integer> getNamesToIntMap() {
        return mapNamesToInt;
    }

    @Override
    public boolean isRevertedAt(int pos) {
        // The signs array is indexed by position and revert flips it, so this reports the current
        // orientation at pos; the sentinels are never reverted.
        return !signs[pos];
    }

    @Override
    public int getPositionOf(int value) {
        return getPositionOfMapped(value);
    }

    @Override
    public int getPositionOfMapped(int value) {
        return positions[Math.abs(value)];
    }

    /**
     * belongsToTheSamePermutationBPGraphAs throws PermutationException when the block's graph is
     * not this one.
     */
    public SignedPermutationBPGraph revert(BPGraphReversalBlock block) throws PermutationException {
        belongsToTheSamePermutationBPGraphAs(block);
        BPGraphPoint start = block.getStartPoint();
        BPGraphPoint end = block.getEndPoint();
        return revert(start, end);
    }

    public SignedPermutationBPGraph revert(BPGraphPoint start, BPGraphPoint end) throws PermutationException {
        belongsToTheSamePermutationBPGraphAs(start);
        belongsToTheSamePermutationBPGraphAs(end);
        return revert(start.getPosition(), end.getPosition());
    }

    /**
     * Reverses the elements at positions start..end-1 between points start and end and updates the
     * cycles in place, then returns this. It returns null when either point is outside
     * 1..size()+1, with the arguments swapped first if they are out of order.
     */
    public SignedPermutationBPGraph revert(int start, int end) {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        if (start < 1 || end > size() + 1) {
            return null;
        }

        BPGraphPoint startPoint = getPointAt(start);
        BPGraphPoint endPoint = getPointAt(end);

        int m = (start + end) / 2;
        // Inner points pair up from both ends: point i swaps with end-(i-start). Each point is
        // detached from its cycle before that cycle's revert and reattached after it.
        for (int i = start + 1; i <= m; i++) {
            int newPosition = end - (i - start);
            if (i <= newPosition) {
                BPGraphPoint p = points[i];
                BPGraphPoint rp = points[newPosition];
                SignedBPGraphCycle c = (SignedBPGraphCycle) p.getCycle();
                SignedBPGraphCycle rc = (SignedBPGraphCycle) rp.getCycle();

                // Remove the points from the sorted tree. (A sorted tree is used
                // to sort with latest position.)
                pointSet.remove(p);
                pointSet.remove(rp);
                removeCycle(c);

                // When both points are in one cycle, that cycle reverts the pair; otherwise each
                // cycle is removed and reverted with its point's new position.
                if (c == rc) {
                    c.revert(p, rp);
                } else {
                    removeCycle(rc);
                    c.revert(p, newPosition);
                    rc.revert(rp, i);
                    addCycle(rc);
                }
                // After having changed the positions, the points are added again.
                pointSet.add(p);
                pointSet.add(rp);
                addCycle(c);
            }
        }

        SignedBPGraphCycle sc = (SignedBPGraphCycle) startPoint.getCycle();
        SignedBPGraphCycle ec = (SignedBPGraphCycle) endPoint.getCycle();
        int join_keep_split = 0;
        // The outer points decide the cycle change, and this is read before the arrays move: same
        // cycle with different partitions splits it, different cycles join, and anything else
        // keeps the cycle with its orientation changed.
        if (sc == ec && startPoint.getCyclePartition() != endPoint.getCyclePartition()) {
            join_keep_split = 1;
        } else if (sc != ec) {
            join_keep_split = -1;
        }

        // Update the array.
        for (int i = start; i <= m; i++) {
            int ri = end - 1 - (i - start);
            if (i <= ri) {
                int v = permutationList[i];
                int rv = permutationList[ri];
                permutationList[i] = -rv;
                positions[Math.abs(rv)] = i;
                boolean s = signs[i];
                boolean rs = signs[ri];
                signs[i] = !rs;
                if (i < ri) {
                    permutationList[ri] = -v;
                    signs[ri] = !s;
                    positions[Math.abs(v)] = ri;
                    if (i < ri + 1) {
                        BPGraphPoint tmp = points[i + 1];
                        points[i + 1] = points[ri];
                        points[ri] = tmp;
                    }
                }
            }
        }

        // A split replaces one cycle with the two that sc.split returns.
        if (join_keep_split > 0) {
            removeCycle(sc);
            SignedBPGraphCycle[] newCycles =
                    (SignedBPGraphCycle[]) sc.split(startPoint, endPoint);
            addCycle(newCycles[0]);
            addCycle(newCycles[1]);
        } else if (join_keep_split < 0) {
            removeCycle(sc);
            removeCycle(ec);
            // A join rebuilds the larger of the two cycle objects from startPoint and keeps only
            // that one.
            if (sc.getPoints().size() >= ec.getPoints().size()) {
                sc.activate(startPoint);
                addCycle(sc);
            } else {
                ec.activate(startPoint);
                addCycle(ec);
            }
        } else {
            sc.activate(startPoint);
            changeCycleOrientation(sc);
        }
        return this;
    }

    /**
     * Leaves this graph unchanged. The new graph is built from integers alone, so it gets trivial
     * names and no weights or descriptors.
     */
    public SignedPermutationBPGraph revertToNewPermutation(BPGraphPoint start, BPGraphPoint end) throws PermutationException {
        belongsToTheSamePermutationBPGraphAs(start);
        belongsToTheSamePermutationBPGraphAs(end);
        int[] newPermutation = PermutationUtil.revertSigned(
                permutationList,
                start.getPosition(),
                end.getPosition(),
                isLinear());
        return new SignedPermutationBPGraph(newPermutation, isLinear());
    }

    public SignedPermutationBPGraph revertToNewPermutation(int start, int end) {
        int[] newPermutation = PermutationUtil.revertSigned(
                permutationList,
                start,
                end,
                isLinear());
        return new SignedPermutationBPGraph(newPermutation, isLinear());
    }

    @Override
    public boolean isAdjacency() {
        return isSorted();
    }

    /**
     * Sorted means the cycle count reaches its maximum, n+1 for linear or n for circular, which is
     * when getMinimalReversalDistance returns 0.
     */
    @Override
    public boolean isSorted() {
        int expected = size();
        if (isLinear()) {
            expected++;
        }
        int cycles = getNumberOfCycles();

        if (expected == cycles) {
            return true;
        }
        return false;

    }

    /**
     * A reversal counts as safe when PermutationUtil.containsUnorientedComponent finds no
     * unoriented component in a reverted copy of permutationList; this graph is not changed.
     */
    boolean isSafeReversal(BPGraphReversalBlock reversal) throws PermutationException {
        belongsToTheSamePermutationBPGraphAs(reversal);
        int start = reversal.getStartPoint().getPosition();
        int end = reversal.getEndPoint().getPosition();

        int[] permTmp = PermutationUtil.revertSigned(permutationList, start, end, isLinear());
        boolean hasCreatedHurdle = PermutationUtil.containsUnorientedComponent(permTmp, isLinear());

        return !hasCreatedHurdle;
    }

    boolean isSafeReversal(int start, int end) {
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        int[] permTmp = PermutationUtil.revertSigned(permutationList, start, end, isLinear());
        boolean hasCreatedHurdle =
                PermutationUtil.containsUnorientedComponent(permTmp, isLinear());

        return !hasCreatedHurdle;
    }

    public boolean containsUnorientedComponent() {
        return PermutationUtil.containsUnorientedComponent(permutationList, isLinear());
    }

    /**
     * Drops a PermutationException from cycle building so that the constructors need not declare
     * it.
     */
    private void analyzePointsAndCyclesUnsafe() {
        try {
            analyzePointsAndCycles();
        } catch (PermutationException e) {
        }
    }

    /**
     * Creates one point per position 1..getLastPointIndex(). Each point not yet in a cycle starts
     * a new cycle whose members are then removed from the queue, so each point ends up in exactly
     * one cycle.
     */
    private void analyzePointsAndCycles() throws PermutationException {
        pointSet = new TreeSet<BPGraphPoint>();

        int expand = size() + 1;
        if (isLinear) {
            expand++;
        }
        points = new BPGraphPoint[expand];
        points[0] = null;
        BPGraphPoint p;
        for (int i = 1; i <= expand - 1; i++) {
            p = new BPGraphPoint(this, i);
            points[i] = p;
            pointSet.add(p);
        }

        Vector<BPGraphPoint> notProcessed = new Vector<BPGraphPoint>();
        notProcessed.addAll(pointSet);
        while (!notProcessed.isEmpty()) {
            BPGraphPoint point = notProcessed.remove(0);
            SignedBPGraphCycle cycle = new SignedBPGraphCycle(this);
            cycle.activateSafe(point);
            addCycle(cycle);
            notProcessed.removeAll(cycle.getPoints());
        }
    }

    public SignedPermutationBPGraphReversalFilter getReversalFilter() {
        return new SignedPermutationBPGraphReversalFilter(this);
    }

    @Override
    public Object clone() {
        // The permutation is rebuilt from integers, and the name tables, targetSigns, weights and
        // descriptors are then shared by reference. Only signs is copied, as a shallow array
        // clone. notCollapsed is not carried over.
        SignedPermutationBPGraph clone = new SignedPermutationBPGraph(
                PermutationUtil.trunc(permutationList, isLinear()), isLinear());
        clone.setNamesAndSignsAndWeights(mapIntToNames, mapNamesToInt, longestNameLength, signs.clone(), targetSigns, weightMap, signedDescriptor, sortedUnsignedDescriptor);
        return clone;
    }

    /**
     * This parameter type makes it an overload, not an override of Object.equals, so it is called
     * only where the static type is SignedPermutationBPGraph. It compares mapped values position
     * by position.
     */
    public boolean equals(SignedPermutationBPGraph perm) {
        boolean eq = false;
        if (size() == perm.size()) {
            eq = true;
            for (int i = 1; i <= size() && eq; i++) {
                eq = (getMappedValueAt(i) == perm.getMappedValueAt(i));
            }
        }
        return eq;
    }

    @Override
    public PermutationBPGraphFormatter getFormatter() {
        return new PermutationBPGraphFormatter(this);
    }

    @Override
    public String toString() {
        return getFormatter().getCanonizedString();
    }

   /**
    * @return a String descriptor of this object.
    */

    public String getData() {

        // Reports only the cycle count.
        return "Number of cycles: " + getNumberOfCycles() + "\n";
    }

    /**
     * Only points 2 up to the last point are checked; the first point and, when linear, the final
     * point never make a graph collapsible.
     */
    public boolean canCollapse() {
        boolean canCollapse = false;
        int last = getLastPointIndex();
        if (isLinear()) {
            last--;
        }
        // With a linear graph of 4 elements, points 2 to 4 are checked, which are the points
        // between real elements.
        for (int i = 2; i <= last && !canCollapse; i++) {
            if (getPointAt(i).isAdjacency()) {
                canCollapse = true;
            }
        }
        return canCollapse;
    }

    /**
     * Merges each maximal run of elements joined by adjacency points into one block. With
     * monooriented set, a sign change against the block's first value also ends the block. The
     * result is a new graph built from the block names, and it links back here.
     */
    public SignedPermutationBPGraph collapse(boolean monooriented) {
        if (!canCollapse())
            return this;

        Vector<int[]> collapsed = new Vector<int[]>();
        Vector<Double> collapsedWeights = new Vector<Double>();
        int firstValue = getValueAt(1);
        // The first block's weight starts with its first element's weight; later blocks start at 0
        // and add their first element inside the loop.
        double currentWeight = 1;
        if(weightMap != null) {
            currentWeight = weightMap[Math.abs(firstValue)];
        }
        
        TreeSet<String> unsignedDescription = new TreeSet<String>();
        unsignedDescription.add(getNameAt(1));
        String signedDescription = firstValue < 0 ? "-" : "+";
        signedDescription += getNameAt(1);
        
        Hashtable<String, String[]> signedDescriptor = new Hashtable<String, String[]>();
        Hashtable<String, TreeSet<String>> sortedUnsignedDescriptor =
            new Hashtable<String, TreeSet<String>>();
        Vector<String> signedDescriptions = new Vector<String>();
        Vector<TreeSet<String>> sortedUnsignedDescriptions = new Vector<TreeSet<String>>();

        int lastValue = firstValue;

        for (int i = 2; i <= size(); i++) {
            BPGraphPoint p = getPointAt(i);
            int currentValue = getValueAt(i);

            boolean closeBlock = false;
            // A point at position i lies between elements i-1 and i, so a non-adjacency there ends
            // the block that holds i-1.
            if (p.isAdjacency()) {
                if (monooriented) {
                    if (currentValue< 0 && firstValue > 0 ||
                            currentValue > 0 && firstValue < 0) {
                        closeBlock = true;
                    }
                }
            } else {
                closeBlock = true;
            }

            if (closeBlock) {
                int[] cell = {firstValue, lastValue};
                collapsed.add(cell);
                collapsedWeights.add(new Double(currentWeight));
                
                currentWeight = 0;
                firstValue = currentValue;
                signedDescriptions.add(signedDescription);
                sortedUnsignedDescriptions.add(unsignedDescription);
                
                unsignedDescription = new TreeSet<String>();
                signedDescription = "";
            }
            lastValue = currentValue;
            if (weightMap != null) {
                currentWeight += weightMap[Math.abs(currentValue)];
            } else {
                currentWeight += 1;
            }

            // The descriptions were just reset when a block closed, so the comma goes only between
            // members of the same block.
            if (!unsignedDescription.isEmpty()) {
                signedDescription += ",";
            }

            unsignedDescription.add(getNameAt(i));
            signedDescription += currentValue < 0 ? "-" : "+";
            signedDescription += getNameAt(i);
        }

        // The last open block is recorded after the loop.
        int[] cell = {firstValue, lastValue};
        collapsed.add(cell);
        collapsedWeights.add(new Double(currentWeight));
        signedDescriptions.add(signedDescription);
        sortedUnsignedDescriptions.add(unsignedDescription);

        Vector<String> collapsedOrigin = new Vector<String>();
        Vector<String> collapsedTarget = new Vector<String>();
        String[] names = getIntToNamesMap();

        for (int i = 0; i < collapsed.size(); i++) {
            cell = collapsed.get(i);
            boolean isRevertedAtOrigin = cell[0] < 0;
            int start = Math.abs(cell[0]);
            int end = Math.abs(cell[1]);
            int startPos = getPositionOf(start);
            int endPos = getPositionOf(end);
            int startMapAbs = Math.abs(getMappedValueAt(startPos));
            int endMapAbs = Math.abs(getMappedValueAt(endPos));

            String sign = "";
            if (isRevertedAtOrigin) {
                sign = "-";
                int tmp = startMapAbs;
                startMapAbs = endMapAbs;
                endMapAbs = tmp;
            }

            // A single element keeps its name. A longer block is named by its count, "f", its
            // first name, "t" and its last name: values 3..5 named c, d, e give "3fcte". For a
            // block starting with a negative value, the ends swap and "-" is prefixed.
            String name = "";
            if (start == end) {
                name = names[startMapAbs];
            } else {
                int num = Math.abs(end - start) + 1;
                name = num + "f" + names[startMapAbs] + "t" + names[endMapAbs];
            }
            collapsedOrigin.add(sign + name);
            // Stores the origin sign next to the member list so that getSignedDescription can
            // reverse the list when the requested orientation differs.
            String[] originDescription = {sign, signedDescriptions.get(i)};
            signedDescriptor.put(name, originDescription);
            sortedUnsignedDescriptor.put(name, sortedUnsignedDescriptions.get(i));
        }

        int j;
        // Blocks are emitted into the target in increasing value order. current jumps past each
        // block's largest value, so each pass picks the block covering the next unvisited value.
        int current = 1;
        for (j = 0; j < collapsedOrigin.size(); j++) {
            boolean hasFound = false;
            for (int i = 0; i < collapsed.size() && !hasFound; i++) {
                cell = collapsed.get(i);
                boolean isRevertedAtOrigin = cell[0] < 0;
                int start = Math.abs(cell[0]);
                int end = Math.abs(cell[1]);
                int startPos = getPositionOf(start);
                int endPos = getPositionOf(end);
                int startMapAbs = Math.abs(getMappedValueAt(startPos));
                int endMapAbs = Math.abs(getMappedValueAt(endPos));

                int biggest = endMapAbs;
                int smallest = startMapAbs;
                if (smallest > biggest) {
                    int tmp = smallest;
                    smallest = biggest;
                    biggest = tmp;
                }
                if (current >= smallest && current <= biggest) {
                    hasFound = true;
                    int startMap = getMappedValueAt(startPos);
                    boolean isReverted = startMap < 0;
                    String sign = isRevertedAtOrigin && !isReverted ||
                            isReverted && !isRevertedAtOrigin ? "-" : "";

                    if (isRevertedAtOrigin) {
                        int tmp = startMapAbs;
                        startMapAbs = endMapAbs;
                        endMapAbs = tmp;
                    }
                    if (start == end) {
                        collapsedTarget.add(
                                sign + names[startMapAbs]);
                    } else {
                        int num = Math.abs(end - start) + 1;
                        collapsedTarget.add(
                                sign + num + "f" +
                                names[startMapAbs] + "t" + names[endMapAbs]);
                    }
                    current = biggest + 1;
                }
            }
        }

        // The string constructor consumes both vectors and uses collapsedWeights as the weight
        // list.
        SignedPermutationBPGraph collapsedPerm = new SignedPermutationBPGraph(
                collapsedOrigin,
                collapsedTarget,
                isLinear(),
                collapsedWeights);
        collapsedPerm.setDescriptor(signedDescriptor, sortedUnsignedDescriptor);
        collapsedPerm.setNotCollapsed(this);

        return collapsedPerm;
    }

    public void setDescriptor(
            Hashtable<String, String[]> signedDescriptor,
            Hashtable<String, TreeSet<String>> sortedUnsignedDescriptor) {

        this.signedDescriptor = signedDescriptor;
        this.sortedUnsignedDescriptor = sortedUnsignedDescriptor;
    }

    public Hashtable<String, TreeSet<String>> getUnsignedDescriptor() {
        return sortedUnsignedDescriptor;
    }

    public Hashtable<String, String[]> getSignedDescriptor() {
        return signedDescriptor;
    }

    /**
     * Returns null for an unknown name and a one-element set when no descriptor exists. Otherwise
     * it returns the stored member set, which is null for names missing from the descriptor.
     */
    public TreeSet<String> getUnsignedDescription(String name) {
        TreeSet<String> result = null;
        if (mapNamesToInt.get(name) != null) {
            if (sortedUnsignedDescriptor == null) {
                result = new TreeSet<String>();
                result.add(name);
            } else {
                result = sortedUnsignedDescriptor.get(name);
            }
        }
        return result;
    }

    /**
     * A name without a descriptor entry comes back as "+name" or "-name"; null comes back for
     * names not in this graph.
     */
    public String getSignedDescription(String name, boolean isReverted) {
        String result = null;
        if (mapNamesToInt.get(name) != null) {
            result = isReverted ? "-" : "+";
            result += name;
            if (signedDescriptor != null) {
                String[] descriptions = signedDescriptor.get(name);
                if (descriptions != null) {
                    String[] list = descriptions[1].split(",");
                    // Combines the requested orientation with the block's origin sign. With {"-",
                    // "+c,+d"} and isReverted false, the list is reversed with flipped signs,
                    // giving "-d,-c".
                    isReverted = isReverted && descriptions[0].equals("") ||
                            !isReverted && descriptions[0].equals("-");
                    result = "";
                    if (isReverted) {
                        for (int i = list.length - 1; i >= 0; i--) {
                            String sign = list[i].substring(0, 1);
                            if (sign.equals("+")) {
                                sign = "-";
                            } else {
                                sign = "+";
                            }
                            if (!result.equals("")) {
                                result += ",";
                            }
                            result += sign + list[i].substring(1);
                        }
                    } else {
                        for (int i = 0; i < list.length; i++) {
                            String sign = list[i].substring(0, 1);
                            if (!result.equals("")) {
                                result += ",";
                            }
                            result += sign + list[i].substring(1);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * A graph returned by collapse reports the graph it came from; any other graph reports itself.
     */
    public SignedPermutationBPGraph getNotCollapsed() {
        if (notCollapsed == null) {
            return this;
        }
        return notCollapsed;
    }

    void setNotCollapsed(SignedPermutationBPGraph notCollapsed) {
        this.notCollapsed = notCollapsed;
    }
}

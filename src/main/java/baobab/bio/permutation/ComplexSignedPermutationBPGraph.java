/*
 * Extends the signed breakpoint graph with an analysis of its components. Cycles are grouped into
 * components, and the components are sorted into adjacencies, oriented components and unoriented
 * components. The unoriented ones are arranged into a covering forest, from which hurdles, super
 * hurdles, hurdle merging mates and the fortress flag are derived. analyzePermutation runs these
 * steps in a fixed order, each step reading sets filled by the one before; it is called by the two
 * complete constructors and after every in-place revert. getReversalDistance combines size,
 * cycles, hurdles, linearity and the fortress flag, and isSafeReversal compares that value with
 * the distance of a trial reversal. decompose splits the graph into one smaller graph per
 * non-adjacency component.
 */
package baobab.bio.permutation;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

public class ComplexSignedPermutationBPGraph extends SignedPermutationBPGraph {

/**************************************************************
 * COMPONENTS
 **************************************************************/

    protected TreeSet<SignedBPGraphComponent> components = new TreeSet<SignedBPGraphComponent>();
    /**
     * Components that add() files as adjacencies; an oriented component never lands here, because
     * orientation is tested first.
     */
    protected TreeSet<SignedBPGraphComponent> adjacencies = new TreeSet<SignedBPGraphComponent>();
    /**
     * Every oriented component, whether or not it is also an adjacency.
     */
    protected TreeSet<SignedBPGraphComponent> orientedComponents = new TreeSet<SignedBPGraphComponent>();
    /**
     * Unoriented components that are not adjacencies; analyzeUnorientedComponents walks them in
     * the set's iteration order to build the covering forest.
     */
    protected TreeSet<SignedBPGraphComponent> unorientedComponents = new TreeSet<SignedBPGraphComponent>();
    /**
     * True only when there are at least three super hurdles, the count is odd, and every hurdle is
     * a super hurdle; it adds one to the reversal distance.
     */
    private boolean isFortress;
    /**
     * Leaf components of the covering forest, plus the single root when it passes
     * isPotentialMaxHurdle; its size is the hurdle term of the distance.
     */
    private TreeSet<SignedBPGraphComponent> hurdles = new TreeSet<SignedBPGraphComponent>();
    /**
     * Subset of hurdles marked by treatSuperHurdle; it is filled only when there are at least two
     * hurdles.
     */
    private TreeSet<SignedBPGraphComponent> superHurdles = new TreeSet<SignedBPGraphComponent>();
    /**
     * Tops of the covering trees; the super hurdle and merging tests look at whether this set
     * holds one, two or three components.
     */
    private TreeSet<SignedBPGraphComponent> rootlikeUnorientedComponents = new TreeSet<SignedBPGraphComponent>();

/**************************************************************
 * CONSTRUCTORS
 **************************************************************/

    // A constructor from another SignedPermutationBPGraph
    public ComplexSignedPermutationBPGraph(SignedPermutationBPGraph other) {
        // Delegates to the identity-target constructor, so the component analysis runs on the
        // mapped values before the signs and names below are copied in.
        this(other.getMappedValues(), other.isLinear());
        // The signs are copied element by element, so the two graphs do not share one array.
        signs = new boolean[other.signs.length];
        for (int i = 0; i < signs.length; i++) {
            signs[i] = other.signs[i];
        }
        // The name maps, target signs, weights and descriptors are passed through as they are;
        // only the signs array is a fresh copy.
        setNamesAndSignsAndWeights(other.getIntToNamesMap(), other.getNamesToIntMap(), other.longestNameLength, signs, other.targetSigns, other.weightMap, other.signedDescriptor, other.sortedUnsignedDescriptor);
        notCollapsed = other.notCollapsed;
    }

    // Constructor with an identical target
    public ComplexSignedPermutationBPGraph(int[] permutationList) {
        this(permutationList, true);
    }

    // Constructor with an identical target and weights
    public ComplexSignedPermutationBPGraph(int[] permutationList, double[] weightList) {
        this(permutationList, true, weightList);
    }

    // Constructor with an identical target - isLinear
    public ComplexSignedPermutationBPGraph(int[] permutationList, boolean isLinear) {
        // The target is the identity permutation of the same length, so the distance is measured
        // to the sorted, identity arrangement.
        this(permutationList, PermutationUtil.getIdentityPermutation(permutationList.length), isLinear);
    }

    // Constructor with an identical target - isLinear - weights
    public ComplexSignedPermutationBPGraph(int[] permutationList, boolean isLinear, double[] weightList) {
        this(permutationList, PermutationUtil.getIdentityPermutation(permutationList.length), isLinear, weightList);
    }

    // Basic constructor - linear
    public ComplexSignedPermutationBPGraph(int[] originList, int[] targetList) {
        this(originList, targetList, true);
    }

    // Basic constructor - linear - weights
    public ComplexSignedPermutationBPGraph(int[] originList, int[] targetList, double[] weightList) {
        this(originList, targetList, true, weightList);
    }

    // Basic constructor
    public ComplexSignedPermutationBPGraph(int[] originList, int[] targetList, boolean isLinear) {
        this(originList, targetList, isLinear, null);
    }

    // Complete constructor
    public ComplexSignedPermutationBPGraph(int[] originList, int[] targetList, boolean isLinear, double[] weightList) {
        super(originList, targetList, isLinear, weightList);
        isFortress = false;
        // The analysis runs after the superclass has built points and cycles, which it needs; any
        // PermutationException is swallowed, leaving whatever sets were filled by then.
        this.analyzePermutationUnsafe();
    }

    // Main constructor
    public ComplexSignedPermutationBPGraph(Vector<String> origin, Vector<String> target, boolean isLinear, Vector<Double> weights) {
        super(origin, target, isLinear, weights);
        isFortress = false;
        this.analyzePermutationUnsafe();
    }

    /**
     * Files the component in components and in exactly one of the three category sets. Orientation
     * is checked before adjacency, so the adjacency set only ever receives unoriented components.
     */
    private void add(SignedBPGraphComponent component) {
        components.add(component);
        if (component.isOriented()) {
            orientedComponents.add(component);
        } else {
            if (component.isAdjacency()) {
                adjacencies.add(component);
            } else {
                unorientedComponents.add(component);
            }
        }
    }

    public int getReversalDistance() {
        // Size minus cycles plus hurdles, plus one for a linear graph and one for a fortress. For
        // example, size 5, 3 cycles, 1 hurdle, linear and not a fortress gives 5 - 3 + 1 + 1 = 4.
        int distance = this.size() - this.getNumberOfCycles() + this.getNumberOfHurdles();
        if (this.isLinear()) {
            distance += 1;
        }
        distance += (this.isFortress() ? 1 : 0);
        return distance;
    }

    public int getNumberOfComponents() {
        return components.size();
    }

    public int getNumberOfAdjacencies() {
        return adjacencies.size();
    }

    public int getNumberOfUnorientedComponents() {
        return unorientedComponents.size();
    }

    public int getNumberOfOrientedComponents() {
        return orientedComponents.size();
    }

    public int getNumberOfHurdles() {
        return hurdles.size();
    }

    Iterator<SignedBPGraphComponent> getHurdleIterator() {
        // The iterator runs over the live hurdle set, which every re-analysis clears and refills.
        return hurdles.iterator();
    }

    public int getNumberOfSuperHurdles() {
        return superHurdles.size();
    }

    public TreeSet<ComplexSignedPermutationBPGraph> decompose() {
        // The comparator puts graphs with fewer breakpoints first, and on ties those with more
        // cycles; it never reports two graphs as equal, so no component graph is dropped.
        TreeSet<ComplexSignedPermutationBPGraph> sortedComponents = new TreeSet<ComplexSignedPermutationBPGraph>(new GraphComplexityComparator());
        Iterator<SignedBPGraphComponent> itComp = components.iterator();
        while (itComp.hasNext()) {
            SignedBPGraphComponent component = itComp.next();
            // Adjacencies are skipped, so only components that still need reversals yield a
            // sub-graph.
            if (!component.isAdjacency()) {
                // The component spans the positions of its first to last point; the values just
                // outside that span, at firstInd - 1 and at lastInd, frame the new permutation.
                int firstInd = component.getFirstPoint().getPosition();
                int lastInd = component.getLastPoint().getPosition();
                int valueBeforeFirst = this.getMappedValueAt(firstInd - 1);
                int valueAfterLast = this.getMappedValueAt(lastInd);
                boolean[] componentSigns = new boolean[signs.length];

                Vector<Integer> compPermutation = new Vector<Integer>();
                // The framing values are ordered by absolute value: everything up to smallest is
                // emitted as a sorted prefix, and everything from biggest on as a sorted suffix.
                int smallest = Math.abs(valueBeforeFirst);
                int biggest = Math.abs(valueAfterLast);
                if (biggest < smallest) {
                    int tmp = biggest;
                    biggest = smallest;
                    smallest = tmp;
                }
                TreeSet<BPGraphPoint> bpoints = component.getBreakpoints();
                Iterator<BPGraphPoint> itBPs = null;
                boolean reverse = false;
                // Both end slots of the new sign array are set to true; the slots in between are
                // filled as values are appended, with adj tracking the next slot.
                componentSigns[0] = true;
                componentSigns[componentSigns.length-1] = true;
                int adj = 1;
                // Sorted prefix: values 1..smallest in order, each with its target sign. For
                // example, smallest 3 emits 1, 2, 3 and leaves adj at 4.
                for (; adj <= smallest; adj++) {
                    compPermutation.add(new Integer(adj));
                    componentSigns[adj] = this.targetSigns[adj];
                }
                // A negative framing value means the component is read backwards: its breakpoints
                // are walked in descending order and the values are negated.
                if (valueBeforeFirst >= 0) {
                        itBPs = bpoints.iterator();
                } else {
                    reverse = true;
                    itBPs = bpoints.descendingIterator();
                }
                // -1 marks that no breakpoint has been seen yet, so no gap is filled before the
                // first one.
                int lastPosition = -1;
                while (itBPs.hasNext()) {
                    BPGraphPoint point = itBPs.next();
                    int currentPosition = point.getPosition();
                    // Between two breakpoints that are more than one position apart, the positions
                    // in between are adjacencies, so their values run consecutively from the value
                    // at the earlier breakpoint and are rebuilt by counting up.
                    if (lastPosition > 0) {
                        if (reverse && currentPosition < lastPosition - 1) {
                            // Reverse reading starts from the negated value just inside the
                            // previous point and counts up for each skipped position. The sign is
                            // the inverted target sign, flipped back when the value is negative.
                            int prev = -this.getMappedValueAt(lastPosition - 1);
                            for (int adjPos = lastPosition - 1; adjPos > currentPosition; adjPos--) {
                                prev++;
                                compPermutation.add(new Integer(prev));
                                componentSigns[adj] = !this.targetSigns[Math.abs(prev)];
                                if (prev < 0) {
                                    componentSigns[adj] = !componentSigns[adj];
                                }
                                adj++;
                            }
                        } else if (!reverse && currentPosition > lastPosition + 1) {
                            // Forward reading starts from the value at the previous breakpoint's
                            // position and counts up once per position strictly between the two
                            // breakpoints. For example, positions 2 and 5 with value 4 at position
                            // 2 append 5 and 6.
                            int prev = this.getMappedValueAt(lastPosition);
                            for (int adjPos = lastPosition + 1; adjPos < currentPosition; adjPos++) {
                                prev++;
                                compPermutation.add(new Integer(prev));
                                componentSigns[adj] = this.targetSigns[Math.abs(prev)];
                                // A negative value flips the target sign, so the stored flag
                                // matches the orientation of the appended value.
                                if (prev < 0) {
                                    componentSigns[adj] = !componentSigns[adj];
                                }
                                adj++;
                            }
                        }
                    }
                    // Every breakpoint except the last contributes the value to its right
                    // (forward) or the negated value to its left (reverse); the last one is
                    // followed by the sorted suffix.
                    if (itBPs.hasNext()) {
                        int nextValue = 0;
                        if (reverse) {
                            nextValue = -this.getMappedValueAt(currentPosition - 1);
                            componentSigns[adj] = !this.signs[currentPosition - 1];
                        } else {
                            nextValue = this.getMappedValueAt(currentPosition);
                            componentSigns[adj] = this.signs[currentPosition];
                        }
                        compPermutation.add(new Integer(nextValue));
                        adj++;
                    }
                    lastPosition = currentPosition;
                }
                // Sorted suffix: biggest up to size(), each with its target sign.
                for (adj = biggest; adj <= size(); adj++) {
                    compPermutation.add(new Integer(adj));
                    componentSigns[adj] = this.targetSigns[adj];
                }
                int[] newPermutation = new int[compPermutation.size()];
                // The loop copies size() entries, so the list built above must hold exactly size()
                // values for the new permutation to be complete.
                for (int j = 0; j < size(); j++) {
                    newPermutation[j] = compPermutation.get(j).intValue();
                }
                // The sub-graph is built with an identity target and analyzed in its own
                // constructor; cycle numbers and names are adjusted afterwards.
                ComplexSignedPermutationBPGraph componentPerm = new ComplexSignedPermutationBPGraph(newPermutation, this.isLinear());
                SortedSet<BPGraphCycle> cycles = component.getCycles();
                Iterator<BPGraphCycle> itCycle = cycles.iterator();
                while (itCycle.hasNext()) {
                    BPGraphCycle cycle = itCycle.next();
                    int originalCycleNumber = cycle.getNumber();
                    // Each original cycle is located in the sub-graph by the pair of mapped values
                    // around its first point. If the numbers differ, the two cycle numbers are
                    // swapped so that the original number carries over.
                    int[] aCyclePointValues = this.getMappedValuesAroundPosition(cycle.getFirstPoint().getPosition());
                    BPGraphPoint newPermPoint = componentPerm.getPointBetweenMapped(aCyclePointValues[0], aCyclePointValues[1]);
                    BPGraphCycle newCycle = newPermPoint.getCycle();
                    if (newCycle.getNumber() != originalCycleNumber) {
                        BPGraphCycle otherCycle = componentPerm.getCycle(originalCycleNumber);
                        if (otherCycle != null) {
                            setCycleNumber(otherCycle, newCycle.getNumber());
                        }
                        setCycleNumber(newCycle, originalCycleNumber);
                    }
                }
                // The names and weights of this graph are set on the sub-graph together with the
                // sign array built above.
                componentPerm.setNamesAndSignsAndWeights(this.mapIntToNames, this.mapNamesToInt, this.longestNameLength, componentSigns, this.targetSigns, this.weightMap, this.signedDescriptor, this.sortedUnsignedDescriptor);
                sortedComponents.add(componentPerm);
            }
        }
        return sortedComponents;
    }

    public SignedPermutationBPGraph revert(BPGraphReversalBlock block) throws PermutationException {
        // Both overloads check that their arguments belong to this graph before reversing by
        // positions.
        this.belongsToTheSamePermutationBPGraphAs(block);
        int start = block.getStartPosition();
        int end = block.getEndPosition();
        return this.revert(start, end);
    }

    public SignedPermutationBPGraph revert(BPGraphPoint start, BPGraphPoint end) throws PermutationException {
        this.belongsToTheSamePermutationBPGraphAs(start);
        this.belongsToTheSamePermutationBPGraphAs(end);
        return this.revert(start.getPosition(), end.getPosition());
    }

    public SignedPermutationBPGraph revert(int start, int end) {
        // The superclass reverses in place, then the analysis is rerun so that the component and
        // hurdle sets describe the new order; the same object is returned.
        super.revert(start, end);
        analyzePermutationUnsafe();
        return this;
    }

    /**
     * Leaves this graph unchanged. The new graph keeps this graph's linearity, has an identity
     * target, and the names and weights of this graph are not passed on.
     */
    public SignedPermutationBPGraph revertToNewPermutation(BPGraphPoint start, BPGraphPoint end) throws PermutationException {
        this.belongsToTheSamePermutationBPGraphAs(start);
        this.belongsToTheSamePermutationBPGraphAs(end);
        int[] newPermutation = PermutationUtil.revertSigned(permutationList, start.getPosition(), end.getPosition(), isLinear());
        return new ComplexSignedPermutationBPGraph(newPermutation, isLinear());
    }

    public boolean isFortress() {
        return this.isFortress;
    }

    private void analyzePermutationUnsafe() {
        // Analysis failures leave partly filled sets with no signal to the caller.
        try {
            this.analyzePermutation();
        } catch (PermutationException e) {
            // analysis errors are ignored
        }
    }

    private void analyzePermutation() throws PermutationException {
        // All seven sets are emptied first, so a re-analysis after a revert keeps nothing from the
        // earlier layout.
        components.clear();
        adjacencies.clear();
        orientedComponents.clear();
        unorientedComponents.clear();
        hurdles.clear();
        superHurdles.clear();
        rootlikeUnorientedComponents.clear();
        // The order is required: analyzeUnorientedComponents reads unorientedComponents from
        // analyzeComponents, and analyzeHurdles reads hurdles and rootlikeUnorientedComponents
        // from analyzeUnorientedComponents.
        analyzeComponents();
        analyzeUnorientedComponents();
        analyzeHurdles();
        isFortress = false;
        int numberOfSuperHurdles = superHurdles.size();
        // For example, 3 hurdles that are all super hurdles make a fortress; 4 such hurdles do not
        // (the count is even), and neither do 3 super hurdles among 4 hurdles.
        if (numberOfSuperHurdles >= 3 && numberOfSuperHurdles == hurdles.size() && (numberOfSuperHurdles % 2 == 1)) {
            isFortress = true;
        }
    }

    private void analyzeComponents() {
        components.clear();
        adjacencies.clear();
        orientedComponents.clear();
        unorientedComponents.clear();
        Vector cycleList = new Vector();
        // Works on a copy of the cycle list, so removing cycles as they are assigned leaves the
        // graph's own cycles untouched.
        cycleList.addAll(this.getCycles());
        while (cycleList.size() > 0) {
            SignedBPGraphComponent component = new SignedBPGraphComponent(this);
            SignedBPGraphCycle c = (SignedBPGraphCycle) cycleList.remove(0);
            component.addCycle(c);
            boolean foundNext = true;
            // Grows the component to a fixpoint: each pass stops at the first remaining cycle that
            // intersects the component, adds it, and rescans from index 0. The loop ends when a
            // full pass finds nothing, so every cycle reachable through intersections joins the
            // same component.
            while (foundNext) {
                foundNext = false;
                for (int j = 0; j < cycleList.size() && !foundNext; j++) {
                    SignedBPGraphCycle c1 = (SignedBPGraphCycle) cycleList.get(j);
                    // Intersection is tested against the whole component, so cycles joined only
                    // through a third cycle are still grouped together.
                    if (c1.intersects(component)) {
                        foundNext = true;
                        component.addCycle(c1);
                        cycleList.remove(j);
                    }
                }
            }
            // Each cycle ends up in exactly one component, because it is removed from the list
            // when it is assigned.
            this.add(component);
        }
    }

    private void analyzeUnorientedComponents() {
        hurdles.clear();
        rootlikeUnorientedComponents.clear();
        // Without unoriented components there are no hurdles or roots, and both sets stay empty.
        if (!unorientedComponents.isEmpty()) {
            // The stack holds the chain of components that cover the current one, from the
            // outermost down.
            Stack stack = new Stack();
            Iterator it1 = unorientedComponents.iterator();
            SignedBPGraphComponent last = null;
            while (it1.hasNext()) {
                SignedBPGraphComponent focused = (SignedBPGraphComponent) it1.next();
                if (last != null) {
                    // A component that does not cover the next one covers no later component, so
                    // it is a leaf and is marked as a hurdle.
                    if (!last.covers(focused)) {
                        hurdles.add(last);
                        last.setHurdle();
                        boolean foundFather = false;
                        // Pops until a component that covers focused is found; that one is pushed
                        // back as focused's parent, and the popped components above it are
                        // finished.
                        while (!(stack.empty()) && !foundFather) {
                            last = (SignedBPGraphComponent) stack.pop();
                            if (last.covers(focused)) {
                                last.addCoveredUnorientedComponent(focused);
                                stack.push(last);
                                foundFather = true;
                            }
                        }
                        // An empty stack means no open component covers focused. last is then the
                        // bottom of the popped chain, or the leaf itself if the stack was already
                        // empty, and it is recorded as a tree root.
                        if (stack.empty()) {
                            rootlikeUnorientedComponents.add(last);
                        }
                    } else {
                        // last covers focused, so it becomes focused's parent and stays open on
                        // the stack.
                        last.addCoveredUnorientedComponent(focused);
                        stack.push(last);
                    }
                }
                last = focused;
            }
            // The final component in the order has nothing after it, so it is always a leaf
            // hurdle.
            hurdles.add(last);
            last.setHurdle();
            boolean foundFather = false;
            SignedBPGraphComponent ancestor = null;
            // Drains the stack. The first popped component that covers last adopts it, and the
            // final popped component, the bottom of the chain, is a root.
            while (true) {
                if (stack.empty()) {
                    if (!foundFather) {
                        rootlikeUnorientedComponents.add(last);
                    }
                    // If nothing covered last it is a root of its own, and the bottom of the
                    // drained chain is a root as well.
                    if (ancestor != null) {
                        rootlikeUnorientedComponents.add(ancestor);
                    }
                    // With a single root, its hurdle flag is cleared first because
                    // isPotentialMaxHurdle rejects components already flagged as hurdles, and it
                    // is given back only if the root was a hurdle before.
                    if (rootlikeUnorientedComponents.size() == 1) {
                        SignedBPGraphComponent root = rootlikeUnorientedComponents.first();
                        boolean wasHurdle = root.isHurdle();
                        root.unsetHurdle();
                        if (isPotentialMaxHurdle(root)) {
                            hurdles.add(root);
                            root.setMaxHurdle();
                        } else if (wasHurdle) {
                            root.setHurdle();
                        }
                    }
                    return;
                }
                // Only the first covering ancestor becomes last's parent; the rest are popped just
                // to reach the bottom.
                ancestor = (SignedBPGraphComponent) stack.pop();
                if (!foundFather && ancestor.covers(last)) {
                    ancestor.addCoveredUnorientedComponent(last);
                    foundFather = true;
                }
            }
        }
    }

    private boolean isPotentialMaxHurdle(SignedBPGraphComponent unorientedComponent) {
        boolean result = false;
        // Only an unoriented component not already flagged as a hurdle qualifies. It qualifies
        // with fewer than two covered children, or when it does not separate its first and last
        // child.
        if (!unorientedComponent.isOriented() && !unorientedComponent.isHurdle()) {
            SortedSet children = unorientedComponent.getCoveredUnorientedComponents();
            if (children.size() >= 2) {
                SignedBPGraphComponent first = (SignedBPGraphComponent) children.first();
                SignedBPGraphComponent last = (SignedBPGraphComponent) children.last();
                if (!unorientedComponent.separates(first, last)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    private void treatSuperHurdle(SignedBPGraphComponent hurdle) {
        // Non-hurdles are ignored, so superHurdles stays a subset of hurdles.
        if (!hurdle.isHurdle()) {
            return;
        }
        // A max hurdle is a super hurdle when it covers exactly one child and that child would
        // itself qualify by isPotentialMaxHurdle.
        if (hurdle.isMaxHurdle()) {
            SortedSet nextUnorientedRoots = hurdle.getCoveredUnorientedComponents();
            if (nextUnorientedRoots.size() == 1) {
                SignedBPGraphComponent child = (SignedBPGraphComponent) nextUnorientedRoots.first();
                if (isPotentialMaxHurdle(child)) {
                    hurdle.setSuperHurdle();
                }
            }
        } else {
            // For an ordinary hurdle, its direct coverer is examined; a coverer that is itself a
            // hurdle rules out the super hurdle mark.
            SignedBPGraphComponent hurdleFather = hurdle.getCovererUnorientedComponent();
            if (hurdleFather != null) {
                if (!hurdleFather.isHurdle()) {
                    SortedSet covered = hurdleFather.getCoveredUnorientedComponents();
                    // If this hurdle is the coverer's only child, the coverer would be left
                    // covering nothing once the hurdle is gone.
                    if (covered.size() == 1) {
                        hurdle.setSuperHurdle();
                    } else if ((rootlikeUnorientedComponents.size() == 1) && (rootlikeUnorientedComponents.first() == hurdleFather)) {
                        SignedBPGraphComponent firstTmp = (SignedBPGraphComponent) covered.first();
                        SignedBPGraphComponent lastTmp = (SignedBPGraphComponent) covered.last();
                        if (hurdle == firstTmp) {
                            Iterator it = covered.iterator();
                            it.next();
                            firstTmp = (SignedBPGraphComponent) it.next();
                        } else {
                            if (hurdle == lastTmp) {
                                lastTmp = (SignedBPGraphComponent) covered.headSet(lastTmp).last();
                            } else {
                                firstTmp = null;
                            }
                        }
                        if (firstTmp != null) {
                            if (!hurdleFather.separates(firstTmp, lastTmp)) {
                                hurdle.setSuperHurdle();
                            }
                        }
                    }
                }
            } else {
                // A hurdle with no coverer is a root; with exactly two roots, it is a super hurdle
                // if the other root qualifies by isPotentialMaxHurdle.
                if (rootlikeUnorientedComponents.size() == 2) {
                    SignedBPGraphComponent other = rootlikeUnorientedComponents.first();
                    if (other == hurdle) {
                        other = rootlikeUnorientedComponents.last();
                    }
                    if (isPotentialMaxHurdle(other)) {
                        hurdle.setSuperHurdle();
                    }
                }
            }
        }
        if (hurdle.isSuperHurdle()) {
            superHurdles.add(hurdle);
        }
    }

    private void analyzeHurdles() {
        superHurdles.clear();
        // With fewer than two hurdles there are no pairs, and no super hurdles are recorded.
        if (hurdles.size() >= 2) {
            Vector remainingHurdles = new Vector();
            remainingHurdles.addAll(hurdles);
            // Each hurdle is taken once as aHurdle, in set order, and paired with every hurdle
            // after it, so each unordered pair is judged once. Every hurdle, including the last,
            // passes through treatSuperHurdle.
            SignedBPGraphComponent aHurdle = (SignedBPGraphComponent) remainingHurdles.remove(0);
            treatSuperHurdle(aHurdle);
            while (!remainingHurdles.isEmpty()) {
                Iterator itHurdles = remainingHurdles.iterator();
                while (itHurdles.hasNext()) {
                    SignedBPGraphComponent anotherHurdle = (SignedBPGraphComponent) itHurdles.next();
                    boolean isAGoodPair = true;
                    SignedBPGraphComponent anotherHurdleAncestor;
                    // Pair with a max hurdle that has two children: the pair is rejected if the
                    // child not on anotherHurdle's path would qualify by isPotentialMaxHurdle.
                    if (aHurdle.isMaxHurdle()) {
                        SortedSet nextUnorientedRoots = aHurdle.getCoveredUnorientedComponents();
                        if (nextUnorientedRoots.size() == 2) {
                            // Climbs from anotherHurdle until reaching the component whose coverer
                            // is aHurdle, that is, aHurdle's child on that path.
                            for (anotherHurdleAncestor = anotherHurdle; anotherHurdleAncestor.getCovererUnorientedComponent() != aHurdle;
                                    anotherHurdleAncestor = anotherHurdleAncestor.getCovererUnorientedComponent());
                            SignedBPGraphComponent nextRoot = (SignedBPGraphComponent) nextUnorientedRoots.first();
                            if (nextRoot == anotherHurdleAncestor) {
                                nextRoot = (SignedBPGraphComponent) nextUnorientedRoots.last();
                            }
                            if (isPotentialMaxHurdle(nextRoot)) {
                                isAGoodPair = false;
                            }
                        }
                    } else {
                        Vector aHurdleCovererComponents = new Vector();
                        aHurdleCovererComponents.addAll(aHurdle.getAllCovererUnorientedComponents());
                        Vector anotherHurdleCovererComponents = new Vector();
                        anotherHurdleCovererComponents.addAll(anotherHurdle.getAllCovererUnorientedComponents());
                        int i = 0;
                        // Measures how many leading ancestors the two coverer chains share,
                        // starting from the root at index 0. For example, chains [R, X, Y] and [R,
                        // X, Z] stop with i = 3 at the mismatch, and the decrement gives 2; fully
                        // matching chains leave i at the shorter length.
                        int max = (aHurdleCovererComponents.size() > anotherHurdleCovererComponents.size()) ? anotherHurdleCovererComponents.size() : aHurdleCovererComponents.size();
                        boolean samePath = true;
                        for (i = 0; samePath && i < max; i++) {
                            samePath = (aHurdleCovererComponents.get(i) == anotherHurdleCovererComponents.get(i));
                        }
                        if (!samePath) {
                            i--;
                        }
                        // With no shared ancestor the hurdles lie in different trees; with exactly
                        // three roots, the pair is rejected if the third root, belonging to
                        // neither hurdle, qualifies by isPotentialMaxHurdle.
                        if (i == 0) {
                            if (rootlikeUnorientedComponents.size() == 3) {
                                SignedBPGraphComponent aHurdleRoot = aHurdle;
                                if (aHurdleCovererComponents.size() > 0) {
                                    aHurdleRoot = (SignedBPGraphComponent) aHurdleCovererComponents.get(0);
                                }
                                SignedBPGraphComponent anotherHurdleRoot = anotherHurdle;
                                if (anotherHurdleCovererComponents.size() > 0) {
                                    anotherHurdleRoot = (SignedBPGraphComponent) anotherHurdleCovererComponents.get(0);
                                }
                                boolean found = false;
                                Iterator itRoot = rootlikeUnorientedComponents.iterator();
                                while (itRoot.hasNext() && !found) {
                                    SignedBPGraphComponent nextRoot = (SignedBPGraphComponent) itRoot.next();
                                    if (nextRoot != aHurdleRoot && nextRoot != anotherHurdleRoot) {
                                        found = true;
                                        if (isPotentialMaxHurdle(nextRoot)) {
                                            isAGoodPair = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The lowest shared ancestor decides the remaining cases; if it is
                            // itself a hurdle, the pair stays good.
                            SignedBPGraphComponent ancestor = (SignedBPGraphComponent) aHurdleCovererComponents.get(i - 1);
                            if (!ancestor.isHurdle()) {
                                SortedSet covered = ancestor.getCoveredUnorientedComponents();
                                // An ancestor covering exactly two components rejects the pair
                                // outright.
                                if (covered.size() == 2) {
                                    isAGoodPair = false;
                                } else if ((rootlikeUnorientedComponents.size() == 1) && (rootlikeUnorientedComponents.first() == ancestor)) {
                                    SignedBPGraphComponent firstTmp = (SignedBPGraphComponent) covered.first();
                                    SignedBPGraphComponent lastTmp = (SignedBPGraphComponent) covered.last();
                                    // For the single root, firstTmp and lastTmp become its
                                    // outermost children with both hurdles left out. For children
                                    // A, B, C, D with hurdles A and D, that gives B and C; with
                                    // hurdles A and B, it gives C and D. One hurdle at an end and
                                    // the other in the middle sets firstTmp to null.
                                    if (aHurdle != firstTmp && anotherHurdle != firstTmp) {
                                        if (aHurdle == lastTmp || anotherHurdle == lastTmp) {
                                            lastTmp = (SignedBPGraphComponent) covered.headSet(lastTmp).last();
                                            if (aHurdle != lastTmp && anotherHurdle != lastTmp) {
                                                firstTmp = null;
                                            } else {
                                                lastTmp = (SignedBPGraphComponent) covered.headSet(lastTmp).last();
                                            }
                                        }
                                    } else {
                                        Iterator it = covered.iterator();
                                        it.next();
                                        firstTmp = (SignedBPGraphComponent) it.next();
                                        if (aHurdle != firstTmp && anotherHurdle != firstTmp) {
                                            if (aHurdle != lastTmp && anotherHurdle != lastTmp) {
                                                firstTmp = null;
                                            } else {
                                                lastTmp = (SignedBPGraphComponent) covered.headSet(lastTmp).last();
                                            }
                                        } else {
                                            firstTmp = (SignedBPGraphComponent) it.next();
                                        }
                                    }
                                    // When both outer children are known, the pair is rejected if
                                    // the ancestor does not separate them.
                                    if (firstTmp != null) {
                                        if (!ancestor.separates(firstTmp, lastTmp)) {
                                            isAGoodPair = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (isAGoodPair) {
                        // Pairs that survive every test are recorded on the earlier hurdle as
                        // merging mates.
                        aHurdle.addHurdleMergingMate(anotherHurdle, true);
                    }
                }
                // The next hurdle becomes aHurdle; once it is the last, the remaining list is
                // empty and the outer loop ends after it has been treated.
                aHurdle = (SignedBPGraphComponent) remainingHurdles.remove(0);
                treatSuperHurdle(aHurdle);
            }
        }
    }

    public SignedPermutationBPGraphReversalFilter getReversalFilter() {
        return new ComplexSignedPermutationBPGraphReversalFilter(this);
    }

    TreeSet<BPGraphPoint> getHurdleMergingPoints(SignedBPGraphComponent hurdle) {
        // A hurdle that is not flagged returns an empty set.
        TreeSet<BPGraphPoint> mergingPoints = new TreeSet<BPGraphPoint>();
        if (hurdle.isHurdle()) {
            if (hurdle.isMaxHurdle()) {
                SortedSet children = hurdle.getCoveredUnorientedComponents();
                SignedBPGraphComponent first = (SignedBPGraphComponent) children.first();
                SignedBPGraphComponent last = (SignedBPGraphComponent) children.last();
                // For a max hurdle: its last point before the first child's first point, plus
                // every graph point before that (headSet excludes its bound, hence the separate
                // add).
                BPGraphPoint auxPoint = hurdle.getPoints().headSet(first.getFirstPoint()).last();
                mergingPoints.add(auxPoint);
                mergingPoints.addAll(pointSet.headSet(auxPoint));
                // Also its first point at or after the last child's last point, and every graph
                // point from there on; tailSet includes its bound.
                auxPoint = hurdle.getPoints().tailSet(last.getLastPoint()).first();
                mergingPoints.addAll(pointSet.tailSet(auxPoint));
            } else {
                // For an ordinary hurdle: every graph point from its first point to its last;
                // subSet leaves out the upper bound, so the last point is added separately.
                mergingPoints.addAll(pointSet.subSet(hurdle.getFirstPoint(), hurdle.getLastPoint()));
                mergingPoints.add(hurdle.getLastPoint());
            }
        }
        return mergingPoints;
    }

    boolean isSafeReversal(BPGraphReversalBlock reversal) {
        // Reverses a copy of the permutation array and compares the fresh distance with the
        // current one; it is true only for a strict decrease. For example, 4 down to 3 is true,
        // and 4 to 4 is false.
        int start = reversal.getStartPoint().getPosition();
        int end = reversal.getEndPoint().getPosition();
        int permTmp[] = PermutationUtil.revertSigned(permutationList, start, end, this.isLinear());
        int distanceAfterReversal = PermutationUtil.calculateSignedReversalDistance(permTmp, this.isLinear());
        if (distanceAfterReversal < this.getReversalDistance()) {
            return true;
        } else {
            return false;
        }
    }

    boolean isSafeReversal(int start, int end) {
        // The endpoints are put in order first, so start and end may be given in either order.
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        int permTmp[] = PermutationUtil.revertSigned(permutationList, start, end, this.isLinear());
        int distanceAfterReversal = PermutationUtil.calculateSignedReversalDistance(permTmp, this.isLinear());
        if (distanceAfterReversal < this.getReversalDistance()) {
            return true;
        } else {
            return false;
        }
    }

    public Object clone() {
        // permutationList[0] is skipped and entries 1..size() are copied; the clone is built from
        // those values, analyzed in its constructor, and then given copied signs and shared names.
        int[] newPermutation = new int[this.size()];
        for (int i = 0; i < this.size(); i++) {
            newPermutation[i] = permutationList[i + 1];
        }
        ComplexSignedPermutationBPGraph clone = new ComplexSignedPermutationBPGraph(newPermutation, this.isLinear());
        boolean[] cloneSigns = new boolean[signs.length];
        for (int i = 0; i < signs.length; i++) {
            cloneSigns[i] = signs[i];
        }
        clone.setNamesAndSignsAndWeights(this.mapIntToNames, this.mapNamesToInt, this.longestNameLength, cloneSigns, this.targetSigns, this.weightMap, this.signedDescriptor, this.sortedUnsignedDescriptor);
        return clone;
    }

    /**
     * The parameter type makes this an overload, not an override of equals(Object), so it is
     * chosen only when the argument's static type is this class.
     */
    public boolean equals(ComplexSignedPermutationBPGraph perm) {
        return super.equals(perm);
    }

    public String toString() {
        String perm = super.toString();
        // Appends the hurdle count and fortress flag, for example "; 2 h; 0 f".
        perm += "; " + this.getNumberOfHurdles() + " h; ";
        perm += ((this.isFortress()) ? "1" : "0") + " f";
        return perm;
    }

    public String getData() {
        // Adds the hurdle count and the adjacency, oriented, unoriented and hurdle sets, one
        // component per line, to the superclass data.
        String result = super.getData();
        result += "Number of hurdles: " + getNumberOfHurdles() + "\n";
        result += "Adjacencies:\n";
        Iterator it = adjacencies.iterator();
        while (it.hasNext()) {
            SignedBPGraphComponent component = (SignedBPGraphComponent) it.next();
            result += "  " + component + "\n";
        }
        result += "Oriented components:\n";
        Iterator it1 = orientedComponents.iterator();
        while (it1.hasNext()) {
            SignedBPGraphComponent component = (SignedBPGraphComponent) it1.next();
            result += "  " + component + "\n";
        }
        result += "NON-oriented components:\n";
        Iterator it2 = unorientedComponents.iterator();
        while (it2.hasNext()) {
            SignedBPGraphComponent component = (SignedBPGraphComponent) it2.next();
            result += "  " + component + "\n";
        }
        result += "Hurdles:\n";
        Iterator it3 = hurdles.iterator();
        while (it3.hasNext()) {
            SignedBPGraphComponent component = (SignedBPGraphComponent) it3.next();
            result += "  " + component + "\n";
        }
        return result;
    }

    class GraphComplexityComparator implements Comparator<ComplexSignedPermutationBPGraph> {

        public int compare(ComplexSignedPermutationBPGraph g1, ComplexSignedPermutationBPGraph g2) {
            // Fewer breakpoints sort first; on a tie, the graph with more cycles sorts first.
            int result = g1.getNumberOfBreakpoints() - g2.getNumberOfBreakpoints();
            if (result == 0) {
                result = g2.getNumberOfCycles() - g1.getNumberOfCycles();
            }
            if (result == 0) {
                // A full tie returns -1, so no two graphs compare as equal and the TreeSet in
                // decompose keeps both.
                result = -1;
            }
            return result;
        }

    }

}

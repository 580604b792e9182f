/*
 * Extends a signed permutation with the component, hurdle, super-hurdle and fortress analysis that
 * its reversal distance is computed from. Every constructor and every in-place revert ends by
 * rebuilding the derived sets. Cycles are grouped into components by intersection, and unoriented
 * components are arranged into a cover tree whose non-covering members become hurdles. A lone root
 * may become a max hurdle, and hurdles are then paired for merging and tested for super-hurdle
 * status. The sets are fields shared by these passes, so analyzeComponents must run before
 * analyzeUnorientedComponents, which must run before analyzeHurdles; getReversalDistance, the
 * merging-point and reversal-test helpers, and the reversal filter all read the results of the
 * last analysis.
 */
package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

public class ComplexSignedPermutation extends SignedPermutation
{
    /**
     * Every component found by the last analysis; add also places each one in exactly one of
     * adjacencies, orientedComponents or unorientedComponents.
     */
    protected TreeSet<SignedComponent> components;
    protected TreeSet<SignedComponent> adjacencies;
    protected TreeSet<SignedComponent> orientedComponents;
    protected TreeSet<SignedComponent> unorientedComponents;
    
    /**
     * Set by analyzePermutation when there is an odd number, at least three, of hurdles and every
     * one of them is a super hurdle; it adds one to the distance.
     */
    private boolean isFortress;
    /**
     * Unoriented components marked as hurdles, including a max hurdle when one is found;
     * superHurdles holds the subset that treatSuperHurdle accepts.
     */
    private TreeSet<SignedComponent> hurdles;
    private TreeSet<SignedComponent> superHurdles;
    
    /**
     * Components left without a covering ancestor when the cover tree is built; their count and
     * identity decide the max-hurdle, two-root and three-root cases.
     */
    private TreeSet<SignedComponent> rootlikeUnorientedComponents;
    
    public ComplexSignedPermutation(int[] permutationList) {
        this(permutationList, true);
    }
    
    /**
     * With no target list the target is the identity permutation of the same length, so the
     * analysis measures distance to the identity.
     */
    public ComplexSignedPermutation(int[] permutationList, boolean isLinear) {
        this(permutationList, PermutationUtil.getIdentityPermutation(permutationList.length), isLinear);
    }
    
    public ComplexSignedPermutation(int[] originList, int[] targetList) {
        this(originList, targetList, true);
    }
    
    public ComplexSignedPermutation(int[] originList, int[] targetList, boolean isLinear) {
        super(originList, targetList, isLinear);
        
        components = new TreeSet<SignedComponent>();
        adjacencies = new TreeSet<SignedComponent>();
        orientedComponents = new TreeSet<SignedComponent>();
        unorientedComponents = new TreeSet<SignedComponent>();
        
        hurdles = new TreeSet<SignedComponent>();
        superHurdles = new TreeSet<SignedComponent>();
        
        rootlikeUnorientedComponents = new TreeSet<SignedComponent>();
        
        // default value for fortress is FALSE
        isFortress = false;
        
        // Analysis runs last, after every set exists, because it clears and fills them; an
        // exception inside it is swallowed by analyzePermutationUnsafe.
        analyzePermutationUnsafe();
    }
    
    /**
     * The oriented test comes first, so a component is only checked for being an adjacency when it
     * is not oriented.
     */
    private void add(SignedComponent component){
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
    
    public int getReversalDistance(){
        // Distance is size + 1 - cycles + hurdles (size - cycles + hurdles when circular), plus 1
        // for a fortress. For example, linear size 5 with 3 cycles, 2 hurdles and no fortress gives
        // 5 + 1 - 3 + 2 = 5.
        int distance = this.size() + (this.isLinear() ? 1 : 0) - this.getNumberOfCycles() + this.getNumberOfHurdles();
        // A fortress costs one reversal beyond the hurdle count.
        distance +=    this.isFortress() ? 1 : 0;
        return distance;
    }

    /**
     * Counts the hurdles found at the last analysis, including a max hurdle if one was added.
     */
    public int getNumberOfHurdles(){
        return hurdles.size();
    }
    
    Iterator<SignedComponent> getHurdleIterator(){
        return hurdles.iterator();
    }
    
    public int getNumberOfSuperHurdles(){
        return superHurdles.size();
    }
    
    /**
     * A block from another permutation is rejected through the exception thrown by
     * belongsToTheSamePermutationAs; otherwise the list is reversed in place between the block's
     * end points.
     */
    public SignedPermutation revert(ReversalBlock block) throws PermutationException
    {
        belongsToTheSamePermutationAs(block);
        
        Point start = block.getStartPoint();
        Point end   = block.getEndPoint();
        
        return revert(start, end);
    }
    
    public SignedPermutation revert(Point start, Point end) throws PermutationException
    {
        belongsToTheSamePermutationAs(start);
        belongsToTheSamePermutationAs(end);
        
        return revert(start.getPosition(), end.getPosition());
    }

    /**
     * Reverses this object's list through the superclass, then re-runs the full analysis so
     * components, hurdles and fortress match the new order; returns this same object.
     */
    public SignedPermutation revert(int start, int end)
    {
        super.revert(start, end);
        
        analyzePermutationUnsafe();
        
        return this;
    }
    
    /**
     * Leaves this permutation untouched: the reversed list returned by revertSigned builds a
     * fresh, fully analyzed instance with the same linearity.
     */
    public SignedPermutation revertToNewPermutation(Point start, Point end) throws PermutationException
    {
        belongsToTheSamePermutationAs(start);
        belongsToTheSamePermutationAs(end);
        
        int[] newPermutation = PermutationUtil.revertSigned(permutationList, start.getPosition(), end.getPosition(), isLinear());
        return new ComplexSignedPermutation(newPermutation, isLinear());
    }
    
    public boolean isFortress(){
        return isFortress;
    }
    
    /**
     * Lets constructors and revert run the analysis without declaring PermutationException; if one
     * is thrown, the sets keep only what was built before it.
     */
    private void analyzePermutationUnsafe()
    {
        try {
            analyzePermutation();
        } catch (PermutationException pe) {
            // analysis errors are ignored
        }
    }
    
    /**
     * Starts from empty sets so no result from an earlier order survives, then runs the passes in
     * dependency order: components, then the cover tree and hurdles, then pairing and super
     * hurdles.
     */
    private void analyzePermutation() throws PermutationException
    {
        components.clear();
        adjacencies.clear();
        orientedComponents.clear();
        unorientedComponents.clear();
        hurdles.clear();
        superHurdles.clear();
        rootlikeUnorientedComponents.clear();

        analyzeComponents();
        
        analyzeUnorientedComponents();
        analyzeHurdles();
        
        isFortress = false;
        int numberOfSuperHurdles = superHurdles.size();
        // Example: three hurdles that are all super hurdles give a fortress; two or four such
        // hurdles, or three hurdles with only two super ones, do not.
        if (numberOfSuperHurdles >= 3
            && numberOfSuperHurdles == hurdles.size()
            && numberOfSuperHurdles % 2 == 1)
        {
            isFortress = true;
        }
    }
    
    /**
     * Each component starts with the first unused cycle and absorbs every remaining cycle that
     * intersects it, until no remaining cycle does.
     */
    private void analyzeComponents()
    {
        components.clear();
        adjacencies.clear();
        orientedComponents.clear();
        unorientedComponents.clear();
        
        SignedComponent component;
        Vector cycleList = new Vector();
        cycleList.addAll(getCycles());
        
        SignedCycle c, c1;
        
        while (cycleList.size() > 0) {
            component = new SignedComponent(this);
            c = (SignedCycle) cycleList.remove(0);
            component.addCycle(c);
            
            boolean foundNext = true;
            
            // The inner scan stops at the first match and restarts from index 0, because the grown
            // component may now intersect cycles already passed over; removing at j skips no entry
            // because the scan ends right after it.
            while (foundNext) {
                foundNext = false;
                for (int j = 0; j < cycleList.size() && !foundNext; j++) {
                    c1 = (SignedCycle) cycleList.get(j);
                    if (c1.intersects(component)) {
                        foundNext = true;
                        component.addCycle(c1);
                        cycleList.remove(j);
                    }
                }
            }
            // Each cycle ends up in exactly one component, since every cycle is removed from
            // cycleList when it is placed.
            add(component);
        }
    }
    
    /**
     * Walks unoriented components in set order, keeping a stack of components that cover the
     * current one; a component that does not cover its successor is marked a hurdle, and the walk
     * then pops back to the nearest stacked component that does.
     */
    private void analyzeUnorientedComponents()
    {
        hurdles.clear();
        rootlikeUnorientedComponents.clear();
        
        if (!unorientedComponents.isEmpty()) {
            //
            // eliminate hurdles inside hurdles & mount the tree for hurdle searching
            //
            
            SignedComponent last = null;
            SignedComponent focused;
            
            Stack<SignedComponent> stack = new Stack<SignedComponent>();
            
            Iterator<SignedComponent> it = unorientedComponents.iterator();
            
            while (it.hasNext()) {
                focused = it.next();
                
                if (last != null) {
                    // last is pushed only when it covers focused, so the stack holds the chain of
                    // covering components above focused.
                    if (!last.covers(focused)) {
                        hurdles.add(last);
                        last.setHurdle();
                        
                        boolean foundFather = false;
                        
                        // Ancestors that do not cover focused are discarded; the first one that
                        // does adopts focused as a child and is pushed back.
                        while (!stack.empty() && !foundFather) {
                            last = stack.pop();
                            if (last.covers(focused)) {
                                last.addCoveredUnorientedComponent(focused);
                                stack.push(last);
                                foundFather = true;
                            }
                        }
                        
                        // An empty stack means no ancestor covers focused, so last is recorded as
                        // a root: it is the outermost component popped, or the hurdle itself when
                        // nothing was stacked.
                        if (stack.empty()) {
                            rootlikeUnorientedComponents.add(last);
                        }
                    } else {
                        last.addCoveredUnorientedComponent(focused);
                        stack.push(last);
                    }
                }
                last = focused;
            }
            
            // The final component has no successor, so it is always a hurdle.
            hurdles.add(last);
            last.setHurdle();
            
            boolean foundFather = false;
            SignedComponent ancestor = null;
            
            // The whole stack is drained: the first popped ancestor that covers last adopts it,
            // and ancestor ends as the bottom entry, the outermost one, which becomes a root.
            while (!stack.empty()) {
                ancestor = stack.pop();
                if (!foundFather && ancestor.covers(last)) {
                    ancestor.addCoveredUnorientedComponent(last);
                    foundFather = true;
                }
            }
            
            // Without a covering ancestor the final hurdle is itself a root; if the stack was also
            // non-empty, both it and the bottom ancestor are recorded.
            if (!foundFather) {
                rootlikeUnorientedComponents.add(last);
            }
            
            if (ancestor != null) {
                rootlikeUnorientedComponents.add(ancestor);
            }
            
            //
            // detect max hurdle
            //
            if (rootlikeUnorientedComponents.size() == 1) {
                SignedComponent root = rootlikeUnorientedComponents.first();
                
                if (isPotentialMaxHurdle(root)) {
                    hurdles.add(root);
                    root.setMaxHurdle();
                }
            }
        }
    }
    
    /**
     * Accepts an unoriented component that is not yet a hurdle when it has fewer than two covered
     * children, or when it does not separate its first child from its last; for children A and B
     * with separates(A, B) false the result is true.
     */
    private boolean isPotentialMaxHurdle(SignedComponent unorientedComponent)
    {
        boolean result = false;
        
        if (!unorientedComponent.isOriented() && !unorientedComponent.isHurdle()) {
            // a potential max hurdle must be a root in the tree created by the analyzeUnorientedComponents method
            SortedSet children = unorientedComponent.getCoveredUnorientedComponents();
            
            if (children.size() >= 2) {
                // test if it separates the first and the last child
                SignedComponent first = (SignedComponent) children.first();
                SignedComponent last  = (SignedComponent) children.last();
                if (!unorientedComponent.separates(first, last)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Marks a hurdle as super and records it in superHurdles when one of the tree cases below
     * holds; a component that is not a hurdle returns at once.
     */
    private void treatSuperHurdle(SignedComponent hurdle)
    {
        if (!hurdle.isHurdle()) {
            return;
        }

        // A max hurdle qualifies when it covers exactly one child and that child passes
        // isPotentialMaxHurdle.
        if (hurdle.isMaxHurdle()) {
            SortedSet nextUnorientedRoots = hurdle.getCoveredUnorientedComponents();
            if (nextUnorientedRoots.size() == 1) {
                SignedComponent child = (SignedComponent) nextUnorientedRoots.first();
                
                if (isPotentialMaxHurdle(child))
                    hurdle.setSuperHurdle();
            }
        } else {
            SignedComponent hurdleFather = hurdle.getCovererUnorientedComponent();
            // A father that is itself a hurdle rules this case out.
            if (hurdleFather != null) {
                if (!hurdleFather.isHurdle()) {
                    SignedComponent firstTmp, lastTmp;
                    SortedSet covered;
                    
                    covered = hurdleFather.getCoveredUnorientedComponents();
                    // A father covering only this hurdle qualifies it directly; without the hurdle
                    // that father would cover nothing.
                    if (covered.size() == 1) {
                        hurdle.setSuperHurdle();
                    } else {
                        // With more children the test applies only when the father is the single
                        // root: the child list is trimmed of this hurdle at either end, and the
                        // father must not separate the new first and last children.
                        if (rootlikeUnorientedComponents.size() == 1
                            && rootlikeUnorientedComponents.first() == hurdleFather)
                        {
                            firstTmp = (SignedComponent) covered.first();
                            lastTmp  = (SignedComponent) covered.last();
                            // Example: for children A, B, C, hurdle A tests separates(B, C) and
                            // hurdle C tests separates(A, B); a middle hurdle leaves the ends
                            // unchanged, so firstTmp is cleared and no test is made.
                            if (hurdle == firstTmp) {
                                Iterator it = covered.iterator();
                                it.next();
                                firstTmp = (SignedComponent) it.next();
                            } else {
                                if (hurdle == lastTmp) {
                                    lastTmp  = (SignedComponent) covered.headSet(lastTmp).last();
                                } else {
                                    firstTmp = null;
                                }
                            }
                            
                            if (firstTmp != null && !hurdleFather.separates(firstTmp, lastTmp)) {
                                hurdle.setSuperHurdle();
                            }
                        }
                    }
                }
            } else {
                // A hurdle with no father is a root; it qualifies when there are exactly two roots
                // and the other one passes isPotentialMaxHurdle.
                if (rootlikeUnorientedComponents.size() == 2) {
                    SignedComponent other = rootlikeUnorientedComponents.first();
                    if (other == hurdle) {
                        other = rootlikeUnorientedComponents.last();
                    }
                    
                    if (isPotentialMaxHurdle(other))
                        hurdle.setSuperHurdle();
                }
            }
        }
        
        if (hurdle.isSuperHurdle()) {
            superHurdles.add(hurdle);
        }
    }
    
    /**
     * For two or more hurdles, takes each hurdle in set order, records which later hurdles form a
     * good merging pair with it, and calls treatSuperHurdle on each hurdle right after taking it
     * off the list; each unordered pair is examined once. With fewer hurdles superHurdles stays
     * empty.
     */
    private void analyzeHurdles()
    {
        superHurdles.clear();
        
        if (hurdles.size() >= 2) {
            Vector remainingHurdles = new Vector();
            remainingHurdles.addAll(hurdles);
            
            SignedComponent aHurdle = (SignedComponent) remainingHurdles.remove(0);
            treatSuperHurdle(aHurdle);
            
            while (!remainingHurdles.isEmpty()) {
                Iterator itHurdles = remainingHurdles.iterator();
                
                while (itHurdles.hasNext()) {
                    SignedComponent anotherHurdle = (SignedComponent) itHurdles.next();
                    boolean isAGoodPair = true;

                    // When aHurdle is a max hurdle with two covered roots, the pair is rejected if
                    // the root not on anotherHurdle's path is a potential max hurdle.
                    if (aHurdle.isMaxHurdle()) {
                        SortedSet nextUnorientedRoots = aHurdle.getCoveredUnorientedComponents();
                        if (nextUnorientedRoots.size() == 2) {
                            // Climbs from anotherHurdle until it reaches the child directly under
                            // aHurdle, the root of the subtree that holds it.
                            SignedComponent anotherHurdleAncestor  = anotherHurdle;
                            for (;
                                 anotherHurdleAncestor.getCovererUnorientedComponent() != aHurdle;
                                 anotherHurdleAncestor = anotherHurdleAncestor.getCovererUnorientedComponent())
                            {
                            }
                            
                            SignedComponent nextRoot = (SignedComponent) nextUnorientedRoots.first();
                            if (nextRoot == anotherHurdleAncestor) {
                                nextRoot = (SignedComponent) nextUnorientedRoots.last();
                            }
                            
                            if (isPotentialMaxHurdle(nextRoot))
                                isAGoodPair = false;
                        }
                    } else {
                        // Otherwise both hurdles' coverer chains are compared; entry 0 of each
                        // chain is used below as that hurdle's root.
                        Vector aHurdleCovererComponents = new Vector();
                        aHurdleCovererComponents.addAll(aHurdle.getAllCovererUnorientedComponents());
                        Vector anotherHurdleCovererComponents = new Vector();
                        anotherHurdleCovererComponents.addAll(anotherHurdle.getAllCovererUnorientedComponents());
                        
                        int i = 0;
                        int max = (aHurdleCovererComponents.size() > anotherHurdleCovererComponents.size())
                                ? anotherHurdleCovererComponents.size() : aHurdleCovererComponents.size();
                        
                        boolean samePath = true;
                        // The update compares index i before incrementing, so after the correction
                        // i is the length of the common prefix: a mismatch at index k leaves i at
                        // k + 1, and the decrement brings it to k, while a full match leaves i at
                        // max. Example: chains [R, X, Y] and [R, X, Z] give i = 2.
                        for (i = 0;
                                samePath && i < max;
                                samePath = (aHurdleCovererComponents.get(i) == anotherHurdleCovererComponents.get(i)), i++)
                        {
                        }
                        
                        if (!samePath) {
                            i--;
                        }
                        
                        // No shared coverer means the hurdles lie under different roots; with
                        // exactly three roots, the pair is rejected when the third root is a
                        // potential max hurdle.
                        if (i == 0) {
                            if (rootlikeUnorientedComponents.size() == 3) {
                                // A hurdle with an empty coverer chain is itself a root.
                                SignedComponent aHurdleRoot = aHurdle;
                                if (aHurdleCovererComponents.size() > 0) {
                                    aHurdleRoot = (SignedComponent) aHurdleCovererComponents.get(0);
                                }
                                SignedComponent anotherHurdleRoot = anotherHurdle;
                                if (anotherHurdleCovererComponents.size() > 0) {
                                    anotherHurdleRoot = (SignedComponent) anotherHurdleCovererComponents.get(0);
                                }
                                
                                boolean found = false;
                                
                                Iterator itRoot = rootlikeUnorientedComponents.iterator();
                                while (itRoot.hasNext() && !found) {
                                    SignedComponent nextRoot = (SignedComponent) itRoot.next();
                                    if (nextRoot != aHurdleRoot && nextRoot != anotherHurdleRoot) {
                                        found = true;
                                        if (isPotentialMaxHurdle(nextRoot))
                                            isAGoodPair = false;
                                    }
                                }
                            }
                        } else {
                            SortedSet covered;
                            // The deepest shared coverer; when it is not a hurdle and has exactly
                            // two children, the pair is rejected outright.
                            SignedComponent ancestor = (SignedComponent) aHurdleCovererComponents.get(i-1);
                            if (!ancestor.isHurdle()) {
                                covered = ancestor.getCoveredUnorientedComponents();
                                if (covered.size() == 2) {
                                    isAGoodPair = false;
                                } else {
                                    // When that coverer is the single root, its child list is
                                    // trimmed from both ends past any member of the pair. If
                                    // exactly one member is trimmed, firstTmp is cleared and no
                                    // test runs; otherwise the pair is rejected when the coverer
                                    // does not separate the new ends. Example: for children A, B,
                                    // C, D, the pair A, B tests separates(C, D), while the pair A,
                                    // C makes no test.
                                    if (rootlikeUnorientedComponents.size() == 1
                                        && rootlikeUnorientedComponents.first() == ancestor)
                                    {
                                        SignedComponent firstTmp = (SignedComponent) covered.first();
                                        SignedComponent lastTmp  = (SignedComponent) covered.last();
                                        if (aHurdle != firstTmp && anotherHurdle != firstTmp) {
                                            if (aHurdle == lastTmp || anotherHurdle == lastTmp) {
                                                lastTmp  = (SignedComponent) covered.headSet(lastTmp).last();
                                                if (aHurdle != lastTmp && anotherHurdle != lastTmp) {
                                                    firstTmp = null;
                                                } else {
                                                    lastTmp  = (SignedComponent) covered.headSet(lastTmp).last();
                                                }
                                            }
                                        } else {
                                            Iterator it = covered.iterator();
                                            it.next();
                                            firstTmp = (SignedComponent) it.next();
                                            if (aHurdle != firstTmp && anotherHurdle != firstTmp) {
                                                if (aHurdle != lastTmp && anotherHurdle != lastTmp) {
                                                    firstTmp = null;
                                                } else {
                                                    lastTmp  = (SignedComponent) covered.headSet(lastTmp).last();
                                                }
                                            } else {
                                                firstTmp = (SignedComponent) it.next();
                                            }
                                        }
                                        
                                        if (firstTmp != null && !ancestor.separates(firstTmp, lastTmp)) {
                                            isAGoodPair = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Pairs not rejected above are recorded on aHurdle as merging mates.
                    if (isAGoodPair) {
                        aHurdle.addHurdleMergingMate(anotherHurdle, true);
                    }
                }//while (itHurdles.hasNext())
                
                aHurdle = (SignedComponent) remainingHurdles.remove(0);
                treatSuperHurdle(aHurdle);
            }//while (!remainingHurdles.isEmpty())
        }//if (hurdles.size() >= 2)
    }
    
    /**
     * Each call builds a new filter over this permutation.
     */
    public SignedPermutationReversalFilter getReversalFilter()
    {
        return new ComplexSignedPermutationReversalFilter(this);
    }

    /**
     * Returns the points a reversal merging this hurdle may use: for an ordinary hurdle, its span
     * from start point to end point inclusive; for a max hurdle, all points up to its last own
     * point before the first child's start and all points from its first own point at or after the
     * last child's end. A component that is not a hurdle gives an empty set.
     */
    TreeSet<Point> getHurdleMergingPoints(SignedComponent hurdle)
    {
        TreeSet<Point> mergingPoints = new TreeSet<Point>();
        
        if (hurdle.isHurdle()) {
            if (hurdle.isMaxHurdle()) {
                SortedSet children = hurdle.getCoveredUnorientedComponents();
                SignedComponent first = (SignedComponent) children.first();
                SignedComponent last  = (SignedComponent) children.last();
    
                // headSet excludes its bound, so the boundary point is added explicitly; the
                // tailSet below already includes it.
                Point auxPoint = hurdle.getPoints().headSet(first.getStartPoint()).last();
                mergingPoints.add(auxPoint);
                mergingPoints.addAll(pointSet.headSet(auxPoint));
                
                auxPoint = hurdle.getPoints().tailSet(last.getEndPoint()).first();
                mergingPoints.addAll(pointSet.tailSet(auxPoint));
            } else {
                // subSet excludes its upper bound, hence the end point is added next.
                mergingPoints.addAll(pointSet.subSet(hurdle.getStartPoint(), hurdle.getEndPoint()));
                mergingPoints.add(hurdle.getEndPoint());
            }
        }
        
        return mergingPoints;
    }
    
    /**
     * Returns true only when applying the reversal lowers the distance, recomputed from scratch by
     * PermutationUtil, below the current one.
     */
    boolean isSafeReversal(ReversalBlock reversal){
        int start = reversal.getStartPoint().getPosition();
        int end   = reversal.getEndPoint().getPosition();
        
        int[] permTmp = PermutationUtil.revertSigned(permutationList, start, end, this.isLinear());
        
        int distanceAfterReversal = PermutationUtil.calculateSignedReversalDistance(permTmp, this.isLinear());
        
        if(distanceAfterReversal < this.getReversalDistance())
            return true;
        else
            return false;
    }

    /**
     * Same test for raw positions; they are swapped first so start is never above end, so (7, 3)
     * is tested as (3, 7).
     */
    boolean isSafeReversal(int start, int end){
        if(start > end){
            int tmp = start;
            start = end;
            end   = tmp;
        }
        
        int[] permTmp = PermutationUtil.revertSigned(permutationList, start, end, this.isLinear());
        
        int distanceAfterReversal = PermutationUtil.calculateSignedReversalDistance(permTmp, this.isLinear());
        
        if(distanceAfterReversal < this.getReversalDistance())
            return true;
        else
            return false;
    }

    /**
     * permutationList keeps the elements at indices 1 through size, so the copy reads from index
     * 1; the result is a freshly analyzed instance with the same linearity.
     */
    public Object clone()
    {
        int[] newPermutation = new int[this.size()];
        for (int i=0; i<this.size(); i++) {
            newPermutation[i] = permutationList[i+1];
        }
        
        return new ComplexSignedPermutation(newPermutation, this.isLinear());
    }
    
    public boolean equals(ComplexSignedPermutation perm)
    {
        return super.equals(perm);
    }
    
    /**
     * Example suffix: two hurdles and no fortress append "; 2 h; 0 f".
     */
    public String toString()
    {
        String perm = super.toString();
        
        perm += "; ";
        perm += getNumberOfHurdles()+" h; ";
        perm += isFortress() ? "1" : "0";
        perm += " f";
        
        return perm;
    }
    
    /**
     * Appends to the superclass data the hurdle count and one indented line per adjacency,
     * oriented component, unoriented component and hurdle, each group in its set's order.
     */
    public String getData()
    {
        String result = super.getData();
        
        result += "Number of hurdles: "+getNumberOfHurdles()+"\n";
        
        result += "Adjacencies:\n";
        Iterator it = adjacencies.iterator();
        while (it.hasNext()) {
            SignedComponent component = (SignedComponent) it.next();
            result += "  "+component+"\n";
        }
        
        result += "Oriented components:\n";
        Iterator it1 = orientedComponents.iterator();
        while (it1.hasNext()) {
            SignedComponent component = (SignedComponent) it1.next();
            result += "  "+component+"\n";
        }
        
        result += "NON-oriented components:\n";
        Iterator it2 = unorientedComponents.iterator();
        while (it2.hasNext()) {
            SignedComponent component = (SignedComponent) it2.next();
            result += "  "+component+"\n";
        }
        
        result += "Hurdles:\n";
        Iterator it3 = hurdles.iterator();
        while (it3.hasNext()) {
            SignedComponent component = (SignedComponent) it3.next();
            result += "  "+component+"\n";
        }
        
        return result;
    }
}

package baobab.bio.permutation;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Provides group of cycles in a signed permutation. The cycle group
 * is divided into oriented and unoriented cycle structures.
 */
abstract class SignedCycleGroup extends CycleGroup {

  /**
   * Oriented cycles live here and unoriented ones in the inherited set; each cycle sits in exactly
   * one, chosen by isOriented() when added.
   */
  private TreeSet<Cycle> orientedCycles = new TreeSet<Cycle>();
  
  protected SignedCycleGroup(SignedPermutation permutation) {
    super(permutation);
  }
  
  /**
   * {@inheritDoc}
   */
  protected void addCycle(Cycle c) {
    SignedCycle cycle = (SignedCycle)c;
    if (cycle.isOriented()) {
      orientedCycles.add(cycle);
    } else {
      unorientedCycles.add(cycle);
    }
  }
  
  /**
   * Returns all linear cycles breakpoints.
   *
   * @return the set containing all breakpoints.
   */
  public SortedSet<Point> getBreakpoints() {
    // Breakpoints equal under Point ordering appear once.
    TreeSet<Point> breakpoints = new TreeSet<Point>();
    for (Iterator<Cycle> it = getCycles().iterator(); it.hasNext(); ) {
      Cycle c = it.next();
      breakpoints.addAll(c.getBreakpoints());
    }
    return breakpoints;
  }
  
  /**
   * Removes a cycle from this cycle group structure. 
   * 
   * @param c the cycle to be removed.
   */
  protected void removeCycle(Cycle c) {
    SignedCycle cycle = (SignedCycle)c;
    // The set is chosen by the current orientation, so a cycle whose orientation changed must pass
    // through changeCycleOrientation first or it will not be found.
    if (cycle.isOriented()) {
      orientedCycles.remove(cycle);
    } else {
      unorientedCycles.remove(cycle);
    }    
  }
  
  /**
   * Removes all cycles from this cycle group structure. 
   */
  protected void clearCycles() {
    orientedCycles.clear();
    unorientedCycles.clear();    
  }
  
  /**
   * {@inheritDoc}
   */
  public int getNumberOfCycles() {
    return orientedCycles.size() + unorientedCycles.size();    
  }
  
  /**
   * {@inheritDoc}
   */
  public SortedSet<Cycle> getCycles() {
    // A fresh merged set each call; changing it does not affect the group.
    TreeSet<Cycle> cycles = new TreeSet<Cycle>();
    cycles.addAll(orientedCycles);
    cycles.addAll(unorientedCycles);
    return cycles;
  }
  
  /**
   * Returns a copy of the set of oriented cycles.
   *
   * @return a set of oriented cycles.
   */
  public SortedSet getOrientedCycles() {
    // Shallow copy: the set is new, the cycles are shared.
    return (TreeSet)orientedCycles.clone();
  }
  
  /**
   * Moves cycle <i>cycle</i> between the oriented and unoriented
   * cycle structures according to its current orientation.
   *
   * @param cycle the cycle to be moved.
   */
  void changeCycleOrientation(SignedCycle cycle) {
    if (cycle.isOriented()) {
      // Moves only if the cycle was in the opposite set; a cycle outside the group, or already in
      // the right set, is left alone.
      if (unorientedCycles.remove(cycle)) {
	orientedCycles.add(cycle);
      }
    } else {
      if (orientedCycles.remove(cycle)) {
	unorientedCycles.add(cycle);
      }
    }
  }

  /**
   * Returns if the cycle group is oriented or not, which corresponds to the
   * cycle group having at least one oriented cycle. 
   *
   * @return <code>true</code> if the cycle group is oriented,
   * <code>false</code> otherwise.
   */
  public boolean isOriented() {
    return !orientedCycles.isEmpty();
  }
}

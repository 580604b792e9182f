package baobab.bio.permutation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Defines a cycle in a signed permutation.
 *
 */
public class SignedCycle extends Cycle {

  /**
   * Null until setComponent is called.
   */
  private SignedComponent component = null;

  /**
   * Creates an empty linear cycle.
   *
   * @param permutation reference to the permutation.
   */
  SignedCycle(Permutation permutation) {
    super(permutation);
  }

  public SignedComponent getComponent() {
    return component;
  }
  
  void setComponent(SignedComponent component) {
    this.component = component;
  }
  /**
   * {@inheritDoc}
   */
  public Point getStartPoint() {
    // Start is whichever partition's first point has the lower position; a partition with no first
    // point is skipped, and null comes back only when both have none.
    Point start0 = partitions[0].firstPoint();
    Point start1 = partitions[1].firstPoint();
    if (start0 == null) return start1;
    else if (start1 == null) return start0;
    else return (start0.getPosition() < start1.getPosition())?start0:start1;
  }

  /**
   * {@inheritDoc}
   */
  public Point getEndPoint() {
    // Mirror of getStartPoint: the later of the two last points wins.
    Point end0 = partitions[0].lastPoint();
    Point end1 = partitions[1].lastPoint();
    if (end0 == null) return end1;
    else if (end1 == null) return end0;
    else return (end0.getPosition() > end1.getPosition())?end0:end1;
  }

  /**
   * Returns if the cycle is oriented or not, which corresponds to the
   * cycle having at least one point in partition A and one point in
   * partition B.
   *
   * @return <code>true</code> if the cycle is oriented,
   * <code>false</code> otherwise.
   */
  public boolean isOriented() {
    // A cycle with all its points on one side is unoriented, and so is an empty one.
    if (partitions[0].isEmpty() || partitions[1].isEmpty())
      return false;
    else
      return true;
  }

  /**
   * Picks the traversal direction from the start point, then hands over to activate(first, next).
   */
  void activate() {
    if (isActive()) return;

    // Defining cycle start point
    Point first = getStartPoint();

    // Retrieving next neighbor position  
    int pos = first.getPosition();
    // If the value at pos is 5, the neighbor is found next to 4: one past 4's position when 4 is
    // positive, at 4's position when it is negative. A zero value leaves nextPos at 0.
    int value = getPermutation().getMappedValueOf(pos);
    int nextPos = 0;
    if (value > 0) {
      int neighborAbsValue = value - 1;
      nextPos = getPermutation().getPositionOfMapped(neighborAbsValue);
      int neighborValue = getPermutation().getMappedValueOf(nextPos);
      if (neighborValue > 0) {
	nextPos++;
      }
    } else if (value < 0) {
      int neighborAbsValue = Math.abs(value) + 1;
      nextPos = getPermutation().getPositionOfMapped(neighborAbsValue);
      int neighborValue = getPermutation().getMappedValueOf(nextPos);
      if (neighborValue < 0) {
	nextPos++;
      }
    }

    // Defining cycle start point neighbor 
    Point[] neighbors = first.getNeighbors();
    int neighborInd = 0;
    // Take the neighbor matching the computed point, then flip the choice for a start point in
    // partition 1, so the direction depends on which side the start point lies.
    if (neighbors[neighborInd] != getPermutation().getPointAt(nextPos)) {
      neighborInd = 1 - neighborInd;
    }
    if (first.getCyclePartition().getId() != 0) {
      neighborInd = 1 - neighborInd;
    }
    Point next = neighbors[neighborInd];
    activate(first, next);
  }

  /**
   * <p>Adds the elements of partition <i>partitionId</i> of cycle
   * <i>c</i> to corresponding partition <i>partitionId</i> of this
   * cycle. The other cycle is incorporated in order to become
   * oriented (its points will be in both partitions, A and B).<p>
   * 
   * @param partitionId the partition of this cycle receiving the
   * points.
   * @param c the cycle to be incorporated.
   * @param otherPartitionId the partition of cycle <i>c</i> that will
   * be added into the specified partition <i>partitionId</i> of this
   * cycle.
   */
  void join(int partitionId, SignedCycle c, int otherPartitionId) {
    // Inactivating cycles
    inactivate();
    // Both cycles are inactivated before any point changes partition.
    c.inactivate();

    // Gets this cycle's partition and the other cycle's partition
    CyclePartition partition = getPartition(partitionId);
    CyclePartition otherPartition = c.getPartition(otherPartitionId);

    // Moves points from one cycle to the other
    Collection points = otherPartition.getPoints();
    for (Iterator it = points.iterator(); it.hasNext(); ) {
      Point p = (Point)it.next();
      partition.add(p);
    }
    
    // Gets this cycle's partition and the other cycle's partition
    partition = getPartition(1 - partitionId);
    otherPartition = c.getPartition(1 - otherPartitionId);

    // Moves points from one cycle to the other
    points = otherPartition.getPoints();
    for (Iterator it = points.iterator(); it.hasNext(); ) {
      Point p = (Point)it.next();
      partition.add(p);
    }
  }

  /**
   * Returns the partition <i>id</i>.
   *
   * @param id identifier of the desired partition.
   * @return the partition.
   */
  public CyclePartition getPartition(int id) {
    return partitions[id];
  }

  /**
   * Changes the position of point <i>point</i> to <i>newPosition</i>
   * and reassigns the cycle.
   *
   * @param point the point whose position will be changed.
   * @param newPosition new position of point <i>point</i>.
   */
  void revert(Point point, int newPosition) {
    // Testing if point belongs to this cycle or not
    if (point.getCycle() != this) {
      // Points of other cycles are ignored without notice.
      return;
    }
    
    // Moving point to partition with is not oldPartition
    CyclePartition part1 = point.getCyclePartition();
    part1.remove(point);
    // The position changes while the point is out of every partition, so the partition it joins
    // sees the new position.
    point.setPosition(newPosition);
    CyclePartition part2 = getPartition(1 - part1.getId());
    part2.add(point);
  }

  /**
   * Changes the partitions of points <i>pointA</i> and <i>pointB</i>
   * and their positions to each other and reassigns the cycle.
   *
   * @param pointA the first point whose partition values will be
   * changed.
   * @param pointB the last point whose partition values will be
   * changed.
   */
  void revert(Point pointA, Point pointB) {
    // Testing if points belong to this cycle or not
    if (pointA.getCycle() != this || pointB.getCycle() != this)
      return;

    // Swapping
    int posA = pointA.getPosition();
    int posB = pointB.getPosition();
    // Only a pair with posA <= posB is swapped; a reversed pair is a no-op. When pointA == pointB
    // the point just changes side and keeps its position.
    if (posB < posA) {
      return;
    }

    // Changes first point
    CyclePartition partA = pointA.getCyclePartition();
    partA.remove(pointA);
    // partA now names the target side; pointA is added last, after both positions are set.
    partA = getPartition(1 - partA.getId());

    // Changes second point (if different from first point)
    if (pointA != pointB) {
      // Changes point
      CyclePartition partB = pointB.getCyclePartition();
      partB.remove(pointB);
      // Changes positions
      pointA.setPosition(posB);
      pointB.setPosition(posA);
      // Changes partition 
      partB = getPartition(1 - partB.getId());
      partB.add(pointB);
    }

    // Changes 1st partition
    partA.add(pointA);
  }

  Cycle[] split(Point start, Point end) {
    if (start.getCycle() != this || end.getCycle() != this
	|| start.getCyclePartition() == end.getCyclePartition()) {
      // Both points must be in this cycle and on opposite sides; otherwise null.
      return null;
    }

    int numPoints = size();
    // Size and text are captured before the rewiring for the consistency check at the end.
    String strTmp = toString();

    // Retrieving start breakpoint
    int startValue = getPermutation().getMappedValueOf(start.getPosition());
    int pos = 0;
    if (startValue > 0) {
      // Breakpoint before start: for startValue 5, look up 4 and step one past it when 4 is
      // non-negative; for -5, look up 6 and step past it when 6 is negative.
      pos = getPermutation().getPositionOfMapped(startValue - 1);
      if (getPermutation().getMappedValueOf(pos) >= 0) {
	pos++;
      }
    } else {
      pos = getPermutation().getPositionOfMapped(Math.abs(startValue) + 1);
      if (getPermutation().getMappedValueOf(pos) < 0) {
	pos++;
      }
    }
    Point startBreak = getPermutation().getPointAt(pos);

    // Retrieving end breakpoint
    int endValue = getPermutation().getMappedValueOf(end.getPosition() - 1);
    pos = 0;
    if (endValue > 0) {
      pos = getPermutation().getPositionOfMapped(endValue + 1);
      if (getPermutation().getMappedValueOf(pos) < 0) {
	pos++;
      }
    } else {
      pos = getPermutation().getPositionOfMapped(Math.abs(endValue) - 1);
      if (getPermutation().getMappedValueOf(pos) >= 0) {
	pos++;
      }
    }
    Point endBreak = getPermutation().getPointAt(pos);

    // Retrieving paths between start and end
    Vector[] paths = getPathsBetween(start, end);
    
    // Breaking at start point
    startBreak.removeNeighbor(start, true);
    endBreak.removeNeighbor(end, true);
    startBreak.addNeighbor(end, true);
    if (startBreak.getNextPoint() == null) {
      startBreak.setNextPoint(end, true);
    } else if (startBreak.getPreviousPoint() == null) {
      startBreak.setPreviousPoint(end, true);
    }
    endBreak.addNeighbor(start, true);
    if (endBreak.getNextPoint() == null) {
      endBreak.setNextPoint(start, true);
    } else if (endBreak.getPreviousPoint() == null) {
      endBreak.setPreviousPoint(start, true);
    }

    // New cycle
    SignedCycle newCycle = new SignedCycle(getPermutation());
    CyclePartition partA = newCycle.getPartition(0);
    CyclePartition partB = newCycle.getPartition(1);

    // Changing path distribution through cycle partitions
    // 1st path
    Point refPoint = start;
    // refPoint is start unless the second path lacks startBreak, in which case end heads the new
    // cycle.
    if (!paths[1].contains(startBreak)) {
      refPoint = end;
    }

    // Testing if path must be inverted
    boolean isReverted = false;
    // If the first point of paths[0] is not adjacent to refPoint, the path runs away from it and
    // refPoint is appended at the end instead of the front.
    if (!paths[0].isEmpty()) {
      Point first = (Point)paths[0].firstElement();
      if (first.isNeighborOf(refPoint)) {
      } else {
	isReverted = true;
      }
    }
    
    // Read before removePoint, since the path points below are split by whether they shared
    // refPoint's old side.
    CyclePartition oldRefPartition = refPoint.getCyclePartition();
    removePoint(refPoint);
    partA.add(refPoint);
    
    Vector<Point> cycleVector = new Vector<Point>();
    for (Iterator it = paths[0].iterator(); it.hasNext(); ) {
      Point p = (Point)it.next();
      CyclePartition oldPartition = p.getCyclePartition();
      removePoint(p);
      if (oldPartition == oldRefPartition) {
	partA.add(p);
      } else {
	partB.add(p);
      }
      cycleVector.add(p);
    }

    // Setting new cycle
    if (isReverted) {
      cycleVector.add(refPoint);
    } else {
      cycleVector.add(0, refPoint);
    }
    newCycle.setCycle(cycleVector);
    
    // Testing if cycle results are consistent
    int c1 = size();
    int c2 = newCycle.size();
    // A size mismatch is only reported on standard error; both cycles are still returned.
    if (numPoints != (c1 + c2)) {
      System.err.println("Cycle split inconsistency: ");
      System.err.println(getPermutation().toString());
      System.err.println("Cycle " + strTmp);
      System.err.println(" splitting between points " + start + " and "
			 + end + " resulted on cycles " + this + " and "
			 + newCycle + ".");
    }

    SignedCycle[] result = {this, newCycle};
    return result;
  }

  /**
   * Inserts the linear cycle derived from the permutation segment
   * <i>[start:end]</i> into this linear cycle. Point <i>start</i>
   * will become <i>end</i>'s neighbor. Both must be breakpoints
   * defined over different cycles.
   *
   * @param start the start point of the comprising segment.
   * @param end the end point of the comprising segment.
   */
  Cycle join(Point start, Point end) {

    // Identifying receiving and giving points
    Point thisPoint = null;  // receiving point
    Point otherPoint = null; // giving point
    // Exactly one of start and end must belong to this cycle; otherwise null.
    if (start.getCycle() == this && end.getCycle() != this) {
      thisPoint = start;
      otherPoint = end;
    } else if (start.getCycle() != this && end.getCycle() == this) {
      thisPoint = end;
      otherPoint = start;
    } else return null;

    // Retrieving start breakpoint
    int startValue = getPermutation().getMappedValueOf(start.getPosition());
    int pos1 = 0;
    if (startValue > 0) {
      pos1 = getPermutation().getPositionOfMapped(startValue - 1);
      if (getPermutation().getMappedValueOf(pos1) >= 0) {
	pos1++;
      }
    } else {
      pos1 = getPermutation().getPositionOfMapped(Math.abs(startValue) + 1);
      if (getPermutation().getMappedValueOf(pos1) < 0) {
	pos1++;
      }
    }
    Point startBreak = getPermutation().getPointAt(pos1);

    // Retrieving end breakpoint
    int endValue = getPermutation().getMappedValueOf(end.getPosition() - 1);
    int pos2 = 0;
    if (endValue > 0) {
      pos2 = getPermutation().getPositionOfMapped(endValue + 1);
      if (getPermutation().getMappedValueOf(pos2) < 0) {
	pos2++;
      }
    } else {
      pos2 = getPermutation().getPositionOfMapped(Math.abs(endValue) - 1);
      if (getPermutation().getMappedValueOf(pos2) >= 0) {
	pos2++;
      }
    }
    Point endBreak = getPermutation().getPointAt(pos2);

    // Breaking at start point
    Point thisBreak = startBreak;
    Point otherBreak = endBreak;
    // Each breakpoint stays paired with its own endpoint, so they swap when the receiving point is
    // end.
    if (thisPoint != start) {
      thisBreak = endBreak;
      otherBreak = startBreak;
    }

    thisBreak.removeNeighbor(thisPoint, true);
    otherBreak.removeNeighbor(otherPoint, true);
    thisBreak.addNeighbor(otherPoint, true);
    if (thisBreak.getNextPoint() == null) {
      thisBreak.setNextPoint(otherPoint, true);
    } else if (thisBreak.getPreviousPoint() == null) {
      thisBreak.setPreviousPoint(otherPoint, true);
    }
    otherBreak.addNeighbor(thisPoint, true);
    if (otherBreak.getNextPoint() == null) {
      otherBreak.setNextPoint(thisPoint, true);
    } else if (otherBreak.getPreviousPoint() == null) {
      otherBreak.setPreviousPoint(thisPoint, true);
    }

    // Changing cycle 
    int part1aId = thisPoint.getCyclePartition().getId();
    int part2aId = 1 - otherPoint.getCyclePartition().getId();
    SignedCycle otherCycle = (SignedCycle)otherPoint.getCycle();
    join(part1aId, otherCycle, part2aId);
    
    return this;
  }

  void rebuildCycle() {

      // A PermutationException is discarded here; call rebuildCycleSafe to observe it.
      try {
	  rebuildCycleSafe();
      } catch(PermutationException e) {
      
      }
  }

  /**
   * {@inheritDoc}
   */
  void rebuildCycleSafe() throws PermutationException {

    if (cycle.isEmpty()) return;

    // Cleared so that activate() below does not return early; it must refill cycle, which is read
    // from index 0 afterwards.
    isActive = false;
    
    // Resetting points neighborhood
    while (!cycle.isEmpty()) {
      Point current = cycle.remove(0);
      Point[] neighbors = current.getNeighbors();

      current.removeNeighbor(neighbors[0], false);
      current.removeNeighbor(neighbors[1], false);

      // A value 3 after the point looks for 2, and -3 looks for 4; a value 3 before it looks for
      // 4, and -3 looks for 2.
      int valueAfterCurrent = getPermutation().getMappedValueOf(current.getPosition());
      int valueBeforeCurrent = getPermutation().getMappedValueOf(current.getPosition() - 1);
      int nextForAfter = 0;
      int nextForBefore = 0;
      if (valueAfterCurrent >= 0) {
	nextForAfter = valueAfterCurrent - 1;
      } else {
	nextForAfter = Math.abs(valueAfterCurrent) + 1;
      }
      if (valueBeforeCurrent >= 0) {
	nextForBefore = valueBeforeCurrent + 1;
      } else {
	nextForBefore = Math.abs(valueBeforeCurrent) - 1;
      }
      int pos1 = getPermutation().getPositionOfMapped(nextForAfter);
      int value1 = getPermutation().getMappedValueOf(pos1);
      // The position is kept only when the value there is the expected adjacent one: with 3 after
      // the point, -2 keeps its own position while +2 steps one past it.
      if ((value1 >= 0 && value1 != Math.abs(valueAfterCurrent) + 1)
	  || (value1 < 0 && Math.abs(value1) != Math.abs(valueAfterCurrent) - 1)) {
	pos1++;
      }     
      Point next1 = getPermutation().getPointAt(pos1);
      int pos2 = getPermutation().getPositionOfMapped(nextForBefore);
      int value2 = getPermutation().getMappedValueOf(pos2);
      if ((value2 >= 0 && value2 != Math.abs(valueBeforeCurrent) + 1)
	  || (value2 < 0 && Math.abs(value2) != Math.abs(valueBeforeCurrent) - 1)) {
	pos2++;
      }     
      Point next2 = getPermutation().getPointAt(pos2);

      current.addNeighbor(next1, false);
      current.addNeighbor(next2, false);
    }

    activate();

    partitions[0].clear();
    partitions[1].clear();
    
    // The first point goes to partition 0; each later point switches partition whenever the two
    // values meeting at its link differ in sign.
    int partId = 0;
    Point last = cycle.get(0);
    partitions[partId].add(last);
    int lastValue = 0;
    int nextLastValue = 0;
    boolean lastIsAfter = false;
    for (int i = 1; i < cycle.size(); i++) {
      Point current = cycle.get(i);
      int valueAfterCurrent = getPermutation().getMappedValueOf(current.getPosition());
      int valueBeforeCurrent = getPermutation().getMappedValueOf(current.getPosition() - 1);

      if (last != null) {
	int valueAfterLast = getPermutation().getMappedValueOf(last.getPosition());
	// Runs once, for the first link: picks whichever of last's two values connects to current.
	if ((valueAfterCurrent >= 0 && valueAfterLast < 0 && Math.abs(valueAfterLast) == valueAfterCurrent - 1)
	    || (valueAfterCurrent < 0 && valueAfterLast >= 0 && valueAfterLast == Math.abs(valueAfterCurrent) + 1)
	    || (valueBeforeCurrent >= 0 && valueAfterLast >= 0 && valueAfterLast == valueBeforeCurrent + 1)
	    || (valueBeforeCurrent < 0 && valueAfterLast < 0 && Math.abs(valueAfterLast) == Math.abs(valueBeforeCurrent) - 1)) {
	  lastValue = valueAfterLast;
	  lastIsAfter = true;
	} else {
	  lastValue = getPermutation().getMappedValueOf(last.getPosition() - 1);
	}
	last = null;
      }
      int currentValue = valueBeforeCurrent;
      nextLastValue = valueAfterCurrent;
      // If the after-value links back to the previous point, current is entered through it and
      // leaves through the before-value. As in the first link, the signs tell which side of its
      // point each value lies on.
      if (((valueAfterCurrent >= 0 && Math.abs(lastValue) == valueAfterCurrent - 1)
	   || (valueAfterCurrent < 0 && Math.abs(lastValue) == Math.abs(valueAfterCurrent) + 1))
	  && ((valueAfterCurrent >= 0) != (lastValue >= 0)) == lastIsAfter) {
	nextLastValue = valueBeforeCurrent;
	currentValue = valueAfterCurrent;
      }

      if ((currentValue >= 0 && lastValue < 0) || (lastValue >= 0 && currentValue < 0)) {
	partId = 1 - partId;
      }

      partitions[partId].add(current);
      lastValue = nextLastValue;
      lastIsAfter = nextLastValue == valueAfterCurrent;
    }
  }

  /**
   * {@inheritDoc}
   */
  boolean intersects(SignedComponent component) {
    // If it is the same component
    if (getComponent() == component) {
      return true;
    }
    
    // If trivial intersection tests fail
    if (isAdjacency() || component.isAdjacency()
	|| getEndPoint().getPosition() < component.getStartPoint().getPosition()
	|| getStartPoint().getPosition() > component.getEndPoint().getPosition()) {
      return false;
    } 

    // Testing all cycles
    boolean intersects = false;
    Collection cycles = component.getCycles();    
    // Stops at the first intersecting cycle.
    for (Iterator it = cycles.iterator(); it.hasNext() && !intersects; ) {
      Cycle cycle = (Cycle)it.next();
      intersects = intersects(cycle);
    }
    
    return intersects;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    String result = super.toString();
    if (isOriented()) {
      result += " => (O)";
    } else {
      result += " => (N)";
    }
    return result;
  }
}

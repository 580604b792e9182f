package baobab.trace;

import baobab.util.FreezableCompressibleSortedSet;

public class TraceSortedSet extends FreezableCompressibleSortedSet<Trace>{
	private int elementsByRule;
	private int elementSize; // alphabet size
	protected int bytesByRule;
	
	private Trace[] minTraceByHeight;
	private int[] tracesByHeight;
	private int[] tracesByWidth;
	private long[] solutionsByHeight;
	
	
	
	
	/**
	 * 
	 * @param permId : identifier used to name the set
	 * @param elementSize : number of actions
	 * @param elementsByRule : width 
	 * @param x
	 * @param y
	 * @param z
	 */
	public TraceSortedSet(String permId, int elementSize, int elementsByRule, int x, int y, int z) {
		// The set's name combines permId with the width.
		super(permId+"_"+elementsByRule+"-t", null, null, true, x, y, z);
		this.setComparator(new TraceComparator (elementSize, elementsByRule, elementsByRule));
		this.setCoder(new TraceCoder (elementSize, elementsByRule));
		this.elementSize = elementSize;
		this.elementsByRule = elementsByRule;
		
		int bitSize = (elementSize+1)*elementsByRule;
		bytesByRule = (int) Math.ceil(bitSize/ 8.0);

		// Heights range from 1 to elementsByRule and are indexed as height-1.
		minTraceByHeight = new Trace[elementsByRule];
	}

	public int addElement(Trace trace) {
		setMinimumTrace(trace);
		return super.addElement(trace);
	}
	

	
	private void setMinimumTrace(Trace trace){
		int height = trace.height(elementSize, elementsByRule);
		// Keeps the smallest trace added so far for each height, under the set's comparator.
		if (minTraceByHeight[height-1]==null || comparator.compare(trace,minTraceByHeight[height-1])<0)
			minTraceByHeight[height-1]= trace;
	}
	
	public int removeElement(Trace trace){
		return super.removeElement(trace);
	}
	
	public Trace getMinimumTraceWithHeight(int height){
		Trace minTrace = null;
		if (height>=1&&height<=minTraceByHeight.length) 
			minTrace = minTraceByHeight[height-1]; 
		return minTrace;
	}
	
	/**
	 * Freezes the set up to the minimum trace of the first greater height
	 * that has one, or the whole set if there is none.
	 * @param newFrozenHeight
	 */
	public int freezeUntilHeight(int newFrozenHeight){
		Trace maxTrace = null;
		// Traces sort by height first, so the minimum trace of the next higher height that has one
		// is the first trace above the frozen heights.
		int minNotFrozen = newFrozenHeight+1;
		while (maxTrace==null && minNotFrozen<=minTraceByHeight.length){
			maxTrace = getMinimumTraceWithHeight(minNotFrozen);
			minNotFrozen++;
		}
		if (maxTrace==null) return freeze();
		else return freezeUntilElement(maxTrace);
	}
	
	public long[] getSolutionsByHeight(){
		return solutionsByHeight;
	}

	public void setSolutionsByHeight(long[] solutionsByHeight) {
		this.solutionsByHeight = solutionsByHeight;
	}
	public int[] getTracesByHeight() {
		return tracesByHeight;
	}
	public void setTracesByHeight(int[] tracesByHeight) {
		this.tracesByHeight = tracesByHeight;
	}
	public int[] getTracesByWidth() {
		return tracesByWidth;
	}
	public void setTracesByWidth(int[] tracesByWidth) {
		this.tracesByWidth = tracesByWidth;
	}

}

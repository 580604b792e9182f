/*
 * Parses a comma-separated signed permutation into unsigned values plus sign flags, then walks it
 * with a cursor to record colinear blocks. A block is opened by start or autoStart, extended by
 * confirmPosition, can be flipped by revert, and is turned into a link by closeColinearBlock,
 * which resets the cursor. Links are kept ordered by first position. resume then fills uncovered
 * gaps with new blocks so getGroupedPermutation can print the whole permutation as block labels.
 */
package baobab.bio.permutation.colinearity;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class ColinearPermutation {
	private String name;
	private boolean readAsReversed;
	private int currentPos;
	private int firstPosInCurrentBlock;
	private Vector<String> values;
	private boolean[] isReversed;
	/**
	 * Positions not yet confirmed or ignored, kept in insertion order, so autoStart picks the
	 * lowest remaining one.
	 */
	private Vector<Integer> unprocessedPos;
	private TreeSet<Integer> posToIgnore;
	private TreeSet<LinkPermutationToColinearBlock> blocks;
	private boolean isResumed;
	
	public ColinearPermutation(String name, String permAsString) {
		this.name = name;
		this.isResumed = false;
		String[] perm = permAsString.split(",");
		isReversed = new boolean[perm.length];
		values = new Vector<String>();
		unprocessedPos = new Vector<Integer>();
		posToIgnore = new TreeSet<Integer>();
		for(int j = 0; j < perm.length; j++) {
			unprocessedPos.add(new Integer(j));
			String value = perm[j];
			if(value.startsWith("-")) {
				isReversed[j] = true;
				value = value.substring(1);
			} else
				isReversed[j] = false;
			values.add(value);
		}
		this.reset();
		blocks = new TreeSet<LinkPermutationToColinearBlock>();
	}
	
	public int size() {
		return values.size();
	}
	
	/**
	 * Stores the span ascending whatever the reading direction. When reading backwards the cursor
	 * sits one below the last confirmed position, hence currentPos + 1. The orientation is the
	 * sign at the lowest position. Returns null if no block was open.
	 */
	public LinkPermutationToColinearBlock closeColinearBlock(ColinearBlock b) {
		if(this.hasStartedBlock()) {
			int first = this.firstPosInCurrentBlock;
			int last = this.currentPos - 1;
			if(this.readAsReversed) {
				last = firstPosInCurrentBlock;
				first = this.currentPos + 1;
			}
			LinkPermutationToColinearBlock link = new LinkPermutationToColinearBlock(b, this, first, last, this.isReversed[first]);
			// The TreeSet compares only first positions, so a link whose first equals an existing
			// one is not added here.
			blocks.add(link);
			b.add(link);
			this.reset();
			return link;
		} else {
			this.reset();
			return null;
		}
	}
	
	
	
	public String getName() {
		return this.name;
	}

	public String getValue(int pos) {
		return this.values.get(pos);
	}
	
	public boolean isReversed(int pos) {
		return this.isReversed[pos];
	}

	public void addPosToIgnore(int pos) {
		this.posToIgnore.add(new Integer(pos));
		// Boxing makes this remove(Object), deleting the value pos rather than the element at
		// index pos.
		this.unprocessedPos.remove(new Integer(pos));
	}

	public boolean ignore(int pos) {
		return this.posToIgnore.contains(new Integer(pos));
	}

	public boolean isUnprocessed(int pos) {
		return this.unprocessedPos.contains(new Integer(pos));
	}

	public void incrementCurrentPos() {
		if(this.readAsReversed)
			this.currentPos--;
		else
			this.currentPos++;
	}

	public boolean containsValue(String value) {
		return this.values.contains(value);
	}
	
	public int indexOf(String value) {
		return this.values.indexOf(value);
	}
	
	public void setCurrentPos(int pos) {
		this.currentPos = pos;
	}
	
	public int getCurrentPos() {
		return this.currentPos;
	}

	/**
	 * -5 is the sentinel written by reset for "no block open".
	 */
	public boolean hasStartedBlock() {
		if(this.firstPosInCurrentBlock != -5)
			return true;
		else
			return false;
	}

	public boolean hasUnprocessedPositions() {
		return !this.unprocessedPos.isEmpty();
	}

	public boolean readAsReversed() {
		return this.readAsReversed;
	}
	
	public void setReadAsReversed(boolean readAsReversed) {
		this.readAsReversed = readAsReversed;
	}
	
	/**
	 * Reads backwards when the sign at the match differs from the reference sign; the search uses
	 * unsigned values, so only the first occurrence is found.
	 */
	public boolean start(String refValue, boolean isRefReversed, ColinearBlock block) {
		int match = this.values.indexOf(refValue);
		if(match >= 0) {
			this.firstPosInCurrentBlock = match;
			if(this.isReversed[match] != isRefReversed)
				this.readAsReversed = true;
			else
				this.readAsReversed = false;
			this.confirmPosition(match, block);
			return true;
		} else
			return false;
	}
	
	/**
	 * Leaves the cursor one step past pos in the current direction, ready for the next comparison.
	 */
	public void confirmPosition(int pos, ColinearBlock block) {
		this.unprocessedPos.remove(new Integer(pos));
		this.currentPos = pos;
		String value = this.getValue(pos);
		String sign = this.isReversed(pos) ? "-" : "";
		block.addValue(sign+value);
		if(this.readAsReversed)
			this.currentPos--;		
		else
			this.currentPos++;
	}
	
	/**
	 * Throws if no unprocessed position remains, since get(0) needs a first element.
	 */
	public int autoStart(boolean confirm, ColinearBlock block) {
		this.firstPosInCurrentBlock = this.unprocessedPos.get(0);
		this.readAsReversed = false;
		if(confirm)
			this.confirmPosition(this.firstPosInCurrentBlock, block);
		else
			this.currentPos = this.firstPosInCurrentBlock;
		return this.firstPosInCurrentBlock;
	}
	
	public void reset() {
		this.currentPos = -5;
		this.firstPosInCurrentBlock = -5;
		this.readAsReversed = false;
	}
	
	/**
	 * Flips direction but keeps the covered span. Example: started forward at 2 with cursor at 5
	 * (2, 3, 4 confirmed): first becomes 4 and cursor 1, reading backwards, so closing still
	 * yields [2-4].
	 */
	public void revert() {
		int tmp = this.firstPosInCurrentBlock;
		if(tmp >= 0) {
			if(this.readAsReversed) {
				this.firstPosInCurrentBlock = this.currentPos + 1;
				this.currentPos = tmp + 1;
			} else {
				this.firstPosInCurrentBlock = currentPos - 1;
				this.currentPos = tmp - 1;
			}
			this.readAsReversed = !this.readAsReversed;
		}
	}
	
	public TreeSet<LinkPermutationToColinearBlock> getColinearBlocks() {
		return this.blocks;
	}
	
	/**
	 * Walks the links in position order and reports on stderr any gap, overlap, or missing start
	 * or end; the string is still built.
	 */
	public String getGroupedPermutation(int span) {
		String permutation = "";
		Iterator<LinkPermutationToColinearBlock> itBlocks = blocks.iterator();
		LinkPermutationToColinearBlock lastBlock = null;
		while(itBlocks.hasNext()) {
			LinkPermutationToColinearBlock currentBlock = itBlocks.next();
			if(!permutation.equals("")) {
				permutation += ",";
				if(currentBlock.first() != lastBlock.last() + 1) {
					System.err.println("Inconsistency between blocks "+lastBlock.toFullString(span)+" and "+currentBlock.toFullString(span));
				}
			} else if(currentBlock.first() > 0) {
				System.err.println("Inconsistency - block "+currentBlock.toFullString(span)+" starts after position 0");
			}
			lastBlock = currentBlock;
			permutation += currentBlock.toString(span);
		}
		if(lastBlock.last() < this.size()-1) {
			System.err.println("Inconsistency - block "+lastBlock.toFullString(span)+" ends before position "+(this.size()-1));
		}
		return permutation;
	}
	
	/**
	 * Runs once: later calls change nothing and return nextNum. Example: size 10 with links [2-4]
	 * and [7-8] adds blocks for [0-1], [5-6] and [9-9] and returns nextNum + 3. New links are
	 * collected apart and added after the loop, because changing a TreeSet while iterating it
	 * would make the iterator fail.
	 */
	public int resume(int nextNum) {
		if(!this.isResumed) {
			TreeSet<LinkPermutationToColinearBlock> blocksOfIgnored = new TreeSet<LinkPermutationToColinearBlock>();
			Iterator<LinkPermutationToColinearBlock> itBlocks = blocks.iterator();
			if(itBlocks.hasNext()) {
				LinkPermutationToColinearBlock currentBlock = itBlocks.next();
				if(currentBlock.first() > 0) {
					ColinearBlock b = new ColinearBlock(nextNum);
					nextNum++;
					LinkPermutationToColinearBlock link = new LinkPermutationToColinearBlock(b, this, 0, currentBlock.first()-1, false);
					blocksOfIgnored.add(link);
					b.add(link);
				}
				int lastLast = currentBlock.last();
				while(itBlocks.hasNext()) {
					currentBlock = itBlocks.next();
					if(currentBlock.first() > lastLast+1) {
						ColinearBlock b = new ColinearBlock(nextNum);
						nextNum++;
						LinkPermutationToColinearBlock link = new LinkPermutationToColinearBlock(b, this, lastLast+1, currentBlock.first()-1, false);
						blocksOfIgnored.add(link);
						b.add(link);
					}
					lastLast = currentBlock.last();
				}
				if(currentBlock.last() < this.size()-1) {
					ColinearBlock b = new ColinearBlock(nextNum);
					nextNum++;
					LinkPermutationToColinearBlock link = new LinkPermutationToColinearBlock(b, this, currentBlock.last()+1, this.size()-1, false);
					blocksOfIgnored.add(link);
					b.add(link);
				}
			}
			blocks.addAll(blocksOfIgnored);			
		}
		this.isResumed = true;
		return nextNum;
	}
}

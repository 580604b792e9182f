package baobab.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

    /**
     * A generic <i>compressible sorted set</i>. Elements are kept
     * <b>sorted</b> by the given comparator and stored in <b>blocks</b>. Blocks
     * that are not in use are encoded with the {@link Coder Coder}, compressed
     * and written to files in a work directory, keeping only their first and
     * last elements in memory. Insertions and removals on a compressed block are
     * queued in pending lists until the block is decompressed again.
     */
    public class CompressibleSortedSet<T> {
    /**
     * A comparator to compare blocks inside a TreeSet
     */
    private class CompressibleBlockScoreComparator implements
	    Comparator<CompressibleBlock> {
	@Override
	public int compare(CompressibleBlock block1, CompressibleBlock block2) {
	    // Compressed blocks score 0, so they would come first, but only uncompressed blocks are
	    // ever sorted here. Lower scores sort first and are compressed first.
	    int result = block1.getScore() - block2.getScore();
	    if (result == 0) {
		T t1 = block1.first;
		T t2 = block2.first;
		// The tie on equal scores is broken by first element, in reverse order. Without it, a
		// TreeSet would treat two blocks with the same score as one and drop one of them.
		result = CompressibleSortedSet.this.comparator.compare(t2, t1);
	    }
	    return result;
	}

    }

    /**
     * An iterator to iterate on the CompressibleSortedSet
     */
    private class CompressibleSortedSetIterator implements Iterator<T> {
	private boolean isAscending;
	private CompressibleBlock currentBlock;
	private int currentBlockIndex;
	private int currentBlockInternalIndex;
	private T lastElement;
	private boolean hasStartedBlock;
	private boolean hasUpdated;

	/**
	 * The block index starts one step outside the range, at -1 or at size(), so that the first
	 * step in updateCurrentBlock lands on the first or the last block.
	 */
	private CompressibleSortedSetIterator(boolean isAscending) {
	    this.isAscending = isAscending;
	    this.hasStartedBlock = false;
	    this.hasUpdated = false;
	    if (this.isAscending)
		this.currentBlockIndex = -1;
	    else
		this.currentBlockIndex = activeCompressibleBlocks.size();
	}

	private void updateCurrentBlock() {
	    this.hasStartedBlock = true;
	    if (activeCompressibleBlocks.isEmpty())
		this.currentBlock = null;
	    else {
		if (this.isAscending)
		    this.currentBlockIndex++;
		else
		    this.currentBlockIndex--;
		if (currentBlockIndex >= 0
			&& currentBlockIndex < activeCompressibleBlocks.size()) {
		    this.currentBlock = activeCompressibleBlocks
			    .get(this.currentBlockIndex);
		    // Empty blocks are removed when the iterator reaches them. When ascending, the index
		    // moves back so that the next increment lands on the block that shifted into this
		    // slot.
		    if (this.currentBlock.isEmpty()) {
			activeCompressibleBlocks.remove(this.currentBlockIndex);
			if (this.isAscending)
			    this.currentBlockIndex--;
			this.updateCurrentBlock();
			return;
		    }
		    if (this.currentBlock.isCompressed()) {
			this.currentBlock.decompress();
			// A block decompressed for iteration joins the uncompressed list. update() takes it
			// out again and compresses it once the iterator moves past its end.
			uncompressedActiveBlocks.add(currentBlock);
		    }
		    if (this.isAscending)
			this.currentBlockInternalIndex = -1;
		    else
			this.currentBlockInternalIndex = this.currentBlock.size;
		} else
		    this.currentBlock = null;
	    }
	}

	@Override
	public boolean hasNext() {
	    this.update();
	    if (this.currentBlock != null)
		return true;
	    return false;
	}

	/**
	 * This advances one position only once per next() call. hasUpdated lets repeated hasNext()
	 * calls leave the position unchanged until next() clears the flag.
	 */
	private void update() {
	    if (this.hasUpdated)
		return;
	    if (!this.hasStartedBlock)
		this.updateCurrentBlock();
	    if (this.currentBlock == null)
		return;
	    if (this.isAscending) {
		this.currentBlockInternalIndex++;
		if (this.currentBlockInternalIndex >= this.currentBlock.size) {
		    uncompressedActiveBlocks.remove(currentBlock);
		    if (currentBlock.isEmpty()) {
			activeCompressibleBlocks.remove(currentBlockIndex);
			// When ascending, the index moves back after the removal so that the following
			// increment reaches the block that took this slot.
			this.currentBlockIndex--;
		    } else
			this.currentBlock.compress();
		    hasStartedBlock = false;
		}
	    } else {
		this.currentBlockInternalIndex--;
		if (this.currentBlockInternalIndex < 0) {
		    uncompressedActiveBlocks.remove(currentBlock);
		    if (currentBlock.isEmpty())
			activeCompressibleBlocks.remove(currentBlockIndex);
		    else
			this.currentBlock.compress();
		    hasStartedBlock = false;
		}
	    }
	    // When the current block is used up, this steps straight into the next block. That way
	    // hasNext() sees whether any element is left.
	    if (!hasStartedBlock)
		this.update();
	    hasUpdated = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T next() {
	    this.update();
	    // Call this only after hasNext() has returned true. At the end currentBlock is null.
	    this.lastElement = this.currentBlock.allElements
		    .get(this.currentBlockInternalIndex);
	    hasUpdated = false;
	    return this.lastElement;
	}

	@Override
	public void remove() {
	    // Only one remove per next() has any effect, because lastElement is cleared below. When
	    // ascending, the internal index moves back so that the next step reaches the element that
	    // shifted into this slot.
	    if (this.lastElement != null) {
		currentBlock.removeElementFromUncompressed(this.currentBlockInternalIndex);
		// If the block is now empty it is dropped. hasStartedBlock is cleared so that the next
		// update opens the following block.
		if (currentBlock.isEmpty()) {
		    uncompressedActiveBlocks.remove(currentBlock);
		    activeCompressibleBlocks.remove(currentBlockIndex);
		    hasStartedBlock = false;
		    if (this.isAscending)
			this.currentBlockIndex--;
		} else if (this.isAscending)
		    this.currentBlockInternalIndex--;
	    }
	    this.lastElement = null;
	}

    }

    /**
     * The default maximum number of elements in a compressible block.
     */
    public final static int MAXIMUM_NUMBER_OF_ELEMENTS_BY_COMPRESSIBLE_BLOCK = 2000;

    /**
     * The default maximum number of uncompressed blocks before the least used
     * ones are compressed automatically.
     */
    public final static int MAXIMUM_NUMBER_OF_UNCOMPRESSED_BLOCKS_FOR_AUTOMATIC_COMPRESSION = 500;

    /**
     * The default maximum size of the pending insertion or removal list of a
     * compressed block before it is decompressed.
     */
    public final static int MAXIMUM_PENDING_INSERTION_DELETION_LIST_FOR_COMPRESSED_BLOCK = 200;
    /**
     * The ordered list of all the blocks of this set, compressed or not.
     */
    protected Vector<CompressibleBlock> activeCompressibleBlocks;
    /**
     * The comparator used in this sorted set.
     */
    protected Comparator<T> comparator;
    /**
     * The Coder used to compress compressible block.
     */
    private Coder<T> coder;
    /**
     * the size of this set.
     */
    private int size;
    /**
     * The result of the last decompression session as if strings were added to
     * or removed from the sorted set.
     */
    private int lastDecompressionResult;
    /**
     * The maximum number of elements in a block before it is split.
     */
    private int maximumElementsByCompressibleBlock;
    /**
     * The number of uncompressed blocks above which the least used ones are
     * compressed.
     */
    protected int autoCompressStart;
    /**
     * The maximum size of the pending lists of a compressed block before it
     * is decompressed.
     */
    private int maxPendingListForCompressedBlock;

    /**
     * The number of pending blocks. Pending blocks are compressed blocks
     * with queued insertions or removals.
     * 
     * @see #isResolved()
     */
    private int numberOfPendingBlocks;
    /**
     * Flag used to accumulate the decompression result
     */
    private boolean accumulateDecompressionResult;
    /**
     * An array of references to the uncompressed activeCompressibleBlocks. Blocks can be
     * compressed automatically according to the autoCompressStart parameter. <b> <br>
     * use activeCompressibleBlocks instead to iterate on all the blocks.</b>
     */
    protected Vector<CompressibleBlock> uncompressedActiveBlocks;
    /**
     * the last index used by the last block affected by an action on the
     * compressible sorted set
     */
    private int lastAffectedBlockIndex;
    /**
     * ask if elements in set should be joined or not
     */
    private boolean join;

    /**
     * A compressible block containing an array of elements of a constant
     * maximum length.
     */
    protected class CompressibleBlock {
	/**
	 * The first element inside the block.
	 */
	T first;
	/**
	 * the last element inside the block.
	 */
	T last;
	/**
	 * a list of elements to insert into the compressed block once it is
	 * decompressed.
	 */
	private Vector<T> pendingInsertionList;
	/**
	 * a list of elements to remove from the compressed block once it is
	 * decompressed.
	 */
	private Vector<T> pendingRemovalList;
	/**
	 * The lengths of the compressed chunks written to the block file.
	 */
	private int[] arrayLength;
	/**
	 * The elements of the block, null while the block is compressed.
	 */
	protected Vector<T> allElements;
	/**
	 * the size of this compressible block.
	 */
	protected int size;
	/**
	 * The score of this compressible block, counting its uses. Blocks with
	 * the lowest score are compressed first. It is only relevant for
	 * uncompressed blocks.
	 */
	protected int score;

	/**
	 * Constructs a block containing a single element.
	 * 
	 * @param element
	 *            the first element of this block.
	 */
	protected CompressibleBlock(T element) {
	    this.first = element;
	    this.last = element;
	    this.size = 1;
	    this.score = 1;
	    updateLastDecompressionResult(0);
	    allElements = new Vector<T>();
	    pendingInsertionList = null;
	    pendingRemovalList = null;
	    allElements.add(element);
	}

	/**
	 * Constructs a block from the given sorted elements.
	 * 
	 * @param elements
	 *            the list of elements which will compose this block.
	 * @param compress
	 *            true if the block should be compressed after creation, false
	 *            otherwise.
	 */
	protected CompressibleBlock(Vector<T> elements, boolean compress) {
	    this.pendingInsertionList = null;
	    this.pendingRemovalList = null;
	    // The given vector itself becomes the block's storage, and it must not be empty. The score
	    // starts at the number of elements.
	    this.allElements = elements;
	    this.size = elements.size();
	    this.score = this.size;
	    this.first = elements.firstElement();
	    this.last = elements.lastElement();
	    if (compress)
		compress();
	}

	/**
	 * Return the score of this block.
	 * 
	 * @return the score of this block, always 0 for compressed blocks.
	 */
	private int getScore() {
	    if (this.isCompressed())
		return 0;
	    return this.score;
	}

	/**
	 * Asks whether this compressible block has some pending elements (elements that
	 * have not been resolved yet inside the compressed block) or not.
	 * 
	 * @return true if this block has some pending elements, false otherwise.
	 */
	@SuppressWarnings("unused")
	protected boolean isPending() {
	    // The lists exist only while the block is compressed. Checking isCompressed() first keeps
	    // the null lists of an uncompressed block from being read.
	    if (this.isCompressed()
		    && (!this.pendingInsertionList.isEmpty() || !this.pendingRemovalList
			    .isEmpty()))
		return true;
	    return false;
	}

	/**
	 * Ask the block if it is compressed.
	 * 
	 * @return true if the block is compressed.
	 * @see #compress()
	 */
	protected boolean isCompressed() {
	    boolean isCompressed = false;
	    // A null element vector is the only thing that marks a block as compressed.
	    if (this.allElements == null)
		isCompressed = true;
	    return isCompressed;
	}

	/**
	 * Try adding an element to this compressible block. If the block is
	 * compressed, the element is queued in the pending insertion list, and
	 * the block is decompressed when that list grows too big.
	 * 
	 * @param element
	 *            the element to add.
	 * @return 1 if the element was added to the uncompressed block, 0 if it
	 *         was already in or only queued, or the result of
	 *         {@link #decompress() decompress} if the block had to be
	 *         decompressed.
	 */
	private int addElement(T element) {
	    int result = 0;
	    if (!this.isCompressed())
		result = this.addElementToUncompressed(element);
	    else {
		// Only first and last are in memory, so the element is placed against them. An element
		// equal to either end is joined if the elements are Joinable and is otherwise dropped,
		// with nothing queued.
		int compFirst = CompressibleSortedSet.this.comparator.compare(
			element, this.first);
		if (compFirst == 0) {
		    if(isJoinable(element)) {
			@SuppressWarnings("unchecked")
			Joinable<T> j = (Joinable<T>)this.first;
			j.join(element);
		    }
		} else if (compFirst < 0) {
		    if (!this.isPending())
			numberOfPendingBlocks++;
		    // The old first is smaller than everything queued, so it goes to the front of the list
		    // and the new element becomes first. Likewise the old last goes to the end below.
		    addElementToVector(this.pendingInsertionList, this.first, 0, 0);
		    this.first = element;
		} else {
		    int compLast = CompressibleSortedSet.this.comparator.compare(
			    element, this.last);
		    if (compLast == 0) {
			if(isJoinable(element)) {
			    @SuppressWarnings("unchecked")
			    Joinable<T> j = (Joinable<T>)this.last;
			    j.join(element);
			}
		    } else if (compLast > 0) {
			if (!this.isPending())
			    numberOfPendingBlocks++;
			addElementToVector(this.pendingInsertionList, this.last,
				this.pendingInsertionList.size(), this.pendingInsertionList.size());
			this.last = element;
		    } else {
			// An element that lies between the ends is queued in sorted order. The pending list is
			// always kept sorted.
			addElementToVector(this.pendingInsertionList, element, 0,
				this.pendingInsertionList.size());
		    }
		}
		// The set size does not change while elements are only queued. With a limit of 200, the
		// 201st queued element triggers decompression.
		if (this.pendingInsertionList.size() > maxPendingListForCompressedBlock) {
		    result = this.decompress();
		}
	    }
	    return result;
	}

	private int addElementToUncompressed(T element) {
	    updateLastDecompressionResult(0);
	    int result = addElementToVector(this.allElements, element, 0,
		    this.allElements.size());
	    // The score counts uses, so it also goes up when the element was already present.
	    this.score++;
	    if (result > 0) {
		this.size++;
		CompressibleSortedSet.this.size++;
		int lastInd = this.size - 1;
		this.first = this.allElements.get(0);
		this.last = this.allElements.get(lastInd);
	    }
	    return result;
	}

	@SuppressWarnings("unchecked")
	private int addElementToVector(Vector<T> elements, T element, int start,
		int end) {
	    // The range is [start, end). When start equals end the element is inserted at start. A
	    // result of 1 means it was inserted, and 0 means an equal element was joined or already
	    // present.
	    int ind = searchElementInVector(elements, element, start, end);
	    T current = null;
	    if (ind < end)
		current = elements.get(ind);
	    int result = 0;
	    if (current != null
		    && CompressibleSortedSet.this.comparator.compare(current,
			    element) == 0){
		if(isJoinable(element)) {
		    Joinable<T> j = (Joinable<T>)current;
		    j.join(element);
		}
	    }else {
		elements.add(ind, element);
		result = 1;
	    }
	    return result;
	}

	/**
	 * Try removing an element from this compressible block. If the block is
	 * compressed, the element is queued in the pending removal list, and
	 * the block is decompressed when that list grows too big.
	 * 
	 * @param element
	 *            the element to remove.
	 * @return -1 if the element was removed from the uncompressed block, 0
	 *         if it was not found or only queued, or the result of
	 *         {@link #decompress() decompress} if the block had to be
	 *         decompressed.
	 */
	private int removeElement(T element) {
	    int result = 0;
	    if (!this.isCompressed())
		result = this.removeElementFromUncompressed(element);
	    else {
		int compFirst = CompressibleSortedSet.this.comparator.compare(
			element, this.first);
		if (compFirst == 0) {
		    if (!this.isPending())
			numberOfPendingBlocks++;
		    addElementToVector(this.pendingRemovalList, element, 0, 0);
		} else if (compFirst > 0) {
		    int compLast = CompressibleSortedSet.this.comparator.compare(
			    element, this.last);
		    if (compLast == 0) {
			if (!this.isPending())
			    numberOfPendingBlocks++;
			addElementToVector(this.pendingRemovalList, element,
				this.pendingRemovalList.size(), this.pendingRemovalList.size());
		    } else if (compLast < 0) {
			if (!this.isPending())
			    numberOfPendingBlocks++;
			addElementToVector(this.pendingRemovalList, element, 0,
				this.pendingRemovalList.size());
		    }
		}
		if (this.pendingRemovalList.size() > maxPendingListForCompressedBlock) {
		    result = this.decompress();
		}
	    }
	    return result;
	}

	private int removeElementFromUncompressed(T element) {
	    updateLastDecompressionResult(0);
	    // For Joinable elements the stored element is split, and it is removed only once it
	    // becomes empty. Only an actual removal gives -1 and shrinks the sizes.
	    int result = removeElementFromVector(this.allElements, element, 0,
		    this.allElements.size());
	    this.score++;
	    if (result < 0) {
		this.size--;
		CompressibleSortedSet.this.size--;
		if (this.size > 0) {
		    int lastInd = this.size - 1;
		    this.first = this.allElements.get(0);
		    this.last = this.allElements.get(lastInd);
		}else {
		    this.first = null;
		    this.last = null;
		}
	    }
	    return result;
	}
	
	
	/**
	 * This removes by position, so a Joinable element is removed whole rather than split. The
	 * iterator relies on this.
	 */
	protected T removeElementFromUncompressed(int position) {
	    updateLastDecompressionResult(0);
	    T removed = this.allElements.remove(position);
	    this.size--;
	    CompressibleSortedSet.this.size--;
	    if (this.size > 0) {
		int lastInd = this.size - 1;
		this.first = this.allElements.get(0);
		this.last = this.allElements.get(lastInd);
	    }else {
		this.first = null;
		this.last = null;
	    }
	    return removed;
	}

	@SuppressWarnings("unchecked")
	private int removeElementFromVector(Vector<T> elements, T element,
		int start, int end) {
	    int ind = searchElementInVector(elements, element, start, end);
	    int result = 0;
	    if (ind < end) {
		T current = elements.get(ind);
		if (CompressibleSortedSet.this.comparator.compare(current,
			element) == 0){
		    if (isJoinable(element)) {
			Joinable<T> j = (Joinable<T>)current;
			j.split(element);
			if(j.isEmpty())
			    result = -1;
		    }else result = -1;
		    if(result == -1)
			elements.remove(ind);
		}
	    }
	    return result;
	}

	/**
	 * Search for a given element in this compressible block. The block is
	 * decompressed before the search is done.
	 * 
	 * @param element
	 *            the element to search.
	 * @return The element itself if found or null if not found.
	 */
	private T searchElement(T element) {
	    T result = null;
	    // This always decompresses a compressed block, so the block is left uncompressed
	    // afterwards.
	    this.decompress();
	    if (!this.isCompressed())
		result = this.searchElementInUncompressed(element);
	    return result;
	}

	@SuppressWarnings("unchecked")
	private T searchElementInUncompressed(T element) {
	    int ind = searchElementInVector(this.allElements, element, 0,
		    this.allElements.size());
	    if (ind >= this.allElements.size())
		return null;
	    T current = this.allElements.get(ind);
	    if (CompressibleSortedSet.this.comparator.compare(current, element) == 0)
		return current;

	    return null;
	}

	/**
	 * Search a stored keyword in a vector returning its position or the
	 * ideal position for insertion of the given keyword.
	 * 
	 * @param elements
	 *            the vector of stored elements (the vector should be
	 *            ascended) to explore.
	 * @param element
	 *            the element to get the position.
	 * @param start
	 *            the relative start position.
	 * @param end
	 *            the relative end position.
	 * @return the found (or ideal) position for the element.
	 */
	@SuppressWarnings("unchecked")
	private int searchElementInVector(Vector<T> elements, T element,
		int start, int end) {
	    // Returns the index of an equal element, or else the insertion point within [start, end].
	    // For example, searching 6 in [2, 5, 8] looks at 5, then 8, and returns 2.
	    int ind = start;
	    if (end - start > 0) {
		int m = start + (end - start) / 2;

		T current = elements.get(m);

		int comp = CompressibleSortedSet.this.comparator.compare(element,
			current);

		if (comp < 0)
		    ind = searchElementInVector(elements, element, start, m);
		else if (comp > 0)
		    ind = searchElementInVector(elements, element, m + 1, end);
		else
		    ind = m;
	    }
	    return ind;
	}

	/**
	 * Decompresses the block from its file in the work directory with the
	 * {@link Coder Coder}, then applies the pending insertions followed by
	 * the pending removals. Does nothing if the block is not compressed.
	 * 
	 * @return the sum of the results of the pending insertions (1 each) and
	 *         removals (-1 each), or 0 if the block was not compressed.
	 */
	protected int decompress() {
	    if (allElements != null)
		return 0;

	    byte[][] decompressed = new byte[arrayLength.length][];

	    // The file name depends only on hashCode(), and compress() builds the same name. The
	    // block's hash code therefore has to stay the same between compressing and decompressing,
	    // or the file is not found.
	    File file = new File(workDir+ "/block-"
		    + hashCode());
	    try (FileInputStream reader = new FileInputStream(file)) {

		for (int i = 0; i < arrayLength.length; i++) {
		    byte[] compressed = new byte[arrayLength[i]];
		    reader.read(compressed, 0, arrayLength[i]);
		    // The output buffer for each chunk is 500 times its compressed length. A chunk that
		    // expands more than that does not fit.
		    int overLength = arrayLength[i] * 500;
		    decompressed[i] = new byte[overLength];
		    Util.decompressBytes(compressed, arrayLength[i],
			    decompressed[i]);
		    compressed = null;
		}
		// The file holds only the elements between first and last, because compress() takes both
		// ends out of the vector before coding. With size 10, eight elements are decoded and first
		// and last are added back around them.
		int numberOfCompressedElements = this.size - 2;
		this.allElements = coder.decode(decompressed,
			numberOfCompressedElements);
		decompressed = null;
		this.allElements.add(0, this.first);
		// first and last are compared by reference here. A block holding one element has them as
		// the same object, and it must not be added twice.
		if (this.last != this.first)
		    this.allElements.add(this.last);

		reader.close();
		// The file is deleted once read. The next compress() writes a new one.
		file.delete();
		file = null;
	    } catch (IOException e) {
	    }

	    int result = 0;
	    // This has to run while the pending lists still exist, because isPending() reads them and
	    // they are set to null just below.
	    if (this.isPending())
		numberOfPendingBlocks--;
	    // Pending insertions are applied before pending removals. An element queued for both ends
	    // up absent, and each applied change adds +1 or -1 to the result.
	    while (!this.pendingInsertionList.isEmpty()) {
		T pendingElement = this.pendingInsertionList.remove(0);
		result += this.addElementToUncompressed(pendingElement);
	    }
	    while (!this.pendingRemovalList.isEmpty()) {
		T pendingElement = this.pendingRemovalList.remove(0);
		result += this.removeElementFromUncompressed(pendingElement);
	    }
	    this.pendingInsertionList = null;
	    this.pendingRemovalList = null;
	    // The size is taken from the vector after the pending changes are applied, and the score
	    // starts over from it.
	    this.size = this.allElements.size();
	    this.score = this.size;
	    updateLastDecompressionResult(result);
	    return result;
	}

	/**
	 * Compress this compressible block. The elements between the first and
	 * the last are encoded through the {@link Coder Coder}, compressed and
	 * written to a file in the work directory. Blocks of two elements or
	 * fewer stay uncompressed.
	 */
	protected void compress() {
	    if (this.isCompressed())
		return;
	    // A block of two elements or fewer is never written to a file. Its allElements stays
	    // non-null, so it still counts as uncompressed.
	    if (this.size <=2) {
	     this.pendingInsertionList = null;
	     this.pendingRemovalList = null;
	     return;
	    }
	    // The order matters. The two ends are taken out before coding, so the written data holds
	    // size - 2 elements, which is the count decompress() decodes.
	    updateLastDecompressionResult(0);
	    this.score = 0;
	    this.pendingInsertionList = new Vector<T>();
	    this.pendingRemovalList = new Vector<T>();
	    int lastInd = this.allElements.size() - 1;
	    this.last = allElements.remove(lastInd);
	    this.first = allElements.remove(0);
	    // The coder empties the vector it codes, so a copy is kept until the file is written.
	    Vector<T> elements = new Vector<T>(this.allElements);
	    byte[][] decompressed = coder.code(this.allElements);
	    this.allElements = null;
	    this.arrayLength = new int[decompressed.length];
	    try (FileOutputStream writer = new FileOutputStream(
			workDir+"/block-"
				+ this.hashCode())) {
		for (int i = 0; i < decompressed.length; i++) {
		    // TODO assess maximum compressed value and fix it here as
		    // well
		    int overLength = decompressed[i].length * 5 + 64;
		    byte[] compressed = new byte[overLength];
		    int length = Util.compressBytes(decompressed[i], compressed);
		    decompressed[i] = null;
		    // Each chunk's compressed length is stored so that decompress() can read the chunks
		    // back in the same order from the single block file.
		    this.arrayLength[i] = length;
		    writer.write(compressed, 0, length);
		    compressed = null;
		}
		writer.flush();
	    } catch (IOException e) {
		// The block stays uncompressed when its file can't be written, so no element is lost.
		elements.add(0, this.first);
		elements.add(this.last);
		this.allElements = elements;
		this.score = this.size;
		this.pendingInsertionList = null;
		this.pendingRemovalList = null;
	    }
	    decompressed = null;
	}

	/**
	 * Is the block empty.
	 * 
	 * @return whether or not this block is empty.
	 */
	protected boolean isEmpty() {
	    if (this.size == 0)
		return true;
	    return false;
	}

	/**
	 * Split this compressible block into two halves. The second half is
	 * returned as a new block; this block keeps the first half.
	 * <p/>
	 * <b>ATTENTION: a compressed block or a block of fewer than two elements
	 * cannot be split.</b>
	 * 
	 * @return the second half or null if the block is compressed or has
	 *         fewer than two elements.
	 */
	private CompressibleBlock split() {
	    // The second half gets size / 2 elements and this block keeps the rest. For example, 5
	    // elements split into 3 and 2, and 2000 elements into 1000 and 1000. first is unchanged.
	    if (this.isCompressed())
		return null;
	    if(this.size < 2)
		return null;
	    Vector<T> lastElements = new Vector<T>();
	    int m = this.allElements.size() / 2;
	    T element;
	    int lastInd = this.allElements.size() - 1;
	    // Elements are taken from the end and inserted at the front, which keeps the new block
	    // sorted.
	    for (int i = 0; i < m; i++) {
		element = this.allElements.remove(lastInd);
		lastInd--;
		lastElements.add(0, element);
	    }
	    this.last = this.allElements.get(lastInd);
	    this.size = this.allElements.size();
	    this.score = this.size;
	    return newBlock(lastElements, false);
	}

	@Override
	public String toString() {
	    String comp = "N";
	    int pend = 0;
	    if(this.isCompressed()) {
		comp = "C";
		// Only queued insertions are counted in the upper bound. Queued removals are not counted.
		pend = this.pendingInsertionList.size()  ;
	    }
	    int minSize = this.size;
	    int maxSize = minSize + pend;
	    return "[" + minSize + " - "+maxSize+" ("+ comp+")] => {" + this.first.toString() + " to "
		    + this.last.toString() + "}";
	}

	@SuppressWarnings("unused")
	@Override
	protected void finalize() {
	    this.first = null;
	    this.last = null;
	    this.arrayLength = null;
	    this.allElements = null;
	    this.pendingInsertionList = null;
	    this.pendingRemovalList = null;
	}
    }
    
    private boolean hasTestedJoin = false;
    
    /**
     * The directory where to store compressed blocks: One file per block.
     */
    private String workDir;

    /**
     * Creates a set whose work directory name is generated from the current
     * time.
     */
    public CompressibleSortedSet(Comparator<T> comparator, Coder<T> coder,
	    int maxElements, int autoCompress, int maxPending) {
	this(null, comparator, coder, maxElements, autoCompress, maxPending);
    }

    protected CompressibleSortedSet(String name, Comparator<T> comparator, Coder<T> coder,
	    int maxElements, int autoCompress, int maxPending) {
	this.setWorkDir(name);
	this.lastAffectedBlockIndex = -1;
	this.activeCompressibleBlocks = new Vector<CompressibleBlock>();
	this.uncompressedActiveBlocks = new Vector<CompressibleBlock>();
	this.join = false;
	this.hasTestedJoin = false;
	this.size = 0;
	this.comparator = comparator;
	this.coder = coder;
	this.maximumElementsByCompressibleBlock = maxElements;
	// A non-positive element limit or auto-compress start falls back to the default. For the
	// pending limit only negative values do, so 0 makes the first queued change decompress the
	// block.
	if (this.maximumElementsByCompressibleBlock <= 0)
	    this.maximumElementsByCompressibleBlock = MAXIMUM_NUMBER_OF_ELEMENTS_BY_COMPRESSIBLE_BLOCK;
	this.autoCompressStart = autoCompress;
	if (this.autoCompressStart <= 0)
	    this.autoCompressStart = MAXIMUM_NUMBER_OF_UNCOMPRESSED_BLOCKS_FOR_AUTOMATIC_COMPRESSION;
	this.maxPendingListForCompressedBlock = maxPending;
	if (this.maxPendingListForCompressedBlock < 0)
	    this.maxPendingListForCompressedBlock = MAXIMUM_PENDING_INSERTION_DELETION_LIST_FOR_COMPRESSED_BLOCK;
	this.lastDecompressionResult = 0;
	this.numberOfPendingBlocks = 0;
	this.accumulateDecompressionResult = false;
    }
    
    protected void setWorkDir(String name) {
	if (name == null) {
	    name = Util.currentSimpleTimeStamp();
	}
	// Every set gets its own directory under /tmp, made unique by the given name or a timestamp
	// plus the current milliseconds. deleteOnExit removes the directory only if it is empty by
	// then.
	workDir = "/tmp/blocks_" + name+"_"+System.currentTimeMillis();
	File dir = new File(workDir);
	dir.mkdirs();
	dir.deleteOnExit();
    }

    /**
     * Joinability is decided once, from the first element tested. Every later element is treated
     * the same way.
     */
    private boolean isJoinable(T element) {
	if(!this.hasTestedJoin) {
	    this.hasTestedJoin = true;
	    this.join = element instanceof Joinable;
	}
	return this.join;
    }
    
    /**
     * Replace the comparator of the sorted set.
     * 
     * @param comparator
     *            the new comparator to set.
     */
    @SuppressWarnings("unused")
    protected void setComparator(Comparator<T> comparator) {
	this.comparator = comparator;
    }
    @SuppressWarnings("unused")
    protected void setCoder(Coder<T> coder) {
	this.coder = coder;
    }

    /**
     * Ask whether this compressible sorted set is resolved or not.<br/>
     * any method changing the size of this set may lead to unresolved state.
     * 
     * @return true if the set has not any pending (changing) block, false
     *         otherwise
     */
    public boolean isResolved() {
	if (this.numberOfPendingBlocks == 0)
	    return true;
	return false;
    }

    /**
     * Return the last decompression result and reset it to 0.
     * 
     * @return the decompression result that the last called method had to
     *         execute to perform the requested action.
     */
    @SuppressWarnings("unused")
    public int flushLastDecompressionResult() {
	int result = this.lastDecompressionResult;
	this.lastDecompressionResult = 0;
	return result;
    }

    /**
     * Updates the decompression result according to a new decompression.
     * Unless results are being accumulated, the previous result is reset
     * first.
     * 
     * @param value
     *            the number of additions (if positive) or removal (if negative)
     *            of elements.
     */
    private void updateLastDecompressionResult(int value) {
	// Outside resolve() each call starts from 0. While resolving, the results of all blocks add
	// up.
	if (!this.accumulateDecompressionResult)
	    this.lastDecompressionResult = 0;
	this.lastDecompressionResult += value;
    }

    /**
     * Ask if this compressible sorted set is empty (has zero size). the test is
     * done on zero size not resolved.
     * 
     * @return whether this compressible sorted set is empty or not.
     */
    @SuppressWarnings("unused")
    public boolean isEmpty() {
	if (this.size == 0)
	    return true;
	return false;
    }

    /**
     * Get the postponed (non resolved) size.<br>
     * 
     * @return the postponed size of this compressible sorted set. the returned
     *         value is not accurate (maximum pending difference). 
     * @see #isResolved()
     * @see #resolve()
     */
    public int notResolvedSize() {
	// This counts only resolved elements. Queued insertions and removals are not included.
	return this.size;
    }
    /**
     * Resolves all pending lists of keys before returning the real number of
     * elements inside.
     * 
     * @return the real size of this set after lists have been fully resolved.
     * @see #resolve()
     * @see #lastDecompressionResult
     * @see #flushLastDecompressionResult()
     * @see #isResolved()
     */
    public int resolvedSize() {
	this.resolve();
	return this.size;
    }
    
    /**
     * Resolves all pending lists of keys by decompressing and compressing
     * again every pending block.
     * <b>warning: calling this method will void lastDecompressionResult, so note this value.</b>.
     * @return 0 if the set was already resolved, otherwise the accumulated
     *         decompression result.
     * @see #resolvedSize()
     * @see #lastDecompressionResult
     * @see #flushLastDecompressionResult()
     * @see #isResolved()
     */
    public int resolve() {
	if(this.isResolved())
	    return 0;
	// A pending block is decompressed to apply its queued changes and then compressed again. The
	// accumulated result is the net change in size.
	this.flushLastDecompressionResult();
	this.accumulateDecompressionResult = true;
	for (int i = 0; i < activeCompressibleBlocks.size(); i++) {
	    CompressibleBlock block = activeCompressibleBlocks.get(i);
	    if (block.isPending()) {
		block.decompress();
		block.compress();
	    }
	}
	this.accumulateDecompressionResult = false;
	return this.lastDecompressionResult;
    }

    /**
     * Get an ascending iterator for this set.
     * 
     * @return an iterator for this set.
     */
    public Iterator<T> iterator() {
	return new CompressibleSortedSetIterator(true);
    }

    /**
     * Get an descending iterator for this set.
     * 
     * @return an iterator for this set.
     */
    @SuppressWarnings("unused")
    public Iterator<T> descendingIterator() {
	return new CompressibleSortedSetIterator(false);
    }

    /**
     * Create a new compressible block containing the given element.
     * 
     * @param element
     *            the first element of the new compressible block.
     * @return a new compressible block.
     */
    protected CompressibleBlock newBlock(T element) {
	CompressibleBlock block = new CompressibleBlock(element);

	return block;
    }

    /**
     * Create a new compressible block with the given elements.
     * 
     * @param elements
     *            the sorted elements of this block.
     * @param compress
     *            true if the block should be compressed after creation, false
     *            otherwise.
     * @return a new compressible block.
     */
    protected CompressibleBlock newBlock(Vector<T> elements,
	    boolean compress) {
	return new CompressibleBlock(elements, compress);
    }
    /**
     * try to get the correct interval to search.
     * @param element the element to search
     * @return the maximum interval to search.
     */
    private int[] setIntervalToSearch(T element) {
	// Returns block indexes [start, end) for the binary search, using the last affected block as a
	// hint. If the element lies within that block's ends, start equals end and the search goes
	// straight to that block.
	int startIndex = 0;
	int endIndex = this.activeCompressibleBlocks.size();
	if (this.lastAffectedBlockIndex >= 0
		&& this.lastAffectedBlockIndex < endIndex) {
	    CompressibleBlock block = activeCompressibleBlocks
		    .get(this.lastAffectedBlockIndex);
	    int compFirst = this.comparator.compare(element,
		    block.first);
	    if (compFirst < 0) {
		endIndex = this.lastAffectedBlockIndex;
		if (endIndex > 0)
		    endIndex--;
	    } else if (compFirst >= 0) {
		startIndex = this.lastAffectedBlockIndex;
		//But there is still a chance it is in this block after all.
		int compLast = this.comparator.compare(element, block.last);
		if (compLast <= 0)
		    endIndex = this.lastAffectedBlockIndex;
		else if (compFirst > 0 && startIndex < endIndex)
		        startIndex++;
		    
	    }
	} 
	int[] result = {startIndex, endIndex} ;
	return result;
    }
    
    /**
     * Add a new element to this sorted set or nothing if it already exists.<br>
     * 
     * 
     * @param element
     *            the new element to add.
     * @return 1 if the element was added, 0 if it was already in or only
     *         queued in a compressed block, or the decompression result if a
     *         block had to be decompressed.
     */
    public int addElement(T element) {
	// The first element creates the first block directly. The set size is raised here because the
	// block constructor does not change it.
	if (this.activeCompressibleBlocks.isEmpty()) {
	    CompressibleBlock block = this.newBlock(element);
	    this.activeCompressibleBlocks.add(block);
	    this.uncompressedActiveBlocks.add(block);
	    this.lastAffectedBlockIndex = 0;
	    this.size++;
	    return 1;
	}
	int[] intervalBoundaries = setIntervalToSearch(element); 
	return this.addElement(element, intervalBoundaries[0], intervalBoundaries[1]);
    }

    /**
     * Add the given element to the compressible block located at index.<br>
     * The method performs all the needed actions to preserve structures.<br>
     * Including splitting the block if above the maximum, compressing the
     * least used blocks if needed, and inserting blocks into the management
     * lists.
     * 
     * @param ind
     *            the index of the block.
     * @param element
     *            the element to add to the block.
     * @return The result of the addition to the block.
     * 
     * @see CompressibleBlock#compress()
     */
    private int addElementToCompressibleBlock(int ind, T element) {
	// An index just outside the range is pulled in to the nearest block. An element below every
	// block goes to the first block, and one above every block goes to the last.
	if (ind == -1)
	    ind++;
	else if (ind == this.activeCompressibleBlocks.size()) {
	    ind--;
	}
	CompressibleBlock block = activeCompressibleBlocks.get(ind);
	this.lastAffectedBlockIndex = ind;
	boolean wasCompressed = block.isCompressed();
	int result = block.addElement(element);
	// The block is uncompressed now, either from the start or because adding decompressed it. It
	// is taken out of the uncompressed list and added back through refreshUncompressedList, so it
	// cannot be chosen for compression here.
	if (!block.isCompressed()) {
	    if (!wasCompressed)
		uncompressedActiveBlocks.remove(block);
	    CompressibleBlock newBlock = null;
	    CompressibleBlock[] blocks = new CompressibleSortedSet.CompressibleBlock[1];
	    // A block splits once it reaches the limit. With the default 2000 it becomes two blocks of
	    // 1000, and the new half is placed right after it.
	    if (block.size >= maximumElementsByCompressibleBlock) {
		newBlock = block.split();
		activeCompressibleBlocks.add(ind + 1, newBlock);
		blocks = new CompressibleSortedSet.CompressibleBlock[2];
		blocks[1] = newBlock;
	    }
	    blocks[0] = block;
	    refreshUncompressedList(blocks);
	}
	return result;
    }
    
    /**
     * Verify the list of uncompressed blocks and compress some if needed.
     * The blocks with the lowest score are compressed first, until the
     * given blocks fit under the auto compress start parameter.
     * @param blocks the blocks to be added if any
     */
    private void refreshUncompressedList(CompressibleBlock[] blocks) {
	// Blocks with the lowest score are compressed until the blocks about to be added fit under
	// autoCompressStart. The new blocks are then added at the end of the list.
	if (this.uncompressedActiveBlocks.size() + blocks.length > autoCompressStart) {
	    TreeSet<CompressibleBlock> sortedBlocks = new TreeSet<CompressibleBlock>(
		    new CompressibleBlockScoreComparator());
	    sortedBlocks.addAll(uncompressedActiveBlocks);
	    Iterator<CompressibleBlock> it = sortedBlocks.iterator();
	    while (it.hasNext() && this.uncompressedActiveBlocks.size() + blocks.length > autoCompressStart ) {
		CompressibleBlock next = it.next();
		uncompressedActiveBlocks.remove(next);
		next.compress();
	    }
	}
	for (int i = 0; i < blocks.length; i++)
	    this.uncompressedActiveBlocks.add(blocks[i]);

    }

    /**
     * Add the given element to the compressible sorted set. The method
     * dichotomically run inside the block boundaries to find the appropriated
     * block for the given element without decompressing any block during the
     * search if not necessary.
     * 
     * @param element
     *            the element to add
     * @param start
     *            the start index to explore
     * @param end
     *            the end index to explore
     * @return The result of the addition as in
     *         {@link #addElement(Object) addElement}.
     */
    private int addElement(T element, int start, int end) {
	int result = 0;
	// An empty range means no block enclosed the element, so it goes to the block at start. An
	// element equal to a block's first or last is joined or ignored, and the result is 0.
	if (end - start == 0) {
	    result = this.addElementToCompressibleBlock(start, element);
	} else {
	    int m = start + (end - start) / 2;
	    CompressibleBlock block = activeCompressibleBlocks.get(m);
	    int compFirst = this.comparator.compare(element,
		    block.first);
	    if (compFirst == 0) {
		if(this.isJoinable(element)) {
		    @SuppressWarnings("unchecked")
		    Joinable<T> j = (Joinable<T>) block.first;
		    j.join(element);
		}
		this.lastAffectedBlockIndex = m; 
	    } else if (compFirst < 0) {
		result = this.addElement(element, start, m);
	    } else if (compFirst > 0) {
		int compLast = this.comparator.compare(element, block.last);
		if (compLast == 0) {
		    if(this.isJoinable(element)) {
			@SuppressWarnings("unchecked")
			Joinable<T> j = (Joinable<T>) block.last;
			j.join(element);
		    }
		    this.lastAffectedBlockIndex = m;
		}
		else if (compLast > 0) {
		    result = addElement(element, m + 1, end);
		}else
		    result = this.addElementToCompressibleBlock(m, element);
	    }
	}
	return result;
    }
    /**
     * Try to remove the given element from this compressible sorted set. If
     * the block holding it is compressed, the removal is queued in its
     * pending removal list.
     * 
     * @param element
     *            the element to remove.
     * @return -1 if the element was removed, 0 if it was not found or only
     *         queued, or the decompression result if a block had to be
     *         decompressed.
     */
    public int removeElement(T element) {
	if (this.activeCompressibleBlocks.isEmpty()) {
	    return 0;
	}
	int[] intervalBoundaries = setIntervalToSearch(element); 
	return this.removeElement(element, intervalBoundaries[0], intervalBoundaries[1]);
    }

    /**
     * Try to remove the given element from the compressible block at given index in the compressible sorted set.
     * Empty blocks are dropped, full blocks are split and the least used
     * blocks are compressed if needed.
     * @param ind the index of the compressible block.
     * @param element the element to remove.
     * @return The result of the removal as in
     *         {@link #removeElement(Object) removeElement}.
     */
    private int removeElementFromCompressibleBlock(int ind, T element) {
	if (ind == -1)
	    ind++;
	else if (ind == this.activeCompressibleBlocks.size()) {
	    ind--;
	}
	CompressibleBlock block = activeCompressibleBlocks.get(ind);
	this.lastAffectedBlockIndex = ind;
	boolean wasCompressed = block.isCompressed();
	int result = block.removeElement(element);
	if (!block.isCompressed()) {
	    // This counts the blocks that go back into the uncompressed list: 1 for this block, none
	    // if it was dropped for being empty, and one more for a split half.
	    int add = 1;
	    if (!wasCompressed)
	    {
		uncompressedActiveBlocks.remove(block);
	    }
	    // An empty block is dropped here, whether it was already uncompressed or emptied by
	    // decompression.
	    if(block.isEmpty()) {
		activeCompressibleBlocks.remove(ind);
		ind--;
		add--;
	    }
	    CompressibleBlock newBlock = null;
	    // The block can reach the limit here because decompression applies queued insertions.
	    if (block.size >= maximumElementsByCompressibleBlock) {
		newBlock = block.split();
		add++;
	    }
	    if (this.uncompressedActiveBlocks.size() + add > autoCompressStart) {
		TreeSet<CompressibleBlock> sortedBlocks = new TreeSet<CompressibleBlock>(
			new CompressibleBlockScoreComparator());
		sortedBlocks.addAll(uncompressedActiveBlocks);
		Iterator<CompressibleBlock> it = sortedBlocks.iterator();
		while (it.hasNext() && this.uncompressedActiveBlocks.size() + add > autoCompressStart ) {
		    CompressibleBlock next = it.next();
		    uncompressedActiveBlocks.remove(next);
		    next.compress();
		}
	    } 
	    if(!block.isEmpty())
		this.uncompressedActiveBlocks.add(block);
	    if (newBlock != null) {
		this.uncompressedActiveBlocks.add(newBlock);
		activeCompressibleBlocks.add(ind + 1, newBlock);
	    }
	}
	return result;
    }

    /**
     * Try to remove the given element from this compressible sorted set,
     * searching dichotomically for the block that may hold it.
     * 
     * @param element
     *            the element to remove.
     * @param start
     *            the start index to explore
     * @param end
     *            the end index to explore
     * @return The result of the removal as in
     *         {@link #removeElement(Object) removeElement}.
     */
    private int removeElement(T element, int start, int end) {
	int result = 0;
	if (end - start == 0)
	    result = this.removeElementFromCompressibleBlock(start, element);
	else {
	    int m = start + (end - start) / 2;
	    CompressibleBlock block = activeCompressibleBlocks.get(m);
	    int compFirst = this.comparator.compare(element,
		    block.first);
	    // Only a block whose ends enclose the element is asked to remove it. Otherwise the range
	    // narrows, and an empty range falls back to the block at start.
	    if (compFirst >= 0) {
		int compLast = this.comparator.compare(element, block.last);
		if (compLast <= 0)
		    result = this.removeElementFromCompressibleBlock(m, element);
		else if (compLast > 0)
		    result = this.removeElement(element, m + 1, end);
	    } else if (compFirst < 0)
		result = this.removeElement(element, start, m);
	}
	return result;
    }

    /**
     * Search for a given keyword in this sorted set.
     * 
     * @param element
     *            the element to search for.
     * @return the element itself if it is present or null if not.
     */
    public T searchElement(T element) {
	if (this.activeCompressibleBlocks.isEmpty()) {
	    return null;
	}
	int[] intervalBoundaries = setIntervalToSearch(element); 
	return this.searchElement(element, intervalBoundaries[0], intervalBoundaries[1]);
    }

    /**
     * Search for a given element in the compressible block at given index inside this sorted set.
     * The block is decompressed to search for the element.
     * 
     * @param ind the index of the compressible block where to search.
     * @param element
     *            the element to search for.
     * @return the element itself if found or null if not.
     * @see #setIntervalToSearch for the definition of the ind parameter.
     */
    private T searchElementInCompressibleBlock(int ind, T element) {
	if (ind == -1)
	    ind++;
	else if (ind == this.activeCompressibleBlocks.size()) {
	    ind--;
	}
	CompressibleBlock block = activeCompressibleBlocks.get(ind);
	this.lastAffectedBlockIndex = ind;
	boolean isCompressed = block.isCompressed();
	T result = block.searchElement(element);
	int add = 1;
	// The block always ends uncompressed after a search. It is re-added at the end of the
	// uncompressed list, and split if decompression filled it up to the limit.
	if (!isCompressed)
	    uncompressedActiveBlocks.remove(block);
	CompressibleBlock newBlock = null;
	if(block.size >= maximumElementsByCompressibleBlock) {
	    newBlock = block.split();
	    add++;
	}
	if (this.uncompressedActiveBlocks.size() + add > autoCompressStart) {
	    TreeSet<CompressibleBlock> sortedBlocks = new TreeSet<CompressibleBlock>(
		    new CompressibleBlockScoreComparator());
	    sortedBlocks.addAll(uncompressedActiveBlocks);
	    Iterator<CompressibleBlock> it = sortedBlocks.iterator();
	    while (it.hasNext()
		    && this.uncompressedActiveBlocks.size() + add > autoCompressStart) {
		CompressibleBlock next = it.next();
		uncompressedActiveBlocks.remove(next);
		next.compress();
	    }
	} 
	uncompressedActiveBlocks.add(block);
	if (newBlock != null) {
	    uncompressedActiveBlocks.add(newBlock);
	    activeCompressibleBlocks.add(ind + 1, newBlock);
	}
	return result;
    }
    
    /**
     * Search for a given element inside this compressible sorted set.
     * @param element
     *            the element to search for.
     * @param start the start index
     * @param end the end index
     * @return the element itself if found or null if not found.
     */
    private T searchElement(T element, int start, int end) {
	T result = null;
	if (end - start == 0) {
	    // past the last block, search the last one
	    if (start == this.activeCompressibleBlocks.size())
		start--;
	    CompressibleBlock block = activeCompressibleBlocks.get(start);
	    this.lastAffectedBlockIndex = start;
	    // first and last can be trusted only when nothing is queued, because a pending removal may
	    // target either of them. Otherwise the block is decompressed before answering.
	    if (!block.isPending()) {
		//check first and last elements.
		int compFirst = this.comparator.compare(element, block.first);
		if (compFirst == 0)
		    return block.first;
		int compLast = this.comparator.compare(element, block.last);
		if (compLast == 0)
		    return block.last;
	    } 
	    result = this.searchElementInCompressibleBlock(start, element);
	} else {
	    int m = start + (end - start) / 2;
	    CompressibleBlock block = activeCompressibleBlocks.get(m);
	    int compFirst = this.comparator.compare(element,
		    block.first);
	    if (compFirst >= 0) {
		// Same rule as above: an end is returned without decompressing only when the block has no
		// queued changes.
		if (compFirst == 0 && !block.isPending()) {
		    this.lastAffectedBlockIndex = m;
		    return block.first;
		}
		int compLast = this.comparator.compare(element, block.last);
		if (compLast <= 0) {
		    if(compLast == 0 && !block.isPending()) {
			this.lastAffectedBlockIndex = m;
			return block.last;
		    }
		    result = this.searchElementInCompressibleBlock(m, element);
		}else if (compLast > 0) {
		    result = this.searchElement(element, m + 1, end);
		}
	    }else if(compFirst < 0)
		result = this.searchElement(element, start, m);
	}
	return result;
    }

    @Override
    public String toString() {
	return "[" + this.size + "] => "
		+ this.activeCompressibleBlocks.toString();
    }

    @SuppressWarnings("unused")
    @Override
    protected void finalize() throws Throwable {
	File dir = new File(workDir);
	// This succeeds only if the directory is empty.
	dir.delete();
	super.finalize();
    }
}

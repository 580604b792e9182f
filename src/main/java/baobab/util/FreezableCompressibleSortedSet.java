/*
 * A sorted set of compressible blocks that can set one end of its range aside as frozen. Freezing
 * moves whole blocks, or the split-off part of a boundary block, from the low end of the active
 * list (ascending freezing) or from the high end (descending freezing) into a separate frozen
 * list, and compresses them. The frozen list is kept in element order next to the matching end of
 * the active blocks. The iterators walk the frozen part and the superclass's active part in one
 * pass, removeFirstFrozen and removeLastFrozen drain the frozen end, and unfreeze hands every
 * frozen block back to the active list.
 */
package baobab.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class FreezableCompressibleSortedSet<Element> extends CompressibleSortedSet<Element> {

    /**
     * Frozen blocks in ascending element order. They are outside activeCompressibleBlocks and
     * uncompressedActiveBlocks, and they are stored compressed except while an iterator is reading
     * one.
     */
    private Vector<FreezableCompressibleBlock>  frozenCompressibleBlocks = new Vector<FreezableCompressibleBlock> ();
    /**
     * True when the smallest elements are frozen (freezeUntilElement, removeFirstFrozen) and false
     * when the largest are (freezeAfterElement, removeLastFrozen); each of those methods does
     * nothing in the other mode.
     */
    private boolean                             ascendingFreezing;

    /**
     * The comparator, coder and three int settings pass unchanged to the superclass; the freezing
     * direction is set only here.
     */
    public FreezableCompressibleSortedSet(String workDir, Comparator<Element> comparator, Coder<Element> coder, boolean ascendingFreezing, int x, int y, int z) {
        super(workDir, comparator, coder, x, y, z);
        this.ascendingFreezing = ascendingFreezing;
    }

    /**
     * Chains the frozen and active parts in ascending order; the inner iterator decides which part
     * comes first.
     */
    public Iterator<Element> iterator() {
        return new FlexibleCompressibleSortedSetIterator(true);
    }
    public Iterator<Element> descendingIterator() {
        return new FlexibleCompressibleSortedSetIterator(false);
    }

    /**
     * Overrides the superclass factory so that blocks built through it are
     * FreezableCompressibleBlocks, which the casts in the freeze methods depend on.
     */
    protected FreezableCompressibleBlock newBlock(Element element) {
        return new FreezableCompressibleBlock(element);
    }

    protected FreezableCompressibleBlock newBlock(Vector<Element> elements, boolean compress) {
        return new FreezableCompressibleBlock(elements, compress);
    }

    /**
     * Takes the smallest frozen element, or returns null when freezing is descending or nothing is
     * frozen. A block emptied by the removal is dropped so the next call reads the following
     * block.
     */
    public Element removeFirstFrozen() {
        Element first = null;
        if(ascendingFreezing && !frozenCompressibleBlocks.isEmpty()) {
            FreezableCompressibleBlock block = frozenCompressibleBlocks.get(0);
            first = block.removeFirst();
            if(block.isEmpty()) {
                frozenCompressibleBlocks.remove(0);
                block.finalize();
            }
        }
        return first;
    }

    /**
     * Mirror of removeFirstFrozen for descending freezing, taking the largest element from the
     * last frozen block.
     */
    public Element removeLastFrozen() {
        Element last = null;
        if(!ascendingFreezing && !frozenCompressibleBlocks.isEmpty()) {
            FreezableCompressibleBlock block = frozenCompressibleBlocks.get(frozenCompressibleBlocks.size() - 1);
            last = block.removeLast();
            if(block.isEmpty()) {
                frozenCompressibleBlocks.remove(frozenCompressibleBlocks.size() - 1);
                block.finalize();
            }
        }
        return last;
    }

    /**
     * Freezes active elements smaller than afterMaxToFreeze, walking blocks from the front of the
     * active list. Example: blocks {1,4}, {6,9}, {12,15} with bound 8 freeze {1,4} whole; {6,9}
     * straddles the bound, so {6} is split off and frozen, {9} stays active, and the loop stops.
     */
    public int freezeUntilElement(Element afterMaxToFreeze) {
        if(!ascendingFreezing) return 0;
        int result = 0;
        boolean hasFrozen = false;
        while(!hasFrozen && !activeCompressibleBlocks.isEmpty()) {
            FreezableCompressibleBlock block = (FreezableCompressibleBlock) activeCompressibleBlocks.get(0);
            boolean isCompressed = block.isCompressed();
            // Whole block below the bound: it leaves both active lists, is decompressed first if
            // pending, then compressed and appended, which keeps the frozen list ordered because
            // blocks come from the low end.
            if(comparator.compare(block.last, afterMaxToFreeze) < 0) {
                activeCompressibleBlocks.remove(0);
                if(!isCompressed) uncompressedActiveBlocks.remove(block);
                if(block.isPending()) block.decompress();
                block.compress();
                frozenCompressibleBlocks.add(block);
            }
            else if(comparator.compare(block.first, afterMaxToFreeze) < 0) {
                block.decompress();
                FreezableCompressibleBlock newBlock = block.split(afterMaxToFreeze);
                newBlock.compress();
                if(isCompressed) uncompressedActiveBlocks.add(block);
                frozenCompressibleBlocks.add(newBlock);
                hasFrozen = true;
            }
            else hasFrozen = true;
        }
        return result;
    }

    /**
     * Descending counterpart: freezes active elements at or above minToFreeze, walking from the
     * back of the active list and prepending each frozen block so the frozen list stays ascending.
     */
    public int freezeAfterElement(Element minToFreeze) {
        if(ascendingFreezing) return 0;
        int result = 0;
        boolean hasFrozen = false;
        while(!hasFrozen && !activeCompressibleBlocks.isEmpty()) {
            FreezableCompressibleBlock block = (FreezableCompressibleBlock) activeCompressibleBlocks.get(activeCompressibleBlocks.size() - 1);
            boolean isCompressed = block.isCompressed();
            if(comparator.compare(block.first, minToFreeze) >= 0) {
                activeCompressibleBlocks.remove(activeCompressibleBlocks.size() - 1);
                if(!isCompressed) uncompressedActiveBlocks.remove(block);
                if(block.isPending()) block.decompress();
                block.compress();
                frozenCompressibleBlocks.add(0, block);
            }
            else if(comparator.compare(block.last, minToFreeze) >= 0) {
                activeCompressibleBlocks.remove(activeCompressibleBlocks.size() - 1);
                if(!isCompressed) uncompressedActiveBlocks.remove(block);
                block.decompress();
                FreezableCompressibleBlock newBlock = block.split(minToFreeze);
                activeCompressibleBlocks.add(activeCompressibleBlocks.size(), newBlock);
                uncompressedActiveBlocks.add(newBlock);
                block.compress();
                frozenCompressibleBlocks.add(0, block);
                hasFrozen = true;
            }
            else hasFrozen = true;
        }
        return result;
    }

    /**
     * Freezes all active blocks in the direction's order and returns the sum of what decompress
     * reports for pending blocks.
     */
    public int freeze() {
        int result = 0;
        while(!activeCompressibleBlocks.isEmpty()) {
            FreezableCompressibleBlock block = null;
            if(ascendingFreezing) 
                block = (FreezableCompressibleBlock) activeCompressibleBlocks.remove(0);
            else block = (FreezableCompressibleBlock) activeCompressibleBlocks.remove(activeCompressibleBlocks.size() - 1);
            boolean wasCompressed = block.isCompressed();
            if(block.isPending()) result += block.decompress();

            if(!wasCompressed) uncompressedActiveBlocks.remove(block);
            block.compress();
            if(ascendingFreezing)
                frozenCompressibleBlocks.add(block);
            else frozenCompressibleBlocks.add(0, block);
        }
        return result;
    }

    /**
     * Ascending-frozen blocks hold the smallest elements, so they go in front of the active list;
     * descending-frozen blocks go after it. The blocks keep their current compression state.
     */
    public void unfreeze() {
        if(ascendingFreezing)
            activeCompressibleBlocks.addAll(0, frozenCompressibleBlocks);
        else activeCompressibleBlocks.addAll(frozenCompressibleBlocks);
        frozenCompressibleBlocks.removeAllElements();
    }

    public String toString() {
        return super.toString() + " and " + frozenCompressibleBlocks.toString();
    }


    /**
     * Joins two iterators, one over the frozen blocks and one from the superclass over the active
     * blocks.
     */
    private class FlexibleCompressibleSortedSetIterator implements Iterator<Element> {
        private boolean               isAscending;
        private boolean               startWithFrozen;
        private int                   currentIteratorIndex; // 1 on the first iterator, 2 after switching to the second
        private Iterator<Element>     currentIterator;

        private FlexibleCompressibleSortedSetIterator(boolean isAscending) {
            this.isAscending = isAscending;
            // The frozen part holds the end that freezing started from, so it comes first exactly
            // when the iteration direction matches the freezing direction; for example, ascending
            // freezing with descending iteration reads the active part first.
            startWithFrozen = isAscending == ascendingFreezing;
            if(startWithFrozen)
                currentIterator = new FrozenCompressibleSortedSetIterator(isAscending);
            else {
                if(isAscending)
                    currentIterator = FreezableCompressibleSortedSet.super.iterator();
                else currentIterator = FreezableCompressibleSortedSet.super.descendingIterator();
            }
            currentIteratorIndex = 1;
        }

        /**
         * When the first iterator runs out, switches once to the other part and asks it again
         * through the recursive call. After the switch the index is 2, so an exhausted second part
         * ends the iteration.
         */
        public boolean hasNext() {
            boolean result = currentIterator.hasNext();
            if(!result && currentIteratorIndex < 2) {
                if(startWithFrozen) {
                    if(isAscending)
                        currentIterator = FreezableCompressibleSortedSet.super.iterator();
                    else currentIterator = FreezableCompressibleSortedSet.super.descendingIterator();
                }
                else currentIterator = new FrozenCompressibleSortedSetIterator(isAscending);
                currentIteratorIndex = 2;
                result = hasNext();
            }
            return result;
        }
        public Element next() {
            return currentIterator.next();
        }
        /**
         * Removal goes to whichever part produced the last element.
         */
        public void remove() {
            currentIterator.remove();
        }
    }


    /**
     * Walks frozenCompressibleBlocks block by block, decompressing each block while reading it,
     * compressing it again once passed, and dropping blocks found empty.
     */
    private class FrozenCompressibleSortedSetIterator implements Iterator<Element> {
        private boolean                                  isAscending;
        private CompressibleBlock                        currentBlock;
        /**
         * currentBlockIndex starts one step outside the list so the first step lands on the first
         * or last block; currentBlockInternalIndex likewise starts one step outside each block.
         */
        private int                                      currentBlockIndex,
                                                         currentBlockInternalIndex;
        private Element                                  lastElement;
        /**
         * hasStartedBlock false means the next update must move to a new block. hasUpdated true
         * means the position for the next element is already found, so a repeated hasNext must not
         * advance again.
         */
        private boolean                                  hasStartedBlock, 
                                                         hasUpdated;

        private FrozenCompressibleSortedSetIterator(boolean isAscending) {
            this.isAscending = isAscending;
            hasStartedBlock = false;
            hasUpdated = false;
            if(this.isAscending)
                currentBlockIndex = -1;
            else currentBlockIndex = frozenCompressibleBlocks.size();
        }
        /**
         * Steps to the neighbouring block in the iteration direction; past either end currentBlock
         * becomes null, which hasNext reports as exhaustion.
         */
        private void updateCurrentBlock() {
            hasStartedBlock = true;
            if(frozenCompressibleBlocks.isEmpty()) {
                currentBlock = null;
                return;
            }
            if(isAscending) 
                currentBlockIndex++;
            else currentBlockIndex--;
            if(currentBlockIndex >= 0 && currentBlockIndex < frozenCompressibleBlocks.size()) {
                currentBlock = frozenCompressibleBlocks.get(currentBlockIndex);
                // An empty block is removed. When ascending, the index steps back so the next
                // increment reaches the block that moved into this slot, e.g. after removing index
                // 2 the old index 3 becomes the new 2.
                if(currentBlock.isEmpty()) {
                    frozenCompressibleBlocks.remove(currentBlockIndex);
                    if(isAscending)
                        currentBlockIndex--;
                    updateCurrentBlock();
                    return;
                }
                currentBlock.decompress();
                if(isAscending) 
                    currentBlockInternalIndex = -1;
                else currentBlockInternalIndex = currentBlock.size;
            }
            else currentBlock = null;
        }

        public boolean hasNext() {
            update();
            if(currentBlock != null) return true;
            return false;
        }
        /**
         * Advances one position and crosses into the next block when the current one is used up; a
         * block emptied by remove calls is dropped rather than compressed.
         */
        private void update() {
            if(hasUpdated) return;
            if(!hasStartedBlock)
                updateCurrentBlock();
            if(currentBlock == null) return;
            if(isAscending) {
                currentBlockInternalIndex++;
                if(currentBlockInternalIndex >= currentBlock.size) {
                    if(currentBlock.isEmpty()) {
                        frozenCompressibleBlocks.remove(currentBlockIndex);
                        currentBlockIndex--;
                    }
                    else currentBlock.compress();
                    hasStartedBlock = false;
                }
            }
            else {
                currentBlockInternalIndex--;
                if(currentBlockInternalIndex < 0) {
                    if(currentBlock.isEmpty())
                        frozenCompressibleBlocks.remove(currentBlockIndex);
                    else currentBlock.compress();
                    hasStartedBlock = false;
                }
            }
            // The block is finished, so this moves on and positions in the next block, which may
            // recurse again past further used-up blocks.
            if(!hasStartedBlock)
                update();
            hasUpdated = true;
        }
        public Element next() {
            update();
            // Reads from the decompressed element list of the current block; clearing hasUpdated
            // makes the following call advance again.
            lastElement = currentBlock.allElements.get(currentBlockInternalIndex);
            hasUpdated = false;
            return lastElement;
        }
        /**
         * Removes the element returned by the last next. Ascending steps the internal index back
         * so the next advance reaches the element that shifted into its slot; descending needs no
         * change because its next index is lower. A second call without next does nothing.
         */
        public void remove() {
            if(lastElement != null) {
                currentBlock.removeElementFromUncompressed(currentBlockInternalIndex);
                if(currentBlock.isEmpty()) {
                    frozenCompressibleBlocks.remove(currentBlockIndex);
                    hasStartedBlock = false;
                    if(isAscending)
                        currentBlockIndex--;
                }
                else if(isAscending)
                    currentBlockInternalIndex--;
            }
            lastElement = null;
        }
    }

    protected class FreezableCompressibleBlock extends CompressibleBlock {
        private FreezableCompressibleBlock(Element element) {
            super(element);
        }
        private FreezableCompressibleBlock(Vector<Element> elements, boolean compress) {
            super(elements, compress);
        }

        /**
         * Decompresses first so that removal by position works on the full element list.
         */
        protected Element removeFirst() {
            decompress();
            return removeElementFromUncompressed(0);
        }
        protected Element removeLast() {
            decompress();
            return removeElementFromUncompressed(allElements.size() - 1);
        }

        /**
         * Moves every element below firstToRemain into a new uncompressed block and keeps the
         * rest, updating size, score and first (last is unchanged). Returns null for a compressed
         * block or when either part would be empty. Example: 1,3,5,7 split at 4 gives a new block
         * 1,3 and keeps 5,7 with first 5.
         */
        protected FreezableCompressibleBlock split(Element firstToRemain) {
            if(isCompressed()) return null;
            if(comparator.compare(first, firstToRemain) >= 0) return null;
            if(comparator.compare(last, firstToRemain) < 0) return null;
            
            Vector<Element> firstElements = new Vector<Element>();
            boolean hasSplitted = false;
            while(!hasSplitted) {
                Element element = allElements.get(0);
                if(comparator.compare(element, firstToRemain) < 0) {
                    allElements.remove(0);
                    firstElements.add(element);
                }
                else hasSplitted = true;
            }
            size = allElements.size();
            score = size;
            first = allElements.firstElement();
            return new FreezableCompressibleBlock(firstElements, false);
        }
    }

}

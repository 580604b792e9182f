/*
 * Checks CompressibleSortedSet and its trace and freezable variants against TreeMap bookkeeping.
 * Elements are added in random order with duplicates. After resolve they must come back sorted,
 * with occurrence counts summed, even when blocks were coded and written as files under /tmp.
 * Further tests cover blocks whose directory is deleted right after construction, a compressed
 * block emptied by removals, and freezing in descending order from a bound element.
 */
package baobab.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

import baobab.bio.permutation.counter.PermutationCounter;
import baobab.bio.permutation.counter.PermutationCounterCoder;
import baobab.bio.permutation.counter.PermutationCounterComparator;
import baobab.trace.SubTrace;
import baobab.trace.SubTraceSortedSet;
import baobab.trace.Trace;
import baobab.trace.TraceSortedSet;

public class CompressibleSortedSetTest {

    @Test
    public void countersComeBackSortedAndJoinedThroughCompressedBlocks() {
        CompressibleSortedSet<PermutationCounter> set = new CompressibleSortedSet<PermutationCounter>(
                new PermutationCounterComparator(), new PermutationCounterCoder(4), 8, 1, 1);
        TreeMap<String, Long> expected = new TreeMap<String, Long>();
        // The fixed seed makes the 300 draws repeatable. Each permutation has four entries from 1
        // to 3, so there are at most 81 distinct keys, and many are added more than once.
        Random random = new Random(5);
        for (int i = 0; i < 300; i++) {
            int[] p = {1 + random.nextInt(3), 1 + random.nextInt(3), 1 + random.nextInt(3), 1 + random.nextInt(3)};
            // The first element gets 2^40 extra occurrences, beyond int range, so the summed total
            // checks that counts survive coding and merging at full long width.
            long occurrences = 1 + random.nextInt(5) + (i == 0 ? 1L << 40 : 0);
            set.addElement(new PermutationCounter(p.clone(), occurrences));
            // The TreeMap sums occurrences per permutation and orders keys by their string form.
            // For single-digit entries this order matches numeric order, which the set's
            // comparator must reproduce.
            expected.merge(Arrays.toString(p), occurrences, Long::sum);
        }
        set.resolve();
        List<String> actual = new ArrayList<String>();
        for (Iterator<PermutationCounter> it = set.iterator(); it.hasNext();) {
            PermutationCounter counter = it.next();
            actual.add(Arrays.toString(counter.getPermutation()) + "=" + counter.getNumberOfOccurrences());
        }
        List<String> expectedList = new ArrayList<String>();
        expected.forEach((p, n) -> expectedList.add(p + "=" + n));
        assertEquals(expectedList, actual);
    }

    @Test
    public void tracesAreCodedToBlockFilesAndReadBack() {
        // A unique name keeps block directories left by earlier runs out of the file count.
        String name = "test" + System.nanoTime();
        TraceSortedSet traces = new TraceSortedSet(name, 5, 2, 8, 1, 1);
        SubTraceSortedSet subTraces = new SubTraceSortedSet(name + "s", 5, 2, 8, 1, 1, 2);
        TreeMap<String, Long> expected = new TreeMap<String, Long>();
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            // x and y each range from 1 to 5, so there are at most 25 distinct traces. The final
            // count of 25 relies on all of them being drawn in 200 tries with seed 7.
            int x = 1 + random.nextInt(5), y = 1 + random.nextInt(5);
            Trace trace = new Trace(new int[] {x}, 5);
            trace.addElement(new int[] {y}, 5, 1);
            traces.addElement(trace);
            // The key drops everything from " [" onward, so the map compares only the elements,
            // and the summed map value is checked against getNumberOfOccurrences.
            expected.merge(trace.toString(5, 2).replaceAll(" \\[.*", ""), 1L, Long::sum);
            SubTrace subTrace = new SubTrace(new int[] {x}, 5);
            subTrace.addElement(new int[] {y}, 5, 1);
            subTrace.setConstraintScore(new int[] {x, -y});
            subTraces.addElement(subTrace);
        }
        int files = 0;
        // Block directories are found by their name prefix. Finding at least one file shows that
        // elements were coded out to disk before resolve.
        for (File dir : new File("/tmp").listFiles((d, n) -> n.startsWith("blocks_" + name + "_2-t_"))) {
            files += dir.list().length;
        }
        assertTrue(files > 0);

        traces.resolve();
        TreeMap<String, Long> actual = new TreeMap<String, Long>();
        for (Iterator<Trace> it = traces.iterator(); it.hasNext();) {
            Trace trace = it.next();
            actual.put(trace.toString(5, 2).replaceAll(" \\[.*", ""), trace.getNumberOfOccurrences());
        }
        assertEquals(expected, actual);

        subTraces.resolve();
        int count = 0;
        for (Iterator<Trace> it = subTraces.iterator(); it.hasNext(); count++) {
            SubTrace subTrace = (SubTrace) it.next();
            int[] elements = subTrace.getElements(5, 2).get(0);
            // Each SubTrace was scored as {x, -y} from its own two elements, so after merging its
            // score must still equal its first element and its negated second element.
            assertArrayEquals(new int[] {elements[0], -subTrace.getElements(5, 2).get(1)[0]}, subTrace.getConstraintScore());
        }
        assertEquals(25, count);
    }

    static PermutationCounter counter(int i) {
        // Maps each i below 64 to a distinct four-entry permutation. The first three entries are
        // the base-4 digits of i plus one, so counter(6) is [1, 2, 3, 1].
        return new PermutationCounter(new int[] {i / 16 + 1, i / 4 % 4 + 1, i % 4 + 1, 1}, 1);
    }

    static int count(Iterator<PermutationCounter> it) {
        int count = 0;
        // next() runs in the loop update, so hasNext alone decides the count.
        for (; it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }

    @Test
    public void blocksSurviveAFailedWriteAndEmptiedBlocksAreDropped() {
        String name = "test" + System.nanoTime();
        CompressibleSortedSet<PermutationCounter> set = new CompressibleSortedSet<PermutationCounter>(name,
                new PermutationCounterComparator(), new PermutationCounterCoder(4), 8, 1, 3);
        // Deleting the new set's block directories right after construction leaves later block
        // writes without a directory. All 60 elements must still be counted after resolve.
        for (File dir : new File("/tmp").listFiles((d, n) -> n.startsWith("blocks_" + name))) {
            dir.delete();
        }
        for (int i = 0; i < 60; i++) {
            set.addElement(counter(i));
        }
        set.resolve();
        assertEquals(60, count(set.iterator()));

        set = new CompressibleSortedSet<PermutationCounter>(name + "e", new PermutationCounterComparator(), new PermutationCounterCoder(4), 8, 1, 3);
        for (int i = 0; i < 60; i++) {
            set.addElement(counter(i));
        }
        // The four elements of a compressed block: three removals wait, the fourth empties it.
        for (int i = 4; i < 8; i++) {
            set.removeElement(counter(i));
        }
        // With counter(4) to counter(7) removed, 56 elements remain, and toString starts with that
        // count.
        assertTrue(set.toString().startsWith("[56] => "));
        for (int i = 4; i < 8; i++) {
            // Adding the four back after their block was emptied must bring the total back to 60.
            set.addElement(counter(i));
        }
        set.resolve();
        assertEquals(60, count(set.iterator()));
    }

    @Test
    public void descendingFreezingTakesTheElementsFromTheBound() {
        FreezableCompressibleSortedSet<PermutationCounter> set = new FreezableCompressibleSortedSet<PermutationCounter>("test" + System.nanoTime(),
                new PermutationCounterComparator(), new PermutationCounterCoder(4), false, 8, 1, 1);
        for (int i = 0; i < 40; i++) {
            set.addElement(counter(i));
        }
        // With false passed to the constructor, freezing after counter(25) must hand out
        // counter(39) down to counter(25), fifteen elements, and then null.
        set.freezeAfterElement(counter(25));
        for (int i = 39; i >= 25; i--) {
            assertArrayEquals(counter(i).getPermutation(), set.removeLastFrozen().getPermutation());
        }
        assertEquals(null, set.removeLastFrozen());
    }
}

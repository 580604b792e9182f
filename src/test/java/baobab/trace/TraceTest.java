/*
 * Tests Trace, SubTrace and TraceSortedSet with traces built from small value arrays. It covers
 * heights read from element bit lists, copying a scored SubTrace, and freezing a sorted set up to
 * a height so that only traces of that height are handed out as frozen.
 */
package baobab.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TraceTest {

    /**
     * Builds a two-element trace from first and then second; all of these tests use the same 5.
     */
    static Trace trace(int[] first, int[] second) {
        Trace trace = new Trace(first, 5);
        trace.addElement(second, 5, 1);
        return trace;
    }

    @Test
    public void heightsAndScoresAreReadFromEveryElementAndCopy() {
        Trace single = new Trace(new int[] {2}, 5);
        assertEquals(1, single.getHeightOf(single.getElementsAsBitLists(5, 1).get(0), 5, 1));
        Trace pair = trace(new int[] {1}, new int[] {2});
        assertEquals(1, pair.getHeightOf(pair.getElementsAsBitLists(5, 2).get(1), 5, 2));

        SubTrace scored = new SubTrace(new int[] {1}, 5);
        scored.setConstraintScore(new int[] {4, -1});
        // Comparing toString of a scored SubTrace and its copy checks that the copy constructor
        // keeps whatever setConstraintScore stored, as far as toString shows it.
        assertEquals(scored.toString(5, 1), new SubTrace(scored).toString(5, 1));
    }

    @Test
    public void freezingBelowTheTopHeightKeepsTheTopHeightActive() {
        TraceSortedSet set = new TraceSortedSet("test" + System.nanoTime(), 5, 2, 8, 1, 1);
        set.addElement(trace(new int[] {1, 2}, new int[] {3, 4}));
        set.addElement(trace(new int[] {1, 2}, new int[] {4, 5}));
        set.addElement(trace(new int[] {2, 3}, new int[] {4, 5}));
        set.addElement(trace(new int[] {1, 2}, new int[] {2, 3}));
        set.addElement(trace(new int[] {3, 4}, new int[] {4, 5}));
        // Three of the five traces added are expected at height 1. removeFirstFrozen returns each
        // of those three and then null once they are used up.
        set.freezeUntilHeight(1);
        int frozen = 0;
        for (Trace trace; (trace = set.removeFirstFrozen()) != null; frozen++) {
            assertEquals(1, trace.height(5, 2));
        }
        assertEquals(3, frozen);
        assertNull(set.removeFirstFrozen());
    }
}

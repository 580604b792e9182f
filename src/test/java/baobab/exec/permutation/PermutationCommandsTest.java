/*
 * Runs the permutation entry points sort, performReversals and getFirstOrientedReversals
 * in-process with standard output captured. It checks the reported reversal distance, the number
 * of reversal steps and the final line. The run helper is shared with EnumerateStrataTest.
 */
package baobab.exec.permutation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.Test;

public class PermutationCommandsTest {

    /**
     * Takes any main method as a consumer and calls it with args. System.out is swapped for an
     * autoflushing buffer and restored in finally, so a failing command cannot leave output
     * redirected. The return value is everything printed during the call.
     */
    public static String run(Consumer<String[]> main, String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.accept(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * Counts occurrences of part. Quoting the pattern makes characters such as '(' and '[' match
     * literally. The limit -1 keeps trailing empty pieces, so an occurrence at the very end is
     * still counted; for example, "a(b(" split on "(" gives three pieces, so the result is 2.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void sortPrintsDistanceAndEightReversalsEndingSorted() {
        String out = run(sort::main, "-o", "-4,-3,12,-11,-8,10,9,7,-6,-5,2,-1");
        assertTrue(out.contains("Reversal distance: 8"));
        // Each applied reversal prints one "(from [" marker, so eight markers match the distance
        // of 8.
        assertEquals(8, count(out, "(from ["));
        // The sorted result of twelve elements is expected to report 13 cycles.
        assertTrue(out.trim().endsWith(":: +01 +02 +03 +04 +05 +06 +07 +08 +09 +10 +11 +12  :: 13 cycles"));
        assertTrue(!out.contains("WARNING"));
    }

    @Test
    public void sortWarnsOfHurdlesAndSortsCircular() {
        // 3,2,1 is expected to print the hurdle warning, which the permutation in the previous
        // test must not print.
        String out = run(sort::main, "-o", "3,2,1");
        assertTrue(out.contains("Reversal distance: 3"));
        assertTrue(out.contains("WARNING: this permutation contains hurdle(s)"));
        assertEquals(3, count(out, "(from ["));

        // Two hurdles, neither of them the max hurdle: the first step merges them.
        out = run(sort::main, "-o", "2,1,3,5,4");
        assertTrue(out.contains("Reversal distance: 6"));
        assertEquals(6, count(out, "(from ["));
        assertTrue(out.trim().endsWith(":: +1 +2 +3 +4 +5  :: 6 cycles"));

        // Passing -l F changes the expected final line to 5 cycles for five elements, against 6 in
        // the run above.
        out = run(sort::main, "-o", "3,-1,4,-2,5", "-l", "F");
        assertTrue(out.contains("Reversal distance: 4"));
        assertEquals(4, count(out, "(from ["));
        assertTrue(out.trim().endsWith(":: +1 +2 +3 +4 +5  :: 5 cycles"));
    }

    @Test
    public void performReversalsAppliesEachReversalInTurn() {
        // -r takes reversals separated by '|', each written as a start,end pair. The final line
        // shows the permutation after both are applied, with 7 cycles rather than the 13 of the
        // sorted order.
        String out = run(performReversals::main, "-o", "-4,-3,12,-11,-8,10,9,7,-6,-5,2,-1", "-r", "1,13|2,13");
        assertTrue(out.contains("Reversal distance: 8"));
        assertTrue(out.contains("(from [01] -04 to -01 [13])"));
        assertTrue(out.contains("(from [02] -02 to +04 [13])"));
        assertTrue(out.trim().endsWith(":: +01 -04 -03 +12 -11 -08 +10 +09 +07 -06 -05 +02  :: 7 cycles"));

        // -O and -T give named genes instead of numbers. In the final line each label is padded to
        // a common width.
        out = run(performReversals::main, "-O", "-G4,-G3,G12,-G11,-G8,G10,G9,G7,-G6,-G5,G2,-G1",
                "-T", "G5,-G3,G12,G10,G9,G8,-G11,G7,-G6,-G4,G2,-G1", "-r", "1,3");
        assertTrue(out.contains("Reversal distance: 6"));
        assertTrue(out.trim().endsWith(":: +G3  +G4  +G12 -G11 -G8  +G10 +G9  +G7  -G6  -G5  +G2  -G1   :: 6 cycles"));

        // Omitting the value after -o must give a parameter-count error message, not an exception.
        assertEquals("Error: Invalid number of parameters", run(performReversals::main, "-o").trim());
    }

    @Test
    public void getFirstOrientedReversalsListsSortingReversals() {
        String out = run(getFirstOrientedReversals::main, "-o", "-4,-3,12,-11,-8,10,9,7,-6,-5,2,-1");
        assertTrue(out.contains("Number of reversals: 11 proper reversals."));
        assertTrue(out.contains("8. From [5] 08 to 10 [7]\n{08.10}"));

        out = run(getFirstOrientedReversals::main, "-O", "-G4,-G3,G12,-G11,-G8,G10,G9,G7,-G6,-G5,G2,-G1",
                "-T", "G5,-G3,G12,G10,G9,G8,-G11,G7,-G6,-G4,G2,-G1");
        assertTrue(out.contains("Number of reversals: 6 proper reversals."));
        assertTrue(out.contains("4. From [4] G11 to G11 [5]\n{G11}"));

        out = run(getFirstOrientedReversals::main, "-O", "-G4,-G3,G12,-G11,-G8,G10,G9,G7,-G6,-G5,G2,-G1",
                "-T", "G5,-G3,G12,G10,G9,G8,-G11,G7,-G6,-G4,G2,-G1", "-c", "T");
        // With -c T, the braces hold numbers, dots and dashes rather than gene names.
        assertTrue(out.contains("1. From [1] G4 to G4 [2]\n{4}"));
        assertTrue(out.contains("2. From [1] G4 to G5 [11]\n{10.-.12.3.-.9}"));

        assertEquals("Error: Invalid number of parameters", run(getFirstOrientedReversals::main, "-o").trim());
    }
}

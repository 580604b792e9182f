/*
 * Runs strata enumeration on -6,-5,1,2,-4,-3 in two ways: through the enumerateStrata command and
 * through StrataAppLogicUtil directly. It checks the printed result and the summary and log files
 * written to the working directory. It also checks the error messages printed when neither file
 * can be created. A last test checks that a Strata marked complete takes no further positions.
 */
package baobab.exec.strata;

import static baobab.exec.permutation.PermutationCommandsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import baobab.applogic.strata.StrataAppLogicUtil;
import baobab.bio.permutation.SignedPermutationBPGraph;
import baobab.bio.permutation.strata.Strata;
import baobab.exec.ExecUtil;

public class EnumerateStrataTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void enumeratesStrataIntoSummaryAndLog() throws Exception {
        String workDir = dir.getRoot().getPath();
        // With -n 3 the two strata are reported together as (3, 5). With -n 2, below, the same
        // permutation gives the separate strata (3) and (5).
        String out = run(enumerateStrata::main, "-o", "-6,-5,1,2,-4,-3", "-n", "3", "-d", workDir);
        assertEquals("[1] => (3, 5)", out.trim());
        String summary = new String(Files.readAllBytes(new File(workDir, "summary").toPath()));
        assertTrue(summary.contains("Reversal distance: 3"));
        assertTrue(summary.contains("[1] => (3, 5)"));
        assertTrue(new String(Files.readAllBytes(new File(workDir, "log").toPath())).contains("New strata: 3, 5"));

        assertEquals("[2] => (3) ; (5)", run(enumerateStrata::main, "-o", "-6,-5,1,2,-4,-3", "-n", "2", "-d", workDir).trim());
    }

    @Test
    public void enumeratesAndReportsWhenNoFileCanBeWritten() throws Exception {
        // The working directory lies under a regular file, so nothing can be created in it, and
        // the code is expected to print messages instead of throwing.
        String workDir = new File(dir.newFile("file"), "work").getPath();
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard error is captured so the messages can be counted. It is restored in finally
        // even if a constructor or an assertion fails.
        System.setErr(new PrintStream(buffer, true));
        try {
            StrataAppLogicUtil strata = new StrataAppLogicUtil(workDir, "-6,-5,1,2,-4,-3", "1");
            assertEquals("[1] => (3, 5)", strata.enumerateStrata(new SignedPermutationBPGraph(new int[] {-6, -5, 1, 2, -4, -3}), 3, 3).toString());
            strata.close();
            new ExecUtil(workDir, "-6,-5,1,2,-4,-3", "1").close();
        } finally {
            System.setErr(err);
        }
        // Two log-file messages are expected, one for each of the two objects built on the
        // directory. At least one summary-file message is expected as well.
        assertEquals(2, buffer.toString().split("the log file can't be opened", -1).length - 1);
        assertTrue(buffer.toString().contains("the summary file can't be opened"));
    }

    @Test
    public void aCompleteStrataTakesNoMorePositions() {
        Strata strata = new Strata(1);
        strata.setComplete();
        strata.addPosition(3);
        assertEquals(0, strata.size());
    }
}

package baobab.exec.strata;

import static baobab.exec.permutation.PermutationCommandsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnumerateStrataTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void enumeratesStrataIntoSummaryAndLog() throws Exception {
        String workDir = dir.getRoot().getPath();
        String out = run(enumerateStrata::main, "-o", "-6,-5,1,2,-4,-3", "-n", "3", "-d", workDir);
        assertEquals("[1] => (3, 5)", out.trim());
        String summary = new String(Files.readAllBytes(new File(workDir, "summary").toPath()));
        assertTrue(summary.contains("Reversal distance: 3"));
        assertTrue(summary.contains("[1] => (3, 5)"));
        assertTrue(new String(Files.readAllBytes(new File(workDir, "log").toPath())).contains("New strata: 3, 5"));

        assertEquals("[2] => (3) ; (5)", run(enumerateStrata::main, "-o", "-6,-5,1,2,-4,-3", "-n", "2", "-d", workDir).trim());
    }
}

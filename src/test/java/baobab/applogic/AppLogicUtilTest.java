/*
 * Counts every optimal reversal sequence of the linear list 3,-1,4,-2,5, expecting 16 at distance
 * 4. Built with three arguments, AppLogicUtil writes a file named log in the work directory
 * containing that count. With a fourth argument of false, no log file appears.
 */
package baobab.applogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import baobab.bio.permutation.PermutationUtil;
import baobab.bio.permutation.SignedPermutationBPGraph;

public class AppLogicUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void countsAllOptimalSortingSequencesAndLogsThem() throws Exception {
        int[] permutation = {3, -1, 4, -2, 5};
        // The linear distance computed here is passed on as the sequence length to count.
        int distance = PermutationUtil.calculateSignedReversalDistance(permutation, true);
        AppLogicUtil app = new AppLogicUtil(dir.getRoot().getPath(), "3,-1,4,-2,5", "1");
        SignedPermutationBPGraph graph = new SignedPermutationBPGraph(permutation);
        assertEquals(16, app.countAllSortingSequences(graph, distance));
        app.close();
        assertEquals(4, distance);
        // The canonized form starts with the input elements, each with its sign.
        assertTrue(graph.getFormatter().getCanonizedString().startsWith(":: +3 -1 +4 -2 +5"));
        // The log is read only after close.
        String log = new String(Files.readAllBytes(new File(dir.getRoot(), "log").toPath()));
        assertTrue(log.contains("Number of solutions: 16"));
    }

    @Test
    public void countsWithoutALogFile() throws Exception {
        AppLogicUtil app = new AppLogicUtil(dir.getRoot().getPath(), "3,-1,4,-2,5", "1", false);
        // The distance 4 is given directly; it matches the value checked in the first test.
        assertEquals(16, app.countAllSortingSequences(new SignedPermutationBPGraph(new int[] {3, -1, 4, -2, 5}), 4));
        app.close();
        assertFalse(new File(dir.getRoot(), "log").exists());
    }
}

/*
 * Checks that an ExecUtil built with false as its last argument can log and close without creating
 * a log file in its working directory.
 */
package baobab.exec;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void logsAndClosesWithoutALogFile() {
        ExecUtil exec = new ExecUtil(dir.getRoot().getPath(), "3,-1,2", "1", false);
        exec.log("not written");
        exec.close();
        assertFalse(new File(dir.getRoot(), "log").exists());
    }
}

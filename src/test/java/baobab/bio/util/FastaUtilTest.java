/*
 * Exercises FastaUtil.getSubstring on a small FASTA file, both by path and by stream. It cuts an
 * inclusive range of sequence positions across line breaks and labels the header with the range.
 * The second test also reads a stream whose available() reports 0, and checks that repeated reads
 * by path leave no descriptors open.
 */
package baobab.bio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FastaUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void cutsInclusiveRangeAcrossLines() throws Exception {
        File fasta = dir.newFile("seq.fa");
        Files.write(fasta.toPath(), ">seq1\nACGT\nTTGG\nCCAA\n".getBytes());
        // The bounds are given as 10,3 and come back as [3:10]. Positions 3 to 10 of ACGTTTGGCCAA
        // are GTTTGGCC, eight characters spread over three lines.
        assertEquals(">seq1 [3:10]\nGTTTGGCC\n", FastaUtil.getSubstring(fasta.getPath(), 10, 3));
        // The first position is the last character of its line.
        assertEquals(">seq1 [4:6]\nTTT\n", FastaUtil.getSubstring(new ByteArrayInputStream(Files.readAllBytes(fasta.toPath())), 4, 6));
    }

    @Test
    public void readsStreamsNotYetBufferedAndClosesFiles() throws Exception {
        byte[] data = ">seq1\nACGT\nTTGG\n".getBytes();
        // This stream reports nothing available, yet the requested range must still be read from
        // it.
        InputStream pipe = new ByteArrayInputStream(data) {
            @Override
            public synchronized int available() {
                return 0;
            }
        };
        assertEquals(">seq1 [2:5]\nCGTT\n", FastaUtil.getSubstring(pipe, 2, 5));

        File fasta = dir.newFile("open.fa");
        Files.write(fasta.toPath(), data);
        // Counts the entries of the Linux per-process descriptor directory before and after twenty
        // reads. The test is skipped where that directory does not exist.
        File descriptors = new File("/proc/self/fd");
        Assume.assumeTrue(descriptors.isDirectory());
        int open = descriptors.list().length;
        for (int i = 0; i < 20; i++) {
            FastaUtil.getSubstring(fasta.getPath(), 2, 5);
        }
        assertEquals(open, descriptors.list().length);
    }
}

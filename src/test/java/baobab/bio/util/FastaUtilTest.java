package baobab.bio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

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
        assertEquals(">seq1 [3:10]\nGTTTGGCC\n", FastaUtil.getSubstring(fasta.getPath(), 10, 3));
        // The first position is the last character of its line.
        assertEquals(">seq1 [4:6]\nTTT\n", FastaUtil.getSubstring(new ByteArrayInputStream(Files.readAllBytes(fasta.toPath())), 4, 6));
    }
}

/*
 * Covers edge cases of ByteSetUtil, Util and BitList. Condensing empty arrays or an empty bit list
 * gives empty results. compressBytes produces a complete deflate stream that decompressBytes
 * restores.
 */
package baobab.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.zip.Inflater;

import org.junit.Test;

public class UtilTest {

    @Test
    public void emptySetsStayEmpty() {
        assertEquals(0, ByteSetUtil.condense(new byte[0]).length);
        assertEquals(0, ByteSetUtil.condense(new int[0]).length);
        String[] names = {"ignore", "G1", "G2", "G3"};
        assertEquals("", Util.listAsCondensedString(new BitList(4), names, ',', false));
        assertEquals("", Util.listAsCondensedString(new BitList(4), names, ',', true));
    }

    @Test
    public void compressedBytesAreWholeStreamsAndComeBackWhole() throws Exception {
        // A default Inflater reads the one compressed byte and reports finished, so the output is
        // a complete zlib stream that includes its end marker.
        Inflater inflater = new Inflater();
        inflater.setInput(Util.compressBytes(new byte[] {7}));
        assertEquals(1, inflater.inflate(new byte[8]));
        assertTrue(inflater.finished());

        // Ten thousand zero bytes must round-trip through compression unchanged.
        byte[] repetitive = new byte[10000];
        assertArrayEquals(repetitive, Util.decompressBytes(Util.compressBytes(repetitive)));
    }
}

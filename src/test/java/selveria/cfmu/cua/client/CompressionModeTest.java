/*
 * Tests CompressionMode: looking up modes by wire byte, switching to DEFLATE only when the size is
 * above a threshold, a deflate and inflate round trip, handing null and empty arrays straight
 * back, and an IOException when the input is corrupt.
 */
package selveria.cfmu.cua.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class CompressionModeTest {

    @Test
    public void deflatedBytesInflateBackAndAreSmaller() throws IOException {
        // A repeating 0..6 pattern compresses very well, so the size check below has a wide
        // margin.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        // Code 1 maps to DEFLATE, and 10000 bytes is above the 1024 threshold.
        CompressionMode mode = CompressionMode.getEffectiveMode(CompressionMode.valueOf((byte) 1), 1024, data.length);
        assertSame(CompressionMode.DEFLATE, mode);
        byte[] deflated = CompressionMode.deflate(data);
        // For 10000 bytes this means under 1000 bytes after deflating.
        assertTrue(deflated.length < data.length / 10);
        assertArrayEquals(data, CompressionMode.inflate(deflated));
    }

    @Test
    public void wireCodesThresholdAndPassThrough() throws IOException {
        assertSame(CompressionMode.NONE, CompressionMode.valueOf((byte) 0));
        // A code with no mode maps to null rather than throwing.
        assertNull(CompressionMode.valueOf((byte) 2));
        // The threshold is strict: exactly 1024 bytes stays NONE, while 1025 switches to DEFLATE.
        assertEquals(CompressionMode.NONE, CompressionMode.getEffectiveMode(CompressionMode.DEFLATE, 1024, 1024));
        assertEquals(CompressionMode.DEFLATE, CompressionMode.getEffectiveMode(CompressionMode.DEFLATE, 1024, 1025));
        assertNull(CompressionMode.deflate(null));
        byte[] empty = new byte[0];
        // An empty array comes back as the same instance in both directions, not as a newly
        // encoded array.
        assertSame(empty, CompressionMode.deflate(empty));
        assertSame(empty, CompressionMode.inflate(empty));
        assertNull(CompressionMode.inflate(null));
    }

    @Test
    public void corruptDeflatedBytesFailToInflate() throws IOException {
        byte[] deflated = CompressionMode.deflate("some text to deflate, some text to deflate".getBytes("UTF-8"));
        byte[] corrupt = Arrays.copyOf(deflated, deflated.length);
        // Overwriting the first byte must make inflate throw an IOException rather than return
        // data.
        corrupt[0] = (byte) 0xFF;
        try {
            CompressionMode.inflate(corrupt);
            fail("a corrupt array must not inflate");
        } catch (IOException expected) {
        }
    }
}

/*
 * Checks each TableLoader reader against small big-endian resources. Both 3D loaders give the same
 * ragged table, with its empty row and negative value, and the short and int readers give their
 * arrays. Each reader returns null for a missing resource.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TableLoaderTest {
    @Test
    public void eachLoaderReadsItsBigEndianFormat() {
        int[][][] table = {{{1, -2}}, {{}, {0x01020304}}};
        assertArrayEquals(table, TableLoader.loadIntTable3d("/Table3d"));
        assertArrayEquals(table, TableLoader.loadIntTable3dCopy("/Table3d"));
        assertArrayEquals(new short[][] {{300, -5, 2, 1000, 7, 2, 255}}, TableLoader.loadShortFrameTable("/FrameTable"));
        assertArrayEquals(new int[] {1, -1, 0x7FFFFFFF}, TableLoader.loadIntArray("/IntArray"));
    }

    @Test
    public void aMissingResourceGivesNull() {
        assertNull(TableLoader.loadIntTable3d("/Missing"));
        assertNull(TableLoader.loadIntTable3dCopy("/Missing"));
        assertNull(TableLoader.loadShortFrameTable("/Missing"));
        assertNull(TableLoader.loadIntArray("/Missing"));
    }
}

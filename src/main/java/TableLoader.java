/*
 * Reads big-endian tables from class-path resources into arrays. Each method opens the resource,
 * reads counts and then values byte by byte with readByte, and closes the stream. If anything
 * fails, the method prints the stack trace and returns null; this covers a missing resource, whose
 * null stream fails on the first read, and a count that cannot size an array.
 */
import java.io.DataInputStream;

public final class TableLoader {

    /**
     * Each record starts with its own array length byte, followed by two shorts at 0 and 1, a pair
     * count at 2, and that many pairs of a short and an unsigned byte. The length must be at least
     * 3 plus twice the pair count: a length of 7 holds two pairs at 3..6.
     */
    public static final short[][] loadShortFrameTable(String path) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            // The record count is unsigned 16-bit, so it ranges from 0 to 65535.
            int count = ((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF);

            short[][] result = new short[count][];
            for (int i = 0; i < result.length; i++) {
                int writeIdx = 0;
                result[i] = new short[in.readByte() & 0xFF];

                // Two big-endian shorts
                while (writeIdx < 2) {
                    result[i][writeIdx++] = (short)
                        (((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF));
                }

                // Pair count, stored at index 2
                result[i][writeIdx++] = (short) (in.readByte() & 0xFF);

                // Pairs of a short and a byte
                for (int j = 0; j < result[i][2]; j++) {
                    result[i][writeIdx++] = (short) (((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF));
                    result[i][writeIdx++] = (short) (in.readByte() & 0xFF);
                }
            }
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Layout: a 16-bit outer count, then for each entry a count byte, then for each inner array a
     * 16-bit length followed by that many 32-bit big-endian ints.
     */
    public static final int[][][] loadIntTable3d(String path) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            // The count is read as signed, so only values 0..32767 allocate an array.
            int outerCount = (short) (((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF));

            int[][][] result = new int[outerCount][][];
            for (int i = 0; i < result.length; i++) {
                // The cast turns bytes 128..255 negative, so only counts 0..127 allocate; larger
                // values throw, and the method returns null.
                result[i] = new int[(byte) (in.readByte() & 0xFF)][];
                for (int j = 0; j < result[i].length; j++) {
                    result[i][j] = new int[(short) (((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF))];
                    for (int k = 0; k < result[i][j].length; k++) {
                        result[i][j][k] = ((in.readByte() & 0xFF) << 24)
                            | ((in.readByte() & 0xFF) << 16)
                            | ((in.readByte() & 0xFF) << 8)
                            | (in.readByte() & 0xFF);
                    }
                }
            }
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Identical to loadIntTable3d.
     */
    public static final int[][][] loadIntTable3dCopy(String path) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            int outerCount = (short) (((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF));

            int[][][] result = new int[outerCount][][];
            for (int i = 0; i < result.length; i++) {
                result[i] = new int[(byte) (in.readByte() & 0xFF)][];
                for (int j = 0; j < result[i].length; j++) {
                    result[i][j] = new int[(short) (((in.readByte() & 0xFF) << 8) | (in.readByte() & 0xFF))];
                    for (int k = 0; k < result[i][j].length; k++) {
                        result[i][j][k] = ((in.readByte() & 0xFF) << 24)
                            | ((in.readByte() & 0xFF) << 16)
                            | ((in.readByte() & 0xFF) << 8)
                            | (in.readByte() & 0xFF);
                    }
                }
            }
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file is one count byte, usable for 0..127 after the signed cast, followed by that many
     * 32-bit big-endian ints; a count of 2 needs 9 bytes.
     */
    public static final int[] loadIntArray(String path) {
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            int count = (byte) (in.readByte() & 0xFF);

            int[] result = new int[count];
            for (int i = 0; i < result.length; i++) {
                result[i] = ((in.readByte() & 0xFF) << 24)
                    | ((in.readByte() & 0xFF) << 16)
                    | ((in.readByte() & 0xFF) << 8)
                    | (in.readByte() & 0xFF);
            }
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Tests SpriteSheet loading and drawing on sheets built in memory. write emits the layout load
 * reads: a flags int, then either two bytes of 16 and a frame count (flag 0x400, tiled) or a shift
 * byte of 2. These are followed by the pixel count, palette count and size, 16-bit colours,
 * pixels, optional frame sizes, and frame lengths as shorts under 0x200000, as bytes otherwise, or
 * none when tiled. Pixel rows are compared with alpha masked off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest {
    /**
     * Colours have four bits a channel, alpha first, as 0xF4A2 drawing 0x44AA22 shows; this one,
     * full red and blue, is expected to leave the white image background showing.
     */
    private static final int MAGENTA = 0xFF0F;

    @BeforeClass
    public static void startDevice() {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system"});
    }

    /** A sheet in the format SpriteSheet.load reads: shift 2, one length a frame (unless tiled). */
    static SpriteSheet load(int flags, int[][] palettes, byte[] pixels, byte[] sizes, int[] lengths) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        sheet.load(new DataInputStream(new ByteArrayInputStream(write(flags, palettes, pixels, sizes, lengths))));
        return sheet;
    }

    static byte[] write(int flags, int[][] palettes, byte[] pixels, byte[] sizes, int[] lengths) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(flags);
        if ((flags & 0x400) != 0) {
            out.write(16);
            out.write(16);
            out.writeShort(lengths.length);
        } else {
            out.write(2);
        }
        out.writeInt(pixels.length);
        out.write(palettes.length);
        out.write(palettes[0].length);
        for (int[] palette : palettes) {
            for (int colour : palette) {
                out.writeShort(colour);
            }
        }
        out.write(pixels);
        if (sizes != null) {
            // Counts pairs, because sizes holds a width and a height for each frame.
            out.writeShort(sizes.length / 2);
            out.write(sizes);
        }
        for (int length : lengths) {
            if ((flags & 0x200000) != 0) {
                out.writeShort(length);
            } else if ((flags & 0x400) == 0) {
                out.write(length);
            }
        }
        return bytes.toByteArray();
    }

    static int[] row(Image image, int y, int width) {
        int[] rgb = new int[width];
        image.getRGB(rgb, 0, width, 0, y, width, 1);
        for (int i = 0; i < width; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    @Test
    public void runLengthFramesDrawInTheSelectedPaletteWithTransformAndTransparentMagenta() throws IOException {
        // frame 0: a 2x2 run of index 1; frame 1: 3x1 of indices 0, 1, 2; 16-bit frame lengths
        SpriteSheet sheet = load(0x80000 | 0x200000, new int[][] {{MAGENTA, 0xF4A2, 0xF00F}, {MAGENTA, 0xF0F0, 0xF888}},
                new byte[] {(3 << 2) | 1, 0, 1, 2}, new byte[] {2, 2, 3, 1}, new int[] {1, 3});
        // Each pixel byte holds a palette index in its low two bits and a run length less one
        // above them: (3 << 2) | 1 paints index 1 four times, filling the 2x2 frame 0, while 0, 1,
        // 2 are three single pixels of frame 1.
        Image image = Image.createImage(3, 3);
        Graphics g = image.getGraphics();
        sheet.prepareFrame(0, 0);
        sheet.drawFrame(g, 1, 0, 0, 0);
        sheet.drawFrame(g, 1, 0, 1, 2);
        sheet.prepareFrame(1, 0);
        sheet.drawFrame(g, 1, 0, 2, 0);

        // Every row is frame 1: plain at y 0, reversed at y 1 and in the second palette at y 2,
        // with index 0 leaving the white background.
        assertArrayEquals(new int[] {0xFFFFFF, 0x44AA22, 0x0000FF}, row(image, 0, 3));
        assertArrayEquals(new int[] {0x0000FF, 0x44AA22, 0xFFFFFF}, row(image, 1, 3));
        assertArrayEquals(new int[] {0xFFFFFF, 0x00FF00, 0x888888}, row(image, 2, 3));
    }

    @Test
    public void pixelsAndFrameSizesAreReadWholeFromAStreamThatHandsOutOneByteARead() throws IOException {
        byte[] bytes = write(0x80000, new int[][] {{MAGENTA, 0xF4A2}}, new byte[] {1, 1}, new byte[] {2, 1}, new int[] {2});
        SpriteSheet sheet = new SpriteSheet();
        // Returns at most one byte for each read call, so load has to keep reading until the pixel
        // and frame-size arrays are full.
        sheet.load(new DataInputStream(new ByteArrayInputStream(bytes) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        }));

        assertArrayEquals(new byte[] {1, 1}, sheet.pixels);
        assertArrayEquals(new byte[] {2, 1}, sheet.frameSizes);
    }

    @Test
    public void tiledFramesTakeFixed256Bytes() throws IOException {
        // Tiled frames are raw 16x16 indices, 256 bytes each with no runs; the lengths passed only
        // give the frame count of two.
        byte[] pixels = new byte[512];
        Arrays.fill(pixels, 0, 256, (byte) 1);
        Arrays.fill(pixels, 256, 512, (byte) 2);
        pixels[256] = 0;
        SpriteSheet sheet = load(0x400, new int[][] {{MAGENTA, 0xF4A2, 0xF00F}}, pixels, null, new int[2]);
        Image image = Image.createImage(16, 16);
        sheet.prepareFrame(0, 0);
        sheet.drawFrame(image.getGraphics(), 1, 0, 0, 0);

        // Frame 1 is drawn: its index-0 first pixel shows the background, and the rest shows the
        // blue of index 2.
        assertEquals(0xFFFFFF, row(image, 0, 16)[0]);
        assertEquals(0x0000FF, row(image, 0, 16)[1]);
        assertEquals(0x0000FF, row(image, 15, 16)[15]);
    }

    @Test
    public void cachedFramesTakeTheShadowAlphaAndReuseTheirSlots() throws IOException {
        // a translucent palette: red with no alpha of its own
        SpriteSheet sheet = load(0x80000, new int[][] {{0x0F00}}, new byte[] {0, 0}, new byte[] {1, 1, 1, 1}, new int[] {1, 1});
        Image image = Image.createImage(2, 1);
        Graphics g = image.getGraphics();
        sheet.prepareFrame(0, 1);
        sheet.drawFrameShaded(g, 0, 0, 0, 0, 5);
        int shaded = row(image, 0, 2)[0];
        // Red at about half opacity over white keeps red full and puts blue near 0x80, so the
        // bounds 0x60 to 0xA0 show that a blend happened.
        assertTrue(Integer.toHexString(shaded), shaded >> 16 == 0xFF && (shaded & 0xFF) > 0x60 && (shaded & 0xFF) < 0xA0);

        sheet.drawFrameShaded(g, 1, 1, 0, 0, 5);
        assertNull(sheet.frameImages[0]);
        assertNotNull(sheet.frameImages[1]);

        sheet.reset();
        assertNull(sheet.frameImages);
        assertNull(sheet.palettes);
    }

    @Test
    public void whitePixelsTakeTheShadeOfTheirOwnRow() throws IOException {
        // 14x14 white: three runs of 64, a run of 3, then a single pixel
        SpriteSheet sheet = load(0x80000, new int[][] {{0xFFFF}}, new byte[] {(byte) 0xFC, (byte) 0xFC, (byte) 0xFC, 2 << 2, 0},
                new byte[] {14, 14}, new int[] {5});
        // Expected rows fall from 0x808080 at y 0 by 0x010101 a row to 0x737373 at y 13; each 0xFC
        // byte is a run of 64, so 192 + 3 + 1 = 196 = 14 × 14 pixels.
        sheet.buildOffsets(0xFF808080, 0x010101, 2);
        sheet.prepareFrame(0, 0);
        Image image = Image.createImage(14, 14);
        sheet.drawFrame(image.getGraphics(), 0, 0, 0, 0);

        for (int y = 0; y < 14; y++) {
            int[] shade = new int[14];
            Arrays.fill(shade, 0x808080 - y * 0x010101);
            assertArrayEquals("row " + y, shade, row(image, y, 14));
        }
    }
}

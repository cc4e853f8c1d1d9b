/*
 * Loads a palette-indexed sprite sheet from a binary stream, expands its 4-bit ARGB palettes to
 * 32-bit colors, and decodes frames, stored either one byte per pixel or as run-length bytes, into
 * ARGB arrays that become Images for drawing. load reads the flags, then readPalettes reads
 * dimensions, palettes and the packed pixel bytes, then load reads the per-frame size and offset
 * tables and selects palette 0. prepareFrame must run before drawing, because it allocates the
 * image and stamp arrays. It either pre-renders every frame for one palette or sets up a ring of
 * cache slots so that drawFrameShaded decodes frames on demand. Images are stored at index frame +
 * palette * frameCount.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public final void loadFromResource (String path) {
        DataInputStream game_dis;
        try {
            game_dis = new DataInputStream(path.getClass().getResourceAsStream(path));
            load(game_dis);
            game_dis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Encoded pixel bytes for all frames; frameOffsets gives each frame's starting index into this
     * array.
     */
    byte[] pixels;

    int[] frameOffsets;

    /**
     * A value of -1 means no palette is selected, and drawFrameShaded then draws nothing.
     */
    int currentPalette = -1;

    Image[] frameImages;

    int frameWidth;

    int frameHeight;

    int[][] palettes;

    /**
     * Used only when flag 0x400 is set: every frame has this size, and each pixel is one raw
     * palette-index byte.
     */
    int fixedWidth;

    int fixedHeight;

    /**
     * Number of low bits in each run-length byte that hold the palette index; for example, a shift
     * of 5 makes indexMask 255 >> 3 = 31.
     */
    int shift;

    int indexMask;

    int[] rowBuffer;

    /**
     * Reused for any frame of up to 2048 pixels to avoid allocation, so its contents are only
     * valid until the next decode.
     */
    static int[] sharedRowBuffer = new int[2048];

    /**
     * Ring of recently built images: each slot holds the image key in its upper 16 bits and a
     * counter in bits 8 to 15, and cacheStamps records the shadow index each image was built with.
     */
    int[] cacheSlots;
    int[] cacheStamps;
    int cacheCursor;
    int cacheSize;

    int frameCount;

    int pixelDataLength;

    int flags;

    byte[] frameSizes;

    int[] offsets;

    /**
     * Per palette and per color, an array filled with that color repeated (255 >> shift) + 1
     * times.
     */
    int[][][] frameCache;

    /**
     * Flags must be read first, because both readPalettes and the size table branch on them.
     */
    public final void load (DataInputStream game_dis) {
        try {
            this.flags = game_dis.readInt();
            readPalettes(game_dis);

            // Flag 0x80000 adds a frame count followed by a width byte and a height byte for each
            // frame.
            if ((this.flags & 0x80000) != 0) {
                this.frameCount = game_dis.readUnsignedShort();
                this.frameSizes = new byte[this.frameCount * 2];
                game_dis.readFully(this.frameSizes);
            }

            this.frameOffsets = new int[this.frameCount];

            // Offsets accumulate each frame's byte length: 256 in fixed mode, otherwise one
            // unsigned byte, or a signed short when flag 0x200000 is set. For example, lengths 10,
            // 20 and 5 give offsets 0, 10 and 30.
            for (int i = 0, off = 0; i < this.frameCount; ++i) {
                this.frameOffsets[i] = off;
                if ((this.flags & 0x400) != 0) {
                    off += 256;
                } else if (0 == (this.flags & 0x200000)) {
                    off += game_dis.read();
                } else {
                    off += game_dis.readShort();
                }
            }
            // Selecting palette 0 here lets frames be decoded right after load without another
            // call.
            selectPalette(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Sizes are masked with 0xFF so stored bytes read as 0 to 255, not as negative values.
     */
    public final void setFrameSize (int i) {
        if ((this.flags & 0x400) != 0) {
            this.frameWidth = this.fixedWidth;
            this.frameHeight = this.fixedHeight;
            return;
        }

        int off = i * 2;
        this.frameWidth = this.frameSizes[off] & 0xFF;
        this.frameHeight = this.frameSizes[off + 1] & 0xFF;
    }

    private final void readPalettes (DataInputStream game_dis) {
        try {
            if ((this.flags & 0x400) != 0) {
                this.fixedWidth = game_dis.read() & 0xFF;
                this.fixedHeight = game_dis.read() & 0xFF;
                this.frameCount = game_dis.readShort() & 0xFFFF;
            } else {
                this.shift = game_dis.read() & 0xFF;
                // Subtraction binds tighter than the shift, so this is 255 >> (8 - shift), which
                // keeps the low shift bits.
                this.indexMask = 255 >> 8 - this.shift;
            }

            this.pixelDataLength = game_dis.readInt();

            // Palette count and entries per palette are each one unsigned byte.
            this.palettes = new int[game_dis.read() & 0xFF][];
            int paletteSize = game_dis.read() & 0xFF;

            int count = this.palettes.length;
            for (int i = 0; i < count; ++i) {
                this.palettes[i] = new int[paletteSize];
                for (int j = 0; j < paletteSize; ++j) {
                    int argb4444 = game_dis.readUnsignedShort();
                    // expand a 4-bit-per-channel ARGB color to 8 bits per channel
                    this.palettes[i][j] = ((argb4444 & 0xF000) >>> 12) * 285212672 & 0xFF000000 | ((argb4444 & 0x0F00) >>> 8) * 1114112 & 0xFF0000 | ((argb4444 & 0x00F0) >>> 4) * 4352 & 0xFF00 | (argb4444 & 0x000F) * 17;

                    // The opaque color -65281 (0xFFFF00FF) becomes 0x00FF00FF, the same RGB with
                    // zero alpha; prepareFrame also zeroes pixels with this RGB.
                    if (this.palettes[i][j] == -65281) {
                        this.palettes[i][j] = 16711935;
                    }
                }
            }

            this.frameCache = new int[count][][];
            this.pixels = new byte[this.pixelDataLength];
            game_dis.readFully(this.pixels);

        } catch (Exception e) {
        }

        System.gc();
    }

    /**
     * Returns false, leaving the current palette unchanged, when i is already current or out of
     * range; the frameCache for a palette is built only the first time it is selected.
     */
    public final boolean selectPalette (int i) {
        if ((this.currentPalette == i) || (i >= this.palettes.length))
            return false;

        this.currentPalette = i;
        if (this.frameCache[i] == null) {
            this.frameCache[i] = new int[this.palettes[i].length][];

            for (int j = 0; j < this.frameCache[i].length; ++j) {
                this.frameCache[i][j] = new int[(255 >> this.shift) + 1];

                for (int k = 0; k <= 255 >> this.shift; ++k) {
                    this.frameCache[i][j][k] = this.palettes[i][j];
                }
            }
        }

        return true;
    }

    /**
     * Resetting currentPalette to -1 makes selectPalette(i) take effect even when i is already
     * selected. With j equal to 0, every non-empty frame of palette i is decoded at once; any
     * other j only allocates j cache slots for decoding on demand.
     */
    public final void prepareFrame (int i, int j) {
        int k;
        if (this.frameImages == null) {
            this.frameImages = new Image[this.palettes.length * this.frameCount];
        }

        if (this.cacheStamps == null) {
            this.cacheStamps = new int[this.palettes.length * this.frameCount];
        }

        this.currentPalette = -1;
        selectPalette(i);
        if (j == 0) {
            for (k = 0; k < this.frameCount; ++k) {
                setFrameSize(k);
                if ((this.frameWidth > 0) && (this.frameHeight > 0)) {
                    decodeRow(k, this.frameWidth * this.frameHeight);
                    int key = k + i * this.frameCount;
                    for (int l = 0; l < this.rowBuffer.length; ++l) {
                        if ((this.rowBuffer[l] & 0xFFFFFF) == 16711935)
                            this.rowBuffer[l] = 0;
                    }
                    // The image is created with alpha enabled, so the pixels zeroed just above
                    // draw as fully transparent.
                    this.frameImages[key] = Image.createRGBImage(this.rowBuffer, this.frameWidth, this.frameHeight, true);
                }
            }
        } else {
            this.cacheSize = j;
            this.cacheSlots = new int[j];
        }
    }

    public final void releaseImages () {
        if (this.frameImages != null) {
            for (int i = 0; i < this.frameImages.length; ++i)
                this.frameImages[i] = null;

            this.frameImages = null;
        }
        this.cacheSlots = null;
    }

    /**
     * Drops all loaded data and images, so load must run again before this sheet can draw.
     */
    public final void reset () {
        this.cacheCursor = 0;
        this.cacheStamps = null;

        this.pixels = null;
        this.frameOffsets = null;
        this.palettes = null;
        this.currentPalette = -1;
        this.frameCache = null;

        releaseImages();
        this.frameSizes = null;
    }

    private final void decodeRow (int i, int j) {
        decodeRowWithOffset(i, j, 0);
    }

    /**
     * Fills a 14-by-14 table in which every value in row i is base minus a distance times step.
     * The distance is i up to row num = frame * 7, and 14 - i after it. For example, with frame 1,
     * row 3 gives base - 3*step and row 10 gives base - 4*step.
     */
    public final void buildOffsets (int base, int step, int frame) {
        int i = 0;
        int j = 0;

        this.offsets = new int[196];

        int num = (frame * (14) >> 1);
        for (i = 0, j = 0; i < (14); i++) {
            for (j = 0; j < (14); j++) {
                this.offsets[i * 14 + j] = base - ((i > num ? (14) - i : i) * step);
            }
        }
    }

    /**
     * Fills rowBuffer with maxPoint ARGB values for frame index. In run-length mode, each byte's
     * low shift bits pick a palette color and its high bits d repeat that color d + 1 times; for
     * example, with shift 5, byte 0x45 gives three pixels of color 5.
     */
    private final void decodeRowWithOffset (int index, int maxPoint, int shadow_index) {
        int i = 0;
        int d;
        if (maxPoint > 2048) {
            this.rowBuffer = new int[maxPoint];
        } else {
            this.rowBuffer = sharedRowBuffer;
        }

        int[] palette = this.palettes[this.currentPalette];

        int srcCursor = this.frameOffsets[index];
        while (i < maxPoint) {
            int p;

            if ((this.flags & 0x400) != 0) {
                this.rowBuffer[(i++)] = palette[(this.pixels[(srcCursor++)] & 0xFF)];
                continue;
            }

            // the bits above the palette index hold a run length
            d = (this.pixels[srcCursor] & 0xFF) >> this.shift;

            if (d == 0) {
                // A non-zero shadow_index adds the matching alpha constant to every non-zero
                // color; colors that are 0 stay fully transparent.
                if (shadow_index != 0) {
                    p = palette[(this.pixels[(srcCursor++)] & this.indexMask)];
                    final int shadowConsts[] = {
                            0x00000000, 0x19000000, 0x32000000, 0x4C000000,
                            0x65000000, 0x7F000000, 0x98000000, 0xB1000000
                    };
                    if (p != 0) {
                        p += shadowConsts[shadow_index];
                    }
                    this.rowBuffer[(i++)] = p;
                } else {
                    if (offsets != null) {
                        p = palette[(this.pixels[(srcCursor++)] & this.indexMask)];
                        // Because i has already been incremented, offsets[i - 1] is the current
                        // pixel's position, and it replaces palette entries equal to -1.
                        this.rowBuffer[(i++)] = (p == -1 ? offsets[i - 1] : p);
                    } else {
                        this.rowBuffer[(i++)] = palette[(this.pixels[(srcCursor++)] & this.indexMask)];
                    }
                }
            } else {
                p = palette[(this.pixels[(srcCursor++)] & this.indexMask)];
                if (shadow_index != 0) {
                    final int shadowConsts[] = {
                            0x00000000, 0x19000000, 0x32000000, 0x4C000000,
                            0x65000000, 0x7F000000, 0x98000000, 0xB1000000
                    };
                    if (p != 0) {
                        p += shadowConsts[shadow_index];
                    }
                }
                int repeatCount = d + 1;
                for (int k = 0; k < repeatCount; ++k)
                    if (offsets != null) {
                        this.rowBuffer[(i++)] = (p == -1 ? offsets[i - 1] : p);
                    } else {
                        this.rowBuffer[(i++)] = p;
                    }
            }
        }
    }

    public final void drawFrame (Graphics g, int frame, int x, int y, int transform) {
        drawFrameShaded(g, frame, x, y, transform, 0);
    }

    /**
     * Returns without drawing when the frame is out of range, no palette is selected, or the frame
     * has no area. The image is rebuilt when it is missing or was built with a different shadow
     * index.
     */
    public final void drawFrameShaded (Graphics g, int frame, int x, int y, int transform, int shadow_index) {
        if ((frame >= this.frameCount) || (this.currentPalette < 0))
            return;

        setFrameSize(frame);
        if ((this.frameWidth <= 0) || (this.frameHeight <= 0))
            return;

        int key = frame + this.frameCount * this.currentPalette;
        if ((this.frameImages[key] == null) || (this.cacheStamps[key] != shadow_index)) {
            if (this.cacheSlots != null) {
                // Drops the image still held by the slot at the cursor before that slot is reused
                // for this key.
                if (this.cacheSlots[this.cacheCursor] >= 0) {
                    this.frameImages[(this.cacheSlots[this.cacheCursor] >> 16)] = null;
                }
                // slot keeps the image key in the upper 16 bits
                this.cacheSlots[this.cacheCursor] = (key << 16);
                // Adding 256 sets the counter in bits 8 to 15 to 1.
                this.cacheSlots[this.cacheCursor] += 256;
                // The cursor wraps around the ring; with a cacheSize of 4, cursor 3 moves to 0.
                this.cacheCursor = ((this.cacheCursor + 1) % this.cacheSize);
                decodeRowWithOffset(key % this.frameCount, this.frameWidth
                        * this.frameHeight, shadow_index);

                this.cacheStamps[key] = shadow_index;
                this.frameImages[key] = Image.createRGBImage(this.rowBuffer,
                        this.frameWidth, this.frameHeight, true);
            } else {
                evictFrame(key);
            }
        }

        g.drawRegion(this.frameImages[key], 0, 0, this.frameWidth, this.frameHeight,
                transform, x, y, Graphics.TOP | Graphics.LEFT);

        // rowBuffer is cleared after each draw, so every decode picks its buffer again.
        this.rowBuffer = null;
    }

    /**
     * Bumps the counter of the first slot holding key and then returns. When the counter is
     * already 0xFF, the low 16 bits are reset to 0x0101 instead; for example, 0x0003FF00 becomes
     * 0x00030101.
     */
    public final void evictFrame (int key) {
        for (int i = 0; i < this.cacheSize; ++i) {
            if ((this.cacheSlots != null)
                    && (this.cacheSlots[i] >> 16 == key)) {
                if (65280 == (this.cacheSlots[i] & 0xFF00)) {
                    this.cacheSlots[i] = ((this.cacheSlots[i] & ~0xFFFF) + 257);

                    return;
                }
                this.cacheSlots[i] += 256;

                return;
            }
        }
    }
}

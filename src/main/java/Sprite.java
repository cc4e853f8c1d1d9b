/*
 * Plays frame animations described by shared static tables and draws each frame as a set of sheet
 * parts onto a Graphics. setAnimFrame, or setAnimation and applyPose, picks a sequence and step.
 * advanceFrame counts down each step's duration and moves through the sequence, and
 * updateIfVisible decides from GameCanvas state whether advanceFrame runs on this tick. paintPose
 * draws the current frame at posX, posY, while paintFrame draws any frame index at a given point;
 * both apply offsetX, offsetY, the flip bits and optional mirroring, then hand each part to the
 * SpriteSheet. Every table is indexed first by animId, so all of them must be filled before any
 * instance animates or paints.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Sprite animation player that handles layered frame composition,
 * per-sequence frame cycling, and pose-based offset adjustment.
 */
public final class Sprite implements GameText {
    /**
     * Per animation, five shorts per part number; paintPose reads element 4 of each group as the
     * part's type, and types 1 and 2 can be hidden by hideType1Parts and hideType2Parts.
     */
    static short[][] frameInfo;
    /**
     * Per animation, four shorts per drawn part: part number (low 8 bits), y offset, x offset,
     * transform (low 8 bits).
     */
    static short[][] frameParts;
    /**
     * Per animation, twelve shorts per frame number, split into three groups of four that are
     * copied into poseA, poseB and poseC, and only read for animId 31 and above; element 2 of a
     * group is subtracted when its x is mirrored.
     */
    static short[][] poseValues;
    /**
     * Per animation, frame number n owns frameParts entries from partRanges[n] up to but not
     * including partRanges[n+1], so this table holds one more entry than there are frames.
     */
    static short[][] partRanges;
    static byte[][] frameIndices;
    /**
     * Sequence s covers steps from animStarts[s] up to animStarts[s+1]; at each step, frameIndices
     * gives a frame number, frameDurations a tick count read unsigned, and frameOffsetPairs two
     * signed offset bytes at 2*step and 2*step+1.
     */
    static short[][] animStarts;
    static byte[][] frameDurations;
    static byte[][] frameOffsetPairs;

    /**
     * -1 means no animation: setAnimFrame and advanceFrame then change nothing but the position.
     */
    int animId;
    public int sequence;
    /**
     * frameStep is the position within the sequence, and frameNum is the frame number loaded for
     * that step, which paintPose draws.
     */
    int frameStep;
    int frameNum;
    int frameCountdown;
    byte offsetX;
    byte offsetY;
    /**
     * Cleared by a step with duration 0 and set back to true by setAnimFrame.
     */
    public boolean looping = true;
    public boolean holdLast = true;
    public boolean finished = false;
    boolean hideType2Parts = false;
    boolean hideType1Parts = false;
    short[] poseA = {0, 0, 0, 0};
    short[] poseB = {0, 0, 0, 0};
    short[] poseC = {0, 0, 0, 0};
    /**
     * Bit 1 mirrors parts horizontally and bit 2 vertically, in both paint methods.
     */
    public int flip;
    /**
     * Bit 1 makes paintPose draw nothing.
     */
    public int renderFlags = 0;
    public short posX;
    public short posY;
    boolean hasSheet;
    SpriteSheet sheet;
    /**
     * When set, both paint methods clip every part to clipRect (x, y, width, height) instead of to
     * the part's own box.
     */
    boolean hasClip = false;
    int[] clipRect = new int[4];

    public Sprite() {}

    /**
     * setAnimation forces looping to true, so the loop argument is assigned after it. A negative
     * initialSequence skips the table lookup, and the constructor only records animId, loop and
     * the sheet.
     */
    public Sprite(int dummyA, int dummyB, int animationId, int initialSequence, SpriteSheet spriteSheet, boolean loop) {
        try {
            this.animId = animationId;
            if (initialSequence >= 0) {
                setAnimation(initialSequence);
            }
            this.looping = loop;
            setSheet(spriteSheet);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void setSheet(SpriteSheet sheetSource) {
        this.hasSheet = true;
        this.sheet = sheetSource;
    }

    final void setClip(int x, int y, int w, int h) {
        this.hasClip = true;
        this.clipRect[0] = x;
        this.clipRect[1] = y;
        this.clipRect[2] = w;
        this.clipRect[3] = h;
    }

    /**
     * Restarts seqIndex at step 0 without moving the sprite.
     */
    public final void setAnimation(int seqIndex) {
        setAnimFrame(seqIndex, 0, this.posX, this.posY);
    }

    /**
     * Restarts poseIndex at step 0, then places the pose boxes for that step's frame in screen
     * space the same way paintPose does, so callers can read poseA to poseC without drawing.
     */
    public final void applyPose(int poseIndex, boolean negateX) {
        setAnimFrame(poseIndex, 0, this.posX, this.posY);

        short baseX = this.posX;
        short baseY = this.posY;

        if (this.animId >= 31) {
            for (int i = 0; i < 4; i++) {
                this.poseA[i] = poseValues[this.animId][this.frameNum * 4 * 3 + i];
                this.poseB[i] = poseValues[this.animId][this.frameNum * 4 * 3 + 4 + i];
                this.poseC[i] = poseValues[this.animId][this.frameNum * 4 * 3 + 8 + i];
            }
        }

        // Mirroring maps x to -x minus element 2: x 5 with 10 in element 2 becomes -15, so a span
        // of 5..15 lands on -15..-5.
        if (negateX) {
            this.poseA[0] = (short) (this.poseA[0] * -1 - this.poseA[2]);
            this.poseB[0] = (short) (this.poseB[0] * -1 - this.poseB[2]);
            this.poseC[0] = (short) (this.poseC[0] * -1 - this.poseC[2]);
        }

        this.poseA[0] += baseX;
        this.poseA[1] += baseY;
        this.poseB[0] += baseX;
        this.poseB[1] += baseY;
        this.poseC[0] += baseX;
        this.poseC[1] += baseY;
    }

    /**
     * The position is stored before the checks, so it changes even when animId is -1 or the
     * sequence is empty; an empty sequence leaves the previous frame state untouched.
     */
    public final void setAnimFrame(int sequenceIdx, int frameIdx, int px, int py) {
        this.posX = (short) px;
        this.posY = (short) py;

        if (this.animId == -1) {
            return;
        }

        short frameStart = animStarts[this.animId][sequenceIdx];
        int frameCount = animStarts[this.animId][sequenceIdx + 1] - frameStart;

        if (frameCount == 0) {
            return;
        }

        // Steps wrap around: frameIdx 5 in a three-step sequence selects step 2.
        int normalizedIdx = frameIdx % frameCount;
        this.frameNum = frameIndices[this.animId][frameStart + normalizedIdx] & 0xFF;
        this.frameCountdown = frameDurations[this.animId][frameStart + normalizedIdx] & 0xFF;
        // The shift binds after the addition, giving index 2*(frameStart+step), because each step
        // has two offset bytes.
        this.offsetX = frameOffsetPairs[this.animId][frameStart + normalizedIdx << 1];
        this.offsetY = frameOffsetPairs[this.animId][(frameStart + normalizedIdx << 1) + 1];
        this.frameStep = normalizedIdx;
        this.sequence = sequenceIdx;
        this.finished = false;
        // looping is forced to true here, so a sprite that should play only once must clear it
        // after this call.
        this.looping = true;
    }

    public final void setPosition(int px, int py) {
        this.posX = (short) px;
        this.posY = (short) py;
    }

    /**
     * Runs advanceFrame unless GameCanvas state freezes this sprite. States 16 and 20 freeze all
     * sprites except the five dialog sprites. The overlay freezes all sprites except
     * teachSprites[5]. State 11 applies the rules below, and hudSprites[2] is exempt from them.
     */
    public final void updateIfVisible() {
        if (this != GameCanvas.dialogSprites[0] && this != GameCanvas.dialogSprites[1]
                && this != GameCanvas.dialogSprites[2] && this != GameCanvas.dialogSprites[3]
                && this != GameCanvas.dialogSprites[4]) {
            if (GameCanvas.gameState == 16 || GameCanvas.gameState == 20) {
                return;
            }
        }

        if (GameCanvas.showOverlay && this != GameCanvas.teachSprites[5]) {
            return;
        }

        // While a player is paused, only its still-active sprites keep animating
        if (GameCanvas.gameState == 11 && this != GameCanvas.hudSprites[2]) {
            if ((this == GameCanvas.playerOne.mainSprite && GameCanvas.playerOne.pauseTimer > 0
                    || this == GameCanvas.playerTwo.mainSprite && GameCanvas.playerTwo.pauseTimer > 0
                    || GameCanvas.battlePaused)
                    && this != GameCanvas.playerOne.activeSprites[0] && this != GameCanvas.playerOne.activeSprites[1]
                    && this != GameCanvas.playerTwo.activeSprites[0] && this != GameCanvas.playerTwo.activeSprites[1]) {
                // The loop breaks on a part sprite whose partStates entry is 1, leaving i below
                // the length. Reaching the end means no such part was found, so the sprite stays
                // still. playerTwo's arrays are indexed with playerOne's length, so both players
                // need arrays of the same size.
                int i = 0;
                for (i = 0; i < GameCanvas.playerOne.partSprites.length; i++) {
                    if (this == GameCanvas.playerOne.partSprites[i] && GameCanvas.playerOne.partStates[i] == 1
                            || this == GameCanvas.playerTwo.partSprites[i] && GameCanvas.playerTwo.partStates[i] == 1) {
                        break;
                    }
                }

                if (i == GameCanvas.playerOne.partSprites.length) {
                    return;
                }
            }

            // In state 11, an effect sprite of either player is held while its effectTimers entry
            // is positive, even when no pause applies.
            for (int i = 0; i < GameCanvas.playerOne.effectSprites.length; i++) {
                if (this == GameCanvas.playerOne.effectSprites[i] && GameCanvas.playerOne.effectTimers[i] > 0
                        || this == GameCanvas.playerTwo.effectSprites[i] && GameCanvas.playerTwo.effectTimers[i] > 0) {
                    return;
                }
            }
        }

        advanceFrame();
    }

    /**
     * Each call is one tick; the next step is loaded only when the countdown reaches zero or
     * below.
     */
    public final void advanceFrame() {
        if (this.animId == -1 || this.finished) {
            return;
        }

        this.frameCountdown--;

        if (this.frameCountdown <= 0) {
            this.frameStep++;

            short startIdx = animStarts[this.animId][this.sequence];
            int totalFrames = animStarts[this.animId][this.sequence + 1] - startIdx;

            // Example: animStarts values 10 and 13 give three steps, and after step 2 a looping
            // sprite returns to step 0.
            if (this.frameStep >= totalFrames) {
                // Both branches leave frameNum on the last step, which stays drawn. holdLast only
                // decides whether looping is restored to true, and finished blocks further
                // advancing until setAnimFrame is called.
                if (!this.looping) {
                    this.finished = true;

                    if (!this.holdLast) {
                        return;
                    }

                    this.looping = true;
                    return;
                }

                this.frameStep = 0;
            }

            this.frameNum = frameIndices[this.animId][startIdx + this.frameStep] & 0xFF;
            this.frameCountdown = frameDurations[this.animId][startIdx + this.frameStep] & 0xFF;

            // A step stored with duration 0 turns looping off, so the sprite finishes the next
            // time it passes the last step instead of wrapping. With the countdown at 0, the
            // following call already moves on.
            if (this.frameCountdown == 0) {
                this.looping = false;
                this.holdLast = true;
            }

            this.offsetX = frameOffsetPairs[this.animId][startIdx + this.frameStep << 1];
            this.offsetY = frameOffsetPairs[this.animId][(startIdx + this.frameStep << 1) + 1];
        }
    }

    /**
     * Draws frame partIdx unshaded, with the sprite's offsets and flip, at px, py; partIdx indexes
     * partRanges the way frameNum does in paintPose.
     */
    public final void paint(Graphics graphics, int px, int py, int partIdx) {
        paintFlipped(graphics, px, py, partIdx, false);
    }

    public final void paintFlipped(Graphics graphics, int px, int py, int partIdx, boolean oppositeFlip) {
        paintFrame(graphics, px, py, partIdx, oppositeFlip, 0);
    }

    /**
     * Unlike paintPose, this draws an arbitrary frame at an arbitrary point, ignores renderFlags
     * and the part-type filters, and passes shadowIndex to drawFrameShaded.
     */
    public final void paintFrame(Graphics graphics, int px, int py, int partIdx, boolean oppositeFlip, int shadowIndex) {
        int centerX = px;
        int centerY = py;
        int transform = 0;
        int partNum = 0;

        SpriteSheet activeSheet = this.sheet;

        if (activeSheet == null) {
            return;
        }

        short[] partList = frameParts[this.animId];
        short startRange = partRanges[this.animId][partIdx];
        short endRange = partRanges[this.animId][partIdx + 1];

        for (int i = startRange; i < endRange; i += 4) {
            partNum = partList[i] & 0xFF;
            transform = partList[i + 3] & 0xFF;
            int modeOffset = partNum * 2;
            int spriteWidth = activeSheet.frameSizes[modeOffset] & 0xFF;
            int spriteHeight = activeSheet.frameSizes[modeOffset + 1] & 0xFF;

            // Each part starts from the point plus the current step's offset, then adds its own x
            // offset from entry i+2 and its y offset from entry i+1.
            int rotatedX = centerX + this.offsetX;
            int rotatedY = centerY + this.offsetY;

            // Flip bit 1 subtracts the x offset and toggles transform bit 1; oppositeFlip also
            // subtracts the offset but changes the transform further down.
            if ((this.flip & 1) != 0) {
                rotatedX -= partList[i + 2];
                transform ^= 1;
            } else if (!oppositeFlip) {
                rotatedX += partList[i + 2];
            } else {
                rotatedX -= partList[i + 2];
            }

            if ((this.flip & 2) != 0) {
                rotatedY -= partList[i + 1];
                transform ^= 2;
            } else {
                rotatedY += partList[i + 1];
            }

            int renderWidth;
            int renderHeight;

            // Transform bit 4 swaps the part's width and height.
            if ((transform & 4) != 0) {
                renderWidth = spriteHeight;
                renderHeight = spriteWidth;
            } else {
                renderWidth = spriteWidth;
                renderHeight = spriteHeight;
            }

            // The remap swaps 0 with 2, 1 with 3, 4 with 5 and 6 with 7.
            if (oppositeFlip) {
                if ((transform & 0xFF) == 0) {
                    transform = 2;
                } else if ((transform & 0xFF) == 2) {
                    transform = 0;
                } else if ((transform & 0xFF) == 3) {
                    transform = 1;
                } else if ((transform & 0xFF) == 1) {
                    transform = 3;
                } else if ((transform & 0xFF) == 5) {
                    transform = 4;
                } else if ((transform & 0xFF) == 4) {
                    transform = 5;
                } else if ((transform & 0xFF) == 6) {
                    transform = 7;
                } else if ((transform & 0xFF) == 7) {
                    transform = 6;
                }
            }

            // A mirrored part is shifted left by its width, so its right edge lands where its left
            // edge would be. For example, transform 0 becomes 2, and a part with x offset 10 and
            // width 16 starts at px + offsetX - 26.
            if (oppositeFlip) {
                switch (transform & 0xFF) {
                    case 0:
                        rotatedX -= renderWidth;
                        break;
                    case 1:
                        rotatedX -= renderWidth;
                        break;
                    case 2:
                        rotatedX -= renderWidth;
                        break;
                    case 3:
                        rotatedX -= renderWidth;
                        break;
                    case 4:
                        rotatedX -= renderWidth;
                        break;
                    case 5:
                        break;
                    case 6:
                        rotatedX -= renderWidth;
                        rotatedY += renderHeight;
                        break;
                    case 7:
                        rotatedY += renderHeight;
                        break;
                }
            }

            // Without clipRect, the clip is the part's own box, so nothing outside that box is
            // drawn.
            if (this.hasClip) {
                graphics.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
            } else {
                graphics.setClip(rotatedX, rotatedY, renderWidth, renderHeight);
            }

            activeSheet.drawFrameShaded(graphics, partNum, rotatedX, rotatedY, transform, shadowIndex);
        }
    }

    /**
     * Draws the current frame at posX, posY and recomputes poseA to poseC on every call, so the
     * pose boxes follow the latest position.
     */
    public final void paintPose(Graphics graphics, boolean clipOnly, boolean oppositeFlip) {
        if ((this.renderFlags & 1) != 0) {
            return;
        }

        short currentX = this.posX;
        short currentY = this.posY;

        SpriteSheet activeSheet = this.sheet;

        if (activeSheet == null) {
            return;
        }

        short[] partList = frameParts[this.animId];
        short[] infoList = frameInfo[this.animId];
        short startIdx = partRanges[this.animId][this.frameNum];
        short endIdx = partRanges[this.animId][this.frameNum + 1];

        if (this.animId >= 31) {
            for (int i = 0; i < 4; i++) {
                this.poseA[i] = poseValues[this.animId][this.frameNum * 4 * 3 + i];
                this.poseB[i] = poseValues[this.animId][this.frameNum * 4 * 3 + 4 + i];
                this.poseC[i] = poseValues[this.animId][this.frameNum * 4 * 3 + 8 + i];
            }
        }

        if (oppositeFlip) {
            this.poseA[0] = (short) (this.poseA[0] * -1 - this.poseA[2]);
            this.poseB[0] = (short) (this.poseB[0] * -1 - this.poseB[2]);
            this.poseC[0] = (short) (this.poseC[0] * -1 - this.poseC[2]);
        }

        this.poseA[0] += currentX;
        this.poseA[1] += currentY;
        this.poseB[0] += currentX;
        this.poseB[1] += currentY;
        this.poseC[0] += currentX;
        this.poseC[1] += currentY;

        // Parts of type 1 are skipped while hideType1Parts is set, and parts of type 2 while
        // hideType2Parts is set; the type is element 4 of the part's five-short frameInfo group.
        for (int i = startIdx; i < endIdx; i += 4) {
            int partNum = partList[i] & 0xFF;
            int transform = partList[i + 3] & 0xFF;

            if (!this.hideType1Parts
                    || (infoList[partNum * 5 + 4] & 0xFF) != 1) {
                if (this.hideType2Parts) {
                    if ((infoList[partNum * 5 + 4] & 0xFF) == 2) {
                        continue;
                    }
                }

                int modeOffset = partNum * 2;
                int spriteWidth = activeSheet.frameSizes[modeOffset] & 0xFF;
                int spriteHeight = activeSheet.frameSizes[modeOffset + 1] & 0xFF;
                int drawX = currentX + this.offsetX;
                int drawY = currentY + this.offsetY;

                if ((this.flip & 1) != 0) {
                    drawX -= partList[i + 2];
                    transform ^= 1;
                } else if (!oppositeFlip) {
                    drawX += partList[i + 2];
                } else {
                    drawX -= partList[i + 2];
                }

                if ((this.flip & 2) != 0) {
                    drawY -= partList[i + 1];
                    transform ^= 2;
                } else {
                    drawY += partList[i + 1];
                }

                int renderWidth;
                int renderHeight;

                // For rotated transforms the start point is pulled back first, and without
                // oppositeFlip the switch below adds it back. Transform 6, for instance, subtracts
                // spriteHeight and spriteWidth and then adds renderWidth and renderHeight, a net
                // shift of zero.
                if ((transform & 4) != 0) {
                    if ((transform & 1) == 0) {
                        drawX -= spriteHeight;
                    }
                    if ((transform & 2) != 0) {
                        drawY -= spriteWidth;
                    }
                    renderWidth = spriteHeight;
                    renderHeight = spriteWidth;
                } else {
                    renderWidth = spriteWidth;
                    renderHeight = spriteHeight;
                }

                if (oppositeFlip) {
                    if ((transform & 0xFF) == 0) {
                        transform = 2;
                    } else if ((transform & 0xFF) == 2) {
                        transform = 0;
                    } else if ((transform & 0xFF) == 3) {
                        transform = 1;
                    } else if ((transform & 0xFF) == 1) {
                        transform = 3;
                    } else if ((transform & 0xFF) == 5) {
                        transform = 4;
                    } else if ((transform & 0xFF) == 4) {
                        transform = 5;
                    } else if ((transform & 0xFF) == 6) {
                        transform = 7;
                    } else if ((transform & 0xFF) == 7) {
                        transform = 6;
                    }
                }

                if (oppositeFlip) {
                    switch (transform & 0xFF) {
                        case 0:
                            drawX -= renderWidth;
                            break;
                        case 1:
                            drawX -= renderWidth;
                            break;
                        case 2:
                            drawX -= renderWidth;
                            break;
                        case 3:
                            drawX -= renderWidth;
                            break;
                        case 4:
                            drawX -= renderWidth;
                            break;
                        case 5:
                            break;
                        case 6:
                            drawX -= renderWidth;
                            drawY += renderHeight;
                            break;
                        case 7:
                            drawY += renderHeight;
                            break;
                    }
                } else {
                    switch (transform & 0xFF) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        case 4:
                            drawX += renderWidth;
                            break;
                        case 5:
                            break;
                        case 6:
                            drawX += renderWidth;
                            drawY += renderHeight;
                            break;
                        case 7:
                            drawY += renderHeight;
                            break;
                    }
                }

                // With clipOnly set and no clipRect, the Graphics keeps whatever clip it already
                // has.
                if (clipOnly) {
                    if (this.hasClip) {
                        graphics.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
                    }
                } else if (this.hasClip) {
                    graphics.setClip(this.clipRect[0], this.clipRect[1], this.clipRect[2], this.clipRect[3]);
                } else {
                    graphics.setClip(drawX, drawY, renderWidth, renderHeight);
                }

                activeSheet.drawFrame(graphics, partNum, drawX, drawY, transform);
            }
        }
    }
}

/*
 * Tests Sprite against the tables and sheet the game itself loads; building a GameCanvas once
 * fills Sprite's static tables. Since GameCanvas fields and those tables are static and shared,
 * battle() resets the flags before each test, and a test that edits a table restores it in
 * finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs on the game's own tables and first sheet. animId 31, sequence 0: frame 0 (6 ticks, offset 0, 0),
 * then frame 1 (6 ticks, offset 0, 1). Parts, from the feet: body 16x32 at (-8, -32), head 12x12 at
 * (-6, -44) of type 2, fist 10x6 of type 1 at (6, -26) in frame 0 and (12, -26) in frame 1.
 */
public class SpriteTest {
    private static final int BODY = 0x0033CC;
    private static final int HEAD = 0xFFCC99;
    private static final int FIST = 0xEEAA00;
    private static final int WHITE = 0xFFFFFF;

    private static SpriteSheet sheet;

    @BeforeClass
    public static void loadTablesAsTheGameDoes() {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system"});
        new GameCanvas();
        sheet = GameCanvas.playerOne.mainSprite.sheet;
    }

    @Before
    public void battle() {
        GameCanvas.gameState = 11;
        GameCanvas.showOverlay = false;
        GameCanvas.battlePaused = false;
    }

    private static Sprite sprite(boolean loop) {
        Sprite sprite = new Sprite(0, 0, 31, 0, sheet, loop);
        sprite.setPosition(40, 60);
        return sprite;
    }

    private static void advance(Sprite sprite, int ticks) {
        for (int i = 0; i < ticks; i++) {
            sprite.advanceFrame();
        }
    }

    /**
     * A sprite counts as advanced when one updateIfVisible call changes frameCountdown; a held
     * sprite leaves the countdown unchanged.
     */
    private static boolean advances(Sprite sprite) {
        int countdown = sprite.frameCountdown;
        sprite.updateIfVisible();
        return sprite.frameCountdown != countdown;
    }

    private static int colourAt(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aLoopingSequenceWalksItsFramesByDurationAndWraps() {
        Sprite sprite = sprite(true);
        // Frames last 6 ticks. After 5 ticks the sprite is still on frame 0, and the 6th moves it
        // to frame 1 with offset y 1. Six more wrap it back to frame 0.
        advance(sprite, 5);
        assertEquals(0, sprite.frameNum);
        advance(sprite, 1);
        assertEquals(1, sprite.frameNum);
        assertEquals(1, sprite.offsetY);
        advance(sprite, 6);
        assertEquals(0, sprite.frameNum);
        assertEquals(0, sprite.offsetY);

        sprite.setAnimFrame(0, 3, 10, 20);
        assertEquals(1, sprite.frameNum);
        assertEquals(10, sprite.posX);
    }

    @Test
    public void aSequenceEndsOnItsLastFrameWhenNotLoopingOrOnAZeroDuration() {
        Sprite once = sprite(false);
        // Thirty ticks exceed the 12 that both frames last, so the non-looping sprite stops
        // finished on frame 1.
        advance(once, 30);
        assertTrue(once.finished);
        assertEquals(1, once.frameNum);

        // A zero duration on frame 1 stops even a looping sprite there.
        Sprite.frameDurations[31][1] = 0;
        try {
            Sprite stopped = sprite(true);
            advance(stopped, 30);
            assertTrue(stopped.finished);
            assertEquals(1, stopped.frameNum);
        } finally {
            Sprite.frameDurations[31][1] = 6;
        }
    }

    @Test
    public void paintPoseDrawsEachPartAtPositionPlusFrameAndPartOffsets() {
        Sprite sprite = sprite(true);
        advance(sprite, 6);
        Image image = Image.createImage(80, 80);
        sprite.paintPose(image.getGraphics(), false, false);
        // Frame 1 shifts the parts down 1, so the body spans y 29 to 60 and the head y 17 to 28.
        // The fist, at 40 + 12, covers x 52 to 61, so (60, 40) hits it; mirrored, the fist spans x
        // 18 to 27.
        assertEquals(BODY, colourAt(image, 40, 60));
        assertEquals(HEAD, colourAt(image, 40, 20));
        assertEquals(FIST, colourAt(image, 60, 40));

        image = Image.createImage(80, 80);
        sprite.paintPose(image.getGraphics(), false, true);
        assertEquals(FIST, colourAt(image, 20, 40));
        assertEquals(WHITE, colourAt(image, 60, 40));
    }

    @Test
    public void hiddenPartTypesAndWhatLiesOutsideTheClipAreLeftOut() {
        Sprite sprite = sprite(true);
        sprite.hideType1Parts = true;
        sprite.hideType2Parts = true;
        // Frame 0 has no offset. The clip cuts body rows from y 50 down, while the head at (40,
        // 20) and the fist at (50, 37) are left out because their types are hidden.
        sprite.setClip(0, 0, 80, 50);
        Image image = Image.createImage(80, 80);
        sprite.paintPose(image.getGraphics(), false, false);
        assertEquals(BODY, colourAt(image, 40, 45));
        assertEquals(WHITE, colourAt(image, 40, 55));
        assertEquals(WHITE, colourAt(image, 40, 20));
        assertEquals(WHITE, colourAt(image, 50, 37));
    }

    @Test
    public void paintFrameDrawsTheGivenFrame() {
        Image image = Image.createImage(80, 80);
        Graphics g = image.getGraphics();
        sprite(true).paintFrame(g, 40, 60, 1, false, 0);
        assertEquals(FIST, colourAt(image, 60, 36));
        assertEquals(BODY, colourAt(image, 40, 50));
    }

    @Test
    public void applyPoseSetsThePoseBoxesMirroredOnRequest() {
        Sprite sprite = sprite(true);
        sprite.applyPose(0, false);
        // Matches the frame-0 fist corner (6, -26) added to the position (40, 60); mirrored, x
        // becomes 40 - 6 - 10 = 24 as the 10-wide box flips.
        assertEquals(46, sprite.poseB[0]);
        assertEquals(34, sprite.poseB[1]);
        sprite.applyPose(0, true);
        assertEquals(24, sprite.poseB[0]);
    }

    @Test
    public void dialogAndTeachingStatesAdvanceOnlyTheirOwnSprites() {
        Sprite plain = sprite(true);
        GameCanvas.dialogSprites[0] = sprite(true);
        // State 16 moves a dialog sprite but not a plain one, and state 0 with the overlay shown
        // does the same for a teach sprite.
        GameCanvas.gameState = 16;
        assertFalse(advances(plain));
        assertTrue(advances(GameCanvas.dialogSprites[0]));

        GameCanvas.gameState = 0;
        GameCanvas.showOverlay = true;
        GameCanvas.teachSprites[5] = sprite(true);
        assertFalse(advances(plain));
        assertTrue(advances(GameCanvas.teachSprites[5]));
    }

    @Test
    public void aPausedBattleHoldsAllButActivePartAndHudSprites() {
        Player player = GameCanvas.playerOne;
        player.activeSprites[0] = sprite(true);
        player.partSprites[1] = sprite(true);
        GameCanvas.hudSprites[2] = sprite(true);
        GameCanvas.battlePaused = true;
        // While battlePaused is set, a plain sprite and a part sprite whose state is 0 are held.
        // Active and HUD sprites still move, and the part sprite moves once its state is 1.
        assertFalse(advances(sprite(true)));
        assertFalse(advances(player.partSprites[1]));
        assertTrue(advances(player.activeSprites[0]));
        assertTrue(advances(GameCanvas.hudSprites[2]));
        player.partStates[1] = 1;
        assertTrue(advances(player.partSprites[1]));
    }

    @Test
    public void aPausedPlayerAndARunningEffectAreHeld() {
        Player player = GameCanvas.playerTwo;
        // A nonzero pauseTimer holds that player's main sprite while the other player's still
        // moves; a nonzero effect timer holds its effect sprite.
        player.pauseTimer = 3;
        assertFalse(advances(player.mainSprite));
        assertTrue(advances(GameCanvas.playerOne.mainSprite));
        player.pauseTimer = 0;

        player.effectSprites[0] = sprite(true);
        player.effectTimers[0] = 2;
        assertFalse(advances(player.effectSprites[0]));
        player.effectTimers[0] = 0;
        assertTrue(advances(player.effectSprites[0]));
    }
}

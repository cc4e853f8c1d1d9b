/*
 * Boots the game in a headless emulator and checks the running battle. The state is 11, and each
 * fighter's body and fist pixels in a painted off-screen image match its own sheet's palette
 * colours. playerOne stands left of playerTwo. Frames advance, stop after pauseApp and advance
 * again after startApp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CMIDletTest {
    private static int colourAt(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Polls every 10 ms and returns true as soon as frameNum differs from its value at entry;
     * false means it never changed within the window.
     */
    private static boolean advancesWithin(Sprite sprite, long millis) throws InterruptedException {
        int frame = sprite.frameNum;
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (sprite.frameNum != frame) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startsTwoFightersFacingEachOtherThatAnimateUntilPaused() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "CMIDlet"});
        // Waits at most 100 × 50 ms, 5 s, for the constructor to create the second fighter.
        for (int i = 0; i < 100 && GameCanvas.playerTwo == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(11, GameCanvas.gameState);

        Image screen = Image.createImage(CMIDlet.cCanvas.getWidth(), CMIDlet.cCanvas.getHeight());
        CMIDlet.cCanvas.paint(screen.getGraphics());
        Player[] players = {GameCanvas.playerOne, GameCanvas.playerTwo};
        for (int i = 0; i < 2; i++) {
            SpriteSheet sheet = new SpriteSheet();
            sheet.loadFromResource(GameText.PlayerPaths[i]);
            Sprite fighter = players[i].mainSprite;
            // the body stands on the ground line, the fist points at the other fighter
            assertEquals(sheet.palettes[0][0] & 0xFFFFFF, colourAt(screen, fighter.posX, fighter.posY - 16));
            // The fist lies 14 px toward the other fighter: to the right for playerOne and to the
            // left for the mirrored playerTwo.
            assertEquals(sheet.palettes[0][2] & 0xFFFFFF, colourAt(screen, fighter.posX + (i == 0 ? 14 : -14), fighter.posY - 23));
        }
        assertTrue(GameCanvas.playerOne.mainSprite.posX < GameCanvas.playerTwo.mainSprite.posX);

        assertTrue(advancesWithin(GameCanvas.playerOne.mainSprite, 1000));
        CMIDlet.instance.pauseApp();
        Thread.sleep(100);
        assertTrue(!advancesWithin(GameCanvas.playerOne.mainSprite, 700));
        CMIDlet.instance.startApp();
        assertTrue(advancesWithin(GameCanvas.playerTwo.mainSprite, 1000));
    }
}

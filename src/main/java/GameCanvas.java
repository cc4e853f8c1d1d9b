/*
 * Sets up and drives the battle screen. The constructor narrows the loaded int tables into the
 * short and byte arrays that Sprite reads, places two fighters on one ground line and sets
 * gameState to 11. run then loops forever: it updates both main sprites, repaints and sleeps 50
 * ms. showNotify and hideNotify clear and set battlePaused, and paint clears the screen to black
 * before drawing playerOne, then playerTwo flipped to face it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the game: loads the sprite tables and the two fighters,
 * then updates and draws them each tick.
 */
public final class GameCanvas extends Canvas implements Runnable, GameText {
    /**
     * Selects which sprites updateIfVisible advances; 11 is the value the constructor sets and the
     * tests use for a battle.
     */
    static int gameState;
    static boolean showOverlay = false;
    static boolean battlePaused = false;
    static Sprite[] dialogSprites = new Sprite[5];
    static Sprite[] teachSprites = new Sprite[6];
    static Sprite[] hudSprites = new Sprite[3];
    static Player playerOne;
    static Player playerTwo;

    public GameCanvas() {
        // one table a Sprite table, in the order Sprite declares them, indexed by animId
        int[][][] tables = TableLoader.loadIntTable3d("/SpriteTables");
        Sprite.frameInfo = toShorts(tables[0]);
        Sprite.frameParts = toShorts(tables[1]);
        Sprite.poseValues = toShorts(tables[2]);
        Sprite.partRanges = toShorts(tables[3]);
        Sprite.frameIndices = toBytes(tables[4]);
        Sprite.animStarts = toShorts(tables[5]);
        Sprite.frameDurations = toBytes(tables[6]);
        Sprite.frameOffsetPairs = toBytes(tables[7]);

        // Three quarters down the canvas: a 320-pixel-high canvas puts both fighters' feet at y
        // 240, and a 240-wide one puts them at x 80 and 160.
        int groundY = getHeight() * 3 / 4;
        playerOne = new Player(PlayerPaths[0], 31, getWidth() / 3, groundY);
        playerTwo = new Player(PlayerPaths[1], 31, getWidth() * 2 / 3, groundY);
        gameState = 11;
    }

    /**
     * Each row keeps its own length, and the cast keeps only the low 16 bits, so 70000 would
     * become 4464.
     */
    private static short[][] toShorts(int[][] table) {
        short[][] result = new short[table.length][];
        for (int i = 0; i < table.length; i++) {
            result[i] = new short[table[i].length];
            for (int j = 0; j < table[i].length; j++) {
                result[i][j] = (short) table[i][j];
            }
        }
        return result;
    }

    private static byte[][] toBytes(int[][] table) {
        byte[][] result = new byte[table.length][];
        for (int i = 0; i < table.length; i++) {
            result[i] = new byte[table[i].length];
            for (int j = 0; j < table[i].length; j++) {
                result[i][j] = (byte) table[i][j];
            }
        }
        return result;
    }

    public final void run() {
        while (true) {
            playerOne.mainSprite.updateIfVisible();
            playerTwo.mainSprite.updateIfVisible();
            repaint();
            // Blocks until paint has run, so the next update does not start until this frame is
            // drawn.
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void showNotify() {
        battlePaused = false;
    }

    protected final void hideNotify() {
        battlePaused = true;
    }

    protected final void paint(Graphics g) {
        // Sprite.paintPose leaves the clip of its last part set
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        playerOne.mainSprite.paintPose(g, false, false);
        playerTwo.mainSprite.paintPose(g, false, true);
    }
}

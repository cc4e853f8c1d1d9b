/**
 * One of the two fighters of a battle: its sprites and the timers
 * that Sprite.updateIfVisible reads.
 */
public final class Player {
    Sprite mainSprite;
    int pauseTimer;
    Sprite[] activeSprites = new Sprite[2];
    Sprite[] partSprites = new Sprite[2];
    int[] partStates = new int[2];
    Sprite[] effectSprites = new Sprite[2];
    int[] effectTimers = new int[2];

    public Player(String sheetPath, int animationId, int px, int py) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.loadFromResource(sheetPath);
        sheet.prepareFrame(0, 0);
        // Looping, so the fighter keeps cycling its sequence instead of stopping on the last
        // frame.
        this.mainSprite = new Sprite(0, 0, animationId, 0, sheet, true);
        this.mainSprite.setPosition(px, py);
    }
}

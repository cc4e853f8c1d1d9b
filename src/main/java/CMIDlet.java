/*
 * Entry point that creates the display and one game canvas on first start, runs that canvas on its
 * own thread, and turns pause and resume into the canvas's hide and show notifications.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
    static CMIDlet instance;

    static GameCanvas cCanvas = null;

    static Display cDisplay = null;

    public CMIDlet() {
        super();
        instance = this;
    }

    @Override
    public final void startApp() {
        if (cDisplay == null) {
            cDisplay = Display.getDisplay(this);
        }
        // The null check keeps a resume after pauseApp from making a second canvas or thread, so
        // only showNotify runs again.
        if (cCanvas == null) {
            cCanvas = new GameCanvas();
            cDisplay.setCurrent(cCanvas);
            new Thread(cCanvas).start();
        }
        cCanvas.showNotify();
    }

    @Override
    public final void pauseApp() {
        cCanvas.hideNotify();
    }

    @Override
    public final void destroyApp(boolean unconditional) {
    }
}

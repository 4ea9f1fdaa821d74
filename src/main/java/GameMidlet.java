/*
 * Builds one CubesCanvas on the first startApp and makes it the current display; exitApp calls
 * destroyApp before telling the platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    // Read by SplashCanvas, which is not started; it holds no data.
    byte[] logoData;
    private CubesCanvas canvas;

    protected final void startApp() {
        // The null check lets a later startApp, after a pause, show the same canvas again instead
        // of a new one.
        if (canvas == null) createCanvas();
        showCanvas();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    final void createCanvas() {
        canvas = new CubesCanvas(this);
    }

    final void showCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}

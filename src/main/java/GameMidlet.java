import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    // Read by SplashCanvas, which is not started; it holds no data.
    byte[] xBbt;
    private CubesCanvas canvas;

    protected final void startApp() {
        if (canvas == null) xConst();
        xCont();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    final void xConst() {
        canvas = new CubesCanvas(this);
    }

    final void xCont() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}

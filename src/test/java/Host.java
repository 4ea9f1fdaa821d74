import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMidlet once in MicroEmulator's headless host, inside the test JVM, and plays it by its keys. */
final class Host {

    static GameMidlet midlet;

    static synchronized void start() throws Exception {
        // The game is started once per JVM, and every later test plays the same running MIDlet.
        if (midlet != null) return;
        // The system class loader lets the tests reach the game's classes and static state.
        Headless.main(new String[] {"--usesystemclassloader", "GameMidlet", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        // Loading is over once the splash has handed over.
        waitFor(() -> CubesCanvas.currentScreen != CubesCanvas.SCREEN_SPLASH);
    }

    /** Presses each key on the phone and waits until the host has handled it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            // The empty call is queued behind the key on the event thread, so its return means the
            // key was handled.
            inHost(() -> { });
        }
    }

    /** Runs the action on the host's event thread, between two paints of the game, and waits for it. */
    static void inHost(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        // Five seconds, so that a stuck event thread fails the test instead of hanging it.
        assertTrue("the host did not run the action", done.await(5, TimeUnit.SECONDS));
    }

    interface Condition {
        boolean holds();
    }

    /** Waits, bounded, for the running game to reach a state. */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for the game", System.currentTimeMillis() < end);
            // Polled every 5 ms, with a limit of 5000 ms in all.
            Thread.sleep(5);
        }
        // Lets the frame in which the state changed finish.
        if (MIDletBridge.getMIDletContext(midlet) != null) inHost(() -> { });
    }
}

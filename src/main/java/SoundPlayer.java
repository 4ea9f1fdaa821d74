/*
 * Plays one MIDI resource at a time through a single shared MMAPI player, and skips playback while
 * the sound flag is nonzero; stopSound releases that player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private static Player player;

    /**
     * Releases the player in stop, deallocate, close order and then clears the field, so a second
     * call does nothing; if any step throws, the field keeps the old player.
     */
    public static final void stopSound() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (Exception e) {
                System.out.println("sound stoping error" + e);
            }
        }
    }

    public final void playTitle() {
        play("", "audio/midi", 10);
    }

    public final void playGameOver() {
        play("/snds/gameover.mid", "audio/midi", 5);
    }

    public final void playHiscore() {
        play("/snds/Hiscore.mid", "audio/midi", 1);
    }

    private final void play(String source, String type, int loop) {
        if (CubesCanvas.soundFlag == 0) {
            try {
                InputStream is = getClass().getResourceAsStream(source);
                player = Manager.createPlayer(is, type);
                player.realize();
                player.prefetch();
                // The loop count is set before start because MMAPI rejects a loop count on a
                // started player; a count of 1 plays once.
                player.setLoopCount(loop);
                player.start();
            } catch (Exception e) {
                System.out.println("exception2" + e);
            }
        }
    }
}

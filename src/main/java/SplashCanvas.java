/*
 * Shows a logo full screen on black, then, after a delay read from a decoded string, a background
 * thread hands control to the game canvas. The logo bytes come from the midlet and are unscrambled
 * with digits of a decoded key. A decoding failure, a paint with no logo, or a failed switch each
 * end the midlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {

    private GameMidlet midlet;
    private String key = strings[0];
    private int centerX, centerY;
    private Image logo;

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public SplashCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        logo = decodeImage();
        new Thread(this).start();
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (logo != null) {
            g.drawImage(logo, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            exit();
        }
    }

    private Image decodeImage() {
        Image image = null;
        try {
            byte[] bbt = this.midlet.logoData;
            byte[] tmpData = new byte[bbt.length];
            for (int i = 0; i < tmpData.length; i++) {
                // Each output byte is the bitwise complement of the input minus the digit at key
                // position 1; bytes whose index modulo the digit at position 0 equals the digit at
                // position 2 are raised by one more.
                int squash = ~bbt[i] - digit(this.key.charAt(1));
                byte data = (byte) (squash);
                if ((i % digit(this.key.charAt(0))) == digit(this.key.charAt(2))) {
                    ++data;
                }
                tmpData[i] = data;
            }
            image = Image.createImage(tmpData, 0, tmpData.length);
        } catch (Exception e) {
            exit();
        }
        return image;
    }

    /**
     * Reads a single decimal digit; a non-digit character throws NumberFormatException, which
     * decodeImage turns into exit.
     */
    private int digit(char c) {
        return Integer.parseInt(String.valueOf(c));
    }

    private void exit() {
        this.midlet.notifyDestroyed();
    }

    public void run() {
        try {
            Thread.sleep(Long.parseLong(strings[1]));
            midlet.createCanvas();
            midlet.showCanvas();
        } catch (Exception e) {
            exit();
        }
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // XORs each character with a mask that repeats every five positions, so applying it twice
        // restores the input.
        for (int i = 0; length > i; ++i) {
            chars[i] ^= (i % 5 == 0) ? 0x7E : (i % 5 == 1) ? 0x3A : (i % 5 == 2) ? 0x5C : (i % 5 == 3) ? 0x6A : 0x21;
        }
        return new String(chars);
    }

    private static char[] toXorChars(String str) {
        char[] array = str.toCharArray();
        if (array.length < 2) {
            array[0] ^= 0x21;
        }
        return array;
    }
}

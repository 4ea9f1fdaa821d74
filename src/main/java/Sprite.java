/*
 * Holds one board piece's type, screen position and animation counters, and draws it from
 * horizontal image strips by clipping to one frame and shifting the strip left. The state field
 * picks the drawing path: idle, appearing or vanishing. Each appearing or vanishing draw advances
 * a counter, so animation speed follows the paint rate. Positions read Backdrop's static start
 * point, and a finished appearing animation sets GameBoard's static flags to request a match
 * check.
 */
import javax.microedition.lcdui.Graphics;

final class Sprite {

    int type;
    int x;
    int y;
    int layer;
    int state;
    int step;
    int frame;
    int ticks;

    /**
     * Projects board cells isometrically: each row moves 14 right and 7 down, each column 14 right
     * and 7 up, and each layer 14 up. Example: row 2, col 1, layer 1 gives x = startX + 42 and y =
     * startY - 14 + 14 - 7 - 14 = startY - 21.
     */
    Sprite(int layer, int row, int col, int type) {
        this.type = type;
        this.layer = layer;
        state = 1;
        this.x = (Backdrop.startX + 14 * row + 14 * col);
        this.y = (Backdrop.startY - 14 + 7 * row - 7 * col - 14 * layer);
        frame = 0;
        step = 0;
        ticks = 0;
    }

    /**
     * Leaves position, layer and state at zero, so draw paints nothing until state is set.
     */
    Sprite(int type) {
        this.type = type;
    }

    /**
     * Recomputes only y from the new cell and the stored layer; x is left as built.
     */
    final void updatePosition(int row, int col) {
        this.y = (Backdrop.startY - 14 + 7 * row - 7 * col - 14 * layer);
    }

    final void draw(Graphics g) {
        // States 1 and 3 draw the same still frame; any state outside 1 to 4 draws nothing.
        if ((state == 1) || (state == 3)) {
            drawIdle(g);
        } else if (state == 2) {
            drawAppearing(g);
        } else if (state == 4) {
            drawVanishing(g);
        }
    }

    final void drawIdle(Graphics g) {
        // The 28 by 30 clip with a -168 shift shows frame 6 of a color strip, since 6 × 28 = 168.
        // Type 7 shows frame 0 of the red strip, type 6 is drawn unclipped, and type 8 shows the
        // first 26 by 29 bomb frame.
        if (type == 1) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.redCube, -168 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 2) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.blueCube, -168 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 3) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.cyanCube, -168 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 4) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.pinkCube, -168 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 5) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.yellowCube, -168 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 6) {
            g.drawImage(CubesCanvas.doublerIcon, x, y, 20);
        } else if (type == 7) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.redCube, x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 8) {
            g.setClip(x, y, 26, 29);
            g.drawImage(CubesCanvas.bombCube, x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        }
    }

    /**
     * Draws a 20 by 21 icon from one shared strip at a caller-given offset, with the type picking
     * the strip column; for example, type 1 shifts by -80 to show column 4. The clip is reset once
     * after the branches, for every type.
     */
    final void drawOffset(Graphics g, int offsetX, int offsetY) {
        if (type == 1) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -80 + x + offsetX, y + offsetY, 20);
        } else if (type == 2) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -40 + x + offsetX, y + offsetY, 20);
        } else if (type == 3) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, 0 + x + offsetX, y + offsetY, 20);
        } else if (type == 4) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -60 + x + offsetX, y + offsetY, 20);
        } else if (type == 5) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -20 + x + offsetX, y + offsetY, 20);
        } else if (type == 6) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -100 + x + offsetX, y + offsetY, 20);
        } else if (type == 7) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -120 + x + offsetX, y + offsetY, 20);
        } else if (type == 8) {
            g.setClip(x + offsetX, y + offsetY, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -140 + x + offsetX, y + offsetY, 20);
        }
        g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
    }

    /**
     * Frame grows by one per draw, stepping the strip left by 28 each time; the sixth draw (after
     * frames 0 to 5 have shown) resets the sprite to idle and raises the match-check flag. Types
     * outside 1 to 5 draw nothing but still count toward the six draws.
     */
    final void drawAppearing(Graphics g) {
        if (type == 1) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.redCube, -frame * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 2) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.blueCube, -frame * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 3) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.cyanCube, -frame * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 4) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.pinkCube, -frame * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 5) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.yellowCube, -frame * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        }

        ticks++;
        frame++;
        if (frame >= 6) {
            state = 1;
            frame = 0;
            GameBoard.needsMatchCheck = true;
            GameBoard.animating = false;
        }
    }

    /**
     * Starts at frame 6 and walks back one 28-pixel frame per draw, so step 6 shows frame 0; bombs
     * instead walk forward through 26-wide frames. Nothing here bounds step or changes state, so
     * the sprite stays in state 4 whatever step is reached.
     */
    final void drawVanishing(Graphics g) {
        if (type == 1) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.redCube, -6 * 28 + step * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 2) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.blueCube, -6 * 28 + step * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 3) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.cyanCube, -6 * 28 + step * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 4) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.pinkCube, -6 * 28 + step * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 5) {
            g.setClip(x, y, 28, 30);
            g.drawImage(CubesCanvas.yellowCube, -6 * 28 + step * 28 + x, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        } else if (type == 8) {
            g.setClip(x, y, 26, 26);
            g.drawImage(CubesCanvas.bombCube, x - step * 26, y, 20);
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        }
        ticks++;
        step++;
    }
}

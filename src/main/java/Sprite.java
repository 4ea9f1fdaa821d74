import javax.microedition.lcdui.Graphics;

final class Sprite {

    int type;
    int x;
    int y;
    int lane;
    int state;
    int step;
    int frame;
    int ticks;

    Sprite(int x, int y, int z, int type) {
        this.type = type;
        this.lane = x;
        state = 1;
        this.x = (Backdrop.startX + 14 * y + 14 * z);
        this.y = (Backdrop.startY - 14 + 7 * y - 7 * z - 14 * x);
        frame = 0;
        step = 0;
        ticks = 0;
    }

    Sprite(int type) {
        this.type = type;
    }

    final void updatePosition(int z, int y) {
        this.y = (Backdrop.startY - 14 + 7 * z - 7 * y - 14 * lane);
    }

    final void draw(Graphics g) {
        if ((state == 1) || (state == 3)) {
            drawIdle(g);
        } else if (state == 2) {
            drawAnimated(g);
        } else if (state == 4) {
            drawMoving(g);
        }
    }

    final void drawIdle(Graphics g) {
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

    final void drawOffset(Graphics g, int wave, int dir) {
        if (type == 1) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -80 + x + wave, y + dir, 20);
        } else if (type == 2) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -40 + x + wave, y + dir, 20);
        } else if (type == 3) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, 0 + x + wave, y + dir, 20);
        } else if (type == 4) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -60 + x + wave, y + dir, 20);
        } else if (type == 5) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -20 + x + wave, y + dir, 20);
        } else if (type == 6) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -100 + x + wave, y + dir, 20);
        } else if (type == 7) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -120 + x + wave, y + dir, 20);
        } else if (type == 8) {
            g.setClip(x + wave, y + dir, 20, 21);
            g.drawImage(CubesCanvas.cubesIcon, -140 + x + wave, y + dir, 20);
        }
        g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
    }

    final void drawAnimated(Graphics g) {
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

    final void drawMoving(Graphics g) {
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

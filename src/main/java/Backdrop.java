/*
 * Computes static screen anchors for an isometric board from the red block image, then draws
 * either a diagonal row of red blocks or a white tile grid. initPositions must run after the block
 * images load and before any drawing, since every draw method here, and sprite placement
 * elsewhere, reads the static fields it sets.
 */
import javax.microedition.lcdui.Graphics;

final class Backdrop {

    static int originX;
    static int originY;
    static int centerX;
    static int centerY;
    static int startX;
    static int startY;

    Backdrop(GameBoard gb) {
    }

    final void initPositions() {
        originX = -10;
        originY = 126;
        centerX = CubesCanvas.width / 2;
        centerY = 161;
        startX = originX + CubesCanvas.redBlock.getWidth() / 2;
        startY = originY - CubesCanvas.redBlock.getHeight() / 2;
    }

    final void drawFromOrigin(Graphics g) {
        for (int i = 0; i < GameBoard.boardRows; i++) {
            g.drawImage(CubesCanvas.redBlock, originX + CubesCanvas.redBlock.getWidth() / 2 * i, originY + CubesCanvas.redBlock.getHeight() / 2 * i, 20);
        }
    }

    final void drawFromCenter(Graphics g) {
        for (int i = 0; i < GameBoard.boardRows; i++) {
            g.drawImage(CubesCanvas.redBlock, centerX + CubesCanvas.redBlock.getWidth() / 2 * i, centerY - CubesCanvas.redBlock.getHeight() / 2 * i, 20);
        }
    }

    /**
     * Each column shifts a tile right and down by half a tile and each row shifts it right and up,
     * so cell (0,0) lands at startX, startY.
     */
    final void drawGrid(Graphics g) {
        for (int j = 0; j < GameBoard.boardRows; j++) {
            for (int k = 0; k < GameBoard.boardCols; k++) {
                g.drawImage(CubesCanvas.whiteBlock, startX + CubesCanvas.whiteBlock.getWidth() / 2 * k + CubesCanvas.redBlock.getWidth() / 2 * j, startY + CubesCanvas.redBlock.getHeight() / 2 * k - CubesCanvas.redBlock.getHeight() / 2 * j, 20);
            }
        }
    }
}

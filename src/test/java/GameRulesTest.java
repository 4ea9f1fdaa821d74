/*
 * Checks single GameBoard and CubesCanvas methods directly, each on a new GameBoard with an empty
 * grid. Flags in GameBoard are static and shared with the running game, so they are cleared before
 * every test. The started host supplies the canvas instance, the record stores and the sound
 * player; the game's own frames do not act on this board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules the game rests on, on a board of their own; the host gives the record stores and the sound. */
public class GameRulesTest {

    GameBoard b;
    CubesCanvas c;

    @Before
    public void emptyBoard() throws Exception {
        Host.start();
        c = CubesCanvas.instance;
        b = new GameBoard();
        // The grid is indexed by layer, then x, then y.
        b.grid = new Sprite[GameBoard.stackDepth][GameBoard.boardRows][GameBoard.boardCols];
        // Static flags may still hold values from other tests or from the running game, so they
        // are reset here.
        GameBoard.lost = false;
        GameBoard.won = false;
        GameBoard.showingLevel = false;
        GameBoard.animating = false;
    }

    void put(int z, int x, int y, int type) {
        // Sprite takes layer, x, y and type, in that order.
        b.grid[z][x][y] = new Sprite(z, x, y, type);
    }

    int state(int x, int y) {
        // Reads the bottom layer; state 3 marks a cube to vanish and state 1 a cube at rest.
        return b.grid[0][x][y].state;
    }

    @Test
    public void mergeAtVanishesAStraightRunOfThree() {
        put(0, 2, 1, 4);
        put(0, 2, 2, 4);
        put(0, 2, 3, 4);
        put(0, 3, 1, 2);
        b.mergeAt(2, 1);
        // All three of type 4 in column x 2 are marked, while the type 2 beside them stays at
        // rest.
        assertEquals(3, state(2, 1));
        assertEquals(3, state(2, 3));
        assertEquals(1, state(3, 1));
        assertTrue(GameBoard.animating);
    }

    @Test
    public void mergeAtVanishesAnLShapedRun() {
        put(0, 3, 3, 5);
        put(0, 2, 3, 5);
        put(0, 2, 2, 5);
        b.mergeAt(3, 3);
        // Cubes of one colour joined by sides count as a run even when they turn a corner.
        assertEquals(3, state(2, 2));
        assertEquals(3, state(3, 3));
    }

    @Test
    public void mergeAtRollsBackEveryMarkWhenTwoMeet() {
        put(0, 2, 1, 4);
        put(0, 2, 2, 4);
        put(1, 4, 4, 1);
        b.grid[1][4][4].state = 3;
        GameBoard.needsMatchCheck = true;
        // Only two of a colour meet, so no marks are kept: the earlier mark on the layer 1 cube is
        // cleared, and so are both flags.
        b.mergeAt(2, 1);
        assertEquals(1, state(2, 1));
        assertEquals(1, state(2, 2));
        assertEquals(1, b.grid[1][4][4].state);
        assertFalse(GameBoard.animating);
        assertFalse(GameBoard.needsMatchCheck);
    }

    @Test
    public void pushStackLiftsTheStackAndLosesAtTheTopLayer() throws Exception {
        put(0, 1, 1, 2);
        put(1, 1, 1, 3);
        // Inserts the new cube at the bottom, moves every cube up a layer and updates its layer
        // field.
        b.pushStack(1, 1, new Sprite(0, 1, 1, 5), b.grid[0][1][1]);
        assertEquals(5, b.grid[0][1][1].type);
        assertEquals(2, b.grid[1][1][1].type);
        assertEquals(3, b.grid[2][1][1].type);
        assertEquals(2, b.grid[2][1][1].layer);
        assertFalse(GameBoard.lost);
        // Turns sound on and clears the last tune, so the player check sees only the tune for this
        // loss.
        CubesCanvas.soundFlag = 0;
        SoundPlayer.stopSound();
        put(3, 1, 1, 4);
        // The column now holds four cubes, so the push lifts its top cube to layer 4 and the game
        // is lost.
        b.pushStack(1, 1, new Sprite(0, 1, 1, 1), b.grid[0][1][1]);
        assertEquals(4, b.grid[4][1][1].type);
        assertTrue(GameBoard.lost);
        assertNotNull("the game-over tune was asked for", GameMidletTest.player());
    }

    @Test
    public void settleColumnLetsTheStackDownOneLayer() {
        put(1, 2, 3, 1);
        put(2, 2, 3, 2);
        // The gap at layer 0 is closed by moving each cube down one layer; needsMatchCheck is set
        // so the settled cube is checked for a run.
        b.settleColumn(2, 3);
        assertEquals(1, b.grid[0][2][3].type);
        assertEquals(2, b.grid[1][2][3].type);
        assertNull(b.grid[2][2][3]);
        assertEquals(0, b.grid[0][2][3].layer);
        assertTrue(GameBoard.needsMatchCheck);
    }

    @Test
    public void markAdjacentMarksOnlyCellsOnTheBoardAtItsCorners() {
        for (int x = 0; x < 6; x++) for (int y = 0; y < 6; y++) put(0, x, y, 1 + (x + y) % 5);
        // At a corner only four cells lie on the board, the corner and three neighbours, so the
        // two corners mark 8 cells in all.
        b.markAdjacent(0, 0);
        b.markAdjacent(5, 5);
        int marked = 0;
        for (int x = 0; x < 6; x++) for (int y = 0; y < 6; y++) if (state(x, y) == 3) marked++;
        assertEquals(8, marked);
        assertEquals(3, state(1, 1));
        assertEquals(3, state(4, 4));
        // x 2, y 2 lies outside both neighbourhoods, so it stays at rest.
        assertEquals(1, state(2, 2));
    }

    @Test
    public void checkBoardFullAdvancesOnlyOnAnEmptyBottomLayer() {
        // A cube at layer 1 does not count; only the bottom layer decides whether the board is
        // clear.
        put(1, 3, 3, 2);
        GameBoard.level = 4;
        b.checkBoardFull();
        // Below level 20 a clear board shows the next level's banner.
        assertTrue(GameBoard.showingLevel);
        assertFalse(GameBoard.won);
        GameBoard.showingLevel = false;
        GameBoard.level = 20;
        b.checkBoardFull();
        assertTrue(GameBoard.won);
        GameBoard.won = false;
        // One cube on the bottom layer stops both the advance and the win.
        put(0, 5, 0, 2);
        b.checkBoardFull();
        assertFalse(GameBoard.won);
        assertFalse(GameBoard.showingLevel);
    }

    @Test
    public void refillQueueDealsTheColoursOfEachBand() {
        // Level 0 deals types 1 to 3 and the two boosters 6 and 7; level 5 adds 4; level 10 drops
        // 1 and adds 5; level 20 deals all seven.
        assertEquals("[1, 2, 3, 6, 7]", dealt(0));
        assertEquals("[1, 2, 3, 4, 6, 7]", dealt(5));
        assertEquals("[2, 3, 4, 5, 6, 7]", dealt(10));
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", dealt(20));
    }

    String dealt(int level) {
        GameBoard.level = level;
        TreeSet<Integer> types = new TreeSet<Integer>();
        // Two hundred deals make it very likely that every type of the band shows up at least
        // once.
        for (int i = 0; i < 200; i++) {
            b.queue = new Vector();
            // queueSize is reset along with the queue, since refillQueue reads the count from it.
            b.queueSize = 0;
            b.refillQueue();
            assertEquals(4, b.queue.size());
            for (Object q : b.queue) types.add(((Sprite) q).type);
        }
        return types.toString();
    }

    @Test
    public void refillQueueBringsTheBombRoundAfterEnoughPresses() {
        GameBoard.level = 3;
        b.refillQueue();
        b.queue.removeElementAt(0);
        b.queueSize--;
        // With moveCount at 24 the refill appends a bomb, resets the count, flips the side and
        // puts the cursor back to 0.
        b.moveCount = 24;
        int side = b.direction;
        b.cursor = 4;
        b.refillQueue();
        assertEquals(8, ((Sprite) b.queue.elementAt(3)).type);
        assertEquals(0, b.moveCount);
        assertEquals(1 - side, b.direction);
        assertEquals(0, b.cursor);
        b.queue.removeElementAt(0);
        b.queueSize--;
        // At 17 no bomb is dealt and the count is kept.
        b.moveCount = 17;
        b.refillQueue();
        assertTrue(((Sprite) b.queue.elementAt(3)).type != 8);
        assertEquals(17, b.moveCount);
    }

    @Test
    public void saveRecordKeepsTheTableInOrder() throws Exception {
        c.resetRecords();
        c.saveRecord("ANNA", 3, 50);
        c.saveRecord("BO", 2, 20);
        // CID ties ANNA at 50 and is placed above her, so the later entry wins a tie.
        c.saveRecord("CID", 5, 50);
        c.saveRecord("DORA", 9, 90);
        // The sixth save pushes ED, the lowest score at 10, out of the five rows.
        c.saveRecord("ED", 1, 10);
        c.saveRecord("FAY", 1, 15);
        assertArrayEquals(new String[] {"DORA ", "CID  ", "ANNA ", "BO   ", "FAY  "}, c.recordNames);
        assertEquals("CID  ;5;50", GameMidletTest.record(c, 2));
        assertEquals("FAY  ;1;15", GameMidletTest.record(c, 5));
        // A score below every row in a full table is not stored.
        c.saveRecord("GIL", 1, 5);
        assertEquals("FAY  ;1;15", GameMidletTest.record(c, 5));
    }

    @Test
    public void ensureRecordsFillsAFreshStoreWithFiveDefaults() throws Exception {
        c.saveRecord("ANNA", 3, 50);
        RecordStore.deleteRecordStore(c.recordStoreName);
        // A store that no longer exists is created again with five default rows, and the in-memory
        // tables are reloaded from it.
        c.ensureRecords();
        RecordStore store = RecordStore.openRecordStore(c.recordStoreName, false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        assertEquals("-----;0;0", GameMidletTest.record(c, 5));
        assertArrayEquals(new String[] {"-----", "-----", "-----", "-----", "-----"}, c.recordNames);
        assertEquals("0", CubesCanvas.recordScores[0]);
    }

    @Test
    public void settingsSurviveASaveAndALoad() throws Exception {
        // Settings are saved as sound, difficulty and counter, joined by colons.
        c.saveSettings((byte) 1, (byte) 0, (byte) -1);
        assertEquals("1:0:-1", GameMidletTest.settings(c));
        CubesCanvas.soundFlag = 0;
        CubesCanvas.currentLevel = 9;
        // Loading restores the sound flag and puts the counter into currentLevel.
        c.loadSettings();
        assertEquals(1, CubesCanvas.soundFlag);
        assertEquals(-1, CubesCanvas.currentLevel);
        // Saving alone also updates currentLevel, without a load.
        c.saveSettings((byte) 0, (byte) 0, (byte) 3);
        assertEquals(3, CubesCanvas.currentLevel);
    }

    @Test
    public void typeCharStopsAtFiveLetters() {
        CubesCanvas.nameInput = "";
        // With lastKey cleared, the first press is not taken as a repeat of an earlier key.
        CubesCanvas.lastKey = 0;
        for (int key : new int[] {Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6}) {
            c.handleNumberKey(key);
        }
        assertEquals("ADGJM", CubesCanvas.nameInput);
        // A repeat still cycles the fifth letter, another key adds none.
        c.handleNumberKey(Canvas.KEY_NUM6);
        c.handleNumberKey(Canvas.KEY_NUM7);
        assertEquals("ADGJN", CubesCanvas.nameInput);
    }
}

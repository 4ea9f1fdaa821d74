/*
 * Plays the running game through its keys and checks where it ends up. All tests share one MIDlet
 * and its static state, so each test first brings the game to a known screen through mainMenu or
 * newGame. State is changed only inside inHost, on the host's event thread, and waitFor polls
 * until the game's own frames reach the expected state. Saved settings and records are read back
 * as text from the record stores through read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game played through its keys in the host, in the order the names give; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {

    /**
     * Navigation and soft keys are sent as negative key codes; digits are sent as characters,
     * since '2' has the same value as Canvas.KEY_NUM2.
     */
    static final int UP = -1, DOWN = -2, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @Test
    public void test01StartShowsSplashTitleRulesAndMenu() throws Exception {
        // Starts the host only on the first call; later tests reuse the same running game.
        Host.start();
        // The splash ran all its loading steps and handed over to the title.
        assertEquals(10, CubesCanvas.instance.loadStep);
        assertNotNull(CubesCanvas.menuText);
        assertEquals(CubesCanvas.SCREEN_TITLE, CubesCanvas.currentScreen);
        // The exact store name matters because record reads the store under this name.
        assertEquals("Cubesda812", CubesCanvas.instance.recordStoreName);
        // On a fresh run, OK on the title leads to the rules screen, and OK there leads to the
        // main menu.
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_RULES, CubesCanvas.currentScreen);
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
    }

    @Test
    public void test02RulesShowUntilTheStoredCounterDropsBelowZero() throws Exception {
        CubesCanvas c = mainMenu();
        Host.inHost(() -> {
            // The third saved value is the counter; at 0 it is not yet below zero, so the rules
            // still appear.
            c.saveSettings(CubesCanvas.soundFlag, CubesCanvas.difficulty, (byte) 0);
            CubesCanvas.currentScreen = CubesCanvas.SCREEN_TITLE;
        });
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_RULES, CubesCanvas.currentScreen);
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
        // Showing the rules lowered the stored counter from 0 to -1; the middle value is the saved
        // difficulty, here 0.
        assertEquals(CubesCanvas.soundFlag + ":0:-1", settings(c));
        Host.inHost(() -> CubesCanvas.currentScreen = CubesCanvas.SCREEN_TITLE);
        // With the counter now below zero, OK on the title skips the rules.
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
    }

    @Test
    public void test03MainMenuMovesOverSixEntriesAndOpensThem() throws Exception {
        mainMenu();
        // UP from entry 0 wraps round to the last of the six entries, 5.
        Host.press(UP);
        assertEquals(5, CubesCanvas.menuIndex);
        // Key 2 moves up like UP, and key 8 moves down like DOWN: 5, then DOWN and 8 give 0 and 1
        // after the wrap.
        Host.press('2');
        assertEquals(4, CubesCanvas.menuIndex);
        Host.press(DOWN, '8');
        assertEquals(0, CubesCanvas.menuIndex);
        // The left soft key opens the selected entry; entry 1 is the record view.
        Host.press(DOWN, LEFT_SOFT);
        assertEquals(CubesCanvas.SCREEN_RECORD_VIEW, CubesCanvas.currentScreen);
        // Key 5 leaves the record view, and the menu keeps entry 1 selected.
        Host.press('5');
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
        assertEquals(1, CubesCanvas.menuIndex);
    }

    @Test
    public void test04NewGameDropsCubesAlongTheLanes() throws Exception {
        GameBoard b = newGame();
        assertEquals(1, GameBoard.level);
        // The grid is indexed by layer, then x, then y; level 1 starts with these two cubes on the
        // bottom layer.
        assertEquals(2, b.grid[0][0][1].type);
        assertEquals(3, b.grid[0][5][5].type);
        // Seven downward presses from 0 leave the cursor at 5, so it stops at the last lane
        // instead of wrapping.
        Host.press('8', DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, b.cursor);
        Host.press(UP, UP, UP, '2');
        assertEquals(1, b.cursor);
        next(b, 1);
        drop();
        // Lane 1 is empty in level 1, so the red cube slides to its far end.
        assertEquals(1, b.grid[0][1][5].type);
        assertNull(b.grid[0][1][0]);
        assertEquals(4, b.queue.size());
        assertEquals(1, b.direction);
        assertEquals(0, b.cursor);
        next(b, 3);
        drop();
        // From the other side it stops against the cyan cube of level 1.
        assertEquals(3, b.grid[0][4][0].type);
        assertNull(b.grid[0][5][0]);
        assertEquals(0, b.direction);
    }

    @Test
    public void test05ThreeOfAColourVanishAndTheStackSettles() throws Exception {
        GameBoard b = newGame();
        Host.inHost(() -> {
            // A fresh grid with nothing on it but these cubes; the cyan cube at 5,5 keeps the
            // bottom layer from being empty, so the level does not advance.
            b.grid = new Sprite[5][6][6];
            b.grid[0][1][4] = new Sprite(0, 1, 4, 1);
            b.grid[1][1][4] = new Sprite(1, 1, 4, 2);
            b.grid[0][1][5] = new Sprite(0, 1, 5, 1);
            b.grid[0][5][5] = new Sprite(0, 5, 5, 3);
            b.cursor = 1;
        });
        next(b, 1);
        drop();
        // Three reds at y 3, 4 and 5 vanish for 15, which is 5 a cube; the cyan cube resting on
        // the middle one then settles to the bottom layer.
        Host.waitFor(() -> GameBoard.score == 15);
        Host.waitFor(() -> b.grid[1][1][4] == null);
        assertEquals(2, b.grid[0][1][4].type);
        assertNull(b.grid[0][1][3]);
        assertNull(b.grid[0][1][5]);
        // A settled cube that meets two of its colour vanishes with them, whichever side fed last.
        for (int side = 0; side < 2; side++) {
            int feed = side;
            atRest();
            Host.inHost(() -> {
                b.grid[0][0][4] = new Sprite(0, 0, 4, 2);
                b.grid[0][2][4] = new Sprite(0, 2, 4, 2);
                b.grid[0][1][4] = new Sprite(0, 1, 4, 5);
                b.grid[1][1][4] = new Sprite(1, 1, 4, 2);
                // State 3 marks the bottom cube as vanishing, so the cube of type 2 above it falls
                // between the two at x 0 and x 2.
                b.grid[0][1][4].state = 3;
                b.direction = feed;
                GameBoard.score = 0;
            });
            // The score rises by 20: the marked cube and the three of type 2, at 5 each.
            Host.waitFor(() -> GameBoard.score == 20);
            assertNull(b.grid[0][1][4]);
            assertNull(b.grid[0][0][4]);
        }
    }

    @Test
    public void test06AStackReachingTheTopLayerLosesTheGame() throws Exception {
        GameBoard b = newGame();
        soundOn();
        Host.inHost(() -> {
            b.grid = new Sprite[5][6][6];
            // Types alternate 2 and 3 upwards, so the column never holds three of a colour.
            for (int z = 0; z < 4; z++) b.grid[z][1][3] = new Sprite(z, 1, 3, 2 + z % 2);
            b.cursor = 1;
            GameBoard.score = 40;
        });
        next(b, 1);
        Host.press(OK);
        // Pushing a fifth cube under four lifts the stack into layer 4, the top one, and the game
        // is lost.
        Host.waitFor(() -> GameBoard.lost);
        // The red cube went under the stack and lifted it to the top layer.
        assertEquals(1, b.grid[0][1][3].type);
        assertEquals(3, b.grid[4][1][3].type);
        assertNotNull("the game-over tune was asked for", player());
        assertEquals(CubesCanvas.SCREEN_GAME, CubesCanvas.currentScreen);
        assertEquals(1, GameBoard.level);
        // Losing leaves the screen, level and score as they were, so the lost screen can still
        // show them.
        assertEquals(40, GameBoard.score);
    }

    @Test
    public void test07AClearedBoardLoadsTheNextLevelAndLevelTwentyWins() throws Exception {
        GameBoard b = newGame();
        // Only two reds on the board, so dropping a third clears the whole bottom layer.
        twoRedsInLaneOne(b);
        next(b, 1);
        drop();
        Host.waitFor(() -> GameBoard.level == 2 && !GameBoard.showingLevel);
        // Level 2 begins with its own layout, which has a cube of type 2 at x 1, y 1.
        assertEquals(2, b.grid[0][1][1].type);
        twoRedsInLaneOne(b);
        // Clearing the board at level 20 wins instead of loading a level 21, so the level stays
        // 20.
        Host.inHost(() -> GameBoard.level = 20);
        next(b, 1);
        drop();
        Host.waitFor(() -> GameBoard.won);
        assertEquals(20, GameBoard.level);
    }

    @Test
    public void test08BoostersTakeTheColourTheyMeet() throws Exception {
        GameBoard b = newGame();
        Host.inHost(() -> {
            b.grid = new Sprite[5][6][6];
            b.grid[0][1][3] = new Sprite(0, 1, 3, 1);
            b.grid[0][0][2] = new Sprite(0, 0, 2, 3);
            b.grid[0][5][5] = new Sprite(0, 5, 5, 3);
            b.cursor = 1;
        });
        // The doubler turns red, copies itself past the taken neighbour, and the three reds vanish.
        next(b, 6);
        drop();
        Host.waitFor(() -> GameBoard.score == 15);
        assertNull(b.grid[0][1][2]);
        assertNull(b.grid[0][2][2]);
        assertEquals(3, b.grid[0][0][2].type);
        // The converter only turns red.
        Host.inHost(() -> {
            b.grid[0][4][3] = new Sprite(0, 4, 3, 1);
            b.direction = 0;
            b.cursor = 4;
        });
        next(b, 7);
        drop();
        // State 1 is a cube at rest; the converter, type 7, turns red without copying, so the
        // score stays at 15.
        Host.waitFor(() -> b.grid[0][4][2] != null && b.grid[0][4][2].state == 1);
        assertEquals(1, b.grid[0][4][2].type);
        assertEquals(15, GameBoard.score);
        // The bomb takes the cubes around it.
        Host.inHost(() -> {
            b.direction = 0;
            b.cursor = 1;
            b.grid[0][1][3] = new Sprite(0, 1, 3, 2);
            b.grid[0][2][1] = new Sprite(0, 2, 1, 4);
        });
        // Type 8 lands at x 1, y 2 and takes the cells around it, diagonals included, but not the
        // red at x 4.
        next(b, 8);
        drop();
        Host.waitFor(() -> GameBoard.score == 35);
        assertNull(b.grid[0][1][3]);
        assertNull(b.grid[0][2][1]);
        assertNull(b.grid[0][0][2]);
        assertEquals(1, b.grid[0][4][2].type);
        // OK in the frame after a vanish, while the settled cube waits for its check, drops nothing.
        next(b, 7);
        Host.inHost(() -> {
            b.grid = new Sprite[5][6][6];
            b.grid[0][3][5] = new Sprite(0, 3, 5, 2);
            b.grid[1][3][4] = new Sprite(1, 3, 4, 3);
            b.direction = 0;
            b.cursor = 3;
            // Lets the cyan cube at layer 1 settle to the bottom and sets needsMatchCheck; the OK
            // in the same host action comes while that check is pending.
            b.settleColumn(3, 4);
            CubesCanvas.instance.keyPressed(OK);
        });
        atRest();
        assertNull(b.grid[0][3][3]);
        drop();
        // Once at rest the next OK drops the converter, which lands against the cyan cube and
        // takes its colour, 3.
        Host.waitFor(() -> b.grid[0][3][3] != null && b.grid[0][3][3].state == 1);
        assertEquals(3, b.grid[0][3][3].type);
    }

    @Test
    public void test09AHighScoreIsSavedUnderItsName() throws Exception {
        CubesCanvas c = mainMenu();
        GameBoard b = c.gameBoard;
        Host.inHost(c::resetRecords);
        // A score of 0 goes straight back to the main menu without offering to save.
        endGame(b, 0);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
        endGame(b, 70);
        assertEquals(CubesCanvas.SCREEN_SAVE_SCORE, CubesCanvas.currentScreen);
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_NAME_INPUT, CubesCanvas.currentScreen);
        // The name is built on the phone keypad: each press of the same key moves to the next
        // letter on it.
        Host.press('2', '2', '8', LEFT_SOFT, RIGHT_SOFT);
        assertEquals(CubesCanvas.SCREEN_NAME_INPUT, CubesCanvas.currentScreen);
        // None of the earlier letters survive: the name ends as YD, from three presses of 9 and
        // one of 3.
        Host.press('9', '9', '9', '3', RIGHT_SOFT);
        assertEquals("YD", CubesCanvas.nameInput);
        assertEquals(CubesCanvas.SCREEN_RECORD_VIEW, CubesCanvas.currentScreen);
        // Records are stored as name padded to five characters, then level, then score, separated
        // by semicolons.
        assertEquals("YD   ;3;70", record(c, 1));
        assertEquals("-----;0;0", record(c, 2));
    }

    @Test
    public void test10RecordsCanBeResetOnlyWhenAScoreIsStored() throws Exception {
        CubesCanvas c = mainMenu();
        Host.inHost(() -> {
            c.resetRecords();
            c.saveRecord("AB", 4, 30);
        });
        // Opens entry 1, the record view; canReset turns true only once a real score is in the
        // table.
        Host.press(DOWN, OK);
        Host.waitFor(() -> c.canReset);
        // Choosing the second option of the reset prompt leaves the records untouched.
        Host.press(RIGHT_SOFT, DOWN, OK);
        assertEquals(CubesCanvas.SCREEN_RECORD_VIEW, CubesCanvas.currentScreen);
        assertEquals("AB   ;4;30", record(c, 1));
        // Confirming the reset puts back the default record and a score of 0.
        Host.press(RIGHT_SOFT, OK);
        assertEquals(CubesCanvas.SCREEN_RECORD_VIEW, CubesCanvas.currentScreen);
        assertEquals("-----;0;0", record(c, 1));
        assertEquals("0", CubesCanvas.recordScores[0]);
        Host.waitFor(() -> !c.canReset);
        // With nothing left to reset, the soft key does not leave the record view.
        Host.press(RIGHT_SOFT);
        assertEquals(CubesCanvas.SCREEN_RECORD_VIEW, CubesCanvas.currentScreen);
    }

    @Test
    public void test11PlayPausesByTheSoftKeyOrWhenHidden() throws Exception {
        newGame();
        // The right soft key pauses, and OK on the pause screen resumes.
        Host.press(RIGHT_SOFT);
        assertEquals(CubesCanvas.SCREEN_PAUSE, CubesCanvas.currentScreen);
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_GAME, CubesCanvas.currentScreen);
        // Hiding the canvas behind another screen also pauses the game.
        hideAndShow();
        assertEquals(CubesCanvas.SCREEN_PAUSE, CubesCanvas.currentScreen);
        // UP wraps to the last pause entry, which leads back to the main menu.
        Host.press(UP, OK);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
        // Not on the lost screen.
        newGame();
        Host.inHost(() -> GameBoard.lost = true);
        hideAndShow();
        // On the lost screen neither hiding nor the soft key pauses the game.
        Host.press(RIGHT_SOFT);
        assertEquals(CubesCanvas.SCREEN_GAME, CubesCanvas.currentScreen);
    }

    @Test
    public void test12SoundIsSwitchedSavedAndHeeded() throws Exception {
        CubesCanvas c = mainMenu();
        soundOn();
        // Main menu entry 2 switches sound, and the new flag is saved at once as the first
        // settings value.
        Host.press(DOWN, DOWN, OK);
        assertEquals(1, CubesCanvas.soundFlag);
        assertTrue(settings(c).startsWith("1:"));
        // A flag of 1 means sound is off, so losing starts no tune.
        Host.inHost(c::onGameLost);
        assertNull("no tune while sound is off", player());
        newGame();
        // The pause menu has the same switch as its second entry.
        Host.press(RIGHT_SOFT, DOWN, OK);
        assertEquals(0, CubesCanvas.soundFlag);
        assertTrue(settings(c).startsWith("0:"));
        Host.inHost(() -> CubesCanvas.soundFlag = 1);
        // Loading replaces the in-memory flag with the saved one, 0.
        Host.inHost(c::loadSettings);
        assertEquals(0, CubesCanvas.soundFlag);
        Host.inHost(CubesCanvas.soundPlayer::playHiscore);
        assertNotNull(player());
    }

    @Test
    public void test13HelpPagesAndAuthorsReturnToTheirEntries() throws Exception {
        mainMenu();
        // Entry 3 opens the help pages.
        Host.press(DOWN, DOWN, DOWN, OK);
        assertEquals(CubesCanvas.SCREEN_HELP, CubesCanvas.currentScreen);
        // Five presses down stop at page 3, the last page.
        Host.press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(3, CubesCanvas.instance.pageIndex);
        Host.press(UP);
        assertEquals(2, CubesCanvas.instance.pageIndex);
        // OK from help returns to the main menu with entry 3 still selected.
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
        assertEquals(3, CubesCanvas.menuIndex);
        // Entry 4 opens the authors screen, and OK returns with entry 4 selected.
        Host.press(DOWN, OK);
        assertEquals(CubesCanvas.SCREEN_AUTHORS, CubesCanvas.currentScreen);
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_MAINMENU, CubesCanvas.currentScreen);
        assertEquals(4, CubesCanvas.menuIndex);
    }

    @Test
    public void test14ExitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        CubesCanvas c = mainMenu();
        Host.inHost(() -> c.saveSettings(CubesCanvas.soundFlag, CubesCanvas.difficulty, (byte) 2));
        // UP from entry 0 reaches entry 5, exit; the MIDlet context is gone once the MIDlet has
        // ended.
        Host.press(UP, OK);
        Host.waitFor(() -> MIDletBridge.getMIDletContext(Host.midlet) == null);
        // Exit saved the settings; the counter set to 2 before comes back as 1.
        assertEquals(CubesCanvas.soundFlag + ":0:1", settings(c));
    }

    /** The main menu, with the title and rules passed the first time. */
    static CubesCanvas mainMenu() throws Exception {
        Host.start();
        // Title and rules appear only on the first run, so each is passed only if it is showing.
        if (CubesCanvas.currentScreen == CubesCanvas.SCREEN_TITLE) Host.press(OK);
        if (CubesCanvas.currentScreen == CubesCanvas.SCREEN_RULES) Host.press(OK);
        Host.inHost(() -> {
            // Forces the main menu at entry 0 whatever screen the previous test left.
            CubesCanvas.currentScreen = CubesCanvas.SCREEN_MAINMENU;
            CubesCanvas.menuIndex = 0;
        });
        return CubesCanvas.instance;
    }

    /** New Game from the main menu, once the banner of level 1 has gone. */
    static GameBoard newGame() throws Exception {
        mainMenu();
        // Entry 0 starts a new game at level 1, first behind a level banner.
        Host.press(OK);
        assertEquals(CubesCanvas.SCREEN_GAME, CubesCanvas.currentScreen);
        Host.waitFor(() -> GameBoard.level == 1 && !GameBoard.showingLevel);
        return CubesCanvas.instance.gameBoard;
    }

    /** Makes the cube at the head of the queue one of the given type. */
    static void next(GameBoard b, int type) throws Exception {
        Host.inHost(() -> {
            ((Sprite) b.queue.elementAt(0)).type = type;
            // Sets both the queue head and nextType to the given type, so the cube shown and the
            // cube dropped agree.
            b.nextType = type;
        });
    }

    /** Waits until no cube moves and no match check is pending. */
    static void atRest() throws Exception {
        Host.waitFor(() -> !GameBoard.needsMatchCheck && !GameBoard.animating);
    }

    /** Once the board is at rest, drops the next cube and waits until it has landed. */
    static void drop() throws Exception {
        GameBoard b = CubesCanvas.instance.gameBoard;
        atRest();
        // Each landing flips the side, so a change from the value read here shows that this drop
        // has landed.
        int refills = b.direction;
        Host.press(OK);
        Host.waitFor(() -> b.phase == 0 && b.direction != refills && !GameBoard.animating);
    }

    static void twoRedsInLaneOne(GameBoard b) throws Exception {
        Host.inHost(() -> {
            b.grid = new Sprite[5][6][6];
            b.grid[0][1][4] = new Sprite(0, 1, 4, 1);
            b.grid[0][1][5] = new Sprite(0, 1, 5, 1);
            b.direction = 0;
            b.cursor = 1;
        });
    }

    /** Ends a game of level 3 with the given score and presses OK on the lost screen. */
    static void endGame(GameBoard b, int score) throws Exception {
        // Resets the board, then sets a lost game at level 3 directly, skipping the banner.
        Host.inHost(() -> {
            b.resetGame();
            GameBoard.showingLevel = false;
            GameBoard.level = 3;
            GameBoard.score = score;
            GameBoard.lost = true;
            CubesCanvas.currentScreen = CubesCanvas.SCREEN_GAME;
        });
        // OK on the lost screen leads either to the save prompt or to the main menu, depending on
        // the score.
        Host.press(OK);
    }

    static void hideAndShow() throws Exception {
        Display display = Display.getDisplay(Host.midlet);
        // Showing any other screen hides the canvas; each waitFor confirms the display switched
        // before going on.
        Form call = new Form("call");
        Host.inHost(() -> display.setCurrent(call));
        Host.waitFor(() -> display.getCurrent() == call);
        Host.inHost(() -> display.setCurrent(CubesCanvas.instance));
        Host.waitFor(() -> display.getCurrent() == CubesCanvas.instance);
    }

    static void soundOn() throws Exception {
        Host.inHost(() -> {
            // A flag of 0 means sound on; stopping the sound clears any earlier tune, so player
            // only sees one started afterwards.
            CubesCanvas.soundFlag = 0;
            SoundPlayer.stopSound();
        });
    }

    /** The tune SoundPlayer last started, if any. */
    static Object player() throws Exception {
        // Reads the private static field by reflection, since SoundPlayer offers no getter for it.
        Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        return player.get(null);
    }

    static String settings(CubesCanvas c) throws Exception {
        return read(c.settingsStoreName, 1);
    }

    static String record(CubesCanvas c, int id) throws Exception {
        return read(c.recordStoreName, id);
    }

    static String read(String storeName, int id) throws Exception {
        // Opens an existing store without creating one; records are numbered from 1 and hold plain
        // text.
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        try {
            return new String(store.getRecord(id));
        } finally {
            store.closeRecordStore();
        }
    }
}

/*
 * Runs the application's whole screen flow on one full-screen MIDP canvas. A background thread
 * repaints in a loop, and while the splash screen is up it also advances a step-wise loader until
 * the title screen takes over. paint and keyPressed both switch on the static currentScreen byte,
 * so each key handler only changes currentScreen, menuIndex or pageIndex, and the next frame draws
 * the result. Play itself is handed to a GameBoard instance for drawing and keys, while this class
 * reads GameBoard's static flags, level and score. High scores and settings are kept as delimited
 * text in two RMS record stores; they are parsed into parallel string arrays and reread after
 * every write.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen state, images, settings and the score column are static fields, so they are shared by
 * every instance rather than owned by one canvas. The constructor stores the newest canvas in
 * instance.
 */
public final class CubesCanvas extends Canvas implements Runnable {
    
    /**
     * These are the values of currentScreen. paint and keyPressed switch on them, and a value with
     * no matching case draws nothing and ignores keys.
     */
    final static byte SCREEN_SPLASH = 0;
    final static byte SCREEN_TITLE = 1;
    final static byte SCREEN_MAINMENU = 2;
    final static byte SCREEN_PAUSE = 3;
    final static byte SCREEN_SETTINGS = 4;
    final static byte SCREEN_RECORD_VIEW = 5;
    final static byte SCREEN_HELP = 6;
    final static byte SCREEN_AUTHORS = 7;
    final static byte SCREEN_GAME = 8;
    final static byte SCREEN_NAME_INPUT = 10;
    final static byte SCREEN_RULES = 11;
    final static byte SCREEN_DELETE_CONFIRM = 12;
    final static byte SCREEN_EXIT = 14;
    final static byte SCREEN_TRANSITION = 15;
    final static byte SCREEN_SAVE_SCORE = 16;
    
    /**
     * drawBackground draws the grid image for GAME_BG and the menu image for any other value.
     */
    final static int GAME_BG = 0;
    final static int MENU_BG = 1;
    
    /**
     * 0 shows the sound-on icon and 1 the sound-off icon. The menus flip it between those two
     * values, and it is stored as the first field of the settings record.
     */
    static byte soundFlag = 0;
    static byte difficulty = 0;
    /**
     * Loaded from the third settings field. Each saveSettings call stores currentLevel - 1 and
     * then reloads it, so a fresh store holding 3 drops to 2 after the rules screen is confirmed
     * once. When it reaches -1, the title key goes straight to the main menu instead of the rules.
     */
    static byte currentLevel = 0;
    /**
     * The loader step, from 0 to 10. loadResources advances it one step per frame, and drawSplash
     * turns it into the width of the progress bar.
     */
    byte loadStep;
    static byte currentScreen;
    /**
     * One cursor row is shared by every menu. Screen changes set it so the cursor lands on a
     * chosen row of the next menu.
     */
    static byte menuIndex;
    /**
     * Fixed at 176 by the constructor rather than read from the canvas, so all layout coordinates
     * assume a 176 by 220 screen.
     */
    static int width;
    static int height;
    static CubesCanvas instance;
    Thread thread;
    /**
     * Built once so the draw methods can reuse them each frame without looking up fonts again.
     */
    Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    GameMidlet midlet;
    static Image menuText;
    static Image resetMenuImage;
    static Image soundOn;
    static Image soundOff;
    static Image optionsPatch;
    static Image scrollCursor;
    static Image splash;
    static Image title;
    static Image bg;
    static Image redBlock;
    static Image whiteBlock;
    static Image redCube;
    static Image blueCube;
    static Image cyanCube;
    static Image yellowCube;
    static Image pinkCube;
    static Image doublerIcon;
    static Image bombCube;
    static Image converterIcon;
    static Image borderImage;
    static Image menuBg;
    static Image bombIcon;
    static Image cubesIcon;
    GameBoard gameBoard;
    static SoundPlayer soundPlayer;
    /**
     * Index 0 is the heading and indexes 1 and up are the choices, so menuIndex 0 highlights
     * saveMenu[1].
     */
    String[] saveMenu;
    
    /**
     * Only the length is read, to wrap menuIndex over 0 to 2. The pause screen draws its rows from
     * images, not from these strings.
     */
    String[] pauseMenu  ={"Continue","Sound","Main Menu"};
    /**
     * Only the length is read, and navigation wraps at length - 2, so with seven entries menuIndex
     * runs from 0 to 5. The visible rows come from the menuText image.
     */
    String[] mainMenu = {"Continue","New Game","\u0420\u0435\u043a\u043e\u0440\u0434\u044b","Settings","<<>>","\u0410\u0432\u0442\u043e\u0440\u044b","Exit"};
    String[]authorLines;
    String[]helpLines;
    String[]rulesLines;
    String[]deleteMenu;
    /**
     * Only the length is read, to wrap menuIndex over 0 to 2 on the settings screen.
     */
    static String[] optionsMenu = {"Sound","Reset record","\u041c\u0435\u043d\u044e"};
    /**
     * drawRecords uses it for the column headers and measures strings with it to place the
     * columns.
     */
    public static final Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Makes the record screen start the high-score sound once per visit. Both ways out of that
     * screen clear it again.
     */
    static boolean hiscorePlayed = false;
    /**
     * drawRecords recomputes this on every frame, and the record screen accepts key -7 only while
     * it is true, so it follows the most recently painted table.
     */
    boolean canReset;
    /**
     * Keeps the title music from restarting on every frame the title is drawn.
     */
    boolean titleDrawn;
    /**
     * A frame counter for the title prompt. It counts up past 40, resets to 0 and then steps to 1,
     * and the prompt shows only while it is below 20.
     */
    int titleBlink;
    
    /**
     * The frame of the animated cursor. It cycles from 0 to 3, one step per drawCursor call.
     */
    byte frame;
    /**
     * The page shown on the help screen, and the page offset used by drawRules.
     */
    int pageIndex;
    int linesPerPage;
    /**
     * Drives the text cursor blink on the name input screen. It is drawn below 15 and reset once
     * it reaches 30.
     */
    byte blinkCounter;
    /**
     * The name being typed for a high score. It is kept upper case and held to five characters for
     * new letters.
     */
    static String nameInput = "";
    /**
     * lastPressTime, lastKey and tapIndex are the multi-tap state that typeChar keeps between key
     * presses.
     */
    static long lastPressTime = 0;
    static int lastKey = 0;
    static int tapIndex;
    /**
     * The letters of the last number key pressed. tapIndex picks one of them.
     */
    static String keySet = "";
    /**
     * Frame timestamps read by run to choose how long to wait before the next repaint.
     */
    long loopStart;
    long loopEnd;
    long sleepTime;
    /**
     * The number of high-score entries. It sizes the record arrays, the record count in the store
     * and the loops over them, and the default arrays hold exactly this many items.
     */
    static byte numberOfRecords = 5;
    
    String[] recordNames;
    String[] recordLevels;
    
    /**
     * Static, unlike the name and level columns. drawRecords reads entry 0 to decide whether a
     * reset is offered.
     */
    static String[] recordScores = new String[numberOfRecords];
    
    /**
     * Seed values written by ensureRecords when the score store has fewer than numberOfRecords
     * records.
     */
    String[] defaultNames;
    String[] defaultScores;
    String[] defaultLevels;
    /**
     * This and settingsStoreName are replaced at loader step 0 by names built from the MIDlet-Name
     * application property.
     */
    String recordStoreName = "rRecords1110";
    private RecordStore recordStore;
    String settingsStoreName = "rSetng12148";
    private RecordStore settings;
    /**
     * Sets up the text tables and fixed screen size, registers this canvas in instance, loads only
     * the splash and title images, creates the sound player and board, and then starts the frame
     * thread. The remaining images wait for the splash loader and the title key press.
     */
    public CubesCanvas (GameMidlet midlet) {
       // Heading first, then two choices. drawSaveMenu highlights choice i when i - 1 equals
       // menuIndex.
       saveMenu = new String[]{"\u0417\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u0440\u0435\u043a\u043e\u0440\u0434?","\u0414\u0430","\u041d\u0435\u0442"};
        recordNames = new String[numberOfRecords];
        recordLevels = new String[numberOfRecords];
        
        // All three default arrays must hold numberOfRecords items, because ensureRecords indexes
        // them by record number.
        defaultNames = new String[]{"-----","-----","-----","-----","-----"};
        defaultLevels = new String[]{"0","0","0","0","0"};
       defaultScores = new String[]{"0","0","0","0","0"};
        
        // drawAuthors draws one row every 16 pixels inside a clip, so rows below the clip are cut
        // off.
        authorLines = new String[]{"\u043f\u0435\u0440\u0435\u0432\u0451\u043b NightRondo","\u0441\u0430\u0439\u0442 GAMEHUB.EXAMPLE", "\u0417\u0430\u0445\u043e\u0434\u0438\u0442\u0435 \u043d\u0430 \u0444\u043e\u0440\u0443\u043c","\u0437\u0430 \u043d\u043e\u0432\u044b\u043c\u0438 \u0438\u0433\u0440\u0430\u043c\u0438.","\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a:","\u00a9 Kestrel"};
        // Paged in groups of linesPerPage by drawHelp. The entries "@ ", "# " and "% " are
        // markers: drawHelp replaces each with an icon on the row above, and they take no row of
        // their own.
        helpLines = new String[]{"\u0421\u043e\u0435\u0434\u0438\u043d\u0438 3 \u0438 \u0431\u043e\u043b\u044c\u0448\u0435",
                "\u0431\u043b\u043e\u043a\u0430 \u043e\u0434\u043d\u043e\u0433\u043e \u0446\u0432\u0435\u0442\u0430.",
                "\u0417\u0430\u0434\u0430\u0447\u0430 \u0432 \u0438\u0433\u0440\u0435 - ",
                "\u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e \u043e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043f\u043e\u043b\u0435",
                "\u043e\u0442 \u0431\u043b\u043e\u043a\u043e\u0432.",
                "\u041f\u0440\u0438 \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0438\u0438 \u0445\u043e\u0434\u0430",
                "\u0438\u043b\u0438 \u0432\u044b\u0441\u043e\u0442\u0430 \u0441\u0442\u043e\u043b\u0431\u0430",
                "\u0431\u0443\u0434\u0435\u0442 \u0431\u043e\u043b\u044c\u0448\u0435 4 \u043a\u0443\u0431\u0438\u043a\u043e\u0432,",
                "\u0438\u0433\u0440\u0430 \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u0442\u0441\u044f!",
                "--------------------------------",
                "\u0417\u0435\u043b\u0451\u043d\u044b\u0439 \u0431\u043b\u043e\u043a", "@ ", " ",
                "\u0441\u043e\u0437\u0434\u0430\u0441\u0442 2 \u0431\u043b\u043e\u043a\u0430",
                "\u0442\u043e\u0433\u043e \u0436\u0435 \u0446\u0432\u0435\u0442\u0430,",
                "\u043a \u043a\u043e\u0442\u043e\u0440\u043e\u043c\u0443",
                "\u043f\u0440\u0438\u043a\u043e\u0441\u043d\u0451\u0442\u0441\u044f.",
                "--------------------------------",
                "\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u044b\u0439 \u0431\u043b\u043e\u043a", "# ",
                "\u043f\u0440\u0438\u043c\u0435\u0442 \u0446\u0432\u0435\u0442 \u0431\u043b\u043e\u043a\u0430,",
                "\u0434\u043e \u043a\u043e\u0442\u0440\u043e\u0433\u043e \u0434\u043e\u0442\u0440\u043e\u043d\u0435\u0442\u0441\u044f.",
                "\u0411\u043e\u043c\u0431\u0430", "% ", " ",
                "\u0432\u0437\u0440\u044b\u0432\u0430\u0435\u0442 \u0431\u043b\u043e\u043a\u0438",
                "\u0432 \u0440\u0430\u0434\u0438\u0443\u0441\u0435 \u043a\u043b\u0435\u0442\u043e\u043a 3\u04453.",
                "\u0425\u043e\u0440\u043e\u0448\u0430\u044f \u0430\u043b\u044c\u0442\u0435\u0440\u043d\u0430\u0442\u0438\u0432\u0430",
                "\u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043e\u0434\u0438\u043d\u043e\u0447\u043d\u044b\u0435",
                "\u0431\u043b\u043e\u043a\u0438 \u0438 \u043e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u043f\u043e\u043b\u0435.",
                " ", "           *  \u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c  *    ", " ",
                "2 - \u0432\u0432\u0435\u0440\u0445", "8 - \u0432\u043d\u0438\u0437.",
                "5 - \u0431\u0440\u043e\u0441\u043e\u043a",
                "\u041b\u0435\u0432\u044b\u0439 \u0441\u043e\u0444\u0442 - \u0431\u0440\u043e\u0441\u043e\u043a",
                "\u041f\u0440\u0430\u0432\u044b\u0439 \u0441\u043e\u0444\u0442 - \u043f\u0430\u0443\u0437\u0430"};
        // drawRules shows 11 rows per page, centred at x 88. That is more than this table holds,
        // so it fits on one page.
        rulesLines = new String[]{"\u0414\u043e\u0431\u0440\u043e \u043f\u043e\u0436\u0430\u043b\u043e\u0432\u0430\u0442\u044c",
                "\u0432 \u0438\u0437\u043e\u043c\u0435\u0442\u0440\u0438\u0447\u0435\u0441\u043a\u0438\u0439 ",
                "\u043c\u0438\u0440 \u0446\u0432\u0435\u0442\u043d\u044b\u0445 \u043a\u0443\u0431\u0438\u043a\u043e\u0432!",
                "\u0418\u0441\u043f\u044b\u0442\u0430\u0439 \u0441\u0432\u043e\u0439 \u0443\u043c",
                "\u0438 \u0441\u0442\u0440\u0430\u0442\u0435\u0433\u0438\u044e \u043c\u044b\u0448\u043b\u0435\u043d\u0438\u044f.",
                "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439 \u043a\u043b\u0430\u0432\u0438\u0448\u0438",
                "\u0434\u043b\u044f \u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u044f \u0431\u043b\u043e\u043a\u043e\u0432",
                "\u0438 \u043a\u043b\u0430\u0432\u0438\u0448\u0443 5 \u0434\u043b\u044f ",
                "\u0431\u0440\u043e\u0441\u043a\u0430 \u0431\u043b\u043e\u043a\u0430.",
                "\u0423\u0434\u0430\u0447\u043d\u043e\u0439 \u0438\u0433\u0440\u044b!"};
        // Same layout as saveMenu: heading, then choices, with choice i highlighted when i - 1
        // equals menuIndex.
        deleteMenu = new String[]{"\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0440\u0435\u043a\u043e\u0440\u0434\u044b?","\u0414\u0430","\u041d\u0435\u0442"};
     
        canReset = false;
        titleDrawn = false;
        // Sets both the rows per help page and the page arithmetic in drawHelp and the help key
        // handler.
        linesPerPage = 10;
        this.midlet = midlet;
        width = 176;  
        height = 220;
        // Stores this canvas as the static instance.
        instance = this;
        getKeyCode (FIRE);
        getKeyCode (LEFT);
        getKeyCode (RIGHT);
        getKeyCode (UP);
        getKeyCode (DOWN);
      
        // If any load or construction in this block throws, the exception is printed and the rest
        // of the block is skipped, leaving those fields unset.
        try{
            splash = Image.createImage("/logo");
            title = Image.createImage("/title.png");
            soundPlayer = new SoundPlayer();
            gameBoard = new GameBoard ();
        }
       catch(Exception e) {System.out.println("eror in loading images 11"+e);}
        // The thread starts before currentScreen is assigned. The static byte's default 0 is
        // SCREEN_SPLASH as well, so on first load the loop begins with the loader either way.
        thread = new Thread (this);
        thread.start();
        currentScreen = SCREEN_SPLASH;
        // Full-screen mode covers the whole display, matching the fixed 176 by 220 layout.
        setFullScreenMode(true);
    }

    /**
     * Called by MIDP when the canvas is hidden. It stops any sound, and it pauses only during live
     * play: not while the level banner is showing and not after a win or loss, so those screens
     * are left as they are.
     */
    public final void hideNotify() {
        SoundPlayer.stopSound();
        if (currentScreen ==SCREEN_GAME && !GameBoard.showingLevel && !GameBoard.won&&!GameBoard.lost)
                currentScreen = SCREEN_PAUSE;
    }
    
    
    /**
     * run calls this once per frame while the splash is shown, so each call does one step, bumps
     * loadStep and returns, and the progress bar moves between steps. Steps 1 and 3 to 9 only
     * count, which holds the splash on screen for extra frames. An exception leaves loadStep
     * unchanged, so the same step runs again on the next frame.
     */
    final void loadResources(){
        
        try {
             Thread.sleep(20);
        if (loadStep==0){
           // setStoreNames also creates any missing stores, seeds them and loads records and
           // settings, so persistent data is ready before the menus are reachable.
           setStoreNames(midlet.getAppProperty("MIDlet-Name")+"da812",midlet.getAppProperty("MIDlet-Name")+"set812");
            loadStep++;
         return;
        }else if (loadStep==1){
            loadStep++;
            return;
        }else if (loadStep==2){
            // The menu and background images are needed by every screen after the title, so they
            // load here rather than in loadGameImages.
            scrollCursor=Image.createImage("/scrollcursor.png");
             
            Image.createImage("/anykey");
           menuBg=Image.createImage("/menu_bg.png");
           bg=Image.createImage("/grid_bg.png");
        menuText = Image.createImage("/menu_txt.png");
          resetMenuImage = Image.createImage("/resetrecord_menu.png");
        soundOff = Image.createImage("/sound_off.png");
         soundOn = Image.createImage("/sound_on.png");
         optionsPatch = Image.createImage("/patch.png");
         
            loadStep++;
            return;
        }else if (loadStep==3){
            
              loadStep++;
         return;
        }else if (loadStep==4){
            loadStep++;
            return;
        }else if (loadStep==5){
            loadStep++;
            return;
        }
     else if (loadStep==6){
            loadStep++;
            return;                                      
        }else if (loadStep==7){
            loadStep++;
            return;
        
        }else if (loadStep==8){
            loadStep++;
            return;
        
        }else if (loadStep==9){
            loadStep++;
            return;
        
        }else if (loadStep==10){
         // loadStep stays at 10, and run calls the loader only while the splash is current, so
         // this branch runs once.
         currentScreen = SCREEN_TITLE;
         return;    
        }
        
        }catch(Exception e){System.out.println("error loading resource at "+loadStep  +"\n"  +e); }
 
 }
  
    /**
     * Loads the images used in play and on the help screen. The title key handler calls it right
     * after dropping the splash and title images, and the collections before and after the cube
     * images give that freed memory a chance to be reclaimed. A failure is printed and the images
     * after it stay null.
     */
    final static void loadGameImages(){
    
     
      try{
        whiteBlock=Image.createImage("/white-block.png");
        
        redBlock=Image.createImage("/red-block.png");
       
        System.gc();
        Runtime.getRuntime().gc();
        redCube=Image.createImage("/cubes/red.png");
        blueCube=Image.createImage("/cubes/blue.png");
        cyanCube=Image.createImage("/cubes/cyan.png");
        yellowCube=Image.createImage("/cubes/yellow.png");
        pinkCube=Image.createImage("/cubes/pink.png");
        doublerIcon=Image.createImage("/cubes/doubler.png");
        bombCube=Image.createImage("/cubes/bomb.png");
       converterIcon=Image.createImage("/cubes/converter.png");
       bombIcon=Image.createImage("/cubes/bomb1.png");
       borderImage=Image.createImage("/border.png");
       cubesIcon=Image.createImage("/cIcons/cubesIcon.png");
        System.gc();
        Runtime.getRuntime().gc();
   
      }
   catch(Exception e) {System.out.println(" error in loading Ingame Images "+e);}
       
   
    }
    /**
     * Draws whatever currentScreen selects. Each frame of the run loop lands here through repaint
     * and serviceRepaints.
     */
    public final void paint (Graphics g) {
        switch (currentScreen) {
            case SCREEN_SPLASH:
                drawSplash (g);
                return;
            case SCREEN_TITLE:
               try{ drawTitle (g);}catch(Exception e){System.out.println(" Here error calling title     "+e);}
                return;
            case SCREEN_MAINMENU:
                drawMainMenu (g);
                return;
            case SCREEN_PAUSE:
                drawPauseMenu (g);
                return;
            case SCREEN_SETTINGS:
                drawSettingsMenu (g);
                return;
            case SCREEN_RECORD_VIEW:
                // The flag starts the high-score sound on the first frame of a visit only. Without
                // it the sound would restart every frame.
                if (!hiscorePlayed) {soundPlayer.playHiscore(); hiscorePlayed = true;}
                drawRecords (g);
                return;
            case SCREEN_HELP:
                drawHelp (g);
                return;
            case SCREEN_AUTHORS:
                drawAuthors(g);
                return;
            case SCREEN_GAME:
                // During play the board does all the drawing.
                gameBoard.drawBoard (g);
                return;
            case SCREEN_NAME_INPUT:
                drawNameInput (g);
                return;
                
            case SCREEN_RULES:
               try{ drawRules (g);}catch(Exception e){System.out.println(" here error while calling drawHelp Synopsis    "+e);}
               
                return;

               
            case SCREEN_DELETE_CONFIRM:
               drawDeleteMenu(g);
                return;
              
               
            // Exit is carried out from paint: a handler sets SCREEN_EXIT and the next repaint
            // calls exitGame.
            case SCREEN_EXIT:
                exitGame();
                return;
            // Nothing is drawn for this screen, and the select key in keyPressed returns to play.
            case SCREEN_TRANSITION:
                return;
            case SCREEN_SAVE_SCORE:
                drawSaveMenu(g);
                return;
                
        }
    }
    /**
     * Heading at y 36 and choices at 52 + i * 20, so the two choices sit at y 72 and 92. The
     * chosen row is drawn white and the others black.
     */
    final void drawSaveMenu (Graphics g) {
        g.setClip(0,0,width,height);
        drawBackground (g, GAME_BG);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));g.setColor(0,0,0);
        g.drawString(saveMenu[0],width>>1, 36,Graphics.TOP | Graphics.HCENTER);
        for (int i = 1; i < saveMenu.length; ++i) {
            g.setColor(0x000000);
            if (i-1 == menuIndex) g.setColor(255,255,255);
            g.drawString(saveMenu[i],width>>1, 52 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        
        g.setColor(255,255,255);g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("\u0412\u044b\u0431\u043e\u0440", 4 , height - 20, Graphics.TOP | Graphics.LEFT);
        g.setClip(0,0,width,height);
    }
     /**
      * Same layout as drawSaveMenu, but centred on the fixed x of 88, which is half the 176-pixel
      * width.
      */
     final void drawDeleteMenu (Graphics g) {
          drawBackground(g, GAME_BG);
          g.setClip(0,0,width,height);
          g.setColor(0,0,0);g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
         g.drawString(deleteMenu[0],88, 36,Graphics.TOP | Graphics.HCENTER);
        for (int i = 1; i < deleteMenu.length; ++i) {
            if (i-1 == menuIndex) {
                g.setColor(255,255,255);
            } else {
                g.setColor(0x000000);
            }
            g.drawString(deleteMenu[i], 88, 52 + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0,0,0);g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("\u0412\u044b\u0431\u043e\u0440", 4 , height - 20, Graphics.TOP | Graphics.LEFT);
         g.setClip(0,0,width,height);
    }
    /**
     * A white screen with the splash image centred vertically, and a twelve-cell progress bar
     * whose filled length follows loadStep.
     */
    final void drawSplash (Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0,0,width ,height );
        g.drawImage (splash,width >> 1, (height >> 1)-(splash.getHeight()>>1), Graphics.TOP | Graphics.HCENTER);
        g.setColor (0x3c84be);
        // i runs 0, 12, ... 132, giving 12 outlined cells. The fill loop runs while i < loadStep *
        // 12 + 18, so loadStep 0 fills 2 cells and loadStep 10 (limit 138) fills all 12.
        for (int i = 0; i < 136; i += 12) {
            g.drawRect (18 + i, height - 36, 10, 8);
        }
        // progress bar grows with each loading step
        for (int i = 0; i < (loadStep) * 12 + 18; i += 12) {
            g.fillRect (18 + i, height - 36, 10, 8);
        }
      
        g.setFont (boldFont);
        g.setColor (0x000000);
        g.drawString ("GAMEHUB.EXAMPLE", width >> 1, height - 22, Graphics.TOP | Graphics.HCENTER);
        g.setColor (0xff9900);
        // An orange frame 3 pixels outside the row of cells.
        g.drawRect (15,height - 38, 148, 12);
        
    }
    
    /**
     * Draws the full-screen title image, starts the title music on the first call only, and blinks
     * the prompt using titleBlink.
     */
    final void drawTitle (Graphics g) {
        g.drawImage(title,0,0,Graphics.TOP|Graphics.LEFT);
     
        if (!titleDrawn){
        soundPlayer.playTitle();
        titleDrawn=true;
       
        }
        g.setColor(255,255,255);g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
       
       // The prompt shows while titleBlink is 0 to 19 and is hidden while it is 20 to 40, so it
       // blinks on about half of each 41-frame cycle.
       if ( titleBlink >= 0 &&  titleBlink < 20)
        g.drawString("(\u041e\u041a)", width>>1, height-20, Graphics.TOP | Graphics.HCENTER);
       
        if (titleBlink > 40)  titleBlink = 0;
         titleBlink++;
    }
    /**
     * The cursor sits at x 10, y 55 + 20 * menuIndex. The menu text image is drawn at y 56,
     * patches cover parts of it at y 56 and 116, and the sound icon for soundFlag is drawn over
     * the y 116 patch.
     */
    private final void drawMainMenu (Graphics g) {
        drawBackground (g, MENU_BG);
        int x = 31;
        int yOffset = 35;
        g.setColor (0x000000);
        int separation = 20;
        drawCursor (g, x - 21, yOffset + separation, menuIndex);
        g.drawImage(menuText,31,56,Graphics.TOP|Graphics.LEFT);
         g.drawImage(optionsPatch,31,56,Graphics.TOP|Graphics.LEFT);
         g.drawImage(optionsPatch,31,116,Graphics.TOP|Graphics.LEFT);
        if(soundFlag==0)
             g.drawImage(soundOn,31,116,Graphics.TOP|Graphics.LEFT);
     else  g.drawImage(soundOff,31,116,Graphics.TOP|Graphics.LEFT);
        g.setColor(255,255,255);g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
         g.drawString("\u0412\u044b\u0431\u043e\u0440", width>>1, height-20, Graphics.TOP | Graphics.HCENTER);
         
     }
      
   
    /**
     * The cursor starts at y 75 and moves 20 pixels per row. The sound icon is drawn at y 96 and
     * the reset-records image at y 116.
     */
    private final void drawSettingsMenu (Graphics g) {
        drawBackground (g, MENU_BG);
        int x = 31;
        int yOffset = 15;
        drawCursor (g, x - 21, yOffset + 20*3, menuIndex);
       if(soundFlag==0) g.drawImage(soundOn,31,96,Graphics.TOP|Graphics.LEFT);
     else g.drawImage(soundOff,31,96,Graphics.TOP|Graphics.LEFT);
        g.drawImage(resetMenuImage,31,116,Graphics.TOP|Graphics.LEFT);
         
      
       
    }
    
    /**
     * Builds the pause screen by layering images. Later draws cover earlier ones, so the sound
     * icon at y 95, chosen by soundFlag, ends up on top of the reset image and patch beneath it.
     */
    final void drawPauseMenu (Graphics g) {
         drawBackground (g, MENU_BG);
       
        int x = 31,y = 0;
      
        g.setColor (0x000000);
        drawCursor (g, x - 21, y + 55, menuIndex);
       // The clip shows only a 50-pixel-tall slice of the menu text image, then resets to the full
       // screen so later draws are not cut.
       g.setClip(31,76,150,50);g.drawImage(menuText,31,76,Graphics.TOP|Graphics.LEFT);g.setClip(0,0,width,height);
      
        g.drawImage(optionsPatch,31,116,Graphics.TOP|Graphics.LEFT);
        
       g.drawImage(optionsPatch,31,95,Graphics.TOP|Graphics.LEFT);
       g.drawImage(resetMenuImage,31,95,Graphics.TOP|Graphics.LEFT);
        g.drawImage(optionsPatch,31,95,Graphics.TOP|Graphics.LEFT);
       g.drawImage(optionsPatch,81,120,Graphics.TOP|Graphics.LEFT);
       if(soundFlag==0) g.drawImage(soundOn,31,95,Graphics.TOP|Graphics.LEFT);
       else g.drawImage(soundOff,31,95,Graphics.TOP|Graphics.LEFT);
        g.setColor(255,255,255);g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
         g.drawString("\u0412\u044b\u0431\u043e\u0440", width>>1, height-20, Graphics.TOP | Graphics.HCENTER);
    }
    /**
     * Both images are drawn at the origin and are expected to cover the whole screen, since no
     * fill is done first.
     */
    public static final void drawBackground (Graphics g, int type) {
        if (type == GAME_BG) g.drawImage(bg,0,0,Graphics.TOP|Graphics.LEFT);
         else  g.drawImage(menuBg,0,0,Graphics.TOP|Graphics.LEFT);
    }
    // animated cursor: shows one 20px frame of the icon strip per call
    private final void drawCursor (Graphics g, int x, int y, int mIndex) {                        
        // The clip shows one 20-pixel cell of the icon strip, and shifting the image left by
        // frame * 20 selects the cell; frame cycles 0 to 3.
        g.setClip (x , y + 20 * mIndex,20,21);                      
        g.drawImage (cubesIcon,-frame*20 + x, y + 20 * mIndex, Graphics.TOP|Graphics.LEFT); 
        g.setClip (0,0,width,height);
        // The cursor moves one frame per draw, so its speed follows the frame rate of the run
        // loop.
        frame++;
        if (frame >= 4) frame = 0;
    }
    
    /**
     * Shows one page of helpLines with icons beside marker entries, a scroll indicator chosen by
     * page position, and an "n/total" page counter.
     */
    final void drawHelp (Graphics g) {
        drawBackground (g, GAME_BG);
        // The clip around the page title leaves room for about 25 by 20 pixels of text.
        g.setClip (width /2 - 12, 1, 25, 20);
         
         g.setFont (boldFont);
        g.drawString ("<<>>", width>>1, 3, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0,0,width,height);
        int j = 0;
        g.setColor(255,255,255);g.setFont(boldFont);
        // The page's end is the smaller of (pageIndex + 1) * linesPerPage and the table length.
        // With pageIndex 1, entries 10 to 19 are drawn, and the last page stops at the table's
        // end.
        int n = pageIndex * linesPerPage + linesPerPage < helpLines.length ? pageIndex * linesPerPage + linesPerPage : helpLines.length;
        for (int i = pageIndex * linesPerPage; i < n; ++i) {
            if (helpLines[i] != null) {
                // Marker entries are not drawn as text. A null entry draws nothing but still takes
                // a row, because ++j sits outside the null check.
                if (!helpLines[i].equals("@ ") && !helpLines[i].equals("# ") && !helpLines[i].equals("% ")) {
                g.drawString(helpLines[i], 5, 24 + j*16, Graphics.TOP | Graphics.LEFT);
                }
                // marker lines draw their icon on the previous row and take no row of their own
                if (helpLines[i].equals("@ ")) g.drawImage (doublerIcon, width - 30, 24 + (--j) * 16, Graphics.TOP | Graphics.LEFT);
                if (helpLines[i].equals("# ")) g.drawImage (converterIcon, width - 30, 24 + (--j) * 16, Graphics.TOP | Graphics.LEFT);
                if (helpLines[i].equals("% ")) g.drawImage (bombIcon, width - 30, 24 + (--j) * 16, Graphics.TOP | Graphics.LEFT);
            }   
            ++j;
        }
        // The clip is a half-width window centred on the screen. Page 0 shifts the image left by
        // three quarters of its width so the window shows its right half, and the last page shifts
        // it by a quarter so the window shows its left half. Middle pages draw the whole image,
        // centred.
        if (pageIndex == 0) {
             g.setClip(width/2-scrollCursor.getWidth() / 4, height - 18 - scrollCursor.getHeight(), scrollCursor.getWidth()/2, scrollCursor.getHeight());
                 g.drawImage(scrollCursor, width/2-scrollCursor.getWidth()*3/4 , height - 18 - scrollCursor.getHeight() , Graphics.TOP | Graphics.LEFT);
                 g.setClip(0,0,width,height);
        }
        else if (pageIndex * linesPerPage + linesPerPage >= helpLines.length) {
            g.setClip(width/2-scrollCursor.getWidth() / 4, height - 18 - scrollCursor.getHeight(), scrollCursor.getWidth()/2, scrollCursor.getHeight());
            g.drawImage(scrollCursor, width/2-scrollCursor.getWidth()/4, height - 18 - scrollCursor.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(0,0,width,height);
        }
        else g.drawImage(scrollCursor,width/2 - scrollCursor.getWidth() / 2, height - 18 - scrollCursor.getHeight() , Graphics.TOP | Graphics.LEFT);
         g.setClip(0,0,width,height);
         g.drawString("\u0412\u044b\u0431\u043e\u0440", width>>1, height-20, Graphics.TOP | Graphics.HCENTER);
          // Page count is length / linesPerPage + 1; with 39 lines it shows four pages.
          g.drawString("" + (pageIndex+1) + "/" + (helpLines.length / linesPerPage + 1), width - 22, height - 17, Graphics.TOP | Graphics.LEFT);
    }
    
     /**
      * Shows up to 11 rulesLines per page, centred at x 88, below a black heading.
      */
     private final void drawRules(Graphics g) {
        drawBackground(g, GAME_BG);
        g.setColor(0x000000);g.setFont(boldFont);
        g.drawString("\u041f\u0440\u0430\u0432\u0438\u043b\u0430", width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
        int j = 0;
         int n = 0;
    
        g.setColor(255,255,255);g.setFont (boldFont);
         // n is the smaller of pageIndex * 11 + 11 and the table length. This page size is
         // separate from linesPerPage.
         n = pageIndex * 11 + 11 < rulesLines.length ? pageIndex * 11 + 11 : rulesLines.length;
          for (int i = pageIndex * 11; i < n; ++i) {
            g.drawString(rulesLines[i], 88, 28 + j*16, Graphics.TOP | Graphics.HCENTER);
            ++j;
        } 
           g.drawString("\u0412\u044b\u0431\u043e\u0440", width>>1, height-20, Graphics.TOP | Graphics.HCENTER);
    }
    
       /**
        * Draws the authors list inside a clip from y 20 to 143. Rows start at y 30 and step 16
        * pixels, so a row starting past the clip is not shown.
        */
       private final void drawAuthors (Graphics g) {
        drawBackground (g, GAME_BG);
        g.setFont (boldFont);
        g.setColor (0x000000);
        g.drawString ("\u0410\u0432\u0442\u043e\u0440\u044b", width >> 1, 3, Graphics.TOP | Graphics.HCENTER);
         g.setColor(255,255,255);
         g.setClip(14,20,150,123);
           g.setFont (boldFont);
        for (int i = 0; i < authorLines.length; ++i) {
            g.drawString (authorLines[i], 88, 30 + i *16, Graphics.TOP|Graphics.HCENTER);
        }
        g.setClip(0,0,width,height);
        g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
           g.drawString ("\u0412\u044b\u0431\u043e\u0440", width>>1, height-20, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Draws the five record rows in three columns: name, level and score. The column x positions
     * are measured with titleFont so headers and values line up.
     */
    private final void drawRecords (Graphics g) {
        int lineNum = 0;
        drawBackground (g, GAME_BG);
        g.setFont (boldFont);
          g.drawString ("\u0420\u0435\u043a\u043e\u0440\u0434\u044b", width>>1, 3, Graphics.TOP | Graphics.HCENTER);
          g.setFont (titleFont);
        g.setColor(255,255,255);
      g.drawString ("\u0418\u043c\u044f", 12, 27, Graphics.TOP | Graphics.LEFT);
      g.drawString ("\u042d\u0442\u0430\u043f", 12 + titleFont.stringWidth("\u0418\u043c\u044f") +25, 27, Graphics.TOP | Graphics.LEFT);
      g.drawString ("\u041e\u0447\u043a\u0438", 12 + titleFont.stringWidth("NameLevel") +50, 27, Graphics.TOP | Graphics.LEFT);
      
       g.setFont (boldFont);
        g.setColor(255,255,255);
        for (int i = 0; i < recordNames.length; ++i) {
            g.drawString (""+recordNames[i], 16,55 + i * 20, Graphics.TOP | Graphics.LEFT);
            g.drawString (""+recordLevels[i], 16 + titleFont.stringWidth("\u0418\u043c\u044f") +30, 55 + i * 20, Graphics.TOP | Graphics.LEFT);
            g.drawString (""+recordScores[i], 16 + titleFont.stringWidth("NameLevel") +50, 55 + i * 20, Graphics.TOP | Graphics.LEFT);
        }

        g.setFont (Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(255,255,255);
           g.drawString ("\u041c\u0435\u043d\u044e", 4 , height - 20, Graphics.TOP | Graphics.LEFT);
           
         // Entry 0 holds the highest score, so a "0" there shows the table is still at its
         // defaults. The reset label and canReset both follow that check.
         if (recordScores[0].equals("0")) {
                canReset = false;
             } else 
        {  g.drawString("\u0421\u0431\u0440\u043e\u0441",135,height-20,Graphics.TOP|Graphics.LEFT);
        canReset = true;}
    }
   
    /**
     * Draws the name box, the typed name and a blinking bar after the last character, plus the two
     * soft-key labels.
     */
    public final void drawNameInput (Graphics g) {
        drawBackground (g, GAME_BG);
         g.setClip(0,0,width,height);
        g.setFont (boldFont);
        g.setColor (0x000000);
        g.drawString ("\u0412\u0432\u0435\u0434\u0438 \u0438\u043c\u044f", width / 2 -48, 30, Graphics.TOP | Graphics.LEFT);
        g.setColor (0xffffff);
        g.fillRect (width / 2 - 48, 50, 98, 22);
        g.setColor (0x000000);
        g.drawRect (width / 2 - 48, 50, 98, 22);
        g.setColor (0x646464);
        g.drawString (nameInput, width / 2 - 46, 52, Graphics.TOP | Graphics.LEFT);
        // The bar is hidden once five characters are typed. blinkCounter is still reset at 30 in
        // that case, because the reset sits in the else branch.
        if (blinkCounter < 15 && nameInput.length() < 5) g.drawString (" |",width / 2 - 46+ boldFont.stringWidth(nameInput)-1,52, Graphics.TOP | Graphics.LEFT);
        else if (blinkCounter >= 30) blinkCounter = 0;
        blinkCounter++;
        g.setColor (0x000000);g.drawString("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", 2, height-20, Graphics.TOP|Graphics.LEFT);
        g.drawString("\u0417\u0430\u043f\u0438\u0441\u044c", width-plainFont.stringWidth("submit")-5, height-20, Graphics.TOP|Graphics.LEFT);
    
    }
    
    /**
     * An empty name is ignored, so the screen stays put. Otherwise the name is saved with the
     * board's static level and score, and the record table is shown.
     */
    final void submitName() {
       if (nameInput.length() >= 1) {
                saveRecord (nameInput, GameBoard.level, GameBoard.score); 
               
               currentScreen = SCREEN_RECORD_VIEW;
            }
    }
    /**
     * Maps number keys to multi-tap letter sets. Key -7 submits and key -6 clears the name.
     * maxIndex bounds tapIndex: with "abc2" and 2, repeated taps cycle a, b and c.
     */
    public final void handleNumberKey (int keyCode) {
        // Keys outside the switch leave keySet null, and typeChar is only reached after keySet is
        // set.
        keySet = null;
        switch (keyCode) {
            case -7:
                 submitName();
                return;
            case -6:
                nameInput = "";
               return;
            case KEY_NUM2:
                keySet  =  "abc2";
              typeChar (keyCode, 2);
                return;
            case KEY_NUM3:
                keySet  = "def3";
                typeChar (keyCode, 2);
                return;
            case KEY_NUM4:
                keySet  = "ghi4";
                typeChar (keyCode, 2);
                return;
            case KEY_NUM5:
                keySet  = "jkl5";
                typeChar (keyCode, 2);
                return;
            case KEY_NUM6:
                keySet  = "mno6";
                typeChar (keyCode, 2);
                return;
            case KEY_NUM7:
                keySet  = "pqrs7";
                typeChar (keyCode, 3);
                return;
            case KEY_NUM8:
                keySet  = "tuv8";
                typeChar (keyCode, 2);
                return;
            case KEY_NUM9:
                keySet  = "wxyz9";
               typeChar (keyCode, 3);
                return;
        }
        
    }
    // multi-tap input: repeated presses of the same key within a second cycle the last letter
    public final void typeChar (int key, int maxIndex) {
        // New letters are only appended below five characters, so names never grow past five.
        // Cycling a letter still works at five characters, because it replaces the last one.
        if (nameInput.length() > 5) return;
        // The gap since the previous press decides between cycling and appending, and
        // lastPressTime is refreshed on every call, whichever branch runs.
        long pressDelay = System.currentTimeMillis() - lastPressTime;
        lastPressTime = System.currentTimeMillis();
        if (lastKey == key) {
            // Example: pressing 2 twice within a second first appends "a" and then replaces it
            // with "b". The toUpperCase step below turns these into "A" and then "B". A third
            // press after more than a second appends a fresh "A".
            if (pressDelay <= 1000 && nameInput.length() > 0) {
                if (tapIndex < maxIndex) ++tapIndex;
                else tapIndex = 0;
                nameInput = new StringBuffer().append(nameInput.substring(0, nameInput.length() - 1)).append(keySet.charAt(tapIndex)).toString();
            }
            else if (nameInput.length() < 5) {
                tapIndex = 0;
                nameInput = nameInput + keySet.charAt(tapIndex);
            }
        } else if (nameInput.length() < 5) {
                tapIndex = 0;
                nameInput = nameInput + keySet.charAt(tapIndex);
        }
        lastKey = key;
        // Stored names are always upper case, and cycling still picks lower-case letters from
        // keySet before this step converts them.
        nameInput = nameInput.toUpperCase();
    }
    
    /**
     * Plays the game-over sound.
     */
    final void onGameLost() {
        soundPlayer.playGameOver();
    }

    /**
     * Hands exit to the MIDlet, which paint triggers when currentScreen is SCREEN_EXIT.
     */
    final void exitGame() {
         midlet.exitApp();
    }

    /**
     * Dispatches keys on currentScreen. Throughout, codes -1 and KEY_NUM2 move up, -2 and KEY_NUM8
     * move down, and -6, -5 and KEY_NUM5 select. Each branch only updates state, and the next
     * frame redraws it.
     */
    protected final void keyPressed(int keyCode) {
        getGameAction (keyCode);
        switch (currentScreen) {
            case SCREEN_SPLASH:
                return;
            case SCREEN_TITLE:
                // Leaving the title drops the splash and title images before loading the in-game
                // images, so their memory can be reused. A negative currentLevel skips the rules
                // screen.
                if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
                    splash = null;
                    title = null;
                loadGameImages();  SoundPlayer.stopSound(); Runtime.getRuntime().gc(); System.gc(); 
                   if(currentLevel<0) {menuIndex=0;currentScreen=SCREEN_MAINMENU;  return;}
                    else {
                        currentScreen = SCREEN_RULES;
                        return;
                    }
                }
                return;
            case SCREEN_MAINMENU:
               // Up and down wrap within 0 to mainMenu.length - 2, which gives rows 0 to 5.
               if (keyCode == -1||keyCode == KEY_NUM2) {
                    if (menuIndex <= 0)
                        menuIndex = (byte) (mainMenu.length - 2);
                    else --menuIndex;
                    return;
                }
                if (keyCode == -2||keyCode == KEY_NUM8) {
                    if (menuIndex >= mainMenu.length - 2)
                        menuIndex = 0;
                    else ++menuIndex;
                    return;
                }
                if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5){
                    switch (menuIndex) {
                         case 0:
                            // Starts a fresh board before switching to play.
                            gameBoard.resetGame();
                            currentScreen = SCREEN_GAME;
                            break;
                        case 1:
                            currentScreen = SCREEN_RECORD_VIEW;
                            break;
                        case 2:
                            // Toggles sound and saves it. Because saveSettings stores currentLevel
                            // - 1 and reloads it, every toggle also lowers the stored level by
                            // one, down to -1.
                            if(soundFlag==0) soundFlag=1;
                             else soundFlag=0;
                             saveSettings(soundFlag,difficulty,(byte)(currentLevel-1));
                          
                             break;
                             
                            
                        case 3:
                            pageIndex = 0;
                            currentScreen = SCREEN_HELP;
                            break;
                        case 4:
                            currentScreen = SCREEN_AUTHORS;
                            break;
                        case 5:
                            // Settings are saved before the exit screen, because the next paint
                            // ends the application.
                            saveSettings(soundFlag,difficulty,(byte)(currentLevel-1));
                            currentScreen = SCREEN_EXIT;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case SCREEN_PAUSE:
                     // Each else pairs with the nearest open if, so the chain reads: up with wrap,
                     // down with wrap, then select.
                     if (keyCode == -1||keyCode == KEY_NUM2)
                    if (menuIndex <= 0)
                        menuIndex = (byte) (pauseMenu.length - 1);
                    else 
                        --menuIndex;
                else if (keyCode == -2||keyCode == KEY_NUM8)
                    if (menuIndex >= pauseMenu.length - 1)
                        menuIndex = 0;
                    else 
                        ++menuIndex;
                else if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5)
                    switch (menuIndex) {
                        case 0:
                            // Returns to the game without resetting the board.
                            currentScreen = SCREEN_GAME;
                            break;
                        case 1:
                             if(soundFlag==0) soundFlag=1;
                             else soundFlag=0;
                             saveSettings(soundFlag,difficulty,(byte)(currentLevel-1));
                               break;
                        case 2:
                            // The main menu opens with its cursor on the first row.
                            menuIndex = 0;
                            currentScreen = SCREEN_MAINMENU;
                            break;
                        default:
                            break;
                    }
                return;
             case SCREEN_SETTINGS:
                // Same up, down and select chain as the pause menu, wrapping over
                // optionsMenu.length.
                if (keyCode == -1||keyCode == KEY_NUM2)
                    if (menuIndex <= 0)
                        menuIndex = (byte) (optionsMenu.length - 1);
                    else --menuIndex;
                else if (keyCode == -2||keyCode == KEY_NUM8)
                    if (menuIndex >= optionsMenu.length - 1)
                        menuIndex = 0;
                    else ++menuIndex;
                else if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5) switch (menuIndex) {
                     case 0:
                        if(soundFlag==0) soundFlag=1;
                        else soundFlag=0;
                        saveSettings(soundFlag,difficulty,(byte)(currentLevel-1));
                                break;
                     case 1:
                                // Opens the delete confirmation with "yes" (row 0) selected.
                                currentScreen = SCREEN_DELETE_CONFIRM;
                                menuIndex = 0;
                                break;
                     case 2:
                                currentScreen = SCREEN_MAINMENU;
                                // Returns to the main menu with the cursor on row 2.
                                menuIndex = 2;
                                break;
                        }
             return;
       
              case SCREEN_NAME_INPUT:
                // Every key on this screen goes to the multi-tap handler, including the soft keys
                // that submit or clear.
                handleNumberKey(keyCode); 
               return; 
            case SCREEN_RECORD_VIEW:
               // Select returns to the main menu on row 1 and stops the sound. Clearing
               // hiscorePlayed lets the sound play on the next visit.
               if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5) {
                    currentScreen = SCREEN_MAINMENU;
                    menuIndex = 1;
                    SoundPlayer.stopSound();
                    hiscorePlayed = false;
                    return;
                } else if (keyCode == -7&&canReset) {
                    SoundPlayer.stopSound();
                    hiscorePlayed = false;
                    menuIndex = 0;
                    currentScreen = SCREEN_DELETE_CONFIRM;
                     return;
                }
                break;
            case SCREEN_DELETE_CONFIRM:
                // Row 0 deletes and reseeds the score store. Both rows then go back to the record
                // view, where the high-score sound plays again because the flag was cleared on the
                // way out.
                if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5)
                    switch (menuIndex) {
                        case 0:
                            resetRecords();
                            currentScreen = SCREEN_RECORD_VIEW;
                            break;
                        case 1:
                            currentScreen = SCREEN_RECORD_VIEW;
                            break;
                        default:
                            break;
                    }
                else if (keyCode == -1||keyCode == KEY_NUM2)
                    if (menuIndex>0){
                       --menuIndex;
                     return;
                    }
                    else {
                         menuIndex=1;
                         return;
                    }
                else if (keyCode == -2||keyCode == KEY_NUM8){
                    
                    if (menuIndex<1){
                        ++menuIndex;
                        return;
                    }
                    else {
                         menuIndex=0;
                         return;
                    }
                }
                 return;
             // Confirming the rules saves settings, which lowers the stored level by one. After
             // enough confirmations and sound toggles the level reaches -1, and the title then
             // goes straight to the menu.
             case SCREEN_RULES:
                  if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5) { 
                     saveSettings(soundFlag,difficulty,(byte)(currentLevel-1));
                     menuIndex = 0;
                     currentScreen = SCREEN_MAINMENU;
                }
                 return;
             // "Yes" (row 0) clears any earlier name and opens name entry. "No" returns to the
             // main menu without saving.
             case SCREEN_SAVE_SCORE: 
                 if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5)
                    switch (menuIndex) {
                        case 0:
                            menuIndex = 0;
                            nameInput = "";
                            currentScreen = SCREEN_NAME_INPUT;
                            break;
                        case 1:
                            menuIndex = 0;
                            currentScreen = SCREEN_MAINMENU;
                            break;
                        default:
                            break;
                    }
                else if (keyCode == -1||keyCode == KEY_NUM2)
                    if (menuIndex>0){
                       --menuIndex;
                     return;
                    }
                    else {
                         menuIndex=1;
                         return;
                    }
                else if (keyCode == -2||keyCode == KEY_NUM8){
                    
                    if (menuIndex<1){
                        ++menuIndex;
                        
                    }
                    else {
                         menuIndex=0;
                       
                    }
                }
                 return;
              // Select resumes play.
              case SCREEN_TRANSITION:
                    if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5) {
                        currentScreen = SCREEN_GAME;
                        return;
                    }
                        break;
          // Select returns to the main menu with the cursor on row 4.
          case SCREEN_AUTHORS:
                    if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5) {
                        menuIndex = 4;
                        currentScreen = SCREEN_MAINMENU;
                        return;
                    }
                        break;
                // Up and down turn pages within limits, and select resets pageIndex so the next
                // visit opens on page 0.
                case SCREEN_HELP:
                     if (keyCode == -1||keyCode == KEY_NUM2) {
                    if (pageIndex > 0)
                        --pageIndex;
                    return;
                }
                else if (keyCode == -2||keyCode == KEY_NUM8) {
                    // Down is allowed while pageIndex is below helpLines.length / (linesPerPage +
                    // 1) in integer division, which caps the last reachable page.
                    if (pageIndex < helpLines.length / (linesPerPage + 1))
                        ++pageIndex;
                    return;
                }
               else     if (keyCode == -6||keyCode == -5||keyCode == KEY_NUM5) {
                        pageIndex = 0;
                        currentScreen = SCREEN_MAINMENU;
                        menuIndex = 3;
                        return;
                    }
                        break;     
               // Key -7 pauses only during live play. Every other key, and -7 while the banner
               // shows or after a win or loss, goes to the board.
               case SCREEN_GAME:
                   if (keyCode == -7  && !GameBoard.showingLevel 
                                    && !GameBoard.lost && !GameBoard.won) {
                               menuIndex = 0;
                           currentScreen = SCREEN_PAUSE;
                              return;
                             }
                    else    gameBoard.handleKey(keyCode);
                return;
         }   
    }
    
    /**
     * Runs the frame loop for the life of the application: it steps the loader during the splash,
     * then repaints and waits. serviceRepaints blocks until paint finishes, so frames never
     * overlap. Any exception thrown here ends the loop and the thread, and repainting stops.
     */
    public final void run() {
        try {
            while (true) {
                if (currentScreen == SCREEN_SPLASH)  
                    loadResources();
                loopStart = System.currentTimeMillis();
                System.currentTimeMillis();
                
              
                loopEnd = System.currentTimeMillis();
                repaint ();
                serviceRepaints ();
                    // Both timestamps are taken back to back, so sleepTime is nearly always 0 and
                    // the loop waits 1 ms per frame.
                    sleepTime = loopEnd - loopStart;
                    // wait(0) would block until notified, so the wait is computed as 1 -
                    // sleepTime, which is at least 1 whenever sleepTime is below 1.
                    if (sleepTime < 1)
                    synchronized (this){
                        wait((1 - sleepTime));
                       }
                    else Thread.yield();
                   
                }
            } catch (Exception e) {
            
            System.out.println("App exception: " + e);
            e.printStackTrace();
        }
    }
    
    // loading or storing records and settings
 
    final void setStoreNames(String records, String settings){
        // The order matters: both stores must exist and be seeded before loadSettings reads
        // settings record 1, and ensureRecords loads the score arrays itself.
        this.recordStoreName=records;
        this.settingsStoreName=settings;
        ensureRecords();
        ensureSettings();
        loadSettings();
    }
    

    /**
     * Deletes the whole score store and calls ensureRecords, which recreates it with the five
     * defaults and reloads the arrays. If the delete throws, the error is printed and the arrays
     * keep their old values.
     */
    public final void resetRecords(){
       
        try {
             RecordStore.deleteRecordStore(recordStoreName);
             ensureRecords();
             return;
              
        }catch (Exception e) {
        System.out.println("error in reset"+e);
        }
    }
    /**
     * Opens the store, creating it if absent. If it holds fewer than numberOfRecords records, all
     * five defaults are appended as "name;level;score". The finally block loads the arrays even
     * when opening fails.
     */
    public final void ensureRecords() {
        
         try {
            recordStore = RecordStore.openRecordStore(recordStoreName,true);
             if (recordStore.getNumRecords() < numberOfRecords) {
                for (int i = 0; i < numberOfRecords; i++) {
                     recordStore.addRecord((defaultNames[i] + ";" + defaultLevels[i] +";" + defaultScores[i]).getBytes(), 0, (defaultNames[i] + ";" + defaultLevels[i] +";" + defaultScores[i]).getBytes().length);

                } 
             }
          recordStore.closeRecordStore();
         }
         catch (Exception e1) {
        System.out.println("error in load records"+e1);
               }
        finally{
            loadRecords();
        }
      
    }
    // each record is "name;level;score"
    public final void loadRecords() {
        // Record ids start at 1, so entry i is record i + 1. The first ";" ends the name, the
        // second ends the level, and the rest is the score: "-----;0;0" gives "-----", "0" and
        // "0". If a record is missing or lacks a ";", the exception stops parsing, and later
        // entries keep their previous values.
        String[] data = new String[numberOfRecords];
         try {
            recordStore = RecordStore.openRecordStore(recordStoreName,true);
             for (int i = 0; i < numberOfRecords; ++i) {
                data[i] = new String(recordStore.getRecord(i + 1));
                int end = data[i].indexOf(";");
                recordNames[i] = data[i].substring(0, end);
                data[i] = data[i].substring(end + 1, data[i].length());
                end = data[i].indexOf(";");
               recordLevels[i]= data[i].substring(0, end);
                 data[i] = data[i].substring(end + 1, data[i].length());
                recordScores[i]= data[i];
                
            }
         
         recordStore.closeRecordStore();
            
         }
          catch (Exception e)   {
          System.out.println("error in database opening");
           }
        

    }

    /**
     * Seeds record 1 with "0:0:3" when the store is empty: sound on, difficulty 0, level 3.
     */
    public final void ensureSettings() {
        try {
            settings = RecordStore.openRecordStore(settingsStoreName, true);
            if (settings.getNumRecords() <1) 
                settings.addRecord("0:0:3".getBytes(), 0, "0:0:3".getBytes().length);
            settings.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("error in load settings");
        }
      
    }
 
    // settings record is "sound:difficulty:level"
    public final void loadSettings() {
       // Each field but the last is read as one character, two positions apart. For "1:0:-1", the
       // first loop reads sound 1 and cuts str to "0:-1", and the second reads difficulty 0 and
       // parses "-1" as the level. The loops run once because the first ":" sits at index 1.
       try    {
            settings = RecordStore.openRecordStore(settingsStoreName, true);
            String str = new String(settings.getRecord(1));
            for (int q = 0; q < str.indexOf(":"); ++q) {
                soundFlag = (byte) Integer.parseInt(str.substring(0, 1));
                str = str.substring(q + 2, str.length());
            }
            for (int q = 0; q < str.indexOf(":"); ++q) {
                difficulty = (byte) Integer.parseInt(str.substring(0, 1));
                currentLevel = (byte) Integer.parseInt(str.substring(q + 2, str.length()));
            }
            settings.closeRecordStore();
            
        } catch (Exception e) {
          System.out.println("error in load settings");
        }
        
    }

    /**
     * Overwrites settings record 1, which ensureSettings must already have created, and then
     * reloads so the static fields match what was stored. For example, a currentLevel of -1 is
     * passed as -2, clamped back to -1 and reloaded as -1.
     */
    public final void saveSettings(byte music, byte mode, byte levels) {
         try {
            settings = RecordStore.openRecordStore(settingsStoreName, true);
            // The record is written as "sound:difficulty:level"; callers pass currentLevel - 1 as
            // the level, so every save lowers the stored level by one, down to -1, so that the
            // byte never wraps back to a positive count.
            if (levels < -1) levels = -1;
            settings.setRecord(1, ( Integer.toString(music) + ":" + Integer.toString(mode)+ ":" + Integer.toString(levels) ).getBytes(), 0,
                    ( Integer.toString(music) + ":" + Integer.toString(mode)+ ":" + Integer.toString(levels) ).getBytes().length);
            settings.closeRecordStore();
        } catch (Exception e) {
             System.out.println("error in load settings");
             }
         
         loadSettings();
    }

 

    public final void saveRecord(String tmpName, int level, int score) {
       
         // Pads the name with spaces to five characters.
         for (int i = tmpName.length(); i < 5; ++i) tmpName = tmpName + " ";
        byte result = -1;
       // Reloads the arrays so the comparison and the shift below use the stored table.
       loadRecords();
       try    {
              recordStore = RecordStore.openRecordStore(this.recordStoreName,true);
                // Finds the first entry whose score is not above the new one, so a tie is placed
                // above the existing score. If the new score is lower than all five, result stays
                // -1 and nothing is written.
                for (int i = 0; i < numberOfRecords; ++i) {
                if (score<Integer.valueOf(recordScores[i]).intValue()) {
                    continue; }
                    else {   
                    result=(byte)i;
                    break;}
                   
                }
                // insert only when the score beats an entry, shifting the lower ones down
                if (result >= 0) {
                // Shifts entries down from the insert point and drops the last. For example, with
                // scores 500, 300, 200, 0, 0 and a new 300, result is 1: records 3 to 5 receive
                // the old 300, 200 and 0, and record 2 receives the new entry. The arrays are not
                // reloaded during the loop, so each write copies the value from before the insert.
                for (int i = result + 1; i < numberOfRecords; ++i) {
                   recordStore.setRecord(i + 1, (recordNames[i - 1] + ";" + recordLevels[i - 1] +";" + recordScores[i - 1]).getBytes(), 0, (recordNames[i - 1] + ";" + recordLevels[i - 1] +";" + recordScores[i - 1]).getBytes().length);
                }
                recordStore.setRecord(result + 1, (tmpName + ";" +   new Integer(level).toString()+";"+new Integer(score).toString()).getBytes(), 0,(tmpName + ";" +   new Integer(level).toString()+";"+ new Integer(score).toString()).getBytes().length);
                }
                recordStore.closeRecordStore();
              // Reloads after the write. The finally block reloads again, so the arrays are
              // refreshed even when the save throws.
              loadRecords();
            
           }
          catch(Exception e)   {
              
             System.out.println("Errror in save records"+e);  
               
           }
      
       finally{  loadRecords(); }
       
    }

}

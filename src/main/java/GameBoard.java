/*
 * Runs one board of an isometric cube-dropping puzzle: a grid of tile sprites in layers, a feed
 * queue of four tiles, twenty level tables, and the per-frame update, drawing and key handling.
 * handleKey turns an OK press into a held tile taken from the queue head and sets phase 1.
 * drawBoard then calls dropHeldTile, which slides the tile, resolves the landing and calls
 * refillQueue to refill the queue and switch the feed side. mergeAt marks matched tiles with state
 * 3, and updateTiles removes them, adds score and lets stacks settle. An emptied floor makes
 * checkBoardFull start the banner, after which drawHud loads the next table.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameBoard {
	// Игровое поле
    //  \/ Главные CONST

    static int boardRows   = 6;                //число строчек 
    static int boardCols   = 6;                //число колонок
    /**
     * pushStack sets lost once a push leaves a tile on layer stackDepth-1. With 5 layers, a stack
     * of four tiles is allowed, and the push that raises the fourth tile to layer 4 ends the game.
     */
    static int stackDepth   = 5;                  //слои    

    Backdrop layout;                     //фон кубиков
    /**
     * Indexed [layer][row][col]. Layer 0 is the floor that drops, mergeAt, markAdjacent and
     * checkBoardFull work on. Higher layers hold stacked tiles that pushStack raises and
     * settleColumn lowers. Each Sprite built with four arguments gets the same three indexes it is
     * stored under. updatePosition is called whenever a stored tile changes layer, so its screen
     * position follows.
     */
    Sprite[][][] grid;                  //игровое поле в массиве

    // TYPES ----RED-BLUE-CYAN-PINK-YELLOW---------------------
    //         1     2     3     4     5
    Sprite heldTile;                        //текущий удерживающийся кубик

    /**
     * Holds Sprite objects. Element 0 is the tile to be fed next and is drawn at the cursor; the
     * others are drawn by drawQueue as a preview. handleKey removes element 0, and refillQueue
     * appends at the end until there are four.
     */
    Vector    queue   = new Vector(); //очередь кубиков
    /**
     * Kept equal to queue.size() by hand: every addElement in refillQueue increments it and the
     * removeElementAt in handleKey decrements it, so the two must always change together.
     */
    int queueSize;                      //размер очереди кубиков
    /**
     * Counts OK presses that pass handleKey's guard, including presses whose entry cell is
     * occupied. refillQueue compares it with a random threshold to deal bombs, and then resets it
     * to 0.
     */
    int moveCount;                      //счетчик ходов
    /**
     * Index along the feed edge, from 0 to boardCols-1. refillQueue puts it back to 0 each time
     * the feed side flips.
     */
    int cursor;                         //позиция курсора
    /**
     * A copy of the type of queue element 0, refreshed only at the end of refillQueue. Between
     * handleKey's removal and the next refill it still names the tile already taken, but
     * drawCursorTile is not called during phase 1, so that value is not drawn.
     */
    int nextType;                       //тип след
    /**
     * Only resetGame and refillQueue assign it, so it is always 0 or 1 and alternates after each
     * completed drop. Side 0 feeds along the third grid index from 0 upward; side 1 feeds along
     * the second index from boardRows-1 downward.
     */
    int direction;                      //сторона подачи кубиков: 0 или 1
    /**
     * In phase 1, drawBoard calls dropHeldTile on every frame until the landing is resolved and
     * phase returns to 0. handleKey only starts a drop in phase 0.
     */
    int phase;                          //фаза: 0 прицел, 1 падение
    /**
     * These flags are static, so their values outlive any one board, and resetGame must clear each
     * of them at the start of a round.
     */
    static int     score;       //очки
    static boolean lost;        //проигрыш
    /**
     * Raised by a finished drop, a push or a settle. drawBoard then calls mergeAt, which clears it
     * after one pass, and handleKey refuses a new drop while it is set.
     */
    static boolean needsMatchCheck; //нужна проверка совпадений
    /**
     * While true, handleKey ignores cursor and drop keys. It is set when a drop lands against a
     * tile, when tiles start vanishing and when mergeAt finds a match. It is cleared by pushStack,
     * by a vanish finishing, and by a booster that removes itself at the edge.
     */
    static boolean animating;   //идёт анимация, ввод заблокирован
    /**
     * updateTiles skips checkBoardFull while this is set. Otherwise an empty board during the
     * banner would reset levelTimer every frame, and drawHud's count would never reach 20.
     */
    static boolean showingLevel;   //показ номера этапа
    static boolean won;            //победа
    /**
     * 0 after resetGame. drawHud raises it by one at the end of each banner and only while it is
     * below 20, so play happens on levels 1 to 20.
     */
    static int     level;          //уровень (0-20)
    /**
     * Counts the frames the banner has been drawn. drawHud ends the banner when this reaches 20.
     */
    int    levelTimer;      //таймер показа этапа
    /**
     * lastRow and lastCol name the cell that drawBoard passes to mergeAt. dropHeldTile and
     * settleColumn write them, and drawBoard orders the pair by feed side.
     */
    int lastRow = 0;              //последний закрепленный кубик
    int lastCol;                  //последний столбец
    boolean overflowWarned = false;

    int blinkTick = 0;           //таймер для моргания "Проигрыш"/"Победа"

    int hintPending;

    //  лЕвЕл
    //"Этап №+1" появляется в начале уровня

    private static Random random = new Random();

    /**
     * Builds only the backdrop, passing this board to it. grid stays null until resetGame or
     * loadLevel allocates it, so one of them must run before drawBoard or handleKey touch the
     * grid.
     */
    GameBoard()
    {
        layout = new Backdrop(this);
    }

    /**
     * Returns every field a round depends on to its start value: an empty grid, a fresh queue that
     * is then dealt four tiles, score 0, and level 0 with the banner up, so the first completed
     * banner loads level 1.
     */
    final void resetGame() //новая игра
    {
        queue = new Vector();
        layout.initPositions();
        // The old grid is released before the gc requests, so its sprites can be reclaimed before
        // the new array is allocated.
        grid = null;
        Runtime.getRuntime().gc();
        System.gc();
        cursor = 0;
        lost = false;
        won = false;
        needsMatchCheck = false;
        showingLevel = true;
        levelTimer = 0;
        score = 0;
        level = 0;
        animating = false;
        // An empty grid is needed here because drawBoard and updateTiles index it during the
        // opening banner, before loadLevel(1) replaces it.
        grid = new Sprite[stackDepth][boardRows][boardCols];
        // Zeroed together with the new Vector, so refillQueue deals four fresh tiles.
        queueSize = 0;
        moveCount = 0;
        // Set to 1 so the refillQueue call below flips it to 0; every round therefore starts
        // feeding from side 0.
        direction = 1;
        refillQueue();
    }

    /**
     * Replaces the grid with a fresh empty one and fills it from the table for nlevel; a number
     * outside 1 to 20 leaves it empty. Every tile placed on layer 1 or 2 stands on a tile in the
     * layer below, so no stack starts with a gap. Each table uses only the colour types
     * refillQueue deals at that level: 1 to 3 up to level 4, 1 to 4 for levels 5 to 9, 2 to 5 for
     * levels 10 to 14, and 1 to 5 from level 15.
     */
    final void loadLevel(int nlevel) //загрузчик
    {
        grid       = null;
        Runtime.getRuntime().gc();
        System.gc();
        // Allocated empty before the table writes, so any cell the table does not name stays null.
        grid = new Sprite[stackDepth][boardRows][boardCols];

        // Levels 1 to 9 place tiles on layer 0 only.
        if(nlevel == 1) //1
        {
        		grid[0][0][1] = new Sprite(0,0,1,2);// load statrup props
        		grid[0][2][3] = new Sprite(0,2,3,1);
        		grid[0][3][0] = new Sprite(0,3,0,3);
              grid[0][5][5] = new Sprite(0,5,5,3);
        } else if(nlevel == 2) // 2
        {
        		grid[0][1][1] = new Sprite(0,1,1,2);
        		grid[0][2][3] = new Sprite(0,2,3,3); 
        		grid[0][4][1] = new Sprite(0,4,1,1); 
        		grid[0][4][2] = new Sprite(0,4,2,3); 
        		grid[0][2][0] = new Sprite(0,2,0,1); 
        } else if(nlevel == 3) // 3
        {
        		grid[0][2][1] = new Sprite(0,2,1,1); 
        		grid[0][3][3] = new Sprite(0,3,3,2); 
        		grid[0][4][4] = new Sprite(0,4,4,3); 
        		grid[0][1][5] = new Sprite(0,1,5,1); 
        		grid[0][2][5] = new Sprite(0,2,5,2); 
        		grid[0][3][0] = new Sprite(0,3,0,2); 
        } else if(nlevel == 4) // 4
        {
        		grid[0][0][3] = new Sprite(0,0,3,2); 
        		grid[0][1][1] = new Sprite(0,1,1,3); 
        		grid[0][2][3] = new Sprite(0,2,3,3); 
        		grid[0][3][3] = new Sprite(0,3,3,1); 
        		grid[0][4][1] = new Sprite(0,4,1,1); 
        		grid[0][5][5] = new Sprite(0,5,5,2); 
        		
        		grid[0][4][3] = new Sprite(0,4,3,2); 
        		
        } else if(nlevel == 5) // 5
        {
        		grid[0][0][5] = new Sprite(0,0,5,2); 
        		grid[0][1][5] = new Sprite(0,1,5,2); 
        		grid[0][0][3] = new Sprite(0,0,3,3); 
        			grid[0][1][2] = new Sprite(0,1,2,1); 
        			grid[0][2][5] = new Sprite(0,2,5,1); 
        				grid[0][3][5] = new Sprite(0,3,5,2); 
        			grid[0][4][2] = new Sprite(0,4,2,4); 
        				grid[0][5][5] = new Sprite(0,5,5,2); 
        } else if(nlevel == 6) // 6
        {
        		// Uses the same cells as level 5, except that [4][5] replaces [3][5], and [1][5]
        		// has type 4 instead of 2.
        		grid[0][0][5] = new Sprite(0,0,5,2); 
        		grid[0][1][5] = new Sprite(0,1,5,4); 
        		grid[0][0][3] = new Sprite(0,0,3,3); 
        			grid[0][1][2] = new Sprite(0,1,2,1); 
        			grid[0][2][5] = new Sprite(0,2,5,1); 
        				grid[0][4][5] = new Sprite(0,4,5,2); 
        			grid[0][4][2] = new Sprite(0,4,2,4); 
        				grid[0][5][5] = new Sprite(0,5,5,2); 
        } else if(nlevel == 7) // 7
        {
        		grid[0][1][2] = new Sprite(0,1,2,2); 
        		
        		 grid[0][2][1] = new Sprite(0,2,1,4); 
        		 grid[0][2][2] = new Sprite(0,2,2,3); 
        		   grid[0][2][3] = new Sprite(0,2,3,1); 
        		   
        		   grid[0][3][1] = new Sprite(0,3,1,1); 
        		   grid[0][3][3] = new Sprite(0,3,3,2); 
        		   
        		   grid[0][4][1] = new Sprite(0,4,1,4); 
        		   grid[0][4][2] = new Sprite(0,4,2,2); 
        		   grid[0][4][3] = new Sprite(0,4,3,2); 
                   
        } else if(nlevel == 8) // 8
        {
        		
        		grid[0][0][0] = new Sprite(0,0,0,1); 
        		
        		grid[0][1][2] = new Sprite(0,1,2,4); 
        		grid[0][1][4] = new Sprite(0,1,4,3);
        		
        		
        		grid[0][2][1] = new Sprite(0,2,1,4);
        		grid[0][2][3] = new Sprite(0,2,3,1);
        		
        		grid[0][3][2] = new Sprite(0,3,2,3);
        		grid[0][3][4] = new Sprite(0,3,4,4);
        		
        		grid[0][4][1] = new Sprite(0,4,1,2);
        		grid[0][4][3] = new Sprite(0,4,3,4);
        		
        		grid[0][5][4] = new Sprite(0,5,4,2);
        		
                    
        } else if(nlevel == 9) // 9
        {
        		grid[0][1][1] = new Sprite(0,1,1,1); 
        		grid[0][1][2] = new Sprite(0,1,2,2); 
        		grid[0][1][3] = new Sprite(0,1,3,3); 
        		grid[0][1][4] = new Sprite(0,1,4,4); 
        			
        			grid[0][2][4] = new Sprite(0,2,4,1); 
        			grid[0][3][4] = new Sprite(0,3,4,2); 
        			grid[0][4][4] = new Sprite(0,4,4,3); 
        			
        				grid[0][4][1] = new Sprite(0,4,1,4); 
        				grid[0][4][2] = new Sprite(0,4,2,1); 
        				grid[0][4][3] = new Sprite(0,4,3,2);
        				
        		 grid[0][3][1] = new Sprite(0,3,1,3); 		
        				
        } else if(nlevel == 10) // 10
        {
        		// First table with layer-1 tiles. Levels 10 to 14 reuse the layer-0 cells of
        		// levels 5 to 9 (10 with 5, 11 with 6, 12 with 7, 13 with 8, 14 with 9), with some
        		// colours changed and extra tiles stacked on layer 1.
        		grid[0][0][5] = new Sprite(0,0,5,2); 
        		grid[1][0][5] = new Sprite(1,0,5,5); 
        		grid[0][1][5] = new Sprite(0,1,5,2); 
        		grid[0][0][3] = new Sprite(0,0,3,3); 
        			grid[0][1][2] = new Sprite(0,1,2,5); 
        			grid[1][1][2] = new Sprite(1,1,2,2); 
        			grid[0][2][5] = new Sprite(0,2,5,5); 
        				grid[0][3][5] = new Sprite(0,3,5,2); 
        			grid[0][4][2] = new Sprite(0,4,2,4); 
        				grid[0][5][5] = new Sprite(0,5,5,2); 
        } else if(nlevel == 11) // 11
        {
        		grid[0][0][5] = new Sprite(0,0,5,2); 
        		grid[1][0][5] = new Sprite(1,0,5,3); 
        		grid[0][1][5] = new Sprite(0,1,5,4); 
        		grid[0][0][3] = new Sprite(0,0,3,3); 
        		grid[1][0][3] = new Sprite(1,0,3,2); 
        			grid[0][1][2] = new Sprite(0,1,2,5); 
        			grid[0][2][5] = new Sprite(0,2,5,5); 
        			grid[1][2][5] = new Sprite(1,2,5,4); 
        				grid[0][4][5] = new Sprite(0,4,5,2); 
        			grid[0][4][2] = new Sprite(0,4,2,4); 
        			grid[1][4][2] = new Sprite(1,4,2,5); 
        				grid[0][5][5] = new Sprite(0,5,5,2);        				
        } else if(nlevel == 12) // 12
        {
        	 		grid[0][1][2] = new Sprite(0,1,2,2); 
                    grid[1][1][2] = new Sprite(1,1,2,5); 
                    
                    grid[0][2][1] = new Sprite(0,2,1,4); 
                    grid[1][2][1] = new Sprite(1,2,1,3);
                    
                    grid[0][2][2] = new Sprite(0,2,2,3); 
                    grid[1][2][2] = new Sprite(1,2,2,4);
                    
                    grid[0][2][3] = new Sprite(0,2,3,5); 
                    grid[1][2][3] = new Sprite(1,2,3,2);
                    
                    grid[0][3][1] = new Sprite(0,3,1,5);  
                    grid[1][3][1] = new Sprite(1,3,1,3); 
                    
                    grid[0][3][3] = new Sprite(0,3,3,2);
                    
                    grid[0][4][1] = new Sprite(0,4,1,4);
                    grid[0][4][2] = new Sprite(0,4,2,2);
                    grid[0][4][3] = new Sprite(0,4,3,2);
                    
        } else if(nlevel == 13) // 13
        {
           grid[0][0][0] = new Sprite(0,0,0,5);
           grid[1][0][0] = new Sprite(1,0,0,2);
           grid[0][1][2] = new Sprite(0,1,2,4); 
    		      grid[1][1][2] = new Sprite(1,1,2,3); 
    		   grid[0][1][4] = new Sprite(0,1,4,3); 
    		      grid[1][1][4] = new Sprite(1,1,4,4); 
    		   
    		   grid[0][2][1] = new Sprite(0,2,1,4); 
    		      grid[1][2][1] = new Sprite(1,2,1,5); 
    		   grid[0][2][3] = new Sprite(0,2,3,5);
    		      grid[1][2][3] = new Sprite(1,2,3,2); 
    		   grid[0][3][2] = new Sprite(0,3,2,3); 
    		      grid[1][3][2] = new Sprite(1,3,2,2); 
    		   grid[0][3][4] = new Sprite(0,3,4,4); 
    		   
    		 grid[0][4][1] = new Sprite(0,4,1,2); 
    		   grid[0][4][3] = new Sprite(0,4,3,4); 
    		 
    		   grid[0][5][4] = new Sprite(0,5,4,2);
                    
        } else if(nlevel == 14) // 14
        {
        							// Layer 0 uses the same eleven cells as level 9. From here
        							// through level 19 the layer-0 and layer-1 tiles stay
        							// identical, and only the layer-2 tiles differ.
        							grid[0][1][1] = new Sprite(0,1,1,5); 
        								grid[1][1][1] = new Sprite(1,1,1,4); 
        							grid[0][1][2] = new Sprite(0,1,2,2); 
        								grid[1][1][2] = new Sprite(1,1,2,3); 
        							grid[0][1][3] = new Sprite(0,1,3,3); 
        								grid[1][1][3] = new Sprite(1,1,3,4); 
        							grid[0][1][4] = new Sprite(0,1,4,4); 
        								grid[1][1][4] = new Sprite(1,1,4,5); 
        							
        							grid[0][2][4] = new Sprite(0,2,4,5); 
        								grid[1][2][4] = new Sprite(1,2,4,3);
        								
        							grid[0][3][4] = new Sprite(0,3,4,2);
        								grid[1][3][4] = new Sprite(1,3,4,3);
        								
        							grid[0][4][4] = new Sprite(0,4,4,3);
        								grid[1][4][4] = new Sprite(1,4,4,4);
        							
        				grid[0][4][1] = new Sprite(0,4,1,4);
                        grid[0][4][2] = new Sprite(0,4,2,5);
                        grid[0][4][3] = new Sprite(0,4,3,2);
                        
                 grid[0][3][1] = new Sprite(0,3,1,3);
                    
        } else if(nlevel == 15) // 15
        {
        							// Level 14 plus one layer-2 tile at row 1, column 1, the first
        							// use of layer 2.
        							grid[0][1][1] = new Sprite(0,1,1,5); 
        								grid[1][1][1] = new Sprite(1,1,1,4); 
        								grid[2][1][1] = new Sprite(2,1,1,1); 
        							grid[0][1][2] = new Sprite(0,1,2,2); 
        								grid[1][1][2] = new Sprite(1,1,2,3); 
        							grid[0][1][3] = new Sprite(0,1,3,3); 
        								grid[1][1][3] = new Sprite(1,1,3,4); 
        							grid[0][1][4] = new Sprite(0,1,4,4); 
        								grid[1][1][4] = new Sprite(1,1,4,5); 
        							
        							grid[0][2][4] = new Sprite(0,2,4,5); 
        								grid[1][2][4] = new Sprite(1,2,4,3);
        								
        							grid[0][3][4] = new Sprite(0,3,4,2);
        								grid[1][3][4] = new Sprite(1,3,4,3);
        								
        							grid[0][4][4] = new Sprite(0,4,4,3);
        								grid[1][4][4] = new Sprite(1,4,4,4);
        							
        				grid[0][4][1] = new Sprite(0,4,1,4);
                        grid[0][4][2] = new Sprite(0,4,2,5);
                        grid[0][4][3] = new Sprite(0,4,3,2);
                        
                 grid[0][3][1] = new Sprite(0,3,1,3);
        } else if(nlevel == 16) // 16
        {
        							// Level 14 plus layer-2 tiles at [1][1] and [2][4].
        							grid[0][1][1] = new Sprite(0,1,1,5); 
        								grid[1][1][1] = new Sprite(1,1,1,4); 
        								grid[2][1][1] = new Sprite(2,1,1,3); 
        							grid[0][1][2] = new Sprite(0,1,2,2); 
        								grid[1][1][2] = new Sprite(1,1,2,3); 
        							grid[0][1][3] = new Sprite(0,1,3,3); 
        								grid[1][1][3] = new Sprite(1,1,3,4); 
        							grid[0][1][4] = new Sprite(0,1,4,4); 
        								grid[1][1][4] = new Sprite(1,1,4,5); 
        							
        							grid[0][2][4] = new Sprite(0,2,4,5); 
        								grid[1][2][4] = new Sprite(1,2,4,3);
        								grid[2][2][4] = new Sprite(2,2,4,2); 
        							
        							grid[0][3][4] = new Sprite(0,3,4,2);
        								grid[1][3][4] = new Sprite(1,3,4,3);
        								
        							grid[0][4][4] = new Sprite(0,4,4,3);
        								grid[1][4][4] = new Sprite(1,4,4,4);
        							
        				grid[0][4][1] = new Sprite(0,4,1,4);
                        grid[0][4][2] = new Sprite(0,4,2,5);
                        grid[0][4][3] = new Sprite(0,4,3,2);
                        
                 grid[0][3][1] = new Sprite(0,3,1,3);
        } else if(nlevel == 17) // 17
        {
        							// Level 14 plus layer-2 tiles along row 1, at columns 2 to 4.
        							grid[0][1][1] = new Sprite(0,1,1,5); 
        								grid[1][1][1] = new Sprite(1,1,1,4); 
        							grid[0][1][2] = new Sprite(0,1,2,2); 
        								grid[1][1][2] = new Sprite(1,1,2,3); 
        								grid[2][1][2] = new Sprite(2,1,2,1); 
        							grid[0][1][3] = new Sprite(0,1,3,3); 
        								grid[1][1][3] = new Sprite(1,1,3,4); 
        								grid[2][1][3] = new Sprite(2,1,3,2); 
        							grid[0][1][4] = new Sprite(0,1,4,4); 
        								grid[1][1][4] = new Sprite(1,1,4,5); 
        								grid[2][1][4] = new Sprite(2,1,4,3); 
        							
        				grid[0][2][4] = new Sprite(0,2,4,5); 
        					grid[1][2][4] = new Sprite(1,2,4,3);
        						
                        grid[0][3][4] = new Sprite(0,3,4,2);
                        	grid[1][3][4] = new Sprite(1,3,4,3);
        				grid[0][4][4] = new Sprite(0,4,4,3);
        					grid[1][4][4] = new Sprite(1,4,4,4);
                        
        							 grid[0][4][1] = new Sprite(0,4,1,4);
        							 grid[0][4][2] = new Sprite(0,4,2,5);
        							 grid[0][4][3] = new Sprite(0,4,3,2);
                                 
                                     grid[0][3][1] = new Sprite(0,3,1,3);
        } else if(nlevel == 18) // 18
        {
        							// Level 14 plus layer-2 tiles down column 4, at rows 1 to 4.
        							grid[0][1][1] = new Sprite(0,1,1,5); 
        								grid[1][1][1] = new Sprite(1,1,1,4); 
        							grid[0][1][2] = new Sprite(0,1,2,2); 
        								grid[1][1][2] = new Sprite(1,1,2,3);  
        							grid[0][1][3] = new Sprite(0,1,3,3); 
        								grid[1][1][3] = new Sprite(1,1,3,4); 
        							grid[0][1][4] = new Sprite(0,1,4,4); 
        								grid[1][1][4] = new Sprite(1,1,4,5);
        									grid[2][1][4] = new Sprite(2,1,4,4); 
        							
        				grid[0][2][4] = new Sprite(0,2,4,5); 
        					grid[1][2][4] = new Sprite(1,2,4,3);
        						grid[2][2][4] = new Sprite(2,2,4,5);
        						
                        grid[0][3][4] = new Sprite(0,3,4,2);
                        	grid[1][3][4] = new Sprite(1,3,4,3);
                        		grid[2][3][4] = new Sprite(2,3,4,2);
        				grid[0][4][4] = new Sprite(0,4,4,3);
        					grid[1][4][4] = new Sprite(1,4,4,4);
        						grid[2][4][4] = new Sprite(2,4,4,3);
                        
        							 grid[0][4][1] = new Sprite(0,4,1,4);
        							 grid[0][4][2] = new Sprite(0,4,2,5);
        							 grid[0][4][3] = new Sprite(0,4,3,2);
                                 
                                     grid[0][3][1] = new Sprite(0,3,1,3);
        } else if(nlevel == 19) //19
        {
        							// Level 14 plus six layer-2 tiles: row 1 at columns 1 to 4,
        							// and column 4 at rows 2 and 3.
        							grid[0][1][1] = new Sprite(0,1,1,5); 
        								grid[1][1][1] = new Sprite(1,1,1,4); 
        								grid[2][1][1] = new Sprite(2,1,1,1);
        							grid[0][1][2] = new Sprite(0,1,2,2); 
        								grid[1][1][2] = new Sprite(1,1,2,3);
        								grid[2][1][2] = new Sprite(2,1,2,2);
        							grid[0][1][3] = new Sprite(0,1,3,3); 
        								grid[1][1][3] = new Sprite(1,1,3,4);
        								grid[2][1][3] = new Sprite(2,1,3,5);
        							grid[0][1][4] = new Sprite(0,1,4,4); 
        								grid[1][1][4] = new Sprite(1,1,4,5);
        								grid[2][1][4] = new Sprite(2,1,4,1);
        							
        				grid[0][2][4] = new Sprite(0,2,4,5); 
        					grid[1][2][4] = new Sprite(1,2,4,3);
        						grid[2][2][4] = new Sprite(2,2,4,2);
        						
                        grid[0][3][4] = new Sprite(0,3,4,2);
                        	grid[1][3][4] = new Sprite(1,3,4,3);
                        		grid[2][3][4] = new Sprite(2,3,4,4);
        				grid[0][4][4] = new Sprite(0,4,4,3);
        					grid[1][4][4] = new Sprite(1,4,4,4);
        						
        							 grid[0][4][1] = new Sprite(0,4,1,4);
        							 grid[0][4][2] = new Sprite(0,4,2,5);
        							 grid[0][4][3] = new Sprite(0,4,3,2);
                                 
                                     grid[0][3][1] = new Sprite(0,3,1,3);
        } else if(nlevel == 20) //20
        {
        									// Occupies the same cells on every layer as level 19,
        									// but with different colours in many of them,
        									// including several type-1 tiles.
        									grid[0][1][1] = new Sprite(0,1,1,1); 
        										grid[1][1][1] = new Sprite(1,1,1,4); 
        										grid[2][1][1] = new Sprite(2,1,1,1);
        									grid[0][1][2] = new Sprite(0,1,2,2); 
        										grid[1][1][2] = new Sprite(1,1,2,1);
        										grid[2][1][2] = new Sprite(2,1,2,2);
        									grid[0][1][3] = new Sprite(0,1,3,3); 
        										grid[1][1][3] = new Sprite(1,1,3,5);
        										grid[2][1][3] = new Sprite(2,1,3,3);
        									grid[0][1][4] = new Sprite(0,1,4,5); 
        										grid[1][1][4] = new Sprite(1,1,4,1);
        										grid[2][1][4] = new Sprite(2,1,4,4);
        									
        				grid[0][2][4] = new Sprite(0,2,4,2); 
        					grid[1][2][4] = new Sprite(1,2,4,3);
        						grid[2][2][4] = new Sprite(2,2,4,5);
        						
                        grid[0][3][4] = new Sprite(0,3,4,1);
                        	grid[1][3][4] = new Sprite(1,3,4,3);
                        		grid[2][3][4] = new Sprite(2,3,4,1);
        				grid[0][4][4] = new Sprite(0,4,4,3);
        					grid[1][4][4] = new Sprite(1,4,4,4);
        						
        							 grid[0][4][1] = new Sprite(0,4,1,4);
        							 grid[0][4][2] = new Sprite(0,4,2,5);
        							 grid[0][4][3] = new Sprite(0,4,3,2);
                                 
                                     grid[0][3][1] = new Sprite(0,3,1,3);
        }
    }

    /**
     * Flips the feed side, puts the cursor back at 0, tops the queue up to four tiles, and copies
     * the head's type into nextType. Once moveCount reaches a threshold rolled afresh on each
     * call, the top-up is all bombs (type 8) and moveCount restarts. Otherwise each new tile is a
     * doubler (type 6) or converter (type 7) when the roll hits 3 or 6, and else a colour from the
     * range for the current level.
     */
    final void refillQueue() //добавитель
    {
        direction = (direction == 0) ? 1 : 0; //0→1 1→0
        cursor = 0;


        // The threshold is rolled on every call, so a bomb can come as early as move 18 and is
        // certain from move 24. At moveCount 20 the roll yields a bomb for 18, 19 or 20, which is
        // three of seven outcomes. After a drop three tiles remain, so one bomb is appended behind
        // them.
        if(moveCount >= randomRange(18,24))
        {
            while(queueSize < 4) { queue.addElement(new Sprite(8)); queueSize++; } // only bomb
            // Appending leaves the head unchanged, so nextType stays the type of the tile already
            // waiting.
            nextType = ((Sprite)queue.elementAt(0)).type;
            moveCount = 0;
            return;
        }

        // randomRange(0,7) has eight outcomes, so a doubler and a converter each come one time in
        // eight in this band. The wider rolls of the later bands make boosters rarer: one in ten,
        // eleven and thirteen.
        if(level < 5)           //с простыми кубиками
        {
            while(queueSize < 4)
            {
                int roll = randomRange(0,7);
                int st;
                if     (roll == 3) st = 6;
                else if(roll == 6) st = 7;
                else               st = randomRange(1,3);
                queue.addElement(new Sprite(st));
                queueSize++;
            }
        }
        else if(level >= 5 && level < 10)   //с 4
        {
            while(queueSize < 4)
            {
                int roll = randomRange(0,9);
                int st;
                if     (roll == 3) st = 6;
                else if(roll == 6) st = 7;
                else               st = randomRange(1,4);
                queue.addElement(new Sprite(st));
                queueSize++;
            }
        }
        else if(level >= 10 && level < 15)  //с 5
        {
            while(queueSize < 4)
            {
                // Colours here run from 2 to 5, so type 1 is never dealt on levels 10 to 14.
                int roll = randomRange(0,10);
                int st;
                if     (roll == 3) st = 6;
                else if(roll == 6) st = 7;
                else               st = randomRange(2,5);
                queue.addElement(new Sprite(st));
                queueSize++;
            }
        }
        else if(level >= 15 && level <= 20) //все цвета
        {
            while(queueSize < 4)
            {
                // From level 15, all five colours can be dealt.
                int roll = randomRange(0,12);
                int st;
                if     (roll == 3) st = 6;
                else if(roll == 6) st = 7;
                else               st = randomRange(1,5);
                queue.addElement(new Sprite(st));
                queueSize++;
            }
        }
        // level never exceeds 20, because drawHud only raises it below 20. One of the four bands
        // therefore always fills the queue, and element 0 exists here.
        nextType = ((Sprite)queue.elementAt(0)).type;
    }

    
    /**
     * Slides heldTile along the line picked by col on the current feed side, then resolves the
     * landing in the same call. A colour tile either pushes the blocking stack up or waits for a
     * match check, a booster recolours itself or copies itself, and a bomb marks its neighbours.
     * Every resolved landing ends with phase 0 and refillQueue.
     */
    final void dropHeldTile(int col)    //тот самый дроппаватель:)
    {
        lastCol = col;
        if(direction == 0)
        {
            // Side 0 walks the third index upward from 0. The bound is boardCols because that
            // index runs over columns.
            for(int row = 0; row < boardCols; row++)
            {
                // Each empty cell receives the same heldTile reference and becomes lastRow, so for
                // a moment the tile is written into every free cell it passes. The copies are
                // erased once a blocker is met.
                if(grid[0][col][row] == null)
                {
                    // Screen position: 14 px right per step on either index, 7 px down per step of
                    // the second index and 7 px up per step of the third. For example, col 2 and
                    // row 3 give startX+70 and startY-21.
                    heldTile.x = layout.startX + row * 14 + col * 14;
                    heldTile.y = (layout.startY - 14) + col * 7 - row * 7;
                    grid[0][col][row] = heldTile;
                    lastRow = row;
                    System.gc();
                    // If the whole line is free, the loop ends with no blocker and phase still 1.
                    // On the next frame the call finds the tile itself at index 0, erases the
                    // copies below lastRow, and resolves the landing at the far end.
                    continue;
                }

                // Only cells before lastRow can hold copies, because the walk started at 0 and
                // every cell it passed was empty. The tile itself stays at lastRow.
                for(int y = 0; y < lastRow; y++)
                {
                    if(grid[0][col][y] != null)                    
                    grid[0][col][y] = null;                     //удаляем след падения
                    System.gc();                                //Garbage Collector
                }

                // Types below 6 are colours. Against a different colour, pushStack raises the
                // blocker's stack and puts a new tile of the dropped colour in the blocker's floor
                // cell, so the copy left in the cell before it is cleared. Against the same
                // colour, the tile stays where it stopped and only a match check is requested.
                if(heldTile.type < 6)
                {
                    if(grid[0][col][row] != null && heldTile.type != grid[0][col][row].type)    //кладём поверх другого цвета
                    {
                        animating = true;
                        pushStack(col, row, heldTile, grid[0][col][row]);
                        grid[0][col][row-1] = null;
                        lastRow = row;
                        needsMatchCheck = true;
                    } else
                    {
                        needsMatchCheck = true;
                    }
                } else if(heldTile.type == 6)     //удвоение
                {
                    // applyDoubler, applyConverter and markAdjacent take the cell in grid index
                    // order (second index, third index), which on side 0 is (col, lastRow).
                    animating = true;
                    applyDoubler(0, col, lastRow);
                } else if(heldTile.type == 7)     //бонус
                {
                    animating = true;
                    applyConverter(0, col, lastRow);
                } else if(heldTile.type == 8)                 //бомба
                {
                    animating = true;
                    markAdjacent(col, lastRow);
                }

                // The landing is resolved: back to aiming, and refillQueue flips the side and
                // deals the next tile.
                phase = 0;          //обнуляем фазу
                refillQueue();

                return;
            }

        } else if(direction == 1)
        {
            // Mirrors side 0, walking the second index down from boardRows-1. Copies are left in
            // the free cells passed, so here they lie above lastRow.
            for(int row = (boardRows-1); row >= 0; row--)
            {
                if(grid[0][row][col] == null)
                {
                    // The same screen formula as side 0, with the indexes in grid order.
                    heldTile.x = layout.startX + col * 14 + row * 14;
                    heldTile.y = (layout.startY - 14) + row * 7 - col * 7;
                    grid[0][row][col] = heldTile;
                    lastRow = row;
                    System.gc();
                    continue;
                }

                // Copies sit at indexes above lastRow, because this walk started at boardRows-1.
                for(int y = (boardRows-1); y > lastRow; y--)
                {
                    if(grid[0][y][col] != null)
                        grid[0][y][col] = null;
                    System.gc();
                }

                if(heldTile.type < 6)
                {
                    // The copy to clear is at row+1, the last cell the tile passed before meeting
                    // the blocker at row.
                    if(grid[0][row][col] != null && heldTile.type != grid[0][row][col].type)
                    {
                        animating = true;
                        pushStack(row, col, heldTile, grid[0][row][col]);
                        grid[0][row+1][col] = null;
                        lastRow = row;
                        needsMatchCheck = true;
                    } else
                    {
                        needsMatchCheck = true;    
                    }
                } else if(heldTile.type == 6)   
                {
                    animating = true;
                    // The resting cell is (lastRow, col), again in grid index order.
                    applyDoubler(1, lastRow, col);
                } else if(heldTile.type == 7)   
                {
                    animating = true;
                    applyConverter(1, lastRow, col);
                } else if(heldTile.type == 8)        
                {
                    animating = true;
                    markAdjacent(lastRow, col);
                }

                phase = 0;
                refillQueue();
                return;
            }
        }
    }


    /**
     * Makes room on floor cell (row, col). From the top layer down, each occupied layer is copied
     * one layer up with its layer and screen position updated, and then a new sprite of dropped's
     * type goes on layer 0. Walking downward means each tile moves up before the one below
     * overwrites its slot. For example, a stack on layers 0 and 1 ends on layers 1 and 2, with the
     * new tile on 0. A tile on layer stackDepth-1 afterwards calls onGameLost and sets lost.
     */
    final void pushStack(int row, int col, Sprite dropped, Sprite old) //сдвигаем стопку вверх
    {
        for(int z = stackDepth-1; z >= 0; z--)
        {
            if(grid[z][row][col] != null)
            {
                if(z==stackDepth)
                {
                    lost = true;
              if(!overflowWarned){CubesCanvas.instance.onGameLost();overflowWarned=true;}
                }else
                {
                    int above = z + 1;
                    // This loop always runs exactly once, for layer z+1. The tile's layer is raised
                    // to match so that updatePosition can place it one layer higher on screen.
                    for(int layer = above; layer < (z+2); layer++)
                    {
                        grid[layer][row][col] = grid[z][row][col];
                        grid[layer][row][col].layer++;
                        grid[layer][row][col].updatePosition(row, col);
                    }
                }
            }
        }
        grid[0][row][col] = new Sprite(0, row, col, dropped.type);

        // The held tile's type now lives in the new sprite, so this reference is dropped.
        heldTile = null;

        if(grid[stackDepth-1][row][col] != null)   
        {
            CubesCanvas.instance.onGameLost(); 
            lost = true;
        }

        // Clears the flag dropHeldTile raised before the call, so keys work again.
        animating = false;
    }



    /**
     * This lets the column at (row,col) fall by one layer into the first empty slot. It also
     * sets lastRow and lastCol, in the order drawBoard reads them for the current feed side, and
     * raises needsMatchCheck, so the merge check runs again at that cell on the next frame.
     */
    final void settleColumn(int row, int col)
    {
        // Example: a floor tile is removed, with tiles on layers 1 and 2 above it. At y=0 the slot
        // is empty under a tile, so layer 1 moves to 0. At y=1 layer 2 moves to 1. At y=2 the slot
        // is empty with nothing above, so the cell is recorded and the walk returns. The whole
        // stack drops one layer.
        for(int y = 0; y < stackDepth; y++)
        {
            if(grid[y][row][col] == null && grid[y+1][row][col] != null)
            {
                grid[y][row][col] = grid[y+1][row][col];
                grid[y][row][col].layer--;
                grid[y][row][col].updatePosition(row, col);
                grid[y+1][row][col] = null;
                lastRow = (direction == 0) ? row : col;
                lastCol = (direction == 0) ? col : row;
                needsMatchCheck = true;
                continue;
            }
            // The first layer that is filled, or empty with nothing above it, ends the walk. The
            // cell is recorded even when nothing moved.
            lastRow = (direction == 0) ? row : col;
            lastCol = (direction == 0) ? col : row;
            needsMatchCheck = true;
            return;
        }
    }

    /**
     * Advances tiles through removal. A tile in state 3 becomes state 4 on this pass. A state-4
     * tile whose step count has reached 6 is removed, adds 5 points, and lets settleColumn lower
     * what stood above it. Because of the else, a tile switched to state 4 now cannot be removed
     * in the same pass. Three matched tiles are worth 15 points. After the scan, the floor is
     * tested for being empty unless the banner is up.
     */
    final void updateTiles()
    {
        for(int z = 0; z < stackDepth; z++)
        {
            for(int x = 0; x < boardRows; x++)
                for(int y = 0; y < boardCols; y++)
                {
                    if(grid[z][x][y] != null && grid[z][x][y].state == 3)
                    {
                        grid[z][x][y].state = 4;

                        if(hintPending == 0) hintPending = 1;

                        animating = true;
                    }
                    else if(grid[z][x][y] != null && grid[z][x][y].state == 4)
                    {
                        if(grid[z][x][y].step >= 6)
                        {
                            animating = false;
                            grid[z][x][y] = null;
                            score += 5;
                            System.gc();
                            // settleColumn also raises needsMatchCheck for this cell, so the next
                            // frame checks whatever landed on the floor there.
                            settleColumn(x, y);
                        }
                    }
                }
        }

        if(!showingLevel) checkBoardFull();
    }


    //  уДвОеНиЕ
    final void applyDoubler(int direction, int row, int col) //ещё один дроппаватель:) для удвоения
    {
        // Set once a copy has been placed, so the later neighbours are skipped.
        int found;
        found = 0;

        // The direction parameter hides the field of the same name; dropHeldTile passes the side
        // it used. (row, col) is the booster's resting cell. This method does not raise
        // needsMatchCheck.
        if(direction == 0)
        {
            // In direction 0 the tile in the next cell (col+1) is what blocked it. If there is no
            // next cell, the booster simply disappears.
            if(col > boardCols-2)
            {
                animating = false;
                grid[0][row][col] = null;
                System.gc();
                return;
            }

            // The booster takes the colour of the tile it landed against. It then tries to copy
            // itself into one free neighbour, in this order: row-1, row+1, col-1. Only the
            // first free one is used.
            if(grid[0][row][col+1] != null)
            {
                grid[0][row][col].type = grid[0][row][col+1].type;
                grid[0][row][col].state = 2;
                grid[0][row][col].frame = 0;
            }

            if(row > 0 && grid[0][row-1][col] == null)
            {
                grid[0][row-1][col] = new Sprite(0, row-1, col, grid[0][row][col].type);
                grid[0][row-1][col].state = 2;
                grid[0][row-1][col].frame = 0;
                found = 1;
            }

            // row <= boardRows-2 keeps row+1 inside the grid. The same test on col guards col+1 on
            // side 1.
            if(found == 0 && row <= (boardRows-2) && grid[0][row+1][col] == null)
            {
                grid[0][row+1][col] = new Sprite(0, row+1, col, grid[0][row][col].type);
                grid[0][row+1][col].state = 2;
                grid[0][row+1][col].frame = 0;
                found = 1;
            }

            // If none of the three neighbours is free, nothing is copied, and the booster simply
            // keeps the blocker's colour.
            if(found == 0 && col > 0 && grid[0][row][col-1] == null)
            {
                grid[0][row][col-1] = new Sprite(0, row, col-1, grid[0][row][col].type);
                grid[0][row][col-1].state = 2;
                grid[0][row][col-1].frame = 0;
                return;
            }

        } else if(direction == 1)
        {
           // This is the mirror of direction 0: the blocker is at row-1, and neighbours are
           // tried in the order col-1, col+1, row+1. At row 0 there is no blocker, so the
           // booster is removed.
           if(row > 0)
           {

               if(grid[0][row-1][col] != null)
               {
                   grid[0][row][col].type = grid[0][row-1][col].type;
                   grid[0][row][col].state = 2;
                   grid[0][row][col].frame = 0;
               }

               if(col > 0 && grid[0][row][col-1] == null)
               {
                   grid[0][row][col-1] = new Sprite(0, row, col-1, grid[0][row][col].type);
                   grid[0][row][col-1].state = 2;
                   grid[0][row][col-1].frame = 0;
                   found = 1;
               }

               if(found == 0 && col <= (boardCols-2) && grid[0][row][col+1] == null)
               {
                   grid[0][row][col+1] = new Sprite(0, row, col+1, grid[0][row][col].type);
                   grid[0][row][col+1].state = 2;
                   grid[0][row][col+1].frame = 0;
                   found = 1;
               }

               if(found == 0 && row <= (boardRows-2) && grid[0][row+1][col] == null)
               {
                   grid[0][row+1][col] = new Sprite(0, row+1, col, grid[0][row][col].type);
                   grid[0][row+1][col].state = 2;
                   grid[0][row+1][col].frame = 0;
                   return;
               }
           } else
           {
                animating = false;
                grid[0][row][col] = null;
                System.gc();
               return;
           }
        }
    }

    //  бОнУс

    final void applyConverter(int direction, int row, int col) //бонус
    {
        // Works like applyDoubler without the copying. The converter takes the colour of the tile
        // it stopped against (col+1 on side 0, row-1 on side 1), or is removed when it stopped at
        // the far edge. With boardCols 6, col > boardCols-2 means col is 5. This method does not
        // raise needsMatchCheck.
        if(direction == 0)
        {
            if(col > boardCols-2)
            {
                animating = false;
                grid[0][row][col] = null;
                System.gc();
                return;
            }

            if(grid[0][row][col+1] != null)
            {
                grid[0][row][col].type = grid[0][row][col+1].type;
                grid[0][row][col].state = 2;
                grid[0][row][col].frame = 0;
            }

        } else if(direction == 1)
        {
           if(row > 0)
           {

               if(grid[0][row-1][col] != null)
               {
                   grid[0][row][col].type = grid[0][row-1][col].type;
                   grid[0][row][col].state = 2;
                   grid[0][row][col].frame = 0;
               }
           } else
           {
                animating = false;
                grid[0][row][col] = null;
                System.gc();

               return;
           }
        }
    }

   //  бомба
    final void markAdjacent(int x, int y) //взрыв++
    {
        // Marks the bomb cell (x, y) and each of its up to eight floor neighbours with state 3, so
        // updateTiles removes them all. y > 0 and y <= boardCols-2 gate the y-1 and y+1 columns,
        // and x > 0 and x <= boardRows-2 gate the x-1 and x+1 rows. A bomb at (0,0) with three
        // filled neighbours clears four tiles, for 20 points. Only layer 0 is marked.
        if(y > 0) //1
        {
            if(grid[0][x][y-1] != null) //1
            {
                grid[0][x][y-1].state = 3;//взорвать
            }

            if(x > 0 && grid[0][x-1][y-1] != null) //2
                grid[0][x-1][y-1].state = 3; //взорвать

            if(x <= (boardRows-2) && grid[0][x+1][y-1] != null) //3
                grid[0][x+1][y-1].state = 3; //взорвать
        }

        if(y <= (boardCols-2)) //2
        {
            if(grid[0][x][y+1] != null) //1
            {
                grid[0][x][y+1].state = 3; //взорвать
            }

            if(x > 0 && grid[0][x-1][y+1] != null) //2
                 grid[0][x-1][y+1].state = 3; //взорвать

            if(x <= (boardRows-2) && grid[0][x+1][y+1] != null) //3
                 grid[0][x+1][y+1].state = 3; //взорвать
        }

        if(x > 0 && grid[0][x-1][y] != null) //1
        {
            grid[0][x-1][y].state = 3; //взорвать
        }

        if(x <= (boardRows-2) && grid[0][x+1][y] != null) //2
        {
            grid[0][x+1][y].state = 3; //взорвать
        }
        grid[0][x][y].state = 3; //взорвать
    }



    //============ДОСКА ЗАПОЛНЕНА============================================




    final void checkBoardFull()
    {
        // Counts empty floor cells; the level is done only when all 36 of the 6 by 6 cells are
        // empty. Below level 20 this restarts the banner, which drawHud ends by loading the next
        // table; at level 20 it sets won. Only layer 0 is counted.
        int count = 0;

        for(int x = 0; x < boardRows; x++)
            for(int y = 0; y < boardCols; y++)
                if(grid[0][x][y] == null) count++;

        if(count == (boardRows*boardCols))
        {
            if(level < 20)
            {showingLevel = true; levelTimer = 0;}
            else
            {won = true;}
        }
    }





    //=================================================================МЕРДЖЕР
    final void mergeAt(int x, int y) //собираем все в кучу
    {
        // Counts the cells that the runs and corners hit. The rightward scan starts at y itself,
        // so the tile counts once for itself.
        int matches = 0;

        // direction only ever holds 0 or 1, so this block always runs.
        if(direction == 0 || direction == 1)
        {
            // Each of the four straight scans walks away from (x, y) and stops at the first empty
            // or differently coloured floor cell, marking equal tiles with state 3. The null test
            // on grid[0][x][y] stops every scan when the checked cell itself is empty.
            for(int c = y; c < boardCols; c++)
            {
                if(grid[0][x][c] == null) break;
                if(grid[0][x][y] == null) break;

                if(grid[0][x][y].type == grid[0][x][c].type)
                {
                    grid[0][x][y].state = 3;
                    grid[0][x][c].state = 3;   
                    matches++;
                } else break;
            }
//========= левый
            for(int c = y-1; c >= 0; c--)
            {
                if(grid[0][x][c] == null) break;
                if(grid[0][x][y] == null) break;

                if(grid[0][x][y].type == grid[0][x][c].type)
                {
                    grid[0][x][y].state = 3;
                    grid[0][x][c].state = 3;
                    matches++;
                } else break;
            }
//========= верхний   
            for(int c = x-1; c >= 0; c--)
            {
                if(grid[0][c][y] == null) break;
                if(grid[0][x][y] == null) break;


                if(grid[0][x][y].type == grid[0][c][y].type)
                {
                    grid[0][x][y].state = 3;
                    grid[0][c][y].state = 3;
                    matches++;
                } else break;
            }
//========= нижний
            for(int c = x+1; c < boardRows; c++)
            {
                if(grid[0][c][y] == null) break;
                if(grid[0][x][y] == null) break;

                if(grid[0][x][y].type == grid[0][c][y].type)
                {
                    grid[0][x][y].state = 3;
                    grid[0][c][y].state = 3;
                    matches++;
                } else break;
            }

            // Each corner test looks for an L of three: the tile, one orthogonal neighbour and the
            // diagonal between them, and each hit adds 1. Example: the same type at (x-1, y) and
            // (x-1, y-1), with different colours all around. The rightward scan gives 1, the
            // upward scan 1 and this corner 1, a total of 3, so all three vanish.
            if(x > 0 && y > 0)
            {
//левый уголок============
                if(grid[0][x-1][y-1] != null && grid[0][x][y] != null && grid[0][x-1][y] != null)
                {
                    if(grid[0][x][y].type   == grid[0][x-1][y-1].type &&
                       grid[0][x][y].type   == grid[0][x-1][y].type)
                    {
                        grid[0][x][y].state = 3;
                        grid[0][x-1][y].state = 3;
                        grid[0][x-1][y-1].state = 3;
                        matches++;
                    }
                }
            }

            if(x < (boardRows-1) && y < (boardCols-1))
            {
                if(grid[0][x+1][y+1] != null && grid[0][x][y] != null && grid[0][x][y+1] != null)
                {
                    if(grid[0][x][y].type == grid[0][x+1][y+1].type &&
                       grid[0][x][y].type == grid[0][x][y+1].type)
                    {
                        grid[0][x][y].state = 3;
                        grid[0][x][y+1].state = 3;
                        grid[0][x+1][y+1].state = 3;
                        matches++;
                    }
                }

                if(grid[0][x+1][y+1] != null && grid[0][x][y] != null && grid[0][x+1][y] != null)
                {
                    if(grid[0][x][y].type == grid[0][x+1][y+1].type &&
                       grid[0][x][y].type == grid[0][x+1][y].type)
                    {
                        grid[0][x][y].state = 3;
                        grid[0][x+1][y].state = 3;
                        grid[0][x+1][y+1].state = 3;
                        matches++;
                    }
                }
            }

            if(x > 0 && y < (boardCols-1))
            {              
                if(grid[0][x-1][y+1] != null && grid[0][x][y] != null && grid[0][x-1][y] != null)
                {
                    if(grid[0][x][y].type == grid[0][x-1][y+1].type &&
                       grid[0][x][y].type == grid[0][x-1][y].type)
                    {
                        grid[0][x][y].state = 3;
                        grid[0][x-1][y].state = 3;
                        grid[0][x-1][y+1].state = 3;
                        matches++;
                    }
                }

                if(grid[0][x-1][y+1] != null && grid[0][x][y] != null && grid[0][x][y+1] != null)
                {
                    if(grid[0][x][y].type == grid[0][x-1][y+1].type &&
                       grid[0][x][y].type == grid[0][x][y+1].type)
                    {
                        grid[0][x][y].state = 3;
                        grid[0][x][y+1].state = 3;
                        grid[0][x-1][y+1].state = 3;
                        matches++;
                    }
                }
            }

            if(x < (boardRows-1) && y > 0)
            {
                if(grid[0][x+1][y-1] != null && grid[0][x][y] != null && grid[0][x+1][y] != null)
                {
                    if(grid[0][x][y].type == grid[0][x+1][y-1].type &&
                       grid[0][x][y].type == grid[0][x+1][y].type)
                    {
                        grid[0][x][y].state = 3;
                        grid[0][x+1][y].state = 3;
                        grid[0][x+1][y-1].state = 3;
                        matches++;
                    }
                }
            }
        }

        // A count of three or more starts the vanish, and updateTiles will move the state-3 tiles
        // on to state 4. A lone pair in a row gives only 2, its own tile plus one neighbour. A
        // straight run of three reaches 3 from its end tile (self plus two) or from its middle
        // tile (one each way plus self).
        if(matches >= 3)
        {
            animating = true;
            hintPending = 0;
        }
        else
        {
            // Fewer than three undoes the marks everywhere, on every layer, not just the cells
            // marked in this pass.
            for(int z = 0; z < stackDepth; z++)
            {
                for(int k = 0; k < boardRows; k++)
                    for(int v = 0; v < boardCols; v++)
                    {
                        if(grid[z][k][v] != null && grid[z][k][v].state == 3)
                            grid[z][k][v].state = 1;
                    }
            }
        }

        // The check is cleared after a single pass. A new check only happens when a drop, push or
        // settle raises needsMatchCheck again.
        needsMatchCheck = false;
    }

    /**
     * Draws queue elements 1 onward as a preview along the bottom, from right to left. x is 76 -
     * 22·z, which gives 54, 32 and 10 for elements 1 to 3, and y is 21 px above the bottom edge.
     * Element 0 is left out because drawCursorTile shows it at the cursor.
     */
    final void drawQueue(Graphics g)                  //отрисовщик очереди
    {
        for(int z = 1; z < queue.size(); z++)
        {
            Sprite q = (Sprite)(queue.elementAt(z));
            q.drawOffset(g, 66-22*z+10, CubesCanvas.height-21);
        }
    }


    /**
     * Draws the tile named by nextType at the cursor's spot on the feed edge. Side 0 places it at
     * originX plus half a block width per cursor step, 7 px lower per step; side 1 uses centerX
     * with the same horizontal step, 7 px higher per step. For colours 1 to 5 the clip is a 28 by
     * 30 window at that spot, and the image is drawn 168 px further left, so the window shows
     * image columns 168 to 195. Anchor 20 is TOP|LEFT.
     */
    final void drawCursorTile(Graphics g)          //отрисовщик курсора
    {
        if(nextType == 1)
        {
            if(direction == 0)
            {
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.redCube, -168 + layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.redCube, -168 + layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
            }

            // The clip is reset to the full screen before returning, so later drawing in the frame
            // is not cut to the small window.
            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height); 
            return;
        }
        else if(nextType == 2)
        {
            if(direction == 0)
            {
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.blueCube, -168+layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.blueCube, -168+layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
            }

            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height); 
            return;
        }
        else if(nextType == 3)
        {
            if(direction == 0)
            {
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.cyanCube, -168+layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.cyanCube, -168+layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
            }

            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height); 
            return;
        }
        else if(nextType == 4)
        {
            if(direction == 0)
            {
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.pinkCube, -168+layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.pinkCube, -168+layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
            }

            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height); 
            return;
        }
        else if(nextType == 5)
        {
            if(direction == 0)
            {
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.yellowCube, -168+layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.yellowCube, -168+layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
            }

            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height); 
            return;
        }
//бустеры
        else if(nextType == 6)
        {
            if(direction == 0)
            {
                // The doubler icon is drawn without a clip, so no reset is needed.
                g.drawImage(CubesCanvas.doublerIcon, layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
                return;
            }
            else if(direction == 1)
            {
                g.drawImage(CubesCanvas.doublerIcon, layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
                return;
            }
        }
        else if(nextType == 7)
        {
            if(direction == 0)
            {
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 28, 30);
                // Drawn from redCube without the 168 px shift, so the clip shows columns 0 to 27
                // of that image.
                g.drawImage(CubesCanvas.redCube, layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 28, 30);
                g.drawImage(CubesCanvas.redCube, layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);

            }

            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height); 
            return;
        }
        else if(nextType == 8)
        {
            if(direction == 0)
            {
                // The bomb window is 26 px wide instead of 28.
                g.setClip(layout.originX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY+(7*cursor)-14, 26, 30);
                g.drawImage(CubesCanvas.bombCube, layout.originX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.originY + (7*cursor)-14, 20);
            }
            else if(direction == 1)
            {
                g.setClip(layout.centerX+(CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 26, 30);
                g.drawImage(CubesCanvas.bombCube, layout.centerX + (CubesCanvas.redBlock.getWidth()/2)*cursor, layout.centerY-(7*cursor)-14, 20);
            }

            g.setClip(0, 0, CubesCanvas.width, CubesCanvas.height);
        }
    }


    /**
     * Draws score and level at the top and, while showingLevel is set, a banner naming level+1,
     * the level about to load. Each call advances levelTimer. On the twentieth call the banner
     * ends and sound stops; below level 20, level rises and loadLevel builds its table. After
     * resetGame, the banner therefore reads 1 and level 1 is loaded.
     */
    final void drawHud(Graphics g)                      //отрисовка очков и этапа
    {
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("Очки: " + score, 4, 5, Graphics.TOP | Graphics.LEFT);
        g.drawString("Этап " + level, CubesCanvas.width-45, 5, Graphics.TOP | Graphics.LEFT);

        if(showingLevel)
        {
            if(level < 20)
            {
                g.setColor(0);
                // The banner box is 86 wide and centred: its left edge is width/2 - 43.
                g.fillRect(CubesCanvas.width/2-43, 30, 86, 24);
                g.setColor(255, 0, 0);
                g.drawRect(CubesCanvas.width/2-43, 30, 86, 24);
                g.setColor(255, 255, 255);
                g.drawString("Этап " + (level+1), CubesCanvas.width/2, 33, Graphics.HCENTER | Graphics.TOP);
            }
////////////////////////////////////////////////Уровень////////////////////////////////
            levelTimer++;
            if(levelTimer >= 20)
            {
               SoundPlayer.stopSound();
               showingLevel = false;
               levelTimer = 0;

               if(level < 20)
               {
                    level++;
                    loadLevel(level);
               } else
               {
                   won = true;
               }
            }
        }
    }


    /**
     * The per-frame driver. While play continues, it draws the background, the backdrop and the
     * border image, then the tiles, then runs the phase step, the match check, the queue preview,
     * the removal pass and the HUD, in that order. mergeAt marks tiles before updateTiles advances
     * them, and updateTiles may raise showingLevel or set won before the HUD is reached. Once lost
     * or won is set, it draws the end screen with level and score.
     */
    final void drawBoard(Graphics g)                  //отрисовка поля
    {
        if(!lost && !won)
        {
            CubesCanvas.drawBackground(g, CubesCanvas.GAME_BG);
            layout.drawGrid(g);
            layout.drawFromOrigin(g);
            layout.drawFromCenter(g);

            g.drawImage(CubesCanvas.borderImage, 0, 139, 20);

            // Tiles are drawn layer by layer, with rows ascending and columns descending. A cell's
            // screen y grows 7 px per row and shrinks 7 px per column, so tiles lower on screen
            // and on higher layers are drawn later and cover earlier ones.
            for(int z=0;z<stackDepth;z++)//отрисовка плиток
             {for(int x=0;x<boardRows;x++)
             {
                for(int y=boardCols-1;y>=0;y--)
                {
                    if(grid[z][x][y] != null)
                    {
                        grid[z][x][y].draw(g);
                    }
                }
             }}

//============================ФАЗЫ==================================
            if(phase==0)                             //0 прицел
            {
                drawCursorTile(g);
            }
            
            // dropHeldTile runs inside the draw pass, once per frame. It finishes in one call when
            // it meets a blocker, and needs one more frame when the line was free.
            if(phase==1)                            //1 фаза-дроппатель
            {
                dropHeldTile(cursor);
            }
            
            if(needsMatchCheck)                        //проверка совпадений
            {
                // Side 0 passes (lastRow, lastCol) and side 1 passes (lastCol, lastRow). This
                // matches how settleColumn stores the pair per side, so a cell it settled reaches
                // mergeAt as (row, col) on either side.
                if(direction==0)
                {
                    mergeAt(lastRow, lastCol);
                }
                else
                {
                    mergeAt(lastCol, lastRow);
                }
            }

            drawQueue(g);
            updateTiles();

            // won can have been set by updateTiles earlier in this frame, in which case the HUD is
            // skipped.
            if(!won)
            {
                drawHud(g);
            }

        } else 
        {
            if(lost)
            {
                CubesCanvas.drawBackground(g, CubesCanvas.MENU_BG);

                // blinkTick cycles from 1 up to 20 and then 0, a 21-frame loop. Values below 10
                // draw the label in black, and the rest draw it in white one pixel up and to the
                // left, so the label flickers.
                blinkTick++;
                if(blinkTick > 20) blinkTick = 0;

                if(blinkTick < 10)
                {
                    g.setColor(0, 0, 0);
                    g.drawString("Проигрыш", CubesCanvas.width/2, CubesCanvas.height/2 - 15, Graphics.HCENTER | Graphics.TOP);
                } else
                {
                    g.setColor(255, 255, 255);
                    g.drawString("Проигрыш", CubesCanvas.width/2 - 1, CubesCanvas.height/2 - 15 - 1, Graphics.HCENTER | Graphics.TOP);
                }
                g.setColor(0);
                g.drawString("Этап: " + level, CubesCanvas.width/2, CubesCanvas.height/2 + 5, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Очки: " + score, CubesCanvas.width/2, CubesCanvas.height/2 + 25, Graphics.HCENTER | Graphics.TOP);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("нажмите (ОК)", CubesCanvas.width/2, CubesCanvas.height-20, Graphics.HCENTER | Graphics.TOP);

            } else if(won)
            {
                CubesCanvas.drawBackground(g, CubesCanvas.MENU_BG);

                blinkTick++;
                if(blinkTick > 20) blinkTick = 0;

                if(blinkTick < 10)
                {
                    g.setColor(0, 0, 0);
                    g.drawString("Победа", CubesCanvas.width/2, CubesCanvas.height/2 - 15, Graphics.HCENTER | Graphics.TOP);
                } else
                {
                    g.setColor(255, 255, 255);
                    g.drawString("Победа",CubesCanvas.width/2-1,CubesCanvas.height/2-16, Graphics.HCENTER | Graphics.TOP);
                }

                g.drawString("Этап: " + level, CubesCanvas.width/2, CubesCanvas.height/2 + 5, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Очки: " + score, CubesCanvas.width/2, CubesCanvas.height/2 + 25, Graphics.HCENTER | Graphics.TOP);

                g.setColor(255, 0, 0);
                g.drawString("нажмите (ОК)", CubesCanvas.width/2, CubesCanvas.height-20, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }


    //РАНДОМИЗЕР
    public static final int randomRange(int minimal, int maximal)
    {
        // Returns a value from minimal to maximal inclusive. The unsigned shift makes the random
        // int non-negative, and the remainder by (maximal - minimal + 1) picks one of that many
        // offsets; randomRange(18,24), for example, gives 18 plus 0 to 6.
        return minimal + Math.abs(random.nextInt() >>> 1) % (maximal - minimal + 1);
    }

    //   ПРОВЕРЬ ХАЙСКОР



//local.high.score->
    final void checkHighScore()
    {
        // Stops sound and picks the next screen: currentScreen 16 when the score is non-zero and
        // beats the last entry of recordScores, otherwise 2. Integer.parseInt throws
        // NumberFormatException for text that is not a number, and that or any other exception
        // leads to screen 2 with menuIndex reset.
        try
        {
            SoundPlayer.stopSound();

    if(score > Integer.parseInt(CubesCanvas.recordScores[CubesCanvas.numberOfRecords-1]) && score != 0)
    {
            CubesCanvas.menuIndex=0;
            CubesCanvas.currentScreen=16;
    } else{
               CubesCanvas.menuIndex=0;
               CubesCanvas.currentScreen=2;
    }
        }catch(Exception e)
        {
            CubesCanvas.menuIndex = 0;
            SoundPlayer.stopSound();         
            CubesCanvas.currentScreen = 2;
        }
    }


    //  ВСе жатое клавиШИ

    public final void handleKey(int keyCode)
    {
        // -1 and -2 are the up and down navigation codes on this platform. The cursor moves in
        // opposite directions on each feed side, so the same key always moves it the same way on
        // screen.
        if(keyCode == -1 || keyCode == Canvas.KEY_NUM2) //клавиша 2 или -1
        {                             
            // Cursor moves are refused while tiles animate, while the banner shows, or after the
            // game ends. The cursor stays within 0 to boardCols-1.
            if(!lost && !animating && !showingLevel && !won)
            {
                if(direction == 0)
                {
                    if(cursor > 0) cursor--;
                }
                else
                {
                    if(cursor < (boardCols-1)) cursor++;
                }
            }
        }

        else if(keyCode == -2 || keyCode == Canvas.KEY_NUM8) //клавиша 8 или -2
        {
            if(!lost && !animating && !showingLevel && !won)
            {
                if(direction == 0)
                {
                    if(cursor < (boardCols-1)) cursor++;
                }
                else
                {
                    if(cursor > 0) cursor--;
                }
            }
        }

        else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) //Жата ОК
        {
            if(keyCode == Canvas.KEY_NUM5 || keyCode == -5 || keyCode == -6)
            {
//завершение игры===============================
                if(lost || won)
                {
                    // On the end screen, OK leaves the game through checkHighScore and clears
                    // overflowWarned for the next round.
                    SoundPlayer.stopSound();
                    Runtime.getRuntime().gc();
                    checkHighScore();
                    overflowWarned=false;
                    return;
                }

                // A pending match check (a cube that settled after a vanish) runs first, so a
                // drop can't take over its cell and stop an appearing booster half way.
                if(!lost && !animating && !needsMatchCheck && !showingLevel && !won)
                {
                    // A drop starts only in phase 0, and only when the entry cell for the current
                    // side is free: [cursor][0] on side 0, [boardRows-1][cursor] on side 1. The
                    // tile is built from nextType, which still matches the head; then the head is
                    // removed and queueSize follows.
                    if(direction == 0 && phase == 0)
                    {
                        if(grid[0][cursor][0] == null)
                        {
                            heldTile = new Sprite(0, cursor, 0, nextType);
                            queue.removeElementAt(0);
                            phase = 1;
                            queueSize--;
                        }

                    } else if(direction == 1 && phase == 0)
                    {
                        if(grid[0][boardRows-1][cursor] == null)
                        {
                            heldTile = new Sprite(0, (boardRows-1), cursor, nextType);
                            queue.removeElementAt(0);
                            phase = 1;
                            queueSize--;
                        }
                    }

                    // Rises for every OK press that gets this far, even when the entry cell was
                    // full and no tile was taken, so blocked presses also bring the next bomb
                    // closer.
                    moveCount++;
                }
            }
        }
    }
}

/*
 * Runs a scrolling top-down action game on a full-screen MIDP canvas. The constructor starts one
 * thread whose loop does the logic for the current screenState, forces a synchronous repaint that
 * draws that same state, and sleeps to pad each frame. Key callbacks also switch on screenState,
 * and they mostly set cursors, flags or the next state for later frames. All game data sits in
 * shared parallel arrays (playerState, entities, enemyShots, pickups, flags, timers and the two
 * 8x8 map layers), which logic, drawing and key handling all read and write. Several draw methods
 * also advance counters, fire attacks and apply effects. Maps, text, images and number tables are
 * read at fixed offsets from bundled resource files, and the game state is saved to and loaded
 * from record 1 of one record store in a fixed field order.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One canvas both draws and runs the game loop. screenState selects both the per-frame logic in
 * run and the drawing in paint.
 * <p>
 * Runs on a Nokia FullCanvas, where -6 and -7 are the left and right soft keys, -1 to -4 are up,
 * down, left and right, and 35, 42 and 48 to 57 are '#', '*' and '0' to '9'. screenState selects
 * the handler for each key.
 * <p>
 * Most Y values mark the bottom edge of a sprite, so clips and hitboxes subtract the height from
 * Y. Orientation 0 is down, 1 right, 2 left and 3 up for the player, bullets and arrows.
 * <p>
 * Uses parallel int arrays as records, and animation counters advance inside the draw calls.
 * Drawing order therefore also drives game state.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private MainMidlet midlet = null;

    //声音
    private Sound sound;
    // Sonido activado
    private boolean musicEnabled = true;
    /**
     * Raw bytes of the tune, handed unchanged to the Sound constructor with format argument 1. The
     * canvas creates only this one Sound object, so each playSound call restarts the same tune and
     * stopSound halts it.
     */
    byte[] soundData = {2, 74, 58, 64, 4, 0, -57, 26, 69, 5, 24, 69, -124, -48, -125, 104, 73, 20, 20, 97, 22, 19, 73,
            6, 17, 65, 70, 17, 97, 52, 32, -38, 18, 69, -123, 24, 97, -123, 24, 77, 36, 24, 69, 5, 24, 69, -124,
            -48, -125, 104, 73, 20, 20, 97, 22, 19, 73, 6, 17, 65, 70, 24, 97, 52, 27, 65, -108, 22, 65, -126, 17,
            65, 54, 20, 97, -110, 40, -102, 8, -79, 38, -40, 96, -123, 16, 89, -123, 24, 77, 4, 88, -125, 108, 73,
            18, 32, -30, 18, 77, -123, 24, 69, 5, 24, 69, -124, -48, -125, 104, 73, 20, 20, 97, 22, 19, 73, 6, 17,
            65, 70, 24, 97, 52, 27, 65, -108, 22, 65, -126, 19, 66, 14, 33, 36, 72, -125, -124, 73, 16, 0, 0};

    //图片类
    //图片数组
    private Image[] tileImages;
    //装载的图片数据
    // Cache de sprites
    private Image[] images;
    /**
     * Length of the images cache. loadImage also uses it as the entry count of the offset table at
     * the start of data2.bin when it skips past that table, so a different value would shift every
     * image read from that file.
     */
    private byte imageCount = 41;
    /**
     * Drawing target for the 16 by 16 tile being filled in the current startup frame. Only
     * buildTileImages sets and uses it, once per tile.
     */
    private Graphics bufferGraphics;

    //地图数据
    //前景图
    /**
     * Holds the current map as 8 by 8 cells of 16 px, indexed [y/16][x/16]. backTiles holds the
     * adjoining map read by isOpenAt.
     */
    private byte[][] tiles = new byte[8][8];
    //背景图
    private byte[][] backTiles = new byte[8][8];
    //地图移动偏移量:0-x; 1-y
    /*scrollOffset[0] = x-coordinate, scrollOffset[1] = y-coordinate*/
    //0:x,1:y
    private int[] scrollOffset = new int[2];

    //当前关卡
    private byte level = 1;
    /**
     * Modulus for sweepX in drawScene. Startup frame 4 sets it to the title image width minus 4,
     * so the light line wraps before it reaches the image's right edge. It must be nonzero before
     * drawScene first runs.
     */
    private int sweepWidth;
    //其它的数据: [9]待触发的剧情编号
    /*
            flags[7] : Current Free Action
     */
    private byte[] flags = new byte[11]; //2:地图移动方向 3:tiles的地图号 4:backTiles的地图号
    //剧情触发标记: -1为已触发
    private byte[] storyTriggers = new byte[19];

    //玩家数据
    //角色数据:
    //0-x; 1-y; 4-动作阶段; 5-宽; 6-高;
    //15/16/17-当前值(15为血量); 18/19/20-对应上限
    /*
        Player variables:
    	playerState[0] : Player X
    	playerState[1] : Player Y
        playerState[2] : Player Orientation
        playerState[3] : Player Current Action
                0 : Walking
                1 : Jumping
                2 : Attacking
                3 : Entering
        playerState[4] : Walking Animation Frame 
        playerState[7] : Dashing Status (Action:4)
        	0 : No
        	1 : Yes
        playerState[8] : Depth Level
        	0 : Surface
        	1 : Depth 0
        	2 : Underwater
        playerState[12] : Current Weapon Slot
        playerState[13] : Arrow Quiver Level
        playerState[14] : Max Arrow Shots
        playerState[15] : HP
    	playerState[21] : Hurt Status
        	0 : No
        	1 : Yes
     */
    /* playerState[0] = x, playerState[1] = y,
     * playerState[10], playerState[11] = player's x and y when an enemy starts charging */
    // Variables de estado
    private int[] playerState = new int[22]; //0、1:坐标 15-17:当前值 18-20:对应上限
    /*
        timers[0] : X used for upward shots
        timers[1] : Y used for upward shots
        timers[4] : Dash Attack Timer
        timers[7] : Terra Wand Reduction Value
        timers[8] : Spirit + Strength Bonus
        timers[9] : Lucky Attack Activation Timer
     */
    private int[] timers;

    /*
        Drop rows:
        * drops[][0] : X
        * drops[][1] : Y
        * drops[][2] : Active
                    0 : No 
                    1 : Yes
     */
    private int[][] drops;
    /*
        Entity inside room rows:
        entities[][0] : X
        entities[][1] : Y
        entities[][2] : Special Type
                0 : Normal
                1 : Boss trigger 
                2 : Card
        entities[][3] : Entity Type
        entities[][4] : Hide Entity option
        entities[][6] : Collision Damage Timer (Immunity)
        entities[][13] : Animation timer
        entities[][14] : HP
        entities[][15] : Last Attack
        entities[][16] : Flash Timer
                0 : Invincible
                1 : Dead
                2 : Dharna
                3 : Defending
                -1 : Alive
    */
    /* entities[n][0] = x, [1] = y, [3] = kind, [4] = 1 if active,
     * [5] = direction, [6] = current action, [9] = movement tick */
    // per entity: 0:x, 1:y, 3:type, 4:state, 5:direction, 11:animation timer, 14:timer, 16:effect frame
    // varibles entes
    private int[][] entities;
    /**
     * Counts type 7's normal attack choices. While it is below 3, updateEnemies picks state 1 and
     * increments it; the next time the boss lines up with the hero it picks state 3 and resets it.
     * The pattern is three state 1 attacks, then one state 3.
     */
    private byte phase;
    /**
     * One row per entity type. [0] is the step in pixels that moveByDirection adds, and [1] is a
     * speed divisor: with 2 the entity moves only on odd ticks. One tile of travel takes 16 / [0]
     * * [1] ticks, so type 0 (step 1, speed 2) needs 32 ticks for 16 px. resetState fills [0] and
     * [1]; [2] is only saved and loaded.
     */
    private byte[][] enemyInfo;
    /**
     * One row per entity slot, used by type 4's state machine. [0] is the step size, [1] the frame
     * counter inside the current state, [2] the speed divisor, [3] is set when a charge meets a
     * solid tile, and [4] is set while the stun sparks show. pickMove and moveRandomly read [0]
     * and [2] to work out the frozen tick value.
     */
    private byte[][] animStates;
    /**
     * Three spark points per entity slot, each an x and a bottom y. setSparks rewrites them on
     * every frame of type 4's stunned state, drawUnit draws them while animStates[slot][4] is 1,
     * and both scroll methods shift them along with the view.
     */
    private int[][][] sparkPoints;
    /**
     * Rows are indexed by entity type; [0] and [1] are halved to find a sprite's centre.
     */
    // Variables para informacion de sprites de entidades (ID -> Ancho, Alto)
    private byte[][] spriteSizes;
    /*
        actorTable[][0] : Collision X
        actorTable[][1] : Collision Y
        actorTable[][2] : Width
        actorTable[][3] : Height
     */
    private byte[][] actorTable;
    /*
        mobTable[][0] : Collision X
        mobTable[][1] : Collision Y
        mobTable[][2] : Width
        mobTable[][3] : Height
     */
    private byte[][] mobTable;

    private boolean flyerSpawned;
    /**
     * Row 0 holds columns and row 1 holds rows of recorded tiles, up to 60 entries.
     */
    // [0]: x positions, [1]: y positions of the free spawn cells
    private byte[][] spawnCells;
    /**
     * Number of valid cells at the front of spawnCells. spawnSprite removes one per spawn.
     */
    private byte spawnCellCount;

    /*
        enemyShots rows:
        enemyShots[][0] : X
        enemyShots[][1] : Y
        enemyShots[][2] : Orientation
        enemyShots[][3] : Active
        enemyShots[][4] : Object ID
     */
    // Variables para efectos visuales (Disparos, bombas, explosiones)
    // [0]x, [1]y, [2]direccion, [3]activo(bool), [4]id_tipo, [5]id_propietario
    private int[][] enemyShots = new int[27][6];
    /*
        * damageTable [][][] (Slot Type, Level, Object ID)
               Slot Type :
                	0 : Weapon
                	1 : Armor
                	2 : Magic 
                	3 : Accessory
     */
    private byte[][][] damageTable;
    /**
     * Indexed by entity type 0 to 8: the HP the hero loses from that entity's body contact, and
     * from an enemy shot that lands during that entity's pass through updateCombat. Types 4 and 8
     * cost 20 each; type 7 costs the most at 25.
     */
    private byte[] hitDamage = {5, 10, 5, 5, 20, 15, 15, 25, 20};
    /**
     * Indexed by entity type. spawnSprite sets entity field 14 to hitPoints[type] * 50.
     */
    /**
     * Indexed by entity type. A released type 0 entity gets hitPoints[0]*50 = 150 in its timer
     * [14].
     */
    private byte[] hitPoints = {3, 6, 1, 3, 12, 8, 30, 40, 60};
    //[栏][物品][0]==1 表示已获得
    /*
       itemStates[0][3][1] : Shockwave animation frame
     */
    private int[][][] itemStates = new int[4][4][2];
    //[0]决定加载的图片
    /*
     	attackMode[0] : Current Attack Type
     		0 : Melee
               1 : Swipe
               2 : Ranged
     */
    private byte[] attackMode = new byte[2];
    /*
        slotCounts[0][0] : Shot attack in progress
        slotCounts[2][0] : Projectile volley pending
     */
    private byte[][] slotCounts = new byte[4][2];
    //各栏物品排列, [4]为箭头所在行
    private byte[][] rewardSlots = new byte[4][5];
    //各栏: 背景色, 条目色, 焦点色
    private final int[][] palette = {{5407430, 3234204, 5876991}, {5425094, 3250836, 8716287},
            {5425011, 3250762, 8716197}, {8421568, 6513584, 12369118}};
    /*
        Pickup rows:
        pickups[][0] : X
        pickups[][1] : Y
        pickups[][2] : Object ID
             0 : Red
              1 : Blue
              2 : Green
              3 : Chest
        pickups[][3] : Active Status
     */
    //0:x,1:y,2:frame,3:active
    private byte[][] pickups = new byte[4][4];
    //拥有个数, 效果值
    /**
     * Row r is used when flags[7] is 11 + r. drawHint increments column 0.
     */
    private byte[][] itemCharges = {{0, 50}, {0, 50}, {0, 50}, {0, 5}};
    /**
     * Magic cost of each of the four mode 0 items, indexed by playerState[12]. drawCharacter
     * checks playerState[16] against it on every cast frame and pays it on frame 2. Below the cost
     * the cast ends at once, and item 1 pays only while HP is below its cap.
     */
    private byte[] magicCosts = {20, 50, 80, 100};
    /**
     * Popup lines for the potion tab. Entries 0 to 2 are the success messages for cursorY 0 to 2,
     * entry 3 shows when that potion's count is 0, and entry 4 when the matching stat is already
     * at its cap. The fourth potion's success text is drawn separately in paint.
     */
    private String[] statusMessages = {"恢复50点体力", "恢复50点魔法", "恢复50点飞龙魔法", "此种药水已用完", "无需使用此药水"};
    /**
     * Item screen tab, 0 to 3, wrapping at both ends. Tabs 0 to 2 list equipment for attack modes
     * 0 to 2 and tab 3 lists the four potions. Leaving the screen with the right soft key sets it
     * back to 0.
     */
    private byte currentTab;
    /**
     * Highlighted row on the item screen, from 0 to slotCounts[tab][1]. On the potion tab it also
     * picks the itemCharges row and the potion whose effect the popup applies. Changing tab resets
     * it to 0.
     */
    private byte cursorY;
    private byte popupTimer;
    /**
     * Labels by [tab][item id]. A list row shows the label of rewardSlots[tab][row], and only once
     * itemStates marks that item as owned. Tab 2 has a blank fourth label.
     */
    private String[][] itemNames = {{"蝉羽之杖 ", "千诛之杖 ", "  鬼神杀", "  慑魂杖"},
            {"    紫怨 ", "    焰皇 ", "苍雷寒铁", "风刃沙流"},
            {"  雷切 ", "胡蝶闪", "  云雀 ", "    "},
            {"补血药水", "魔法药水", "神龙药水", "精神药水"}};
    /**
     * Names read by drawHint at flags[7] - 3. Values 3 to 10 name the eight fixed chest rewards
     * granted in keyPressed, and 11 to 14 name the four potion kinds, matching itemCharges rows 0
     * to 3.
     */
    private String[] rewardNames = {"神剑焰皇", "神弓胡蝶闪", "神杖千诛之杖", "神剑苍雷寒铁",
            "神杖鬼神杀", "神剑风刃沙流", "神杖慑魂杖", "神弓云雀",
            "补血药水", "魔法药水", "神龙药水", "精神力药水"};

    /*
        pos[] : Bullet Starting Position
     */
    private int[] pos = new int[2];
    /*
    	projectiles[][0] : X
        projectiles[][1] : Y
        projectiles[][2] : Orientation
        projectiles[][3] : Active
     */
    private int[][] projectiles;
    /*
    	bullets[][0] : X
        bullets[][1] : Y
        bullets[][2] : Frame Counter
        bullets[][3] : Orientation
     */
    private int[][] bullets;
    /**
     * The size is read once at construction, so later size changes are not picked up.
     */
    //屏幕宽高
    /**
     * Read once at construction, so later size changes are not seen.
     */
    // Dimensiones de pantalla
    private final int screenWidth = getWidth();
    private final int screenHeight = getHeight();

    private int frameCount = 0;

    //关卡数据: [0]x [1]y [2]前景地图 [3]背景地图
    private byte[][] levelData;
    //主菜单项
    private String[] menuItems;
    //菜单选项
    private String[] gameMenuItems;
    private String[] descriptions;
    /**
     * Starting byte of each text id in /1.txt, one entry per id that loadText accepts, so ids run
     * from 0 to 58. loadText opens the file from the beginning and skips this many bytes before it
     * reads chars.
     */
    private short[] textOffsets = {2, 48, 90, 152, 212, 252, 294, 338, 366, 394, 422, 450, 730, 972, 1024, 1082, 1124, 1196, 1292, 1338, 1386, 1430, 1508, 1540, 1596, 1622, 1656, 1748, 1866, 1906, 2004, 2014, 2080, 2144, 2166, 2200, 2222, 2260, 2326, 2394, 2460, 2470, 2492, 2534, 2582, 2654, 2698, 2772, 2822, 2840, 2906, 2942, 2988, 3066, 3078, 3098, 3118, 3142, 3172};
    //文本内容
    // Textos y Buffers
    private StringBuffer textBuffer = new StringBuffer(200);

    /**
     * Line of the running script, counted from 0. The text id shown is scriptStarts[flags[9] - 9]
     * + scriptLine, and keyPressed stops advancing once it reaches the script's length minus 1.
     */
    private byte scriptLine;
    /**
     * Running count of script lines shown over the whole game; it is not reset per script.
     * drawScript and loadText use it to pick the speaker style from lineSpeakers. It is saved with
     * the game, and resetState sets it back to 0.
     */
    private byte scriptLinesShown;
    //特殊剧情文本编号
    private byte[] scriptStarts = {21, 27, 31, 32, 33, 37, 42, 43, 44, 49, 50};

    /* ===========================
    // CONSTANTES DE ESTADO (SCREEN MODES)
    // =========================== */
    private static final byte SCRS_CONTINUE = 11;         // Pantalla CONTINUE

    /* ===========================
    // VARIABLES DE ESTADO Y FLAGS
    // =========================== */
    // 地图移动方向
    static final byte DIR_DOWN = 0;
    static final byte DIR_RIGHT = 1;
    static final byte DIR_LEFT = 2;
    static final byte DIR_UP = 3;

    /**
     * Screen state codes matched by cases in paint, run and keyPressed. States 0, 1 and 2 have no
     * named constant and are the startup steps; 11 also exists as SCRS_CONTINUE.
     */
    private final byte screenContinue = 11;
    private final byte screenTitleMenu = 12;

    private final byte screenHelp = 13;
    private final byte screenAbout = 14;
    private final byte screenIntro = 19;

    private final byte screenPlay = 21;
    private final byte screenLoading = 22;
    private final byte screenNextLevel = 23;
    private final byte screenEnding = 24;
    private final byte screenGameMenu = 25;
    //canReturnToGame、needsRedraw: 主菜单显示返回/需要绘制
    boolean canReturnToGame = false;
    boolean needsRedraw = true;
    private final byte screenPause = 26;
    private final byte screenGameOver = 27;
    private final byte screenItems = 28;
    private final byte screenSave = 29;
    private final byte screenHint = 30;
    private final byte screenFlight = 31;
    private final byte screenScript = 32;
    private final byte cmdSelect = 0;
    private final byte cmdUp = 1;
    private final byte cmdDown = 2;
    private final byte cmdLeft = 3;
    private final byte cmdRight = 4;
    private final byte cmdBack = 5;
    private final int themeColor = 0xb0b0cd;

    /**
     * Loop counter for drawScene, kept as a field rather than a local. drawScene sets it back to 0
     * before each of its loops.
     */
    private int loopIndex;
    //pictureWidth、pictureHalfHeight、pictureX、sweepWidth: 图片18的宽、半高、居中x、宽-4
    private int pictureWidth;
    private int pictureHalfHeight;
    /**
     * Half the screen height. drawScene's gradient starts here and paints two rows per step, and
     * the constructor accepts a lower star only at or below this line.
     */
    private int midY;
    /**
     * A third of the screen height. It is the top of the title image band in drawScene and the y
     * range for the 12 upper stars; doubled, it is the range drawn for the 4 lower ones.
     */
    private int clipY;
    private int pictureX;
    private int offsetY;
    /**
     * Star positions for the title scene, fixed at construction. Entries 0 to 11 lie above clipY
     * and entries 12 to 15 lie between midY and 2 * clipY.
     */
    private int[] particleX = new int[16];
    private int[] particleY = new int[16];
    /**
     * Column of the light line sweeping across the title image, relative to pictureX. drawScene
     * adds 7 each frame and wraps it by sweepWidth.
     */
    private int sweepX = 0;
    /**
     * Gap between the screen bottom and the top of drawScene's 6 px tall loading bar.
     */
    private byte barMargin = 15;
    private static final Random random = new Random(System.currentTimeMillis());

    Thread gameThread;
    /**
     * Open only inside loadGame and saveGame. Both close it in finally and set it back to null,
     * and saveGame relies on that null to decide whether it must open the store.
     */
    private RecordStore recordStore = null;
    //每一帧最少用时(毫秒)
    private byte delay = 110;
    // 游戏状态: 0/1-开始画面 2-剧情 12-主菜单
    /* 21-游戏进行中 22-加载中 23-进入下一关 26-暂停 27-游戏失败 28-物品 30-剧情提示 */
    // Estado de pantalla
    byte screenState;
    /**
     * State to return to when leaving pause. The right soft key in play sets it, and so does
     * hideNotify; the pause handler turns a stored pause into play.
     */
    byte lastScreenState;
    //主菜单索引/菜单选项索引
    byte menuCursor;
    /**
     * Row 0 to 5 of the in-game menu, wrapping at both ends. It is reset to 0 each time the menu
     * opens from play.
     */
    byte gameMenuCursor;
    //  logicPaused:true 暂停游戏逻辑
    boolean logicPaused = false;
    //需要退出游戏
    boolean exitRequested = false;
    //frameStartTime、frameElapsed: 一帧开始时间；每一帧所用的时间
    long frameStartTime;
    long frameElapsed;
    /**
     * checkPlayerMove compares timestamps[direction] with currentTimeMillis to require a 300 ms gap.
     */
    // Timestamps array
    private long[] timestamps = new long[4];

    private final int itemRows = 12;
    private final int itemCols = 14;
    private final int hintLine = 1;
    private final int maxHint = 3;
    // Contador de frames del mensaje
    private int scrollTicks;
    // Dialogo terminado
    private boolean scrollDone = false;
    /**
     * Positions of the '&' markers that drawDialog's type 1 finds in its text, refilled on every
     * draw; it has room for 23.
     */
    private int[] lineStarts = new int[23];

    /**
     * Builds the fixed-size tables, sets the hero's 14 by 18 box, the title-scene geometry and the
     * stars, loads image 40 and starts the loop thread. The text and number tables are read after
     * the thread is already running.
     */
    public GameCanvas(MainMidlet mainMidlet) {
        sound = new Sound(soundData, 1);
        midlet = mainMidlet;
        entities = new int[10][17];
        tileImages = new Image[48];
        images = new Image[imageCount];
        enemyInfo = new byte[9][3];
        animStates = new byte[10][5];
        sparkPoints = new int[10][3][2];
        gameMenuItems = new String[6];
        menuItems = new String[6];
        descriptions = new String[6];
        this.levelData = new byte[5][7];
        spriteSizes = new byte[9][2];
        this.actorTable = new byte[9][4];
        this.mobTable = new byte[9][4];
        this.damageTable = new byte[3][4][10];
        // Width and height of the hero box, used for every clip and hitbox around the hero; the
        // cells of images[17] are laid out at this width.
        playerState[5] = 14;
        playerState[6] = 18;
        midY = screenHeight / 2;
        clipY = screenHeight / 3;
        // The 12 upper stars get any x and a y from 0 to clipY - 1.
        for (int i = 0; i < 12; i++) {
            particleX[i] = randomInt(screenWidth);
            particleY[i] = randomInt(clipY);
        }
        // 下方的点须落在屏幕中线以下，否则重新生成
        for (int i = 12; i < 16; i++) {
            particleX[i] = randomInt(screenWidth);
            particleY[i] = randomInt(clipY * 2);
            if (particleY[i] < midY) {
                // Lowering i repeats this entry until its y reaches midY or below. The draw covers
                // 0 to 2 * clipY - 1, about two thirds of the height, and midY is half of it, so
                // roughly one draw in four is kept.
                i--;
            }
        }
        // paint shows image 40 in state 0, so it has to be in the cache before the thread's first
        // repaint.
        loadImage(40);

        // This is set before the thread starts, so run() sees it from the start. loadAttributes and
        // initTables only run after the thread is already going.
        screenState = 0;
        try {
            gameThread = new Thread(this);
            gameThread.start();
        } catch (Exception e) {
        }
        loadAttributes();
        initTables();
    }

    public void loadSavedMaps() {
        screenState = screenLoading;
        loadMapData(flags[3], tiles, 0, 0);
        loadMapData(flags[4], backTiles, 1, 0);
    }

    public void initTables() {
        playerState[8] = 4;
        playerState[9] = 16 / playerState[8];
        slotCounts[3][1] = 3;
        rewardSlots[3][0] = 0;
        rewardSlots[3][1] = 1;
        rewardSlots[3][2] = 2;
        rewardSlots[3][3] = 3;
        for (int i = 0; i < 4; i++) {
            itemStates[3][i][0] = 1;
        }
        timers = new int[10];
        timers[7] = 150;
        timers[8] = 80;
    }
    public void resetLayout() {
        screenState = screenLoading;
        playerState[0] = 48;
        playerState[1] = screenHeight - 32;
        playerState[4] = 0;
        // This loads like loadSavedMaps, but it also places the player at (48, height - 32), clears
        // playerState[4] and passes 1 as the last argument for tiles.
        loadMapData(flags[3], tiles, 0, 1);
        loadMapData(flags[4], backTiles, 1, 0);
    }
    public void resetState() {
        entities = null;
        entities = new int[10][17];
        flags = null;
        flags = new byte[11];
        attackMode[0] = 0;
        playerState[0] = screenWidth - 30;
        playerState[1] = screenHeight - 5;
        playerState[2] = DIR_UP;
        playerState[7] = 0;
        playerState[8] = 4;
        playerState[12] = 0;
        playerState[13] = 0;
        playerState[14] = 0;

        playerState[15] = 300;
        playerState[16] = 300;
        playerState[17] = 100;
        playerState[18] = 300;
        playerState[19] = 300;
        playerState[20] = 100;
        timers = null;
        timers = new int[10];
        timers[7] = 150;
        timers[8] = 80;
        for (int i = 0; i < 4; i++) {
            itemCharges[i][0] = 0;
        }
        level = 1;
        for (int i = 0; i < 9; i++) {
            if (i != 5) {
                enemyInfo[i][0] = 1;
            } else {
                enemyInfo[i][0] = 2;
            }
            if (i != 0 && i != 5) {
                enemyInfo[i][1] = 1;
            } else {
                enemyInfo[i][1] = 2;
            }

            for (int i1 = 0; i1 < entities.length; i1++) {
                animStates[i1][0] = 1;
                animStates[i1][2] = 1;
            }
        }
        for (int i = 0; i < 3; i++) {
            itemStates[i][0][0] = 1;
            slotCounts[i][1] = 0;
        }

        for (int i = 0; i < 3; i++) {
            for (int i1 = 1; i1 < 4; i1++) {
                itemStates[i][i1][0] = 0;
            }
        }
        // flags[3] and flags[4] hold the map numbers for tiles and backTiles.
        flags[2] = DIR_UP;
        flags[3] = 1;
        flags[4] = 0;
        flags[7] = 0;
        flags[9] = 0;
        for (int i = 0; i < scrollOffset.length; i++) {
            scrollOffset[i] = 0;
        }
        for (int i = 0; i < storyTriggers.length; i++) {
            storyTriggers[i] = 0;
        }
        // The scripts show again, so their line count starts over.
        scriptLinesShown = 0;
    }

    public void drawGame(Graphics graphics) {
        int[] tilesX = new int[]{0, 0, -screenWidth, 0};
        int[] tilesY = new int[]{0, 0, 0, -screenHeight};
        //按移动方向错开两层地图
        int[] backX = new int[]{0, screenWidth, 0, 0};
        int[] backY = new int[]{screenHeight, 0, 0, 0};
        drawTiles(graphics, tiles, scrollOffset[0] + tilesX[flags[2]], scrollOffset[1] + tilesY[flags[2]]);
        drawTiles(graphics, backTiles, scrollOffset[0] + backX[flags[2]], scrollOffset[1] + backY[flags[2]]);
        drawPickups(graphics);
        drawEntities(graphics);
        if(playerState[7]==0) {
            drawCharacter(graphics);
        }
        drawCarrier(graphics);
        drawDrops(graphics);
        drawAttacks(graphics);
        drawEnemyShots(graphics);
        //右下角选择框
        graphics.setClip(screenWidth - 48 - 5, screenHeight - 16 - 2, 48, 16);
        graphics.drawImage(images[13], screenWidth - 48 - 5, screenHeight - 16 - 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);
        graphics.setClip(screenWidth - 48 - 5 + attackMode[0] * 16, screenHeight - 16 - 2, 17, 17);
        graphics.drawRect(screenWidth - 48 - 5 + attackMode[0] * 16, screenHeight - 16 - 2, 16, 16);
        //左上角状态图，按当前值与上限之比遮盖
        graphics.setClip(0, 0, 44, 45);
        graphics.drawImage(images[6], 0 , 0 , Graphics.TOP | Graphics.LEFT);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.setARGBColor(0xf0000000);
        graphics.fillRect(11 + 30 * playerState[15] / playerState[18], 6, 30 - 30 * playerState[15] / playerState[18], 1);
        graphics.fillRect(6, 12 + 30 * playerState[16] / playerState[19], 1, 30 - 30 * playerState[16] / playerState[19]);
        graphics.drawLine(10+10*playerState[17]/playerState[20],10+10*playerState[17]/playerState[20], 20, 20);
        if(flags[7]>=3) {
            screenState = screenHint;
            arrowFrame = 0;
        }
    }

    /**
     * Dialog style per scriptLinesShown value: 0 a box at the top, 1 a box lower down, 2 the full-width
     * panel.
     */
    private byte[] lineSpeakers = new byte[]{0,1,2,1,2,0,0,1,0,1,2,2,0,2,0,1,0,1,0,1,0,2,2,0,1,0,1,0,0,2,1,2,1};
    private byte arrowFrame = 0;
    private byte direction = -1;
    private byte slowTimer = 0;
    private boolean returnToMain = true;
    private byte saveChoice = 0;
    /**
     * Raised by a save; the title menu skips "continue" while it is 0. It is written first in the
     * save record, and it is the only value loadGame(true) reads at the title screen.
     */
    private int saveCount;

    private byte pageLimit = 0;
    private byte page = 0;
    //[0]帧计数 [1]爆炸 [2]光环
    private byte[] animFrames = new byte[3];


    protected void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        try {
            switch (screenState) {
                case 0:
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(images[40], 14, 26, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1: //GAME-LOGO
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(images[33], 10, 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(images[32], 14, screenHeight - 45, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    drawScene(g);//绘制剧情
                    break;
                case SCRS_CONTINUE:
                    drawContinueScreen(g, 0);
                    break;
                case screenTitleMenu: //主菜单
                    g.setColor(themeColor);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    fillRoundedBox(g, 35, 5 + 20 * menuCursor, 60, 20, 0x600000FF, 0);
                    g.setColor(0x000000);
                    for (int i = 0; i < menuItems.length; i++) {
                        g.drawString(menuItems[i], screenWidth / 2, 10 + 20 * i, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (musicEnabled) {
                        g.drawString("音乐:开", screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.drawString("音乐:关", screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
                    }
                    g.drawString("确定", 1, screenHeight - 14, Graphics.TOP | Graphics.LEFT);
                    if (canReturnToGame) {
                        g.drawString("返回", screenWidth - 24, screenHeight - 14, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case screenHelp:
                    drawDialog(0, 20, screenWidth, screenHeight - 20, textBuffer.toString(), g, true, 1);
                    break;
                case screenAbout:
                    g.setColor(themeColor);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0x000000);
                    for (int i = 0; i < descriptions.length; i++) {
                        g.drawString(descriptions[i], 5, 10 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case screenIntro:
                    drawDialog(g);
                    break;
                case screenPlay: //游戏进行中
                    drawGame(g);
                    break;
                case screenLoading:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("加载中...", screenWidth / 2, 65, Graphics.HCENTER | Graphics.TOP);
                    break;
                case screenNextLevel: //绘制进入下一关场景
                    animFrames[0]++;//帧数
                    if (animFrames[0] == 1) {
                        playerState[0] = -30;
                        playerState[1] = screenHeight - 5;
                        playerState[2] = DIR_RIGHT;
                        clearTransient();
                        level++;
                        if (level == 4) {
                            images[8] = null;
                            images[9] = null;
                            images[11] = null;
                            images[12] = null;
                            images[24] = null;
                            images[19] = null;
                            images[2] = null;
                            images[20] = null;
                        }
                    }
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setClip(playerState[0], playerState[1] - playerState[6], playerState[5], playerState[6]);
                    if (playerState[4] == 0 || playerState[4] == 4 || playerState[4] == 2 || playerState[4] == 6) {
                        g.drawImage(images[17], playerState[0] - (3 * playerState[2]) * playerState[5], playerState[1] - playerState[6], Graphics.LEFT | Graphics.TOP);
                    } else if (playerState[4] == 1 || playerState[4] == 5) {
                        g.drawImage(images[17], playerState[0] - (1 + 3 * playerState[2]) * playerState[5], playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
                    } else if (playerState[4] == 3 || playerState[4] == 7) {
                        g.drawImage(images[17], playerState[0] - (2 + 3 * playerState[2]) * playerState[5], playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
                    }
                    playerState[4]++;
                    if (playerState[4] == 8) {
                        playerState[4] = 0;
                    }
                    playerState[0] += 2;
                    g.setColor(0xffffff);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawString("第" + level + "关", screenWidth / 2, playerState[1] - 80, Graphics.HCENTER | Graphics.TOP);
                    g.drawRect((screenWidth - 80) / 2, playerState[1] - 40, 81, 9);
                    g.setColor(0x80ff00);
                    g.fillRect((screenWidth - 80) / 2 + 1, playerState[1] - 40 + 1, animFrames[0], 8);
                    if (playerState[0] >= screenWidth) {
                        screenState = screenPlay;
                        playSound(soundData, 0);
                        entities = null;
                        entities = new int[10][17];
                        // level was already incremented, so level - 1 picks this level's
                        // row. Entries [4] and [5] go with the map numbers, and [6] goes into
                        // flags[2].
                        flags[2] = levelData[level - 1][6];
                        loadMapData(levelData[level - 1][2], tiles, 0, levelData[level - 1][4]);
                        loadMapData(levelData[level - 1][3], backTiles, 1, levelData[level - 1][5]);
                        playerState[0] = levelData[level - 1][0];
                        playerState[1] = levelData[level - 1][1];
                        playerState[4] = 0;
                    }
                    break;
                case screenEnding:
                    drawDialog(g);
                    break;
                case screenGameMenu:
                    if (needsRedraw) {
                        drawGame(g);
                        needsRedraw = false;
                    }
                    drawFrame(g, 0, 23, 58, 105);
                    g.setColor(8, 125, 247);
                    for (int i = 0; i < gameMenuItems.length; i++) {
                        g.drawString(gameMenuItems[i], 5, 33 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(255, 182, 0);
                    g.drawString(gameMenuItems[gameMenuCursor], 5, 33 + 15 * gameMenuCursor, Graphics.TOP | Graphics.LEFT);
                    break;
                case screenPause: //暂停画面
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawOutlinedText(g, "暂停中...", screenWidth / 2, 40, 1, 255, 0, 0, 0, 255, 0);
                    drawOutlinedText(g, "按右软键返回游戏", screenWidth / 2, 70, 1, 255, 0, 0, 0, 255, 0);
                    break;
                case screenGameOver: //游戏失败
                    if (frameCount < 16) {
                        frameCount++;
                    }
                    g.setColor(0x3D7ACD);
                    for (int i = 0; i < screenHeight / 16; i++) {
                        g.fillRect(0, 16 * i, screenWidth, frameCount);
                    }
                    g.setColor(0xffffff);
                    if (frameCount == 16) {
                        drawOutlinedText(g, "游戏失败", screenWidth / 2, 55, 1, 255, 0, 0, 0, 255, 0);
                    }
                    break;
                case screenItems: //物品界面
                    drawFrame(g, 0, 0, screenWidth - 1, screenHeight - 1);

                    //物品背景
                    g.setColor(palette[0][0]);
                    g.fillRoundRect(8, 8, 32, 14, 5, 5);
                    g.setColor(palette[1][0]);
                    g.fillRoundRect(42, 8, 22, 14, 5, 5);
                    g.setColor(palette[2][0]);
                    g.fillRoundRect(66, 8, 22, 14, 3, 3);
                    g.setColor(palette[3][0]);
                    g.fillRoundRect(90, 8, 32, 14, 3, 3);
                    //物品文字
                    g.setColor(0x000000);
                    g.drawString("魔杖", 14, 9, Graphics.TOP | Graphics.LEFT);
                    g.drawString("剑", 49, 9, Graphics.TOP | Graphics.LEFT);
                    g.drawString("弓", 73, 9, Graphics.TOP | Graphics.LEFT);
                    g.drawString("药水", 96, 9, Graphics.TOP | Graphics.LEFT);
                    //文本背景
                    g.setColor(palette[currentTab][0]);
                    g.fillRoundRect(6, 22, 117, 97, 5, 5);
                    //条目背景
                    g.setColor(palette[currentTab][1]);
                    for (int i = 0; i < itemNames[currentTab].length; i++) {
                        g.fillRoundRect(10, 30 + i * 20, 49, 15, 4, 4);
                    }
                    g.setColor(palette[currentTab][2]);
                    g.fillRoundRect(10, 30 + cursorY * 20, 49, 15, 4, 4); //当前索引值背景
                    //物名字
                    g.setColor(0x000000);
                    // The potion tab always shows four rows. The others show slotCounts[tab][1] +
                    // 1 rows, so that value is the last row index, not a count. Only items with
                    // itemStates[...][0] == 1 get a name.
                    byte[] slotLimits = {slotCounts[0][1], slotCounts[1][1], slotCounts[2][1], 3};
                    byte[] labelX = {12, 11, 17, 11};
                    for (int i = 0; i < slotLimits[currentTab] + 1; i++) {
                        if (itemStates[currentTab][rewardSlots[currentTab][i]][0] == 1) {
                            g.drawString(itemNames[currentTab][rewardSlots[currentTab][i]], labelX[currentTab], 31 + 20 * i, Graphics.TOP | Graphics.LEFT);
                        } //画物品名
                    }
                    drawArrow(g, 4, 31 + rewardSlots[currentTab][4] * 20, 2, 0xffFF0000); //当前索引值显示

                    if (currentTab <= 2) {
                        //绘制物品效果
                        drawTextLine(g, textBuffer.toString(), 62, 26, 8, 5);
                        //画出当前物品图
                        g.setClip(screenWidth - 23, 101, 16, 16);
                        g.drawImage(images[13], screenWidth - 23 - 16 * currentTab, 101, Graphics.TOP | Graphics.LEFT);
                    } else if (currentTab == 3) {
                        //绘制物品效果
                        drawTextLine(g, textBuffer.toString(), 62, 32, 8, 5);
                        //画出当前物品图
                        if (cursorY <= 2) {
                            g.setClip(screenWidth - 60, 91, 13, 16);
                            loadImage(16);
                            g.drawImage(images[16], screenWidth - 60 - 13 * cursorY, 91, Graphics.TOP | Graphics.LEFT);
                        } else if (cursorY == 3) {
                            g.setClip(screenWidth - 60, 91, 16, 16);
                            loadImage(15);
                            g.drawImage(images[15], screenWidth - 60, 91, Graphics.TOP | Graphics.LEFT);
                        }
                        //个数
                        g.setClip(screenWidth - 44, 96, 44, 16);
                        g.drawString("X" + itemCharges[cursorY][0], screenWidth - 44, 96, Graphics.TOP | Graphics.LEFT); //物品个数
                    }

                    // popupTimer counts the popup's frames. Any value from 1 shows the box and
                    // advances one step per paint, so setting it to 1 starts a nine-frame popup.
                    if (popupTimer >= 1) {
                        fillRoundedBox(g, 15, 30, screenWidth - 30, screenHeight - 75, 0x60000000, 10);
                        g.setColor(0xffffff);
                        if (currentTab == 3) {
                            if ((playerState[15] >= playerState[18] && cursorY == 0)
                                    || (playerState[16] >= playerState[19] && cursorY == 1)
                                    || (playerState[17] >= playerState[20] && cursorY == 2)) {
                                g.drawString(statusMessages[4], screenWidth / 2, 45, Graphics.HCENTER | Graphics.TOP);
                            } else if (itemCharges[cursorY][0] <= 0) {
                                g.drawString(statusMessages[3], screenWidth / 2, 45, Graphics.HCENTER | Graphics.TOP);
                            } else {
                                if (cursorY <= 2 && playerState[15 + cursorY] < playerState[18 + cursorY]) {
                                    g.drawString(statusMessages[cursorY], screenWidth / 2, 45, Graphics.HCENTER | Graphics.TOP);
                                } else if (cursorY == 3 && itemCharges[cursorY][0] > 0) {
                                    g.drawString("永久增加5", screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                                    g.drawString("点体力/魔法", screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
                                }
                            }
                            // The effect is applied only when popupTimer is 9. That is the last of
                            // the nine frames the popup shows (values 1 to 9, reset on reaching
                            // 10), so each use changes stats exactly once. The message above was
                            // already chosen from the values before the use.
                            if (itemCharges[cursorY][0] > 0 && popupTimer == 9) { //如果使用的是药水类
                                switch (cursorY) {
                                    case 0:
                                        if (playerState[15] < playerState[18]) {
                                            playerState[15] += itemCharges[cursorY][1];
                                            if (playerState[15] > playerState[18]) {
                                                playerState[15] = playerState[18];
                                            }
                                            itemCharges[cursorY][0]--;
                                        }
                                        break;
                                    case 1:
                                        if (playerState[16] < playerState[19]) {
                                            playerState[16] += itemCharges[cursorY][1];
                                            if (playerState[16] > playerState[19]) {
                                                playerState[16] = playerState[19];
                                            }
                                            itemCharges[cursorY][0]--;
                                        }
                                        break;
                                    case 2:
                                        if (playerState[17] < playerState[20]) {
                                            playerState[17] += itemCharges[cursorY][1];
                                            if (playerState[17] > playerState[20]) {
                                                playerState[17] = playerState[20];
                                            }
                                            itemCharges[cursorY][0]--;
                                        }
                                        break;
                                    case 3:
                                        itemCharges[cursorY][0]--;
                                        playerState[18] += itemCharges[cursorY][1];
                                        playerState[19] += itemCharges[cursorY][1];
                                        break;
                                }
                            }
                        } else {
                            g.drawString("携带" + itemNames[currentTab][rewardSlots[currentTab][cursorY]], screenWidth / 2, 45, Graphics.HCENTER | Graphics.TOP);
                        }
                        popupTimer++;
                        if (popupTimer == 10) {
                            popupTimer = 0;
                        }
                    }
                    break;
                case screenSave:
                    drawSaveScreen(g);
                    break;
                case screenHint: //剧情提示
                    drawHint(g);
                    break;
                case screenFlight:
                    animFrames[0]++;//帧数
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (animFrames[0] == 20) {
                        for (int i = 0; i < 8; i++) {
                            System.arraycopy(tiles[i], 0, backTiles[i], 0, 8);
                        }
                        flags[1] = flags[0];
                        flags[4] = flags[3];
                        loadMapData((byte) (53 + randomInt(4)), tiles, 0, 1);
                        timers[1] = screenHeight + 40;
                        animFrames[0] = 0;
                        screenState = screenPlay;
                        timers[1] = screenHeight;
                    }
                    break;
                case screenScript:
                    drawScript(g);
                    break;
            }
        } catch (Exception e) {

        }
    }


    public void run() {
        // The loop runs until exitRequested is set. logicPaused skips game logic, but frames are still painted
        // and paced.
        while (!exitRequested) {//一帧开始时间
            frameStartTime = System.currentTimeMillis();
            if (!logicPaused) {
                try {
                    switch (screenState) {
                        case 0: //开始画面
                        case 1:
                            // Startup runs in two steps. Frame 2 loads the logo images and
                            // switches to state 1; frame 4 loads image 18 and derives its layout
                            // values. A 100x40 image on a 128-wide screen gives pictureWidth 100,
                            // pictureHalfHeight 20, pictureX 14 and sweepWidth 96.
                            frameCount++;
                            if (frameCount == 2) {
                                loadImage(33);
                                loadImage(32);
                                screenState = 1;
                            } else if (frameCount == 4) {
                                loadImage(18);
                                pictureWidth = images[18].getWidth(); //宽度
                                pictureHalfHeight = images[18].getHeight() / 2;
                                pictureX = (screenWidth - pictureWidth) / 2;
                                sweepWidth = pictureWidth - 4;
                                screenState = 2;
                                frameCount = 0;
                            }
                            break;
                        case 2:
                            buildTileImages();
                            break;
                        case screenPlay:
                            if (playerState[15] <= 0) {
                                screenState = screenGameOver;
                                stopSound();
                                frameCount = 0;
                            }
                            // Once slowTimer is 1 or more, it counts one per frame. At 100 the
                            // positions snap down to multiples of 4 and it returns to 0. Division
                            // truncates toward zero, so 37 becomes 36 and -5 becomes -4.
                            if (slowTimer >= 1) {
                                if (++slowTimer >= 100) { //坐标对齐到4的倍数
                                    playerState[1] = (playerState[1] / 4) * 4;
                                    scrollOffset[1] = (scrollOffset[1] / 4) * 4;
                                    playerState[0] = (playerState[0] / 4) * 4;
                                    scrollOffset[0] = (scrollOffset[0] / 4) * 4;
                                    playerState[8] = 4;
                                    slowTimer = 0;
                                }
                            }
                            animateScroll();
                            updateCombat();
                            updateEnemies();
                            if (flags[3] == 29 && storyTriggers[7] != -1) {
                                flags[9] = 8;
                            }
                            if (level == 4 && playerState[1] <= screenHeight - 32 && playerState[2] == DIR_UP && storyTriggers[11] != -1) {
                                flags[9] = 12;
                            } else if (level == 5 && playerState[1] <= screenHeight - 32 && playerState[2] == DIR_UP && storyTriggers[15] != -1) {
                                flags[9] = 16;
                            }
                            if (playerState[15] < 150 && storyTriggers[4] != -1) {
                                flags[9] = 5;
                            }
                            // Stories 1 to 8 use text 13 + (n - 1); story 5 loads text 17. Each
                            // marks storyTriggers[n - 1] as fired before flags[9] is cleared to -1.
                            if (flags[9] >= 1 && flags[9] <= 8) {
                                screenState = screenHint;
                                frameCount = 0;
                                loadText(13 + (flags[9] - 1));
                                showMessage(textBuffer.toString(), 2, 10);
                                storyTriggers[flags[9] - 1] = -1;
                                flags[9] = -1;
                                if (storyTriggers[3] == -1) {
                                    storyTriggers[1] = -1;
                                }
                            } else if (flags[9] >= 9) {
                                screenState = screenScript;
                                scriptLine = 0;
                                loadText(scriptStarts[flags[9] - 9]);
                                if (lineSpeakers[scriptStarts[flags[9] - 9] - scriptStarts[0] + scriptLine] == 2) {
                                    showMessage(textBuffer.toString(), 2, 10);
                                } else {
                                    showMessage(textBuffer.toString(), 2, 6);
                                }
                                storyTriggers[flags[9] - 1] = -1;
                            } // end else if
                            break; // end case 21
                        case screenLoading:
                            loadImage(13);
                            loadImage(14);
                            loadImage(38);
                            loadImage(39);
                            loadImage(21);
                            loadImage(31);
                            loadImage(attackMode[0] + 34);
                            loadImage(29);
                            screenState = screenPlay;
                            playSound(soundData, 0);
                            break;
                        case screenScript:
                            playerState[3] = 0;
                    } // end switch
                } catch (Exception e) {

                }
            }

            // paint also advances counters (animFrames, frameCount, popupTimer) and applies item
            // effects, so it must run once per loop. serviceRepaints waits until it has.
            repaint();
            serviceRepaints();
            frameElapsed = System.currentTimeMillis() - frameStartTime;
            if (frameElapsed < delay) {
                try {
                    Thread.sleep(delay - frameElapsed);     //补足一帧的时长
                } catch (Exception e) {

                }
            }
            System.gc();
        }
    }


    @Override
    protected void
    keyPressed(int i){

        switch(screenState){
            case SCRS_CONTINUE:
                if(i==-6){
                    loadGame( true);
                    images[0] = images[1] = images[2] = null;
                    loadImage(17);
                    System.gc();
                    screenState = screenTitleMenu;
                }
                break;
            case screenTitleMenu:
                switch(i){
                    case -2:
                        if(saveCount == 0)
                        {
                            // With saveCount 0, moving down from entry 0 jumps to 2 and moving up
                            // from 2 jumps to 0, so entry 1 cannot be reached. With 6 entries,
                            // going down from 5 gives 6 - 6 = 0.
                            menuCursor += 0 == menuCursor ? 2 : 1;
                        }
                        else
                        {
                            menuCursor++;
                        }
                        
                        if(menuCursor > 5)
                        {
                            menuCursor -= 6;
                        }
                        break;
                    case -1:
                        if(saveCount == 0)
                        {
                            menuCursor -= 2 == menuCursor ? 2 : 1;
                        }
                        else
                        {
                            menuCursor--;
                        }

                        if(menuCursor < 0)
                        {
                            menuCursor += 6;
                        }
                        break;
                    case -6:
                        switch(menuCursor){
                            case 0:
                                canReturnToGame = false;
                                resetState();
                                screenState = screenIntro;
                                scrollTicks = 0;
                                scrollDone = false;
                                loadText(11);
                                break;
                            case 1:
                                canReturnToGame = false;
                                try{
                                    loadGame(false);
                                }catch(Exception ex){
                                    resetState();
                                }
                                loadSavedMaps();
                                break;

                            case 3:
                                screenState = screenHelp;
                                page = 0;
                                loadText(58);
                                returnToMain = true;
                                scrollTicks = 0;
                                break;
                            case 4:
                                screenState = screenAbout;
                                break;
                            case 5:
                                MainMidlet.exitApp();
                                break;
                            case 2:
                                musicEnabled = !musicEnabled;
                                break;
                        }
                        break;
                    case -7:
                        // The right soft key (-7) returns to play only while canReturnToGame is set; state
                        // 25 sets it on its way back to the title.
                        if(canReturnToGame){
                            canReturnToGame = false;
                            screenState = screenPlay;
                            playSound(soundData, 0);
                        }
                        break;
                }
                break;
            case screenHelp:
                switch(i)
                {
                    case -1:
                        if(page > 0)
                        {
                            page--;
                        }
                        break;
                    case -2:
                        // page runs from 0 to pageLimit - 1.
                        if(page < pageLimit - 1)
                        {
                            page++;
                        }
                        break;
                    case -7:
                        if(returnToMain == true)
                        {
                            screenState = screenTitleMenu;
                            menuCursor = 0;
                        }
                        else
                        {
                            screenState = screenPlay;
                            playSound(soundData, 0);
                            repaint();
                            serviceRepaints();
                        }
                        break;
                }
                break;
            case screenAbout:
                if(i == -7)
                {
                    screenState = screenTitleMenu;
                    menuCursor = 0;
                }
                break;
            case screenIntro:
                if(i == -6)
                {
                    resetLayout();
                }
                break;
            case screenEnding:
            case screenGameOver:
                if(i == -6){
                    for(int l=7; l<31;l++){
                        if(l != 13) images[l] = null;
                    }

                    loadImage(0);
                    loadImage(1);
                    loadImage(2);
                    screenState = SCRS_CONTINUE;
                    frameCount = 0;
                }
                break;
            case screenPlay:
                switch(i)
                {
                    case -7:
                        lastScreenState = screenState;
                        screenState = screenPause;
                        stopSound();
                        break;
                    case -6:
                        screenState = screenGameMenu;
                        gameMenuCursor = 0;
                        needsRedraw = true;
                        stopSound();
                        break;
                    case KEY_NUM6:
                        /* right */
                    case -4:
                        direction = DIR_RIGHT;
                        if(flags[6]!=0||playerState[7]!=0||playerState[3]==2){
                            break;
                        }
                        if(playerState[2] != DIR_RIGHT){
                            playerState[2] = DIR_RIGHT;
                            timestamps[1] = System.currentTimeMillis();
                            break;
                        }
                        if(isPathOpen(playerState[0]+16-1+playerState[8],playerState[1]-5,true, 0))
                        {
                            playerState[3] = 1;
                        } 
                        break;
                    case KEY_NUM8:
                        /* down */
                    case -2:
                        direction = DIR_DOWN;
                        if(flags[6]!=0 || playerState[7]!=0){
                            break;
                        }
                        if(playerState[3] == 2){
                            break;
                        }
                        if(playerState[2] != DIR_DOWN){
                            playerState[2] = DIR_DOWN;
                            timestamps[0] = System.currentTimeMillis();
                            break;
                        }
                        if(isPathOpen(playerState[0]+5,playerState[1]-2+playerState[8],true, 0) && isPathOpen(playerState[0]+16-5,playerState[1]-2+playerState[8],true, 0)){
                            playerState[3] = 1;
                        } 
                        break;
                    case KEY_NUM4:
                        /* left */
                    case -3:
                        direction = DIR_LEFT;
                        if(flags[6]!=0 || playerState[7]!=0){
                            break;
                        }
                        if(playerState[3] == 2){
                            break;
                        }
                        if(playerState[2] != DIR_LEFT){
                            playerState[2] = DIR_LEFT;
                            timestamps[2] = System.currentTimeMillis();
                            break;
                        }
                        if(isPathOpen(playerState[0]+2-playerState[8],playerState[1]-5,true, 0)){
                            playerState[3] = 1;
                        } 
                        break;
                    case KEY_NUM2:
                        /* up */
                    case -1:
                        direction = DIR_UP;
                        if(flags[6]!=0 || playerState[7]!=0){
                            break;
                        }
                        if(playerState[3] == 2){
                            break;
                        }
                        if(playerState[2] != DIR_UP){
                            playerState[2] = DIR_UP;
                            timestamps[3] = System.currentTimeMillis();
                            break;
                        }
                        if(isPathOpen(playerState[0]+5,playerState[1]-5-playerState[8],true, 0) && isPathOpen(playerState[0]+16-5,playerState[1]-5-playerState[8],true, 0)){
                            playerState[3] = 1;
                        } 
                        break;
                    case KEY_NUM5:
                        if(playerState[7] == 0){
                            if(playerState[3] == 0){
                                playerState[3] = 2;
                                playerState[4] = 0;
                            }
                        }
                        break;
                    case KEY_STAR:
                        playerState[4] = 0;
                        attackMode[0]++;
                        if(attackMode[0] > 2){
                            attackMode[0] = 0;
                        }

                        switch(attackMode[0]){
                            case 0:
                                images[36] = null;
                                loadImage(34);
                                break;
                            case 1:
                                images[34] = null;
                                loadImage(35);
                                break;
                            case 2:
                                images[35] = null;
                                loadImage(36);
                                break;
                        }
                        break;
                    case KEY_POUND:
                    case KEY_NUM3:
                        if(timers[6] == 0){
                            // '#' sets timers[5] to 2 and '3' sets it to 1.
                            if(i==KEY_POUND) timers[5] = 2;
                            else timers[5] = 1;
                            if(i==KEY_NUM3){
                                if(playerState[17] == playerState[20]){
                                    timers[6] = 1;
                                    timers[4] = 0;
                                    animFrames[0] = 0;
                                    timers[1] = screenHeight+40;
                                    timers[0] = screenWidth/3;
                                }
                            }else{
                                if(flags[3] == 0x13 || flags[4] == 0x13 ||flags[3] == 0x1e || flags[4] == 0x1e){
                                    timers[6] = 1;
                                    timers[4] = 0;
                                    animFrames[0] = 0;
                                    timers[1] = screenHeight+40;
                                    timers[0] = screenWidth/3;
                                }
                            }
                        }else if(playerState[7] == 1){
                            if(playerState[17] == playerState[20] && i==KEY_NUM3){
                                timers[4] = 1;
                                initDrops();
                                playerState[17] -= playerState[20];
                            }
                        }
                        break;
                    case KEY_NUM0:
                        switch(flags[7]){
                            case 1:
                                tiles[flags[8]/10][flags[8]%10] = 53;
                                break;
                            case 2:
                                backTiles[flags[8]/10][flags[8]%10] = 53;
                                break;
                            default:{
                                break;
                            }

                        }
                        if(flags[7] == 1 || flags[7] == 2){
                            if(flags[8] == 53){
                                slotCounts[1][1]++; rewardSlots[1][slotCounts[1][1]] = 1; itemStates[1][1][0] = 1; flags[7] = 3;
                                break;
                            }else if(flags[8] == 51){
                                slotCounts[2][1]++; rewardSlots[2][slotCounts[2][1]] = 1; itemStates[2][1][0] = 1; flags[7] = 4;
                                break;

                            } else if(flags[8] == 35){
                                slotCounts[0][1]++; rewardSlots[0][slotCounts[0][1]] = 1; itemStates[0][1][0] = 1; flags[7] = 5;
                                break;
                            }else if(flags[8] == 16 && level == 3){
                                slotCounts[1][1]++; rewardSlots[1][slotCounts[1][1]] = 2; itemStates[1][2][0] = 1; flags[7] = 6;
                                break;
                            }else if(flags[8] == 15 && level == 3){
                                slotCounts[0][1]++; rewardSlots[0][slotCounts[0][1]] = 2; itemStates[0][2][0] = 1; flags[7] = 7;
                                break;
                            }else if(flags[8] == 25){
                                slotCounts[1][1]++; rewardSlots[1][slotCounts[1][1]] = 3; itemStates[1][3][0] = 1; flags[7] = 8;
                                break;
                            }else if(flags[8] == 15 && level == 4){
                                slotCounts[0][1]++; rewardSlots[0][slotCounts[0][1]]= 3; itemStates[0][3][0] = 1; flags[7] = 9;
                                break;
                            }else if(flags[8] == 43){
                                slotCounts[2][1]++; rewardSlots[2][slotCounts[2][1]] = 2; itemStates[2][2][0] = 1; flags[7] = 10;
                                break;
                            }else{

                                i = randomInt(100);
                                if(i<=20){
                                    flags[7] = 0xb;
                                    break;
                                }else if(i>20 && i<=40){
                                    flags[7] = 0xc;
                                    break;
                                }else if(i>40 && i<=50){
                                    flags[7] = 0xd;
                                    break;
                                }else{
                                    flags[7] = 0xe;
                                    break;
                                }
                            }
                        }
                }

                break;
            case screenGameMenu:
                switch(i){
                    case -1:
                        gameMenuCursor--;
                        if(gameMenuCursor < 0) gameMenuCursor = 5;
                        break;
                    case -2:
                        gameMenuCursor++;
                        if(gameMenuCursor > 5) gameMenuCursor = 0;
                        break;
                    case -6:
                        switch(gameMenuCursor){
                            case 0:
                                screenState = screenItems;
                                loadText(0);
                                showMessage(textBuffer.toString(), 8, 5);
                                break;
                            case 1:
                                returnToMain = false;
                                screenState = screenHelp;
                                page = 0;
                                loadText(58);
                                scrollTicks = 0;
                                break;
                            case 2:
                                saveChoice = 0;
                                screenState = screenSave;
                                break;
                            case 3://backtogame
                                screenState = screenPlay;
                                playSound(soundData, 0);
                                break;
                            case 4://title
                                screenState = screenTitleMenu;
                                canReturnToGame = true;
                                stopSound();
                                break;
                            case 5://exit
                                MainMidlet.exitApp();
                                break;
                        }
                        break;
                }
                break;
            case screenPause:
                if(i == -7){
                    screenState = lastScreenState;
                    if(screenState == screenPause){
                        screenState = screenPlay;
                    }
                    if(screenState == screenGameMenu){
                        needsRedraw = true;
                    }
                    playSound(soundData, 0);
                }
                break;
            case screenItems:
                if(popupTimer == 0){
                    switch(i){
                        case -3:
                            cursorY = 0;
                            currentTab -= currentTab>0 ? 1 : - 3;
                            break;
                        case -4:
                            cursorY = 0;
                            currentTab += currentTab<3 ? 1 : - 3;
                            break;
                        case -1:
                            cursorY -= cursorY > 0 ? 1 : -slotCounts[currentTab][1];
                            break;
                        case -2:
                            cursorY += cursorY < slotCounts[currentTab][1] ? 1 : - slotCounts[currentTab][1];
                            break;
                        case -6:
                            popupTimer = 1;
                            if(currentTab != 3){
                                // Column 4 of rewardSlots stores the selected row, so list rows
                                // use columns 0 to 3. Tab 3 only sets popupTimer.
                                playerState[12+currentTab] = rewardSlots[currentTab][cursorY];
                                rewardSlots[currentTab][4] = cursorY;
                            }

                            break;
                        case -7:
                            screenState = screenPlay;
                            playSound(soundData, 0);
                            cursorY = 0;
                            currentTab = 0;
                            break;
                    }
                    if(i==-1||i==-2||i==-3||i==-4){
                        if(currentTab <=2){
                            loadText(rewardSlots[currentTab][cursorY]+4*currentTab);
                        }
                        else if(currentTab == 3){
                            loadText(cursorY+54);
                        }
                        showMessage(textBuffer.toString(), 8, 5);
                    }
                }
                break;
            case screenSave:
                if(i == -1 & saveChoice!=3){
                    saveChoice = 0;
                }else if(i == -2 && saveChoice!=3){
                    saveChoice = 1;
                }else if(i == -6){
                    if(saveChoice == 1){
                        screenState = screenPlay;
                        playSound(soundData, 0);
                        saveChoice = 0;
                    }else if(saveChoice != 3){
                        // saveChoice 3 locks the up and down keys while drawSaveScreen runs its
                        // 14-frame message, and that method then returns to state 21.
                        saveChoice = 3;
                        animFrames[0] = 0;
                        // The save runs only when no object is visible. drawSaveScreen checks the
                        // same condition to choose which message to show.
                        if(!anyObjectVisible()){
                            // Once saveCount is nonzero, the title menu can reach entry 1, which
                            // loads the saved game.
                            saveCount++;
                            saveGame();
                        }
                    }
                }
                break;
            case screenHint:
                // Key 5 advances only while flags[7] is 2 or less. Play resumes when page exceeds
                // pageLimit.
                if(i == KEY_NUM5 && flags[7]<=2){
                    page++;
                    if(page>pageLimit){
                        screenState = screenPlay;
                    }
                }
                break;
            case screenScript:
                if(i == KEY_NUM5){
                    page++;
                    int realEnd=0;
                    if(flags[9]<19){
                        // Consecutive scriptStarts entries bound each script, so its length is their
                        // difference. For flags[9] = 9 that is 27 - 21 = 6 lines. The lookup of
                        // index flags[9]-9+1 needs flags[9] of 18 or less; 19 uses a fixed length
                        // of 4.
                        realEnd = scriptStarts[flags[9]-9+1]-scriptStarts[flags[9]-9];
                    }else if(flags[9]==19){
                        realEnd = 4;
                    }
                    if(page>pageLimit && scriptLine<realEnd-1){
                        scriptLine++;
                        scriptLinesShown++;
                        // Line text ids start at scriptStarts[flags[9]-9] and advance with
                        // scriptLine.
                        loadText(scriptLine+scriptStarts[flags[9]-9]);
                        if(lineSpeakers[scriptStarts[flags[9]-9]-scriptStarts[0]+scriptLine]==2){
                            showMessage(textBuffer.toString(), 2, 10);
                        }else{
                            showMessage(textBuffer.toString(), 2, 6);
                        }
                    }else if(page>pageLimit&&scriptLine>=realEnd-1){
                        scriptLinesShown++;
                        if(flags[9]<19){
                            screenState = screenPlay;
                        }else if(flags[9]==19){
                            screenState = screenEnding;
                            stopSound();
                            playerState[0]=screenWidth-30;
                            playerState[1]=screenHeight-5;
                            loadText(12);
                        }
                        if(flags[9]==10 || flags[9]==14 || flags[9]==18){
                            for(i=0; i < entities.length; i++){
                                if(entities[i][4] >= 1){
                                    if(entities[i][3]==6||entities[i][3]==7||entities[i][3]==8)
                                        entities[i][14]=0;
                                }
                            }
                        }
                        flags[9]=-1;
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void
    keyReleased(int i){

        direction = -1;
        if(playerState[7]==1){
            timers[3] = 0;
        }

    }


    @Override
    protected void
    hideNotify(){
        lastScreenState = screenState;
        screenState = screenPause;
    }


    @Override
    protected void
    showNotify(){
    }


    private void loadImages(int i) {
        int i1 = 0;
        try {
            while (i1 < i) {
                loadImage(i1);
                i1++;
            }

        } catch (Exception ex) {
        }
    }


    private void drawSaveScreen(Graphics graphics){
        if(saveChoice != 3){
            graphics.setColor(themeColor);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawArrow(graphics, screenWidth / 4 - 5, screenHeight / 4 + 30 + saveChoice * 20, 2, -65536);
            graphics.setColor(0x000000);
            graphics.drawString("原有记录将被覆盖",screenWidth/2,screenHeight/5,Graphics.TOP|Graphics.HCENTER);
            graphics.drawString("是否记录？",screenWidth/2,screenHeight/5 + 18 , Graphics.TOP|Graphics.HCENTER);
            drawOutlinedText(graphics, "记录", screenWidth/2 , screenHeight/4 + 30, 1, 0, 0, 0, 255, 255, 255);
            drawOutlinedText(graphics, "不记录", screenWidth/2 , screenHeight/4 + 50, 1, 0, 0, 0, 255, 255, 255);

            // highlight the selected choice
            if(saveChoice == 0){
                drawOutlinedText(graphics, "记录", screenWidth/2 , screenHeight/4 + 30, 1, 0, 0, 0, 255, 194, 27);
            }else if(saveChoice == 1){
                drawOutlinedText(graphics, "不记录", screenWidth/2 , screenHeight/4 + 50, 1, 0, 0, 0, 255, 194, 27);
            }
        }else{
            if(animFrames[0] == 1){
                fillRoundedBox(graphics, 15, 30, screenWidth - 30, screenHeight - 75, 0x60000000, 10);
                graphics.setColor(0xFFFFFF);
                if(anyObjectVisible()){
                    graphics.drawString("先解决",screenWidth/2,screenHeight/2 - 15,Graphics.HCENTER|Graphics.BASELINE);
                    graphics.drawString("它们再说！",screenWidth/2,screenHeight/2 + 5,Graphics.HCENTER|Graphics.BASELINE);
                }else{
                    graphics.drawString("保存成功！",screenWidth/2,screenHeight/2 - 7,Graphics.HCENTER|Graphics.BASELINE);
                }
            }
            animFrames[0]++;
            if(animFrames[0] > 13){
                screenState = screenPlay;
                playSound(soundData, 0);
            }
        }
    }


    private static int randomInt(int i)
    {
        return (random.nextInt() << 1 >>> 1) % i;
    }


    public void loadMapData(byte mapId, byte[][] map, int layer, int spawn)
    {
        spawnCellCount = 0;
        spawnCells = null;
        spawnCells = new byte[2][60];
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream("map.bin"));
            if(mapId <= 52){
                stream.skip(65*mapId);
            }else{
                stream.skip(3445+(mapId-53)*64);
            }
            if(layer == 0) {
                if(mapId <=52){
                    flags[0] = stream.readByte();
                }else {
                    flags[0] = DIR_UP;
                }
                if(flags[2] != flags[0]) flags[5] = 1;
                flags[3] = mapId;// map id of layer 0

            }else{
                if(mapId <=52)
                {
                    flags[1] = stream.readByte();
                }
                else
                {
                    flags[1] = DIR_UP;
                }
                if(flags[2] != flags[1]) flags[5] = 1;
                flags[4] = mapId;// map id of layer 1
            }
            for(byte row1 = 0; row1 < 8; row1++){
                for(byte col1 = 0; col1 < 8; col1++){
                    map[row1][col1] = stream.readByte();
                    // Records the column and row of tiles 21 to 30, 45 and 46 in spawnCells, except on
                    // map 0; spawnCellCount is reset at entry so the list holds only this map's tiles.
                    if(mapId!=0 && ((map[row1][col1] >= 21 && map[row1][col1] <= 30) || map[row1][col1] == 46 || map[row1][col1] == 45)) {//get key tiles
                        spawnCells[0][spawnCellCount] = col1;
                        spawnCells[1][spawnCellCount] = row1;
                        spawnCellCount++;
                    }
                }
            }
        } catch ( IOException ex) {
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        if(spawn == 1 ) spawnObjects(mapId);
    }


    private void spawnObjects(int mapId){//passed tile id
        int i,eKind;
        flyerSpawned = false;
        if(mapId == 29){
          spawnSprite(6, 1, mapId);
            for(i = 0; i < 4; i++){
                spawnSprite(0, 1+randomInt(2), mapId);
            }
        }else if(mapId == 40){
          spawnSprite(7, 2, mapId);
        }else if(mapId == 52){
          spawnSprite(8, 0, mapId);
            for(i = 0; i < 4; i++){
                spawnSprite(4, 0, mapId);
            }
        }
        // the bound is drawn anew on every pass
        for(i = 0; i < 2+randomInt(4); i++){
            eKind = randomInt(100)/10;
            if(mapId <= 19){
                switch(eKind){
                    case 0:
                    case 2:
                    case 6:
                    case 9:
                        spawnSprite(0, randomInt(2), mapId);
                        break;

                    case 1:
                    case 8:
                        spawnSprite(1, 1, mapId);
                        break;

                    case 4:
                    case 5:
                        spawnSprite(5, 0, mapId);
                        break;

                    default:
                        break;
                }
            }else if(mapId > 20 && mapId <= 30 && mapId != 29){
                switch(eKind){
                    case 0:
                    case 4:
                    case 9:
                        spawnSprite(0, 1+randomInt(2), mapId);
                        break;

                    case 1:
                    case 5:
                    case 6:
                    case 8:
                        spawnSprite(1, 1+randomInt(2), mapId);
                        break;

                    default:
                        break;
                }
            }else if(mapId >= 31 && mapId < 52 && mapId != 40){
                switch(eKind){
                    case 0:
                    case 9:
                        spawnSprite(0, 0, mapId);
                        break;

                    case 1:
                    case 4:
                    case 6:
                    case 7:
                        spawnSprite(4, 0, mapId);
                        break;

                    case 2:
                    case 5:
                    case 8:
                        spawnSprite(5, 0, mapId);
                        break;

                    default:
                        break;
                }
            }else if(mapId >= 53 && mapId <= 59){
                switch(eKind){
                    case 2:
                    case 7:
                    case 9:
                        // flyerSpawned is cleared at entry, so maps 53 to 59 get at most one sprite of
                        // kind 2 or 3 per call.
                        if(!flyerSpawned){
                          spawnSprite(2, 0, mapId);
                            flyerSpawned = true;
                        }
                        break;

                    case 3:
                    case 6:
                    case 8:
                        if(!flyerSpawned){
                          spawnSprite(3, 0, mapId);
                            flyerSpawned = true;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }


    // takes the first free entity slot and places a new sprite of the given type in it
    private boolean spawnSprite(int type, int special, int mapId)
    {
        for (int i = 0; i < entities.length; i++)
        {
            if (entities[i][12] != 0)
            {
                continue;
            }
            // Every new entity gets field 4 set to 1, except type 0 spawned on map 29 and
            // type 4 spawned on map 52.
            if (((mapId != 29) || (type != 0))
                    && ((mapId != 52) || (type != 4)))
            {
                entities[i][4] = 1;
            }
            entities[i][12] = 1;
            entities[i][13] = 0;
            entities[i][3] = type;
            entities[i][9] = 0;
            entities[i][6] = 0;
            // For example, type 4 gives 12 * 50 = 600. type must be 0 to 8 to index hitPoints.
            entities[i][14] = hitPoints[type] * 50;
            entities[i][15] = -1;
            entities[i][16] = -1;
            entities[i][2] = special;
            if (type == 6)
            {
                entities[i][0] = entities[i][7] =
                        screenWidth / 2 - 32 - screenWidth;
                entities[i][1] = entities[i][8] =
                        32;
            }
            else if (type == 7)
            {
                entities[i][0] = entities[i][7] =
                        screenWidth / 2;
                entities[i][1] = entities[i][8] =
                        32 - screenHeight;
            }
            else if (type == 8)
            {
                entities[i][0] = entities[i][7] =
                        screenWidth / 2;
                entities[i][1] = entities[i][8] =
                        screenHeight - 64 + screenHeight;
            }
            else if (type == 5)
            {
                entities[i][6] = 0;
            }
            int xInc = 0;
            int yInc = 0;
            switch (flags[2])
            {
                case DIR_DOWN:
                    yInc = screenHeight;
                    break;

                case DIR_RIGHT:
                    xInc = screenWidth;
                    break;

                case DIR_LEFT:
                    xInc = -screenWidth;
                    break;

                case DIR_UP:
                    yInc = -screenHeight;
                    break;

                default:
                    break;
            }
            if ((type == 2) || (type == 3))
            {
                entities[i][0] = entities[i][7] =
                        2 * screenWidth / 5 + randomInt(50) + xInc;
                entities[i][1] = entities[i][8] = 0;

            }
            else if ((type != 6)
                    && (type != 7)
                    && (type != 8))
            {
                int z = randomInt(spawnCellCount);
                entities[i][0] = entities[i][7] =
                        spawnCells[0][z] * 16 + xInc;
                entities[i][1] = entities[i][8] =
                        spawnCells[1][z] * 16 + 16 + yInc;
                // Removes the used cell by moving the last valid cell into its place, so each cell
                // is taken at most once and the list order is not kept. With spawnCellCount at zero,
                // spawnCellCount - 1 indexes -1 and throws.
                spawnCells[0][z] = spawnCells[0][spawnCellCount - 1];
                spawnCells[1][z] = spawnCells[1][spawnCellCount - 1];
                spawnCellCount--;
            }
            return true;
        }
        return false;
    }


    private void drawScrollHints(Graphics g)
    {
        if (++animFrames[0] >= 3)
        {
            animFrames[0] = 0;
        }
        g.setClip(13, 82, 10, 17);
        g.drawImage(images[2], 13 - animFrames[0]
                * 10, 82, Graphics.TOP | Graphics.LEFT);
        g.setClip(screenWidth - 24, 82, 10, 17);
        if (animFrames[0] == 2)
        {
            g.drawImage(images[2], screenWidth - 24, 82, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(images[2], screenWidth - 24
                    - 10 * (animFrames[0] + 1), 82, Graphics.TOP | Graphics.LEFT);
        }
    }


    private void drawContinueScreen(Graphics g, int endType)
    {
        if (++frameCount == 10)
        {
            frameCount = 0;
        }
        for (int i = 0; i < 7; i++)
        {
            for (int j = 0; j < 7; j++)
            {
                g.drawImage(images[3], i * 19 - frameCount, j * 19
                        + frameCount, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(g, "按左软键继续", 64, 90, 1, 0, 0, 0, 0xfc, 0x61, 0xc3);
        g.drawImage(images[1], screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
        drawScrollHints(g);
    }


    public void drawScript(Graphics g)
    {
        int dialogX = 0;
        int dialogY = 0;
        int backgroundColor = 0x60FFFFFF;
        int nameColor = 0x00FFFFFF;
        final int dialogWidth = 75;
        final int dialogHeight = 35;
        drawGame(g);
        // scriptLinesShown must stay below 33, the length of lineSpeakers.
        byte type = lineSpeakers[scriptLinesShown];
        if (type == 0)
        {
            // top
            dialogX = 50;
            dialogY = 2;
            backgroundColor = 0x80000000;
            nameColor = 0x00FFFFFF;

        }
        else if (type == 1)
        {
            // bottom
            dialogX = 2;
            dialogY = 60;
            backgroundColor = 0x80FFFFFF;
            nameColor = 0x00000000;
        }
        else if (type == 2)
        {
            drawTextPanel(g);
        }
        if ((type == 0) || (type == 1))
        {
            fillRoundedBox(g, dialogX, dialogY, dialogWidth, dialogHeight, backgroundColor, 3);
            g.setColor(nameColor);

            drawTextLine(g, textBuffer.toString(), dialogX + 3, dialogY + 3, 2, 6);
            if (page < pageLimit)
            {
                drawArrow(g, dialogX + dialogWidth - 1, dialogY + dialogHeight - 9 + arrowFrame, 1, 0xffff0000);
            }
        }
    }


    public void drawHint(Graphics g)
    {
        // Values of 3 and up mean a reward is being shown. Its name comes from rewardNames[flags[7]
        // - 3].
        if (flags[7] >= 3)
        {
            arrowFrame++;
            // Here arrowFrame counts frames. The box and the itemCharges increment happen only on
            // the first frame, so each reward is counted once.
            if (arrowFrame == 1)
            {
                fillRoundedBox(g, 15, 30, screenWidth - 30, screenHeight - 75, 0x80000000, 10);
                if (flags[7] >= 11)
                {
                    // flags[7] values 11 to 14 select itemCharges rows 0 to 3.
                    itemCharges[flags[7] - 11][0]++;
                }
            }

            g.setColor(0xFFFFFF);
            g.drawString("你得到了", screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
            g.drawString(rewardNames[flags[7] - 3], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
            if (arrowFrame == 10)
            {
                screenState = screenPlay;
                flags[7] = -1;
            }
        }
        else
        {
            drawTextPanel(g);
        }
    }


    public void drawTextPanel(Graphics g)
    {
        g.setClip(1, 55, screenWidth, screenHeight - 55);
        g.setColor(0x639a00);
        g.fillRect(1, 78, screenWidth - 2, 45);
        g.setColor(0x000000);
        g.fillRect(2, 79, screenWidth - 4, 43);
        g.setColor(0x8cf74a);

        drawTextLine(g, textBuffer.toString(), 4, 85, 2, 10);
        if (page < pageLimit)
        {
            drawArrow(g, screenWidth - 7, screenHeight - 14 + arrowFrame, 1, 0xffff0000);
        }

    }


    public void showMessage(String msg, int rows, int columns)
    {
        int pageSize = rows * columns;
        // pageLimit becomes the index of the last page, with rows * columns characters per page and the
        // final character not counted. With 2 * 6 = 12, a 30-character message gives 29 / 12 = 2,
        // so pages 0 to 2. A 25-character one gives 24 / 12 = 2, minus 1 for the exact fit, so
        // pages 0 and 1. If rows or columns is zero, this divides by zero.
        pageLimit = (byte) ((msg.length() - 1) / pageSize);
        if (msg.length() - 1 <= pageSize)
        {
            pageLimit = 0;
        }
        else
        {
            pageLimit -= (msg.length() - 1) % pageSize == 0 ? 1 : 0;
        }
        page = 0;
        arrowFrame = 0;
    }


    private void drawOutlinedText(Graphics graphics, String s, int x, int y, int anchor, int r, int g,
            int b, int r2, int g2, int b2)
    {
        int anch = 0;
        switch (anchor)
        {
            case 0:
                anch = Graphics.TOP | Graphics.LEFT;
                break;
            case 1:
                anch = Graphics.TOP | Graphics.HCENTER;
                break;
            default:
                break;
        }
        graphics.setColor(r, g, b);
        graphics.drawString(s, x, y - 1, anch);
        graphics.drawString(s, x, y + 1, anch);
        graphics.drawString(s, x - 1, y, anch);
        graphics.drawString(s, x + 1, y, anch);
        graphics.drawString(s, x - 1, y - 1, anch);
        graphics.drawString(s, x - 1, y + 1, anch);
        graphics.drawString(s, x + 1, y - 1, anch);
        graphics.drawString(s, x + 1, y + 1, anch);
        graphics.setColor(r2, g2, b2);
        graphics.drawString(s, x, y, anch);
    }


    private final void clearSave()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF("$");
            byte[] save = baos.toByteArray();
            recordStore.addRecord(save, 0, save.length);
        }
        catch (Exception e)
        {
        }
    }


    private final void loadGame(boolean countOnly)
    {
        try
        {

            recordStore = RecordStore.openRecordStore("shenfa_longqishi", false);

            byte[] bytes = recordStore.getRecord(1);


            if (bytes == null)
            {
                return;
            }
            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

                DataInputStream dis = new DataInputStream(bais);
                // Fields are read in exactly the order saveGame writes them, and every array must
                // have the same size as when saved. Any change has to be made in both methods.
                // With countOnly set, only the leading saveCount is read.
                if (!countOnly)
                {
                    saveCount = dis.readInt();
                    level = dis.readByte();
                    scriptLinesShown = dis.readByte();
                    for (int i = 0; i < flags.length; i++)
                    {
                        flags[i] = dis.readByte();
                    }
                    for (int i = 0; i < scrollOffset.length; i++)
                    {
                        scrollOffset[i] = dis.readInt();
                    }
                    for (int i = 0; i < playerState.length; i++)
                    {
                        playerState[i] = dis.readInt();
                    }
                    for (int i = 0; i < entities.length; i++)
                    {
                        for (int j = 0; j < entities[i].length; j++)
                        {
                            entities[i][j] = dis.readInt();
                        }
                    }
                    for (int i = 0; i < attackMode.length; i++)
                    {
                        attackMode[i] = dis.readByte();
                    }
                    for (int i = 0; i < storyTriggers.length; i++)
                    {
                        storyTriggers[i] = dis.readByte();
                    }
                    for (int i = 0; i < enemyInfo.length; i++)
                    {
                        for (int j = 0; j < enemyInfo[i].length; j++)
                        {
                            enemyInfo[i][j] = dis.readByte();
                        }
                    }
                    for (int i = 0; i < timers.length; i++)
                    {
                        timers[i] = dis.readInt();
                    }
                    for (int i = 0; i < itemStates.length; i++)
                    {
                        for (int j = 0; j < itemStates[i].length; j++)
                        {
                            for (int k = 0; k < itemStates[i][j].length; k++)
                            {
                                itemStates[i][j][k] = dis.readInt();
                            }
                        }
                    }
                    for (int i = 0; i < slotCounts.length; i++)
                    {
                        slotCounts[i][1] = dis.readByte();
                    }
                    for (int i = 0; i < animStates.length; i++)
                    {
                        for (int j = 0; j < animStates[i].length; j++)
                        {
                            animStates[i][j] = dis.readByte();
                        }
                    }

                    for (int i = 0; i < rewardSlots.length; i++)
                    {
                        for (int j = 0; j < rewardSlots[i].length; j++)
                        {
                            rewardSlots[i][j] = dis.readByte();
                        }
                    }
                }
                else
                {
                    saveCount = dis.readInt();
                }

                dis.close();
            }
            catch (IOException e)
            {
            }
        }
        catch (RecordStoreException e)
        {
            return; // no records !
        }
        finally
        {
            try
            {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            catch (Exception e)
            {
            }
        }
    }


    private final void saveGame()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(saveCount);
            dos.writeByte(level);
            dos.writeByte(scriptLinesShown);
            for (int i = 0; i < flags.length; i++)
            {
                dos.writeByte(flags[i]);
            }
            for (int i = 0; i < scrollOffset.length; i++)
            {
                dos.writeInt(scrollOffset[i]);
            }
            for (int i = 0; i < playerState.length; i++)
            {
                dos.writeInt(playerState[i]);
            }
            for (int i = 0; i < entities.length; i++)
            {
                for (int j = 0; j < entities[i].length; j++)
                {
                    dos.writeInt(entities[i][j]);
                }
            }
            for (int i = 0; i < attackMode.length; i++)
            {
                dos.writeByte(attackMode[i]);
            }
            for (int i = 0; i < storyTriggers.length; i++)
            {
                dos.writeByte(storyTriggers[i]);
            }
            for (int i = 0; i < enemyInfo.length; i++)
            {
                for (int j = 0; j < enemyInfo[i].length; j++)
                {
                    dos.writeByte(enemyInfo[i][j]);
                }
            }
            for (int i = 0; i < timers.length; i++)
            {
                dos.writeInt(timers[i]);
            }
            for (int i = 0; i < itemStates.length; i++)
            {
                for (int j = 0; j < itemStates[i].length; j++)
                {
                    for (int k = 0; k < itemStates[i][j].length; k++)
                    {
                        dos.writeInt(itemStates[i][j][k]);
                    }
                }
            }
            for (int i = 0; i < slotCounts.length; i++)
            {
                dos.writeByte(slotCounts[i][1]);
            }
            for (int i = 0; i < animStates.length; i++)
            {
                for (int j = 0; j < animStates[i].length; j++)
                {
                    dos.writeByte(animStates[i][j]);
                }
            }

            for (int i = 0; i < rewardSlots.length; i++)
            {
                for (int j = 0; j < rewardSlots[i].length; j++)
                {
                    dos.writeByte(rewardSlots[i][j]);
                }
            }
            byte[] save = baos.toByteArray();
            dos.close();
            if (recordStore == null)
            {
                recordStore = RecordStore.openRecordStore("shenfa_longqishi", true);
                try
                {
                    recordStore.getRecord(1);

                }
                catch (Exception e)
                {

                    clearSave();
                }
            }


            try
            {

                recordStore.setRecord(1, save, 0, save.length);

            }
            catch (RecordStoreException e)
            {
            }

        }
        catch (RecordStoreException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            catch (Exception e)
            {
            }
        }
    }


    // cuts image 37 into 48 tiles of 16x16, one tile per call
    private void buildTileImages()
    {
        if (frameCount > 49)
        {
            frameCount = 0;
            images[18] = null;
            screenState = SCRS_CONTINUE;
        }
        else
        {
            if (frameCount == 0)
            {
                images[40] = null;
                images[33] = null;
                images[32] = null;
                loadImage(37);
            }
            else if ((frameCount >= 1) && (frameCount < 49))
            {
                tileImages[frameCount - 1] = DirectUtils.createImage(16, 16, 0);
                bufferGraphics = tileImages[frameCount - 1].getGraphics();
                bufferGraphics.drawImage(images[37], 0 - (frameCount - 1) % 8 * 16,
                        0 - (frameCount - 1) / 8 * 16, 0);
            }
            else if (frameCount == 49)
            {
                images[37] = null;
                loadImages(7);
            }
            frameCount++;
        }
    }


	private void drawScene(Graphics g) {
		g.fillRect(0, 0, screenWidth, screenHeight);
		loopIndex = 0;
		// Fills a gradient band two rows per step, from midY down to 3*midY. Step 10 uses color
		// (10,10,50) on rows midY+20 and midY+21.
		while (loopIndex < midY) {
			g.setColor(loopIndex, loopIndex, Math.min(255, loopIndex * 5));
			g.drawLine(0, loopIndex * 2 + midY, screenWidth,
					loopIndex * 2 + midY);
			g.drawLine(0, loopIndex * 2 + midY + 1, screenWidth,
					loopIndex * 2 + midY + 1);
			loopIndex++;
		}
		// The clip is pictureWidth by pictureHalfHeight. The image and the two-pixel light lines below
		// are cut to this box.
		g.setClip(pictureX, clipY, pictureWidth, pictureHalfHeight);
		g.drawImage(images[18], pictureX, clipY, 0);
		loopIndex = 0;
		while (loopIndex < 2) {
			g.setColor(255 - loopIndex * 10, 255 - loopIndex * 10,
					140 - loopIndex * 30);
			g.drawLine(sweepX + loopIndex + pictureX, clipY, sweepX + loopIndex
					+ pictureX, clipY + pictureHalfHeight - 5);
			g.drawLine(sweepX - loopIndex + pictureX, clipY, sweepX - loopIndex
					+ pictureX, clipY + pictureHalfHeight - 5);
			loopIndex++;
		}
		g.drawImage(images[18], pictureX, clipY - pictureHalfHeight, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		// sweepWidth must be nonzero or the modulo throws. With sweepWidth 100, sweepX 98 wraps to 5.
		sweepX = (sweepX + 7) % sweepWidth;
		g.setColor(16777215);
		loopIndex = 0;
		while (loopIndex < 16) {
			drawStar(g, particleX[loopIndex], particleY[loopIndex], 1);
			loopIndex++;
		}
		loopIndex = randomInt(16);
		drawStar(g, particleX[loopIndex], particleY[loopIndex], 2);
		g.setColor(14998532);
		g.drawRoundRect((screenWidth - 101) / 2, screenHeight - barMargin, 101,
				6, 2, 2);
		loopIndex = 0;
		while (loopIndex < frameCount) {
			g.setColor(250 - loopIndex * 5, 100 + loopIndex * 3, loopIndex * 3);
			g.fillRect((screenWidth - 101) / 2 + 2 * loopIndex + 2,
					screenHeight - barMargin + 2, 1, 3);
			loopIndex++;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}


	/**
	 * Size 1 plots one pixel, and size 2 a plus with two-pixel arms over a 3×3 outline. Any
	 * other size draws nothing.
	 */
	private void drawStar(Graphics g, int x, int y, int size) {
		if (size == 1) {
			g.drawLine(x, y, x, y);
		} else if (size == 2) {
			g.drawLine(x - size, y, x + size, y);
			g.drawLine(x, y - size, x, y + size);
			g.drawRect(x - 1, y - 1, size, size);
		}
	}


	private void drawTextLine(Graphics g, String text, int posX, int posY,
			int linesPerPage, int charsPerLine) {
		int col = 0;
		int row = 0;
		int start = page * linesPerPage * charsPerLine;
		int pos = start;
		while (pos < text.length()) {
			if (pos % charsPerLine == 0 && pos != start) {
				col = 0;
				row++;
			}
			if (row == linesPerPage) {
				break;
			}
			g.drawString(text.substring(pos, pos + 1), posX + col * 12, posY
					+ row * 17, Graphics.TOP | Graphics.LEFT);
			pos++;
			col++;
		}
	}


	// Reads one '\r'-terminated line from /1.txt; in dialog scenes it is prefixed with the speaker's name.
	private void loadText(int sectionIndex) {
		char ch = ' ';
		InputStream is = null;
		try {
			textBuffer.delete(0, textBuffer.length());
			is = getClass().getResourceAsStream("/1.txt");
			DataInputStream dis = new DataInputStream(is);
			dis.skip(textOffsets[sectionIndex]);

			if (screenState == screenScript) {
				// scriptLinesShown must be below 33, the length of lineSpeakers. For entry 0 with level
				// outside 3 to 5, only the colon is added.
				if (lineSpeakers[scriptLinesShown] == 0) {
					if (level == 3) {
						textBuffer.append("大王子");
					} else if (level == 4) {
						textBuffer.append("国王");
					} else if (level == 5) {
						textBuffer.append("死神");
					}
				} else if (lineSpeakers[scriptLinesShown] == 1) {
					textBuffer.append("小王子");
				} else if (lineSpeakers[scriptLinesShown] == 2) {
					textBuffer.append("先知");
				}
				textBuffer.append("：");
			}

			while (ch != '\r') {
				ch = dis.readChar();
				textBuffer.append(ch);
			}
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}


	private void drawDialog(int x, int y, int width, int height, String text,
			Graphics g, boolean isInstant, int dialogType) {
		int charsPerLine = (width - 10) / 12;
		switch (dialogType) {
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.drawString("龙骑士", screenWidth / 2, 3, Graphics.TOP | Graphics.HCENTER);
			g.drawRect(2, 20, screenWidth - 4, screenHeight - 22);
			int length = text.length();
			int sectionCount = 0;
			int linesPerPage = (height - 6) / 14;
			int pos = 0;
			// Each '&' starts a line and ends the previous one, so n markers give n−1 lines and
			// text after the last marker is never drawn. lineStarts must hold every marker.
			while (pos < length) {
				if (text.charAt(pos) == '&') {
					lineStarts[sectionCount] = pos;
					sectionCount++;
				}
				pos++;
			}
			// pageLimit ends up as the page count used by the arrows and the down key: the
			// sectionCount − 1 lines over pages of linesPerPage. It is 1 when all lines fit on one
			// page.
			pageLimit = (byte) ((sectionCount + linesPerPage - 2) / linesPerPage);
			if (sectionCount <= linesPerPage) {
				pageLimit = 1;
			}
			int lineCount = 0;
			// A full page when at least linesPerPage lines remain, else the lines left. Example:
			// height 100 gives 6 lines a page; with 9 markers page 0 draws 6 lines and page 1
			// draws 2.
			if ((sectionCount - 1 - page * linesPerPage) / linesPerPage >= 1) {
				lineCount = linesPerPage;
			} else {
				lineCount = (sectionCount - 1 - page * linesPerPage)
						% linesPerPage;
			}
			int i = 0 + page * linesPerPage;
			while (i < lineCount + page * linesPerPage) {
				g.drawString(text.substring(lineStarts[i] + 1, lineStarts[i+1]), x + 6, y + 5
						+ (i - i / linesPerPage * linesPerPage) * 14, Graphics.TOP | Graphics.LEFT);
				i++;
			}
			if (page != pageLimit - 1) {
				drawArrow(g, width - 9, height + 3 + arrowFrame, 1, -65536);
			}
			if (page != 0) {
				drawArrow(g, width - 9, 30 - arrowFrame, 0, -65536);
			}
			break;
		case 3:
			g.setClip(0, 0, width, screenHeight);
			int textLength = text.length();
			int i1 = 0;
			while (i1 < textLength) {
				if (i1 < text.length()) {
					if (text.charAt(i1) == '，' || text.charAt(i1) == '。') {
						i1++;
						textLength--;
					}
				}
				i1 += charsPerLine;
			}
			int lines = textLength / charsPerLine
					+ (textLength % charsPerLine > 0 ? 1 : 0);
			int lastOffset = 0;
			int punctCount = 0;
			g.setClip(0, 35, width, screenHeight - 90 + 25);
			g.setColor(0, 239, 255);

			int line = 0;
			while (line < lines) {
				int offsetIndex = (line + 1) * charsPerLine + punctCount;
				if (offsetIndex < text.length()
						&& (text.charAt(offsetIndex) == '，' || text.charAt(offsetIndex) == '。')) {
					punctCount++;
				}
				g.drawString(
						text.substring(line * charsPerLine + lastOffset,
								Math.min(text.length(), (line + 1) * charsPerLine + punctCount)),
						x + 3, y + line * 14 - scrollTicks * 2, Graphics.TOP | Graphics.LEFT);
				lastOffset = punctCount;
				line++;
			}

			// The text rises 2 px per tick. scrollDone is set once it has moved past every line
			// plus height−30 px.
			if ((2 * scrollTicks) > ((lines * 14) + height - 30)) {
				scrollDone = true;
			}
			break;
		}
	}


	public void drawTiles(Graphics g, byte[][] tileMap, int offsetX, int offsetY) {
		int row = 0;
		while (row < 8) {
			int col = 0;
			while (col < 8) {
				if (offsetX + col * 16 >= -16
						&& offsetX + col * 16 <= screenWidth + 16
						&& offsetY + row * 16 >= -16
						&& offsetY + row * 16 <= screenHeight + 16) {
					if (tileMap[row][col] < 49) {
						g.drawImage(tileImages[tileMap[row][col] - 1], offsetX
								+ col * 16, offsetY + row * 16, Graphics.TOP | Graphics.LEFT);
					} else if (tileMap[row][col] == 49) {
						g.drawImage(images[5], offsetX + col * 16, offsetY
								+ row * 16, Graphics.TOP | Graphics.LEFT);
					} else if (tileMap[row][col] == 51) {
						g.drawImage(images[5], offsetX + col * 16, offsetY
								+ row * 16 - 16, Graphics.TOP | Graphics.LEFT);
					} else if (tileMap[row][col] == 53) {
						loadImage(23);
						g.drawImage(images[23], offsetX + col * 16, offsetY
								+ row * 16, Graphics.TOP | Graphics.LEFT);
					}
				}
				col++;
			}
			row++;
		}
	}


	public void drawCharacter(Graphics g) {
		switch (playerState[3]) {
		case 0:
			if (playerState[2] != DIR_LEFT) {
				g.setClip(playerState[0] + 1, playerState[1] - playerState[6],
						playerState[5], playerState[6]);
			}
			if (playerState[21] > 0) {
				if (playerState[21] % 3 == 0) {
					if (playerState[2] <= 1) {
						g.drawImage(images[17], playerState[0] - playerState[2]
								* 3 * playerState[5] + 1,
								playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
					} else if (playerState[2] == DIR_LEFT) {
						drawRotatedImage(g, 17, playerState[0] + 1,
								playerState[1] - playerState[6], playerState[0]
										- 3 * playerState[5] + 1,
								playerState[1] - playerState[6],
								playerState[5], playerState[6], 4);
					} else if (playerState[2] == DIR_UP) {
						g.drawImage(images[17], playerState[0] - 6
								* playerState[5] + 1, playerState[1]
								- playerState[6], Graphics.TOP | Graphics.LEFT);
					}
				}
				playerState[21]++;
				if (playerState[21] == 12) {
					playerState[21] = 0;
				}
			} else if (attackMode[0] == 2) {
				loadImage(36);
				int[] spritePos = new int[2];
				spritePos[0] = playerState[0] + 1;
				spritePos[1] = playerState[1] - 28;
				switch (playerState[2]) {
				case DIR_DOWN:
					spritePos[0] -= 5;
					spritePos[1] += 3;
					break;
				case DIR_RIGHT:
					spritePos[1] += 4;
					break;
				case DIR_LEFT:
					spritePos[0] -= 8;
					spritePos[1] += 5;
					break;
				case DIR_UP:
					spritePos[0] -= 5;
					spritePos[1] += 5;
					break;
				}
				if (playerState[2] != DIR_LEFT) {
					g.setClip(spritePos[0], spritePos[1], 23, 28);
				}
				if (playerState[2] <= 1) {
					g.drawImage(images[36], spritePos[0] - playerState[2] * 2 * 23,
							spritePos[1], Graphics.TOP | Graphics.LEFT);
				} else if (playerState[2] == DIR_LEFT) {
					drawRotatedImage(g, 36, spritePos[0], spritePos[1], spritePos[0] - 46,
							spritePos[1], 23, 28, 4);
				} else if (playerState[2] == DIR_UP) {
					g.drawImage(images[36], spritePos[0] - 92, spritePos[1], Graphics.TOP | Graphics.LEFT);
				}
			} else if (playerState[2] <= 1) {
				g.drawImage(images[17], playerState[0] - playerState[2] * 3
						* playerState[5] + 1, playerState[1] - playerState[6],
						Graphics.TOP | Graphics.LEFT);
			} else if (playerState[2] == DIR_LEFT) {
				drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
						- playerState[6], playerState[0] - 3 * playerState[5]
						+ 1, playerState[1] - playerState[6], playerState[5],
						playerState[6], 4);
			} else if (playerState[2] == DIR_UP) {
				g.drawImage(images[17], playerState[0] - 6 * playerState[5] + 1,
						playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
			}
			checkPlayerMove();
			break;
		case 1:
			if (flags[6] == 0) {
				updatePlayer();
			}
			if (playerState[2] != DIR_LEFT) {
				g.setClip(playerState[0] + 1, playerState[1] - playerState[6],
						playerState[5], playerState[6]);
			}
			if (playerState[21] > 0) {
				if (playerState[21] % 3 == 0) {
					if (playerState[2] <= 1) {
						g.drawImage(images[17], playerState[0] - playerState[2]
								* 3 * playerState[5], playerState[1]
								- playerState[6], Graphics.TOP | Graphics.LEFT);
					} else if (playerState[2] == DIR_LEFT) {
						drawRotatedImage(g, 17, playerState[0] + 1,
								playerState[1] - playerState[6], playerState[0]
										- 3 * playerState[5], playerState[1]
										- playerState[6], playerState[5],
								playerState[6], 4);
					} else if (playerState[2] == DIR_UP) {
						g.drawImage(images[17], playerState[0] - 6
								* playerState[5], playerState[1]
								- playerState[6], Graphics.TOP | Graphics.LEFT);
					}
				}
				playerState[21]++;
				if (playerState[21] == 12) {
					playerState[21] = 0;
				}
				break;
			} else if (playerState[4] == 0 || playerState[4] == 4
					|| playerState[4] == 2 || playerState[4] == 6) {
				if (playerState[2] <= 1) {
					g.drawImage(images[17], playerState[0] - playerState[2] * 3
							* playerState[5] + 1, playerState[1]
							- playerState[6], Graphics.TOP | Graphics.LEFT);
				} else if (playerState[2] == DIR_LEFT) {
					drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
							- playerState[6], playerState[0] - 3 * playerState[5]
							+ 1, playerState[1] - playerState[6],
							playerState[5], playerState[6], 4);
				} else if (playerState[2] == DIR_UP) {
					g.drawImage(images[17], playerState[0] - 6 * playerState[5]
							+ 1, playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
				}
			} else if (playerState[4] == 1 || playerState[4] == 5) {
				if (playerState[2] <= 1) {
					g.drawImage(images[17], playerState[0] - (playerState[2]
							* 3 + 1)
							* playerState[5] + 1, playerState[1]
							- playerState[6], Graphics.TOP | Graphics.LEFT);
				} else if (playerState[2] == DIR_LEFT) {
					drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
							- playerState[6], playerState[0] - 4 * playerState[5]
							+ 1, playerState[1] - playerState[6],
							playerState[5], playerState[6], 4);
				} else if (playerState[2] == DIR_UP) {
					g.drawImage(images[17], playerState[0] - 7 * playerState[5]
							+ 1, playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
				}
			} else if (playerState[4] == 3 || playerState[4] == 7) {
				if (playerState[2] <= 1) {
					g.drawImage(images[17], playerState[0] - (playerState[2]
							* 3 + 2)
							* playerState[5] + 1, playerState[1]
							- playerState[6], Graphics.TOP | Graphics.LEFT);
				} else if (playerState[2] == DIR_LEFT) {
					drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
							- playerState[6], playerState[0] - 5 * playerState[5]
							+ 1, playerState[1] - playerState[6],
							playerState[5], playerState[6], 4);
				} else if (playerState[2] == DIR_UP) {
					g.drawImage(images[17], playerState[0] - 8 * playerState[5]
							+ 1, playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		case 2:
			if (playerState[21] > 0) {
				if (playerState[21] == 1) {
					playerState[4] = 0;
					playerState[3] = 0;
				}
				if (playerState[21] % 3 == 0) {
					if (playerState[2] != DIR_LEFT) {
						g.setClip(playerState[0] + 1, playerState[1]
								- playerState[6], playerState[5],
								playerState[6]);
					}
					if (playerState[2] <= 1) {
						g.drawImage(images[17], playerState[0]
								- playerState[2] * 3 * playerState[5] + 1,
								playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
					} else if (playerState[2] == DIR_LEFT) {
						drawRotatedImage(g, 17, playerState[0] + 1,
								playerState[1] - playerState[6], playerState[0]
										- 3 * playerState[5] + 1,
								playerState[1] - playerState[6],
								playerState[5], playerState[6], 4);
					} else if (playerState[2] == DIR_UP) {
						g.drawImage(images[17], playerState[0] - 6
								* playerState[5] + 1, playerState[1]
								- playerState[6], Graphics.TOP | Graphics.LEFT);
					}
				}
				playerState[21]++;
				if (playerState[21] == 12) {
					playerState[21] = 0;
				}
				break;
			} else {
				playerState[4]++;
				switch (attackMode[0]) {
				case 0:
					int[] modeZeroPos = new int[2];
					modeZeroPos[0] = playerState[0] + 1;
					modeZeroPos[1] = playerState[1] - 22;
					if (playerState[2] == DIR_LEFT || playerState[2] == DIR_UP) {
						modeZeroPos[0] -= 6;
					}
					if (playerState[4] <= 12) {
						if (playerState[2] != DIR_LEFT) {
							g.setClip(modeZeroPos[0], modeZeroPos[1], 21, 22);
						}
						if (playerState[2] <= 1) {
							g.drawImage(images[34], modeZeroPos[0] - playerState[2]
									* 21, modeZeroPos[1], Graphics.TOP | Graphics.LEFT);
						} else if (playerState[2] == DIR_LEFT) {
							drawRotatedImage(g, 34, modeZeroPos[0], modeZeroPos[1],
									modeZeroPos[0] - 21, modeZeroPos[1], 21, 22, 4);
						} else if (playerState[2] == DIR_UP) {
							g.drawImage(images[34], modeZeroPos[0] - 42, modeZeroPos[1], Graphics.TOP | Graphics.LEFT);
						}
						// playerState[12] must be 0 to 3 to index magicCosts. The weapon draws on
						// frame 1 and the cost is paid on frame 2.
						if (playerState[16] >= magicCosts[playerState[12]]) {
							if (playerState[4] == 1) {
								drawWeapon(g);
							}
							if (playerState[4] == 2) {
								slotCounts[0][0] = 1;
								switch (playerState[12]) {
								case 0:
									bullets = new int[1][6];
									break;
								case 2:
									bullets = new int[3][6];
									break;
								}
								if (playerState[12] == 1) {
									if (playerState[15] < playerState[18]) {
										playerState[16] -= magicCosts[playerState[12]];
										playerState[15] += 90;
										if (playerState[15] > playerState[18]) {
											playerState[15] = playerState[18];
										}
									}
								} else {
									playerState[16] -= magicCosts[playerState[12]];
								}
							}
						} else {
							playerState[4] = 12;
						}
					}
					if (playerState[4] >= 12) {
						playerState[4] = 0;
						playerState[3] = 0;
					}
					break;
				case 1:
					int[] modeOnePos = new int[2];
					modeOnePos[0] = playerState[0] + 1;
					modeOnePos[1] = playerState[1] - 23;
					switch (playerState[2]) {
					case DIR_DOWN:
						if (playerState[4] <= 1) {
							modeOnePos[0] -= 7;
						}
						modeOnePos[1] += 2;
						break;
					case DIR_RIGHT:
						modeOnePos[0] -= 3;
						modeOnePos[1] += 3;
						break;
					case DIR_LEFT:
						modeOnePos[0] -= 7;
						modeOnePos[1] += 3;
						break;
					case DIR_UP:
						if (playerState[4] <= 1) {
							modeOnePos[0] -= 4;
						} else {
							modeOnePos[0]++;
						}
						modeOnePos[1] += 3;
						break;
					}
					if (playerState[2] != DIR_LEFT) {
						g.setClip(modeOnePos[0], modeOnePos[1], 22, 23);
					}
					if (playerState[4] == 1) {
						if (playerState[2] <= 1) {
							g.drawImage(images[35], modeOnePos[0] - playerState[2]
									* 2 * 22, modeOnePos[1], Graphics.TOP | Graphics.LEFT);
							break;
						} else if (playerState[2] == DIR_LEFT) {
							drawRotatedImage(g, 35, modeOnePos[0], modeOnePos[1],
									modeOnePos[0] - 66, modeOnePos[1], 22, 23, 4);
							break;
						} else if (playerState[2] == DIR_UP) {
							g.drawImage(images[35], modeOnePos[0] - 88, modeOnePos[1], Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					} else if (playerState[4] == 2) {
						if (playerState[2] <= 1) {
							g.drawImage(images[35], modeOnePos[0] - (playerState[2]
									* 2 + 1)
									* 22, modeOnePos[1], Graphics.TOP | Graphics.LEFT);
						} else if (playerState[2] == DIR_LEFT) {
							drawRotatedImage(g, 35, modeOnePos[0], modeOnePos[1],
									modeOnePos[0] - 44, modeOnePos[1], 22, 23, 4);
						} else if (playerState[2] == DIR_UP) {
							g.drawImage(images[35], modeOnePos[0] - 110 + 2,
									modeOnePos[1], Graphics.TOP | Graphics.LEFT);
						}
						drawWeapon(g);
						playerState[4] = 0;
						playerState[3] = 0;
					}
					break;
				case 2:
					int[] modeTwoPos = new int[2];
					modeTwoPos[0] = playerState[0] + 1;
					modeTwoPos[1] = playerState[1] - 28;
					switch (playerState[2]) {
					case DIR_DOWN:
						modeTwoPos[0] -= 5;
						modeTwoPos[1] += 3;
						break;
					case DIR_RIGHT:
						modeTwoPos[1] += 4;
						break;
					case DIR_LEFT:
						modeTwoPos[0] -= 8;
						modeTwoPos[1] += 5;
						break;
					case DIR_UP:
						modeTwoPos[0] -= 5;
						modeTwoPos[1] += 5;
						break;
					}
					if (playerState[4] >= 1 && playerState[4] <= 10) {
						if (playerState[4] == 1) {
							slotCounts[2][0] = 1;
						}
						if (playerState[2] != DIR_LEFT) {
							g.setClip(modeTwoPos[0], modeTwoPos[1], 23, 28);
						}
						if (playerState[2] <= 1) {
							g.drawImage(images[36], modeTwoPos[0] - (playerState[2]
									* 2 + 1)
									* 23, modeTwoPos[1], Graphics.TOP | Graphics.LEFT);
						} else if (playerState[2] == DIR_LEFT) {
							drawRotatedImage(g, 36, modeTwoPos[0], modeTwoPos[1],
									modeTwoPos[0] - 69, modeTwoPos[1], 23, 28, 4);
						} else if (playerState[2] == DIR_UP) {
							g.drawImage(images[36], modeTwoPos[0] - 115, modeTwoPos[1], Graphics.TOP | Graphics.LEFT);
						}
					}
					if (playerState[4] >= 10) {
						playerState[4] = 0;
						playerState[3] = 0;
					}
					break;
				}
				break;
			}
		default:
			break;
		}
	}

    
    /* ------------------------------------------------------------------ ENTITY FUNCTIONS ------------------------------------------------------------------ */
    
    public void drawObjectSprite(Graphics g, int sprite, int owner, int shot, int width, int height) {
        // The clip covers one cell whose bottom edge is the shot's Y.
        loadImage(sprite);
        g.setClip(enemyShots[shot][0], enemyShots[shot][1] - height, width, height);
            switch(enemyShots[shot][2]) {
                case 1:
                    g.drawImage(images[sprite], enemyShots[shot][0] - (2 + entities[owner][13] % 2) * width,
                            enemyShots[shot][1] - height, Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                    g.drawImage(images[sprite], enemyShots[shot][0] - (4 + entities[owner][13] % 2) * width,
                            enemyShots[shot][1] - height, Graphics.TOP | Graphics.LEFT);
                    break;
                case 6:
                    g.drawImage(images[sprite], enemyShots[shot][0] - (entities[owner][13] % 2) * width, 
                            enemyShots[shot][1] - height, Graphics.TOP | Graphics.LEFT);
                    break;
                case 7:
                    g.drawImage(images[sprite], enemyShots[shot][0] - (6 + entities[owner][13] % 2) * width,
                            enemyShots[shot][1] - height, Graphics.TOP | Graphics.LEFT);
                    break;
            }
    }

    
    /* ------------------------------------------------------------------ COMBAT ------------------------------------------------------------------ */

    public void drawShots(Graphics g) {
        for(int con = 0; con < bullets.length; con++) {
            bullets[con][2]++;
            if(bullets[con][2] == 1) {
                if(playerState[7] == 0) {
                    byte[] xMod = {5, 16, -10, 7};
                    byte[] yMod = {3, -2, -2, -15};
                    bullets[con][3] = playerState[2];
                    pos[0] = playerState[0] + xMod[bullets[0][3]];
                    pos[1] = playerState[1] + yMod[bullets[0][3]];
                }
                if(timers[5] == 2) {
                    bullets[0][3] = DIR_UP;
                    pos[0] = timers[0] + 18 - 5;
                    pos[1] = (bullets[0][1] = timers[1] - 40 + 5);
                    bullets[0][0] = pos[0] - 12;
                }
            }
        }
        g.setClip(pos[0], pos[1] - 10, 10, 10);
        g.drawImage(images[14], pos[0] - (bullets[0][2] - 1) / 2 * 10, pos[1] - 10, Graphics.TOP | Graphics.LEFT);
        if(bullets[0][2] >= 2) {
            updateShots();
            for(int con = 0; con < bullets.length; con++) {
                switch(bullets[con][3]) {
                    case DIR_DOWN:
                        g.setClip(bullets[con][0], bullets[con][1] - 21, 7, 21);
                        g.drawImage(images[38], bullets[con][0] - (playerState[4] % 2) * 7, bullets[con][1] - 21, Graphics.TOP | Graphics.LEFT);
                        break;
                    case DIR_RIGHT:
                        drawRotatedImage(g, 38, 
                            bullets[con][0], bullets[con][1] - 7, 
                            bullets[con][0], bullets[con][1] - (playerState[4] % 2) * 7 - 7, 21, 7, 0);
                        break;
                    case DIR_LEFT:
                        drawRotatedImage(g, 38, 
                            bullets[con][0], bullets[con][1] - 7, 
                            bullets[con][0], bullets[con][1] - (playerState[4] % 2) * 7 - 7, 21, 7, 2);
                        break;
                    case DIR_UP:
                        drawRotatedImage(g, 38, 
                            bullets[con][0], bullets[con][1] - 21, 
                            bullets[con][0] - (playerState[4] % 2) * 7, bullets[con][1] - 21, 7, 21, 1);
                        break;
                }
            }
        }
    }

    
    
    
    public void drawAttacks(Graphics g) {
        if(slotCounts[0][0] == 1) {
            switch(playerState[12]) {
                case 0:
                case 2:
                    drawShots(g);
                    break;
                
                case 3:
                    itemStates[0][3][1]++;
                    if(itemStates[0][3][1] == 7) {
                        itemStates[0][3][1] = 0;
                        slotCounts[0][0] = 0;
                    }
                    drawShockwave(g, playerState[0] - 4, playerState[1] - 20, itemStates[0][3][1] - 2, 255, 255, 0);
                    break;
            }
        }
        if(slotCounts[2][0] == 1) {
            if(playerState[14] == 0) {
                projectiles = new int[1][4];
            }
            else {
                projectiles = new int[playerState[14] * 3][4];
            }
            for(int con = 0; con < projectiles.length; con++) {
                projectiles[con][2] = playerState[2];
                int[] xMod = {15 * projectiles.length / 3 - con * 10 + 1, 0, 0, 
                    15 * projectiles.length / 3 - con * 10 - 2};
                int[] yMod = {0, 15 * projectiles.length / 3 - con * 10 - 12, 
                    15 * projectiles.length / 3 - con * 10 - 12, 0};
                projectiles[con][0] = playerState[0] + xMod[projectiles[con][2]];
                projectiles[con][1] = playerState[1] + yMod[projectiles[con][2]];
                projectiles[con][3] = 1;
            }
            slotCounts[2][0] = 0;
        }
        if(projectiles != null) {
            for(int con = 0; con < projectiles.length; con++) {
                int reset = 0;
                if(projectiles[con][3] == 1) {
                    switch(projectiles[con][2]) {
                        case DIR_DOWN:
                            projectiles[con][1] += 16;
                            if(projectiles[con][1] > screenHeight + 16) {
                                reset = 1;
                            }
                            break;

                        case DIR_RIGHT:
                            projectiles[con][0] += 16;
                            if(projectiles[con][0] > screenWidth + 16) {
                                reset = 1;
                            }
                            break;

                        case DIR_LEFT:
                            projectiles[con][0] -= 16;
                            if(projectiles[con][0] < -32) {
                                reset = 1;
                            }
                            break;

                        case DIR_UP:
                            projectiles[con][1] -= 16;
                            if(projectiles[con][1] < 0) {
                                reset = 1;
                            }
                            break;
                    }
                    if(reset != 1) {
                        switch(projectiles[con][2]) {
                            case DIR_DOWN:
                                g.setClip(projectiles[con][0], projectiles[con][1] - 16, 5, 16);
                                g.drawImage(images[39], projectiles[con][0], projectiles[con][1] - 16, Graphics.TOP | Graphics.LEFT);
                                break;
                            case DIR_RIGHT:
                                drawRotatedImage(g, 39, 
                                    projectiles[con][0], projectiles[con][1] - 5, 
                                    projectiles[con][0], projectiles[con][1] - 5, 16, 5, 0);
                                break;
                            case DIR_LEFT:
                                drawRotatedImage(g, 39, 
                                    projectiles[con][0], projectiles[con][1] - 5, 
                                    projectiles[con][0], projectiles[con][1] - 5, 16, 5, 2);
                                break;
                            case DIR_UP:
                                drawRotatedImage(g, 39, 
                                    projectiles[con][0], projectiles[con][1] - 16, 
                                    projectiles[con][0], projectiles[con][1] - 16, 5, 16, 1);
                                break;
                        }
                    }
                    else {
                        projectiles[con][3] = 0;
                    }
                }
            }
        }
    }

    
    public void drawShockwave(Graphics g, int xCoord, int yCoord, int swipeFrame, 
                    int swipeRed, int swipeGreen, int swipeBlue){
        g.setColor(swipeRed, swipeGreen, swipeBlue);
        g.setClip(0, 0, screenWidth, screenHeight);
        switch(swipeFrame) {
            case 0:
                g.drawArc(xCoord, yCoord, 24, 24, 0, 360);
                break;

            case 1:
                g.drawArc(xCoord, yCoord, 24, 24, 0, 360);
                g.drawArc(xCoord - 24, yCoord - 24, 72, 72, 0, 360);
                break;

            case 2:
                g.drawArc(xCoord - 24, yCoord - 24, 72, 72, 0, 360);
                g.drawArc(xCoord - 24 - 39, yCoord - 24 - 39, 150, 150, 0, 360);
                break;

            case 3:
                g.drawArc(xCoord - 24 - 39, yCoord - 24 - 39, 150, 150, 0, 360);
                g.drawArc(xCoord - 24 - 39 - 40, yCoord - 24 - 39 - 40, 230, 230, 0, 360);
                break;
                
            case 4:
                g.drawArc(xCoord - 24 - 39 - 40, yCoord - 24 - 39 - 40, 230, 230, 0, 360);
                break;
        }
    }

    
    public void drawWeapon(Graphics g) {
    	byte[] xMod = {-3, 9, -15, 0};
        byte[] yMod = {15, 2, 2, -14};
        pos[0] = playerState[0] + xMod[playerState[2]];
        pos[1] = playerState[1] + yMod[playerState[2]];
		g.setClip(pos[0], pos[1] - 22, 22, 22);
		g.drawImage(images[21], pos[0] - playerState[2] * 22, pos[1] - 22, Graphics.TOP | Graphics.LEFT);
    }

    
    public void updateShots() {
        if(bullets[0][2] != 2) {
            int clear = 0;
            for(int con = 0; con < bullets.length; con++) {
                switch(bullets[con][3]) {
                    case DIR_DOWN:
                        bullets[con][1] += 16;
                        if(bullets[con][1] > screenHeight + 16) {
                            clear = 1;
                        }
                        break;
                    case DIR_RIGHT:
                        bullets[con][0] += 16;
                        if(bullets[con][0] > screenWidth + 16) {
                            clear = 1;
                        }
                        break;
                    case DIR_LEFT:
                        bullets[con][0] -= 16;
                        if(bullets[con][0] < -16) {
                            clear = 1;
                        }
                        break;
                    case DIR_UP:
                        bullets[con][1] -= 16;
                        if(bullets[con][1] < -16) {
                            clear = 1;
                        }
                        break;
                }
                if(clear == 1) {
                    bullets[con][2] = 0;
                    slotCounts[0][0] = 0;
                }
            }
        }
        else {
            switch(bullets[0][3]) {
                case DIR_DOWN:
                    bullets[0][0] = playerState[0] + 8;
                    bullets[0][1] = playerState[1] + 23;
                    if(playerState[12] == 2) {
                        bullets[1][0] = playerState[0] - 24;
                        bullets[1][1] = playerState[1] + 23;
                        bullets[2][0] = playerState[0] + 40;
                        bullets[2][1] = playerState[1] + 23;
                    }
                    break;
                case DIR_RIGHT:
                    bullets[0][0] = playerState[0] + 25;
                    bullets[0][1] = playerState[1] - 4;
                    if(playerState[12] == 2) {
                        bullets[1][0] = playerState[0] + 25;
                        bullets[1][1] = playerState[1] - 37;
                        bullets[2][0] = playerState[0] + 25;
                        bullets[2][1] = playerState[1] + 29;
                    }
                    break;
                case DIR_LEFT:
                    bullets[0][0] = playerState[0] - 25;
                    bullets[0][1] = playerState[1] - 3;
                    if(playerState[12] == 2) {
                        bullets[1][0] = playerState[0] - 25;
                        bullets[1][1] = playerState[1] - 36;
                        bullets[2][0] = playerState[0] - 25;
                        bullets[2][1] = playerState[1] + 30;
                    }
                    break;
                case DIR_UP:
                    if(playerState[7] == 1) {
                        bullets[0][0] = timers[0] + 16;
                    }
                    else {
                        bullets[0][0] = playerState[0] + 8;
                        if(playerState[12] == 2) {
                            bullets[1][0] = playerState[0] - 24;
                            bullets[1][1] = playerState[1] - 23;
                        bullets[2][0] = playerState[0] + 40;
                        bullets[2][1] = playerState[1] - 23;
                        }
                    }
                    bullets[0][1] = playerState[1] - 23;
                    break;
            }
        }
    }

    
    public void updateCombat() {
            for(int con = 0; con < entities.length; con++) {
                    if(entities[con][4] == 1) {
                        for(int con2 = 0; con2 < enemyShots.length; con2++) {
                            if(enemyShots[con2][3] == 1) {
                                int[] atkHitbox = new int[2];
                                int atkWidth = 0;
                                int atkHeight = 0;
                                switch(enemyShots[con2][4]) {
                                    case 6:
                                            atkHitbox[0] = enemyShots[con2][0];
                                            atkHitbox[1] = enemyShots[con2][1] - 16;
                                            atkWidth = 6;
                                            atkHeight = 16;
                                    break;
                                    case 8:
                                            switch(enemyShots[con2][2]) {
                                                    case 1:
                                                            atkHitbox[0] = enemyShots[con2][0] + 6;
                                                            atkHitbox[1] = enemyShots[con2][1] - 22;
                                                            atkWidth = 22 - 10;
                                                            atkHeight = 22;
                                                    break;
                                                    case 4:
                                                            atkHitbox[0] = enemyShots[con2][0] + 4;
                                                            atkHitbox[1] = enemyShots[con2][1] - 22;
                                                            atkWidth = 22 - 10;
                                                            atkHeight = 22;
                                                    break;
                                                    case 6: case 7:
                                                            atkHitbox[0] = enemyShots[con2][0] + 1;
                                                            atkHitbox[1] = enemyShots[con2][1] - 22 + 8;
                                                            atkWidth = 22 - 2;
                                                            atkHeight = 22 - 13;
                                                    break;
                                            }
                                    break;
                                    case 10: case 11: case 12: case 20: case 21: case 22: case 30: case 31: case 32:
                                            atkHitbox[0] = enemyShots[con2][0] + 1;
                                            atkHitbox[1] = enemyShots[con2][1] - 4;
                                            atkWidth = 4;
                                            atkHeight = 4;
                                    break;
                                    case 70:
                                        switch(enemyShots[con2][2]) {
                                                case 1:
                                                        atkHitbox[0] = enemyShots[con2][0] + 6;
                                                        atkHitbox[1] = enemyShots[con2][1] - 22;
                                                        atkWidth = 22 - 10;
                                                        atkHeight = 22;
                                                break;
                                                case 4:
                                                        atkHitbox[0] = enemyShots[con2][0] + 4;
                                                        atkHitbox[1] = enemyShots[con2][1] - 22;
                                                        atkWidth = 22 - 10;
                                                        atkHeight = 22;
                                                break;
                                                case 6: case 7:
                                                        atkHitbox[0] = enemyShots[con2][0] + 1;
                                                        atkHitbox[1] = enemyShots[con2][1] - 22 + 8;
                                                        atkWidth = 22 - 2;
                                                        atkHeight = 22 - 13;
                                                break;
                                        }
                                    break;
                                    case 71:
                                        switch(enemyShots[con2][2]) {
                                                case 1: case 4:
                                                        atkHitbox[0] = enemyShots[con2][0] + 2;
                                                        atkHitbox[1] = enemyShots[con2][1] - 6;
                                                        atkWidth = 18 - 2;
                                                        atkHeight = 6 - 1;
                                                break;
                                                case 6: case 7:
                                                        atkHitbox[0] = enemyShots[con2][0] + 1;
                                                        atkHitbox[1] = enemyShots[con2][1] - 20;
                                                        atkWidth = 6 - 1;
                                                        atkHeight = 16;
                                                break;
                                        }
                                    break;
                                }
                                // The damage taken is hitDamage of the entity in the outer loop,
                                // indexed by entity type 0 to 8. While Hurt Status stays 1, no
                                // further hit from enemy shots or contact applies.
                                if(playerState[21] == 0) {
                                    if(overlaps(atkHitbox[0], atkHitbox[1], atkWidth, 
                                            atkHeight, playerState[0] + 3, playerState[1] - 17, 8, 16)) {
                                        playerState[15] -= hitDamage[entities[con][3]];
                                        playerState[21] = 1;
                                    }
                                }
                            }
                        }
                        if(playerState[21] == 0) {
                            if(overlaps(entities[con][0] + actorTable[entities[con][3]][0], 
                                    entities[con][1] - actorTable[entities[con][3]][1], 
                                    actorTable[entities[con][3]][2], actorTable[entities[con][3]][3], playerState[0] + 3, 
                                    playerState[1] - 9, 8, 6)) {
                                if((entities[con][3] != 5 || (entities[con][3] == 5 && entities[con][6] == 1 && entities[con][13] >= 14 && entities[con][13] <= 22)) && playerState[7] == 0 || 
                                        playerState[7] == 1 && (entities[con][3] == 2 || entities[con][3] == 3)) {
                                    playerState[15] -= hitDamage[entities[con][3]];
                                    playerState[21] = 1;
                                }
                                // Touching a boss trigger moves the player to Underwater and sets
                                // slowTimer to 1. This only happens while the player is not hurt.
                                if(entities[con][2] == 1) {
                                    playerState[8] = 2;
                                    slowTimer = 1;
                                }
                            }
                        }
                        if(timers[4] == 1) {
                            for(int con2 = 0 ; con2 < drops.length; con2++) {
                                if(overlaps(drops[con2][0] + 1, drops[con2][1] - 20, 5, 16, entities[con][0] + mobTable[entities[con][3]][0],
                                    entities[con][1] - mobTable[entities[con][3]][1], mobTable[entities[con][3]][2],
                                    mobTable[entities[con][3]][3])) {
                                    damageEnemy(con);
                                    drops[con2][2] = 0;
                                    drops[con2][1] = screenHeight + 20;
                                }
                            }
                        }
                        if(timers[9] == 2) {
                            checkEnemyHits(con);
                        }
                        if(playerState[3] == 2) {
                            switch(attackMode[0]) {
                                case 0: 
                                    if(entities[con][6] < 10) {
                                        if(playerState[12] == 3) {
                                            damageEnemy(con);
                                        }
                                        else {
                                            checkEnemyHits(con);
                                        }
                                    }
                                    break;

                                case 1: {
                                        int[] atkHitbox = new int[2];
                                        int atkWidth = 0;
                                        int atkHeight = 0;
                                        switch(playerState[2]) {
                                            case DIR_DOWN:
                                                atkHitbox[0] = pos[0] + 3;
                                                atkHitbox[1] = pos[1] - 12;
                                                atkWidth = 16;
                                                atkHeight = 7;
                                                break;
                                            case DIR_RIGHT:
                                                atkHitbox[0] = pos[0] + 10;
                                                atkHitbox[1] = pos[1] - 19;
                                                atkWidth = 7;
                                                atkHeight = 16;
                                                break;
                                            case DIR_LEFT:
                                                atkHitbox[0] = pos[0] + 5;
                                                atkHitbox[1] = pos[1] - 19;
                                                atkWidth = 7;
                                                atkHeight = 16;
                                                break;
                                            case DIR_UP:
                                                atkHitbox[0] = pos[0] + 1;
                                                atkHitbox[1] = pos[1] - 17;
                                                atkWidth = 18;
                                                atkHeight = 7;
                                                break;
                                        }
                                        if(overlaps(entities[con][0] + actorTable[entities[con][3]][0], entities[con][1] - actorTable[entities[con][3]][1],
                                                actorTable[entities[con][3]][2], actorTable[entities[con][3]][3], atkHitbox[0], atkHitbox[1], 
                                                atkWidth, atkHeight) && entities[con][16] == -1 && ((entities[con][3] == 5 && entities[con][6] == 1 && 
                                                entities[con][13] >= 14 && entities[con][13] <= 22) || entities[con][3] != 5)) {
                                            damageEnemy(con);
                                        }
                                    break;
                                }

                                case 2:
                                    if(projectiles != null){
                                        for(int con2 = 0; con2 < projectiles.length; con2++) {
                                            int[] atkHitbox = new int[2];
                                            int atkWidth = 0;
                                            int atkHeight = 0;
                                            switch(projectiles[con2][2]) {
                                                case DIR_DOWN: case DIR_UP:
                                                    atkHitbox[0] = projectiles[con2][0] + 1;
                                                    atkHitbox[1] = projectiles[con2][1] - 16;
                                                    atkWidth = 3;
                                                    atkHeight = 16;
                                                    break;
                                                case DIR_RIGHT: case DIR_LEFT:
                                                    atkHitbox[0] = projectiles[con2][0];
                                                    atkHitbox[1] = projectiles[con2][1] - 4;
                                                    atkWidth = 16;
                                                    atkHeight = 3;
                                                    break;
                                            }
                                            if(overlaps(atkHitbox[0], atkHitbox[1], atkWidth, atkHeight, entities[con][0] + actorTable[entities[con][3]][0], 
                                                    entities[con][1] - actorTable[entities[con][3]][1], actorTable[entities[con][3]][2],
                                                    actorTable[entities[con][3]][3]) && entities[con][16] == -1 && projectiles[con2][3] == 1 &&
                                                    ((entities[con][3] == 5 && entities[con][6] == 1 && 
                                                entities[con][13] >= 14 && entities[con][13] <= 22) || entities[con][3] != 5)) {
                                                damageEnemy(con);
                                                projectiles[con2][3] = 0;
                                            }
                                        }
                                    }
                                    break;
                            }
                            
                            

                        }

                    }
            }
            for(int con = 0; con < pickups.length; con++) {
                    if(pickups[con][3] == 1) {
                        int chestWidth = 0;
                        int chestHeight = 0; 
                        if(pickups[con][2] <= 2) {
                                chestWidth = 13;
                                chestHeight = 9;
                        }
                        else if(pickups[con][2] == 3) {
                                chestWidth = 15;
                                chestHeight = 14;
                        }
                        if(overlaps(playerState[0] + 2, playerState[1] - 8, 10,
                                8, pickups[con][0], pickups[con][1] - chestHeight, chestWidth, chestHeight)) {
                            flags[7] = (byte) (11 + pickups[con][2]);
                            pickups[con][3] = 0;
                        }
                    }
            }
    }

    
    public void checkEnemyHits(int arrayRef) {
        if(bullets != null) {
            for(int con = 0; con < bullets.length; con++) {
                int[] bulletHitbox = new int[2];
                int bulletWidth = 0;
                int bulletHeight = 0;
                switch(bullets[con][3]) {
                    case DIR_DOWN: case DIR_UP:
                        bulletHitbox[0] = bullets[con][0] + 1;
                        bulletHitbox[1] = bullets[con][1] - 20;
                        bulletWidth = 5;
                        bulletHeight = 16;
                        break;
                    case DIR_RIGHT: case DIR_LEFT:
                        bulletHitbox[0] = bullets[con][0] + 2;
                        bulletHitbox[1] = bullets[con][1] - 6;
                        bulletWidth = 16;
                        bulletHeight = 5;
                        break;
                }
                if(overlaps(bulletHitbox[0], bulletHitbox[1], bulletWidth, 
                        bulletHeight, entities[arrayRef][0] + mobTable[entities[arrayRef][3]][0],
                                entities[arrayRef][1] - mobTable[entities[arrayRef][3]][1], mobTable[entities[arrayRef][3]][2],
                                mobTable[entities[arrayRef][3]][3])) {
                    damageEnemy(arrayRef);
                    bullets[con][2] = 0;
                    slotCounts[0][0] = 0;
                    bullets[con][1] = screenHeight + 20;
                }
            }
        }
    }

    
    public void damageEnemy(int arrayRef) {
        if(entities[arrayRef][3] != 6 && entities[arrayRef][3] != 7 &&
            entities[arrayRef][3] != 8 && entities[arrayRef][3] != 4) {
            entities[arrayRef][6] = 10;
        }
        if(entities[arrayRef][3] == 5) {
            entities[arrayRef][13] = 0;
        }
        entities[arrayRef][16] = 0;
        if(playerState[7] == 0) {
            entities[arrayRef][15] = attackMode[0] * 4 + playerState[12 + attackMode[0]];
        }
        else {
            entities[arrayRef][15] = 11;
        }
        switch(entities[arrayRef][3]) {
            case 0:
                // Damage is a table value times 10, taken from damageTable by attack mode and
                // level. Type 0 uses column [2], type 1 uses column [2] + 2, and types 4 to 8 use
                // columns 5 to 9. A table value of 3 removes 30 HP.
                entities[arrayRef][14] -= damageTable[attackMode[0]][playerState[12 + 
                        attackMode[0]]][entities[arrayRef][2]] * 10;
                break;
            case 1:
                entities[arrayRef][14] -= damageTable[attackMode[0]][playerState[12 + 
                        attackMode[0]]][(entities[arrayRef][2])  + 2] * 10;
                break;
            case 2: case 3:
                if(timers[9] == 2) {
                    entities[arrayRef][14] -= timers[8];
                    timers[9] = 0;
                }
                break;
            case 4: case 5: case 6: case 7: case 8:
                entities[arrayRef][14] -= damageTable[attackMode[0]][playerState[12 + 
                        attackMode[0]]][(entities[arrayRef][3]) + 1] * 10;
                break;
        }
        if(timers[4] == 1) {
            entities[arrayRef][14] -= timers[7];
        }
        if(entities[arrayRef][14] <= 300 && (entities[arrayRef][3] == 6
            || entities[arrayRef][3] == 7 || entities[arrayRef][3] == 8)) {
            entities[arrayRef][4] = 2;
        }
        if(entities[arrayRef][14] <= 0) {
            entities[arrayRef][14] = 0;
        }
    }

    
    /* Returns true if the two rectangles overlap or touch. */
    
    public boolean overlaps(int targetX, int targetY, int targetWidth, 
                            int targetHeight, int pX, int pY, int pWidth, int pHeight) {
        boolean overlaps = false;
        if(((targetX + targetWidth >= pX && targetX <= 
                pX) || (targetX <= pX + pWidth && targetX >= pX)) && 
                ((targetY + targetHeight >= pY && targetY <= pY) || 
                (targetY <= pY + pHeight && targetY >= pY))) {
            overlaps = true;
        }
        return overlaps;
    }


	public void updateEnemies() {
	   for(int e=0; e<entities.length; e++) {
		if (entities[e][4]==1) {
			   if(entities[e][6]>=10&&((entities[e][15]>=4&&entities[e][15]<=7)||entities[e][15]==3)){ // wobble sideways until the glide ends
				   entities[e][6]++;
				   entities[e][0]+=1-2*((entities[e][6]-10)%2);
	               int glideLength=0;
		            if(entities[e][15]!=6&&entities[e][15]!=3) {
		               glideLength=8;
		            } else {
			        glideLength=26;
				    }
				   if (entities[e][6]==10+glideLength) {
		   		entities[e][6]=0;
	                        if(entities[e][15]==6||entities[e][15]==3) {
	                           entities[e][15]=-1;
				}
		   	   }
		 	} else if (entities[e][0] >= -16 && entities[e][0] <= screenWidth
				&& entities[e][1] <= screenHeight + 16 && entities[e][1] >= 0) {
		//only if in view
		       if (entities[e][9]==0) {
		          if (entities[e][3] == 5) {
			   updateChase(e);
			  } else if (entities[e][3]==0||entities[e][3]==1) {
			   updateMonsterAim(e);
	                  }
		  // Each check writes the storyTriggers index plus one into flags[9]; when several match in
		  // one frame the last write wins.
		  if(entities[e][3]==1&&storyTriggers[1]!=-1&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16&&entities[e][1]>=16&&entities[e][1]<=screenHeight)
		  	{flags[9]=2;}
                  if(entities[e][3]==5&&storyTriggers[2]!=-1&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16&&entities[e][1]>=16&&entities[e][1]<=screenHeight)
		  	{flags[9]=3;}
                  if(entities[e][3]==1&&storyTriggers[3]!=-1&&entities[e][2]==1&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16&&entities[e][1]>=16&&entities[e][1]<=screenHeight)
		  	{flags[9]=4;}
 			if(entities[e][3] ==1){//getYourDirection
	 		      if(entities[e][0]==playerState[0]-48&&entities[e][1]==playerState[1]+48){
				 spawnEnemyShots(e,0,3);
		  	      } else if (entities[e][0]<=playerState[0]-48&&Math.abs(entities[e][1]-playerState[1])<=10){
			         spawnEnemyShots(e,1,3);
		  	      } else if (entities[e][0]==playerState[0]-48&&entities[e][1]==playerState[1]-48){
			         spawnEnemyShots(e,2,3);
		  	      } else if (Math.abs(entities[e][0]-playerState[0])<=10&&entities[e][1]<=playerState[1]-48){
			         spawnEnemyShots(e,6,3);
		  	      } else if (entities[e][0]==playerState[0]+48&&entities[e][1]==playerState[1]-48){
	                         spawnEnemyShots(e,5,3);
		       	      } else if (entities[e][0]>=playerState[0]+48&&Math.abs(entities[e][1]-playerState[1])<=10){
	   	    		 spawnEnemyShots(e,4,3);
		  	      } else if (entities[e][0]==playerState[0]+48&&entities[e][1]==playerState[1]+48){
	                         spawnEnemyShots(e,3,3);
	  	              } else if (Math.abs(entities[e][0]-playerState[0])<=10&&entities[e][1]>=playerState[1]+48){
	  		  	 spawnEnemyShots(e,7,3);
	  		      }
	   		    }
		       }

		if(entities[e][3]!=0&&entities[e][3]!=1&&(entities[e][3]!=5||entities[e][6]!=0)) {
	         if(entities[e][3]==2||entities[e][3]==3) {
		    if(entities[e][0]<timers[0]) {
	                  entities[e][0]+=enemyInfo[entities[e][3]][0];
	                } else if(entities[e][0]>timers[0]) {
	                  entities[e][0]-=enemyInfo[entities[e][3]][0];
	                }
	                 entities[e][1]++;
                        if(entities[e][1]>20&&entities[e][10]==0&&entities[e][1]<timers[1]-40&&(entities[e][3]==3||(randomInt(100)<=30&&entities[e][3]==2&&Math.abs(entities[e][0]+spriteSizes[entities[e][3]][0]/2-(timers[0]+18))<=10)))
                        {spawnEnemyShots(e,6,-1);entities[e][10]=1;}
			if(Math.abs(timers[0]+18-(entities[e][0]+spriteSizes[entities[e][3]][0]/2))<=spriteSizes[entities[e][3]][0]/2&&timers[1]-40>=entities[e][1]&&entities[e][1]>=21&&entities[e][14]>0) {
			 if(bullets==null) {
                          bullets=new int[1][6];
			 }
 			   timers[9]=2;
			}
	 			if (entities[e][10]>=1){
	 				entities[e][10]++;
	 			}
	 			if (entities[e][10]==10) {
	                            entities[e][10]=0;
				}
     			   } else if(entities[e][3]==4){
					updateState(entities[e][3], e);
				} else if(entities[e][3]==6) {
		   		   if (storyTriggers[8]==-1) {
						switch(entities[e][6]){
							case 0:
							boolean isAnyEnemyOnScreen=false;
							for(int o=0; o<entities.length; o++) {
		 			   	   	if(entities[o][4]==1 && entities[o][3]==0 && entities[o][0]<screenWidth && entities[o][0]>-16 && entities[o][1]<screenHeight+16 && entities[o][1]>0)
								{isAnyEnemyOnScreen=true;break;}
							}
		 					if(entities[e][9]==0){
							   if((isAnyEnemyOnScreen==false&&scrollOffset[0]==0&&(playerState[0]<=screenWidth-32))) {
								entities[e][6]=3;
						   	   }
								else if((Math.abs(entities[e][0]-playerState[0])<=20)&&(isAnyEnemyOnScreen))
							   	{
								   	entities[e][6]=1;
							   	}
							}
							if(entities[e][6]==0){
							if(entities[e][9]==0) {
							   if(entities[e][0]<=0) {
							      entities[e][5]=1;
							   } else if (entities[e][0]>=screenWidth-16) {
								entities[e][5]=4;
							   } else {
							      entities[e][5]=1+3*randomInt(2);
							   }
		 						}
	 							moveByDirection(enemyInfo[entities[e][3]][0],enemyInfo[entities[e][3]][1],e);
	 						}
							break;
						case 2:
							entities[e][11]++;
							if(entities[e][11]==15){entities[e][11]=0;entities[e][6]=0;}
							break;
						}
					}
		            	        if(entities[e][0]>=1*16+12&&storyTriggers[8]!=-1){flags[9]=9;}
				}
				else if(entities[e][3]==7) {
					if(entities[e][1]>=10&&storyTriggers[12]!=-1) {
			                   flags[9]=13;
	                                }
	                                switch(entities[e][6]){
					case 0:
						if (entities[e][9]==0) {
		 					if(Math.abs(entities[e][0]-playerState[0])<=15|| Math.abs(entities[e][1]-playerState[1])<=17) {
					   		if(phase>=3){
								entities[e][6]=3;phase=0;
							} else {
								entities[e][6]=1; phase++;
							}
						}	}
						if(entities[e][6]==0){
						if(entities[e][9]==0) {
	 					   moveRandomly(e);
	 					}
	 						moveByDirection(enemyInfo[entities[e][3]][0],enemyInfo[entities[e][3]][1],e);
	 					}
						break;
					case 2:
						entities[e][11]++;
						if(entities[e][11]==15){entities[e][11]=0;entities[e][6]=0;}
						break;
	                                        }
				} else if(entities[e][3]==8) {
				    if(storyTriggers[16]!=-1&&entities[e][1]<=screenHeight) {flags[9]=17;}
				    switch(entities[e][6]){
	                      			case 0:
						boolean isAnyEnemyOnScreen=false;
							for(int n=0; n<entities.length; n++) {
		 			   	   	if(entities[n][4]==1 && entities[n][3]==4 && entities[n][0]<screenWidth && entities[n][0]>-16 && entities[n][1]<screenHeight+16 && entities[n][1]>0)
								{isAnyEnemyOnScreen=true;break;}
							}
		 					if(entities[e][9]==0){
								if((isAnyEnemyOnScreen==false&&scrollOffset[1]==0&&playerState[1]>32)) {
								   entities[e][6]=3;
							  	}
								else if(((Math.abs(entities[e][0]-playerState[0])<=18)||(Math.abs(entities[e][1]-playerState[1])<=20))&&isAnyEnemyOnScreen)
							   	{
							    	entities[e][6]=1;
							   	}
							}
							if(entities[e][6]==0){
								if(entities[e][9]==0)
	   									{
										moveRandomly(e);
								}
								moveByDirection(enemyInfo[entities[e][3]][0],enemyInfo[entities[e][3]][1],e);
	    						}
	    						break;
					            	case 2:
							    	entities[e][11]++;
								if(entities[e][11]==15){entities[e][11]=0;entities[e][6]=0;}
	    							break;
						}
					}
		} else {
 					if(entities[e][9]%(enemyInfo[entities[e][3]][1])!=0&&enemyInfo[entities[e][3]][1]==2 || enemyInfo[entities[e][3]][1]==1) {
	 					moveByDirection(enemyInfo[entities[e][3]][0],enemyInfo[entities[e][3]][1],e);
	 				}
					entities[e][9]++;
	                        if(entities[e][9]==16/(enemyInfo[entities[e][3]][0])*enemyInfo[entities[e][3]][1]) {
	                           	entities[e][9]=0;
					}
				if(entities[e][3]==5&&Math.abs(entities[e][1]-playerState[1])<=5&&Math.abs(entities[e][0]-playerState[0])<=5) {
					entities[e][6]=1;
				}
		}
			}
                	}
		}
	}


	public void moveRandomly(int e) {
		int count = 0;

		if (!canMoveTo(entities[e][0] + 8, entities[e][1] - 8, e)
		|| entities[e][0]-entities[e][7]>=3*16&&entities[e][5]==1
		|| entities[e][0]-entities[e][7]<=-3*16&&entities[e][5]==4
		|| entities[e][1]-entities[e][8]>=3*16&&entities[e][5]==6
		|| entities[e][1]-entities[e][8]<=-3*16&&entities[e][5]==7) {
			// need to choose a direction
			do {
				count++;
				if (count > 500) {
					// paralyzed
					entities[e][5] = -1;
					entities[e][9] = 16 / (animStates[e][0])
							* animStates[e][2] - 1;
					break;
				} else {
					int direction = randomInt(8);
					switch (direction) {
					case 1:
					case 4:
					case 6:
					case 7:
						entities[e][5] = direction;
						break;
					default:
						entities[e][5] = 6;
						break;
					}
				}
			} while ((!canMoveTo(entities[e][0] + 8, entities[e][1] - 8, e)
					|| entities[e][0] - entities[e][7] >= 3 * 16 && entities[e][5] == 1
					|| entities[e][0] - entities[e][7] <= -3 * 16 && entities[e][5] == 4
					|| entities[e][1] - entities[e][8] >= 3 * 16 && entities[e][5] == 6 || entities[e][1] - entities[e][8] <= -3 * 16 && entities[e][5] == 7));
			// repeat until can move in a direction
		} else { // turn around at the screen edges
			switch (entities[e][5]) {
			case 1:
				if (entities[e][0] + 16 >= screenWidth) {
						entities[e][5]=4;
				}
				break;
			case 4:
				if (entities[e][0] <= 0) {
						entities[e][5]=1;
				}
				break;
			case 6:
				if (entities[e][1] >= screenHeight) {
								entities[e][5]=7;
				}
				break;
			case 7:
				if (entities[e][1] - 16 <= 0) {
						entities[e][5]=6;
				}
				break;
			}
		}
	}


	public void updateState(int type, int e) {
		entities[e][11] = entities[e][5];
		switch (entities[e][6]) {
		case 0:
			if (entities[e][9] == 0) {
				moveRandomly(e);
			}

			//start a charge if lined up with the player

				if (entities[e][0]==playerState[0]&&entities[e][1]>=16&&entities[e][1]<=screenHeight) {
					entities[e][1]=entities[e][1]/16*16;
					if (entities[e][1]>playerState[1]) {
						//because player is above enemy, now enemy looks up
						entities[e][5]=7;

					} else {
						entities[e][5]=6; // down

					}
					if (canMoveTo(entities[e][0]+8,entities[e][1]-8, e)) {
						entities[e][6]=3;playerState[11]=playerState[1];
					} else {
						pickMove(e);
					}

				}
				else if (entities[e][1]==playerState[1]&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16) {
					entities[e][0]=entities[e][0]/16*16;
					if (entities[e][0]>playerState[0]) {

						entities[e][5]=4;
					} else {
						entities[e][5]=1;
					}
					if (canMoveTo(entities[e][0]+8,entities[e][1]-8, e)) {
						entities[e][6]=3;playerState[10]=playerState[0];
					} else {
						pickMove(e);
					}

				}
			if (entities[e][6]==0){
			moveByDirection(animStates[e][0], animStates[e][2], e);}
			break;

		case 1:
			if (entities[e][9] == 0) {
				// Blocked mid-charge: with animStates[e][3] set the entity crashes (state 4),
				// otherwise it walks again at step 1 and picks a new move.
				if (!canMoveTo(entities[e][0] + 8, entities[e][1] - 8, e)) {
					if (animStates[e][3]==1) {
						entities[e][6]=4;
					} else { entities[e][6]=0;
					animStates[e][0]=1; pickMove(e);}
				} else {
					switch(entities[e][5]){
					case 1:
						if (entities[e][0]-playerState[10]!=16*5 && entities[e][0]+16 < screenWidth) break; else {
							entities[e][5]=4;
							entities[e][6]=0;

							animStates[e][0]=1; break;
						}
					case 4:
						if (entities[e][0]-playerState[10]!=-16*5 && entities[e][0] > 0) break; else {
							entities[e][5]=1;
							entities[e][6]=0;

							animStates[e][0]=1; break;
						}
					case 6:
						if (entities[e][1]-playerState[11]!=16*5 && entities[e][1]<screenHeight) break; else {
							entities[e][5]=7;
							entities[e][6]=0;

							animStates[e][0]=1; break;
						}
					case 7:
						if (entities[e][1]-playerState[11]!=-16*5 && entities[e][1]-16 > 0) break; else {
							entities[e][5]=6;
							entities[e][6]=0;

							animStates[e][0]=1; break;
						}
					}
				}
			}
				if (entities[e][6]==1) {moveByDirection(animStates[e][0], animStates[e][2], e);}
			break;

		case 2:
			animStates[e][1]++;
			if (animStates[e][1]==4){
				animStates[e][1]=0;
				entities[e][6]=0;
			}
			break;
		case 3:
			animStates[e][1]++;
			if (animStates[e][1]==16) {
				animStates[e][1]=0;
				entities[e][6]=1;
				animStates[e][0]=4;
				entities[e][9]=0;
			}
			// shake sideways to the charge direction
			switch(entities[e][5]){
		                case 1:case 4: if (animStates[e][1]%2==1){entities[e][1]++;}else{entities[e][1]--;} break;
				case 6:case 7: if (animStates[e][1]%2==1){entities[e][0]++;}else{entities[e][0]--;} break;
			} break;
		case 4:
			animStates[e][1]++;
			// shake the screen and everything on it
			if (animStates[e][1]<=8)
			if (flags[2] == DIR_DOWN
				|| flags[2] == DIR_UP) {
				if (animStates[e][1]%2==1) {
					scrollOffset[0]++;
					shiftEntities(1, 0, 7);
				} else {
					scrollOffset[0]--;
					shiftEntities(-1, 0, 7);
				}
			} else if (flags[2] == DIR_RIGHT
					|| flags[2] == DIR_LEFT) {
				if (animStates[e][1]%2==1) {
					scrollOffset[1]++;

					shiftEntities(1, 1, 8);

				} else {
					scrollOffset[1]--;

					shiftEntities(-1, 1, 8);

				}
			}
			switch (entities[e][5]) {
			case 1:
				if (animStates[e][1]<=2)
				entities[e][0] -= 16-10;
				else if (animStates[e][1]==3||animStates[e][1]==4) {entities[e][0]--;}
				else if (animStates[e][1]==6||animStates[e][1]==7) {entities[e][0]--;}

				break;
			case 4:
				if (animStates[e][1]<=2)
			entities[e][0] += 16-10;
			else if (animStates[e][1]==3||animStates[e][1]==4) {entities[e][0]++;}
			else if (animStates[e][1]==6||animStates[e][1]==7) {entities[e][0]++;}

				break;
			case 6:
				if (animStates[e][1]<=2)
				entities[e][1] -= 16-10;
			else if (animStates[e][1]==3||animStates[e][1]==4) {entities[e][1]--;}
			else if (animStates[e][1]==6||animStates[e][1]==7) {entities[e][1]--;}
				break;
			case 7:

				if (animStates[e][1]<=2)
					entities[e][1] += 16-10;
			else if (animStates[e][1]==3||animStates[e][1]==4) {entities[e][1]++;}
			else if (animStates[e][1]==6||animStates[e][1]==7) {entities[e][1]++;}
				break;
			}
			if (animStates[e][1] == 8) {
				entities[e][6] = 5;
				animStates[e][4] = 1;
				animStates[e][1]=0;
			}
			break;
		case 5:
			// rotate the three sparks around the entity
			if (animStates[e][1]%6==0) {
				setSparks(e,1,11,6,-10,-10,-18);
			} else if (animStates[e][1]%6==1) {
				setSparks(e,6,11,1,-8,-16,-16);
			} else if (animStates[e][1]%6==2) {
				setSparks(e,11,6,1,-10,-18,-10);
			} else if (animStates[e][1]%6==3) {
				setSparks(e,11,1,6,-16,-16,-8);
			} else if (animStates[e][1]%6==4) {
				setSparks(e,6,1,11,-18,-10,-10);
			} else if (animStates[e][1]%6==5) {
				setSparks(e,1,6,11,-16,-8,-16);
			}
			animStates[e][1]++;
			if (animStates[e][1]==30) {
				animStates[e][1]=0;

				animStates[e][4]=0;
				entities[e][6]=0;
				animStates[e][0]=1;
				images[25]=null;
			}
			break;
		}
		if(entities[e][11]!=entities[e][5]) {entities[e][6]=2;}
	}


	public void setSparks(int e, int x0, int x1, int x2 ,int y0, int y1, int y2 ) {
		sparkPoints[e][0][0]=entities[e][0]+x0;
		sparkPoints[e][0][1]=entities[e][1]+y0;
		sparkPoints[e][1][0]=entities[e][0]+x1;
		sparkPoints[e][1][1]=entities[e][1]+y1;
		sparkPoints[e][2][0]=entities[e][0]+x2;
		sparkPoints[e][2][1]=entities[e][1]+y2;
	}


	public void shiftEntities(int delta, int changeIndex, int otherIndex) {
		for(int h=0; h<entities.length; h++) {
			if(entities[h][4]==1) {
				entities[h][changeIndex]+=delta;
				entities[h][otherIndex]+=delta;
			}
		}
	}


	public void moveByDirection(int step, int speed,
			int e) {
		switch (entities[e][5]) {
		case 0:
			entities[e][0] += step;
			entities[e][1] -= step;
			break;
		case 1:
			entities[e][0] += step;
			break;
		case 2:
			entities[e][0] += step;
			entities[e][1] += step;
			break;
		case 3:
			entities[e][0] -= step;
			entities[e][1] -= step;
			break;
		case 4:
			entities[e][0] -= step;
			break;
		case 5:
			entities[e][0] -= step;
			entities[e][1] += step;
			break;
		case 6:
			entities[e][1] += step;
			break;
		case 7:
			entities[e][1] -= step;
			break;
		}
		if (entities[e][3] == 4 || entities[e][3] == 6
				|| entities[e][3] == 7|| entities[e][3]==8) {
			entities[e][9]++;
			if (entities[e][9] == 16 / step * speed) {
				entities[e][9] = 0;
			}
		}
	}


	public void randomizeDirection(int e) {
		int count = 0;
		do {
			count++;
			if (count == 500) {
					entities[e][5] = -1;
					entities[e][9] = 16 / (enemyInfo[entities[e][3]][0])
							* enemyInfo[entities[e][3]][1] - 1;
					break;
				} else {
					entities[e][5] = randomInt(8); }
		} while (!canMoveTo(entities[e][0] + 8, entities[e][1] - 8, e));
	}

    public void pickMove(int i)
    {
        int count=0;
        boolean cont=true;
        do{
          count++;
          if(count>500)
          {
             // give up after 500 tries
             entities[i][5]=-1;
             entities[i][9]=16/animStates[i][0]*animStates[i][2]-1;
             return;
          }
          else{
          int p=randomInt(8);
          switch(p)
          {
          case 1:
          case 4:
          case 6:
          case 7:
              entities[i][5]=p;
              break;
          default:
              entities[i][5]=6;//aşağı
              break;
          }
          cont=canMoveTo(entities[i][0]+8, entities[i][1]-8, i);
        }
          
        }while(!cont);
    }

    public boolean isOpenAt(int x, int y, int backX, int backY, int edge, int i,boolean byPlayer,int along)
    { 
        boolean open=false;

        // along decides whether the point lies on the current map or on the next one
        if (along<=edge)
        {
            if(y==128)
                y-=1;
            else if(x==128)
                x-=1;
            if ((tiles[y/16][x/16]>=21&&tiles[y/16][x/16]<=30)||tiles[y/16][x/16]==46||tiles[y/16][x/16]==45)
                    open=true;
                else if(tiles[y/16][x/16]==48&&byPlayer)
                {
                    flags[7]=1;
                    if(storyTriggers[0]!=-1)
                    {
                        flags[9]=1;
                    }
                    // With byPlayer, tile 48 stores the map it was found on in flags[7] (1 here, 2
                    // for backTiles) and its cell as row*10+column in flags[8]. Row 3, column 5
                    // gives 35, and the largest value, 77, fits in a byte.
                    flags[8]=(byte)(( y/16)*10+(x/16));
                }
                else if(  (tiles[y/16][x/16]==31||tiles[y/16][x/16]==32||tiles[y/16][x/16]==48||tiles[y/16][x/16]==53)&&!byPlayer&&entities[i][6]==1)
                {
                    animStates[i][3]=1;
                }
            if(flags[3]==19&&playerState[2]==DIR_UP)
            {
                if((tiles[y/16][x/16]==19||tiles[y/16][x/16]==9||tiles[y/16][x/16]==10)&&storyTriggers[6]!=-1&&timers[6]==0)
                    flags[9]=7;
            }
        }
        else
        {
           if ((backTiles[backY/16][backX/16]>=21&&backTiles[backY/16][backX/16]<=30)||backTiles[backY/16][backX/16]==46||backTiles[backY/16][backX/16]==45)
                    open=true;
                else if(backTiles[backY/16][backX/16]==48 && byPlayer==true)
                {
                    flags[7]=2;
                    if(storyTriggers[0]!=-1)
                    {
                        flags[9]=1;
                    }
                    flags[8]=(byte)(( backY/16)*10+(backX/16));
                }
                else if((backTiles[backY/16][backX/16]==31||backTiles[backY/16][backX/16]==32||backTiles[backY/16][backX/16]==48||backTiles[backY/16][backX/16]==53)&&!byPlayer&&entities[i][6]==1)
                {
                    animStates[i][3]=1;
                }
            if(flags[4]==19&&playerState[2]==DIR_UP)
            {
                if((backTiles[backY/16][backX/16]==19||backTiles[backY/16][backX/16]==9||backTiles[backY/16][backX/16]==10)&&storyTriggers[6]!=-1&&timers[6]==0)
                    flags[9]=7;
            }
        }
        return open;
    }

    
    public boolean isPathOpen(int x, int y, boolean byPlayer,int i) 
    {
        boolean open=false;
        // Points must lie strictly inside the screen. A point on an edge or beyond is examined
        // only when byPlayer is true.
        if(  ((x>0&&x<screenWidth)&&(y<screenHeight&&y>0))||byPlayer==true)
        {
            if(byPlayer==true)
            {
                if((x>=screenWidth&&flags[3]==10)||y<=0&&(flags[4]==20||flags[4]==30||(flags[4]==40&&!hasObjectOfKind(7))||flags[4]==32))
                    return true;
                else if(x<=0||x>=screenWidth||y>=screenHeight||y<=0)
                    return false;
            }
        
        // flags[2] holds the scroll direction
        switch(flags[2])
        { 
            case DIR_DOWN:
                 open=isOpenAt(x,y-scrollOffset[1],x,y-(screenHeight+scrollOffset[1]),screenHeight,i,byPlayer,y-scrollOffset[1]);
                break;
            case DIR_RIGHT:
                 open=isOpenAt(x-scrollOffset[0],y,x-(scrollOffset[0]+screenWidth),y,screenWidth,i,byPlayer,x-scrollOffset[0]);
                break;
             case DIR_LEFT:
                // Cases 2 and 3 compare along with 0. A shifted coordinate at or below 0 is read
                // from tiles, wrapped in from the far edge; above 0 it is read from backTiles.
                // With width 128 and scrollOffset[0] 50, x 30 gives along -20 and reads tiles at
                // pixel 108, while x 70 gives along 20 and reads backTiles at pixel 20.
                open=isOpenAt(screenWidth-scrollOffset[0]+x,y,x-scrollOffset[0],y,0,i,byPlayer,x-scrollOffset[0]);
                break;
            case DIR_UP:
                open=isOpenAt(x,screenHeight-(scrollOffset[1]-y),x,y-scrollOffset[1],0,i,byPlayer,y-scrollOffset[1]);
                 break;
        }
        
        return open;
        }
        else 
        {
            return false;
        }
    }

    public boolean canMoveTo(int x, int y, int i)
    {
        boolean open=false;
                
        if((x-8+16<screenWidth&&y+8-16>0)||entities[i][5]!=0)
        if((x-8+16<screenWidth)||entities[i][5]!=1)
        if(((x-8+16<screenWidth&&y+8<screenHeight)||entities[i][5]!=2))
        if(((x-8>0&&y+8-16>0)||entities[i][5]!=3))
        if(((x-8>0)||entities[i][5]!=4))
        if(((x-8>0&&y+8<screenHeight)||entities[i][5]!=5))
        if(((y+8<screenHeight)||entities[i][5]!=6))
        if(((y+8-16>0)||entities[i][5]!=7))
        {
        switch(entities[i][5])
        {
            case 0:
                if(isPathOpen(x, y-16, false,i)&& isPathOpen(x+16, y-16, false,i)&&isPathOpen(x+16, y, false,i))
                    open=true;
                break;
            case 1:
                open=isPathOpen(x+16, y, false,i);
                break;
            case 2:
               if(isPathOpen(x, y+16, false,i)&&isPathOpen(x+16, y+16, false,i)&&isPathOpen(x+16, y, false,i))
                    open=true;
                break;
            case 3:
               if(isPathOpen(x, y-16, false,i)&&isPathOpen(x-16, y-16, false,i)&&isPathOpen(x-16, y, false,i))
                    open=true;
                break;
            case 4:
                open=isPathOpen(x-16, y, false,i);
                break;
            case 5:
                if(isPathOpen(x, y+16, false,i)&&isPathOpen(x-16, y+16, false,i)&&isPathOpen(x-16, y, false,i))
                    open=true;
                break;
            case 6:
                open= isPathOpen(x, y+16, false,i);
                break;
            case 7:
                open= isPathOpen(x, y-16, false,i);
                break;
                }
        }
        return open;
    }

    
    public void updateChase(int i)
    {
        boolean blocked=false;
        if(entities[i][6]==0)
        {
            if(playerState[1]-entities[i][1]<=16*2&&Math.abs((playerState[0]+8)-(entities[i][0]+8))<=16*2)
            {
                entities[i][5]=6;
                if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    blocked=true;
            }
            else if(entities[i][1]-playerState[1]<=16*2&&Math.abs((playerState[0]+8)-(entities[i][0]+8))<=16*2)
            {
                entities[i][5]=7;
                if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    blocked=true;
            }
            else if(playerState[0]-entities[i][0]<=16*2&&Math.abs((playerState[1]-8)-(entities[i][1]-8))<=16*2)
            {
                entities[i][5]=1;
                if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    blocked=true;
            }
            else if(entities[i][0]-playerState[0]<=16*2&&Math.abs((playerState[1]-8)-(entities[i][1]-8))<=16*2)
            {
              entities[i][5]=4;
              if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    blocked=true;
            }
            else 
            {
                updateMonsterAim(i);
            }
            if(blocked==true)
            {
                randomizeDirection(i);
            }
        }
    }

    public void updateMonsterAim( int i)
    {
        boolean blocked=false;
        if(Math.abs(playerState[0]-entities[i][0])<=5&&playerState[1]-entities[i][1]<=16*2&&playerState[1]-entities[i][1] >0)
        {
            entities[i][5]=6;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                blocked=true;
        }
        else if(Math.abs(playerState[0]-entities[i][0])<=5&&entities[i][1]-playerState[1]<=16*2&&entities[i][1]-playerState[1]>0)
        {
            entities[i][5]=7;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                blocked=true;
        }
        else if(Math.abs(playerState[1]-entities[i][1])<=5&&entities[i][0]-playerState[0]<=16*2&&entities[i][0]-playerState[0]>0)
        {
            entities[i][5]=4;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                blocked=true;
        }
        else if(Math.abs(playerState[1]-entities[i][1])<=5&&playerState[0]-entities[i][0]<=16*2&&playerState[0]-entities[i][0]>0)
        {
            entities[i][5]=1;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                blocked=true;
        }
        else if(Math.abs(entities[i][1]-(playerState[1]-16))<=5&&Math.abs(entities[i][0]-(playerState[0]-16))<=5)
            entities[i][5]=2;
        else if(Math.abs(entities[i][1]-(playerState[1]-16))<=5&&Math.abs(entities[i][0]-(playerState[0]+16))<=5)
            entities[i][5]=5;
        else if(Math.abs(entities[i][1]-(playerState[1]+16))<=5&&Math.abs(entities[i][0]-(playerState[0]-16))<=5)
            entities[i][5]=0;
        else if(Math.abs(entities[i][1]-(playerState[1]+16))<=5&&Math.abs(entities[i][0]-(playerState[0]+16))<=5)
            entities[i][5]=3;
        else
        {
            randomizeDirection(i);
        }
        if(blocked==true)
        {
            randomizeDirection(i);
        }
    }

      public void drawPickups(Graphics g)
      {
          for(int i=0;i<pickups.length;i++)
          {
              if(pickups[i][3]==1)
              {
                // Frames 0 to 2 come from a strip of 13 px frames in images[16]; frame 2 draws the
                // strip 26 px left so the clip shows the third frame. Frame 3 uses the 16x16
                // images[15]. y is the bottom edge.
                if(pickups[i][2]<=2)
                {
                  loadImage(16);
                  g.setClip(pickups[i][0],pickups[i][1]-16,13,16);
                  g.drawImage(images[16],pickups[i][0]-13*pickups[i][2],pickups[i][1]-16,Graphics.TOP | Graphics.LEFT);
                }
                else if(pickups[i][2]==3)
                {
                    loadImage(15);
                    g.setClip(pickups[i][0],pickups[i][1]-16,16,16);
                    g.drawImage(images[15],pickups[i][0],pickups[i][1]-16,Graphics.TOP | Graphics.LEFT);
                }
              }
          }
      }


      public void drawEntities(Graphics g)
      {
          for(int i=0;i<entities.length;i++)
          {
              if(entities[i][0]>=-16&&entities[i][0]<=screenWidth&&entities[i][1]>=0&&entities[i][1]<=screenHeight+16
               &&entities[i][3]==5&&entities[i][4]>=1)
              {
                drawExplosion(g,i);
              }
          }
          for(int i=0;i<entities.length;i++)
          {
            if(entities[i][0]>=-16&&entities[i][0]<=screenWidth&&entities[i][1]>=0&&entities[i][1]<=screenHeight+16
             )
            {
              if(entities[i][4]>=1)
              {
                  switch(entities[i][3])
                  {
                    case 0:
                        drawEnemy(g,i,7+entities[i][2],16,11);

                    break;
                    case 1:
                      drawSoldier(g,i);
                               break;
                    case 2:
                      drawEnemy(g,i,19,13,21);
                           break;
                    case 3:
                        drawBlast(g,i);
                           break;
                    case 4:
                        drawUnit(g,i);
                            break;
                        case 6:
                            if(entities[i][4]==1)
                            {
                                switch(entities[i][6])
                                {
                                    case 1:
                                        if(entities[i][11]<=4*4+3)
                                        {
                                                drawRing(g,entities[i][0]+3,entities[i][1]-5,entities[i][11]%5,0,0,255,255);
                                        }
                                        if(entities[i][11]==14)
                                        {
                                            spawnEnemyShots(i,6,1);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==4*5)
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        
                                        break;
                                    case 3:
                                        if(entities[i][11]<=17)
                                        {
                                                drawRing(g,entities[i][0]+3,entities[i][1]-5,entities[i][11]%6,1,0,255,255);
                                        }
                                        else if(entities[i][11]>=5*3+3&&entities[i][11]<=22)
                                        {
                                            drawShockwave(g,entities[i][0]-3,entities[i][1]-spriteSizes[6][1]-3,entities[i][11]-(5*3+3),255,255,255);
                                        }
                                        else if(entities[i][11]>=(5*4+3)&&entities[i][11]<=32)
                                        {
                                            drawRing(g,entities[i][0]+3,entities[i][1]-5,(entities[i][11]-(5*4+3))%5,0,0,255,255);
                                        }
                                        // release a waiting entity of type 0
                                        if(entities[i][11]==5*3+3+4||entities[i][11]==5*3+3+7||entities[i][11]==5*3+3+10||entities[i][11]==5*3+3+13)
                                        {
                                            // On ticks 22, 25, 28 and 31 the first waiting type 0
                                            // entity ([4] 0, [12] 1) is activated, at most one per
                                            // tick. It takes [2] from entity 0 and a timer of
                                            // hitPoints[0]*50 = 150.
                                            int z=0;
                                            do{
                                                if(entities[z][4]==0&&entities[z][12]==1&&entities[z][3]==0)
                                                {
                                                    entities[z][4]=2;
                                                    entities[z][2]=entities[0][2];
                                                    entities[z][14]=hitPoints[entities[z][3]]*50;
                                                    
                                                    break;
                                                }
                                                z++;
                                            }while(z<entities.length);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==5*6+3)
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        break;
                                }
                                drawEnemy(g,i,26,13+1,18+1);
                            }
                            else if(entities[i][4]>=2)
                            {
                                drawRotatedImage(g,26,(entities[i][0]+2),(entities[i][1]-13-1),entities[i][0],entities[i][1]-13-1,14*1+3,3*4+2,2);
                                entities[i][4]++;
                                if(entities[i][4]==20&&storyTriggers[9]!=-1)
                                    flags[9]=4*2+2;
                            }
                            break;
                        case 7:
                            if(entities[i][4]==1)
                            {
                                switch(entities[i][6])
                                {
                                    case 1:
                                        if(entities[i][11]<=4*4+1)
                                        {
                                                drawRing(g,entities[i][0]+5,entities[i][1]-7,entities[i][11]%6,1,0,255,255);
                                        }
                                        if(entities[i][11]==5*2+2)
                                        {
                                            spawnEnemyShots(i,entities[i][5],4);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==5*3+3)
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        
                                        break;
                                    case 3:
                                        if(entities[i][11]<=(5*2+4))
                                        {
                                                drawRing(g,entities[i][0]+5,entities[i][1]-7,entities[i][11]%5,0,0,255,255);
                                        }
                                        if(entities[i][11]==5*2)
                                        {
                                            spawnEnemyShots(i,entities[i][5],5);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==(5*3))
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        break;
                                }
                                drawEnemy(g,i,27,20,25);
                            }
                            else if(entities[i][4]>=2)
                            {
                                drawRotatedImage(g,27,(entities[i][0]+2),(entities[i][1]-20),entities[i][0],entities[i][1]-20,18+5,15+3,2);
                                entities[i][4]++;
                                if(entities[i][4]==3*5&&storyTriggers[13]!=-1)
                                    flags[9]=4*3+2;
                            }
                            break;
                            case 8:
                            if(entities[i][4]==1)
                            {
                                switch(entities[i][6])
                                {
                                    case 1:
                                        if(entities[i][11]<=5*3+2)
                                        {
                                                drawRing(g,entities[i][0]+5,entities[i][1]-7,entities[i][11]%6,1,0,255,255);
                                        }
                                        if(entities[i][11]==5*2+2)
                                        {
                                            spawnEnemyShots(i,entities[i][5],5);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==5*3+3)
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        
                                        break;
                                    case 3:
                                        if(entities[i][11]<=5*3+2)
                                        {
                                                drawRing(g,entities[i][0]+5,entities[i][1]-5,entities[i][11]%6,1,0,255,255);
                                        }
                                        else if(entities[i][11]>=5*3+3&&entities[i][11]<=22)
                                        {
                                            drawShockwave(g,entities[i][0]-3,entities[i][1]-spriteSizes[6][1]-3,entities[i][11]-(5*3+3),255,255,255);
                                        }
                                        else if(entities[i][11]>=(5*4+3)&&entities[i][11]<=32)
                                        {
                                            drawRing(g,entities[i][0]+5,entities[i][1]-5,(entities[i][11]-(5*4+3))%5,0,0,255,255);
                                        }
                                        // release a waiting entity of type 4
                                        if(entities[i][11]==5*3+3+4||entities[i][11]==5*3+3+7||entities[i][11]==5*3+3+10||entities[i][11]==5*3+3+13)
                                        {
                                            int z=0;
                                            do{
                                                if(entities[z][4]==0&&entities[z][12]==1&&entities[z][3]==4)
                                                    {
                                                        entities[z][4]=2;
                                                        break;
                                                    }
                                                z++;
                                            }while(z<entities.length);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==5*6+3)
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        break;
                                }
                                loadImage(28);
                                g.setClip(entities[i][0],entities[i][1]-32,19,32);
                                g.drawImage(images[28],entities[i][0],entities[i][1]-32,Graphics.TOP | Graphics.LEFT);
                            }
                            if(entities[i][4]>=2&&storyTriggers[17]!=-1)
                            {
                                flags[9]=4*4+2;
                            }
                            break;
                  }
                  if(entities[i][14]>0&&entities[i][16]>=0&&entities[i][14]>0)
                  {
                        switch(entities[i][15])
                          {
                              case 0:
                              case 2:
                              case 5:
                              case 11:
                                drawTrail(g,i,entities[i][16]);
                                    entities[i][16]++;
                              if(entities[i][16]==5)
                                  {
                                      entities[i][16]=-1;
                                    if(entities[i][15]!=5)
                                      entities[i][15]=-1;
                                    if(attackMode[0]==0)
                                        entities[i][6]=0;
                                  }
                                  break;
                              case 4:
                              case 6:
                              case 7:
                              case 8:
                              case 9:
                              case 10:
                                    g.setClip(entities[i][0]+spriteSizes[entities[i][3]][0]/2-15,entities[i][1]-spriteSizes[entities[i][3]][1]/2-15+1,31,28);
                                    g.drawImage(images[31],entities[i][0]+spriteSizes[entities[i][3]][0]/2-entities[i][16]*31-15,entities[i][1]-spriteSizes[entities[i][3]][1]/2-15+1,Graphics.TOP | Graphics.LEFT);
                                    entities[i][16]++;
                                  if(entities[i][16]==3)
                                  {
                                    entities[i][16]=-1;
                                    if(entities[i][15]!=4&&entities[i][15]!=6&&entities[i][15]!=7)
                                        entities[i][15]=-1;
                                    if(attackMode[0]==0||attackMode[0]==2)
                                        entities[i][6]=0;
                                  }
                                  break;
                          }
                  }
                }
                // death animation: timer counts down below zero
                if(entities[i][12]==1)
                {
                    if(entities[i][14]<=0)
                    {
                        entities[i][14]--;
                        int z=-entities[i][14];
                        if(z>=1&&z<=4)
                        {
                            drawShockwave(g,entities[i][0]-3,entities[i][1]-spriteSizes[6][1]-3,z-1,255,255,255);
                        }
                        if(z>=2&&z<=5)
                        {
                            drawFlag(g,i,z-2);
                        }
                        if(z==3)
                        {
                            if(entities[i][3]!=2&&entities[i][3]!=3)
                            {
                                int k=randomInt(100);
                                if(k<20)
                                {
                                    addPickup(entities[i][0],entities[i][1],k/5);
                                }
                            }
                            entities[i][4]=0;
                            entities[i][16]=-1;
                            if(attackMode[0]==0||attackMode[0]==2)
                                entities[i][6]=0;
                            if(entities[i][3]==6)
                            {
                                images[26]=null;
                                images[30]=null;
                                if(storyTriggers[10]!=-1)
                                    flags[9]=11;
                            }
                            else if(entities[i][3]==7)
                            {
                                images[27]=null;
                                if(storyTriggers[14]!=-1)
                                    flags[9]=15;
                            }
                            else if(entities[i][3]==8)
                            {
                                images[28]=null;
                                if(storyTriggers[18]!=-1)
                                    flags[9]=19;
                            }
                        }
                    }
                }
              }
          }
      }


    /**
     * Uses the first slot whose flag [3] is 0. Values are cut to byte, and when all four slots are
     * busy the pickup is dropped.
     */
    public void addPickup(final int x, final int y, final int kind)
    {
        for (int i = 0; i < this.pickups.length; ++i)
        {
            if (this.pickups[i][3] == 0)
            {
                this.pickups[i][0] = (byte)x;
                this.pickups[i][1] = (byte)y;
                this.pickups[i][2] = (byte)kind;
                this.pickups[i][3] = 1;
                break;
            }
        }
    }


    public void drawTrail(final Graphics graphics, final int index, final int frame)
    {
        // The three 10x10 pieces overlap in time: 0-2, 1-3 and 2-4. Shifting the strip left by
        // frame * 10 brings cell "frame" under each clip.
        if (frame >= 0 && frame <= 2)
        {
            graphics.setClip(this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] / 2 - 5, this.entities[index][1] - this.spriteSizes[this.entities[index][3]][1], 10, 10);
            graphics.drawImage(this.images[14], this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] / 2 - 5 - frame * 10, this.entities[index][1] - this.spriteSizes[this.entities[index][3]][1], Graphics.TOP | Graphics.LEFT);
        }
        if (frame >= 1 && frame <= 3)
        {
            graphics.setClip(this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] - 5, this.entities[index][1] - 10, 10, 10);
            graphics.drawImage(this.images[14], this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] - 5 - frame * 10, this.entities[index][1] - 10, Graphics.TOP | Graphics.LEFT);
        }
        if (frame >= 2 && frame <= 4)
        {
            graphics.setClip(this.entities[index][0] - 5, this.entities[index][1] - 10, 10, 10);
            graphics.drawImage(this.images[14], this.entities[index][0] - 5 - frame * 10, this.entities[index][1] - 10, Graphics.TOP | Graphics.LEFT);
        }
    }


    public void drawExplosion(final Graphics graphics, final int index)
    {
        this.loadImage(10);
        ++this.entities[index][13]; //step counter
        graphics.setClip(this.entities[index][0], this.entities[index][1] - 18, 16, 18);
        if (this.entities[index][6] != 0 && this.entities[index][6] < 10)
        {
            if (this.entities[index][6] == 1)
            {
                if (this.entities[index][13] <= 10)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 16 * ((this.entities[index][13] - 1) % 2), this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.entities[index][13] <= 13)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 16 * (2 + this.entities[index][13] - 11), this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.entities[index][13] == 14)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 48, this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.entities[index][13] <= 22)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 64, this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.entities[index][13] <= 25)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 16 * (2 - (this.entities[index][13] - 25)), this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);

                    if (this.entities[index][13] == 25)
                    {
                        this.entities[index][6] = 0;
                        this.entities[index][13] = 0;
                        this.entities[index][9] = 0;
                    }
                }
            }
        }

        else 
        {
            if (this.entities[index][13] == 1 || this.entities[index][13] == 2)
            {
                graphics.drawImage(this.images[10], this.entities[index][0], this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.entities[index][13] == 3 || this.entities[index][13] == 4)
            {
                graphics.drawImage(this.images[10], this.entities[index][0] - 16, this.entities[index][1] - 18, Graphics.TOP | Graphics.LEFT);
            }

            if (this.entities[index][13] == 4)
            {
                this.entities[index][13] = 0;
            }
        }
    }


    public void drawSoldier(final Graphics graphics, final int index)
    {
        this.loadImage(11 + (this.entities[index][2] - 1));
        if (this.entities[index][0] - this.playerState[0] < 0)
        {
            graphics.setClip(this.entities[index][0], this.entities[index][1] - 21, 23, 21);
        }
        if (this.entities[index][13] <= 2)
        {
            if (this.entities[index][0] - this.playerState[0] < 0)
            {
                graphics.drawImage(this.images[11 + (this.entities[index][2] - 1)], this.entities[index][0] - 23 * this.entities[index][13], this.entities[index][1] - 21, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                this.drawRotatedImage(graphics, 11 + (this.entities[index][2] - 1), this.entities[index][0], this.entities[index][1] - 21, this.entities[index][0] - 23 * this.entities[index][13], this.entities[index][1] - 21, 23, 21, 4);
            }
        }
        else if (this.entities[index][13] >= 3 && this.entities[index][13] <= 4)
        {
            if (this.entities[index][0] - this.playerState[0] < 0)
            {
                graphics.drawImage(this.images[11 + (this.entities[index][2] - 1)], this.entities[index][0] - 23 * -(this.entities[index][13] - 4), this.entities[index][1] - 21, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                this.drawRotatedImage(graphics, 11 + (this.entities[index][2] - 1), this.entities[index][0], this.entities[index][1] - 21, this.entities[index][0] - 23 * -(this.entities[index][13] - 4), this.entities[index][1] - 21, 23, 21, 4);
            }
        }
        if (this.entities[index][6] < 10)
        {
            ++this.entities[index][13];
        }
        if (this.entities[index][13] == 5)
        {
            this.entities[index][13] = 0;
        }
    }


    public void drawBlast(final Graphics graphics, final int index)
    {
        this.loadImage(24);
        graphics.setClip(this.entities[index][0], this.entities[index][1] - 16, 36, 16);
        if (this.entities[index][13] <= 2)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 36 * this.entities[index][13], this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.entities[index][13] == 3)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 36, this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.entities[index][13] == 4)
        {
            graphics.drawImage(this.images[24], this.entities[index][0], this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.entities[index][13] >= 5 && this.entities[index][13] <= 7)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 36 * (this.entities[index][13] - 5), this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
        }
        else if (this.entities[index][13] <= 15)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 72, this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
        }
        ++this.entities[index][13];
        // The count reaches 4 only here, after cells 0,1,2,1. It loops back to 0 until
        // animFrames[1] reaches 3. On that pass it continues through 4 to 15, and 16 resets
        // everything.
        if (this.entities[index][13] == 4)
        {
            ++this.animFrames[1];
            if (this.animFrames[1] != 3)
            {
                this.entities[index][13] = 0;
            }
        }
        else if (this.entities[index][13] == 16)
        {
            this.entities[index][13] = 0;
            this.animFrames[1] = 0;
        }
    }


    public void drawRing(final Graphics graphics, final int x, final int y, final int stage, final int withPrevious, final int red, final int green, final int blue)
    {
        graphics.setColor(red, green, blue);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

        switch (stage)
        {
            case 0: 
            {
                graphics.drawArc(x, y, 8, 8, 0, 360);
                break;
            }
            case 1: 
            {
                if (withPrevious == 1)
                {
                    graphics.drawArc(x, y, 8, 8, 0, 360);
                }

                graphics.drawArc(x - 4, y - 4, 16, 16, 0, 360);
                break;
            }
            case 2: 
            {
                if (withPrevious == 1)
                {
                    graphics.drawArc(x - 4, y - 4, 16, 16, 0, 360);
                }

                graphics.drawArc(x - 7, y - 7, 22, 22, 0, 360);
                break;
            }
            case 3: 
            {
                if (withPrevious == 1)
                {
                    graphics.drawArc(x - 7, y - 7, 22, 22, 0, 360);
                }

                graphics.drawArc(x - 10, y - 10, 28, 28, 0, 360);
                break;
            }
            case 4: 
            {
                if (withPrevious == 1)
                {
                    graphics.drawArc(x - 10, y - 10, 28, 28, 0, 360);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }


    public void drawFlag(final Graphics graphics, final int index, final int frame)
    {
        graphics.setClip(this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, 12, 26);
        if (frame == 0)
        {
            graphics.drawImage(this.images[29], this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, Graphics.TOP | Graphics.LEFT);
        }
        else if (frame == 1)
        {
            graphics.drawImage(this.images[29], this.entities[index][0] - 12 + 3, this.entities[index][1] - 26 - 3, Graphics.TOP | Graphics.LEFT);
        }
        else if (frame == 2 || frame == 3)
        {
            graphics.drawImage(this.images[29], this.entities[index][0] - 24 + 3, this.entities[index][1] - 26 - 3, Graphics.TOP | Graphics.LEFT);
        }
    }


    public void drawEnemy(final Graphics graphics, final int index, final int imageIndex, final int frameWidth, final int frameHeight)
    {
        this.loadImage(imageIndex);
        if (this.entities[index][3] == 6 && this.entities[index][6] != 1 && this.entities[index][6] != 3)
        {
            if (this.entities[index][13] % 2 == 0)
            {
                ++this.animFrames[2];
            }

            this.drawRing(graphics, this.entities[index][0] + 3, this.entities[index][1] - 5, this.animFrames[2] % 6, 1, 0, 255, 255);
            if (this.animFrames[2] == 6)
            {
                this.animFrames[2] = 0;
            }
        }
        graphics.setClip(this.entities[index][0], this.entities[index][1] - frameHeight, frameWidth, frameHeight);

        if (this.entities[index][4] > 1)
        {
            graphics.drawImage(this.images[imageIndex], this.entities[index][0], this.entities[index][1] - frameHeight, Graphics.TOP | Graphics.LEFT);
            this.drawFlag(graphics, index, this.entities[index][4] - 2);
            if (this.entities[index][4] == 4)
            {
                this.entities[index][4] = 0;
            }
            ++this.entities[index][4];
        }
        else
        {
            graphics.drawImage(this.images[imageIndex], this.entities[index][0] - frameWidth * (this.entities[index][13] / 2), this.entities[index][1] - frameHeight, Graphics.TOP | Graphics.LEFT);
            if (this.entities[index][6] < 10)
            {
                ++this.entities[index][13];
            }
            if (this.entities[index][13] == 4)
            {
                this.entities[index][13] = 0;
            }
        }
    }


    public void drawUnit(final Graphics graphics, final int index)
    {
        this.loadImage(22);
        if (this.entities[index][5] != 1)
        {
            graphics.setClip(this.entities[index][0], this.entities[index][1] - 16, 16, 16);
        }
        switch (this.entities[index][5])
        {
            case 1: 
            {
                this.drawRotatedImage(graphics, 22, this.entities[index][0], this.entities[index][1] - 16, this.entities[index][0] - 32, this.entities[index][1] - 16, 16, 16, 4);
                break;
            }
            case 4: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0], this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 6: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0] - 16, this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 7: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0] - 32, this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
                break;
            }
            default: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0] - 16, this.entities[index][1] - 16, Graphics.TOP | Graphics.LEFT);
                break;
            }
        }
        if (this.entities[index][4] > 1)
        {
            graphics.setClip(this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, 12, 26);
            if (this.entities[index][4] == 2)
            {
                graphics.drawImage(this.images[29], this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.entities[index][4] == 3)
            {
                graphics.drawImage(this.images[29], this.entities[index][0] - 12 + 3, this.entities[index][1] - 26 - 3, Graphics.TOP | Graphics.LEFT);
            }
            else if (this.entities[index][4] == 4)
            {
                graphics.drawImage(this.images[29], this.entities[index][0] - 24 + 3, this.entities[index][1] - 26 - 3, Graphics.TOP | Graphics.LEFT);
                this.entities[index][4] = 0;
            }
            ++this.entities[index][4];
        }
        else if (this.animStates[index][4] == 1)
        {
            this.loadImage(25);
            for (int i = 0; i < 3; ++i)
            {
                graphics.setClip(this.sparkPoints[index][i][0], this.sparkPoints[index][i][1] - 4, 5, 4);
                graphics.drawImage(this.images[25], this.sparkPoints[index][i][0], this.sparkPoints[index][i][1] - 4, Graphics.TOP | Graphics.LEFT);
            }
        }
    }


    public void drawCarrier(final Graphics graphics)
    {
        if (this.timers[6] > 0)
        {
            this.loadImage(20);
            graphics.setClip(this.timers[0], this.timers[1] - 40, 36, 40);
            if (this.playerState[7] == 0)
            {
                if (this.timers[3] >= 0 && this.timers[3] <= 1)
                {
                    graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.timers[3] >= 2 && this.timers[3] <= 3)
                {
                    graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.timers[3] >= 4 && this.timers[3] <= 5)
                {
                    graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.timers[3] >= 6 && this.timers[3] <= 7)
                {
                    graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.timers[3] >= 8 && this.timers[3] <= 9)
                {
                    graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                }
                ++this.timers[3];
                if (this.timers[3] == 10)
                {
                    this.timers[3] = 0;
                }
                // Drops start only when none are running and playerState[17] exactly equals
                // playerState[20]. Subtracting afterwards breaks the equality, so this fires
                // once per refill.
                if (this.timers[1] <= this.screenHeight - 10 && this.timers[4] == 0 && this.timers[5] == 1 && this.playerState[17] == this.playerState[20])
                {
                    this.timers[4] = 1;
                    this.initDrops();
                    this.playerState[17] -= this.playerState[20];
                }
            }
            else
            {
                if (this.direction == -1)
                {
                    if (this.timers[3] >= 0 && this.timers[3] <= 1)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 2 && this.timers[3] <= 3)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 4 && this.timers[3] <= 5)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 6 && this.timers[3] <= 7)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 8 && this.timers[3] <= 9)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 10 && this.timers[3] <= 11)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 12 && this.timers[3] <= 13)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] <= 23)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    ++this.timers[3];
                    // Counter 10 ends one idle loop. The loop repeats until animFrames[0] reaches
                    // randomInt(2) + 3, and that target is drawn again at every pass, so it stops
                    // after 3 or 4 loops. Counter values 10 to 23 then play a long pose, and 24
                    // resets both counters.
                    if (this.timers[3] == 10)
                    {
                        ++this.animFrames[0];
                        if (this.animFrames[0] < randomInt(2) + 3)
                        {
                            this.timers[3] = 0;
                        }
                    }
                    else if (this.timers[3] == 24)
                    {
                        this.timers[3] = 0;
                        this.animFrames[0] = 0;
                    }
                }
                else
                {
                    if (this.timers[3] <= 2)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36 * this.timers[3], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] == 3)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] == 4)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] >= 5 && this.timers[3] <= 7)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36 * (this.timers[3] - 5), this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.timers[3] <= 15)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, Graphics.TOP | Graphics.LEFT);
                    }
                    ++this.timers[3];
                    if (this.timers[3] == 4)
                    {
                        ++this.animFrames[0];
                        if (this.animFrames[0] != 3)
                        {
                            this.timers[3] = 0;
                        }
                    }
                    else if (this.timers[3] == 16)
                    {
                        this.timers[3] = 0;
                        this.animFrames[0] = 0;
                    }
                }
                graphics.setClip(this.timers[0] + 12, this.timers[1] - 40 + 6, this.playerState[5], this.playerState[6] - 4);
                // While playerState[21] is positive the sprite blinks, drawn on counts divisible
                // by 3. At 12 it resets to 0 and is drawn steadily again. The offset -6 * width
                // selects cell 6.
                if (this.playerState[21] > 0)
                {
                    if (this.playerState[21] % 3 == 0)
                    {
                        graphics.drawImage(this.images[17], this.timers[0] + 12 - 6 * this.playerState[5], this.timers[1] - 40 + 6, Graphics.TOP | Graphics.LEFT);
                    }
                    ++this.playerState[21];
                    if (this.playerState[21] == 12)
                    {
                        this.playerState[21] = 0;
                    }
                }
                else
                {
                    graphics.drawImage(this.images[17], this.timers[0] + 12 - 6 * this.playerState[5], this.timers[1] - 40 + 6, Graphics.TOP | Graphics.LEFT);
                }
                this.updateSprite(this.timers, 4);
                this.playerState[0] = this.timers[0] + 12;
                this.playerState[1] = this.timers[1] - 40 + 6 + 14;
            }
            // The carrier climbs 6 px per tick in modes 1 and 3. In mode 2 it climbs only while
            // the player is not yet picked up and its top is at least 4 px below the player's top
            // (playerState[1] - 28).
            if (this.timers[5] == 1 || this.timers[1] - 40 - (this.playerState[1] - 28) >= 4 && this.timers[5] == 2 && this.playerState[7] == 0 || this.timers[5] == 3)
            {
                this.timers[1] -= 6;
            }
            if (this.playerState[7] == 0 && this.timers[5] == 2 && this.timers[1] - 40 - (this.playerState[1] - 28) < 4)
            {
                if (Math.abs(this.timers[0] + 18 - (this.playerState[0] + 16)) < 5)
                {
                    ++this.timers[6];
                    if (this.timers[6] == 10)
                    {
                        // The pickup sets playerState[7] first, because clearTransient reads it
                        // to spare entity types 2 and 3. Images for the current level and
                        // attack mode are then released.
                        this.playerState[7] = 1;
                        this.clearTransient();
                        if (this.level == 2)
                        {
                            this.images[7] = null;
                            this.images[8] = null;
                            this.images[10] = null;
                            this.images[11] = null;
                        }
                        else if (this.level == 3)
                        {
                            this.images[9] = null;
                            this.images[8] = null;
                            this.images[12] = null;
                            this.images[11] = null;
                        }
                        this.images[34 + this.attackMode[0]] = null;
                        this.timers[2] = DIR_UP;
                    }
                }
                else if (this.timers[0] + 18 > this.playerState[0] + 16)
                {
                    this.timers[0] -= 2;
                }
                else
                {
                    this.timers[0] += 2;
                }
            }
            if (this.timers[1] < -40)
            {
                this.timers[6] = 0;
                this.images[20] = null;
            }
        }
    }


    public void clearTransient()
    {
        for (int i = 0; i < this.entities.length; ++i)
        {
            // Slots are cleared for every entity when playerState[7] is 0. When it is 1, types 2
            // and 3 keep their [4] and [12].
            if ((this.playerState[7] == 1 && this.entities[i][3] != 2 && this.entities[i][3] != 3) || this.playerState[7] == 0)
            {
                this.entities[i][4] = 0;
                this.entities[i][12] = 0;
            }
        }
        for (int j = 0; j < this.pickups.length; ++j)
        {
            if (this.pickups[j][3] == 1)
            {
                this.pickups[j][3] = 0;
            }
        }
        for (int k = 0; k < this.enemyShots.length; ++k)
        {
            if (this.enemyShots[k][3] == 1)
            {
                this.enemyShots[k][3] = 0;
            }
        }
    }


    public void drawDrops(final Graphics graphics)
    {
        if (this.timers[4] == 1)
        {
            int allDone = 1;
            for (int i = 0; i < this.drops.length; ++i)
            {
                graphics.setClip(this.drops[i][0], this.drops[i][1] - 21, 7, 21);
                if (this.drops[i][2] >= 0 && this.drops[i][2] <= 1)
                {
                    graphics.drawImage(this.images[38], this.drops[i][0], this.drops[i][1] - 21, Graphics.TOP | Graphics.LEFT);
                }
                else if (this.drops[i][2] >= 2 && this.drops[i][2] <= 3)
                {
                    graphics.drawImage(this.images[38], this.drops[i][0] - 7, this.drops[i][1] - 21, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    this.loadImage(14);
                    graphics.setClip(this.drops[i][0], this.drops[i][1] - 10, 10, 10);
                    if (this.drops[i][2] >= 5 && this.drops[i][2] <= 6)
                    {
                        graphics.drawImage(this.images[14], this.drops[i][0], this.drops[i][1] - 10, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.drops[i][2] >= 7 && this.drops[i][2] <= 8)
                    {
                        graphics.drawImage(this.images[14], this.drops[i][0] - 10, this.drops[i][1] - 10, Graphics.TOP | Graphics.LEFT);
                    }
                    else if (this.drops[i][2] >= 9 && this.drops[i][2] <= 10)
                    {
                        graphics.drawImage(this.images[14], this.drops[i][0] - 20, this.drops[i][1] - 10, Graphics.TOP | Graphics.LEFT);
                    }
                }
                ++this.drops[i][2];
                if (this.drops[i][2] == 4)
                {
                    this.drops[i][2] = 0;
                }
                if (this.drops[i][3] > this.drops[i][4])
                {
                    this.drops[i][1] += 4;
                    this.drops[i][4] += 4;
                }
                else if (this.drops[i][3] == this.drops[i][4] && this.drops[i][2] < 5)
                {
                    this.drops[i][2] = 5;
                }
                if (this.drops[i][2] <= 10)
                {
                    allDone = 0;
                }
            }
            if (allDone != 0)
            {
                this.timers[4] = 0;
            }

        }
        if (this.timers[9] == 2)
        {
            this.drawShots(graphics);
            if (this.bullets[0][1] <= 0)
            {
                this.timers[9] = 0;
            }
        }
    }


    public void initDrops()
    {
        this.drops = null;
        this.drops = new int[4 + randomInt(5)][6];
        for (int i = 0; i < this.drops.length; ++i)
        {
            this.drops[i][0] = 5 + this.screenWidth / this.drops.length * i + randomInt(10);
            this.drops[i][1] = 20 - randomInt(50);
            this.drops[i][3] = (40 + randomInt(80)) / 4 * 4;
        }
    }


    public void updatePlayer()
    {
        this.updateSprite(this.playerState, this.playerState[8]);
        // The walk flag playerState[3] is cleared every tick and set again only when the probes
        // find the way open.
        this.playerState[3] = 0;
        if (this.direction >= 0)
        {
            this.playerState[2] = this.direction;
            // Probes sit one step (playerState[8]) ahead in the facing direction. For directions
            // 0 and 3, both probes, inset 5 px from each side, must be open.
            if ((this.playerState[2] == DIR_DOWN && this.isPathOpen(this.playerState[0] + 5, this.playerState[1] - 5 + this.playerState[8], true, 0) && this.isPathOpen(this.playerState[0] + 16 - 5, this.playerState[1] - 5 + this.playerState[8], true, 0)) || (this.playerState[2] == DIR_UP && this.isPathOpen(this.playerState[0] + 5, this.playerState[1] - 2 - this.playerState[8], true, 0) && this.isPathOpen(this.playerState[0] + 16 - 5, this.playerState[1] - 2 - this.playerState[8], true, 0)) || (this.playerState[2] == DIR_RIGHT && this.isPathOpen(this.playerState[0] + 16 - 1 + this.playerState[8], this.playerState[1] - 5, true, 0)) || (this.playerState[2] == DIR_LEFT && this.isPathOpen(this.playerState[0] + 2 - this.playerState[8], this.playerState[1] - 5, true, 0)))
            {
                this.playerState[3] = 1;
            }
        }
        ++this.playerState[4];
        // The tick counter wraps to 0 when it reaches playerState[9].
        if (this.playerState[4] == this.playerState[9])
        {
            this.playerState[4] = 0;
        }
    }


 public void updateSprite(int[] sprite, int step) {
     switch (sprite[2]) {
     case DIR_DOWN:
         if (flags[2] == DIR_DOWN && sprite[1] >= 48 && flags[3] != 52) {
        	 if(flags[5] == 1 && sprite[1]-scrollOffset[1] == screenHeight+16){
        	  flags[5] = 0;
          	  flags[6]  = 1;
          	  return;
        	 }

             if (scrollOffset[1] + screenHeight >= playerState[8]) {
                 scrollOffset[1] -= playerState[8];
                 scrollObjectsVertically(-playerState[8], 0, 0);
             } else {
                 scrollObjectsVertically(-(scrollOffset[1] + screenHeight), 0, 0);
                 scrollOffset[1] -= (scrollOffset[1] + screenHeight);
             }
             if (playerState[7] == 1 && direction != DIR_DOWN) {
                 sprite[2] = 5;
             }
             if (scrollOffset[1] == -screenHeight) {
                 scrollOffset[1] = 0;
                 for(int j = 0; j <8; j++){
                   System.arraycopy(backTiles[j], 0, tiles[j], 0, 8);
                 }
                 flags[0] = flags[1];
                 flags[3] = flags[4];
                 if(flags[4] != 52)
                 loadMapData((byte)(flags[4]+1),backTiles,1,1);
             }
         } else {
             sprite[1] += playerState[8];
             if (playerState[7] == 1 && direction != DIR_DOWN) {
                 sprite[2] = 5;
             }
         }
         break;
     case DIR_RIGHT:
         if (flags[2] == DIR_RIGHT && sprite[0] >= 32 && flags[3] != 10) {
             if(flags[5] == 1 && sprite[0]-scrollOffset[0] == screenWidth){
      	    	  flags[5] = 0;
      	    	  flags[6]  = 1;
      	    	  return;
             }
             if (scrollOffset[0] + screenWidth >= playerState[8]) {
                 scrollOffset[0] -= playerState[8];

                 scrollObjectsHorizontally(-playerState[8], -40, 1);
             } else {
                 scrollObjectsHorizontally(-(scrollOffset[0] + screenWidth), -40, 1);
                 scrollOffset[0] -= (scrollOffset[0] + screenWidth);
             }
             if (scrollOffset[0] == -screenWidth) {
                 scrollOffset[0] = 0;
                 for(int j = 0; j <8; j++){
                   System.arraycopy(backTiles[j], 0, tiles[j], 0, 8);
                 }
                 flags[0] = flags[1];
                 flags[3] = flags[4];
                 if(flags[3] != 10)
                 loadMapData((byte)(flags[4]+1),backTiles,1,1);
             }
         } else {
             sprite[0] += playerState[8];
             // Walking right past the screen edge without scrolling ends the level.
             if (sprite[0] >= screenWidth) {
                 screenState = screenNextLevel;
                 stopSound();
                 animFrames[0] = 0;
             }
             if (playerState[7] == 1 && direction != DIR_RIGHT) {
                 sprite[2] = 5;
             }
         }
         break;
     case DIR_LEFT:
         if (flags[2] == DIR_LEFT && sprite[0] <= screenWidth - 48) {
             if(flags[5] == 1 && (screenWidth-sprite[0])+scrollOffset[0] == screenWidth+16){
      	    	  flags[5] = 0;
      	    	  flags[6]  = 1;
      	    	  return;
             }
             if (screenWidth - scrollOffset[0] >= playerState[8]) {
                 scrollOffset[0] += playerState[8];
                 scrollObjectsHorizontally(playerState[8], screenWidth, 2);
             } else {
                 scrollObjectsHorizontally(screenWidth - scrollOffset[0], screenWidth, 2);
                 scrollOffset[0] += screenWidth - scrollOffset[0];
             }
             if (scrollOffset[0] == screenWidth) {
                 scrollOffset[0] = 0;
                 for(int j = 0; j <8; j++){
                   System.arraycopy(tiles[j], 0, backTiles[j], 0, 8);
                 }
                 flags[1] = flags[0];
                 flags[4] = flags[3];
                 loadMapData((byte)(flags[3]+1),tiles,0,1);
             }
         } else {
             sprite[0] -= playerState[8];
             if (playerState[7] == 1 && direction != DIR_LEFT) {
                 sprite[2] = 5;
             }
         }
         break;
     case DIR_UP:
         if(timers[6] > 1 && timers[6] <= 9){
          timers[6]--;
          if(timers[6] == 1){
           playerState[7] = 0;
           timers[5] = 3;
           timers[3] = 0;
           playerState[2] = DIR_UP;
           images[24] = null;
           images[19] = null;
           loadImage(34+attackMode[0]);
          }
         }
       int limit = screenHeight-32;
       if (flags[2] == DIR_UP && sprite[1] <= limit &&  flags[4] != 20 && flags[4] != 32 && flags[4] != 40 
        && !(flags[4] == 29 && hasObjectOfKind(6)) && !(flags[4] == 40 && hasObjectOfKind(7)) && playerState[7] == 0
       || (playerState[7] == 1 && flags[4] != 30)) {
              if(flags[5] == 1 && (screenHeight-sprite[1])+scrollOffset[1] == screenHeight){
         	          flags[5] = 0;
         	          flags[6]  = 1;
         	          return;
                 }
                 
                 if(playerState[7] != 0 && (playerState[7] != 1 || timers[6] != 10)) break;
                 if (screenHeight - scrollOffset[1] >= playerState[8]) {
                     scrollOffset[1] += step;
                     scrollObjectsVertically( step, screenHeight + 40, 3);
                 } else {
                     scrollObjectsVertically((screenHeight - scrollOffset[1]), screenHeight + 40, 3);
                     scrollOffset[1] += (screenHeight - scrollOffset[1]);
                 }
                 if (scrollOffset[1] == screenHeight) {
                 scrollOffset[1] = 0;
                	 for(int j = 0; j <8; j++){
                       System.arraycopy(tiles[j], 0, backTiles[j], 0, 8);
                     }
                            flags[1] = flags[0];
                            flags[4] = flags[3];

                     if(flags[4] == 20 || flags[4] == 32) timers[6]--;
                     // Maps 19 and 30 start a run counted in flags[10]. Each finished scroll adds
                     // one: at 3 image slots 7 to 10 are released, through 20 a random map from 53
                     // upward is loaded, and after that the level picks the closing maps
                     // before the counter resets to 0.
                     if(flags[4] == 19 || flags[4] == 30)  flags[10] = 1;
                      if(flags[10] > 0){
                       flags[10]++;
                       if(flags[10] == 3){
                        images[7] = null;
                        images[8] = null;
                        images[9] = null;
                        images[10] = null;
                       }
                       if(flags[10] <= 20){
                       loadMapData((byte)(53+randomInt(4)),tiles,0,1);
                       break;
                       } 
                       if(level == 2){
                        if(flags[10] == 21){
                         loadMapData((byte)57,tiles,0,0);
                        }
                        else if(flags[10] == 22){
                         loadMapData((byte)20,tiles,0,0);
                         flags[10] = 0;
                        }
                       }
                       else if(level == 3){
                        if(flags[10] == 21){
                         loadMapData((byte)58,tiles,0,1);
                        }
                        else if(flags[10] == 22){
                         loadMapData((byte)59,tiles,0,1);
                        }
                        else if(flags[10] == 23){
                         loadMapData((byte)31,tiles,0,0);
                         flags[10] = 0;
                        }
                       }
                      }
                      else{
                      if(flags[3] != 40 && flags[3] != 20 && flags[3] != 32){
                       loadMapData((byte)(flags[3]+1),tiles,0,1);
                       break;
                      }
                      loadMapData((byte)(flags[3]+1),tiles,0,0);
                      }
                     
                 }
             
         } else {
             sprite[1] -= playerState[8];
         }
         break;
     }
     if (playerState[7] == 1 && direction >=0) {
         switch (direction) {
         case DIR_DOWN:
             if (sprite[1] <= screenHeight + 6) {
                 sprite[1] += 2;
             }
             break;
         case DIR_RIGHT:
             if (sprite[0] <= screenWidth - 36) {
                 sprite[0] += 4;
             }
             break;
         case DIR_LEFT:
             if (sprite[0] >= 2) {
                 sprite[0] -= 4;
             }
             break;
         case DIR_UP:
             if (sprite[1] >= 40) {
                 sprite[1] -= 2;
             }
             break;
         }
     }
     // Reaching the top edge ends the level in normal mode. In playerState[7] mode only going above
     // 0 switches to state 31.
     if (sprite[1] <= 0 && playerState[7] == 0) {
         screenState = screenNextLevel;
         stopSound();
         animFrames[0] = 0;
     } else if (sprite[1] < 0 && playerState[7] == 1) {
      screenState = screenFlight;
     }
 }

 public boolean hasObjectOfKind(int kind) {
     boolean found = false;
     for (int i = 0; i < entities.length; i++) {
         if (entities[i][3] == kind && entities[i][4] == 1) {
             found = true;
         }
     }

     return found;
 }

 public boolean anyObjectVisible() {
     boolean found = false;
     for (int i = 0; i < entities.length; i++) {
         if (entities[i][0] <= screenWidth && entities[i][0] >= -16 && entities[i][1] >= 0 && entities[i][1] <= screenHeight + 16 && entities[i][4] == 1) {
             found = true;
         }
     }
     return found;
 }

 public void drawFrame(Graphics g, int x, int y, int w, int h) {
  if(screenState != screenGameMenu)
  for(int j = 0; j < 7; j++){
   for(int i = 0; i < 7; i++){
     g.drawImage(images[3], j*19, i*19, Graphics.TOP | Graphics.LEFT);
   }
  }
     g.setColor(33, 40, 132);
     g.drawRect(x, y, w, h);
     g.setColor(82, 130, 198);
     g.drawRect(x + 1, y + 1, w - 2, h - 2);
  if(screenState == screenGameMenu){
   g.setColor(8, 20, 49);
   g.fillRect(x+2, y+2, w-3, h-3);
  }
     g.drawImage(images[4], x, y, Graphics.TOP | Graphics.LEFT);
     g.drawImage(images[4], x + w - 5, y, Graphics.TOP | Graphics.LEFT);
     g.drawImage(images[4], x, y + h - 8, Graphics.TOP | Graphics.LEFT);
     g.drawImage(images[4], x + w - 5, y + h - 8, Graphics.TOP | Graphics.LEFT);
 }

 private void drawRotatedImage(Graphics g, int index, int x1, int y1, int x2, int y2, int w, int h, int rotation) {
     g.setClip(x1, y1, w, h);
     DirectGraphics dg = DirectUtils.getDirectGraphics(g);
     int filter = 0;
     if (rotation <= 2) {
         filter = 90 * (rotation + 1);
     } else if (rotation == 4) {
         filter = 8192;
     }
     dg.drawImage(images[index], x2, y2, Graphics.TOP | Graphics.LEFT, filter);
 }

 public void scrollObjectsHorizontally(int step, int limit, int direction) {
     for (int i = 0; i < entities.length; i++) {
         if (entities[i][12] == 1) {
             entities[i][0] += step;
             entities[i][7] += step;
             if (entities[i][0] > limit && direction == DIR_LEFT || entities[i][0] < limit && direction == DIR_RIGHT && entities[i][6] == 0){
              entities[i][4] = 0;
              entities[i][12] = 0;
              }
         }
         if (entities[i][3] == 4 && animStates[i][4] == 1) {
             for (int j = 0; j < 3; j++) {
                 sparkPoints[i][j][0] += step;
             }
         }
     }
     // enemyShots entries follow the scroll but are never deactivated here.
     for (int i = 0; i < enemyShots.length; i++) {
         if(enemyShots[i][3]==1)
          enemyShots[i][0] += step;
     }
     for (int i = 0; i < pickups.length; i++) {
      if(pickups[i][3]==1){
         pickups[i][0] += step;
         if (pickups[i][0] > limit && direction == DIR_LEFT || pickups[i][0] < limit && direction == DIR_RIGHT)
         pickups[i][3] = 0;
        }
     }
 }

 public void scrollObjectsVertically(int step, int limit, int direction) {
     for (int i = 0; i < entities.length; i++) {
         if (entities[i][12] == 1) {
          if (entities[i][3] == 2 || entities[i][3] == 3) {
             entities[i][1] ++;
             entities[i][8] ++;
          }
          else{
           entities[i][1] += step;
           entities[i][8] += step;
          }
             if (entities[i][1] > limit && direction == DIR_UP || entities[i][1] < limit && direction == DIR_DOWN){
              entities[i][4] = 0;
              entities[i][12] = 0;
              }
             if (entities[i][3] == 4 && animStates[i][4] == 1) {
                 for (int j = 0; j < 3; j++) {
                     sparkPoints[i][j][1] += step;
                 }
             }
         }
     }
     for (int i = 0; i < enemyShots.length; i++) {
         if(enemyShots[i][3]==1)
          enemyShots[i][1] += step;
     }
     for (int i = 0; i < pickups.length; i++) {
      if(pickups[i][3]==1){
         pickups[i][1] += step;
         if (pickups[i][1] > limit && direction == DIR_UP || pickups[i][1] < limit && direction == DIR_DOWN) pickups[i][3] = 0;
        }
     }
 }

 public void animateScroll() {
     if (flags[6] == 1) {
         switch (flags[2]) {
         case DIR_DOWN:
             if (scrollOffset[1] + screenHeight >= 4) {
                 scrollOffset[1] -= 4;
                 playerState[1] -= 4;
             } else {
                 playerState[1] -= (scrollOffset[1] + screenHeight);
                 scrollOffset[1] -= (scrollOffset[1] + screenHeight);
             }
             scrollObjectsVertically(-4, 0, 0);
             if (scrollOffset[1] == -screenHeight) {
                 flags[6] = 0;
                 flags[2] = flags[1];
                 scrollOffset[1] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == DIR_RIGHT){
                   for(int j = 0; j <8; j++){
                     System.arraycopy(backTiles[j], 0, tiles[j], 0, 8);
                   }
                   flags[0] = flags[1];
                   flags[3] = flags[4];
                   loadMapData((byte)(flags[4]+1),backTiles,1,1);
                 }
                 else loadMapData((byte)(flags[4]+1),tiles,0,1);
             }
             break;
         case DIR_RIGHT:
             if (scrollOffset[0] + screenWidth >= 4) {
                 playerState[0] -= 4;
                 scrollOffset[0] -= 4;
             } else {
                 playerState[0] -= (scrollOffset[0] + screenWidth);
                 scrollOffset[0] -= (scrollOffset[0] + screenWidth);
             }
             scrollObjectsHorizontally(-4, -40, 1);
             if (scrollOffset[0] == -screenWidth) {
                 flags[6] = 0;
                 flags[2] = flags[1];
                 scrollOffset[0] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == DIR_UP){
                  loadMapData((byte)(flags[4]+1),tiles,0,1);
                 }
                 else{
                  for(int j = 0; j <8; j++){
                    System.arraycopy(backTiles[j], 0, tiles[j], 0, 8);
                  }
                  flags[0] = flags[1];
                  flags[3] = flags[4];
                  loadMapData((byte)(flags[4]+1),backTiles,1,1);
                 }
             }
             break;
         case DIR_LEFT:
             if (screenWidth - scrollOffset[0] >= 4) {
                 scrollOffset[0] += 4;
                 playerState[0] += 4;
             } else {
                 playerState[0] += screenWidth - scrollOffset[0];
                 scrollOffset[0] += screenWidth - scrollOffset[0];
             }
             scrollObjectsHorizontally(4, screenWidth, 2);
             if (scrollOffset[0] == screenWidth) {
                 flags[6] = 0;
                 flags[2] = flags[0];
                 scrollOffset[0] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == DIR_DOWN){
                  loadMapData((byte)(flags[3]+1),backTiles,1,1);
                  }
                 else{
                  for(int j = 0; j <8; j++){
                   System.arraycopy(tiles[j], 0, backTiles[j], 0, 8);
                  }
                  flags[1] = flags[0];
                  flags[4] = flags[3];
                  loadMapData((byte)(flags[3]+1),tiles,0,1);
                 }
             }
             break;
         case DIR_UP:
             if (screenHeight - scrollOffset[1] >= 4) {
                 scrollOffset[1] += 4;
                 playerState[1] += 4;
             } else {
                 playerState[1] += screenHeight - scrollOffset[1];
                 scrollOffset[1] += screenHeight - scrollOffset[1];
             }
             scrollObjectsVertically(4, screenHeight + 40, 3);
             if (scrollOffset[1] == screenHeight) {
                 flags[6] = 0;
                 flags[2] = flags[0];
                 scrollOffset[1] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == DIR_RIGHT){
                   loadMapData((byte)(flags[3]+1),backTiles,1,1);
                 }
                 else{
                  for(int j = 0; j <8; j++){
                    System.arraycopy(tiles[j], 0, backTiles[j], 0, 8);
                   }
                  flags[1] = flags[0];
                  flags[4] = flags[3];
                  loadMapData((byte)(flags[3]+1),tiles,0,1);
                 }
             }
             break;
         }
     }
 }

     // Strings are stored as chars terminated by '$', followed by the raw byte tables.
     private void loadAttributes(){
       DataInputStream stream = null;
       try{
        stream = new DataInputStream(getClass().getResourceAsStream("/attribute.bin"));
        StringBuffer sb = new StringBuffer();
        for(int i = 0 ; i < descriptions.length; i++){
         sb.delete(0, sb.length());
         for(char ch = stream.readChar(); ch != '$'; ch = stream.readChar()){
          sb.append(ch);
         }
         descriptions[i]= sb.toString();
        }
        for(int i = 0 ; i < menuItems.length; i++){
         sb.delete(0, sb.length());
         for(char ch = stream.readChar(); ch != '$'; ch = stream.readChar()){
          sb.append(ch);
         }
         menuItems[i]=sb.toString();
       }
       for(int i = 0 ; i < gameMenuItems.length; i++){
         sb.delete(0, sb.length());
         for(char ch = stream.readChar(); ch != '$'; ch = stream.readChar()){
          sb.append(ch);
         }
         gameMenuItems[i]=sb.toString();
       }

        for(int i = 0; i < levelData.length; i++)
          for(int j = 0; j < levelData[i].length; j++){
           this.levelData[i][j] = stream.readByte();
        }
        for(int i = 0; i < spriteSizes.length; i++)
          for(int j = 0; j < spriteSizes[i].length; j++){
           this.spriteSizes[i][j] = stream.readByte();
        }
        for(int i = 0; i < actorTable.length; i++)
          for(int j = 0; j < actorTable[i].length; j++){
           this.actorTable[i][j] = stream.readByte();
        }
        for(int i = 0; i < mobTable.length; i++)
          for(int j = 0; j < mobTable[i].length; j++){
           this.mobTable[i][j] = stream.readByte();
        }
        for(int i = 0; i < damageTable.length; i++)
          for(int j = 0; j < damageTable[i].length; j++)
           for(int k = 0; k < damageTable[i][j].length; k++){
            this.damageTable[i][j][k] = stream.readByte();
        }
       }catch(IOException ioe){
        ioe.printStackTrace();
       }finally{
        try{
         stream.close();
        }catch(Exception e){
        }
       }
     }

    private void fillRoundedBox(Graphics g, int x, int y, int w, int h, int color, int arc){
     DirectGraphics dg = DirectUtils.getDirectGraphics(g);
     g.setClip(0,0,screenWidth, screenHeight);
     dg.setARGBColor(color);
     g.fillRoundRect(x, y, w, h, arc, arc);
    }

    private void drawArrow(Graphics g, int x, int y, int type, int color){
     DirectGraphics dg = DirectUtils.getDirectGraphics(g);
     g.setClip(0,0,screenWidth, screenHeight);
     switch(type){
      case 0:
       dg.fillTriangle(x,y,x+2,y-5,x+4,y,color);
       break;
      case 1:
       dg.fillTriangle(x,y,x+2,y+5,x+4,y,color);
       break;
      case 2:
       dg.fillTriangle(x,y,x+4,y+4,x,y+8,color);
       break;
     }
     arrowFrame++;
     if(arrowFrame == 3)arrowFrame = 0;
   }

   // data2.bin starts with a table of short offsets (one per image), followed by the image data.
   private void loadImage(int index){
       InputStream in = null;
       try{
           if(images[index] != null) return;
        in = getClass().getResourceAsStream("data2.bin");
        DataInputStream stream = new DataInputStream(in);
        stream.skip(index * 2);
        short start = stream.readShort();
        byte[] bytes = new byte[stream.readShort() - start];
        // After reading two shorts the stream sits at byte index*2+4, and this skip moves it to
        // imageCount*2+2. With imageCount 41 that is byte 84, just past a 42-entry table, so offsets
        // count from the start of the image data.
        stream.skip((imageCount - index - 1) * 2);
        stream.skip(start);
        for(int i = 0; i < bytes.length; i++) bytes[i] = stream.readByte();
        images[index] = Image.createImage(bytes, 0, bytes.length);
        return;
       }catch(Exception e){
       }finally{
        // A cached slot returns before the stream is opened.
        if(in != null){
         try{
          in.close();
         }catch(IOException e){
         }
        }
       }
    }


    // Comprueba el avance del heroe en su direccion actual
    public void checkPlayerMove() {
        long now;

        // playerState[3] is set only after 300 ms since timestamps[direction] and only when
        // direction equals the direction in playerState[2]. This method never clears it.
        now = System.currentTimeMillis();
        switch (playerState[2]) {
            case DIR_DOWN:
                // Cases 0 and 3 probe two points, 5 px in from each side of the 16 px wide hero.
                // Cases 1 and 2 probe one point. playerState[8] shifts each probe.
                if (now - timestamps[0] > 300 && direction == DIR_DOWN && isPathOpen(playerState[0] + 5, playerState[1] - 2 + playerState[8], true, 0) && isPathOpen(playerState[0] + 16 - 5, playerState[1] - 2 + playerState[8], true, 0)) {
                    playerState[3] = 1;
                }
                break;
            case DIR_RIGHT:
                if (now - timestamps[1] > 300 && direction == DIR_RIGHT && isPathOpen(playerState[0] + 16 - 1 + playerState[8], playerState[1] - 5, true, 0)) {
                    playerState[3] = 1;
                }
                break;
            case DIR_LEFT:
                if (now - timestamps[2] > 300 && direction == DIR_LEFT && isPathOpen(playerState[0] + 2 - playerState[8], playerState[1] - 5, true, 0)) {
                    playerState[3] = 1;
                }
                break;
            case DIR_UP:
                if (now - timestamps[3] > 300 && direction == DIR_UP && isPathOpen(playerState[0] + 5, playerState[1] - 5 - playerState[8], true, 0) && isPathOpen(playerState[0] + 16 - 5, playerState[1] - 5 - playerState[8], true, 0)) {
                    playerState[3] = 1;
                }
                break;

        }
    }


    public void drawDialog(Graphics g) {
        drawFrame(g, 0, 0, screenWidth - 1, screenHeight - 1);
        // The clip is a playerState[5] by playerState[6] box whose bottom edge sits at playerState[1]. The sprite strip
        // is shifted left so that one frame falls inside it.
        g.setClip(playerState[0], playerState[1] - playerState[6], playerState[5], playerState[6]);
        // Contador de animacion (0..3)
        playerState[4]++;
        if (playerState[4] == 4) {
            playerState[4] = 0;

        }

        // playerState[4] cycles 0..3. Frames 0 and 2 show column 3, frame 1 column 4, and frame 3 column
        // 5 (4 + 3 / 2). With playerState[5] = 16 the strip is drawn at x - 48, x - 64 or x - 80.
        if (playerState[4] == 0 || playerState[4] == 2) {
            // Pose Neutral
            g.drawImage(images[17], playerState[0] - 3 * playerState[5], playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
        } else {
            // Pose Animada
            g.drawImage(images[17], playerState[0] - (4 + playerState[4] / 2) * playerState[5], playerState[1] - playerState[6], Graphics.TOP | Graphics.LEFT);
        }

        // While scrollDone is false the dialog box is drawn and scrollTicks counts the frames shown.
        if (!scrollDone) {
            drawDialog(5, screenHeight - 45, screenWidth, 38, textBuffer.toString(), g, true, 3);
            scrollTicks++;
        } else if (screenState == screenIntro) {
            resetLayout();
        } else if (screenState == screenEnding) {
            // Liberar sprites del nivel y recargar los basicos
            for (int i = 7; i < 31; i++) {
                if (i != 13) {
                    images[i] = null;
                }
            }

            loadImage(0);
            loadImage(1);
            loadImage(2);


            // Changing screenState makes this branch run only once.
            screenState = SCRS_CONTINUE;
            frameCount = 0;
        }
    }


    //Funcion para Reproducir Audio
    void playSound(byte[] b, int type) {
        // sonido activado?
        if (!musicEnabled) {
            return;
        }

        if (sound != null) {
            stopSound();
        }
        sound.setGain(200);
        //Play sound
        try {
            sound.play(type);
            Thread.sleep(100);
        } catch (Exception e) {
            return;
        }
        while (sound.getState() != 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

    }


    void stopSound() {
        if (sound == null) {
            return;
        }

        //Stop sound
        try {
            //Forcing to stop
            sound.stop();
        } catch (Exception e) {
        }
    }


    public void drawEnemyShots(Graphics g) {

        for (int i = 0; i < enemyShots.length; i++) {
            if (enemyShots[i][3] == 1) {

                switch (enemyShots[i][4]) {

                    case 6:
                        drawObjectSprite(g, 30, enemyShots[i][5], i, 7, 21);
                        break;

                    case 8:

                        loadImage(21);
                        g.setClip(enemyShots[i][0], enemyShots[i][1] - 22, 22, 22);
                        // images[21] holds 22 px frames side by side. Shifting the image left
                        // under the 22 by 22 clip picks one: direction 6 shows frame 0, 1 frame 1,
                        // 4 frame 2, 7 frame 3. Other directions set the clip but draw nothing.
                        switch (enemyShots[i][2]) {
                            case 1:
                                g.drawImage(images[21], enemyShots[i][0] - 22, enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawImage(images[21], enemyShots[i][0] - 44, enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 6:
                                g.drawImage(images[21], enemyShots[i][0], enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 7:
                                g.drawImage(images[21], enemyShots[i][0] - 66, enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 20:
                    case 21:
                    case 22:
                    case 30:
                    case 31:
                    case 32:
                        // Disparo redondo, el color depende de la variante (unidades del tipo)
                        if (enemyShots[i][4] % 10 == 1) {
                            g.setColor(24, 203, 247);
                        } else if (enemyShots[i][4] % 10 == 2) {
                            g.setColor(255, 56, 57);
                        } else if (enemyShots[i][4] % 10 == 0) {
                            g.setColor(8, 0, 49);
                        }
                        g.setClip(enemyShots[i][0], enemyShots[i][1] - 5, 6, 6);
                        g.fillArc(enemyShots[i][0] + 1, enemyShots[i][1] - 4, 3, 3, 0, 360);
                        g.setColor(255, 255, 255);
                        g.drawArc(enemyShots[i][0], enemyShots[i][1] - 5, 5, 5, 0, 360);
                        break;

                    case 70:

                        loadImage(21);
                        g.setClip(enemyShots[i][0], enemyShots[i][1] - 22, 22, 22);
                        switch (enemyShots[i][2]) {
                            case 1:
                                g.drawImage(images[21], enemyShots[i][0] - 22, enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                                g.drawImage(images[21], enemyShots[i][0] - 44, enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 6:
                                g.drawImage(images[21], enemyShots[i][0], enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 7:
                                g.drawImage(images[21], enemyShots[i][0] - 66, enemyShots[i][1] - 22, Graphics.TOP | Graphics.LEFT);
                                break;
                        }
                        break;

                    case 71:
                        switch (enemyShots[i][2]) {
                            case 1:
                                // entities[owner][13] % 2 selects which 7 px frame shows, so the
                                // owner index must stay valid while the effect is active.
                                drawRotatedImage(g, 38, enemyShots[i][0], enemyShots[i][1] - 7, enemyShots[i][0], enemyShots[i][1] - entities[enemyShots[i][5]][13] % 2 * 7 - 7, 21, 7, 0);
                                break;
                            case 4:
                                drawRotatedImage(g, 38, enemyShots[i][0], enemyShots[i][1] - 7, enemyShots[i][0], enemyShots[i][1] - entities[enemyShots[i][5]][13] % 2 * 7 - 7, 21, 7, 2);
                                break;
                            case 6:
                                g.setClip(enemyShots[i][0], enemyShots[i][1] - 21, 7, 21);
                                g.drawImage(images[38], enemyShots[i][0] - entities[enemyShots[i][5]][13] % 2 * 7, enemyShots[i][1] - 21, Graphics.TOP | Graphics.LEFT);
                                break;
                            case 7:
                                drawRotatedImage(g, 38, enemyShots[i][0], enemyShots[i][1] - 21, enemyShots[i][0] - entities[enemyShots[i][5]][13] % 2 * 7, enemyShots[i][1] - 21, 7, 21, 1);
                                break;
                        }
                        break;
                }
                int multi = 8;

                if (enemyShots[i][4] == 2 || enemyShots[i][4] == 3) {
                    multi = 2;
                }

                // Avance segun direccion; se desactiva al salir de pantalla
                switch (enemyShots[i][2]) {
                    // Directions: 0 up-right, 1 right, 2 down-right, 3 up-left, 4 left, 5
                    // down-left, 6 down, 7 up. Leaving the screen clears the active flag, which
                    // frees the slot for spawnEnemyShot. Limits are 10 px past top or left and 4 px
                    // past bottom or right, with 10 for x in direction 0.
                    case 0:
                        enemyShots[i][1] -= multi;
                        enemyShots[i][0] += multi;
                        if (enemyShots[i][1] < -10 || enemyShots[i][0] > screenWidth + 10) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 1:
                        enemyShots[i][0] += multi;
                        if (enemyShots[i][0] > screenWidth + 4) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 2:
                        enemyShots[i][1] += multi;
                        enemyShots[i][0] += multi;
                        if (enemyShots[i][1] > screenHeight + 4 || enemyShots[i][0] > screenWidth + 4) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 3:
                        enemyShots[i][1] -= multi;
                        enemyShots[i][0] -= multi;
                        if (enemyShots[i][1] < -10 || enemyShots[i][0] < -10) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 4:
                        enemyShots[i][0] -= multi;
                        if (enemyShots[i][0] < -10) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 5:
                        enemyShots[i][1] += multi;
                        enemyShots[i][0] -= multi;
                        if (enemyShots[i][1] > screenHeight + 4 || enemyShots[i][0] < -10) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 6:
                        enemyShots[i][1] += multi;
                        if (enemyShots[i][1] > screenHeight + 4) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                    case 7:
                        enemyShots[i][1] -= multi;
                        if (enemyShots[i][1] < -10) {
                            enemyShots[i][3] = 0;
                        }
                        break;
                }
            }

        }
    }


    // Activa el primer efecto libre, lanzado por la entidad owner
    public void spawnEnemyShot(int index, int direction, int type, int owner) {
        for (int slot = 0; slot < enemyShots.length; slot++) {
            if (enemyShots[slot][3] != 0) {
                continue;
            }
            enemyShots[slot][5] = owner;
            if (type >= 1 && type <= 3) {
                // Types 1 to 3 are stored as type times ten plus entities[owner][2]; for example,
                // type 2 with variant 1 becomes 21. drawEnemyShots only draws 10 to 12, 20 to 22 and
                // 30 to 32, so any other variant stays active but is never drawn.
                enemyShots[slot][4] = type * 10 + entities[owner][2];
            } else {
                enemyShots[slot][4] = type;
            }
            enemyShots[slot][3] = 1;
            enemyShots[slot][2] = direction;
            switch (type) {
                case 1: {
                    // Desplazamientos por direccion
                    byte[] offsX = {(byte) (spriteSizes[entities[owner][3]][0] + 6 * index), (byte) (spriteSizes[entities[owner][3]][0] + 10 * index),
                            (byte) (spriteSizes[entities[owner][3]][0] + 6 * index - 8), (byte) (-6 * index), (byte) (-10 * index),
                            (byte) (-6 * index + 6), (byte) (spriteSizes[entities[owner][3]][0] / 2 - 3),
                            (byte) (spriteSizes[entities[owner][3]][0] / 2 - 3)};
                    byte[] offsY = {(byte) (-spriteSizes[entities[owner][3]][1] / 2 - 6 * index), (byte) (-spriteSizes[entities[owner][3]][1] / 2),
                            (byte) (-spriteSizes[entities[owner][3]][1] / 2 + 6 * index + 8), (byte) (-spriteSizes[entities[owner][3]][1] / 2 - 6 * index),
                            (byte) (-spriteSizes[entities[owner][3]][1] / 2), (byte) (-spriteSizes[entities[owner][3]][1] / 2 + 6 * index),
                            (byte) (-spriteSizes[entities[owner][3]][1] / 2 + 10 * index), (byte) (-spriteSizes[entities[owner][3]][1] / 2 - 10 * index)};
                    enemyShots[slot][0] = entities[owner][0] + offsX[enemyShots[slot][2]];
                    enemyShots[slot][1] = entities[owner][1] + offsY[enemyShots[slot][2]];
                    break;
                }
                case 2:
                    enemyShots[slot][1] = entities[owner][1] + 4 + 10 * index;
                    enemyShots[slot][0] = entities[owner][0] + spriteSizes[entities[owner][3]][0] / 2 - 6;
                    break;
                case 3:
                    // Tres columnas de tres disparos
                    if (index < 3) {
                        enemyShots[slot][1] = entities[owner][1] + 3 + 10 * index;
                        enemyShots[slot][0] = entities[owner][0] + spriteSizes[entities[owner][3]][0] / 2 - 6;
                        break;
                    }
                    if (index >= 3 && index < 6) {
                        enemyShots[slot][1] = entities[owner][1] + 3 + 10 * (index - 3);
                        enemyShots[slot][0] = entities[owner][0] + spriteSizes[entities[owner][3]][0] / 2 - 6 - 10 - 3 * (index - 3);
                        break;
                    }
                    if (index >= 6 && index < 9) {
                        enemyShots[slot][1] = entities[owner][1] + 3 + 10 * (index - 6);
                        enemyShots[slot][0] = entities[owner][0] + spriteSizes[entities[owner][3]][0] / 2 - 6 + 10 + 3 * (index - 6);
                    }
                    break;
                case 6:
                    enemyShots[slot][0] = entities[owner][0] + spriteSizes[entities[owner][3]][0] / 2 - 2;
                    enemyShots[slot][1] = entities[owner][1] + 11 + 10 * index;
                    break;
                case 8:
                    switch (enemyShots[slot][2]) {
                        case 1:
                            enemyShots[slot][0] = entities[owner][0] + 15 + 8 * index;
                            enemyShots[slot][1] = entities[owner][1] + 1;
                            break;
                        case 4:
                            enemyShots[slot][0] = entities[owner][0] - 17 - 8 * index;
                            enemyShots[slot][1] = entities[owner][1] + 1;
                            break;
                        case 6:
                            enemyShots[slot][0] = entities[owner][0] + 2;
                            enemyShots[slot][1] = entities[owner][1] + 17 + 8 * index;
                            break;
                        case 7:
                            enemyShots[slot][0] = entities[owner][0] - 1;
                            enemyShots[slot][1] = entities[owner][1] - 20 - 8 * index;
                            break;
                    }
                    break;
                case 70: {
                    // Index must be 0..3, or the lookup throws ArrayIndexOutOfBoundsException.
                    // spawnEnemyShots pairs 0 with down, 1 with up, 2 with left and 3 with
                    // right.
                    byte[] offsX = {-1, -1, -22, 20};
                    byte[] offsY = {22, -25, 1, 1};
                    enemyShots[slot][0] = entities[owner][0] + offsX[index];
                    enemyShots[slot][1] = entities[owner][1] + offsY[index];
                    break;
                }
                case 71:
                    switch (enemyShots[slot][2]) {
                        case 1:
                            enemyShots[slot][0] = entities[owner][0] + 20;
                            enemyShots[slot][1] = entities[owner][1] - 1 - 50 + 25 * index;
                            break;
                        case 4:
                            enemyShots[slot][0] = entities[owner][0] - 23;
                            enemyShots[slot][1] = entities[owner][1] - 1 - 50 + 25 * index;
                            break;
                        case 6:
                            enemyShots[slot][0] = entities[owner][0] - 1 - 50 + 25 * index;
                            enemyShots[slot][1] = entities[owner][1] + 23;
                            break;
                        case 7:
                            enemyShots[slot][0] = entities[owner][0] - 1 - 50 + 25 * index;
                            enemyShots[slot][1] = entities[owner][1];
                            break;
                    }
                    break;
            }
            break;
        }
    }


    // Lanza los efectos de ataque de un enemigo segun su tipo
    public void spawnEnemyShots(int enemy, int direction, int count) {
        // How many shots spawn depends on entities[enemy][3]. Types 1 and 6 spawn count shots,
        // type 2 always three, type 3 nine, type 7 four or count, and type 8 up to two per n.
        switch (entities[enemy][3]) {
            case 1:
            case 6:
                for (int n = 0; n < count; n++) {
                    spawnEnemyShot(n, direction, entities[enemy][3], enemy);
                }
                break;
            case 2:
                for (int n = 0; n < 3; n++) {
                    spawnEnemyShot(n, direction, entities[enemy][3], enemy);
                }
                break;
            // Three columns going down, down-left and down-right, matching the index ranges
            // spawnEnemyShot uses for type 3.
            case 3:
                for (int n = 0; n < 3; n++) {
                    spawnEnemyShot(n, 6, entities[enemy][3], enemy);
                }
                for (int n = 3; n < 6; n++) {
                    spawnEnemyShot(n, 5, entities[enemy][3], enemy);
                }
                for (int n = 6; n < 9; n++) {
                    spawnEnemyShot(n, 2, entities[enemy][3], enemy);
                }
                break;
            case 7:
                if (entities[enemy][6] == 1) {
                    spawnEnemyShot(0, 6, 70, enemy);
                    spawnEnemyShot(1, 7, 70, enemy);
                    spawnEnemyShot(2, 4, 70, enemy);
                    spawnEnemyShot(3, 1, 70, enemy);
                    break;
                }
                if (entities[enemy][6] == 3) {
                    // Hacia el heroe
                    for (int n = 0; n < count; n++) {
                        if (playerState[0] > entities[enemy][0]) {
                            spawnEnemyShot(n, 1, 71, enemy);
                        } else if (playerState[0] < entities[enemy][0]) {
                            spawnEnemyShot(n, 4, 71, enemy);
                        } else if (playerState[1] > entities[enemy][1]) {
                            spawnEnemyShot(n, 6, 71, enemy);
                        } else if (playerState[1] < entities[enemy][1]) {
                            spawnEnemyShot(n, 7, 71, enemy);
                        }
                    }
                }
                break;
            case 8:
                for (int n = 0; n < count; n++) {
                    if (playerState[0] > entities[enemy][0]) {
                        spawnEnemyShot(n, 1, 8, enemy);
                    } else if (playerState[0] < entities[enemy][0]) {
                        spawnEnemyShot(n, 4, 8, enemy);
                    }
                    if (playerState[1] > entities[enemy][1]) {
                        spawnEnemyShot(n, 6, 8, enemy);
                    } else if (playerState[1] < entities[enemy][1]) {
                        spawnEnemyShot(n, 7, 8, enemy);
                    }
                }
                break;
        }
    }
}

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    private Lqs midlet = null;

    //声音
    private Sound sound;
    private boolean musicEnabled = true;
    byte[] soundData = {2, 74, 58, 64, 4, 0, -57, 26, 69, 5, 24, 69, -124, -48, -125, 104, 73, 20, 20, 97, 22, 19, 73,
            6, 17, 65, 70, 17, 97, 52, 32, -38, 18, 69, -123, 24, 97, -123, 24, 77, 36, 24, 69, 5, 24, 69, -124,
            -48, -125, 104, 73, 20, 20, 97, 22, 19, 73, 6, 17, 65, 70, 24, 97, 52, 27, 65, -108, 22, 65, -126, 17,
            65, 54, 20, 97, -110, 40, -102, 8, -79, 38, -40, 96, -123, 16, 89, -123, 24, 77, 4, 88, -125, 108, 73,
            18, 32, -30, 18, 77, -123, 24, 69, 5, 24, 69, -124, -48, -125, 104, 73, 20, 20, 97, 22, 19, 73, 6, 17,
            65, 70, 24, 97, 52, 27, 65, -108, 22, 65, -126, 19, 66, 14, 33, 36, 72, -125, -124, 73, 16, 0, 0};

    //图片类
    private Image[] tileImages;
    private Image[] images;
    private byte iconCount = 41;
    private Graphics bufferGraphics;

    //地图数据
    private byte[][] tiles = new byte[8][8];
    private byte[][] backTiles = new byte[8][8];
    private int[] scrollOffset = new int[2];

    private byte difficulty = 1;
    private int gold;
    private byte[] flags = new byte[11]; //2:地图移动方向 3:tiles的地图号 4:backTiles的地图号
    private byte[] itemCounts = new byte[19];

    //玩家数据
    private int[] playerState = new int[22]; //0、1:坐标 15-17:当前值 18-20:对应上限
    private int[] timers;

    private int[][] drops;
    private int[][] entities;
    private byte phase;
    private byte[][] enemyInfo;
    private byte[][] animStates;
    private int[][][] arrowPositions;
    private byte[][] spriteSizes;
    private byte[][] actorTable;
    private byte[][] mobTable;

    private boolean paused;
    private byte[][] keyMap;
    private byte markCount;

    private int[][] effects2 = new int[27][6];
    private byte[][][] animFrames2;
    private byte[] costs2 = {5, 10, 5, 5, 20, 15, 15, 25, 20};
    private byte[] costs = {3, 6, 1, 3, 12, 8, 30, 40, 60};
    private int[][][] cardStats = new int[4][4][2];
    private byte[] attackMode = new byte[2];
    private byte[][] slotCounts = new byte[4][2];
    private byte[][] rewardSlots = new byte[4][5];
    private final int[][] palette = {{5407430, 3234204, 5876991}, {5425094, 3250836, 8716287},
            {5425011, 3250762, 8716197}, {8421568, 6513584, 12369118}};
    private byte[][] effects = new byte[4][4];
    private byte[][] itemCharges = {{0, 50}, {0, 50}, {0, 50}, {0, 5}};
    private byte[] thresholds = {20, 50, 80, 100};
    private String[] statusMessages = {"恢复50点体力", "恢复50点魔法", "恢复50点飞龙魔法", "此种药水已用完", "无需使用此药水"};
    private byte currentTab;
    private byte cursorY;
    private byte actionDone;
    private String[][] itemNames = {{"蝉羽之杖 ", "千诛之杖 ", "  鬼神杀", "  慑魂杖"},
            {"    紫怨 ", "    焰皇 ", "苍雷寒铁", "风刃沙流"},
            {"  雷切 ", "胡蝶闪", "  云雀 ", "    "},
            {"补血药水", "魔法药水", "神龙药水", "精神药水"}};
    private String[] skillNames = {"神剑焰皇", "神弓胡蝶闪", "神杖千诛之杖", "神剑苍雷寒铁",
            "神杖鬼神杀", "神剑风刃沙流", "神杖慑魂杖", "神弓云雀",
            "补血药水", "魔法药水", "神龙药水", "精神力药水"};

    private int[] pos = new int[2];
    private int[][] projectiles;
    private int[][] bullets;
    /**
     * The size is read once at construction, so later size changes are not picked up.
     */
    private final int screenWidth = getWidth();
    private final int screenHeight = getHeight();

    private int frameCount = 0;

    private byte[][] levelData;
    private String[] attributeNames;
    private String[] labels;
    private String[] descriptions;
    private short[] frameOffsets = {2, 48, 90, 152, 212, 252, 294, 338, 366, 394, 422, 450, 730, 972, 1024, 1082, 1124, 1196, 1292, 1338, 1386, 1430, 1508, 1540, 1596, 1622, 1656, 1748, 1866, 1906, 2004, 2014, 2080, 2144, 2166, 2200, 2222, 2260, 2326, 2394, 2460, 2470, 2492, 2534, 2582, 2654, 2698, 2772, 2822, 2840, 2906, 2942, 2988, 3066, 3078, 3098, 3118, 3142, 3172};
    private StringBuffer textBuffer = new StringBuffer(200);

    private byte selection;
    private byte subSelection;
    private byte[] eventPoints = {21, 27, 31, 32, 33, 37, 42, 43, 44, 49, 50};

    // 地图移动方向
    static final byte DIR_DOWN = 0;
    static final byte DIR_RIGHT = 1;
    static final byte DIR_LEFT = 2;
    static final byte DIR_UP = 3;

    private final byte keyUp = 11;
    private final byte gameMode = 12;

    private final byte keyLeft = 13;
    private final byte keyRight = 14;
    private final byte keyFire = 19;

    private final byte keySoft1 = 21;
    private final byte keySoft2 = 22;
    private final byte keyMenu = 23;
    private final byte keyBack = 24;
    private final byte keyClear = 25;
    boolean dirty = false;
    boolean needsRedraw = true;
    private final byte keyStar = 26;
    private final byte gameScene = 27;
    private final byte cmdAttack = 28;
    private final byte cmdDefend = 29;
    private final byte cmdSpell = 30;
    private final byte cmdItem = 31;
    private final byte cmdMenu = 32;
    private final byte cmdSelect = 0;
    private final byte cmdUp = 1;
    private final byte cmdDown = 2;
    private final byte cmdLeft = 3;
    private final byte cmdRight = 4;
    private final byte cmdBack = 5;
    private final int themeColor = 0xb0b0cd;

    private int cameraX;
    private int cameraY;
    private int clipHeight;
    private int midY;
    private int clipY;
    private int offsetX;
    private int offsetY;
    private int[] particleX = new int[16];
    private int[] particleY = new int[16];
    private int stepCount = 0;
    private byte frameStep = 15;
    private static final Random random = new Random(System.currentTimeMillis());

    Thread gameThread;
    private RecordStore recordStore = null;
    private byte delay = 110;
    byte screenState;
    byte animStep;
    byte menuCursor;
    byte dialogIndex;
    boolean actionPending = false;
    boolean inputLocked = false;
    long lastTime;
    long startTime;
    private long[] timestamps = new long[4];

    private final int itemRows = 12;
    private final int itemCols = 14;
    private final int hintLine = 1;
    private final int maxHint = 3;
    private int dialogueLine;
    private boolean confirmPending = false;
    private int[] statValues = new int[23];

    public GameCanvas(Lqs mainMidlet) {
        // Type 1 is the tone format of the Nokia Sound API.
        sound = new Sound(soundData, 1);
        midlet = mainMidlet;
        entities = new int[10][17];
        tileImages = new Image[48];
        images = new Image[iconCount];
        enemyInfo = new byte[9][3];
        animStates = new byte[10][5];
        arrowPositions = new int[10][3][2];
        labels = new String[6];
        attributeNames = new String[6];
        descriptions = new String[6];
        this.levelData = new byte[5][7];
        spriteSizes = new byte[9][2];
        this.actorTable = new byte[9][4];
        this.mobTable = new byte[9][4];
        this.animFrames2 = new byte[3][4][10];
        playerState[5] = 14;
        playerState[6] = 18;
        midY = screenHeight / 2;
        clipY = screenHeight / 3;
        // The first 12 points go in the top third of the screen.
        for (int i = 0; i < 12; i++) {
            particleX[i] = (short) randomInt(screenWidth);
            particleY[i] = (short) randomInt(clipY);
        }
        // 下方的点须落在屏幕中线以下，否则重新生成
        for (int i = 12; i < 16; i++) {
            particleX[i] = (short) randomInt(screenWidth);
            particleY[i] = (short) randomInt(clipY * 2);
            // Decrementing i retries the same slot until its point lands at or below midY. This
            // loop ends only if randomInt(clipY * 2) can return midY or more.
            if (particleY[i] < midY) {
                i--;
            }
        }
        loadImage(40);

        // This is set before the thread starts, so run() sees it from the start. initData and
        // initTables only run after the thread is already going.
        screenState = 0;
        try {
            gameThread = new Thread(this);
            gameThread.start();
        } catch (Exception e) {
        }
        initData();
        initTables();
    }

    public void keyFire() {
        screenState = 22;
        loadMapData(flags[3], tiles, 0, 0);
        loadMapData(flags[4], backTiles, 1, 0);
    }

    public void initTables() {
        playerState[8] = 4;
        // 16 / 4 = 4, so playerState[8] must not be zero here.
        playerState[9] = 16 / playerState[8];
        slotCounts[3][1] = 3;
        rewardSlots[3][0] = 0;
        rewardSlots[3][1] = 1;
        rewardSlots[3][2] = 2;
        rewardSlots[3][3] = 3;
        for (int i = 0; i < 4; i++) {
            cardStats[3][i][0] = 1;
        }
        timers = new int[10];
        timers[7] = 150;
        timers[8] = 80;
    }
    public void resetLayout() {
        screenState = 22;
        playerState[0] = 48;
        playerState[1] = screenHeight - 32;
        playerState[4] = 0;
        // This loads like keyFire, but it also places the player at (48, height - 32), clears
        // playerState[4] and passes 1 as the last argument for tiles.
        loadMapData(flags[3], tiles, 0, 1);
        loadMapData(flags[4], backTiles, 1, 0);
    }
    public void resetState() {
        // New arrays drop all entity and flag values from the previous game.
        entities = null;
        entities = new int[10][17];
        flags = null;
        flags = new byte[11];
        attackMode[0] = 0;
        playerState[0] = screenWidth - 30;
        playerState[1] = screenHeight - 5;
        playerState[2] = 3;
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
        difficulty = 1;
        // Slot 5 gets 2 in both columns and slot 0 gets 2 only in column 1. Every other slot gets
        // 1 and 1.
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

            // animStates needs at least entities.length rows; both have 10 here.
            for (int i1 = 0; i1 < entities.length; i1++) {
                animStates[i1][0] = 1;
                animStates[i1][2] = 1;
            }
        }
        for (int i = 0; i < 3; i++) {
            // The first three rows keep only column 0 set; row 3 is filled in initTables.
            cardStats[i][0][0] = 1;
            slotCounts[i][1] = 0;
        }

        for (int i = 0; i < 3; i++) {
            for (int i1 = 1; i1 < 4; i1++) {
                cardStats[i][i1][0] = 0;
            }
        }
        // 3 is DIR_UP. flags[3] and flags[4] hold the map numbers for tiles and backTiles.
        flags[2] = 3;
        flags[3] = 1;
        flags[4] = 0;
        flags[7] = 0;
        flags[9] = 0;
        for (int i = 0; i < scrollOffset.length; i++) {
            scrollOffset[i] = 0;
        }
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
        }
    }

    public void drawGame(Graphics graphics) {
        int[] is = new int[]{0, 0, -screenWidth, 0};
        int[] is1 = new int[]{0, 0, 0, -screenHeight};
        //按移动方向错开两层地图
        int[] is2 = new int[]{0, screenWidth, 0, 0};
        int[] is3 = new int[]{screenHeight, 0, 0, 0};
        // flags[2] must be 0..3 and sets where the two layers sit. Left (2) puts tiles one screen
        // left of backTiles. Right (1) puts backTiles one screen right. Down (0) puts backTiles
        // one screen below. Up (3) puts tiles one screen above.
        drawTiles(graphics, tiles, scrollOffset[0] + is[flags[2]], scrollOffset[1] + is1[flags[2]]);
        drawTiles(graphics, backTiles, scrollOffset[0] + is2[flags[2]], scrollOffset[1] + is3[flags[2]]);
        drawEffects(graphics);
        drawEntities(graphics);
        if(playerState[7]==0) {
            drawCharacter(graphics);
        }
        drawPlayer(graphics);
        drawDrops(graphics);
        drawAttacks(graphics);
        paintEffects(graphics);
        //右下角选择框
        graphics.setClip(screenWidth - 48 - 5, screenHeight - 16 - 2, 48, 16);
        // Anchor 20 is TOP | LEFT.
        graphics.drawImage(images[13], screenWidth - 48 - 5, screenHeight - 16 - 2, 20);
        graphics.setColor(0xffffff);
        // drawRect with 16x16 touches 17x17 pixels, so the clip is 17 wide and high to keep the
        // right and bottom edges. attackMode[0] picks one of three 16-pixel slots in the 48-pixel
        // strip.
        graphics.setClip(screenWidth - 48 - 5 + attackMode[0] * 16, screenHeight - 16 - 2, 17, 17);
        graphics.drawRect(screenWidth - 48 - 5 + attackMode[0] * 16, screenHeight - 16 - 2, 16, 16);
        //左上角状态图，按当前值与上限之比遮盖
        graphics.setClip(0, 0, 44, 45);
        graphics.drawImage(images[6], 0 , 0 , 20);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // This is a nearly opaque black, and the fills and line below use it.
        directGraphics.setARGBColor(0xf0000000);
        // Each bar covers the missing share of a 30-pixel strip. With 150 of 300, 30*150/300 = 15,
        // so the cover starts at x=26 and is 15 wide. The caps in playerState[18..20] must never
        // be zero.
        graphics.fillRect(11 + 30 * playerState[15] / playerState[18], 6, 30 - 30 * playerState[15] / playerState[18], 1);
        graphics.fillRect(6, 12 + 30 * playerState[16] / playerState[19], 1, 30 - 30 * playerState[16] / playerState[19]);
        // At zero the line runs from (10,10) to (20,20). At half it starts from (15,15). At the
        // cap it shrinks to the single point (20,20).
        graphics.drawLine(10+10*playerState[17]/playerState[20],10+10*playerState[17]/playerState[20], 20, 20);
        // Once flags[7] reaches 3, the state becomes 30 and arrowFrame starts again from 0.
        if(flags[7]>=3) {
            screenState = 30;
            arrowFrame = 0;
        }
    }

    private byte[] branchTable = new byte[]{0,1,2,1,2,0,0,1,0,1,2,2,0,2,0,1,0,1,0,1,0,2,2,0,1,0,1,0,0,2,1,2,1};
    private byte arrowFrame = 0;
    private byte direction = -1;
    private byte sceneIndex = 0;
    private boolean returnToMain = true;
    private byte saveChoice = 0;

    private byte holdTimer = 0;
    private byte page = 0;
    private byte[] animFrames = new byte[2];
}

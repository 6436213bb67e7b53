import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One canvas both draws and runs the game loop. screenState selects both the per-frame logic in
 * run and the drawing in paint.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    private Image[] imageArray;                     //图片数组    
    private byte[][] tiles = new byte[8][8];	   //前景图
    private byte[][] backTiles = new byte[8][8];    //背景图
    private byte[] flags = new byte[11];            //其它的数据: [9]待触发的剧情编号
    private int[] scrollOffset = new int[2];         //地图移动偏移量:0-x; 1-y
    private byte[] triggers = new byte[19];          //剧情触发标记: -1为已触发
    private int[] playerState = new int[22];         //角色数据:
    //0-x; 1-y; 4-动作阶段; 5-宽; 6-高;
    //15/16/17-当前值(15为血量); 18/19/20-对应上限
    private int[] timers;
    private int[][] entities;
    private int[][][] cardStats = new int[4][4][2];  //[栏][物品][0]==1 表示已获得
    private byte[] attackMode = new byte[2];          //[0]决定加载的图片
    private byte[][] slotCounts = new byte[4][2];
    private byte[][] rewardSlots = new byte[4][5];   //各栏物品排列, [4]为箭头所在行
    private final int[][] palette = {{0x5282C6, 0x31599C, 0x59ACFF}, {0x52C7C6, 0x319A94, 0x84FFFF}
        , {0x52C773, 0x319A4A, 0x84FFA5}, {0x8080C0, 0x6363B0, 0xBCBCDE}}; //各栏: 背景色, 条目色, 焦点色		
    private byte[][] itemCharges = {{0, 50}, {0, 50}, {0, 50}, {0, 5}};    //拥有个数, 效果值
    private byte currentTab, cursorY, actionDone;
    private final int screenWidth = getWidth(), screenHeight = getHeight(); //屏幕宽高
    private byte[][] levelData;                       //关卡数据: [0]x [1]y [2]前景地图 [3]背景地图
    private String[] attributeNames;                   //主菜单项
    private String[] labels;    //菜单选项
    private StringBuffer textBuffer = new StringBuffer(200); //文本内容
    private Image[] images;                          //装载的图片数据
    private byte difficulty = 1;                         //当前关卡
    private byte[] animFrames = new byte[2];		 //[0]帧计数
    private byte battleState;
    private byte[] keyCodes = {21, 27, 31, 32, 33, 37, 42, 43, 44, 49, 50}; //特殊剧情文本编号
    private byte[] branchTable = {0, 1, 2, 1, 2, 0, 0, 1, 0, 1, 2, 2, 0, 2
        , 0, 1, 0, 1, 0, 1, 0, 2, 2, 0, 1, 0, 1, 0, 0, 2, 1, 2, 1};
    private byte sceneIndex = 0;
    private String[] descriptions;
    private int frameCount = 0;
    private int cameraY, clipHeight, clipX, gold;   //图片18的宽、半高、居中x、宽-4
    private final byte gameMode;
    boolean dirty, needsRedraw;						 	  //主菜单显示返回/需要绘制
    private byte delay;					   //每一帧最少用时(毫秒)
    byte screenState,           // 游戏状态: 0/1-开始画面 2-剧情 12-主菜单
    /* 21-游戏进行中 22-加载中 23-进入下一关 26-暂停 27-游戏失败 28-物品 30-剧情提示 */
            menuCursor, dialogIndex; //主菜单索引/菜单选项索引
    boolean paused;     //  paused:true 暂停游戏逻辑
    boolean active;    //需要退出游戏
    long frameStartTime, frameElapsed; //一帧开始时间；每一帧所用的时间
    private int elapsedTicks;
    byte[] savedState;
    private boolean musicEnabled;
    private Sound sound;

    protected void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Any exception, such as a null image or an index past an array, ends this frame's drawing
        // silently. The next repaint tries again.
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
                case 11:
                    drawContinueScreen(g, 0);
                    break;
                case 12: //主菜单
                    g.setColor(0xB0B0CD);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // The highlight row tracks menuCursor in 20-pixel steps, matching the item
                    // rows at 10 + 20 * i.
                    fillRoundedBox(g, 35, 5 + 20 * menuCursor, 60, 20, 0x600000FF, 0);
                    g.setColor(0x000000);
                    for (int i = 0; i < attributeNames.length; i++) {
                        g.drawString(attributeNames[i], screenWidth / 2, 10 + 20 * i, Graphics.HCENTER | Graphics.TOP);
                    }
                    if (musicEnabled) {
                        g.drawString("音乐:开", screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        g.drawString("音乐:关", screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
                    }
                    g.drawString("确定", 1, screenHeight - 14, Graphics.TOP | Graphics.LEFT);
                    if (dirty) {
                        g.drawString("返回", screenWidth - 24, screenHeight - 14, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 13:
                    drawTextBox(0, 20, screenWidth, screenHeight - 20, textBuffer.toString(), g, true, 1);
                    break;
                case 14:
                    g.setColor(0xB0B0CD);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0x000000);
                    for (int i = 0; i < descriptions.length; i++) {
                        g.drawString(descriptions[i], 5, 10 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 19:
                    drawDialog(g);
                    break;
                case 21: //游戏进行中
                    drawGame(g);
                    break;
                case 22:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("加载中...", screenWidth / 2, 65, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 23: //绘制进入下一关场景
                    animFrames[0]++;//帧数
                    // animFrames[0] must be 0 when this state is entered, so that this block runs
                    // once. It places the player off the left edge, advances the level and clears
                    // transient state.
                    if (animFrames[0] == 1) {
                        playerState[0] = -30;
                        playerState[1] = screenHeight - 5;
                        playerState[2] = 1;
                        clearTransient();
                        difficulty++;
                        // On entering level 4 these image slots are cleared. Anything that draws
                        // them later must load them again.
                        if (difficulty == 4) {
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
                    // The sprite sheet is clipped to the player's box and shifted left by column
                    // times width, so only one frame shows. With width 16, playerState[2] 1 and
                    // phase 1, the column is 4 and the image is drawn 64 pixels left of the
                    // player.
                    g.setClip(playerState[0], playerState[1] - playerState[6], playerState[5], playerState[6]);
                    // Phases 0 to 7 cycle one per frame. Even phases use the first column of the
                    // group, 1 and 5 the second, and 3 and 7 the third.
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
                    g.drawString("第" + difficulty + "关", screenWidth / 2, playerState[1] - 80, Graphics.HCENTER | Graphics.TOP);
                    g.drawRect((screenWidth - 80) / 2, playerState[1] - 40, 81, 9);
                    g.setColor(0x80ff00);
                    // The bar width is the frame count. The walk starts at x -30 and moves 2
                    // pixels per frame until x reaches screenWidth. On a 128-pixel screen that
                    // takes 79 frames, nearly filling the 80 inner pixels.
                    g.fillRect((screenWidth - 80) / 2 + 1, playerState[1] - 40 + 1, animFrames[0], 8);
                    if (playerState[0] >= screenWidth) {
                        screenState = 21;
                        playSound(savedState, 0);
                        entities = null;
                        entities = new int[10][17];
                        // difficulty was already incremented, so difficulty - 1 picks this level's
                        // row. Entries [4] and [5] go with the map numbers, and [6] goes into
                        // flags[2].
                        flags[2] = levelData[difficulty - 1][6];
                        loadMapData(levelData[difficulty - 1][2], tiles, 0, levelData[difficulty - 1][4]);
                        loadMapData(levelData[difficulty - 1][3], backTiles, 1, levelData[difficulty - 1][5]);
                        playerState[0] = levelData[difficulty - 1][0];
                        playerState[1] = levelData[difficulty - 1][1];
                        playerState[4] = 0;
                    }
                    break;
                case 24:
                    drawDialog(g);
                    break;
                case 25:
                    // The game scene is drawn once beneath the menu. After that, only the menu box
                    // is redrawn over it.
                    if (needsRedraw) {
                        drawGame(g);
                        needsRedraw = false;
                    }
                    drawFrame(g, 0, 23, 58, 105);
                    g.setColor(8, 125, 247);
                    for (int i = 0; i < labels.length; i++) {
                        g.drawString(labels[i], 5, 33 + 15 * i, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(255, 182, 0);
                    // The selected label is drawn again in the highlight color over its normal
                    // one.
                    g.drawString(labels[dialogIndex], 5, 33 + 15 * dialogIndex, Graphics.TOP | Graphics.LEFT);
                    break;
                case 26: //暂停画面
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawOutlinedText(g, "暂停中...", screenWidth / 2, 40, 1, 255, 0, 0, 0, 255, 0);
                    drawOutlinedText(g, "按右软键返回游戏", screenWidth / 2, 70, 1, 255, 0, 0, 0, 255, 0);
                    break;
                case 27: //游戏失败
                    // The wipe draws one stripe every 16 pixels, each frameCount pixels tall.
                    // After 16 frames the stripes meet and the text appears.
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
                case 28: //物品界面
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
                    // cardStats[...][0] == 1 get a name.
                    byte[] slotLimits = {slotCounts[0][1], slotCounts[1][1], slotCounts[2][1], 3};
                    byte[] labelX = {12, 11, 17, 11};
                    for (int i = 0; i < slotLimits[currentTab] + 1; i++) {
                        if (cardStats[currentTab][rewardSlots[currentTab][i]][0] == 1) {
                            g.drawString(itemNames[currentTab][rewardSlots[currentTab][i]], labelX[currentTab], 31 + 20 * i, Graphics.TOP | Graphics.LEFT);
                        } //画物品名
                    }
                    drawArrow(g, 4, 31 + rewardSlots[currentTab][4] * 20, 2, 0xffFF0000); //当前索引值显示

                    if (currentTab <= 2) {
                        //绘制物品效果
                        drawTextLine(g, textBuffer.toString(), 62, 26, 8, 5);
                        //画出当前物品图
                        g.setClip(screenWidth - 23, 101, 16, 16);
                        // Image 13 is a strip of 16-pixel icons. Clipping to one cell and shifting
                        // left 16 pixels per tab shows the current tab's icon; tab 2 draws the
                        // strip 32 pixels left.
                        g.drawImage(images[13], screenWidth - 23 - 16 * currentTab, 101, Graphics.TOP | Graphics.LEFT);
                    } else if (currentTab == 3) {
                        //绘制物品效果
                        drawTextLine(g, textBuffer.toString(), 62, 32, 8, 5);
                        //画出当前物品图
                        if (cursorY <= 2) {
                            g.setClip(screenWidth - 60, 91, 13, 16);
                            loadImage(16);
                            // Image 16 holds 13-pixel cells, one per potion row 0 to 2.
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

                    // actionDone works as a popup timer. Any value from 1 shows the box and
                    // advances one step per paint, so setting it to 1 starts a nine-frame popup.
                    if (actionDone >= 1) {
                        fillRoundedBox(g, 15, 30, screenWidth - 30, screenHeight - 75, 0x60000000, 10);
                        g.setColor(0xffffff);
                        if (currentTab == 3) {
                            // For rows 0 to 2, a stat already at its maximum shows message 4
                            // before the empty check. Row 3 has no maximum and only needs a
                            // charge.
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
                            // The effect is applied only when actionDone is 9. That is the last of
                            // the nine frames the popup shows (values 1 to 9, reset on reaching
                            // 10), so each use changes stats exactly once. The message above was
                            // already chosen from the values before the use.
                            if (itemCharges[cursorY][0] > 0 && actionDone == 9) { //如果使用的是药水类
                                switch (cursorY) {
                                    case 0:
                                        // A heal adds the effect value and clamps to the maximum.
                                        // It spends a charge only if the stat was below the
                                        // maximum.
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
                                    // Row 3 permanently raises the maxima in playerState[18] and
                                    // [19], leaving the current values unchanged.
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
                        actionDone++;
                        if (actionDone == 10) {
                            actionDone = 0;
                        }
                    }
                    break;
                case 29:
                    drawOverlay(g);
                    break;
                case 30: //剧情提示
                    drawPause(g);
                    break;
                case 31:
                    animFrames[0]++;//帧数
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (animFrames[0] == 20) {
                        byte height = 8;
                        // Rows are copied by value, so backTiles keeps its own row arrays and
                        // later edits to tiles do not reach it.
                        for (int i = 0; i < height; i++) {
                            System.arraycopy(tiles[i], 0, backTiles[i], 0, 8);
                        }
                        // After 20 black frames the current foreground becomes the background and
                        // its flags move along with it. A new foreground is then loaded from map
                        // 53 onward.
                        flags[1] = flags[0];
                        flags[4] = flags[3];
                        loadMapData((byte) (53 + randomInt(4)), tiles, 0, 1);
                        timers[1] = screenHeight + 40;
                        animFrames[0] = 0;
                        screenState = 21;
                        timers[1] = screenHeight;
                    }
                    break;
                case 32:
                    drawCredits(g);
                    break;
            }
        } catch (Exception e) {

        }
    }

    public void run() {
        // The loop runs until active is set. paused skips game logic, but frames are still painted
        // and paced.
        while (!active) {//一帧开始时间
            frameStartTime = System.currentTimeMillis();
            if (!paused) {
                try {
                    switch (screenState) {
                        case 0: //开始画面
                        case 1:
                            // Startup runs in two steps. Frame 2 loads the logo images and
                            // switches to state 1; frame 4 loads image 18 and derives its layout
                            // values. A 100x40 image on a 128-wide screen gives cameraY 100,
                            // clipHeight 20, clipX 14 and gold 96.
                            frameCount++;
                            if (frameCount == 2) {
                                loadImage(33);
                                loadImage(32);
                                screenState = 1;
                            } else if (frameCount == 4) {
                                loadImage(18);
                                cameraY = images[18].getWidth(); //宽度
                                clipHeight = images[18].getHeight() / 2;
                                clipX = (screenWidth - cameraY) / 2;
                                gold = cameraY - 4;
                                screenState = 2;
                                frameCount = 0;
                            }
                            break;
                        case 2:
                            buildTileImages();
                            break;
                        case 21:
                            // Entering the failure screen resets frameCount so the wipe starts
                            // from zero. The rest of this case still runs this frame.
                            if (playerState[15] <= 0) {
                                screenState = 27;
                                onGameOver();
                                frameCount = 0;
                            }
                            // Once sceneIndex is 1 or more, it counts one per frame. At 100 the
                            // positions snap down to multiples of 4 and it returns to 0. Division
                            // truncates toward zero, so 37 becomes 36 and -5 becomes -4.
                            if (sceneIndex >= 1) {
                                if (++sceneIndex >= 100) { //坐标对齐到4的倍数
                                    playerState[1] = (playerState[1] / 4) * 4;
                                    scrollOffset[1] = (scrollOffset[1] / 4) * 4;
                                    playerState[0] = (playerState[0] / 4) * 4;
                                    scrollOffset[0] = (scrollOffset[0] / 4) * 4;
                                    playerState[8] = 4;
                                    sceneIndex = 0;
                                }
                            }
                            animateScroll();
                            updateCombat();
                            updateEnemies();
                            // These checks run in order, and later ones overwrite flags[9]. So low
                            // health (story 5) wins if several fire in one frame. A trigger of -1
                            // means it was already shown.
                            if (flags[3] == 29 && triggers[7] != -1) {
                                flags[9] = 8;
                            }
                            if (difficulty == 4 && playerState[1] <= screenHeight - 32 && playerState[2] == 3 && triggers[11] != -1) {
                                flags[9] = 12;
                            } else if (difficulty == 5 && playerState[1] <= screenHeight - 32 && playerState[2] == 3 && triggers[15] != -1) {
                                flags[9] = 16;
                            }
                            if (playerState[15] < 150 && triggers[4] != -1) {
                                flags[9] = 5;
                            }
                            // Stories 1 to 8 use text 13 + (n - 1); story 5 loads text 17. Each
                            // marks triggers[n - 1] as fired before flags[9] is cleared to -1.
                            if (flags[9] >= 1 && flags[9] <= 8) {
                                screenState = 30;
                                frameCount = 0;
                                loadText(13 + (flags[9] - 1));
                                showMessage(textBuffer.toString(), 2, 10);
                                triggers[flags[9] - 1] = -1;
                                flags[9] = -1;
                                // Once trigger 3 has fired, trigger 1 is marked fired too, so it
                                // can no longer show.
                                if (triggers[3] == -1) {
                                    triggers[1] = -1;
                                }
                            } else if (flags[9] >= 9) {
                                screenState = 32;
                                battleState = (byte) 0;
                                loadText(keyCodes[flags[9] - 9]);
                                if (branchTable[flags[9] - 9 + battleState] == 2) {
                                    showMessage(textBuffer.toString(), 2, 10);
                                } else {
                                    showMessage(textBuffer.toString(), 2, 6);
                                }
                                triggers[flags[9] - 1] = -1;
                            } // end else if
                            break; // end case 21
                        case 22:
                            loadImage(13);
                            loadImage(14);
                            loadImage(38);
                            loadImage(39);
                            loadImage(21);
                            loadImage(31);
                            // The attack image slot depends on attackMode[0], starting at 34.
                            loadImage(attackMode[0] + 34);
                            loadImage(29);
                            screenState = 21;
                            playSound(savedState, 0);
                            break;
                        case 32:
                            playerState[3] = 0;
                    } // end switch
                } catch (Exception e) {

                }
            }

            // paint also advances counters (animFrames, frameCount, actionDone) and applies item
            // effects, so it must run once per loop. serviceRepaints waits until it has.
            repaint();
            serviceRepaints();
            // Each frame is padded to at least delay ms; with delay 80, a 30 ms frame sleeps 50
            // ms. A slower frame sleeps nothing. delay is a byte, so the target is at most 127 ms.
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
}

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs on a Nokia FullCanvas, where -6 and -7 are the left and right soft keys, -1 to -4 are up,
 * down, left and right, and 35, 42 and 48 to 57 are '#', '*' and '0' to '9'. screenState selects
 * the handler for each key.
 */
public class GameCanvas extends FullCanvas implements Runnable
{

    private final int screenWidth = getWidth();
    private byte[] attackMode = new byte[2];

    @Override
    protected void
    keyPressed(int i){

        switch(screenState){
            case 11:
                if(i==-6){
                    loadGame( true);
                    // Images 0 to 2 are released and gc runs before image 17 loads, so both sets
                    // are never held together.
                    images[0] = images[1] = images[2] = null;
                    loadImage(17);
                    System.gc();
                    screenState = 12;
                }
                break;
            case 12:
                switch(i){
                    case -2:
                        if(inputMode == 0)
                        {
                            // With inputMode 0, moving down from entry 0 jumps to 2 and moving up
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
                        if(inputMode == 0)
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
                                dirty = false;
                                resetState();
                                screenState = 19;
                                elapsedTicks = 0;
                                dirtyFlag = false;
                                loadText(11);
                                break;
                            case 1:
                                dirty = false;
                                try{
                                    loadGame(false);
                                }catch(Exception ex){
                                    resetState();
                                }
                                resetScene();
                                break;

                            case 3:
                                screenState = 13;
                                page = 0;
                                loadText(58);
                                returnToMain = true;
                                elapsedTicks = 0;
                                break;
                            case 4:
                                screenState = 14;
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
                        // The right soft key (-7) returns to play only while dirty is set; state
                        // 25 sets it on its way back to the title.
                        if(dirty){
                            dirty = false;
                            screenState = 21;
                            playSound(savedState, 0);
                        }
                        break;
                }
                break;
            case 13:
                switch(i)
                {
                    case -1:
                        if(page > 0)
                        {
                            page--;
                        }
                        break;
                    case -2:
                        // page runs from 0 to holdTimer - 1.
                        if(page < holdTimer - 1)
                        {
                            page++;
                        }
                        break;
                    case -7:
                        // The help screen returns to whichever screen opened it, as set by
                        // returnToMain.
                        if(returnToMain == true)
                        {
                            screenState = 12;
                            menuCursor = 0;
                        }
                        else
                        {
                            screenState = 21;
                            playSound(savedState, 0);
                            repaint();
                            serviceRepaints();
                        }
                        break;
                }
                break;
            case 14:
                if(i == -7)
                {
                    screenState = 12;
                    menuCursor = 0;
                }
                break;
            case 19:
                if(i == -6)
                {
                    resetLayout();
                }
                break;
            case 24:
            case 27:
                if(i == -6){
                    // Releases images 7 to 30 but keeps 13, then reloads the title images 0 to 2
                    // before entering state 11.
                    for(int l=7; l<31;l++){
                        if(l != 13) images[l] = null;
                    }

                    loadImage(0);
                    loadImage(1);
                    loadImage(2);
                    screenState = 11;
                    frameCount = 0;
                }
                break;
            case 21:
                switch(i)
                {
                    case -7:
                        lastScreenState = screenState;
                        screenState = 26;
                        onGameOver();
                        break;
                    case -6:
                        screenState = 25;
                        dialogIndex = 0;
                        needsRedraw = true;
                        onGameOver();
                        break;
                    case 54:
                        /* right */
                    case -4:
                        direction = 1;
                        // Only the right key also refuses when playerState[3] is already 2.
                        if(flags[6]!=0||playerState[7]!=0||playerState[3]==2){
                            break;
                        }
                        if(playerState[2] != 1){
                            playerState[2] = 1;
                            timestamps[1] = System.currentTimeMillis();
                            break;
                        }
                        // The first press of a direction only turns the player and stamps its
                        // time. A repeat press starts movement only when the probe ahead returns
                        // true, and playerState[8] moves the probe outward.
                        if(isPathBlocked(playerState[0]+16-1+playerState[8],playerState[1]-5,true, 0))
                        {
                            playerState[3] = 1;
                        } 
                        break;
                    case 56:
                        /* down */
                    case -2:
                        direction = 0;
                        if(flags[6]!=0 || playerState[7]!=0){
                            break;
                        }
                        if(playerState[3] == 2){
                            break;
                        }
                        if(playerState[2] != 0){
                            playerState[2] = 0;
                            timestamps[0] = System.currentTimeMillis();
                            break;
                        }
                        // Vertical moves probe both sides of the 16-pixel sprite, at x+5 and x+11,
                        // and both must return true.
                        if(isPathBlocked(playerState[0]+5,playerState[1]-2+playerState[8],true, 0) && isPathBlocked(playerState[0]+16-5,playerState[1]-2+playerState[8],true, 0)){
                            playerState[3] = 1;
                        } 
                        break;
                    case 52:
                        /* left */
                    case -3:
                        direction = 2;
                        if(flags[6]!=0 || playerState[7]!=0){
                            break;
                        }
                        if(playerState[3] == 2){
                            break;
                        }
                        if(playerState[2] != 2){
                            playerState[2] = 2;
                            timestamps[2] = System.currentTimeMillis();
                            break;
                        }
                        if(isPathBlocked(playerState[0]+2-playerState[8],playerState[1]-5,true, 0)){
                            playerState[3] = 1;
                        } 
                        break;
                    case 50:
                        /* up */
                    case -1:
                        direction = 3;
                        if(flags[6]!=0 || playerState[7]!=0){
                            break;
                        }
                        if(playerState[3] == 2){
                            break;
                        }
                        if(playerState[2] != 3){
                            playerState[2] = 3;
                            timestamps[3] = System.currentTimeMillis();
                            break;
                        }
                        if(isPathBlocked(playerState[0]+5,playerState[1]-5-playerState[8],true, 0) && isPathBlocked(playerState[0]+16-5,playerState[1]-5-playerState[8],true, 0)){
                            playerState[3] = 1;
                        } 
                        break;
                    case 53:
                        // Key 5 sets playerState[3] to 2 only from 0, so it cannot interrupt
                        // movement. It also clears playerState[4].
                        if(playerState[7] == 0){
                            if(playerState[3] == 0){
                                playerState[3] = 2;
                                playerState[4] = 0;
                            }
                        }
                        break;
                    case 42:
                        playerState[4] = 0;
                        // Cycles 0, 1, 2 and back to 0. The previous image is released before the
                        // next one loads, so only one of images 34 to 36 is held at a time.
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
                    case 35:
                    case 51:
                        if(timers[6] == 0){
                            // '#' (35) sets timers[5] to 2 and '3' (51) sets it to 1.
                            if(i==35) timers[5] = 2;
                            else timers[5] = 1;
                            if(i==51){
                                if(playerState[17] == playerState[20]){
                                    timers[6] = 1;
                                    timers[4] = 0;
                                    animFrames[0] = 0;
                                    timers[1] = screenHeight+40;
                                    timers[0] = screenWidth/3;
                                }
                            }else{
                                // '#' starts the effect only when either layer's map id is 0x13 or
                                // 0x1e. '3' needs playerState[17] to equal playerState[20].
                                if(flags[3] == 0x13 || flags[4] == 0x13 ||flags[3] == 0x1e || flags[4] == 0x1e){
                                    timers[6] = 1;
                                    timers[4] = 0;
                                    animFrames[0] = 0;
                                    timers[1] = screenHeight+40;
                                    timers[0] = screenWidth/3;
                                }
                            }
                        }else if(playerState[7] == 1){
                            if(playerState[17] == playerState[20] && i==51){
                                timers[4] = 1;
                                initDrops();
                                // Subtracts the full playerState[20], so this branch cannot repeat
                                // until playerState[17] is refilled.
                                playerState[17] -= playerState[20];
                            }
                        }
                        break;
                    case 48:
                        switch(flags[7]){
                            case 1:
                                // flags[8] packs a tile as row*10+col, so 53 addresses row 5,
                                // column 3; both digits must stay below 8 for the 8x8 grid.
                                tiles[flags[8]/10][flags[8]%10] = 53;
                                break;
                            case 2:
                                backTiles[flags[8]/10][flags[8]%10] = 53;
                                break;
                            default:{
                                break;
                            }

                        }
                        // Each known tile grants one fixed reward. slotCounts[tab][1] is raised
                        // before the write, so it always indexes the newest entry. flags[7] moves
                        // above 2, and that also stops this branch from running again.
                        if(flags[7] == 1 || flags[7] == 2){
                            if(flags[8] == 53){
                                slotCounts[1][1]++; rewardSlots[1][slotCounts[1][1]] = 1; cardStats[1][1][0] = 1; flags[7] = 3;
                                break;
                            }else if(flags[8] == 51){
                                slotCounts[2][1]++; rewardSlots[2][slotCounts[2][1]] = 1; cardStats[2][1][0] = 1; flags[7] = 4;
                                break;

                            } else if(flags[8] == 35){
                                slotCounts[0][1]++; rewardSlots[0][slotCounts[0][1]] = 1; cardStats[0][1][0] = 1; flags[7] = 5;
                                break;
                            }else if(flags[8] == 16 && difficulty == 3){
                                slotCounts[1][1]++; rewardSlots[1][slotCounts[1][1]] = 2; cardStats[1][2][0] = 1; flags[7] = 6;
                                break;
                            }else if(flags[8] == 15 && difficulty == 3){
                                slotCounts[0][1]++; rewardSlots[0][slotCounts[0][1]] = 2; cardStats[0][2][0] = 1; flags[7] = 7;
                                break;
                            }else if(flags[8] == 25){
                                slotCounts[1][1]++; rewardSlots[1][slotCounts[1][1]] = 3; cardStats[1][3][0] = 1; flags[7] = 8;
                                break;
                            }else if(flags[8] == 15 && difficulty == 4){
                                slotCounts[0][1]++; rewardSlots[0][slotCounts[0][1]]= 3; cardStats[0][3][0] = 1; flags[7] = 9;
                                break;
                            }else if(flags[8] == 43){
                                slotCounts[2][1]++; rewardSlots[2][slotCounts[2][1]] = 2; cardStats[2][2][0] = 1; flags[7] = 10;
                                break;
                            }else{

                                // i is reused here and no longer holds the key code. Over 0 to 99:
                                // 0 to 20 gives 0xb (21%), 21 to 40 gives 0xc (20%), 41 to 50
                                // gives 0xd (10%), and the rest gives 0xe (49%).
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
            case 25:
                switch(i){
                    case -1:
                        dialogIndex--;
                        if(dialogIndex < 0) dialogIndex = 5;
                        break;
                    case -2:
                        dialogIndex++;
                        if(dialogIndex > 5) dialogIndex = 0;
                        break;
                    case -6:
                        switch(dialogIndex){
                            case 0:
                                screenState = 28;
                                loadText(0);
                                showMessage(textBuffer.toString(), 8, 5);
                                break;
                            case 1:
                                returnToMain = false;
                                screenState = 13;
                                page = 0;
                                loadText(58);
                                elapsedTicks = 0;
                                break;
                            case 2:
                                saveChoice = 0;
                                screenState = 29;
                                break;
                            case 3://backtogame
                                screenState = 21;
                                playSound(savedState, 0);
                                break;
                            case 4://title
                                screenState = 12;
                                dirty = true;
                                onGameOver();
                                break;
                            case 5://exit
                                MainMidlet.exitApp();
                                break;
                        }
                        break;
                }
                break;
            case 26:
                if(i == -7){
                    screenState = lastScreenState;
                    // hideNotify copies screenState, so a second hide while paused leaves 26 in
                    // lastScreenState. Falling back to 21 keeps the game from reopening the pause
                    // screen.
                    if(screenState == 26){
                        screenState = 21;
                    }
                    if(screenState == 25){
                        needsRedraw = true;
                    }
                    playSound(savedState, 0);
                }
                break;
            case 28:
                if(actionDone == 0){
                    switch(i){
                        case -3:
                            cursorY = 0;
                            // The tab wraps through 0 to 3; subtracting -3 moves tab 0 to 3.
                            currentTab -= currentTab>0 ? 1 : - 3;
                            break;
                        case -4:
                            cursorY = 0;
                            currentTab += currentTab<3 ? 1 : - 3;
                            break;
                        case -1:
                            // The cursor wraps through 0 to slotCounts[tab][1], both ends
                            // included. With a count of 2, pressing down at 2 gives 0.
                            cursorY -= cursorY > 0 ? 1 : -slotCounts[currentTab][1];
                            break;
                        case -2:
                            cursorY += cursorY < slotCounts[currentTab][1] ? 1 : - slotCounts[currentTab][1];
                            break;
                        case -6:
                            actionDone = 1;
                            if(currentTab != 3){
                                // Column 4 of rewardSlots stores the selected row, so list rows
                                // use columns 0 to 3. Tab 3 only sets actionDone.
                                playerState[12+currentTab] = rewardSlots[currentTab][cursorY];
                                rewardSlots[currentTab][4] = cursorY;
                            }

                            break;
                        case -7:
                            screenState = 21;
                            playSound(savedState, 0);
                            cursorY = 0;
                            currentTab = 0;
                            break;
                    }
                    if(i==-1||i==-2||i==-3||i==-4){
                        if(currentTab <=2){
                            // The text id is the stored reward value plus 4 per tab; tab 3 uses
                            // fixed texts starting at 54.
                            loadText(rewardSlots[currentTab][cursorY]+4*currentTab);
                        }
                        else if(currentTab == 3){
                            loadText(cursorY+54);
                        }
                        showMessage(textBuffer.toString(), 8, 5);
                    }
                }
                break;
            case 29:
                if(i == -1 & saveChoice!=3){
                    saveChoice = 0;
                }else if(i == -2 && saveChoice!=3){
                    saveChoice = 1;
                }else if(i == -6){
                    if(saveChoice == 1){
                        screenState = 21;
                        playSound(savedState, 0);
                        saveChoice = 0;
                    }else if(saveChoice != 3){
                        // saveChoice 3 locks the up and down keys while drawOverlay runs its
                        // 14-frame message, and that method then returns to state 21.
                        saveChoice = 3;
                        animFrames[0] = 0;
                        // The save runs only when no object is visible. drawOverlay checks the
                        // same condition to choose which message to show.
                        if(!anyObjectVisible()){
                            // Once inputMode is nonzero, the title menu can reach entry 1, which
                            // loads the saved game.
                            inputMode++;
                            saveGame();
                        }
                    }
                }
                break;
            case 30:
                // Key 5 advances only while flags[7] is 2 or less. Play resumes when page exceeds
                // holdTimer.
                if(i == 53 && flags[7]<=2){
                    page++;
                    if(page>holdTimer){
                        screenState = 21;
                    }
                }
                break;
            case 32:
                if(i == 53){
                    page++;
                    int realEnd=0;
                    if(flags[9]<19){
                        // Consecutive keyCodes entries bound each script, so its length is their
                        // difference. For flags[9] = 9 that is 27 - 21 = 6 lines. The lookup of
                        // index flags[9]-9+1 needs flags[9] of 18 or less; 19 uses a fixed length
                        // of 4.
                        realEnd = keyCodes[flags[9]-9+1]-keyCodes[flags[9]-9];
                    }else if(flags[9]==19){
                        realEnd = 4;
                    }
                    if(page>holdTimer && battleState<realEnd-1){
                        battleState++;
                        index++;
                        // Line text ids start at keyCodes[flags[9]-9] and advance with
                        // battleState.
                        loadText(battleState+keyCodes[flags[9]-9]);
                        if(branchTable[flags[9]-9+battleState]==2){
                            showMessage(textBuffer.toString(), 2, 10);
                        }else{
                            showMessage(textBuffer.toString(), 2, 6);
                        }
                    }else if(page>holdTimer&&battleState>=realEnd-1){
                        index++;
                        if(flags[9]<19){
                            screenState = 21;
                        }else if(flags[9]==19){
                            screenState = 24;
                            onGameOver();
                            playerState[0]=screenWidth-30;
                            playerState[1]=screenHeight-5;
                            loadText(12);
                        }
                        if(flags[9]==10 || flags[9]==14 || flags[9]==18){
                            // i is reused as the loop index; the key code is not needed after this
                            // point.
                            for(i=0; i < entities.length; i++){
                                if(entities[i][4] >= 1){
                                    if(entities[i][3]==6||entities[i][3]==7||entities[i][3]==8)
                                        entities[i][14]=0;
                                }
                            }
                        }
                        // -1 marks that no script is running.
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
        // Releasing any key clears the held direction, and clears timers[3] while playerState[7]
        // is 1.
        if(playerState[7]==1){
            timers[3] = 0;
        }

    }

    @Override
    protected void
    hideNotify(){
        // Any hide parks the game in state 26; the right soft key (-7) there restores this state.
        lastScreenState = screenState;
        screenState = 26;
    }

    @Override
    protected void
    showNotify(){
    }

    private Image[] tileImages;
    private byte[][] tiles = new byte[8][8];
    private byte[][] backTiles = new byte[8][8];
    private byte[] flags = new byte[11];
    private int[] playerState = new int[22];
    private int[] timers;
    private int[][] entities;
    private boolean paused;
    /**
     * Row 0 holds columns and row 1 holds rows of recorded tiles, up to 60 entries.
     */
    private byte[][] keyMap;
    private byte markCount;
    private int[][] effects2 = new int[27][6];
    private int[][][] cardStats = new int[4][4][2];
    private byte[][] slotCounts = new byte[4][2];
    private byte[][] rewardSlots = new byte[4][5];
    private byte currentTab;
    private byte cursorY;
    private byte actionDone;
    private final int screenHeight = getHeight();
    private StringBuffer textBuffer = new StringBuffer(200);
    private Image[] images;
    private byte difficulty = 1;
    private byte[] animFrames = new byte[2];
    private byte page = 0;
    private byte holdTimer = 0;
    private byte battleState;
    private byte index;
    /**
     * Start text ids for each script, indexed by flags[9]-9. The difference between neighbours
     * gives the script length.
     */
    private byte[] keyCodes = {21,27,31,32,33,37,42,43,44,49,50};
    private byte[] branchTable = {0,1,2,1,2,0,0,1,0,1,2,2,0,2,0,1,0,1,0,1,0,2,2,0,1,0,1,0,0,2,1,2,1};
    private byte direction = -1;
    private boolean returnToMain = true;
    private byte saveChoice = 0;
    private int inputMode;
    private int frameCount = 0;
    private final byte keyFire;
    boolean dirty;
    boolean needsRedraw;
    private final byte presetValue;
    private static final Random random = new Random(System.currentTimeMillis());
    byte screenState;
    byte lastScreenState;
    byte menuCursor;
    byte dialogIndex;
    boolean active;
    private long[] timestamps;
    private int elapsedTicks;
    private boolean dirtyFlag;
    byte[] savedState;
    private boolean musicEnabled;
    private Sound sound;

    private void loadImages(int i) {
        int i1 = 0;
        Image[] image = new Image[i];
        try {
            // The first failing load ends the loop, and later indices are not attempted.
            while (i1 < i) {
                loadImage(i1);
                i1++;
            }

        } catch (Exception ex) {
        }
    }

    private void drawOverlay(Graphics graphics){
        if(saveChoice != 3){
            graphics.setColor(0xB0B0CD);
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
            // animFrames[0] is zeroed when the save is chosen, so the box is drawn on the second
            // frame. Once the counter passes 13, play resumes.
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
                screenState = 21;
                playSound(savedState, 0);
            }
        }
    }

    private static int randomInt(int i)
    {
        // The shift pair clears the sign bit, so the result lies in 0 to i-1 for any i above zero;
        // i of zero throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % i;
    }

    public void loadMapData(byte mapId, byte[][] map, int layer, int spawn)
    {
        markCount = 0;
        keyMap = null;
        keyMap = new byte[2][60];
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("map.bin"));
            if(mapId <= 52){
                // Maps 0 to 52 take 65 bytes each, a header byte and 64 tiles; later maps take 64
                // bytes with no header and start at 53*65 = 3445. For mapId 55 the skip is 3445 +
                // 2*64 = 3573.
                stream.skip(65*mapId);
            }else{
                stream.skip(3445+(mapId-53)*64);
            }
            if(layer == 0) {
                if(mapId <=52){
                    flags[0] = stream.readByte();
                }else {
                    flags[0] = 3;
                }
                // flags[5] is set, never cleared here, when the new layer's header byte differs
                // from flags[2].
                if(flags[2] != flags[0]) flags[5] = 1;
                flags[3] = mapId;// map id of layer 0

            }else{
                if(mapId <=52)
                {
                    flags[1] = stream.readByte();
                }
                else
                {
                    flags[1] = 3;
                }
                if(flags[2] != flags[1]) flags[5] = 1;
                flags[4] = mapId;// map id of layer 1
            }
            for(byte row1 = 0; row1 < 8; row1++){
                for(byte col1 = 0; col1 < 8; col1++){
                    map[row1][col1] = stream.readByte();
                    // Records the column and row of tiles 21 to 30, 45 and 46 in keyMap, except on
                    // map 0; markCount is reset at entry so the list holds only this map's tiles.
                    if(mapId!=0 && ((map[row1][col1] >= 21 && map[row1][col1] <= 30) || map[row1][col1] == 46 || map[row1][col1] == 45)) {//get key tiles
                        keyMap[0][markCount] = col1;
                        keyMap[1][markCount] = row1;
                        markCount++;
                    }
                }
            }
        } catch ( IOException ex) {
        }
        // A read error leaves the rest of the map as it was, and spawning still follows.
        if(spawn == 1 ) spawnObjects(mapId);
    }

    private void spawnObjects(int mapId){//passed tile id
        int i,eKind;
        paused = false;
        // Maps 29, 40 and 52 always get their fixed sprites first. Map 20 and maps above 59 get no
        // random spawns.
        if(mapId == 29){
          if(spawnSprite(6, 1, mapId)){}
            for(i = 0; i < 4; i++){
                if(spawnSprite(0, 1+randomInt(2), mapId)){}
            }
        }else if(mapId == 40){
          if(spawnSprite(7, 2, mapId)){}
        }else if(mapId == 52){
          if(spawnSprite(8, 0, mapId)){}
            for(i = 0; i < 4; i++){
                if(spawnSprite(4, 0, mapId)){}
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
                        if(spawnSprite(0, randomInt(2), mapId)){}
                        break;

                    case 1:
                    case 8:
                        if(spawnSprite(1, 1, mapId)){}
                        break;

                    case 4:
                    case 5:
                        if(spawnSprite(5, 0, mapId)){}
                        break;

                    default:
                        int unused = 1;
                        break;
                }
            }else if(mapId > 20 && mapId <= 30 && mapId != 29){
                switch(eKind){
                    case 0:
                    case 4:
                    case 9:
                        if(spawnSprite(0, 1+randomInt(2), mapId)){}
                        break;

                    case 1:
                    case 5:
                    case 6:
                    case 8:
                        if(spawnSprite(1, 1+randomInt(2), mapId)){}
                        break;

                    default:
                        int unused = 1;
                        break;
                }
            }else if(mapId >= 31 && mapId < 52 && mapId != 40){
                switch(eKind){
                    case 0:
                    case 9:
                        if(spawnSprite(0, 0, mapId)){}
                        break;

                    case 1:
                    case 4:
                    case 6:
                    case 7:
                        if(spawnSprite(4, 0, mapId)){}
                        break;

                    case 2:
                    case 5:
                    case 8:
                        if(spawnSprite(5, 0, mapId)){}
                        break;

                    default:
                        int unused = 1;
                        break;
                }
            }else if(mapId >= 53 && mapId <= 59){
                switch(eKind){
                    case 2:
                    case 7:
                    case 9:
                        // paused is cleared at entry, so maps 53 to 59 get at most one sprite of
                        // kind 2 or 3 per call.
                        if(!paused){
                          if(spawnSprite(2, 0, mapId)){}
                            paused = true;
                        }
                        break;

                    case 3:
                    case 6:
                    case 8:
                        if(!paused){
                          if(spawnSprite(3, 0, mapId)){}
                            paused = true;
                        }
                        break;

                    default:
                        int unused = 1;
                        break;
                }
            }else{
                int unused = 1;
            }
        }
    }

}

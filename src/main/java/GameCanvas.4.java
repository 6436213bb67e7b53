import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable
{

    private Image[] tileImages;
    private Graphics backGraphics;
    private byte[][] backTiles = new byte[8][8];
    private byte[] flags = new byte[11];
    private int[] scrollOffset = new int[2];
    private byte[] itemCounts = new byte[19];
    private int[] playerState = new int[22];
    private int[] timers;
    private int[][] entities;
    private byte[][] enemyInfo;
    private byte[][] animStates;
    // [0]: x positions, [1]: y positions of the free spawn cells
    private byte[][] keyMap;
    /**
     * Number of valid cells at the front of keyMap. spawnSprite removes one per spawn.
     */
    private byte markCount;
    /**
     * Indexed by entity type. spawnSprite sets entity field 14 to costs[type] * 50.
     */
    private byte[] costs = {3, 6, 1, 3, 12, 8, 30, 40, 60};
    private int[][][] cardStats = new int[4][4][2];
    private byte[] attackMode = new byte[2];
    private byte[][] slotCounts = new byte[4][2];
    private byte[][] rewardSlots = new byte[4][5];
    /**
     * Row r is used when flags[7] is 11 + r. drawPause increments column 0.
     */
    private byte[][] rewardLimits =
    {
        {
            0, 50
        },
        {
            0, 50
        },
        {
            0, 50
        },
        {
            0, 5
        }
    };
    /**
     * Read once at construction, so later size changes are not seen.
     */
    private final int screenWidth = getWidth();
    private final int screenHeight = getHeight();
    private byte[][] levelData;

    private StringBuffer textBuffer = new StringBuffer(200);
    private Image[] images;
    private byte difficulty = 1;
    private byte[] animFrames = new byte[2];
    private byte page = 0;
    private byte holdTimer = 0;
    private byte index;
    /**
     * Dialog style per index value: 0 a box at the top, 1 a box lower down, 2 the full-width
     * panel.
     */
    private byte[] branchTable = {0, 1, 2, 1, 2, 0, 0, 1, 0, 1, 2, 2, 0, 2, 0, 1, 0, 1, 0, 1, 0, 2, 2, 0, 1, 0, 1, 0, 0, 2, 1, 2, 1};
    private byte arrowFrame = 0;
    private int totalScore;
    private int frameCount = 0;
    private final byte layoutMode;
    private final byte layoutSize;

    private RecordStore recordStore;
    byte screenState;
    boolean active;
    private int duration;

    // takes the first free entity slot and places a new sprite of the given type in it
    private boolean spawnSprite(int x, int y, int action)
    {
        for (int i = 0; i < entities.length; i++)
        {
            // A slot whose field 12 is zero is free. The method returns false when every slot is
            // taken.
            if (entities[i][12] != 0)
            {
                continue;
            }
            // Every new entity gets field 4 set to 1, except type 0 spawned with action 29 and
            // type 4 spawned with action 52.
            if (((action != 29) || (x != 0))
                    && ((action != 52) || (x != 4)))
            {
                entities[i][4] = 1;
            }
            entities[i][12] = 1;
            entities[i][13] = 0;
            entities[i][3] = x;
            entities[i][9] = 0;
            entities[i][6] = 0;
            // For example, type 4 gives 12 * 50 = 600. x must be 0 to 8 to index costs.
            entities[i][14] = costs[x] * 50;
            entities[i][15] = -1;
            entities[i][16] = -1;
            entities[i][2] = y;
            if (x == 6)
            {
                // Types 6, 7 and 8 start at fixed points one screen away and skip the flags[2]
                // shift below. On a 128-wide screen, type 6 starts at x = 64 - 32 - 128 = -96.
                entities[i][0] = entities[i][7] =
                        screenWidth / 2 - 32 - screenWidth;
                entities[i][1] = entities[i][8] =
                        32;
            }
            else if (x == 7)
            {
                entities[i][0] = entities[i][7] =
                        screenWidth / 2;
                entities[i][1] = entities[i][8] =
                        32 - screenHeight;
            }
            else if (x == 8)
            {
                entities[i][0] = entities[i][7] =
                        screenWidth / 2;
                entities[i][1] = entities[i][8] =
                        screenHeight - 64 + screenHeight;
            }
            else if (x == 5)
            {
                entities[i][6] = 0;
            }
            int xInc = 0;
            int yInc = 0;
            // flags[2] shifts the spawn by one whole screen: 0 down, 1 right, 2 left, 3 up. Any
            // other value gives no shift.
            switch (flags[2])
            {
                case 0:
                    yInc = screenHeight;
                    break;

                case 1:
                    xInc = screenWidth;
                    break;

                case 2:
                    xInc = -screenWidth;
                    break;

                case 3:
                    yInc = -screenHeight;
                    break;

                default:
                    break;
            }
            if ((x == 2) || (x == 3))
            {
                entities[i][0] = entities[i][7] =
                        2 * screenWidth / 5 + randomInt(50) + xInc;
                entities[i][1] = entities[i][8] = 0;

            }
            else if ((x != 6)
                    && (x != 7)
                    && (x != 8))
            {
                int z = randomInt(markCount);
                entities[i][0] = entities[i][7] =
                        keyMap[0][z] * 16 + xInc;
                entities[i][1] = entities[i][8] =
                        keyMap[1][z] * 16 + 16 + yInc;
                // Removes the used cell by moving the last valid cell into its place, so each cell
                // is taken at most once and the list order is not kept. With markCount at zero,
                // markCount - 1 indexes -1 and throws.
                keyMap[0][z] = keyMap[0][markCount - 1];
                keyMap[1][z] = keyMap[1][markCount - 1];
                markCount--;
            }
            return true;
        }
        return false;
    }

    private void drawScrollHints(Graphics g)
    {
        // animFrames[0] cycles 0, 1, 2. Each clip window shows one 10-pixel-wide frame of image 2.
        if (++animFrames[0] >= 3)
        {
            animFrames[0] = 0;
        }
        g.setClip(13, 82, 10, 17);
        g.drawImage(images[2], 13 - animFrames[0]
                * 10, 82, 0x14);
        g.setClip(screenWidth - 24, 82, 10, 17);
        // The right hint runs one frame ahead of the left: it shows frames 1, 2, 0 while the left
        // shows 0, 1, 2.
        if (animFrames[0] == 2)
        {
            g.drawImage(images[2], screenWidth - 24, 82, 0x14);
        }
        else
        {
            g.drawImage(images[2], screenWidth - 24
                    - 10 * (animFrames[0] + 1), 82, 0x14);
        }
    }

    private void drawContinueScreen(Graphics g, int endType)
    {
        // frameCount cycles 0 to 9, shifting the 19-pixel tile grid left and down by up to 9
        // pixels.
        if (++frameCount == 10)
        {
            frameCount = 0;
        }
        for (int i = 0; i < 7; i++)
        {
            for (int j = 0; j < 7; j++)
            {
                g.drawImage(images[3], i * 19 - frameCount, j * 19
                        + frameCount, 20);
            }
        }
        g.drawImage(images[0], 0, 0, 20);
        drawOutlinedText(g, "按左软键继续", 64, 90, 1, 0, 0, 0, 0xfc, 0x61, 0xc3);
        g.drawImage(images[1], screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
        drawScrollHints(g);
    }

    public void elapsedTicks(Graphics g)
    {
        int dialogX = 0;
        int dialogY = 0;
        // These defaults are replaced for types 0 and 1, the only types that use them. Colors are
        // ARGB, and 0x80 alpha gives half transparency.
        int backgroundColor = 0x60FFFFFF;
        int nameColor = 0x00FFFFFF;
        final int dialogWidth = 75;
        final int dialogHeight = 35;
        drawGame(g);
        // index must stay below 33, the length of branchTable.
        byte type = branchTable[index];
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
            // The arrow shows while pages remain after the current one. arrowFrame offsets it
            // vertically.
            if (page < holdTimer)
            {
                drawArrow(g, dialogX + dialogWidth - 1, dialogY + dialogHeight - 9 + arrowFrame, 1, 0xffff0000);
            }
        }
    }

    public void drawPause(Graphics g)
    {
        // Values of 3 and up mean a reward is being shown. Its name comes from skillNames[flags[7]
        // - 3].
        if (flags[7] >= 3)
        {
            arrowFrame++;
            // Here arrowFrame counts frames. The box and the rewardLimits increment happen only on
            // the first frame, so each reward is counted once.
            if (arrowFrame == 1)
            {
                fillRoundedBox(g, 15, 30, screenWidth - 30, screenHeight - 75, 0x80000000, 10);
                if (flags[7] >= 11)
                {
                    // flags[7] values 11 to 14 select rewardLimits rows 0 to 3.
                    rewardLimits[flags[7] - 11][0]++;
                }
            }

            g.setColor(0xFFFFFF);
            g.drawString("你得到了", screenWidth / 2, 45, Graphics.TOP | Graphics.HCENTER);
            g.drawString(skillNames[flags[7] - 3], screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
            // After ten frames, the screen moves to state 21, and flags[7] = -1 ends the reward
            // display.
            if (arrowFrame == 10)
            {
                screenState = 21;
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
        if (page < holdTimer)
        {
            drawArrow(g, screenWidth - 7, screenHeight - 14 + arrowFrame, 1, 0xffff0000);
        }

    }

    public void showMessage(String msg, int x, int y)
    {
        int length = x * y;
        // holdTimer becomes the index of the last page, with x * y characters per page and the
        // final character not counted. With 2 * 6 = 12, a 30-character message gives 29 / 12 = 2,
        // so pages 0 to 2. A 25-character one gives 24 / 12 = 2, minus 1 for the exact fit, so
        // pages 0 and 1. If x or y is zero, this divides by zero.
        holdTimer = (byte) ((msg.length() - 1) / length);
        if (msg.length() - 1 <= length)
        {
            holdTimer = 0;
        }
        else
        {
            holdTimer -= (msg.length() - 1) % length == 0 ? 1 : 0;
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
            // Other anchor values leave 0, which MIDP treats like TOP | LEFT.
            default:
                break;
        }
        // The eight one-pixel offsets in the first color form an outline. The text is then drawn
        // on top in the second color.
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
            // In an empty store, the new record becomes ID 1, which saveGame then overwrites.
            // Failures are ignored.
            recordStore.addRecord(save, 0, save.length);
        }
        catch (Exception e)
        {
        }
    }

    private final void loadGame(boolean lang)
    {
        try
        {

            // Opened without create, so a missing store throws, and the method returns with
            // nothing loaded.
            recordStore = RecordStore.openRecordStore("shenfa_longqishi", false);

            byte[] bytes = recordStore.getRecord(1);


            // getRecord gives null for an empty record. The finally block still closes the store.
            if (bytes == null)
            {
                return;
            }
            // A record shorter than expected, such as the clearSave placeholder, ends reading with
            // an IOException that is ignored. Fields read before that point keep their new values.
            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

                DataInputStream dis = new DataInputStream(bais);
                // Fields are read in exactly the order saveGame writes them, and every array must
                // have the same size as when saved. Any change has to be made in both methods.
                // With lang set, only the leading totalScore is read.
                if (!lang)
                {
                    totalScore = dis.readInt();
                    difficulty = dis.readByte();
                    index = dis.readByte();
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
                    for (int i = 0; i < itemCounts.length; i++)
                    {
                        itemCounts[i] = dis.readByte();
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
                    for (int i = 0; i < cardStats.length; i++)
                    {
                        for (int j = 0; j < cardStats[i].length; j++)
                        {
                            for (int k = 0; k < cardStats[i][j].length; k++)
                            {
                                cardStats[i][j][k] = dis.readInt();
                            }
                        }
                    }
                    // Only column 1 of slotCounts is stored.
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
                    totalScore = dis.readInt();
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
                // recordStore can be null here when opening failed. That exception is swallowed
                // along with any close failure.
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

            // Writes in the order loadGame reads. Keep both methods in step.
            dos.writeInt(totalScore);
            dos.writeByte(difficulty);
            dos.writeByte(index);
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
            for (int i = 0; i < itemCounts.length; i++)
            {
                dos.writeByte(itemCounts[i]);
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
            for (int i = 0; i < cardStats.length; i++)
            {
                for (int j = 0; j < cardStats[i].length; j++)
                {
                    for (int k = 0; k < cardStats[i][j].length; k++)
                    {
                        dos.writeInt(cardStats[i][j][k]);
                    }
                }
            }
            // Only column 1 of slotCounts is stored, matching loadGame.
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
                // Unlike loadGame, this creates the store when it is absent.
                recordStore = RecordStore.openRecordStore("shenfa_longqishi", true);
                try
                {
                    // Record 1 must exist before setRecord. When it is missing, clearSave adds a
                    // placeholder, which in a newly created store receives ID 1.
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
        // Does one step per call, driven by frameCount, which must start at 0. Step 0 loads sheet
        // 37, steps 1 to 48 cut tiles, and step 49 frees the sheet. The call after that resets
        // frameCount and sets screenState 11. drawContinueScreen uses the same frameCount as its
        // animation counter.
        if (frameCount > 49)
        {
            frameCount = 0;
            images[18] = null;
            screenState = 11;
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
                // Color 0 fills the new tile fully transparent, so only the sheet's pixels show.
                tileImages[frameCount - 1] = DirectUtils.createImage(16, 16, 0);
                backGraphics = tileImages[frameCount - 1].getGraphics();
                // Tile n = frameCount - 1 sits at column n % 8, row n / 8 of the sheet. For
                // example, frameCount 10 gives tile 9, drawn at offset (-16, -16).
                backGraphics.drawImage(images[37], 0 - (frameCount - 1) % 8 * 16,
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
}

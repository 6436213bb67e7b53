import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses parallel int arrays as records, and animation counters advance inside the draw calls.
 * Drawing order therefore also drives game state.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    private byte[] audioFlags = new byte[11];
    private int[] bottomMsgData = new int[22];
    private int[] timers;
    private int[][] drops;
    private int[][] entities;
    private byte[][] animStates;
    private int[][][] arrowPositions;
    private byte[][] spriteSizes;
    private int[][] effects2 = new int[27][6];
    private byte[] attackMode = new byte[2];
    private byte[][] effects = new byte[4][4];
    private int[][] bullets;
    private final int screenWidth = getWidth();
    private final int screenHeight = getHeight();
    private Image[] images;
    private byte difficulty = 1;
    private byte[] animFrames = new byte[2];
    private byte direction = -1;
    private final byte gameMode;
    boolean active;

    /**
     * Uses the first slot whose flag [3] is 0. Values are cut to byte, and when all four slots are
     * busy the particle is dropped.
     */
    public void addParticle(final int firstValue, final int secondValue, final int thirdValue)
    {
        for (int i = 0; i < this.effects.length; ++i)
        {
            if (this.effects[i][3] == 0)
            {
                this.effects[i][0] = (byte)firstValue;
                this.effects[i][1] = (byte)secondValue;
                this.effects[i][2] = (byte)thirdValue;
                this.effects[i][3] = 1;
                break;
            }
        }
    }

    public void drawTrail(final Graphics graphics, final int index, final int frame)
    {
        // The three 10x10 pieces overlap in time: 0-2, 1-3 and 2-4. Shifting the strip left by
        // frame * 10 brings cell "frame" under each clip. Anchor 20 is TOP | LEFT.
        if (frame >= 0 && frame <= 2)
        {
            graphics.setClip(this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] / 2 - 5, this.entities[index][1] - this.spriteSizes[this.entities[index][3]][1], 10, 10);
            graphics.drawImage(this.images[14], this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] / 2 - 5 - frame * 10, this.entities[index][1] - this.spriteSizes[this.entities[index][3]][1], 20);
        }
        if (frame >= 1 && frame <= 3)
        {
            graphics.setClip(this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] - 5, this.entities[index][1] - 10, 10, 10);
            graphics.drawImage(this.images[14], this.entities[index][0] + this.spriteSizes[this.entities[index][3]][0] - 5 - frame * 10, this.entities[index][1] - 10, 20);
        }
        if (frame >= 2 && frame <= 4)
        {
            graphics.setClip(this.entities[index][0] - 5, this.entities[index][1] - 10, 10, 10);
            graphics.drawImage(this.images[14], this.entities[index][0] - 5 - frame * 10, this.entities[index][1] - 10, 20);
        }
    }

    public void drawExplosion(final Graphics graphics, final int index)
    {
        this.loadImage(10);
        // The counter is bumped before drawing, so the first frame sees 1, never 0.
        ++this.entities[index][13]; //step counter
        graphics.setClip(this.entities[index][0], this.entities[index][1] - 18, 16, 18);
        // A mode [6] from 2 to 9 draws nothing, but the counter still climbs.
        if (this.entities[index][6] != 0 && this.entities[index][6] < 10)
        {
            if (this.entities[index][6] == 1)
            {
                if (this.entities[index][13] <= 10)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 16 * ((this.entities[index][13] - 1) % 2), this.entities[index][1] - 18, 20);
                }
                else if (this.entities[index][13] <= 13)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 16 * (2 + this.entities[index][13] - 11), this.entities[index][1] - 18, 20);
                }
                else if (this.entities[index][13] == 14)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 48, this.entities[index][1] - 18, 20);
                }
                else if (this.entities[index][13] <= 22)
                {
                    graphics.drawImage(this.images[10], this.entities[index][0] - 64, this.entities[index][1] - 18, 20);
                }
                else if (this.entities[index][13] <= 25)
                {
                    // Counts 23, 24 and 25 give offsets 64, 48 and 32, so cells 4, 3 and 2. At 25
                    // the entity's mode, counter and [9] are cleared together.
                    graphics.drawImage(this.images[10], this.entities[index][0] - 16 * (2 - (this.entities[index][13] - 25)), this.entities[index][1] - 18, 20);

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
            // Idle loop over 4 ticks: cell 0 twice, cell 1 twice, then the count wraps at 4.
            if (this.entities[index][13] == 1 || this.entities[index][13] == 2)
            {
                graphics.drawImage(this.images[10], this.entities[index][0], this.entities[index][1] - 18, 20);
            }
            else if (this.entities[index][13] == 3 || this.entities[index][13] == 4)
            {
                graphics.drawImage(this.images[10], this.entities[index][0] - 16, this.entities[index][1] - 18, 20);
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
        // Only entities left of the player get a clip here. The others go through drawRotatedImage
        // with mode 4.
        if (this.entities[index][0] - this.bottomMsgData[0] < 0)
        {
            graphics.setClip(this.entities[index][0], this.entities[index][1] - 21, 23, 21);
        }
        // Counts 0-2 show cells 0,1,2, and counts 3-4 show cells 1,0 (23 * (4 - n)), giving a
        // 5-tick ping-pong. The count freezes while [6] is 10 or more.
        if (this.entities[index][13] <= 2)
        {
            if (this.entities[index][0] - this.bottomMsgData[0] < 0)
            {
                graphics.drawImage(this.images[11 + (this.entities[index][2] - 1)], this.entities[index][0] - 23 * this.entities[index][13], this.entities[index][1] - 21, 20);
            }
            else
            {
                this.drawRotatedImage(graphics, 11 + (this.entities[index][2] - 1), this.entities[index][0], this.entities[index][1] - 21, this.entities[index][0] - 23 * this.entities[index][13], this.entities[index][1] - 21, 23, 21, 4);
            }
        }
        else if (this.entities[index][13] >= 3 && this.entities[index][13] <= 4)
        {
            if (this.entities[index][0] - this.bottomMsgData[0] < 0)
            {
                graphics.drawImage(this.images[11 + (this.entities[index][2] - 1)], this.entities[index][0] - 23 * -(this.entities[index][13] - 4), this.entities[index][1] - 21, 20);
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
            graphics.drawImage(this.images[24], this.entities[index][0] - 36 * this.entities[index][13], this.entities[index][1] - 16, 20);
        }
        else if (this.entities[index][13] == 3)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 36, this.entities[index][1] - 16, 20);
        }
        else if (this.entities[index][13] == 4)
        {
            graphics.drawImage(this.images[24], this.entities[index][0], this.entities[index][1] - 16, 20);
        }
        else if (this.entities[index][13] >= 5 && this.entities[index][13] <= 7)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 36 * (this.entities[index][13] - 5), this.entities[index][1] - 16, 20);
        }
        else if (this.entities[index][13] <= 15)
        {
            graphics.drawImage(this.images[24], this.entities[index][0] - 72, this.entities[index][1] - 16, 20);
        }
        ++this.entities[index][13];
        // The count reaches 4 only here, after cells 0,1,2,1. It loops back to 0 until
        // animFrames[1] reaches 3. On that pass it continues through 4 to 15, and 16 resets
        // everything. animFrames[1] is also the ring counter in drawEnemy.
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
        // Callers leave a sprite-sized clip, so this resets it to the full screen before drawing
        // rings that reach past the sprite.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Every stage is centred on (x + 4, y + 4), with diameters 8, 16, 22 and 28. When
        // withPrevious is 1 the previous ring is also drawn. Stage 4 draws only that trailing
        // ring, and other stages draw nothing.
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
            graphics.drawImage(this.images[29], this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, 20);
        }
        else if (frame == 1)
        {
            graphics.drawImage(this.images[29], this.entities[index][0] - 12 + 3, this.entities[index][1] - 26 - 3, 20);
        }
        else if (frame == 2 || frame == 3)
        {
            graphics.drawImage(this.images[29], this.entities[index][0] - 24 + 3, this.entities[index][1] - 26 - 3, 20);
        }
    }

    public void drawEnemy(final Graphics graphics, final int index, final int imageIndex, final int frameWidth, final int frameHeight)
    {
        this.loadImage(imageIndex);
        // Type 6 entities, except those in mode 1 or 3, draw a cyan ring. Its stage advances on
        // even counts and runs 0-5, and stage 5 draws nothing.
        if (this.entities[index][3] == 6 && this.entities[index][6] != 1 && this.entities[index][6] != 3)
        {
            if (this.entities[index][13] % 2 == 0)
            {
                ++this.animFrames[1];
            }

            this.drawRing(graphics, this.entities[index][0] + 3, this.entities[index][1] - 5, this.animFrames[1] % 6, 1, 0, 255, 255);
            if (this.animFrames[1] == 6)
            {
                this.animFrames[1] = 0;
            }
        }
        graphics.setClip(this.entities[index][0], this.entities[index][1] - frameHeight, frameWidth, frameHeight);

        // Flag states 2, 3 and 4 map to drawFlag frames 0, 1 and 2 while the body holds cell 0.
        // Resetting to 0 before the increment leaves [4] at 1, which ends the flag.
        if (this.entities[index][4] > 1)
        {
            graphics.drawImage(this.images[imageIndex], this.entities[index][0], this.entities[index][1] - frameHeight, 20);
            this.drawFlag(graphics, index, this.entities[index][4] - 2);
            if (this.entities[index][4] == 4)
            {
                this.entities[index][4] = 0;
            }
            ++this.entities[index][4];
        }
        else
        {
            // Each cell is held for two ticks ([13] / 2), giving 4 ticks per loop. The count
            // freezes while [6] is 10 or more.
            graphics.drawImage(this.images[imageIndex], this.entities[index][0] - frameWidth * (this.entities[index][13] / 2), this.entities[index][1] - frameHeight, 20);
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
        // [5] chooses the cell. Case 1 takes cell 2 through drawRotatedImage with mode 4 and uses
        // no clip from here.
        switch (this.entities[index][5])
        {
            case 1: 
            {
                this.drawRotatedImage(graphics, 22, this.entities[index][0], this.entities[index][1] - 16, this.entities[index][0] - 32, this.entities[index][1] - 16, 16, 16, 4);
                break;
            }
            case 4: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0], this.entities[index][1] - 16, 20);
                break;
            }
            case 6: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0] - 16, this.entities[index][1] - 16, 20);
                break;
            }
            case 7: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0] - 32, this.entities[index][1] - 16, 20);
                break;
            }
            default: 
            {
                graphics.drawImage(this.images[22], this.entities[index][0] - 16, this.entities[index][1] - 16, 20);
                break;
            }
        }
        if (this.entities[index][4] > 1)
        {
            graphics.setClip(this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, 12, 26);
            if (this.entities[index][4] == 2)
            {
                graphics.drawImage(this.images[29], this.entities[index][0] + 3, this.entities[index][1] - 26 - 3, 20);
            }
            else if (this.entities[index][4] == 3)
            {
                graphics.drawImage(this.images[29], this.entities[index][0] - 12 + 3, this.entities[index][1] - 26 - 3, 20);
            }
            else if (this.entities[index][4] == 4)
            {
                graphics.drawImage(this.images[29], this.entities[index][0] - 24 + 3, this.entities[index][1] - 26 - 3, 20);
                this.entities[index][4] = 0;
            }
            ++this.entities[index][4];
        }
        else if (this.animStates[index][4] == 1)
        {
            this.loadImage(25);
            for (int i = 0; i < 3; ++i)
            {
                graphics.setClip(this.arrowPositions[index][i][0], this.arrowPositions[index][i][1] - 4, 5, 4);
                graphics.drawImage(this.images[25], this.arrowPositions[index][i][0], this.arrowPositions[index][i][1] - 4, 20);
            }
        }
    }

    public void drawPlayer(final Graphics graphics)
    {
        if (this.timers[6] > 0)
        {
            this.loadImage(20);
            graphics.setClip(this.timers[0], this.timers[1] - 40, 36, 40);
            if (this.bottomMsgData[7] == 0)
            {
                if (this.timers[3] >= 0 && this.timers[3] <= 1)
                {
                    graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, 20);
                }
                else if (this.timers[3] >= 2 && this.timers[3] <= 3)
                {
                    graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, 20);
                }
                else if (this.timers[3] >= 4 && this.timers[3] <= 5)
                {
                    graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, 20);
                }
                else if (this.timers[3] >= 6 && this.timers[3] <= 7)
                {
                    graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, 20);
                }
                else if (this.timers[3] >= 8 && this.timers[3] <= 9)
                {
                    graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, 20);
                }
                ++this.timers[3];
                if (this.timers[3] == 10)
                {
                    this.timers[3] = 0;
                }
                // Drops start only when none are running and bottomMsgData[17] exactly equals
                // bottomMsgData[20]. Subtracting afterwards breaks the equality, so this fires
                // once per refill.
                if (this.timers[1] <= this.screenHeight - 10 && this.timers[4] == 0 && this.timers[5] == 1 && this.bottomMsgData[17] == this.bottomMsgData[20])
                {
                    this.timers[4] = 1;
                    this.initDrops();
                    this.bottomMsgData[17] -= this.bottomMsgData[20];
                }
            }
            else
            {
                if (this.direction == -1)
                {
                    if (this.timers[3] >= 0 && this.timers[3] <= 1)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 2 && this.timers[3] <= 3)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 4 && this.timers[3] <= 5)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 6 && this.timers[3] <= 7)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 8 && this.timers[3] <= 9)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 10 && this.timers[3] <= 11)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 12 && this.timers[3] <= 13)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] <= 23)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, 20);
                    }
                    ++this.timers[3];
                    // Counter 10 ends one idle loop. The loop repeats until animFrames[0] equals
                    // randomInt(2) + 3, and that target is drawn again at every pass. Counter
                    // values 10 to 23 then play a long pose, and 24 resets both counters.
                    if (this.timers[3] == 10)
                    {
                        final int randomInt = randomInt(2);
                        ++this.animFrames[0];
                        if (this.animFrames[0] != randomInt + 3)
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
                        graphics.drawImage(this.images[20], this.timers[0] - 36 * this.timers[3], this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] == 3)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36, this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] == 4)
                    {
                        graphics.drawImage(this.images[20], this.timers[0], this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] >= 5 && this.timers[3] <= 7)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 36 * (this.timers[3] - 5), this.timers[1] - 40, 20);
                    }
                    else if (this.timers[3] <= 15)
                    {
                        graphics.drawImage(this.images[20], this.timers[0] - 72, this.timers[1] - 40, 20);
                    }
                    ++this.timers[3];
                    // Same pattern as drawBlast, driven by animFrames[0]. Counts 0-3 repeat until
                    // the third pass, then counts 4-15 play through.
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
                graphics.setClip(this.timers[0] + 12, this.timers[1] - 40 + 6, this.bottomMsgData[5], this.bottomMsgData[6] - 4);
                // While bottomMsgData[21] is positive the sprite blinks, drawn on counts divisible
                // by 3. At 12 it resets to 0 and is drawn steadily again. The offset -6 * width
                // selects cell 6.
                if (this.bottomMsgData[21] > 0)
                {
                    if (this.bottomMsgData[21] % 3 == 0)
                    {
                        graphics.drawImage(this.images[17], this.timers[0] + 12 - 6 * this.bottomMsgData[5], this.timers[1] - 40 + 6, 20);
                    }
                    ++this.bottomMsgData[21];
                    if (this.bottomMsgData[21] == 12)
                    {
                        this.bottomMsgData[21] = 0;
                    }
                }
                else
                {
                    graphics.drawImage(this.images[17], this.timers[0] + 12 - 6 * this.bottomMsgData[5], this.timers[1] - 40 + 6, 20);
                }
                this.updateSprite(this.timers, 4);
                // The player position is pinned to the carrier each tick: x + 12, and y - 40 + 6 +
                // 14 = y - 20.
                this.bottomMsgData[0] = this.timers[0] + 12;
                this.bottomMsgData[1] = this.timers[1] - 40 + 6 + 14;
            }
            // The carrier climbs 6 px per tick in modes 1 and 3. In mode 2 it climbs only while
            // the player is not yet picked up and its top is at least 4 px below the player's top
            // (bottomMsgData[1] - 28).
            if (this.timers[5] == 1 || this.timers[1] - 40 - (this.bottomMsgData[1] - 28) >= 4 && this.timers[5] == 2 && this.bottomMsgData[7] == 0 || this.timers[5] == 3)
            {
                this.timers[1] -= 6;
            }
            // Mode 2 docking: once vertically level, it slides 2 px per tick until the two centres
            // (36 / 2 = 18 and 16) are within 5 px. It then counts timers[6] up to 10 before the
            // pickup takes effect.
            if (this.bottomMsgData[7] == 0 && this.timers[5] == 2 && this.timers[1] - 40 - (this.bottomMsgData[1] - 28) < 4)
            {
                if (Math.abs(this.timers[0] + 18 - (this.bottomMsgData[0] + 16)) < 5)
                {
                    ++this.timers[6];
                    if (this.timers[6] == 10)
                    {
                        // The pickup sets bottomMsgData[7] first, because clearTransient reads it
                        // to spare entity types 2 and 3. Images for the current difficulty and
                        // attack mode are then released.
                        this.bottomMsgData[7] = 1;
                        this.clearTransient();
                        if (this.difficulty == 2)
                        {
                            this.images[7] = null;
                            this.images[8] = null;
                            this.images[10] = null;
                            this.images[11] = null;
                        }
                        else if (this.difficulty == 3)
                        {
                            this.images[9] = null;
                            this.images[8] = null;
                            this.images[12] = null;
                            this.images[11] = null;
                        }
                        this.images[34 + this.attackMode[0]] = null;
                        this.timers[2] = 3;
                    }
                }
                else if (this.timers[0] + 18 > this.bottomMsgData[0] + 16)
                {
                    this.timers[0] -= 2;
                }
                else
                {
                    this.timers[0] += 2;
                }
            }
            // Once the whole 40 px carrier is above the screen, it is deactivated and its image
            // released.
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
            // Slots are cleared for every entity when bottomMsgData[7] is 0. When it is 1, types 2
            // and 3 keep their [4] and [12].
            if ((this.bottomMsgData[7] == 1 && this.entities[i][3] != 2 && this.entities[i][3] != 3) || this.bottomMsgData[7] == 0)
            {
                this.entities[i][4] = 0;
                this.entities[i][12] = 0;
            }
        }
        for (int j = 0; j < this.effects.length; ++j)
        {
            if (this.effects[j][3] == 1)
            {
                this.effects[j][3] = 0;
            }
        }
        for (int k = 0; k < this.effects2.length; ++k)
        {
            if (this.effects2[k][3] == 1)
            {
                this.effects2[k][3] = 0;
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
                // Phases 0-3 cycle the falling cells, and phases 5-10 show the three splash cells
                // for two ticks each.
                if (this.drops[i][2] >= 0 && this.drops[i][2] <= 1)
                {
                    graphics.drawImage(this.images[38], this.drops[i][0], this.drops[i][1] - 21, 20);
                }
                else if (this.drops[i][2] >= 2 && this.drops[i][2] <= 3)
                {
                    graphics.drawImage(this.images[38], this.drops[i][0] - 7, this.drops[i][1] - 21, 20);
                }
                else
                {
                    this.loadImage(14);
                    graphics.setClip(this.drops[i][0], this.drops[i][1] - 10, 10, 10);
                    if (this.drops[i][2] >= 5 && this.drops[i][2] <= 6)
                    {
                        graphics.drawImage(this.images[14], this.drops[i][0], this.drops[i][1] - 10, 20);
                    }
                    else if (this.drops[i][2] >= 7 && this.drops[i][2] <= 8)
                    {
                        graphics.drawImage(this.images[14], this.drops[i][0] - 10, this.drops[i][1] - 10, 20);
                    }
                    else if (this.drops[i][2] >= 9 && this.drops[i][2] <= 10)
                    {
                        graphics.drawImage(this.images[14], this.drops[i][0] - 20, this.drops[i][1] - 10, 20);
                    }
                }
                ++this.drops[i][2];
                if (this.drops[i][2] == 4)
                {
                    this.drops[i][2] = 0;
                }
                // A drop falls 4 px per tick until its fall counter meets its target, then jumps
                // to splash phase 5. Because phase 4 wraps to 0, the falling cycle never reaches 5
                // on its own.
                if (this.drops[i][3] > this.drops[i][4])
                {
                    this.drops[i][1] += 4;
                    this.drops[i][4] += 4;
                }
                else if (this.drops[i][3] == this.drops[i][4] && this.drops[i][2] < 5)
                {
                    this.drops[i][2] = 5;
                }
                // A drop counts as finished once its phase passes 10. Drops are ticked on past
                // that but no longer drawn, and the batch ends only when every drop has finished.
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
        // Shots stay drawn until bullets[0][1] reaches 0 or less.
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
            // Drops are spread across the width in equal slots plus jitter. For example, a width
            // of 128 with 4 drops gives bases 5, 37, 69 and 101. Start y may be above the screen.
            this.drops[i][0] = 5 + this.screenWidth / this.drops.length * i + randomInt(10);
            this.drops[i][1] = 20 - randomInt(50);
            // Fall distance is rounded down to a multiple of 4, for example 40 + 57 = 97 gives 96.
            // drawDrops adds 4 per tick to drops[i][4], which starts at 0, so it lands on this
            // value exactly.
            this.drops[i][3] = (40 + randomInt(80)) / 4 * 4;
        }
    }

    public void updatePlayer()
    {
        this.updateSprite(this.bottomMsgData, this.bottomMsgData[8]);
        // The blocked flag is cleared every tick and set only when a probe hits.
        this.bottomMsgData[3] = 0;
        if (this.direction >= 0)
        {
            this.bottomMsgData[2] = this.direction;
            // Probes sit one step (bottomMsgData[8]) ahead in the facing direction. For directions
            // 0 and 3, both probes, inset 5 px from each side, must be blocked.
            if ((this.bottomMsgData[2] == 0 && this.isPathBlocked(this.bottomMsgData[0] + 5, this.bottomMsgData[1] - 5 + this.bottomMsgData[8], true, 0) && this.isPathBlocked(this.bottomMsgData[0] + 16 - 5, this.bottomMsgData[1] - 5 + this.bottomMsgData[8], true, 0)) || (this.bottomMsgData[2] == 3 && this.isPathBlocked(this.bottomMsgData[0] + 5, this.bottomMsgData[1] - 2 - this.bottomMsgData[8], true, 0) && this.isPathBlocked(this.bottomMsgData[0] + 16 - 5, this.bottomMsgData[1] - 2 - this.bottomMsgData[8], true, 0)) || (this.bottomMsgData[2] == 1 && this.isPathBlocked(this.bottomMsgData[0] + 16 - 1 + this.bottomMsgData[8], this.bottomMsgData[1] - 5, true, 0)) || (this.bottomMsgData[2] == 2 && this.isPathBlocked(this.bottomMsgData[0] + 2 - this.bottomMsgData[8], this.bottomMsgData[1] - 5, true, 0)))
            {
                this.bottomMsgData[3] = 1;
            }
        }
        ++this.bottomMsgData[4];
        // The tick counter wraps to 0 when it reaches bottomMsgData[9].
        if (this.bottomMsgData[4] == this.bottomMsgData[9])
        {
            this.bottomMsgData[4] = 0;
        }
    }

}

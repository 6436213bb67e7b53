import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most Y values mark the bottom edge of a sprite, so clips and hitboxes subtract the height from
 * Y. Orientation 0 is down, 1 right, 2 left and 3 up for the player, bullets and arrows.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    
    private byte[] flags = new byte[11];
    /*
            flags[7] : Current Free Action
     */
    
    private int[] playerState = new int[22];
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
    
    private int[] timers;
    /*
        timers[0] : X used for upward shots
        timers[1] : Y used for upward shots
        timers[4] : Dash Attack Timer
        timers[7] : Terra Wand Reduction Value
        timers[8] : Spirit + Strength Bonus
        timers[9] : Lucky Attack Activation Timer
     */
    
    private int[][] drops;
    /*
        Drop rows:
        * drops[][0] : X
        * drops[][1] : Y
        * drops[][2] : Active
                    0 : No 
                    1 : Yes
     */
    
    private int[][] entities;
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
    
    private byte[][] actorTable;
    /*
        actorTable[][0] : Collision X
        actorTable[][1] : Collision Y
        actorTable[][2] : Width
        actorTable[][3] : Height
     */
    
    private byte[][] mobTable;
    /*
        mobTable[][0] : Collision X
        mobTable[][1] : Collision Y
        mobTable[][2] : Width
        mobTable[][3] : Height
     */
    
    private int[][] effects2 = new int[27][6];
    /*
        effects2 rows:
        effects2[][0] : X
        effects2[][1] : Y
        effects2[][2] : Orientation
        effects2[][3] : Active
        effects2[][4] : Object ID
     */
    
    private byte[][][] animFrames2;
    /*
        * animFrames2 [][][] (Slot Type, Level, Object ID)
               Slot Type :
                	0 : Weapon
                	1 : Armor
                	2 : Magic 
                	3 : Accessory
     */
    
    private byte[] costs2 = {5, 10, 5, 5, 20, 15, 15, 25, 20};
    
    private int[][][] cardStats = new int[4][4][2];
    /*
       cardStats[0][3][1] : Shockwave animation frame
     */
    
    private byte[] attackMode = new byte[2];
    /*
     	attackMode[0] : Current Attack Type
     		0 : Melee
               1 : Swipe
               2 : Ranged
     */
    
    private byte[][] slotCounts = new byte[4][2];
    /*
        slotCounts[0][0] : Shot attack in progress
        slotCounts[2][0] : Projectile volley pending
     */
    
    private byte[][] effects = new byte[4][4];
    /*
        Effect rows:
        effects[][0] : X
        effects[][1] : Y
        effects[][2] : Object ID
             0 : Red
              1 : Blue
              2 : Green
              3 : Chest
        effects[][3] : Active Status
     */
    
    private int[] pos = new int[2];
    /*
        pos[] : Bullet Starting Position
     */
    
    private int[][] projectiles;
    /*
    	projectiles[][0] : X
        projectiles[][1] : Y
        projectiles[][2] : Orientation
        projectiles[][3] : Active
     */
    
    private int[][] bullets;
    /*
    	bullets[][0] : X
        bullets[][1] : Y
        bullets[][2] : Frame Counter
        bullets[][3] : Orientation
     */
    
    private final int screenWidth = getWidth(); 
    private final int screenHeight = getHeight();
    private String[] labels;
    private Image[] images;
    private byte sceneIndex = 0;
    private String[] descriptions;
    byte animStep;
    boolean active;
    
    /* ------------------------------------------------------------------ ENTITY FUNCTIONS ------------------------------------------------------------------ */
    
    public void drawObjectSprite(Graphics g, int sprite, int objId, int effect, int width, int height) {
        // The clip covers one cell whose bottom edge is the effect's Y. Anchor 20 is TOP | LEFT.
        loadImage(sprite);
        g.setClip(effects2[effect][0], effects2[effect][1] - height, width, height);
            // Orientation codes 1, 4, 6 and 7 select columns 2-3, 4-5, 0-1 and 6-7. The parity of
            // the animation timer picks the left or right column of each pair. For example,
            // orientation 4 with timer 3 shifts the strip left by 5 widths. Other orientation
            // values draw nothing.
            switch(effects2[effect][2]) {
                case 1:
                    g.drawImage(images[sprite], effects2[effect][0] - (2 + entities[objId][13] % 2) * width,
                            effects2[effect][1] - height, 20);
                    break;
                case 4:
                    g.drawImage(images[sprite], effects2[effect][0] - (4 + entities[objId][13] % 2) * width,
                            effects2[effect][1] - height, 20);
                    break;
                case 6:
                    g.drawImage(images[sprite], effects2[effect][0] - (entities[objId][13] % 2) * width, 
                            effects2[effect][1] - height, 20);
                    break;
                case 7:
                    g.drawImage(images[sprite], effects2[effect][0] - (6 + entities[objId][13] % 2) * width,
                            effects2[effect][1] - height, 20);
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
                    // Every bullet takes the player's orientation on frame 1, so reading row 0
                    // gives the same offset for each of them.
                    pos[0] = playerState[0] + xMod[bullets[0][3]];
                    pos[1] = playerState[1] + yMod[bullets[0][3]];
                }
                // When timers[5] is 2, the shot is forced upward (orientation 3) from the spot
                // saved in timers[0] and timers[1]. This overrides the muzzle position set above.
                if(timers[5] == 2) {
                    bullets[0][3] = 3;
                    pos[0] = timers[0] + 18 - 5;
                    pos[1] = (bullets[0][1] = timers[1] - 40 + 5);
                    bullets[0][0] = pos[0] - 12;
                }
            }
        }
        g.setClip(pos[0], pos[1] - 10, 10, 10);
        // (bullets[0][2] - 1) / 2 uses integer division, so the 10-pixel flash frame advances
        // every two ticks. Counters 1 and 2 show column 0, and 3 and 4 show column 1.
        g.drawImage(images[14], pos[0] - (bullets[0][2] - 1) / 2 * 10, pos[1] - 10, 20);
        if(bullets[0][2] >= 2) {
            // updateShots runs before the bullets are drawn, so on counter 2 they are placed
            // before their first draw.
            updateShots();
            for(int con = 0; con < bullets.length; con++) {
                switch(bullets[con][3]) {
                    case 0:
                        g.setClip(bullets[con][0], bullets[con][1] - 21, 7, 21);
                        // Bullet sprites switch between two 7-pixel frames with the parity of the
                        // walking animation frame.
                        g.drawImage(images[38], bullets[con][0] - (playerState[4] % 2) * 7, bullets[con][1] - 21, 20);
                        break;
                    case 1:
                        drawRotatedImage(g, 38, 
                            bullets[con][0], bullets[con][1] - 7, 
                            bullets[con][0], bullets[con][1] - (playerState[4] % 2) * 7 - 7, 21, 7, 0);
                        break;
                    case 2:
                        drawRotatedImage(g, 38, 
                            bullets[con][0], bullets[con][1] - 7, 
                            bullets[con][0], bullets[con][1] - (playerState[4] % 2) * 7 - 7, 21, 7, 2);
                        break;
                    case 3:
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
                    // The shockwave counter runs 1 to 6 and wraps at 7, which also ends the
                    // attack. drawShockwave gets the counter minus 2: counter 1 and the wrap tick
                    // (-1 and -2) draw nothing, and counters 2 to 6 draw rings 0 to 4.
                    cardStats[0][3][1]++;
                    if(cardStats[0][3][1] == 7) {
                        cardStats[0][3][1] = 0;
                        slotCounts[0][0] = 0;
                    }
                    drawShockwave(g, playerState[0] - 4, playerState[1] - 20, cardStats[0][3][1] - 2, 255, 255, 0);
                    break;
            }
        }
        if(slotCounts[2][0] == 1) {
            // One volley holds three arrows per level of Max Arrow Shots, or a single arrow when
            // that is 0. A new volley replaces the array, so arrows still in flight disappear.
            if(playerState[14] == 0) {
                projectiles = new int[1][4];
            }
            else {
                projectiles = new int[playerState[14] * 3][4];
            }
            for(int con = 0; con < projectiles.length; con++) {
                projectiles[con][2] = playerState[2];
                // 15 * projectiles.length / 3 evaluates as (15 * length) / 3, which is exactly 5 *
                // length. With 3 arrows facing down, the x offsets are 16, 6 and -4. Arrows sit 10
                // pixels apart on the axis across their direction of travel.
                int[] xMod = {15 * projectiles.length / 3 - con * 10 + 1, 0, 0, 
                    15 * projectiles.length / 3 - con * 10 - 2};
                int[] yMod = {0, 15 * projectiles.length / 3 - con * 10 - 12, 
                    15 * projectiles.length / 3 - con * 10 - 12, 0};
                projectiles[con][0] = playerState[0] + xMod[projectiles[con][2]];
                projectiles[con][1] = playerState[1] + yMod[projectiles[con][2]];
                projectiles[con][3] = 1;
            }
            // Clearing the pending flag makes the volley spawn only once.
            slotCounts[2][0] = 0;
        }
        // projectiles stays null until the first volley.
        if(projectiles != null) {
            for(int con = 0; con < projectiles.length; con++) {
                int reset = 0;
                if(projectiles[con][3] == 1) {
                    switch(projectiles[con][2]) {
                        case 0:
                            projectiles[con][1] += 16;
                            // Arrows move 16 pixels per tick. One that leaves the screen is marked
                            // inactive instead of being drawn. The limits differ per side: height
                            // + 16, width + 16, -32 and 0.
                            if(projectiles[con][1] > screenHeight + 16) {
                                reset = 1;
                            }
                            break;

                        case 1:
                            projectiles[con][0] += 16;
                            if(projectiles[con][0] > screenWidth + 16) {
                                reset = 1;
                            }
                            break;

                        case 2:
                            projectiles[con][0] -= 16;
                            if(projectiles[con][0] < -32) {
                                reset = 1;
                            }
                            break;

                        case 3:
                            projectiles[con][1] -= 16;
                            if(projectiles[con][1] < 0) {
                                reset = 1;
                            }
                            break;
                    }
                    if(reset != 1) {
                        switch(projectiles[con][2]) {
                            case 0:
                                g.setClip(projectiles[con][0], projectiles[con][1] - 16, 5, 16);
                                g.drawImage(images[39], projectiles[con][0], projectiles[con][1] - 16, 20);
                                break;
                            case 1:
                                drawRotatedImage(g, 39, 
                                    projectiles[con][0], projectiles[con][1] - 5, 
                                    projectiles[con][0], projectiles[con][1] - 5, 16, 5, 0);
                                break;
                            case 2:
                                drawRotatedImage(g, 39, 
                                    projectiles[con][0], projectiles[con][1] - 5, 
                                    projectiles[con][0], projectiles[con][1] - 5, 16, 5, 2);
                                break;
                            case 3:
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
        // The clip is reset to the whole screen because earlier sprite draws leave it narrowed to
        // one cell.
        g.setClip(0, 0, screenWidth, screenHeight);
        switch(swipeFrame) {
            case 0:
                // All rings share the centre (xCoord + 12, yCoord + 12). The 24, 72, 150 and 230
                // pixel circles are each shifted left and up by half their extra size. Each frame
                // draws one ring and the next larger one.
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
        // The weapon offset depends on orientation, and the sprite strip has one 22-pixel column
        // per orientation. pos is shared: the swipe hitboxes in updateCombat read it afterwards.
        pos[0] = playerState[0] + xMod[playerState[2]];
        pos[1] = playerState[1] + yMod[playerState[2]];
		g.setClip(pos[0], pos[1] - 22, 22, 22);
		g.drawImage(images[21], pos[0] - playerState[2] * 22, pos[1] - 22, 20);
    }
    
    public void updateShots() {
        // Counter value 2 is the first tick after the muzzle flash. On that tick the bullets are
        // placed next to the player instead of moved; every later tick moves them 16 pixels.
        if(bullets[0][2] != 2) {
            // clear is declared outside the loop and never reset. Once one bullet leaves the
            // screen, it and every later bullet in this pass get counter 0, and the shot attack
            // ends.
            int clear = 0;
            for(int con = 0; con < bullets.length; con++) {
                switch(bullets[con][3]) {
                    case 0:
                        bullets[con][1] += 16;
                        if(bullets[con][1] > screenHeight + 16) {
                            clear = 1;
                        }
                        break;
                    case 1:
                        bullets[con][0] += 16;
                        if(bullets[con][0] > screenWidth + 16) {
                            clear = 1;
                        }
                        break;
                    case 2:
                        bullets[con][0] -= 16;
                        if(bullets[con][0] < -16) {
                            clear = 1;
                        }
                        break;
                    case 3:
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
                case 0:
                    bullets[0][0] = playerState[0] + 8;
                    bullets[0][1] = playerState[1] + 23;
                    // Weapon slot 2 fires three bullets side by side, 32 pixels apart. bullets
                    // needs at least three rows whenever that slot is in use.
                    if(playerState[12] == 2) {
                        bullets[1][0] = playerState[0] - 24;
                        bullets[1][1] = playerState[1] + 23;
                        bullets[2][0] = playerState[0] + 40;
                        bullets[2][1] = playerState[1] + 23;
                    }
                    break;
                case 1:
                    bullets[0][0] = playerState[0] + 25;
                    bullets[0][1] = playerState[1] - 4;
                    if(playerState[12] == 2) {
                        bullets[1][0] = playerState[0] + 25;
                        bullets[1][1] = playerState[1] - 37;
                        bullets[2][0] = playerState[0] + 25;
                        bullets[2][1] = playerState[1] + 29;
                    }
                    break;
                case 2:
                    bullets[0][0] = playerState[0] - 25;
                    bullets[0][1] = playerState[1] - 3;
                    if(playerState[12] == 2) {
                        bullets[1][0] = playerState[0] - 25;
                        bullets[1][1] = playerState[1] - 36;
                        bullets[2][0] = playerState[0] - 25;
                        bullets[2][1] = playerState[1] + 30;
                    }
                    break;
                case 3:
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
                    // Only entities whose [4] is 1 take part in combat. damageEnemy sets [4] to 2
                    // for types 6 to 8 at 300 HP or below, which removes them from this loop.
                    if(entities[con][4] == 1) {
                        for(int con2 = 0; con2 < effects2.length; con2++) {
                            if(effects2[con2][3] == 1) {
                                int[] atkHitbox = new int[2];
                                int atkWidth = 0;
                                int atkHeight = 0;
                                // Orientation codes 1, 4, 6 and 7 match those in drawObjectSprite.
                                // Effect IDs without a case here keep a zero-size box at 0,0.
                                switch(effects2[con2][4]) {
                                    case 6:
                                            atkHitbox[0] = effects2[con2][0];
                                            atkHitbox[1] = effects2[con2][1] - 16;
                                            atkWidth = 6;
                                            atkHeight = 16;
                                    break;
                                    case 8:
                                            switch(effects2[con2][2]) {
                                                    case 1:
                                                            atkHitbox[0] = effects2[con2][0] + 6;
                                                            atkHitbox[1] = effects2[con2][1] - 22;
                                                            atkWidth = 22 - 10;
                                                            atkHeight = 22;
                                                    break;
                                                    case 4:
                                                            atkHitbox[0] = effects2[con2][0] + 4;
                                                            atkHitbox[1] = effects2[con2][1] - 22;
                                                            atkWidth = 22 - 10;
                                                            atkHeight = 22;
                                                    break;
                                                    case 6: case 7:
                                                            atkHitbox[0] = effects2[con2][0] + 1;
                                                            atkHitbox[1] = effects2[con2][1] - 22 + 8;
                                                            atkWidth = 22 - 2;
                                                            atkHeight = 22 - 13;
                                                    break;
                                            }
                                    break;
                                    case 10: case 11: case 12: case 20: case 21: case 22: case 30: case 31: case 32:
                                            atkHitbox[0] = effects2[con2][0] + 1;
                                            atkHitbox[1] = effects2[con2][1] - 4;
                                            atkWidth = 4;
                                            atkHeight = 4;
                                    break;
                                    case 70:
                                        switch(effects2[con2][2]) {
                                                case 1:
                                                        atkHitbox[0] = effects2[con2][0] + 6;
                                                        atkHitbox[1] = effects2[con2][1] - 22;
                                                        atkWidth = 22 - 10;
                                                        atkHeight = 22;
                                                break;
                                                case 4:
                                                        atkHitbox[0] = effects2[con2][0] + 4;
                                                        atkHitbox[1] = effects2[con2][1] - 22;
                                                        atkWidth = 22 - 10;
                                                        atkHeight = 22;
                                                break;
                                                case 6: case 7:
                                                        atkHitbox[0] = effects2[con2][0] + 1;
                                                        atkHitbox[1] = effects2[con2][1] - 22 + 8;
                                                        atkWidth = 22 - 2;
                                                        atkHeight = 22 - 13;
                                                break;
                                        }
                                    break;
                                    case 71:
                                        switch(effects2[con2][2]) {
                                                case 1: case 4:
                                                        atkHitbox[0] = effects2[con2][0] + 2;
                                                        atkHitbox[1] = effects2[con2][1] - 6;
                                                        atkWidth = 18 - 2;
                                                        atkHeight = 6 - 1;
                                                break;
                                                case 6: case 7:
                                                        atkHitbox[0] = effects2[con2][0] + 1;
                                                        atkHitbox[1] = effects2[con2][1] - 20;
                                                        atkWidth = 6 - 1;
                                                        atkHeight = 16;
                                                break;
                                        }
                                    break;
                                }
                                // The damage taken is costs2 of the entity in the outer loop,
                                // indexed by entity type 0 to 8. While Hurt Status stays 1, no
                                // further hit from effects or contact applies.
                                if(playerState[21] == 0) {
                                    if(overlaps(atkHitbox[0], atkHitbox[1], atkWidth, 
                                            atkHeight, playerState[0] + 3, playerState[1] - 17, 8, 16)) {
                                        playerState[15] -= costs2[entities[con][3]];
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
                                // && binds tighter than ||. Without a dash, every type except 5
                                // hurts on contact. Type 5 hurts only while [6] is 1 and its
                                // animation timer is 14 to 22. During a dash, only types 2 and 3
                                // hurt.
                                if((entities[con][3] != 5 || (entities[con][3] == 5 && entities[con][6] == 1 && entities[con][13] >= 14 && entities[con][13] <= 22)) && playerState[7] == 0 || 
                                        playerState[7] == 1 && (entities[con][3] == 2 || entities[con][3] == 3)) {
                                    playerState[15] -= costs2[entities[con][3]];
                                    playerState[21] = 1;
                                }
                                // Touching a boss trigger moves the player to Underwater and sets
                                // sceneIndex to 1. This only happens while the player is not hurt.
                                if(entities[con][2] == 1) {
                                    playerState[8] = 2;
                                    sceneIndex = 1;
                                }
                            }
                        }
                        // During a dash attack, each drop that reaches a mob box damages the mob.
                        // The drop is then moved 20 pixels below the screen so it cannot hit
                        // again.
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
                        // A Lucky Attack at stage 2 tests the bullets against this entity.
                        // damageEnemy resets timers[9] to 0 only for types 2 and 3.
                        if(timers[9] == 2) {
                            checkEnemyHits(con);
                        }
                        if(playerState[3] == 2) {
                            switch(attackMode[0]) {
                                case 0: 
                                    // Melee skips an entity while its [6] is 10 or more. Weapon
                                    // slot 3 damages every active entity under that limit without
                                    // any hitbox test.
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
                                            case 0:
                                                // pos holds the weapon position written by
                                                // drawWeapon, so this box follows the sprite drawn
                                                // there. drawShots also writes pos.
                                                atkHitbox[0] = pos[0] + 3;
                                                atkHitbox[1] = pos[1] - 12;
                                                atkWidth = 16;
                                                atkHeight = 7;
                                                break;
                                            case 1:
                                                atkHitbox[0] = pos[0] + 10;
                                                atkHitbox[1] = pos[1] - 19;
                                                atkWidth = 7;
                                                atkHeight = 16;
                                                break;
                                            case 2:
                                                atkHitbox[0] = pos[0] + 5;
                                                atkHitbox[1] = pos[1] - 19;
                                                atkWidth = 7;
                                                atkHeight = 16;
                                                break;
                                            case 3:
                                                atkHitbox[0] = pos[0] + 1;
                                                atkHitbox[1] = pos[1] - 17;
                                                atkWidth = 18;
                                                atkHeight = 7;
                                                break;
                                        }
                                        // [16] must be -1, and damageEnemy sets it to 0, so a
                                        // swipe hits an entity once while [16] is not -1. Type 5
                                        // has the same vulnerable window as for contact damage.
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
                                                case 0: case 3:
                                                    atkHitbox[0] = projectiles[con2][0] + 1;
                                                    atkHitbox[1] = projectiles[con2][1] - 16;
                                                    atkWidth = 3;
                                                    atkHeight = 16;
                                                    break;
                                                case 1: case 2:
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
                                                // A projectile that hits is deactivated, so it
                                                // damages only one entity.
                                                projectiles[con2][3] = 0;
                                            }
                                        }
                                    }
                                    break;
                            }
                            
                            

                        }

                    }
            }
            for(int con = 0; con < effects.length; con++) {
                    if(effects[con][3] == 1) {
                        int chestWidth = 0;
                        int chestHeight = 0; 
                        // Object IDs above 3 keep width and height 0.
                        if(effects[con][2] <= 2) {
                                chestWidth = 13;
                                chestHeight = 9;
                        }
                        else if(effects[con][2] == 3) {
                                chestWidth = 15;
                                chestHeight = 14;
                        }
                        if(overlaps(playerState[0] + 2, playerState[1] - 8, 10,
                                8, effects[con][0], effects[con][1] - chestHeight, chestWidth, chestHeight)) {
                            // Picking up a chest or orb sets Current Free Action to 11 plus its
                            // Object ID, so the result is 11 to 14.
                            flags[7] = (byte) (11 + effects[con][2]);
                            effects[con][3] = 0;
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
                    case 0: case 3:
                        bulletHitbox[0] = bullets[con][0] + 1;
                        bulletHitbox[1] = bullets[con][1] - 20;
                        bulletWidth = 5;
                        bulletHeight = 16;
                        break;
                    case 1: case 2:
                        bulletHitbox[0] = bullets[con][0] + 2;
                        bulletHitbox[1] = bullets[con][1] - 6;
                        bulletWidth = 16;
                        bulletHeight = 5;
                        break;
                }
                // Bullets are tested against mobTable boxes. Contact, swipes and arrows use
                // actorTable instead.
                if(overlaps(bulletHitbox[0], bulletHitbox[1], bulletWidth, 
                        bulletHeight, entities[arrayRef][0] + mobTable[entities[arrayRef][3]][0],
                                entities[arrayRef][1] - mobTable[entities[arrayRef][3]][1], mobTable[entities[arrayRef][3]][2],
                                mobTable[entities[arrayRef][3]][3])) {
                    damageEnemy(arrayRef);
                    // A hit ends the shot and moves the bullet 20 pixels below the screen, so
                    // later checks miss it.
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
            // Types 4, 6, 7 and 8 keep their [6] value, so this hit does not block the melee check
            // in updateCombat for them.
            entities[arrayRef][6] = 10;
        }
        if(entities[arrayRef][3] == 5) {
            // Resetting the animation timer moves type 5 out of its 14 to 22 vulnerable window.
            entities[arrayRef][13] = 0;
        }
        entities[arrayRef][16] = 0;
        if(playerState[7] == 0) {
            // Last Attack encodes mode * 4 + level, reading [12], [13] or [14] for modes 0, 1 and
            // 2. For example, ranged with Max Arrow Shots 1 gives 9. A dash records 11.
            entities[arrayRef][15] = attackMode[0] * 4 + playerState[12 + attackMode[0]];
        }
        else {
            entities[arrayRef][15] = 11;
        }
        switch(entities[arrayRef][3]) {
            case 0:
                // Damage is a table value times 10, taken from animFrames2 by attack mode and
                // level. Type 0 uses column [2], type 1 uses column [2] + 2, and types 4 to 8 use
                // columns 5 to 9. A table value of 3 removes 30 HP.
                entities[arrayRef][14] -= animFrames2[attackMode[0]][playerState[12 + 
                        attackMode[0]]][entities[arrayRef][2]] * 10;
                break;
            case 1:
                entities[arrayRef][14] -= animFrames2[attackMode[0]][playerState[12 + 
                        attackMode[0]]][(entities[arrayRef][2])  + 2] * 10;
                break;
            case 2: case 3:
                // Types 2 and 3 lose HP only from a Lucky Attack, by the Spirit + Strength Bonus.
                // That hit also consumes the attack.
                if(timers[9] == 2) {
                    entities[arrayRef][14] -= timers[8];
                    timers[9] = 0;
                }
                break;
            case 4: case 5: case 6: case 7: case 8:
                entities[arrayRef][14] -= animFrames2[attackMode[0]][playerState[12 + 
                        attackMode[0]]][(entities[arrayRef][3]) + 1] * 10;
                break;
        }
        // A dash attack subtracts the Terra Wand value on top of any damage above.
        if(timers[4] == 1) {
            entities[arrayRef][14] -= timers[7];
        }
        if(entities[arrayRef][14] <= 300 && (entities[arrayRef][3] == 6
            || entities[arrayRef][3] == 7 || entities[arrayRef][3] == 8)) {
            entities[arrayRef][4] = 2;
        }
        // HP is clamped at 0 so it never goes negative.
        if(entities[arrayRef][14] <= 0) {
            entities[arrayRef][14] = 0;
        }
    }
    
    /* Returns true if the two rectangles overlap or touch. */
    
    public boolean overlaps(int targetX, int targetY, int targetWidth, 
                            int targetHeight, int pX, int pY, int pWidth, int pHeight) {
        boolean overlaps = false;
        // Each axis passes when one span starts inside the other or exactly at its edge, with ends
        // included. For example, target x 0 width 10 and p x 10 width 5 pass, since 0 + 10 >= 10.
        // A zero width still counts as a single point.
        if(((targetX + targetWidth >= pX && targetX <= 
                pX) || (targetX <= pX + pWidth && targetX >= pX)) && 
                ((targetY + targetHeight >= pY && targetY <= pY) || 
                (targetY <= pY + pHeight && targetY >= pY))) {
            overlaps = true;
        }
        return overlaps;
    }
    
}

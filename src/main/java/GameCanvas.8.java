import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable 
{
    /**
     * Holds the current map as 8 by 8 cells of 16 px, indexed [y/16][x/16]. backTiles holds the
     * adjoining map read by isBlockedAt.
     */
    private byte[][] tiles = new byte[8][8];
    private byte[][] backTiles = new byte[8][8];
    /**
     * [2] is the scroll direction, and [3] and [4] are compared with codes for the current and
     * adjoining map. [7] and [8] record where tile 48 was hit, and [9] carries an event code.
     */
    private byte[] flags = new byte[11];
    private int[] scrollOffset = new int[2];//0:x,1:y
    /**
     * An entry of -1 suppresses the flags[9] event tied to it.
     */
    private byte[] itemCounts = new byte[19];
    private int[] playerState = new int[22];//0:x,1:y
    private int[] timers;
        // per entity: 0:x, 1:y, 3:type, 4:state, 5:direction, 11:animation timer, 14:timer, 16:effect frame
        private int[][] entities;
        private byte[][] animStates;
        /**
         * Rows are indexed by entity type; [0] and [1] are halved to find a sprite's centre.
         */
        private byte[][] spriteSizes;
        /**
         * Indexed by entity type. A released type 0 entity gets costs[0]*50 = 150 in its timer
         * [14].
         */
        private byte[] costs={3,6,1,3,12,8,30,40,60};
        private byte[] attackMode = new byte[2];
        private byte[][] effects=new byte[4][4];//0:x,1:y,2:frame,3:active
    private final int ekranGenişliği=this.getWidth();
    private final int ekranYüksekliği=this.getHeight();
    private Image[] images;
    boolean active;
    public void pickMove(int i)
    {
        int x=0;
        boolean cont=true;
        // Retries until canMoveTo reports true for the chosen direction. Only 1, 4, 6 and 7 can
        // come out; any other random value becomes 6.
        do{
          x++;
          if(x>500)
          {
             // give up after 500 tries
             entities[i][5]=-1;
             // After 500 failed draws the direction becomes -1, which canMoveTo never accepts. [9]
             // is computed with the integer division first: [0]=4 and [2]=2 give 16/4*2-1 = 7.
             // animStates[i][0] must not be 0.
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
    public boolean isBlockedAt(int x, int y, int x1, int y2, int screenX, int i,boolean turnk,int val)
    { 
        boolean important=false;

        // val decides whether the point lies on the current map or on the next one
        if (val<=screenX)
        {
            // tiles is 8 by 8 cells of 16 px, so a coordinate of exactly 128 would index cell 8;
            // it is pulled back to 127. Only one axis is adjusted, and y is checked first.
            if(y==128)
                y-=1;
            else if(x==128)
                x-=1;
            // Only cells 21 to 30, 45 and 46 make the result true. The later branches set flags
            // and never change the return value.
            if ((tiles[y/16][x/16]>=21&&tiles[y/16][x/16]<=30)||tiles[y/16][x/16]==46||tiles[y/16][x/16]==45)
                    important=true;
                else if(tiles[y/16][x/16]==48&&turnk)
                {
                    flags[7]=1;
                    if(itemCounts[0]!=-1)
                    {
                        flags[9]=1;
                    }
                    // With turnk, tile 48 stores the map it was found on in flags[7] (1 here, 2
                    // for backTiles) and its cell as row*10+column in flags[8]. Row 3, column 5
                    // gives 35, and the largest value, 77, fits in a byte.
                    flags[8]=(byte)(( y/16)*10+(x/16));
                }
                else if(  (tiles[y/16][x/16]==31||tiles[y/16][x/16]==32||tiles[y/16][x/16]==48||tiles[y/16][x/16]==53)&&!turnk&&entities[i][6]==1)
                {
                    animStates[i][3]=1;
                }
            // Runs whichever branch above matched, but only when flags[3] (flags[4] for backTiles)
            // is 19 and playerState[2] is 3.
            if(flags[3]==19&&playerState[2]==3)
            {
                if((tiles[y/16][x/16]==19||tiles[y/16][x/16]==9||tiles[y/16][x/16]==10)&&itemCounts[6]!=-1&&timers[6]==0)
                    flags[9]=7;
            }
        }
        else
        {
           if ((backTiles[y2/16][x1/16]>=21&&backTiles[y2/16][x1/16]<=30)||backTiles[y2/16][x1/16]==46||backTiles[y2/16][x1/16]==45)
                    important=true;
                else if(backTiles[y2/16][x1/16]==48 && turnk==true)
                {
                    flags[7]=2;
                    if(itemCounts[0]!=-1)
                    {
                        flags[9]=1;
                    }
                    flags[8]=(byte)(( y2/16)*10+(x1/16));
                }
                else if((backTiles[y2/16][x1/16]==31||backTiles[y2/16][x1/16]==32||backTiles[y2/16][x1/16]==48||backTiles[y2/16][x1/16]==53)&&!turnk&&entities[i][6]==1)
                {
                    animStates[i][3]=1;
                }
            if(flags[4]==19&&playerState[2]==3)
            {
                if((backTiles[y2/16][x1/16]==19||backTiles[y2/16][x1/16]==9||backTiles[y2/16][x1/16]==10)&&itemCounts[6]!=-1&&timers[6]==0)
                    flags[9]=7;
            }
        }
        return important;
    }
    
    public boolean isPathBlocked(int x, int y, boolean turnk,int i) 
    {
        boolean important=false;
        // Points must lie strictly inside the screen. A point on an edge or beyond is examined
        // only when turnk is true.
        if(  ((x>0&&x<ekranGenişliği)&&(y<ekranYüksekliği&&y>0))||turnk==true)
        {
            if(turnk==true)
            {
                // && binds tighter than ||. The result is true for a point at or past the right
                // edge when flags[3] is 10. It is also true at or above the top when flags[4] is
                // 20, 30 or 32, or 40 with no object of kind 7. Any other point on or past an edge
                // gives false.
                if((x>=ekranGenişliği&&flags[3]==10)||y<=0&&(flags[4]==20||flags[4]==30||(flags[4]==40&&!hasObjectOfKind(7))||flags[4]==32))
                    return true;
                else if(x<=0||x>=ekranGenişliği||y>=ekranYüksekliği||y<=0)
                    return false;
            }
        
        // flags[2] holds the scroll direction
        switch(flags[2])
        { 
            case 0:
                 // Cases 0 and 1 compare the coordinate shifted by the scroll offset with the
                 // screen size. Up to that size it is read from tiles; beyond it, backTiles is
                 // read after a full screen is also subtracted. Any other flags[2] value leaves
                 // the result false.
                 important=isBlockedAt(x,y-scrollOffset[1],x,y-(ekranYüksekliği+scrollOffset[1]),ekranYüksekliği,i,turnk,y-scrollOffset[1]);
                break;
            case 1:
                 important=isBlockedAt(x-scrollOffset[0],y,x-(scrollOffset[0]+ekranGenişliği),y,ekranGenişliği,i,turnk,x-scrollOffset[0]);
                break;
             case 2:
                // Cases 2 and 3 compare val with 0. A shifted coordinate at or below 0 is read
                // from tiles, wrapped in from the far edge; above 0 it is read from backTiles.
                // With width 128 and scrollOffset[0] 50, x 30 gives val -20 and reads tiles at
                // pixel 108, while x 70 gives val 20 and reads backTiles at pixel 20.
                important=isBlockedAt(ekranGenişliği-scrollOffset[0]+x,y,x-scrollOffset[0],y,0,i,turnk,x-scrollOffset[0]);
                break;
            case 3:
                important=isBlockedAt(x,ekranYüksekliği-(scrollOffset[1]-y),x,y-scrollOffset[1],0,i,turnk,y-scrollOffset[1]);
                 break;
        }
        
        return important;
        }
        else 
        {
            return false;
        }
    }
    public boolean canMoveTo(int x, int y, int i)
    {
        boolean important=false;
                
        // Each guard checks bounds for its own direction only and lets every other direction
        // through, so exactly one applies. x and y are the sprite centre (callers pass x+8, y-8),
        // so x+8 is the right edge and y-8 the top. A direction outside 0 to 7, such as the -1
        // from pickMove, passes every guard, matches no case and yields false.
        if((x-8+16<ekranGenişliği&&y+8-16>0)||entities[i][5]!=0)
        if((x-8+16<ekranGenişliği)||entities[i][5]!=1)
        if(((x-8+16<ekranGenişliği&&y+8<ekranYüksekliği)||entities[i][5]!=2))
        if(((x-8>0&&y+8-16>0)||entities[i][5]!=3))
        if(((x-8>0)||entities[i][5]!=4))
        if(((x-8>0&&y+8<ekranYüksekliği)||entities[i][5]!=5))
        if(((y+8<ekranYüksekliği)||entities[i][5]!=6))
        if(((y+8-16>0)||entities[i][5]!=7))
        {
        // Directions are 0 up-right, 1 right, 2 down-right, 3 up-left, 4 left, 5 down-left, 6 down
        // and 7 up, with y growing downward. A diagonal is true only when both axis neighbours and
        // the corner all report true.
        switch(entities[i][5])
        {
            case 0:
                if(isPathBlocked(x, y-16, false,i)&& isPathBlocked(x+16, y-16, false,i)&&isPathBlocked(x+16, y, false,i))
                    important=true;
                break;
            case 1:
                important=isPathBlocked(x+16, y, false,i);
                break;
            case 2:
               if(isPathBlocked(x, y+16, false,i)&&isPathBlocked(x+16, y+16, false,i)&&isPathBlocked(x+16, y, false,i))
                    important=true;
                break;
            case 3:
               if(isPathBlocked(x, y-16, false,i)&&isPathBlocked(x-16, y-16, false,i)&&isPathBlocked(x-16, y, false,i))
                    important=true;
                break;
            case 4:
                important=isPathBlocked(x-16, y, false,i);
                break;
            case 5:
                if(isPathBlocked(x, y+16, false,i)&&isPathBlocked(x-16, y+16, false,i)&&isPathBlocked(x-16, y, false,i))
                    important=true;
                break;
            case 6:
                important= isPathBlocked(x, y+16, false,i);
                break;
            case 7:
                important= isPathBlocked(x, y-16, false,i);
                break;
                }
        }
        return important;
    }
    
    public void updateChase(int i)
    {
        boolean turnk=false;
        // Chasing runs only while [6] is 0. A straight direction that canMoveTo rejects is
        // replaced through randomizeDirection.
        if(entities[i][6]==0)
        {
            // The +8 offsets cancel, so raw x values are compared. The branches run in order, and
            // the vertical differences have no lower bound. Once the horizontal gap is within 32
            // px, the first or second branch always matches, so directions 1 and 4 are reached
            // only when it is not.
            if(playerState[1]-entities[i][1]<=16*2&&Math.abs((playerState[0]+8)-(entities[i][0]+8))<=16*2)
            {
                entities[i][5]=6;
                if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    turnk=true;
            }
            else if(entities[i][1]-playerState[1]<=16*2&&Math.abs((playerState[0]+8)-(entities[i][0]+8))<=16*2)
            {
                entities[i][5]=7;
                if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    turnk=true;
            }
            else if(playerState[0]-entities[i][0]<=16*2&&Math.abs((playerState[1]-8)-(entities[i][1]-8))<=16*2)
            {
                entities[i][5]=1;
                if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    turnk=true;
            }
            else if(entities[i][0]-playerState[0]<=16*2&&Math.abs((playerState[1]-8)-(entities[i][1]-8))<=16*2)
            {
              entities[i][5]=4;
              if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                    turnk=true;
            }
            else 
            {
                updateMonsterAim(i);
            }
            if(turnk==true)
            {
                randomizeDirection(i);
            }
        }
    }
    public void updateMonsterAim( int i)
    {
        boolean turnk=false;
        // A straight move needs the other axis aligned within 5 px and the player 1 to 32 px away
        // on this axis. Diagonals need the entity about 16 px off on both axes (within 5 px) and
        // are set without a canMoveTo check. For example, an entity left of and above the player
        // gets 2, down-right.
        if(Math.abs(playerState[0]-entities[i][0])<=5&&playerState[1]-entities[i][1]<=16*2&&playerState[1]-entities[i][1] >0)
        {
            entities[i][5]=6;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                turnk=true;
        }
        else if(Math.abs(playerState[0]-entities[i][0])<=5&&entities[i][1]-playerState[1]<=16*2&&entities[i][1]-playerState[1]>0)
        {
            entities[i][5]=7;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                turnk=true;
        }
        else if(Math.abs(playerState[1]-entities[i][1])<=5&&entities[i][0]-playerState[0]<=16*2&&entities[i][0]-playerState[0]>0)
        {
            entities[i][5]=4;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                turnk=true;
        }
        else if(Math.abs(playerState[1]-entities[i][1])<=5&&playerState[0]-entities[i][0]<=16*2&&playerState[0]-entities[i][0]>0)
        {
            entities[i][5]=1;
            if(!canMoveTo(entities[i][0]+8,entities[i][1]-8, i))
                turnk=true;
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
        if(turnk==true)
        {
            randomizeDirection(i);
        }
    }
      public void drawEffects(Graphics g)
      {
          for(int i=0;i<effects.length;i++)
          {
              if(effects[i][3]==1)
              {
                // Frames 0 to 2 come from a strip of 13 px frames in images[16]; frame 2 draws the
                // strip 26 px left so the clip shows the third frame. Frame 3 uses the 16x16
                // images[15]. y is the bottom edge, and anchor 20 is TOP|LEFT.
                if(effects[i][2]<=2)
                {
                  loadImage(16);
                  g.setClip(effects[i][0],effects[i][1]-16,13,16);
                  g.drawImage(images[16],effects[i][0]-13*effects[i][2],effects[i][1]-16,20);
                }
                else if(effects[i][2]==3)
                {
                    loadImage(15);
                    g.setClip(effects[i][0],effects[i][1]-16,16,16);
                    g.drawImage(images[15],effects[i][0],effects[i][1]-16,20);
                }
              }
          }
      }

      public void drawEntities(Graphics g)
      {
          // The first pass draws type 5 explosions, so everything drawn in the second pass appears
          // over them. The visibility box extends 16 px past the left and bottom edges because x
          // is a sprite's left side and y its bottom.
          for(int i=0;i<entities.length;i++)
          {
              if(entities[i][0]>=-16&&entities[i][0]<=ekranGenişliği&&entities[i][1]>=0&&entities[i][1]<=ekranYüksekliği+16
               &&entities[i][3]==5&&entities[i][4]>=1)
              {
                drawExplosion(g,i);
              }
          }
          for(int i=0;i<entities.length;i++)
          {
            if(entities[i][0]>=-16&&entities[i][0]<=ekranGenişliği&&entities[i][1]>=0&&entities[i][1]<=ekranYüksekliği+16
             )
            {
              // Only entities with [4] at 1 or more are drawn here. Type 5 has no case, so it
              // appears only through the first pass.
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
                                        // Phase 1 of type 6 draws the ring on ticks 0 to 19 and
                                        // spawns on tick 14. At tick 20 the counter resets and [6]
                                        // moves to 2.
                                        if(entities[i][11]<=4*4+3)
                                        {
                                                drawRing(g,entities[i][0]+3,entities[i][1]-5,entities[i][11]%5,0,0,255,255);
                                        }
                                        if(entities[i][11]==14)
                                        {
                                            spawnObjectEffects(i,6,1);
                                        }
                                        entities[i][11]++;
                                        if(entities[i][11]==4*5)
                                        {
                                            entities[i][11]=0;
                                            entities[i][6]=2;
                                        }
                                        
                                        break;
                                    case 3:
                                        // Phase 3 of type 6 draws a ring on ticks 0 to 17 and
                                        // shockwave frames 0 to 4 on ticks 18 to 22. A second ring
                                        // follows on ticks 23 to 32, and at 33 the phase returns
                                        // to 2.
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
                                            // costs[0]*50 = 150.
                                            int z=0;
                                            do{
                                                if(entities[z][4]==0&&entities[z][12]==1&&entities[z][3]==0)
                                                {
                                                    entities[z][4]=2;
                                                    entities[z][2]=entities[0][2];
                                                    entities[z][14]=costs[entities[z][3]]*50;
                                                    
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
                                // From [4]=2 onward, [4] counts frames, and flags[9] becomes 10
                                // only on frame 20. Type 7 sets 14 on frame 15; type 8 sets 18 on
                                // every frame while [4] is 2 or more.
                                drawRotatedImage(g,26,(entities[i][0]+2),(entities[i][1]-13-1),entities[i][0],entities[i][1]-13-1,14*1+3,3*4+2,2);
                                entities[i][4]++;
                                if(entities[i][4]==20&&itemCounts[9]!=-1)
                                    flags[9]=4*2+2;
                            }
                            break;
                        case 7:
                            if(entities[i][4]==1)
                            {
                                switch(entities[i][6])
                                {
                                    case 1:
                                        // Type 7 phase 1 draws the ring to tick 17, spawns with 4
                                        // at tick 12 and returns to 2 at tick 18. Its phase 3 runs
                                        // ticks 0 to 14 with a spawn of 5 at tick 10.
                                        if(entities[i][11]<=4*4+1)
                                        {
                                                drawRing(g,entities[i][0]+5,entities[i][1]-7,entities[i][11]%6,1,0,255,255);
                                        }
                                        if(entities[i][11]==5*2+2)
                                        {
                                            spawnObjectEffects(i,entities[i][5],4);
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
                                            spawnObjectEffects(i,entities[i][5],5);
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
                                if(entities[i][4]==3*5&&itemCounts[13]!=-1)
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
                                            spawnObjectEffects(i,entities[i][5],5);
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
                                            // Uses the same release ticks as type 6, but the type
                                            // 4 entity keeps its own [2] and [14].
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
                                g.drawImage(images[28],entities[i][0],entities[i][1]-32,20);
                            }
                            if(entities[i][4]>=2&&itemCounts[17]!=-1)
                            {
                                flags[9]=4*4+2;
                            }
                            break;
                  }
                  // [16] is the effect frame, with -1 meaning none. It advances only while the
                  // timer [14] is positive.
                  if(entities[i][14]>0&&entities[i][16]>=0&&entities[i][14]>0)
                  {
                        switch(entities[i][15])
                          {
                              case 0:
                              case 2:
                              case 5:
                              case 11:
                                // Kinds 0, 2, 5 and 11 play five trail frames, 0 to 4. Afterward
                                // [15] stays 5 for kind 5, while the other kinds are cleared to
                                // -1.
                                drawTrail(g,i,entities[i][16]);
                                    entities[i][16]++;
                              if(entities[i][16]==5)
                                  {
                                      entities[i][16]=-1;
                                    if(entities[i][15]!=5)
                                      entities[i][15]=-1;
                                    // Here [6] is reset only when attackMode[0] is 0. The other
                                    // effect and death also reset it for 2.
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
                                    // Plays three 31 px frames of images[31], centred on the
                                    // sprite through spriteSizes. Frame f shifts the strip left by
                                    // f*31 so the 31x28 clip shows that frame. Kinds 4, 6 and 7
                                    // stay set afterward.
                                    g.setClip(entities[i][0]+spriteSizes[entities[i][3]][0]/2-15,entities[i][1]-spriteSizes[entities[i][3]][1]/2-15+1,31,28);
                                    g.drawImage(images[31],entities[i][0]+spriteSizes[entities[i][3]][0]/2-entities[i][16]*31-15,entities[i][1]-spriteSizes[entities[i][3]][1]/2-15+1,20);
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
                    // Death countdown: [14] drops below zero by one each frame, and z = -[14] is
                    // the tick, 1 on the first frame. Shockwave frames 0 to 3 run on ticks 1 to 4,
                    // and flag frames 0 to 3 on ticks 2 to 5.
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
                        // Tick 3 ends the entity: [4] becomes 0, so later frames skip its sprite
                        // while the countdown finishes. Types other than 2 and 3 drop an item when
                        // k is below 20, with kind k/5 from 0 to 3.
                        if(z==3)
                        {
                            if(entities[i][3]!=2&&entities[i][3]!=3)
                            {
                                int k=randomInt(100);
                                if(k<20)
                                {
                                    addParticle(entities[i][0],entities[i][1],k/5);
                                }
                            }
                            entities[i][4]=0;
                            entities[i][16]=-1;
                            if(attackMode[0]==0||attackMode[0]==2)
                                entities[i][6]=0;
                            if(entities[i][3]==6)
                            {
                                // These images are released once the entity is gone. Type 8's
                                // drawing reloads its image through loadImage before use.
                                images[26]=null;
                                images[30]=null;
                                if(itemCounts[10]!=-1)
                                    flags[9]=11;
                            }
                            else if(entities[i][3]==7)
                            {
                                images[27]=null;
                                if(itemCounts[14]!=-1)
                                    flags[9]=15;
                            }
                            else if(entities[i][3]==8)
                            {
                                images[28]=null;
                                if(itemCounts[18]!=-1)
                                    flags[9]=19;
                            }
                        }
                    }
                }
              }
          }
      }

}

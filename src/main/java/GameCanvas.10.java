import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
 private Image[] images;
 private byte[][] tiles = new byte[8][8];
 private byte[][] backTiles = new byte[8][8];
 private byte[] flags = new byte[11];
 private int[] scrollOffset = new int[2];
 private int[] playerState = new int[22];
 private int[] timers;
 private int[][] entities;
 private byte[][] animStates;
 private int[][][] arrowPositions;
 private byte[][] defaults;
 private byte[][] enemies;
 private byte[][] bosses;
 private int[][] effects2 = new int[27][6];
 private byte[][][] obstacles;
 private byte[] attackMode = new byte[2];
 private byte[][] effects = new byte[4][4];
 private final int screenWidth = getWidth();
 private final int screenHeight = getHeight();
 private byte[][] data;
 private String[] itemNames;
 private String[] abilityNames;
 private Image[] _imgBuf;
 private byte iconCount = 41;
 private byte difficulty = 1;
 private byte[] animFrames = new byte[2];
 private byte arrowFrame = 0;
 private byte direction = -1;
 private String[] descriptions;
 byte screenState;
 boolean active;

 public void updateSprite(int[] sprite, int step) {
     switch (sprite[2]) {
     case 0:
         if (flags[2] == 0 && sprite[1] >= 48 && flags[3] != 52) {
        	 // flags[5] is a one-shot request. When the sprite sits at this exact distance from
        	 // the edge, it is cleared and flags[6] hands the rest of the scroll to animateScroll.
        	 if(flags[5] == 1 && sprite[1]-scrollOffset[1] == screenHeight+16){
        	  flags[5] = 0;
          	  flags[6]  = 1;
          	  return;
        	 }

             // The step is clamped to the distance left so the offset lands exactly on
             // -screenHeight. Example: height 208, offset -206, step 4 leaves 2, so it moves by 2
             // to -208 and the completion test below fires.
             if (scrollOffset[1] + screenHeight >= playerState[8]) {
                 scrollOffset[1] -= playerState[8];
                 scrollObjectsVertically(-playerState[8], 0, 0);
             } else {
                 scrollOffset[1] -= (scrollOffset[1] + screenHeight);
                 scrollObjectsVertically(-(scrollOffset[1] + screenHeight), 0, 0);
             }
             if (playerState[7] == 1 && direction != 0) {
                 sprite[2] = 5;
             }
             // After a full screen, the incoming screen in backTiles becomes the current one. Its
             // flags move from slots 1 and 4 into slots 0 and 3, and the next map is preloaded
             // behind it. Map 52 is the end in this direction, so nothing further is loaded.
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
             if (playerState[7] == 1 && direction != 0) {
                 sprite[2] = 5;
             }
         }
         break;
     case 1:
         if (flags[2] == 1 && sprite[0] >= 32 && flags[3] != 10) {
             if(flags[5] == 1 && sprite[0]-scrollOffset[0] == screenWidth){
      	    	  flags[5] = 0;
      	    	  flags[6]  = 1;
      	    	  return;
             }
             if (scrollOffset[0] + screenWidth >= playerState[8]) {
                 scrollOffset[0] -= playerState[8];

                 scrollObjectsHorizontally(-playerState[8], -40, 1);
             } else {
                 scrollOffset[0] -= (scrollOffset[0] + screenWidth);
                 scrollObjectsHorizontally(-(scrollOffset[0] + screenWidth), -40, 1);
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
             // Walking right past the screen edge without scrolling ends the game.
             if (sprite[0] >= screenWidth) {
                 screenState = 23;
                 onGameOver();
                 animFrames[0] = 0;
             }
             if (playerState[7] == 1 && direction != 1) {
                 sprite[2] = 5;
             }
         }
         break;
     case 2:
         if (flags[2] == 2 && sprite[0] <= screenWidth - 48) {
             if(flags[5] == 1 && (screenWidth-sprite[0])+scrollOffset[0] == screenWidth+16){
      	    	  flags[5] = 0;
      	    	  flags[6]  = 1;
      	    	  return;
             }
             if (screenWidth - scrollOffset[0] >= playerState[8]) {
                 scrollOffset[0] += playerState[8];
                 scrollObjectsHorizontally(playerState[8], screenWidth, 2);
             } else {
                 scrollOffset[0] += screenWidth - scrollOffset[0];
                 scrollObjectsHorizontally(screenWidth - scrollOffset[0], screenWidth, 2);
             }
             // Moving the other way the roles are swapped: the current screen is saved into
             // backTiles with its flags, and the next map is loaded into tiles.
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
             if (playerState[7] == 1 && direction != 2) {
                 sprite[2] = 5;
             }
         }
         break;
     case 3:
         // The countdown runs only for values 2 to 9. When it reaches 1 it ends playerState[7]
         // mode, resets the timers and reloads the attack image for the current attackMode.
         if(timers[6] > 1 && timers[6] <= 9){
          timers[6]--;
          if(timers[6] == 1){
           playerState[7] = 0;
           timers[5] = 3;
           timers[3] = 0;
           playerState[2] = 3;
           _imgBuf[24] = null;
           _imgBuf[19] = null;
           loadImage(34+attackMode[0]);
          }
         }
       int limit = screenHeight-32;
       if (flags[2] == 3 && sprite[1] <= limit &&  flags[4] != 20 && flags[4] != 32 && flags[4] != 40 
        && !(flags[4] == 29 && hasObjectOfKind(6)) && !(flags[4] == 40 && hasObjectOfKind(7)) && playerState[7] == 0
       || (playerState[7] == 1 && flags[4] != 30)) {
              if(flags[5] == 1 && (screenHeight-sprite[1])+scrollOffset[1] == screenHeight){
         	          flags[5] = 0;
         	          flags[6]  = 1;
         	          return;
                 }
                 
                 // While playerState[7] is nonzero, the screen only scrolls when it is 1 and
                 // timers[6] is exactly 10.
                 if(playerState[7] != 0 && (playerState[7] != 1 || timers[6] != 10)) break;
                 if (screenHeight - scrollOffset[1] >= playerState[8]) {
                     scrollOffset[1] += step;
                     scrollObjectsVertically( step, screenHeight + 40, 3);
                 } else {
                     scrollOffset[1] += (screenHeight - scrollOffset[1]);
                     scrollObjectsVertically((screenHeight - scrollOffset[1]), screenHeight + 40, 3);
                 }
                 if (scrollOffset[1] == screenHeight) {
                 scrollOffset[1] = 0;
                	 for(int j = 0; j <8; j++){
                       System.arraycopy(tiles[j], 0, backTiles[j], 0, 8);
                     }
                            flags[1] = flags[0];
                            flags[4] = flags[3];

                     // Finishing a scroll onto map 20 or 32 drops timers[6] from 10. That blocks
                     // further scrolling at the check above and starts the countdown at the top of
                     // this case.
                     if(flags[4] == 20 || flags[4] == 32) timers[6]--;
                     // Maps 19 and 30 start a run counted in flags[10]. Each finished scroll adds
                     // one: at 3 image slots 7 to 10 are released, through 20 a random map from 53
                     // upward is loaded, and after that the difficulty picks the closing maps
                     // before the counter resets to 0.
                     if(flags[4] == 19 || flags[4] == 30)  flags[10] = 1;
                      if(flags[10] > 0){
                       flags[10]++;
                       if(flags[10] == 3){
                        _imgBuf[7] = null;
                        _imgBuf[8] = null;
                        _imgBuf[9] = null;
                        _imgBuf[10] = null;
                       }
                       if(flags[10] <= 20){
                       loadMapData((byte)(53+randomInt(4)),tiles,0,1);
                       break;
                       } 
                       if(difficulty == 2){
                        if(flags[10] == 21){
                         loadMapData((byte)57,tiles,0,0);
                        }
                        else if(flags[10] == 22){
                         loadMapData((byte)20,tiles,0,0);
                         flags[10] = 0;
                        }
                       }
                       else if(difficulty == 3){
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
     // In playerState[7] mode the held direction also moves the sprite, 2 pixels a frame
     // vertically and 4 horizontally, within fixed bounds.
     if (playerState[7] == 1 && direction >=0) {
         switch (direction) {
         case 0:
             if (sprite[1] <= screenHeight + 6) {
                 sprite[1] += 2;
             }
             break;
         case 1:
             if (sprite[0] <= screenWidth - 36) {
                 sprite[0] += 4;
             }
             break;
         case 2:
             if (sprite[0] >= 2) {
                 sprite[0] -= 4;
             }
             break;
         case 3:
             if (sprite[1] >= 40) {
                 sprite[1] -= 2;
             }
             break;
         }
     }
     // Reaching the top edge ends the game in normal mode. In playerState[7] mode only going above
     // 0 switches to state 31.
     if (sprite[1] <= 0 && playerState[7] == 0) {
         screenState = 23;
         onGameOver();
         animFrames[0] = 0;
     } else if (sprite[1] < 0 && playerState[7] == 1) {
      screenState = 31;
     }
 }
 public boolean hasObjectOfKind(int kind) {
     // Every entry is checked; a kind counts only while entities[i][4] is 1.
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
         // A 16-pixel margin counts objects that are only partly on screen.
         if (entities[i][0] <= screenWidth && entities[i][0] >= -16 && entities[i][1] >= 0 && entities[i][1] <= screenHeight + 16 && entities[i][4] == 1) {
             found = true;
         }
     }
     return found;
 }
 public void drawFrame(Graphics g, int x, int y, int w, int h) {
  // Screen 25 gets a dark filled box instead of the tiled background. The 7 by 7 tiles at 19-pixel
  // steps cover 133 pixels from the origin.
  if(screenState != 25)
  for(int j = 0; j < 7; j++){
   for(int i = 0; i < 7; i++){
     g.drawImage(_imgBuf[3], j*19, i*19, 20);
   }
  }
     g.setColor(33, 40, 132);
     g.drawRect(x, y, w, h);
     g.setColor(82, 130, 198);
     g.drawRect(x + 1, y + 1, w - 2, h - 2);
  if(screenState == 25){
   g.setColor(8, 20, 49);
   // drawRect draws w+1 pixels wide. Filling from x+2 for w-3 covers x+2 through x+w-2, exactly
   // inside the inner outline.
   g.fillRect(x+2, y+2, w-3, h-3);
  }
     g.drawImage(_imgBuf[4], x, y, 20);
     g.drawImage(_imgBuf[4], x + w - 5, y, 20);
     g.drawImage(_imgBuf[4], x, y + h - 8, 20);
     g.drawImage(_imgBuf[4], x + w - 5, y + h - 8, 20);
 }
 private void drawRotatedImage(Graphics g, int index, int x1, int y1, int x2, int y2, int w, int h, int rotation) {
     // Drawing at x2,y2 under a clip at x1,y1 shows only a w by h window. The clip is left set for
     // later draws.
     g.setClip(x1, y1, w, h);
     DirectGraphics dg = DirectUtils.getDirectGraphics(g);
     int filter = 0;
     // Rotations 0, 1 and 2 map to the DirectGraphics 90, 180 and 270 degree rotations, and 4 maps
     // to FLIP_HORIZONTAL (8192). Any other value draws untransformed.
     if (rotation <= 2) {
         filter = 90 * (rotation + 1);
     } else if (rotation == 4) {
         filter = 8192;
     }
     dg.drawImage(_imgBuf[index], x2, y2, 20, filter);
 }
 public void scrollObjectsHorizontally(int step, int limit, int direction) {
     for (int i = 0; i < entities.length; i++) {
         if (entities[i][12] == 1) {
             entities[i][0] += step;
             entities[i][7] += step;
             // An object leaving past limit in the scroll direction is deactivated and stops
             // following the scroll. Going left this only happens when entities[i][6] is 0.
             if (entities[i][0] > limit && direction == 2 || entities[i][0] < limit && direction == 1 && entities[i][6] == 0){
              entities[i][4] = 0;
              entities[i][12] = 0;
              }
         }
         // Arrow positions of kind 4 shift even when the owner no longer follows the scroll. The
         // vertical version shifts them only for objects that do.
         if (entities[i][3] == 4 && animStates[i][4] == 1) {
             for (int j = 0; j < 3; j++) {
                 arrowPositions[i][j][0] += step;
             }
         }
     }
     // effects2 entries follow the scroll but are never deactivated here.
     for (int i = 0; i < effects2.length; i++) {
         if(effects2[i][3]==1)
          effects2[i][0] += step;
     }
     for (int i = 0; i < effects.length; i++) {
      if(effects[i][3]==1){
         effects[i][0] += step;
         if (effects[i][0] > limit && direction == 2 || effects[i][0] < limit && direction == 1)
         effects[i][3] = 0;
        }
     }
 }
 public void scrollObjectsVertically(int step, int limit, int direction) {
     for (int i = 0; i < entities.length; i++) {
         if (entities[i][12] == 1) {
          // Kinds 2 and 3 move one pixel per call whatever the step, so they drift against the
          // scroll instead of staying fixed to the map.
          if (entities[i][3] == 2 || entities[i][3] == 3) {
             entities[i][1] ++;
             entities[i][8] ++;
          }
          else{
           entities[i][1] += step;
           entities[i][8] += step;
          }
             if (entities[i][1] > limit && direction == 3 || entities[i][1] < limit && direction == 0){
              entities[i][4] = 0;
              entities[i][12] = 0;
              }
             if (entities[i][3] == 4 && animStates[i][4] == 1) {
                 for (int j = 0; j < 3; j++) {
                     arrowPositions[i][j][1] += step;
                 }
             }
         }
     }
     for (int i = 0; i < effects2.length; i++) {
         if(effects2[i][3]==1)
          effects2[i][1] += step;
     }
     for (int i = 0; i < effects.length; i++) {
      if(effects[i][3]==1){
         effects[i][1] += step;
         if (effects[i][1] > limit && direction == 3 || effects[i][1] < limit && direction == 0) effects[i][3] = 0;
        }
     }
 }
 public void animateScroll() {
     // This moves a fixed 4 pixels a frame and shifts the player by the same amount, so the player
     // keeps its place on the map. It finishes by switching flags[2] to the direction stored in
     // flags[1] or flags[0].
     if (flags[6] == 1) {
         switch (flags[2]) {
         case 0:
             if (scrollOffset[1] + screenHeight >= 4) {
                 scrollOffset[1] -= 4;
                 playerState[1] -= 4;
             } else {
                 scrollOffset[1] -= (scrollOffset[1] + screenHeight);
                 playerState[1] -= (scrollOffset[1] + screenHeight);
             }
             scrollObjectsVertically(-4, 0, 0);
             if (scrollOffset[1] == -screenHeight) {
                 flags[6] = 0;
                 flags[2] = flags[1];
                 scrollOffset[1] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == 1){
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
         case 1:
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
                 if(flags[2] == 3){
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
         case 2:
             if (screenWidth - scrollOffset[0] >= 4) {
                 scrollOffset[0] += 4;
                 playerState[0] += 4;
             } else {
                 scrollOffset[0] += screenWidth - scrollOffset[0];
                 playerState[0] += screenWidth - scrollOffset[0];
             }
             scrollObjectsHorizontally(4, screenWidth, 2);
             if (scrollOffset[0] == screenWidth) {
                 flags[6] = 0;
                 flags[2] = flags[0];
                 scrollOffset[0] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == 0){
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
         case 3:
             if (screenHeight - scrollOffset[1] >= 4) {
                 scrollOffset[1] += 4;
                 playerState[1] += 4;
             } else {
                 scrollOffset[1] += screenHeight - scrollOffset[1];
                 playerState[1] += screenHeight - scrollOffset[1];
             }
             scrollObjectsVertically(4, screenHeight + 40, 3);
             if (scrollOffset[1] == screenHeight) {
                 flags[6] = 0;
                 flags[2] = flags[0];
                 scrollOffset[1] = 0;
                 playerState[3] = 0;
                 playerState[4] = 0;
                 if(flags[2] == 1){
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
       DataInputStream uke = null;
       try{
        InputStream score = getClass().getResourceAsStream("/attribute.bin");
        uke = new DataInputStream(score);
        StringBuffer sb = new StringBuffer();
        for(int i = 0 ; i < descriptions.length; i++){
         sb.delete(0, sb.length());
         for(char ch = uke.readChar(); ch != '$'; ch = uke.readChar()){
          sb.append(ch);
         }
         descriptions[i]= sb.toString();
        }
        for(int i = 0 ; i < itemNames.length; i++){
         sb.delete(0, sb.length());
         for(char ch = uke.readChar(); ch != '$'; ch = uke.readChar()){
          sb.append(ch);
         }
         itemNames[i]=sb.toString();
       }
       for(int i = 0 ; i < abilityNames.length; i++){
         sb.delete(0, sb.length());
         for(char ch = uke.readChar(); ch != '$'; ch = uke.readChar()){
          sb.append(ch);
         }
         abilityNames[i]=sb.toString();
       }

        for(int i = 0; i < data.length; i++)
          for(int j = 0; j < data[i].length; j++){
           this.data[i][j] = uke.readByte();
        }
        for(int i = 0; i < defaults.length; i++)
          for(int j = 0; j < defaults[i].length; j++){
           this.defaults[i][j] = uke.readByte();
        }
        for(int i = 0; i < enemies.length; i++)
          for(int j = 0; j < enemies[i].length; j++){
           this.enemies[i][j] = uke.readByte();
        }
        for(int i = 0; i < bosses.length; i++)
          for(int j = 0; j < bosses[i].length; j++){
           this.bosses[i][j] = uke.readByte();
        }
        for(int i = 0; i < obstacles.length; i++)
          for(int j = 0; j < obstacles[i].length; j++)
           for(int k = 0; k < obstacles[i][j].length; k++){
            this.obstacles[i][j][k] = uke.readByte();
        }
       }catch(IOException ioe){
        ioe.printStackTrace();
       }
     }
    private void drawFillRoundedBox(Graphics g, int x, int y, int w, int h, int col, int c){
     DirectGraphics dg = DirectUtils.getDirectGraphics(g);
     int cX = c;
     int cY = c;
     // The clip is reset first because drawRotatedImage leaves its own clip set. setARGBColor
     // allows the box to be translucent.
     g.setClip(0,0,screenWidth, screenHeight);
     dg.setARGBColor(col);
     g.fillRoundRect(x, y, w, h, cX, cY);
    }
    private void drawArrow(Graphics g, int x, int y, int type, int color){
     DirectGraphics dg = DirectUtils.getDirectGraphics(g);
     g.setClip(0,0,screenWidth, screenHeight);
     // Types 0 and 1 are 4 by 5 triangles pointing up and down; type 2 is 4 by 8 pointing right.
     // Other types draw nothing but still advance arrowFrame, which cycles 0, 1, 2.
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
       try{
           // Images are cached per slot, so a slot has to be nulled before it is read again. Any
           // exception leaves the slot null.
           if(_imgBuf[index] != null) return;
        InputStream in = getClass().getResourceAsStream("data2.bin");
        byte count = this.iconCount;
        DataInputStream stream = new DataInputStream(in);
        // The file opens with a table of big-endian shorts, one per image. Entry index is the
        // start of that image and entry index+1 is its end, so the length is their difference.
        stream.skip(index * 2);
        short start = stream.readShort();
        byte[] bytes = new byte[stream.readShort() - start];
        // After reading two shorts the stream sits at byte index*2+4, and this skip moves it to
        // count*2+2. With iconCount 41 that is byte 84, just past a 42-entry table, so offsets
        // count from the start of the image data.
        stream.skip((count - index - 1) * 2);
        stream.skip(start);
        for(int i = 0; i < bytes.length; i++) bytes[i] = stream.readByte();
        _imgBuf[index] = Image.createImage(bytes, 0, bytes.length);
        return;
       }catch(Exception e){} 
    }
}

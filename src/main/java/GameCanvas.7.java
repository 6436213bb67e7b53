import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

   private byte[] flags = new byte[11];

   private int[] scrollOffset = new int[2]; /*scrollOffset[0] = x-coordinate, scrollOffset[1] = y-coordinate*/

   private byte[] itemCounts = new byte[19];

   /* playerState[0] = x, playerState[1] = y,
    * playerState[10], playerState[11] = player's x and y when an enemy starts charging */
   private int[] playerState = new int[22];

   private int[] timers;

   /* entities[n][0] = x, [1] = y, [3] = kind, [4] = 1 if active,
    * [5] = direction, [6] = current action, [9] = movement tick */
   private int[][] entities;

   private byte phase;

   private byte[][] enemyInfo;

   private byte[][] animStates;

   private int[][][] arrowPositions;

   private byte[][] spriteSizes;

   private int[][] bullets;

   private final int screenWidth = getWidth();

   private final int screenHeight = getHeight();

   private Image[] images;

   boolean active;

	public void updateEnemies() {
	   for(int e=0; e<entities.length; e++) {
		if (entities[e][4]==1) {
			   if(entities[e][6]>=10&&((entities[e][15]>=4&&entities[e][15]<=7)||entities[e][15]==3)){ // wobble sideways until the glide ends
				   entities[e][6]++;
				   // After the increment, odd actions move x by -1 and even ones by +1; both glide
				   // lengths are even, so x ends where the wobble began.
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
		  // Each check writes the itemCounts index plus one into flags[9]; when several match in
		  // one frame the last write wins.
		  if(entities[e][3]==1&&itemCounts[1]!=-1&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16&&entities[e][1]>=16&&entities[e][1]<=screenHeight)
		  	{flags[9]=2;}
                  if(entities[e][3]==5&&itemCounts[2]!=-1&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16&&entities[e][1]>=16&&entities[e][1]<=screenHeight)
		  	{flags[9]=3;}
                  if(entities[e][3]==1&&itemCounts[3]!=-1&&entities[e][2]==1&&entities[e][0]>=0&&entities[e][0]<=screenWidth-16&&entities[e][1]>=16&&entities[e][1]<=screenHeight)
		  	{flags[9]=4;}
 			// Direction codes follow moveByDirection and point from the entity to the player:
 			// diagonals need an exact 48 px offset on both axes, straight shots 10 px alignment
 			// and at least 48 px distance.
 			if(entities[e][3] ==1){//getYourDirection
	 		      if(entities[e][0]==playerState[0]-48&&entities[e][1]==playerState[1]+48){
				 spawnObjectEffects(e,0,3);
		  	      } else if (entities[e][0]<=playerState[0]-48&&Math.abs(entities[e][1]-playerState[1])<=10){
			         spawnObjectEffects(e,1,3);
		  	      } else if (entities[e][0]==playerState[0]-48&&entities[e][1]==playerState[1]-48){
			         spawnObjectEffects(e,2,3);
		  	      } else if (Math.abs(entities[e][0]-playerState[0])<=10&&entities[e][1]<=playerState[1]-48){
			         spawnObjectEffects(e,6,3);
		  	      } else if (entities[e][0]==playerState[0]+48&&entities[e][1]==playerState[1]-48){
	                         spawnObjectEffects(e,5,3);
		       	      } else if (entities[e][0]>=playerState[0]+48&&Math.abs(entities[e][1]-playerState[1])<=10){
	   	    		 spawnObjectEffects(e,4,3);
		  	      } else if (entities[e][0]==playerState[0]+48&&entities[e][1]==playerState[1]+48){
	                         spawnObjectEffects(e,3,3);
	  	              } else if (Math.abs(entities[e][0]-playerState[0])<=10&&entities[e][1]>=playerState[1]+48){
	  		  	 spawnObjectEffects(e,7,3);
	  		      }
	   		    }
		       }

		// Kinds 0 and 1, and kind 5 while its action is 0, take the tile-walking branch below; the
		// rest are handled by kind.
		if(entities[e][3]!=0&&entities[e][3]!=1&&(entities[e][3]!=5||entities[e][6]!=0)) {
	         if(entities[e][3]==2||entities[e][3]==3) {
		    if(entities[e][0]<timers[0]) {
	                  entities[e][0]+=enemyInfo[entities[e][3]][0];
	                } else if(entities[e][0]>timers[0]) {
	                  entities[e][0]-=enemyInfo[entities[e][3]][0];
	                }
	                 entities[e][1]++;
                        // Fires straight down (direction 6) only below y 20 and more than 40 px
                        // above timers[1]; kind 3 always, kind 2 only on a roll of 30 or less with
                        // its centre within 10 px of timers[0]+18.
                        if(entities[e][1]>20&&entities[e][10]==0&&entities[e][1]<timers[1]-40&&(entities[e][3]==3||(randomInt(100)<=30&&entities[e][3]==2&&Math.abs(entities[e][0]+spriteSizes[entities[e][3]][0]/2-(timers[0]+18))<=10)))
                        {spawnObjectEffects(e,6,-1);entities[e][10]=1;}
			if(Math.abs(timers[0]+18-(entities[e][0]+spriteSizes[entities[e][3]][0]/2))<=spriteSizes[entities[e][3]][0]/2&&timers[1]-40>=entities[e][1]&&entities[e][1]>=21&&entities[e][14]>0) {
			 // Created once; an existing array is kept.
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
		   		   if (itemCounts[8]==-1) {
						// Only states 0 and 2 advance here; state 2 is a 15-tick pause counted in
						// [11].
						switch(entities[e][6]){
							case 0:
							boolean isAnyEnemyOnScreen=false;
							for(int o=0; o<entities.length; o++) {
		 			   	   	if(entities[o][4]==1 && entities[o][3]==0 && entities[o][0]<screenWidth && entities[o][0]>-16 && entities[o][1]<screenHeight+16 && entities[o][1]>0)
								{isAnyEnemyOnScreen=true;break;}
							}
		 					if(entities[e][9]==0){
							   // State 3 needs no kind-0 enemy in view, no horizontal scroll and
							   // the player at most screenWidth-32.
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
							      // 1 or 4: right or left only.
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
		            	        if(entities[e][0]>=1*16+12&&itemCounts[8]!=-1){flags[9]=9;}
				}
				else if(entities[e][3]==7) {
					if(entities[e][1]>=10&&itemCounts[12]!=-1) {
			                   flags[9]=13;
	                                }
	                                switch(entities[e][6]){
					case 0:
						if (entities[e][9]==0) {
		 					if(Math.abs(entities[e][0]-playerState[0])<=15|| Math.abs(entities[e][1]-playerState[1])<=17) {
					   		// phase is one field shared by every kind-7 entity, so triggers give
					   		// states 1, 1, 1, 3 and repeat.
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
				    if(itemCounts[16]!=-1&&entities[e][1]<=screenHeight) {flags[9]=17;}
				    switch(entities[e][6]){
	                      			case 0:
						boolean isAnyEnemyOnScreen=false;
							for(int n=0; n<entities.length; n++) {
		 			   	   	if(entities[n][4]==1 && entities[n][3]==4 && entities[n][0]<screenWidth && entities[n][0]>-16 && entities[n][1]<screenHeight+16 && entities[n][1]>0)
								{isAnyEnemyOnScreen=true;break;}
							}
		 					if(entities[e][9]==0){
								// Vertical counterpart of kind 6: watches kind-4 enemies and the
								// vertical scroll.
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
 					// && binds tighter than ||: at speed 2 the entity moves only on odd ticks, at
 					// speed 1 on every tick, and at any other speed never here.
 					if(entities[e][9]%(enemyInfo[entities[e][3]][1])!=0&&enemyInfo[entities[e][3]][1]==2 || enemyInfo[entities[e][3]][1]==1) {
	 					moveByDirection(enemyInfo[entities[e][3]][0],enemyInfo[entities[e][3]][1],e);
	 				}
					entities[e][9]++;
	                        // One tile takes 16/step*speed ticks, e.g. step 4 at speed 1 is 4
	                        // ticks of 4 px; the step must divide 16 and not be zero.
	                        if(entities[e][9]==16/(enemyInfo[entities[e][3]][0])*enemyInfo[entities[e][3]][1]) {
	                           	entities[e][9]=0;
					}
				// Kind 5 leaves action 0 once within 5 px of the player on both axes.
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

		// Probe the centre of the 16 px sprite, whose y is its bottom edge as the edge tests below
		// assume; also turn once 3 tiles (48 px) from the origin in [7] and [8].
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
					// Gave up after 500 tries: no direction, and the tick set one below the period
					// so the next moveByDirection call wraps it to 0.
					entities[e][9] = 16 / (animStates[e][0])
							* animStates[e][2] - 1;
					break;
				} else {
					// Only 1, 4, 6 and 7 are kept; every other value becomes 6, so down has the
					// most chances.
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

	public void updateState(int f, int g) {
		// Direction before this tick, compared at the end to detect a turn.
		entities[g][11] = entities[g][5];
		switch (entities[g][6]) {
		case 0:
			if (entities[g][9] == 0) {
				moveRandomly(g);
			}

			//start a charge if lined up with the player

				if (entities[g][0]==playerState[0]&&entities[g][1]>=16&&entities[g][1]<=screenWidth) {
					// Snap to the tile row by integer division, e.g. 37 becomes 32.
					entities[g][1]=entities[g][1]/16*16;
					if (entities[g][1]>playerState[1]) {
						//because player is above enemy, now enemy looks up
						entities[g][5]=7;

					} else {
						entities[g][5]=6; // down

					}
					if (canMoveTo(entities[g][0]+8,entities[g][1]-8, g)) {
						// Keep the player's y at charge start; state 1 stops the charge exactly 80
						// px (5 tiles) away from it, or at the screen edge.
						entities[g][6]=3;playerState[11]=playerState[1];
					} else {
						pickMove(g);
					}

				}
				else if (entities[g][1]==playerState[1]&&entities[g][0]>=0&&entities[g][0]<=screenWidth-16) {
					entities[g][0]=entities[g][0]/16*16;
					if (entities[g][0]>playerState[0]) {

						entities[g][5]=4;
					} else {
						entities[g][5]=1;
					}
					if (canMoveTo(entities[g][0]+8,entities[g][1]-8, g)) {
						entities[g][6]=3;playerState[10]=playerState[0];
					} else {
						pickMove(g);
					}

				}
			if (entities[g][6]==0){
			moveByDirection(animStates[g][0], animStates[g][2], g);}
			break;

		case 1:
			if (entities[g][9] == 0) {
				// Blocked mid-charge: with animStates[g][3] set the entity crashes (state 4),
				// otherwise it walks again at step 1 and picks a new move.
				if (!canMoveTo(entities[g][0] + 8, entities[g][1] - 8, g)) {
					if (animStates[g][3]==1) {
						entities[g][6]=4;
					} else { entities[g][6]=0;
					animStates[g][0]=1; pickMove(g);}
				} else {
					switch(entities[g][5]){
					case 1:
						// When the limit is reached the entity reverses and falls back to walking
						// at step 1; every case breaks on its own.
						if (entities[g][0]-playerState[10]!=16*5 && entities[g][0]+16 < screenWidth) break; else {
							entities[g][5]=4;
							entities[g][6]=0;

							animStates[g][0]=1; break;
						}
					case 4:
						if (entities[g][0]-playerState[10]!=-16*5 && entities[g][0] > 0) break; else {
							entities[g][5]=1;
							entities[g][6]=0;

							animStates[g][0]=1; break;
						}
					case 6:
						if (entities[g][1]-playerState[11]!=16*5 && entities[g][1]<screenHeight) break; else {
							entities[g][5]=7;
							entities[g][6]=0;

							animStates[g][0]=1; break;
						}
					case 7:
						if (entities[g][1]-playerState[11]!=-16*5 && entities[g][1]-16 > 0) break; else {
							entities[g][5]=6;
							entities[g][6]=0;

							animStates[g][0]=1; break;
						}
					}
				}
			}
				if (entities[g][6]==1) {moveByDirection(animStates[g][0], animStates[g][2], g);}
			break;

		case 2:
			animStates[g][1]++;
			if (animStates[g][1]==4){
				animStates[g][1]=0;
				entities[g][6]=0;
			}
			break;
		case 3:
			animStates[g][1]++;
			// Wind-up ends after 16 ticks and the charge starts at step 4 from tick 0.
			if (animStates[g][1]==16) {
				animStates[g][1]=0;
				entities[g][6]=1;
				animStates[g][0]=4;
				entities[g][9]=0;
			}
			// shake sideways to the charge direction
			switch(entities[g][5]){
		                case 1:case 4: if (animStates[g][1]%2==1){entities[g][1]++;}else{entities[g][1]--;} break;
				case 6:case 7: if (animStates[g][1]%2==1){entities[g][0]++;}else{entities[g][0]--;} break;
			} break;
		case 4:
			animStates[g][1]++;
			// shake the screen and everything on it
			if (animStates[g][1]<=8)
			if (flags[2] == 0
				|| flags[2] == 3) {
				if (animStates[g][1]%2==1) {
					scrollOffset[0]++;
					shiftEntities(1, 0, 7);
				} else {
					scrollOffset[0]--;
					shiftEntities(-1, 0, 7);
				}
			} else if (flags[2] == 1
					|| flags[2] == 2) {
				if (animStates[g][1]%2==1) {
					scrollOffset[1]++;

					shiftEntities(1, 1, 8);

				} else {
					scrollOffset[1]--;

					shiftEntities(-1, 1, 8);

				}
			}
			// Recoil away from the charge: 6 px on ticks 1 and 2, then 1 px on ticks 3, 4, 6 and
			// 7, so 6+6+1+1+1+1 = 16, one tile back.
			switch (entities[g][5]) {
			case 1:
				if (animStates[g][1]<=2)
				entities[g][0] -= 16-10;
				else if (animStates[g][1]==3||animStates[g][1]==4) {entities[g][0]--;}
				else if (animStates[g][1]==6||animStates[g][1]==7) {entities[g][0]--;}

				break;
			case 4:
				if (animStates[g][1]<=2)
			entities[g][0] += 16-10;
			else if (animStates[g][1]==3||animStates[g][1]==4) {entities[g][0]++;}
			else if (animStates[g][1]==6||animStates[g][1]==7) {entities[g][0]++;}

				break;
			case 6:
				if (animStates[g][1]<=2)
				entities[g][1] -= 16-10;
			else if (animStates[g][1]==3||animStates[g][1]==4) {entities[g][1]--;}
			else if (animStates[g][1]==6||animStates[g][1]==7) {entities[g][1]--;}
				break;
			case 7:

				if (animStates[g][1]<=2)
					entities[g][1] += 16-10;
			else if (animStates[g][1]==3||animStates[g][1]==4) {entities[g][1]++;}
			else if (animStates[g][1]==6||animStates[g][1]==7) {entities[g][1]++;}
				break;
			}
			if (animStates[g][1] == 8) {
				entities[g][6] = 5;
				animStates[g][4] = 1;
				animStates[g][1]=0;
			}
			break;
		case 5:
			// rotate the three hitbox points around the entity
			if (animStates[g][1]%6==0) {
				setHitbox(g,1,11,6,-10,-10,-18);
			} else if (animStates[g][1]%6==1) {
				setHitbox(g,6,11,1,-8,-16,-16);
			} else if (animStates[g][1]%6==2) {
				setHitbox(g,11,6,1,-10,-18,10);
			} else if (animStates[g][1]%6==3) {
				setHitbox(g,11,1,6,-16,-16,-8);
			} else if (animStates[g][1]%6==4) {
				setHitbox(g,6,1,11,-18,-10,-10);
			} else if (animStates[g][1]%6==5) {
				setHitbox(g,1,6,11,-16,-8,-16);
			}
			animStates[g][1]++;
			if (animStates[g][1]==30) {
				animStates[g][1]=0;

				animStates[g][4]=0;
				entities[g][6]=0;
				animStates[g][0]=1;
				images[25]=null;
			}
			break;
		}
		// A direction change anywhere in this tick, including the turn made when lining up for a
		// charge, replaces the new state with the 4-tick turn pause of state 2.
		if(entities[g][11]!=entities[g][5]) {entities[g][6]=2;}
	}

	public void setHitbox(int f, int pointZero, int pointOne, int pointNext ,int pointOneY, int pointTwoY, int pointThreeY ) {
		arrowPositions[f][0][0]=entities[f][0]+pointZero;
		arrowPositions[f][0][1]=entities[f][1]+pointOneY;
		arrowPositions[f][1][0]=entities[f][0]+pointOne;
		arrowPositions[f][1][1]=entities[f][1]+pointTwoY;
		arrowPositions[f][2][0]=entities[f][0]+pointNext;
		arrowPositions[f][2][1]=entities[f][1]+pointThreeY;
	}

	/**
	 * Moves coordinate changeIndex of every active entity by delta, along with its origin field
	 * otherIndex.
	 */
	public void shiftEntities(int delta, int changeIndex, int otherIndex) {
		for(int h=0; h<entities.length; h++) {
			if(entities[h][4]==1) {
				entities[h][changeIndex]+=delta;
				entities[h][otherIndex]+=delta;
			}
		}
	}

	public void moveByDirection(int changeAmount, int easySpeed,
			int f) {
		switch (entities[f][5]) {
		case 0:
			entities[f][0] += changeAmount;
			entities[f][1] -= changeAmount;
			break;
		case 1:
			entities[f][0] += changeAmount;
			break;
		case 2:
			entities[f][0] += changeAmount;
			entities[f][1] += changeAmount;
			break;
		case 3:
			entities[f][0] -= changeAmount;
			entities[f][1] -= changeAmount;
			break;
		case 4:
			entities[f][0] -= changeAmount;
			break;
		case 5:
			entities[f][0] -= changeAmount;
			entities[f][1] += changeAmount;
			break;
		case 6:
			entities[f][1] += changeAmount;
			break;
		case 7:
			entities[f][1] -= changeAmount;
			break;
		}
		if (entities[f][3] == 4 || entities[f][3] == 6
				|| entities[f][3] == 7|| entities[f][3]==8) {
			entities[f][9]++;
			// Only kinds 4, 6, 7 and 8 count ticks here, with the same period, e.g. step 2 at
			// speed 2 wraps after 16 ticks.
			if (entities[f][9] == 16 / changeAmount * easySpeed) {
				entities[f][9] = 0;
			}
		}
	}

	public void randomizeDirection(int f) {
		int count = 0;
		do {
			count++;
			// Gives up on the 500th try, one sooner than moveRandomly, and may pick the diagonals
			// 0, 2, 3 and 5.
			if (count == 500) {
					entities[f][5] = -1;
					entities[f][9] = 16 / (enemyInfo[entities[f][3]][0])
							* enemyInfo[entities[f][3]][1] - 1;
					break;
				} else {
					entities[f][5] = randomInt(8); }
		} while (!canMoveTo(entities[f][0] + 8, entities[f][1] - 8, f));
	}
}

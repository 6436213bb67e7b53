import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
	private Image[] tileImages;
	private byte[] flags = new byte[11];
	private int[] playerState = new int[22];
	private int[][] effects2 = new int[27][6];
	private byte[] attackMode = new byte[2];
	private byte[][] slotCounts = new byte[4][2];
	private byte[] thresholds = { 20, 50, 80, 100 };
	private int[][] bullets;
	private final int screenWidth = getWidth();
	private final int screenHeight = getHeight();
	private String[] labels;
	private StringBuffer textBuffer = new StringBuffer(200);
	private Image[] images;
	private byte difficulty = 1;
	private byte page = 0;
	private byte holdTimer = 0;
	private byte index;
	private byte[] branchTable = { 0, 1, 2, 1, 2, 0, 0, 1, 0, 1, 2, 2, 0, 2, 0, 1, 0, 1, 0, 1, 0, 2, 2, 0, 1, 0, 1, 0, 0,
			2, 1, 2, 1 };
	private byte arrowFrame = 0;
	private int frameCount = 0;
	private int cameraX;
	private int cameraY;
	private int clipHeight;
	private int midY;
	private int clipY;
	private int clipX;
	private int gold;
	private int[] particleX = new int[16];
	private int[] particleY = new int[16];
	private int scrollX = 0;
	private byte barMargin = 15;

	byte screenState;

	boolean active;

	private int elapsedTicks;
	private boolean dirtyFlag;
	private int[] sceneFlags;
	private Sound sound;

	private void drawScene(Graphics g) {
		g.fillRect(0, 0, screenWidth, screenHeight);
		cameraX = 0;
		// Fills a gradient band two rows per step, from midY down to 3*midY. Step 10 uses color
		// (10,10,50) on rows midY+20 and midY+21. cameraX is only a loop counter here.
		while (cameraX < midY) {
			g.setColor(cameraX, cameraX, Math.min(255, cameraX * 5));
			g.drawLine(0, cameraX * 2 + midY, screenWidth,
					cameraX * 2 + midY);
			g.drawLine(0, cameraX * 2 + midY + 1, screenWidth,
					cameraX * 2 + midY + 1);
			cameraX++;
		}
		// cameraY serves as the clip width. The image and the two-pixel light lines below are cut
		// to this box.
		g.setClip(clipX, clipY, cameraY, clipHeight);
		g.drawImage(images[18], clipX, clipY, 0);
		cameraX = 0;
		while (cameraX < 2) {
			g.setColor(255 - cameraX * 10, 255 - cameraX * 10,
					140 - cameraX * 30);
			g.drawLine(scrollX + cameraX + clipX, clipY, scrollX + cameraX
					+ clipX, clipY + clipHeight - 5);
			g.drawLine(scrollX - cameraX + clipX, clipY, scrollX - cameraX
					+ clipX, clipY + clipHeight - 5);
			cameraX++;
		}
		g.drawImage(images[18], clipX, clipY - clipHeight, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		// gold must be nonzero or the modulo throws. With gold 100, scrollX 98 wraps to 5.
		scrollX = (scrollX + 7) % gold;
		g.setColor(16777215);
		cameraX = 0;
		while (cameraX < 16) {
			drawCursor(g, particleX[cameraX], particleY[cameraX], 1);
			cameraX++;
		}
		// The index must stay below 16, the length of the particle arrays. That one particle is
		// redrawn as a larger cross.
		cameraX = randomInt(16);
		drawCursor(g, particleX[cameraX], particleY[cameraX], 2);
		g.setColor(14998532);
		// The 101-pixel outline fits 49 bars, one column every 2 pixels from offset 2. frameCount
		// 49 puts its last column at offset 100.
		g.drawRoundRect((screenWidth - 101) / 2, screenHeight - barMargin, 101,
				6, 2, 2);
		cameraX = 0;
		while (cameraX < frameCount) {
			g.setColor(250 - cameraX * 5, 100 + cameraX * 3, cameraX * 3);
			g.fillRect((screenWidth - 101) / 2 + 2 * cameraX + 2,
					screenHeight - barMargin + 2, 1, 3);
			cameraX++;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Style 1 plots one pixel, and style 2 a plus with two-pixel arms over a 3×3 outline. Any
	 * other style draws nothing.
	 */
	private void drawCursor(Graphics g, int cursorX, int i, int cursorStyle) {
		if (cursorStyle == 1) {
			g.drawLine(cursorX, i, cursorX, i);
		} else if (cursorStyle == 2) {
			g.drawLine(cursorX - cursorStyle, i, cursorX + cursorStyle, i);
			g.drawLine(cursorX, i - cursorStyle, cursorX, i + cursorStyle);
			g.drawRect(cursorX - 1, i - 1, cursorStyle, cursorStyle);
		}
	}

	/**
	 * Draws page `page` of text as a grid of charsPerLine cells 12 px wide and linesPerPage rows
	 * 17 px high.
	 */
	private void drawTextLine(Graphics g, String text, int posX, int posY,
			int linesPerPage, int charsPerLine) {
		int rowCount = linesPerPage;
		int cursorX = charsPerLine;
		int baseX = posX;
		int baseY = posY;
		int col = 0;
		int row = 0;
		// start is a multiple of charsPerLine, so testing pos % charsPerLine on the absolute index
		// still breaks rows at cell boundaries. With 3 rows of 8, page 1 begins at character 24.
		int start = page * rowCount * cursorX;
		int pos = start;
		while (pos < text.length()) {
			if (pos % cursorX == 0 && pos != start) {
				col = 0;
				row++;
			}
			if (row == rowCount) {
				break;
			}
			g.drawString(text.substring(pos, pos + 1), baseX + col * 12, baseY
					+ row * 17, 20);
			pos++;
			col++;
		}
	}

	// Reads one '\r'-terminated line from /1.txt; in dialog scenes it is prefixed with the speaker's name.
	private void loadText(int sectionIndex) {
		Object inputStream = null;
		Object dataInputStream = null;
		char ch = ' ';
		try {
			// Cleared first so a failed read never leaves the previous section's text behind.
			textBuffer.delete(0, textBuffer.length());
			InputStream is = getClass().getResourceAsStream("/1.txt");
			DataInputStream dis = new DataInputStream(is);
			// readChar takes two bytes per char in big-endian order, so the file must be UTF-16BE
			// and the offsets count bytes.
			dis.skip(frameOffsets[sectionIndex]);

			if (screenState == 32) {
				// index must be below 33, the length of branchTable. For entry 0 with difficulty
				// outside 3 to 5, only the colon is added.
				if (branchTable[index] == 0) {
					if (difficulty == 3) {
						textBuffer.append("大王子");
					} else if (difficulty == 4) {
						textBuffer.append("国王");
					} else if (difficulty == 5) {
						textBuffer.append("死神");
					}
				} else if (branchTable[index] == 1) {
					textBuffer.append("小王子");
				} else if (branchTable[index] == 2) {
					textBuffer.append("先知");
				}
				textBuffer.append("：");
			}

			// The '\r' itself is appended. If the end of file comes first, readChar throws and the
			// catch keeps whatever was read so far.
			while (ch != '\r') {
				ch = dis.readChar();
				textBuffer.append(ch);
			}
			is.close();
		} catch (Exception e) {
		}
	}

	private void drawDialog(int x, int y, int width, int height, String text,
			Graphics g, boolean isInstant, int dialogType) {
		// With width 130 this is 10 characters. A width under 22 gives 0, and case 3 then divides
		// by zero.
		int charsPerLine = (width - 10) / 12;
		switch (dialogType) {
		case 1:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(16777215);
			g.drawString("龙骑士", screenWidth / 2, 3, 17);
			g.drawRect(2, 20, screenWidth - 4, screenHeight - 22);
			int length = text.length();
			int sectionCount = 0;
			int linesPerPage = (height - 6) / 14;
			int pos = 0;
			// Each '&' starts a line and ends the previous one, so n markers give n−1 lines and
			// text after the last marker is never drawn. sceneFlags must hold every marker.
			while (pos < length) {
				if (text.charAt(pos) == '&') {
					sceneFlags[sectionCount] = pos;
					sectionCount++;
				}
				pos++;
			}
			// holdTimer ends up as the page count used by the arrows. It is 0 when all markers fit
			// on one page.
			holdTimer = (byte) (sectionCount / linesPerPage);
			if (sectionCount <= linesPerPage) {
				holdTimer = 0;
			}
			int lineCount = 0;
			// A full page when at least linesPerPage markers remain, else the remainder minus the
			// closing marker. Example: height 100 gives 6 lines a page; with 9 markers page 0
			// draws 6 lines and page 1 draws 2.
			if ((sectionCount - page * linesPerPage) / linesPerPage >= 1) {
				lineCount = linesPerPage;
			} else {
				lineCount = (sectionCount - page * linesPerPage)
						% linesPerPage - 1;
			}
			int i = 0 + page * linesPerPage;
			while (i < lineCount + page * linesPerPage) {
				g.drawString(text.substring(sceneFlags[i] + 1, sceneFlags[i+1]), x + 6, y + 5
						+ (i - i / linesPerPage * linesPerPage) * 14, 20);
				i++;
			}
			// The down arrow shows on every page but the last and the up arrow on every page but
			// the first; arrowFrame makes them bob.
			if (page != holdTimer - 1) {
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
			// Counts lines for scrolling. A '，' or '。' that would open a line is kept on the line
			// before, so it is not counted.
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
				// When the character just past this line is '，' or '。', the line grows by one to
				// carry it, and later lines shift by the running count.
				int offsetIndex = (line + 1) * charsPerLine + punctCount;
				if (offsetIndex < text.length()
						&& (text.charAt(offsetIndex) == '，' || text.charAt(offsetIndex) == '。')) {
					punctCount++;
				}
				g.drawString(
						text.substring(line * charsPerLine + lastOffset,
								Math.min(text.length(), (line + 1) * charsPerLine + punctCount)),
						x + 3, y + line * 14 - elapsedTicks * 2, 20);
				lastOffset = punctCount;
				line++;
			}

			// The text rises 2 px per tick. dirtyFlag is set once it has moved past every line
			// plus height−30 px.
			if ((2 * elapsedTicks) > ((lines * 14) + height - 30)) {
				dirtyFlag = true;
			}
			break;
		}
	}

	/**
	 * Draws an 8×8 map of 16 px tiles. A tile is skipped when its corner lies more than 16 px
	 * outside the screen.
	 */
	public void drawTiles(Graphics g, byte[][] tileMap, int offsetX, int offsetY) {
		int row = 0;
		while (row < 8) {
			int col = 0;
			while (col < 8) {
				if (offsetX + col * 16 >= -16
						&& offsetX + col * 16 <= screenWidth + 16
						&& offsetY + row * 16 >= -16
						&& offsetY + row * 16 <= screenHeight + 16) {
					// Codes below 49 index tileImages[code−1], so they must be 1 to 48 within that
					// array. 51 draws images[5] one tile higher, 53 loads images[23] on demand,
					// and other codes draw nothing.
					if (tileMap[row][col] < 49) {
						g.drawImage(tileImages[tileMap[row][col] - 1], offsetX
								+ col * 16, offsetY + row * 16, 20);
					} else if (tileMap[row][col] == 49) {
						g.drawImage(images[5], offsetX + col * 16, offsetY
								+ row * 16, 20);
					} else if (tileMap[row][col] == 51) {
						g.drawImage(images[5], offsetX + col * 16, offsetY
								+ row * 16 - 16, 20);
					} else if (tileMap[row][col] == 53) {
						loadImage(23);
						g.drawImage(images[23], offsetX + col * 16, offsetY
								+ row * 16, 20);
					}
				}
				col++;
			}
			row++;
		}
	}

	/**
	 * playerState[3] selects the action and playerState[2] the frame column. Column value 2 is
	 * drawn via drawRotatedImage; other values go through a one-frame clip that stays set
	 * afterward.
	 */
	public void drawCharacter(Graphics g) {
		switch (playerState[3]) {
		case 0:
			if (playerState[2] != 2) {
				g.setClip(playerState[0] + 1, playerState[1] - playerState[6],
						playerState[5], playerState[6]);
			}
			// While playerState[21] runs from 1 to 11, the sprite shows only on counts 3, 6 and 9,
			// giving a flicker; the counter then returns to 0.
			if (playerState[21] > 0) {
				if (playerState[21] % 3 == 0) {
					if (playerState[2] <= 1) {
						g.drawImage(images[17], playerState[0] - playerState[2]
								* 3 * playerState[5] + 1,
								playerState[1] - playerState[6], 20);
					} else if (playerState[2] == 2) {
						drawRotatedImage(g, 17, playerState[0] + 1,
								playerState[1] - playerState[6], playerState[0]
										- 3 * playerState[5] + 1,
								playerState[1] - playerState[6],
								playerState[5], playerState[6], 4);
					} else if (playerState[2] == 3) {
						g.drawImage(images[17], playerState[0] - 6
								* playerState[5] + 1, playerState[1]
								- playerState[6], 20);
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
				case 0:
					spritePos[0] -= 5;
					spritePos[1] += 3;
					break;
				case 1:
					spritePos[1] += 4;
					break;
				case 2:
					spritePos[0] -= 8;
					spritePos[1] += 5;
					break;
				case 3:
					spritePos[0] -= 5;
					spritePos[1] += 5;
					break;
				}
				if (playerState[2] != 2) {
					g.setClip(spritePos[0], spritePos[1], 23, 28);
				}
				if (playerState[2] <= 1) {
					g.drawImage(images[36], spritePos[0] - playerState[2] * 2 * 23,
							spritePos[1], 20);
				} else if (playerState[2] == 2) {
					drawRotatedImage(g, 36, spritePos[0], spritePos[1], spritePos[0] - 46,
							spritePos[1], 23, 28, 4);
				} else if (playerState[2] == 3) {
					g.drawImage(images[36], spritePos[0] - 92, spritePos[1], 20);
				}
			} else if (playerState[2] <= 1) {
				g.drawImage(images[17], playerState[0] - playerState[2] * 3
						* playerState[5] + 1, playerState[1] - playerState[6],
						20);
			} else if (playerState[2] == 2) {
				drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
						- playerState[6], playerState[0] - 3 * playerState[5]
						+ 1, playerState[1] - playerState[6], playerState[5],
						playerState[6], 4);
			} else if (playerState[2] == 3) {
				g.drawImage(images[17], playerState[0] - 6 * playerState[5] + 1,
						playerState[1] - playerState[6], 20);
			}
			checkPlayerMove();
			break;
		case 1:
			// playerState[4] gives the walk frame. 0, 2, 4 and 6 use the base column, 1 and 5 the
			// next, 3 and 7 the one after; other values draw nothing.
			if (flags[6] == 0) {
				updatePlayer();
			}
			if (playerState[2] != 2) {
				g.setClip(playerState[0] + 1, playerState[1] - playerState[6],
						playerState[5], playerState[6]);
			}
			if (playerState[21] > 0) {
				if (playerState[21] % 3 == 0) {
					if (playerState[2] <= 1) {
						g.drawImage(images[17], playerState[0] - playerState[2]
								* 3 * playerState[5], playerState[1]
								- playerState[6], 20);
					} else if (playerState[2] == 2) {
						drawRotatedImage(g, 17, playerState[0] + 1,
								playerState[1] - playerState[6], playerState[0]
										- 3 * playerState[5], playerState[1]
										- playerState[6], playerState[5],
								playerState[6], 4);
					} else if (playerState[2] == 3) {
						g.drawImage(images[17], playerState[0] - 6
								* playerState[5], playerState[1]
								- playerState[6], 20);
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
							- playerState[6], 20);
				} else if (playerState[2] == 2) {
					drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
							- playerState[6], playerState[0] - 3 * playerState[5]
							+ 1, playerState[1] - playerState[6],
							playerState[5], playerState[6], 4);
				} else if (playerState[2] == 3) {
					g.drawImage(images[17], playerState[0] - 6 * playerState[5]
							+ 1, playerState[1] - playerState[6], 20);
				}
			} else if (playerState[4] == 1 || playerState[4] == 5) {
				if (playerState[2] <= 1) {
					g.drawImage(images[17], playerState[0] - (playerState[2]
							* 3 + 1)
							* playerState[5] + 1, playerState[1]
							- playerState[6], 20);
				} else if (playerState[2] == 2) {
					drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
							- playerState[6], playerState[0] - 4 * playerState[5]
							+ 1, playerState[1] - playerState[6],
							playerState[5], playerState[6], 4);
				} else if (playerState[2] == 3) {
					g.drawImage(images[17], playerState[0] - 7 * playerState[5]
							+ 1, playerState[1] - playerState[6], 20);
				}
			} else if (playerState[4] == 3 || playerState[4] == 7) {
				if (playerState[2] <= 1) {
					g.drawImage(images[17], playerState[0] - (playerState[2]
							* 3 + 2)
							* playerState[5] + 1, playerState[1]
							- playerState[6], 20);
				} else if (playerState[2] == 2) {
					drawRotatedImage(g, 17, playerState[0] + 1, playerState[1]
							- playerState[6], playerState[0] - 5 * playerState[5]
							+ 1, playerState[1] - playerState[6],
							playerState[5], playerState[6], 4);
				} else if (playerState[2] == 3) {
					g.drawImage(images[17], playerState[0] - 8 * playerState[5]
							+ 1, playerState[1] - playerState[6], 20);
				}
			}
			break;
		case 2:
			if (playerState[21] > 0) {
				// If the flicker counter is at 1, the attack is dropped back to state 0.
				if (playerState[21] == 1) {
					playerState[4] = 0;
					playerState[3] = 0;
				}
				if (playerState[21] % 3 == 0) {
					if (playerState[2] != 2) {
						g.setClip(playerState[0] + 1, playerState[1]
								- playerState[6], playerState[5],
								playerState[6]);
					}
					if (playerState[2] <= 1) {
						g.drawImage(images[17], playerState[0]
								- playerState[2] * 3 * playerState[5] + 1,
								playerState[1] - playerState[6], 20);
					} else if (playerState[2] == 2) {
						drawRotatedImage(g, 17, playerState[0] + 1,
								playerState[1] - playerState[6], playerState[0]
										- 3 * playerState[5] + 1,
								playerState[1] - playerState[6],
								playerState[5], playerState[6], 4);
					} else if (playerState[2] == 3) {
						g.drawImage(images[17], playerState[0] - 6
								* playerState[5] + 1, playerState[1]
								- playerState[6], 20);
					}
				}
				playerState[21]++;
				if (playerState[21] == 12) {
					playerState[21] = 0;
				}
				break;
			} else {
				// playerState[4] counts attack frames from 1. Each mode below ends the action by
				// resetting it and playerState[3] to 0.
				playerState[4]++;
				switch (attackMode[0]) {
				case 0:
					int[] modeZeroPos = new int[2];
					modeZeroPos[0] = playerState[0] + 1;
					modeZeroPos[1] = playerState[1] - 22;
					if (playerState[2] == 2 || playerState[2] == 3) {
						modeZeroPos[0] -= 6;
					}
					if (playerState[4] <= 12) {
						if (playerState[2] != 2) {
							g.setClip(modeZeroPos[0], modeZeroPos[1], 21, 22);
						}
						if (playerState[2] <= 1) {
							g.drawImage(images[34], modeZeroPos[0] - playerState[2]
									* 21, modeZeroPos[1], 20);
						} else if (playerState[2] == 2) {
							drawRotatedImage(g, 34, modeZeroPos[0], modeZeroPos[1],
									modeZeroPos[0] - 21, modeZeroPos[1], 21, 22, 4);
						} else if (playerState[2] == 3) {
							g.drawImage(images[34], modeZeroPos[0] - 42, modeZeroPos[1], 20);
						}
						// playerState[12] must be 0 to 3 to index thresholds. The weapon draws on
						// frame 1 and the cost is paid on frame 2.
						if (playerState[16] >= thresholds[playerState[12]]) {
							if (playerState[4] == 1) {
								drawWeapon(g);
							}
							if (playerState[4] == 2) {
								slotCounts[0][0] = 1;
								// Levels 0 and 2 get a fresh bullets array of 1 or 3 entries;
								// other levels keep the existing one.
								switch (playerState[12]) {
								case 0:
									bullets = new int[1][6];
									break;
								case 2:
									bullets = new int[3][6];
									break;
								}
								// Level 1 is paid for only while playerState[15] is below
								// playerState[18], adding 90 capped at that limit. Example: 50 of
								// 100 becomes 100 and playerState[16] drops by 50.
								if (playerState[12] == 1) {
									if (playerState[15] < playerState[18]) {
										playerState[16] -= thresholds[playerState[12]];
										playerState[15] += 90;
										if (playerState[15] > playerState[18]) {
											playerState[15] = playerState[18];
										}
									}
								} else {
									playerState[16] -= thresholds[playerState[12]];
								}
							}
						} else {
							// With too little in playerState[16], jumping to 12 ends the attack
							// this frame.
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
					case 0:
						if (playerState[4] <= 1) {
							modeOnePos[0] -= 7;
						}
						modeOnePos[1] += 2;
						break;
					case 1:
						modeOnePos[0] -= 3;
						modeOnePos[1] += 3;
						break;
					case 2:
						modeOnePos[0] -= 7;
						modeOnePos[1] += 3;
						break;
					case 3:
						if (playerState[4] <= 1) {
							modeOnePos[0] -= 4;
						} else {
							modeOnePos[0]++;
						}
						modeOnePos[1] += 3;
						break;
					}
					if (playerState[2] != 2) {
						g.setClip(modeOnePos[0], modeOnePos[1], 22, 23);
					}
					// Two frames: frame 1 draws the wind-up only; frame 2 draws the release, calls
					// drawWeapon and returns to state 0.
					if (playerState[4] == 1) {
						if (playerState[2] <= 1) {
							g.drawImage(images[35], modeOnePos[0] - playerState[2]
									* 2 * 22, modeOnePos[1], 20);
							break;
						} else if (playerState[2] == 2) {
							drawRotatedImage(g, 35, modeOnePos[0], modeOnePos[1],
									modeOnePos[0] - 66, modeOnePos[1], 22, 23, 4);
							break;
						} else if (playerState[2] == 3) {
							g.drawImage(images[35], modeOnePos[0] - 88, modeOnePos[1], 20);
							break;
						}
						break;
					} else if (playerState[4] == 2) {
						if (playerState[2] <= 1) {
							g.drawImage(images[35], modeOnePos[0] - (playerState[2]
									* 2 + 1)
									* 22, modeOnePos[1], 20);
						} else if (playerState[2] == 2) {
							drawRotatedImage(g, 35, modeOnePos[0], modeOnePos[1],
									modeOnePos[0] - 44, modeOnePos[1], 22, 23, 4);
						} else if (playerState[2] == 3) {
							g.drawImage(images[35], modeOnePos[0] - 110 + 2,
									modeOnePos[1], 20);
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
					case 0:
						modeTwoPos[0] -= 5;
						modeTwoPos[1] += 3;
						break;
					case 1:
						modeTwoPos[1] += 4;
						break;
					case 2:
						modeTwoPos[0] -= 8;
						modeTwoPos[1] += 5;
						break;
					case 3:
						modeTwoPos[0] -= 5;
						modeTwoPos[1] += 5;
						break;
					}
					// Frames 1 to 10 draw the attack pose, and frame 1 alone sets
					// slotCounts[2][0].
					if (playerState[4] >= 1 && playerState[4] <= 10) {
						if (playerState[4] == 1) {
							slotCounts[2][0] = 1;
						}
						if (playerState[2] != 2) {
							g.setClip(modeTwoPos[0], modeTwoPos[1], 23, 28);
						}
						if (playerState[2] <= 1) {
							g.drawImage(images[36], modeTwoPos[0] - (playerState[2]
									* 2 + 1)
									* 23, modeTwoPos[1], 20);
						} else if (playerState[2] == 2) {
							drawRotatedImage(g, 36, modeTwoPos[0], modeTwoPos[1],
									modeTwoPos[0] - 69, modeTwoPos[1], 23, 28, 4);
						} else if (playerState[2] == 3) {
							g.drawImage(images[36], modeTwoPos[0] - 115, modeTwoPos[1], 20);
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

}

/*
 * Runs a maze game for two figures on a full-screen canvas. A background thread repaints about
 * every 50 ms, and each paint call is one frame. A frame moves the figures, checks the cells they
 * stand on, and draws them over an off-screen buffer that holds the static maze. keyPressed gives
 * each direction to both figures, and paint moves them pixel by pixel after checking wall codes in
 * mazeCells. loadLevel reads an 8x15 grid from a resource, draws it into the buffer and records
 * the start cells. The constructor must create the buffer before startGame calls loadLevel.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Runnable so that startGame can run the frame loop in run() on its own thread.
 */
public final class MazeCanvas extends Canvas implements Runnable {
  /**
   * Holds four images. After the constructor they are the same objects as heroFrames, and
   * otherFrame picks one.
   */
  private Image[] otherFrames;
  /**
   * 0 is the normal image. 1 to 3 are the frames shown while the figure stands on a cell of type
   * 0, and the frame after 3 resets both figures.
   */
  private int otherFrame;
  private int otherX;
  private int otherY;
  /**
   * True while the other figure stands on a cell of type 5. The hero's goal type is 3, so each
   * figure can only satisfy its own goal.
   */
  private boolean otherOnGoal;
  private int otherProgress;
  /**
   * Moving flags are set by a key press. They are cleared when a step ends without the key held,
   * or when the wall check blocks the move.
   */
  private boolean otherMovingDown;
  private boolean otherMovingLeft;
  private int otherColumn;
  private int otherRow;
  /**
   * Can flags hold the last wall-check result. A true flag stays true through a step, and through
   * further steps while the key is held.
   */
  private boolean otherCanDown;
  private boolean otherCanLeft;
  private boolean otherCanRight;
  private boolean otherCanUp;
  private boolean otherMovingRight;
  /**
   * Set by loadLevel from the cell of type 4. resetPositions returns the figure here.
   */
  private int otherStartColumn;
  private int otherStartRow;
  private boolean otherMovingUp;
  /**
   * 1 right, 2 left, 3 up, 4 down. Only that one branch of paint runs each frame. It is 0 until
   * the first key and keeps its value after movement stops.
   */
  private int moveDirection;
  /**
   * loadLevel clears it, and the banner sequence sets it at bannerTimer 10. In screenState 2 a key
   * only advances the level while it is set.
   */
  private boolean ready;
  /**
   * The loop condition of run(). Clearing it ends the thread after the current frame.
   */
  private boolean running;
  private Image[] letterImages;
  private Image[] menuImages;
  /**
   * 0 before the first load, 1 while playing (set at the end of loadLevel), 2 once a banner has
   * finished and a key is awaited.
   */
  private int screenState;
  private int canvasHeight;
  /**
   * Held flags are set on press, and any key release clears all four. paint reads them at each
   * cell boundary to decide whether the figure keeps moving.
   */
  private boolean downHeld;
  private boolean leftHeld;
  private boolean rightHeld;
  private boolean upHeld;
  /**
   * Ranges 0 to 11 and wraps from 11 back to 0. Level n loads m_(n+1).aga and shows the number n+1
   * on screen.
   */
  private int level;
  /**
   * The position of a character in this array selects the glyph of the same index in letterImages.
   */
  private char[] alphabet;
  // [row][column][0] = cell type, [row][column][1] = wall layout
  private int[][][] mazeCells;
  private MenuCanvas menu;
  private Stripmaze midlet;
  /**
   * Indexed by digit value. The level number under the maze is drawn from these images.
   */
  private Image[] digitImages = new Image[10];
  /**
   * Loaded only for levels 1, 5 and 11, and drawn sliding up from the bottom edge after such a
   * level is won.
   */
  private Image levelBanner;
  /**
   * Counts frames once the banner reaches the top: 1 arms the music, 2 starts it, 10 switches to
   * screenState 2.
   */
  private int bannerTimer;
  /**
   * Starts at canvasHeight (160) and drops by 2 per frame, so the banner takes 80 frames, about 4
   * s at 50 ms, to reach 0.
   */
  private int bannerY;
  private Image[] heroFrames = new Image[4];
  private int heroFrame;
  /**
   * Pixel position of the figure's top-left corner. It starts at its start cell's tile position
   * and changes by stepSize per frame while moving.
   */
  private int heroX;
  private int heroY;
  private boolean heroOnGoal;
  /**
   * Pixels moved so far in the hero's current cell step. It runs 0 to 8, and the other figure uses
   * otherProgress the same way.
   */
  private int heroProgress;
  private boolean heroMovingDown;
  private boolean heroMovingLeft;
  /**
   * The column (second index of mazeCells, 0..14) moves the figure along screen x, and the row
   * (0..7) moves it along screen y.
   */
  private int heroColumn;
  private int heroRow;
  private boolean heroCanDown;
  private boolean heroCanLeft;
  private boolean heroCanRight;
  private boolean heroCanUp;
  private boolean heroMovingRight;
  private int heroStartColumn;
  private int heroStartRow;
  private boolean heroMovingUp;
  /**
   * Set only when both figures are on their goals in level 1, 5 or 11. It makes paint run the
   * banner and stops key 0 from leaving to the menu.
   */
  private boolean levelWon;
  private Player music;
  private boolean vibrateEnabled;
  /**
   * Pixels moved per frame. The progress counters end a step only when they equal exactly 8, so
   * the value must divide 8 (1, 2, 4 or 8) or a step never ends.
   */
  private int stepSize;
  /**
   * Off-screen 128x160 image holding the background, maze tiles, level number and caption. paint
   * copies it first and draws the figures onto the screen graphics, so the buffer never holds a
   * figure.
   */
  private Image buffer;
  private Graphics bufferGraphics;
  private Thread gameThread;
  private int canvasWidth;
  private int anchor;
  /**
   * Index 0 is drawn under every cell of type above 0. Index 1 goes on a left or right edge, index
   * 2 on a top or bottom edge, and index 3 over goal cells of types 3 and 5.
   */
  private Image[] wallTiles;
  /**
   * Drawing cursor used by loadLevel. A cell at (row, column) lands at x = 4 + 8*column, y = 52 +
   * 8*row; for example, column 14 and row 7 give (116, 108).
   */
  private int tileX;
  private int tileStartX;
  private int tileY;
  /**
   * Cleared when both figures reach their goals, which blocks movement keys. loadLevel sets it
   * again.
   */
  private boolean playing;
  /**
   * Set at bannerTimer 1 and consumed at 2, so the music starts at most once per banner.
   */
  private boolean startMusic;
  private boolean musicEnabled;

  /**
   * Keeps the midlet and menu references and takes the letter and digit images from the caller. It
   * cuts sprites out of two resource files, then creates the drawing buffer.
   */
  public MazeCanvas(Stripmaze midlet, MenuCanvas menu, Image[] letters, Image[] digits) {
    this.otherFrames = new Image[4];
    this.wallTiles = new Image[4];
    this.menuImages = new Image[5];
    this.letterImages = new Image[36];
    this.screenState = 0;
    this.moveDirection = 0;
    this.canvasWidth = 128;
    this.canvasHeight = 160;
    this.tileStartX = 4;
    this.tileX = 4;
    this.tileY = 52;
    this.bannerY = this.canvasHeight;
    this.bannerTimer = 0;
    this.heroX = 0;
    this.heroY = 0;
    this.heroFrame = 0;
    this.otherX = 0;
    this.otherY = 0;
    this.otherFrame = 0;
    this.heroColumn = 0;
    this.heroRow = 0;
    this.heroStartColumn = 0;
    this.heroStartRow = 0;
    this.otherStartColumn = 0;
    this.otherStartRow = 0;
    this.otherColumn = 0;
    this.otherRow = 0;
    this.heroProgress = 0;
    this.otherProgress = 0;
    this.level = 0;
    this.stepSize = 1;
    this.mazeCells = new int[8][15][2];
    this.anchor = Graphics.TOP | Graphics.LEFT;
    this.running = true;
    this.playing = true;
    this.levelWon = false;
    this.heroMovingRight = false;
    this.heroMovingLeft = false;
    this.heroMovingUp = false;
    this.heroMovingDown = false;
    this.heroCanRight = false;
    this.heroCanLeft = false;
    this.heroCanUp = false;
    this.heroCanDown = false;
    this.heroOnGoal = false;
    this.otherMovingDown = false;
    this.otherMovingLeft = false;
    this.otherMovingUp = false;
    this.otherMovingRight = false;
    this.otherOnGoal = false;
    this.otherCanDown = false;
    this.otherCanLeft = false;
    this.otherCanRight = false;
    this.otherCanUp = false;
    this.downHeld = false;
    this.leftHeld = false;
    this.rightHeld = false;
    this.upHeld = false;
    this.vibrateEnabled = true;
    this.musicEnabled = true;
    this.startMusic = false;
    this.ready = true;
    this.alphabet = new char[]{'a', 'b', 'v', 'g', 'd', 'e', 'j', 'z', 'i', 'k', 'l', 'm', 'n', 'o', 'p', 'r', 's', 't', 'y',
        'f', 'x', 'c', 'q', 'w', 'h', ')', '&', '(', '%', 'u', '$', ':', '.', '-', '*', '#', ' '};
    this.midlet = midlet;
    this.menu = menu;
    this.letterImages = letters;
    this.digitImages = digits;
    this.setFullScreenMode(true);

    // The whole resource is read byte by byte into memory, and each image is decoded from a fixed
    // offset and length. Any failure leaves the remaining images null and only prints a message.
    try {
      int read = 0;
      InputStream input = this.getClass().getResourceAsStream("/g.aga");
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      while ((read = input.read()) != -1) {
        output.write(read);
      }
      input.close();

      byte[] data = output.toByteArray();
      this.heroFrames[0] = Image.createImage(data, 0, 192);
      this.heroFrames[1] = Image.createImage(data, 192, 145);
      this.heroFrames[2] = Image.createImage(data, 337, 123);
      this.heroFrames[3] = Image.createImage(data, 1339, 103);
      // The other figure reuses the hero's four images rather than loading its own.
      this.otherFrames[0] = this.heroFrames[0];
      this.otherFrames[1] = this.heroFrames[1];
      this.otherFrames[2] = this.heroFrames[2];
      this.otherFrames[3] = this.heroFrames[3];
      this.wallTiles[0] = Image.createImage(data, 941, 107);
      this.wallTiles[1] = Image.createImage(data, 1048, 92);
      this.wallTiles[2] = Image.createImage(data, 1140, 92);
      this.wallTiles[3] = Image.createImage(data, 1232, 107);
      System.gc();
    } catch (Exception e) {
      System.out.println("here cast");
    }

    try {
      int read = 0;
      InputStream input = this.getClass().getResourceAsStream("/gm.aga");
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      while ((read = input.read()) != -1) {
        output.write(read);
      }
      input.close();

      byte[] data = output.toByteArray();
      this.menuImages[0] = Image.createImage(data, 0, 142);
      this.menuImages[1] = Image.createImage(data, 142, 149);
      this.menuImages[2] = Image.createImage(data, 291, 138);
      this.menuImages[3] = Image.createImage(data, 429, 138);
      this.menuImages[4] = Image.createImage(data, 567, 2454);
      System.gc();
    } catch (Exception e) {
      System.out.println("here g_menu");
    }

    // The buffer does not depend on the resources above, so it exists even if their loading
    // failed.
    this.buffer = Image.createImage(this.canvasWidth, this.canvasHeight);
    this.bufferGraphics = this.buffer.getGraphics();
  }

  public final void keyPressed(int keyCode) {
    // Key 0 or the device key -7 stops the music, hands the level to the menu, shows the menu and
    // ends the frame loop. This happens in every screen state except after a banner level is won,
    // until the next level loads.
    if ((keyCode == KEY_NUM0 || keyCode == -7) && !this.levelWon) {
      if (this.music != null) {
        try {
          this.music.stop();
        } catch (Exception ex) {
        }
      }

      if (this.levelWon) {
        ++this.level;
      }

      this.menu.saveSettings(this.level);
      Stripmaze.display.setCurrent(this.menu);
      this.running = false;
    }

    switch (this.screenState) {
      case 1:
        if (this.playing) {
          // A new direction is refused while any Can flag of either figure is set. This means a
          // key press cannot redirect a figure in the middle of a step.
          if (this.heroCanRight || this.heroCanLeft || this.heroCanUp || this.heroCanDown || this.otherCanRight || this.otherCanLeft || this.otherCanUp || this.otherCanDown) {
            break;
          }

          // Digit keys 6, 4, 2, 8 or the device's negative key codes. Every direction is given to
          // both figures. Right raises the column, left lowers it, up lowers the row and down
          // raises it.
          if (keyCode == KEY_NUM6 || keyCode == -4) {
            this.moveDirection = 1;
            this.heroMovingRight = true;
            this.otherMovingRight = true;
            this.rightHeld = true;
          }

          if (keyCode == KEY_NUM4 || keyCode == -3) {
            this.moveDirection = 2;
            this.heroMovingLeft = true;
            this.otherMovingLeft = true;
            this.leftHeld = true;
          }

          if (keyCode == KEY_NUM2 || keyCode == -1) {
            this.moveDirection = 3;
            this.heroMovingUp = true;
            this.otherMovingUp = true;
            this.upHeld = true;
          }

          if (keyCode == KEY_NUM8 || keyCode == -2) {
            this.moveDirection = 4;
            this.heroMovingDown = true;
            this.otherMovingDown = true;
            this.downHeld = true;
          }
        }
        break;
      // After a banner, a key press moves to the next level once ready is set, wrapping 11 to 0,
      // and loadLevel clears levelWon and restores the play state.
      case 2:
        if (this.ready) {
          this.levelWon = false;
          this.bannerY = this.canvasHeight;
          this.bannerTimer = 0;
          if (this.level < 11) {
            ++this.level;
          } else {
            this.level = 0;
          }

          this.loadLevel();
        }
    }

  }

  /**
   * Any release clears all four flags, so letting go of one key while holding another still stops
   * motion at the next cell boundary.
   */
  public final void keyReleased(int keyCode) {
    this.rightHeld = false;
    this.leftHeld = false;
    this.upHeld = false;
    this.downHeld = false;
  }

  /**
   * One frame, in a fixed order: copy the buffer, advance both figures in moveDirection, test
   * their cells for goals and for type 0, draw indicators and figures, then handle level
   * completion and the banner. Movement comes first so the cell tests use the updated cells.
   */
  public final void paint(Graphics graphics) {
    graphics.drawImage(this.buffer, 0, 0, this.anchor);
    switch (this.moveDirection) {
      case 1:
        if (this.heroMovingRight && this.heroColumn < 14) {
          // Wall codes in [1]: 1 right, 2 left, 3 top, 4 bottom, 5 left+bottom, 6 top+right, 7
          // top+left, 8 bottom+right, 9 left+right, 10 top+bottom. Right is blocked by a right
          // wall here or a left wall in the next column. The bound check before this keeps the +1
          // index inside 0..14.
          if (this.mazeCells[this.heroRow][this.heroColumn][1] != 1 && this.mazeCells[this.heroRow][this.heroColumn][1] != 6 && this.mazeCells[this.heroRow][this.heroColumn][1] != 8 && this.mazeCells[this.heroRow][this.heroColumn][1] != 9 && this.mazeCells[this.heroRow][this.heroColumn + 1][1] != 2 && this.mazeCells[this.heroRow][this.heroColumn + 1][1] != 5 && this.mazeCells[this.heroRow][this.heroColumn + 1][1] != 7 && this.mazeCells[this.heroRow][this.heroColumn + 1][1] != 9) {
            this.heroCanRight = true;
          } else {
            this.heroCanRight = false;
          }

          // With stepSize 1 a step takes 8 frames. At progress 8 the column rises by one and
          // progress returns to 0, and if rightHeld is still set the moving flag stays on, so the
          // next frame starts another step.
          if (this.heroCanRight) {
            heroX += this.stepSize;
            this.heroProgress += this.stepSize;
            if (this.heroProgress == 8) {
              ++this.heroColumn;
              this.heroProgress = 0;
              if (!this.rightHeld) {
                this.heroMovingRight = false;
                this.heroCanRight = false;
              }
            }
          } else {
            this.heroMovingRight = false;
            this.heroProgress = 0;
          }
        }

        // The other figure uses its own counter, otherProgress, so a blocked hero does not stall
        // it.
        if (this.otherMovingRight && this.otherColumn < 14) {
          if (this.mazeCells[this.otherRow][this.otherColumn][1] != 1 && this.mazeCells[this.otherRow][this.otherColumn][1] != 6 && this.mazeCells[this.otherRow][this.otherColumn][1] != 8 && this.mazeCells[this.otherRow][this.otherColumn][1] != 9 && this.mazeCells[this.otherRow][this.otherColumn + 1][1] != 2 && this.mazeCells[this.otherRow][this.otherColumn + 1][1] != 5 && this.mazeCells[this.otherRow][this.otherColumn + 1][1] != 7 && this.mazeCells[this.otherRow][this.otherColumn + 1][1] != 9) {
            this.otherCanRight = true;
          } else {
            this.otherCanRight = false;
          }

          if (this.otherCanRight) {
            this.otherX += this.stepSize;
            this.otherProgress += this.stepSize;
            if (this.otherProgress == 8) {
              ++this.otherColumn;
              this.otherProgress = 0;
              if (!this.rightHeld) {
                this.otherMovingRight = false;
                this.otherCanRight = false;
              }
            }
          } else {
            this.otherMovingRight = false;
            this.otherProgress = 0;
          }
        }
        break;
      case 2:
        // Left is the mirror of right: blocked by a left wall here or a right wall in the
        // previous column.
        if (this.heroMovingLeft && this.heroColumn > 0) {
          if (this.mazeCells[this.heroRow][this.heroColumn][1] != 2 && this.mazeCells[this.heroRow][this.heroColumn][1] != 5 && this.mazeCells[this.heroRow][this.heroColumn][1] != 7 && this.mazeCells[this.heroRow][this.heroColumn][1] != 9 && this.mazeCells[this.heroRow][this.heroColumn - 1][1] != 1 && this.mazeCells[this.heroRow][this.heroColumn - 1][1] != 6 && this.mazeCells[this.heroRow][this.heroColumn - 1][1] != 8 && this.mazeCells[this.heroRow][this.heroColumn - 1][1] != 9) {
            this.heroCanLeft = true;
          } else {
            this.heroCanLeft = false;
          }

          if (this.heroCanLeft) {
            this.heroX -= this.stepSize;
            this.heroProgress += this.stepSize;
            if (this.heroProgress == 8) {
              --this.heroColumn;
              this.heroProgress = 0;
              if (!this.leftHeld) {
                this.heroMovingLeft = false;
                this.heroCanLeft = false;
              }
            }
          } else {
            this.heroMovingLeft = false;
            this.heroProgress = 0;
          }
        }

        if (this.otherMovingLeft && this.otherColumn > 0) {
          if (this.mazeCells[this.otherRow][this.otherColumn][1] != 2 && this.mazeCells[this.otherRow][this.otherColumn][1] != 5 && this.mazeCells[this.otherRow][this.otherColumn][1] != 7 && this.mazeCells[this.otherRow][this.otherColumn][1] != 9 && this.mazeCells[this.otherRow][this.otherColumn - 1][1] != 1 && this.mazeCells[this.otherRow][this.otherColumn - 1][1] != 6 && this.mazeCells[this.otherRow][this.otherColumn - 1][1] != 8 && this.mazeCells[this.otherRow][this.otherColumn - 1][1] != 9) {
            this.otherCanLeft = true;
          } else {
            this.otherCanLeft = false;
          }

          if (this.otherCanLeft) {
            this.otherX -= this.stepSize;
            this.otherProgress += this.stepSize;
            if (this.otherProgress == 8) {
              --this.otherColumn;
              this.otherProgress = 0;
              if (!this.leftHeld) {
                this.otherMovingLeft = false;
                this.otherCanLeft = false;
              }
            }
          } else {
            this.otherMovingLeft = false;
            this.otherProgress = 0;
          }
        }
        break;
      case 3:
        if (this.heroMovingUp && this.heroRow > 0) {
          // Up lowers the row: blocked by a top wall here or a bottom wall in the row above.
          if (this.mazeCells[this.heroRow][this.heroColumn][1] != 3 && this.mazeCells[this.heroRow][this.heroColumn][1] != 6 && this.mazeCells[this.heroRow][this.heroColumn][1] != 7 && this.mazeCells[this.heroRow][this.heroColumn][1] != 10 && this.mazeCells[this.heroRow - 1][this.heroColumn][1] != 4 && this.mazeCells[this.heroRow - 1][this.heroColumn][1] != 5 && this.mazeCells[this.heroRow - 1][this.heroColumn][1] != 8 && this.mazeCells[this.heroRow - 1][this.heroColumn][1] != 10) {
            this.heroCanUp = true;
          } else {
            this.heroCanUp = false;
          }

          if (this.heroCanUp) {
            heroY -= this.stepSize;
            this.heroProgress += this.stepSize;
            if (this.heroProgress == 8) {
              --this.heroRow;
              this.heroProgress = 0;
              if (!this.upHeld) {
                this.heroMovingUp = false;
                this.heroCanUp = false;
              }
            }
          } else {
            this.heroMovingUp = false;
            this.heroProgress = 0;
          }
        }

        if (this.otherMovingUp && this.otherRow > 0) {
          if (this.mazeCells[this.otherRow][this.otherColumn][1] != 3 && this.mazeCells[this.otherRow][this.otherColumn][1] != 6 && this.mazeCells[this.otherRow][this.otherColumn][1] != 7 && this.mazeCells[this.otherRow][this.otherColumn][1] != 10 && this.mazeCells[this.otherRow - 1][this.otherColumn][1] != 4 && this.mazeCells[this.otherRow - 1][this.otherColumn][1] != 5 && this.mazeCells[this.otherRow - 1][this.otherColumn][1] != 8 && this.mazeCells[this.otherRow - 1][this.otherColumn][1] != 10) {
            this.otherCanUp = true;
          } else {
            this.otherCanUp = false;
          }

          if (this.otherCanUp) {
            this.otherY -= this.stepSize;
            this.otherProgress += this.stepSize;
            if (this.otherProgress == 8) {
              --this.otherRow;
              this.otherProgress = 0;
              if (!this.upHeld) {
                this.otherMovingUp = false;
                this.otherCanUp = false;
              }
            }
          } else {
            this.otherMovingUp = false;
            this.otherProgress = 0;
          }
        }
        break;
      case 4:
        if (this.heroMovingDown && this.heroRow < 7) {
          // Down raises the row: blocked by a bottom wall here or a top wall in the row below.
          // Row 7 is the last row.
          if (this.mazeCells[this.heroRow][this.heroColumn][1] != 4 && this.mazeCells[this.heroRow][this.heroColumn][1] != 8 && this.mazeCells[this.heroRow][this.heroColumn][1] != 5 && this.mazeCells[this.heroRow][this.heroColumn][1] != 10 && this.mazeCells[this.heroRow + 1][this.heroColumn][1] != 3 && this.mazeCells[this.heroRow + 1][this.heroColumn][1] != 6 && this.mazeCells[this.heroRow + 1][this.heroColumn][1] != 7 && this.mazeCells[this.heroRow + 1][this.heroColumn][1] != 10) {
            this.heroCanDown = true;
          } else {
            this.heroCanDown = false;
          }

          if (this.heroCanDown) {
            heroY += this.stepSize;
            this.heroProgress += this.stepSize;
            if (this.heroProgress == 8) {
              ++this.heroRow;
              this.heroProgress = 0;
              if (!this.downHeld) {
                this.heroMovingDown = false;
                this.heroCanDown = false;
              }
            }
          } else {
            this.heroMovingDown = false;
            this.heroProgress = 0;
          }
        }

        if (this.otherMovingDown && this.otherRow < 7) {
          if (this.mazeCells[this.otherRow][this.otherColumn][1] != 4 && this.mazeCells[this.otherRow][this.otherColumn][1] != 8 && this.mazeCells[this.otherRow][this.otherColumn][1] != 5 && this.mazeCells[this.otherRow][this.otherColumn][1] != 10 && this.mazeCells[this.otherRow + 1][this.otherColumn][1] != 3 && this.mazeCells[this.otherRow + 1][this.otherColumn][1] != 6 && this.mazeCells[this.otherRow + 1][this.otherColumn][1] != 7 && this.mazeCells[this.otherRow + 1][this.otherColumn][1] != 10) {
            this.otherCanDown = true;
          } else {
            this.otherCanDown = false;
          }

          if (this.otherCanDown) {
            this.otherY += this.stepSize;
            this.otherProgress += this.stepSize;
            if (this.otherProgress == 8) {
              ++this.otherRow;
              this.otherProgress = 0;
              if (!this.downHeld) {
                this.otherMovingDown = false;
                this.otherCanDown = false;
              }
            }
          } else {
            this.otherMovingDown = false;
            this.otherProgress = 0;
          }
        }
    }

    // Cell type 3 is the hero's goal and 5 is the other figure's. Both flags are recomputed every
    // frame, so leaving the cell clears them.
    if (this.mazeCells[this.heroRow][this.heroColumn][0] == 3) {
      this.heroOnGoal = true;
    } else {
      this.heroOnGoal = false;
    }

    if (this.mazeCells[this.otherRow][this.otherColumn][0] == 5) {
      this.otherOnGoal = true;
    } else {
      this.otherOnGoal = false;
    }

    // loadLevel draws no floor on type 0 cells. Standing on one steps the frame 0 to 1 (with a 250
    // ms vibration if enabled), then 2, then 3, and the next frame calls resetPositions, about
    // four frames in all.
    if (this.mazeCells[this.heroRow][this.heroColumn][0] == 0) {
      switch (this.heroFrame) {
        case 0:
          this.heroFrame = 1;
          if (this.vibrateEnabled) {
            try {
              Stripmaze.display.vibrate(250);
            } catch (Exception ex) {
            }
          }
          break;
        case 1:
          this.heroFrame = 2;
          break;
        case 2:
          this.heroFrame = 3;
          break;
        case 3:
          // resetPositions returns both figures to their start cells, not only the one on the type
          // 0 cell.
          this.resetPositions();
      }
    }

    if (this.mazeCells[this.otherRow][this.otherColumn][0] == 0) {
      switch (this.otherFrame) {
        case 0:
          this.otherFrame = 1;
          if (this.vibrateEnabled) {
            try {
              Stripmaze.display.vibrate(250);
            } catch (Exception ex) {
            }
          }
          break;
        case 1:
          this.otherFrame = 2;
          break;
        case 2:
          this.otherFrame = 3;
          break;
        case 3:
          this.resetPositions();
      }
    }

    // Indicators at x 30 and 88 show each figure's goal state: menuImages[0] when off the goal and
    // menuImages[1] when on it.
    if (!this.heroOnGoal) {
      graphics.drawImage(this.menuImages[0], 30, 12, this.anchor);
    } else {
      graphics.drawImage(this.menuImages[1], 30, 12, this.anchor);
    }

    if (!this.otherOnGoal) {
      graphics.drawImage(this.menuImages[0], 88, 12, this.anchor);
    } else {
      graphics.drawImage(this.menuImages[1], 88, 12, this.anchor);
    }

    // The figures are drawn after the buffer and the indicators, so they appear on top of both.
    graphics.drawImage(this.heroFrames[this.heroFrame], this.heroX, this.heroY, this.anchor);
    graphics.drawImage(this.otherFrames[this.otherFrame], this.otherX, this.otherY, this.anchor);
    // Both figures on their goals blocks movement. For levels other than 1, 5 and 11 the next
    // level loads in this same frame; for example, level 3 becomes 4 and loads m_5.aga. For those
    // three, levelWon starts the banner instead.
    if (this.heroOnGoal && this.otherOnGoal) {
      this.playing = false;
      switch (this.level) {
        case 1:
          this.levelWon = true;
          break;
        case 5:
          this.levelWon = true;
          break;
        case 11:
          this.levelWon = true;
      }

      if (!this.levelWon) {
        if (this.level < 11) {
          ++this.level;
        } else {
          this.level = 0;
        }

        this.loadLevel();
      }
    }

    // The banner rises 2 pixels per frame until bannerY reaches 0, then bannerTimer counts frames.
    // It keeps being drawn at the top until a key loads the next level.
    if (this.levelWon) {
      if (this.bannerY > 0) {
        this.bannerY -= 2;
      } else {
        ++this.bannerTimer;
        switch (this.bannerTimer) {
          case 1:
            this.startMusic = true;
            break;
          case 2:
            if (this.musicEnabled && this.startMusic) {
              this.startMusic = false;

              try {
                this.music.start();
              } catch (Exception ex) {
              }
            }
            break;
          case 10:
            this.screenState = 2;
            this.ready = true;
        }
      }

      graphics.drawImage(this.levelBanner, 0, this.bannerY, this.anchor);
    }

  }

  /**
   * Stores the options and the player, clears all motion, loads the level and starts a new thread
   * for run(). running is set before the thread starts so its loop is entered.
   */
  public final void startGame(int startLevel, boolean vibrate, boolean playMusic, Player player) {
    this.level = startLevel;
    this.vibrateEnabled = vibrate;
    this.musicEnabled = playMusic;
    this.music = player;
    // Leaving with 0 can stop the loop mid-step or mid-fall; that motion must not carry over.
    this.resetPositions();
    // resetPositions above used the previous start cells. loadLevel then overwrites the positions
    // with the start cells found in the new grid.
    this.loadLevel();
    this.running = true;

    try {
      this.gameThread = new Thread(this);
      this.gameThread.start();
    } catch (Exception e) {
    }

  }

  /**
   * Clears the win and ready state and covers the whole buffer with menuImages[4], which erases
   * the previous maze. It then draws the level number, reads the grid, draws its tiles and the
   * caption, and enters screenState 1.
   */
  private void loadLevel() {
    this.levelWon = false;
    this.playing = true;
    this.ready = false;
    this.bufferGraphics.drawImage(this.menuImages[4], 0, 0, this.anchor);
    // Advances by one per value read. The grid uses 8*15*2 = 240 bytes, read row by row, each cell
    // giving its type then its wall code.
    int byteIndex = 0;
    int letterOffset = 0;
    String levelFile = "";
    switch (this.level) {
      case 0:
        levelFile = "/m_1.aga";
        // The number shown is level + 1. Levels 9 to 11 show two digits at x 57 and 64, for
        // example 1 then 0 for level 9.
        this.bufferGraphics.drawImage(this.digitImages[1], 60, 137, this.anchor);
        break;
      case 1:
        levelFile = "/m_2.aga";
        // The old banner is dropped and garbage collected before the new one is created, so two
        // banners are never held at once.
        this.levelBanner = null;
        System.gc();

        try {
          this.levelBanner = Image.createImage("/g1.aga");
        } catch (Exception e) {
        }

        this.bufferGraphics.drawImage(this.digitImages[2], 60, 137, this.anchor);
        break;
      case 2:
        levelFile = "/m_3.aga";
        this.bufferGraphics.drawImage(this.digitImages[3], 60, 137, this.anchor);
        break;
      case 3:
        levelFile = "/m_4.aga";
        this.bufferGraphics.drawImage(this.digitImages[4], 60, 137, this.anchor);
        break;
      case 4:
        levelFile = "/m_5.aga";
        this.bufferGraphics.drawImage(this.digitImages[5], 60, 137, this.anchor);
        break;
      case 5:
        levelFile = "/m_6.aga";
        this.levelBanner = null;
        System.gc();

        try {
          this.levelBanner = Image.createImage("/g2.aga");
        } catch (Exception e) {
        }

        this.bufferGraphics.drawImage(this.digitImages[6], 60, 137, this.anchor);
        break;
      case 6:
        levelFile = "/m_7.aga";
        this.bufferGraphics.drawImage(this.digitImages[7], 60, 137, this.anchor);
        break;
      case 7:
        levelFile = "/m_8.aga";
        this.bufferGraphics.drawImage(this.digitImages[8], 60, 137, this.anchor);
        break;
      case 8:
        levelFile = "/m_9.aga";
        this.bufferGraphics.drawImage(this.digitImages[9], 60, 137, this.anchor);
        break;
      case 9:
        levelFile = "/m_10.aga";
        this.bufferGraphics.drawImage(this.digitImages[1], 57, 137, this.anchor);
        this.bufferGraphics.drawImage(this.digitImages[0], 64, 137, this.anchor);
        break;
      case 10:
        levelFile = "/m_11.aga";
        this.bufferGraphics.drawImage(this.digitImages[1], 57, 137, this.anchor);
        this.bufferGraphics.drawImage(this.digitImages[1], 64, 137, this.anchor);
        break;
      case 11:
        levelFile = "/m_12.aga";
        this.levelBanner = null;
        System.gc();

        try {
          this.levelBanner = Image.createImage("/g3.aga");
        } catch (Exception e) {
        }

        this.bufferGraphics.drawImage(this.digitImages[1], 57, 137, this.anchor);
        this.bufferGraphics.drawImage(this.digitImages[2], 64, 137, this.anchor);
    }

    try {
      int read = 0;
      InputStream input = this.getClass().getResourceAsStream(levelFile);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      while ((read = input.read()) != -1) {
        output.write(read);
      }
      input.close();

      byte[] data = output.toByteArray();

      for (int row = 0; row < 8; ++row) {
        for (int column = 0; column < 15; ++column) {
          for (int part = 0; part < 2; ++part) {
            this.mazeCells[row][column][part] = data[byteIndex];
            ++byteIndex;
          }
        }
      }

      System.gc();
    } catch (Exception e) {
      System.out.println("Error reading binary file");
    }

    // Only cells of type above 0 get a floor tile. Type 2 and 4 cells set the hero's and the other
    // figure's start; for example, row 2 column 3 gives pixel (28, 68).
    for (int row = 0; row < 8; ++row) {
      for (int column = 0; column < 15; ++column) {
        if (this.mazeCells[row][column][0] > 0) {
          this.bufferGraphics.drawImage(this.wallTiles[0], this.tileX, this.tileY, this.anchor);
          switch (this.mazeCells[row][column][0]) {
            case 2:
              this.heroX = this.tileX;
              this.heroY = this.tileY;
              this.heroColumn = column;
              this.heroRow = row;
              this.heroStartColumn = column;
              this.heroStartRow = row;
              break;
            case 3:
              this.bufferGraphics.drawImage(this.wallTiles[3], this.tileX, this.tileY, this.anchor);
              break;
            case 4:
              this.otherX = this.tileX;
              this.otherY = this.tileY;
              this.otherColumn = column;
              this.otherRow = row;
              this.otherStartColumn = column;
              this.otherStartRow = row;
              break;
            case 5:
              this.bufferGraphics.drawImage(this.wallTiles[3], this.tileX, this.tileY, this.anchor);
          }

          // Walls are drawn offset inside the 8-pixel cell: right edges at x+7, left at x, both at
          // y+1; bottom at y+7, top at y, both at x+1.
          switch (this.mazeCells[row][column][1]) {
            case 1:
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX + 7, this.tileY + 1, this.anchor);
              break;
            case 2:
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX, this.tileY + 1, this.anchor);
              break;
            case 3:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY, this.anchor);
              break;
            case 4:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY + 7, this.anchor);
              break;
            case 5:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY + 7, this.anchor);
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX, this.tileY + 1, this.anchor);
              break;
            case 6:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY, this.anchor);
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX + 7, this.tileY + 1, this.anchor);
              break;
            case 7:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY, this.anchor);
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX, this.tileY + 1, this.anchor);
              break;
            case 8:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY + 7, this.anchor);
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX + 7, this.tileY + 1, this.anchor);
              break;
            case 9:
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX, this.tileY + 1, this.anchor);
              this.bufferGraphics.drawImage(this.wallTiles[1], this.tileX + 7, this.tileY + 1, this.anchor);
              break;
            case 10:
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY + 7, this.anchor);
              this.bufferGraphics.drawImage(this.wallTiles[2], this.tileX + 1, this.tileY, this.anchor);
          }
        }

        // The cursor moves 8 pixels per column and returns to x 4 at each new row.
        this.tileX += 8;
      }

      this.tileY += 8;
      this.tileX = this.tileStartX;
    }

    // Restoring tileY makes the next call start drawing at the maze's top again.
    this.tileY = 52;
    String caption = "yroven(";

    // draw the caption with the bitmap font letters
    for (int charIndex = 0; charIndex < caption.length(); ++charIndex) {
      char letter = caption.charAt(charIndex);

      // Each character is matched against alphabet. A character with no match draws nothing and
      // does not advance letterOffset, while a match is drawn at x 44 + letterOffset and adds 6.
      for (int glyph = 0; glyph < this.alphabet.length; ++glyph) {
        if (letter == this.alphabet[glyph]) {
          this.bufferGraphics.drawImage(this.letterImages[glyph], letterOffset + 44, 148, this.anchor);
          letterOffset += 6;
        }
      }
    }

    // Entering screenState 1 lets keyPressed accept movement keys.
    this.screenState = 1;
  }

  /**
   * Recomputes pixel positions from the start cells with the same origin loadLevel uses: x =
   * column*8 + 4, y = row*8 + 52. For example, start row 3 column 5 gives (44, 76). It clears
   * every frame, progress, held, moving, Can and goal flag of both figures, but leaves
   * moveDirection and level alone.
   */
  private void resetPositions() {
    this.heroColumn = this.heroStartColumn;
    this.heroRow = this.heroStartRow;
    this.heroX = this.heroStartColumn * 8 + this.tileStartX;
    this.heroY = this.heroStartRow * 8 + 52;
    this.heroFrame = 0;
    this.heroProgress = 0;
    this.otherColumn = this.otherStartColumn;
    this.otherRow = this.otherStartRow;
    this.otherX = this.otherStartColumn * 8 + this.tileStartX;
    this.otherY = this.otherStartRow * 8 + 52;
    this.otherFrame = 0;
    this.otherProgress = 0;
    this.upHeld = false;
    this.downHeld = false;
    this.rightHeld = false;
    this.leftHeld = false;
    this.otherMovingUp = false;
    this.otherMovingDown = false;
    this.otherMovingLeft = false;
    this.otherMovingRight = false;
    this.heroMovingUp = false;
    this.heroMovingDown = false;
    this.heroMovingLeft = false;
    this.heroMovingRight = false;
    this.heroCanUp = false;
    this.heroCanDown = false;
    this.heroCanLeft = false;
    this.heroCanRight = false;
    this.otherCanRight = false;
    this.otherCanUp = false;
    this.otherCanLeft = false;
    this.otherCanDown = false;
    this.heroOnGoal = false;
    this.otherOnGoal = false;
  }

  /**
   * serviceRepaints waits until the requested paint has run, so each pass is exactly one paint
   * frame. The loop then sleeps out the rest of 50 ms; for example, a 12 ms frame sleeps 38 ms,
   * and a frame of 50 ms or more does not sleep.
   */
  public final void run() {

    while (this.running) {
      long frameStart = System.currentTimeMillis();

      try {
        this.repaint(0, 0, this.canvasWidth, this.canvasHeight);
        this.serviceRepaints();
      } catch (Exception e) {
      }

      int elapsed = (int) (System.currentTimeMillis() - frameStart);
      if (elapsed < 50) {
        try {
          Thread.sleep(50 - elapsed);
        } catch (Exception e) {
        }
      }
    }

  }
}

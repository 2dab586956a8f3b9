/*
 * Runs the game's main canvas: it holds the current map as two tile layers plus a table of named
 * events, moves sprites over it, scrolls the view, reads keys and saves progress. loadMap decodes
 * a map resource into groundLayer, objectLayer and the event arrays. canMove uses those layers
 * through isWalkable, and checks other sprites, to accept or refuse a step. movePlayer uses
 * isPastCenter and scrollView to decide whether the view scrolls or the player moves on screen,
 * and the view offset lives in the static scrollX and scrollY. keyPressed and keyReleased only set
 * static flags for later reading. saveGame and loadGame must write and read the same fields in the
 * same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable {

   /**
    * Set while a door transition plays and cleared by resetView or at the end of
    * updateDoorTransition. While it is set, keyPressed records no key flags except the 0 key.
    */
   private static boolean inputLocked = false;
   private int chapterIndex = 0;
   private int storyProgress = 0;
   /**
    * Saved and restored whole, 27 rows of 6 ints, so its shape must be the same when saving and
    * loading.
    */
   private int[][] itemSlots = new int[27][6];
   private int mapIndex = 0;

   private byte[] mapData = null;
   private byte[] rawMapData = null;
   private int readPos = 0;
   private int mapCols = 0;
   private int mapRows = 0;
   private int tileWidth = 0;
   private int tileHeight = 0;

   /**
    * Both layers are indexed [col][row] and filled by loadMap. A negative byte in either layer
    * makes that tile unwalkable.
    */
   private byte[][] groundLayer;
   private byte[][] objectLayer;

   private static final byte ITEM_TYPES = 46;

   private int money;

   /**
    * Key flags are static and shared by every instance. keyPressed sets them, keyReleased clears
    * them one at a time, and clearKeyStates clears them all.
    */
   private static boolean rightSoftPressed = false;
   private static boolean leftSoftPressed = false;
   private static boolean firePressed = false;
   private static boolean upPressed = false;
   private static boolean downPressed = false;
   private static boolean leftPressed = false;
   private static boolean rightPressed = false;
   private static boolean starPressed = false;
   private static boolean poundPressed = false;
   private static boolean anyKeyHeld = false;
   private static boolean key0Pressed = false;
   private static boolean key1Pressed = false;
   private static boolean key3Pressed = false;
   private static boolean key9Pressed = false;

   private int spriteCount;
   private Sprite2 player = null;
   private Sprite2[] sprites = new Sprite2[maxSprites];
   private int resumeDelay;
   private Level level;
   private int score;
   private int stepCount;
   private int battleCount;
   private int killCount;
   private int difficulty;
   /**
    * Six pairs of ints, written and read in full by saveGame and loadGame.
    */
   private int[][] partySlots = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
   /**
    * These four static bonuses are stored in the save record between difficulty and questFlags.
    */
   static int bonusAttack = 0;
   static int bonusDefense = 0;
   static int bonusSpeed = 0;
   static int bonusLuck = 0;
   private int frameCounter;
   private boolean paused;
   private int menuIndex;
   private int[][] questFlags;
   private int[][] eventFlags;
   private boolean menuOpen;
   private int selection;
   private final int initialMode;
   private int transitionTimer;
   private int[] savedPlayerStats;
   private int bonusPoints;
   /**
    * While true, keyPressed ignores every key except fire, which resumes play.
    */
   static boolean suspended;
   private int previousMapIndex;
   private int experience;
   private int nextLevelExp;
   private int[] inventory;
   private boolean gameStarted;
   private int animTick;
   private int currentEventIndex;
   private boolean eventActive;
   private int cursor;
   /**
    * The view offset in pixels. It stays at or below zero, so the map is drawn shifted left and up
    * by its magnitude, and isOnScreen and drawLevel both read it.
    */
   static int scrollX = 0;
   static int scrollY = -24;
   /**
    * Used as the resting scrollY after loadMap and resetView, and as the clamp in scrollView when
    * scrolling up passes zero.
    */
   private int topOffset;
   /**
    * Parallel to eventIds: entry i of each describes the same map event.
    */
   private String[] eventNames;
   private int[] eventIds;
   private boolean hasEvents;
   /**
    * Working state for the byte-counting pass in loadMap.
    */
   private int byteCount;
   private boolean reading;
   private int shakeY;
   private int hudOffset;
   private int soundLevel;
   private VolumeControl volumeControl;
   /**
    * doorState 0 means idle and 1 means the transition is counting. doorTimer counts the frames
    * before the map changes, and doorPending keeps updateDoorTransition running.
    */
   private int doorState;
   private int doorTimer;
   private boolean doorPending;
   private boolean soundEnabled;
   private MidiPlayer midiPlayer;
   private boolean saveExists;
   private boolean confirmDialog;

   /**
    * Tests whether a sprite's next step, given its direction and speed, lands on free tiles and
    * does not overlap a sprite of another team. The box is centred on posX and posY. For example,
    * posX 50, width 16 and direction 3 at speedX 4 give left 42, then 46, so the probe columns
    * with tileWidth 16 are 46/16=2, 54/16=3 and 62/16=3.
    */
   private boolean canMove(Sprite2 sprite) {
       int left = sprite.posX - (sprite.width >> 1);
       int top = sprite.posY - (sprite.height >> 1);
       int width = sprite.width;
       int height = sprite.height;
       // position the sprite would reach with its next step
       switch(sprite.direction) {
       // Direction 0 moves up, 1 down, 2 left and 3 right. The reversed flag flips the sign of the
       // step along the same axis.
       case 0:
           if(sprite.reversed) {
               top += sprite.speedY;
               break;
           }
           top -= sprite.speedY;
           break;
       case 1:
           if(sprite.reversed) {
               top -= sprite.speedY;
               break;
           }
           top += sprite.speedY;
           break;
       case 2:
           if(sprite.reversed) {
               left += sprite.speedX;
               break;
           }
           left -= sprite.speedX;
           break;
       case 3:
           if(sprite.reversed) {
               left -= sprite.speedX;
               break;
           }
           left += sprite.speedX;
           break;
       default:
           break;
       }

       // A sprite in state 101 whose step would leave the map is always allowed to move. It is
       // turned to direction 3, and its state becomes 102 once posX is past 30.
       if(sprite.state == 101 && (left < 0 || top < 0 || left + width >= this.mapCols * this.tileWidth || top + height >= this.mapRows * this.tileHeight)) {
           sprite.direction = 3;
           if(sprite.posX > 30) {
               sprite.state = 102;
           }
           return true;
       }

       // The whole box must stay strictly inside the map's pixel size. A step touching the last
       // pixel column or row counts as outside.
       if(left >= 0 && top >= 0 && left + width < this.mapCols * this.tileWidth && top + height < this.mapRows * this.tileHeight) {
           // Kinds 17 and 60 skip both the tile checks and the sprite overlap checks. Only the map
           // bounds limit them.
           if(sprite.kind != 17 && sprite.kind != 60) {
               // Nine probes are checked: the four corners, the four edge midpoints and the
               // centre. Each one is mapped to a tile by integer division, and any blocked tile
               // refuses the move.
               if(!this.isWalkable((left + (width >> 1)) / this.tileWidth, top / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable((left + (width >> 1)) / this.tileWidth, (top + height) / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable(left / this.tileWidth, (top + (height >> 1)) / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable((left + width) / this.tileWidth, (top + (height >> 1)) / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable(left / this.tileWidth, top / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable((left + width) / this.tileWidth, top / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable((left + width) / this.tileWidth, (top + height) / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable(left / this.tileWidth, (top + height) / this.tileHeight)) {
                   return false;
               }
               if(!this.isWalkable((left + (width >> 1)) / this.tileWidth, (top + (height >> 1)) / this.tileHeight)) {
                   return false;
               }
           }

           int free = 1;
           for(int i = 0; i < this.spriteCount; ++i) {
               // Only active, on-screen sprites are considered, and never kind 0 or kind 1.
               // Sprites on the same team never block each other.
               if(this.sprites[i].kind != 0 && sprite.kind != 17 && sprite.kind != 60 && this.sprites[i].active && this.sprites[i].kind != 1 && this.isOnScreen(this.sprites[i])) {
                   // The distances are measured in whole tiles between centres. With a 200-tile
                   // limit this rarely excludes anything on a normal-sized map.
                   int tileDistX = Math.abs(this.sprites[i].posX - sprite.posX) / this.tileWidth;
                   int tileDistY = Math.abs(this.sprites[i].posY - sprite.posY) / this.tileHeight;
                   if(this.sprites[i].team != sprite.team && tileDistX < 200 && tileDistY < 200) {
                       // The same nine probe points as the tile test are checked against the other
                       // sprite's area, and the first hit stops the chain.
                       if(this.sprites[i].contains(left, top)) {
                           free = 0;
                       } else if(this.sprites[i].contains(left + width, top)) {
                           free = 0;
                       } else if(this.sprites[i].contains(left, top + height)) {
                           free = 0;
                       } else if(this.sprites[i].contains(left + width, top + height)) {
                           free = 0;
                       } else if(this.sprites[i].contains(left + (width >> 1), top + (height >> 1))) {
                           free = 0;
                       } else if(this.sprites[i].contains(left + (width >> 1), top)) {
                           free = 0;
                       } else if(this.sprites[i].contains(left + (width >> 1), top + height)) {
                           free = 0;
                       } else if(this.sprites[i].contains(left, top + (height >> 1))) {
                           free = 0;
                       } else if(this.sprites[i].contains(left + width, top + (height >> 1))) {
                           free = 0;
                       }

                       // blocked by another sprite
                       if(free == 0) {
                           if(this.sprites[i].kind != 21 && this.sprites[i].kind != 22 && this.sprites[i].kind != 23 && this.sprites[i].kind != 28 && this.sprites[i].kind != 24
                                   && this.sprites[i].kind != 29 && this.sprites[i].kind != 25 && this.sprites[i].kind != 33 && this.sprites[i].kind != 26
                                   && this.sprites[i].kind != 34 && this.sprites[i].kind != 27 && this.sprites[i].kind != 35 && this.sprites[i].kind != 37
                                   && this.sprites[i].kind != 38 && this.sprites[i].kind != 39 && this.sprites[i].kind != 41 && this.sprites[i].kind != 42
                                   && this.sprites[i].kind != 43 && this.sprites[i].kind != 44 && this.sprites[i].kind != 45 && this.sprites[i].kind != 46
                                   && this.sprites[i].kind != 47) {
                               return false;
                           }
                           return false;
                       }
                   }
               }
           }
           return true;
       }

       // Kinds 17 and 60 are switched off when a step would leave the map, so they vanish at the
       // map edge instead of stopping there.
       if(sprite.kind == 17 || sprite.kind == 60) {
           sprite.active = false;
       }
       return false;
   }

   private boolean isOnScreen(Sprite2 sprite) {
       // Checks the sprite against the 240-by-320 screen window at the current scroll. It allows
       // 10 pixels of margin on each side and 60 extra pixels below the bottom edge.
       if(sprite.posX + sprite.width / 2 + 10 > -scrollX && sprite.posY + sprite.height / 2 > -scrollY && sprite.posX - sprite.width / 2 - 10 < -scrollX + 240
               && sprite.posY - sprite.height / 2 < -scrollY + 320 + 60) {
           return true;
       }
       return false;
   }

   private boolean isWalkable(int col, int row) {
       // Out-of-range coordinates count as blocked, so probes from a box at the map edge never
       // index past the layer arrays.
       if(col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows && this.groundLayer[col][row] >= 0 && this.objectLayer[col][row] >= 0) {
           return true;
       }
       return false;
   }

   /**
    * Clears the scroll and the player's world and screen positions before placePlayer, so
    * placement starts from a known origin. It then unlocks input that a door transition locked.
    */
   private void resetView(int col, int row) {
       this.transitionTimer = 0;
       scrollX = scrollY = this.topOffset;
       this.player.posX = 0;
       this.player.posY = 0;
       this.player.screenX = 0;
       this.player.screenY = 0;
       this.placePlayer(col, row);
       Game.inputLocked = false;
   }

   /**
    * The view scrolls only when the player is past the screen centre and scrollView can still move
    * in that direction. Otherwise the player moves within the 240-by-320 screen box, so near a map
    * edge the sprite walks toward the border instead.
    */
   private void movePlayer(int direction) {
       if(this.isPastCenter(direction)) {
           if(this.scrollView(direction, this.player.speedX, this.player.speedY)) {
               this.player.moveWorld(direction);
           } else {
               this.player.moveClamped(direction, 0, 0, 240, 320);
           }
       } else {
           this.player.moveClamped(direction, 0, 0, 240, 320);
       }
   }

   // whether the player is far enough from the screen centre for the view to scroll
   private boolean isPastCenter(int direction) {
       // The 30-pixel shift makes the vertical centre test act as if the player stood 30 pixels
       // higher. For example, moving down with screenY 180 gives 150, which is below 160, so the
       // player walks instead of scrolling.
       int screenX = this.player.screenX;
       int screenY = this.player.screenY - 30;
       int centerX = 120;
       int centerY = 160;
       if(direction == 3) {
           if(screenX < centerX) {
               return false;
           }
           return true;
       }
       if(direction == 2) {
           if(screenX > centerX) {
               return false;
           }
           return true;
       }
       if(direction == 1) {
           if(screenY < centerY) {
               return false;
           }
           return true;
       }
       if(direction == 0) {
           if(screenY > centerY) {
               return false;
           }
           return true;
       }
       // An unknown direction counts as past centre.
       return true;
   }

   /**
    * Moves the view by one step and reports whether it could move at all. scrollX stays between
    * 240 minus the map's pixel width and 0. For example, 20 columns of 16 pixels give a floor of
    * -80. A false result sends movePlayer back to on-screen movement.
    */
   private boolean scrollView(int direction, int stepX, int stepY) {
       switch(direction) {
       case 0:
           if(scrollY < 0) {
               scrollY += stepY;
               if(scrollY > 0) {
                   // Scrolling up clamps to topOffset rather than to 0 once the offset would turn
                   // positive.
                   scrollY = this.topOffset;
               }
               return true;
           }
           return false;
       case 1:
           // After cancelling the stepY on both sides, this only tests that scrollY is still above
           // the lowest offset, 320 minus the map height in pixels. The result is then clamped so
           // the last step does not overshoot.
           if(scrollY - stepY > 320 - this.mapRows * this.tileHeight - stepY) {
               scrollY -= stepY;
               if(scrollY < 320 - this.mapRows * this.tileHeight) {
                   scrollY = 320 - this.mapRows * this.tileHeight;
               }
               return true;
           }
           return false;
       case 2:
           if(scrollX < 0) {
               scrollX += stepX;
               if(scrollX > 0) {
                   scrollX = 0;
               }
               return true;
           }
           return false;
       case 3:
           if(scrollX - stepX > 240 - this.mapCols * this.tileWidth - stepX) {
               scrollX -= stepX;
               if(scrollX < 240 - this.mapCols * this.tileWidth) {
                   scrollX = 240 - this.mapCols * this.tileWidth;
               }
               return true;
           }
           return false;
       default:
           // Any other direction reports a successful scroll without changing the offset.
           return true;
       }
   }

   /**
    * Reads a map resource in two passes: the first counts its bytes and the second reads them into
    * an array of exactly that size. Codec.decode then turns the bytes into the map layout: cols,
    * rows, tile width and tile height, then interleaved ground and object bytes, then the event
    * table.
    */
   private void loadMap(String path) {
       int[] buffer = new int[1];
       int[] copy = new int[1];
       try {
           InputStream stream = getClass().getResourceAsStream(path);
           this.reading = true;
           this.byteCount = 0;
           // count the resource's bytes, growing the buffer one entry at a time
           while(this.reading) {
               // buffer is always one entry longer than the number of bytes read so far. Each new
               // byte is copied into a fresh array one larger, and the final -1 marks the end.
               buffer[this.byteCount] = stream.read();
               if(buffer[this.byteCount] != -1) {
                   System.arraycopy(buffer, 0, copy, 0, buffer.length);
                   ++this.byteCount;
                   buffer = new int[this.byteCount + 1];
                   System.arraycopy(copy, 0, buffer, 0, copy.length);
                   copy = new int[this.byteCount + 1];
                   continue;
               }
               this.reading = false;
           }
           stream.close();
           InputStream stream2 = getClass().getResourceAsStream(path);
           // The spare slot that held the end marker is dropped, so this array's length equals the
           // count of resource bytes.
           this.rawMapData = new byte[buffer.length - 1];
           stream2.read(this.rawMapData);
           stream2.close();
       } catch (Exception ex) {
           ;
       }

       this.mapData = Codec.decode(this.rawMapData);
       this.readPos = 0;
       // The four header bytes are signed, so sizes only come through unchanged in the range 0 to
       // 127. Layer sizes follow directly from the first two.
       this.mapCols = this.mapData[this.readPos++];
       this.mapRows = this.mapData[this.readPos++];
       this.tileWidth = this.mapData[this.readPos++];
       this.tileHeight = this.mapData[this.readPos++];
       this.groundLayer = new byte[this.mapCols][this.mapRows];
       this.objectLayer = new byte[this.mapCols][this.mapRows];

       // The cell data runs row by row, each cell giving its ground byte and then its object byte,
       // while the arrays are indexed [col][row].
       for(int row = 0; row < this.mapRows; ++row) {
           for(int col = 0; col < this.mapCols; ++col) {
               this.groundLayer[col][row] = this.mapData[this.readPos++];
               this.objectLayer[col][row] = this.mapData[this.readPos++];
           }
       }

       byte eventCount = this.mapData[this.readPos++];
       if(eventCount > 0) {
           this.hasEvents = true;
           this.eventNames = new String[eventCount];
           this.eventIds = new int[eventCount];
           for(int i = 0; i < eventCount; ++i) {
               // Each event id is two bytes, high byte first. Bytes 0x01 and 0x2C give 256+44=300.
               // The high byte is signed, so values of 0x80 and above give a negative id.
               int id = this.mapData[this.readPos++] << 8 | this.mapData[this.readPos++] & 0xff;
               byte length = this.mapData[this.readPos++];
               this.eventIds[i] = id;
               // The name uses the platform's default encoding and spans exactly length bytes.
               // readPos then skips past it to the next event.
               this.eventNames[i] = new String(this.mapData, this.readPos, length);
               this.readPos += length;
           }
       } else {
           this.hasEvents = false;
       }

       // The byte arrays are dropped once parsed, and the view starts again at the left edge at
       // topOffset height.
       this.mapData = null;
       this.rawMapData = null;
       scrollX = 0;
       scrollY = this.topOffset;
   }

   /**
    * Returns the first index whose id matches and whose name is set, or -1 when there is none.
    * Duplicate ids therefore always resolve to the earliest entry.
    */
   private int findEvent(int id) {
       for(int i = 0; i < this.eventIds.length; ++i) {
           if(id == this.eventIds[i] && this.eventNames[i] != null) {
               return i;
           }
       }
       return -1;
   }

   private void drawLevel(Graphics graphics) {
       if(this.level != null) {
           // The theme is chosen per chapter and map from the GameData table on every draw. The
           // vertical offset adds the screen shake and the HUD offset to scrollY.
           this.level.setTheme(GameData.mapThemes[this.chapterIndex][this.mapIndex]);
           this.level.draw(graphics, scrollX, scrollY + this.shakeY + this.hudOffset);
       }
   }

   /**
    * Uses the standard Canvas key codes, where 48 to 57 are the digit keys KEY_NUM0 to KEY_NUM9,
    * 35 is pound and 42 is star. The fire case tests 53, KEY_NUM5, along with -5.
    */
   public void keyPressed(int keyCode) {
       // Resuming needs fire. resumeDelay is raised to at least 60, sound effects are turned back
       // on, and all key flags are cleared so no press carries over into play.
       if((keyCode == -5 || keyCode == 53) && Game.suspended) {
           Game.suspended = false;
           if(this.resumeDelay < 60) {
               this.resumeDelay = 60;
           }

           if(this.midiPlayer != null) {
               this.midiPlayer.setSfxOff(false);
           }

           this.clearKeyStates();
       } else {
           if(Game.suspended) {
               this.clearKeyStates();
           } else if(this.confirmDialog) {
               switch(keyCode) {
               case -22:
               case -11:
               case -7:
               case 22:
                   this.confirmDialog = false;
                   break;
               case -21:
               case -6:
               case 21:
                   this.initGame();
                   this.confirmDialog = false;
               }

           } else {
               // The 0 key is recorded before the inputLocked check, so it registers even during a
               // door transition, but not while a menu is open.
               if(keyCode == 48 && !this.menuOpen) {
                   Game.key0Pressed = true;
               }

               if(Game.inputLocked) {
                   return;
               }

               Game.anyKeyHeld = true;
               switch(keyCode) {
               case -22:
               case -11:
               case -7:
               case 22:
                   Game.rightSoftPressed = true;
                   break;
               case -21:
               case -6:
               case 21:
                   Game.leftSoftPressed = true;
                   break;
               case -5:
               case 53:
                   Game.firePressed = true;
                   break;
               case -4:
               case 54:
                   Game.rightPressed = true;
                   break;
               case -3:
               case 52:
                   Game.leftPressed = true;
                   break;
               case -2:
               case 56:
                   Game.downPressed = true;
                   break;
               case -1:
               case 50:
                   Game.upPressed = true;
                   break;
               case 35:
                   Game.poundPressed = true;
                   break;
               case 42:
                   Game.starPressed = true;
                   break;
               case 48:
                   Game.key0Pressed = true;
                   break;
               case 49:
                   Game.key1Pressed = true;
                   break;
               case 51:
                   Game.key3Pressed = true;
                   break;
               case 57:
                   Game.key9Pressed = true;
               }

           }
       }
   }

   public void keyReleased(int keyCode) {
       // Any release clears anyKeyHeld, even if another key is still down. Releases are not gated
       // by inputLocked, so flags set before a lock can still clear.
       Game.anyKeyHeld = false;
       switch(keyCode) {
       case -22:
       case -11:
       case -7:
       case 22:
           Game.rightSoftPressed = false;
           break;
       case -21:
       case -6:
       case 21:
           Game.leftSoftPressed = false;
           break;
       case -5:
       case 53:
           Game.firePressed = false;
           break;
       case -4:
       case 54:
           Game.rightPressed = false;
           break;
       case -3:
       case 52:
           Game.leftPressed = false;
           break;
       case -2:
       case 56:
           Game.downPressed = false;
           break;
       case -1:
       case 50:
           Game.upPressed = false;
           break;
       case 35:
           Game.poundPressed = false;
           break;
       case 42:
           Game.starPressed = false;
           break;
       case 48:
           Game.key0Pressed = false;
           break;
       case 49:
           Game.key1Pressed = false;
           break;
       case 51:
           Game.key3Pressed = false;
           break;
       case 57:
           Game.key9Pressed = false;
       }

   }

   /**
    * Resets every key flag so that presses made during a pause or dialog are not acted on
    * afterwards.
    */
   public void clearKeyStates() {
       Game.leftSoftPressed = false;
       Game.rightSoftPressed = false;
       Game.firePressed = false;
       Game.upPressed = false;
       Game.downPressed = false;
       Game.leftPressed = false;
       Game.rightPressed = false;
       Game.starPressed = false;
       Game.poundPressed = false;
       Game.anyKeyHeld = false;
       Game.key0Pressed = false;
       Game.key1Pressed = false;
       Game.key3Pressed = false;
       Game.key9Pressed = false;
   }

   /**
    * Creates the MIDI player once and reuses it, then starts the track for the current soundLevel
    * and sets its volume. Any exception skips the rest, including the volume setting.
    */
   private void initSound() {
       try {
           if(this.midiPlayer == null) {
               this.midiPlayer = new MidiPlayer();
           }

           this.midiPlayer.playTrack(this.soundLevel, true);
           this.configureVolume();
       } catch (Exception ex) {
           ;
       }

   }

   private void configureVolume() {
       // Requires the underlying player object to implement Controllable. The level 60 is on
       // VolumeControl's 0-to-100 scale.
       this.volumeControl = (VolumeControl)((Controllable)this.midiPlayer.player).getControl("VolumeControl");
       this.volumeControl.setLevel(60);
   }

   /**
    * Runs only while doorPending is set. The first active kind-57 sprite becomes kind 1 and moves
    * 16 pixels down, and input is locked. About 13 frames later the current event's name selects
    * the destination map.
    */
   private void updateDoorTransition() {
       if(this.doorPending) {
           for(int i = 0; i < this.spriteCount; ++i) {
               // Only the first matching sprite is converted, because doorState becomes 1 and
               // later iterations fail its check.
               if(this.sprites[i].active && this.sprites[i].kind == 57 && this.doorState == 0) {
                   this.sprites[i].setKind(1);
                   this.sprites[i].posY += 16;
                   Game.inputLocked = true;
                   this.doorState = 1;
               }
           }

           if(this.doorState == 1) {
               if(this.doorTimer < 13) {
                   ++this.doorTimer;
               } else {
                   // Event names are two letters followed by digits. For "cu020612", target is
                   // 20612, target/10000 is 2, the middle pair target%10000/100 is 6, and the last
                   // pair target%100 is 12.
                   String prefix = this.eventNames[this.currentEventIndex].substring(0, 2);
                   int target = Integer.parseInt(this.eventNames[this.currentEventIndex].substring(2));
                   // Only names starting with "cu" are acted on. Their branch also clears the
                   // transition state afterwards.
                   if(prefix.equals("cu")) {
                       if(this.chapterIndex == 0) {
                           // In chapter 0, map 15 returns to the remembered previousMapIndex using
                           // the target's middle and last digit pairs. Any other map stores itself
                           // and goes to map target/10000 at the fixed pair 6, 15.
                           if(this.mapIndex == 15) {
                               this.changeMap(this.previousMapIndex, target % 10000 / 100, target % 100);
                           } else {
                               this.previousMapIndex = this.mapIndex;
                               this.changeMap(target / 10000, 6, 15);
                           }
                       }

                       if(this.chapterIndex == 1) {
                           // Chapter 1 follows the same scheme, with map 8 as the return point and
                           // 3, 15 as the fixed pair.
                           if(this.mapIndex == 8) {
                               this.changeMap(this.previousMapIndex, target % 10000 / 100, target % 100);
                           } else {
                               this.previousMapIndex = this.mapIndex;
                               this.changeMap(target / 10000, 3, 15);
                           }
                       }

                       this.eventActive = false;
                       this.doorPending = false;
                       Game.inputLocked = false;
                       this.doorState = 0;
                       this.doorTimer = 0;
                   }
               }
           }
       }

   }

   /**
    * Values above 1 are clamped to 1. Lower values, including negatives, are kept as given.
    */
   private void setSoundLevel(int level) {
       if(level > 1) {
           level = 1;
       }

       this.soundLevel = level;
   }

   /**
    * Needs initSound to have created midiPlayer first.
    */
   private void stopSound() {
       this.midiPlayer.release();
   }

   /**
    * Reads record 1 of the "datafemsRs1" store, which is created empty if absent, in exactly the
    * order saveGame writes. With no record, nothing changes. The array loops use the current array
    * lengths, so every array must have the same shape as when it was saved.
    */
   private void loadGame() {
       try {
           RecordStore store = RecordStore.openRecordStore("datafemsRs1", true);
           if(store.getNumRecords() > 0) {
               ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
               DataInputStream input = new DataInputStream(byteStream);
               this.gameStarted = input.readBoolean();

               this.chapterIndex = input.readInt();
               this.mapIndex = input.readInt();
               this.score = input.readInt();
               this.stepCount = input.readInt();
               this.battleCount = input.readInt();
               this.killCount = input.readInt();
               // These 14 ints are the player values saveGame writes after killCount: posX, posY,
               // hp, experience, nextLevelExp, maxHp, attack, defense, money, speed, level, magic,
               // maxMagic and luck. They land in savedPlayerStats rather than on the player.
               this.savedPlayerStats[0] = input.readInt();
               this.savedPlayerStats[1] = input.readInt();
               this.savedPlayerStats[2] = input.readInt();
               this.savedPlayerStats[3] = input.readInt();
               this.savedPlayerStats[4] = input.readInt();
               this.savedPlayerStats[5] = input.readInt();
               this.savedPlayerStats[6] = input.readInt();
               this.savedPlayerStats[7] = input.readInt();
               this.savedPlayerStats[8] = input.readInt();
               this.savedPlayerStats[9] = input.readInt();
               this.savedPlayerStats[10] = input.readInt();
               this.savedPlayerStats[11] = input.readInt();
               this.savedPlayerStats[12] = input.readInt();
               this.savedPlayerStats[13] = input.readInt();

               for(int i = 0; i < this.inventory.length; ++i) {
                   this.inventory[i] = input.readInt();
               }

               for(int i = 0; i < this.unitStats.length; ++i) {
                   for(int j = 0; j < this.unitStats[i].length; ++j) {
                       this.unitStats[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.partySlots.length; ++i) {
                   for(int j = 0; j < this.partySlots[i].length; ++j) {
                       this.partySlots[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.itemSlots.length; ++i) {
                   for(int j = 0; j < this.itemSlots[i].length; ++j) {
                       this.itemSlots[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.itemStock.length; ++i) {
                   for(int j = 0; j < this.itemStock[i].length; ++j) {
                       this.itemStock[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.eventFlags.length; ++i) {
                   for(int j = 0; j < this.eventFlags[i].length; ++j) {
                       this.eventFlags[i][j] = input.readInt();
                   }
               }

               this.difficulty = input.readInt();
               bonusAttack = input.readInt();
               bonusDefense = input.readInt();
               bonusSpeed = input.readInt();
               bonusLuck = input.readInt();

               for(int i = 0; i < this.questFlags.length; ++i) {
                   for(int j = 0; j < this.questFlags[i].length; ++j) {
                       this.questFlags[i][j] = input.readInt();
                   }
               }

               this.bonusPoints = input.readInt();
               this.storyProgress = input.readInt();
               input.close();
               byteStream.close();
           }

           store.closeRecordStore();
       } catch (Exception ex) {
           ;
       }
   }

   /**
    * Builds the whole save image in memory, then stores it as record 1, overwriting it if the
    * store has any record or adding it otherwise. Record IDs in a new store start at 1, so the
    * added record is the one loadGame reads. Any change to the field order here must be matched in
    * loadGame.
    */
   private void saveGame() {
       try {
           RecordStore store = RecordStore.openRecordStore("datafemsRs1", true);
           ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
           DataOutputStream output = new DataOutputStream(byteStream);
           output.writeBoolean(this.gameStarted);
           output.writeInt(this.chapterIndex);
           output.writeInt(this.mapIndex);
           output.writeInt(this.score);
           output.writeInt(this.stepCount);
           output.writeInt(this.battleCount);
           output.writeInt(this.killCount);
           output.writeInt(this.player.posX);
           output.writeInt(this.player.posY);
           output.writeInt(this.player.hp);
           output.writeInt(this.experience);
           output.writeInt(this.nextLevelExp);
           output.writeInt(this.player.maxHp);
           output.writeInt(this.player.attack);
           output.writeInt(this.player.defense);
           output.writeInt(this.money);
           output.writeInt(this.player.speed);
           output.writeInt(this.player.level);
           output.writeInt(this.player.magic);
           output.writeInt(this.player.maxMagic);
           output.writeInt(this.player.luck);
           for(int i = 0; i < this.inventory.length; ++i) {
               output.writeInt(this.inventory[i]);
           }

           for(int i = 0; i < this.unitStats.length; ++i) {
               for(int j = 0; j < this.unitStats[i].length; ++j) {
                   output.writeInt(this.unitStats[i][j]);
               }
           }

           for(int i = 0; i < this.partySlots.length; ++i) {
               for(int j = 0; j < this.partySlots[i].length; ++j) {
                   output.writeInt(this.partySlots[i][j]);
               }
           }

           for(int i = 0; i < this.itemSlots.length; ++i) {
               for(int j = 0; j < this.itemSlots[i].length; ++j) {
                   output.writeInt(this.itemSlots[i][j]);
               }
           }

           for(int i = 0; i < this.itemStock.length; ++i) {
               for(int j = 0; j < this.itemStock[i].length; ++j) {
                   output.writeInt(this.itemStock[i][j]);
               }
           }

           for(int i = 0; i < this.eventFlags.length; ++i) {
               for(int j = 0; j < this.eventFlags[i].length; ++j) {
                   output.writeInt(this.eventFlags[i][j]);
               }
           }

           output.writeInt(this.difficulty);
           output.writeInt(bonusAttack);
           output.writeInt(bonusDefense);
           output.writeInt(bonusSpeed);
           output.writeInt(bonusLuck);

           for(int i = 0; i < this.questFlags.length; ++i) {
               for(int j = 0; j < this.questFlags[i].length; ++j) {
                   output.writeInt(this.questFlags[i][j]);
               }
           }

           output.writeInt(this.bonusPoints);
           output.writeInt(this.storyProgress);
           byte[] bytes = byteStream.toByteArray();
           if(store.getNumRecords() > 0) {
               store.setRecord(1, bytes, 0, bytes.length);
           } else {
               store.addRecord(bytes, 0, bytes.length);
           }

           output.close();
           byteStream.close();
           store.closeRecordStore();
       } catch (Exception ex) {
           ;
       }
   }

   /**
    * Sets saveExists when the store holds any record, creating the store if needed. An exception
    * leaves the flag unchanged.
    */
   private void checkSaveExists() {
       try {
           RecordStore store = RecordStore.openRecordStore("datafemsRs1", true);
           if(store.getNumRecords() > 0) {
               this.saveExists = true;
           } else {
               this.saveExists = false;
           }

           store.closeRecordStore();
       } catch (Exception ex) {
           ;
       }

   }
}

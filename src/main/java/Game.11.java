/*
 * Runs the per-call update for a game canvas as a state machine: updateScreen switches on
 * subState, reads the static key flags, and hands off to other numbered scenes through setScene
 * and setScreen. Several menu scenes build mapSprite and then bottomMenu on demand, in that order,
 * because the overlay is built from the map's startIndex. Equipped items are kept in cooldowns as
 * item-table references, and the static totals derived from them are zeroed and rebuilt when the
 * status screen returns to tab 0 or is closed. After the scene logic, updateScreen may run
 * checkLevelUp, which grants at most one level per call, and then calls copyStats. applyStats
 * loads the player's stat fields wholesale from equipSlots.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas subclass that also implements Runnable; the fields below carry menu cursors, scene timers
 * and player-stat inputs that persist between updateScreen calls, and the static ones are shared
 * by every instance.
 */
public class Game extends Canvas implements Runnable {
    /**
     * While true, scenes 10 and 100 skip their text and counter steps; scenes 21 and 22 set it
     * back to false once their countdown ends.
     */
    private static boolean inScript = false;
    private int stage = 0;
    private int sceneTimer = 0;
    /**
     * Countdown for scenes 21 and 22; it goes down by one per call, and the scene ends once it is
     * at or below zero.
     */
    private int counter2 = 0;
    private boolean destroying = false;
    private int exitReason = 0;
    /**
     * Despite its name, this is the cursor of the five-entry menu in scene 16 (0 to 4, wrapping at
     * both ends).
     */
    private int fireCooldown = 0;
    /**
     * Tab index of scene 25, kept in 0..3 by the wrap in the down and up handlers; tab 0 triggers
     * the bonus recount.
     */
    private int cameraX = 0;
    /**
     * Column of the tab-2 grid in scene 25, 0..3; it briefly reaches 4 only to signal a move to
     * the next row.
     */
    private int cameraY = 0;
    /**
     * Row of the tab-2 grid in scene 25, 0..3.
     */
    private int cursorRow = 0;
    /**
     * Page flag of the tab-2 grid in scene 25: 0 for the first page of sixteen entries, 1 for the
     * second.
     */
    private int lastKeyCode = 0;
    private int levelIndex = 0;
    private byte[] levelBytes = null;
    private byte[][] levelSprites;
    private Image[] menuImages = null;
    private Image menuSheet = null;
    private static final byte offX = 8;
    private static final byte offY = 12;
    private int tileX;
    /**
     * Selects the branch of updateScreen; the initial -1 matches no case, so nothing but the level
     * check and copyStats runs until a scene is set.
     */
    private int subState = -1;
    public static int frameCounter2 = 0;
    /**
     * The static key flags are read by every scene; by their use here, isEncounter and
     * downPressed2 step a cursor back and forward, upPressed and downPressed change tabs or
     * toggles, the two action flags confirm, and initialized acts as a back key.
     */
    private static boolean actionPressed2 = false;
    private static boolean initialized = false;
    private static boolean actionPressed = false;
    private static boolean isEncounter = false;
    private static boolean downPressed2 = false;
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean debugOverlay = false;
    private int actorCount;
    private Sprite2 player = null;
    /**
     * Effect slots scanned by scenes 30, 33 and 53 up to actorCount, which must not exceed this
     * array's length.
     */
    private Walker[] effects = new Walker[maxSprites];
    /**
     * isBusy, isPlayerTurn and enemyCount are saved copies that scene 14 writes back into active,
     * destroying and exitReason when it is left with the back key.
     */
    private boolean isBusy;
    private boolean isPlayerTurn;
    private int enemyCount;
    /**
     * Scene 14 lets the up and down keys change destroying only while this is 1.
     */
    private int currentChapter = 1;
    private int cursor;
    /**
     * Built only when first needed; bottomMenu takes this object's startIndex, so it must exist
     * before bottomMenu is created.
     */
    private Level mapSprite;
    private Level bottomMenu;
    private int drawCounter;
    private Image introImage;
    private Image iconImage2;
    private String[] messageLines;
    private int menuTimer;
    /**
     * Reset to 0 whenever scene 17 runs without an open dialog.
     */
    private int dialogState;
    private boolean dialogOpen;
    /**
     * In scene 25 this marks that focus is inside the list of tab 1 or 2 rather than on the tab
     * bar, so the up and down keys move the list cursor instead of the tab.
     */
    private boolean attackMode;
    /**
     * Set to 1 or 0 by the down and up keys while actionBlocked is set in scene 25.
     */
    private int clickCount;
    /**
     * While set, scene 25 ignores the previous and next keys, and the back key clears it (with
     * clickCount) instead of leaving the screen.
     */
    private boolean actionBlocked;
    /**
     * Six equip slots, each {flag, itemTable row}; only slots whose flag is 1 add to the static
     * bonus totals.
     */
    private int[][] cooldowns = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * These four totals are static and shared; they are always zeroed before a recount, because
     * the recount adds with += and would otherwise count each item again.
     */
    static int bonusAttack = 0;
    static int bonusDefense = 0;
    static int totalKills = 0;
    static int totalDeaths = 0;
    private Image menuImage;
    private final int maxHealth;
    private Image backImage;
    private int cursorTimer;
    private SlicedImage[] enemies;
    /**
     * Entry cursor of tab 3 in scene 25, held in 0..6 by the previous and next keys and reset to 0
     * on every tab change.
     */
    private int keyCount;
    /**
     * Menu cursor in scenes 51; on list pages it mirrors flashTimer, on the top menu it ranges
     * 0..2 and on page 2 0..1.
     */
    private int cursorIndex;
    /**
     * Page number of the scene 51 menu: 0 is the top menu, 1 and 4 are entry lists, 2 is a yes/no
     * prompt, and other values are set as results of a choice.
     */
    private int fadeTimer;
    /**
     * Entry cursor on the list pages of scene 51; it wraps across all entries of
     * GameStrings.storyChoicesNumbered for the current stage.
     */
    private int flashTimer;
    private int baseAttack;
    private Image attackPower2;
    /**
     * Read by applyStats at indices 0 to 10, so it must hold at least eleven values.
     */
    private int[] equipSlots;
    private int cooldown;
    /**
     * Cursor of scene 15; the previous key stops it at 0, while the next key raises it with no
     * upper bound in this method.
     */
    private int mode;
    private Image[] bossFrames;
    private int counter;
    private boolean comboArmed;
    private int homeCameraY;
    private int baseDefense;
    private boolean cutsceneActive;
    private boolean active;
    private Image hudFrame;
    private boolean finished;

    /**
     * Copies eleven stored values into the player's stat fields, one slot per field in a fixed
     * order; player must be set and equipSlots must have at least eleven entries, or the call
     * throws.
     */
    private void applyStats() {
        this.player.maxX = equipSlots[0];
        this.player.bonusValue = equipSlots[1];
        this.player.moveDelay = equipSlots[2];
        this.player.shotDelay = equipSlots[3];
        this.player.maxHp = equipSlots[4];
        this.player.limitY = equipSlots[5];
        this.player.modeIndex = equipSlots[6];
        this.player.phase = equipSlots[7];
        this.player.rowIndex = equipSlots[8];
        this.player.moveRange = equipSlots[9];
        this.player.shotRange = equipSlots[10];
    }

    /**
     * Grants at most one level per call: phase is reset to 0 on a level, so a large phase still
     * needs further calls to climb more levels.
     */
    private void checkLevelUp() {
        // modeIndex must be at least 1, since level n reads threshold n-1; updateScreen only calls
        // this while modeIndex is below 30, so indices 0..28 are read.
        this.player.frameLength = Sprite2.levelThresholds[this.player.modeIndex - 1];
        // Example: with a threshold of 120 and phase 125, modeIndex rises by one and phase drops
        // to 0, so the extra 5 points are discarded.
        if (this.player.phase >= this.player.frameLength) {
            ++this.player.modeIndex;
            this.player.phase = 0;
            this.player.flagA = true;
        }

        // This is a separate test, so a flagA already set by other code also grants the stat raise
        // here even when no threshold was crossed.
        if (this.player.flagA) {
            // Integer ten-percent growth: 150 becomes 165, 200 becomes 220, but any value below 10
            // gains nothing because maxHp / 10 is 0.
            this.player.maxHp += this.player.maxHp / 10;
            if (this.player.maxHp > 9000) {
                this.player.maxHp = 9000;
            }

            // maxX is refilled to the new maxHp plus the current static bonusAttack, so the item
            // bonus must already be counted when a level is gained.
            this.player.maxX = this.player.maxHp + bonusAttack;
            this.player.rowIndex += 5;
            if (this.player.rowIndex > 9000) {
                this.player.rowIndex = 9000;
            }

            // limitY is refilled to the raised rowIndex in the same way maxX is refilled from
            // maxHp.
            this.player.limitY = this.player.rowIndex;
            // moveDelay and moveRange each gain 5, but only moveDelay is clamped at 800; scene 25
            // later rebuilds moveDelay from moveRange plus totalKills.
            this.player.moveDelay += 5;
            this.player.moveRange += 5;
            if (this.player.moveDelay > 800) {
                this.player.moveDelay = 800;
            }

            // shotDelay and shotRange each gain 2; only shotDelay is clamped at 800, and scene 25
            // rebuilds it from shotRange plus totalDeaths.
            this.player.shotDelay += 2;
            this.player.shotRange += 2;
            if (this.player.shotDelay > 800) {
                this.player.shotDelay = 800;
            }

            // bonusValue is set, not added to: 100 plus the current static bonusDefense.
            this.player.bonusValue = 100 + bonusDefense;
            this.player.flagA = false;
            // flagA is cleared before the scene change so the raise above is applied once per
            // level.
            this.setScene(17);
        }

    }

    /**
     * Dispatches on subState once per call; each key handled is followed by clearKeyStates, and
     * several branches end with return, which also skips the level check and copyStats at the end
     * for that call.
     */
    private void updateScreen() {
        int cursorIdx;
        int entryIdx;
        // Scene numbers with no case here fall to default and only get the level check and
        // copyStats.
        switch (this.subState) {
            case 10:
                // Scenes 10 and 100 advance only while no script runs, each passing 60 to its step
                // method.
                if (!inScript) {
                    this.advanceText(60);
                }
                break;
            case 11:
                this.updateGame();
                break;
            case 14:
                // The up and down keys set or clear destroying, but only in chapter 1; in other
                // chapters they are consumed with no effect.
                if (downPressed) {
                    this.clearKeyStates();
                    if (currentChapter == 1) {
                        this.destroying = true;
                    }
                }

                if (upPressed) {
                    this.clearKeyStates();
                    if (currentChapter == 1) {
                        this.destroying = false;
                    }
                }

                // Confirming leaves for scene 16 and builds the two map levels for the current
                // stage and level if they do not exist yet.
                if (actionPressed2) {
                    this.clearKeyStates();
                    this.setScene(16);
                    // stage and levelIndex select the path pair from GameStrings; both must be
                    // valid indices into those tables.
                    if (this.mapSprite == null) {
                        this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                    }

                    // Must stay after the mapSprite check, since this constructor reads
                    // mapSprite.startIndex.
                    if (this.bottomMenu == null) {
                        this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.startIndex);
                    }
                }

                // The back key also leaves for scene 16, and additionally drops menuImages and
                // bossFrames, which the confirm path above keeps.
                if (initialized) {
                    this.clearKeyStates();
                    // restore the saved settings
                    this.active = this.isBusy;
                    this.destroying = this.isPlayerTurn;
                    this.exitReason = this.enemyCount;
                    this.setScene(16);
                    if (this.mapSprite == null) {
                        this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                    }

                    if (this.bottomMenu == null) {
                        this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.startIndex);
                    }

                    this.menuImages = null;
                    this.bossFrames = null;
                }
                break;
            case 15:
                // The previous key lowers mode, stopping at 0; the next key below raises it with
                // no cap.
                if (isEncounter) {
                    this.clearKeyStates();
                    if (this.mode > 0) {
                        this.mode--;
                    }
                }

                // Raises mode by one per press.
                if (downPressed2) {
                    this.clearKeyStates();
                    ++this.mode;
                }

                // Only the back key or the confirm key leave this scene; either one goes to scene
                // 16 and drops the same images.
                if (!initialized && !actionPressed2) {
                    break;
                }

                this.clearKeyStates();
                this.setScene(16);
                if (this.mapSprite == null) {
                    this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                }

                if (this.bottomMenu == null) {
                    this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.startIndex);
                }

                this.menuImages = null;
                this.bossFrames = null;
                break;
            case 16:
                // The five-entry cursor wraps: from 0 the previous key gives 4, and from 4 the
                // next key gives 0.
                if (isEncounter) {
                    this.clearKeyStates();
                    --this.fireCooldown;
                    if (this.fireCooldown < 0) {
                        this.fireCooldown = 4;
                    }
                }

                if (downPressed2) {
                    this.clearKeyStates();
                    ++this.fireCooldown;
                    if (this.fireCooldown > 4) {
                        this.fireCooldown = 0;
                    }
                }

                // The back key requests scene 11, but the action keys below are still handled in
                // the same call if set, and a later setScene there can override it.
                if (initialized) {
                    this.setScene(11);
                }

                // Without a confirm key the menu only moves its cursor.
                if (!actionPressed2 && !actionPressed) {
                    break;
                }

                // Entry 0 opens the status screen, 1 returns to scene 11, 2 and 3 open scenes 14
                // and 15, and 4 sets finished.
                switch (this.fireCooldown) {
                    case 0:
                        this.clearKeyStates();
                        this.setScene(25);
                        // The totals are recounted here only when the status screen will open on
                        // tab 0, which is the tab that shows them.
                        if (cameraX == 0) {
                            // sum the bonuses of the equipped items
                            bonusAttack = 0;
                            bonusDefense = 0;
                            totalKills = 0;
                            totalDeaths = 0;

                            // Item columns used: 3 adds to bonusAttack, 4 to bonusDefense, 2 to
                            // totalKills and 10 to totalDeaths, so every referenced itemTable row
                            // needs at least eleven columns; example: slots {1,5} and {1,7} give
                            // bonusAttack = itemTable[5][3] + itemTable[7][3].
                            for (cursorIdx = 0; cursorIdx < cooldowns.length; ++cursorIdx) {
                                if (cooldowns[cursorIdx][0] == 1) {
                                    bonusAttack += itemTable[cooldowns[cursorIdx][1]][3];
                                    bonusDefense += itemTable[cooldowns[cursorIdx][1]][4];
                                    totalKills += itemTable[cooldowns[cursorIdx][1]][2];
                                    totalDeaths += itemTable[cooldowns[cursorIdx][1]][10];
                                }
                            }
                        }

                        this.menuSheet = null;
                        this.menuImage = null;
                        break;
                    case 1:
                        this.setScene(11);
                        this.menuSheet = null;
                        this.menuImage = null;
                        break;
                    case 2:
                        this.setScene(14);
                        break;
                    case 3:
                        this.setScene(15);
                        break;
                    case 4:
                        // finished is only ever set here, never cleared in this method.
                        if (!this.finished) {
                            this.finished = true;
                        }
                        break;
                    default:
                        break;
                }

                // Clears the keys once more after the chosen entry, including entry 4, which did
                // not clear them itself.
                this.clearKeyStates();
                break;
            case 17:
                // While no dialog is open, the player is given one of two kinds by facing
                // direction and ticked once per call.
                if (!this.dialogOpen) {
                    this.dialogState = 0;
                    if (this.player.facingRight) {
                        this.player.setKind(Sprite2.ALT_KIND_22);
                    } else {
                        this.player.setKind(Sprite2.ALT_KIND_23);
                    }

                    this.player.tick();
                }

                // These three player flags are cleared on every call of scene 17, dialog or not.
                this.player.flagH = false;
                this.player.flagK = false;
                this.player.flagI = false;
                break;
            case 18:
                if (initialized) {
                    this.clearKeyStates();
                    this.setScene(16);
                    if (this.mapSprite == null) {
                        this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                    }

                    if (this.bottomMenu == null) {
                        this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.startIndex);
                    }

                    this.menuImages = null;
                    this.bossFrames = null;
                }
                break;
            case 21:
                // Starting from 0, the first call already gives -1, so the scene ends at once; the
                // clamp back to 0 keeps the counter from staying negative.
                --this.counter2;
                if (this.counter2 <= 0) {
                    this.resetGame();
                    this.counter2 = 0;
                    inScript = false;
                    this.setScreen(1);
                }
                break;
            case 22:
                --this.counter2;
                if (this.counter2 <= 0) {
                    this.counter2 = 0;
                    inScript = false;
                    // Before leaving for screen 27, maxX and limitY are refilled to their caps
                    // maxHp and rowIndex.
                    this.player.maxX = this.player.maxHp;
                    this.player.limitY = this.player.rowIndex;
                    this.setScreen(27);
                }
                break;
            case 25:
                // The chain is else-if, so only one key is handled per call, tested in the order
                // previous, next, down, up, back, confirm.
                if (isEncounter && !actionBlocked) {
                    this.clearKeyStates();
                    // Parsed as cameraX == 1 || (cameraX == 2 && !actionBlocked); the outer test
                    // already requires !actionBlocked, so tabs 1 and 2 behave the same here.
                    if (cameraX == 1 || cameraX == 2 && !actionBlocked) {
                        this.attackMode = false;
                        cameraY = 0;
                        this.cursorRow = 0;
                        lastKeyCode = 0;
                    }

                    // In tab 3 the previous key lowers keyCount, stopping at 0.
                    if (cameraX == 3 && keyCount > 0) {
                        --keyCount;
                    }
                } else if (downPressed2 && !actionBlocked) {
                    this.clearKeyStates();
                    if (cameraX == 1 || cameraX == 2 && !actionBlocked) {
                        this.attackMode = true;
                        cameraY = 0;
                        this.cursorRow = 0;
                        lastKeyCode = 0;
                    }

                    if (cameraX == 3 && keyCount < 6) {
                        ++keyCount;
                    }
                } else if (downPressed) {
                    this.clearKeyStates();
                    // Changing tab resets every list cursor so the new tab always starts at its
                    // first entry.
                    if (!this.attackMode) {
                        cameraY = 0;
                        this.cursorRow = 0;
                        keyCount = 0;
                        lastKeyCode = 0;
                        // Wraps forward: tab 3 goes to 0.
                        cameraX = (cameraX + 1) % 4;
                        // Arriving on tab 0 rebuilds the totals that tab shows from the current
                        // equip slots.
                        if (cameraX == 0) {
                            bonusAttack = 0;
                            bonusDefense = 0;
                            totalKills = 0;
                            totalDeaths = 0;

                            for (cursorIdx = 0; cursorIdx < cooldowns.length; ++cursorIdx) {
                                if (cooldowns[cursorIdx][0] == 1) {
                                    bonusAttack += itemTable[cooldowns[cursorIdx][1]][3];
                                    bonusDefense += itemTable[cooldowns[cursorIdx][1]][4];
                                    totalKills += itemTable[cooldowns[cursorIdx][1]][2];
                                    totalDeaths += itemTable[cooldowns[cursorIdx][1]][10];
                                }
                            }
                        }

                        break;
                    }

                    // While actionBlocked is set, the down key only sets clickCount to 1 and the
                    // list moves below are skipped.
                    if (actionBlocked) {
                        clickCount = 1;
                    }

                    // The tab-1 cursor stops before the first null entry of enemies, so the list
                    // ends at its first empty slot.
                    if (cameraX == 1 && !actionBlocked && enemies[cursorTimer + 1] != null) {
                        ++cursorTimer;
                    }

                    if (cameraX == 2 && !actionBlocked) {
                        // step through four rows of four entries, then to the second page
                        if (this.cursorRow == 0) {
                            // Example: at row 0, column 3, the next step gives 4, which moves to
                            // row 1, column 0 and returns so no other row test runs.
                            cameraY = (cameraY + 1) % 5;
                            if (cameraY == 4) {
                                this.cursorRow = 1;
                                cameraY = 0;
                                return;
                            }
                        }

                        if (this.cursorRow == 1) {
                            cameraY = (cameraY + 1) % 5;
                            if (cameraY == 4) {
                                this.cursorRow = 2;
                                cameraY = 0;
                                return;
                            }
                        }

                        if (this.cursorRow == 2) {
                            cameraY = (cameraY + 1) % 5;
                            if (cameraY == 4) {
                                this.cursorRow = 3;
                                cameraY = 0;
                                return;
                            }
                        }

                        // The last row of a page either turns to the second page at row 0 or,
                        // already on the second page, holds the cursor at column 3.
                        if (this.cursorRow == 3) {
                            cameraY = (cameraY + 1) % 5;
                            if (cameraY == 4) {
                                // From page 0, stepping past the last entry opens page 1 at its
                                // first entry.
                                if (lastKeyCode == 0) {
                                    this.cursorRow = 0;
                                    lastKeyCode = 1;
                                    cameraY = 0;
                                    return;
                                }

                                // On page 1 the cursor stays on the last entry, so the grid never
                                // wraps back to page 0 going forward.
                                if (lastKeyCode == 1) {
                                    cameraY = 3;
                                    return;
                                }
                            }
                        }
                    }
                } else if (upPressed) {
                    this.clearKeyStates();
                    if (!this.attackMode) {
                        cameraY = 0;
                        this.cursorRow = 0;
                        keyCount = 0;
                        lastKeyCode = 0;
                        // Wraps backward: tab 0 goes to 3.
                        --cameraX;
                        if (cameraX < 0) {
                            cameraX = 3;
                        }

                        if (cameraX == 0) {
                            bonusAttack = 0;
                            bonusDefense = 0;
                            totalKills = 0;
                            totalDeaths = 0;

                            for (cursorIdx = 0; cursorIdx < cooldowns.length; ++cursorIdx) {
                                if (cooldowns[cursorIdx][0] == 1) {
                                    bonusAttack += itemTable[cooldowns[cursorIdx][1]][3];
                                    bonusDefense += itemTable[cooldowns[cursorIdx][1]][4];
                                    totalKills += itemTable[cooldowns[cursorIdx][1]][2];
                                    totalDeaths += itemTable[cooldowns[cursorIdx][1]][10];
                                }
                            }
                        }

                        break;
                    }

                    if (actionBlocked) {
                        clickCount = 0;
                    }

                    if (cameraX == 1 && !actionBlocked && cursorTimer > 0) {
                        --cursorTimer;
                    }

                    // Rows are tested from 3 down to 0; a row change returns at once, and
                    // otherwise cursorRow is unchanged, so only one row handles each press.
                    if (cameraX == 2 && !actionBlocked) {
                        if (this.cursorRow == 3) {
                            --cameraY;
                            if (cameraY < 0) {
                                this.cursorRow = 2;
                                cameraY = 3;
                                return;
                            }
                        }

                        if (this.cursorRow == 2) {
                            --cameraY;
                            if (cameraY < 0) {
                                this.cursorRow = 1;
                                cameraY = 3;
                                return;
                            }
                        }

                        if (this.cursorRow == 1) {
                            --cameraY;
                            if (cameraY < 0) {
                                this.cursorRow = 0;
                                cameraY = 3;
                                return;
                            }
                        }

                        // Below the first entry of page 1 the cursor goes to the last entry of
                        // page 0; on page 0 it stays at column 0.
                        if (this.cursorRow == 0) {
                            --cameraY;
                            if (cameraY < 0) {
                                if (lastKeyCode == 1) {
                                    lastKeyCode = 0;
                                    this.cursorRow = 3;
                                    cameraY = 3;
                                    return;
                                }

                                if (lastKeyCode == 0) {
                                    cameraY = 0;
                                    return;
                                }
                            }
                        }
                    }
                } else if (initialized) {
                    this.clearKeyStates();
                    // Leaving frees the screen's images, resets the tab-3 cursor and focus, and
                    // ensures the map levels exist for scene 11.
                    if (!actionBlocked) {
                        this.setScene(11);
                        this.releaseImages();
                        keyCount = 0;
                        this.attackMode = false;
                        if (this.mapSprite == null) {
                            this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                        }

                        if (this.bottomMenu == null) {
                            this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.startIndex);
                        }

                        // The totals are always recounted on exit, whatever tab was open, because
                        // the player's delays below are built from them.
                        bonusAttack = 0;
                        bonusDefense = 0;
                        totalKills = 0;
                        totalDeaths = 0;

                        for (cursorIdx = 0; cursorIdx < cooldowns.length; ++cursorIdx) {
                            if (cooldowns[cursorIdx][0] == 1) {
                                bonusAttack += itemTable[cooldowns[cursorIdx][1]][3];
                                bonusDefense += itemTable[cooldowns[cursorIdx][1]][4];
                                totalKills += itemTable[cooldowns[cursorIdx][1]][2];
                                totalDeaths += itemTable[cooldowns[cursorIdx][1]][10];
                            }
                        }

                        // Each delay is rebuilt from its base rather than added to, so leaving the
                        // screen repeatedly never stacks the bonus; example: moveRange 40 and
                        // totalKills 12 give moveDelay 52.
                        this.player.moveDelay = this.player.moveRange;
                        this.player.moveDelay += totalKills;
                        this.player.shotDelay = this.player.shotRange;
                        this.player.shotDelay += totalDeaths;
                    } else {
                        actionBlocked = false;
                        clickCount = 0;
                    }
                } else if (actionPressed2 || actionPressed) {
                    this.clearKeyStates();
                    this.confirmSelection();
                }
                break;
            case 30:
                // Scenes 30, 33 and 53 run the same loop: each active effect is updated, and any
                // that reaches state 2 with its controller done is deactivated and scene 11 is
                // requested; the loop still updates the remaining effects.
                for (cursorIdx = 0; cursorIdx < this.actorCount; ++cursorIdx) {
                    if (this.effects[cursorIdx] != null && this.effects[cursorIdx].active) {
                        this.effects[cursorIdx].update();
                        // Only slots below actorCount are touched, and null or inactive slots are
                        // skipped.
                        if (this.effects[cursorIdx].state == 2 && this.effects[cursorIdx].controller.done) {
                            this.effects[cursorIdx].active = false;
                            this.setScene(11);
                        }
                    }
                }
                break;
            case 33:
                for (cursorIdx = 0; cursorIdx < this.actorCount; ++cursorIdx) {
                    if (this.effects[cursorIdx] != null && this.effects[cursorIdx].active) {
                        this.effects[cursorIdx].update();
                        if (this.effects[cursorIdx].state == 2 && this.effects[cursorIdx].controller.done) {
                            this.effects[cursorIdx].active = false;
                            this.setScene(11);
                        }
                    }
                }
                break;
            case 50:
                // Two-option prompt: the previous key selects option 0, the next key option 1.
                if (isEncounter) {
                    this.clearKeyStates();
                    this.drawCounter = 0;
                }

                if (downPressed2) {
                    this.clearKeyStates();
                    this.drawCounter = 1;
                }

                // Both options free the two images and go to scene 11; option 0 also sets
                // cutsceneActive.
                if (actionPressed) {
                    this.clearKeyStates();
                    if (this.drawCounter == 0) {
                        cutsceneActive = true;
                        this.introImage = null;
                        this.iconImage2 = null;
                        this.setScene(11);
                    }

                    if (this.drawCounter == 1) {
                        this.setScene(11);
                        this.introImage = null;
                        this.iconImage2 = null;
                    }
                }
                break;
            case 51:
                // The page blocks below are separate ifs, not else-if, so a page switched to
                // earlier in this call also has its block run in the same call.
                if (this.fadeTimer == 0) {
                    if (isEncounter) {
                        this.clearKeyStates();
                        if (this.cursorIndex > 0) {
                            --this.cursorIndex;
                        }
                    }

                    if (downPressed2) {
                        this.clearKeyStates();
                        if (this.cursorIndex < 2) {
                            ++this.cursorIndex;
                        }
                    }

                    // Top menu: entry 0 opens list page 1, entry 1 opens list page 4, and entry 2
                    // frees the messages and images and closes to scene 11.
                    if (actionPressed) {
                        this.clearKeyStates();
                        if (this.cursorIndex == 0) {
                            this.fadeTimer = 1;
                            this.cursorIndex = 0;
                            this.flashTimer = 0;
                            this.menuTimer = 0;
                        }

                        if (this.cursorIndex == 1) {
                            this.fadeTimer = 4;
                            this.cursorIndex = 0;
                            this.menuTimer = 0;
                        }

                        if (this.cursorIndex == 2) {
                            this.messageLines = null;
                            this.flashTimer = 0;
                            this.fadeTimer = 0;
                            this.cursorIndex = 0;
                            this.menuTimer = 0;
                            this.introImage = null;
                            this.iconImage2 = null;
                            this.setScene(11);
                        }
                    }
                }

                // List page 1: the cursor wraps across the stage's choice entries, and confirming
                // looks up the chosen entry's status in charStatTable.
                if (this.fadeTimer == 1) {
                    if (isEncounter) {
                        this.clearKeyStates();
                        --this.flashTimer;
                        if (this.flashTimer < 0) {
                            // Example: with four entries, the previous key at 0 gives 3, and the
                            // next key at 3 gives 0.
                            this.flashTimer = GameStrings.storyChoicesNumbered[this.stage].length - 1;
                        }

                        this.cursorIndex = this.flashTimer;
                    }

                    if (downPressed2) {
                        this.clearKeyStates();
                        ++this.flashTimer;
                        if (this.flashTimer > GameStrings.storyChoicesNumbered[this.stage].length - 1) {
                            this.flashTimer = 0;
                        }

                        this.cursorIndex = this.flashTimer;
                    }

                    // cursorIndex is reset before the scan so a prompt opened from here starts on
                    // its first option.
                    if (actionPressed) {
                        this.clearKeyStates();
                        this.cursorIndex = 0;

                        // A row matches when column 0 equals the stage and column 1 equals the
                        // chosen entry; column 2 holds a status from 0 to 3 that selects the next
                        // page.
                        for (entryIdx = 0; entryIdx < this.charStatTable.length; ++entryIdx) {
                            if (this.charStatTable[entryIdx][0] == this.stage && this.charStatTable[entryIdx][1] == this.flashTimer) {
                                // Status 0 opens the yes/no prompt of page 2; this branch does not
                                // return, so the scan goes on over the remaining rows.
                                if (this.charStatTable[entryIdx][2] == 0) {
                                    this.fadeTimer = 2;
                                    this.menuTimer = 0;
                                } else {
                                    if (this.charStatTable[entryIdx][2] == 1) {
                                        this.fadeTimer = 3;
                                        this.menuTimer = 0;
                                        return;
                                    }

                                    // Statuses 1 and 2 both lead to page 3, and status 3 to page
                                    // 6; each returns, ending the scan and the call.
                                    if (this.charStatTable[entryIdx][2] == 2) {
                                        this.fadeTimer = 3;
                                        this.menuTimer = 0;
                                        return;
                                    }

                                    if (this.charStatTable[entryIdx][2] == 3) {
                                        this.fadeTimer = 6;
                                        this.menuTimer = 0;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // Page 2, a two-option prompt: option 0 sets the matching row's status from 0 to 1
                // and goes to page 9, option 1 returns to page 1 at its first entry.
                if (this.fadeTimer == 2) {
                    if (isEncounter) {
                        this.clearKeyStates();
                        if (this.cursorIndex > 0) {
                            --this.cursorIndex;
                        }
                    }

                    if (downPressed2) {
                        this.clearKeyStates();
                        if (this.cursorIndex < 1) {
                            ++this.cursorIndex;
                        }
                    }

                    if (actionPressed) {
                        this.clearKeyStates();
                        if (this.cursorIndex == 0) {
                            // Only rows still at status 0 are changed, so confirming twice cannot
                            // move a status past 1.
                            for (entryIdx = 0; entryIdx < this.charStatTable.length; ++entryIdx) {
                                if (this.charStatTable[entryIdx][0] == this.stage && this.charStatTable[entryIdx][1] == this.flashTimer && this.charStatTable[entryIdx][2] == 0) {
                                    this.charStatTable[entryIdx][2] = 1;
                                    this.fadeTimer = 9;
                                }
                            }
                        }

                        // Going back resets both cursors so page 1 reopens on its first entry.
                        if (this.cursorIndex == 1) {
                            this.fadeTimer = 1;
                            this.cursorIndex = 0;
                            this.flashTimer = 0;
                        }
                    }
                }

                // List page 4 moves its cursor like page 1 but maps statuses to pages 7, 8, 5 and
                // 6, and resets flashTimer on each.
                if (this.fadeTimer == 4) {
                    if (isEncounter) {
                        this.clearKeyStates();
                        --this.flashTimer;
                        if (this.flashTimer < 0) {
                            this.flashTimer = GameStrings.storyChoicesNumbered[this.stage].length - 1;
                        }

                        this.cursorIndex = this.flashTimer;
                    }

                    if (downPressed2) {
                        this.clearKeyStates();
                        ++this.flashTimer;
                        if (this.flashTimer > GameStrings.storyChoicesNumbered[this.stage].length - 1) {
                            this.flashTimer = 0;
                        }

                        this.cursorIndex = this.flashTimer;
                    }

                    if (actionPressed) {
                        this.clearKeyStates();
                        this.cursorIndex = 0;

                        // Same row match as page 1: stage in column 0, chosen entry in column 1.
                        for (entryIdx = 0; entryIdx < this.charStatTable.length; ++entryIdx) {
                            if (this.charStatTable[entryIdx][0] == this.stage && this.charStatTable[entryIdx][1] == this.flashTimer) {
                                if (this.charStatTable[entryIdx][2] == 0) {
                                    this.fadeTimer = 7;
                                    this.flashTimer = 0;
                                    this.menuTimer = 0;
                                } else {
                                    if (this.charStatTable[entryIdx][2] == 1) {
                                        this.fadeTimer = 8;
                                        this.flashTimer = 0;
                                        this.menuTimer = 0;
                                        return;
                                    }

                                    // Status 2 is raised to 3 here and page 5 opens; status 3
                                    // entries later lead to page 6.
                                    if (this.charStatTable[entryIdx][2] == 2) {
                                        this.fadeTimer = 5;
                                        this.flashTimer = 0;
                                        this.menuTimer = 0;
                                        this.charStatTable[entryIdx][2] = 3;
                                        // This tests row 2 of charStatTable, not the matched row;
                                        // once that row reaches status 3, item slot 57 is cleared.
                                        if (this.charStatTable[2][2] == 3) {
                                            this.clearItemSlot(57);
                                        }

                                        return;
                                    }

                                    if (this.charStatTable[entryIdx][2] == 3) {
                                        this.fadeTimer = 6;
                                        this.flashTimer = 0;
                                        this.menuTimer = 0;
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                // The back key closes the whole menu from any page, resetting all its cursors and
                // freeing its messages and images.
                if (initialized) {
                    this.messageLines = null;
                    this.flashTimer = 0;
                    this.fadeTimer = 0;
                    this.cursorIndex = 0;
                    this.menuTimer = 0;
                    this.introImage = null;
                    this.iconImage2 = null;
                    this.setScene(11);
                }
                break;
            case 53:
                for (cursorIdx = 0; cursorIdx < this.actorCount; ++cursorIdx) {
                    if (this.effects[cursorIdx] != null && this.effects[cursorIdx].active) {
                        this.effects[cursorIdx].update();
                        if (this.effects[cursorIdx].state == 2 && this.effects[cursorIdx].controller.done) {
                            this.effects[cursorIdx].active = false;
                            this.setScene(11);
                        }
                    }
                }
                break;
            case 100:
                // Same gate as scene 10: the counter step runs only while no script is active.
                if (!inScript) {
                    this.onCountReached(60);
                }
                break;
            default:
                break;
        }

        // Runs the level check only while modeIndex is below 30 and cooldown is 0, which keeps the
        // threshold lookup in range.
        if (this.player.modeIndex < 30 && this.cooldown == 0) {
            this.checkLevelUp();
        }

        // Called on every pass that reaches the end of the method; the branches that return above
        // skip it for that call.
        this.copyStats();
    }
}

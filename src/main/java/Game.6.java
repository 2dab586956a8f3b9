/*
 * Runs the story scripts of a side-scrolling game canvas and switches between its scenes.
 * drawScene is called once per frame and checks the current stage, that act's phase counter,
 * levelIndex and the shared eventCase. From these it advances exactly one script step, loads or
 * drops overlay images, and pans the static cameraX3 offset. Text steps stay on their case until
 * eventCase is changed by other code. The static inScript flag is raised while a script runs and
 * lowered when it ends. setScene restarts frameCounter2, loads or releases the assets a scene
 * needs, and records the scene in subState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {

    /**
     * Static, so it is shared by every Game instance. Script steps set it true when they take over
     * and clear it when the script hands control back.
     */
    private static boolean inScript = false;
    private String[] chatLines = null;
    /**
     * Selects which act block of drawScene may run (0 to 4).
     */
    private int stage = 0;
    /**
     * Drives the one-time save and cleared checks near the end of drawScene (values 0 to 3).
     */
    private int stageIndex = 0;
    private Image backgroundImage2;
    /**
     * Set to 80 when entering scene 21 and to 50 when entering scene 22.
     */
    private int counter2 = 0;
    private boolean isPlayerTurn = false;
    private int enemyCount = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int cursorRow = 0;
    private int lastKeyCode = 0;
    private int levelIndex = 0;
    private String[] dialogLines = null;
    private Image[] menuImages = null;
    private Image menuSheet = null;
    private Image[] uiImages = null;
    public static Font font;
    /**
     * Same value as the setScene case that builds messageLines from the numbered story choices.
     */
    private static final byte STORY_SCENE = 51;
    private int phase;
    /**
     * Holds -1 until the first setScene call, then the last scene number passed in.
     */
    private int subState = -1;
    public static int frameCounter2 = 0;
    private static boolean initialized = false;
    private static boolean downPressed = false;
    private int spriteCount;
    private Sprite2 player = null;
    /**
     * Slots up to spriteCount are scanned by every script loop, matching on kind, active, auxF and
     * variantIndex.
     */
    private Sprite2[] actors = new Sprite2[maxActors];
    private int frame;
    private boolean active;
    private boolean destroying;
    private int savedEnemyCount;
    private Level mapSprite;
    private Level bottomMenu;
    private Image introImage;
    private Image iconImage;
    private String[] messageLines;
    /**
     * Per-act script progress; each act block in drawScene only matches the phase values it
     * handles and moves the counter forward.
     */
    private int act0Phase;
    private int act1Phase;
    private int act2Phase;
    private int act3Phase;
    /**
     * Must be 1 for any act block or the escort sequence to run.
     */
    private int actReady = 1;
    private int act1Step;
    /**
     * Set to 0 by the act 3 phase 2 script, which starts the escort sequence; that sequence sets
     * it back to 1 when it ends.
     */
    private int bossReady = 1;
    private int branchChoice;
    /**
     * Ordered latch, 0 to 4, so each stageIndex sets cleared at most once and only after the
     * previous one has.
     */
    private int eventCounter;
    /**
     * Set to 1 after a save so the stageIndex checks do not save again each frame.
     */
    private int byteBuffer;
    private Image menuImage;
    private String[] endingLines;
    /**
     * In stage 4 step 8, picks the camera pan direction: 0 pans right toward 0, and 1 pans left
     * toward -400.
     */
    private int bgmOffset;
    private boolean dialogOpen2;
    private boolean aboutShown;
    private boolean blocking;
    private Image effectImage;
    /**
     * Step number inside whichever script is running. Every script shares it and resets it to 0
     * when it finishes, so two scripts must not run in the same frame.
     */
    private int eventCase;
    private String[] hints;
    private boolean cleared;
    private int exitReason;
    private boolean dead;
    private boolean flying;
    private String title;
    private Image backgroundImage;
    private boolean busy2;
    private int baseAttack;
    private final int screenWidth;
    static boolean paused;
    private boolean dialogBusy;
    private int mode;
    private boolean ended;
    private Image[] bossFrames;
    /**
     * Horizontal scroll offset that is added to the player's posX when overlays are drawn. Scripts
     * pan it 10 pixels per frame.
     */
    static int cameraX3 = 0;
    private boolean isBusy;

    // Advances the story scripts of the current stage and draws their overlays.
    private void drawScene(Graphics graphics) {
        // Step 17 draws four key hints in a cross of arm 35 around (posX + cameraX3, posY - 40).
        // For a player at (100, 200) with cameraX3 0, hints 0 to 3 land at (135, 160), (65, 160),
        // (100, 125) and (100, 195).
        if (this.stage == 4 && this.dialogOpen2) {
            if (this.eventCase == 17) {
                drawKeyHint(graphics, this.player.posX + cameraX3 + 35, this.player.posY - 75 + 35, 0);
                drawKeyHint(graphics, this.player.posX + cameraX3 - 35, this.player.posY - 75 + 35, 1);
                drawKeyHint(graphics, this.player.posX + cameraX3, this.player.posY - 75, 2);
                drawKeyHint(graphics, this.player.posX + cameraX3, this.player.posY - 75 + 70, 3);

            }
        }
        // Once aboutShown is set, one hint is drawn 75 pixels above the player: index 4 while
        // eventCase is 19, or index 5 at 22.
        if (this.stage == 4 && this.aboutShown) {
            if (this.eventCase == 19) {
                drawKeyHint(graphics, this.player.posX + cameraX3, this.player.posY - 75, 4);
            }

            if (this.eventCase == 22) {
                drawKeyHint(graphics, this.player.posX + cameraX3, this.player.posY - 75, 5);
            }
        }
        // Stage 4 script. It runs only while neither dialogOpen2 nor aboutShown is set, so steps
        // 16, 19 and 21 stop it and leave just the hint overlays above. The checks are plain ifs,
        // not else-ifs, so a step that advances eventCase lets the next step run in the same
        // frame.
        if (this.stage == 4 && this.frame >= 60 && !this.aboutShown && !this.dialogOpen2) {
            inScript = true;
            if (this.eventCase == 0) {
                // Loaded lazily so later frames reuse the same image; step 9 drops it again.
                if (this.effectImage == null) {
                    this.effectImage = loadImage("/wenn");
                }
                showText(0, 0, 0, endingLines);
            }
            if (this.eventCase == 1) {
                if (this.effectImage == null) {
                    this.effectImage = loadImage("/wenn");
                }
                if (!paused) {
                    // Moves each active kind-52 actor with auxF 0 left by 5 pixels per frame. From
                    // posX 420 it goes 415, 410, 405, 400; at 400 the test fails, so the actor is
                    // turned with DIR_1 and eventCase advances.
                    for (int i = 0; i < this.spriteCount; ++i) {
                        if (actors[i].active && actors[i].kind == 52 && actors[i].auxF == 0) {
                            if (actors[i].posX > 400) {
                                actors[i].posX -= 5;
                            } else {
                                actors[i].setKind(Sprite2.DIR_1);
                                ++this.eventCase;
                            }
                        }
                    }
                }
            }
            if (this.eventCase == 2) {
                showText(2, 1, 2, endingLines);
            }
            if (this.eventCase == 3) {
                showText(0, 2, 0, endingLines);
            }

            if (this.eventCase == 4) {
                showText(2, 3, 2, endingLines);
            }
            if (this.eventCase == 5) {
                showText(0, 4, 0, endingLines);
            }
            if (this.eventCase == 6) {
                showText(2, 5, 2, endingLines);

            }
            // First turns each kind-52 actor (auxF 0 to 1, DIR_2). Because the auxF == 1 check
            // follows in the same pass, the actor already moves 5 pixels right that frame. Past
            // posX 465 it is deactivated and frame is set to 60, which keeps this method's frame
            // >= 60 gates open.
            if (this.eventCase == 7 && !paused) {
                for (int i = 0; i < this.spriteCount; ++i) {
                    if (actors[i].active && actors[i].kind == 52) {
                        if (actors[i].auxF == 0) {
                            actors[i].setKind(Sprite2.DIR_2);
                            actors[i].auxF = 1;
                        }
                        if (actors[i].auxF == 1) {
                            actors[i].posX += 5;
                            if (actors[i].posX > 465) {
                                actors[i].active = false;
                                ++this.eventCase;
                                this.frame = 60;
                            }
                        }
                    }
                }

            }
            // Draws the effect image above the player, then pans right by 10 until cameraX3
            // reaches 0 and switches bgmOffset to 1. The left pan starts in that same frame and
            // goes on to -400. From -30 the sequence is -20, -10, 0, then -10, -20 and so on down
            // to -400, where eventCase advances.
            if (this.eventCase == 8) {
                if (this.frame >= 60) {
                    if (this.effectImage == null) {
                        this.effectImage = loadImage("/wenn");
                    }
                    graphics.drawImage(this.effectImage, this.player.posX + cameraX3, this.player.posY - 75, 0);
                }
                if (!paused) {
                    if (this.bgmOffset == 0) {
                        if (cameraX3 < 0) {
                            cameraX3 += 10;
                        } else {
                            this.bgmOffset = 1;
                        }
                    }
                    if (this.bgmOffset == 1) {
                        if (cameraX3 > -400) {
                            cameraX3 -= 10;
                        } else {
                            ++this.eventCase;
                        }
                    }
                }
            }
            if (this.eventCase == 9) {
                // Releases the effect image before the text steps that follow.
                this.effectImage = null;
                showText(7, 6, 7, endingLines);
            }
            if (this.eventCase == 10) {
                showText(0, 7, 0, endingLines);
            }
            if (this.eventCase == 11) {
                showText(7, 8, 7, endingLines);
            }
            if (this.eventCase == 12) {
                showText(0, 9, 0, endingLines);
            }
            if (this.eventCase == 13) {
                showText(7, 10, 7, endingLines);

            }
            if (this.eventCase == 14) {
                // Pans back right from -400 in steps of 10. After 19 steps cameraX3 is -210, the
                // test fails, and step 15 begins.
                if (cameraX3 < -210) {
                    cameraX3 += 10;
                } else {
                    ++this.eventCase;
                }
            }
            if (this.eventCase == 15) {
                showText(0, 11, 0, endingLines);
            }
            if (this.eventCase == 16) {
                // Hands control back to the player. dialogOpen2 stops this block, and eventCase 17
                // makes the four-hint overlay draw.
                this.dialogOpen2 = true;
                inScript = false;
                blocking = true;
                ++this.eventCase;
            }
            if (this.eventCase == 18) {
                showText(0, 12, 0, endingLines);
                // Reapplied on every frame the step is held, together with the text.
                this.baseAttack = 245;
            }
            if (this.eventCase == 19) {
                // Reactivates every inactive kind-3 actor. eventCase is left at 19, so the single
                // hint with index 4 keeps drawing after aboutShown stops the script.
                for (int i = 0; i < this.spriteCount; ++i) {
                    if (actors[i].kind == 3 && !actors[i].active) {
                        actors[i].active = true;
                    }
                }
                this.aboutShown = true;
                inScript = false;
            }
            if (this.eventCase == 20) {
                showText(0, 13, 0, endingLines);
                this.baseAttack = 245;
            }
            if (this.eventCase == 21) {
                // Same hand-back for inactive kind-8 actors, but eventCase advances to 22 so the
                // hint with index 5 is drawn instead.
                for (int i = 0; i < this.spriteCount; ++i) {
                    if (!actors[i].active && actors[i].kind == 8) {
                        actors[i].active = true;
                    }
                }
                this.aboutShown = true;
                inScript = false;
                ++this.eventCase;
            }

        }
        // The first of stageIndex 1 to 3 seen while byteBuffer is 0 saves once; stageIndex 1 also
        // clears item slot 57 before saving.
        if (this.stageIndex == 1 && this.byteBuffer == 0) {
            clearItemSlot(57);
            this.byteBuffer = 1;
            saveGame();
        }
        if (this.stageIndex == 2 && this.byteBuffer == 0) {
            this.byteBuffer = 1;
            saveGame();
        }
        if (this.stageIndex == 3 && this.byteBuffer == 0) {
            this.byteBuffer = 1;
            saveGame();
        }
        // stageIndex 0 needs no busy2 check. For 1 to 3, busy2 must be false and eventCounter must
        // match, so cleared is set in order 0, 1, 2, 3 and only once per stage.
        if (this.stageIndex == 0 && this.eventCounter == 0) {
            this.cleared = true;
            this.eventCounter = 1;
        }
        if (this.stageIndex == 1 && !this.busy2 && this.eventCounter == 1) {
            this.cleared = true;
            this.eventCounter = 2;
        }
        if (this.stageIndex == 2 && !this.busy2 && this.eventCounter == 2) {
            this.cleared = true;
            this.eventCounter = 3;
        }
        if (this.stageIndex == 3 && !this.busy2 && this.eventCounter == 3) {
            this.cleared = true;
            this.eventCounter = 4;
        }
        // Stage 3 script, gated like the other acts: actReady 1, not ended, frame at least 60, not
        // cleared and not busy2. Its phase blocks are checked in ascending order, so a phase that
        // just advanced can start in the same frame.
        if (this.stage == 3 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.cleared && !this.busy2) {
            if (this.act3Phase == 0 && this.levelIndex == 0) {
                inScript = true;
                if (this.eventCase == 0) {
                    // frameCounter2 is reset to 0 right before the modulo test, and 0 % 15 is 0,
                    // so on first entry eventCase becomes 1 and the first text step runs in that
                    // same frame.
                    if (this.introImage == null) {
                        this.introImage = loadImage("/other/jieshao");
                        Game.frameCounter2 = 0;
                    }
                    if (Game.frameCounter2 % 15 == 0) {
                        this.eventCase = 1;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(0, 74, 0);
                }
                if (this.eventCase == 2) {
                    loadDialogText(6, 6, 6);
                }
                if (this.eventCase == 3) {
                    loadDialogText(0, 75, 0);
                }
                if (this.eventCase == 4) {
                    loadDialogText(6, 7, 6);
                }
                // Ends the intro: releases the intro image, resets eventCase and moves to phase 1.
                if (this.eventCase == 5) {
                    this.eventCase = 0;
                    inScript = false;
                    this.act3Phase = 1;
                    this.introImage = null;
                }
            }
            // After the dialog closes on level 2, sets phase 9, drops dialogLines and switches to
            // scene 22, which sets counter2 to 50.
            if (this.act3Phase == 1 && this.levelIndex == 2 && !this.dialogBusy) {
                this.eventCase = 0;
                this.phase = 9;
                this.act3Phase = 2;
                this.dialogLines = null;
                setScene(22);
            }
            // Triggered when the player reaches posX 128 on level 3. After the text it sets
            // bossReady to 0, which starts the escort sequence below.
            if (this.act3Phase == 2 && this.levelIndex == 3 && this.player.posX >= 128) {
                inScript = true;
                if (this.eventCase == 0) {
                    loadDialogText(0, 78, 0);
                }
                if (this.eventCase == 1) {
                    this.eventCase = 0;
                    inScript = false;
                    this.act3Phase = 3;
                    this.bossReady = 0;
                }
            }
            // Shows one more text once dialogBusy clears. It neither raises inScript nor resets
            // eventCase, so phase 4 is entered with eventCase still 1.
            if (this.act3Phase == 3 && this.levelIndex == 3 && !this.dialogBusy) {
                if (this.eventCase == 0) {
                    loadDialogText(0, 79, 0);
                }
                if (this.eventCase == 1) {
                    this.act3Phase = 4;
                }
            }
            // Phase 5 on level 4 follows the usual pattern: pan left to -400, text, pan back
            // (snapping to exactly 0), text, then release waiting kind-5 actors by setting auxF to
            // 1.
            if (this.act3Phase == 5 && this.levelIndex == 4) {
                inScript = true;
                if (this.eventCase == 0 && !paused) {
                    if (cameraX3 > -400) {
                        cameraX3 -= 10;
                    } else {
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(9, 6, 9);
                }
                if (this.eventCase == 2 && !paused) {
                    if (cameraX3 < 0) {
                        cameraX3 += 10;
                    } else {
                        cameraX3 = 0;
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 3) {
                    loadDialogText(0, 81, 0);
                }
                if (this.eventCase == 4) {
                    for (int i = 0; i < this.spriteCount; ++i) {
                        if (actors[i].active && actors[i].kind == 5 && actors[i].auxF == 0) {
                            actors[i].auxF = 1;
                        }
                    }
                    inScript = false;
                    this.act3Phase = 6;
                }

            }
        }
        // Escort sequence, run for any stage while bossReady is 0. It spawns four actors of kinds
        // 52 to 55 whose last spawn arguments are 14, 16, 18 and 20, then drives them by
        // variantIndex.
        if (this.actReady == 1 && !this.ended && this.frame >= 60 && this.bossReady == 0) {
            if (this.eventCase == 0) {
                spawnActor(52, 3, 18, 14);
                spawnActor(53, 3, 18, 16);
                spawnActor(54, 3, 18, 18);
                spawnActor(55, 3, 18, 20);
                this.eventCase = 1;
            }
            if (this.eventCase == 1 && !paused) {
                for (int i = 0; i < this.spriteCount; ++i) {
                    if (actors[i].active && (actors[i].kind == 52 || actors[i].kind == 53 || actors[i].kind == 54 || actors[i].kind == 55)) {
                        // variantIndex 1 walks the actor while posX > 200, then switches it to 2
                        // with DIR_5. The following check can then fire in the same pass.
                        if (actors[i].variantIndex == 1) {
                            if (actors[i].posX > 200) {
                                actors[i].stepByDirection();
                            } else {
                                actors[i].variantIndex = 2;
                                actors[i].setKind(Sprite2.DIR_5);
                            }
                        }
                        // When the DIR_5 animation reaches sequence 1, the actor spawns kind 17 at
                        // 24 pixels to its left and turns to walk away with direction 3 and DIR_2.
                        if (actors[i].variantIndex == 2 && actors[i].animator.sequenceIndex == 1) {
                            spawnActorWithSprite(17, actors[i].posX - 24, actors[i].posY, -8, 0, 1);
                            actors[i].variantIndex = 3;
                            actors[i].direction = 3;
                            actors[i].setKind(Sprite2.DIR_2);
                        }
                        if (actors[i].variantIndex == 3) {
                            // The first actor to reach posX 480 sets eventCase 2, which ends the
                            // whole sequence in the same frame: bossReady returns to 1 and
                            // eventCase to 0.
                            if (actors[i].posX < 480) {
                                actors[i].stepByDirection();
                            } else {
                                actors[i].active = false;
                                actors[i].variantIndex = 4;
                                this.eventCase = 2;
                            }
                        }
                    }
                }

            }
            if (this.eventCase == 2) {
                this.bossReady = 1;
                this.eventCase = 0;
            }
        }
        // Stage 2 checks its phases in descending order (4 down to 0), so a phase advanced in one
        // frame is first acted on in the next frame.
        if (this.stage == 2 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.cleared && !this.busy2) {
            if (this.act2Phase == 4 && this.levelIndex == 5 && !this.dialogBusy) {
                this.phase = 7;
                this.dialogLines = null;
                setScene(22);
                this.act2Phase = 5;
            }
            // Phase 3 waits for branchChoice to be 1 before showing its text.
            if (this.act2Phase == 3 && this.levelIndex == 2 && branchChoice == 1) {
                inScript = true;
                if (this.eventCase == 0) {
                    loadDialogText(0, 61, 0);
                }
                if (this.eventCase == 1) {
                    inScript = false;
                    this.eventCase = 0;
                    this.act2Phase = 4;
                }

            }
            // Pans left to -240, shows text, pans back to exactly 0, then releases waiting kind-5
            // actors and moves to phase 3.
            if (this.act2Phase == 2 && this.levelIndex == 2) {
                inScript = true;
                if (this.eventCase == 0 && !paused) {
                    if (cameraX3 > -240) {
                        cameraX3 -= 10;
                    } else {
                        this.eventCase++;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(0, 53, 0);
                }
                if (this.eventCase == 2 && !paused) {
                    if (cameraX3 < 0) {
                        cameraX3 += 10;
                    } else {
                        cameraX3 = 0;
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 3) {
                    inScript = false;
                    this.eventCase = 0;
                    this.act2Phase = 3;
                    for (int i = 0; i < this.spriteCount; ++i) {
                        if (actors[i].active && actors[i].kind == 5 && actors[i].auxF == 0) {
                            actors[i].auxF = 1;
                        }
                    }
                }
            }
            if (this.act2Phase == 1 && this.levelIndex == 1) {
                inScript = true;
                if (this.eventCase == 0) {
                    loadDialogText(0, 52, 0);
                }
                if (this.eventCase == 1) {
                    inScript = false;
                    this.eventCase = 0;
                    this.act2Phase = 2;
                }
            }
            if (this.act2Phase == 0 && this.levelIndex == 0) {
                inScript = true;
                if (this.eventCase == 0) {
                    if (this.introImage == null) {
                        // As in stage 3, the reset counter passes the modulo test at once, so the
                        // intro image is loaded and released within a single frame.
                        this.introImage = loadImage("/other/jieshao");
                        Game.frameCounter2 = 0;
                    }
                    if (Game.frameCounter2 % 15 == 0) {
                        this.eventCase = 1;
                        this.introImage = null;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(0, 50, 0);
                }
                if (this.eventCase == 2 && !paused) {
                    // Holds the static downPressed flag true each frame until the player's posX
                    // reaches 130, then clears it and advances.
                    if (player.posX < 130) {
                        Game.downPressed = true;
                    } else {
                        downPressed = false;
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 3) {
                    loadDialogText(0, 51, 0);
                }
                if (this.eventCase == 4) {
                    // Resets exitReason, flying and the background image before leaving the intro
                    // and handing control back in phase 1.
                    this.exitReason = 0;
                    this.flying = false;
                    this.backgroundImage = null;
                    if (this.act2Phase == 0) {
                        this.dead = false;
                        this.act2Phase = 1;
                        inScript = false;
                        this.eventCase = 0;
                    }
                }
            }
        }
        if (this.stage == 1 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.cleared && !this.busy2) {
            // Stage 1 skips phase 0 straight to 1 on its first eligible frame.
            if (this.act1Phase == 0) {
                this.act1Phase = 1;
            }
            if (this.act1Phase == 1 && this.levelIndex == 1 && this.actReady == 1) {
                inScript = true;
                if (this.eventCase == 0) {
                    loadDialogText(6, 0, 6);
                }
                if (this.eventCase == 1) {
                    loadDialogText(0, 41, 0);
                }
                if (this.eventCase == 2) {
                    loadDialogText(6, 1, 6);
                }
                if (this.eventCase == 3) {
                    inScript = false;
                    this.act1Phase = 2;
                    this.eventCase = 0;
                }
            }
            // Phase 2 waits for the phase 1 dialog to close before its own text.
            if (this.act1Phase == 2 && this.levelIndex == 1 && !this.dialogBusy) {
                inScript = true;
                if (this.eventCase == 0) {
                    loadDialogText(0, 42, 0);
                }
                if (this.eventCase == 1) {
                    inScript = false;
                    this.act1Phase = 3;
                    this.eventCase = 0;
                }
            }
            // On level 7: pan left to -240, text, pan back to 0, text, then release waiting kind-5
            // actors.
            if (this.act1Phase == 3 && this.levelIndex == 7 && this.actReady == 1) {
                inScript = true;
                if (this.eventCase == 0 && !paused) {
                    if (cameraX3 > -240) {
                        cameraX3 -= 10;
                    } else {
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(7, 0, 7);
                }
                if (this.eventCase == 2 && !paused) {
                    if (cameraX3 < 0) {
                        cameraX3 += 10;
                    } else {
                        cameraX3 = 0;
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 3) {
                    loadDialogText(0, 44, 0);
                }
                if (this.eventCase == 4) {
                    for (int i = 0; i < this.spriteCount; ++i) {
                        if (actors[i].active && actors[i].kind == 5 && actors[i].auxF == 0) {
                            actors[i].auxF = 1;
                        }
                    }
                    this.act1Phase = 4;
                    this.eventCase = 0;
                    inScript = false;
                }

            }
            // act1Step is tracked apart from act1Phase, so this level 2 text can play once
            // whatever the phase.
            if (this.act1Step == 0 && this.levelIndex == 2 && this.actReady == 1) {
                inScript = true;
                if (this.eventCase == 0) {
                    loadDialogText(0, 43, 0);
                }
                if (this.eventCase == 1) {
                    inScript = false;
                    this.act1Step = 1;
                    this.eventCase = 0;
                }
            }
        }
        // Stage 0 jumps its phase from 0 to 11 and then runs its only scripted scene on level 14,
        // with the same pan, text, return and release pattern.
        if (this.stage == 0 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.cleared && !this.busy2) {
            if (this.act0Phase == 0) {
                this.act0Phase = 11;
            }
            if (this.levelIndex == 14 && this.act0Phase == 11) {
                inScript = true;
                if (this.eventCase == 0 && !paused) {
                    if (cameraX3 > -240) {
                        cameraX3 -= 10;
                    } else {
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(5, 2, 5);
                }
                if (this.eventCase == 2 && !paused) {
                    if (cameraX3 < 0) {
                        cameraX3 += 10;
                    } else {
                        cameraX3 = 0;
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 3) {
                    loadDialogText(0, 28, 0);
                }
                if (this.eventCase == 4) {
                    for (int i = 0; i < this.spriteCount; ++i) {
                        if (actors[i].active && actors[i].kind == 5 && actors[i].auxF == 0) {
                            actors[i].auxF = 1;
                        }
                    }
                    this.act0Phase = 12;
                    this.eventCase = 0;
                    inScript = false;
                }
            }
        }
    }

    // Switches to the given scene, loading or releasing what it needs.
    private void setScene(int scene) {
        // Every scene switch restarts the frame counter, including scene numbers that have no case
        // below.
        Game.frameCounter2 = 0;
        switch (scene) {
            case 11:
                inScript = false;
                break;
            // Saves isBusy, isPlayerTurn and enemyCount into active, destroying and
            // savedEnemyCount, and drops the map and bottom menu levels.
            case 14:
                loadMenuImages();
                this.active = this.isBusy;
                this.destroying = this.isPlayerTurn;
                this.savedEnemyCount = this.enemyCount;
                this.mapSprite = null;
                this.bottomMenu = null;
                break;
            // Wraps the fixed description text into chatLines at width 180, after resetting mode
            // and loading menu images.
            case 15:
                this.mode = 0;
                loadMenuImages();
                this.mapSprite = null;
                this.bottomMenu = null;
                this.chatLines = null;
                this.chatLines = TextUtils.wrapText("[游戏名称]\n猛将赵子龙\n[内容简介]\n自古英雄出少年，英雄难过美人关！英武潇洒，武力超群，数次成为孤胆英雄，被刘备赞为“一身都是胆”的赵子龙，如今也逃不过“情”这一关！为了这份情，为了心中的她，他决定独自一人勇闯龙潭虎穴，再次向世人诠释“英雄”的概念！\n[操作说明]\n数字键2、8、4、6或上下左右导航键分别为向上、下、左、右移动，5键普通攻击，1、3键技能,#、*键加血回蓝", 180);
                break;
            // Drops the menu image array and the boss frames.
            case 16:
                this.menuImages = null;
                this.bossFrames = null;
                break;
            case 17:
                inScript = true;
                break;

            case 18:
                loadMenuImages();
                this.mapSprite = null;
                this.bottomMenu = null;
                break;

            // Sets sound level 5, loads the image only if it is missing, and sets counter2 to 80.
            case 21:
                setSoundLevel(5);
                if (this.backgroundImage2 == null) {
                    this.backgroundImage2 = loadImage("/ui/shibai");
                }
                this.counter2 = 80;
                break;
            case 22:
                this.counter2 = 50;
                break;
            // Drops the level and hint data, loads the menu image set, and resets the camera, the
            // cursor row and the last key code.
            case 25:
                this.mapSprite = null;
                this.bottomMenu = null;
                this.hints = null;
                loadMenuImages2();
                this.cameraX = 0;
                this.cameraY = 0;
                this.cursorRow = 0;
                this.lastKeyCode = 0;

                break;

            case 50:
                if (this.introImage == null) {
                    this.introImage = loadImage("/other/jieshao");
                }
                if (this.iconImage == null) {
                    this.iconImage = loadImage("/menu/tubiao");
                }
                break;
            case 51:

                if (this.introImage == null) {
                    this.introImage = loadImage("/other/jieshao");
                }
                if (this.iconImage == null) {
                    this.iconImage = loadImage("/menu/tubiao");
                }
                // Built only once, while messageLines is null. The text is rewrapped on every loop
                // pass, so with three choices it is wrapped after choice 1, after 1 and 2, and
                // after all three, and the last result is kept. The wrap width is ten font line
                // heights.
                if (this.messageLines == null) {
                    String text = "";
                    for (int k = 0; k < GameStrings.storyChoicesNumbered[this.stage].length; k++) {
                        text = text + GameStrings.storyChoicesNumbered[this.stage][k];

                        this.messageLines = TextUtils.wrapText(text, Game.font.getHeight() * 10);
                    }
                }
                break;
        }

        // Recorded after the switch, so scenes without a case are still stored here.
        this.subState = scene;
    }

    /**
     * Allocates a fresh 17-slot array on every call, so the seven listed slots are loaded anew
     * each time and the other ten stay null.
     */
    private void loadMenuImages2() {
        this.uiImages = new Image[17];

        if (this.uiImages[1] == null) {
            this.uiImages[1] = loadImage("/menu/shuzi");
        }
        if (this.uiImages[2] == null) {
            this.uiImages[2] = loadImage("/menu/fanhui");
        }

        if (this.uiImages[4] == null) {
            this.uiImages[4] = loadImage("/menu/xiaojiao");
        }

        if (this.uiImages[7] == null) {
            this.uiImages[7] = loadImage("/menu/dengji");
        }

        if (this.uiImages[9] == null) {
            this.uiImages[9] = loadImage("/menu/caidantiao");
        }

        if (this.uiImages[10] == null) {
            this.uiImages[10] = loadImage("/menu/caidanwenz");
        }
        if (this.uiImages[14] == null) {
            this.uiImages[14] = loadImage("/menu/daoshuzi");
        }

    }

    /**
     * Drops these references so the images can be reclaimed once no other object holds them.
     */
    private void releaseImages() {
        this.uiImages = null;
        this.menuSheet = null;
        this.menuImage = null;
    }
}

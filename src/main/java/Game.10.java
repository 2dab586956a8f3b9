/*
 * Plays the game's scripted cutscenes one tick at a time on a MIDP Canvas. Each call to runScene
 * first ticks every active actor, then runs the step of the current scene: it moves actors a few
 * pixels per tick, changes their kind, pans the shared cameraX3 and shows dialogue lines. When a
 * scene ends, it restores gameplay state (levelIndex, stage, frame pacing taken from the animation
 * tables, sound level, boss counters) and calls setScreen(7). A skip request jumps straight to
 * that same end state. copyStats separately copies the player's stats into equipSlots.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
    /**
     * Current stage id; scene endings load it as Data.stageOrder[0][stageIndex], so the two must
     * be changed together.
     */
    private int stage = 0;
    private int stageIndex = 0;
    /**
     * frameCounter and frameDelay are reloaded at every scene end, either from
     * animStepTable/animDelayTable at levelIndex or from hard-coded pairs.
     */
    private int frameCounter = 0;
    private int frameDelay = 0;
    /**
     * Both tables have 20 entries indexed by levelIndex; the levelIndex values set in this code (0
     * to 5, 9, 11) all fall inside that range.
     */
    private int[] animStepTable = new int[]{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 16, 2, 2, 2, 2 };
    private int[] animDelayTable = new int[]{ 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
    private boolean animPaused = false;
    private boolean inStage = false;
    private int levelIndex = 0;
    private static final byte ACTION_CONFIRM = 0x33;
    /**
     * Selects which scene runScene plays; runScene reads it but never changes it.
     */
    private int phase;
    private int subState = -1;
    private static boolean initialized = false;
    /**
     * Static, so a skip request is seen by every Game instance. runScene honours it for every
     * phase except 11.
     */
    private static boolean changeRequested = false;
    private int spriteCount;
    private Sprite2 player = null;
    /**
     * Slots are addressed by fixed index in each scene (0, 1, 2 and 7 here), so those slots must
     * already be filled before the scene runs.
     */
    private Sprite2[] actors = new Sprite2[maxSprites];
    private int frame;
    private int mapLayer;
    private int hoverIndex;
    private Level mapSprite;
    private int act0Phase;
    private int actReady = 1;
    private Image backImage2;
    /**
     * Step counter within the current scene; dialogue steps leave it unchanged in runScene, and a
     * kind-10 actor finishing its loop adds one to it.
     */
    private int eventCase;
    private static boolean inScript = false;
    private int scriptPhase;
    private int frameTick;
    private int hitCount;
    private boolean bossActive2;
    /**
     * Must be allocated with at least 11 entries before copyStats is called.
     */
    private int[] equipSlots;
    /**
     * Cleared at every scene ending, normal or skipped.
     */
    private boolean busy;
    private int mode;

    /**
     * Static horizontal camera offset that the scenes pan, usually in step with an actor's walk.
     * Because it is static, its value carries over between scenes and instances.
     */
    static int cameraX3 = 0;

    // Advances the cutscene selected by phase by one step; eventCase is the step within it.
    private void runScene()  {
        // Loop index, later reused in phase 0 step 9 to address actor slots 0 to 6.
        int i2;
        // Text advances automatically only in sub-state 10, and only while no script is running.
        if (subState == 10 && !inScript) {
            advanceText(60);
        }
        
        // Actors are ticked before the scene step runs, so any animation or position change from
        // this tick is already visible to the checks below.
        for (i2 = 0; i2 < spriteCount; i2++) {
            if (actors[i2].active) {
                actors[i2].tick();
                // A kind-10 actor works as a one-shot timer: when its loop finishes it is switched
                // off and the scene moves on one step. Because this loop runs first, the new step
                // executes in this same call.
                if (actors[i2].kind == 10 && actors[i2].animation.loopFinished) {
                    actors[i2].active = false;
                    eventCase++;
                }
            }
        }
        // The step tests are separate ifs, not else-ifs. A step that increments eventCase falls
        // straight into the next step in the same tick. For example, step 0 places both actors and
        // step 1 then moves them 5 px at once.
        if (phase == 11) {
            if (eventCase == 0) {
                actors[1].setKind(3);
                actors[0].setKind(3);
                actors[1].posX = 448;
                actors[1].posY = 272;
                actors[0].posX = 448;
                eventCase++;
            }
            // Both actors walk left together 5 px per tick. From 448 they reach 288 after 32 moves
            // (448 - 5*32 = 288), and the next tick switches them to kinds 1 and 25.
            if (eventCase == 1) {
                if (actors[1].posX > 288) {
                    actors[1].posX -= 5;
                    actors[0].posX -= 5;
                } else {
                    actors[1].setKind(1);
                    actors[0].setKind(25);
                    eventCase++;
                }
            }

            // Dialogue steps leave eventCase untouched here, so the scene repeats the same
            // loadDialogText call every tick until eventCase changes.
            if (eventCase == 2) {
                loadDialogText(2, 10, 2);
            }
            if (eventCase == 3) {
                loadDialogText(0, 85, 0);
            }
            if (eventCase == 4) {
                loadDialogText(2, 11, 2);
            }
            if (eventCase == 5) {
                actors[1].setKind(3);
                actors[0].setKind(3);
                eventCase++;
            }
            if (eventCase == 6) {
                if (actors[1].posX > 80) {
                    actors[1].posX -= 5;
                    actors[0].posX -= 5;
                } else {
                    actors[1].setKind(1);
                    actors[0].setKind(1);
                    eventCase++;
                }
            }
            // This scene ends through resetGame instead of setScreen(7), and the skip path below
            // excludes it, so it always plays through.
            if (eventCase == 7) {
                resetGame();
            }
        }
        // Actor 0 walks right 5 px per tick up to 448, then a long alternating dialogue follows
        // before actor 2 enters.
        if (phase == 10) {
            if (eventCase == 0) {
                if (actors[0].posX < 448) {
                    actors[0].posX += 5;
                } else {
                    actors[0].setKind(0);
                    eventCase++;
                }
            }
            if (eventCase == 1) {
                loadDialogText(6, 11, 6);
            }
            if (eventCase == 2) {
                loadDialogText(9, 0, 9);
            }
            if (eventCase == 3) {
                loadDialogText(6, 12, 6);
            }
            if (eventCase == 4) {
                loadDialogText(9, 1, 9);
            }
            if (eventCase == 5) {
                loadDialogText(6, 13, 6);
            }
            if (eventCase == 6) {
                loadDialogText(9, 2, 9);
            }
            if (eventCase == 7) {
                loadDialogText(6, 14, 6);
            }
            if (eventCase == 8) {
                loadDialogText(9, 3, 9);
            }
            if (eventCase == 9) {
                loadDialogText(2, 3, 2);
            }
            if (eventCase == 10) {
                loadDialogText(9, 4, 9);
            }
            if (eventCase == 11) {
                loadDialogText(2, 4, 2);
            }
            if (eventCase == 12) {
                loadDialogText(9, 5, 9);
            }
            if (eventCase == 13) {
                loadDialogText(2, 5, 2);
            }
            if (eventCase == 14) {
                actors[2].setKind(3);
                eventCase++;
            }
            // Actor 2 walks left 2 px per tick until its posX is no longer above 448. At step 18
            // it walks on to 400 without changing kind.
            if (eventCase == 15) {
                if (actors[2].posX > 448) {
                    actors[2].posX -= 2;
                } else {
                    actors[2].setKind(1);
                    eventCase++;
                }
            }
            if (eventCase == 16) {
                loadDialogText(2, 6, 2);
            }
            if (eventCase == 17) {
                actors[2].setKind(3);
                eventCase++;
            }
            if (eventCase == 18) {
                if (actors[2].posX > 400) {
                    actors[2].posX -= 2;
                } else {
                    eventCase++;
                }
            }
            // Ends the scene with levelIndex 4 and the pacing pair 2/15, which matches
            // animStepTable[4] and animDelayTable[4].
            if (eventCase == 19) {
                busy = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 4;
                frameCounter = 2;
                frameDelay = 15;
                setScreen(7);
            }
        }
        if (phase == 9) {
            if (eventCase == 0) {
                loadDialogText(6, 8, 6);
            }
            if (eventCase == 1) {
                loadDialogText(6, 9, 6);
            }
            // setKind(2) is reapplied every tick while actor 2 moves right 5 px. Once posX passes
            // 256, eventCase is set directly to 3 and that dialogue step starts in the same tick.
            if (eventCase == 2) {
                actors[2].setKind(2);
                actors[2].posX += 5;
                if (actors[2].posX > 256) {
                    actors[2].active = false;
                    eventCase = 3;
                }
            }
            if (eventCase == 3) {
                loadDialogText(0, 76, 0);
            }
            if (eventCase == 4) {
                actors[0].posX = 128;
                eventCase++;
            }
            if (eventCase == 5) {
                actors[0].setKind(30);
                eventCase++;
            }
            // Timing here follows animation frames, not a counter. When actor 0's sequence reaches
            // index 4, both actors change kind. Actor 1 reaching index 8 then removes it and ends
            // the step.
            if (eventCase == 6) {
                if (actors[0].animation.sequenceIndex == 4) {
                    actors[0].setKind(24);
                    actors[1].setKind(12);
                }
                if (actors[1].animation.sequenceIndex == 8) {
                    actors[1].active = false;
                    eventCase++;
                }
            }
            if (eventCase == 7) {
                loadDialogText(0, 77, 0);
            }
            if (eventCase == 8) {
                busy = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 3;
                frameCounter = 2;
                frameDelay = 15;
                setScreen(7);
            }
        }
        // Phase 8 has no steps: it restores gameplay state and switches screens on its first tick,
        // setting sound level 4 and resetting the boss counters.
        if (phase == 8) {
            busy = false;
            eventCase = 0;
            animPaused = false;
            levelIndex = 0;
            setSoundLevel(4);
            frameCounter = 2;
            frameDelay = 15;
            bossActive2 = true;
            frameTick = 0;
            hitCount = 0;
            setScreen(7);
        }
        if (phase == 7) {
            // Actor 1 is switched off on every tick of this step. Actor 0 walks right 5 px while
            // the camera pans 4 px the other way, until posX reaches 128.
            if (eventCase == 0) {
                actors[1].active = false;
                actors[0].setKind(2);
                if (actors[0].posX < 128) {
                    actors[0].posX += 5;
                    cameraX3 -= 4;
                } else {
                    actors[0].setKind(0);
                    eventCase++;
                }
            }
            if (eventCase == 1) {
                loadDialogText(0, 71, 0);
            }
            if (eventCase == 2) {
                loadDialogText(8, 0, 8);
            }
            // Actor 1 is re-enabled here and walks left from wherever it was left, stopping once
            // posX is no longer above 256.
            if (eventCase == 3) {
                actors[1].active = true;
                eventCase++;
            }
            if (eventCase == 4) {
                if (actors[1].posX > 256) {
                    actors[1].posX -= 5;
                } else {
                    actors[1].setKind(1);
                    eventCase++;
                }
            }
            if (eventCase == 5) {
                loadDialogText(8, 1, 8);
            }
            if (eventCase == 6) {
                loadDialogText(0, 72, 0);
            }
            if (eventCase == 7) {
                busy = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 5;
                frameCounter = 2;
                frameDelay = 15;
                setScreen(7);
            }
        }
        if (phase == 6) {
            if (eventCase == 0) {
                loadDialogText(0, 63, 0);
            }
            if (eventCase == 1) {
                loadDialogText(0, 64, 0);
            }
            // Actor 2 is hidden while actor 0 walks to 272, with the camera following at 4 px per
            // tick. Actor 2 is re-enabled at step 13 to walk in to 320.
            if (eventCase == 2) {
                actors[2].active = false;
                actors[0].setKind(2);
                if (actors[0].posX < 272) {
                    actors[0].posX += 5;
                    cameraX3 -= 4;
                } else {
                    actors[0].setKind(28);
                    eventCase++;
                }
            }
            if (eventCase == 3) {
                loadDialogText(0, 65, 0);
            }
            if (eventCase == 4) {
                loadDialogText(1, 8, 1);
            }
            if (eventCase == 5) {
                loadDialogText(0, 66, 0);
            }
            if (eventCase == 6) {
                loadDialogText(1, 9, 1);
            }
            if (eventCase == 7) {
                loadDialogText(0, 67, 0);
            }
            if (eventCase == 8) {
                loadDialogText(1, 10, 1);
            }
            if (eventCase == 9) {
                loadDialogText(0, 68, 0);
            }
            if (eventCase == 10) {
                loadDialogText(1, 11, 1);
            }
            if (eventCase == 11) {
                loadDialogText(0, 69, 0);
            }
            if (eventCase == 12) {
                loadDialogText(6, 4, 6);
            }
            if (eventCase == 13) {
                actors[2].active = true;
                eventCase++;
            }
            if (eventCase == 14) {
                if (actors[2].posX > 320) {
                    actors[2].posX -= 5;
                } else {
                    actors[2].setKind(1);
                    eventCase++;
                }
            }
            if (eventCase == 15) {
                loadDialogText(6, 5, 6);
            }
            if (eventCase == 16) {
                loadDialogText(0, 70, 0);
            }
            if (eventCase == 17) {
                busy = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 3;
                frameCounter = 2;
                frameDelay = 15;
                setScreen(7);
            }
        }
        if (phase == 5) {
            // The camera moves 2 px for each 5 px of actor movement, so the actor drifts across
            // the screen while the view follows more slowly.
            if (eventCase == 0) {
                actors[2].active = false;
                actors[0].setKind(2);
                if (actors[0].posX < 160) {
                    actors[0].posX += 5;
                    cameraX3 -= 2;
                } else {
                    actors[0].setKind(24);
                    eventCase++;
                }
            }
            if (eventCase == 1) {
                loadDialogText(0, 54, 0);
            }
            if (eventCase == 2) {
                loadDialogText(1, 2, 1);
            }
            if (eventCase == 3) {
                loadDialogText(0, 55, 0);
            }
            if (eventCase == 4) {
                loadDialogText(1, 3, 1);
            }
            if (eventCase == 5) {
                loadDialogText(0, 56, 0);
            }
            if (eventCase == 6) {
                loadDialogText(1, 4, 1);
            }
            if (eventCase == 7) {
                loadDialogText(0, 57, 0);
            }
            if (eventCase == 8) {
                loadDialogText(1, 5, 1);
            }
            if (eventCase == 9) {
                loadDialogText(0, 58, 0);
            }
            if (eventCase == 10) {
                loadDialogText(1, 6, 1);
            }
            if (eventCase == 11) {
                loadDialogText(6, 2, 6);
            }
            if (eventCase == 12) {
                loadDialogText(1, 7, 1);
            }
            if (eventCase == 13) {
                loadDialogText(0, 59, 0);
            }
            // The walk back reverses the camera drift (+2 per 5 px) until actor 0 is at or below
            // 32.
            if (eventCase == 14) {
                actors[0].setKind(3);
                if (actors[0].posX > 32) {
                    actors[0].posX -= 5;
                    cameraX3 += 2;
                } else {
                    actors[0].setKind(25);
                    eventCase++;
                }
            }
            // Pans the camera 10 px per tick until it is no longer above -240; starting from 0,
            // this takes 24 ticks. Actor 2 then appears and walks in.
            if (eventCase == 15) {
                if (cameraX3 > -240) {
                    cameraX3 -= 10;
                } else {
                    actors[2].active = true;
                    eventCase++;
                }
            }
            if (eventCase == 16) {
                if (actors[2].posX > 288) {
                    actors[2].posX -= 5;
                } else {
                    actors[2].setKind(1);
                    eventCase++;
                }
            }
            if (eventCase == 17) {
                loadDialogText(6, 3, 6);
            }
            // Pans back 10 px per tick and clamps to exactly 0, so a start value that is not a
            // multiple of 10 still ends at 0.
            if (eventCase == 18) {
                if (cameraX3 < 0) {
                    cameraX3 += 10;
                } else {
                    cameraX3 = 0;
                    eventCase++;
                }
            }
            if (eventCase == 19) {
                loadDialogText(0, 60, 0);
            }
            // This ending uses the pacing pair 23/13 rather than the table entry for levelIndex 2;
            // the skip path repeats the same pair.
            if (eventCase == 20) {
                busy = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 2;
                frameCounter = 23;
                frameDelay = 13;
                setScreen(7);
            }
        }
        if (phase == 4) {
            if (eventCase == 0) {
                loadDialogText(7, 1, 7);
            }
            if (eventCase == 1) {
                loadDialogText(0, 45, 0);
            }
            if (eventCase == 2) {
                loadDialogText(7, 2, 7);
            }
            if (eventCase == 3) {
                loadDialogText(0, 46, 0);
            }
            if (eventCase == 4) {
                loadDialogText(7, 3, 7);
            }
            if (eventCase == 5) {
                loadDialogText(0, 47, 0);
            }
            if (eventCase == 6) {
                loadDialogText(7, 4, 7);
            }
            if (eventCase == 7) {
                loadDialogText(0, 48, 0);
            }
            if (eventCase == 8) {
                loadDialogText(7, 5, 7);
            }
            if (eventCase == 9) {
                loadDialogText(0, 49, 0);
            }
            // Actor 1 walks left 5 px per tick until posX is 0 or less, then the scene ends.
            if (eventCase == 10) {
                actors[1].setKind(3);
                if (actors[1].posX > 0) {
                    actors[1].posX -= 5;
                } else {
                    eventCase++;
                }
            }
            // Moves to the next entry of Data.stageOrder[0] and reads the new pacing from the
            // tables. stageIndex must still have a following entry for the lookup to stay in
            // range.
            if (eventCase == 11) {
                eventCase = 0;
                busy = false;
                animPaused = false;
                levelIndex = 0;
                stageIndex++;
                stage = Data.stageOrder[0][stageIndex];
                setSoundLevel(3);
                frameCounter = animStepTable[levelIndex];
                frameDelay = animDelayTable[levelIndex];
                setScreen(7);
                bossActive2 = true;
                frameTick = 0;
                hitCount = 0;
            }
        }
        if (phase == 3) {
            if (eventCase == 0) {
                actors[2].active = false;
                loadDialogText(5, 3, 5);
            }
            if (eventCase == 1) {
                loadDialogText(0, 29, 0);
            }
            if (eventCase == 2) {
                loadDialogText(5, 4, 5);
            }
            if (eventCase == 3) {
                loadDialogText(0, 30, 0);
            }
            if (eventCase == 4) {
                loadDialogText(5, 5, 5);
            }
            if (eventCase == 5) {
                loadDialogText(0, 31, 0);
            }
            if (eventCase == 6) {
                actors[1].setKind(30);
                eventCase++;
            }
            // Driven by actor 1's animation. At sequence index 1, actor 0 gets stepX 12, a
            // reversed X direction and kind 17. At index 4, actor 0 is removed and actor 1
            // switches to kind 24.
            if (eventCase == 7) {
                if (actors[1].animation.sequenceIndex == 1) {
                    actors[0].stepX = 12;
                    actors[0].reverseX();
                    actors[0].setKind(17);
                }
                if (actors[1].animation.sequenceIndex == 4) {
                    actors[0].active = false;
                    actors[1].setKind(24);
                    eventCase++;
                }
            }
            if (eventCase == 8) {
                loadDialogText(0, 32, 0);
            }
            // The camera shift sits outside the position test, so it also applies on the tick that
            // ends the walk: one more 2 px than the number of 4 px moves.
            if (eventCase == 9) {
                actors[1].setKind(2);
                cameraX3 -= 2;
                if (actors[1].posX < 300) {
                    actors[1].posX += 4;
                } else {
                    eventCase++;
                    actors[1].setKind(24);
                }
            }
            if (eventCase == 10) {
                actors[1].setKind(3);
                if (actors[1].posX > 160) {
                    cameraX3 += 2;
                    actors[1].posX -= 4;
                } else {
                    eventCase++;
                    actors[1].setKind(25);
                }
            }
            if (eventCase == 11) {
                loadDialogText(0, 33, 0);
            }
            // The camera returns toward 0 by 2 px per tick, while the actor keeps walking left 2
            // px until posX is 0 or less. The step ends on the actor's position alone.
            if (eventCase == 12) {
                actors[1].setKind(3);
                if (cameraX3 < 0) {
                    cameraX3 += 2;
                }
                if (actors[1].posX > 0) {
                    actors[1].posX -= 2;
                } else {
                    eventCase++;
                }
            }
            // Switches to a different map: frame and mapLayer are reset, the Level is rebuilt from
            // the map0 resources, and the camera is set to -50 before the next dialogue runs.
            if (eventCase == 13) {
                frame = 0;
                mapLayer = 0;
                cameraX3 = -50;
                levelIndex = 9;
                mapSprite = null;
                if (mapSprite == null) {
                    mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
                }
                actors[2].active = true;
                actors[1].setKind(25);
                actors[1].posX = 240;
                eventCase++;
            }
            if (eventCase == 14) {
                loadDialogText(0, 34, 0);
            }
            if (eventCase == 15) {
                loadDialogText(4, 4, 4);
            }
            if (eventCase == 16) {
                loadDialogText(0, 35, 0);
            }
            if (eventCase == 17) {
                loadDialogText(4, 5, 4);
            }
            if (eventCase == 18) {
                loadDialogText(0, 36, 0);
            }
            if (eventCase == 19) {
                loadDialogText(4, 6, 4);
            }
            if (eventCase == 20) {
                loadDialogText(0, 37, 0);
            }
            if (eventCase == 21) {
                loadDialogText(4, 7, 4);
            }
            if (eventCase == 22) {
                loadDialogText(0, 38, 0);
            }
            if (eventCase == 23) {
                loadDialogText(4, 8, 4);
            }
            if (eventCase == 24) {
                loadDialogText(0, 39, 0);
            }
            // Besides the usual reset, this ending clears actReady, sets sound level 2, and
            // re-arms the boss state (bossActive2 true, frameTick and hitCount zeroed).
            if (eventCase == 25) {
                busy = false;
                animPaused = false;
                eventCase = 0;
                levelIndex = 0;
                setSoundLevel(2);
                actReady = 0;
                frameCounter = animStepTable[levelIndex];
                frameDelay = animDelayTable[levelIndex];
                setScreen(7);
                bossActive2 = true;
                frameTick = 0;
                hitCount = 0;
            }
        }
        if (phase == 0) {
            // Pans the camera left 2 px per tick until it is at -40 or beyond; from 0 that takes
            // 20 ticks.
            if (eventCase == 0) {
                cameraX3 -= 2;
                if (cameraX3 <= -40) {
                    eventCase++;
                }
            }
            if (eventCase == 1) {
                actors[1].setKind(2);
                if (actors[1].posX < 128) {
                    actors[1].posX += 2;
                } else {
                    actors[1].setKind(24);
                    eventCase++;
                }
            }

            if (eventCase == 2) {
                loadDialogText(0, 0, 0);
            }
            if (eventCase == 3) {
                actors[1].setKind(2);
                if (actors[1].posX < 208) {
                    actors[1].posX += 2;
                } else {
                    actors[1].setKind(24);
                    eventCase++;
                }
            }
            if (eventCase == 4) {
                loadDialogText(1, 0, 1);
            }
            if (eventCase == 5) {
                loadDialogText(0, 1, 0);
            }
            if (eventCase == 6) {
                loadDialogText(1, 1, 1);
            }
            if (eventCase == 7) {
                loadDialogText(0, 2, 0);
            }
            // The move comes before the test, so actor 1 always advances at least one 2 px step
            // and stops only once posX exceeds 300.
            if (eventCase == 8) {
                actors[1].setKind(2);
                actors[1].posX += 2;
                if (actors[1].posX > 300) {
                    actors[1].setKind(24);
                    eventCase++;
                }
            }
            // Loads the inner map, moves the camera to -420 and sets stage 3 and levelIndex 4. It
            // hides actor slots 0 to 6, leaving only slot 7 for the rest of the scene, then jumps
            // to step 10.
            if (eventCase == 9) {
                frame = 0;
                mapLayer = 0;
                hoverIndex = 0;
                mapSprite = null;
                if (mapSprite == null) {
                    mapSprite = new Level("/map/mapnei.sprite", "/map/neicheng1.png");
                }
                cameraX3 = -420;
                stage = 3;
                levelIndex = 4;
                i2 = 0;
                actors[i2].active = false;
                i2 = 1;
                actors[i2].active = false;
                i2 = 2;
                actors[i2].active = false;
                i2 = 3;
                actors[i2].active = false;
                i2 = 4;
                actors[i2].active = false;
                i2 = 5;
                actors[i2].active = false;
                i2 = 6;
                actors[i2].active = false;
                eventCase = 10;
            }
            // Actor 7 walks right 2 px per tick until posX reaches 480, then takes kind 2.
            if (eventCase == 10) {
                if (actors[7].posX < 480) {
                    actors[7].posX += 2;
                } else {
                    actors[7].setKind(2);
                    eventCase++;
                }
            }
            if (eventCase == 11) {
                loadDialogText(2, 12, 2);
            }
            if (eventCase == 12) {
                loadDialogText(9, 7, 9);
            }
            if (eventCase == 13) {
                loadDialogText(2, 13, 2);
            }
            if (eventCase == 14) {
                loadDialogText(9, 8, 9);
            }
            if (eventCase == 15) {
                loadDialogText(2, 14, 2);
            }
            if (eventCase == 16) {
                loadDialogText(9, 9, 9);
            }
            if (eventCase == 17) {
                loadDialogText(2, 15, 2);
            }
            if (eventCase == 18) {
                loadDialogText(9, 10, 9);
            }
            if (eventCase == 19) {
                actors[7].setKind(3);
                if (actors[7].posX > 448) {
                    actors[7].posX -= 2;
                } else {
                    actors[7].setKind(1);
                    eventCase++;
                }
            }
            if (eventCase == 20) {
                loadDialogText(2, 16, 2);
            }
            if (eventCase == 21) {
                actors[7].setKind(3);
                if (actors[7].posX > 416) {
                    actors[7].posX -= 2;
                } else {
                    actors[7].setKind(1);
                    eventCase++;
                }
            }
            // Ends the opening scene at the first entry of Data.stageOrder[0], replacing the stage
            // 3 set during the map switch.
            if (eventCase == 22) {
                busy = false;
                animPaused = false;
                eventCase = 0;
                levelIndex = 0;
                stageIndex = 0;
                stage = Data.stageOrder[0][stageIndex];
                frameCounter = 2;
                frameDelay = 15;
                setScreen(7);
            }
        }
        if (phase == 1) {
            // The camera and actor 1 move 2 px per tick in opposite directions until the camera is
            // at -80 or beyond. The actor keeps kind 3 while walking and switches to kind 25 at
            // the stop.
            if (eventCase == 0) {
                cameraX3 += 2;
                actors[1].setKind(3);
                actors[1].posX -= 2;
                if (cameraX3 >= -80) {
                    actors[1].setKind(25);
                    eventCase++;
                }
            }
            if (eventCase == 1) {
                loadDialogText(0, 6, 0);
            }
            if (eventCase == 2) {
                loadDialogText(0, 7, 0);
            }
            if (eventCase == 3) {
                loadDialogText(3, 0, 3);
            }
            if (eventCase == 4) {
                loadDialogText(0, 8, 0);
            }
            if (eventCase == 5) {
                loadDialogText(3, 1, 3);
            }
            if (eventCase == 6) {
                loadDialogText(0, 9, 0);
            }
            if (eventCase == 7) {
                loadDialogText(3, 2, 3);
            }
            if (eventCase == 8) {
                loadDialogText(0, 10, 0);
            }
            if (eventCase == 9) {
                loadDialogText(3, 3, 3);
            }
            if (eventCase == 10) {
                loadDialogText(0, 11, 0);
            }
            if (eventCase == 11) {
                loadDialogText(3, 4, 3);
            }
            if (eventCase == 12) {
                loadDialogText(0, 12, 0);
            }
            if (eventCase == 13) {
                loadDialogText(0, 13, 0);
            }
            // eventCase returns to 0 here only when act0Phase was 9, which is also moved to 4.
            if (eventCase == 14) {
                levelIndex = 1;
                if (act0Phase == 9) {
                    act0Phase = 4;
                    eventCase = 0;
                }
                busy = false;
                animPaused = false;
                frameCounter = animStepTable[levelIndex];
                frameDelay = animDelayTable[levelIndex];
                setScreen(7);
            }
        }
        if (phase == 2) {
            if (eventCase == 0) {
                loadDialogText(0, 15, 0);
            }
            if (eventCase == 1) {
                loadDialogText(4, 0, 4);
            }
            if (eventCase == 2) {
                loadDialogText(0, 16, 0);
            }
            if (eventCase == 3) {
                loadDialogText(4, 1, 4);
            }
            if (eventCase == 4) {
                loadDialogText(0, 17, 0);
            }
            if (eventCase == 5) {
                loadDialogText(4, 2, 4);
            }
            if (eventCase == 6) {
                loadDialogText(0, 18, 0);
            }
            if (eventCase == 7) {
                loadDialogText(4, 3, 4);
            }
            if (eventCase == 8) {
                loadDialogText(0, 19, 0);
            }
            // Ends with levelIndex 11 and takes the pacing for that level from the tables.
            if (eventCase == 9) {
                levelIndex = 11;
                eventCase = 0;
                busy = false;
                animPaused = false;
                frameCounter = animStepTable[levelIndex];
                frameDelay = animDelayTable[levelIndex];
                setScreen(7);
            }
        }
        // Skipping a cutscene applies the state its last step would have set.
        if (changeRequested && phase != 11) {
            // Phase 11 is excluded by the condition above, so it cannot be skipped. Every other
            // phase takes this path on any tick where changeRequested is set.
            setScreen(46);
            clearKeyStates();
            eventCase = 0;
            busy = false;
            if (phase == 0) {
                inStage = true;
            }
            animPaused = false;
            if (phase == 0) {
                levelIndex = 0;
                stageIndex = 0;
                stage = Data.stageOrder[0][stageIndex];
            }
            // The act0Phase reset and the levelIndex choices for phases 1 and 2 apply here only
            // when stage is 0. For phase 0, that depends on the Data.stageOrder[0][0] lookup just
            // above.
            if (stage == 0) {
                if (act0Phase == 9) {
                    act0Phase = 4;
                }
                if (phase == 1) {
                    levelIndex = 1;
                }
                if (phase == 2) {
                    levelIndex = 11;
                }
            }
            // Mirrors the last step of phase 3: levelIndex 0, boss counters reset, actReady
            // cleared and sound level 2.
            if (phase == 3) {
                levelIndex = 0;
                bossActive2 = true;
                frameTick = 0;
                hitCount = 0;
                actReady = 0;
                setSoundLevel(2);
            }
            // Mirrors phase 4's ending: it advances to the next stage in Data.stageOrder[0] and
            // re-arms the boss counters.
            if (phase == 4) {
                stageIndex++;
                stage = Data.stageOrder[0][stageIndex];
                levelIndex = 0;
                bossActive2 = true;
                frameTick = 0;
                hitCount = 0;
                setSoundLevel(3);
            }
            // This table lookup must come after phases 0 to 4 have set levelIndex. The phases
            // below then override the pacing with their own fixed pairs.
            frameCounter = animStepTable[levelIndex];
            frameDelay = animDelayTable[levelIndex];

            // Matches phase 5's normal ending, including the 23/13 pacing that does not come from
            // the tables.
            if (phase == 5) {
                levelIndex = 2;
                frameCounter = 23;
                frameDelay = 13;
            }
            if (phase == 6) {
                levelIndex = 3;
                frameCounter = 2;
                frameDelay = 15;
            }
            if (phase == 7) {
                levelIndex = 5;
                frameCounter = 2;
                frameDelay = 15;
            }
            if (phase == 9) {
                levelIndex = 3;
                frameCounter = 2;
                frameDelay = 15;
            }
            if (phase == 10) {
                levelIndex = 4;
                frameCounter = 2;
                frameDelay = 15;
            }
            // For the opening scene at stage 0, the pacing is forced to 2/15 after the table
            // lookup.
            if (stage == 0 && phase == 0) {
                frameCounter = 2;
                frameDelay = 15;
            }
            // Every skipped scene ends on screen 7, the same screen the normal endings use.
            setScreen(7);
        }
    }
    
    // Copies the player's current stats into equipSlots.
    private void copyStats() {
        // Eleven player values are copied into fixed slots 0 to 10. The player and equipSlots must
        // both be non-null, or the first assignment throws a NullPointerException.
        equipSlots[0] = this.player.maxX;
        equipSlots[1] = this.player.bonusValue;
        equipSlots[2] = this.player.moveDelay;
        equipSlots[3] = this.player.shotDelay;
        equipSlots[4] = this.player.maxHp;
        equipSlots[5] = this.player.limitY;
        equipSlots[6] = this.player.modeIndex;
        equipSlots[7] = this.player.phase;
        equipSlots[8] = this.player.rowIndex;
        equipSlots[9] = this.player.moveRange;
        equipSlots[10] = this.player.shotRange;
    }
}

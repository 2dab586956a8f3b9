/*
 * Builds the playable map chosen by sceneId and levelIndex. loadLevel first clears the per-level
 * actor, sprite and effect tables. It then fills fixed sprites slots with the resource pairs the
 * scene and level need, loads the hint, icon and weapon images, and builds the map layers from the
 * MapData path tables indexed [sceneId][levelIndex]. Next it creates the player from slot 0,
 * either restoring its values from savedState or running copyStats and applyStats, and spawns
 * actors at fixed positions and at coded cells of charTable. Flags in mapEventTable,
 * mapEventTable0 and the box counters outlive a load, so one-time spawns stay one-time; success
 * ends with setStage(8).
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that also implements Runnable; the loading shown here keeps all per-level state in
 * instance fields, and inScript and shadowImage in static fields.
 */
public class Game extends Canvas implements Runnable {
    /**
     * Static, so it is shared by every Game instance; loadLevel sets it to false only after every
     * loading step has run without an exception.
     */
    private static boolean inScript = false;

    /**
     * First index into the MapData path tables and mapEventTable0; loadLevel has resource and
     * spawn branches for the values 0 to 4 only.
     */
    private int sceneId = 0;

    /**
     * Row index of the last charTable cell holding 34 found by loadLevel's search; it is passed
     * with playerY to drawBackground.
     */
    private int frameCounter = 0;

    /**
     * Column index paired with frameCounter; both keep their earlier values when the search runs
     * and finds no cell holding 34.
     */
    private int playerY = 0;

    /**
     * When true, the next loadLevel restores the player's values from savedState instead of
     * calling applyStats, and then resets this flag to false.
     */
    private boolean animPaused = false;

    /**
     * When true, loadLevel calls copyStats before applyStats and then clears the flag, so
     * copyStats runs once per setting.
     */
    private boolean inStage = false;

    /**
     * Second index into the MapData path tables and mapEventTable0, and the value most resource
     * and spawn choices in loadLevel branch on.
     */
    private int levelIndex = 0;

    private int damageValue = 0;

    /**
     * Row bound for every charTable scan in loadLevel; mapCols is the matching column bound, so
     * charTable must be at least mapRows by mapCols.
     */
    private int mapRows = 0;

    private int mapCols = 0;

    /**
     * Indexed [row][column]; loadLevel treats its byte values as spawn codes, for example 83
     * spawns kind 3 in scenes 0 to 3.
     */
    private byte[][] charTable;

    /**
     * Thirty slots: 0 holds okb, 1 holds okb1, and weapon image n goes to slot n + 2, so weapon27
     * lands in slot 29.
     */
    private Image effectImages[] = null;

    /**
     * Twenty-two slots, of which loadLevel fills only 0, 1, 2, 19, 20 and 21; every other slot
     * stays null.
     */
    private Image iconImages[] = null;

    /**
     * Static and loaded only while still null, so one image serves every later level load and
     * every instance.
     */
    public static Image shadowImage = null;

    private Image backgroundImage3 = null;

    /**
     * Read by the scene 2 sprite choice and by the scene 0 spawn rules; when animPaused is set,
     * savedState[8] overwrites it between those two reads.
     */
    private int phase;

    /**
     * Set to 11 at the start of every loadLevel.
     */
    private int subState = -1;

    private static boolean initialized = false;

    /**
     * Count of used slots at the front of actors; the loops at the end of loadLevel stop at this
     * count.
     */
    private int spriteCount;

    private Sprite2 player = null;

    /**
     * Actor instances for the current level; loadLevel sets every slot to null before the player
     * and spawned actors are stored.
     */
    private Sprite2 actors[] = new Sprite2[maxSprites];

    /**
     * Indexed by fixed slot numbers chosen in loadLevel; slot 0 always holds the role sprite the
     * player is built from.
     */
    private Level sprites[] = new Level[maxSprites];

    /**
     * Cleared to null at the start of every loadLevel.
     */
    private Walker effects[] = new Walker[maxSprites];

    private int frame;

    private int mapLayer;

    /**
     * Random value from 0 to 3 picked when a level loads; mapLayer receives the same value at that
     * moment.
     */
    private int hoverIndex;

    private Image voidImage;

    /**
     * Built from MapData.mapSpritePaths and mapImagePaths; bottomMenu reuses its imagePath, so
     * this one must exist before bottomMenu is built.
     */
    private Level mapSprite;

    private Level bottomMenu;

    private int comboCount3;

    private int animFrame;

    private int animTick;

    private Image bgImage;

    private Image fgImage;

    private Image backImage2;

    private boolean flashDone;

    private int comboCount2;

    private boolean advanceRequest;

    private Image[] buttonImages;

    private int tick;

    private final int screenWidth;

    private Image backgroundImage;

    private Image attackPower2;

    private Image doorImage;

    /**
     * Read by loadLevel only when animPaused is set: index 2 goes to player.maxX, 8 to phase, 11
     * to player.maxHp, and so on up to index 13; indices 0 and 1 are not read there.
     */
    private int[] savedState;

    /**
     * Set to true by loadLevel when any active actor has kind 3, 5, 6, 7, 8, 9, 12, 13 or 15;
     * loadLevel itself never sets it back to false.
     */
    private boolean busy2;

    private int cursorOffset;

    private int amount;

    private boolean bossKilled;

    /**
     * Becomes 1 once scene 1 level 4 has spawned its slot 21 actor; loadLevel never resets it, so
     * that spawn happens only on the first load.
     */
    private int ammo;

    /**
     * Becomes 1 after the scene 0 level 8 box spawns in phase 2; box7Spawned does the same for
     * level 7, and neither is reset by loadLevel.
     */
    private int box8Spawned;

    private int box7Spawned;

    /**
     * While 0, scene 0 level 2 adds a slot 27 actor at 499, 183 on every load.
     */
    private int hintDy;

    private Image hintImage;

    /**
     * Column 3 of row r gates one single-use spawn: loadLevel places the actor tied to row r only
     * while that entry is 0, using rows 0 to 30.
     */
    private int[][] mapEventTable;

    /**
     * Indexed [sceneId][levelIndex]; while the entry is 0 the charTable spawn scan runs for that
     * level, and loadLevel sets it to 1 for some levels so their scan runs once.
     */
    private int[][] mapEventTable0;

    private int state;

    /**
     * Set true midway through loadLevel and false before the player search, so the frame and
     * hoverIndex reset always happens on a load.
     */
    private boolean ended;

    /**
     * Decides when the search for cell code 34 runs: value 15 in scene 0, value 8 in scene 1.
     */
    private int lightLevel;

    /**
     * Zeroed at the start of loadLevel and doubled at its end in every scene except 4.
     */
    private int enemyCount2;

    private int charmCount;

    private int comboTicks;

    private int bounceOffset;

    private boolean comboArmed;

    /**
     * Steps run in a fixed order because later ones read earlier results: shared images are reused
     * by path, bottomMenu needs mapSprite, the player needs sprites[0], and the spawn scans read
     * charTable and the player's position. Any exception is printed and swallowed, so a failed
     * load returns with part of the state built and without calling setStage(8).
     */
    private void loadLevel() {
        try {
            // Per-level counters, images and flags are reset first; box8Spawned, box7Spawned,
            // ammo, hintDy and both event tables are not touched, and that is what keeps their
            // one-time spawns from repeating.
            this.advanceRequest = false;
            this.enemyCount2 = 0;
            this.backgroundImage = null;
            this.attackPower2 = null;
            this.doorImage = null;
            this.comboCount3 = 0;
            this.subState = 11;
            this.damageValue = 0;
            this.comboCount2 = 0;
            this.mapSprite = null;
            this.bottomMenu = null;
            this.bounceOffset = 0;
            this.charmCount = 0;
            this.comboTicks = 0;
            this.comboArmed = false;
            // Clearing the three tables drops every reference left from the previous level;
            // spriteCount is not changed here.
            for (int i = 0; i < this.actors.length; i++)
                this.actors[i] = null;
            for (int j = 0; j < this.sprites.length; j++)
                this.sprites[j] = null;
            this.bossKilled = false;
            for (int k = 0; k < this.effects.length; k++)
                this.effects[k] = null;
            this.bossKilled = false;
            // repaintAndCount is called between the loading stages, here and after each later
            // group of loads.
            repaintAndCount();
            this.backgroundImage3 = loadImage("/ui/point");
            // Scene 4 uses a fixed set: role, rhit, sp and shand, which every scene loads, plus
            // e0, e1, nv in slot 52 and boss1 in slot 5; frame is also reset.
            if (this.sceneId == 4) {
                this.sprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                this.sprites[30] = new Level("/spr/rhit.sprite", "/spr/rhit.png");
                this.sprites[32] = new Level("/spr/sp.sprite", "/spr/sp.png");
                this.sprites[36] = new Level("/spr/shand.sprite", "/spr/shand.png");
                this.sprites[3] = new Level("/spr/e0.sprite", "/spr/e0.png");
                this.sprites[8] = new Level("/spr/e1.sprite", "/spr/e1.png");
                this.sprites[52] = new Level("/spr/nv.sprite", "/spr/nv.png");
                this.sprites[5] = new Level("/spr/boss1.sprite", "/spr/boss1.png");
                this.frame = 0;
            }
            if (this.sceneId == 0) {
                this.sprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                // Scene 0 adds e0 in slot 3 only on the listed levels, and level 14 also gets
                // tufeitou in slot 5.
                if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 3 || this.levelIndex == 4 || this.levelIndex == 5 || this.levelIndex == 6 ||
                        this.levelIndex == 8 || this.levelIndex == 11 || this.levelIndex == 12 || this.levelIndex == 13 || this.levelIndex == 14)
                    this.sprites[3] = new Level("/spr/e0.sprite", "/spr/e0.png");
                if (this.levelIndex == 14)
                    this.sprites[5] = new Level("/spr/tufeitou.sprite", "/spr/tufeitou.png");
                this.sprites[30] = new Level("/spr/rhit.sprite", "/spr/rhit.png");
                this.sprites[32] = new Level("/spr/sp.sprite", "/spr/sp.png");
                this.sprites[36] = new Level("/spr/shand.sprite", "/spr/shand.png");
                // daji, chuans, box2 and niao go into slots 56, 57, 21 and 15 for their own level
                // sets; level 8, for example, gets box2 and niao but neither daji nor chuans.
                if (this.levelIndex == 2 || this.levelIndex == 4 || this.levelIndex == 5 || this.levelIndex == 6 || this.levelIndex == 7 || this.levelIndex == 3 ||
                        this.levelIndex == 13 || this.levelIndex == 12 || this.levelIndex == 14)
                    this.sprites[56] = new Level("/spr/daji.sprite", "/spr/daji.png");
                if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 11 || this.levelIndex == 13 || this.levelIndex == 15)
                    this.sprites[57] = new Level("/spr/chuans.sprite", "/spr/chuans.png");
                if (this.levelIndex == 8 || this.levelIndex == 7)
                    this.sprites[21] = new Level("/spr/box2.sprite", "/spr/box2.png");
                if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 8 || this.levelIndex == 3)
                    this.sprites[15] = new Level("/spr/niao.sprite", "/spr/niao.png");
                if (this.levelIndex == 15)
                    this.sprites[58] = new Level("/spr/wenthao.sprite", "/spr/wenthao.png");
                // Slots 23, 25 to 28, 33 and 34 take their image path from slot 22, so slot 22 has
                // to be built first; each still gets its own Level from lingsui.sprite.
                this.sprites[22] = new Level("/spr/lingsui.sprite", "/spr/lingsui.png");
                this.sprites[23] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
                this.sprites[25] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
                this.sprites[26] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
                this.sprites[27] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
                this.sprites[28] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
                this.sprites[33] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
                this.sprites[34] = new Level("/spr/lingsui.sprite", this.sprites[22].imagePath);
            }
            // Scene 1 loads e1 below level 8, g1 and arrow on levels 1 to 7, boss1 on level 7 and
            // box2 on level 4; level 8 gets wenthao in slot 58 and none of e1, g1 or arrow.
            if (this.sceneId == 1) {
                this.sprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                this.sprites[30] = new Level("/spr/rhit.sprite", "/spr/rhit.png");
                this.sprites[32] = new Level("/spr/sp.sprite", "/spr/sp.png");
                this.sprites[36] = new Level("/spr/shand.sprite", "/spr/shand.png");
                if (this.levelIndex == 8)
                    this.sprites[58] = new Level("/spr/wenthao.sprite", "/spr/wenthao.png");
                if (this.levelIndex < 8)
                    this.sprites[8] = new Level("/spr/e1.sprite", "/spr/e1.png");
                if (this.levelIndex > 0 && this.levelIndex < 8) {
                    this.sprites[9] = new Level("/spr/g1.sprite", "/spr/g1.png");
                    this.sprites[17] = new Level("/spr/arrow.sprite", "/spr/arrow.png");
                }
                if (this.levelIndex == 7)
                    this.sprites[5] = new Level("/spr/boss1.sprite", "/spr/boss1.png");
                if (this.levelIndex == 4)
                    this.sprites[21] = new Level("/spr/box2.sprite", "/spr/box2.png");
                // Slot 37 is built first because slots 38 to 44 and 27 read its imagePath.
                this.sprites[37] = new Level("/spr/lingsui.sprite", "/spr/lingsui.png");
                this.sprites[38] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[39] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[40] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[41] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[42] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[43] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[44] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[27] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                // chuans in slot 57 is loaded only on levels 0, 1, 6 and 8 of scene 1.
                if (this.levelIndex == 0 || this.levelIndex == 8 || this.levelIndex == 1 || this.levelIndex == 6)
                    this.sprites[57] = new Level("/spr/chuans.sprite", "/spr/chuans.png");
            }
            // In scene 2, phase 7 changes the set: boss2 loads only on level 5 with phase 7, while
            // dunpai, qiangb, g1 and arrow need a phase other than 7. This reads phase before
            // savedState can overwrite it further down.
            if (this.sceneId == 2) {
                this.sprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                this.sprites[30] = new Level("/spr/rhit.sprite", "/spr/rhit.png");
                this.sprites[32] = new Level("/spr/sp.sprite", "/spr/sp.png");
                this.sprites[36] = new Level("/spr/shand.sprite", "/spr/shand.png");
                if (this.levelIndex == 6)
                    this.sprites[21] = new Level("/spr/box2.sprite", "/spr/box2.png");
                if (this.levelIndex == 5 && this.phase == 7)
                    this.sprites[5] = new Level("/spr/boss2.sprite", "/spr/boss2.png");
                if (this.phase != 7 && this.levelIndex != 0)
                    this.sprites[13] = new Level("/spr/dunpai.sprite", "/spr/dunpai.png");
                if ((this.levelIndex == 1 || this.levelIndex == 6 || this.levelIndex == 3 || this.levelIndex == 4 || this.levelIndex == 5) && this.phase != 7)
                    this.sprites[12] = new Level("/spr/qiangb.sprite", "/spr/qiangb.png");
                if ((this.levelIndex == 0 || this.levelIndex == 2 || this.levelIndex == 6 || this.levelIndex == 3 || this.levelIndex == 6) && this.phase != 7) {
                    this.sprites[9] = new Level("/spr/g1.sprite", "/spr/g1.png");
                    this.sprites[17] = new Level("/spr/arrow.sprite", "/spr/arrow.png");
                }
                this.sprites[56] = new Level("/spr/daji.sprite", "/spr/daji.png");
                // Slots 52 to 55 reuse slot 9's image path, and slot 9 is filled above only when
                // phase is not 7 on this level.
                if (this.levelIndex == 0) {
                    this.sprites[52] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                    this.sprites[53] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                    this.sprites[54] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                    this.sprites[55] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                }
                // xuanjing goes in slot 48, with slots 50 and 51 sharing its image; 48, 50 and 51
                // are the kinds passed to spawnActorWithTarget on levels 3 to 6.
                if (this.levelIndex == 3 || this.levelIndex == 4 || this.levelIndex == 6 || this.levelIndex == 5) {
                    this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");
                    this.sprites[50] = new Level("/spr/xuanjing.sprite", this.sprites[48].imagePath);
                    this.sprites[51] = new Level("/spr/xuanjing.sprite", this.sprites[48].imagePath);
                }
                // Slot 37 is built first here too, and slots 22, 23, 25 and 38 to 44 reuse its
                // image path.
                this.sprites[37] = new Level("/spr/lingsui.sprite", "/spr/lingsui.png");
                this.sprites[38] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[39] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[40] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[41] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[42] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[43] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[23] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[25] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[44] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
                this.sprites[22] = new Level("/spr/lingsui.sprite", this.sprites[37].imagePath);
            }
            // Scene 3 loads the full enemy set on every level; on level 4 boss4 goes in slot 5 and
            // leidg in slot 60 takes boss4's image path.
            if (this.sceneId == 3) {
                this.sprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                this.sprites[30] = new Level("/spr/rhit.sprite", "/spr/rhit.png");
                this.sprites[32] = new Level("/spr/sp.sprite", "/spr/sp.png");
                this.sprites[36] = new Level("/spr/shand.sprite", "/spr/shand.png");
                if (this.levelIndex == 4) {
                    this.sprites[5] = new Level("/spr/boss4.sprite", "/spr/boss4.png");
                    this.sprites[60] = new Level("/spr/leidg.sprite", this.sprites[5].imagePath);
                }
                this.sprites[3] = new Level("/spr/e0.sprite", "/spr/e0.png");
                this.sprites[8] = new Level("/spr/e1.sprite", "/spr/e1.png");
                this.sprites[9] = new Level("/spr/g1.sprite", "/spr/g1.png");
                this.sprites[17] = new Level("/spr/arrow.sprite", "/spr/arrow.png");
                this.sprites[13] = new Level("/spr/dunpai.sprite", "/spr/dunpai.png");
                this.sprites[12] = new Level("/spr/qiangb.sprite", "/spr/qiangb.png");
                // Slot 9 is always filled in scene 3, so level 3 can reuse its image path for
                // slots 52 to 55.
                if (this.levelIndex == 3) {
                    this.sprites[52] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                    this.sprites[53] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                    this.sprites[54] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                    this.sprites[55] = new Level("/spr/g1.sprite", this.sprites[9].imagePath);
                }
            }
            repaintAndCount();
            // hintImage is cleared so that the checks below load a new image for this level.
            this.hintImage = null;
            // Scene 0 maps level numbers to name images through this switch; level 8 shares
            // name0_2 with level 3, level 16 shares name0_1 with level 2, and levels 9 and 10 have
            // no case and keep a null hint.
            if (this.sceneId == 0) {
                switch (this.levelIndex) {
                    case 0:
                    case 1:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_0");
                        break;
                    case 2:
                    case 16:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_1");
                        break;
                    case 3:
                    case 8:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_2");
                        break;
                    case 4:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_3");
                        break;
                    case 5:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_10");
                        break;
                    case 6:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_11");
                        break;
                    case 7:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_4");
                        break;
                    case 11:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_5");
                        break;
                    case 12:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_8");
                        break;
                    case 13:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_9");
                        break;
                    case 14:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_6");
                        break;
                    case 15:
                        if (this.hintImage == null)
                            this.hintImage = loadImage("/ui/name0_7");
                        break;
                }
            } else {
                // Other scenes build the name from both indices, for example scene 2 level 3 gives
                // "/ui/name2_3".
                if (this.hintImage == null)
                    this.hintImage = loadImage("/ui/name" + this.sceneId + "_" + this.levelIndex);
            }
            // Scene 4 first tries "/ui/name4_" plus the level in the branch above and uses name3_0
            // only if hintImage is still null after that.
            if (this.sceneId == 4 &&
                    this.hintImage == null)
                this.hintImage = loadImage("/ui/name3_0");
            // Three empty slots; nothing in loadLevel fills them.
            this.buttonImages = new Image[3];
            repaintAndCount();
            // A new array is made on every load, so the icon images are loaded again each time.
            this.iconImages = new Image[22];
            if (this.iconImages[0] == null)
                this.iconImages[0] = loadImage("/ui/shuxing");
            if (this.iconImages[2] == null)
                this.iconImages[2] = loadImage("/ui/shuxing1");
            if (this.iconImages[1] == null)
                this.iconImages[1] = loadImage("/ui/shuzi");
            // Slot 19 depends on the scene: wenzi1 in scene 0, wenzi0 in every other scene.
            if (this.sceneId == 0) {
                if (this.iconImages[19] == null)
                    this.iconImages[19] = loadImage("/ui/wenzi1");
            } else {
                if (this.iconImages[19] == null)
                    this.iconImages[19] = loadImage("/ui/wenzi0");
            }
            if (this.iconImages[20] == null)
                this.iconImages[20] = loadImage("/ui/bossname");
            if (this.iconImages[21] == null)
                this.iconImages[21] = loadImage("/ui/font");
            // Static, so it stays loaded across levels and is loaded only on the first load that
            // finds it null.
            if (shadowImage == null)
                shadowImage = loadImage("/ui/yingzi");
            // animFrame and animTick are drawn from TextUtil.randomInt with the bounds 0, 5 and 0,
            // 2.
            this.animFrame = TextUtil.randomInt(0, 5);
            this.animTick = TextUtil.randomInt(0, 2);
            this.bgImage = null;
            this.flashDone = false;
            this.fgImage = null;
            this.backImage2 = null;
            // ended is set true here so the block after the player is stored resets frame and
            // rolls hoverIndex on every load; it goes back to false right after.
            this.ended = true;
            // A new array of 30 on every load: okb and okb1 in slots 0 and 1, then weapon0 to
            // weapon27 in slots 2 to 29.
            this.effectImages = new Image[30];
            if (this.effectImages[0] == null)
                this.effectImages[0] = loadImage("/ui/okb");
            if (this.effectImages[1] == null)
                this.effectImages[1] = loadImage("/ui/okb1");
            if (this.effectImages[2] == null)
                this.effectImages[2] = loadImage("/ui/weapon0");
            if (this.effectImages[3] == null)
                this.effectImages[3] = loadImage("/ui/weapon1");
            if (this.effectImages[4] == null)
                this.effectImages[4] = loadImage("/ui/weapon2");
            if (this.effectImages[5] == null)
                this.effectImages[5] = loadImage("/ui/weapon3");
            if (this.effectImages[6] == null)
                this.effectImages[6] = loadImage("/ui/weapon4");
            if (this.effectImages[7] == null)
                this.effectImages[7] = loadImage("/ui/weapon5");
            if (this.effectImages[8] == null)
                this.effectImages[8] = loadImage("/ui/weapon6");
            if (this.effectImages[9] == null)
                this.effectImages[9] = loadImage("/ui/weapon7");
            if (this.effectImages[10] == null)
                this.effectImages[10] = loadImage("/ui/weapon8");
            if (this.effectImages[11] == null)
                this.effectImages[11] = loadImage("/ui/weapon9");
            if (this.effectImages[12] == null)
                this.effectImages[12] = loadImage("/ui/weapon10");
            if (this.effectImages[13] == null)
                this.effectImages[13] = loadImage("/ui/weapon11");
            if (this.effectImages[14] == null)
                this.effectImages[14] = loadImage("/ui/weapon12");
            if (this.effectImages[15] == null)
                this.effectImages[15] = loadImage("/ui/weapon13");
            if (this.effectImages[16] == null)
                this.effectImages[16] = loadImage("/ui/weapon14");
            if (this.effectImages[17] == null)
                this.effectImages[17] = loadImage("/ui/weapon15");
            if (this.effectImages[18] == null)
                this.effectImages[18] = loadImage("/ui/weapon16");
            if (this.effectImages[19] == null)
                this.effectImages[19] = loadImage("/ui/weapon17");
            if (this.effectImages[20] == null)
                this.effectImages[20] = loadImage("/ui/weapon18");
            if (this.effectImages[21] == null)
                this.effectImages[21] = loadImage("/ui/weapon19");
            if (this.effectImages[22] == null)
                this.effectImages[22] = loadImage("/ui/weapon20");
            if (this.effectImages[23] == null)
                this.effectImages[23] = loadImage("/ui/weapon21");
            if (this.effectImages[24] == null)
                this.effectImages[24] = loadImage("/ui/weapon22");
            if (this.effectImages[25] == null)
                this.effectImages[25] = loadImage("/ui/weapon23");
            if (this.effectImages[26] == null)
                this.effectImages[26] = loadImage("/ui/weapon24");
            if (this.effectImages[27] == null)
                this.effectImages[27] = loadImage("/ui/weapon25");
            if (this.effectImages[28] == null)
                this.effectImages[28] = loadImage("/ui/weapon26");
            if (this.effectImages[29] == null)
                this.effectImages[29] = loadImage("/ui/weapon27");
            // The map sprite comes from the MapData tables indexed [sceneId][levelIndex]; an index
            // outside a table throws, the catch below takes it, and the load stops here.
            if (this.mapSprite == null)
                this.mapSprite = new Level(MapData.mapSpritePaths[this.sceneId][this.levelIndex], MapData.mapImagePaths[this.sceneId][this.levelIndex]);
            repaintAndCount();
            if (this.bottomMenu == null)
                this.bottomMenu = new Level(MapData.mapOverlaySpritePaths[this.sceneId][this.levelIndex], this.mapSprite.imagePath);
            // The map file path uses the same [sceneId][levelIndex] index; this runs before the
            // player is created and before any charTable scan.
            loadMap(MapData.mapfilePaths[this.sceneId][this.levelIndex]);
            // The player is built from slot 0, which every scene branch above fills with
            // role.sprite, and starts with direction 3.
            this.player = new Sprite2(0, this.sprites[0]);
            this.player.direction = 3;
            repaintAndCount();
            // Normal path: copyStats runs first when inStage is set, then applyStats always runs.
            if (!this.animPaused) {
                if (this.inStage) {
                    copyStats();
                    this.inStage = false;
                }
                applyStats();
            } else {
                // Restore the player values kept in savedState
                this.player.maxX = this.savedState[2];
                // cursorOffset and amount are Game fields and not player fields, yet they come
                // from the same saved array.
                this.cursorOffset = this.savedState[3];
                this.amount = this.savedState[4];
                this.player.moveDelay = this.savedState[5];
                this.player.shotDelay = this.savedState[6];
                this.player.bonusValue = this.savedState[7];
                // phase is restored here, after the scene 2 sprite choice above used the old value
                // but before the spawn rules below read it.
                this.phase = this.savedState[8];
                this.player.modeIndex = this.savedState[9];
                this.player.phase = this.savedState[10];
                this.player.maxHp = this.savedState[11];
                this.player.moveRange = this.savedState[12];
                this.player.shotRange = this.savedState[13];
                // Clearing animPaused makes the next load take the applyStats path unless the flag
                // is set again.
                this.animPaused = false;
            }
            // The player is stored at index spriteCount and the counter advanced; the loops at the
            // end cover indices below spriteCount, so they include the player.
            this.actors[this.spriteCount++] = this.player;
            if (this.ended) {
                this.frame = 0;
                // Math.abs of nextInt stays negative only for Integer.MIN_VALUE, which divides by
                // 4 evenly, so the result is always 0 to 3; for example -7 gives 7 % 4 = 3.
                this.hoverIndex = Math.abs((new Random()).nextInt()) % 4;
                this.mapLayer = this.hoverIndex;
            }
            this.ended = false;
            this.voidImage = null;
            // In scene 0 with lightLevel 15 the map is searched for code 34; each match overwrites
            // the last, so matches at [2][5] and [4][1] leave row 4, column 1.
            if (this.sceneId == 0 && this.lightLevel == 15) {
                for (int x2 = 0; x2 < this.mapRows; x2++) {
                    for (int y2 = 0; y2 < this.mapCols; y2++) {
                        if (this.charTable[x2][y2] == 34) {
                            this.frameCounter = x2;
                            this.playerY = y2;
                        }
                    }
                }
            }
            // The same search runs in scene 1 when lightLevel is 8.
            if (this.sceneId == 1 && this.lightLevel == 8) {
                for (int i3 = 0; i3 < this.mapRows; i3++) {
                    for (int j3 = 0; j3 < this.mapCols; j3++) {
                        if (this.charTable[i3][j3] == 34) {
                            this.frameCounter = i3;
                            this.playerY = j3;
                        }
                    }
                }
            }
            // Scene 0 fixed spawns: the first argument of each spawnActorAt call is a sprites slot
            // filled above for that level, for example 58 and 27 on level 15.
            if (this.sceneId == 0) {
                if (this.levelIndex == 15) {
                    spawnActorAt(58, 0, 208, 160);
                    spawnActorAt(27, 3, 208, 192);
                    spawnActorAt(23, 0, 240, 224);
                }
                // The slot 21 box spawns only in phase 2, and only once per level, because its
                // spawned flag stays 1 afterward.
                if (this.phase == 2) {
                    if (this.levelIndex == 8 &&
                            this.box8Spawned == 0) {
                        spawnActorAt(21, 0, 344, 250);
                        this.box8Spawned = 1;
                    }
                    if (this.levelIndex == 7 && this.box7Spawned == 0) {
                        spawnActorAt(21, 0, 176, 240);
                        this.box7Spawned = 1;
                    }
                }
                if (this.levelIndex == 0)
                    spawnActorAt(23, 0, 253, 215);
                if (this.levelIndex == 1)
                    spawnActorAt(33, 8, 136, 235);
                if (this.levelIndex == 2) {
                    spawnActorAt(23, 0, 299, 219);
                    if (this.hintDy == 0)
                        spawnActorAt(27, 3, 499, 183);
                    // Each of these is tied to its own mapEventTable row, rows 0 to 4 on this
                    // level, and appears only while column 3 of that row is 0.
                    if (this.mapEventTable[0][3] == 0)
                        spawnActorAt(25, 7, 640, 260);
                    if (this.mapEventTable[1][3] == 0)
                        spawnActorAt(25, 7, 610, 230);
                    if (this.mapEventTable[2][3] == 0)
                        spawnActorAt(22, 1, 862, 240);
                    if (this.mapEventTable[3][3] == 0)
                        spawnActorAt(25, 7, 955, 228);
                    if (this.mapEventTable[4][3] == 0)
                        spawnActorAt(25, 7, 978, 262);
                }
                if (this.levelIndex == 3) {
                    if (this.mapEventTable[5][3] == 0)
                        spawnActorAt(27, 3, 344, 194);
                    if (this.mapEventTable[6][3] == 0)
                        spawnActorAt(25, 7, 149, 230);
                    spawnActorAt(23, 0, 198, 258);
                }
                if (this.levelIndex == 4) {
                    // Levels 4 to 7 reuse the same rule with rows 8 to 16, and levels 12 and 13
                    // with rows 17 to 21.
                    if (this.mapEventTable[8][3] == 0)
                        spawnActorAt(26, 6, 257, 181);
                    if (this.mapEventTable[9][3] == 0)
                        spawnActorAt(26, 6, 286, 205);
                }
                if (this.levelIndex == 5) {
                    if (this.mapEventTable[10][3] == 0)
                        spawnActorAt(26, 6, 257, 181);
                    if (this.mapEventTable[11][3] == 0)
                        spawnActorAt(26, 6, 286, 205);
                    if (this.mapEventTable[12][3] == 0)
                        spawnActorAt(26, 6, 341, 257);
                    if (this.mapEventTable[13][3] == 0)
                        spawnActorAt(26, 6, 370, 276);
                }
                if (this.levelIndex == 6 &&
                        this.mapEventTable[14][3] == 0)
                    spawnActorAt(26, 6, 262, 200);
                if (this.levelIndex == 7) {
                    if (this.mapEventTable[15][3] == 0)
                        spawnActorAt(26, 6, 160, 210);
                    if (this.mapEventTable[16][3] == 0)
                        spawnActorAt(26, 6, 189, 299);
                }
                if (this.levelIndex == 8) {
                    spawnActorAt(23, 0, 383, 213);
                    spawnActorAt(33, 8, 85, 235);
                }
                if (this.levelIndex == 11)
                    spawnActorAt(28, 5, 161, 220);
                if (this.levelIndex == 12) {
                    if (this.mapEventTable[17][3] == 0)
                        spawnActorAt(22, 1, 61, 191);
                    if (this.mapEventTable[18][3] == 0)
                        spawnActorAt(22, 1, 65, 260);
                }
                if (this.levelIndex == 13) {
                    if (this.mapEventTable[19][3] == 0)
                        spawnActorAt(25, 7, 217, 210);
                    if (this.mapEventTable[20][3] == 0)
                        spawnActorAt(25, 7, 251, 237);
                    if (this.mapEventTable[21][3] == 0)
                        spawnActorAt(22, 1, 325, 210);
                }
                if (this.levelIndex == 14) {
                    spawnActorAt(22, 1, 360, 218);
                    spawnActorAt(22, 1, 364, 277);
                }
                // The grid scan runs only while mapEventTable0 for this scene and level is 0. Both
                // indices must differ from the player's cell, so any cell in the player's row or
                // column is skipped: with posX 40 and posY 100 the player cell is row 2, column 6,
                // and nothing spawns in row 2 or column 6.
                if (this.mapEventTable0[this.sceneId][this.levelIndex] == 0) {
                    for (int l3 = 0; l3 < this.mapRows; l3++) {
                        for (int j4 = 0; j4 < this.mapCols; j4++) {
                            if (this.charTable[l3][j4] == 83 && l3 != this.player.posX / 16 && j4 != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, l3, j4);
                            // Code 67 is ignored on level 1, whose kind 15 actors come only from
                            // the two fixed cells added in phase 1 below.
                            if (this.charTable[l3][j4] == 67 && this.levelIndex != 1 && l3 != this.player.posX / 16 &&
                                    j4 != this.player.posY / 16)
                                spawnActor(15, Sprite2.DIR_1, l3, j4);
                            if (this.charTable[l3][j4] == 51 && l3 != this.player.posX / 16 && j4 != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, l3, j4);
                            if (this.charTable[l3][j4] == 90 && l3 != this.player.posX / 16 && j4 != this.player.posY / 16)
                                spawnActor(5, Sprite2.DIR_0, l3, j4);
                        }
                    }
                    // Level 1 in phase 1 adds kind 15 actors at cells 16, 15 and 13, 16 and marks
                    // the scan as done for this level.
                    if (this.levelIndex == 1 && this.phase == 1) {
                        spawnActor(15, Sprite2.DIR_1, 16, 15);
                        spawnActor(15, Sprite2.DIR_1, 13, 16);
                        this.mapEventTable0[this.sceneId][this.levelIndex] = 1;
                    }
                    // Level 11 is marked done only in phase 2, and levels 2 and 13 always are;
                    // every other scene 0 level repeats the scan on each load.
                    if (this.levelIndex == 11 && this.phase == 2)
                        this.mapEventTable0[this.sceneId][this.levelIndex] = 1;
                    if (this.levelIndex == 2 || this.levelIndex == 13)
                        this.mapEventTable0[this.sceneId][this.levelIndex] = 1;
                }
            }
            // Scene 4 scans on every load: code 13 gives kind 3 with DIR_1 below row 20 and DIR_0
            // otherwise, so row 21 gets DIR_1 and row 20 gets DIR_0; code 62 gives kind 8.
            if (this.sceneId == 4) {
                for (int k3 = 0; k3 < this.mapRows; k3++) {
                    for (int k4 = 0; k4 < this.mapCols; k4++) {
                        if (this.charTable[k3][k4] == 13 && k3 != this.player.posX / 16 && k4 != this.player.posY / 16) {
                            if (k3 > 20)
                                spawnActor(3, Sprite2.DIR_1, k3, k4);
                            else
                                spawnActor(3, Sprite2.DIR_0, k3, k4);
                        }
                        if (this.charTable[k3][k4] == 62 && k3 != this.player.posX / 16 && k4 != this.player.posY / 16)
                            spawnActor(8, Sprite2.DIR_1, k3, k4);
                    }
                }
                // One kind 52 actor is placed at cell 29, 17 regardless of the map codes.
                spawnActor(52, Sprite2.DIR_3, 29, 17);
                // Every active actor of kind 3 or 8 is switched off right after spawning, so scene
                // 4 starts with them in actors but inactive.
                for (int l4 = 0; l4 < this.spriteCount; l4++) {
                    if (this.actors[l4].active) {
                        if (this.actors[l4].kind == 3)
                            this.actors[l4].active = false;
                        if (this.actors[l4].kind == 8)
                            this.actors[l4].active = false;
                    }
                }
            }
            // Scene 1 fixed spawns use the lingsui slots 37 to 44 loaded above, with a different
            // layout for each level.
            if (this.sceneId == 1) {
                if (this.levelIndex == 8) {
                    spawnActorAt(58, 0, 144, 144);
                    spawnActorAt(27, 3, 144, 176);
                    spawnActorAt(44, 22, 240, 176);
                    spawnActorAt(42, 20, 224, 240);
                    spawnActorAt(39, 17, 192, 285);
                    spawnActorAt(38, 16, 112, 264);
                }
                if (this.levelIndex == 1) {
                    spawnActorAt(38, 16, 138, 247);
                    spawnActorAt(40, 18, 180, 216);
                    spawnActorAt(37, 15, 344, 219);
                    spawnActorAt(40, 18, 376, 243);
                    spawnActorAt(38, 16, 634, 197);
                    spawnActorAt(41, 19, 678, 269);
                    spawnActorAt(39, 17, 781, 250);
                    spawnActorAt(42, 20, 962, 251);
                }
                if (this.levelIndex == 2) {
                    spawnActorAt(40, 18, 95, 233);
                    spawnActorAt(40, 18, 201, 271);
                    spawnActorAt(40, 18, 406, 294);
                    spawnActorAt(37, 15, 184, 245);
                    spawnActorAt(41, 19, 260, 240);
                }
                if (this.levelIndex == 3) {
                    spawnActorAt(40, 18, 129, 255);
                    spawnActorAt(40, 18, 296, 278);
                    spawnActorAt(38, 16, 169, 219);
                }
                if (this.levelIndex == 4) {
                    spawnActorAt(40, 18, 95, 233);
                    spawnActorAt(41, 19, 160, 261);
                    spawnActorAt(39, 17, 251, 245);
                    // ammo gates the slot 21 spawn so it happens only on the first load of level
                    // 4.
                    if (this.ammo == 0) {
                        spawnActorAt(21, 0, 176, 240);
                        this.ammo = 1;
                    }
                }
                if (this.levelIndex == 5) {
                    spawnActorAt(40, 18, 129, 255);
                    spawnActorAt(40, 18, 296, 278);
                }
                if (this.levelIndex == 6) {
                    spawnActorAt(40, 18, 129, 255);
                    spawnActorAt(40, 18, 296, 278);
                    spawnActorAt(42, 20, 155, 236);
                }
                // The scene 1 scan maps codes 83, 51, 2, 3 and 90 to kinds 3, 6, 8, 9 and 5, with
                // the same skip of the player's row and column, and is marked done only for levels
                // 0, 1 and 6.
                if (this.mapEventTable0[this.sceneId][this.levelIndex] == 0) {
                    for (int i5 = 0; i5 < this.mapRows; i5++) {
                        for (int l5 = 0; l5 < this.mapCols; l5++) {
                            if (this.charTable[i5][l5] == 83 && i5 != this.player.posX / 16 && l5 != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, i5, l5);
                            if (this.charTable[i5][l5] == 51 && i5 != this.player.posX / 16 && l5 != this.player.posY / 16)
                                spawnActor(6, Sprite2.DIR_1, i5, l5);
                            if (this.charTable[i5][l5] == 2 && i5 != this.player.posX / 16 && l5 != this.player.posY / 16)
                                spawnActor(8, Sprite2.DIR_1, i5, l5);
                            if (this.charTable[i5][l5] == 3 && i5 != this.player.posX / 16 && l5 != this.player.posY / 16)
                                spawnActor(9, Sprite2.DIR_1, i5, l5);
                            if (this.charTable[i5][l5] == 90 && i5 != this.player.posX / 16 && l5 != this.player.posY / 16)
                                spawnActor(5, Sprite2.DIR_0, i5, l5);
                        }
                    }
                    if (this.levelIndex == 0 || this.levelIndex == 1 || this.levelIndex == 6)
                        this.mapEventTable0[this.sceneId][this.levelIndex] = 1;
                }
            }
            // Scene 2 single-use spawns use mapEventTable rows 22 to 30 with the same column 3
            // rule as scene 0.
            if (this.sceneId == 2) {
                if (this.levelIndex == 0) {
                    if (this.mapEventTable[22][3] == 0)
                        spawnActorAt(25, 7, 272, 288);
                    if (this.mapEventTable[23][3] == 0)
                        spawnActorAt(25, 7, 176, 224);
                    spawnActorAt(44, 22, 352, 144);
                }
                if (this.levelIndex == 1)
                    spawnActorAt(23, 0, 320, 176);
                if (this.levelIndex == 3) {
                    spawnActorAt(23, 0, 96, 224);
                    if (this.mapEventTable[24][3] == 0)
                        spawnActorAt(25, 7, 272, 208);
                    if (this.mapEventTable[25][3] == 0)
                        spawnActorAt(25, 7, 320, 256);
                    spawnActorAt(39, 17, 416, 288);
                }
                if (this.levelIndex == 4 && this.mapEventTable[26][3] == 0)
                    spawnActorAt(22, 1, 96, 272);
                if (this.levelIndex == 5) {
                    if (this.mapEventTable[27][3] == 0)
                        spawnActorAt(22, 1, 416, 192);
                    if (this.mapEventTable[28][3] == 0)
                        spawnActorAt(22, 1, 416, 272);
                }
                if (this.levelIndex == 6) {
                    if (this.mapEventTable[29][3] == 0)
                        spawnActorAt(22, 1, 384, 192);
                    if (this.mapEventTable[30][3] == 0)
                        spawnActorAt(22, 1, 384, 288);
                    spawnActorAt(21, 0, 448, 240);
                }
                // Levels 3 and 5 place slot 48 actors along a diagonal, each 16 further on in both
                // coordinates, with the fifth argument alternating 0 and 5; level 6 uses scattered
                // positions with the same alternation.
                if (this.levelIndex == 3) {
                    spawnActorWithTarget(48, 160, 176, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 176, 192, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 192, 208, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 208, 224, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 224, 240, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 240, 256, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 256, 272, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 272, 288, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 288, 304, 0, 0, 0, 0, 0);
                }
                if (this.levelIndex == 5) {
                    spawnActorWithTarget(48, 160, 176, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 176, 192, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 192, 208, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 208, 224, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 224, 240, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 240, 256, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 256, 272, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 272, 288, 0, 0, 5, 0, 0);
                }
                if (this.levelIndex == 6) {
                    spawnActorWithTarget(48, 112, 192, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 112, 288, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 192, 240, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 192, 272, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 288, 288, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 304, 224, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 160, 240, 0, 0, 0, 0, 0);
                    spawnActorWithTarget(48, 320, 192, 0, 0, 5, 0, 0);
                    spawnActorWithTarget(48, 224, 256, 0, 0, 0, 0, 0);
                }
                // Level 4 gets five kind 51 and twelve kind 50 actors; both blocks test level 4
                // and run one after the other.
                if (this.levelIndex == 4) {
                    spawnActorWithTarget(51, 208, 16, -4, 8, 1, 30, 1);
                    spawnActorWithTarget(51, 224, 16, -4, 6, 1, 35, 1);
                    spawnActorWithTarget(51, 288, 16, -4, 8, 1, 30, 1);
                    spawnActorWithTarget(51, 272, 16, -4, 8, 1, 30, 1);
                    spawnActorWithTarget(51, 256, 16, -4, 8, 1, 25, 1);
                }
                if (this.levelIndex == 4) {
                    spawnActorWithTarget(50, 256, 16, 0, 8, 2, 20, 1);
                    spawnActorWithTarget(50, 272, 16, 0, 6, 2, 25, 1);
                    spawnActorWithTarget(50, 320, 16, 0, 8, 2, 35, 1);
                    spawnActorWithTarget(50, 352, 16, 0, 6, 2, 30, 1);
                    spawnActorWithTarget(50, 400, 32, 0, 8, 2, 27, 1);
                    spawnActorWithTarget(50, 384, 16, 0, 6, 2, 28, 1);
                    spawnActorWithTarget(50, 336, 16, 0, 8, 3, 20, 1);
                    spawnActorWithTarget(50, 384, 32, 0, 6, 3, 25, 1);
                    spawnActorWithTarget(50, 432, 16, 0, 8, 3, 35, 1);
                    spawnActorWithTarget(50, 464, 32, 0, 6, 3, 30, 1);
                    spawnActorWithTarget(50, 448, 32, 0, 8, 3, 27, 1);
                    spawnActorWithTarget(50, 368, 16, 0, 6, 3, 28, 1);
                }
                // In the scene 2 scan phase 7 inverts the rules: code 89 spawns kind 5 only in
                // phase 7, and the other codes only outside it. It is marked done only on level 2.
                if (this.mapEventTable0[this.sceneId][this.levelIndex] == 0) {
                    for (int j5 = 0; j5 < this.mapRows; j5++) {
                        for (int i6 = 0; i6 < this.mapCols; i6++) {
                            if (this.charTable[j5][i6] == 83 && this.phase != 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, j5, i6);
                            if (this.charTable[j5][i6] == 51 && this.phase != 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(6, Sprite2.DIR_1, j5, i6);
                            if (this.charTable[j5][i6] == 2 && this.phase != 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(8, Sprite2.DIR_1, j5, i6);
                            if (this.charTable[j5][i6] == 3 && this.phase != 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(9, Sprite2.DIR_1, j5, i6);
                            if (this.charTable[j5][i6] == 4 && this.phase != 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(13, Sprite2.DIR_1, j5, i6);
                            if (this.charTable[j5][i6] == 5 && this.phase != 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(12, Sprite2.DIR_1, j5, i6);
                            if (this.charTable[j5][i6] == 89 && this.phase == 7 && j5 != this.player.posX / 16 && i6 != this.player.posY / 16)
                                spawnActor(5, Sprite2.DIR_0, j5, i6);
                        }
                    }
                    if (this.levelIndex == 2)
                        this.mapEventTable0[this.sceneId][this.levelIndex] = 1;
                }
            }
            // Scene 3 has no mapEventTable0 gate, so its coded cells are spawned again each time
            // the level loads.
            if (this.sceneId == 3) {
                for (int k5 = 0; k5 < this.mapRows; k5++) {
                    for (int j6 = 0; j6 < this.mapCols; j6++) {
                        if (this.charTable[k5][j6] == 83 && k5 != this.player.posX / 16 && j6 != this.player.posY / 16)
                            spawnActor(3, Sprite2.DIR_1, k5, j6);
                        if (this.charTable[k5][j6] == 2 && k5 != this.player.posX / 16 && j6 != this.player.posY / 16)
                            spawnActor(8, Sprite2.DIR_1, k5, j6);
                        if (this.charTable[k5][j6] == 3 && k5 != this.player.posX / 16 && j6 != this.player.posY / 16)
                            spawnActor(9, Sprite2.DIR_1, k5, j6);
                        if (this.charTable[k5][j6] == 4 && k5 != this.player.posX / 16 && j6 != this.player.posY / 16)
                            spawnActor(13, Sprite2.DIR_1, k5, j6);
                        if (this.charTable[k5][j6] == 5 && k5 != this.player.posX / 16 && j6 != this.player.posY / 16)
                            spawnActor(12, Sprite2.DIR_1, k5, j6);
                        if (this.charTable[k5][j6] == 90 && k5 != this.player.posX / 16 && j6 != this.player.posY / 16)
                            spawnActor(5, Sprite2.DIR_0, k5, j6);
                    }
                }
            }
            repaintAndCount();
            // busy2 turns true if any active actor has one of the listed kinds; the player, set to
            // kind 0 just below, does not match.
            for (int k6 = 0; k6 < this.spriteCount; k6++) {
                if (this.actors[k6].active && (this.actors[k6].kind == 3 || this.actors[k6]
                        .kind == 6 || this.actors[k6].kind == 8 || this.actors[k6]
                        .kind == 9 || this.actors[k6].kind == 5 || this.actors[k6]
                        .kind == 7 || this.actors[k6].kind == 12 || this.actors[k6]
                        .kind == 13 || this.actors[k6].kind == 15))
                    this.busy2 = true;
            }
            // drawBackground receives the row and column from the code 34 search, or the values
            // kept from before when that search did not run or found nothing.
            drawBackground(this.frameCounter, this.playerY);
            // The player's kind and frame index are reset only after all spawning is done.
            this.player.setKind(0);
            this.player.setFrameIndex(0);
            // enemyCount2 was zeroed at the start, so this doubles only what was added to it since
            // then, for example 5 becomes 10; scene 4 keeps its count.
            if (this.sceneId != 4)
                this.enemyCount2 *= 2;
            repaintAndCount();
            // Reached only when nothing above threw: inScript is cleared and stage 8 is entered.
            inScript = false;
            setStage(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * A full-screen MIDP canvas that holds nearly all of the game's data in one object, and runs its
 * own logic on a thread it starts for itself. Screen modes are byte codes kept in state. The
 * constructor moves the canvas into mode 0 before the thread starts. Many parallel tables share
 * one index, so they must keep matching lengths: 27 item slots, 25 shop rows and owned-item
 * counters, and 6 skill rows and slots. Key flags and saved progress are static, so every instance
 * shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that the constructor can pass this object to its own Thread. Its run()
 * then executes on that thread, alongside the platform's event and paint calls on this Canvas.
 */
public class Game extends Canvas implements Runnable {

    /**
     * The layout targets a fixed 240x320 screen. bannerX later starts at 240, which is this
     * width, so it begins at the right edge.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    private static boolean firstLaunch = false;
    private String[] textLines = null;
    private String[] textPages = null;
    private int textIndex = 0;
    private int textOffset = 0;
    private int textCount = 0;
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Both tables have 20 entries and are read as parallel arrays. Every delay is 2 except index
     * 15, which is 16.
     */
    private int[] frameDelays = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 16, 2, 2, 2, 2};
    /**
     * Every limit is 15. The length must stay at 20 to match frameDelays, because both are indexed
     * with the same position.
     */
    private int[] frameLimits = {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
    private Image backgroundImage = null;
    private int backgroundWidth;
    private int backgroundHeight;
    private int tick = 0;
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * When true, drawTitle hides the blinking prompt.
     */
    /**
     * Static, so one flag freezes the game loop, the typewriter timer and the sprite animations
     * together; painting continues while it is set.
     */
    /**
     * Static; hideNotify checks it so that midlet.setPaused(true) runs once per pause.
     */

    /**
     * Static, so one flag pauses banner scrolling on every instance.
     */
    static boolean paused = false;
    private int menuIndex = 0;
    private int menuCount = 0;
    /**
     * Tab index of scene 25, kept in 0..3 by the wrap in the down and up handlers; tab 0 triggers
     * the bonus recount.
     */
    private int statusTab = 0;
    /**
     * Column of the tab-2 grid in scene 25, 0..3; it briefly reaches 4 only to signal a move to
     * the next row.
     */
    private int bagColumn = 0;
    private int mapWidth = 0;
    private int mapHeight = 0;
    /**
     * The 27 rows match the lengths of itemSlots, ownedWeapons and levelStars, which are all
     * allocated with 27 in the constructor. Each row holds six values per item.
     */
    private int[][] itemStats = new int[27][6];
    private boolean keyUp = false;
    private boolean keyDown = false;
    private boolean keyLeft = false;
    private boolean keyRight = false;
    private int keyCode = 0;
    private int lastKey = 0;
    private int keyHoldTime = 0;
    private boolean started = false;
    /**
     * drawSettingsScreen advances the flame only when this value is even, so the flame runs at half the
     * frame rate.
     */
    private int frameCount = 0;
    /**
     * Second index into GameStrings.stageMapIndices, next to stage, so it must stay within the row
     * for the current stage.
     */

    /**
     * Second index into the MapData path tables and spawnScanDone, and the value most resource
     * and spawn choices in loadLevel branch on.
     */

    /**
     * Every phase except 1 (0) and 11 (set to 4, then 0) writes its own value here.
     */
    private int levelIndex = 0;
    private String[] levelNames = null;
    private byte[] mapData = null;
    private byte[] collisionData = null;
    private int mapColumns = 0;
    private int mapRows = 0;
	/**
	 * tileWidth and tileHeight start at zero, but applyAttacks and isStepClear divide by them, so
	 * both must be set to non-zero values before either method runs or integer division throws
	 * ArithmeticException.
	 */
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int tileCount = 0;
    private byte[][] layerData;
    private byte[][] objectLayer;
    private Image[] tileImages = null;
    private Image[] heroImages = null;
    private Image[] enemyImages = null;
    public static Image sharedImage = null;
    /**
     * Static and loaded only while still null, so one image serves every later level load and
     * every instance.
     */
    public static Image shadowImage = null;
    /**
     * Thirty slots: 0 holds okb, 1 holds okb1, and weapon image n goes to slot n + 2, so weapon27
     * lands in slot 29.
     */
    private Image[] effectImages = null;
    /**
     * Twenty-two slots, of which loadLevel fills only 0, 1, 2, 19, 20 and 21; every other slot
     * stays null.
     */
    private Image[] iconImages = null;
    private Image[] numberImages = null;
    private Image hudImage = null;
    private Image hudFrame;
    /**
     * Static, so each construction of a Game replaces the one font shared by every user of
     * Game.font.
     */

    /**
     * Shared by every text routine for measuring and placing strings, so it must be assigned
     * before the first paint that draws text.
     */
    // 字体
    /**
     * Static and shared; the drawing helpers measure strings with it to centre them.
     */
    public static Font font;
    // screen states
    private static final byte STATE_INIT = 0;
    /**
     * The state codes are not contiguous, for example 45 to 47, 100 and 120. Any new code must fit
     * in a signed byte (-128 to 127) and must not reuse an existing value.
     */
    private static final byte STATE_SOUND_ON = 46;
    private static final byte STATE_SOUND_OFF = 47;
    private static final byte STATE_STORY = 9;
    private static final byte STATE_LOGO = 1;
    private static final byte STATE_COVER = 2;
    private static final byte STATE_MAIN_MENU = 3;
    private static final byte STATE_SOUND = 45;
    private static final byte STATE_LOADING = 4;
    private static final byte STATE_PLAY = 5;
    private static final byte STATE_PAUSE = 6;
    private static final byte STATE_GAME_OVER = 7;
    private static final byte STATE_WIN = 8;
    private static final byte STATE_EXIT = 120;
    private static final byte STATE_HELP = 10;
    private static final byte STATE_RESTART = 100;
    private static final byte STATE_ABOUT = 11;
    private static final byte STATE_MAP = 24;
    private static final byte STATE_SETTINGS = 12;
    private static final byte STATE_SHOP = 14;
    private static final byte STATE_SKILLS = 15;
    private static final byte STATE_ITEMS = 16;
    private static final byte STATE_BATTLE = 25;
    private static final byte STATE_LOAD = 19;
    private static final byte STATE_TUTORIAL = 23;
    private static final byte STATE_SAVE = 18;
    public static final byte STATE_LEVEL_UP = 30;
    public static final byte STATE_EXIT_CONFIRM = 33;
    private static final byte STATE_STATUS = 17;
    private static final byte STATE_DIALOG = 21;
    private static final byte STATE_PROLOGUE = 22;
    private static final byte STATE_CONFIRM = 27;
    private static final byte STATE_CREDITS = 50;
    private static final byte STATE_ENDING = 51;
    private static final byte STATE_QUIT = 53;
    /**
     * state starts at -1, which matches no STATE_ constant. Until the constructor calls
     * changeState(0), the canvas is in no defined mode. previousState uses the same sentinel.
     */
    private int nextState;
    private int state = -1;
    private int previousState = -1;
    /**
     * Every phase block sets this to 0.
     */
    private int sceneIndex;
    private static int frameDelay = 50;
    /**
     * Can be null; hideNotify checks it before calling setPaused.
     */
    private TheMIDlet midlet = null;
    private Thread thread = null;
    /**
     * The four direction codes 0 to 3 are distinct small values, so they can be used directly as
     * array indices.
     */
    static final byte UP = 0;
    static final byte DOWN = 1;
    static final byte LEFT = 2;
    static final byte RIGHT = 3;
    /**
     * These held-key flags are static. All Game instances share one keypad state.
     */
    private static boolean upHeld = false;
    private static boolean downHeld = false;
    private static boolean leftHeld = false;
    private static boolean rightHeld = false;
    private static boolean fireHeld = false;
    private static boolean key1Held = false;
    private static boolean key3Held = false;
    private static boolean starHeld = false;
    private static boolean poundHeld = false;
    private static boolean softLeftHeld = false;
    private static boolean softRightHeld = false;
    private static boolean key7Held = false;
    private static boolean key9Held = false;
    private static boolean key0Held = false;
    private int playerX;
    /**
     * Row index paired with startCol; both keep their earlier values when the search runs
     * and finds no cell holding 34.
     */
    private int startRow = 0;
    /**
     * Field initializers run in textual order, so maxObjects is already 70 when the three pools
     * below are allocated. Changing maxObjects later does not resize those arrays.
     */
    private int maxObjects = 70;
    // 主角
    // Player sprite
    /**
     * Shared player sprite that every enemy update reads for distance and state, and writes to
     * when it lands a hit or dies. It must be non-null before updateEnemy runs.
     */

	// Объекты в игре
    private Sprite2 player = null;
    /**
     * objects, actors and effects each hold maxObjects slots. objectCount and actorCount
     * must stay within 0 to 70, or indexing past the last slot throws
     * ArrayIndexOutOfBoundsException.
     */
    private Sprite[] objects = new Sprite[maxObjects];
    /**
     * actors and effects share the maxObjects capacity; spriteCount and actorCount give how many
     * leading slots the draw loops visit.
     */
    /**
     * Slots up to spriteCount are scanned by every script loop, matching on kind, active, auxF and
     * variantIndex.
     */
    /**
     * Slots are addressed by fixed index in each scene (0, 1, 2 and 7 here), so those slots must
     * already be filled before the scene runs.
     */
	/**
	 * updateGame walks the first spriteCount entries. Every visited entry must be non-null,
	 * because its kind is read without a null check.
	 */

    /**
     * Actor instances for the current level; loadLevel sets every slot to null before the player
     * and spawned actors are stored.
     */
	/**
	 * Only indexes below spriteCount are visited, and each of those entries must be non-null
	 * because every loop dereferences it without a check.
	 */
    /**
     * All three slot arrays have the same length. loadScene writes sprite slot 48, so that length
     * must be at least 49.
     */
    private Sprite2[] actors = new Sprite2[maxObjects];
    /**
     * Effect slots scanned by scenes 30, 33 and 53 up to actorCount, which must not exceed this
     * array's length.
     */
	/**
	 * Entries may be null, and both effect loops check for that. They walk the first actorCount
	 * entries.
	 */

    /**
     * Cleared to null at the start of every loadLevel.
     */
    private Walker[] effects = new Walker[maxObjects];
    private int objectCount;
    /**
     * Bounds the effects loop in paintScene, where each entry is null-checked.
     */

    /**
     * Number of used slots in `effects`, grown the same way by the effect spawn methods.
     */
    private int actorCount;
    private int ridgePathFound;
    private boolean specialMoveUsed;
    /**
     * Set true when the scripted encounter's hit count runs out, at the same moment the player
     * sprite is deactivated and scene 22 is set.
     */
    private static boolean bossDefeated = false;
	/**
	 * Advances 0 to 1 to 2 to 3 only when the player's state matches the next expected step; any
	 * out-of-order state leaves it unchanged.
	 */
    private int comboCount;
    private int comboTimer;
    private int stageNumber = 1;
    private Image stageImage;
    private int shakeX = 0;
    private int shakeY = 0;
    private int shakeTime;
    private int flashTime;
    private int flashColor;
    private boolean flashing;
    private int killCount = 0;
    private int targetKills;
    private int waveSize = 6;
    private Sprite2 target;
    private Sprite2 boss;
    /**
     * Shown as the first figure on the results screen and set to 0 when that screen closes.
     */
    private int resultKills;
    private int spawnTimer = 0;
    private int spawnIndex = 0;
    private int spawnDelay;
    private Image bossHpImage;
    private Image playerHpImage;
    private String[] menuItems;
    private int menuSelection;
    private int menuTop;
    private int menuScroll;
    private int optionIndex;
    private int pageIndex;
    private int pageCount;
    private boolean soundOn;
    private int volumeLevel = 1;
    private int money;
    /**
     * Six rows of eight values. The first column groups rows into two sets (0 and 1), and the
     * second column counts 0 to 2 within each set. skillSlots has one pair per row here.
     */
    private int[][] questTable = {{0, 0, 0, 0, 15, 0, 100, 0}, {0, 1, 0, 1, 1, 0, 100, 0}, {0, 2, 0, 2, 15, 0, 100, 0},
            {1, 0, 0, 3, 15, 0, 100, 0}, {1, 1, 0, 4, 20, 0, 100, 0}, {1, 2, 0, 5, 1, 0, 100, 0}};
    private int skillIndex;
    private int skillLevel = 1;
    private int skillCooldown;
    private int mana;
    private int maxMana;
    private boolean skillActive;
    private int skillTimer;
    private boolean skillReady;
    /**
     * 25 rows of 11 values. Column 0 runs from 2 to 26 and column 8 runs from 0 to 24, so column 8
     * equals the row index. Column 7 splits the rows into five groups of five (0 to 4). weaponDropFlags
     * has 25 counters to match these rows.
     */
    private int[][] itemTable = {{2, 0, 50, 0, 0, 189, 79, 0, 0, 1, 0}, {3, 0, 100, 0, 0, 189, 79, 0, 1, 1, 0},
            {4, 0, 150, 0, 0, 189, 79, 0, 2, 1, 0}, {5, 0, 200, 0, 0, 189, 79, 0, 3, 1, 0},
            {6, 0, 250, 0, 0, 189, 79, 0, 4, 1, 0}, {7, 0, 0, 10, 0, 19, 79, 1, 5, 2, 0},
            {8, 0, 0, 30, 0, 19, 79, 1, 6, 2, 0}, {9, 0, 0, 50, 0, 19, 79, 1, 7, 2, 0},
            {10, 0, 0, 70, 0, 19, 79, 1, 8, 2, 0}, {11, 0, 0, 100, 0, 19, 79, 1, 9, 2, 0},
            {12, 0, 50, 0, 0, 189, 129, 2, 10, 1, 0}, {13, 0, 100, 0, 0, 189, 129, 2, 11, 1, 0},
            {14, 0, 150, 0, 0, 189, 129, 2, 12, 1, 0}, {15, 0, 200, 0, 0, 189, 129, 2, 13, 1, 0},
            {16, 0, 250, 0, 0, 189, 129, 2, 14, 1, 0}, {17, 0, 0, 0, 5, 19, 129, 3, 15, 3, 0},
            {18, 0, 0, 0, 10, 19, 129, 3, 16, 3, 0}, {19, 0, 0, 0, 20, 19, 129, 3, 17, 3, 0},
            {20, 0, 0, 0, 30, 19, 129, 3, 18, 3, 0}, {21, 0, 0, 0, 40, 19, 129, 3, 19, 3, 0},
            {22, 0, 0, 0, 0, 19, 179, 4, 20, 1, 10}, {23, 0, 0, 0, 0, 19, 179, 4, 21, 1, 20},
            {24, 0, 0, 0, 0, 19, 179, 4, 22, 1, 30}, {25, 0, 0, 0, 0, 19, 179, 4, 23, 1, 40},
            {26, 0, 0, 0, 0, 19, 179, 4, 24, 1, 50}};
    /**
     * Six {0, 0} pairs, one for each skillTable row. Adding a skill row needs a matching pair
     * here.
     */
    /**
     * resetGame sets column 0 of each row to -1 and column 1 to 0.
     */
    private int[][] skillSlots = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Static saved values outlive any single Game instance, and every instance shares them.
     */
    static int savedLevel = 0;
    static int savedExp = 0;
    static int savedMoney = 0;
    static int savedHp = 0;
    /**
     * recordData and recordSize start unset, as null and 0.
     */
    static byte[][] recordData;
    static int recordSize;
    /**
     * Drives two things in drawLoadingBar: the frame tiles move 20 px right per step, and the
     * bar's clip width is 240*loadProgress/10.
     */
    private int loadProgress = 0;
    private Image dialogFrame;
    private Image portraitLeft;
    private Image portraitRight;
    private Sprite2[] dialogActors = new Sprite2[2];
    private int dialogIndex;
    private int dialogHeight = 65;
    /**
     * Picks which set of lines the story screen shows when storyMenuIndex is 5; only the values 0 to
     * 3 draw anything.
     */
    private int dialogLine = 0;
    private int dialogCharCount;
    private Image arrowImage;
    private int panelWidth = 168;
    private int panelHeight = 114;
    private int panelPadX = 8;
    private int panelPadY = 8;
    private boolean panelVisible;
    private boolean panelClosing;
    private int panelFrame = 0;
    /**
     * choiceYes and choiceNo are blank finals. Java requires each one to be assigned exactly once
     * in every constructor, which is why they get their values, 0 and 1, in Game(TheMIDlet).
     */
    private final int choiceYes;
    private final int choiceNo;
    private String inputText;
    /**
     * Multiplier that turns marker cell coordinates into screen pixels.
     */
    private int markerCellSize = 16;
    private int textTimer;
    private int[] lineBreaks;
    private int lineCount;
    private int linesPerPage;
    private int firstLine;
    private boolean textDone;
    private int totalLines;
    private int pageTotal;
    private int currentPage;
    private int listX;
    private int listY;
    private Image buttonImage;
    private Image cursorImage;
    private Image titleImage;
    private int titleFrame;
    private boolean titleShown;
    private int titleTimer;
    private Sprite2[] companions;
    private int companionCount;
    private boolean cutscene;
    private String[] introDialog;
    private int dialogPos;
    private int dialogTimer;
    private boolean dialogFinished;
    private boolean dialogSkipped;
    private boolean dialogWaiting;
    private Image mountainImage;
    /**
     * Only checked against 4 in drawActors, where stage 4 adds fixed troop images after the sorted
     * actors.
     */


    // 当前关卡
    /**
     * Selects which act block of runStageScripts may run (0 to 4).
     */


    /**
     * Current stage id; scene endings load it as Data.stageOrder[0][stageIndex], so the two must
     * be changed together.
     */

	/**
	 * Current stage number. updateGame has special cases for stages 0, 1, 2 and 4. When no enemies
	 * remain in stage 4, the stage is reloaded from GameStrings.stageOrder[0] at stageIndex 0.
	 */


	/**
	 * stage selects the kind-5 attack variants and the event branches, stageIndex selects which
	 * once-only items can drop, and levelIndex together with phase and stage identifies the
	 * scripted encounter that ends on a counted hit.
	 */


    /**
     * Row index into GameStrings.rankTitles, storyChoices, storyChoicesNumbered and
     * questObjectives, and the value matched against column 0 of questTable.
     */

    /**
     * Set to 1 by phase 0 only; no other phase in loadScene changes it.
     */
    // 阶段
    private int stage = 0;
    private int prologueStep;
    private String[] prologueDialog;
    private int prologueY;
    private int prologueTimer;
    /**
     * Kept contiguous from index 0 with nulls only at the end, because discardItem and equipItem
     * stop scanning at the first null.
     */
    /**
     * Indexed by itemIndex in list mode (menuMode 1); a null entry cannot be selected.
     */
    private SlicedImage[] itemSlots;
    /**
     * Each row holds an id in column 0, where -1 marks an empty row, and a value in column 1;
     * loading a save re-adds an entry for every non-empty row.
     */
    private int[][] ownedWeapons;
    private int[][] itemEffects;
    private int itemColumns;
    private int itemCursorX;
    private int itemCursorY;
    private String[] itemNames;
    private int itemScroll;
    private int itemCount = 0;
    /**
     * Two-stage selection: the first handleItemAction call sets this, and a later call with it set
     * applies itemAction.
     */
    private boolean itemSelected;
    private boolean canMove;
    private boolean moving;
    private int moveStep;
    private boolean attacking;
    private int attackFrame;
    private int attackRange;
    /**
     * Used as the 0..3 frame index for drawFrameTile. drawLoadingBar cycles it, and it stays
     * frozen while paused.
     */
    private int loadingFrame;
    private boolean defending;
    private String confirmText;
    private String skipText;
    private String backText;
    private Image[] softkeyImages;
    private Image softkeyBar;
    private int[][] hitBoxes;
    private Image hitImage;
    private int hitTime;
    private int hitDamage;
    private boolean showDamage;
    private int marqueeX;
    private int marqueeSpeed;
    /**
     * hudMinX, hudMaxX and hudStep are also blank finals, set once in the constructor to 0, 245
     * and 11.
     */
    private final int hudMinX;
    private final int hudMaxX;
    private final int hudStep;
    private int hudValue;
    private Image hpBarImage;
    private Image mpBarImage;
    private Image expBarImage;
   private int[][] questFlags;
   private int[][] eventFlags;
    private int eventIndex;
    static boolean resumed;
    private int exp;
    private boolean leveledUp;
    private int level;
    private int expNeeded;
    private boolean gameOver;
    private int deathTimer;
    private int[] ownedItems;
    private int selectedShopItem;
    private boolean purchased;
    private int attack;
    private int defense;
    private int speed;
    private int hp;
    private int maxHp;
    private Image statusImage;
    private int[][] spawnPoints;
    private int[][] stageProgress;
    private int animFrame;
    private boolean animating;
    private int animTimer;
    private Image[] animImages;
    private int fadeLevel;
    private int fadeTarget;
    private int fadeState;
    private boolean fadeIn;
    private int bonusX;
    private int bonusY;
    private int bonusTimer;
    private int bonusValue;
    private int bonusType;
    private boolean bonusShown;
    /**
     * layerStart is static and shared, starting at -24. The per-instance homeCameraY is set to
     * the same -24 in the constructor.
     */
    static int layerOffset = 0;
    static int layerStart = -24;
    private int layerPosition;
    private String[] helpLines;
    private int[] helpOffsets;
    private boolean helpShown;
    private int helpPage;
    private boolean firstRun;
    private int soundIndex;
    private int soundDelay;
    private int volumeStep;
    private int musicTrack;
    private VolumeControl volumeControl;
    private int volume;
    private int lastTrack;
    private boolean musicPlaying;
    private boolean soundPending;
    private boolean musicLoop;
    private boolean vibrate;
    private Image logoImage;
    private Image splashImage;
    private Image coverImage;
    /**
     * Filled on the first drawMenuBackground call and reused after that, so the image is decoded
     * only once.
     */
    private Image menuImage;
    private boolean exitRequested;
    private boolean resumePending;

    /**
     * Assigns every remaining field first. It then switches to full-screen mode, stores the
     * MIDlet, picks the font, enters state 0, and starts the worker thread as the very last step.
     * Thread.start() makes all earlier writes visible to the new thread, so new setup code must go
     * before that call.
     */
    public Game(TheMIDlet midlet) {
        choiceYes = 0;
        choiceNo = 1;
        inputText = "";
        textTimer = 0;
        lineBreaks = new int[30];
        linesPerPage = 3;
        firstLine = 0;
        textDone = false;
        totalLines = 23;
        // Integer division plus one. With 23 lines at 3 per page, 23 / 3 = 7, and 7 + 1 = 8 pages.
        // For an exact multiple such as 24 lines, the result is 24 / 3 + 1 = 9.
        pageTotal = totalLines / linesPerPage + 1;
        currentPage = 1;
        // There are eight companion slots, and companionCount starts empty at 0.
        animSprites = new Sprite[8];
        companionCount = 0;
        // Fourteen lines, written as Unicode escapes so the source stays ASCII whatever the
        // compiler's default encoding. dialogPos starts at 0, the first entry.
        endingLines = new String[]{"\u5b50\u9f99\uff1a\u60f3\u4e0d\u5230\u591a\u5e74\u4e0d\u4e0b\u5c71\uff0c\u57ce\u91cc\u53d8\u7684\u8fd9\u4e48\u7e41\u534e\u4e86\u3002\u54a6\uff01\u6709\u7f8e\u5973\u2026",
                "\u5c0f\u4e54 \uff1a\u4f60\u53ef\u77e5\u9053 \uff1f\u5728\u8fd9\u91cc\u672a\u7ecf\u6211\u6279\u51c6\u8c01\u4e5f\u4e0d\u51c6\u770b\u672c\u59d1\u5a18 \uff01",
                "\u5b50\u9f99 \uff1a\u90a3\u4f60\u53ef\u77e5\u9053 \uff1f\u5728\u8fd9\u4e16\u4e0a\u672a\u7ecf\u6211\u6279\u51c6\u8c01\u4e5f\u4e0d\u51c6\u770b\u672c\u5e05\u54e5 \uff01\u65e2\u7136\u4f60\u770b\u6211\u6211\u770b\u4f60\u6b63\u597d\u62b5\u4e86 \uff0c\u4e24\u4e0d\u76f8\u6b20 \u3002",
                "\u5c0f\u4e54 \uff1a\u4f60 \u2026\u660e\u660e\u662f\u4f60\u5148\u5077\u7784\u6211\u7684\u8fd8\u6562\u8bf4\u4ec0\u4e48\u4e24\u4e0d\u76f8\u6b20 \uff0c\u771f\u662f\u5c82\u6709\u6b64\u7406 \u3002\u4f60\u8d76\u5feb\u9053\u6b49 \uff01",
                "\u5b50\u9f99 \uff1a\u5509 \u2026\u771f\u662f\u8eab\u5728\u798f\u4e2d\u4e0d\u77e5\u798f\u554a \uff01\u4f60\u77e5\u9053\u8fd9\u4e16\u4e0a\u6709\u591a\u5c11\u4e2a\u5973\u5b50\u68a6\u60f3\u7740\u80fd\u88ab\u672c\u5e05\u54e5\u80fd\u7784\u4e00\u773c\u5417 \uff1f\u8fd8\u53eb\u6211\u9053\u6b49 \uff01",
                "\u5c0f\u4e54 \uff1a\u8c01\u7a00\u7f55\u88ab\u4f60\u8fd9\u4e2a\u53c8\u8822\u53c8\u7b28\u7684\u81ed\u6d41\u6c13\u7784\u554a \uff01\u54fc \uff01\u6709\u4f60\u7684\u597d\u679c\u5b50\u5403 \u3002",
                "\u94c1\u5c06\u519b \uff1a\u6765\u4eba\u628a\u8fd9\u4e2a\u5c0f\u5b50\u7ed9\u6211\u6293\u8d77\u6765 \uff01",
                "\u5b50\u9f99 \uff1a\u51ed\u4ec0\u4e48\u6293\u6211 \uff1f",
                "\u94c1\u5c06\u519b \uff1a\u51ed\u4ec0\u4e48 \uff1f\u51ed\u4f60\u5f97\u7f6a\u4e86\u4e0d\u8be5\u5f97\u7f6a\u7684\u4eba \u3002",
                "\u5b50\u9f99 \uff1a\u90a3\u4e2a \uff1f\u90a3\u4e2a\u4e0d\u8be5\u5f97\u7f6a \uff1f\u6211\u600e\u4e48\u5f97\u7f6a\u7684\u554a \uff1f",
                "\u94c1\u5c06\u519b \uff1a\u5c11\u5e9f\u8bdd \uff01\u6765\u4eba \uff0c\u62ff\u4e0b \uff01",
                "\u5b50\u9f99\uff1a\u54c8\u54c8\uff0c\u4e5f\u597d\u521a\u4e0b\u5c71\u5c31\u80fd\u6d3b\u52a8\u6d3b\u52a8\u7b4b\u9aa8\uff0c\u63092\uff0c4\uff0c6\uff0c8\u6216\u65b9\u5411\u952e\u6765\u4e0a\u4e0b\u5de6\u53f3\u7684\u6d3b\u52a8\u7b4b\u9aa8\u3002",
                "\u5b50\u9f99\uff1a\u597d\u8212\u670d\u554a\uff01\u6211\u53ef\u8981\u51fa\u62db\u4e86\uff0c\u63095\u952e\u6216\u786e\u8ba4\u952e\u6765\u8fdb\u884c\u666e\u901a\u653b\u51fb\u3002",
                "\u5b50\u9f99\uff1a\u4e00\u4e2a\u6253\u7684\u4e0d\u8fc7\u763e\uff0c\u591a\u6765\u51e0\u4e2a\u8ba9\u4f60\u4e5f\u77e5\u9053\u672c\u5e05\u54e5\u7684\u5389\u5bb3\uff0c\u63091\uff0c3\u952e\u4f7f\u7528\u4eba\u7269\u6280\u80fd\uff0c#\u952e\uff0c*\u952e\u52a0\u8840\u56de\u84dd\u3002\u4f60\u4eec\u4e00\u8d77\u4e0a\u5427\uff01"};
        dialogPos = 0;
        dialogTimer = 0;
        dialogFinished = false;
        dialogSkipped = false;
        dialogWaiting = false;
        prologueStep = 0;
        // Six lines, written as Unicode escapes like introDialog. prologueY starts at -40.
        dialogText = new String[]{"\u7b56\u9e4f\uff1a\u5b50\u9f99\uff0c\u4f60\u6765\u8fd9\u51c0\u7075\u5c71\u6709\u591a\u5c11\u4e2a\u5e74\u5934\u4e86\uff1f",
                "\u5b50\u9f99\uff1a\u5f1f\u5b50\u968f\u5e08\u7236\u4e60\u6b66\u5df2\u7ecf\u5ea6\u8fc7\u4e86\u5341\u4e94\u4e2a\u6625\u79cb\u3002",
                "\u7b56\u9e4f\uff1a\u662f\u554a\uff01\u5f53\u521d\u7684\u5a03\u5a03\u5df2\u7ecf\u957f\u6210\u7537\u5b50\u6c49\u4e86\u3002\u4f60\u8fd8\u8bb0\u4e0d\u8bb0\u5f97\u5f53\u521d\u4e3a\u4ec0\u4e48\u8981\u6765\u8fd9\u91cc\uff1f",
                "\u5b50\u9f99\uff1a\u5f1f\u5b50\u5e0c\u671b\u80fd\u4e60\u5f97\u4e00\u8eab\u6b66\u827a\uff0c\u5728\u8fd9\u4e71\u4e16\u6210\u5c31\u4e00\u756a\u4e8b\u4e1a\uff0c\u9020\u798f\u4f17\u751f\u3002",
                "\u7b56\u9e4f\uff1a\u6069\uff0c\u597d\u7537\u513f\u5fd7\u5728\u56db\u65b9\uff01\u4e3a\u5e08\u5df2\u7ecf\u628a\u7ec8\u8eab\u6240\u5b66\u5168\u90fd\u4f20\u4e8e\u4e86\u4f60\uff0c\u662f\u65f6\u5019\u4e0b\u5c71\u53bb\u95ef\u4e00\u95ef\u4e86\u3002",
                "\u5b50\u9f99\uff1a\u5f1f\u5b50\u62dc\u8c22\u5e08\u7236\u7684\u57f9\u80b2\u4e4b\u6069\uff0c\u5f85\u5f1f\u5b50\u529f\u6210\u540d\u5c31\uff0c\u4e00\u5b9a\u56de\u6765\u62a5\u7b54\u5e08\u7236\u2026"};
        prologueY = -40;
        // Holds 27 slots, the same count as itemStats, ownedWeapons and itemEffects. All four tables
        // are read with one item index.
        itemSlots = new SlicedImage[27];
        // Twenty-seven pairs, each starting as {-1, 0}. A first value of -1 can never be a valid
        // array index, so it marks a slot that holds nothing.
        ownedWeapons = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
                {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
                {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
        levelStars = new int[27][3];
        itemColumns = 2;
        canMove = true;
        // Button labels are stored as Unicode-escaped strings, like the dialogue tables.
        confirmText = "\u786e\u8ba4";
        skipText = "\u8df3\u8fc7";
        backLabel = "\u8fd4\u56de";
        softkeyImages = null;
        // Eight rows of six values each. Code that reads a row expects exactly six columns.
        keyHintRegions = new int[][]{{49, 10, 8, 10, 6, 5}, {41, 10, 8, 10, 6, 5}, {76, 1, 7, 10, 7, 5}, {57, 11, 8, 10, 6, 5},
                {41, 20, 8, 10, 6, 5}, {65, 21, 6, 10, 7, 5}, {83, 5, 8, 9, 6, 6}, {69, 32, 8, 9, 6, 6}};
        showDamage = false;
        bannerX = 240;
        bannerSpeed = 8;
        hudMinX = 0;
        hudMaxX = 245;
        hudStep = 11;
        leveledUp = false;
        level = 0;
        expNeeded = 0;
        deathTimer = 0;
        // Twenty-five counters, all starting at 0, one for each shopTable row.
        weaponDropFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The 14 saved player values, and the 11 stat slots that copyStats and applyStats move.
        savedState = new int[14];
        statSnapshot = new int[11];
        purchased = false;
        // per entry: stage, x, y, state, type
        breakableProps = new int[][]{{2, 640, 260, 0, 0}, {2, 610, 230, 0, 0}, {2, 862, 240, 0, 0}, {2, 955, 228, 0, 0},
                {2, 978, 262, 0, 0}, {3, 344, 194, 0, 0}, {3, 149, 230, 0, 0}, {3, 123, 201, 0, 0}, {4, 257, 181, 0, 0},
                {4, 286, 205, 0, 0}, {5, 257, 181, 0, 0}, {5, 286, 205, 0, 0}, {5, 341, 257, 0, 0}, {5, 370, 276, 0, 0},
                {6, 262, 200, 0, 0}, {7, 160, 210, 0, 0}, {7, 189, 299, 0, 0}, {12, 61, 191, 0, 0}, {12, 65, 260, 0, 0},
                {13, 217, 210, 0, 0}, {13, 251, 237, 0, 0}, {13, 325, 210, 0, 0}, {0, 272, 288, 0, 2},
                {0, 176, 224, 0, 2}, {3, 272, 208, 0, 2}, {3, 320, 256, 0, 2}, {4, 96, 272, 0, 2}, {5, 416, 192, 0, 2},
                {5, 416, 272, 0, 2}, {6, 384, 192, 0, 2}, {6, 384, 288, 0, 2}};
        // A jagged table with rows of 17, 9, 7 and 5 counters. Each row's length must be checked
        // on its own rather than assumed.
        spawnScanDone = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
        animFrame = 0;
        animImages = null;
        fadeLevel = 0;
        // fadeState starts at -1, while fadeLevel starts at 0.
        fadeState = -1;
        bonusTimer = 0;
        bonusValue = 0;
        bonusType = 0;
        bonusShown = false;
        // layerPosition starts at -24, the same value as the static layerStart.
        homeCameraY = -24;
        helpShown = false;
        helpPage = 0;
        // firstRun starts true for every new instance, while firstLaunch is static and starts
        // false.
        firstRun = true;
        soundIndex = 0;
        soundDelay = 0;
        volumeStep = 16;
        soundPending = false;
        vibrate = false;
        exitRequested = false;
        // Full-screen mode is requested before anything else asks for the canvas size, so later
        // calls to getWidth and getHeight report the whole display.
        setFullScreenMode(true);
        // The MIDlet reference is stored before setScreen and the thread start, so both can
        // reach it.
        this.midlet = midlet;
        // The result is stored in the static font field.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        started = false;
        // 0 is STATE_INIT. This moves the canvas out of the -1 starting value before the worker
        // thread exists.
        setScreen(0);
        // The thread is created and started only after every field is set, so its run() never sees
        // a partly built Game.
        thread = new Thread(this);
        thread.start();
    }

    /*
     * A full-screen MIDP canvas for a 240x320 display. Its paint method picks one drawing routine from
     * gamePhase, then may draw a return-confirm overlay and a pause screen on top. Many of these
     * routines also advance animation state while they draw: scroll offsets, wipe progress, flame and
     * loading frames, and the shimmer on the skip prompt. Each repaint is therefore one animation
     * step, and the speed depends on how often the canvas is repainted. Images load lazily through
     * loadImage, which yields null when a resource cannot be read.
     */
    private int selectedIndex = 0;
    /**
     * drawSettingsScreen uses this to choose between the cycling flame pieces and a static piece.
     */
    private boolean flameActive = false;
    /**
     * Holds 15 slots filled by loadMenuImages; drawSettingsScreen reads every piece from slot 3.
     */
    private Image[] g_cursor = null;
    private Image menuIconsImage = null;
    private static final byte ACTION_GAME_A = 9;
    private static final byte ACTION_GAME_D = 12;
    private static final byte KEY_NUM3_CODE = 51;
    /**
     * Selects which scene runScene plays; runScene reads it but never changes it.
     */
	/**
	 * Script phase. It is set to 4 or 11 when a kind-5 actor goes inactive in stage 1 or 0. It
	 * becomes 1 once the stage-0 kind-6 dialog is queued, so that dialog is only queued while
	 * phase is still 0.
	 */
	/**
	 * Value 1 together with levelIndex 11 and stage 0 marks the scripted encounter; the hit that
	 * ends it sets phase to 2.
	 */

    /**
     * Read by the scene 2 sprite choice and by the scene 0 spawn rules; when animPaused is set,
     * savedState[8] overwrites it between those two reads.
     */
	/**
	 * Read only in applyAttacks, where phase 2 together with stage 0 and levelIndex 4 enables the
	 * ridgeRoute bookkeeping when an enemy is defeated.
	 */
    /**
     * Read, never written, by loadScene. Values 0 to 11 each select one block; any other value
     * loads nothing but still reaches setScreen(6).
     */
    private int phase;
    /**
     * Selects the paint routine. The initial -1 matches no case, so only the overlays and
     * TextUtil.flush run.
     */
    /**
     * Current screen; it stays -1 until the first setScreen call, and update dispatches on it.
     */
    private int gamePhase = -1;
    private int scenePhase = -1;
    /**
     * Bounds the HUD loop over actors; each of the first spriteCount entries is dereferenced
     * without a null check, so all of them must be filled.
     */

    /**
     * Count of used slots at the front of actors; the loops at the end of loadLevel stop at this
     * count.
     */
    /**
     * Number of used slots in `actors`; spawn methods append at this index and then increment it.
     */

    private int spriteCount;
    private Sprite[] heroImgs = new Sprite[maxObjects];
    /**
     * Wipe progress for drawWipe. It grows by 5 per frame, and drawing stops once it reaches 60.
     */
    private int counter3;
    /**
     * Wipe direction for drawWipe: 0 and 1 use vertical strips, 2 and 3 horizontal bands. Any
     * other value draws nothing.
     */

    private int wipeDirection;
    /**
     * Cycles 0..12 in drawSettingsScreen. Each of the three flame pieces shows during its own window of
     * this value.
     */
    private int flameFrame;
    private Image loadingImage;
    private Sprite warringImg;
    /**
     * drawSkipScreen raises this by 40 per frame, stopping at 120 (0, 40, 80, 120).
     */
    private int dialogueIndex = 0;
    private int stepCount;
    private Sprite[] introObjs = new Sprite[2];
    /**
     * Horizontal scroll offset for the intro. It starts at 0 and drops 5 per frame to -300, moving
     * the backdrop and both intro objects together.
     */
    private int introScrollX;
    /**
     * X of the 4 px clip column that sweeps a white highlight across the red skip prompt. It runs
     * from 65 to 175 in steps of 3, then wraps back to 65.
     */
    private int xPos = 65;
    /**
     * Picks which group of four lines in drawLoadingBar's 12-line table is shown. The index k +
     * loadingTipSet*4 only stays inside the table for values 0..2.
     */
    private int loadingTipSet;
    private Image menuCornerImage;
    private MenuScreen currentScreen;
    /**
     * Intro progress: 0 while the backdrop scrolls, 1 once the text shows. drawSkipScreen also
     * compares it with 30, 33, 36 and 37.
     */
    /**
     * Step number inside whichever script is running. Every script shares it and resets it to 0
     * when it finishes, so two scripts must not run in the same frame.
     */
    /**
     * Added to the y of every element on the equipment tab, so the whole page can be shifted
     * vertically in one place.
     */
    /**
     * Step counter within the current scene; dialogue steps leave it unchanged in runScene, and a
     * kind-10 actor finishing its loop adds one to it.
     */

	/**
	 * eventCase 19 in stage 4 waits for a kind-3 kill, which moves it to 20 and clears fightHintActive.
	 */
    /**
     * Reset to 0 by phases 3 through 11.
     */
    private int eventCase;
    private String message;
    private int selection;
    /**
     * In gamePhase 7 the loading screen is drawn only while this is true; otherwise that phase
     * paints nothing.
     */

    /**
     * Set true midway through loadLevel and false before the player search, so the frame and
     * hoverIndex reset always happens on a load.
     */
    private boolean ended;
    private int cursor;
    /**
     * Cursor of scene 15; the previous key stops it at 0, while the next key raises it with no
     * upper bound in this method.
     */
	/**
	 * encounterHitCount counts hits in the scripted encounter and is set to 4 when it ends. specialMovePhase must
	 * be 0 or less for an enemy hit to affect the player.
	 */

    /**
     * Not read or written by any method in this class.
     */
    private int textScroll;
    /**
     * viewX and viewY are the offsets passed to every effect's paint call.
     */
    /**
     * Horizontal scroll offset that is added to the player's posX when overlays are drawn. Scripts
     * pan it 10 pixels per frame.
     */

    /**
     * Static horizontal camera offset that the scenes pan, usually in step with an actor's walk.
     * Because it is static, its value carries over between scenes and instances.
     */

	/**
	 * Camera offsets that markHit adds to sprite positions; the vertical one starts at -24.
	 */
   /**
    * The view offset in pixels. It stays at or below zero, so the map is drawn shifted left and up
    * by its magnitude, and isOnScreen and drawMapOverlay both read it.
    */
    /**
     * Static camera offsets added to marker positions. loadScene changes only the x offset, so y
     * keeps -24.
     */
    static int viewX = 0;
    /**
     * Vertical camera offset added to the map and the background effects, together with animFrame2
     * and cameraBaseY.
     */
    /**
     * Starts at -24. Screen 1 replaces it with homeCameraY.
     */
    static int viewY = -24;
    private int waitTime;
    private int cameraY4;
    private int cameraY5;
    private boolean visible;
    /**
     * When true, paint draws the return-confirm overlay after the phase's own screen, so the
     * overlay sits on top.
     */
    private boolean finished;

    /**
     * Used for gamePhase 0. currentScreen must be non-null whenever that phase is active.
     */
    private void paintCurrentScreen(Graphics g)
    {
        currentScreen.paint(g);
    }

    /**
     * The body only draws when not paused. TextUtil.flush always runs, and the pause screen is
     * drawn last so it covers everything, including flushed text.
     */
    protected void paint(Graphics g) {
        g.setFont(font);
        if(!paused) {
            switch(gamePhase) {
            case 0:
                paintCurrentScreen(g);
                break;

            case 2:
                drawTitle(g);
                break;

            case 3:
                drawHelpScreen(g);
                break;

            case 4:
                drawAboutScreen(g);
                break;

            case 5:
                drawLoading(g);
                break;

            case 6:
                drawSkipScreen(g);
                break;

            case 7:
                if(ended)
                    drawLoadingBar(g);
                break;

            case 8:
                paintScene(g);
                // Runs after paintScene, so the stage change happens after the current frame has
                // already been drawn.
                updateStageChange(g);
                break;

            case 9:
                drawEmpty(g);
                break;

            case 27:
                drawBlackScreen(g);
                break;

            case 45:
                drawSettingsScreen(g);
                break;

            case 47:
                drawIntro(g);
                drawWipe(g);
                break;

            case 120:
                paintExitScreen(g);
                break;

            default:
                break;
            }
            if(finished) {
                g.setFont(font);
                paintReturnConfirm(g);
            }
        }
        // Flushed before the pause fill, so queued text is covered while paused instead of showing
        // through.
        TextUtil.resetClip(g);
        if(paused) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(255, 255, 255);
            // The shift binds looser than the subtraction, so y is (320 - height) / 2. For
            // example, a 16 px font gives y = 152, vertically centring the line.
            g.drawString("按5键继续", (240 - font.stringWidth("按5键继续")) / 2, 320 - font.getHeight() >> 1, 0);
        }
    }

    /**
     * Centres two lines as one block: the first at (320 - 2h)/2 and the second one font height
     * below it. The two soft-key labels sit in the bottom corners, 4 px above the edge.
     */
    private void drawExitConfirm(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(255, 255, 255);
        g.setFont(font);
        g.drawString("是否退出游戏", (240 - font.stringWidth("是否退出游戏")) / 2, (320 - font.getHeight() * 2) / 2, 0);
        g.drawString("并连接网络？", (240 - font.stringWidth("并连接网络？")) / 2, (320 - font.getHeight() * 2) / 2 + font.getHeight(), 0);
        g.drawString("是", 0, 320 - font.getHeight() - 4, 0);
        g.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight() - 4, 0);
    }

    private void drawBlackScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Clears to black first. If mapSprite loaded, it is replaced by a blue fill and the backdrop
     * is drawn at x = introScrollX. The objects start 400 and 360 px to the right and scroll in with the
     * same offset.
     */
    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if(mapSprite != null) {
            mapSprite.setAnimation(2);
            g.setColor(102, 153, 255);
            g.fillRect(0, 0, 240, 320);
            mapSprite.paint(g, introScrollX, 0);
        }
        if(cloudSprites[1] != null)
            cloudSprites[1].paint(g, 400 + introScrollX, 220);
        if(cloudSprites[0] != null)
            cloudSprites[0].paint(g, 360 + introScrollX, 240);
        TextUtil.resetClip(g);
        // From introScrollX 0, 60 frames of -5 reach -300. The next frame then moves eventCase to 1, which
        // shows the text.
        if(eventCase == 0) {
            if(introScrollX > -300)
                introScrollX -= 5;
            else
                eventCase++;
        }
        if(eventCase == 0 || eventCase == 1)
            fillRegionColor(g, 0, 20, 240, 90, 0xc85c4b3a);
        if(eventCase == 1) {
            drawWrappedText(g, "　　东汉末年皇权衰落，民不聊生。人说乱世出英雄，欲闻达于诸侯，崛起于乱世者....  ", 202, 26, font.stringWidth("按") * 3, 20, 0xffffff, 20);
            TextUtil.resetClip(g);
        }
        g.setColor(0xff0000);
        // Anchor 17 is HCENTER|TOP, so x = 120 centres the prompt horizontally.
        g.drawString("按0键跳过", 120, 320 - font.getHeight() - 5, Graphics.HCENTER | Graphics.TOP);
        if(subState == 10) {
            g.setClip(0, 0, 240, 320);
            drawDialogScene(g, 0, 240);
        }
    }

    /**
     * Allocates a fresh w*h array on every call; the 240x90 band above takes 21600 ints per frame.
     * Passing true for processAlpha lets the colour's alpha byte blend with the scene.
     */
    private void fillRegionColor(Graphics g, int x, int y, int w, int h, int color) {
        int rgb[] = new int[w * h];
        for(int i = 0; i < rgb.length; i++)
            rgb[i] = color;

        g.drawRGB(rgb, 0, w, x, y, w, h, true);
    }

    /**
     * Draws ten black blinds that shrink as frame grows. Each blind starts 4 px larger than the
     * next, so they open in a staggered order.
     */
    private void drawWipe(Graphics g) {
        if(frame < 60) {
            g.setColor(0, 0, 0);
            for(int blind = 0; blind < 10; blind++) {
                if(wipeDirection == 0)
                    g.fillRect(24 * blind, 0, 24 - frame + (9 - blind) * 4 >= 0 ? 24 - frame + (9 - blind) * 4 : 0, 320);
                if(wipeDirection == 1)
                    g.fillRect(frame + blind * 24, 0, 24 + blind * 4 - frame >= 0 ? 24 + blind * 4 - frame : 0, 320);
                if(wipeDirection == 2)
                    g.fillRect(0, blind * 32, 240, 32 - frame + (9 - blind) * 4 >= 0 ? 32 - frame + (9 - blind) * 4 : 0);
                if(wipeDirection == 3)
                    g.fillRect(0, blind * 32 + frame, 240, 32 + blind * 4 - frame >= 0 ? 32 + blind * 4 - frame : 0);
            }

            // At 5 per frame, the wipe lasts 12 frames. Once frame reaches 60 nothing is drawn,
            // even if a horizontal band still had height left; band 0 in directions 2 and 3 is
            // still 13 px at 55.
            frame += 5;
        }
    }

    /**
     * Appends ".png" to the path and returns null on IOException. Callers that test for null, like
     * drawIntro, simply skip that image.
     */
    private Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage((new StringBuffer()).append(path).append(".png").toString());
        } catch(IOException e) {
        }
        return image;
    }

    /**
     * Every piece comes from the menuImages[3] sheet, so loadMenuImages must run before this.
     * pieceY = 66 and shiftY = 50 are shared vertical offsets for the pieces.
     */
    private void drawSettingsScreen(Graphics g) {
        drawFrame(g);
        g.drawRegion(menuImages[3], 0, 0, 56, 14, 0, 92, 30, 0);
        int pieceY = 66;
        int shiftY = 50;
        g.drawRegion(menuImages[3], 27, 14, 14, 13, 0, 168, 125 + shiftY + 1, 0);
        g.drawRegion(menuImages[3], 41, 14, 14, 14, 0, 72, 125 + shiftY, 0);
        g.drawRegion(menuImages[3], 0, 14, 20, 29, 0, 110, pieceY + shiftY, 0);
        if(musicOn) {
            if(frameCount % 2 == 0) {
                if(flameFrame < 12)
                    flameFrame++;
                else
                    flameFrame = 0;
            }
            // The three windows 1-5, 4-8 and 7-11 overlap, so neighbouring pieces share frames.
            // For example, flameFrame 5 shows the first two, while frames 0 and 12 show none.
            if(flameFrame > 0 && flameFrame < 6)
                g.drawRegion(menuImages[3], 57, 23, 4, 17, 0, 132, pieceY + 5 + shiftY, 0);
            if(flameFrame > 3 && flameFrame < 9)
                g.drawRegion(menuImages[3], 56, 0, 5, 23, 0, 139, pieceY + 2 + shiftY, 0);
            if(flameFrame > 6 && flameFrame < 12)
                g.drawRegion(menuImages[3], 20, 14, 7, 31, 0, 146, pieceY - 2 + shiftY, 0);
            g.drawRegion(menuImages[3], 45, 30, 12, 15, 0, 153, 125 + shiftY, 0);
        } else {
            g.drawRegion(menuImages[3], 27, 28, 18, 17, 0, 111, pieceY + 5 + shiftY, 0);
            g.drawRegion(menuImages[3], 45, 30, 12, 15, 0, 57, 125 + shiftY, 0);
        }
        g.setColor(0xffffff);
        g.drawString("确定", 20, 320 - font.getHeight() - 25, 0);
        g.drawString("取消", 220 - font.stringWidth("取消"), 320 - font.getHeight() - 25, 0);
    }

    /**
     * gamePhase 9 paints nothing of its own; only the overlays in paint can draw.
     */
    private void drawEmpty(Graphics g) {
    }

    private void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawLoadingBar(g);
        TextUtil.resetClip(g);
    }

    /**
     * Draws the world, then the dialogue, then solid black bars over the top 50 and bottom 40 px.
     * The bars are drawn after the scene so they always cover it.
     */
    private void drawSkipScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        renderWorld(g);
        if(eventCase == 30 || eventCase == 33)
            TextUtil.resetClip(g);
        if(eventCase == 36 || eventCase == 37)
            TextUtil.resetClip(g);
        if(subState == 10) {
            g.setClip(0, 0, 240, 320);
            // The dialogue is drawn at its final value after three frames of +40.
            if(dialogueIndex < 120)
                dialogueIndex += 40;
            drawDialogScene(g, 0, 200);
        }
        TextUtil.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 280, 240, 40);
        // The skip prompt is hidden in phases 8 and 11.
        if(phase != 8 && phase != 11) {
            g.setColor(0xff0000);
            g.drawString("按0键跳过", 120, 298, Graphics.HCENTER | Graphics.TOP);
            // The prompt is drawn in red, then again in white, clipped to a 4 px column. Moving
            // the column each frame produces a sweeping highlight.
            g.setClip(xPos, 290, 4, 40);
            g.setColor(0xffffff);
            g.drawString("按0键跳过", 120, 298, Graphics.HCENTER | Graphics.TOP);
            if(xPos < 175)
                xPos += 3;
            else
                xPos = 65;
        }
        TextUtil.resetClip(g);
    }

    /**
     * tile selects one of four 55 px-wide frames stacked at y 0, 32, 68 and 99 in the sheet. Each
     * has its own y offset (0, -4, +15, +15) so the frames line up. Any other tile draws nothing.
     */
    private void drawFrameTile(Graphics g, Image image, int tile, int x, int y) {
        if(tile == 0)
            g.drawRegion(image, 0, 0, 55, 32, 0, x, y, 0);
        if(tile == 1)
            g.drawRegion(image, 0, 32, 55, 36, 0, x, y - 4, 0);
        if(tile == 2)
            g.drawRegion(image, 0, 68, 55, 31, 0, x, y + 15, 0);
        if(tile == 3)
            g.drawRegion(image, 0, 99, 55, 32, 0, x, y + 15, 0);
    }

    private void drawLoadingBar(Graphics g) {
        // The image and the text group are chosen together on the first call only, so the same
        // lines stay on screen for the whole load.
        if(loadingImage == null) {
            loadingImage = loadImage("/other/loding");
            loadingTipSet = TextUtil.random(0, 2);
        }
        // Clears key states on every frame the loading screen is drawn.
        clearKeyStates();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        if(!paused) {
            if(loadingFrame < 3)
                loadingFrame++;
            else
                loadingFrame = 0;
        }
        // For example, loadProgress 3 puts the first tile at x 60 and the second, trailing tile at
        // x 40, 20 px lower.
        int x = 0 + dialogueIndex * 20;
        int y = 180;
        drawFrameTile(g, loadingImage, loadingFrame, x, y);
        drawFrameTile(g, loadingImage, loadingFrame, x - 20, y + 20);
        String verses[] = {
            "勤学苦练十五载", "武艺品德敢为先", "乱世亟待人才出", "争得英雄好少年", "若为红颜不惜老", "何问苍天命途舛", "富贵荣华过眼云", "挚爱今生美人钗",
            "群雄争霸北南西", "世事苍凉饿穷嫌", "奈何青天不随愿", "我自独歌换悠然"
        };
        g.setColor(255, 255, 255);
        for(int row = 0; row < 4; row++)
            g.drawString(verses[row + loadingTipSet * 4], (240 - font.stringWidth(verses[row + loadingTipSet * 4])) / 2, 40 + row * (font.getHeight() + 5), 0);

        g.setColor(0xffffff);
        g.drawRect(45, 300, 150, 6);
        g.setColor(3689558);
        g.drawRect(45, 299, 149, 6);
        // The fill starts at x 47 and is 149 wide, but the clip starts at 45. So loadProgress 5
        // gives a clip 120 px wide, showing the fill up to x 165. From 7 upward the clip (168 px)
        // reaches past the fill's end at 196, so the bar looks full.
        g.setClip(45, 302, (240 * dialogueIndex) / 10, 2);
        g.setColor(3367168);
        g.fillRect(47, 302, 149, 2);
        TextUtil.resetClip(g);
    }

    /**
     * Gathers the indices of on-screen actors among the first spriteCount entries and orders them
     * by posY. Lower actors paint later and so overlap those above them.
     */
    private void drawActors(Graphics g) {
        int i = 0;
        int visibleCount = 0;
        int order[] = new int[spriteCount];
        int sortY[] = new int[order.length];
        for(i = 0; i < sortY.length; i++)
            if(isOnScreen(actors[i])) {
                sortY[visibleCount] = actors[i].posY;
                order[visibleCount] = i;
                visibleCount++;
            }

        // sort the visible actors by their Y position so nearer ones are drawn last
        for(i = 0; i < visibleCount; i++) {
            for(int k = i + 1; k < visibleCount; k++)
                if(sortY[i] > sortY[k]) {
                    int swap = sortY[i];
                    sortY[i] = sortY[k];
                    sortY[k] = swap;
                    swap = order[i];
                    order[i] = order[k];
                    order[k] = swap;
                }
        }
        for(i = 0; i < visibleCount; i++) {
			// Skips empty slots and inactive actors at paint time, not during collection, so they
			// still take part in sorting.
			if (actors[order[i]] == null || !actors[order[i]].active)
			 continue;
            // The vertical camera offset is the sum of three fields, while the horizontal offset
            // uses viewX alone.
            actors[order[i]].paintInternal(g, viewX, viewY + cameraY4 + cameraY5);
        }
        // These fixed images are drawn in world coordinates shifted by the camera, and after every
        // actor. They therefore always appear above actors, whatever their Y.
        if(stage == 4) {
            // A 4x3 grid of positions 32 px apart, from x 32..128 and y 224..288.
            int leftSpots[][] = {
                {
                    32, 224
                }, {
                    32, 256
                }, {
                    32, 288
                }, {
                    64, 224
                }, {
                    64, 256
                }, {
                    64, 288
                }, {
                    96, 224
                }, {
                    96, 256
                }, {
                    96, 288
                }, {
                    128, 224
                }, {
                    128, 256
                }, {
                    128, 288
                }
            };
            if(heroImgs[3] != null) {
                heroImgs[3].setAnimation(0);
                for(i = 0; i < leftSpots.length; i++)
                    heroImgs[3].paint(g, viewX + leftSpots[i][0], viewY + leftSpots[i][1]);
            }
            int rightSpots[][] = {
                {
                    480, 224
                }, {
                    480, 256
                }, {
                    480, 288
                }, {
                    576, 240
                }, {
                    576, 272
                }, {
                    608, 240
                }, {
                    608, 272
                }, {
                    640, 208
                }, {
                    640, 240
                }, {
                    640, 272
                }, 
                {
                    640, 304
                }
            };
            if(heroImgs[5] != null) {
                heroImgs[5].setAnimation(1);
                heroImgs[5].paint(g, viewX + 528, viewY + 256);
            }
            if(heroImgs[8] != null) {
                heroImgs[8].setAnimation(1);
                for(i = 0; i < rightSpots.length; i++)
                    heroImgs[8].paint(g, viewX + rightSpots[i][0], viewY + rightSpots[i][1]);

            }
        }
    }

    /**
     * The array is newly allocated just before the checks, so each check passes and every call
     * reloads slots 1, 3 and 7. Slots 1 and 7 load the same image file, and every other slot stays
     * null.
     */
    private void loadMenuImages()
    {
        menuImages = new Image[15];
        
        if (menuImages[1] == null)
        {
            menuImages[1] = loadImage("/menu/xiaojiao");
        }
        
        if (menuImages[3] == null)
        {
            menuImages[3] = loadImage("/menu/m3");
        }
        
        if (menuImages[7] == null)
        {
            menuImages[7] = loadImage("/menu/xiaojiao");
        }
    }
    
    /**
     * Fills a blue 112x148 panel inset by 9 px. It then draws the four corners by rotating or
     * mirroring one 34x31 piece, and tiles 3x10 side segments and 13x3 top and bottom segments
     * between them. Both images load on first use.
     */
    private void drawMenuFrame(Graphics g, int offsetX, int offsetY)
    {
	
        if (menuIconsImage == null)
        {
            menuIconsImage = loadImage("/menu/caidan");
        }
		
        if (menuCornerImage == null)
        {
            menuCornerImage = loadImage("/menu/zhuantou");
        }
		
        g.setColor(56, 75, 193);
        g.fillRect(offsetX + 9, offsetY + 9, 112, 148);
        g.drawRegion(menuCornerImage, 0, 0, 34, 31, Sprite.TRANS_NONE, offsetX, offsetY, 0);
        g.drawRegion(menuCornerImage, 0, 0, 34, 31, Sprite.TRANS_MIRROR, offsetX + 96, offsetY, 0);// 右上角
        g.drawRegion(menuCornerImage, 0, 0, 34, 31, Sprite.TRANS_ROT270, offsetX, offsetY + 132, 0);// 左下角
        g.drawRegion(menuCornerImage, 0, 0, 34, 31, Sprite.TRANS_ROT180, offsetX + 96, offsetY + 135, 0);// 右下角
        // The left edge repeats down x + 6 from y + 31 to y + 131 in 10 px steps; the right edge
        // does the same at x + 121.
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 31, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 41, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 51, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 61, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 71, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 81, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 91, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 101, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 111, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 121, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 131, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 31, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 41, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 51, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 61, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 71, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 81, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 91, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 101, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 111, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 121, 0);
        g.drawRegion(menuCornerImage, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 131, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 34, offsetY + 6, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 47, offsetY + 6, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 60, offsetY + 6, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 73, offsetY + 6, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 86, offsetY + 6, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 31, offsetY + 157, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 44, offsetY + 157, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 57, offsetY + 157, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 69, offsetY + 157, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 81, offsetY + 157, 0);
        g.drawRegion(menuCornerImage, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 91, offsetY + 157, 0);
        // Five 13x13 icons and five 49x13 labels, taken from successive 13 px rows of the sheet.
        // They are placed about 30 px apart down the panel.
        g.drawRegion(menuIconsImage, 0, 0, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 16, 0);
        g.drawRegion(menuIconsImage, 0, 13, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 46, 0);
        g.drawRegion(menuIconsImage, 0, 26, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 75, 0);
        g.drawRegion(menuIconsImage, 0, 39, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 105, 0);
        g.drawRegion(menuIconsImage, 0, 52, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 135, 0);
        g.drawRegion(menuIconsImage, 13, 0, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 17, 0);
        g.drawRegion(menuIconsImage, 13, 13, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 47, 0);
        g.drawRegion(menuIconsImage, 13, 26, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 76, 0);
        g.drawRegion(menuIconsImage, 13, 39, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 106, 0);
        g.drawRegion(menuIconsImage, 13, 52, 49, 13, Sprite.TRANS_NONE, offsetX + 53, offsetY + 136, 0);
    }


    /*
     * Renders one frame of a fixed 240x320 game screen. paintScene draws the world, the active
     * effects, the weather, the HUD and the scene layers. It then stacks overlays, each drawn only
     * while subState holds one particular value. drawHud reads the player and the actors array and
     * draws meter bars by clipping a full sprite strip to a fraction of its width. The about and help
     * pages share drawFrame and a footer. drawTitle drives the title sequence through updateSlideIn
     * and then resets state once. Animation counters are fields advanced inside the paint methods, so
     * the rate of paint calls sets the animation speed.
     */
    /** 主游戏画面 Canvas。 */

    private String[] chatLines = null;
    private String[] aboutLines = null;
    /**
     * Drives the one-time save and chapterTitleShown checks near the end of runStageScripts (values 0 to 3).
     */
    /**
     * Index into GameStrings.stageOrder[0]; stage holds the value looked up at this index.
     */
    /**
     * Index into GameStrings.chapterHeaders and storyArcNames for the chapter title overlay.
     */
    private int stageIndex = 0;
    private Image gameOverImage;
    private int gameOverBarHeight;
    private int gameOverFlashTicks;
    /**
     * Set to 80 when entering scene 21 and to 50 when entering scene 22.
     */
    /**
     * Countdown for scenes 21 and 22; it goes down by one per call, and the scene ends once it is
     * at or below zero.
     */
    private int endSceneTimer = 0;
    private boolean musicOn = false;
    /**
     * The cursor of the five-entry menu in scene 16 (0 to 4, wrapping at
     * both ends).
     */
    private int gameMenuIndex = 0;
    /**
     * Row of the tab-2 grid in scene 25, 0..3.
     */
    private int cursorRow = 0;
    /**
     * Page flag of the tab-2 grid in scene 25: 0 for the first page of sixteen entries, 1 for the
     * second.
     */
    private int bagPage = 0;

    /**
     * Copied from mainMenuIndex each time drawStartMenu runs, and selects which 68 by 21 label and
     * which text block that screen draws.
     */

    private int storyMenuIndex = 0;

    private boolean inMenu = false;
    /**
     * Indexed [row][column]; loadLevel treats its byte values as spawn codes, for example 83
     * spawns kind 3 in scenes 0 to 3.
     */
    private byte[][] charTable;

    private Image[] menuImages = null;

    private Image menuSheet = null;
    

    /**
     * Tile sheet handed to TextUtil.drawTile by drawBlinkingMarkers; it starts null.
     */
    private Image markerImage = null;

    private static final byte ACTION_MAP = 12;

    private static final byte ACTION_BOSS = 18;

    /**
     * Starts at -1, which matches none of the overlay checks in paintScene, so only the base
     * layers draw until it is set.
     */
    /**
     * Holds -1 until the first setScene call, then the last scene number passed in.
     */
    /**
     * Sub-state inside a screen: 10 while a text box from showText is open, 11 once it closes, 0
     * after screens 6, 46 and 47 start.
     */
    /**
     * Selects the branch of updateScreen; the initial -1 matches no case, so nothing but the level
     * check and copyStats runs until a scene is set.
     */

    /**
     * Set to 11 at the start of every loadLevel.
     */
    private int subState = -1;

    /**
     * Read modulo 4 and modulo 8 to gate flashing images and the blinking title prompt.
     */
    /**
     * Advanced once per unpaused tick and wrapped by run, so it holds 0 to 600 and drives every
     * modulo-based blink and timeout.
     */
    /**
     * Shared tick count. It returns to 0 on every screen change and page turn, and advanceText and
     * closeTextAfter compare it against a timeout.
     */
	/**
	 * Reset to 0 on every pickup and every specialMovePhase transition. In stage 2 its parity picks the
	 * shake offset.
	 */
	/**
	 * Global frame counter whose parity alone is read here, making cameraBaseY alternate between 3
	 * and 0 during heavy attack sequences.
	 */
	/**
	 * Reset to zero when a pickup is first taken; applyAttacks reads its parity to pick between
	 * two alternate kinds for struck actors of kind 25 and 26.
	 */
    /**
     * Frame counter for the star blink on the results screen, set back to 0 when either overlay in
     * drawResultScreen ends.
     */
    /**
     * Static tick counter; the markers show only while its value modulo 20 is 10 or more.
     */
    public static int sceneTicks = 0;
    private static boolean rightSoftKeyPressed = false;

    /**
     * Sized by spriteCapacity, which is declared elsewhere.
     */

    /**
     * Indexed by fixed slot numbers chosen in loadLevel; slot 0 always holds the role sprite the
     * player is built from.
     */
    private Level[] sprites = new Level[maxObjects];

    private Image voidImage;
    private int cursorX;
    private int cursorY;
    private int endY;
    private int dragOffset;
    private boolean isPressed;
    /**
     * Raised by 40 per frame while subState is 10 or 22 and only while below 80, so from 0 it
     * reaches 80 in two frames, and from 50 it overshoots to 90.
     */
    private int bonusPoints = 0;
    private int promptChoice;
    private boolean levelUpBoxOpen;
    /**
     * Set to 1 after a save so the stageIndex checks do not save again each frame.
     */

    private int stageSaved;
    /**
     * These four totals are static and shared; they are always zeroed before a recount, because
     * the recount adds with += and would otherwise count each item again.
     */
	/**
	 * Raises the cap on player.currentHp to player.maxHp + equipHpBonus while reserve items are used.
	 */
    /**
     * Added to maxHealth to give the cap on player.vitality.
     */
   /**
    * These four static bonuses are stored in the save record between difficulty and questFlags.
    */
    static int equipHpBonus = 0;
	/**
	 * Raises the cap on player.currentMp to 100 + equipMpBonus while reserve items are used.
	 */
    static int equipMpBonus = 0;

    /**
     * boxWidth and boxHeight centre the prompt box in drawTextLine: (240 - 168) / 2 = 36 and (320
     * - 114) / 2 = 103.
     */

    /**
     * These are the outer size drawFrame produces: 123 + 45 = 168 wide and 90 + 24 = 114 tall.
     * Centring on 240x320 gives the (36, 103) origin passed to drawFrame.
     */
    /**
     * With boxHeight, sets the centring offsets; the drawFrame coordinates in drawChoicePrompt
     * depend on these exact values.
     */
    private int boxWidth = 168;
    private int boxHeight = 114;

    private int aboutPageLines = 8;
    private int helpPageLines = 8;
    private boolean isDialogOpen;
    /**
     * Must be non-null before drawWrappedText first runs, because that method calls equals on it
     * to detect a new text.
     */
    private String currentText;

    /**
     * Holds the exclusive end index of each wrapped column, filled in order at index lineCount
     * during layout.
     */
    /**
     * Reallocated with 30 zeroed slots each time the intro ends.
     */
    private int[] columnEnds;

    private boolean isConfirmed;
    private int mainMenuIndex;
    private boolean fightHintActive;
    /**
     * Index in itemSlots of the first entry shown on the equipment tab, or -1 for none;
     * drawEntryList repairs it before use.
     */
    private int cursorTimer;
    /**
     * Menu cursor in scenes 51; on list pages it mirrors questListIndex, on the top menu it ranges
     * 0..2 and on page 2 0..1.
     */

    /**
     * Quest option index used on pages 2 and 9; reset to 0 when a timed page closes.
     */
    private int questMenuIndex;
    /**
     * Page number of the scene 51 menu: 0 is the top menu, 1 and 4 are entry lists, 2 is a yes/no
     * prompt, and other values are set as results of a choice.
     */
    private int questPage;
    private String backLabel;

    private int locationId;

    /**
     * A value of 4 becomes 5 on every scene load; all other values pass through unchanged.
     */
    private int encounterHitCount;

    private Image[] logoImages;

    private int charmCount;

    private int comboTicks;

    private int bounceOffset;

    private boolean comboArmed;

    private Image overlayImage;
    
    private void paintScene(Graphics graphics)
    {
        // Any exception in a layer stops the rest of this frame and is only printed, so the next
        // paint starts again from renderWorld. A zero divisor in a HUD bar is one case that lands
        // here.
        try {
            renderWorld(graphics);

            // Restores the full-screen clip before the effect layer so that later layers are not
            // cut by any narrower clip.
            graphics.setClip(0, 0, 240, 320);
            
            // Only active effects whose type is 0 or 1 are painted; other types are kept but
            // invisible.
            for (int i = 0; i < actorCount; i++) {
                if (effects[i] != null && effects[i].active) {
                    if (effects[i].effectType == 0 || effects[i].effectType == 1) {
                        effects[i].paint(graphics, viewX, viewY);
                    }
                }
            }
            
            // 前景天气层
            if (stage == 1 && levelIndex <= 4) {
                // Stage 1 rains on every levelIndex up to 4. Stage 0 uses the explicit lists
                // below, and other stages get no weather.
                TextUtil.drawRain(graphics);
            }
            if (stage == 0) {
                if (levelIndex == 1 || levelIndex == 2 || levelIndex == 3 || levelIndex == 9 || levelIndex == 10 || levelIndex == 11 || levelIndex==13) {
                    TextUtil.drawRain(graphics);
                }
                if(levelIndex==4||levelIndex==5||levelIndex==6||levelIndex==7){
                    TextUtil.drawSnow(graphics);
                }
            }
            // The HUD and the later layers are drawn after the weather, so rain and snow never
            // cover them.
            drawHud(graphics);
            runStageScripts(graphics);

            paintLocationName(graphics);
            
            paintTaskHints(graphics);

            // Called from painting, so the cutscene advances once per rendered frame.
            updateStageFourEvent();

            if (subState == 10) {
                graphics.setClip(0, 0, 240, 320);
                if (bonusPoints < 80) bonusPoints += 40;
                drawDialogScene(graphics, 0, 240);
            }

            // The result layer is attempted on every stageIndex except 4.
            if (stageIndex != 4) {
                drawResultScreen(graphics);
            }

            if (subState == 18) {
                drawAboutScreen(graphics);
            }
            
            if (subState == 15) {
                drawHelpScreen(graphics);
            }
            
            if (subState == 14) {
                // Clears menuImages[2] on each frame of this overlay. menuImages itself must be
                // non-null, or the catch below ends the frame.
                menuImages[2] = null;
                drawSettingsScreen(graphics);
            }
            
            if (subState == 25) {
                paintTabPanel(graphics, statusTab, bagColumn, cursorRow, bagPage);
            }
            
            if (subState == 16) {
                drawMenuFrame(graphics, 55, 77);
                
                // Highlights one of five 49x13 rows of menuSheet at source x 62, where source y =
                // 13 * gameMenuIndex. For example, gameMenuIndex 2 copies y 26 to screen y 153.
                // Values outside 0 to 4 draw no highlight.
                switch (gameMenuIndex)
                {
                    case 0:
                        graphics.drawRegion(menuIconsImage, 62, 0, 49, 13, 0, 107, 94,
                            0);
                        break;
                    case 1:
                        graphics.drawRegion(menuIconsImage, 62, 13, 49, 13, 0, 107, 124,
                            0);
                        break;
                    case 2:
                        graphics.drawRegion(menuIconsImage, 62, 26, 49, 13, 0, 107, 153,
                            0);
                        break;
                    case 3:
                        graphics.drawRegion(menuIconsImage, 62, 39, 49, 13, 0, 107, 183,
                            0);
                        break;
                    case 4:
                        graphics.drawRegion(menuIconsImage, 62, 52, 49, 13, 0, 108, 213,
                            0);
                        break;            
                }
            }
            
            if (subState == 21) {
                // First phase: for 10 calls the image flashes, appearing only when sceneTicks
                // is a multiple of 4.
                if (gameOverFlashTicks < 10) {
                    gameOverFlashTicks++;
                    if (sceneTicks % 4 == 0) {
                        graphics.drawImage(gameOverImage,
                            (240 - gameOverImage.getWidth()) / 2,
                            (320 - gameOverImage.getHeight()) / 2, 0);
                    }
                } else {
                    
                    // Second phase: gameOverBarHeight grows by 20 per call up to 160. The top bar spans y =
                    // gameOverBarHeight - 160 to gameOverBarHeight, and the bottom bar starts at 320 - gameOverBarHeight. At
                    // 160 they meet at y = 160 and black out the screen, and the image is drawn on
                    // top.
                    if (gameOverBarHeight < 160) {
                        gameOverBarHeight += 20;
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, -160 + gameOverBarHeight, 240, 160);
					graphics.fillRect(0, 320 - gameOverBarHeight, 240, 160);
        
                    if (gameOverImage != null) {
                        graphics.drawImage(gameOverImage,
                            (240 - gameOverImage.getWidth()) / 2,
                            (320 - gameOverImage.getHeight()) / 2, 0);
                    }
                }

            }

             if (subState == 51) {
                drawQuestScreen(graphics, questMenuIndex, questPage);
            }

            if (subState == 50) {
                drawChoicePrompt(graphics, 0, 0, promptChoice, 1);
                graphics.setColor(0xFFFFFF);

                // Stage 0 at level 15 names the destination by locationId. Ids 3 and 8 share a
                // name, and ids with no case leave the prompt box without text. Other stage 0
                // levels show one fixed destination.
                if (stage == 0) {
                    if (levelIndex == 15) {
                        switch (locationId) {
                            case 1:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][0], 0);
                                break;
                            case 2:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][1], 0);
                                break;
                            case 3:
                            case 8:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][2], 0);
                                break;
                            case 4:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][3], 0);
                                break;
                            case 5:
                                drawTextLine(graphics, "前往雪岭路", 0);
                                break;
                            case 6:
                                drawTextLine(graphics, "前往雪岭崖", 0);
                                break;
                            case 7:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][4], 0);
                                break;
                            case 11:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][5], 0);
                                break;
                            case 12:
                                drawTextLine(graphics, "前往霸王谷", 0);
                                break;
                            case 13:
                                drawTextLine(graphics, "前往霸王山腰", 0);
                                break;
                            case 14:
                                drawTextLine(graphics,
                                    "前往" + GameStrings.locationNames[0][6], 0);
                                break;
                        }
                    } else {
                        drawTextLine(graphics, "前往求仙镇", 0);
                    }
                }

                if (stage == 1) {
                    if (levelIndex == 8) {

                        // locationId indexes the stage's name row directly here, so it must lie
                        // inside that row.
                        drawTextLine(graphics,
                            "前往" + GameStrings.locationNames[stage][locationId], 0);
                    } else {
                        drawTextLine(graphics, "前往烽火村", 0);
                    }
                }
            }
        
            if (subState == 22) {

                graphics.setColor(0xFFFFFF);
                graphics.setClip(0, 0, 240, 320);
                if (bonusPoints < 80) bonusPoints += 40;
                drawDialogScene(graphics, 0, 240);
            }

            if (subState == 17) {
                graphics.setColor(0);

                // Re-runs setScene(11) on every frame while the player's animation stays at
                // sequence 11.
                if (player.animator.sequenceIndex == 11) {
                    setScene(11);
                    levelUpBoxOpen = true;
                }
            }

            // Once set, levelUpBoxOpen keeps paintLevelUp drawing on every frame whatever subState is;
            // nothing shown here clears it.
            if (levelUpBoxOpen) {
                paintLevelUp(graphics);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
    
    /**
     * The third argument selects a layout, not a coordinate. Mode 0 centres the text in a
     * 155-pixel area inside the box; a width of 60 gives x = 36 + 6 + 47 = 89, and a font height
     * of 16 gives y = 103 + 21 + 9 + 5 = 138. Mode 1 centres the text across the screen in a
     * 25-pixel band at y 70. Any other value draws nothing.
     */
    private void drawTextLine(Graphics graphics, String text, int layout)
    {
        if (layout == 0) {
            graphics.drawString(text,
                (240 - boxWidth) / 2 + 6
                    + (155 - font.stringWidth(text)) / 2,
                (320 - boxHeight) / 2 + 21
                    + (82 - font.getHeight() * 4) / 2 + 5,
                0);
        }

        if (layout == 1) {
            graphics.drawString(text, (240 - font.stringWidth(text)) / 2,
                70 + (25 - font.getHeight()) / 2 + 2, 0);
        }
    }

    private void drawHud(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 100, 30);
        // Maps expPoints into five steps when 0 <= expPoints < expToLevel; expPoints 3 of 10 gives 15 / 10 =
        // 1, drawn at y 12. Steps 0 to 2 draw a 14-pixel piece sinking lower, and steps 3 and 4
        // draw a 28-pixel piece near the top. A step of 5 or more draws nothing, and an expToLevel
        // of 0 throws.
        int step = 5 * player.expPoints / player.expToLevel;
        if (step == 0) {
            graphics.drawRegion(iconImages[2], 0, 97, 29, 14, 0, 45, 17, 0);
        }

        if (step == 1) {
            graphics.drawRegion(iconImages[2], 0, 97, 29, 14, 0, 45, 12, 0);
        }
        
        if (step == 2) {
            graphics.drawRegion(iconImages[2], 0, 97, 29, 14, 0, 45, 8, 0);
        }
        
        if (step == 3) {
            graphics.drawRegion(iconImages[2], 0, 97, 29, 28, 0, 45, 4, 0);
        }
            
        if (step == 4) {
            graphics.drawRegion(iconImages[2], 0, 97, 29, 28, 0, 45, 0, 0);
        }

        graphics.drawRegion(iconImages[2], 84, 65, 79, 79, 0, 0, 0, 0);
        graphics.drawRegion(iconImages[2], 0, 0, 161, 37, 0, 79, 0, 0);
        
        // The bar is the 153-pixel strip clipped to 154 * currentHp / (maxHp + equipHpBonus). For
        // example, currentHp 50, maxHp 100 and no bonus give 77 pixels. Multiplying before dividing
        // keeps integer precision. The bar is skipped while encounterHitCount is 4.
        if (encounterHitCount != 4) {
            graphics.setClip(86, 16,
                154 * player.currentHp / (player.maxHp + equipHpBonus), 9);

            graphics.drawRegion(iconImages[2], 0, 47, 153, 9, 0, 86, 16, 0);
        }
        TextUtil.resetClip(graphics);
        // Same clipping scheme: 139 * currentMp / (100 + equipMpBonus), so currentMp 50 with no
        // bonus gives 69 pixels.
        graphics.setClip(81, 27, 139 * player.currentMp / (100 + equipMpBonus), 9);

        graphics.drawRegion(iconImages[2], 0, 56, 139, 8, 0, 81, 27, 0);
        TextUtil.resetClip(graphics);
        graphics.drawRegion(iconImages[2], 0, 37, 156, 10, 0, 0, 310, 0);
        graphics.drawRegion(iconImages[2], 0, 65, 84, 32, 0, 156, 288, 0);
        
        // Numbers of two or more digits start 2 pixels further left.
        if (player.charLevel < 10) {
            TextUtil.drawNumber(graphics, iconImages[1], player.charLevel, 9, 40);
        } else {
            TextUtil.drawNumber(graphics, iconImages[1],player.charLevel, 7, 40);
        }

        TextUtil.resetClip(graphics);
        // comboTicks above 19 switches to the second set of frames. charmCount from 1 to 3 picks
        // the charm icon in either set, and other values show none.
        if (comboArmed) {
            if (comboTicks > 19) {
                graphics.drawRegion(iconImages[21], 28, 1, 27, 33, 0, 88, 60, 0);
                graphics.drawRegion(iconImages[21], 178, 41, 29, 30, 0, 56, 60,0);
                
                if (charmCount == 1) {
                    graphics.drawRegion(iconImages[21], 54, 49, 24, 20, 0, 31, 63, 0);
                }
                
                if (charmCount == 2) {
                    graphics.drawRegion(iconImages[21], 103, 26, 25, 23, 0, 31, 63, 0);
                }
                
                if (charmCount == 3) {
                    graphics.drawRegion(iconImages[21], 55, 27, 25, 21, 0, 31, 63, 0);
                }
            } else {
                graphics.drawRegion(iconImages[21], 1, 1, 27, 33, 0, 88, 60, 0);
                graphics.drawRegion(iconImages[21], 2, 35, 29, 30, 0, 56, 60, 0);
                if (charmCount == 1) {
                    graphics.drawRegion(iconImages[21], 155, 55, 20, 16, 0, 33, 65,0);
                }

                if (charmCount == 2) {
                    graphics.drawRegion(iconImages[21], 33, 34, 22, 19, 0, 32, 65, 0);
                }

                if (charmCount == 3) {
                    graphics.drawRegion(iconImages[21], 33, 53, 21, 18, 0, 32, 65, 0);
                }
            }
        }
        
        if (charmCount > 0) {
            // Climbs one per frame while any charm is held, stopping at 10.
            if (bounceOffset < 10) {
                bounceOffset++;
            }

            if (!player.facingRight) {
                TextUtil.resetClip(graphics);
            }
        }
        for (int i = 0; i < spriteCount; i++) {
            
            // Only these kinds can get a bar. Kinds 5 and 7 pass this filter but have no
            // bottom-bar branch below.
            if (actors[i].active
                && (actors[i].kind == 3 || actors[i].kind == 6
                    || actors[i].kind == 8 || actors[i].kind == 9
                    || actors[i].kind == 5 || actors[i].kind == 7
                    || actors[i].kind == 12 || actors[i].kind == 13
                    || actors[i].kind == 15 )) {
                
                // The top boss bar is anchored at x 191 and shrinks toward the right. Its width is
                // 80 * currentHp / maxHp; currentHp 30 of 60 gives 40 pixels, with the clip starting at 151.
                // The five pieces drawn under the clip form the full bar. The portrait and tag
                // depend on stage 0 to 3, and other stages draw neither.
                if (actors[i].kind == 5 && actors[i].auxF == 1) {
                    graphics.drawRegion(iconImages[0], 0, 0, 76, 13, 0, 111, 63, 0);
                    graphics.drawRegion(iconImages[0], 0, 13, 53, 40, 0, 187, 50, 0);
                    graphics.setClip(191 - 80 * actors[i].currentHp / actors[i].maxHp, 66,
                        80 * actors[i].currentHp / actors[i].maxHp, 7);
                    
                    graphics.drawRegion(iconImages[0], 0, 61, 14, 7, 0, 124, 66, 0);
                    graphics.drawRegion(iconImages[0], 10, 61, 19, 7, 0, 138, 66, 0);
                    graphics.drawRegion(iconImages[0], 10, 61, 19, 7, 0, 157, 66, 0);
                    graphics.drawRegion(iconImages[0], 10, 61, 19, 7, 0, 160, 66, 0);
                    graphics.drawRegion(iconImages[0], 28, 61, 10, 7, 0, 179, 66, 0);
                    TextUtil.resetClip(graphics);
                    if (stage == 0) {
                        graphics.drawRegion(iconImages[0], 85, 0, 25, 25, 0, 195, 53, 0);
                        graphics.drawRegion(iconImages[20], 0, 0, 20, 11, 0, 207, 72,0);
                    }
                    if (stage == 1) {
                        graphics.drawRegion(iconImages[0], 53, 13, 32, 25, 0, 191, 54, 0);
                        graphics.drawRegion(iconImages[20], 0, 11, 20, 11, 0, 207, 72,0);
                    }
                    if (stage == 2) {
                    graphics.drawRegion(iconImages[0], 0, 82, 31, 25, 0, 193, 55, 0);
                    graphics.drawRegion(iconImages[20], 0, 22, 20, 11, 0, 207, 72,0);
                    }
                    if (stage == 3) {
                        graphics.drawRegion(iconImages[0], 81, 48, 25, 26, 0, 193, 54,0);
                        graphics.drawRegion(iconImages[20], 0, 33, 20, 11, 0, 207, 72, 0);
                    }
                }
                // Draws the bottom-left bar, portrait and name tag for the matching kind. For kind
                // 3 the art depends on whether stage is 2.
                if (actors[i].flagS && actors[i].auxU == 1) {
                    if (actors[i].kind == 15) {
                        drawEnemyBar(graphics, actors[i]);
                        graphics.drawRegion(iconImages[0], 0, 107, 26, 16, 0, 7, 287, 0);
                        graphics.drawRegion(iconImages[19], 1, 11, 30, 11, 0, 33, 274, 0);
                    } else if (actors[i].kind == 3) {
                        drawEnemyBar(graphics, actors[i]);
                        if(stage == 2){
                        graphics.drawRegion(iconImages[0], 31, 83, 29, 16, 0, 7, 287, 0);
                        graphics.drawRegion(iconImages[19], 1, 22, 30, 11, 0, 33,274, 0);
        
                        }
                        else{
                        graphics.drawRegion(iconImages[0], 60, 83, 27, 20, 0, 5, 283, 0);
                        graphics.drawRegion(iconImages[19], 1, 66, 30, 11, 0, 33, 274,0);
                        }

                    } else if (actors[i].kind == 6) {
                        drawEnemyBar(graphics, actors[i]);
                        graphics.drawRegion(iconImages[0], 55, 103, 22, 21, 0, 8, 284, 0);
                        graphics.drawRegion(iconImages[19], 1, 0, 20, 11, 0, 33, 274, 0);
                    } else if (actors[i].kind == 8) {
                        drawEnemyBar(graphics, actors[i]);
                        graphics.drawRegion(iconImages[0], 85, 25, 20, 23, 0, 11, 282, 0);
                        graphics.drawRegion(iconImages[19], 1, 44, 30, 11, 0, 33, 274, 0);
                    } else if (actors[i].kind == 9) {
                        drawEnemyBar(graphics, actors[i]);
                        graphics.drawRegion(iconImages[0], 31, 99, 24, 23, 0, 7, 282, 0);
                        graphics.drawRegion(iconImages[19], 2, 33, 29, 11, 0, 33, 274,
                            0);
                    } else if (actors[i].kind == 12) {
                        drawEnemyBar(graphics, actors[i]);
                        graphics.drawRegion(iconImages[0], 86, 95, 24, 23, 0, 8, 280, 0);
                        graphics.drawRegion(iconImages[19], 1, 66, 30, 11, 0, 33, 274,0);

                    } else if (actors[i].kind == 13) {
                        drawEnemyBar(graphics, actors[i]);
                        graphics.drawRegion(iconImages[0], 87, 74, 23, 21, 0, 9, 283, 0);
                        graphics.drawRegion(iconImages[19], 0, 55, 31, 11, 0, 33, 274,0);
                    }
                }
            }
        }
    }

    /**
     * The frame is drawn unclipped. The fill is the 42-pixel strip clipped to 42 * currentHp / maxHp,
     * so currentHp 21 of 42 shows 21 pixels. A maxHp of 0 throws, and the catch in paintScene handles
     * it.
     */
    private void drawEnemyBar(Graphics graphics, Sprite2 enemy)
    {
        graphics.drawRegion(iconImages[0], 42, 53, 39, 30, 0, 0, 280, 0);
        graphics.drawRegion(iconImages[0], 0, 68, 37, 14, 0, 39, 289, 0);
        graphics.setClip(32, 292, 42 * enemy.currentHp / enemy.maxHp, 8);
        graphics.drawRegion(iconImages[0], 0, 53, 42, 8, 0, 32, 292, 0);
        TextUtil.resetClip(graphics);
    }
    
    private void drawAboutScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawFrame(graphics);
        graphics.setColor(0xFFFFFF);
        // The anchor 0x11 is HCENTER | TOP, so the heading is centred on x 120.
        graphics.drawString("关于", 120, 30, Graphics.HCENTER | Graphics.TOP);
        
        if (aboutLines != null) {
            // Lines are spaced using aboutPageLines. The footer below needs backLabel to be set, because
            // its width is measured.
            drawTextLines(graphics, aboutLines, 30, 60, textScroll, aboutPageLines, font);
        }
        
        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 20, 295 - font.getHeight(), 0);
        graphics.drawString(backLabel,
            220 - font.stringWidth(backLabel), 295 - font.getHeight(), 0);
    }

    private void drawFrame(Graphics graphics)
    {
        drawLoadingFrame(graphics, 1, true);
        // One 24x25 corner piece is reused for all four corners through the transforms ROT180,
        // MIRROR_ROT180, MIRROR and NONE.
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, Sprite.TRANS_ROT180, 0, 0, 0);
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, Sprite.TRANS_MIRROR_ROT180, 216, 0, 0);
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, Sprite.TRANS_MIRROR, 0, 295, 0);
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, Sprite.TRANS_NONE, 216, 295, 0);

        // Nested rectangles build the border. The outer dark line and the light fill are drawn
        // first, then the black interior, and then two inner lines are drawn over the interior's
        // edge.
        graphics.setColor(99, 3, 44);
        graphics.drawRect(15, 20, 210, 280);

        graphics.setColor(226, 230, 231);
        graphics.fillRect(16, 21, 209, 279);

        graphics.setColor(0, 0, 0);
        graphics.fillRect(19, 24, 203, 272);

        graphics.setColor(99, 3, 44);
        graphics.drawRect(18, 23, 204, 274);

        graphics.setColor(150, 88, 15);
        graphics.drawRect(19, 24, 202, 272);
    }
 
    private void drawHelpScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawFrame(graphics);
        graphics.setColor(0xFFFFFF);
        
        graphics.drawString("帮助", 120, 30, Graphics.HCENTER | Graphics.TOP);
        if (chatLines != null) {
            // Same layout as the about page, but it draws chatLines spaced by helpPageLines.
            drawTextLines(graphics, chatLines, 30, 60, textScroll, helpPageLines, font);

        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 20, 295 - font.getHeight(), 0);
        graphics.drawString(backLabel,
            220 - font.stringWidth(backLabel), 295 - font.getHeight(), 0);
    }

    private void drawImageAt(Graphics graphics, Image srcImage,
                                        int clipW, int clipH,
                                        int destX, int destY)
    {
        // Draws srcImage whole with a top-left anchor; the clip sizes are not applied.
        graphics.drawImage(srcImage, destX, destY, 0);
    }

    private void drawTitle(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The title image plays until exitRequested sets isDialogOpen. The following call takes
        // the reset branch, which sets inMenu, so every later call draws only drawStartMenuScreen.
        if (!inMenu) {
            if (!isDialogOpen) {
                drawImageAt(graphics, logoImages[7], logoImages[7].getWidth(),
                    logoImages[7].getHeight(), 0, 0);
                updateSlideIn(graphics);

                if (exitRequested) {
                    isDialogOpen = true;
                }
            } else {
                // The one-time reset gives a fresh 30-entry columnEnds, zeroes the counters and
                // releases logoImages. The first branch must never run again afterwards, and
                // inMenu guarantees that.
                columnEnds = null;
                columnEnds = new int[30];
                lineCount = 0;
                isConfirmed = false;
                inMenu = true;
                storyMenuIndex = 0;
                mainMenuIndex = 0;
                currentText = "";
                logoImages = null;
                TextUtil.resetClip(graphics);
            }
            if (!paused) {
                // Shows the prompt on 5 of every 8 frames, when the remainder is 0 to 4.
                if (sceneTicks % 8 <= 4) {
                    graphics.setColor(255, 0, 0);
                    drawOutlinedText(graphics, "按任意键继续",
                        (240 - font.stringWidth("按任意键继续")) / 2,320 - font.getHeight() - 5);
                }
            }
        } else {
            drawStartMenuScreen(graphics);
        }
    }
    
    private void drawOutlinedText(Graphics graphics, String text, int x, int y)
    {
        // Draws white copies one pixel left, right, up and down, then red on top, giving a white
        // outline. The graphics colour is left red.
        graphics.setColor(255, 255, 255);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.setColor(255, 0, 0);
        graphics.drawString(text, x, y, 0);
    }

    // 标题画面滑入动画：逐帧推进各阶段计数
    private void updateSlideIn(Graphics graphics)
    {
        // Starting from zero fields, calls 1 to 3 move cursorX to 90, calls 4 to 7 count cursor to
        // 4, and calls 8 to 11 move cursorY to 240. Call 12 resets cursor and sets endY to 10 and
        // dragOffset to 5. endY only advances from below 5, so the second phase needs it to start
        // there.
        if (endY < 10) {
            if (cursorX < 90) {
                cursorX += 30;
            } else {
                if (cursor < 4) {
                    cursor++;
                } else {
                    if (cursorY < 240) {
                        cursorY += 60;
                    } else {
                        cursor = 0;
                        if (endY < 5) {
                            endY += 10;
                            dragOffset += 5;
                        }
                    }
                }
            }
        } else {
            // Cursor counts to 12, and then isPressed is set and cursor wraps to -12. From then on
            // isPressed is set again every 25 calls.
            if (cursor < 12) {
                cursor++;
            } else {
                isPressed = true;
                cursor = -12;
            }
        }
    }

    /*
     * Runs the game's main loop on its own thread and draws the playfield and a story screen onto a
     * 240 by 320 canvas. run ticks every frameDelayMs milliseconds: it calls update, then forces a
     * repaint and waits for it, so state changes and drawing take turns in one thread. renderWorld
     * paints its layers in a fixed order: sky, map, background effects, level markers, blackout fills,
     * actor state changes, actors, hit effects, foreground effects, a scene pass and a wipe. Text
     * panels appear one character at a time in vertical columns, using layout state shared by
     * drawWrappedText and drawCharSpaced. The static sceneTicks and paused flags time blinking,
     * timeouts and animation for all of these.
     */
    /**
     * While set, paintTaskHints shows the "obtained" band for itemAndBuffNames[0][obtainedItemIndex],
     * then clears it.
     */
	/**
	 * Set by every pickup collection and cleared just before a script command is sent. Until then
	 * no further pickup can be collected, so at most one pickup is taken per dispatch.
	 */
    private boolean hintPending = false;
    /**
     * Together with mapRows, bounds the loop over charTable when renderWorld spawns actors from
     * map cells.
     */

    /**
     * Row bound for every charTable scan in loadLevel; mapRows is the matching column bound, so
     * charTable must be at least mapCols by mapRows.
     */
    private int mapCols = 0;
    /**
     * Screen number passed to setScreen when the menu starts a new game.
     */
    private static final byte ACTION_FIRE = 46;
    private static final byte ACTION_CONFIRM = 51;
    /**
     * Minimum gap between ticks; at 50 ms the loop runs at most 20 ticks per second, so a 20-tick
     * timeout is about one second.
     */
    private static int frameDelayMs = 50;
    /**
     * Built only when first needed; bottomMenu takes this object's startIndex, so it must exist
     * before bottomMenu is created.
     */

    /**
     * Built from MapData.mapSpritePaths and mapImagePaths; bottomMenu reuses its imagePath, so
     * this one must exist before bottomMenu is built.
     */
    /**
     * Persists across loadScene calls unless a phase nulls it; several phases load a new map only
     * when it is null.
     */
    private Level mapSprite;
    /**
     * Raised once from 0 to 1 by drawBlinkingMarkers; nothing shown resets it.
     */
    private int boatSpawnState;
    private int branchChoice;
    /**
     * Layout phase of drawWrappedText: 0 means column ends still have to be computed, 1 means the
     * text is being revealed.
     */
    private int wrapPhase = 0;
    private int textLength;
    private int charIndex;
    /**
     * Number of extra ticks spent on each character: a new character appears every charDelay + 1
     * unpaused calls.
     */
    private int charDelay;
    private int charTimer;
    private int charWidth;
    private int focusIndex;
    private int loadStep = 0;
    /**
     * Shared by every actor passed to updateActorTimers, so two qualifying actors in one frame
     * advance it twice per frame.
     */
    private int flashTimer2;
    private boolean flashDone;
    private Sprite[] animSprites;
    private int menuAnimVariant;
    private Image[] buttonImages;
    /**
     * Each row holds source x, y, width, height in backgroundImage, then x and y offsets from the
     * panel origin. Rows need at least six entries and the table must be set before
     * drawKeyHint runs.
     */
    private int[][] keyHintRegions;
	/**
	 * While true, pending script commands are held back. It is cleared on every frame where
	 * enemiesLeft is 0.
	 */

    /**
     * Set to true by loadLevel when any active actor has kind 3, 5, 6, 7, 8, 9, 12, 13 or 15;
     * loadLevel itself never sets it back to false.
     */
	private boolean enemiesPresent = false;
    private int ridgeRoute;
    private int animFrame2;
	/**
	 * Vertical shake offset. While a kind-50 actor is being triggered in stage 2 it switches
	 * between 3 and 0 on even and odd sceneTicks. It returns to 0 when that actor is retired.
	 */
    /**
     * Vertical shake offset: 3 on even sceneTicks values during heavy attack sequences,
     * otherwise 0.
     */
    private int cameraBaseY;

    private void drawWrappedText(Graphics g,
            String text,
            int startX,
            int startY,
            int panelWidth,
            int lineHeight,
            int borderOffset,
            int charPixelWidth) {
        // Stored in a field because the layout pass and the reveal pass both step by this width.
        charWidth = charPixelWidth;

        g.setFont(font);
        // A new string restarts layout and reveal; passing the same string each frame keeps the
        // progress made so far.
        boolean textChanged = !currentText.equals(text);
        if (textChanged) {
            currentText = text;
            wrapPhase = 0;
            charIndex = 0;
            lineCount = 0;
        }
        switch (wrapPhase) {
            // Splits the text into columns: a column ends at a newline, or at the character read
            // once the running width has passed panelWidth, and that character stays in the
            // column. Example with charWidth 12 and panelWidth 24 on "ABCDE": the width goes 12,
            // 24, 36, then at D it is 36 > 24, so the first end is 4; E is last, so the second end
            // is 5.
            case 0:
                // 计算每行的结束位置
                textLength = currentText.length();
                int segStart = 0;
                for (int i = 0; i < textLength; i++) {
                    char ch = currentText.charAt(i);
                    boolean isLineBreak = (ch == '\n');
                    boolean reachedMax = (segStart > panelWidth);
                    if (isLineBreak || reachedMax) {
                        columnEnds[lineCount] = i + 1;
                        lineCount++;
                        segStart = 0;
                    } else {
                        segStart += charWidth;
                        // The final character always closes the last column, so text without a
                        // trailing newline still gets an end entry.
                        if (i == textLength - 1) {
                            columnEnds[lineCount] = i + 1;
                            lineCount++;
                        }
                    }
                }
                // Layout runs on a single call; the next call starts revealing.
                wrapPhase = 1;
                break;
            // Columns before the current one are drawn in full; the column holding charIndex is
            // drawn only up to charIndex, and the loop then stops, so later columns stay hidden.
            case 1:
                // 逐字显示，已显示完的行整行绘制
                int startFrom = 0;
                for (int i = 0; i < lineCount; i++) {
                    // A column starts where the previous one ended, so the stored ends alone fully
                    // describe the split.
                    startFrom = (i == 0) ? 0 : columnEnds[i - 1];
                    int end = columnEnds[i];
                    if (charIndex < columnEnds[i]) {
                        // Each new column moves one character width to the left of startX, which
                        // gives right-to-left vertical columns.
                        int columnX = startX - (i * charWidth);

                        g.setClip(0, 0, 240, 320);
                        // If no character of this column is visible yet, nothing is drawn and the
                        // start position is used as it is.
                        int columnEndY = (startFrom == charIndex) ? startY :
                                startY + drawCharSpaced(g, currentText.substring(startFrom, charIndex), columnX, startY, borderOffset, lineHeight);

                        // The reveal advances only while not paused. Example with charDelay 2: the
                        // timer goes 0 to 1 to 2, then on the third call it resets and charIndex
                        // moves on, so it takes three calls per character.
                        if (!paused) {
                            if (charTimer < charDelay) {
                                charTimer++;
                            } else {
                                charTimer = 0;
                                charIndex++;
                            }
                        }
                        break;
                    }
                    int columnX = startX - (i * charWidth);
                    g.setClip(0, 0, 240, 320);
                    drawCharSpaced(g, currentText.substring(startFrom, end), columnX, startY, borderOffset, lineHeight);

                    if (charIndex == columnEnds[lineCount - 1]) {
                        isConfirmed = true;
                    }
                }

                break;
        }
    }

    /**
     * Draws the string as a single vertical column, one character per row, starting at startY and
     * moving down lineHeight per character. It returns the total height used: for example "ABC"
     * with lineHeight 20 draws at startY, startY+20 and startY+40 and returns 60. The x position
     * is fixed, and the borderOffset argument plays no part in the result.
     */
    private int drawCharSpaced(Graphics g, String wrapped, int x, int startY, int borderOffset, int lineHeight) {
        int len = wrapped.length();
        int offsetY = 0;
        StringBuffer sb = new StringBuffer();

        // 逐字符绘制：累积字符并绘制，每绘制一行换行
        for (int i = 0; i < len; i++) {
            // 添加当前字符到缓冲区
            sb.append(wrapped.charAt(i));
            String currentStr = sb.toString();

            // The color is set again for each character, so the column is always white whatever
            // color was active when the method was called.
            g.setColor(255, 255, 255);
            // 绘制当前字符（仅当前行）
            g.drawString(currentStr, x, startY, 0);

            sb = null;

            // 清空缓冲区，准备绘制下一行
            // 计算下一行Y坐标（向下偏移）
            startY += lineHeight;
            offsetY += lineHeight;
            sb = new StringBuffer();
        }


        return offsetY; // 返回总偏移量（用于后续行的Y坐标）

    }

    /**
     * Clears the whole 240 by 320 screen to black before the story screen is drawn, so nothing
     * from the previous frame shows around the panels.
     */
    private void drawStartMenuScreen(javax.microedition.lcdui.Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        drawStartMenu(g);

    }

    /**
     * While the sprite is active and its auxU is 1, counts flashTimer2 up once per call until
     * flashDone is set. Starting at 0, the first 50 calls raise it to 50 and the 51st resets it
     * and sets flashDone, after which it no longer moves. Since it runs once per actor per frame
     * from renderWorld, its pace depends on how many actors qualify.
     */
    private void updateActorTimers(Graphics g, Sprite2 sprite) {
        if (sprite.active) {
            if (sprite.auxU == 1) {
                if (!flashDone) {
                    if (flashTimer2 >= 50) {
                        flashTimer2 = 0;
                        flashDone = true;
                    } else {
                        flashTimer2++;
                    }
                    if (loadStep == 0) {
                    }
                    if (loadStep == 1) {
                    }
                }
            }
        }
    }

    /**
     * Builds a frame from regions of one image atlas. The top caps and the 36-pixel side pieces
     * are drawn once normally and once with transform 2, the mirror flag of the MIDP drawRegion
     * transforms, so the right-hand side piece at x 204 ends at the 240-pixel edge. The 30-pixel
     * strips are tiled 12 times, 360 pixels, so they always cover the full screen width.
     */
    private void drawBorder(Graphics g, Image image, int offsetX, int offsetY) {
        g.drawRegion(image, 0, 0, 32, 9, 0, 88 + offsetX, 3 + offsetY, 0);
        g.drawRegion(image, 0, 0, 32, 9, 2, 120 + offsetX, 3 + offsetY, 0);
        g.drawRegion(image, 0, 9, 36, 123, 0, 0 + offsetX, 12 + offsetY, 0);
        g.drawRegion(image, 0, 9, 36, 123, 2, 204 + offsetX, 12 + offsetY, 0);
        for (int x = 0; x < 12; x++) {
            g.drawRegion(image, 0, 130, 30, 2, 0, x * 30 + offsetX, 133 + offsetY, 0);
            g.drawRegion(image, 0, 130, 30, 2, 0, x * 30 + offsetX, 9 + offsetY, 0);
            g.drawRegion(image, 0, 132, 30, 34, 0, x * 30 + offsetX, 146 + offsetY, 0);
        }
    }

    private void drawStartMenu(Graphics g) {
        // The story screen reads mainMenuIndex through storyMenuIndex, so whoever sets mainMenuIndex
        // chooses both the label and whether text or animation is shown.
        storyMenuIndex = mainMenuIndex;
        g.drawImage(menuImages[11], 30, 30, 0);


        /*-=============================边框*/
        drawBorder(g, menuImages[0], 0, 18);


        /*-=============================背景*/
        g.drawRegion(menuImages[5], 0, 0, 101, 28, 0, 23, 165, 0);
        // With sceneTicks % 8, values 0 to 4 draw the two mirrored ornaments 2 pixels further
        // in and 5 to 7 draw them further out, so they sway on an 8-tick cycle that spends 5 ticks
        // in one pose.
        if (sceneTicks % 8 <= 4) {
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 2, 14, 171, 0);
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 0, 113, 171, 0);
        } else {
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 2, 12, 171, 0);
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 0, 115, 171, 0);
        }

        if (storyMenuIndex == 0) {
            g.drawRegion(menuImages[5], 16, 28, 68, 21, 0, 40, 169, 0);
        }
        if (storyMenuIndex == 1) {
            g.drawRegion(menuImages[5], 16, 49, 68, 21, 0, 40, 169, 0);
        }
        if (storyMenuIndex == 2) {
            g.drawRegion(menuImages[5], 16, 154, 68, 21, 0, 40, 169, 0);
        }
        if (storyMenuIndex == 3) {
            g.drawRegion(menuImages[5], 16, 70, 68, 21, 0, 40, 169, 0);
        }
        if (storyMenuIndex == 4) {
            g.drawRegion(menuImages[5], 16, 91, 68, 21, 0, 40, 169, 0);
        }
        if (storyMenuIndex == 5) {
            g.drawRegion(menuImages[5], 16, 112, 68, 21, 0, 40, 169, 0);
        }
        if (storyMenuIndex == 6) {
            g.drawRegion(menuImages[5], 16, 133, 67, 21, 0, 40, 169, 0);
        }
        g.setClip(0, 0, 240, 320);
        // Clips everything after this point to the area from y 196 down, so the text and sprites
        // below never paint over the label and border above.
        g.setClip(0, 0 + 196, 240, 320);

        if (storyMenuIndex == 5) {
            g.setColor(255, 255, 255);
            if (this.dialogLine == 0) {
                // Each line is centered by subtracting its pixel width from the 240-pixel screen
                // width and halving it.
                g.drawString("虽然我如此轻易的离去，", (240 - font.stringWidth("虽然我如此轻易的离去，")) / 2, 240, 0);
                g.drawString("但是真正的故事才刚刚开始", (240 - font.stringWidth("但是真正的故事才刚刚开始")) / 2, 265, 0);
            }
            if (this.dialogLine == 1) {
                g.drawString("公主，不找到你我誓不罢休！", (240 - font.stringWidth("公主，不找到你我誓不罢休！")) / 2, 240, 0);
                g.drawString("我会回来的！！！", (240 - font.stringWidth("我会回来的！！！")) / 2, 265, 0);
            }
            if (this.dialogLine == 2) {
                g.drawString("眼看心爱的姑娘要回心转意，", (240 - font.stringWidth("眼看心爱的姑娘要回心转意，")) / 2, 220, 0);
                g.drawString("我却战死沙场,难道是天意？", (240 - font.stringWidth("我却战死沙场,难道是天意？")) / 2, 245, 0);
                g.drawString("纠结啊纠结！", (240 - font.stringWidth("纠结啊纠结！")) / 2, 270, 0);
            }
            if (this.dialogLine == 3) {
                g.drawString("出师三捷身又死？！", (240 - font.stringWidth("出师三捷身又死？！")) / 2, 220, 0);
                g.drawString("我的毛巾都拧了四遍了！！", (240 - font.stringWidth("我的毛巾都拧了四遍了！！")) / 2, 245, 0);
                g.drawString("废话少说，使用月光宝盒吧…", (240 - font.stringWidth("废话少说，使用月光宝盒吧…")) / 2, 270, 0);
            }
        }

        // Any label other than 5 shows the animated scene with animSprites 1 and 3 in place of
        // text.
        if (storyMenuIndex != 5) {


            // Scripted motion only advances while unpaused; the draw calls after this block still
            // run, so a paused frame shows the sprites frozen in place.
            if (!paused) {
                switch (this.menuAnimVariant) {
                    case 0:
                    case 2:
                        // Setting started and finished together makes this spawn fire only once
                        // per cycle: sprite 1 appears at a random x with animation 0.
                        if (!this.animSprites[1].started && !this.animSprites[1].finished) {
                            this.animSprites[1].offsetX = TextUtil.random(0, 200);
                            this.animSprites[1].setAnimation(0);
                            this.animSprites[1].started = true;
                            this.animSprites[1].finished = true;
                        }
                        // When sprite 1 reaches frame 4, sprite 3 is placed at the same x and put
                        // into state 14, which links the two animations.
                        if (this.animSprites[1].started && this.animSprites[1].sequenceIndex == 4) {
                            this.animSprites[1].started = false;
                            this.animSprites[3].offsetX = this.animSprites[1].offsetX;
                            this.animSprites[3].setAnimation(14);
                        }
                        // Frame 13 of state 14 ends the cycle and resetMenuSprites starts it over.
                        if (this.animSprites[3].animIndex == 14 && this.animSprites[3].sequenceIndex == 13) {
                            resetMenuSprites();
                        }
                        break;

                    case 1:
                    case 3:
                        // Sprite 3 walks right 5 pixels a tick until x 100, then switches to state
                        // 4 and marks itself finished, so the walk-in is not repeated. From x 0
                        // that takes 20 ticks.
                        if (this.animSprites[3].animIndex == 2 && !this.animSprites[3].finished) {
                            if (this.animSprites[3].offsetX < 100) {
                                this.animSprites[3].offsetX += 5;
                            } else {
                                this.animSprites[3].setAnimation(4);
                                this.animSprites[3].finished = true;
                            }
                        }
                        if (this.animSprites[3].animIndex == 4 && this.animSprites[3].sequenceIndex == 5) {
                            this.animSprites[3].setAnimation(14);
                        }

                        if (this.animSprites[3].animIndex == 14 && this.animSprites[3].sequenceIndex == 13) {
                            this.animSprites[3].setAnimation(2);
                        }


                        // After state 14 returns it to state 2, the finished flag sends it on past
                        // the right edge to x 270 before the cycle resets.
                        if (this.animSprites[3].animIndex == 2 && this.animSprites[3].finished) {
                            if (this.animSprites[3].offsetX < 270) {
                                this.animSprites[3].offsetX += 5;
                            } else {
                                resetMenuSprites();
                            }
                        }

                        break;
                }
                this.animSprites[3].tick();

            }
            this.animSprites[3].paint(g, this.animSprites[3].offsetX, this.animSprites[3].offsetY);
        }

        // Sprite 1 is drawn only while its started flag is set, which is cleared once it hands off
        // to sprite 3 at frame 4.
        if (this.animSprites[1].started) {
            if (!paused) {
                this.animSprites[1].tick();
            }
            this.animSprites[1].paint(g, this.animSprites[1].offsetX, this.animSprites[1].offsetY);
        }
        g.setClip(0, 0, 240, 320);
    }

    private void renderWorld(Graphics g) {
        if (this.mapSprite != null) {
            // The map frame comes from a table indexed by stage and levelIndex, so both must be
            // within that table before a frame is drawn.
            this.mapSprite.setAnimation(GameStrings.stageMapIndices[this.stage][this.levelIndex]);
            // Fills the whole screen with a light blue sky behind the map, because the map may not
            // cover every pixel.
            g.setColor(0x66, 0x99, 0xFF);
            g.fillRect(0, 0, 240, 320);
            // 绘制地图（基于摄像机偏移）
            // The vertical map offset adds the camera y, animFrame2 and cameraBaseY, so changing
            // animFrame2 shifts the map without moving the camera.
            this.mapSprite.paint(g, viewX, (viewY + this.animFrame2) + this.cameraBaseY);
        }

        TextUtil.resetClip(g);

        for (int i = 0; i < this.actorCount; i++) {
            // Effects of types 10 to 37 and 39 are painted here, behind the actors, with the same
            // vertical offsets as the map; type 38 is left out of this pass.
            if (this.effects[i] != null && this.effects[i].active && (this.effects[i].effectType == 10 || this.effects[i].effectType == 11 || this.effects[i].effectType == 12 || this.effects[i].effectType == 13 || this.effects[i].effectType == 14 || this.effects[i].effectType == 15 || this.effects[i].effectType == 16 || this.effects[i].effectType == 17 || this.effects[i].effectType == 18 || this.effects[i].effectType == 19 || this.effects[i].effectType == 20 || this.effects[i].effectType == 21 || this.effects[i].effectType == 22 || this.effects[i].effectType == 23 || this.effects[i].effectType == 24 || this.effects[i].effectType == 25 || this.effects[i].effectType == 26 || this.effects[i].effectType == 27 || this.effects[i].effectType == 28 || this.effects[i].effectType == 29 || this.effects[i].effectType == 30 || this.effects[i].effectType == 31 || this.effects[i].effectType == 32 || this.effects[i].effectType == 33 || this.effects[i].effectType == 34 || this.effects[i].effectType == 35 || this.effects[i].effectType == 36 || this.effects[i].effectType == 37 || this.effects[i].effectType == 39)) {
                this.effects[i].paint(g, viewX, (viewY + this.animFrame2) + this.cameraBaseY);
            }
        }
        TextUtil.resetClip(g);

        if (this.gamePhase == 8 && !this.enemiesPresent) {
            if (this.boatSpawnState == 1) {
                for (int row = 0; row < this.mapCols; row++) {
                    for (int col = 0; col < this.mapRows; col++) {
                        // Every cell holding 34 spawns actor 57 at that row and column.
                        // boatSpawnState moves to 2, so the next frame does not spawn again, but
                        // every matching cell in this pass still spawns.
                        if (this.charTable[row][col] == 34) {
                            spawnActor(57, 0, row, col);
                            this.boatSpawnState = 2;
                        }
                    }
                }
            }
            // Marker positions are picked per stage and levelIndex; in stage 0, level 14 shows
            // none, and level 4 shows its first marker only once ridgeRoute is 1.
            if (this.stage == 0 && this.levelIndex != 14) {
                if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 4 || this.levelIndex == 5 || this.levelIndex == 6 || this.levelIndex == 7 || this.levelIndex == 11 || this.levelIndex == 13) {
                    if (this.levelIndex == 4 && this.ridgeRoute == 1) {
                        drawBlinkingMarkers(g, 3, 25, 15, 1);
                    } else if (this.levelIndex != 4 && this.levelIndex != 2) {
                        drawBlinkingMarkers(g, 3, 25, 15, 1);
                    }
                    if (this.levelIndex == 2) {
                        drawBlinkingMarkers(g, 3, 67, 15, 1);
                    }
                }
                if (this.levelIndex == 15) {
                    drawBlinkingMarkers(g, 3, 100, 15, 1);
                }
                if (this.levelIndex == 3 || this.levelIndex == 8 || this.levelIndex == 4 || this.levelIndex == 11 || this.levelIndex == 12) {
                    drawBlinkingMarkers(g, 2, 1, 15, 1);
                }
                if (this.levelIndex == 13) {
                    drawBlinkingMarkers(g, 1, 8, 18, 1);
                }
                if (this.levelIndex == 2) {
                    drawBlinkingMarkers(g, 1, 22, 17, 1);
                    drawBlinkingMarkers(g, 0, 11, 13, 1);
                    if (this.phase == 2 && this.ridgePathFound == 1 && this.ridgeRoute != 3) {
                        drawBlinkingMarkers(g, 0, 30, 13, 1);
                    }
                }
            }
            if (this.stage == 1) {
                if (this.levelIndex != 7 && this.levelIndex != 8 && this.levelIndex != 1) {
                    drawBlinkingMarkers(g, 3, 25, 15, 1);
                }
                if (this.levelIndex == 1) {
                    drawBlinkingMarkers(g, 0, 13, 12, 1);
                    drawBlinkingMarkers(g, 1, 41, 19, 1);
                    drawBlinkingMarkers(g, 3, 67, 15, 1);
                }
                if (this.levelIndex == 8) {
                    drawBlinkingMarkers(g, 3, 100, 15, 1);
                }
            }
            if (this.stage == 2) {
                if (this.levelIndex == 0 || this.levelIndex == 1 || this.levelIndex == 3 || this.levelIndex == 4) {
                    drawBlinkingMarkers(g, 3, 25, 15, 1);
                }
                // In stage 2, level 2 shows a different marker depending on branchChoice: 1 gives
                // the right-side marker, while 0, 2 and 3 give the one at 23, 11.
                if (this.branchChoice == 1 && this.levelIndex == 2) {
                    drawBlinkingMarkers(g, 3, 25, 15, 1);
                }
                if (this.levelIndex == 3 || this.levelIndex == 4 || this.levelIndex == 6) {
                    drawBlinkingMarkers(g, 2, 1, 15, 1);
                }
                if ((this.branchChoice == 0 || this.branchChoice == 2 || this.branchChoice == 3) && this.levelIndex == 2) {
                    drawBlinkingMarkers(g, 0, 23, 11, 1);
                }
            }
            if (this.stage == 3) {
                if (this.levelIndex == 0) {
                    drawBlinkingMarkers(g, 3, 62, 15, 1);
                }
                if (this.levelIndex == 1) {
                    drawBlinkingMarkers(g, 3, 45, 15, 1);
                }
                if (this.levelIndex == 3) {
                    drawBlinkingMarkers(g, 3, 37, 15, 1);
                }
            }
        }
        TextUtil.resetClip(g);

        // These substates black out the world drawn so far, and later foreground passes then paint
        // on a black screen.
        if (this.subState == 17) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (this.subState == 30) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (this.subState == 33) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (this.subState == 53) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        int slot = 0;
        // Every slot below spriteCount is dereferenced without a null check, so those actors must
        // all exist.
        while (slot < this.spriteCount) {
            if ((this.actors[slot].animationId == Sprite2.KIND_14_B || this.actors[slot].animationId == Sprite2.KIND_15_B) && this.actors[slot].kind == 5) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
            }
            // Kinds 25, 26, 27 and 22 switch display with changeAnimation depending on canMove. Once
            // canMove is cleared, the actor is deactivated at the next tick where sceneTicks is
            // a multiple of 20, so the delay is 1 to 20 ticks: cleared at 37, it ends at 40.
            if (this.actors[slot].kind == 25) {
                if (this.actors[slot].canMove) {
                    this.actors[slot].changeAnimation(7);
                } else {
                    this.actors[slot].changeAnimation(13);
                }
                if (!this.actors[slot].canMove && sceneTicks % 20 == 0) {
                    this.actors[slot].active = false;
                    this.actors[slot].canMove = true;
                }
            }
            if (this.actors[slot].kind == 26) {
                if (this.actors[slot].canMove) {
                    this.actors[slot].changeAnimation(6);
                } else {
                    this.actors[slot].changeAnimation(13);
                }
                if (!this.actors[slot].canMove && sceneTicks % 20 == 0) {
                    this.actors[slot].active = false;
                    this.actors[slot].canMove = true;
                }
            }
            if (this.actors[slot].kind == 27) {
                if (this.actors[slot].canMove) {
                    this.actors[slot].changeAnimation(3);
                } else {
                    this.actors[slot].changeAnimation(10);
                    // subIndex climbs by one each frame and stops at 11, which plays frames 0 to
                    // 11 of the kind-10 animation once and then holds the last one.
                    if (this.actors[slot].subIndex < 11) {
                        this.actors[slot].subIndex++;
                    }
                    this.actors[slot].setFrameIndex(this.actors[slot].subIndex);
                }
                if (!this.actors[slot].canMove && sceneTicks % 20 == 0) {
                    this.actors[slot].active = false;
                    this.actors[slot].canMove = true;
                }
            }
            if (this.actors[slot].kind == 22) {
                if (this.actors[slot].canMove) {
                    this.actors[slot].changeAnimation(1);
                } else {
                    this.actors[slot].changeAnimation(10);
                    if (this.actors[slot].subIndex < 11) {
                        this.actors[slot].subIndex++;
                    }
                    this.actors[slot].setFrameIndex(this.actors[slot].subIndex);
                }
                if (!this.actors[slot].canMove && sceneTicks % 20 == 0) {
                    this.actors[slot].active = false;
                    this.actors[slot].canMove = true;
                }
            }
            if (this.actors[slot].kind == 20 || this.actors[slot].kind == 21) {
                if (this.actors[slot].canMove) {
                    this.actors[slot].setFrameIndex(0);
                } else {
                    this.actors[slot].changeAnimation(1);
                }
                if (!this.actors[slot].canMove) {
                    // flagP lets this actor raise hintPending only once. Every multiple of 20 is
                    // also a multiple of 10, so the hint and the release can happen on the same
                    // tick.
                    if (sceneTicks % 10 == 0 && !this.actors[slot].flagP) {
                        this.hintPending = true;
                        this.actors[slot].flagP = true;
                    }
                    if (sceneTicks % 20 == 0) {
                        // In stage 2 the first release of this actor while branchChoice is 1 moves
                        // it to 2 and loads dialog text, so this dialog is triggered only once.
                        if (this.stage == 2 && this.branchChoice == 1) {
                            this.branchChoice = 2;
                            loadDialogText(0, 62, 0);
                        }
                        this.actors[slot].canMove = true;
                        if (this.player.flagV) {
                            this.player.flagV = false;
                        }
                    }
                }
            }
            slot++;
        }

        // A player specialMoveState of 1 blanks the world just before the actors are drawn.
        if (this.player != null && this.player.specialMoveState == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }

        drawActors(g);

        // updateActorTimers runs for every slot, but hit effects are drawn only for active actors,
        // 60 pixels above the actor's y and shifted by the camera x.
        for (int i = 0; i < this.spriteCount; i++) {
            updateActorTimers(g, this.actors[i]);
            if (this.actors[i] != null && this.actors[i].active) {
                this.actors[i].drawDamageNumber(g, this.buttonImages, this.actors[i].posX + viewX, this.actors[i].posY - 60);
            }
        }
        // In substates 30, 53 and 33 the type-2 effects are painted here, above the actors and
        // the blackout, using only the camera offsets without animFrame2 or cameraBaseY.
        int scene = this.subState;
        if (scene == 30) {
            for (int i = 0; i < this.actorCount; i++) {
                if (this.effects[i] != null && this.effects[i].active && this.effects[i].effectType == 2) {
                    this.effects[i].paint(g, viewX, viewY);
                }
            }
        } else if (scene == 53) {
            for (int i = 0; i < this.actorCount; i++) {
                if (this.effects[i] != null) {
                    if (this.effects[i].active && this.effects[i].effectType == 2) {
                        this.effects[i].paint(g, viewX, viewY);
                    }
                }
            }
        } else if (scene == 33) {
            for (int i = 0; i < this.actorCount; i++) {
                if (this.effects[i] != null && this.effects[i].active && this.effects[i].effectType == 2) {
                    this.effects[i].paint(g, viewX, viewY);
                }
            }
        }
        // While specialMoveUsed is set, type-2 effects get this same foreground pass whatever the
        // substate is.
        if (this.specialMoveUsed) {
            for (int i = 0; i < this.actorCount; i++) {
                if (this.effects[i] != null) {
                    if (this.effects[i].active && this.effects[i].effectType == 2) {
                        this.effects[i].paint(g, viewX, viewY);
                    }
                }
            }
        }
        TextUtil.resetClip(g);
        // Substates 17 and 53 leave out the paintScene2 pass; the wipe is always drawn last so it
        // covers every other layer.
        if (this.subState != 17 && this.subState != 53) {
            drawMapOverlay(g);
        }
        TextUtil.resetClip(g);
        drawWipe(g);
    }

    /**
     * Ticks on a fixed time step: the loop yields until frameDelayMs has passed since the start of
     * the last tick. While paused it skips update and the counter but still repaints.
     * serviceRepaints blocks until paint has finished, so a frame is never drawn while update is
     * changing state. Any exception inside a tick is caught, so the loop keeps running; it never
     * returns.
     */
    public void run() {
        long lastTickTime = 0L;
        while (true) {
            Thread.yield();
            try {
                if (System.currentTimeMillis() - lastTickTime >= frameDelayMs) {
                    // The time is taken at the start of the tick, so a slow tick shortens the wait
                    // before the next one and the rate does not drift.
                    lastTickTime = System.currentTimeMillis();
                    if (!paused) {
                        update();
                    }
                    repaint();
                    serviceRepaints();
                    if (!paused) {
                        sceneTicks++;
                    }
                    // Keeps the counter in 0 to 600: 600 is followed by 601, which resets to 0 in
                    // that same tick. So 600 and 0 come one after the other, and both are
                    // multiples of 20.
                    if (sceneTicks > 600) {
                        sceneTicks = 0;
                    }
                    if (!paused) {
                        // Sound is handled on every unpaused tick: stopSound while musicOn is
                        // false, playMusic once it is true.
                        if (!this.musicOn) {
                            stopSound();
                        } else {
                            playMusic();
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /*
     * Runs the in-level overlay layer of the game canvas: it counts progress on stage tasks, draws the
     * hint bands and the framed intro and level-up boxes, and moves play to the next stage. Update
     * methods set flags such as isSaveRequested, hintPending and stageClearPending, and the paint
     * methods read and clear them. questTable is the task table that all the progress and hint code
     * shares. Its columns are 0 stage, 1 task name index, 2 state (1 active, 2 done), 3 task type, 4
     * target, 5 count and 7 notice flag (1 pending, 2 shown). The layout numbers assume a 240x320
     * screen.
     */

    /**
     * Static flag. It is set while a dialogue or the intro box is up, and cleared when the intro
     * or level-up box finishes.
     */
    private static boolean isInLevel = false;
    private int stageOrderIndex = 0;
    private int entryCol = 0;
    private int entryRow = 0;
    private boolean stageEventFlag = false;
    /**
     * Set just before setScreen(1): 0 when the exit request is handled, 3 when the rightSoftKeyPressed
     * flag is handled.
     */
    /**
     * Part of the state that screen 45 snapshots and updateSettings restores, together with active
     * and musicOn.
     */
    private int exitReason = 0;
    /**
     * Set by the progress methods when a task reaches its target, and cleared by paintTaskHints
     * after the completion band has shown.
     */
    private boolean isSaveRequested = false;
    private boolean cuPending = false;
    private boolean hintActive = false;
    /**
     * Within this code it is read only as the index of the item name in the "obtained" band.
     */
	/**
	 * Holds the code of the last collected pickup, always its effect type minus 10. For example,
	 * type 12 gives 2 and type 39 gives 29.
	 */
    private int obtainedItemIndex = 0;
    /**
     * Index of the first of the two dialogLines shown on the current page; it steps by 2 and
     * returns to 0 when the text ends.
     */
    /**
     * Index of the first of the two dialog lines shown in the text panel.
     */
    private int dialogTopLine;
    private String[] menuStrings = null;
    private byte[][] dataTable;
    private int itemIndex = 0;
    private int screenState;
    private static boolean exitPending = false;
    private static boolean levelUpNotice = false;
    private int frame;
    private int stageTimer;
    private int itemCounter = 0;
    /**
     * Chooses which portrait drawDialogScene shows (0 to 9, excluding 6).
     */
    private int portraitId = 0;
    private Image introImage;
    private int levelUpTimer;
    private boolean levelUpShowing;
    /**
     * Must be 1 for any act block or the escort sequence to run.
     */
    private int actReady = 1;
    private int introTimer;
    private int stageCounter;
    private int keyValue;
    private boolean stageClearPending;
    private int eventTimer;
    private boolean eventActive;
    private boolean eventLock;
    private int stepTimer;
    private boolean stageEntered;
    private int eventOffset;
    private boolean dialogShown;
    private Image hintImage;
    private int frameIndex;
    private int tickCount;
    private boolean flagged;
    private boolean cutsceneActive;

    /**
     * Consumes the two static request flags. Each one is cleared before acting so it fires only
     * once. If both are set, the second block runs last, so musicOn ends false and exitReason
     * 3, and setScreen(1) is called twice.
     */
    private void handleSoundKeys() {
        if (leftSoftKeyPressed) {
            leftSoftKeyPressed = false;
            musicOn = true;
            exitReason = 0;
            setScreen(1);
        }
        if (rightSoftKeyPressed) {
            rightSoftKeyPressed = false;
            musicOn = false;
            exitReason = 3;
            setScreen(1);
        }
    }

    // 对话文本加载
    private void loadDialogText(int index, int line, int coins) {
        // portraitId is stored even when the guard below rejects the call, so a second call during
        // an open dialogue still updates it.
        portraitId = coins;
        // subState 10 marks an open dialogue. While one is showing, new dialogue requests are
        // ignored and cannot restart the text.
        if (subState != 10) {
            inScript = true;
            dialogLines = null;
            dialogIndex = index;
            // Prefixes the line with the speaker's name and wraps the result to 208 pixels. The
            // line index must lie within dialogueLines[itemIndex].
            dialogLines = TextUtil.wrap(new StringBuffer().append(GameStrings.speakerNames[dialogIndex][0]).append(GameStrings.dialogueLines[dialogIndex][line]).toString(), 208);
            itemCounter = 0;
            sceneTicks = 0;
            dialogTopLine = 0;
            subState = 10;
        }
    }

    // Counts progress on active tasks of type 1 in the current stage
    private void advanceVisitTasks() {
        for (int i = 0; i < questTable.length; i++) {
            // A row counts only if it belongs to the current stage, is active (column 2 == 1), has
            // type 1 and is still below its target. Finished rows are never pushed past the
            // target.
            if (questTable[i][0] == stage && questTable[i][2] == 1 && questTable[i][3] == 1 && questTable[i][5] < questTable[i][4]) {
                questTable[i][5]++;
                // Reaching the target marks the row done, flags its completion notice and raises
                // isSaveRequested. For example, with target 3 and count 2, this call makes the
                // count 3 and completes the task.
                if (questTable[i][5] == questTable[i][4]) {
                    questTable[i][7] = 1;
                    questTable[i][2] = 2;
                    isSaveRequested = true;
                }
            }
        }
    }

    // Counts progress on active tasks of type 2 in the current stage
    private void advanceCollectTasks() {
        for (int i = 0; i < questTable.length; i++) {
            // Same rule as advanceVisitTasks, but for task type 2 rows.
            if (questTable[i][0] == stage && questTable[i][2] == 1 && questTable[i][3] == 2 && questTable[i][5] < questTable[i][4]) {
                questTable[i][5]++;
                if (questTable[i][5] == questTable[i][4]) {
                    questTable[i][7] = 1;
                    questTable[i][2] = 2;
                    isSaveRequested = true;
                }
            }
        }
    }

    /**
     * Matches the given sprite's kind against each active task in the current stage. Type 0 counts
     * kinds 6 and 15, type 3 counts kind 8 and type 4 counts kind 9. sprite is dereferenced only
     * when a row of one of those types matches, and then it must be non-null.
     */
    private void onEnemyKilled(Sprite2 sprite) {
        for (int i = 0; i < questTable.length; i++) {
            if (questTable[i][0] == stage && questTable[i][2] == 1) {
                if (questTable[i][3] == 0 && (sprite.kind == 6 || sprite.kind == 15) && questTable[i][5] < questTable[i][4]) {
                    questTable[i][5]++;
                    if (questTable[i][5] == questTable[i][4]) {
                        // Completion works as in the stepped counters: state becomes 2 and the
                        // notice flag becomes 1 for paintTaskHints to show.
                        questTable[i][7] = 1;
                        questTable[i][2] = 2;
                        isSaveRequested = true;
                    }
                }
                if (questTable[i][3] == 3 && sprite.kind == 8 && questTable[i][5] < questTable[i][4]) {
                    questTable[i][5]++;
                    if (questTable[i][5] == questTable[i][4]) {
                        questTable[i][7] = 1;
                        questTable[i][2] = 2;
                        isSaveRequested = true;
                    }
                }
                if (questTable[i][3] == 4 && sprite.kind == 9 && questTable[i][5] < questTable[i][4]) {
                    questTable[i][5]++;
                    if (questTable[i][5] == questTable[i][4]) {
                        questTable[i][7] = 1;
                        questTable[i][2] = 2;
                        isSaveRequested = true;
                    }
                }
            }
        }
    }

    // 显示提示文字
    private void paintTaskHints(Graphics g) {
        // Each hint is a black band 25 pixels high at y 70, spanning the 240-pixel width. While a
        // cutscene is active, the band and text are suppressed but the colours are still set.
        if (hintActive) {
            g.setColor(0);
            if (!cutsceneActive) {
                g.fillRect(0, 70, 240, 25);
            }
            g.setColor(255, 255, 255);
            if (!cutsceneActive) {
                // The text is centred in the band. With a font 15 pixels high, y = 70 + (25 - 15)
                // / 2 + 2 = 77.
                g.drawString("按0键接取任务", (240 - font.stringWidth("按0键接取任务")) / 2, ((70 + ((25 - font.getHeight()) / 2)) + 2), 0);
            }
        }
        // This band waits until frame reaches 60, so it does not appear at the very start of a
        // stage.
        if (cuPending && frame >= 60) {
            g.setColor(0);
            if (!cutsceneActive) {
                g.fillRect(0, 70, 240, 25);
            }
            g.setColor(255, 255, 255);
            if (stage == 0 && !cutsceneActive) {
                // In stage 0 at level 15, the destination depends on locationId. Ids not listed in
                // the switch get the black band but no text.
                if (levelIndex == 15) {
                    switch (locationId) {
                        case 1:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][0]).toString(), 1);
                            break;
                        case 2:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][1]).toString(), 1);
                            break;
                        case 3:
                        // Locations 3 and 8 share the same name entry, index 2.
                        case 8:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][2]).toString(), 1);
                            break;
                        case 4:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][3]).toString(), 1);
                            break;
                        case 5:
                            drawTextLine(g, "按0键前往雪岭路", 1);
                            break;
                        case 6:
                            drawTextLine(g, "按0键前往雪岭崖", 1);
                            break;
                        case 7:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][4]).toString(), 1);
                            break;
                        case 11:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][5]).toString(), 1);
                            break;
                        case 12:
                            drawTextLine(g, "按0键前往霸王谷", 1);
                            break;
                        case 13:
                            drawTextLine(g, "按0键前往霸王山腰", 1);
                            break;
                        case 14:
                            drawTextLine(g, new StringBuffer().append("按0键前往").append(GameStrings.locationNames[0][6]).toString(), 1);
                            break;
                    }
                } else {
                    drawTextLine(g, "按0键前往求仙镇", 1);
                }
            }
            if (stage == 1 && !cutsceneActive) {
                // At level 8 of stage 1 the text names locationNames[1][locationId] without the
                // key prompt. The index must be valid for that row.
                if (levelIndex == 8) {
                    drawTextLine(g, new StringBuffer().append("前往").append(GameStrings.locationNames[stage][locationId]).toString(), 1);
                } else {
                    drawTextLine(g, "按0键前往烽火村", 1);
                }
            }
        }
        if (hintPending) {
            g.setColor(0);
            g.fillRect(0, 70, 240, 25);
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append("获得").append(GameStrings.itemAndBuffNames[0][obtainedItemIndex]).toString(), (240 - font.stringWidth(new StringBuffer().append("获得").append(GameStrings.itemAndBuffNames[0][obtainedItemIndex]).toString())) / 2, ((70 + ((25 - font.getHeight()) / 2)) + 2), 0);
            // The band clears on the first paint where sceneTicks is a multiple of 20, so how
            // long it stays up depends on the counter's value when it was raised.
            if (sceneTicks % 20 == 0) {
                hintPending = false;
            }
        }
        if (isSaveRequested) {
            g.setColor(0);
            g.fillRect(0, 70, 240, 25);
            g.setColor(255, 255, 255);
            for (int i = 0; i < questTable.length; i++) {
                // Every row of this stage with a pending notice is drawn at the same band
                // position.
                if (questTable[i][0] == stage && questTable[i][7] == 1) {
                    g.drawString(new StringBuffer().append("完成任务").append(GameStrings.storyChoices[stage][questTable[i][1]]).toString(), (240 - font.stringWidth(new StringBuffer().append("完成任务").append(GameStrings.storyChoices[stage][questTable[i][1]]).toString())) / 2, ((70 + ((25 - font.getHeight()) / 2)) + 2), 0);
                }
            }
            // When sceneTicks hits a multiple of 15, every pending notice in all stages moves
            // to 2, so no completion band is shown twice.
            if (sceneTicks % 15 == 0) {
                isSaveRequested = false;
                for (int i = 0; i < questTable.length; i++) {
                    if (questTable[i][7] == 1) {
                        questTable[i][7] = 2;
                    }
                }
            }
        }
    }

    /**
     * Builds a 168x114 box from pieces of one skin image, drawn with top-left anchors. It first
     * fills the dark interior, then draws the corners and the tiled edges over it. The image must
     * contain the regions used here.
     */
    private void drawFrame(Graphics g, Image image, int x, int y) {
        g.setColor(41, 41, 41);
        g.fillRect(4 + x, 13 + y, 159, 97);
        // Corner piece 45x24. Transform 2 mirrors it for the top-right corner, 1 flips it
        // vertically for the bottom-left corner and 3 rotates it 180 degrees for the bottom-right
        // corner. The top edge is one 40x19 piece, drawn plain at x 45 and mirrored at x 85.
        g.drawRegion(image, 0, 0, 45, 24, 0, 0 + x, 8 + y, 0);
        g.drawRegion(image, 45, 0, 40, 19, 0, 45 + x, 0 + y, 0);
        g.drawRegion(image, 45, 0, 40, 19, 2, 85 + x, 0 + y, 0);
        g.drawRegion(image, 0, 0, 45, 24, 2, 123 + x, 8 + y, 0);
        g.drawRegion(image, 0, 0, 45, 24, 1, 0 + x, 90 + y, 0);
        g.drawRegion(image, 0, 0, 45, 24, 3, 123 + x, 90 + y, 0);
        // The left edge is a column of 7x7 tiles, stepping 7 pixels from y 32 down to the bottom
        // corner.
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 32 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 39 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 46 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 53 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 60 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 67 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 74 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 81 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 0, 0 + x, 88 + y, 0);
        // The right edge uses the mirrored tile at x 161, so it ends at 161 + 7 = 168.
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 32 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 39 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 46 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 53 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 60 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 67 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 74 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 81 + y, 0);
        g.drawRegion(image, 0, 17, 7, 7, 2, 161 + x, 86 + y, 0);
        // The bottom edge uses 12x6 tiles flipped vertically at y 106, placed at x offsets between
        // 44 and 113.
        g.drawRegion(image, 33, 2, 12, 6, 1, 44 + x, 106 + y, 0);
        g.drawRegion(image, 33, 2, 12, 6, 1, 55 + x, 106 + y, 0);
        g.drawRegion(image, 33, 2, 12, 6, 1, 90 + x, 106 + y, 0);
        g.drawRegion(image, 33, 2, 12, 6, 1, 102 + x, 106 + y, 0);
        g.drawRegion(image, 33, 2, 12, 6, 1, 113 + x, 106 + y, 0);
        g.drawRegion(image, 33, 2, 12, 6, 1, 78 + x, 106 + y, 0);
        g.drawRegion(image, 33, 2, 12, 6, 1, 66 + x, 106 + y, 0);
    }

    private void paintLocationName(Graphics g) {
        // The name box shows only while actReady is 0, the intro has not ended and 60 frames have
        // passed. Otherwise only the hint image is drawn.
        if (actReady == 0 && !ended && frame >= 60) {
            inScript = true;
            // introImage is shared with paintLevelUp, and each one nulls it when it finishes. The
            // image is therefore re-checked and loaded on every paint rather than kept.
            if (introImage == null) {
                introImage = loadImage("/other/jieshao");
            }
            drawFrame(g, introImage, 36, 103);
            g.setColor(255, 255, 255);
            if (stage == 0) {
                switch (levelIndex) {
                    case 1:
                        // The name is centred in a 155x82 area inside the box. x = 36 + 6 + (155 -
                        // width) / 2 and y = 103 + 21 + (82 - height) / 2.
                        g.drawString(GameStrings.locationNames[0][0], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][0])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 2:
                        g.drawString(GameStrings.locationNames[0][1], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][1])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 3:
                    case 8:
                        g.drawString(GameStrings.locationNames[0][2], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][2])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 4:
                        g.drawString(GameStrings.locationNames[0][3], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][3])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 5:
                        g.drawString("雪岭路", (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth("雪岭路")) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 6:
                        g.drawString("雪岭崖", (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth("雪岭崖")) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 7:
                        g.drawString(GameStrings.locationNames[0][4], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][4])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 11:
                        g.drawString(GameStrings.locationNames[0][5], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][5])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 12:
                        g.drawString("霸王谷", (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth("霸王谷")) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 13:
                        g.drawString("霸王山腰", (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth("霸王山腰")) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 14:
                        g.drawString(GameStrings.locationNames[0][6], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][6])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                    case 15:
                        g.drawString(GameStrings.locationNames[0][7], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[0][7])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
                        break;
                }
            } else {
                // Stages other than 0 index the name directly by levelIndex, so levelIndex must be
                // within locationNames[stage].
                g.drawString(GameStrings.locationNames[stage][levelIndex], (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(GameStrings.locationNames[stage][levelIndex])) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
            }
            // Pausing freezes the timer with the box still drawn. After 30 unpaused paints the
            // next one ends the intro: it sets actReady to 1, releases the image and resets the
            // counters.
            if (!paused) {
                if (introTimer < 30) {
                    introTimer++;
                    return;
                }
                inScript = false;
                actReady = 1;
                sceneTicks = 0;
                introTimer = 0;
                introImage = null;
                eventCase = 0;
                return;
            }
            return;
        }
        // Centres the hint image in a 59x16 area at (175, 303), which ends at 234, 319 on the
        // 240x320 screen.
        if (hintImage != null) {
            g.drawImage(hintImage, 175 + ((59 - hintImage.getWidth()) / 2), 303 + ((16 - hintImage.getHeight()) / 2), 0);
        }
    }

    // Shows the level-up box for a short while
    private void paintLevelUp(Graphics g) {
        // Draws the congratulation text with the player's current level, so player must be
        // non-null while this box is shown.
        if (levelUpBoxOpen) {
            if (introImage == null) {
                introImage = loadImage("/other/jieshao");
            }
            drawFrame(g, introImage, 36, 103);
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append("恭喜您升到").append(player.charLevel).append("级").toString(), (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(new StringBuffer().append("恭喜您升到").append(player.charLevel).append("级").toString())) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
            if (!paused) {
                // The box stays for 20 unpaused paint increments. After that it hides, clears
                // levelUpNotice and inScript, and rewinds its timer for the next level-up.
                if (levelUpTimer < 20) {
                    levelUpTimer++;
                } else {
                    levelUpBoxOpen = false;
                    levelUpTimer = 0;
                    inScript = false;
                    introImage = null;
                    levelUpNotice = false;
                }
            }
        }
    }

    // Moves on to the next stage in the stage order and resets the stage state
    private void updateStageChange(Graphics g) {
        // Runs once per stage clear, because the flag is cleared first.
        if (stageClearPending) {
            stageClearPending = false;
            screenState = 8;
            dialogLines = null;
            dialogShown = false;
            eventCase = 0;
            stageEventFlag = false;
            levelIndex = 0;
            stageEntered = true;
            stepCount = 0;
            stepTimer = 0;
            stageIndex++;
            // Reads the next stage from stageOrder[0]. The incremented index must stay within that
            // row.
            stage = GameStrings.stageOrder[0][stageIndex];
            // Stages 0 to 3 load data set stage + 1. Any other stage value loads nothing here.
            if (stage == 0) {
                setMusicTrack(1);
            }
            if (stage == 1) {
                setMusicTrack(2);
            }
            if (stage == 2) {
                setMusicTrack(3);
            }
            if (stage == 3) {
                setMusicTrack(4);
            }
            // The player re-enters the new stage at column 2, row 15. After the screen change, the
            // frame and stage timers restart, so the 60-frame waits before the hints begin again.
            startCol = 2;
            startRow = 15;
            setScreen(7);
            stageCounter = 0;
            eventCase = 0;
            levelIndex = 0;
            frame = 0;
            stageTimer = 0;
        }
    }

    private void updateStageFourEvent() {
        // Runs only in stage 4 with eventCase at 17 and the event active. It counts 40 calls,
        // then applies the event's offset and unlocks.
        if (stage == 4 && eventCase == 17 && moveHintActive) {
            if (eventTimer < 40) {
                eventTimer++;
            } else {
                bannerX = 245;
                blocking = false;
                eventTimer = 0;
                moveHintActive = false;
                // Moving eventCase past 17 and clearing moveHintActive both stop this event from
                // running again.
                eventCase++;
            }
        }
    }

    /*
     * Runs the story scripts of a side-scrolling game canvas and switches between its scenes.
     * runStageScripts is called once per frame and checks the current stage, that act's phase counter,
     * levelIndex and the shared eventCase. From these it advances exactly one script step, loads or
     * drops overlay images, and pans the static viewX offset. Text steps stay on their case until
     * eventCase is changed by other code. The static inScript flag is raised while a script runs and
     * lowered when it ends. setScene restarts sceneTicks, loads or releases the assets a scene
     * needs, and records the scene in subState.
     */

    /**
     * Static, so it is shared by every Game instance. Script steps set it true when they take over
     * and clear it when the script hands control back.
     */

    /**
     * Set by showText when a new text box opens; updateIntro only pages the text while this is
     * false.
     */

    /**
     * While true, scenes 10 and 100 skip their text and counter steps; scenes 21 and 22 set it
     * back to false once their countdown ends.
     */

    /**
     * Static, so it is shared by every Game instance; loadLevel sets it to false only after every
     * loading step has run without an exception.
     */

    /**
     * Static, so it is shared by every instance; initMenu sets it back to false.
     */
    private static boolean inScript = false;
    /**
     * activeBackup, soundOnBackup and exitReasonBackup hold the copy of active, musicOn and exitReason taken
     * when screen 45 opens.
     */
    private boolean soundOnBackup = false;
    private int exitReasonBackup = 0;
    /**
     * Wrapped text for the box showText opens, at 208 pixels per line.
     */
    /**
     * drawDialogScene draws nothing while this is null.
     */
    private String[] dialogLines = null;
    /**
     * Stays null until filled elsewhere. drawPieceFrame indexes slot 6, so a null array or one
     * shorter than 7 entries throws when that method is called.
     */
    // UI图片
    private Image[] uiImages = null;
    /**
     * Same value as the setScene case that builds messageLines from the numbered story choices.
     */
    private static final byte STORY_SCENE = 51;
    private static boolean downPressed = false;
    private boolean active;
    private int savedEnemyCount;
    /**
     * Built from mapSprite's image path, so it is valid only alongside the map it was created
     * with.
     */
    private Level bottomMenu;
    private Image iconImage;
    private String[] messageLines;
    /**
     * Per-act script progress; each act block in runStageScripts only matches the phase values it
     * handles and moves the counter forward.
     */
    private int act0Phase;
    private int act1Phase;
    private int act2Phase;
    private int act3Phase;
    private int act1Step;
    /**
     * Set to 0 by the act 3 phase 2 script, which starts the escort sequence; that sequence sets
     * it back to 1 when it ends.
     */
    private int bossReady = 1;
    /**
     * Ordered latch, 0 to 4, so each stageIndex sets chapterTitleShown at most once and only after the
     * previous one has.
     */
    private int chapterTitleCount;
    private String[] endingLines;
    /**
     * In stage 4 step 8, picks the camera pan direction: 0 pans right toward 0, and 1 pans left
     * toward -400.
     */
    private int cameraPanPhase;
    private boolean moveHintActive;
    private boolean blocking;
    private Image effectImage;
    /**
     * Wrapped quest text cached by drawQuestProgress; it is built only while this is null.
     */
    private String[] hints;
    /**
     * Turns on the chapter title overlay in drawResultScreen, which clears it once the fade is
     * done.
     */
    private boolean chapterTitleShown;
    private boolean dead;
    private boolean flying;
    /**
     * Current x of the banner text; drawScrollingBanner moves it and reads it back on later calls.
     */
    private int bannerX;
    
    /**
     * Set to false at the end of every drawDialogScene call that gets past its null check; nothing
     * else in this class changes it.
     */
    private boolean dialogBusy;
    /**
     * activeBackup, soundOnBackup and exitReasonBackup are saved copies that scene 14 writes back into active,
     * musicOn and exitReason when it is left with the back key.
     */
    private boolean activeBackup;

    // Advances the story scripts of the current stage and draws their overlays.
    private void runStageScripts(Graphics graphics) {
        // Step 17 draws four key hints in a cross of arm 35 around (posX + viewX, posY - 40).
        // For a player at (100, 200) with viewX 0, hints 0 to 3 land at (135, 160), (65, 160),
        // (100, 125) and (100, 195).
        if (this.stage == 4 && this.moveHintActive) {
            if (this.eventCase == 17) {
                drawKeyHint(graphics, this.player.posX + viewX + 35, this.player.posY - 75 + 35, 0);
                drawKeyHint(graphics, this.player.posX + viewX - 35, this.player.posY - 75 + 35, 1);
                drawKeyHint(graphics, this.player.posX + viewX, this.player.posY - 75, 2);
                drawKeyHint(graphics, this.player.posX + viewX, this.player.posY - 75 + 70, 3);

            }
        }
        // Once fightHintActive is set, one hint is drawn 75 pixels above the player: index 4 while
        // eventCase is 19, or index 5 at 22.
        if (this.stage == 4 && this.fightHintActive) {
            if (this.eventCase == 19) {
                drawKeyHint(graphics, this.player.posX + viewX, this.player.posY - 75, 4);
            }

            if (this.eventCase == 22) {
                drawKeyHint(graphics, this.player.posX + viewX, this.player.posY - 75, 5);
            }
        }
        // Stage 4 script. It runs only while neither moveHintActive nor fightHintActive is set, so steps
        // 16, 19 and 21 stop it and leave just the hint overlays above. The checks are plain ifs,
        // not else-ifs, so a step that advances eventCase lets the next step run in the same
        // frame.
        if (this.stage == 4 && this.frame >= 60 && !this.fightHintActive && !this.moveHintActive) {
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
                                actors[i].changeAnimation(Sprite2.DIR_1);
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
                            actors[i].changeAnimation(Sprite2.DIR_2);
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
            // Draws the effect image above the player, then pans right by 10 until viewX
            // reaches 0 and switches cameraPanPhase to 1. The left pan starts in that same frame and
            // goes on to -400. From -30 the sequence is -20, -10, 0, then -10, -20 and so on down
            // to -400, where eventCase advances.
            if (this.eventCase == 8) {
                if (this.frame >= 60) {
                    if (this.effectImage == null) {
                        this.effectImage = loadImage("/wenn");
                    }
                    graphics.drawImage(this.effectImage, this.player.posX + viewX, this.player.posY - 75, 0);
                }
                if (!paused) {
                    if (this.cameraPanPhase == 0) {
                        if (viewX < 0) {
                            viewX += 10;
                        } else {
                            this.cameraPanPhase = 1;
                        }
                    }
                    if (this.cameraPanPhase == 1) {
                        if (viewX > -400) {
                            viewX -= 10;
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
                // Pans back right from -400 in steps of 10. After 19 steps viewX is -210, the
                // test fails, and step 15 begins.
                if (viewX < -210) {
                    viewX += 10;
                } else {
                    ++this.eventCase;
                }
            }
            if (this.eventCase == 15) {
                showText(0, 11, 0, endingLines);
            }
            if (this.eventCase == 16) {
                // Hands control back to the player. moveHintActive stops this block, and eventCase 17
                // makes the four-hint overlay draw.
                this.moveHintActive = true;
                inScript = false;
                blocking = true;
                ++this.eventCase;
            }
            if (this.eventCase == 18) {
                showText(0, 12, 0, endingLines);
                // Reapplied on every frame the step is held, together with the text.
                this.bannerX = 245;
            }
            if (this.eventCase == 19) {
                // Reactivates every inactive kind-3 actor. eventCase is left at 19, so the single
                // hint with index 4 keeps drawing after fightHintActive stops the script.
                for (int i = 0; i < this.spriteCount; ++i) {
                    if (actors[i].kind == 3 && !actors[i].active) {
                        actors[i].active = true;
                    }
                }
                this.fightHintActive = true;
                inScript = false;
            }
            if (this.eventCase == 20) {
                showText(0, 13, 0, endingLines);
                this.bannerX = 245;
            }
            if (this.eventCase == 21) {
                // Same hand-back for inactive kind-8 actors, but eventCase advances to 22 so the
                // hint with index 5 is drawn instead.
                for (int i = 0; i < this.spriteCount; ++i) {
                    if (!actors[i].active && actors[i].kind == 8) {
                        actors[i].active = true;
                    }
                }
                this.fightHintActive = true;
                inScript = false;
                ++this.eventCase;
            }

        }
        // The first of stageIndex 1 to 3 seen while stageSaved is 0 saves once; stageIndex 1 also
        // clears item slot 57 before saving.
        if (this.stageIndex == 1 && this.stageSaved == 0) {
            clearItemSlot(57);
            this.stageSaved = 1;
            saveGame();
        }
        if (this.stageIndex == 2 && this.stageSaved == 0) {
            this.stageSaved = 1;
            saveGame();
        }
        if (this.stageIndex == 3 && this.stageSaved == 0) {
            this.stageSaved = 1;
            saveGame();
        }
        // stageIndex 0 needs no enemiesPresent check. For 1 to 3, enemiesPresent must be false and chapterTitleCount must
        // match, so chapterTitleShown is set in order 0, 1, 2, 3 and only once per stage.
        if (this.stageIndex == 0 && this.chapterTitleCount == 0) {
            this.chapterTitleShown = true;
            this.chapterTitleCount = 1;
        }
        if (this.stageIndex == 1 && !this.enemiesPresent && this.chapterTitleCount == 1) {
            this.chapterTitleShown = true;
            this.chapterTitleCount = 2;
        }
        if (this.stageIndex == 2 && !this.enemiesPresent && this.chapterTitleCount == 2) {
            this.chapterTitleShown = true;
            this.chapterTitleCount = 3;
        }
        if (this.stageIndex == 3 && !this.enemiesPresent && this.chapterTitleCount == 3) {
            this.chapterTitleShown = true;
            this.chapterTitleCount = 4;
        }
        // Stage 3 script, gated like the other acts: actReady 1, not ended, frame at least 60, not
        // chapterTitleShown and not enemiesPresent. Its phase blocks are checked in ascending order, so a phase that
        // just advanced can start in the same frame.
        if (this.stage == 3 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.chapterTitleShown && !this.enemiesPresent) {
            if (this.act3Phase == 0 && this.levelIndex == 0) {
                inScript = true;
                if (this.eventCase == 0) {
                    // sceneTicks is reset to 0 right before the modulo test, and 0 % 15 is 0,
                    // so on first entry eventCase becomes 1 and the first text step runs in that
                    // same frame.
                    if (this.introImage == null) {
                        this.introImage = loadImage("/other/jieshao");
                        Game.sceneTicks = 0;
                    }
                    if (Game.sceneTicks % 15 == 0) {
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
            // scene 22, which sets endSceneTimer to 50.
            if (this.act3Phase == 1 && this.levelIndex == 2 && !this.inScript) {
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
            // Shows one more text once inScript clears. It neither raises inScript nor resets
            // eventCase, so phase 4 is entered with eventCase still 1.
            if (this.act3Phase == 3 && this.levelIndex == 3 && !this.inScript) {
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
                    if (viewX > -400) {
                        viewX -= 10;
                    } else {
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(9, 6, 9);
                }
                if (this.eventCase == 2 && !paused) {
                    if (viewX < 0) {
                        viewX += 10;
                    } else {
                        viewX = 0;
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
                                actors[i].changeAnimation(Sprite2.DIR_5);
                            }
                        }
                        // When the DIR_5 animation reaches sequence 1, the actor spawns kind 17 at
                        // 24 pixels to its left and turns to walk away with direction 3 and DIR_2.
                        if (actors[i].variantIndex == 2 && actors[i].animator.sequenceIndex == 1) {
                            spawnMovingActor(17, actors[i].posX - 24, actors[i].posY, -8, 0, 1);
                            actors[i].variantIndex = 3;
                            actors[i].direction = 3;
                            actors[i].changeAnimation(Sprite2.DIR_2);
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
        if (this.stage == 2 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.chapterTitleShown && !this.enemiesPresent) {
            if (this.act2Phase == 4 && this.levelIndex == 5 && !this.inScript) {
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
                    if (viewX > -240) {
                        viewX -= 10;
                    } else {
                        this.eventCase++;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(0, 53, 0);
                }
                if (this.eventCase == 2 && !paused) {
                    if (viewX < 0) {
                        viewX += 10;
                    } else {
                        viewX = 0;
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
                        Game.sceneTicks = 0;
                    }
                    if (Game.sceneTicks % 15 == 0) {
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
                        Game.rightPressed = true;
                    } else {
                        rightPressed = false;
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
        if (this.stage == 1 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.chapterTitleShown && !this.enemiesPresent) {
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
            if (this.act1Phase == 2 && this.levelIndex == 1 && !this.inScript) {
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
                    if (viewX > -240) {
                        viewX -= 10;
                    } else {
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(7, 0, 7);
                }
                if (this.eventCase == 2 && !paused) {
                    if (viewX < 0) {
                        viewX += 10;
                    } else {
                        viewX = 0;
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
        if (this.stage == 0 && this.actReady == 1 && !this.ended && this.frame >= 60 && !this.chapterTitleShown && !this.enemiesPresent) {
            if (this.act0Phase == 0) {
                this.act0Phase = 11;
            }
            if (this.levelIndex == 14 && this.act0Phase == 11) {
                inScript = true;
                if (this.eventCase == 0 && !paused) {
                    if (viewX > -240) {
                        viewX -= 10;
                    } else {
                        ++this.eventCase;
                    }
                }
                if (this.eventCase == 1) {
                    loadDialogText(5, 2, 5);
                }
                if (this.eventCase == 2 && !paused) {
                    if (viewX < 0) {
                        viewX += 10;
                    } else {
                        viewX = 0;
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
        Game.sceneTicks = 0;
        switch (scene) {
            case 11:
                inScript = false;
                break;
            // Saves activeBackup, soundOnBackup and exitReasonBackup into active, musicOn and
            // savedEnemyCount, and drops the map and bottom menu levels.
            case 14:
                loadMenuImages();
                this.active = this.activeBackup;
                this.musicOn = this.soundOnBackup;
                this.savedEnemyCount = this.exitReasonBackup;
                this.mapSprite = null;
                this.bottomMenu = null;
                break;
            // Wraps the fixed description text into chatLines at width 180, after resetting textScroll
            // and loading menu images.
            case 15:
                this.textScroll = 0;
                loadMenuImages();
                this.mapSprite = null;
                this.bottomMenu = null;
                this.chatLines = null;
                this.chatLines = TextUtil.wrap("[游戏名称]\n猛将赵子龙\n[内容简介]\n自古英雄出少年，英雄难过美人关！英武潇洒，武力超群，数次成为孤胆英雄，被刘备赞为“一身都是胆”的赵子龙，如今也逃不过“情”这一关！为了这份情，为了心中的她，他决定独自一人勇闯龙潭虎穴，再次向世人诠释“英雄”的概念！\n[操作说明]\n数字键2、8、4、6或上下左右导航键分别为向上、下、左、右移动，5键普通攻击，1、3键技能,#、*键加血回蓝", 180);
                break;
            // Drops the menu image array and the boss frames.
            case 16:
                this.menuImages = null;
                this.logoImages = null;
                break;
            case 17:
                inScript = true;
                break;

            case 18:
                loadMenuImages();
                this.mapSprite = null;
                this.bottomMenu = null;
                break;

            // Sets sound level 5, loads the image only if it is missing, and sets endSceneTimer to 80.
            case 21:
                setMusicTrack(5);
                if (this.gameOverImage == null) {
                    this.gameOverImage = loadImage("/ui/shibai");
                }
                this.endSceneTimer = 80;
                break;
            case 22:
                this.endSceneTimer = 50;
                break;
            // Drops the level and hint data, loads the menu image set, and resets the camera, the
            // cursor row and the last key code.
            case 25:
                this.mapSprite = null;
                this.bottomMenu = null;
                this.hints = null;
                loadTabPanelImages();
                this.statusTab = 0;
                this.bagColumn = 0;
                this.cursorRow = 0;
                this.bagPage = 0;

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
                    for (int choice = 0; choice < GameStrings.storyChoicesNumbered[this.stage].length; choice++) {
                        text = text + GameStrings.storyChoicesNumbered[this.stage][choice];

                        this.messageLines = TextUtil.wrap(text, Game.font.getHeight() * 10);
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
    private void loadTabPanelImages() {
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
        this.menuIconsImage = null;
        this.menuImage = null;
    }

    /*
     * Drives a canvas game as a state machine keyed by gamePhase. setScreen changes the phase, forces
     * an immediate repaint, then frees or lazily builds what that phase needs. update clears stale
     * overlays and sends control to the handler for the current phase. Key input arrives through
     * static flags, which handlers read and then reset with clearKeyStates. The intro animates a
     * sprite, then pages through dialogText with showText and advanceText; these share subState,
     * eventCase, dialogTopLine and the static sceneTicks before the first stage is entered, while
     * two drawing helpers paint framed screens from cached images.
     */
    /**
     * startCol and startRow are reloaded at every scene end, either from
     * levelStartCols/levelStartRows at levelIndex or from hard-coded pairs.
     */

    /**
     * Column index of the last charTable cell holding 34 found by loadLevel's search; it is passed
     * with startRow to placePlayer.
     */
    private int startCol = 0;
    private int auxValue = 0;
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
     * Holds three slots from loadLoading: slot 0 supplies the corner pieces and slot 1 the centred
     * picture drawn by drawLoadingFrame style 2.
     */
    private Image[] loadingImages = null;
    /**
     * Ten portrait slots keyed by the values drawDialogScene tests, with slot 5 holding the panel
     * frame.
     */
    private Image[] frameImages = null;
    private static final byte BYTE_46 = 46;
    private static final byte BYTE_12 = 12;
    private static final byte BYTE_15 = 15;
    /**
     * The static key flags are shared by every Game instance. Handlers test them and then call
     * clearKeyStates before acting.
     */
    /**
     * The static key flags are read by every scene; by their use here, isEncounter and
     * downPressed2 step a cursor back and forward, leftPressed and rightPressed change tabs or
     * toggles, the two action flags confirm, and rightSoftKeyPressed acts as a back key.
     */

    /**
     * Key flags are static and read by the input handlers below; each handler clears them through
     * clearKeyStates right after acting.
     */
    private static boolean leftSoftKeyPressed = false;
    private static boolean actionPressed = false;
    private static boolean upPressed = false;
    private static boolean keyStarHeld = false;
    /**
     * When set, updateIntro skips straight to the end of the intro on its next call.
     */
    /**
     * Static, so a skip request is seen by every Game instance. runScene honours it for every
     * phase except 11.
     */
    private static boolean changeRequested = false;
    /**
     * Scene 14 lets the up and down keys change musicOn only while this is 1.
     */
    private int currentChapter = 1;
    private Image skillIcon;
    private Image frameImage;
    /**
     * Two intro sprites: slot 0 is animated and slot 1 is only created. Screen 47 creates them
     * when missing, and updateIntro drops both when the intro ends.
     */
    private Sprite[] cloudSprites = new Sprite[2];
    private int hudTimer;
    /**
     * Loaded on first use by drawBrickPanel and cached afterwards.
     */
    private Image brickImage;
    private int presetValue = 114;
    /**
     * Intro lines; updateIntro reads indexes 0 to 5, so the array needs at least six entries.
     */
    private String[] dialogText;
    private int[][] grid;
    private int position;
	
	/**
	 * Entry n becomes 2 when the pickup for weapon n is collected, where n is the effect type
	 * minus 12 (types 12 to 36). This needs at least 25 entries.
	 */
    /**
     * Slots 3 to 24 act as once-only flags for the rare drops. A slot is set to 1 when its item
     * drops, so the item cannot drop again while the slot stays 1. The array therefore needs at
     * least 25 entries.
     */
	/**
	 * Used as one-shot flags at indexes 1 and 2, so it must be allocated with at least three
	 * entries before openChests runs.
	 */
    private int[] weaponDropFlags;
    /**
     * Cleared at every scene ending, normal or skipped.
     */
	/**
	 * Turns true once an active kind-5 actor comes within 80 pixels of the player (squared
	 * distance 6400), or a kind-7 actor comes within about 87.6 pixels (7680). It is only reset
	 * when stage 4 restarts.
	 */
    private boolean bossSighted;
    private int savedValue;
    private int savedCount;
    private int homeCameraY;
    private int pendingValue;
    private boolean enabled;

    /**
     * The first repaint and serviceRepaints run after gamePhase changes, so the screen is drawn
     * once in the new phase before that phase's setup below runs.
     */
    private void setScreen(int screen) {
        this.gamePhase = screen;
        this.repaint();
        this.serviceRepaints();
        sceneTicks = 0;
        this.dialogueIndex = 0;
        // Phases not listed here only get the repaint and counter resets above.
        switch (screen) {
            case 0: {
                this.currentScreen = new MenuScreen(this.midlet, TheMIDlet.display);
                break;
            }
            case 2: {
                this.chatLines = null;
                this.aboutLines = null;
                break;
            }
            // Screens 1, 5, 7, 27 and 46 share one teardown: drop text and the player, zero frame
            // and sprite counts, free level images through releaseLevelImages and call collectGarbage.
            // Screen 1 also puts the camera back at x 0 and y homeCameraY.
            case 1: {
                this.repaint();
                this.serviceRepaints();
                this.chatLines = null;
                viewX = 0;
                this.repaintAndCount();
                viewY = this.homeCameraY;
                this.frame = 0;
                this.dialogueIndex = 0;
                this.spriteCount = 0;
                this.actorCount = 0;
                this.player = null;
                this.releaseLevelImages();
                this.collectGarbage();
                break;
            }
            case 5: {
                this.chatLines = null;
                this.frame = 0;
                this.dialogueIndex = 0;
                this.repaintAndCount();
                this.player = null;
                this.spriteCount = 0;
                this.actorCount = 0;
                this.releaseLevelImages();
                this.collectGarbage();
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 7: {
                this.ended = true;
                this.chatLines = null;
                this.repaintAndCount();
                this.frame = 0;
                this.dialogueIndex = 0;
                this.player = null;
                this.spriteCount = 0;
                this.actorCount = 0;
                this.releaseLevelImages();
                this.collectGarbage();
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 8: {
                this.setScene(11);
                break;
            }
            case 27: {
                this.chatLines = null;
                this.frame = 0;
                this.repaintAndCount();
                this.dialogueIndex = 0;
                this.player = null;
                this.spriteCount = 0;
                this.actorCount = 0;
                this.releaseLevelImages();
                // Only stage 0 adjusts here. Phase 1 starts the camera at x -160 and phase 2 at x
                // -50, and act0Phase steps from 3 to 4 on entry.
                if (this.stage == 0) {
                    if (this.phase == 1) {
                        viewX = -160;
                    }
                    if (this.act0Phase == 3) {
                        this.act0Phase = 4;
                    }
                    if (this.phase == 2) {
                        viewX = -50;
                    }
                }
                this.collectGarbage();
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 9: {
                this.dialogueIndex = 0;
                this.logoImage = null;
                this.skillIcon = null;
                this.frameImage = null;
                this.menuImages = null;
                this.logoImages = null;
                break;
            }
            case 3: {
                // Wrapped to 180 pixels per line. textScroll returns to 0 so the text shows from its
                // start.
                this.chatLines = TextUtil.wrap("[\u6e38\u620f\u540d\u79f0]\n\u731b\u5c06\u8d75\u5b50\u9f99\n[\u5185\u5bb9\u7b80\u4ecb]\n\u81ea\u53e4\u82f1\u96c4\u51fa\u5c11\u5e74\uff0c\u82f1\u96c4\u96be\u8fc7\u7f8e\u4eba\u5173\uff01\u82f1\u6b66\u6f47\u6d12\uff0c\u6b66\u529b\u8d85\u7fa4\uff0c\u6570\u6b21\u6210\u4e3a\u5b64\u80c6\u82f1\u96c4\uff0c\u88ab\u5218\u5907\u8d5e\u4e3a\u201c\u4e00\u8eab\u90fd\u662f\u80c6\u201d\u7684\u8d75\u5b50\u9f99\uff0c\u5982\u4eca\u4e5f\u9003\u4e0d\u8fc7\u201c\u60c5\u201d\u8fd9\u4e00\u5173\uff01\u4e3a\u4e86\u8fd9\u4efd\u60c5\uff0c\u4e3a\u4e86\u5fc3\u4e2d\u7684\u5979\uff0c\u4ed6\u51b3\u5b9a\u72ec\u81ea\u4e00\u4eba\u52c7\u95ef\u9f99\u6f6d\u864e\u7a74\uff0c\u518d\u6b21\u5411\u4e16\u4eba\u8be0\u91ca\u201c\u82f1\u96c4\u201d\u7684\u6982\u5ff5\uff01\n[\u64cd\u4f5c\u8bf4\u660e]\n\u6570\u5b57\u952e2\u30018\u30014\u30016\u6216\u4e0a\u4e0b\u5de6\u53f3\u5bfc\u822a\u952e\u5206\u522b\u4e3a\u5411\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u79fb\u52a8\uff0c5\u952e\u666e\u901a\u653b\u51fb\uff0c1\u30013\u952e\u6280\u80fd,#\u3001*\u952e\u52a0\u8840\u56de\u84dd", 180);
                this.textScroll = 0;
                break;
            }
            case 4: {
                this.aboutLines = TextUtil.wrap("\u516c\u53f8\u4fe1\u606f:\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\n010-00000000\n\u5ba2\u670d\u90ae\u7bb1\nsupport@mail.example\n", 180);
                this.textScroll = 0;
                break;
            }
            case 45: {
                // Snapshot of the settings state. updateSettings copies it back when the screen is
                // cancelled, so that edits are discarded.
                this.activeBackup = active;
                this.soundOnBackup = musicOn;
                this.exitReasonBackup = this.exitReason;
                break;
            }
            case 6: {
                this.subState = 0;
                this.eventCase = 0;
                break;
            }
            case 46: {
                this.chatLines = null;
                this.subState = 0;
                this.frame = 0;
                this.repaintAndCount();
                this.dialogueIndex = 0;
                this.player = null;
                this.spriteCount = 0;
                this.actorCount = 0;
                this.releaseLevelImages();
                this.collectGarbage();
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 120: {
                // Requires menuImages to be allocated; releaseLevelImages and screen 9 set it to null, and
                // this line would then throw.
                this.menuImages[11] = null;
                break;
            }
            case 47: {
                this.hudTimer = 0;
                this.subState = 0;
                this.eventCase = 0;
                this.frame = 0;
                // animSprites must already exist with at least eight slots.
                this.animSprites[0] = null;
                this.animSprites[1] = null;
                this.animSprites[2] = null;
                this.animSprites[3] = null;
                this.animSprites[4] = null;
                this.animSprites[5] = null;
                this.animSprites[6] = null;
                this.animSprites[7] = null;
                // Each intro sprite is built only when missing, so entering screen 47 again reuses
                // sprites that are already loaded.
                if (this.mapSprite == null) {
                    this.mapSprite = new Level(GameStrings.mapSpritePaths[0][2], GameStrings.mapImagePaths[0][2]);
                }
                if (this.cloudSprites[0] == null) {
                    this.cloudSprites[0] = new Sprite(new Level("/spr/role.sprite", "/spr/role.png"));
                    this.cloudSprites[0].setAnimation(4);
                }
                // Returning here keeps an existing cloudSprites[1] and its current action.
                if (this.cloudSprites[1] != null) break;
                this.cloudSprites[1] = new Sprite(new Level("/spr/laotou.sprite", "/spr/laotou.png"));
                this.cloudSprites[1].setAnimation(5);
            }
        }
    }

    /**
     * Frees every image array that a level or menu holds. Only brickImage, logoImage, skillIcon
     * and frameImage survive it.
     */
    private void releaseLevelImages() {
        this.loadingImages = null;
        this.menuImages = null;
        this.logoImages = null;
        this.repaintAndCount();
        this.markerImage = null;
        this.effectImages = null;
        this.iconImages = null;
        this.repaintAndCount();
    }

    private void updateSoundPrompt() {
        // Forwards the two static key flags to the menu as key codes -6 and -7.
        if (leftSoftKeyPressed) {
            this.clearKeyStates();
            this.currentScreen.keyPressed(-6);
        }
        if (rightSoftKeyPressed) {
            this.clearKeyStates();
            this.currentScreen.keyPressed(-7);
        }
        // When the menu stops, its confirmed flag decides the outcome. Confirm sets musicOn
        // with exitReason 0; otherwise musicOn is cleared and exitReason becomes 3. Either way
        // the menu is disposed and screen 1 follows.
        if (!MenuScreen.running) {
            if (MenuScreen.confirmed) {
                leftSoftKeyPressed = false;
                musicOn = true;
                this.exitReason = 0;
            } else {
                rightSoftKeyPressed = false;
                musicOn = false;
                this.exitReason = 3;
            }
            this.currentScreen.dispose();
            this.currentScreen = null;
            this.setScreen(1);
        }
    }

    private void update() {
        // Runs before the dispatch so stale overlay images are gone before the phase handler runs.
        this.clearOverlay();
        switch (this.gamePhase) {
            case 1: {
                this.initMenu();
                break;
            }
            case 3: {
                this.handleScrollInput();
                break;
            }
            case 5: {
                // Screens 5, 6, 7 and 27 do nothing while the static paused flag is set; the other
                // screens still run.
                if (paused) break;
                this.loadScene();
                break;
            }
            case 6: {
                if (paused) break;
                this.runScene();
                break;
            }
            case 0: {
                this.updateSoundPrompt();
                break;
            }
            case 7: {
                if (paused) break;
                this.loadLevel();
                break;
            }
            case 27: {
                if (paused) break;
                this.loadScene();
                break;
            }
            case 2: {
                this.handleMenuInput();
                break;
            }
            case 8: {
                this.updateScreen();
                break;
            }
            case 45: {
                this.updateSettings();
                break;
            }
            case 47: {
                this.updateIntro();
                break;
            }
            case 9: {
                this.handleSoundKeys();
                break;
            }
            case 4: {
                this.handleScrollInput2();
                break;
            }
            case 46: {
                this.loadLoading();
                break;
            }
            case 120: {
                this.handleExitTransition();
            }
        }
    }

    /**
     * Opens a text box only when none is open (subState other than 10). updateIntro therefore can
     * call this on every tick for the same eventCase and the text is wrapped only once.
     */
    private void showText(int count, int index, int coins, String[] lines) {
        this.portraitId = coins;
        if (this.subState != 10) {
            inScript = true;
            this.dialogLines = null;
            this.itemCount = count;
            this.dialogLines = TextUtil.wrap(lines[index], 208);
            this.bonusPoints = 0;
            sceneTicks = 0;
            this.dialogTopLine = 0;
            this.subState = 10;
        }
    }

    private void updateIntro() {
        // Text pages turn only while the box is open and inScript has been cleared, with a 60-tick
        // timeout per page.
        if (this.subState == 10 && !inScript) {
            this.advanceText(60);
        }
        // During eventCase 0 and 1 the sprite cycles through actions 4, 6, 10, 8 and 26. Each step
        // fires on frame 4, except after action 26, which returns to 4 on frame 6.
        if ((this.eventCase == 0 || this.eventCase == 1) && this.cloudSprites[0] != null) {
            if (this.cloudSprites[0].animIndex == 4 && this.cloudSprites[0].sequenceIndex == 4) {
                this.cloudSprites[0].setAnimation(6);
            }
            if (this.cloudSprites[0].animIndex == 6 && this.cloudSprites[0].sequenceIndex == 4) {
                this.cloudSprites[0].setAnimation(10);
            }
            if (this.cloudSprites[0].animIndex == 10 && this.cloudSprites[0].sequenceIndex == 4) {
                this.cloudSprites[0].setAnimation(8);
            }
            if (this.cloudSprites[0].animIndex == 8 && this.cloudSprites[0].sequenceIndex == 4) {
                this.cloudSprites[0].setAnimation(26);
            }
            if (this.cloudSprites[0].animIndex == 26 && this.cloudSprites[0].sequenceIndex == 6) {
                this.cloudSprites[0].setAnimation(4);
            }
            this.cloudSprites[0].nextFrame();
        }
        // Cases 2 to 7 show dialogText entries 0 to 5 in order, alternating count and coins
        // between 4 and 0. advanceText raises eventCase when each text ends.
        if (this.eventCase == 2) {
            this.showText(4, 0, 4, this.dialogText);
        }
        if (this.eventCase == 3) {
            this.showText(0, 1, 0, this.dialogText);
        }
        if (this.eventCase == 4) {
            this.showText(4, 2, 4, this.dialogText);
        }
        if (this.eventCase == 5) {
            this.showText(0, 3, 0, this.dialogText);
        }
        if (this.eventCase == 6) {
            this.showText(4, 4, 4, this.dialogText);
        }
        if (this.eventCase == 7) {
            this.showText(0, 5, 0, this.dialogText);
        }
        // Confirming while in eventCase 1 moves to the first text and sets the sprite to action 0.
        if (this.isConfirmed && this.eventCase == 1) {
            ++this.eventCase;
            this.cloudSprites[0].setAnimation(0);
        }
        // The intro ends on a skip request or after the sixth text. It resets the intro state,
        // picks stage index 0, and then enterStage sets its own stage and switches to screen 7.
        // Weapon state, buffers and the intro sprites are reset afterwards.
        if (key0Pressed || this.eventCase == 8) {
            this.frameImages = null;
            this.eventCase = 0;
            this.charIndex = 0;
            this.isConfirmed = false;
            this.clearKeyStates();
            this.levelIndex = 0;
            this.stageIndex = 0;
            this.stage = GameStrings.stageOrder[0][this.stageIndex];
            this.enterStage();
            this.setMusicTrack(1);
            this.initWeapon();
            this.columnEnds = null;
            this.columnEnds = new int[30];
            this.lineCount = 0;
            this.currentText = "";
            this.mapSprite = null;
            this.cloudSprites[1] = null;
            this.cloudSprites[0] = null;
        }
    }

    /**
     * Sets up the first stage and switches to screen 7. The stage comes from stageOrder[0] at
     * index 4, with fixed starting values 20 and 15 for startCol and startRow.
     */
    private void enterStage() {
        this.bossSighted = false;
        this.inStage = true;
        this.animPaused = false;
        this.eventCase = 0;
        this.levelIndex = 0;
        this.stageIndex = 4;
        this.chapterTitleShown = false;
        this.stage = GameStrings.stageOrder[0][this.stageIndex];
        this.startCol = 20;
        this.startRow = 15;
        this.setScreen(7);
    }

    private void initWeapon() {
        sceneTicks = 0;
        // weaponDropFlags must already be allocated, because its slot 0 is written here.
        this.addEntry(this.loadImage("/ui/weapon0"), 0, 0, 0);
        this.obtainedItemIndex = 2;
        this.weaponDropFlags[0] = 2;
    }

    private void loadLoading() {
        this.repaintAndCount();
        // Three slots are allocated but only 0 and 1 are filled; drawLoadingFrame uses only those
        // two.
        this.loadingImages = new Image[3];
        this.repaintAndCount();
        this.loadingImages[0] = this.loadImage("/menu/xiaojiao");
        this.loadingImages[1] = this.loadImage("/other/loding");
        this.setScreen(47);
    }

    private void updateSettings() {
        // The cancel flag returns to screen 1 and restores the snapshot taken when screen 45
        // opened. The accept flag returns without restoring it, so the edits stay.
        if (rightSoftKeyPressed) {
            this.clearKeyStates();
            this.setScreen(1);
            active = this.activeBackup;
            musicOn = this.soundOnBackup;
            this.exitReason = this.exitReasonBackup;
        }
        if (leftSoftKeyPressed) {
            this.clearKeyStates();
            this.setScreen(1);
        }
        if (rightPressed) {
            this.clearKeyStates();
            // Down sets musicOn and up clears it, but only while currentChapter is 1.
            if (this.currentChapter == 1) {
                musicOn = true;
            }
        }
        if (leftPressed) {
            this.clearKeyStates();
            if (this.currentChapter == 1) {
                musicOn = false;
            }
        }
    }

    /**
     * Only screen 8 with subState 11 releases frameImages; every other state leaves them loaded.
     */
    private void clearOverlay() {
        switch (this.gamePhase) {
            case 8: {
                switch (this.subState) {
                    case 11: {
                        if (this.frameImages == null) break;
                        this.frameImages = null;
                    }
                }
            }
        }
    }

    /**
     * When sceneTicks reaches count, the text box closes through subState 11. Unlike
     * advanceText this does not check player, so player must be non-null.
     */
    private void closeTextAfter(int count) {
        if (sceneTicks == count) {
            this.hintPending = false;
            this.isSaveRequested = false;
            this.player.flagI = false;
            this.subState = 11;
        }
    }

    private void advanceText(int timeout) {
        // A page shows two lines, so the last page is reached once dialogTopLine + 1 >= length -
        // 1. With five lines dialogTopLine goes 0, 2, 4, and at 4 (5 >= 4) the next press or
        // timeout ends the text. With one line the first page is already the last.
        if (this.dialogTopLine + 1 >= this.dialogLines.length - 1) {
            if (actionPressed) {
                this.clearKeyStates();
                sceneTicks = 0;
                this.dialogTopLine = 0;
                ++this.eventCase;
                if (this.hintPending) {
                    this.hintPending = false;
                }
                if (this.isSaveRequested) {
                    this.isSaveRequested = false;
                }
                if (this.player != null) {
                    this.player.flagI = false;
                }
                this.bonusPoints = 0;
                this.subState = 11;
            }
            // The timeout path counts the same ticks as the press path. Any press has already
            // reset sceneTicks, so within one tick only one of them fires unless timeout is 0.
            if (sceneTicks == timeout) {
                sceneTicks = 0;
                this.dialogTopLine = 0;
                ++this.eventCase;
                if (this.hintPending) {
                    this.hintPending = false;
                }
                if (this.player != null) {
                    this.player.flagI = false;
                }
                this.bonusPoints = 0;
                this.subState = 11;
            }
        } else {
            // Turns the page two lines forward on a press, or automatically once sceneTicks
            // reaches timeout.
            if (actionPressed) {
                this.clearKeyStates();
                sceneTicks = 0;
                this.dialogTopLine += 2;
            }
            if (sceneTicks == timeout) {
                sceneTicks = 0;
                this.dialogTopLine += 2;
            }
        }
    }

    // Fills the screen and draws the four rotated corner pieces plus a centred loading picture.
    private void drawLoadingFrame(Graphics graphics, int style, boolean visible) {
        if (visible) {
            if (style == 1) {
                graphics.setColor(100, 65, 189);
                graphics.fillRect(0, 0, 240, 320);
                // Each corner is the same 24x25 region, rotated by the transform argument. The 216
                // and 295 offsets are 240-24 and 320-25, which places the right and lower pieces
                // flush with the edges of the 240x320 screen.
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, Sprite.TRANS_ROT180, 0, 0, 0);
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, Sprite.TRANS_MIRROR_ROT180, 216, 0, 0);
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, Sprite.TRANS_MIRROR, 0, 295, 0);
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, Sprite.TRANS_NONE, 216, 295, 0);
                if (this.menuImages[12] != null) {
                    // Centred horizontally: a picture 100 pixels wide is drawn at x (240-100)/2 =
                    // 70, at a fixed y of 84.
                    graphics.drawImage(this.menuImages[12], (240 - this.menuImages[12].getWidth()) / 2, 84, 0);
                }
            }
            if (style == 2) {
                graphics.setColor(100, 65, 189);
                graphics.fillRect(0, 0, 240, 320);
                // Style 2 matches style 1 but takes its images from loadingImages, which
                // loadLoading fills, so it can draw after releaseLevelImages has freed menuImages.
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, Sprite.TRANS_ROT180, 0, 0, 0);
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, Sprite.TRANS_MIRROR_ROT180, 216, 0, 0);
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, Sprite.TRANS_MIRROR, 0, 295, 0);
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, Sprite.TRANS_NONE, 216, 295, 0);
                if (this.loadingImages[1] != null) {
                    graphics.drawImage(this.loadingImages[1], (240 - this.loadingImages[1].getWidth()) / 2, 84, 0);
                }
            }
        }
    }

    // Draws a filled panel framed by brick corners and edge strips at the given offset.
    private void drawBrickPanel(Graphics graphics, int x, int y) {
        if (this.brickImage == null) {
            this.brickImage = this.loadImage("/menu/zhuantou");
        }
        graphics.setColor(56, 75, 193);
        // The fill covers the inside from offset 9 to 121 across and 9 to 43 down. The 34x31
        // corner pieces at x 0 and 96 and y 0 and 21 cover its edges, giving a panel 130 pixels
        // wide.
        graphics.fillRect(9 + x, 9 + y, 112, 34);
        graphics.drawRegion(this.brickImage, 0, 0, 34, 31, 0, 0 + x, 0 + y, 0);
        graphics.drawRegion(this.brickImage, 0, 0, 34, 31, 2, 96 + x, 0 + y, 0);
        graphics.drawRegion(this.brickImage, 0, 0, 34, 31, 1, 0 + x, 21 + y, 0);
        graphics.drawRegion(this.brickImage, 0, 0, 34, 31, 3, 96 + x, 21 + y, 0);
        // Five 13x3 strips, cut from the brick image at (21, 6), span x 34 to 99 along the bottom
        // at y+43. The five that follow run along the top at y+6.
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 34 + x, 43 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 47 + x, 43 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 60 + x, 43 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 73 + x, 43 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 86 + x, 43 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 34 + x, 6 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 46 + x, 6 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 59 + x, 6 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 72 + x, 6 + y, 0);
        graphics.drawRegion(this.brickImage, 21, 6, 13, 3, 0, 85 + x, 6 + y, 0);
    }

    /*
     * Draws two pieces of decorative UI onto an MIDP Canvas: a tiled frame around a square cell, and a
     * full menu background. drawPieceFrame cuts every part of its frame from uiImages[6], so that
     * array must be filled before it runs. drawMenuBackground loads menuImage lazily and keeps it for
     * later calls. It then layers filled rectangles, a yellow grid and sprite borders. Both methods
     * add their x and y arguments to every coordinate, so a whole layout can be moved by changing one
     * offset. In every drawRegion call, transform 0 is Sprite.TRANS_NONE and anchor 0 acts as
     * TOP|LEFT.
     */
    /**
     * The image fields are shared by the drawing methods below, and each method reads them without a
     * null check.
     */

    /**
     * Builds a frame 40 wide and 42 tall. One 8x8 corner tile is reused four times through
     * drawRegion transforms, and the edges are filled with 4x3 and 3x4 tiles. Only variants 0 and
     * 1 draw; any other value draws nothing.
     */
    private void drawPieceFrame(Graphics graphics, int x, int y, int variant) {
        // Variant 0 takes its corner from source (0,0), its horizontal edge from (4,0) and its
        // vertical edge from (0,4).
        if (variant == 0) {
            // The corners sit at x 0 and 32 and at y 0 and 34. Each is 8 pixels, so the frame
            // spans 0..40 across and 0..42 down. Transform 5 is TRANS_ROT90, 1 is
            // TRANS_MIRROR_ROT180 and 3 is TRANS_ROT180.
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 0, 0 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 5, 32 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 1, 0 + x, 34 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 3, 32 + x, 34 + y, 0);
            // Six 4-pixel tiles at x 8 to 28 fill the gap 8..32 between the top corners exactly.
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 8 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 12 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 16 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 20 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 24 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 28 + x, 0 + y, 0);
            // The bottom edge starts at y 39, so its 3-pixel height ends at 42, flush with the
            // bottom of the lower corners (34 + 8).
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 8 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 12 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 16 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 20 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 24 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 28 + x, 39 + y, 0);
            // The left tiles step by 4 from y 8 to 28 and then jump to 31. That last tile overlaps
            // the one before it so the column reaches 35 and meets the lower corner at 34 with no
            // gap.
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 8 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 12 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 16 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 20 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 24 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 28 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 31 + y, 0);
            // x 37 plus the 3-pixel width ends at 40, the outer right edge. The column starts at y
            // 7, one pixel above the corner's bottom, and its last tile at 30 reaches 34.
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 7 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 11 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 15 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 19 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 23 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 27 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 30 + y, 0);
        }
        // Same geometry as variant 0, but every source rectangle is shifted 8 pixels right, so
        // only the artwork changes.
        if (variant == 1) {
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 0, 0 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 5, 32 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 1, 0 + x, 34 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 3, 32 + x, 34 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 8 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 12 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 16 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 20 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 24 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 28 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 8 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 12 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 16 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 20 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 24 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 28 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 8 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 12 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 16 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 20 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 24 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 28 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 31 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 7 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 11 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 15 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 19 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 23 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 27 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 30 + y, 0);
        }
    }

    /**
     * Draws a 193 by 245 layout at (x, y). Solid boxes come first, then the grid and panels on top
     * of them, and the sprite borders last so they overlap the box edges.
     */
    private void drawMenuBackground(Graphics graphics, int x, int y) {
        // Cache menu image for drawing
        if (menuImage == null) {
            // If this returns null, the check above runs again on the next call, so the load is
            // retried each frame until it succeeds.
            menuImage = loadImage("/menu/zhuantou");
        }

        // Main background - blue border box (175x227 starting at 9,9)
        graphics.setColor(45, 144, 255);
        graphics.fillRect(9 + x, 9 + y, 175, 227);

        // Middle dark border (173x225 starting at 10,10)
        graphics.setColor(56, 75, 193);
        // Inset by one pixel on every side (175 - 2 = 173), which leaves a 1-pixel rim of the
        // lighter blue showing.
        graphics.fillRect(10 + x, 10 + y, 173, 225);

        // Yellow frame and grid lines
        graphics.setColor(253, 250, 88);
        // The top and bottom lines sit at y 13 and 169.
        graphics.fillRect(13 + x, 13 + y, 167, 1);
        graphics.fillRect(13 + x, 169 + y, 167, 1);
        // The vertical lines at 13, 52, 91, 130 and 169 are 39 apart, which makes four columns
        // each 38 pixels wide inside the lines.
        graphics.fillRect(13 + x, 14 + y, 1, 155);
        graphics.fillRect(52 + x, 14 + y, 1, 155);
        graphics.fillRect(91 + x, 14 + y, 1, 155);
        graphics.fillRect(130 + x, 14 + y, 1, 155);
        graphics.fillRect(169 + x, 14 + y, 1, 155);
        // Closes the right side of the narrow strip filled at x 170..178, just beside the grid.
        graphics.fillRect(179 + x, 14 + y, 1, 155);
        // Together with y 13 and 169 these give four rows of 38 pixels, forming a 4x4 grid. They
        // are 155 wide, so they stop at x 169 and do not cross the strip.
        graphics.fillRect(14 + x, 52 + y, 155, 1);
        graphics.fillRect(14 + x, 91 + y, 155, 1);
        graphics.fillRect(14 + x, 130 + y, 155, 1);

        // Framed panel below the grid (164x58 starting at 14, 174)
        graphics.setColor(45, 144, 255);
        // Three fills, each inset by one pixel (164, 162, 160), leave a single-pixel cyan ring
        // between two blue areas.
        graphics.fillRect(14 + x, 174 + y, 164, 58);
        graphics.setColor(45, 248, 255);
        graphics.fillRect(15 + x, 175 + y, 162, 56);
        graphics.setColor(45, 144, 255);
        graphics.fillRect(16 + x, 176 + y, 160, 54);

        // Strip right of the grid (9x155 starting at 170, 14)
        graphics.fillRect(170 + x, 14 + y, 9, 155);

        // Corner sprites
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 0, 0 + x, 0 + y, 0);
        // Transform 2 is TRANS_MIRROR. Placing the 34-wide sprite at x 159 ends it at 193, which
        // matches the layout width.
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 2, 159 + x, 0 + y, 0);
        // Transform 6 is TRANS_ROT270, which swaps the size to 31x34. Starting it at y 211 ends it
        // at 245, the same bottom as the next corner (214 + 31).
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 6, 0 + x, 211 + y, 0);
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 3, 159 + x, 214 + y, 0);

        // Edge decorations top (13x3 segments)
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 34 + x, 6 + y, 0);
        // The steps are 13 until x 125 and then shrink to 12 and 11. The last segment ends at 161,
        // tucked under the right corner that starts at 159.
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 47 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 60 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 73 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 86 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 99 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 112 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 125 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 137 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 148 + x, 6 + y, 0);

        // Edge decorations bottom
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 31 + x, 236 + y, 0);
        // The steps are 11 or 12, smaller than the 13-pixel width, so segments overlap. The row
        // ends at 159, where the bottom-right corner begins.
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 42 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 54 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 66 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 78 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 90 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 101 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 112 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 123 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 134 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 146 + x, 236 + y, 0);

        // Left side vertical decorations (3x10 segments)
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 31 + y, 0);
        // The 10-pixel segments advance by 9 or 10, so neighbours overlap and never leave a gap.
        // The column runs from y 31 to 216, under the bottom-left corner that starts at 211.
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 41 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 50 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 59 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 69 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 78 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 88 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 98 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 108 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 117 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 127 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 136 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 146 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 155 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 164 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 173 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 182 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 190 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 199 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 206 + y, 0);

        // Right side vertical decorations (3x10 segments)
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 30 + y, 0);
        // x 184 is the right edge of the outer blue box (9 + 175), so this column sits just
        // outside it, mirroring the left column at x 6.
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 39 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 47 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 56 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 65 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 74 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 83 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 92 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 102 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 111 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 120 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 129 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 138 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 147 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 156 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 165 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 173 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 182 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 190 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 198 + y, 0);
        // This last segment covers y 206..216 and overlaps the bottom-right corner that starts at
        // 214, which closes the right border.
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 206 + y, 0);
    }

    /*
     * Draws a 240x320 tabbed menu screen and manages the inventory and equipment data that the screen
     * shows. paintTabPanel draws the shared frame and tab headers, then hands off to one tab's drawing
     * path: the stats page, the equipment page (drawEquipped and drawEntryList), the item grid
     * (drawItems) or the quest text (drawQuestProgress). slotTable holds the item grid. The enemies list,
     * ownedWeapons, levelStars and equippedWeapons together hold the equipment list and the equipped items.
     * addEntry, discardItem, equipItem, addItem and clearItemSlot change that state, and the drawing
     * methods read it back on the next paint.
     */
    /**
     * Each row is one grid item: [0] occupied flag, [1] index into effectImages, [2] column, [3]
     * row, [4] a bag-position key that addItem keeps unique, [5] a stage id; rows are drawn only
     * while [5] is 0.
     */
   /**
    * Saved and restored whole, 27 rows of 6 ints, so its shape must be the same when saving and
    * loading.
    */
    private int[][] slotTable = new int[27][6]; // 物品栏
    /**
     * In scene 25 this marks that focus is inside the list of tab 1 or 2 rather than on the tab
     * bar, so the up and down keys move the list cursor instead of the tab.
     */
    private boolean attackMode;
    /**
     * Set to 1 or 0 by the down and up keys while itemSelected is set in scene 25.
     */
    private int clickCount;
    /**
     * While set, scene 25 ignores the previous and next keys, and the back key clears it (with
     * itemAction) instead of leaving the screen.
     */
    private boolean actionBlocked;
    /**
     * Each row is [0] equipped flag and [1] item id, and the id indexes itemTable for drawing;
     * equipItem picks the row from the item's type.
     */
    /**
     * Six equip slots, each {flag, itemTable row}; only slots whose flag is 1 add to the static
     * bonus totals.
     */
    /**
     * Six pairs, rebuilt as a fresh array by resetGame.
     */
    private int[][] equippedWeapons = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    static int equipDefenseBonus = 0;
    private int introOffsetY;
    private int[][] levelStars;
    private int baseX;
    private int baseY;
    /**
     * Entry cursor of tab 3 in scene 25, held in 0..6 by the previous and next keys and reset to 0
     * on every tab change.
     */
    private int helpScroll;
    private int hasNewItem;
	/**
	 * Number of reserve items from pickup type 10 still held. While poundPressed is set, each
	 * one adds 800 to player.currentHp, and slot 30 is cleared when it reaches 0.
	 */

	private int hpPotionCount=0;
	/**
	 * Number of reserve items from pickup type 11 still held. While isDead is set, one is used
	 * per frame, adding 60 to player.currentMp, and slot 31 is cleared when the last is gone.
	 */

	private int mpPotionCount=0;

    /**
     * Repaints the whole screen, frees the images of the other tabs, lazy-loads the ones the
     * chosen tab needs, and so keeps only one tab's art in memory. cellColumn and cellRow are the
     * cursor's column and row in the item grid, and side selects which half of the grid is
     * scrolled into view.
     */
    private void paintTabPanel(Graphics g, int tab, int cellColumn, int cellRow, int side) {
        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 240, 320);
        g.drawRegion(this.uiImages[4], 0, 0, 24, 25, Sprite.TRANS_MIRROR, 0, 295, 0);
        g.drawRegion(this.uiImages[4], 0, 0, 24, 25, Sprite.TRANS_NONE, 216, 295, 0);
        g.drawRegion(this.uiImages[9], 0, 0, 121, 27, 0, 0, 0, 0);
        g.drawRegion(this.uiImages[9], 0, 0, 121, 27, 2, 120, 0, 0);
        // Draws the four tab labels unselected from row 0 of the strip; each case then redraws its
        // own label from row 13 so that the current tab stands out.
        g.drawRegion(this.uiImages[10], 0, 0, 25, 13, 0, 78, 8, 0);
        g.drawRegion(this.uiImages[10], 25, 0, 25, 13, 0, 22, 8, 0);
        g.drawRegion(this.uiImages[10], 50, 0, 25, 13, 0, 138, 8, 0);
        g.drawRegion(this.uiImages[10], 75, 0, 25, 13, 0, 192, 8, 0);
        tabSwitch: switch (tab) {
            case 0:
                if (this.uiImages[3] == null) {
                    this.uiImages[3] = loadImage("/menu/tubiao");
                }
                if (this.uiImages[13] == null) {
                    this.uiImages[13] = loadImage("/other/zhu0");
                }
                this.uiImages[11] = null;
                this.uiImages[12] = null;
                this.uiImages[8] = null;
                this.uiImages[6] = null;
                this.uiImages[15] = null;
                g.drawRegion(this.uiImages[10], 25, 13, 25, 13, 0, 22, 8, 0);
                g.drawRegion(this.uiImages[13], 9, 0, 88, 79, 0, 14, 43, 0);
                g.drawRegion(this.uiImages[7], 0, 0, 46, 15, 0, 118, 73, 0);
                g.drawRegion(this.uiImages[7], 0, 15, 46, 15, 0, 118, 103, 0);
                g.drawRegion(this.uiImages[7], 0, 30, 46, 15, 0, 35, 137, 0);
                g.drawRegion(this.uiImages[7], 0, 45, 46, 15, 0, 35, 167, 0);
                g.drawRegion(this.uiImages[7], 0, 60, 46, 15, 0, 35, 197, 0);
                g.drawRegion(this.uiImages[7], 0, 75, 46, 15, 0, 35, 227, 0);
                g.drawRegion(this.uiImages[3], 0, 4, 9, 9, 0, 104, 77, 0);
                g.drawRegion(this.uiImages[3], 9, 4, 9, 9, 0, 104, 107, 0);
                g.drawRegion(this.uiImages[3], 18, 4, 9, 9, 0, 15, 139, 0);
                g.drawRegion(this.uiImages[3], 27, 0, 13, 13, 0, 15, 169, 0);
                g.drawRegion(this.uiImages[3], 40, 0, 13, 13, 0, 15, 199, 0);
                g.drawRegion(this.uiImages[3], 53, 0, 13, 13, 0, 15, 229, 0);
                g.setColor(255, 255, 255);
                // The values are drawn at y 76 to 231, beside the icons drawn at y 77 to 229
                // above.
                drawStats(g);
                break;
            case 1:
                if (this.uiImages[15] == null) {
                    this.uiImages[15] = loadImage("/menu/zhuangbeik");
                }
                this.uiImages[13] = null;
                this.uiImages[11] = null;
                this.uiImages[3] = null;
                if (this.uiImages[12] == null) {
                    this.uiImages[12] = loadImage("/other/zhu0");
                }
                if (this.uiImages[8] == null) {
                    this.uiImages[8] = loadImage("/menu/jiantou");
                }
                if (this.uiImages[6] == null) {
                    this.uiImages[6] = loadImage("/menu/kuang");
                }
                g.drawRegion(this.uiImages[10], 0, 13, 25, 13, 0, 78, 8, 0);
                g.drawImage(this.uiImages[12], (240 - this.uiImages[12].getWidth()) / 2, (320 - this.uiImages[12].getHeight()) / 2 - 60, 0);
                int row = 0;
                // Draws three frame rows on both sides, 50 px apart, then the row of five slots at
                // y 243, and then leaves the switch through the label; the loop never runs a
                // fourth time.
                while (true) {
                    if (row < 3) {
                        drawPieceFrame(g, 16, 76 + (row * 50) + this.introOffsetY, 0);
                        drawPieceFrame(g, 186, 76 + (row * 50) + this.introOffsetY, 0);
                        row++;
                    } else {
                        for (int column = 0; column < 5; column++) {
                            drawPieceFrame(g, 20 + (column * 40), 243 + this.introOffsetY, 0);
                        }
                        if (this.attackMode) {
                            drawPieceFrame(g, 20, 243 + this.introOffsetY, 1);
                        }
                        drawEquipped(g);
                        g.drawRegion(this.uiImages[8], 0, 0, 19, 11, 0, 1, 258 + this.introOffsetY, 0);
                        g.drawRegion(this.uiImages[8], 0, 0, 19, 11, 2, 220, 258 + this.introOffsetY, 0);
                        break tabSwitch;
                    }
                }
            case 2:
                this.uiImages[12] = null;
                this.uiImages[13] = null;
                if (this.uiImages[15] == null) {
                    this.uiImages[15] = loadImage("/menu/zhuangbeik");
                }
                this.uiImages[3] = null;
                if (this.uiImages[11] == null) {
                    this.uiImages[11] = loadImage("/menu/daojul");
                }
                g.drawRegion(this.uiImages[10], 50, 13, 25, 13, 0, 138, 8, 0);
                drawMenuBackground(g, 23, 62);
                if (side == 0) {
                    g.drawImage(this.uiImages[11], 194, 79, 0);
                }
                if (side == 1) {
                    g.drawImage(this.uiImages[11], 194, 203, 0);
                }
                if (this.attackMode) {
                    g.setColor(45, 144, 255);
                    // Two filled rectangles mark the cursor cell; cells are 39 px apart, so column
                    // 2, row 1 starts at (115, 115).
                    g.fillRect(37 + (cellColumn * 39), 76 + (cellRow * 39), 38, 38);
                    g.fillRect(38 + (cellColumn * 39), 77 + (cellRow * 39), 36, 36);
                }
                // Clips to the grid area so that items shifted up by side * 156 do not spill over
                // the frame.
                g.setClip(30, 69, 173, 163);
                drawItems(g, side);
                g.setClip(0, 0, 240, 320);
                if (this.attackMode) {
                    for (int i = 0; i < this.slotTable.length; i++) {
                        // Uses the same position formula as drawItems to find the item whose image
                        // overlaps the cursor cell, and prints that item's two name lines.
                        if (this.slotTable[i][0] == 1 && this.slotTable[i][5] == 0 && overlaps(37 + (cellColumn * 39), 76 + (cellRow * 39), 38, 38, 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39), 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156), this.effectImages[this.slotTable[i][1]].getWidth(), this.effectImages[this.slotTable[i][1]].getHeight())) {
                            g.setColor(255, 255, 255);
                            g.drawString(GameStrings.itemAndBuffNames[0][this.slotTable[i][1]], (240 - font.stringWidth(GameStrings.itemAndBuffNames[0][this.slotTable[i][1]])) / 2, 247, 0);
                            g.drawString(GameStrings.itemAndBuffNames[1][this.slotTable[i][1]], (240 - font.stringWidth(GameStrings.itemAndBuffNames[1][this.slotTable[i][1]])) / 2, 267, 0);
                        }
                    }
                    break;
                }
                break;
            case 3:
                this.uiImages[11] = null;
                if (this.uiImages[3] == null) {
                    this.uiImages[3] = loadImage("/menu/tubiao");
                }
                g.drawRegion(this.uiImages[10], 75, 13, 25, 13, 0, 192, 8, 0);
                drawQuestProgress(g, 50, 50);
                break;
        }
    }

    /**
     * Tests whether two rectangles overlap by comparing the distance between their x and y values
     * with the average of their widths and heights. For example, (37,76,38,38) against
     * (40,80,30,30) gives 3 < 34 and 4 < 34, so the result is true. Integer division rounds the
     * averages down.
     */
    private boolean overlaps(int r1x, int r1y, int r1w, int r1h, int r2x, int r2y, int r2w, int r2h) {
        boolean overlapping = false;
        if (Math.abs(r1x - r2x) < (r1w + r2w) / 2 && Math.abs(r1y - r2y) < (r1h + r2h) / 2) {
            overlapping = true;
        }
        return overlapping;
    }

    /**
     * Centers each visible item image in its 38x38 cell at 37 + col*39 and 76 + row*39. For
     * example, an image 24 wide in column 2 gets x = 37 + 7 + 78 = 122. When side is 1 the grid
     * moves up 156 px, which is exactly four rows.
     */
    private void drawItems(Graphics g, int side) {
        int digitShiftX = 8;
        int labelOffsetY = 15;
        for (int i = 0; i < this.slotTable.length; i++) {
            if (this.slotTable[i][0] == 1 && this.slotTable[i][5] == 0) {
                g.drawImage(this.effectImages[this.slotTable[i][1]], 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39), 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156), 0);
                // Items with bag keys 30, 31 and 57 get a count label from hpPotionCount, mpPotionCount or
                // questTable[2][5]. A count below 10 is moved right by digitShiftX so that a
                // single digit sits where the last of two digits would; key 58 always shows "*1",
                // 1 px higher.
                if (this.slotTable[i][4] == 30) {
                    TextUtil.drawImageText(g, this.uiImages[14], "*" + this.hpPotionCount, this.hpPotionCount >= 10 ? 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) : 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + digitShiftX, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + labelOffsetY);
                }
                if (this.slotTable[i][4] == 31) {
                    TextUtil.drawImageText(g, this.uiImages[14], "*" + this.mpPotionCount, this.mpPotionCount >= 10 ? 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) : 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + digitShiftX, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + labelOffsetY);
                }
                if (this.slotTable[i][4] == 57) {
                    TextUtil.drawImageText(g, this.uiImages[14], "*" + this.questTable[2][5], this.questTable[2][5] >= 10 ? 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) : 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + digitShiftX, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + labelOffsetY);
                }
                if (this.slotTable[i][4] == 58) {
                    TextUtil.drawImageText(g, this.uiImages[14], "*1", 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + digitShiftX, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + labelOffsetY + (-1));
                }
            }
        }
        drawSlotButton(g, 55, 178, 0, this.itemSelected);
    }

    /**
     * Draws nothing unless focus is true. The two buttons sit 29 and 76 px right of x, and
     * itemAction chooses which one is drawn in its highlighted source row 0 instead of row 14.
     * Type 1 differs from type 0 only in taking its left button from x 59 of the image.
     */
    private void drawSlotButton(Graphics g, int x, int y, int type, boolean focus) {
        if (focus) {
            drawBrickPanel(g, x, y);
            if (type == 0) {
                g.drawRegion(this.uiImages[15], 0, 14, 29, 14, 0, x + 29, y + 19, 0);
                g.drawRegion(this.uiImages[15], 29, 14, 30, 14, 0, x + 76, y + 19, 0);
                if (this.itemAction == 0) {
                    g.drawRegion(this.uiImages[15], 0, 0, 29, 14, 0, x + 29, y + 19, 0);
                } else {
                    g.drawRegion(this.uiImages[15], 29, 0, 30, 14, 0, x + 76, y + 19, 0);
                }
            }
            if (type == 1) {
                g.drawRegion(this.uiImages[15], 59, 14, 30, 14, 0, x + 29, y + 19, 0);
                g.drawRegion(this.uiImages[15], 29, 14, 30, 14, 0, x + 76, y + 19, 0);
                if (this.itemAction == 0) {
                    g.drawRegion(this.uiImages[15], 59, 0, 29, 14, 0, x + 29, y + 19, 0);
                } else {
                    g.drawRegion(this.uiImages[15], 29, 0, 30, 14, 0, x + 76, y + 19, 0);
                }
            }
        }
    }

    /**
     * Draws six player values as bitmap text at fixed positions; some have equipHpBonus,
     * equipDefenseBonus or equipMpBonus added, and the last one shows a range from attackStat - 5 to
     * attackStat.
     */
    private void drawStats(Graphics g) {
        TextUtil.drawImageText(g, this.uiImages[1], player.charLevel + "", 155, 76);
        TextUtil.drawImageText(g, this.uiImages[1], player.expPoints + "/" + player.expToLevel, 155, 106);
        TextUtil.drawImageText(g, this.uiImages[1], player.currentHp + "/" + (player.maxHp + equipHpBonus), 87, 139);
        TextUtil.drawImageText(g, this.uiImages[1], (player.defenseBase + equipDefenseBonus) + "", 87, 169);
        TextUtil.drawImageText(g, this.uiImages[1], player.currentMp + "/" + (100 + equipMpBonus), 87, 199);
        TextUtil.drawImageText(g, this.uiImages[1], (player.attackStat - 5) + "-" + player.attackStat, 72, 231);
    }

    /**
     * For each filled equippedWeapons row, centers effectImages[id + 2] in a 34x36 box whose corner is
     * itemTable[id][5] and [6]. Item ids are therefore offset by 2 in effectImages, as in
     * drawEntryList's hint index.
     */
    private void drawEquipped(Graphics g) {
        for (int i = 0; i < this.equippedWeapons.length; i++) {
            if (this.equippedWeapons[i][0] == 1) {
                g.drawImage(this.effectImages[this.equippedWeapons[i][1] + 2], (34 - this.effectImages[this.equippedWeapons[i][1] + 2].getWidth()) / 2 + this.itemTable[this.equippedWeapons[i][1]][5], (36 - this.effectImages[this.equippedWeapons[i][1] + 2].getHeight()) / 2 + this.itemTable[this.equippedWeapons[i][1]][6] + this.introOffsetY, 0);
            }
        }
        if (this.hasNewItem == 1) {
            g.drawImage(this.effectImages[28], 194, 146, 0);
        }
        drawEntryList(g);
        drawSlotButton(g, 55, 178, 1, this.itemSelected);
    }

    /**
     * Centers each line on the 240 px screen with (240 - width) / 2, using the same two text rows
     * at y 247 and 267 as the item grid tab.
     */
    private void drawCenteredHint(Graphics g, int nameIndex) {
        g.setColor(255, 255, 255);
        g.drawString(GameStrings.itemAndBuffNames[0][nameIndex], (240 - font.stringWidth(GameStrings.itemAndBuffNames[0][nameIndex])) / 2, 247, 0);
        g.drawString(GameStrings.itemAndBuffNames[1][nameIndex], (240 - font.stringWidth(GameStrings.itemAndBuffNames[1][nameIndex])) / 2, 267, 0);
    }

    /**
     * Shows up to five entries from itemIndex onward, 40 px apart, each centered in a 40 px
     * column from x 20. The first two checks fix the cursor: a cursor on an empty entry becomes
     * -1, and -1 becomes 0 if the list has any entry. A removal can therefore never leave the list
     * drawn from a null.
     */
    private void drawEntryList(Graphics g) {
        if (this.itemIndex != -1 && this.itemSlots[this.itemIndex] == null) {
            this.itemIndex = -1;
        }
        if (this.itemIndex == -1 && this.itemSlots[0] != null) {
            this.itemIndex = 0;
        }
        if (this.attackMode && this.itemIndex != -1 && this.itemSlots[this.itemIndex] != null) {
            drawCenteredHint(g, this.itemSlots[this.itemIndex].type + 2);
        }
        if (this.itemIndex != -1) {
            this.itemSlots[this.itemIndex].x = 20 + ((40 - this.itemSlots[this.itemIndex].frameRects[0][2]) / 2) + 0;
            this.itemSlots[this.itemIndex].paint(g);
            if (this.itemIndex < this.itemSlots.length - 1 && this.itemSlots[this.itemIndex + 1] != null) {
                this.itemSlots[this.itemIndex + 1].x = 20 + ((40 - this.itemSlots[this.itemIndex + 1].frameRects[0][2]) / 2) + 40;
                this.itemSlots[this.itemIndex + 1].paint(g);
            }
            if (this.itemIndex < this.itemSlots.length - 2 && this.itemSlots[this.itemIndex + 2] != null) {
                this.itemSlots[this.itemIndex + 2].x = 20 + ((40 - this.itemSlots[this.itemIndex + 2].frameRects[0][2]) / 2) + 80;
                this.itemSlots[this.itemIndex + 2].paint(g);
            }
            if (this.itemIndex < this.itemSlots.length - 3 && this.itemSlots[this.itemIndex + 3] != null) {
                this.itemSlots[this.itemIndex + 3].x = 20 + ((40 - this.itemSlots[this.itemIndex + 3].frameRects[0][2]) / 2) + 120;
                this.itemSlots[this.itemIndex + 3].paint(g);
            }
            if (this.itemIndex < this.itemSlots.length - 4 && this.itemSlots[this.itemIndex + 4] != null) {
                this.itemSlots[this.itemIndex + 4].x = 20 + ((40 - this.itemSlots[this.itemIndex + 4].frameRects[0][2]) / 2) + 160;
                this.itemSlots[this.itemIndex + 4].paint(g);
            }
        }
    }

    /**
     * Puts the entry in the first null position of enemies. If the list is full the loop ends
     * without changing anything, including ownedWeapons. The y position puts the image in a 36 px band
     * whose top is at 206; a 20 px tall image lands at 214.
     */
    private void addEntry(Image image, int slot, int type, int subType) {
        int i = 0;
        while (true) {
            if (i < this.itemSlots.length) {
                if (this.itemSlots[i] != null) {
                    i++;
                } else {
                    this.ownedWeapons[slot][0] = type;
                    this.ownedWeapons[slot][1] = subType;
                    try {
                        this.itemSlots[i] = new SlicedImage(image, 1);
                        this.itemSlots[i].type = slot;
                        this.itemSlots[i].frameRects[0][0] = 0;
                        this.itemSlots[i].frameRects[0][1] = 0;
                        this.itemSlots[i].frameRects[0][2] = image.getWidth();
                        this.itemSlots[i].frameRects[0][3] = image.getHeight();
                        this.itemSlots[i].kind = subType;
                        this.itemSlots[i].y = 246 + ((36 - this.itemSlots[i].frameRects[0][3]) / 2) + 0 + (-40);
                        // levelStars status 1 marks an entry in the list; removeEntry sets 4 and
                        // equipItem sets 2.
                        this.levelStars[i][0] = slot;
                        this.levelStars[i][1] = subType;
                        this.levelStars[i][2] = 1;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Finds the entry for the slot and moves each later entry one place left until the first null,
     * so the list stays contiguous. Setting itemIndex to -1 makes drawEntryList pick the first
     * entry again on the next paint.
     */
    private void discardItem(int slot, int type) {
        int index = 0;
        for (int i = 0; i < this.itemSlots.length && this.itemSlots[i] != null; i++) {
            if (this.itemSlots[i].type == slot) {
                index = i;
                break;
            }
        }
        for (int j = index + 1; j < this.itemSlots.length; j++) {
            if (this.itemSlots[j] == null) {
                this.itemSlots[j - 1] = null;
                break;
            }
            this.itemSlots[j - 1] = this.itemSlots[j];
        }
        this.ownedWeapons[slot][0] = -1;
        this.levelStars[slot][2] = 4;
        this.itemIndex = -1;
    }

    /**
     * Takes the entry for slot out of the list in the same way as discardItem, marks it with
     * status 2, and then records itemTable[slot][8] in the equippedWeapons row chosen by the item type
     * in itemTable[slot][7].
     */
    private void equipItem(int slot, int type) {
        int index = 0;
        for (int i = 0; i < this.itemSlots.length && this.itemSlots[i] != null; i++) {
            if (this.itemSlots[i].type == slot) {
                index = i;
                break;
            }
        }
        for (int j = index + 1; j < this.itemSlots.length; j++) {
            if (this.itemSlots[j] == null) {
                this.itemSlots[j - 1] = null;
                break;
            }
            this.itemSlots[j - 1] = this.itemSlots[j];
        }
        this.ownedWeapons[slot][0] = -1;
        this.levelStars[slot][2] = 2;
        this.itemIndex = -1;
        // Use the free slot for the item's type, or put the item already there back into the list
        if (this.equippedWeapons[0][0] == 0 && this.itemTable[slot][7] == 1) {
            this.equippedWeapons[0][0] = 1;
            this.equippedWeapons[0][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[1][0] == 0 && this.itemTable[slot][7] == 0) {
            this.equippedWeapons[1][0] = 1;
            this.equippedWeapons[1][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[2][0] == 0 && this.itemTable[slot][7] == 3) {
            this.equippedWeapons[2][0] = 1;
            this.equippedWeapons[2][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[3][0] == 0 && this.itemTable[slot][7] == 2) {
            this.equippedWeapons[3][0] = 1;
            this.equippedWeapons[3][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[4][0] == 0 && this.itemTable[slot][7] == 4) {
            this.equippedWeapons[4][0] = 1;
            this.equippedWeapons[4][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[1][0] == 1 && this.itemTable[slot][7] == 0) {
            this.equippedWeapons[1][0] = 0;
            // The previously equipped item of this type goes back into the list with its image
            // loaded by id before the new id replaces it, so the swap keeps both items.
            addEntry(loadImage("/ui/weapon" + this.equippedWeapons[1][1]), this.equippedWeapons[1][1], this.equippedWeapons[1][1], this.itemTable[this.equippedWeapons[1][1]][7]);
            this.equippedWeapons[1][0] = 1;
            this.equippedWeapons[1][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[0][0] == 1 && this.itemTable[slot][7] == 1) {
            this.equippedWeapons[0][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.equippedWeapons[0][1]), this.equippedWeapons[0][1], this.equippedWeapons[0][1], this.itemTable[this.equippedWeapons[0][1]][7]);
            this.equippedWeapons[0][0] = 1;
            this.equippedWeapons[0][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[3][0] == 1 && this.itemTable[slot][7] == 2) {
            this.equippedWeapons[3][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.equippedWeapons[3][1]), this.equippedWeapons[3][1], this.equippedWeapons[3][1], this.itemTable[this.equippedWeapons[3][1]][7]);
            this.equippedWeapons[3][0] = 1;
            this.equippedWeapons[3][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[2][0] == 1 && this.itemTable[slot][7] == 3) {
            this.equippedWeapons[2][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.equippedWeapons[2][1]), this.equippedWeapons[2][1], this.equippedWeapons[2][1], this.itemTable[this.equippedWeapons[2][1]][7]);
            this.equippedWeapons[2][0] = 1;
            this.equippedWeapons[2][1] = this.itemTable[slot][8];
        } else if (this.equippedWeapons[4][0] == 1 && this.itemTable[slot][7] == 4) {
            this.equippedWeapons[4][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.equippedWeapons[4][1]), this.equippedWeapons[4][1], this.equippedWeapons[4][1], this.itemTable[this.equippedWeapons[4][1]][7]);
            this.equippedWeapons[4][0] = 1;
            this.equippedWeapons[4][1] = this.itemTable[slot][8];
        }
    }

    /**
     * Empties only the first row whose bag key matches; if no row matches, nothing changes.
     */
    private void clearItemSlot(int targetSlot) {
        for (int i = 0; i < this.slotTable.length; i++) {
            if (this.slotTable[i][4] == targetSlot) {
                this.slotTable[i][0] = 0;
                this.slotTable[i][1] = 0;
                this.slotTable[i][2] = 0;
                this.slotTable[i][3] = 0;
                this.slotTable[i][4] = 0;
                this.slotTable[i][5] = 0;
                return;
            }
        }
    }

    /**
     * Stops at once if any row already has this bag key, so the same key never appears twice.
     * Otherwise it fills the first row that is both unoccupied and in column 0. Keys 30 and 31 get
     * fixed image and grid positions, (0,0) and column 1 of row 0. Every other key is placed at
     * baseX, baseY. A full table leaves everything unchanged.
     */
    private void addItem(int imageIndex, int bagPosition, int stageId) {
        for (int row = 0; row < this.slotTable.length; row++) {
            if (this.slotTable[row][4] == bagPosition) {
                return;
            }
        }
        int i = 0;
        while (true) {
            if (i >= this.slotTable.length) {
                break;
            } else if (this.slotTable[i][4] == bagPosition) {
                break;
            } else {
                if (this.slotTable[i][0] == 0 && this.slotTable[i][2] == 0) {
                    if (bagPosition == 30) {
                        this.slotTable[i][0] = 1;
                        this.slotTable[i][1] = 0;
                        this.slotTable[i][2] = 0;
                        this.slotTable[i][3] = 0;
                        this.slotTable[i][4] = bagPosition;
                        this.slotTable[i][5] = stageId;
                        return;
                    } else if (bagPosition == 31) {
                        this.slotTable[i][0] = 1;
                        this.slotTable[i][1] = 1;
                        this.slotTable[i][2] = 1;
                        this.slotTable[i][3] = 0;
                        this.slotTable[i][4] = bagPosition;
                        this.slotTable[i][5] = stageId;
                        return;
                    } else if (bagPosition == 30 || bagPosition == 31) {
                        return;
                    } else {
                        this.slotTable[i][0] = 1;
                        this.slotTable[i][1] = imageIndex;
                        this.slotTable[i][2] = this.baseX;
                        this.slotTable[i][3] = this.baseY;
                        this.slotTable[i][4] = bagPosition;
                        this.slotTable[i][5] = stageId;
                        return;
                    }
                }
                i++;
            }
        }
    }

    /**
     * Builds the quest text once from questTable rows for the current stage that have a
     * positive state. States 1 and 2 show progress as [5]/[4], and state 3 shows a finished
     * marker; each entry is followed by its goal line. The text is wrapped to 208 px and cached in
     * hints. If no row matches, hints stays null and the scan is repeated on every paint.
     */
    private void drawQuestProgress(Graphics g, int x, int y) {
        if (this.hints == null) {
            String text = "";
            for (int i = 0; i < this.questTable.length; i++) {
                if (this.questTable[i][0] == this.stage && this.questTable[i][2] > 0) {
                    if (this.questTable[i][2] < 3) {
                        text = text + GameStrings.storyTitles[this.questTable[i][3]] + "（" + this.questTable[i][5] + "/" + this.questTable[i][4] + "）\n" + GameStrings.questGoals[this.questTable[i][3]] + "\n";
                    }
                    if (this.questTable[i][2] == 3) {
                        text = text + GameStrings.storyTitles[this.questTable[i][3]] + "（完成）\n" + GameStrings.questGoals[this.questTable[i][3]] + "\n";
                    }
                    this.hints = TextUtil.wrap(text, 208);
                }
            }
        }
        g.setColor(255, 255, 255);
        if (this.hints != null) {
            // drawTextLines returns the updated scroll value, which is stored back in helpScroll so
            // the next paint continues from it.
            this.helpScroll = drawTextLines(g, this.hints, x, y, this.helpScroll, 10, font);
        }
    }

    /*
     * Plays the game's scripted cutscenes one tick at a time on a MIDP Canvas. Each call to runScene
     * first ticks every active actor, then runs the step of the current scene: it moves actors a few
     * pixels per tick, changes their kind, pans the shared viewX and shows dialogue lines. When a
     * scene ends, it restores gameplay state (levelIndex, stage, frame pacing taken from the animation
     * tables, sound level, boss counters) and calls setScreen(7). A skip request jumps straight to
     * that same end state. copyStats separately copies the player's stats into statSnapshot.
     */
    /**
     * Both tables have 20 entries indexed by levelIndex; the levelIndex values set in this code (0
     * to 5, 9, 11) all fall inside that range.
     */
    private int[] levelStartCols = new int[]{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 16, 2, 2, 2, 2 };
    private int[] levelStartRows = new int[]{ 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15 };
    private int mapLayer;
    /**
     * Random value from 0 to 3 picked when a level loads; mapLayer receives the same value at that
     * moment.
     */
    private int hoverIndex;
    private Image backImage2;
    private int scriptPhase;
    /**
     * Upward scroll offset of the results text, in pixels.
     */
    private int resultScrollY;
    private int resultHoldTicks;
    private boolean resultScreenOpen;
    /**
     * Must be allocated with at least 11 entries before copyStats is called.
     */
    /**
     * Read by applyStats at indices 0 to 10, so it must hold at least eleven values.
     */
    private int[] statSnapshot;

    // Advances the cutscene selected by phase by one step; eventCase is the step within it.
    private void runScene()  {
        // Loop index, later reused in phase 0 step 9 to address actor slots 0 to 6.
        int i;
        // Text advances automatically only in sub-state 10, and only while no script is running.
        if (subState == 10 && !inScript) {
            advanceText(60);
        }
        
        // Actors are ticked before the scene step runs, so any animation or position change from
        // this tick is already visible to the checks below.
        for (i = 0; i < spriteCount; i++) {
            if (actors[i].active) {
                actors[i].tick();
                // A kind-10 actor works as a one-shot timer: when its loop finishes it is switched
                // off and the scene moves on one step. Because this loop runs first, the new step
                // executes in this same call.
                if (actors[i].kind == 10 && actors[i].animator.loopFinished) {
                    actors[i].active = false;
                    eventCase++;
                }
            }
        }
        // The step tests are separate ifs, not else-ifs. A step that increments eventCase falls
        // straight into the next step in the same tick. For example, step 0 places both actors and
        // step 1 then moves them 5 px at once.
        if (phase == 11) {
            if (eventCase == 0) {
                actors[1].changeAnimation(3);
                actors[0].changeAnimation(3);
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
                    actors[1].changeAnimation(1);
                    actors[0].changeAnimation(25);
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
                actors[1].changeAnimation(3);
                actors[0].changeAnimation(3);
                eventCase++;
            }
            if (eventCase == 6) {
                if (actors[1].posX > 80) {
                    actors[1].posX -= 5;
                    actors[0].posX -= 5;
                } else {
                    actors[1].changeAnimation(1);
                    actors[0].changeAnimation(1);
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
                    actors[0].changeAnimation(0);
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
                actors[2].changeAnimation(3);
                eventCase++;
            }
            // Actor 2 walks left 2 px per tick until its posX is no longer above 448. At step 18
            // it walks on to 400 without changing kind.
            if (eventCase == 15) {
                if (actors[2].posX > 448) {
                    actors[2].posX -= 2;
                } else {
                    actors[2].changeAnimation(1);
                    eventCase++;
                }
            }
            if (eventCase == 16) {
                loadDialogText(2, 6, 2);
            }
            if (eventCase == 17) {
                actors[2].changeAnimation(3);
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
            // levelStartCols[4] and levelStartRows[4].
            if (eventCase == 19) {
                bossSighted = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 4;
                startCol = 2;
                startRow = 15;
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
            // changeAnimation(2) is reapplied every tick while actor 2 moves right 5 px. Once posX passes
            // 256, eventCase is set directly to 3 and that dialogue step starts in the same tick.
            if (eventCase == 2) {
                actors[2].changeAnimation(2);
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
                actors[0].changeAnimation(30);
                eventCase++;
            }
            // Timing here follows animation frames, not a counter. When actor 0's sequence reaches
            // index 4, both actors change kind. Actor 1 reaching index 8 then removes it and ends
            // the step.
            if (eventCase == 6) {
                if (actors[0].animator.sequenceIndex == 4) {
                    actors[0].changeAnimation(24);
                    actors[1].changeAnimation(12);
                }
                if (actors[1].animator.sequenceIndex == 8) {
                    actors[1].active = false;
                    eventCase++;
                }
            }
            if (eventCase == 7) {
                loadDialogText(0, 77, 0);
            }
            if (eventCase == 8) {
                bossSighted = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 3;
                startCol = 2;
                startRow = 15;
                setScreen(7);
            }
        }
        // Phase 8 has no steps: it restores gameplay state and switches screens on its first tick,
        // setting sound level 4 and resetting the boss counters.
        if (phase == 8) {
            bossSighted = false;
            eventCase = 0;
            animPaused = false;
            levelIndex = 0;
            setMusicTrack(4);
            startCol = 2;
            startRow = 15;
            resultScreenOpen = true;
            resultScrollY = 0;
            resultHoldTicks = 0;
            setScreen(7);
        }
        if (phase == 7) {
            // Actor 1 is switched off on every tick of this step. Actor 0 walks right 5 px while
            // the camera pans 4 px the other way, until posX reaches 128.
            if (eventCase == 0) {
                actors[1].active = false;
                actors[0].changeAnimation(2);
                if (actors[0].posX < 128) {
                    actors[0].posX += 5;
                    viewX -= 4;
                } else {
                    actors[0].changeAnimation(0);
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
                    actors[1].changeAnimation(1);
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
                bossSighted = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 5;
                startCol = 2;
                startRow = 15;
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
                actors[0].changeAnimation(2);
                if (actors[0].posX < 272) {
                    actors[0].posX += 5;
                    viewX -= 4;
                } else {
                    actors[0].changeAnimation(28);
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
                    actors[2].changeAnimation(1);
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
                bossSighted = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 3;
                startCol = 2;
                startRow = 15;
                setScreen(7);
            }
        }
        if (phase == 5) {
            // The camera moves 2 px for each 5 px of actor movement, so the actor drifts across
            // the screen while the view follows more slowly.
            if (eventCase == 0) {
                actors[2].active = false;
                actors[0].changeAnimation(2);
                if (actors[0].posX < 160) {
                    actors[0].posX += 5;
                    viewX -= 2;
                } else {
                    actors[0].changeAnimation(24);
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
                actors[0].changeAnimation(3);
                if (actors[0].posX > 32) {
                    actors[0].posX -= 5;
                    viewX += 2;
                } else {
                    actors[0].changeAnimation(25);
                    eventCase++;
                }
            }
            // Pans the camera 10 px per tick until it is no longer above -240; starting from 0,
            // this takes 24 ticks. Actor 2 then appears and walks in.
            if (eventCase == 15) {
                if (viewX > -240) {
                    viewX -= 10;
                } else {
                    actors[2].active = true;
                    eventCase++;
                }
            }
            if (eventCase == 16) {
                if (actors[2].posX > 288) {
                    actors[2].posX -= 5;
                } else {
                    actors[2].changeAnimation(1);
                    eventCase++;
                }
            }
            if (eventCase == 17) {
                loadDialogText(6, 3, 6);
            }
            // Pans back 10 px per tick and clamps to exactly 0, so a start value that is not a
            // multiple of 10 still ends at 0.
            if (eventCase == 18) {
                if (viewX < 0) {
                    viewX += 10;
                } else {
                    viewX = 0;
                    eventCase++;
                }
            }
            if (eventCase == 19) {
                loadDialogText(0, 60, 0);
            }
            // This ending uses the pacing pair 23/13 rather than the table entry for levelIndex 2;
            // the skip path repeats the same pair.
            if (eventCase == 20) {
                bossSighted = false;
                eventCase = 0;
                animPaused = false;
                levelIndex = 2;
                // The way on through map 3 is barred: level 2 now shows the route to map 6.
                branchChoice = 1;
                startCol = 23;
                startRow = 13;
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
                actors[1].changeAnimation(3);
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
                bossSighted = false;
                animPaused = false;
                levelIndex = 0;
                stageIndex++;
                stage = GameStrings.stageOrder[0][stageIndex];
                setMusicTrack(3);
                startCol = levelStartCols[levelIndex];
                startRow = levelStartRows[levelIndex];
                setScreen(7);
                resultScreenOpen = true;
                resultScrollY = 0;
                resultHoldTicks = 0;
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
                actors[1].changeAnimation(30);
                eventCase++;
            }
            // Driven by actor 1's animation. At sequence index 1, actor 0 gets stepX 12, a
            // reversed X direction and kind 17. At index 4, actor 0 is removed and actor 1
            // switches to kind 24.
            if (eventCase == 7) {
                if (actors[1].animator.sequenceIndex == 1) {
                    actors[0].stepX = 12;
                    actors[0].stepBack();
                    actors[0].changeAnimation(17);
                }
                if (actors[1].animator.sequenceIndex == 4) {
                    actors[0].active = false;
                    actors[1].changeAnimation(24);
                    eventCase++;
                }
            }
            if (eventCase == 8) {
                loadDialogText(0, 32, 0);
            }
            // The camera shift sits outside the position test, so it also applies on the tick that
            // ends the walk: one more 2 px than the number of 4 px moves.
            if (eventCase == 9) {
                actors[1].changeAnimation(2);
                viewX -= 2;
                if (actors[1].posX < 300) {
                    actors[1].posX += 4;
                } else {
                    eventCase++;
                    actors[1].changeAnimation(24);
                }
            }
            if (eventCase == 10) {
                actors[1].changeAnimation(3);
                if (actors[1].posX > 160) {
                    viewX += 2;
                    actors[1].posX -= 4;
                } else {
                    eventCase++;
                    actors[1].changeAnimation(25);
                }
            }
            if (eventCase == 11) {
                loadDialogText(0, 33, 0);
            }
            // The camera returns toward 0 by 2 px per tick, while the actor keeps walking left 2
            // px until posX is 0 or less. The step ends on the actor's position alone.
            if (eventCase == 12) {
                actors[1].changeAnimation(3);
                if (viewX < 0) {
                    viewX += 2;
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
                viewX = -50;
                levelIndex = 9;
                mapSprite = null;
                if (mapSprite == null) {
                    mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
                }
                actors[2].active = true;
                actors[1].changeAnimation(25);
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
            // re-arms the boss state (resultScreenOpen true, resultScrollY and resultHoldTicks zeroed).
            if (eventCase == 25) {
                bossSighted = false;
                animPaused = false;
                eventCase = 0;
                levelIndex = 0;
                // The bandit chief's scene leads on to the next stage of the order.
                stageIndex++;
                stage = GameStrings.stageOrder[0][stageIndex];
                setMusicTrack(2);
                actReady = 0;
                startCol = levelStartCols[levelIndex];
                startRow = levelStartRows[levelIndex];
                setScreen(7);
                resultScreenOpen = true;
                resultScrollY = 0;
                resultHoldTicks = 0;
            }
        }
        if (phase == 0) {
            // Pans the camera left 2 px per tick until it is at -40 or beyond; from 0 that takes
            // 20 ticks.
            if (eventCase == 0) {
                viewX -= 2;
                if (viewX <= -40) {
                    eventCase++;
                }
            }
            if (eventCase == 1) {
                actors[1].changeAnimation(2);
                if (actors[1].posX < 128) {
                    actors[1].posX += 2;
                } else {
                    actors[1].changeAnimation(24);
                    eventCase++;
                }
            }

            if (eventCase == 2) {
                loadDialogText(0, 0, 0);
            }
            if (eventCase == 3) {
                actors[1].changeAnimation(2);
                if (actors[1].posX < 208) {
                    actors[1].posX += 2;
                } else {
                    actors[1].changeAnimation(24);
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
                actors[1].changeAnimation(2);
                actors[1].posX += 2;
                if (actors[1].posX > 300) {
                    actors[1].changeAnimation(24);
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
                viewX = -420;
                stage = 3;
                levelIndex = 4;
                i = 0;
                actors[i].active = false;
                i = 1;
                actors[i].active = false;
                i = 2;
                actors[i].active = false;
                i = 3;
                actors[i].active = false;
                i = 4;
                actors[i].active = false;
                i = 5;
                actors[i].active = false;
                i = 6;
                actors[i].active = false;
                eventCase = 10;
            }
            // Actor 7 walks right 2 px per tick until posX reaches 480, then takes kind 2.
            if (eventCase == 10) {
                if (actors[7].posX < 480) {
                    actors[7].posX += 2;
                } else {
                    actors[7].changeAnimation(2);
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
                actors[7].changeAnimation(3);
                if (actors[7].posX > 448) {
                    actors[7].posX -= 2;
                } else {
                    actors[7].changeAnimation(1);
                    eventCase++;
                }
            }
            if (eventCase == 20) {
                loadDialogText(2, 16, 2);
            }
            if (eventCase == 21) {
                actors[7].changeAnimation(3);
                if (actors[7].posX > 416) {
                    actors[7].posX -= 2;
                } else {
                    actors[7].changeAnimation(1);
                    eventCase++;
                }
            }
            // Ends the opening scene at the first entry of Data.stageOrder[0], replacing the stage
            // 3 set during the map switch.
            if (eventCase == 22) {
                bossSighted = false;
                animPaused = false;
                eventCase = 0;
                levelIndex = 0;
                stageIndex = 0;
                stage = GameStrings.stageOrder[0][stageIndex];
                startCol = 2;
                startRow = 15;
                setScreen(7);
            }
        }
        if (phase == 1) {
            // The camera and actor 1 move 2 px per tick in opposite directions until the camera is
            // at -80 or beyond. The actor keeps kind 3 while walking and switches to kind 25 at
            // the stop.
            if (eventCase == 0) {
                viewX += 2;
                actors[1].changeAnimation(3);
                actors[1].posX -= 2;
                if (viewX >= -80) {
                    actors[1].changeAnimation(25);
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
                bossSighted = false;
                animPaused = false;
                startCol = levelStartCols[levelIndex];
                startRow = levelStartRows[levelIndex];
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
                bossSighted = false;
                animPaused = false;
                startCol = levelStartCols[levelIndex];
                startRow = levelStartRows[levelIndex];
                setScreen(7);
            }
        }
        // Skipping a cutscene applies the state its last step would have set.
        if (key0Pressed && phase != 11) {
            // Phase 11 is excluded by the condition above, so it cannot be skipped. Every other
            // phase takes this path on any tick where key0Pressed is set.
            setScreen(46);
            clearKeyStates();
            eventCase = 0;
            bossSighted = false;
            if (phase == 0) {
                inStage = true;
            }
            animPaused = false;
            if (phase == 0) {
                levelIndex = 0;
                stageIndex = 0;
                stage = GameStrings.stageOrder[0][stageIndex];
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
                stageIndex++;
                stage = GameStrings.stageOrder[0][stageIndex];
                resultScreenOpen = true;
                resultScrollY = 0;
                resultHoldTicks = 0;
                actReady = 0;
                setMusicTrack(2);
            }
            // Mirrors phase 4's ending: it advances to the next stage in Data.stageOrder[0] and
            // re-arms the boss counters.
            if (phase == 4) {
                stageIndex++;
                stage = GameStrings.stageOrder[0][stageIndex];
                levelIndex = 0;
                resultScreenOpen = true;
                resultScrollY = 0;
                resultHoldTicks = 0;
                setMusicTrack(3);
            }
            // This table lookup must come after phases 0 to 4 have set levelIndex. The phases
            // below then override the pacing with their own fixed pairs.
            startCol = levelStartCols[levelIndex];
            startRow = levelStartRows[levelIndex];

            // Matches phase 5's normal ending, including the 23/13 pacing that does not come from
            // the tables.
            if (phase == 5) {
                levelIndex = 2;
                branchChoice = 1;
                startCol = 23;
                startRow = 13;
            }
            if (phase == 6) {
                levelIndex = 3;
                startCol = 2;
                startRow = 15;
            }
            if (phase == 7) {
                levelIndex = 5;
                startCol = 2;
                startRow = 15;
            }
            if (phase == 9) {
                levelIndex = 3;
                startCol = 2;
                startRow = 15;
            }
            if (phase == 10) {
                levelIndex = 4;
                startCol = 2;
                startRow = 15;
            }
            // For the opening scene at stage 0, the pacing is forced to 2/15 after the table
            // lookup.
            if (stage == 0 && phase == 0) {
                startCol = 2;
                startRow = 15;
            }
            // Every skipped scene ends on screen 7, the same screen the normal endings use.
            setScreen(7);
        }
    }
    
    // Copies the player's current stats into statSnapshot.
    private void copyStats() {
        // Eleven player values are copied into fixed slots 0 to 10. The player and statSnapshot must
        // both be non-null, or the first assignment throws a NullPointerException.
        statSnapshot[0] = this.player.currentHp;
        statSnapshot[1] = this.player.currentMp;
        statSnapshot[2] = this.player.attackStat;
        statSnapshot[3] = this.player.defenseStat;
        statSnapshot[4] = this.player.maxHp;
        statSnapshot[5] = this.player.limitY;
        statSnapshot[6] = this.player.charLevel;
        statSnapshot[7] = this.player.expPoints;
        statSnapshot[8] = this.player.rowIndex;
        statSnapshot[9] = this.player.attackBase;
        statSnapshot[10] = this.player.defenseBase;
    }

    /*
     * Runs the per-call update for a game canvas as a state machine: updateScreen switches on
     * subState, reads the static key flags, and hands off to other numbered scenes through setScene
     * and setScreen. Several menu scenes build mapSprite and then bottomMenu on demand, in that order,
     * because the overlay is built from the map's startIndex. Equipped items are kept in equippedWeapons as
     * item-table references, and the static totals derived from them are zeroed and rebuilt when the
     * status screen returns to tab 0 or is closed. After the scene logic, updateScreen may run
     * checkLevelUp, which grants at most one level per call, and then calls copyStats. applyStats
     * loads the player's stat fields wholesale from statSnapshot.
     */
    /**
     * Canvas subclass that also implements Runnable; the fields below carry menu cursors, scene timers
     * and player-stat inputs that persist between updateScreen calls, and the static ones are shared
     * by every instance.
     */
    private int sceneTimer = 0;
    private byte[] levelBytes = null;
    private byte[][] levelSprites;
    private static final byte offX = 8;
    private static final byte offY = 12;
    private int tileX;
    private static boolean isEncounter = false;
    private static boolean downPressed2 = false;
    private static boolean debugOverlay = false;
    private Image iconImage2;
    private int menuTimer;
    /**
     * Reset to 0 whenever scene 17 runs without an open dialog.
     */
    private int dialogState;
    static int equipAttackBonus = 0;
    private Image backImage;
    /**
     * Entry cursor on the list pages of scene 51; it wraps across all entries of
     * GameStrings.storyChoicesNumbered for the current stage.
     */
    private int questListIndex;
    private Image attackPower2;
	/**
	 * Small state machine read by updateSpecialMove. 1 starts the ALT_KIND_20/21 move and becomes
	 * 2, and 3 starts ALT_KIND_26/27 and becomes 0. Any value drops back to 0 once certain player
	 * animations reach a set frame.
	 */
    private int specialMovePhase;
    private int baseDefense;

    /**
     * Copies eleven stored values into the player's stat fields, one slot per field in a fixed
     * order; player must be set and statSnapshot must have at least eleven entries, or the call
     * throws.
     */
    private void applyStats() {
        this.player.currentHp = statSnapshot[0];
        this.player.currentMp = statSnapshot[1];
        this.player.attackStat = statSnapshot[2];
        this.player.defenseStat = statSnapshot[3];
        this.player.maxHp = statSnapshot[4];
        this.player.limitY = statSnapshot[5];
        this.player.charLevel = statSnapshot[6];
        this.player.expPoints = statSnapshot[7];
        this.player.rowIndex = statSnapshot[8];
        this.player.attackBase = statSnapshot[9];
        this.player.defenseBase = statSnapshot[10];
    }

    /**
     * Grants at most one level per call: expPoints is reset to 0 on a level, so a large expPoints still
     * needs further calls to climb more levels.
     */
    private void checkLevelUp() {
        // charLevel must be at least 1, since level n reads threshold n-1; updateScreen only calls
        // this while charLevel is below 30, so indices 0..28 are read.
        this.player.expToLevel = Sprite2.levelThresholds[this.player.charLevel - 1];
        // Example: with a threshold of 120 and expPoints 125, charLevel rises by one and expPoints drops
        // to 0, so the extra 5 points are discarded.
        if (this.player.expPoints >= this.player.expToLevel) {
            ++this.player.charLevel;
            this.player.expPoints = 0;
            this.player.levelUpPending = true;
        }

        // This is a separate test, so a levelUpPending already set by other code also grants the stat raise
        // here even when no threshold was crossed.
        if (this.player.levelUpPending) {
            // Integer ten-percent growth: 150 becomes 165, 200 becomes 220, but any value below 10
            // gains nothing because maxHp / 10 is 0.
            this.player.maxHp += this.player.maxHp / 10;
            if (this.player.maxHp > 9000) {
                this.player.maxHp = 9000;
            }

            // currentHp is refilled to the new maxHp plus the current static equipHpBonus, so the item
            // bonus must already be counted when a level is gained.
            this.player.currentHp = this.player.maxHp + equipHpBonus;
            this.player.rowIndex += 5;
            if (this.player.rowIndex > 9000) {
                this.player.rowIndex = 9000;
            }

            // limitY is refilled to the raised rowIndex in the same way currentHp is refilled from
            // maxHp.
            this.player.limitY = this.player.rowIndex;
            // attackStat and attackBase each gain 5, but only attackStat is clamped at 800; scene 25
            // later rebuilds attackStat from attackBase plus equipAttackBonus.
            this.player.attackStat += 5;
            this.player.attackBase += 5;
            if (this.player.attackStat > 800) {
                this.player.attackStat = 800;
            }

            // defenseStat and defenseBase each gain 2; only defenseStat is clamped at 800, and scene 25
            // rebuilds it from defenseBase plus equipDefenseBonus.
            this.player.defenseStat += 2;
            this.player.defenseBase += 2;
            if (this.player.defenseStat > 800) {
                this.player.defenseStat = 800;
            }

            // currentMp is set, not added to: 100 plus the current static equipMpBonus.
            this.player.currentMp = 100 + equipMpBonus;
            this.player.levelUpPending = false;
            // levelUpPending is cleared before the scene change so the raise above is applied once per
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
        int i;
        int task;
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
                // The up and down keys set or clear musicOn, but only in chapter 1; in other
                // chapters they are consumed with no effect.
                if (rightPressed) {
                    this.clearKeyStates();
                    if (currentChapter == 1) {
                        this.musicOn = true;
                    }
                }

                if (leftPressed) {
                    this.clearKeyStates();
                    if (currentChapter == 1) {
                        this.musicOn = false;
                    }
                }

                // Confirming leaves for scene 16 and builds the two map levels for the current
                // stage and level if they do not exist yet.
                if (leftSoftKeyPressed) {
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
                        this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.imagePath);
                    }
                }

                // The back key also leaves for scene 16, and additionally drops menuImages and
                // logoImages, which the confirm path above keeps.
                if (rightSoftKeyPressed) {
                    this.clearKeyStates();
                    // restore the saved settings
                    this.active = this.activeBackup;
                    this.musicOn = this.soundOnBackup;
                    this.exitReason = this.exitReasonBackup;
                    this.setScene(16);
                    if (this.mapSprite == null) {
                        this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                    }

                    if (this.bottomMenu == null) {
                        this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.imagePath);
                    }

                    this.menuImages = null;
                    this.logoImages = null;
                }
                break;
            case 15:
                // The previous key lowers textScroll, stopping at 0; the next key below raises it with
                // no cap.
                if (upPressed) {
                    this.clearKeyStates();
                    if (this.textScroll > 0) {
                        this.textScroll--;
                    }
                }

                // Raises textScroll by one per press.
                if (downPressed) {
                    this.clearKeyStates();
                    ++this.textScroll;
                }

                // Only the back key or the confirm key leave this scene; either one goes to scene
                // 16 and drops the same images.
                if (!rightSoftKeyPressed && !leftSoftKeyPressed) {
                    break;
                }

                this.clearKeyStates();
                this.setScene(16);
                if (this.mapSprite == null) {
                    this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                }

                if (this.bottomMenu == null) {
                    this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.imagePath);
                }

                this.menuImages = null;
                this.logoImages = null;
                break;
            case 16:
                // The five-entry cursor wraps: from 0 the previous key gives 4, and from 4 the
                // next key gives 0.
                if (upPressed) {
                    this.clearKeyStates();
                    --this.gameMenuIndex;
                    if (this.gameMenuIndex < 0) {
                        this.gameMenuIndex = 4;
                    }
                }

                if (downPressed) {
                    this.clearKeyStates();
                    ++this.gameMenuIndex;
                    if (this.gameMenuIndex > 4) {
                        this.gameMenuIndex = 0;
                    }
                }

                // The back key requests scene 11, but the action keys below are still handled in
                // the same call if set, and a later setScene there can override it.
                if (rightSoftKeyPressed) {
                    this.setScene(11);
                }

                // Without a confirm key the menu only moves its cursor.
                if (!leftSoftKeyPressed && !actionPressed) {
                    break;
                }

                // Entry 0 opens the status screen, 1 returns to scene 11, 2 and 3 open scenes 14
                // and 15, and 4 sets finished.
                switch (this.gameMenuIndex) {
                    case 0:
                        this.clearKeyStates();
                        this.setScene(25);
                        // The totals are recounted here only when the status screen will open on
                        // tab 0, which is the tab that shows them.
                        if (statusTab == 0) {
                            // sum the bonuses of the equipped items
                            equipHpBonus = 0;
                            equipMpBonus = 0;
                            equipAttackBonus = 0;
                            equipDefenseBonus = 0;

                            // Item columns used: 3 adds to equipHpBonus, 4 to equipMpBonus, 2 to
                            // equipAttackBonus and 10 to equipDefenseBonus, so every referenced itemTable row
                            // needs at least eleven columns; example: slots {1,5} and {1,7} give
                            // equipHpBonus = itemTable[5][3] + itemTable[7][3].
                            for (i = 0; i < equippedWeapons.length; ++i) {
                                if (equippedWeapons[i][0] == 1) {
                                    equipHpBonus += itemTable[equippedWeapons[i][1]][3];
                                    equipMpBonus += itemTable[equippedWeapons[i][1]][4];
                                    equipAttackBonus += itemTable[equippedWeapons[i][1]][2];
                                    equipDefenseBonus += itemTable[equippedWeapons[i][1]][10];
                                }
                            }
                        }

                        this.menuIconsImage = null;
                        this.menuImage = null;
                        break;
                    case 1:
                        this.setScene(11);
                        this.menuIconsImage = null;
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
                if (!this.levelUpBoxOpen) {
                    this.dialogState = 0;
                    if (this.player.facingRight) {
                        this.player.changeAnimation(Sprite2.ALT_KIND_22);
                    } else {
                        this.player.changeAnimation(Sprite2.ALT_KIND_23);
                    }

                    this.player.tick();
                }

                // These three player flags are cleared on every call of scene 17, dialog or not.
                this.player.isReeling = false;
                this.player.hitAreaPending = false;
                this.player.flagI = false;
                break;
            case 18:
                if (rightSoftKeyPressed) {
                    this.clearKeyStates();
                    this.setScene(16);
                    if (this.mapSprite == null) {
                        this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                    }

                    if (this.bottomMenu == null) {
                        this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.imagePath);
                    }

                    this.menuImages = null;
                    this.logoImages = null;
                }
                break;
            case 21:
                // Starting from 0, the first call already gives -1, so the scene ends at once; the
                // clamp back to 0 keeps the counter from staying negative.
                --this.endSceneTimer;
                if (this.endSceneTimer <= 0) {
                    this.resetGame();
                    this.endSceneTimer = 0;
                    inScript = false;
                    this.setScreen(1);
                }
                break;
            case 22:
                --this.endSceneTimer;
                if (this.endSceneTimer <= 0) {
                    this.endSceneTimer = 0;
                    inScript = false;
                    // Before leaving for screen 27, currentHp and limitY are refilled to their caps
                    // maxHp and rowIndex.
                    this.player.currentHp = this.player.maxHp;
                    this.player.limitY = this.player.rowIndex;
                    this.setScreen(27);
                }
                break;
            case 25:
                // The chain is else-if, so only one key is handled per call, tested in the order
                // previous, next, down, up, back, confirm.
                if (upPressed && !itemSelected) {
                    this.clearKeyStates();
                    // Parsed as statusTab == 1 || (statusTab == 2 && !actionBlocked); the outer test
                    // already requires !actionBlocked, so tabs 1 and 2 behave the same here.
                    if (statusTab == 1 || statusTab == 2 && !itemSelected) {
                        this.attackMode = false;
                        bagColumn = 0;
                        this.cursorRow = 0;
                        bagPage = 0;
                    }

                    // In tab 3 the previous key lowers helpScroll, stopping at 0.
                    if (statusTab == 3 && helpScroll > 0) {
                        --helpScroll;
                    }
                } else if (downPressed && !itemSelected) {
                    this.clearKeyStates();
                    if (statusTab == 1 || statusTab == 2 && !itemSelected) {
                        this.attackMode = true;
                        bagColumn = 0;
                        this.cursorRow = 0;
                        bagPage = 0;
                    }

                    if (statusTab == 3 && helpScroll < 6) {
                        ++helpScroll;
                    }
                } else if (rightPressed) {
                    this.clearKeyStates();
                    // Changing tab resets every list cursor so the new tab always starts at its
                    // first entry.
                    if (!this.attackMode) {
                        bagColumn = 0;
                        this.cursorRow = 0;
                        helpScroll = 0;
                        bagPage = 0;
                        // Wraps forward: tab 3 goes to 0.
                        statusTab = (statusTab + 1) % 4;
                        // Arriving on tab 0 rebuilds the totals that tab shows from the current
                        // equip slots.
                        if (statusTab == 0) {
                            equipHpBonus = 0;
                            equipMpBonus = 0;
                            equipAttackBonus = 0;
                            equipDefenseBonus = 0;

                            for (i = 0; i < equippedWeapons.length; ++i) {
                                if (equippedWeapons[i][0] == 1) {
                                    equipHpBonus += itemTable[equippedWeapons[i][1]][3];
                                    equipMpBonus += itemTable[equippedWeapons[i][1]][4];
                                    equipAttackBonus += itemTable[equippedWeapons[i][1]][2];
                                    equipDefenseBonus += itemTable[equippedWeapons[i][1]][10];
                                }
                            }
                        }

                        break;
                    }

                    // While actionBlocked is set, the down key only sets clickCount to 1 and the
                    // list moves below are skipped.
                    if (itemSelected) {
                        itemAction = 1;
                    }

                    // The tab-1 cursor stops before the first null entry of enemies, so the list
                    // ends at its first empty slot.
                    if (statusTab == 1 && !itemSelected && itemSlots[itemIndex + 1] != null) {
                        ++itemIndex;
                    }

                    if (statusTab == 2 && !itemSelected) {
                        // step through four rows of four entries, then to the second page
                        if (this.cursorRow == 0) {
                            // Example: at row 0, column 3, the next step gives 4, which moves to
                            // row 1, column 0 and returns so no other row test runs.
                            bagColumn = (bagColumn + 1) % 5;
                            if (bagColumn == 4) {
                                this.cursorRow = 1;
                                bagColumn = 0;
                                return;
                            }
                        }

                        if (this.cursorRow == 1) {
                            bagColumn = (bagColumn + 1) % 5;
                            if (bagColumn == 4) {
                                this.cursorRow = 2;
                                bagColumn = 0;
                                return;
                            }
                        }

                        if (this.cursorRow == 2) {
                            bagColumn = (bagColumn + 1) % 5;
                            if (bagColumn == 4) {
                                this.cursorRow = 3;
                                bagColumn = 0;
                                return;
                            }
                        }

                        // The last row of a page either turns to the second page at row 0 or,
                        // already on the second page, holds the cursor at column 3.
                        if (this.cursorRow == 3) {
                            bagColumn = (bagColumn + 1) % 5;
                            if (bagColumn == 4) {
                                // From page 0, stepping past the last entry opens page 1 at its
                                // first entry.
                                if (bagPage == 0) {
                                    this.cursorRow = 0;
                                    bagPage = 1;
                                    bagColumn = 0;
                                    return;
                                }

                                // On page 1 the cursor stays on the last entry, so the grid never
                                // wraps back to page 0 going forward.
                                if (bagPage == 1) {
                                    bagColumn = 3;
                                    return;
                                }
                            }
                        }
                    }
                } else if (leftPressed) {
                    this.clearKeyStates();
                    if (!this.attackMode) {
                        bagColumn = 0;
                        this.cursorRow = 0;
                        helpScroll = 0;
                        bagPage = 0;
                        // Wraps backward: tab 0 goes to 3.
                        --statusTab;
                        if (statusTab < 0) {
                            statusTab = 3;
                        }

                        if (statusTab == 0) {
                            equipHpBonus = 0;
                            equipMpBonus = 0;
                            equipAttackBonus = 0;
                            equipDefenseBonus = 0;

                            for (i = 0; i < equippedWeapons.length; ++i) {
                                if (equippedWeapons[i][0] == 1) {
                                    equipHpBonus += itemTable[equippedWeapons[i][1]][3];
                                    equipMpBonus += itemTable[equippedWeapons[i][1]][4];
                                    equipAttackBonus += itemTable[equippedWeapons[i][1]][2];
                                    equipDefenseBonus += itemTable[equippedWeapons[i][1]][10];
                                }
                            }
                        }

                        break;
                    }

                    if (itemSelected) {
                        itemAction = 0;
                    }

                    if (statusTab == 1 && !itemSelected && itemIndex > 0) {
                        --itemIndex;
                    }

                    // Rows are tested from 3 down to 0; a row change returns at once, and
                    // otherwise cursorRow is unchanged, so only one row handles each press.
                    if (statusTab == 2 && !itemSelected) {
                        if (this.cursorRow == 3) {
                            --bagColumn;
                            if (bagColumn < 0) {
                                this.cursorRow = 2;
                                bagColumn = 3;
                                return;
                            }
                        }

                        if (this.cursorRow == 2) {
                            --bagColumn;
                            if (bagColumn < 0) {
                                this.cursorRow = 1;
                                bagColumn = 3;
                                return;
                            }
                        }

                        if (this.cursorRow == 1) {
                            --bagColumn;
                            if (bagColumn < 0) {
                                this.cursorRow = 0;
                                bagColumn = 3;
                                return;
                            }
                        }

                        // Below the first entry of page 1 the cursor goes to the last entry of
                        // page 0; on page 0 it stays at column 0.
                        if (this.cursorRow == 0) {
                            --bagColumn;
                            if (bagColumn < 0) {
                                if (bagPage == 1) {
                                    bagPage = 0;
                                    this.cursorRow = 3;
                                    bagColumn = 3;
                                    return;
                                }

                                if (bagPage == 0) {
                                    bagColumn = 0;
                                    return;
                                }
                            }
                        }
                    }
                } else if (rightSoftKeyPressed) {
                    this.clearKeyStates();
                    // Leaving frees the screen's images, resets the tab-3 cursor and focus, and
                    // ensures the map levels exist for scene 11.
                    if (!itemSelected) {
                        this.setScene(11);
                        this.releaseImages();
                        helpScroll = 0;
                        this.attackMode = false;
                        if (this.mapSprite == null) {
                            this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
                        }

                        if (this.bottomMenu == null) {
                            this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.imagePath);
                        }

                        // The totals are always recounted on exit, whatever tab was open, because
                        // the player's delays below are built from them.
                        equipHpBonus = 0;
                        equipMpBonus = 0;
                        equipAttackBonus = 0;
                        equipDefenseBonus = 0;

                        for (i = 0; i < equippedWeapons.length; ++i) {
                            if (equippedWeapons[i][0] == 1) {
                                equipHpBonus += itemTable[equippedWeapons[i][1]][3];
                                equipMpBonus += itemTable[equippedWeapons[i][1]][4];
                                equipAttackBonus += itemTable[equippedWeapons[i][1]][2];
                                equipDefenseBonus += itemTable[equippedWeapons[i][1]][10];
                            }
                        }

                        // Each delay is rebuilt from its base rather than added to, so leaving the
                        // screen repeatedly never stacks the bonus; example: attackBase 40 and
                        // equipAttackBonus 12 give attackStat 52.
                        this.player.attackStat = this.player.attackBase;
                        this.player.attackStat += equipAttackBonus;
                        this.player.defenseStat = this.player.defenseBase;
                        this.player.defenseStat += equipDefenseBonus;
                    } else {
                        itemSelected = false;
                        itemAction = 0;
                    }
                } else if (leftSoftKeyPressed || actionPressed) {
                    this.clearKeyStates();
                    this.handleItemAction();
                }
                break;
            case 30:
                // Scenes 30, 33 and 53 run the same loop: each active effect is updated, and any
                // that reaches state 2 with its controller done is deactivated and scene 11 is
                // requested; the loop still updates the remaining effects.
                for (i = 0; i < this.actorCount; ++i) {
                    if (this.effects[i] != null && this.effects[i].active) {
                        this.effects[i].update();
                        // Only slots below actorCount are touched, and null or inactive slots are
                        // skipped.
                        if (this.effects[i].effectType == 2 && this.effects[i].effectSprite.loopFinished) {
                            this.effects[i].active = false;
                            this.setScene(11);
                        }
                    }
                }
                break;
            case 33:
                for (i = 0; i < this.actorCount; ++i) {
                    if (this.effects[i] != null && this.effects[i].active) {
                        this.effects[i].update();
                        if (this.effects[i].effectType == 2 && this.effects[i].effectSprite.loopFinished) {
                            this.effects[i].active = false;
                            this.setScene(11);
                        }
                    }
                }
                break;
            case 50:
                // Two-option prompt: the previous key selects option 0, the next key option 1.
                if (upPressed) {
                    this.clearKeyStates();
                    this.promptChoice = 0;
                }

                if (downPressed) {
                    this.clearKeyStates();
                    this.promptChoice = 1;
                }

                // Both options free the two images and go to scene 11; option 0 also sets
                // cutsceneActive.
                if (actionPressed) {
                    this.clearKeyStates();
                    if (this.promptChoice == 0) {
                        cutsceneActive = true;
                        this.introImage = null;
                        this.iconImage2 = null;
                        this.setScene(11);
                    }

                    if (this.promptChoice == 1) {
                        this.setScene(11);
                        this.introImage = null;
                        this.iconImage2 = null;
                    }
                }
                break;
            case 51:
                // The page blocks below are separate ifs, not else-if, so a page switched to
                // earlier in this call also has its block run in the same call.
                if (this.questPage == 0) {
                    if (upPressed) {
                        this.clearKeyStates();
                        if (this.questMenuIndex > 0) {
                            --this.questMenuIndex;
                        }
                    }

                    if (downPressed) {
                        this.clearKeyStates();
                        if (this.questMenuIndex < 2) {
                            ++this.questMenuIndex;
                        }
                    }

                    // Top menu: entry 0 opens list page 1, entry 1 opens list page 4, and entry 2
                    // frees the messages and images and closes to scene 11.
                    if (actionPressed) {
                        this.clearKeyStates();
                        if (this.questMenuIndex == 0) {
                            this.questPage = 1;
                            this.questMenuIndex = 0;
                            this.questListIndex = 0;
                            this.menuTimer = 0;
                        }

                        if (this.questMenuIndex == 1) {
                            this.questPage = 4;
                            this.questMenuIndex = 0;
                            this.menuTimer = 0;
                        }

                        if (this.questMenuIndex == 2) {
                            this.messageLines = null;
                            this.questListIndex = 0;
                            this.questPage = 0;
                            this.questMenuIndex = 0;
                            this.menuTimer = 0;
                            this.introImage = null;
                            this.iconImage2 = null;
                            this.setScene(11);
                        }
                    }
                }

                // List page 1: the cursor wraps across the stage's choice entries, and confirming
                // looks up the chosen entry's status in questTable.
                if (this.questPage == 1) {
                    if (upPressed) {
                        this.clearKeyStates();
                        --this.questListIndex;
                        if (this.questListIndex < 0) {
                            // Example: with four entries, the previous key at 0 gives 3, and the
                            // next key at 3 gives 0.
                            this.questListIndex = GameStrings.storyChoicesNumbered[this.stage].length - 1;
                        }

                        this.questMenuIndex = this.questListIndex;
                    }

                    if (downPressed) {
                        this.clearKeyStates();
                        ++this.questListIndex;
                        if (this.questListIndex > GameStrings.storyChoicesNumbered[this.stage].length - 1) {
                            this.questListIndex = 0;
                        }

                        this.questMenuIndex = this.questListIndex;
                    }

                    // questMenuIndex is reset before the scan so a prompt opened from here starts on
                    // its first option.
                    if (actionPressed) {
                        this.clearKeyStates();
                        this.questMenuIndex = 0;

                        // A row matches when column 0 equals the stage and column 1 equals the
                        // chosen entry; column 2 holds a status from 0 to 3 that selects the next
                        // page.
                        for (task = 0; task < this.questTable.length; ++task) {
                            if (this.questTable[task][0] == this.stage && this.questTable[task][1] == this.questListIndex) {
                                // Status 0 opens the yes/no prompt of page 2; this branch does not
                                // return, so the scan goes on over the remaining rows.
                                if (this.questTable[task][2] == 0) {
                                    this.questPage = 2;
                                    this.menuTimer = 0;
                                } else {
                                    if (this.questTable[task][2] == 1) {
                                        this.questPage = 3;
                                        this.menuTimer = 0;
                                        return;
                                    }

                                    // Statuses 1 and 2 both lead to page 3, and status 3 to page
                                    // 6; each returns, ending the scan and the call.
                                    if (this.questTable[task][2] == 2) {
                                        this.questPage = 3;
                                        this.menuTimer = 0;
                                        return;
                                    }

                                    if (this.questTable[task][2] == 3) {
                                        this.questPage = 6;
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
                if (this.questPage == 2) {
                    if (upPressed) {
                        this.clearKeyStates();
                        if (this.questMenuIndex > 0) {
                            --this.questMenuIndex;
                        }
                    }

                    if (downPressed) {
                        this.clearKeyStates();
                        if (this.questMenuIndex < 1) {
                            ++this.questMenuIndex;
                        }
                    }

                    if (actionPressed) {
                        this.clearKeyStates();
                        if (this.questMenuIndex == 0) {
                            // Only rows still at status 0 are changed, so confirming twice cannot
                            // move a status past 1.
                            for (task = 0; task < this.questTable.length; ++task) {
                                if (this.questTable[task][0] == this.stage && this.questTable[task][1] == this.questListIndex && this.questTable[task][2] == 0) {
                                    this.questTable[task][2] = 1;
                                    this.questPage = 9;
                                }
                            }
                        }

                        // Going back resets both cursors so page 1 reopens on its first entry.
                        if (this.questMenuIndex == 1) {
                            this.questPage = 1;
                            this.questMenuIndex = 0;
                            this.questListIndex = 0;
                        }
                    }
                }

                // List page 4 moves its cursor like page 1 but maps statuses to pages 7, 8, 5 and
                // 6, and resets questListIndex on each.
                if (this.questPage == 4) {
                    if (upPressed) {
                        this.clearKeyStates();
                        --this.questListIndex;
                        if (this.questListIndex < 0) {
                            this.questListIndex = GameStrings.storyChoicesNumbered[this.stage].length - 1;
                        }

                        this.questMenuIndex = this.questListIndex;
                    }

                    if (downPressed) {
                        this.clearKeyStates();
                        ++this.questListIndex;
                        if (this.questListIndex > GameStrings.storyChoicesNumbered[this.stage].length - 1) {
                            this.questListIndex = 0;
                        }

                        this.questMenuIndex = this.questListIndex;
                    }

                    if (actionPressed) {
                        this.clearKeyStates();
                        this.questMenuIndex = 0;

                        // Same row match as page 1: stage in column 0, chosen entry in column 1.
                        for (task = 0; task < this.questTable.length; ++task) {
                            if (this.questTable[task][0] == this.stage && this.questTable[task][1] == this.questListIndex) {
                                if (this.questTable[task][2] == 0) {
                                    this.questPage = 7;
                                    this.questListIndex = 0;
                                    this.menuTimer = 0;
                                } else {
                                    if (this.questTable[task][2] == 1) {
                                        this.questPage = 8;
                                        this.questListIndex = 0;
                                        this.menuTimer = 0;
                                        return;
                                    }

                                    // Status 2 is raised to 3 here and page 5 opens; status 3
                                    // entries later lead to page 6.
                                    if (this.questTable[task][2] == 2) {
                                        this.questPage = 5;
                                        this.questListIndex = 0;
                                        this.menuTimer = 0;
                                        this.questTable[task][2] = 3;
                                        // This tests row 2 of questTable, not the matched row;
                                        // once that row reaches status 3, item slot 57 is cleared.
                                        if (this.questTable[2][2] == 3) {
                                            this.clearItemSlot(57);
                                        }

                                        return;
                                    }

                                    if (this.questTable[task][2] == 3) {
                                        this.questPage = 6;
                                        this.questListIndex = 0;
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
                if (rightSoftKeyPressed) {
                    this.messageLines = null;
                    this.questListIndex = 0;
                    this.questPage = 0;
                    this.questMenuIndex = 0;
                    this.menuTimer = 0;
                    this.introImage = null;
                    this.iconImage2 = null;
                    this.setScene(11);
                }
                break;
            case 53:
                for (i = 0; i < this.actorCount; ++i) {
                    if (this.effects[i] != null && this.effects[i].active) {
                        this.effects[i].update();
                        if (this.effects[i].effectType == 2 && this.effects[i].effectSprite.loopFinished) {
                            this.effects[i].active = false;
                            this.setScene(11);
                        }
                    }
                }
                break;
            case 100:
                // Same gate as scene 10: the counter step runs only while no script is active.
                if (!inScript) {
                    this.closeTextAfter(60);
                }
                break;
            default:
                break;
        }

        // Runs the level check only while charLevel is below 30 and specialMovePhase is 0, which keeps the
        // threshold lookup in range.
        if (this.player.charLevel < 30 && this.specialMovePhase == 0) {
            this.checkLevelUp();
        }

        // Called on every pass that reaches the end of the method; the branches that return above
        // skip it for that call.
        this.copyStats();
    }

    /*
     * Game is a MIDP Canvas that also runs as a Runnable, and it keeps nearly all game state in its
     * own fields: the inventory grid, item and skill slots, quest and shop tables, map objects,
     * battle, dialog and script state. resetGame sets all of that back to a new-game state.
     * handleItemAction applies a use or discard choice to whatever the inventory cursor picks.
     * runScriptCommand executes one script entry, which may switch scene, jump in the script or warp
     * to another map, depending on stage and story flags. hideNotify pauses the game. resetGame only
     * clears the contents of itemSlots, skillSlots, levelStars and weaponDropFlags, so those arrays must
     * already exist when it runs.
     */

    /**
     * Static, so it is shared by every Game instance; resetGame sets it back to false.
     */
    private static boolean sceneLocked = false;
    private int chapter = 0;
    private int defaultLevel = 0;
    /**
     * resetGame sets this back to defaultLevel rather than to a literal.
     */
    private int currentLevel = 0;
    private int overlayFrame;
    private int overlayTimer;
    private int menuMode = 0;
    private int cursorColumn = 0;
    /**
     * Scrolls the inventory grid vertically; each page lifts every icon by 156 pixels, which is
     * four 39-pixel rows.
     */
    private int gridPage = 0;
    // per item: [0] present, [1] icon index, [2] column, [3] row, [4] item id, [5] hidden
    private int[][] inventoryItems = new int[27][6];
    /**
     * runScriptCommand raises this and hintActive on screen 11 and clears both again right before
     * setScene(50) or setScene(51).
     */
    private boolean cuFlag = false;
    private boolean tgFlag = false;
    private Image[] itemIcons = null;
    private Image[] effectFrames = null;
    private int storyStep;
    /**
     * Compared with 11 in runScriptCommand to decide whether "cu" and "tg" commands set cuPending and
     * hintActive.
     */
    private int screenId = -1;
    private static boolean optionFlag = false;
    private static boolean menuFlag = false;
    /**
     * Static switch: only when it is true do "cu" and "tg" script commands stop audio and change
     * scene.
     */
    private static boolean playCutscenes = false;
    private Sprite2[] fighters = new Sprite2[maxObjects];
    private int battleStep;
    private int battleCount;
    private Image battleImage;
    private int scrollSpeed;
    private int scrollTargetX;
    private int scrollTargetY;
    private boolean scrolling;
    private int scrollTimer;
    /**
     * Starts at 6, and resetGame restores it to 6 rather than to 0.
     */
    private int walkSpeed = 6;
    private Sprite2 selectedActor;
    private Sprite2 targetActor;
    private int targetIndex;
    private int questStep;
    private int questTimer;
    private int questCount;
    private int bossStage;
    /**
     * Number of frames the results screen holds still before it starts scrolling, up to 60.
     */
    private int resultDelay;
    /**
     * Starts at 1, and resetGame restores it to 1.
     */
    private int difficulty = 1;
    private int shopIndex;
    /**
     * Starts at 1, not 0, both here and after resetGame.
     */
    private int shopPage = 1;
    /**
     * In stage 2 this decides which "to" commands may enter maps 3 and 6; values 0 and 2 turn an
     * entry to map 3 into a story scene instead.
     */
    private int routeChoice;
    private int shopCursor;
    private int shopScroll;
    private boolean itemMenuOpen;
    // 0 = use the selected item, 1 = discard it
    private int itemAction;
    /**
     * Static bonuses: equipHpBonus is added to player.maxHp to get the potion healing cap, and equipMpBonus
     * is added to 100 to get the ether cap.
     */
    static int bonusHp = 0;
    static int bonusMp = 0;
    private Image panelImage;
    private int panelX;
    private int panelY;
    private boolean fadingIn;
    private boolean fadingOut;
    private boolean fadeDone;
    private int[][] enemyStates;
    private int messageIndex;
    private int messageTimer;
    private int popupX;
    private int popupY;
    private boolean menuOpen;
    private int menuCursor;
    private boolean confirmOpen;
    private int confirmCursor;
    private int mapX;
    private int mapY;
    private boolean mapOpen;
    private Image[] mapImages;
    private Image mapMarker;
    private Image mapFrame;
    private int mapCursor;
    private int mapTimer;
    private boolean mapScrolling;
    /**
     * resetGame sets this to 240 and lineHeight to 8.
     */
    private int viewWidth;
    private int lineHeight;
    private int viewOffset;
    private int itemUseMode;
    private int saveSlot;
    private boolean saveConfirm;
    /**
     * Stack counts for inventory ids 30 (hpPotionCount) and 31 (mpPotionCount); when a count reaches 0
     * the grid entry is removed.
     */
    private int potionCount;
    private int etherCount;
    private boolean buffActive;
    private int buffTimer;
    private int[] counters;
    private int counterIndex;
    private int eventX;
    private int eventY;
    private int eventStep;
    private int gateState;
    private int gateProgress;
    private Image eventImage;
    // per object: map, x, y, state, type
    private int[][] mapObjects;
    /**
     * resetGame rebuilds this as four zeroed rows of lengths 17, 9, 7 and 5.
     */
    private int[][] chestFlags;
    private int areaIndex;
    private boolean transitioning;
    private int transitionTimer;
    private int transitionStep;
    private int scriptIndex;
    private boolean scriptRunning;
    private int scriptTimer;
    private int scriptWait;
    private int scriptLine;
    private boolean scriptPaused;
    /**
     * Each entry is read by runScriptCommand at cellEventIndex.
     */
    private String[] scriptCommands;
    private int npcIndex;
    private int npcState;
    private int tutorialStep;
    private int tutorialTimer;
    private boolean tutorialShown;
    private boolean selecting;

    /**
     * Puts session state back to its start values. Flags and timers go to false or 0, image
     * references to null, and the tables (spawnScanDone, breakableProps, questTable, shopTable,
     * equippedWeapons) are replaced with new arrays, so edits from the last run are lost.
     * setLoadingPhase(1) runs first and setMode(0) runs partway through.
     */
    private void resetGame() {
        setScreen(1);
        sceneLocked = false;
        currentLevel = defaultLevel;
        panelVisible = false;
        panelImage = null;
        frameImage = null;
        iconImage = null;
        panelX = 0;
        panelY = 0;
        fadingIn = false;
        fadingOut = false;
        fadeDone = false;
        menuOpen = false;
        mapImages = null;
        cuPending = false;
        transitionStep = 0;
        hintActive = false;
        saveConfirm = false;
        tutorialStep = 0;
        tutorialTimer = 0;
        tutorialShown = false;
        effectFrames = null;
        overlayFrame = 0;
        overlayImage = null;
        overlayTimer = 0;
        itemUseMode = 0;
        ridgePathFound = 0;
        selectedActor = null;
        selecting = false;
        effectFrames = null;
        targetActor = null;
        equipHpBonus = 0;
        equipMpBonus = 0;
        equipHpBonus = 0;
        equipMpBonus = 0;
        backgroundImage = null;
        menuImage = null;
        loadStep = 0;
        viewX = 0;
        viewY = 0;
        scrollSpeed = 0;
        scrollTargetX = 0;
        scrollTargetY = 0;
        scrolling = false;
        scrollTimer = 0;
        walkSpeed = 6;
        setMusicTrack(0);
        phase = 0;
        questStep = 0;
        questTimer = 0;
        questCount = 0;
        act3Phase = 0;
        dialogIndex = 0;
        // Cleared in place, so every entry's present flag (column 0) is 0 and the grid hit tests
        // match nothing.
        for (int row = 0; row < slotTable.length; row++) {
            for (int col = 0; col < slotTable[row].length; col++) {
                slotTable[row][col] = 0;
            }
        }
        // Only the entries are nulled; the array and its length stay the same.
        for (int slot = 0; slot < itemSlots.length; slot++) {
            itemSlots[slot] = null;
        }
        for (int slot = 0; slot < skillSlots.length; slot++) {
            skillSlots[slot][0] = -1;
            skillSlots[slot][1] = 0;
        }
        for (int row = 0; row < levelStars.length; row++) {
            for (int col = 0; col < levelStars[row].length; col++) {
                levelStars[row][col] = 0;
            }
        }
        spawnScanDone = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
        // 31 rows in the per-object layout: all states start at 0, the first 22 rows have type 0
        // and the last 9 have type 2.
        breakableProps = new int[][]{{2, 640, 260, 0, 0}, {2, 610, 230, 0, 0}, {2, 862, 240, 0, 0}, {2, 955, 228, 0, 0},
                {2, 978, 262, 0, 0}, {3, 344, 194, 0, 0}, {3, 149, 230, 0, 0}, {3, 123, 201, 0, 0}, {4, 257, 181, 0, 0},
                {4, 286, 205, 0, 0}, {5, 257, 181, 0, 0}, {5, 286, 205, 0, 0}, {5, 341, 257, 0, 0}, {5, 370, 276, 0, 0},
                {6, 262, 200, 0, 0}, {7, 160, 210, 0, 0}, {7, 189, 299, 0, 0}, {12, 61, 191, 0, 0}, {12, 65, 260, 0, 0},
                {13, 217, 210, 0, 0}, {13, 251, 237, 0, 0}, {13, 325, 210, 0, 0}, {0, 272, 288, 0, 2},
                {0, 176, 224, 0, 2}, {3, 272, 208, 0, 2}, {3, 320, 256, 0, 2}, {4, 96, 272, 0, 2}, {5, 416, 192, 0, 2},
                {5, 416, 272, 0, 2}, {6, 384, 192, 0, 2}, {6, 384, 288, 0, 2}};
        obtainedItemIndex = 0;
        battleStep = 0;
        battleCount = 0;
        battleImage = null;
        selectedActor = null;
        targetActor = null;
        targetIndex = 0;
        shakeX = 0;
        shakeY = 0;
        dialogIndex = 0;
        portraitLeft = null;
        portraitRight = null;
        dialogLines = null;
        dialogLine = 0;
        questStep = 0;
        questTimer = 0;
        questCount = 0;
        act3Phase = 0;
        resultDelay = 0;
        bossDefeated = false;
        difficulty = 1;
        comboCount = 0;
        // Six rows of eight columns. Discarding item 57 spends row 2 column 5, and a chapter 1
        // "to" into map 5 updates row 5 columns 2 and 5.
        questTable = new int[][]{{0, 0, 0, 0, 15, 0, 100, 0}, {0, 1, 0, 1, 1, 0, 100, 0}, {0, 2, 0, 2, 15, 0, 100, 0},
                {1, 0, 0, 3, 15, 0, 100, 0}, {1, 1, 0, 4, 20, 0, 100, 0}, {1, 2, 0, 5, 1, 0, 100, 0}};
        shopIndex = 0;
        shopPage = 1;
        branchChoice = 0;
        shopCursor = 0;
        shopScroll = 0;
        attackMode = false;
        itemAction = 0;
        itemSelected = false;
        // 25 rows of 11 columns: column 0 runs 2 to 26 and column 8 runs 0 to 24. Column 7 splits
        // the rows into five groups of five (0 to 4), and each group shares the values in columns
        // 5 and 6.
        itemTable = new int[][]{{2, 0, 50, 0, 0, 189, 79, 0, 0, 1, 0}, {3, 0, 100, 0, 0, 189, 79, 0, 1, 1, 0},
                {4, 0, 150, 0, 0, 189, 79, 0, 2, 1, 0}, {5, 0, 200, 0, 0, 189, 79, 0, 3, 1, 0},
                {6, 0, 250, 0, 0, 189, 79, 0, 4, 1, 0}, {7, 0, 0, 10, 0, 19, 79, 1, 5, 2, 0},
                {8, 0, 0, 30, 0, 19, 79, 1, 6, 2, 0}, {9, 0, 0, 50, 0, 19, 79, 1, 7, 2, 0},
                {10, 0, 0, 70, 0, 19, 79, 1, 8, 2, 0}, {11, 0, 0, 100, 0, 19, 79, 1, 9, 2, 0},
                {12, 0, 50, 0, 0, 189, 129, 2, 10, 1, 0}, {13, 0, 100, 0, 0, 189, 129, 2, 11, 1, 0},
                {14, 0, 150, 0, 0, 189, 129, 2, 12, 1, 0}, {15, 0, 200, 0, 0, 189, 129, 2, 13, 1, 0},
                {16, 0, 250, 0, 0, 189, 129, 2, 14, 1, 0}, {17, 0, 0, 0, 5, 19, 129, 3, 15, 3, 0},
                {18, 0, 0, 0, 10, 19, 129, 3, 16, 3, 0}, {19, 0, 0, 0, 20, 19, 129, 3, 17, 3, 0},
                {20, 0, 0, 0, 30, 19, 129, 3, 18, 3, 0}, {21, 0, 0, 0, 40, 19, 129, 3, 19, 3, 0},
                {22, 0, 0, 0, 0, 19, 179, 4, 20, 1, 10}, {23, 0, 0, 0, 0, 19, 179, 4, 21, 1, 20},
                {24, 0, 0, 0, 0, 19, 179, 4, 22, 1, 30}, {25, 0, 0, 0, 0, 19, 179, 4, 23, 1, 40},
                {26, 0, 0, 0, 0, 19, 179, 4, 24, 1, 50}};
        equippedWeapons = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        equipHpBonus = 0;
        equipMpBonus = 0;
        equipMpBonus = 0;
        equipHpBonus = 0;
        itemIndex = 0;
        messageIndex = 0;
        messageLines = null;
        messageTimer = 0;
        canMove = true;
        menuCursor = 0;
        confirmOpen = false;
        confirmCursor = 0;
        mapX = 0;
        mapY = 0;
        mapOpen = false;
        mapMarker = null;
        mapFrame = null;
        mapCursor = 0;
        mapTimer = 0;
        mapScrolling = false;
        popupX = 0;
        popupY = 0;
        viewWidth = 240;
        lineHeight = 8;
        viewOffset = 0;
        hudImage = null;
        hpBarImage = null;
        mpBarImage = null;
        saveSlot = 0;
        saveConfirm = false;
        hpPotionCount = 0;
        mpPotionCount = 0;
        buffActive = false;
        buffTimer = 0;
        // weaponDropFlags is zeroed in place, so its length stays as it was.
        for (int index = 0; index < weaponDropFlags.length; index++) {
            weaponDropFlags[index] = 0;
        }
        counterIndex = 0;
        eventActive = false;
        eventX = 0;
        eventY = 0;
        eventStep = 0;
        ridgePathFound = 0;
        ridgeRoute = 0;
        eventImage = null;
        transitioning = false;
        transitionTimer = 0;
        scriptTimer = 0;
        scriptWait = 0;
        scriptLine = 0;
        scriptPaused = false;
        npcIndex = 0;
        npcState = 0;
        tutorialStep = 0;
        tutorialTimer = 0;
        tutorialShown = false;
        // fighters, actors and effects are all nulled, one loop per array, each sized maxObjects.
        for (int index = 0; index < fighters.length; index++) {
            fighters[index] = null;
        }
        for (int index = 0; index < actors.length; index++) {
            actors[index] = null;
        }
        for (int index = 0; index < effects.length; index++) {
            effects[index] = null;
        }
    }

    /**
     * Runs in two stages. With the item menu open and nothing selected, it marks the item under
     * the cursor as selected and sets itemAction to 0 (use), then returns. A later call with
     * itemSelected set applies the chosen action, either to the grid item (statusTab 2) or to
     * enemies[itemIndex] (statusTab 1).
     */
    private void handleItemAction() {
        if (!itemSelected && attackMode) {
            if (statusTab == 2) {
                for (int item = 0; item < slotTable.length; item++) {
                    // Cursor cell (c, r) spans x = 37 + 39c, y = 76 + 39r, size 38x38; each icon
                    // is centred in its own cell and lifted by gridPage*156. A 20-pixel-wide icon
                    // in column 1 starts at x = 37 + 9 + 39 = 85. Entries that are not present or
                    // have the hidden column set are skipped.
                    if (slotTable[item][0] == 1 && slotTable[item][5] == 0 && overlaps(37 + bagColumn * 39, 76 + cursorRow * 39, 38, 38,
                            37 + (38 - effectImages[slotTable[item][1]].getWidth()) / 2 + slotTable[item][2] * 39,
                            76 + (38 - effectImages[slotTable[item][1]].getHeight()) / 2 + slotTable[item][3] * 39 - bagPage * 156,
                            effectImages[slotTable[item][1]].getWidth(), effectImages[slotTable[item][1]].getHeight())) {
                        // Returns at the first match, so overlapping icons resolve to the lowest
                        // index, and nothing is applied on this call.
                        itemSelected = true;
                        itemAction = 0;
                        return;
                    }
                }
            }
            // In list mode any non-null slot can be selected; there is no hit test.
            if (statusTab == 1 && itemSlots[itemIndex] != null) {
                itemSelected = true;
                itemAction = 0;
                return;
            }
        }
        // Second stage: the same grid hit test finds the item, and column 4 (item id) chooses the
        // effect.
        if (itemSelected) {
            if (statusTab == 2) {
                for (int item = 0; item < slotTable.length; item++) {
                    if (slotTable[item][0] == 1 && slotTable[item][5] == 0 && overlaps(37 + bagColumn * 39, 76 + cursorRow * 39, 38, 38,
                            37 + (38 - effectImages[slotTable[item][1]].getWidth()) / 2 + slotTable[item][2] * 39,
                            76 + (38 - effectImages[slotTable[item][1]].getHeight()) / 2 + slotTable[item][3] * 39 - bagPage * 156,
                            effectImages[slotTable[item][1]].getWidth(), effectImages[slotTable[item][1]].getHeight())) {
                        if (itemAction == 0) {
                            if (slotTable[item][4] == 30) {
                                // Requires a potion in stock and HP below maxHp + equipHpBonus. With
                                // maxHp 1000, equipHpBonus 0 and currentHp 500, currentHp becomes 1300 and is clamped
                                // to 1000. At full HP nothing is spent and the item stays
                                // selected.
                                if (hpPotionCount > 0 && player.currentHp < player.maxHp + equipHpBonus) {
                                    hpPotionCount--;
                                    player.currentHp += 800;
                                    if (player.currentHp > player.maxHp + equipHpBonus) {
                                        player.currentHp = player.maxHp + equipHpBonus;
                                    }
                                    if (hpPotionCount == 0) {
                                        clearItemSlot(30);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            if (slotTable[item][4] == 31) {
                                // Same pattern with a cap of 100 + equipMpBonus and a gain of 60: currentMp 70
                                // becomes 130, then 100.
                                if (mpPotionCount > 0 && player.currentMp < 100 + equipMpBonus) {
                                    mpPotionCount--;
                                    player.currentMp += 60;
                                    if (player.currentMp > 100 + equipMpBonus) {
                                        player.currentMp = 100 + equipMpBonus;
                                    }
                                    if (mpPotionCount == 0) {
                                        clearItemSlot(31);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            // Using id 57 only clears the selection; its stock is spent only by
                            // discarding.
                            if (slotTable[item][4] == 57) {
                                itemSelected = false;
                                return;
                            }
                            if (slotTable[item][4] == 58) {
                                clearItemSlot(58);
                                itemSelected = false;
                                return;
                            }
                            // Any other id returns with the item still selected.
                            return;
                        }
                        // Discard spends one unit without changing stats; when the last one goes,
                        // removeItem drops the grid entry.
                        if (itemAction == 1) {
                            if (slotTable[item][4] == 30) {
                                if (hpPotionCount > 0) {
                                    hpPotionCount--;
                                    if (hpPotionCount == 0) {
                                        clearItemSlot(30);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            if (slotTable[item][4] == 31) {
                                if (mpPotionCount > 0) {
                                    mpPotionCount--;
                                    if (mpPotionCount == 0) {
                                        clearItemSlot(31);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            if (slotTable[item][4] == 58) {
                                clearItemSlot(58);
                                itemSelected = false;
                                return;
                            }
                            if (slotTable[item][4] == 57) {
                                // Stock for id 57 lives in questTable[2][5] rather than in its own
                                // counter field.
                                if (questTable[2][5] > 0) {
                                    questTable[2][5]--;
                                    if (questTable[2][5] == 0) {
                                        clearItemSlot(57);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            return;
                        }
                    }
                }
            }
            // List mode: itemSelected is cleared before dispatch, and the slot type is passed as
            // both arguments.
            if (statusTab == 1 && attackMode) {
                if (itemAction == 1) {
                    itemSelected = false;
                    if (itemSlots[itemIndex].type == 0) {
                        discardItem(0, 0);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 1) {
                        discardItem(1, 1);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 2) {
                        discardItem(2, 2);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 3) {
                        discardItem(3, 3);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 4) {
                        discardItem(4, 4);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 5) {
                        discardItem(5, 5);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 6) {
                        discardItem(6, 6);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 7) {
                        discardItem(7, 7);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 8) {
                        discardItem(8, 8);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 9) {
                        discardItem(9, 9);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 10) {
                        discardItem(10, 10);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 11) {
                        discardItem(11, 11);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 12) {
                        discardItem(12, 12);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 13) {
                        discardItem(13, 13);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 14) {
                        discardItem(14, 14);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 15) {
                        discardItem(15, 15);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 16) {
                        discardItem(16, 16);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 17) {
                        discardItem(17, 17);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 18) {
                        discardItem(18, 18);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 19) {
                        discardItem(19, 19);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 20) {
                        discardItem(20, 20);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 21) {
                        discardItem(21, 21);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 22) {
                        discardItem(22, 22);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 23) {
                        discardItem(23, 23);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 24) {
                        discardItem(24, 24);
                        return;
                    }
                    // itemUseMode is set to 2 before the call, so it already holds 2 while
                    // discardItem(26, 26) runs; a type not handled here only clears the selection.
                    if (itemSlots[itemIndex].type == 26) {
                        itemUseMode = 2;
                        discardItem(26, 26);
                        return;
                    }
                }
                if (itemAction == 0) {
                    itemSelected = false;
                    // Mirror of the discard branch using equipItem, with type 26 setting itemUseMode
                    // to 1 instead.
                    if (itemSlots[itemIndex].type == 0) {
                        equipItem(0, 0);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 1) {
                        equipItem(1, 1);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 2) {
                        equipItem(2, 2);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 3) {
                        equipItem(3, 3);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 4) {
                        equipItem(4, 4);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 5) {
                        equipItem(5, 5);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 6) {
                        equipItem(6, 6);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 7) {
                        equipItem(7, 7);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 8) {
                        equipItem(8, 8);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 9) {
                        equipItem(9, 9);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 10) {
                        equipItem(10, 10);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 11) {
                        equipItem(11, 11);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 12) {
                        equipItem(12, 12);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 13) {
                        equipItem(13, 13);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 14) {
                        equipItem(14, 14);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 15) {
                        equipItem(15, 15);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 16) {
                        equipItem(16, 16);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 17) {
                        equipItem(17, 17);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 18) {
                        equipItem(18, 18);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 19) {
                        equipItem(19, 19);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 20) {
                        equipItem(20, 20);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 21) {
                        equipItem(21, 21);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 22) {
                        equipItem(22, 22);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 23) {
                        equipItem(23, 23);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 24) {
                        equipItem(24, 24);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 26) {
                        itemUseMode = 1;
                        equipItem(26, 26);
                        return;
                    }
                }
            }
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. The paused guard keeps
     * midlet.setPaused(true) to once per pause, and stopSound runs on every call.
     */
    protected void hideNotify() {
        if (!paused) {
            paused = true;
            if (midlet != null) {
                midlet.setPaused(true);
            }
        }
        stopSound();
    }

    // A script command is a two-letter code followed by a numeric argument.
    private void runScriptCommand() {
        // The first two characters form the command and the rest must parse as an int, so "go1204"
        // gives "go" and 1204. An entry shorter than two characters, or one with a non-numeric
        // tail, throws.
        String command = eventNames[cellEventIndex].substring(0, 2);
        int argument = Integer.parseInt(eventNames[cellEventIndex].substring(2));
        // On screen 11 these only raise flags, but if key0Pressed is also true the checks below
        // clear them again in the same call before changing scene.
        if (subState == 11) {
            if (command.equals("cu")) {
                cuPending = true;
                locationId = argument / 10000;
            }
            if (command.equals("tg")) {
                hintActive = true;
            }
        }
        if (command.equals("cu") && key0Pressed) {
            stopSound();
            cuPending = false;
            hintActive = false;
            setScene(50);
        }
        if (command.equals("tg") && key0Pressed) {
            stopSound();
            cuPending = false;
            hintActive = false;
            setScene(51);
        }
        // Splits the argument into two numbers: 1204 gives resetView(12, 4). The script then
        // stops running.
        if (command.equals("go")) {
            resetView(argument / 100, argument % 100);
            scriptRunning = false;
        }
        if (command.equals("to")) {
            // argument encodes map * 10000 + x * 100 + y
            transitioning = true;
            // Example argument 41520: map 41520/10000 = 4, x 1520/100 = 15, y 20. Map 4 is entered
            // only when phase is 2, ridgePathFound is 1 and ridgeRoute is not 3, and entering
            // resets ridgeRoute to 0. Map 5 needs ridgeRoute 1 and then sets it to 3. Every
            // other map always warps.
            if (stage == 0) {
                if (argument / 10000 == 4 && phase == 2 && ridgePathFound == 1 && ridgeRoute != 3) {
                    changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                    ridgeRoute = 0;
                } else if (argument / 10000 == 5 && ridgeRoute == 1) {
                    changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                    ridgeRoute = 3;
                } else if (argument / 10000 != 4 && argument / 10000 != 5) {
                    changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                }
            }
            if (stage == 1) {
                // Entering map 5 while row 5 has column 2 at 1 and column 5 at 0 moves them to 2
                // and 1, so this happens only once; the warp runs either way.
                if (argument / 10000 == 5 && questTable[5][2] == 1 && questTable[5][5] == 0) {
                    questTable[5][5] = 1;
                    questTable[5][2] = 2;
                }
                changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
            }
            // Trace: map 6 warps only when branchChoice is 1. For map 3, route 3 warps, routes 0
            // and 2 set phase 5 or 6 and change to scene 22, and route 1 does nothing. All
            // other maps warp.
            if (stage == 2) {
                if (branchChoice == 1 && argument / 10000 == 6) {
                    changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                } else if (branchChoice != 0 && branchChoice != 2 || argument / 10000 != 3) {
                    if (branchChoice == 3 && argument / 10000 == 3) {
                        changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                    } else if (argument / 10000 != 6 && argument / 10000 != 3) {
                        changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                    }
                } else {
                    if (branchChoice == 0) {
                        phase = 5;
                    }
                    if (branchChoice == 2) {
                        phase = 6;
                    }
                    // textLines is set to null before setScene(22), the same as in the chapter
                    // 3 branch.
                    textLines = null;
                    setScene(22);
                }
            }
            if (stage == 3) {
                // When act3Phase is 4 the destination is ignored: the story moves to step 10 and
                // scene 22, and act3Phase becomes 5, so the next "to" warps normally.
                if (act3Phase == 4) {
                    phase = 10;
                    textLines = null;
                    setScene(22);
                    act3Phase = 5;
                } else {
                    changeLevel(argument / 10000, argument % 10000 / 100, argument % 100);
                }
            }
            // Every "to" stops the script, whether or not a warp or scene change happened.
            scriptRunning = false;
        }
    }

    /*
     * Runs one logic frame of the game on an MIDP Canvas. updateGame fixes the order. The player
     * updates first, then items held in reserve are used up, then pickups are collected and collected
     * effects are moved. After that, one pass over the actors respawns, animates, retires and scripts
     * them. Script commands are sent last. Many flags and counters, some of them static, carry
     * decisions from one frame or method to the next, so the order of the steps matters.
     * updateSpecialMove reads how far the player's animation has run and uses that to reset or advance
     * the specialMovePhase state machine.
     */
	private boolean advanceRequest;
	/**
	 * Marks a script command as waiting. It is sent only when enemiesPresent is false. When it is false and
	 * enemiesPresent is also false, cuPending and hintActive are cleared.
	 */
	private boolean inputPending;
	private boolean fadeOut;
    /**
     * Decremented once per kill but held at 0, so it never goes negative.
     */

    /**
     * Zeroed at the start of loadLevel and doubled at its end in every scene except 4.
     */
	private int enemiesLeft;

	/**
	 * Set when player.currentHp drops to 0 or below. From then on, updateEnemy is no longer called for
	 * actors outside stage 4.
	 */
	private static boolean playerDying = false;
	/**
	 * While true, updateGame clears key states and drains the mpPotionCount reserve.
	 */
	private static boolean isDead = false;
	
	private byte[] rawMapBytes = null;
	private int mode2;

	/**
	 * Any exception is printed and ends the frame where it was thrown. A failing actor therefore
	 * also skips the later actors and the script dispatch for that frame.
	 */
	private void updateGame() {
		try {
			updatePlayer();
			// Uses at most one reserve item per frame and only while below the cap. Example: maxHp
			// 3000, equipHpBonus 0, currentHp 2500 and hpPotionCount 2 give currentHp 3300, clamped to 3000,
			// with hpPotionCount now 1. The next frame does nothing, because currentHp is no longer
			// below the cap.
			if (poundPressed) {
				// Key states are cleared every frame while this flag is set, so player input is
				// ignored during restoring.
				clearKeyStates();
				if (hpPotionCount > 0 && player.currentHp < (player.maxHp + equipHpBonus)) {
					hpPotionCount--;
					player.currentHp += 800;
					if (player.currentHp > (player.maxHp + equipHpBonus))
						player.currentHp = (player.maxHp + equipHpBonus);
					if (hpPotionCount == 0) {
						clearItemSlot(30);
					}
				}
			}
			// Works like the branch above with a step of 60. Example: currentMp 70 with
			// equipMpBonus 0 becomes 130, which is clamped to 100.
			if (starPressed) {
				clearKeyStates();
				if (mpPotionCount > 0 && player.currentMp < (100 + equipMpBonus)) {
					mpPotionCount--;
					player.currentMp += 60;
					if (player.currentMp > (100 + equipMpBonus))
						player.currentMp = (100 + equipMpBonus);
					if (mpPotionCount == 0) {
						clearItemSlot(31);
					}
				}
			}
			// Switches to scene 16 and zeroes gameMenuIndex.
			if (leftSoftKeyPressed) {
				clearKeyStates();
				gameMenuIndex = 0;
				setScene(16);
			}


            // Pickups run before motion, so an effect collected this frame gets its first phase-2
            // step later in the same frame.
            updatePickups();
            updateEffects();

			// With no enemies left, stage 4 tears down its map, menus and background and restarts
			// at the first entry of stageOrder. enemiesPresent is released on every such frame, whatever
			// the stage.
			if (enemiesLeft == 0) {
				if (stage == 4) {
					setScreen(27);
					eventCase = 0;
					backgroundImage = null;

					if (levelUpBoxOpen)
						levelUpBoxOpen = false;
					mapSprite = null;
					bottomMenu = null;

					fightHintActive = true;
					moveHintActive = true;
					blocking = false;
					bossSighted = false;

					inStage = true;
					animPaused = false;
					eventCase = 0;
					levelIndex = 0;
					stageIndex = 0;
					chapterTitleShown = false;
					stage = GameStrings.stageOrder[0][stageIndex];
				}
				enemiesPresent = false;
			}

			// Each actor goes through respawn, update and retire rules, then the checks that drive
			// the script.
			for (int index = 0; index < spriteCount; index++) {
				if (stage != 4) {
					// Outside stage 4, an inactive actor of these kinds counts respawnState up
					// once per frame. When the count reaches exactly 100, the actor re-enters
					// once.
					if ((actors[index].kind == 3 || actors[index].kind == 6 || actors[index].kind == 8
							|| actors[index].kind == 9 || actors[index].kind == 12 || actors[index].kind == 13
							|| actors[index].kind == 15) && actors[index].active == false) {
						if (actors[index].respawnState < 100) {
							actors[index].respawnState++;
						} else {
							if (actors[index].respawnState == 100) {
								actors[index].facingRight = false;
								actors[index].direction = 3;
								actors[index].changeAnimation(Sprite2.KIND_13);
								actors[index].chaseRange = 1000;
								actors[index].aiMode = 0;
								actors[index].posX = -16;
								actors[index].posY = 240;
								actors[index].currentHp = actors[index].maxHp;
								actors[index].active = true;
								// Setting respawnState to 101 makes this respawn happen only once.
								// Both the counting branch and the equality branch are skipped
								// from then on.
								actors[index].respawnState = 101;
							}

						}
					}
				}

				if (actors[index].active) {
					resolveCollisions(player);
					if (actors[index].kind != 0)
						applyAttacks(actors[index]);

					// tick runs before updateEnemy, so entity logic sees this frame's animation
					// state.
					actors[index].tick();

					if (stage == 4 && fightHintActive)
						updateEnemy(actors[index]);

					if (actors[index].kind != 0 && !playerDying && stage != 4)
						updateEnemy(actors[index]);

					// Checked inside the actor loop, so it only runs in frames with at least one
					// active actor.
					if (player.currentHp <= 0) {
						playerDying = true;
						if (player.facingRight) {
							// changeAnimation is only called when the kind differs, so the death animation
							// is not restarted every frame and its loop can finish.
							if (player.animationId != Sprite2.KIND_14) {
								player.changeAnimation(Sprite2.KIND_14);
							}
						} else if (player.animationId != Sprite2.KIND_15) {
							player.changeAnimation(Sprite2.KIND_15);
						}
						// When the death loop ends, the player is frozen on frame 3, deactivated,
						// and scene 21 is started.
						if (player.animator.loopFinished) {
							player.setFrameIndex(3);
							player.active = false;
							setScene(21);
						}
					}

					if ((actors[index].kind == 17 || actors[index].kind == 60) && canMove(actors[index])) {
						actors[index].moveRight();
					}

					// Stage 2 has scripted hazards that start once the player passes x 80 (kind
					// 51) or x 330 (kind 50). Each frame where TextUtil.random(0, 2) returns 1
					// moves the trigger forward.
					if (stage == 2) {
						if (player.posX >= 80 && actors[index].kind == 51) {
							int roll = TextUtil.random(0, 2);

							if (actors[index].auxI == 0 && roll == 1)
								actors[index].auxI = 1;
						}

						// Each successful roll raises auxI by one until it reaches 10. Each roll
						// also sets the shake from sceneTicks's parity.
						if (player.posX >= 330 && actors[index].kind == 50) {
							int roll = TextUtil.random(0, 2);

							if (actors[index].auxI < 10 && roll == 1) {
								if (sceneTicks % 2 == 0)
									cameraBaseY = 3;
								else
									cameraBaseY = 0;
								actors[index].auxI++;
							}
						}
					}

					// Once auxI reaches 10, the actor moves down and auxG falls by auxJ each
					// frame. The landing branch needs auxG to be exactly 0.
					if (actors[index].kind == 50) {
						if (actors[index].auxG > 0 && actors[index].auxI == 10) {
							actors[index].auxG -= actors[index].auxJ;
							actors[index].moveDown();
						}

						// auxK counts frames after landing. On frame 1 the kind becomes 11, and
						// from frame 10 the actor is retired and the shake is cleared.
						if (actors[index].auxG == 0 && actors[index].auxI == 10) {
							if (actors[index].auxK < 50)
								actors[index].auxK++;

							if (actors[index].auxK == 1) {
								actors[index].changeAnimation(11);
							}

							if (actors[index].auxK >= 10) {
								actors[index].active = false;
								cameraBaseY = 0;
							}
						}
					}

					// Kind 51 starts when auxI is 1 and moves diagonally down-right while auxG
					// falls by auxJ.
					if (actors[index].kind == 51) {
						if (actors[index].auxG > 0 && actors[index].auxI == 1) {
							actors[index].auxG -= actors[index].auxJ;
							actors[index].moveRight();
							actors[index].moveDown();
						}

						// After landing, the kind becomes 6 on frame 1 and 7 on frame 60, and the
						// actor is retired at frame 100.
						if (actors[index].auxG == 0 && actors[index].auxI == 1) {
							if (actors[index].auxK < 100)
								actors[index].auxK++;

							if (actors[index].auxK == 1) {
								actors[index].changeAnimation(6);
							}

							if (actors[index].auxK == 60) {
								actors[index].changeAnimation(7);
							}

							if (actors[index].auxK >= 100) {
								actors[index].active = false;
							}
						}
					}

					// Kind 18 moves right every frame and retires when its animation loop
					// finishes.
					if (actors[index].kind == 18) {
						actors[index].moveRight();
						if (actors[index].animator.loopFinished) {
							actors[index].active = false;
						}
					}

					// kind 1 follows the player's attack and ends with its animation loop
					if (actors[index].kind == 1) {
						// Copies the player's horizontal step so this actor keeps pace with the
						// player.
						actors[index].stepX = player.stepX;

						if (player.animationId != Sprite2.KIND_11 && player.animationId != Sprite2.KIND_10
								&& player.animationId != Sprite2.ALT_KIND_20
								&& player.animationId != Sprite2.ALT_KIND_21) {
							if (player.animationId == Sprite2.KIND_9 || player.animationId == Sprite2.KIND_8) {
								if (player.animator.sequenceIndex == 3 && canPlayerStep(player)) {
									if (player.facingRight) {
										actors[index].stepDirection(3);
									} else {
										actors[index].stepDirection(2);
									}
								}
							} else {
								if (player.animator.sequenceIndex == 1 && canPlayerStep(player)) {
									if (player.facingRight) {
										actors[index].stepDirection(3);
									} else {
										actors[index].stepDirection(2);
									}
								}
							}
						}

						// The actor's lifetime follows the player's animation. It retires at
						// sequenceIndex 4 for KIND_8 and KIND_9, and at sequenceIndex 2 for every other
						// kind.
						if (player.animationId == Sprite2.KIND_9 || player.animationId == Sprite2.KIND_8) {
							if (player.animator.sequenceIndex == 4) {
								actors[index].active = false;
							}
						} else if (player.animator.sequenceIndex == 2) {
							actors[index].active = false;
						}
					}

					// Kind 19 plays its animation once and then retires.
					if (actors[index].kind == 19
							&& actors[index].animator.loopFinished)
						actors[index].active = false;
				}

				if (actors[index].kind == 5 && actors[index].active) {
					if (distanceSquared(actors[index]) < 6400 && !bossSighted)
						bossSighted = true;
				}

				if (actors[index].kind == 7 && actors[index].active) {
					if (distanceSquared(actors[index]) < 7680 && !bossSighted)
						bossSighted = true;
				}

				// In stages 0, 1 and 3, a retired kind-5 actor sets the phase, drops dialogLines and
				// starts scene 22. It then returns at once, which skips the remaining actors and
				// the script dispatch. In other stages it only sets advanceRequest.
				if (actors[index].kind == 5 && !actors[index].active) {
					if (stage == 1) {
						phase = 4;
						dialogLines = null;
						setScene(22);
						return;
					} else if (stage == 0 || stage == 3) {
						phase = stage == 0 ? 3 : 11;
						dialogLines = null;
						setScene(22);
						return;
					} else {
						stageClearPending = true;
					}
				}

				// The stage-0 dialog is queued only on the first frame where phase is 0. Setting
				// phase to 1 stops it from being queued again.
				if (stage == 0 && actors[index].kind == 6) {
					if (actors[index].active == false) {
						if (phase == 0) {
							loadDialogText(0, 5, 0);
							setScene(22);
							phase = 1;
						}
					}
				}
				// An inactive kind-7 actor starts scene 22 on every frame it is visited. Nothing
				// here guards against repeats.
				if (actors[index].kind == 7) {
					if (actors[index].active == false) {
						setScene(22);
					}
				}

				// Kind 2 plays its animation once and retires when the loop ends.
				if (actors[index].kind == 2 && actors[index].active) {
					if (actors[index].animator.loopFinished == true) {
						actors[index].active = false;
					}
				}
			}

			// A pending command is sent only when enemiesPresent is false. hintPending is cleared first,
			// which opens pickup collection again.
			if (inputPending) {
				if (!enemiesPresent) {
					hintPending = false;
					isSaveRequested = false;
					runScriptCommand();
				}
			}
			if (!inputPending) {
				if (!enemiesPresent) {
					if (cuPending) {
						cuPending = false;
					}
					if (hintActive) {
						hintActive = false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private static boolean restoringHealth = false;

	/**
	 * Moves collected (phase-2) effects along a fixed path of four steps, then deactivates them.
	 * The sign of the flyOffsetX steps depends on which side of the player the effect is on.
	 */
	private void updateEffects() {
		for (int index = 0; index < actorCount; index++) {
			// update runs on every active effect before the path step, whatever its phase.
			if (effects[index] != null && effects[index].active) {
				effects[index].update();
				// Example: an effect left of the player changes flyOffsetX by -2, -2, +2, +2 and
				// flyOffsetY by -5, -5, -4, -4. On the fifth frame it becomes inactive. An effect at
				// or right of the player has the flyOffsetX signs flipped.
				if (effects[index].phase == 2) {
					if (effects[index].x < player.posX) {
						if (effects[index].flyStepsOut < 2) {
							effects[index].flyStepsOut++;
							effects[index].flyOffsetX -= 2;
							effects[index].flyOffsetY -= 5;
						} else if (effects[index].flyStepsBack < 2) {
							effects[index].flyStepsBack++;
							effects[index].flyOffsetX += 2;
							effects[index].flyOffsetY -= 4;
						} else {
							effects[index].active = false;
						}
					} else if (effects[index].flyStepsOut < 2) {
						effects[index].flyStepsOut++;
						effects[index].flyOffsetX += 2;
						effects[index].flyOffsetY -= 5;
					} else if (effects[index].flyStepsBack < 2) {
						effects[index].flyStepsBack++;
						effects[index].flyOffsetX -= 2;
						effects[index].flyOffsetY -= 4;
					} else {
						effects[index].active = false;
					}
				}
			}
		}
	}

	/**
	 * Checks active phase-1 effects for contact with the player and dispatches on the effect's
	 * effectType. A collected effect moves to phase 2, where updateEffects animates it out.
	 */
	private void updatePickups() {
		for (int index = 0; index < actorCount; index++) {

            if (effects[index] != null) {
                if (effects[index].active && effects[index].phase == 1) {
                    effects[index].update();

                    if (effects[index].effectType == 10) {
                        // Every case checks hintPending. After the first collection sets it, no
                        // other effect can be taken until the flag is cleared before a script
                        // dispatch.
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                // The slot entry is added only for the first item. Later pickups
                                // of the same type only raise the count that updateGame uses up.
                                if (hpPotionCount == 0) {
                                    addItem(0, 30, 0);
                                }

                                hpPotionCount++;
                                hintPending = true;
                                sceneTicks = 0;
                                obtainedItemIndex = 0;
                            }
                        }
                    }
                    if (effects[index].effectType == 11) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;

                                if (mpPotionCount == 0) {
                                    addItem(1, 31, 0);
                                }

                                mpPotionCount++;
                                hintPending = true;
                                sceneTicks = 0;
                                obtainedItemIndex = 1;
                            }
                        }
                    }
                    if (effects[index].effectType == 12) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                hintPending = true;
                                sceneTicks = 0;
                                // States 12 to 36 each add weapon n = state - 12, using image
                                // /ui/weapon{n} and index n. The last argument is n / 5: for
                                // example, type 22 gives weapon 10 in group 2.
                                addEntry(loadImage("/ui/weapon0"), 0, 0, 0);
                                obtainedItemIndex = 2;
                                weaponDropFlags[0] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 13) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                hintPending = true;
                                sceneTicks = 0;
                                addEntry(loadImage("/ui/weapon1"), 1, 1, 0);
                                obtainedItemIndex = 3;
                                weaponDropFlags[1] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 14) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 4;
                                hintPending = true;
                                addEntry(loadImage("/ui/weapon2"), 2, 2, 0);
                                sceneTicks = 0;
                                weaponDropFlags[2] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 15) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 5;
                                addEntry(loadImage("/ui/weapon3"), 3, 3, 0);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[3] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 16) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 6;
                                addEntry(loadImage("/ui/weapon4"), 4, 4, 0);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[4] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 17) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 7;
                                addEntry(loadImage("/ui/weapon5"), 5, 5, 1);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[5] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 18) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 8;
                                addEntry(loadImage("/ui/weapon6"), 6, 6, 1);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[6] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 19) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 9;
                                addEntry(loadImage("/ui/weapon7"), 7, 7, 1);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[7] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 20) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 10;
                                addEntry(loadImage("/ui/weapon8"), 8, 8, 1);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[8] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 21) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 11;
                                addEntry(loadImage("/ui/weapon9"), 9, 9, 1);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[9] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 22) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 12;
                                addEntry(loadImage("/ui/weapon10"), 10, 10, 2);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[10] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 23) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 13;
                                addEntry(loadImage("/ui/weapon11"), 11, 11, 2);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[11] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 24) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 14;
                                addEntry(loadImage("/ui/weapon12"), 12, 12, 2);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[12] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 25) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 15;
                                addEntry(loadImage("/ui/weapon13"), 13, 13, 2);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[13] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 26) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 16;
                                addEntry(loadImage("/ui/weapon14"), 14, 14, 2);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[14] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 27) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 17;
                                addEntry(loadImage("/ui/weapon15"), 15, 15, 3);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[15] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 28) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 18;
                                addEntry(loadImage("/ui/weapon16"), 16, 16, 3);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[16] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 29) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 19;
                                addEntry(loadImage("/ui/weapon17"), 17, 17, 3);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[17] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 30) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 20;
                                addEntry(loadImage("/ui/weapon18"), 18, 18, 3);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[18] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 31) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 21;
                                addEntry(loadImage("/ui/weapon19"), 19, 19, 3);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[19] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 32) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 22;
                                addEntry(loadImage("/ui/weapon20"), 20, 20, 4);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[20] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 33) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 23;
                                addEntry(loadImage("/ui/weapon21"), 21, 21, 4);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[21] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 34) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 24;
                                addEntry(loadImage("/ui/weapon22"), 22, 22, 4);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[22] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 35) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 25;
                                addEntry(loadImage("/ui/weapon23"), 23, 23, 4);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[23] = 2;
                            }
                        }
                    }
                    if (effects[index].effectType == 36) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 26;
                                addEntry(loadImage("/ui/weapon24"), 24, 24, 4);
                                hintPending = true;
                                sceneTicks = 0;
                                weaponDropFlags[24] = 2;
                            }
                        }
                    }
                    // States 37 and 39 add fixed items and call advanceCollectTasks instead of adding a
                    // weapon entry.
                    if (effects[index].effectType == 37) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 27;
                                addItem(27, 57, 0);
                                hintPending = true;
                                advanceCollectTasks();
                                sceneTicks = 0;
                            }
                        }
                    }
                    if (effects[index].effectType == 39) {
                        if (!hintPending) {
                            if (effects[index].collidesWith(player)) {
                                effects[index].phase = 2;
                                obtainedItemIndex = 29;
                                addItem(29, 58, 0);
                                hintPending = true;
                                advanceCollectTasks();
                                sceneTicks = 0;
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Each inclusive kind range resets specialMovePhase once the player's animation sequence reaches its
	 * set frame: 4 for the first two ranges, 6 for KIND_6 to KIND_7, and 3 for KIND_4 to KIND_5.
	 * This check runs before the transition checks below.
	 */
	private void updateSpecialMove() {
		if (player.animationId >= Sprite2.ALT2_KIND_20 && player.animationId <= Sprite2.ALT2_KIND_21) {
			if (player.animator.sequenceIndex >= 4)
				specialMovePhase = 0;
		}
		if (player.animationId >= Sprite2.KIND_10 && player.animationId <= Sprite2.KIND_11) {
			if (player.animator.sequenceIndex >= 4)
				specialMovePhase = 0;
		}
		if (player.animationId >= Sprite2.KIND_6 && player.animationId <= Sprite2.KIND_7) {
			if (player.animator.sequenceIndex >= 6)
				specialMovePhase = 0;
		}
		if (player.animationId >= Sprite2.KIND_4 && player.animationId <= Sprite2.KIND_5) {
			if (player.animator.sequenceIndex >= 3)
				specialMovePhase = 0;
		}
		// Moves specialMovePhase from 1 to 2, so this entry runs once. It picks ALT_KIND_20 or ALT_KIND_21
		// by facing, sets specialMoveUsed and spawns smoke at x = -viewX, y = 24.
		if (specialMovePhase == 1) {
			specialMovePhase = 2;
			player.hitAreaPending = true;
			player.flagI = true;

			if (player.facingRight) {
				player.changeAnimation(Sprite2.ALT_KIND_20);
			} else {
				player.changeAnimation(Sprite2.ALT_KIND_21);
			}
			sceneTicks = 0;
			specialMoveUsed = true;

			if (player.facingRight) {
				spawnSmokeEffect(0 - viewX, 24, 0);
			} else {
				spawnSmokeEffect(0 - viewX, 24, 0);
			}

		}
		// Moves specialMovePhase from 3 straight to 0 and picks ALT_KIND_26 or ALT_KIND_27 by facing, with
		// no smoke effect.
		if (specialMovePhase == 3) {
			specialMovePhase = 0;
			player.hitAreaPending = true;
			player.flagI = true;
			if (player.facingRight) {
				player.changeAnimation(Sprite2.ALT_KIND_26);
			} else {
				player.changeAnimation(Sprite2.ALT_KIND_27);
			}
			sceneTicks = 0;
		}
	}


    /*
     * Runs the player's per-tick logic for a side-scrolling brawler canvas: it clamps the player's
     * stats, turns key flags into one chosen action, and then applies the movement and hit area of
     * whatever act the player sprite is in. updatePlayer is the core; it reads static key flags and
     * shared timers, calls canPlayerStep and isClearOfMapEdge before moving, and shifts the view through
     * movePlayer. Attacks set hitAreaPending, and a single hit area is spawned on a fixed animation frame
     * before the flag is cleared. A few small helpers compare the player's position with another
     * sprite: squared distances, turning that sprite away from the player's facing, and spawning an
     * effect at its position.
     */

    /**
     * Multiplied by kindOfNpc in isClearOfMapEdge to give the right-hand limit that viewX and player.x
     * are tested against.
     */
    private int mapTileCount = 0;
    private int kindOfNpc = 0;
    private int skillEffectId = -1;
    /**
     * Set to 0 when either special move starts; its parity picks the blink offset during frames 3
     * to 5 of ACT_COMBO_4.
     */
    public static int isInputLocked = 0;
    private static boolean anyKeyPressed = false;
    private static boolean keyInteractPressed = false;
    private static boolean keyDownPressed = false;
    private static boolean keyFireHeld = false;
    private static boolean keyLeftPressed = false;
    private static boolean keyRightPressed = false;
    private static boolean keyFire = false;
    private static boolean isTouchingObstacle = false;
    /**
     * While false, updatePlayer reads input on every tick; while true, only when
     * specialMovePhase is running or health is under 100.
     */
    private static boolean partyCooldown = false;
    private int slotValue2;
    /**
     * Only the first spriteCount entries are scanned when interacting, and each one is checked for
     * alive before use.
     */
    private Sprite2[] allSprites = new Sprite2[maxObjects];
    /**
     * Added to 100 to give the cap on player.health, the pool the special moves spend.
     */
    static int layoutSlot = 0;
    private int tickCounter;
    private boolean isFighting;
    private boolean comboPending;
    /**
     * Set to 3 or 1 by the specials; while it is above zero, new specials are refused,
     * updateSpecialMove runs, and the idle fallback is skipped.
     */
    private int powerupShieldTimer;
    private int offsetX;
    private int offsetY;
    /**
     * While positive, playerFacingDirection counts down one per tick until it reaches zero.
     */
    private int signRechargeTimer;
    private int playerFacingDirection;
    private int respawnWaveIndex;
    private boolean signActive;
    /**
     * 3 on blinking frames and 0 otherwise; only the ACT_COMBO_4 branch sets it.
     */
    private int blinkOffset;
    private boolean isPlaying;

    /**
     * Called once per tick, it clamps stats, then picks at most one input action, then applies the
     * current act's movement and hit area. Input branches form an else-if chain, so priority runs:
     * 20-point special, 50-point special, down, downPressed, left, right, interact, then the idle
     * fallback.
     */
    private void updatePlayer() {
        updateDoorTransition();
        // Example: with layoutSlot 10, health is held in the range 0 to 110.
        if (player.currentMp > 100 + equipMpBonus) {
            player.currentMp = 100 + equipMpBonus;
        }
        if (player.currentMp < 0) {
            player.currentMp = 0;
        }
        if (specialMovePhase > 0) {
            updateSpecialMove();
        }

        // The countdown ends at zero, which also resets respawnWaveIndex and signRechargeTimer;
        // passing 8 on the way down clears signActive.
        if (signRechargeTimer > 0) {
            playerFacingDirection--;
        }
        if (playerFacingDirection <= 0) {
            respawnWaveIndex = 0;
            signRechargeTimer = 0;
            playerFacingDirection = 0;
        }
        if (playerFacingDirection == 8) {
            signActive = false;
        }
        // The lock on skill 1 and skill 2 is lifted as soon as their animation reaches frame 1.
        if (player.actionLock) {
            if (player.animationId == Sprite2.ACT_SKILL_1 && player.animator.sequenceIndex == 1) {
                player.actionLock = false;
            }
            if (player.animationId == Sprite2.ACT_SKILL_2 && player.animator.sequenceIndex == 1) {
                player.actionLock = false;
            }
        }

        if (player.currentHp > player.maxHp + equipHpBonus) {
            player.currentHp = player.maxHp + equipHpBonus;
        }

        // player.limitY is kept between 0 and player.rowIndex.
        if (player.limitY > player.rowIndex) {
            player.limitY = player.rowIndex;
        }
        if (player.limitY <= 0) {
            player.limitY = 0;
        }

        if (!partyCooldown || specialMovePhase > 0 || player.currentMp < 100) {
            // Special move costing 20 points
            if (!isFighting && key1Pressed && player.currentMp >= 20 && specialMovePhase == 0 && player.specialMoveState == 0 && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4 && !isEncounter) {
                // Key flags are cleared so the same press does not also trigger a walk or an
                // attack on the next tick.
                clearKeyStates();
                player.specialMoveState = 1;
                player.currentMp -= 20;
                player.hitAreaPending = true;
                player.flagI = true;
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_DIAG_27);
                } else {
                    player.changeAnimation(Sprite2.ACT_DIAG_28);
                }
                isInputLocked = 0;
                specialMovePhase = 3;
                if (player.facingRight) {
                    // Spark variant 2 is used when facing right and 3 when facing left; the
                    // 50-point special uses 0 and 1.
                    spawnSparkEffect(player.posX, player.posY, 2);
                } else {
                    spawnSparkEffect(player.posX, player.posY, 3);
                }
                skillEffectId = 33;
            } else

            // Special move costing 50 points
            if (!isFighting && key3Pressed && player.currentMp >= 50 && specialMovePhase == 0 && player.specialMoveState == 0 && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4 && !isEncounter) {
                clearKeyStates();
                player.specialMoveState = 1;
                player.currentMp -= 50;
                player.hitAreaPending = true;
                player.flagI = true;
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_DIAG_25);
                } else {
                    player.changeAnimation(Sprite2.ACT_DIAG_26);
                }
                isInputLocked = 0;
                specialMovePhase = 1;
                if (player.facingRight) {
                    spawnSparkEffect(player.posX, player.posY, 0);
                } else {
                    spawnSparkEffect(player.posX, player.posY, 1);
                }
                skillEffectId = 30;
            } else

            if (player.currentHp > 0 && !isFighting && upPressed && !player.flagI && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4) {
                player.setDirection(UP);
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_WALK);
                } else {
                    player.changeAnimation(Sprite2.ACT_WALK_2);
                }
                if (canPlayerStep(player)) {
                    movePlayer(UP);
                }
            } else

            if (player.currentHp > 0 && !isFighting && downPressed && !player.flagI && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4) {
                player.setDirection(DOWN);
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_WALK);
                } else {
                    player.changeAnimation(Sprite2.ACT_WALK_2);
                }
                if (canPlayerStep(player)) {
                    movePlayer(DOWN);
                }
            } else

            if (player.currentHp > 0 && !isFighting && leftPressed && !player.flagI && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4) {
                // Facing is set before the animation check, so the left branch always picks
                // ACT_WALK_2 and the right branch always picks ACT_WALK.
                player.facingRight = false;
                player.setDirection(LEFT);
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_WALK);
                } else {
                    player.changeAnimation(Sprite2.ACT_WALK_2);
                }
                if (canPlayerStep(player)) {
                    movePlayer(LEFT);
                }
            } else

            if (player.currentHp > 0 && !isFighting && rightPressed && !player.flagI && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4) {
                player.facingRight = true;
                player.setDirection(RIGHT);
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_WALK);
                } else {
                    player.changeAnimation(Sprite2.ACT_WALK_2);
                }
                if (canPlayerStep(player)) {
                    movePlayer(RIGHT);
                }
            } else

            if (player.currentHp > 0 && !isFighting && actionPressed && player.animationId != Sprite2.ACT_SKILL_3 && player.animationId != Sprite2.ACT_SKILL_4 && !isEncounter) {
                clearKeyStates();
                // Every live sprite among the first slotValue2 slots is offered to openChests
                // before the attack starts.
                for (int i = 0; i < spriteCount; i++) {
                    if (actors[i].active) {
                        openChests(actors[i]);
                    }
                }

                // Combo chain: each attack advances to the next once it reaches frame 4
                if (!player.flagV) {

                    // Stages are tested from the last one down to the first, so a stage entered in
                    // this pass has already had its own test skipped and cannot advance again
                    // until a later press. Each advance requires frame 4 or later of the current
                    // stage.
                    if (player.animationId >= Sprite2.ACT_COMBO_3 && player.animationId <= Sprite2.ACT_COMBO_3_2 && player.animator.sequenceIndex >= 4) {
                        player.hitAreaPending = true;
                        player.flagI = true;
                        if (player.facingRight) {
                            player.changeAnimation(Sprite2.ACT_COMBO_4);
                        } else {
                            player.changeAnimation(Sprite2.ACT_COMBO_4_2);
                        }
                    }

                    if (player.animationId >= Sprite2.ACT_COMBO_2 && player.animationId <= Sprite2.ACT_COMBO_2_2 && player.animator.sequenceIndex >= 4) {
                        player.hitAreaPending = true;
                        player.flagI = true;
                        if (player.facingRight) {
                            player.changeAnimation(Sprite2.ACT_COMBO_3);
                        } else {
                            player.changeAnimation(Sprite2.ACT_COMBO_3_2);
                        }
                    }

                    if (player.animationId >= Sprite2.ACT_COMBO_1 && player.animationId <= Sprite2.ACT_COMBO_1_2 && player.animator.sequenceIndex >= 4) {
                        player.hitAreaPending = true;
                        player.flagI = true;
                        if (player.facingRight) {
                            player.changeAnimation(Sprite2.ACT_COMBO_2);
                        } else {
                            player.changeAnimation(Sprite2.ACT_COMBO_2_2);
                        }
                    }

                    // A press with no action under way opens the chain at ACT_COMBO_1. A press
                    // that just advanced a stage has already set action, so it skips this.
                    if (!player.flagI) {
                        player.hitAreaPending = true;
                        player.flagI = true;
                        if (player.facingRight) {
                            player.changeAnimation(Sprite2.ACT_COMBO_1);
                        } else {
                            player.changeAnimation(Sprite2.ACT_COMBO_1_2);
                        }
                    }
                }
            } else
            if (specialMovePhase <= 0) {
                if (player.animator.loopFinished && player.specialMoveState == 1) {
                    player.specialMoveState = 0;
                }

                if (player.currentHp > 0) {
                    // When a finished animation belongs to one of these attack or special ranges,
                    // the action and combo state are released so the next press can start afresh.
                    if ((player.animationId >= Sprite2.ACT_COMBO_1 && player.animationId <= Sprite2.ACT_COMBO_3_2
                            || player.animationId >= Sprite2.ACT_DIAG_25 && player.animationId <= Sprite2.ACT_DIAG_26
                            || player.animationId >= Sprite2.ACT_SKILL_1 && player.animationId <= Sprite2.ACT_SKILL_2
                            || player.animationId >= Sprite2.ACT_DIAG_27 && player.animationId <= Sprite2.ACT_DIAG_28) && player.animator.loopFinished) {
                        comboPending = false;
                        player.specialMoveState = 0;
                        player.flagI = false;
                    }

                    // Knockback and stand acts are left out because their own blocks below return
                    // them to idle when their animations end.
                    if (player.animationId != Sprite2.ACT_STAND
                            && player.animationId != Sprite2.ACT_STAND_2
                            && player.animationId != Sprite2.ACT_SKILL_3
                            && player.animationId != Sprite2.ACT_SKILL_4
                            && !player.flagI) {
                        if (isPlaying) {
                            isPlaying = false;
                        }
                        if (player.facingRight) {
                            player.changeAnimation(Sprite2.ACT_IDLE);
                        } else {
                            player.changeAnimation(Sprite2.ACT_IDLE_2);
                        }
                    }
                }
            }
        }

        // Pushed back opposite to the facing direction
        if (player.animationId == Sprite2.ACT_SKILL_3 || player.animationId == Sprite2.ACT_SKILL_4) {
            if (player.animator.sequenceIndex < 2) {
                player.stepX = 10;
                if (player.facingRight) {
                    player.direction = 2;
                    if (canPlayerStep(player)) {
                        movePlayer(2);
                    }
                } else {
                    player.direction = 3;
                    if (canPlayerStep(player)) {
                        movePlayer(3);
                    }
                }
            } else {
                player.stepX = 5;
            }
            player.flagI = false;

            if (player.animator.loopFinished) {
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_IDLE);
                } else {
                    player.changeAnimation(Sprite2.ACT_IDLE_2);
                }
            }
        }
        // The stand acts drift the same way as the knockback, at whatever speed is already set,
        // and return to idle when their animation ends.
        if (player.animationId == Sprite2.ACT_STAND || player.animationId == Sprite2.ACT_STAND_2) {
            if (player.facingRight) {
                player.direction = 2;
                if (canPlayerStep(player)) {
                    movePlayer(2);
                }
            } else {
                player.direction = 3;
                if (canPlayerStep(player)) {
                    movePlayer(3);
                }
            }
            player.flagI = false;

            if (player.animator.loopFinished) {
                if (player.facingRight) {
                    player.changeAnimation(Sprite2.ACT_IDLE);
                } else {
                    player.changeAnimation(Sprite2.ACT_IDLE_2);
                }
            }
        }

        // Movement and hit box of the current attack
        if (player.animationId == Sprite2.ACT_COMBO_1 || player.animationId == Sprite2.ACT_COMBO_1_2) {
            player.stepX = 4;
            if (player.facingRight) {
                player.direction = 3;
            } else {
                player.direction = 2;
            }
            if (!isClearOfMapEdge(player)) {
                player.stepX = 0;
            }
            if (!canPlayerStep(player)) {
                player.stepX = 0;
            }
            if (player.animator.sequenceIndex == 1 && canPlayerStep(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            // hitAreaPending makes the hit area spawn once per attack, even if frame 1 lasts several
            // ticks. Example: facing right at x 100 gives spawnHitArea(1, 136, y, 72, 16).
            if (player.animator.sequenceIndex == 1 && player.hitAreaPending) {
                int skillRange = 72;
                int skillRangeV = 16;
                int[] offsetByDirX = {36, -36};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else
        if (player.animationId == Sprite2.ACT_COMBO_2 || player.animationId == Sprite2.ACT_COMBO_2_2) {
            player.stepX = 4;
            if (player.facingRight) {
                player.direction = 3;
            } else {
                player.direction = 2;
            }
            if (!isClearOfMapEdge(player)) {
                player.stepX = 0;
            }
            if (!canPlayerStep(player)) {
                player.stepX = 0;
            }
            if (player.animator.sequenceIndex == 1 && canPlayerStep(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            if (player.animator.sequenceIndex == 1 && player.hitAreaPending) {
                int skillRange = 64;
                int skillRangeV = 16;
                int[] offsetByDirX = {32, -32};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else
        if (player.animationId == Sprite2.ACT_COMBO_4 || player.animationId == Sprite2.ACT_COMBO_4_2) {
            // The 20-point special's timer is cleared here once this combo finisher's animation
            // completes.
            if (specialMovePhase > 0 && player.animator.loopFinished) {
                specialMovePhase = 0;
            }
            // Blinks on alternate frames during frames 3 to 5
            if (player.animator.sequenceIndex != 3 && player.animator.sequenceIndex != 4 && player.animator.sequenceIndex != 5) {
                blinkOffset = 0;
            } else if (isInputLocked % 2 == 0) {
                blinkOffset = 3;
            } else {
                blinkOffset = 0;
            }
            player.stepX = 4;
            if (player.facingRight) {
                player.direction = 3;
            } else {
                player.direction = 2;
            }
            if (!isClearOfMapEdge(player)) {
                player.stepX = 0;
            }
            if (!canPlayerStep(player)) {
                player.stepX = 0;
            }
            // The finisher scrolls the view on frames 1, 2 and 3 and strikes on frame 3, later
            // than the other stages.
            if ((player.animator.sequenceIndex == 1
                    || player.animator.sequenceIndex == 2 || player.animator.sequenceIndex == 3)
                    && canPlayerStep(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            if (player.animator.sequenceIndex == 3 && player.hitAreaPending) {
                int skillRange = 96;
                int skillRangeV = 16;
                int[] offsetByDirX = {16, -16};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else
        if (player.animationId == Sprite2.ACT_COMBO_3 || player.animationId == Sprite2.ACT_COMBO_3_2) {
            // This stage sets no speed or direction of its own, so the values from the previous
            // tick stay in place.
            if (player.animator.sequenceIndex == 1 && player.hitAreaPending) {
                int skillRange = 48;
                int skillRangeV = 16;
                int[] offsetByDirX = {24, -24};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else
        if (player.animationId == Sprite2.ACT_DIAG_25 || player.animationId == Sprite2.ACT_DIAG_26) {
            // The 50-point special strikes once on frame 1 with a 240 by 320 area, much larger
            // than any combo hit.
            if (player.animator.sequenceIndex == 1 && player.hitAreaPending) {
                int skillRange = 240;
                int skillRangeV = 320;
                int[] offsetByDirX = {24, -24};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else
        if (player.animationId == Sprite2.ACT_STRIKE || player.animationId == Sprite2.ACT_STRIKE_2) {
            player.stepX = 4;
            if (player.facingRight) {
                player.direction = 3;
            } else {
                player.direction = 2;
            }
            if (!isClearOfMapEdge(player)) {
                player.stepX = 0;
            }
            if (!canPlayerStep(player)) {
                player.stepX = 0;
            }
            if (player.animator.sequenceIndex == 1 && canPlayerStep(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            if (player.animator.sequenceIndex == 1 && player.hitAreaPending) {
                int skillRange = 80;
                int skillRangeV = 16;
                int[] offsetByDirX = {40, -40};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else
        if (player.animationId == Sprite2.ACT_DIAG_27 || player.animationId == Sprite2.ACT_DIAG_28) {
            // Speed is not set here, only zeroed when blocked, and the hit lands on frame 2 with a
            // 70 by 20 area offset 44 ahead.
            if (player.facingRight) {
                player.direction = 3;
            } else {
                player.direction = 2;
            }
            if (!canPlayerStep(player)) {
                player.stepX = 0;
            }
            if (player.animator.sequenceIndex == 1 && canPlayerStep(player)) {
                if (player.facingRight) {
                    movePlayer(3);
                } else {
                    movePlayer(2);
                }
            }
            if (player.animator.sequenceIndex == 2 && player.hitAreaPending) {
                int skillRange = 70;
                int skillRangeV = 20;
                int[] offsetByDirX = {44, -44};
                int direction = player.facingRight ? 0 : 1;
                spawnHitArea(1, player.posX + offsetByDirX[direction], player.posY, skillRange, skillRangeV);
                player.hitAreaPending = false;
            }
        } else {
            // Any act not listed above resets speed to the default of 5.
            player.stepX = 5;
        }
    }

    // False when the camera sits at either end of the map and the player is too close to that edge
    private boolean isClearOfMapEdge(Sprite2 other) {
        // Left end: viewX is 0 and player.limitY is below 20. Right end: viewX equals 240
        // minus the product and player.x + 50 exceeds it. Example: mapTileCount 30 and kindOfNpc
        // 16 give 480, so at camera -240 lunges stop once x passes 430.
        if (viewX == 0 && player.limitY < 20 || viewX == 240 - mapTileCount * kindOfNpc && mapTileCount * kindOfNpc < player.posX + 50) {
            return false;
        }
        return true;
    }

    /**
     * Returns the squared distance without a square root, so callers compare it with a squared
     * radius. Example: player (4, 8) and other (10, 0) give 36 + 64 = 100. Differences beyond
     * about 46340 overflow int.
     */
    private int distanceSquared(Sprite2 other) {
        return (other.posX - player.posX) * (other.posX - player.posX) + (other.posY - player.posY) * (other.posY - player.posY);
    }

    /**
     * Only the y difference counts. Example: y values 30 and 20 give 100, whatever the x values
     * are.
     */
    private int verticalDistanceSquared(Sprite2 other) {
        return (other.posY - player.posY) * (other.posY - player.posY);
    }

    /**
     * When isStepClear finds the other sprite's next step clear, it is turned to face opposite to the
     * player's facing. Only one of the two ifs applies, because the first changes the other sprite
     * and not the player.
     */
    private void alignFacing(Sprite2 other) {
        if (isStepClear(other)) {
            if (!player.facingRight) {
                other.direction = 3;
                other.facingRight = true;
            }
            if (player.facingRight) {
                other.direction = 2;
                other.facingRight = false;
            }
        }
    }

    private void dropItem(Sprite2 other, int effectId) {
        // other.x / 16 truncates toward zero, so the test holds for x of 384 and above.
        if (other.posX / 16 >= 24) {
            spawnEffect(effectId, other.posX, other.posY, 1, 10);
        } else {
            spawnEffect(effectId, other.posX, other.posY, 1, 10);
        }
    }

    /*
     * Runs the per-frame behaviour of enemy sprites on a game canvas, along with the effects their
     * attacks and deaths have on the shared player sprite. updateEnemy picks a mode from the sprite's
     * aiMode field. Mode 0 runs the knockback, approach, attack and retreat logic, and mode 1 hands the
     * sprite to updateEnemyTurn, which walks it in a remapped direction until it is blocked and then
     * returns it to mode 0. A landed hit turns the player toward the attacker, sets its isReeling, records
     * a position through markHit and subtracts damage from player.currentHp. Kills add to player.expPoints,
     * killCount and enemiesLeft and may drop items, some of them only once per weaponDropFlags slot.
     */
    /*******************************************************************************
     * Main game class - handles all game logic, rendering, and states
     ******************************************************************************/

	private int pendingEvent = -1;
	/**
	 * Latched true the first time a special kind-5 attack lands, and never cleared here.
	 */
    /**
     * Only ever set to true in the code here, on contact with kinds 48 and 60.
     */
	private boolean alarmed;

    /**
     * Runs one frame of AI for an active enemy of kind 3, 5, 6, 7, 8, 9, 12, 13 or 15; other kinds
     * and inactive sprites are skipped. In mode 0 a sprite is reeling from a hit (isReeling),
     * retreating (isRetreating), running a special attack (specialAttackState 1), or choosing by distance between
     * idling, walking toward the player and attacking. attackStarted acts as a 0/1 flag: it is 1 while
     * an attack animation has started but not yet resolved.
     */
    private void updateEnemy(Sprite2 enemy) {
		int distanceSq, verticalDistance, roll;
		// distanceSq is compared against squared limits below, so no square root is needed; for
		// example, an chaseRange of 500 gives a threshold of 250000.
		distanceSq = distanceSquared(enemy);
		verticalDistance = verticalDistanceSquared(enemy);
		if ((enemy.kind == 3 || enemy.kind == 5 || enemy.kind == 6 || enemy.kind == 7 || enemy.kind == 8 || enemy.kind == 9
				|| enemy.kind == 12 || enemy.kind == 13 || enemy.kind == 15) && enemy.active) {
			switch (enemy.aiMode) {
			case 0:
				// While reeling, the enemy is pushed back in a burst on the early animation frames
				// and then drifts at the normal step of 3.
				if (enemy.isReeling) {
					if (enemy.auxD > 0)
						enemy.auxD--;
					// On frames 0 and 1 of DIR_6/DIR_7 the sprite is moved by stepBack only when
					// canMove allows it, so blocked positions stop the knockback.
					if ((enemy.animationId == Sprite2.DIR_6 || enemy.animationId == Sprite2.DIR_7) && enemy.animator.sequenceIndex < 2) {
						if (canMove(enemy))
							enemy.stepBack();
					}
					// When the player is in one of these four kinds and the enemy is in DIR_10/11,
					// the knockback step is 10 on the first two frames instead of 3.
					if ((player.animationId == Sprite2.KIND_10 || player.animationId == Sprite2.KIND_11
							|| player.animationId == Sprite2.ALT_KIND_21 || player.animationId == Sprite2.ALT_KIND_20)
							&& (enemy.animationId == Sprite2.DIR_10 || enemy.animationId == Sprite2.DIR_11)) {
						if (enemy.animator.sequenceIndex < 2) {
							enemy.stepX = 10;
							if (canMove(enemy))
								enemy.stepBack();
						} else {
							enemy.stepX = 3;
						}
					}
					// DIR_8, 9, 12 and 13 give the strongest push, 16 per frame for frames 0 and
					// 1.
					if (enemy.animationId == Sprite2.DIR_8 || enemy.animationId == Sprite2.DIR_9
							|| enemy.animationId == Sprite2.DIR_12 || enemy.animationId == Sprite2.DIR_13) {
						if (enemy.animator.sequenceIndex < 2) {
							enemy.stepX = 16;
							if (canMove(enemy))
								enemy.stepBack();
						} else {
							enemy.stepX = 3;
						}
					}
					// The hit animation has ended: currentHp at or below 0 means the enemy dies,
					// otherwise it recovers into a retreat.
					if (enemy.animator.loopFinished) {
						enemy.stepX = 3;
						if (enemy.currentHp <= 0) {
							// A single roll decides the drop. Branches are tested in order, so
							// only the first match applies, and a rare branch whose weaponDropFlags slot
							// is already 1 drops nothing. For example, roll 6 in stageIndex 2 with
							// weaponDropFlags[3] at 1 yields no item.
							roll = TextUtil.random(0, 80);
							// Deactivating here means this sprite is skipped on later frames,
							// while the reward code below still reads it in this call.
							enemy.active = false;
							// drop an item depending on the roll and the current stage
							if (roll == 15 || roll == 5 || roll == 10 || roll == 20 || roll == 25 || roll == 30
									|| roll == 35 || roll == 40) {
								// Rolls that are multiples of 5 from 5 to 40 drop item 11.
								dropItem(enemy, 11);
							} else if (roll == 18 || roll == 8 || roll == 4 || roll == 37 || roll == 45 || roll == 41
									|| roll == 22 || roll == 27) {
								// A second fixed set of eight rolls drops item 10.
								dropItem(enemy, 10);
							} else if (roll == 6 && stageIndex == 2) {
								// Each rare item is tied to one roll value, a set of stageIndex
								// values and its own weaponDropFlags slot.
								if (weaponDropFlags[3] == 0) {
									dropItem(enemy, 15);
									weaponDropFlags[3] = 1;
								}
							} else if (roll == 9 && stageIndex == 3) {
								if (weaponDropFlags[4] == 0) {
									dropItem(enemy, 16);
									weaponDropFlags[4] = 1;
								}
							} else if (roll == 21 && stageIndex == 0) {
								if (weaponDropFlags[5] == 0) {
									dropItem(enemy, 17);
									weaponDropFlags[5] = 1;
								}
							} else if (roll == 24 && (stageIndex == 0 || stageIndex == 1)) {
								if (weaponDropFlags[6] == 0) {
									dropItem(enemy, 18);
									weaponDropFlags[6] = 1;
								}
							} else if (roll == 27 && (stageIndex == 1 || stageIndex == 2)) {
								if (weaponDropFlags[7] == 0) {
									dropItem(enemy, 19);
									weaponDropFlags[7] = 1;
								}
							} else if (roll == 30 && (stageIndex == 2 || stageIndex == 3)) {
								if (weaponDropFlags[8] == 0) {
									dropItem(enemy, 20);
									weaponDropFlags[8] = 1;
								}
							} else if (roll == 33 && stageIndex == 3) {
								if (weaponDropFlags[9] == 0) {
									dropItem(enemy, 21);
									weaponDropFlags[9] = 1;
								}
							} else if (roll == 36 && stageIndex == 0) {
								if (weaponDropFlags[10] == 0) {
									dropItem(enemy, 22);
									weaponDropFlags[10] = 1;
								}
							} else if (roll == 39 && (stageIndex == 0 || stageIndex == 1)) {
								if (weaponDropFlags[11] == 0) {
									dropItem(enemy, 23);
									weaponDropFlags[11] = 1;
								}
							} else if (roll == 42 && (stageIndex == 1 || stageIndex == 2)) {
								if (weaponDropFlags[12] == 0) {
									dropItem(enemy, 24);
									weaponDropFlags[12] = 1;
								}
							} else if (roll == 45 && (stageIndex == 2 || stageIndex == 3)) {
								if (weaponDropFlags[13] == 0) {
									dropItem(enemy, 25);
									weaponDropFlags[13] = 1;
								}
							} else if (roll == 48 && stageIndex == 3) {
								if (weaponDropFlags[14] == 0) {
									dropItem(enemy, 26);
									weaponDropFlags[14] = 1;
								}
							} else if (roll == 51 && (stageIndex == 2 || stageIndex == 3)) {
								if (weaponDropFlags[15] == 0) {
									dropItem(enemy, 27);
									weaponDropFlags[15] = 1;
								}
							} else if (roll == 54 && (stageIndex == 0 || stageIndex == 1)) {
								if (weaponDropFlags[16] == 0) {
									dropItem(enemy, 28);
									weaponDropFlags[16] = 1;
								}
							} else if (roll == 57 && (stageIndex == 1 || stageIndex == 2)) {
								if (weaponDropFlags[17] == 0) {
									dropItem(enemy, 29);
									weaponDropFlags[17] = 1;
								}
							} else if (roll == 60 && (stageIndex == 2 || stageIndex == 3)) {
								if (weaponDropFlags[18] == 0) {
									dropItem(enemy, 30);
									weaponDropFlags[18] = 1;
								}
							} else if (roll == 63 && stageIndex == 3) {
								if (weaponDropFlags[19] == 0) {
									dropItem(enemy, 31);
									weaponDropFlags[19] = 1;
								}
							} else if (roll == 66 && stageIndex == 0) {
								if (weaponDropFlags[20] == 0) {
									dropItem(enemy, 32);
									weaponDropFlags[20] = 1;
								}
							} else if (roll == 69 && (stageIndex == 0 || stageIndex == 1)) {
								if (weaponDropFlags[21] == 0) {
									dropItem(enemy, 33);
									weaponDropFlags[21] = 1;
								}
							} else if (roll == 72 && (stageIndex == 1 || stageIndex == 2)) {
								if (weaponDropFlags[22] == 0) {
									dropItem(enemy, 34);
									weaponDropFlags[22] = 1;
								}
							} else if (roll == 75 && (stageIndex == 2 || stageIndex == 3)) {
								if (weaponDropFlags[23] == 0) {
									dropItem(enemy, 35);
									weaponDropFlags[23] = 1;
								}
							} else if (roll == 78 && stageIndex == 3) {
								if (weaponDropFlags[24] == 0) {
									dropItem(enemy, 36);
									weaponDropFlags[24] = 1;
								}
							} else if (roll < 50 && questTable[2][2] == 1 && stage == 0) {
								dropItem(enemy, 37);
							}
							// Each kind adds score to player.expPoints and counts the kill before
							// onEnemyKilled: 30 for kinds 12, 15, 8 and 3, 20 for kinds 13, 9 and
							// 6, and 200 for kinds 5 and 7.
							if (enemy.kind == 12) {
								player.expPoints += 30;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 15) {
								player.expPoints += 30;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 13) {
								player.expPoints += 20;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 8) {
								player.expPoints += 30;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 9) {
								player.expPoints += 20;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 3) {
								// Killing a kind-3 enemy while stage is 4 and eventCase is 19
								// advances the event script to 20 and clears fightHintActive.
								if (stage == 4 && eventCase == 19) {
									fightHintActive = false;
									eventCase++;
								}
								player.expPoints += 30;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 6) {
								player.expPoints += 20;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 5) {
								player.expPoints += 200;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							} else if (enemy.kind == 7) {
								player.expPoints += 200;
								killCount++;
								if (enemiesLeft > 0) {
									enemiesLeft--;
								}
								onEnemyKilled(enemy);
							}
						} else {
							// The enemy survived the hit. actionRoll from TextUtil.random(0, 25) later
							// chooses the retreat direction, and retreatTicks 20 sets how long the retreat
							// lasts.
							enemy.actionRoll = TextUtil.random(0, 25);
							enemy.isReeling = false;
							enemy.isRetreating = true;
							enemy.retreatTicks = 20;
							enemy.setDirectionFromFacing();
						}
					}
				} else if (!enemy.isReeling) {
					// The distance-driven choice runs only when the enemy is not retreating and no
					// special attack is pending. A special attack (specialAttackState 1) is advanced by the
					// blocks after this branch instead.
					if (!enemy.isRetreating && enemy.specialAttackState == 0) {
						// Between strikeRange and chaseRange the enemy walks toward the player. For
						// example, strikeRange 40 and chaseRange 200 give walking for squared distances
						// above 1600 and below 40000.
						if (distanceSq < enemy.chaseRange * enemy.chaseRange && distanceSq > enemy.strikeRange * enemy.strikeRange) {
							// Walking starts only when no attack is unresolved. An unresolved
							// attack flag is cleared instead, so the next frame can walk.
							if (enemy.attackStarted == 0) {
								enemy.flagI = false;
								enemy.isRetreating = false;
								if (!enemy.isRetreating)
									enemy.faceTarget(player);
								// Enemies in KIND_141/KIND_151 do not walk here; the block further
								// down handles their recovery.
								if (enemy.animationId != Sprite2.KIND_141 && enemy.animationId != Sprite2.KIND_151) {
									if (canMove(enemy))
										enemy.stepByDirection();
									if (enemy.facingRight) {
										enemy.changeAnimation(Sprite2.DIR_2);
									} else {
										enemy.changeAnimation(Sprite2.DIR_3);
									}
								}
							}
							if (enemy.attackStarted == 1) {
								enemy.attackStarted = 0;
							}
						} else if (distanceSq <= enemy.strikeRange * enemy.strikeRange) {
							if (enemy.actionRoll < 15) {
								// A new attack starts only within 64 vertically and when attackStarted
								// is 0. Setting attackStarted to 1 marks the attack as started, so the
								// same swing is not restarted on the next frame.
								if (verticalDistance <= 64 && enemy.animationId != Sprite2.KIND_141
										&& enemy.animationId != Sprite2.KIND_151) {
									if (enemy.kind == 6 && enemy.attackStarted == 0) {
										// Kind 6 picks between two attack animations by attacksResolved
										// parity. attacksResolved is raised when an attack resolves, so
										// consecutive attacks alternate.
										if (enemy.attacksResolved % 2 == 0) {
											if (enemy.facingRight) {
												enemy.changeAnimation(Sprite2.DIR_4);
											} else {
												enemy.changeAnimation(Sprite2.DIR_5);
											}
											// With an chaseRange of 0 no distance would fall inside
											// the approach band, so it is raised to 500 once the
											// enemy attacks.
											if (enemy.chaseRange == 0) {
												enemy.chaseRange = 500;
											}
											enemy.attackStarted = 1;
										} else {
											if (enemy.facingRight) {
												enemy.changeAnimation(Sprite2.KIND_16_C);
											} else {
												enemy.changeAnimation(Sprite2.KIND_17_C);
											}
											if (enemy.chaseRange == 0) {
												enemy.chaseRange = 500;
											}
											enemy.attackStarted = 1;
										}
									}
									// Kind 5 in stages 0, 2 and 3 has a special attack. auxM 1,
									// set by a long retreat, arms flagT and resets auxL, and the
									// next attack then uses KIND_14_B/15_B with specialAttackState 1 instead of
									// DIR_4/5.
									if (enemy.kind == 5 && (stage == 2 || stage == 3 || stage == 0)) {
										if (enemy.attackStarted == 0) {
											if (enemy.auxM == 1) {
												enemy.flagT = true;
												enemy.auxL = 0;
												enemy.auxM = 0;
											}
											if (!enemy.flagT) {
												if (enemy.facingRight) {
													enemy.changeAnimation(Sprite2.DIR_4);
												} else {
													enemy.changeAnimation(Sprite2.DIR_5);
												}
												enemy.attackStarted = 1;
											} else {
												if (enemy.facingRight) {
													enemy.changeAnimation(Sprite2.KIND_14_B);
												} else {
													enemy.changeAnimation(Sprite2.KIND_15_B);
												}
												enemy.specialAttackState = 1;
												enemy.attackStarted = 1;
											}
										}
									} else if (enemy.attackStarted == 0) {
										if (enemy.facingRight) {
											enemy.changeAnimation(Sprite2.DIR_4);
										} else {
											enemy.changeAnimation(Sprite2.DIR_5);
										}
										enemy.attackStarted = 1;
									}
								}
								// Each of these attacks lunges on a single frame: kind 6 on frame
								// 2, kind 15 on frame 4, and the stage-2 kind-5 special on frame
								// 4, each only if canMove permits.
								if ((enemy.animationId == Sprite2.DIR_4 || enemy.animationId == Sprite2.DIR_5)
										&& enemy.kind == 6) {
									if (enemy.animator.sequenceIndex == 2) {
										enemy.stepX = 5;
										if (canMove(enemy))
											enemy.stepForward();
									} else {
										enemy.stepX = 3;
									}
								}
								if ((enemy.animationId == Sprite2.DIR_4 || enemy.animationId == Sprite2.DIR_5)
										&& enemy.kind == 15) {
									if (enemy.animator.sequenceIndex == 4) {
										enemy.stepX = 4;
										if (canMove(enemy))
											enemy.stepForward();
									} else {
										enemy.stepX = 3;
									}
								}
								if ((enemy.animationId == Sprite2.KIND_14_B || enemy.animationId == Sprite2.KIND_15_B)
										&& enemy.kind == 5 && stage == 2) {
									if (enemy.animator.sequenceIndex == 4) {
										enemy.stepX = 16;
										if (canMove(enemy))
											enemy.stepForward();
									} else {
										enemy.stepX = 3;
									}
								}
								// The attack connects when the kind's own animation sequence is
								// reached, provided the player is not already reeling (isReeling).
								if (enemy.animationId != Sprite2.KIND_14_B && enemy.animationId != Sprite2.KIND_15_B) {
									if (((enemy.kind == 15 && enemy.animator.sequenceIndex == 4)
											|| (enemy.kind == 3 && enemy.animator.sequenceIndex == 1)
											|| (stage == 0 && enemy.kind == 5 && enemy.animator.sequenceIndex == 1)
											|| (stage == 3 && enemy.kind == 5 && enemy.animator.sequenceIndex == 1)
											|| (stage == 1 && enemy.kind == 5 && enemy.animator.sequenceIndex == 6)
											|| ((stage == 2 && enemy.kind == 5 && enemy.animator.sequenceIndex == 5)
													&& (enemy.animationId != Sprite2.KIND_14_B
															|| enemy.animationId != Sprite2.KIND_15_B))
											|| (enemy.kind == 7 && enemy.animator.sequenceIndex == 5)
											|| (enemy.kind == 6 && enemy.animator.sequenceIndex == 4)
											|| (enemy.kind == 8 && enemy.animator.sequenceIndex == 3)
											|| (enemy.kind == 12 && enemy.animator.sequenceIndex == 2)
											|| (enemy.kind == 13 && enemy.animator.sequenceIndex == 2)) && !player.isReeling) {
										// Only an unresolved attack can deal damage, and attackStarted
										// is cleared at the end, so each swing hits at most once.
										if (enemy.attackStarted == 1) {
											if (enemy.kind == 6) {
												enemy.attacksResolved++;
											}
											if (enemy.kind == 6 && enemy.chaseRange == enemy.extraCount) {
												enemy.chaseRange = 500;
											}
											// In the scripted encounter hits are counted in
											// encounterHitCount. Starting from 0, the fourth hit
											// deactivates the player, loads dialog text, switches
											// to scene 22 and moves phase to 2.
											if (levelIndex == 11 && phase == 1 && stage == 0) {
												if (encounterHitCount < 3) {
													encounterHitCount++;
												} else {
													bossDefeated = true;
													player.active = false;
													loadDialogText(0, 14, 0);
													setScene(22);
													phase = 2;
													encounterHitCount = 4;
												}
												// During this encounter the player is also forced
												// into KIND_14/KIND_15, and the camera is moved on
												// frames 0 to 2 when canMoveCamera allows it.
												if (player.facingRight) {
													if (player.animationId != Sprite2.KIND_14) {
														player.changeAnimation(Sprite2.KIND_14);
													}
													if (player.animator.sequenceIndex < 3 && canPlayerStep(player)) {
														movePlayer(2);
													}
												} else {
													if (player.animationId != Sprite2.KIND_15) {
														player.changeAnimation(Sprite2.KIND_15);
													}
													if (player.animator.sequenceIndex < 3 && canPlayerStep(player)) {
														movePlayer(3);
													}
												}
											}
											// Damage applies only when specialMovePhase is 0 or less. The
											// two ifs cover every position, so the player always
											// ends up facing the attacker.
											if (specialMovePhase <= 0) {
												if (enemy.posX < player.posX) {
													player.facingRight = false;
												}
												if (enemy.posX >= player.posX) {
													player.facingRight = true;
												}
												if (player.facingRight) {
													player.changeAnimation(Sprite2.KIND_12);
												} else {
													player.changeAnimation(Sprite2.KIND_13);
												}
												player.isReeling = true;
												markHit(player);
												// Damage is attackStat minus defenseStat, with a
												// minimum of 1. For example, attackStat 7 and
												// defenseStat 3 remove 4 from currentHp, while attackStat 3
												// and defenseStat 5 remove 1.
												player.lastDamage = (enemy.attackStat - player.defenseStat > 0)
														? (enemy.attackStat - player.defenseStat)
														: 1;
												player.currentHp -= player.lastDamage;
											}
											enemy.attackStarted = 0;
										}
									}
								} else if (enemy.kind == 5 && ((enemy.animator.sequenceIndex == 0) && (player.isReeling == false)
										&& (enemy.auxL == 0))) {
									pendingEvent = 53;
									if (enemy.facingRight) {
										spawnSparkEffect(enemy.posX, enemy.posY + 50, 0);
									} else {
										spawnSparkEffect(enemy.posX, enemy.posY + 50, 1);
									}
									enemy.auxL = 1;
								}
								if (enemy.animationId != Sprite2.KIND_141 && enemy.animationId != Sprite2.KIND_151) {
									if (enemy.animationId != Sprite2.KIND_14_B && enemy.animationId != Sprite2.KIND_15_B) {
										// On the kind's end sequence the attack flag is cleared.
										// Unless the enemy is already retreating, it starts a
										// retreat in a random direction and the player's isReeling is
										// cleared.
										if (((enemy.kind == 15 && enemy.animator.sequenceIndex == 15)
												|| (enemy.kind == 3 && enemy.animator.sequenceIndex == 2)
												|| (enemy.kind == 6 && enemy.animator.sequenceIndex == 4)
												|| (enemy.kind == 8 && enemy.animator.sequenceIndex == 3)
												|| (enemy.kind == 9 && enemy.animator.sequenceIndex == 1)
												|| (stage == 0 && enemy.kind == 5 && enemy.animator.sequenceIndex == 6)
												|| (stage == 3 && enemy.kind == 5 && enemy.animator.sequenceIndex == 4)
												|| (stage == 1 && enemy.kind == 5 && enemy.animator.sequenceIndex == 6)
												|| ((stage == 2 && enemy.kind == 5 && enemy.animator.sequenceIndex == 5)
														&& (enemy.animationId != Sprite2.KIND_14_B
																|| enemy.animationId != Sprite2.KIND_15_B))
												|| (enemy.kind == 7 && enemy.animator.sequenceIndex == 5)
												|| (enemy.kind == 12 && enemy.animator.sequenceIndex == 2))
												|| (enemy.kind == 13 && enemy.animator.sequenceIndex == 2 && enemy.attackStarted == 1)) {
											if (enemy.kind == 6 && enemy.attackStarted == 1) {
												enemy.attacksResolved++;
											}
											if (enemy.attackStarted == 1) {
												enemy.attackStarted = 0;
											}
											if (!enemy.flagI && !enemy.isRetreating) {
												enemy.flagI = true;
												enemy.isRetreating = true;
												enemy.retreatTicks = 20;
												player.isReeling = false;
												enemy.setDirectionFromFacing();
												enemy.actionRoll = TextUtil.random(0, 25);
											}
										}
									} else {
										// During the special kind-5 attack, sequences 8 to 12 set
										// cameraBaseY to 3 on even frame counts.
										if (enemy.kind == 5
												&& ((enemy.animator.sequenceIndex == 8) || (enemy.animator.sequenceIndex == 9)
														|| (enemy.animator.sequenceIndex == 10)
														|| (enemy.animator.sequenceIndex == 11)
														|| (enemy.animator.sequenceIndex == 12))) {
											if (sceneTicks % 2 == 0) {
												cameraBaseY = 3;
											} else {
												cameraBaseY = 0;
											}
										} else {
											cameraBaseY = 0;
										}
										// The special hit lands at sequence 8 in stages 0 and 3
										// and at sequence 13 in stage 2. It uses the same facing
										// and damage rules as a normal hit but the KIND_31/KIND_32
										// player kinds. specialAttackState and flagT are then cleared, so the
										// next attack is normal again.
										if (enemy.kind == 5 && (((stage == 0) && (enemy.animator.sequenceIndex == 8))
												|| ((stage == 2) && (enemy.animator.sequenceIndex == 13))
												|| ((stage == 3) && (enemy.animator.sequenceIndex == 8)))
												&& enemy.attackStarted == 1) {
											if (!player.isReeling && specialMovePhase <= 0 && verticalDistance <= 64) {
												if (enemy.posX < player.posX) {
													player.facingRight = false;
												}
												if (enemy.posX >= player.posX) {
													player.facingRight = true;
												}
												if (player.facingRight) {
													player.changeAnimation(Sprite2.KIND_31);
												} else {
													player.changeAnimation(Sprite2.KIND_32);
												}
												if (!alarmed) {
													alarmed = true;
												}
												player.isReeling = true;
												markHit(player);
												player.lastDamage = (enemy.attackStat - player.defenseStat > 0)
														? (enemy.attackStat - player.defenseStat)
														: 1;
												player.currentHp -= player.lastDamage;
											}
											enemy.specialAttackState = 0;
											enemy.flagT = false;
											if (enemy.attackStarted == 1) {
												enemy.attackStarted = 0;
											}
											if (!enemy.flagI && !enemy.isRetreating) {
												enemy.flagI = true;
												enemy.isRetreating = true;
												enemy.retreatTicks = 20;
												player.isReeling = false;
												enemy.setDirectionFromFacing();
												enemy.actionRoll = TextUtil.random(0, 25);
											}
										}
									}
								}
								// When more than 64 apart vertically, an enemy with no attack in
								// progress drops any retreat and walks toward the player using
								// faceTargetSimple instead of faceTarget.
								if (verticalDistance > 64 && enemy.attackStarted == 0) {
									enemy.flagI = false;
									enemy.isRetreating = false;
									if (!enemy.isRetreating)
										enemy.faceTargetSimple(player);
									if (canMove(enemy))
										enemy.stepByDirection();
									if (enemy.facingRight) {
										enemy.changeAnimation(Sprite2.DIR_2);
									} else {
										enemy.changeAnimation(Sprite2.DIR_3);
									}
								}
							} else {
								// An actionRoll of 15 or more makes the enemy back off at once, unless
								// an attack is still unresolved.
								if (enemy.attackStarted == 0) {
									enemy.flagI = true;
									enemy.isRetreating = true;
									enemy.retreatTicks = 20;
									player.isReeling = false;
									enemy.setDirectionFromFacing();
									enemy.actionRoll = TextUtil.random(0, 25);
								}
							}
						} else {
							// At or beyond chaseRange the enemy stands in its idle kind for its
							// current side.
							if (enemy.facingRight) {
								enemy.changeAnimation(Sprite2.DIR_0);
							} else {
								enemy.changeAnimation(Sprite2.DIR_1);
							}
						}
						// Kind 9 fires projectile 17 on frame 1 of its attack, 24 to the side it
						// faces, with velocity 8 in that direction.
						if (enemy.kind == 9) {
							if (enemy.animationId == Sprite2.DIR_4 && enemy.animator.sequenceIndex == 1) {
								spawnMovingActor(17, enemy.posX + 24, enemy.posY, 8, 0, 0);
							}
							if (enemy.animationId == Sprite2.DIR_5 && enemy.animator.sequenceIndex == 1) {
								spawnMovingActor(17, enemy.posX - 24, enemy.posY, -8, 0, 1);
							}
						}
						if (enemy.kind == 5 && stage == 3) {
							if (enemy.animationId == Sprite2.KIND_14_B && enemy.animator.sequenceIndex == 1) {
								spawnMovingActor(60, enemy.posX + 24, enemy.posY, 8, 0, 0);
							}
							if (enemy.animationId == Sprite2.KIND_15_B && enemy.animator.sequenceIndex == 1) {
								spawnMovingActor(60, enemy.posX - 24, enemy.posY, -8, 0, 1);
							}
						}
						// For kind 5 at sequence 5 or 6, the KIND_141/151 state ends: the box is
						// set to 32 by 16, the enemy returns to walking, and it starts a retreat.
						if (enemy.animationId == Sprite2.KIND_141 || enemy.animationId == Sprite2.KIND_151) {
							if (enemy.kind == 5 && (enemy.animator.sequenceIndex == 6 || enemy.animator.sequenceIndex == 5)) {
								enemy.width = 32;
								enemy.height = 16;
								if (enemy.facingRight) {
									enemy.changeAnimation(Sprite2.DIR_2);
								} else {
									enemy.changeAnimation(Sprite2.DIR_3);
								}
								enemy.flagT = false;
								if (enemy.attackStarted == 1) {
									enemy.attackStarted = 0;
								}
								if (!enemy.flagI && !enemy.isRetreating) {
									enemy.flagI = true;
									enemy.isRetreating = true;
									enemy.retreatTicks = 20;
									player.isReeling = false;
									enemy.setDirectionFromFacing();
									enemy.actionRoll = TextUtil.random(0, 25);
								}
							}
							if (enemy.kind == 7 && ((enemy.animator.sequenceIndex == 8) || (enemy.animator.sequenceIndex == 9)
									|| (enemy.animator.sequenceIndex == 10) || (enemy.animator.sequenceIndex == 11)
									|| (enemy.animator.sequenceIndex == 12))) {
								if (sceneTicks % 2 == 0) {
									cameraBaseY = 3;
								} else {
									cameraBaseY = 0;
								}
							} else {
								cameraBaseY = 0;
							}
							// Kind 7 gets stepX -10 on frame 4, and sequence 13 ends its attack
							// with a retreat.
							if (enemy.kind == 7 && enemy.animator.sequenceIndex == 4) {
								enemy.stepX = -10;
								if (canMove(enemy))
									enemy.stepBack();
							} else {
								enemy.stepX = 3;
							}
							if (enemy.kind == 7 && enemy.animator.sequenceIndex == 13) {
								enemy.flagT = false;
								enemy.stepX = 3;
								if (!enemy.flagI && !enemy.isRetreating) {
									enemy.flagI = true;
									enemy.isRetreating = true;
									enemy.retreatTicks = 20;
									player.isReeling = false;
									enemy.setDirectionFromFacing();
									enemy.actionRoll = TextUtil.random(0, 25);
								}
							}
						}
					}
					// actionRoll picks the retreat direction in bands of 5, so actionRoll 12 gives direction
					// 2. Values of 20 or more keep the previous direction and, for kind 5 in
					// stages 0, 2 and 3, arm the special attack for the next approach.
					if (enemy.isRetreating) {
						enemy.flagI = false;
						if (enemy.actionRoll < 5)
							enemy.direction = 0;

						if (enemy.actionRoll >= 5 && enemy.actionRoll < 10) {
							enemy.direction = 1;
						}
						if (enemy.actionRoll >= 10 && enemy.actionRoll < 15) {
							enemy.direction = 2;
						}
						if (enemy.actionRoll >= 15 && enemy.actionRoll < 20) {
							enemy.direction = 3;
						}
						if (enemy.actionRoll >= 20) {
							if (enemy.kind == 5 && (stage == 2 || stage == 3 || stage == 0)) {
								if (enemy.auxM == 0) {
									enemy.auxM = 1;
								}
							} else {
								enemy.auxM = 0;
								enemy.flagT = false;
							}
						}
						if (canMove(enemy)) {
							enemy.stepByDirection();
						}
						// With retreatTicks starting at 20, isRetreating clears on the 21st decrement, when retreatTicks
						// reaches -1.
						enemy.retreatTicks--;
						if (enemy.retreatTicks < 0) {
							enemy.isRetreating = false;
						}
						if (enemy.facingRight) {
							enemy.changeAnimation(Sprite2.DIR_2);
						} else {
							enemy.changeAnimation(Sprite2.DIR_3);
						}
					}
				}
				// These blocks sit outside the distance logic, which is skipped while specialAttackState is 1.
				// This way a special attack still fires its projectile and resolves its hit at any
				// distance.
				if (enemy.kind == 5 && stage == 3 && enemy.specialAttackState == 1) {
					if (enemy.animationId == Sprite2.KIND_14_B && enemy.animator.sequenceIndex == 1) {
						spawnMovingActor(60, enemy.posX + 24, enemy.posY, 8, 0, 0);
					}
					if (enemy.animationId == Sprite2.KIND_15_B && enemy.animator.sequenceIndex == 1) {
						spawnMovingActor(60, enemy.posX - 24, enemy.posY, -8, 0, 1);
					}
				}
				if ((enemy.animationId == Sprite2.KIND_14_B || enemy.animationId == Sprite2.KIND_15_B) && enemy.specialAttackState == 1) {
					if (enemy.kind == 5
							&& ((enemy.animator.sequenceIndex == 8) || (enemy.animator.sequenceIndex == 9) || (enemy.animator.sequenceIndex == 10)
									|| (enemy.animator.sequenceIndex == 11) || (enemy.animator.sequenceIndex == 12))) {
						if (sceneTicks % 2 == 0) {
							cameraBaseY = 3;
						} else {
							cameraBaseY = 0;
						}
					} else {
						cameraBaseY = 0;
					}
					if (enemy.kind == 5 && (((stage == 0) && (enemy.animator.sequenceIndex == 8))
							|| ((stage == 2) && (enemy.animator.sequenceIndex == 13))
							|| ((stage == 3) && (enemy.animator.sequenceIndex == 8))) && enemy.attackStarted == 1) {
						if (!player.isReeling && specialMovePhase <= 0 && verticalDistance <= 64) {
							if (enemy.posX < player.posX) {
								player.facingRight = false;
							}
							if (enemy.posX >= player.posX) {
								player.facingRight = true;
							}
							if (player.facingRight) {
								player.changeAnimation(Sprite2.KIND_31);
							} else {
								player.changeAnimation(Sprite2.KIND_32);
							}
							if (!alarmed) {
								alarmed = true;
							}
							player.isReeling = true;
							markHit(player);
							player.lastDamage = (enemy.attackStat - player.defenseStat > 0)
									? (enemy.attackStat - player.defenseStat)
									: 1;
							player.currentHp -= player.lastDamage;
						}
						enemy.specialAttackState = 0;
						enemy.flagT = false;
						if (enemy.attackStarted == 1) {
							enemy.attackStarted = 0;
						}
						if (!enemy.flagI && !enemy.isRetreating) {
							enemy.flagI = true;
							enemy.isRetreating = true;
							enemy.retreatTicks = 20;
							player.isReeling = false;
							enemy.setDirectionFromFacing();
							enemy.actionRoll = TextUtil.random(0, 25);
						}
					}
				}
				// a walking enemy whose path is not clear switches to turning around
				if ((enemy.kind == 3 || enemy.kind == 5 || enemy.kind == 8 || enemy.kind == 9 || enemy.kind == 6 || enemy.kind == 15
						|| enemy.kind == 12 || enemy.kind == 13) && enemy.active) {
					// Setting aiMode to 1 hands later updates to updateEnemyTurn until that method
					// finds the way blocked; kind 7 is not part of this check.
					if ((enemy.animationId == Sprite2.DIR_2 || enemy.animationId == Sprite2.DIR_3) && !isStepClear(enemy)) {
						enemy.aiMode = 1;
					}
				}
				break;
			case 1:
				updateEnemyTurn(enemy);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On the first call (turnRemapped 0) the direction is remapped once: 0 to 3, 1 to 2, 2 to 0 and 3 to
	 * 1. Setting turnRemapped to 1 stops the later ifs from remapping the new value in the same call, so
	 * direction 0 becomes 3, not 1. The sprite then steps each update until canMove fails, which
	 * clears aiMode and turnRemapped, returning it to mode 0 and allowing a fresh remap next time.
	 */
	private void updateEnemyTurn(Sprite2 enemy) {
        if (enemy.active) {
            // chaseRange is forced to 500, so the enemy again has a nonzero approach band when it
            // returns to mode 0.
            enemy.chaseRange = 500;
            if (enemy.direction == 0 && enemy.turnRemapped == 0) {
                enemy.direction = 3;
                enemy.auxQ = 50;
                enemy.turnRemapped = 1;
                enemy.changeAnimation(Sprite2.DIR_2);
            }
            if (enemy.direction == 1 && enemy.turnRemapped == 0) {
                enemy.direction = 2;
                enemy.turnRemapped = 1;
                enemy.changeAnimation(Sprite2.DIR_3);
            }
            if (enemy.direction == 2 && enemy.turnRemapped == 0) {
                enemy.direction = 0;
                enemy.turnRemapped = 1;
            }
            if (enemy.direction == 3 && enemy.turnRemapped == 0) {
                enemy.direction = 1;
                enemy.turnRemapped = 1;
            }
            if (canMove(enemy)) {
                enemy.stepByDirection();
            } else {
                enemy.aiMode = 0;
                enemy.turnRemapped = 0;
            }
        }
    }

    /**
     * Pauses the sprite with pendingAction 10 and stores its position offset by the camera. For
     * example, posX 100 and posY 80 with viewX at 0 and viewY at -24 give hitScreenX 90 and
     * hitScreenY 16. updateEnemy calls it on the player when a hit lands, just before damage is
     * subtracted.
     */
    private void markHit(Sprite2 sprite) {
        sprite.pausedFlag = true;
        sprite.hitScreenY = sprite.posY + viewY - 40;
        sprite.hitScreenX = sprite.posX + viewX - 10;
        sprite.pendingAction = 10;
    }


    /*
     * Builds the playable map chosen by stage and levelIndex. loadLevel first clears the per-level
     * actor, sprite and effect tables. It then fills fixed sprites slots with the resource pairs the
     * scene and level need, loads the hint, icon and weapon images, and builds the map layers from the
     * MapData path tables indexed [stage][levelIndex]. Next it creates the player from slot 0,
     * either restoring its values from savedState or running copyStats and applyStats, and spawns
     * actors at fixed positions and at coded cells of charTable. Flags in breakableProps,
     * spawnScanDone and the box counters outlive a load, so one-time spawns stay one-time; success
     * ends with setStage(8).
     */
    /**
     * A Canvas that also implements Runnable; the loading shown here keeps all per-level state in
     * instance fields, and inScript and shadowImage in static fields.
     */

    /**
     * First index into the MapData path tables and spawnScanDone; loadLevel has resource and
     * spawn branches for the values 0 to 4 only.
     */
    private int sceneId = 0;

    private int animTick;

    private Image bgImage;

    private Image fgImage;

    private Image doorImage;

    /**
     * Read by loadLevel only when animPaused is set: index 2 goes to player.currentHp, 8 to phase, 11
     * to player.maxHp, and so on up to index 13; indices 0 and 1 are not read there.
     */
    /**
     * Filled by loadGame; entries 0 and 1 are divided by 16 to become startCol and startRow.
     */
    private int[] savedState;

    private boolean bossKilled;

    /**
     * Becomes 1 once scene 1 level 4 has spawned its slot 21 actor; loadLevel never resets it, so
     * that spawn happens only on the first load.
     */
    private int box4Spawned;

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

    /**
     * Column 3 of row r gates one single-use spawn: loadLevel places the actor tied to row r only
     * while that entry is 0, using rows 0 to 30.
     */
    /**
     * Row layout as read by markPropBroken: [0] level, [1] x, [2] y, [3] collected flag set to
     * 1, [4] stage.
     */
    private int[][] breakableProps;

    /**
     * Indexed [stage][levelIndex]; while the entry is 0 the charTable spawn scan runs for that
     * level, and loadLevel sets it to 1 for some levels so their scan runs once.
     */
    private int[][] spawnScanDone;

    /**
     * Decides when the search for cell code 34 runs: value 15 in scene 0, value 8 in scene 1.
     */
    private int lightLevel;

    /**
     * Steps run in a fixed order because later ones read earlier results: shared images are reused
     * by path, bottomMenu needs mapSprite, the player needs sprites[0], and the spawn scans read
     * charTable and the player's position. Any exception is printed and swallowed, so a failed
     * load returns with part of the state built and without calling setStage(8).
     */
    private void loadLevel() {
        try {
            // Per-level counters, images and flags are reset first; box8Spawned, box7Spawned,
            // box4Spawned, hintDy and both event tables are not touched, and that is what keeps their
            // one-time spawns from repeating.
            this.stageClearPending = false;
            this.enemiesLeft = 0;
            this.backgroundImage = null;
            this.attackPower2 = null;
            this.doorImage = null;
            this.boatSpawnState = 0;
            this.subState = 11;
            this.storyMenuIndex = 0;
            this.mainMenuIndex = 0;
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
            this.markerImage = loadImage("/ui/point");
            // Scene 4 uses a fixed set: role, rhit, sp and shand, which every scene loads, plus
            // e0, e1, nv in slot 52 and boss1 in slot 5; frame is also reset.
            if (this.stage == 4) {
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
            if (this.stage == 0) {
                this.sprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                // Scene 0 adds e0 in slot 3 only on the listed levels, and level 14 also gets
                // tufeitou in slot 5.
                if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 3 || this.levelIndex == 4 || this.levelIndex == 5 || this.levelIndex == 6 ||
                        this.levelIndex == 8 || this.levelIndex == 11 || this.levelIndex == 12 || this.levelIndex == 13 || this.levelIndex == 14)
                    this.sprites[3] = new Level("/spr/e0.sprite", "/spr/e0.png");
                // kind 6, from code 51, is a bandit too
                this.sprites[6] = new Level("/spr/e0.sprite", "/spr/e0.png");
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
            if (this.stage == 1) {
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
            if (this.stage == 2) {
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
                // are the kinds passed to spawnTrap on levels 3 to 6.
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
            if (this.stage == 3) {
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
            if (this.stage == 0) {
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
                    this.hintImage = loadImage("/ui/name" + this.stage + "_" + this.levelIndex);
            }
            // Scene 4 first tries "/ui/name4_" plus the level in the branch above and uses name3_0
            // only if hintImage is still null after that.
            if (this.stage == 4 &&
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
            if (this.stage == 0) {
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
            // animFrame and animTick are drawn from TextUtil.random with the bounds 0, 5 and 0,
            // 2.
            this.animFrame = TextUtil.random(0, 5);
            this.animTick = TextUtil.random(0, 2);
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
            // The map sprite comes from the GameStrings tables indexed [stage][levelIndex]; an index
            // outside a table throws, the catch below takes it, and the load stops here.
            if (this.mapSprite == null)
                this.mapSprite = new Level(GameStrings.mapSpritePaths[this.stage][this.levelIndex], GameStrings.mapImagePaths[this.stage][this.levelIndex]);
            repaintAndCount();
            if (this.bottomMenu == null)
                this.bottomMenu = new Level(GameStrings.mapOverlaySpritePaths[this.stage][this.levelIndex], this.mapSprite.imagePath);
            // The map file path uses the same [stage][levelIndex] index; this runs before the
            // player is created and before any charTable scan.
            loadMap(GameStrings.mapFilePaths[this.stage][this.levelIndex]);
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
                this.player.currentHp = this.savedState[2];
                // hpPotionCount and mpPotionCount are Game fields and not player fields, yet they come
                // from the same saved array.
                this.hpPotionCount = this.savedState[3];
                this.mpPotionCount = this.savedState[4];
                this.player.attackStat = this.savedState[5];
                this.player.defenseStat = this.savedState[6];
                this.player.currentMp = this.savedState[7];
                // phase is restored here, after the scene 2 sprite choice above used the old value
                // but before the spawn rules below read it.
                this.phase = this.savedState[8];
                this.player.charLevel = this.savedState[9];
                this.player.expPoints = this.savedState[10];
                this.player.maxHp = this.savedState[11];
                this.player.attackBase = this.savedState[12];
                this.player.defenseBase = this.savedState[13];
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
            // In stage 0 on level 15 the map is searched for code 34; each match overwrites
            // the last, so matches at [2][5] and [4][1] leave column 4, row 1.
            if (this.stage == 0 && this.levelIndex == 15) {
                for (int col = 0; col < this.mapCols; col++) {
                    for (int row = 0; row < this.mapRows; row++) {
                        if (this.charTable[col][row] == 34) {
                            this.startCol = col;
                            this.startRow = row;
                        }
                    }
                }
            }
            // The same search runs in stage 1 on level 8.
            if (this.stage == 1 && this.levelIndex == 8) {
                for (int col = 0; col < this.mapCols; col++) {
                    for (int row = 0; row < this.mapRows; row++) {
                        if (this.charTable[col][row] == 34) {
                            this.startCol = col;
                            this.startRow = row;
                        }
                    }
                }
            }
            // Scene 0 fixed spawns: the first argument of each spawnActorAt call is a sprites slot
            // filled above for that level, for example 58 and 27 on level 15.
            if (this.stage == 0) {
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
                    // Each of these is tied to its own breakableProps row, rows 0 to 4 on this
                    // level, and appears only while column 3 of that row is 0.
                    if (this.breakableProps[0][3] == 0)
                        spawnActorAt(25, 7, 640, 260);
                    if (this.breakableProps[1][3] == 0)
                        spawnActorAt(25, 7, 610, 230);
                    if (this.breakableProps[2][3] == 0)
                        spawnActorAt(22, 1, 862, 240);
                    if (this.breakableProps[3][3] == 0)
                        spawnActorAt(25, 7, 955, 228);
                    if (this.breakableProps[4][3] == 0)
                        spawnActorAt(25, 7, 978, 262);
                }
                if (this.levelIndex == 3) {
                    if (this.breakableProps[5][3] == 0)
                        spawnActorAt(27, 3, 344, 194);
                    if (this.breakableProps[6][3] == 0)
                        spawnActorAt(25, 7, 149, 230);
                    spawnActorAt(23, 0, 198, 258);
                }
                if (this.levelIndex == 4) {
                    // Levels 4 to 7 reuse the same rule with rows 8 to 16, and levels 12 and 13
                    // with rows 17 to 21.
                    if (this.breakableProps[8][3] == 0)
                        spawnActorAt(26, 6, 257, 181);
                    if (this.breakableProps[9][3] == 0)
                        spawnActorAt(26, 6, 286, 205);
                }
                if (this.levelIndex == 5) {
                    if (this.breakableProps[10][3] == 0)
                        spawnActorAt(26, 6, 257, 181);
                    if (this.breakableProps[11][3] == 0)
                        spawnActorAt(26, 6, 286, 205);
                    if (this.breakableProps[12][3] == 0)
                        spawnActorAt(26, 6, 341, 257);
                    if (this.breakableProps[13][3] == 0)
                        spawnActorAt(26, 6, 370, 276);
                }
                if (this.levelIndex == 6 &&
                        this.breakableProps[14][3] == 0)
                    spawnActorAt(26, 6, 262, 200);
                if (this.levelIndex == 7) {
                    if (this.breakableProps[15][3] == 0)
                        spawnActorAt(26, 6, 160, 210);
                    if (this.breakableProps[16][3] == 0)
                        spawnActorAt(26, 6, 189, 299);
                }
                if (this.levelIndex == 8) {
                    spawnActorAt(23, 0, 383, 213);
                    spawnActorAt(33, 8, 85, 235);
                }
                if (this.levelIndex == 11)
                    spawnActorAt(28, 5, 161, 220);
                if (this.levelIndex == 12) {
                    if (this.breakableProps[17][3] == 0)
                        spawnActorAt(22, 1, 61, 191);
                    if (this.breakableProps[18][3] == 0)
                        spawnActorAt(22, 1, 65, 260);
                }
                if (this.levelIndex == 13) {
                    if (this.breakableProps[19][3] == 0)
                        spawnActorAt(25, 7, 217, 210);
                    if (this.breakableProps[20][3] == 0)
                        spawnActorAt(25, 7, 251, 237);
                    if (this.breakableProps[21][3] == 0)
                        spawnActorAt(22, 1, 325, 210);
                }
                if (this.levelIndex == 14) {
                    spawnActorAt(22, 1, 360, 218);
                    spawnActorAt(22, 1, 364, 277);
                }
                // The grid scan runs only while spawnScanDone for this scene and level is 0. Both
                // indices must differ from the player's cell, so any cell in the player's row or
                // column is skipped: with posX 40 and posY 100 the player cell is row 2, column 6,
                // and nothing spawns in row 2 or column 6.
                if (this.spawnScanDone[this.stage][this.levelIndex] == 0) {
                    for (int col = 0; col < this.mapCols; col++) {
                        for (int row = 0; row < this.mapRows; row++) {
                            if (this.charTable[col][row] == 83 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, col, row);
                            // Code 67 is ignored on level 1, whose kind 15 actors come only from
                            // the two fixed cells added in phase 1 below.
                            if (this.charTable[col][row] == 67 && this.levelIndex != 1 && col != this.player.posX / 16 &&
                                    row != this.player.posY / 16)
                                spawnActor(15, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 51 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(6, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 90 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(5, Sprite2.DIR_0, col, row);
                        }
                    }
                    // Level 1 in phase 1 adds kind 15 actors at cells 16, 15 and 13, 16 and marks
                    // the scan as done for this level.
                    if (this.levelIndex == 1 && this.phase == 1) {
                        spawnActor(15, Sprite2.DIR_1, 16, 15);
                        spawnActor(15, Sprite2.DIR_1, 13, 16);
                        this.spawnScanDone[this.stage][this.levelIndex] = 1;
                    }
                    // Level 11 is marked done only in phase 2, and levels 2 and 13 always are;
                    // every other scene 0 level repeats the scan on each load.
                    if (this.levelIndex == 11 && this.phase == 2)
                        this.spawnScanDone[this.stage][this.levelIndex] = 1;
                    if (this.levelIndex == 2 || this.levelIndex == 13)
                        this.spawnScanDone[this.stage][this.levelIndex] = 1;
                }
            }
            // Scene 4 scans on every load: code 13 gives kind 3 with DIR_1 below row 20 and DIR_0
            // otherwise, so row 21 gets DIR_1 and row 20 gets DIR_0; code 62 gives kind 8.
            if (this.stage == 4) {
                for (int col = 0; col < this.mapCols; col++) {
                    for (int row = 0; row < this.mapRows; row++) {
                        if (this.charTable[col][row] == 13 && col != this.player.posX / 16 && row != this.player.posY / 16) {
                            if (col > 20)
                                spawnActor(3, Sprite2.DIR_1, col, row);
                            else
                                spawnActor(3, Sprite2.DIR_0, col, row);
                        }
                        if (this.charTable[col][row] == 62 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(8, Sprite2.DIR_1, col, row);
                    }
                }
                // One kind 52 actor is placed at cell 29, 17 regardless of the map codes.
                spawnActor(52, Sprite2.DIR_3, 29, 17);
                // Every active actor of kind 3 or 8 is switched off right after spawning, so scene
                // 4 starts with them in actors but inactive.
                for (int i = 0; i < this.spriteCount; i++) {
                    if (this.actors[i].active) {
                        if (this.actors[i].kind == 3)
                            this.actors[i].active = false;
                        if (this.actors[i].kind == 8)
                            this.actors[i].active = false;
                    }
                }
            }
            // Scene 1 fixed spawns use the lingsui slots 37 to 44 loaded above, with a different
            // layout for each level.
            if (this.stage == 1) {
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
                    // box4Spawned gates the slot 21 spawn so it happens only on the first load of level
                    // 4.
                    if (this.box4Spawned == 0) {
                        spawnActorAt(21, 0, 176, 240);
                        this.box4Spawned = 1;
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
                if (this.spawnScanDone[this.stage][this.levelIndex] == 0) {
                    for (int col = 0; col < this.mapCols; col++) {
                        for (int row = 0; row < this.mapRows; row++) {
                            if (this.charTable[col][row] == 83 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 51 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(6, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 2 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(8, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 3 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(9, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 90 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(5, Sprite2.DIR_0, col, row);
                        }
                    }
                    if (this.levelIndex == 0 || this.levelIndex == 1 || this.levelIndex == 6)
                        this.spawnScanDone[this.stage][this.levelIndex] = 1;
                }
            }
            // Scene 2 single-use spawns use breakableProps rows 22 to 30 with the same column 3
            // rule as scene 0.
            if (this.stage == 2) {
                if (this.levelIndex == 0) {
                    if (this.breakableProps[22][3] == 0)
                        spawnActorAt(25, 7, 272, 288);
                    if (this.breakableProps[23][3] == 0)
                        spawnActorAt(25, 7, 176, 224);
                    spawnActorAt(44, 22, 352, 144);
                }
                if (this.levelIndex == 1)
                    spawnActorAt(23, 0, 320, 176);
                if (this.levelIndex == 3) {
                    spawnActorAt(23, 0, 96, 224);
                    if (this.breakableProps[24][3] == 0)
                        spawnActorAt(25, 7, 272, 208);
                    if (this.breakableProps[25][3] == 0)
                        spawnActorAt(25, 7, 320, 256);
                    spawnActorAt(39, 17, 416, 288);
                }
                if (this.levelIndex == 4 && this.breakableProps[26][3] == 0)
                    spawnActorAt(22, 1, 96, 272);
                if (this.levelIndex == 5) {
                    if (this.breakableProps[27][3] == 0)
                        spawnActorAt(22, 1, 416, 192);
                    if (this.breakableProps[28][3] == 0)
                        spawnActorAt(22, 1, 416, 272);
                }
                if (this.levelIndex == 6) {
                    if (this.breakableProps[29][3] == 0)
                        spawnActorAt(22, 1, 384, 192);
                    if (this.breakableProps[30][3] == 0)
                        spawnActorAt(22, 1, 384, 288);
                    spawnActorAt(21, 0, 448, 240);
                }
                // Levels 3 and 5 place slot 48 actors along a diagonal, each 16 further on in both
                // coordinates, with the fifth argument alternating 0 and 5; level 6 uses scattered
                // positions with the same alternation.
                if (this.levelIndex == 3) {
                    spawnTrap(48, 160, 176, 0, 0, 0, 0, 0);
                    spawnTrap(48, 176, 192, 0, 0, 5, 0, 0);
                    spawnTrap(48, 192, 208, 0, 0, 0, 0, 0);
                    spawnTrap(48, 208, 224, 0, 0, 5, 0, 0);
                    spawnTrap(48, 224, 240, 0, 0, 0, 0, 0);
                    spawnTrap(48, 240, 256, 0, 0, 5, 0, 0);
                    spawnTrap(48, 256, 272, 0, 0, 0, 0, 0);
                    spawnTrap(48, 272, 288, 0, 0, 5, 0, 0);
                    spawnTrap(48, 288, 304, 0, 0, 0, 0, 0);
                }
                if (this.levelIndex == 5) {
                    spawnTrap(48, 160, 176, 0, 0, 0, 0, 0);
                    spawnTrap(48, 176, 192, 0, 0, 5, 0, 0);
                    spawnTrap(48, 192, 208, 0, 0, 0, 0, 0);
                    spawnTrap(48, 208, 224, 0, 0, 5, 0, 0);
                    spawnTrap(48, 224, 240, 0, 0, 0, 0, 0);
                    spawnTrap(48, 240, 256, 0, 0, 5, 0, 0);
                    spawnTrap(48, 256, 272, 0, 0, 0, 0, 0);
                    spawnTrap(48, 272, 288, 0, 0, 5, 0, 0);
                }
                if (this.levelIndex == 6) {
                    spawnTrap(48, 112, 192, 0, 0, 0, 0, 0);
                    spawnTrap(48, 112, 288, 0, 0, 5, 0, 0);
                    spawnTrap(48, 192, 240, 0, 0, 0, 0, 0);
                    spawnTrap(48, 192, 272, 0, 0, 5, 0, 0);
                    spawnTrap(48, 288, 288, 0, 0, 0, 0, 0);
                    spawnTrap(48, 304, 224, 0, 0, 5, 0, 0);
                    spawnTrap(48, 160, 240, 0, 0, 0, 0, 0);
                    spawnTrap(48, 320, 192, 0, 0, 5, 0, 0);
                    spawnTrap(48, 224, 256, 0, 0, 0, 0, 0);
                }
                // Level 4 gets five kind 51 and twelve kind 50 actors; both blocks test level 4
                // and run one after the other.
                if (this.levelIndex == 4) {
                    spawnTrap(51, 208, 16, -4, 8, 1, 30, 1);
                    spawnTrap(51, 224, 16, -4, 6, 1, 35, 1);
                    spawnTrap(51, 288, 16, -4, 8, 1, 30, 1);
                    spawnTrap(51, 272, 16, -4, 8, 1, 30, 1);
                    spawnTrap(51, 256, 16, -4, 8, 1, 25, 1);
                }
                if (this.levelIndex == 4) {
                    spawnTrap(50, 256, 16, 0, 8, 2, 20, 1);
                    spawnTrap(50, 272, 16, 0, 6, 2, 25, 1);
                    spawnTrap(50, 320, 16, 0, 8, 2, 35, 1);
                    spawnTrap(50, 352, 16, 0, 6, 2, 30, 1);
                    spawnTrap(50, 400, 32, 0, 8, 2, 27, 1);
                    spawnTrap(50, 384, 16, 0, 6, 2, 28, 1);
                    spawnTrap(50, 336, 16, 0, 8, 3, 20, 1);
                    spawnTrap(50, 384, 32, 0, 6, 3, 25, 1);
                    spawnTrap(50, 432, 16, 0, 8, 3, 35, 1);
                    spawnTrap(50, 464, 32, 0, 6, 3, 30, 1);
                    spawnTrap(50, 448, 32, 0, 8, 3, 27, 1);
                    spawnTrap(50, 368, 16, 0, 6, 3, 28, 1);
                }
                // In the scene 2 scan phase 7 inverts the rules: code 89 spawns kind 5 only in
                // phase 7, and the other codes only outside it. It is marked done only on level 2.
                if (this.spawnScanDone[this.stage][this.levelIndex] == 0) {
                    for (int col = 0; col < this.mapCols; col++) {
                        for (int row = 0; row < this.mapRows; row++) {
                            if (this.charTable[col][row] == 83 && this.phase != 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(3, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 51 && this.phase != 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(6, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 2 && this.phase != 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(8, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 3 && this.phase != 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(9, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 4 && this.phase != 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(13, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 5 && this.phase != 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(12, Sprite2.DIR_1, col, row);
                            if (this.charTable[col][row] == 89 && this.phase == 7 && col != this.player.posX / 16 && row != this.player.posY / 16)
                                spawnActor(5, Sprite2.DIR_0, col, row);
                        }
                    }
                    if (this.levelIndex == 2)
                        this.spawnScanDone[this.stage][this.levelIndex] = 1;
                }
            }
            // Scene 3 has no spawnScanDone gate, so its coded cells are spawned again each time
            // the level loads.
            if (this.stage == 3) {
                for (int col = 0; col < this.mapCols; col++) {
                    for (int row = 0; row < this.mapRows; row++) {
                        if (this.charTable[col][row] == 83 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(3, Sprite2.DIR_1, col, row);
                        if (this.charTable[col][row] == 2 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(8, Sprite2.DIR_1, col, row);
                        if (this.charTable[col][row] == 3 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(9, Sprite2.DIR_1, col, row);
                        if (this.charTable[col][row] == 4 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(13, Sprite2.DIR_1, col, row);
                        if (this.charTable[col][row] == 5 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(12, Sprite2.DIR_1, col, row);
                        if (this.charTable[col][row] == 90 && col != this.player.posX / 16 && row != this.player.posY / 16)
                            spawnActor(5, Sprite2.DIR_0, col, row);
                    }
                }
            }
            repaintAndCount();
            // enemiesPresent turns true if any active actor has one of the listed kinds; the player, set to
            // kind 0 just below, does not match.
            for (int i = 0; i < this.spriteCount; i++) {
                if (this.actors[i].active && (this.actors[i].kind == 3 || this.actors[i]
                        .kind == 6 || this.actors[i].kind == 8 || this.actors[i]
                        .kind == 9 || this.actors[i].kind == 5 || this.actors[i]
                        .kind == 7 || this.actors[i].kind == 12 || this.actors[i]
                        .kind == 13 || this.actors[i].kind == 15))
                    this.enemiesPresent = true;
            }
            // drawBackground receives the row and column from the code 34 search, or the values
            // kept from before when that search did not run or found nothing.
            placePlayer(this.startCol, this.startRow);
            // The player's kind and frame index are reset only after all spawning is done.
            this.player.changeAnimation(Sprite2.ACT_IDLE);
            this.player.setFrameIndex(0);
            // enemiesLeft was zeroed at the start, so this doubles only what was added to it since
            // then, for example 5 becomes 10; scene 4 keeps its count.
            if (this.stage != 4)
                this.enemiesLeft *= 2;
            repaintAndCount();
            // Reached only when nothing above threw: inScript is cleared and stage 8 is entered.
            inScript = false;
            setScreen(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Runs the game on a Canvas. Menu, level and combat state live in fields, and handlers move
     * between screens by calling setScreen with a screen number. Actors sit in the `actors` pool,
     * counted by spriteCount, and short-lived effects sit in `effects`, counted by actorCount; every
     * spawn method reuses a matching inactive slot before it appends at the end. canPlayerStep checks a
     * planned one-step move against map tiles and nearby actors, and resolveCollisions applies contact
     * damage to `player`. Key input arrives through static boolean flags, and each handler calls
     * clearKeyStates as soon as it acts on one.
     */
    private int stateValue = 0;
    private static final byte ACTION_SHOP = 15;
    private static boolean selectPressed = false;
    private static boolean prevPressed = false;
    private static boolean nextPressed = false;
    private static boolean anyKeyHeld = false;
    /**
     * changeLevel sets this to 0 each time a level is entered.
     */
    private int levelState = 1;
    private int initialOffset = 168;
    private int stepCounter;
    /**
     * canPlayerStep zeroes this on each call and then stores the grid cell whose string entry
     * matched.
     */
    private int eventCell;
    /**
     * Index returned by findStringIndex for the player's current cell, or -1 when there is no
     * match.
     */
    private int cellEventIndex;
    /**
     * Probe point used by canPlayerStep for actor contact; horizontal moves push it 10 pixels further
     * than the tile test.
     */
    private int probeX;
    private int probeY;
    private boolean hasStrings;
    private int extraValue;
    /**
     * Read right after checkSaveExists to choose between loading a game and starting a new one.
     */
    private boolean hasSave;

    // Marks the table entry at the sprite's position in the current stage and level as taken
    private void markPropBroken(Sprite2 sprite) {
        // The loop does not stop at the first match, so every duplicate row for the same spot is
        // flagged.
        for (int i = 0; i < breakableProps.length; i++) {
            if (stage == breakableProps[i][4] && levelIndex == breakableProps[i][0] && sprite.posX == breakableProps[i][1]
                    && sprite.posY == breakableProps[i][2]) {
                breakableProps[i][3] = 1;
            }
        }
    }

    /**
     * Previous moves back one page and stops at 0, next moves forward with no upper limit in this
     * method, and select or the second action key returns to screen 1.
     */
    private void handleScrollInput() {
        if (upPressed) {
            clearKeyStates();

            if (textScroll > 0) {
                textScroll--;
            }
        }

        if (downPressed) {
            clearKeyStates();
            textScroll++;
        }

        if (rightSoftKeyPressed || leftSoftKeyPressed) {
            clearKeyStates();
            setScreen(1);
        }
    }

    /**
     * Behaves the same as handleScrollInput: paging clamped at 0 below, and select or action goes
     * to screen 1.
     */
    private void handleScrollInput2() {
        if (upPressed) {
            clearKeyStates();

            if (textScroll > 0) {
                textScroll--;
            }
        }

        if (downPressed) {
            clearKeyStates();
            textScroll++;
        }

        if (rightSoftKeyPressed || leftSoftKeyPressed) {
            clearKeyStates();
            setScreen(1);
        }
    }

    private void changeLevel(int levelIndex, int col, int row) {
        // The event that led here belongs to the map being left: none is pending on the new one.
        inputPending = false;
        setScreen(7);
        this.levelIndex = levelIndex;
        stepCounter = 0;
        // col and row become the player's entry cell for the new level, kept in startCol and
        // startRow.
        this.startCol = col;
        this.startRow = row;
        levelState = 0;

        // Runs after the new index is stored, so advanceVisitTasks sees level 7 already in place.
        if (this.levelIndex == 7 && stage == 0) {
            advanceVisitTasks();
        }
    }

    /**
     * Asks the platform to handle the link and then destroys the MIDlet; any exception is
     * swallowed, so a failed request leaves the app running.
     */
    public void openExternalLink() {
        String link = "  ";
        try {
            midlet.platformRequest(link);
            midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    /**
     * serviceRepaints blocks until the pending paint finishes, so each call draws one frame with
     * the new dialogueIndex before returning it.
     */
    private int repaintAndCount() {
        dialogueIndex++;
        repaint();
        serviceRepaints();
        return dialogueIndex;
    }

    private void initMenu() {
        inScript = false;
        
        // Three forced repaints, each drawing one frame with a larger dialogueIndex while menu
        // state is reset.
        repaintAndCount();
        phase = 0;
        wipeDirection = 0;
        offsetY = 0;
        endSceneTimer = 0;
        frame = 0;
        repaintAndCount();
        repaintAndCount();

        // The array is new on every call, so each null check below passes and every listed image
        // is loaded again; slots 1 and 7 load the same resource.
        menuImages = new Image[15];

        if (menuImages[0] == null)
            menuImages[0] = loadImage("/menu/m0");

        if (menuImages[1] == null)
            menuImages[1] = loadImage("/menu/xiaojiao");

        if (menuImages[3] == null)
            menuImages[3] = loadImage("/menu/m3");

        if (menuImages[5] == null)
            menuImages[5] = loadImage("/menu/m5");

        if (menuImages[7] == null)
            menuImages[7] = loadImage("/menu/xiaojiao");

        if (menuImages[11] == null)
            menuImages[11] = loadImage("/menu/m000");

        // Boss frame slot 7 is allocated only while rightSoftKeyPressed is false.
        if (!rightSoftKeyPressed) {
            logoImages = new Image[15];

            if (logoImages[7] == null)
                logoImages[7] = loadImage("/other/logo2");
        }

        // animSprites must already be allocated; slots 1 and 3 have to be filled before
        // resetMenuSprites places them.
        animSprites[1] = new Sprite(new Level("/menu/xiaoshi.sprite", "/menu/xiaoshi.png"));

        animSprites[3] = new Sprite(new Level("/spr/boss2.sprite", "/spr/boss2.png"));

        resetMenuSprites();
        setScreen(2);
    }

    private void resetMenuSprites() {
        // menuAnimVariant is re-rolled from TextUtil.random(0, 3) whenever the menu cursor moves.
        menuAnimVariant = TextUtil.random(0, 3);

        // Slot 3 starts at x -70, left of the visible area, and plays action 2 once because
        // looping is off.
        animSprites[3].setOffset(-70, 270);
        animSprites[3].setAnimation(2);
        animSprites[3].isLoop = false;
        animSprites[1].setOffset(110, 280);
        animSprites[1].setAnimation(0);
        animSprites[1].mirrored = false;
        animSprites[1].isLoop = false;
    }

    /**
     * Outside the menu, any key sets exitRequested unless rightSoftKeyPressed is set. Inside it, up
     * and down move mainMenuIndex through 0..6 and wrap around, and action dispatches on
     * mainMenuIndex.
     */
    private void handleMenuInput() {
        if (!inMenu) {
            if (anyKeyHeld) {
                clearKeyStates();

                if (!rightSoftKeyPressed) {
                    exitRequested = true;
                }
            }
        } else {
            if (upPressed) {
                clearKeyStates();
                resetMenuSprites();
                // Wraps around: 0 minus 1 gives -1, which becomes 6.
                mainMenuIndex--;

                if (mainMenuIndex < 0)
                    mainMenuIndex = 6;
            }

            if (downPressed) {
                clearKeyStates();
                resetMenuSprites();
                // Wraps around: 6 plus 1 gives 7, which becomes 0.
                mainMenuIndex++;

                if (mainMenuIndex > 6)
                    mainMenuIndex = 0;
            }

            if (actionPressed || leftSoftKeyPressed) {
                clearKeyStates();
                checkSaveExists();

                // Values outside 0..6 fall through and do nothing.
                switch (mainMenuIndex) {
                // New game: switch to screen ACTION_FIRE, add two starting items, and reset the
                // counters that initMenu also clears.
                case 0:
                    setScreen(ACTION_FIRE);
                    addItem(0, 30, 0);
                    addItem(1, 31, 0);
                    hpPotionCount = 5;
                    mpPotionCount = 5;
                    baseX = 2;
                    baseY = 0;
                    TextUtil.reset();
                    phase = 0;
                    wipeDirection = 0;
                    offsetY = 0;
                    endSceneTimer = 0;
                    frame = 0;
                    break;

                case 1:
                    if (saveExists) {
                    	
                    	// Slots 0..7 are released before loading so the menu sprites no longer
                    	// hold memory.
                    	animSprites[0] = null;
                        animSprites[1] = null;
                        animSprites[2] = null;
                        animSprites[3] = null;
                        animSprites[4] = null;
                        animSprites[5] = null;
                        animSprites[6] = null;
                        animSprites[7] = null;
                        
                        eventCase = 0;
                        animPaused = true;
                        loadGame();
                        stageIndex = stage;
                        // Saved positions are stored scaled by 16; for example a saved value of
                        // 320 becomes 20.
                        startCol = savedState[0];

                        startCol /= 16;
                        startRow = savedState[1];

                        startRow /= 16;

                        // Re-creates one entry per non-empty portal row, loading the image whose
                        // name ends in the row's id.
                        for (int i = 0; i < ownedWeapons.length; i++) {
                            if (ownedWeapons[i][0] != -1) {
                                addEntry(loadImage("/ui/weapon" + ownedWeapons[i][0]), ownedWeapons[i][0], ownedWeapons[i][0], ownedWeapons[i][1]);
                            }
                        }

                        // Stages 1, 2 and 3 map to sound levels 2, 3 and 4; stage 0 leaves the
                        // level unchanged.
                        if (stage == 1) {
                            setMusicTrack(2);
                        }

                        if (stage == 2) {
                            setMusicTrack(3);
                        }

                        if (stage == 3) {
                            setMusicTrack(4);
                        }

                        // Screen 7 is the same screen changeLevel switches to.
                        setScreen(7);
                    } else {
                        // With no save present, Continue starts a new game exactly as case 0 does.
                        setScreen(ACTION_FIRE);
                        addItem(0, 30, 0);
                        addItem(1, 31, 0);
                        hpPotionCount = 5;
                        mpPotionCount = 5;
                        baseX = 2;
                        baseY = 0;
                        TextUtil.reset();
                        phase = 0;
                        wipeDirection = 0;
                        offsetY = 0;
                        endSceneTimer = 0;
                        frame = 0;
                    }
                    break;

                case 2:
                    openExternalLink();
                    break;

                case 3:
                    setScreen(3);
                    break;

                case 4:
                    setScreen(4);
                    break;

                case 5:
                    setScreen(45);
                    break;
                    
                case 6:
                    setScreen(120);
                    break;
                }
            }
        }
    }

    /**
     * Only a hint to the VM; collection is not guaranteed to run.
     */
    private void collectGarbage() {
        System.gc();
    }

    /**
     * Places a new actor at a tile position, counts enemy types, scales delays and health by
     * stageIndex, and stores it in the actor pool.
     */
    private void spawnActor(int type, int kind, int col, int row) {
        boolean placed = false;
        int roll = TextUtil.random(0, 2);
        Sprite2 sprite = new Sprite2(type, sprites[type]);
        // Tile to pixel: column 3 with tileWidth 16 gives posX 48.
        sprite.posX = col * tileWidth;
        sprite.posY = row * tileHeight;

        sprite.changeAnimation(kind);

        // Types in this list add one to enemiesLeft; the count is not reduced here when a slot is
        // reused.
        if (type == 3 || type == 6 || type == 8 || type == 9 || type == 5 || type == 7 || type == 12 || type == 13
                || type == 15) {
            enemiesLeft++;
        }

        // The idle override applies only when roll equals 1, the value drawn from
        // TextUtil.random(0, 2) above.
        if ((type == 12 || type == 13 || (type == 6 && levelIndex > 1)) && roll == 1) {
            sprite.chaseRange = 500;
        }

        if (stage == 1 && type == 5) {
            sprite.strikeRange = 80;
        }

        if (stage == 2 && type == 5) {
            sprite.strikeRange = 32;
            sprite.auxF = 1;
        }

        if (type == 5) {
            // Each stage index adds half the sprite's own starting value; for example a starting
            // attackStat of 40 at stageIndex 2 gives 100 + 2 * 20 = 140.
            sprite.attackStat = 100 + stageIndex * (sprite.attackStat / 2);
            sprite.defenseStat = 40 + stageIndex * (sprite.defenseStat / 2);
            // The right side reads the old maxHp before both fields are assigned; a starting maxHp
            // of 2000 at stageIndex 1 gives 9000 for both currentHp and maxHp.
            sprite.currentHp = sprite.maxHp = 8000 + stageIndex * (sprite.maxHp / 2);
        } else {
            sprite.defenseStat += stageIndex * 50;
        }

        // Applied after the stage scaling, so this fixed delay of 300 wins for level 11 in phase 1
        // of stage 0.
        if (levelIndex == 11 && phase == 1 && stage == 0) {
            sprite.defenseStat = 300;
        }

        sprite.active = true;
        sprite.facingRight = false;

        // A slot is reused when an inactive actor's kind equals the requested type; otherwise the
        // sprite is appended at spriteCount.
        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].kind == type && !actors[i].active) {
                actors[i] = sprite;
                // The collision tests skip any actor whose slotIndex equals the moving
                // sprite's, and this value is what they compare.
                actors[i].slotIndex = i;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.slotIndex = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * Places an actor at pixel coordinates, using the same pool reuse as spawnActor but without
     * stage scaling or enemy counting.
     */
    private void spawnActorAt(int type, int kind, int posX, int posY) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type, sprites[type]);
        sprite.posX = posX;
        sprite.posY = posY;

        sprite.changeAnimation(kind);
        sprite.active = true;
        sprite.facingRight = false;

        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].kind == type && !actors[i].active) {
                actors[i] = sprite;
                actors[i].slotIndex = i;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.slotIndex = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * The actor is built without a template, so its width and height come from the arguments.
     */
    private void spawnHitArea(int type, int posX, int posY, int width, int height) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.width = width;
        sprite.height = height;
        sprite.active = true;

        for (int i = 0; i < spriteCount; i++) {
            // flagM is set on every actor scanned before a slot is found: only those up to the
            // reused slot, or all of them when the sprite is appended.
            actors[i].flagM = true;

            if (actors[i].kind == type && !actors[i].active) {
                actors[i] = sprite;
                actors[i].slotIndex = i;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.slotIndex = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * Like spawnMovingActor, but it also keeps the start y in offsetY and stores auxValue in
     * both auxG and auxH and extra in auxJ.
     */
    private void spawnTrap(int type, int posX, int posY, int stepX, int stepY, int kind, int auxValue,
            int extra) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type, sprites[type]);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.offsetY = posY;
        sprite.changeAnimation(kind);
        sprite.setStepSize(stepX, stepY);
        sprite.active = true;
        sprite.auxG = auxValue;
        sprite.auxJ = extra;
        sprite.auxH = auxValue;

        for (int i = 0; i < spriteCount; i++) {
            // Only type 18 sets flagM on the actors scanned before a free slot is found.
            if (type == 18) {
                actors[i].flagM = true;
            }

            if (actors[i].kind == type && !actors[i].active) {
                actors[i] = sprite;
                actors[i].slotIndex = i;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.slotIndex = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * Places an actor at pixel coordinates with a step size; type 18 also marks scanned actors
     * with flagM.
     */
    private void spawnMovingActor(int type, int posX, int posY, int stepX, int stepY, int kind) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type, sprites[type]);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.changeAnimation(kind);
        sprite.setStepSize(stepX, stepY);
        sprite.active = true;

        for (int i = 0; i < spriteCount; i++) {
            if (type == 18) {
                actors[i].flagM = true;
            }

            if (actors[i].kind == type && !actors[i].active) {
                actors[i] = sprite;
                actors[i].slotIndex = i;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.slotIndex = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    private void spawnEffect(int type, int posX, int posY, int startFrame, int speed) {
        // The image index is type minus 10, so type must be at least 10; type 12, for example,
        // uses effectImages[2].
        Walker walker = new Walker(type, effectImages[type - 10], startFrame, speed);
        walker.x = posX;
        walker.y = posY;
        walker.active = true;

        boolean placed = false;

        // Null and inactive effect slots are reused here; the other effect spawns look for
        // inactive slots with a given state.
        for (int i = 0; i < actorCount; i++) {
            if (effects[i] == null || !effects[i].active) {
                effects[i] = walker;
                placed = true;
                break;
            }
        }

        if (!placed) {
            effects[actorCount++] = walker;
        }
    }

    /**
     * Resets the hit animation on actors[index] and adds a hit effect 10 pixels below the given
     * point.
     */
    private void spawnHitEffect(int posX, int posY, int frame, int index) {
        // Resetting hitFrame and hitStep restarts the actor's hit sequence from its first step.
        actors[index].damageNumberShown = true;
        actors[index].hitFrame = 0;
        actors[index].hitStep = 0;
        Walker walker = new Walker(sprites[30], frame);
        walker.effectType = 0;
        walker.x = posX;
        walker.y = posY + 10;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            // Hit and float effects share the type 0 slots, and smoke and spark effects share the
            // type 2 slots.
            if (effects[i].effectType == 0 && !effects[i].active) {
                effects[i] = walker;
                placed = true;
                break;
            }
        }

        if (!placed) {
            effects[actorCount++] = walker;
        }
    }

    /**
     * Adds a type 0 effect 10 pixels below the given point, reusing an inactive type 0 slot when
     * one exists.
     */
    private void spawnFloatEffect(int posX, int posY, int frame) {
        Walker walker = new Walker(sprites[56], frame);
        walker.effectType = 0;
        walker.x = posX;
        walker.y = posY + 10;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            if (effects[i].effectType == 0 && !effects[i].active) {
                effects[i] = walker;
                placed = true;
                break;
            }
        }

        if (!placed) {
            effects[actorCount++] = walker;
        }
    }

    /**
     * Adds a type 2 effect at the given point, reusing an inactive type 2 slot when one exists.
     */
    private void spawnSmokeEffect(int posX, int posY, int frame) {
        Walker walker = new Walker(sprites[36], frame);
        walker.effectType = 2;
        walker.x = posX;
        walker.y = posY;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            if (effects[i].effectType == 2 && !effects[i].active) {
                effects[i] = walker;
                placed = true;
                break;
            }
        }

        if (!placed) {
            effects[actorCount++] = walker;
        }
    }

    /**
     * Same pooling as spawnSmokeEffect, but built from sprites[32].
     */
    private void spawnSparkEffect(int posX, int posY, int frame) {
        Walker walker = new Walker(sprites[32], frame);
        walker.effectType = 2;
        walker.x = posX;
        walker.y = posY;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            if (effects[i].effectType == 2 && !effects[i].active) {
                effects[i] = walker;
                placed = true;
                break;
            }
        }

        if (!placed) {
            effects[actorCount++] = walker;
        }
    }

    /**
     * Calls movePlayer(3) once per player.stepX pixels across cols tiles plus 8, then
     * movePlayer(1) the same way for rows. For example, cols 10 with tileWidth 16 and stepX 4
     * gives 168 / 4 = 42 calls. stepX and stepY must be positive or the loops never end.
     */
    private void placePlayer(int cols, int rows) {
        int i;

        for (i = 0; i < cols * tileWidth + 8; i += player.stepX) {
            movePlayer(3);
        }

        for (i = 0; i < rows * tileHeight + 8; i += player.stepY) {
            movePlayer(1);
        }
    }

    private boolean canPlayerStep(Sprite2 sprite) {
        inputPending = false;
        cellEventIndex = -1;

        // Cell index with mapCols as the row stride; a player at (40, 70) with 16-pixel tiles and
        // mapCols 20 gives 4 * 20 + 2 = 82.
        int cell = (player.posY / tileHeight) * mapCols + (player.posX / tileWidth);
        int event = 0;
        eventCell = 0;
        int posX;
        int posY;

        if (hasEvents) {
            event = findEvent(cell);

            // With eventCell zeroed just above, this comparison only excludes cell 0.
            if (event != -1 && eventCell != cell) {
                eventCell = cell;
                inputPending = true;
                cellEventIndex = event;
            }
        }

        // Converts the centre position to a top-left box and shifts it right by 9 pixels.
        posX = sprite.posX - (sprite.width >> 1) + 9;
        posY = sprite.posY - (sprite.height >> 1);
        probeX = posX;
        probeY = posY;

        // Direction 0 moves up, 1 down, 2 left and 3 right, judged by the sign of each step.
        switch (sprite.direction) {
        case 0:
            posY -= sprite.stepY;
            probeY = probeY - sprite.stepY - 0;
            break;

        case 1:
            posY += sprite.stepY;
            probeY = probeY + sprite.stepY + 0;
            break;

        case 2:
            posX -= sprite.stepX;
            probeX = probeX - sprite.stepX - 10;
            break;

        case 3:
            posX += sprite.stepX;
            probeX = probeX + sprite.stepX + 10;
            break;
        }

        // Any move that would go left of x 0, above y 30, or past the map edges is rejected.
        if (posX < 0 || posY < 30 || posX + sprite.width >= mapCols * tileWidth
                || posY + sprite.height >= mapRows * tileHeight) {
            return false;
        }

        // Nine tile samples (the four corners, four edge midpoints and the centre) must all be
        // walkable.
        if (!isWalkable((posX + (sprite.width >> 1)) / tileWidth, posY / tileHeight)) {
            return false;
        }

        if (!isWalkable((posX + (sprite.width >> 1)) / tileWidth, (posY + sprite.height) / tileHeight)) {
            return false;
        }

        if (!isWalkable(posX / tileWidth, (posY + (sprite.height >> 1)) / tileHeight)) {
            return false;
        }

        if (!isWalkable((posX + sprite.width) / tileWidth, (posY + (sprite.height >> 1)) / tileHeight)) {
            return false;
        }

        if (!isWalkable(posX / tileWidth, posY / tileHeight)) {
            return false;
        }

        if (!isWalkable((posX + sprite.width) / tileWidth, posY / tileHeight)) {
            return false;
        }

        if (!isWalkable((posX + sprite.width) / tileWidth, (posY + sprite.height) / tileHeight)) {
            return false;
        }

        if (!isWalkable(posX / tileWidth, (posY + sprite.height) / tileHeight)) {
            return false;
        }

        if (!isWalkable((posX + (sprite.width >> 1)) / tileWidth, (posY + (sprite.height >> 1)) / tileHeight)) {
            return false;
        }

        // Only active, on-screen actors within 200 tiles on each axis, other than the sprite
        // itself, are tested.
        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].active && isOnScreen(actors[i])) {
                boolean free = true;
                int tileDistX = Math.abs(actors[i].posX - sprite.posX) / tileWidth;
                int tileDistY = Math.abs(actors[i].posY - sprite.posY) / tileHeight;

                if (actors[i].slotIndex != sprite.slotIndex && tileDistX < 200 && tileDistY < 200) {
                    // The probe box is tested at nine points against each actor's containsPoint.
                    if (actors[i].containsPoint(probeX, probeY)) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX + sprite.width, probeY)) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX, probeY + sprite.height)) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX + sprite.width, probeY + sprite.height)) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX + (sprite.width >> 1), probeY + (sprite.height >> 1))) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX + (sprite.width >> 1), probeY)) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX + (sprite.width >> 1), probeY + sprite.height)) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX, probeY + (sprite.height >> 1))) {
                        free = false;
                    } else if (actors[i].containsPoint(probeX + sprite.width, probeY + (sprite.height >> 1))) {
                        free = false;
                    }

                    // A kind 0 mover is blocked by any overlapping actor of the listed kinds; an
                    // overlap with any other actor does not block, and the remaining actors are
                    // still checked.
                    if (!free) {
                        if (sprite.kind == 0
                                && (actors[i].kind == 21 || actors[i].kind == 22 || actors[i].kind == 23
                                        || actors[i].kind == 28 || actors[i].kind == 24 || actors[i].kind == 29
                                        || actors[i].kind == 25 || actors[i].kind == 33 || actors[i].kind == 26
                                        || actors[i].kind == 34 || actors[i].kind == 27 || actors[i].kind == 35
                                        || actors[i].kind == 37 || actors[i].kind == 38 || actors[i].kind == 39
                                        || actors[i].kind == 41 || actors[i].kind == 42 || actors[i].kind == 43
                                        || actors[i].kind == 44 || actors[i].kind == 45 || actors[i].kind == 46
                                        || actors[i].kind == 47)) {
                            return false;
                        }

                        continue;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Applies contact damage to the player. Every actor is checked with no early exit, and each
     * contact rule is guarded by !player.isReeling and specialMovePhase <= 0.
     */
    private void resolveCollisions(Sprite2 sprite) {
        // Same shifted box as canPlayerStep, but without the extra 10-pixel horizontal probe.
        int posX = sprite.posX - (sprite.width >> 1) + 9;
        int posY = sprite.posY - (sprite.height >> 1);

        switch (sprite.direction) {
        case 0:
            posY -= sprite.stepY;
            break;

        case 1:
            posY += sprite.stepY;
            break;

        case 2:
            posX -= sprite.stepX;
            break;

        case 3:
            posX += sprite.stepX;
            break;
        }

        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].active && isOnScreen(actors[i])) {
                boolean free = true;
                int tileDistX = Math.abs(actors[i].posX - sprite.posX) / tileWidth;
                int tileDistY = Math.abs(actors[i].posY - sprite.posY) / tileHeight;

                if (actors[i].slotIndex != sprite.slotIndex && tileDistX < 200 && tileDistY < 200) {
                    // Overlap is tested in both directions, each actor's box being centred on its
                    // own position.
                    if (actors[i].overlaps(posX, posY, sprite.width, sprite.height)) {
                        free = false;
                    } else if (sprite.overlaps(actors[i].posX - (actors[i].width / 2),
                            actors[i].posY - (actors[i].height / 2), actors[i].width, actors[i].height)) {
                        free = false;
                    }

                    if (!free) {
                        // For kind 48, the player's current facing chooses the knockback kind;
                        // facing is not turned toward the attacker.
                        if (sprite.kind == 0 && actors[i].kind == 48 && actors[i].animator.sequenceIndex != 6
                                && !player.isReeling && specialMovePhase <= 0) {
                            if (player.facingRight) {
                                player.changeAnimation(Sprite2.KIND_31);
                            } else {
                                player.changeAnimation(Sprite2.KIND_32);
                            }

                            if (!alarmed) {
                                alarmed = true;
                            }

                            player.isReeling = true;
                            // Damage is the attacker's attackStat minus the player's defenseStat, at
                            // least 1: 12 - 5 gives 7, while 3 - 5 gives 1.
                            player.lastDamage = actors[i].attackStat - player.defenseStat > 0
                                    ? actors[i].attackStat - player.defenseStat
                                    : 1;
                            player.currentHp -= player.lastDamage;
                            player.isReeling = false;
                        }

                        if (sprite.kind == 0
                                && (actors[i].kind == 50 || actors[i].kind == 51) && actors[i].animator.sequenceIndex == 0
                                && !player.isReeling && specialMovePhase <= 0 && actors[i].auxG > 0) {
                            // The player faces right when the attacker is at or right of the
                            // player's x.
                            if (actors[i].posX < player.posX) {
                                player.facingRight = false;
                            }

                            if (actors[i].posX >= player.posX) {
                                player.facingRight = true;
                            }

                            if (player.facingRight) {
                                player.changeAnimation(Sprite2.KIND_12);
                            } else {
                                player.changeAnimation(Sprite2.KIND_13);
                            }

                            player.isReeling = true;
                            player.lastDamage = actors[i].attackStat - player.defenseStat > 0
                                    ? actors[i].attackStat - player.defenseStat
                                    : 1;
                            player.currentHp -= player.lastDamage;
                            player.isReeling = false;
                        }

                        if (sprite.kind == 0
                                && actors[i].kind == 60 && !player.isReeling && specialMovePhase <= 0) {
                            if (actors[i].posX < player.posX) {
                                player.facingRight = false;
                            }

                            if (actors[i].posX >= player.posX) {
                                player.facingRight = true;
                            }

                            if (player.facingRight) {
                                player.changeAnimation(Sprite2.KIND_31);
                            } else {
                                player.changeAnimation(Sprite2.KIND_32);
                            }

                            if (!alarmed) {
                                alarmed = true;
                            }

                            // isReeling stays true after this contact, so the !player.isReeling guards
                            // stop any later contact in this pass.
                            player.isReeling = true;
                            player.lastDamage = actors[i].attackStat - player.defenseStat > 0
                                    ? actors[i].attackStat - player.defenseStat
                                    : 1;
                            player.currentHp -= player.lastDamage;
                        }

                        if (sprite.kind == 0 && actors[i].kind == 17 && !player.isReeling && specialMovePhase <= 0) {
                            if (actors[i].posX < player.posX) {
                                player.facingRight = false;
                            }

                            if (actors[i].posX >= player.posX) {
                                player.facingRight = true;
                            }

                            if (player.facingRight) {
                                player.changeAnimation(Sprite2.KIND_12);
                            } else {
                                player.changeAnimation(Sprite2.KIND_13);
                            }

                            player.isReeling = true;
                            player.lastDamage = actors[i].attackStat - player.defenseStat > 0
                                    ? actors[i].attackStat - player.defenseStat
                                    : 1;
                            player.currentHp -= player.lastDamage;
                            // Kind 17 is deactivated after a single hit, so it deals damage only
                            // once.
                            actors[i].active = false;
                        }

                    }
                }
            }
        }

    }


    /*
     * Resolves sprite interactions on a Canvas game screen. openChests tests the player against
     * nearby actors of kind 20 or 21. applyAttacks applies a sprite's strike to every actor it
     * overlaps. isStepClear tells whether a sprite's next step is free. All three walk the first
     * spriteCount entries of actors, skip inactive or off-screen ones, and read shared state such as
     * stage, levelIndex and player. Hits drive a combo chain held in comboCount, comboTicks,
     * bounceOffset and comboArmed.
     */

	/**
	 * Runs the pickup reaction for each actor of kind 20 or 21 whose centre puts the player in a
	 * window reaching 48 px left, 32 px right and 32 px up or down, all bounds exclusive. For an
	 * actor at x=100, player.posX must lie between 53 and 131. The player must not be in the
	 * ALT_KIND_20..21 or ALT_KIND_26..27 ranges, and enemiesPresent must be false.
	 */
	private void openChests(Sprite2 sprite) {
		for (int i = 0; i < spriteCount; i++)
			if (actors[i].active
					&& isOnScreen(actors[i])
					&& actors[i].kind != 0
					&& actors[i].currentHp > 0
					&& (player.animationId < Sprite2.ALT_KIND_20 || player.animationId > Sprite2.ALT_KIND_21)
					&& (player.animationId < Sprite2.ALT_KIND_26 || player.animationId > Sprite2.ALT_KIND_27)
					&& (actors[i].kind == 20 || actors[i].kind == 21)
					&& !enemiesPresent
					&& player.posX > actors[i].posX - 48
					&& player.posX < actors[i].posX + 32
					&& player.posY > actors[i].posY - 32
					&& player.posY < actors[i].posY + 32
					&& actors[i].animationId == 0) {
				// canMove is cleared at the end, so the level-specific block runs once per actor
				// while flagV is set on every qualifying call.
				if (actors[i].canMove) {
					if (stage == 2) dropItem(sprite, 39);
					if (levelIndex == 4 && stage == 1 && weaponDropFlags[2]==0) {
						dropItem(sprite, 14);
						weaponDropFlags[2]=1;
					}
					if (levelIndex == 8 && stage == 0) {
						// On level 8 stage 0 an item is added only when the counter is still zero;
						// otherwise the counter grows by 10 instead.
						if (mpPotionCount == 0) {
							dropItem(sprite, 11);
							addItem(1, 31, 0);
						} else {
							mpPotionCount += 10;
							dropItem(sprite, 11);
						}
						if (hpPotionCount == 0) {
							dropItem(sprite, 10);
							addItem(0, 30, 0);
						} else {
							hpPotionCount += 10;
						}

					}

					if (levelIndex == 7 && stage == 0 && weaponDropFlags[1] == 0) {
						dropItem(sprite, 13);
						weaponDropFlags[1] = 1;
					}
					// Restarting sceneTicks here changes the parity that applyAttacks uses for
					// kinds 25 and 26.
					sceneTicks = 0;
				}

				player.flagV = true;
				actors[i].canMove = false;

			}
	}

	private void applyAttacks(Sprite2 attacker) {
		// Направления
		int left = attacker.posX - (attacker.width >> 1);
		int top = attacker.posY - (attacker.height >> 1);
		switch (attacker.direction) {
			case 0:
				top -= attacker.stepY;
				break;
			case 1:
				top += attacker.stepY;
				break;
			case 2:
				left -= attacker.stepX;
				break;
			case 3:
				left += attacker.stepX;
				break;
			default:
				break;
		}
		for (int i = 0; i < spriteCount; i++)
		{
			if (actors[i].active && isOnScreen(actors[i]) && actors[i].kind != 0 &&
					   actors[i].currentHp > 0) {
				// Tile distances cap the check at fewer than 20 tiles on each axis; actors sharing
				// the attacker's slotIndex are skipped.
				int tileDistX = Math.abs(actors[i].posX - attacker.posX) / tileWidth,
						tileDistY = Math.abs(actors[i].posY - attacker.posY) / tileHeight;
				if (actors[i].slotIndex != attacker.slotIndex && tileDistX < 20 && tileDistY < 20) {
					boolean free = false;
					// free stays false when either overlap test succeeds, so the hit logic
					// below runs only for actors that intersect the shifted box or the attacker itself.
					if (actors[i].overlaps(left, top, attacker.width, attacker.height))
						free = false;
					else {
						if (attacker.overlaps(actors[i].posX, actors[i].posY,
									   actors[i].width, actors[i].height))
							free = false;
						else
							free = true;
					}
					if (!free) {
						// Ogólna logika trafienia
						if (attacker.kind == 1) {
							if (actors[i].kind == 22 || actors[i].kind == 27) {
								if (actors[i].kind == 22) {
									spawnFloatEffect(actors[i].posX, actors[i].posY + 15, 0);
									if (actors[i].subIndex < 5) {
										actors[i].subIndex += 1;
									} else if (actors[i].subIndex == 5) {
										markPropBroken(actors[i]);
										actors[i].canMove = false;
										actors[i].subIndex = 0;
									}
								}
								if (actors[i].kind == 27 && levelIndex != 15 && stage == 0) {
									spawnFloatEffect(actors[i].posX, actors[i].posY + 10, 0);

									if (actors[i].subIndex < 5) {
										actors[i].subIndex += 1;
									} else if (actors[i].subIndex == 5) {
										if (actors[i].kind == 27 && levelIndex == 2 && stage == 0) {
											ridgePathFound = 1;
										}
										markPropBroken(actors[i]);
										actors[i].canMove = false;
										actors[i].subIndex = 0;
									}
								}
							}
							if (actors[i].kind == 25) {
								spawnFloatEffect(actors[i].posX, actors[i].posY + 10, 0);
								// Kinds 25 and 26 flip between two kinds on each hit according to
								// sceneTicks parity: 7 or 12 for kind 25, 6 or 11 for kind 26.
								if (sceneTicks % 2 == 0) {
									actors[i].changeAnimation(7);
								} else {
									actors[i].changeAnimation(12);
								}
								if (actors[i].subIndex < 5) {
									actors[i].subIndex += 1;
								} else if (actors[i].subIndex == 5) {
									actors[i].canMove = false;
									markPropBroken(actors[i]);
									actors[i].subIndex = 0;
								}
							}
							if (actors[i].kind == 26) {
								spawnFloatEffect(actors[i].posX, actors[i].posY + 10, 0);
								if (sceneTicks % 2 == 0) {
									actors[i].changeAnimation(6);
								} else {
									actors[i].changeAnimation(11);
								}
								if (actors[i].subIndex < 5) {
									actors[i].subIndex += 1;
								} else if (actors[i].subIndex == 5) {
									actors[i].canMove = false;
									markPropBroken(actors[i]);
									actors[i].subIndex = 0;
								}
							}
						}
						// Strikes from kind 1, or kind 18 in sequences 6 to 9, drain currentHp by
						// player.skillDamage. This applies only to the listed enemy kinds, and only
						// while the player is in an ALT_KIND 20, 21, 26 or 27 state and the enemy
						// is flagged M, not T, not already at DIR_12/13 and at sequence 9 or
						// lower.
						if (attacker.kind == 1 || (attacker.kind == 18 && (attacker.animator.sequenceIndex == 6 || attacker.animator.sequenceIndex == 7 || attacker.animator.sequenceIndex == 8 || attacker.animator.sequenceIndex == 9))) {
							actors[i].aiMode = 0;
							actors[i].turnRemapped = 0;
							if ((actors[i].kind == 3 || actors[i].kind == 5 || actors[i].kind == 8 || actors[i].kind == 9 || actors[i].kind == 7 || actors[i].kind == 6 || actors[i].kind == 12 || actors[i].kind == 13 || actors[i].kind == 15) &&
									(player.animationId == Sprite2.ALT_KIND_26 || player.animationId == Sprite2.ALT_KIND_27 || player.animationId == Sprite2.ALT_KIND_20 || player.animationId == Sprite2.ALT_KIND_21) &&
									actors[i].flagM && !actors[i].flagT &&
									actors[i].animationId != Sprite2.DIR_12 && actors[i].animationId != Sprite2.DIR_13 && actors[i].animator.sequenceIndex <= 9) {
								actors[i].currentHp -= player.skillDamage;
								actors[i].isReeling = true;
								alignFacing(actors[i]);
								if (actors[i].facingRight)
									actors[i].changeAnimation(Sprite2.DIR_10);
								if (!actors[i].facingRight)
									actors[i].changeAnimation(Sprite2.DIR_11);
							}
						}
						// Main melee path for kind 1, or kind 18 in sequences 1 and 2. The two
						// inner branches are exclusive within one call because the first clears
						// flagM, which the second requires.
						if ((attacker.kind == 1 || (attacker.kind == 18 && (attacker.animator.sequenceIndex == 1 || attacker.animator.sequenceIndex == 2)))) {
							actors[i].aiMode = 0;
							actors[i].turnRemapped = 0;
							if ((actors[i].kind == 3 || actors[i].kind == 5 || actors[i].kind == 8 || actors[i].kind == 9 || actors[i].kind == 7 || actors[i].kind == 6 || actors[i].kind == 12 || actors[i].kind == 13 || actors[i].kind == 15) &&
									actors[i].flagM && !actors[i].flagT && actors[i].animationId != Sprite2.DIR_12 && actors[i].animationId != Sprite2.DIR_13)

							{
								if (actors[i].kind == 6 && actors[i].chaseRange == actors[i].extraCount) {
									actors[i].chaseRange = 500;
								}

								// An enemy already reeling in DIR_10/11 takes a follow-up hit only
								// while its animation sequence is 4 or lower.
								if ((actors[i].animationId == Sprite2.DIR_11 || actors[i].animationId == Sprite2.DIR_10) &&
										actors[i].flagM && actors[i].animator.sequenceIndex <= 4) {
									// Clearing auxU on every actor and then setting it on this one
									// leaves exactly one actor marked as the latest target.
									for (int j = 0; j < spriteCount; j++) {
										actors[j].auxU = 0;
									}
									actors[i].flagS = true;
									actors[i].auxU = 1;
									actors[i].tickCounter = 0;
									if (actors[i].kind == 15) {
										spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
									} else {
										spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
									}
									// Damage is player.attackStat minus the enemy's defenseStat,
									// floored at 1, and doubled when TextUtil.random(0, 5) returns 4.
									// With attackStat 7 and defenseStat 3 that is 4, or 8 on the
									// doubled roll. A defenseStat of 9 gives 1, or 2.
									if (TextUtil.random(0, 5) == 4) {
										actors[i].lastDamage = 2 * ((player.attackStat - actors[i].defenseStat > 0 ? player.attackStat - actors[i].defenseStat : 1));
										actors[i].currentHp -= actors[i].lastDamage;
									} else {
										actors[i].lastDamage = (player.attackStat - actors[i].defenseStat > 0 ? player.attackStat - actors[i].defenseStat : 1);
										actors[i].currentHp -= actors[i].lastDamage;
									}
									if (actors[i].currentHp > 0) {
										if (player.animationId != Sprite2.KIND_8 && player.animationId != Sprite2.KIND_9) {
											actors[i].isReeling = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_10);
											if (!actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_11);
											actors[i].auxS++;
										} else {
											actors[i].isReeling = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_8);
											if (!actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_9);
											actors[i].auxS++;
										}
									}
									actors[i].flagM = false;
								}

								if (actors[i].animationId != Sprite2.DIR_11 && actors[i].animationId != Sprite2.DIR_10 && actors[i].flagM) {
									for (int j = 0; j < spriteCount; j++) {
										actors[j].auxU = 0;
									}
									actors[i].flagS = true;
									actors[i].auxU = 1;
									actors[i].tickCounter = 0;
									// Серия ударов: каждое следующее состояние героя продвигает comboCount
									if (actors[i].facingRight) {
										if (player.animationId != Sprite2.KIND_9 && player.animationId != Sprite2.KIND_8) {
											if (player.animationId != Sprite2.KIND_11 && player.animationId != Sprite2.KIND_10 && player.animationId != Sprite2.ALT_KIND_21 && player.animationId != Sprite2.ALT_KIND_20) {
												if (player.animationId >= Sprite2.KIND_4 || player.animationId >= Sprite2.KIND_7) {
													if (comboCount == 0 && (player.animationId == Sprite2.KIND_7 || player.animationId == Sprite2.KIND_COMBO_START)) {
														comboCount = 1;
														bounceOffset = 0;
														comboTicks = 20;
														comboArmed = true;
													}
													if (actors[i].kind == 15) {
														spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
													} else {
														spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
													}
												}
											} else {
												if (comboCount == 1 && (player.animationId == Sprite2.KIND_11 || player.animationId == Sprite2.KIND_10)) {
													comboCount = 2;
													bounceOffset = 0;
													comboTicks = 20;
													comboArmed = true;
												}
												if (actors[i].kind == 15) {
													spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
												} else {
													spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
												}
											}
										} else {
											if (comboCount == 2 && (player.animationId == Sprite2.KIND_9 || player.animationId == Sprite2.KIND_8)) {
												comboCount = 3;
												bounceOffset = 0;
												comboTicks = 20;
												comboArmed = true;
											}
											if (actors[i].kind == 15) {
												spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
											} else {
												spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
											}
										}
									} else {
										if (player.animationId != Sprite2.KIND_9 && player.animationId != Sprite2.KIND_8) {
											if (player.animationId != Sprite2.KIND_11 && player.animationId != Sprite2.KIND_10 && player.animationId != Sprite2.ALT_KIND_21 && player.animationId != Sprite2.ALT_KIND_20) {
												if (player.animationId >= Sprite2.KIND_4 || player.animationId >= Sprite2.KIND_7) {
													if (comboCount == 0 && (player.animationId == Sprite2.KIND_7 || player.animationId == Sprite2.KIND_COMBO_START)) {
														comboCount = 1;
														bounceOffset = 0;
														comboTicks = 20;
														comboArmed = true;
													}
													if (actors[i].kind == 15) {
														spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
													} else {
														spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
													}
												}
											} else {
												if (comboCount == 1 && (player.animationId == Sprite2.KIND_11 || player.animationId == Sprite2.KIND_10)) {
													comboCount = 2;
													bounceOffset = 0;
													comboTicks = 20;
													comboArmed = true;
												}
												if (actors[i].kind == 15) {
													spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
												} else {
													spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
												}
											}
										} else {
											if (comboCount == 2 && (player.animationId == Sprite2.KIND_9 || player.animationId == Sprite2.KIND_8)) {
												comboCount = 3;
												bounceOffset = 0;
												comboTicks = 20;
												comboArmed = true;
											}
											if (actors[i].kind == 15) {
												spawnHitEffect(actors[i].posX, actors[i].posY - 40, 0, i);
											} else {
												spawnHitEffect(actors[i].posX, actors[i].posY, 0, i);
											}
										}
									}

									if (TextUtil.random(0, 5) == 4) {
										actors[i].lastDamage = 2 * ((player.attackStat - actors[i].defenseStat > 0 ? player.attackStat - actors[i].defenseStat : 1));
										actors[i].currentHp -= actors[i].lastDamage;
									} else {
										actors[i].lastDamage = (player.attackStat - actors[i].defenseStat > 0 ? player.attackStat - actors[i].defenseStat : 1);
										actors[i].currentHp -= actors[i].lastDamage;
									}
									// A surviving enemy picks its stagger kind from the player's
									// state: ALT_KIND_22/23 gives KIND_16_B/17_B, KIND_4..KIND_7
									// gives DIR_6/7, KIND_10/11 or ALT_KIND_20/21 gives DIR_10/11,
									// and KIND_8/9 gives DIR_8/9. Every matching block runs in
									// turn and increments auxS.
									if (actors[i].currentHp > 0) {
										if (player.animationId == Sprite2.ALT_KIND_22 || player.animationId == Sprite2.ALT_KIND_23) {
											actors[i].isReeling = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.KIND_16_B);
											if (!actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.KIND_17_B);
											actors[i].auxS++;
										}
										if (player.animationId >= Sprite2.KIND_4 && player.animationId <= Sprite2.KIND_7) {
											actors[i].isReeling = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_6);
											if (!actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_7);
											actors[i].auxS++;
										}
										if (player.animationId == Sprite2.KIND_10 || player.animationId == Sprite2.KIND_11 || player.animationId == Sprite2.ALT_KIND_21 || player.animationId == Sprite2.ALT_KIND_20) {
											actors[i].isReeling = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_10);
											if (!actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_11);
											actors[i].auxS++;
										}
										if (player.animationId == Sprite2.KIND_8 || player.animationId == Sprite2.KIND_9) {
											actors[i].isReeling = true;
											actors[i].auxD = 5;
											alignFacing(actors[i]);
											if (actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_8);
											if (!actors[i].facingRight)
												actors[i].changeAnimation(Sprite2.DIR_9);
											actors[i].auxS++;
										}
									}
									actors[i].flagM = false;
								}
								actors[i].flagM = false;
							}

							// Runs for the listed enemy kinds once currentHp has reached zero or below,
							// even for an enemy that was not struck in this pass.
							if ((actors[i].kind == 3 || actors[i].kind == 5 || actors[i].kind == 8 || actors[i].kind == 9 || actors[i].kind == 7 || actors[i].kind == 6 || actors[i].kind == 12 || actors[i].kind == 13 || actors[i].kind == 15) &&
									actors[i].currentHp <= 0) {
								// On level 4 stage 0 phase 2, only the first defeat counts because
								// ridgeRoute must still be zero. A kind 6 sets it to 1 and loads
								// dialog 27; a kind 3 sets it to 2.
								if (stage == 0 && phase == 2 && levelIndex == 4) {
									if (actors[i].kind == 6 && ridgeRoute == 0) {
										ridgeRoute = 1;
										loadDialogText(0, 27, 0);
									}

									if (actors[i].kind == 3&&ridgeRoute==0) {
										ridgeRoute=2;
									}
								}
								// A reeling enemy hit while the player is in KIND_8/9 goes to
								// DIR_12/13 with auxD and auxS zeroed. Otherwise it stays in
								// DIR_10/11 with auxD 5. Any other enemy goes straight to
								// DIR_12/13 using its existing facing, since alignFacing is not
								// called on that path.
								if (actors[i].animationId == Sprite2.DIR_11 || actors[i].animationId == Sprite2.DIR_10) {
									if (player.animationId == Sprite2.KIND_8 || player.animationId == Sprite2.KIND_9) {
										actors[i].isReeling = true;
										actors[i].auxD = 0;
										if (actors[i].facingRight)
											actors[i].changeAnimation(Sprite2.DIR_12);
										if (!actors[i].facingRight)
											actors[i].changeAnimation(Sprite2.DIR_13);
										actors[i].auxS = 0;
									} else {
										actors[i].isReeling = true;
										actors[i].auxD = 5;
										alignFacing(actors[i]);
										if (actors[i].facingRight)
											actors[i].changeAnimation(Sprite2.DIR_10);
										if (!actors[i].facingRight)
											actors[i].changeAnimation(Sprite2.DIR_11);
										actors[i].auxS++;
									}
								} else {
									actors[i].isReeling = true;
									actors[i].auxD = 0;
									if (actors[i].facingRight)
										actors[i].changeAnimation(Sprite2.DIR_12);
									if (!actors[i].facingRight)
										actors[i].changeAnimation(Sprite2.DIR_13);
									actors[i].auxS = 0;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when the sprite's next step touches no actor. The probe box moves one step along
	 * sprite.direction, reversed when sprite.isReeling is set, so direction 3 with isReeling lowers left by stepX.
	 * The box is tested at nine points: its corners, its centre and its edge midpoints. Actors of
	 * kind 0 or 1, inactive or off-screen ones, and those sharing the sprite's slotIndex are skipped.
	 * When the sprite is kind 17 or 60 no actor is tested and the result is always true.
	 */
	private boolean isStepClear(Sprite2 sprite) {
		// Znajdz kolizje
		int left = sprite.posX - (sprite.width >> 1);
		int top = sprite.posY - (sprite.height >> 1);
		int width = sprite.width;
		int height = sprite.height;
		switch (sprite.direction) {
			case 0:
				if (sprite.isReeling)
					top += sprite.stepY;
				else

					top -= sprite.stepY;
				break;
			case 1:
				if (sprite.isReeling)

					top -= sprite.stepY;
				else
					top += sprite.stepY;
				break;
			case 2:
				if (sprite.isReeling)
					left += sprite.stepX;
				else

					left -= sprite.stepX;
				break;
			case 3:
				if (sprite.isReeling)
					left -= sprite.stepX;
				else
					left += sprite.stepX;
				break;
			default:
				break;
		}
		for (int i = 0; i < spriteCount; i++) {
			if (actors[i].kind != 0
					&&
					(sprite.kind != 17 && sprite.kind != 60) &&
							actors[i].active && actors[i].kind != 1 && isOnScreen(actors[i])) {
				int tileDistX = Math.abs(actors[i].posX - sprite.posX) / tileWidth, tileDistY = Math.abs(actors[i].posY - sprite.posY) / tileHeight;
				if (actors[i].slotIndex != sprite.slotIndex &&
						tileDistX < 200 && tileDistY < 200
						) {
					boolean free = false;
					if (actors[i].containsPoint(left, top))
						free = false;
					else if (actors[i].containsPoint(left + width, top))
						free = false;
					else if (actors[i].containsPoint(left, top + height))
						free = false;
					else if (actors[i].containsPoint(left + width, top + height))
						free = false;
					else if (actors[i].containsPoint(left + (width >> 1), top + (height >> 1)))
						free = false;
					else if (actors[i].containsPoint(left + (width >> 1), top))
						free = false;
					else if (actors[i].containsPoint(left + (width >> 1), top + height))
						free = false;
					else if (actors[i].containsPoint(left, top + (height >> 1)))
						free = false;
					else if (actors[i].containsPoint(left + width, top + (height >> 1)))
						free = false;
					else {
						free = true;
					}
					// Both outcomes of the kind test return false, so the first touching actor of
					// any kind ends the scan with false.
					if (!free) {
						if (actors[i].kind == 21 ||
								actors[i].kind == 22 ||
								actors[i].kind == 23 ||
								actors[i].kind == 28 ||
								actors[i].kind == 24 ||
								actors[i].kind == 29 ||
								actors[i].kind == 25 ||
								actors[i].kind == 33 ||
								actors[i].kind == 26 ||
								actors[i].kind == 34 ||
								actors[i].kind == 27 ||
								actors[i].kind == 35 ||
								actors[i].kind == 37 ||
								actors[i].kind == 38 ||
								actors[i].kind == 39 ||
								actors[i].kind == 41 ||
								actors[i].kind == 42 ||
								actors[i].kind == 43 ||
								actors[i].kind == 44 ||
								actors[i].kind == 45 ||
								actors[i].kind == 46 ||
								actors[i].kind == 47
								)
							return false;
						else
							return false;
					}
				}
			}
		}
		return true;
	}

    /*
     * Runs the game's main canvas: it holds the current map as two tile layers plus a table of named
     * events, moves sprites over it, scrolls the view, reads keys and saves progress. loadMap decodes
     * a map resource into groundLayer, charTable and the event arrays. canMove uses those layers
     * through isWalkable, and checks other sprites, to accept or refuse a step. movePlayer uses
     * isPastCenter and scrollView to decide whether the view scrolls or the player moves on screen,
     * and the view offset lives in the static viewX and viewY. keyPressed and keyReleased only set
     * static flags for later reading. saveGame and loadGame must write and read the same fields in the
     * same order.
     */

   /**
    * Set while a door transition plays and cleared by resetView or at the end of
    * updateDoorTransition. While it is set, keyPressed records no key flags except the 0 key.
    */
   private static boolean inputLocked = false;
   private int chapterIndex = 0;
   private int storyProgress = 0;
   private int mapIndex = 0;
   private byte[] rawMapData = null;
   private int readPos = 0;

   /**
    * Both layers are indexed [col][row] and filled by loadMap. A negative byte in either layer
    * makes that tile unwalkable.
    */
   private byte[][] groundLayer;

   private static final byte ITEM_TYPES = 46;

   /**
    * Key flags are static and shared by every instance. keyPressed sets them, keyReleased clears
    * them one at a time, and clearKeyStates clears them all.
    */
   private static boolean rightSoftPressed = false;
   private static boolean leftSoftPressed = false;
   private static boolean firePressed = false;
   private static boolean leftPressed = false;
   private static boolean rightPressed = false;
   private static boolean starPressed = false;
   private static boolean poundPressed = false;
   private static boolean key0Pressed = false;
   private static boolean key1Pressed = false;
   private static boolean key3Pressed = false;
   private static boolean key9Pressed = false;
   private int resumeDelay;
   private int score;
   /**
    * Six pairs of ints, written and read in full by saveGame and loadGame.
    */
   private int[][] partySlots = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
   static int bonusSpeed = 0;
   static int bonusLuck = 0;
   private int[] savedPlayerStats;
   /**
    * While true, keyPressed ignores every key except fire, which resumes play.
    */
   static boolean suspended;
   private int previousMapIndex;
   private int experience;
   private int nextLevelExp;
   private int[] inventory;
   private boolean gameStarted;
   private int currentEventIndex;
   /**
    * Used as the resting viewY after loadMap and resetView, and as the clamp in scrollView when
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
   private int hudOffset;
   private int soundLevel;
   /**
    * doorState 0 means idle and 1 means the transition is counting. doorTimer counts the frames
    * before the map changes, and cutsceneActive keeps updateDoorTransition running.
    */
   private int doorState;
   private int doorTimer;
   private boolean doorPending;
   private boolean soundEnabled;
   private MidiPlayer midiPlayer;
   private boolean saveExists;
   /** Set when the last saveGame failed, so the results screen does not report a save. */
   private boolean saveFailed;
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
           if(sprite.isReeling) {
               top += sprite.stepY;
               break;
           }
           top -= sprite.stepY;
           break;
       case 1:
           if(sprite.isReeling) {
               top -= sprite.stepY;
               break;
           }
           top += sprite.stepY;
           break;
       case 2:
           if(sprite.isReeling) {
               left += sprite.stepX;
               break;
           }
           left -= sprite.stepX;
           break;
       case 3:
           if(sprite.isReeling) {
               left -= sprite.stepX;
               break;
           }
           left += sprite.stepX;
           break;
       default:
           break;
       }

       // A sprite in state 101 whose step would leave the map is always allowed to move. It is
       // turned to direction 3, and its state becomes 102 once posX is past 30.
       if(sprite.respawnState == 101 && (left < 0 || top < 0 || left + width >= this.mapCols * this.tileWidth || top + height >= this.mapRows * this.tileHeight)) {
           sprite.direction = 3;
           if(sprite.posX > 30) {
               sprite.respawnState = 102;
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
               if(this.actors[i].kind != 0 && sprite.kind != 17 && sprite.kind != 60 && this.actors[i].active && this.actors[i].kind != 1 && this.isOnScreen(this.actors[i])) {
                   // The distances are measured in whole tiles between centres. With a 200-tile
                   // limit this rarely excludes anything on a normal-sized map.
                   int tileDistX = Math.abs(this.actors[i].posX - sprite.posX) / this.tileWidth;
                   int tileDistY = Math.abs(this.actors[i].posY - sprite.posY) / this.tileHeight;
                   if(this.actors[i].slotIndex != sprite.slotIndex && tileDistX < 200 && tileDistY < 200) {
                       // The same nine probe points as the tile test are checked against the other
                       // sprite's area, and the first hit stops the chain.
                       if(this.actors[i].containsPoint(left, top)) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left + width, top)) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left, top + height)) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left + width, top + height)) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left + (width >> 1), top + (height >> 1))) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left + (width >> 1), top)) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left + (width >> 1), top + height)) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left, top + (height >> 1))) {
                           free = 0;
                       } else if(this.actors[i].containsPoint(left + width, top + (height >> 1))) {
                           free = 0;
                       }

                       // blocked by another sprite
                       if(free == 0) {
                           if(this.actors[i].kind != 21 && this.actors[i].kind != 22 && this.actors[i].kind != 23 && this.actors[i].kind != 28 && this.actors[i].kind != 24
                                   && this.actors[i].kind != 29 && this.actors[i].kind != 25 && this.actors[i].kind != 33 && this.actors[i].kind != 26
                                   && this.actors[i].kind != 34 && this.actors[i].kind != 27 && this.actors[i].kind != 35 && this.actors[i].kind != 37
                                   && this.actors[i].kind != 38 && this.actors[i].kind != 39 && this.actors[i].kind != 41 && this.actors[i].kind != 42
                                   && this.actors[i].kind != 43 && this.actors[i].kind != 44 && this.actors[i].kind != 45 && this.actors[i].kind != 46
                                   && this.actors[i].kind != 47) {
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
       if(sprite.posX + sprite.width / 2 + 10 > -viewX && sprite.posY + sprite.height / 2 > -viewY && sprite.posX - sprite.width / 2 - 10 < -viewX + 240
               && sprite.posY - sprite.height / 2 < -viewY + 320 + 60) {
           return true;
       }
       return false;
   }

   private boolean isWalkable(int col, int row) {
       // Out-of-range coordinates count as blocked, so probes from a box at the map edge never
       // index past the layer arrays.
       if(col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows && this.groundLayer[col][row] >= 0 && this.charTable[col][row] >= 0) {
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
       viewX = viewY = this.homeCameraY;
       this.player.posX = 0;
       this.player.posY = 0;
       this.player.targetX = 0;
       this.player.targetY = 0;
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
           if(this.scrollView(direction, this.player.stepX, this.player.stepY)) {
               this.player.stepDirection(direction);
           } else {
               this.player.stepTowardBounds(direction, 0, 0, 240, 320);
           }
       } else {
           this.player.stepTowardBounds(direction, 0, 0, 240, 320);
       }
   }

   // whether the player is far enough from the screen centre for the view to scroll
   private boolean isPastCenter(int direction) {
       // The 30-pixel shift makes the vertical centre test act as if the player stood 30 pixels
       // higher. For example, moving down with screenY 180 gives 150, which is below 160, so the
       // player walks instead of scrolling.
       int screenX = this.player.targetX;
       int screenY = this.player.targetY - 30;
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
    * Moves the view by one step and reports whether it could move at all. viewX stays between
    * 240 minus the map's pixel width and 0. For example, 20 columns of 16 pixels give a floor of
    * -80. A false result sends movePlayer back to on-screen movement.
    */
   private boolean scrollView(int direction, int stepX, int stepY) {
       switch(direction) {
       case 0:
           if(viewY < 0) {
               viewY += stepY;
               if(viewY > 0) {
                   // Scrolling up clamps to topOffset rather than to 0 once the offset would turn
                   // positive.
                   viewY = this.homeCameraY;
               }
               return true;
           }
           return false;
       case 1:
           // After cancelling the stepY on both sides, this only tests that viewY is still above
           // the lowest offset, 320 minus the map height in pixels. The result is then clamped so
           // the last step does not overshoot.
           if(viewY - stepY > 320 - this.mapRows * this.tileHeight - stepY) {
               viewY -= stepY;
               if(viewY < 320 - this.mapRows * this.tileHeight) {
                   viewY = 320 - this.mapRows * this.tileHeight;
               }
               return true;
           }
           return false;
       case 2:
           if(viewX < 0) {
               viewX += stepX;
               if(viewX > 0) {
                   viewX = 0;
               }
               return true;
           }
           return false;
       case 3:
           if(viewX - stepX > 240 - this.mapCols * this.tileWidth - stepX) {
               viewX -= stepX;
               if(viewX < 240 - this.mapCols * this.tileWidth) {
                   viewX = 240 - this.mapCols * this.tileWidth;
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
           InputStream dataStream = getClass().getResourceAsStream(path);
           // The spare slot that held the end marker is dropped, so this array's length equals the
           // count of resource bytes.
           this.rawMapData = new byte[buffer.length - 1];
           new DataInputStream(dataStream).readFully(this.rawMapData);
           dataStream.close();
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
       this.charTable = new byte[this.mapCols][this.mapRows];

       // The cell data runs row by row, each cell giving its ground byte and then its object byte,
       // while the arrays are indexed [col][row].
       for(int row = 0; row < this.mapRows; ++row) {
           for(int col = 0; col < this.mapCols; ++col) {
               this.groundLayer[col][row] = this.mapData[this.readPos++];
               this.charTable[col][row] = this.mapData[this.readPos++];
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
       viewX = 0;
       viewY = this.homeCameraY;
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

   private void drawMapOverlay(Graphics graphics) {
       if(this.bottomMenu != null) {
           // The theme is chosen per chapter and map from the GameData table on every draw. The
           // vertical offset adds the screen shake and the HUD offset to viewY.
           this.bottomMenu.setAnimation(GameStrings.stageMapIndices[this.stage][this.levelIndex]);
           this.bottomMenu.paint(graphics, viewX, viewY + this.shakeY + this.hudOffset);
       }
   }

   /**
    * Uses the standard Canvas key codes, where 48 to 57 are the digit keys KEY_NUM0 to KEY_NUM9,
    * 35 is pound and 42 is star. The fire case tests 53, KEY_NUM5, along with -5.
    */
   public void keyPressed(int keyCode) {
       // Resuming needs fire. resumeDelay is raised to at least 60, sound effects are turned back
       // on, and all key flags are cleared so no press carries over into play.
       if((keyCode == -5 || keyCode == 53) && Game.paused) {
           Game.paused = false;
           if(this.resumeDelay < 60) {
               this.resumeDelay = 60;
           }

           if(this.midiPlayer != null) {
               this.midiPlayer.setSfxOff(false);
           }

           this.clearKeyStates();
       } else {
           if(Game.paused) {
               this.clearKeyStates();
           } else if(this.finished) {
               switch(keyCode) {
               case -22:
               case -11:
               case -7:
               case 22:
                   this.finished = false;
                   break;
               case -21:
               case -6:
               case 21:
                   this.resetGame();
                   this.finished = false;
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
                   Game.rightSoftKeyPressed = true;
                   break;
               case -21:
               case -6:
               case 21:
                   Game.leftSoftKeyPressed = true;
                   break;
               case -5:
               case 53:
                   Game.actionPressed = true;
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
           Game.rightSoftKeyPressed = false;
           break;
       case -21:
       case -6:
       case 21:
           Game.leftSoftKeyPressed = false;
           break;
       case -5:
       case 53:
           Game.actionPressed = false;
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
       Game.leftSoftKeyPressed = false;
       Game.rightSoftKeyPressed = false;
       Game.actionPressed = false;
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
   private void playMusic() {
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
    * Runs only while cutsceneActive is set. The first active kind-57 sprite becomes kind 1 and moves
    * 16 pixels down, and input is locked. About 13 frames later the current event's name selects
    * the destination map.
    */
   private void updateDoorTransition() {
       if(this.cutsceneActive) {
           for(int i = 0; i < this.spriteCount; ++i) {
               // Only the first matching sprite is converted, because doorState becomes 1 and
               // later iterations fail its check.
               if(this.actors[i].active && this.actors[i].kind == 57 && this.doorState == 0) {
                   this.actors[i].changeAnimation(1);
                   this.actors[i].posY += 16;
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
                   String prefix = this.eventNames[this.cellEventIndex].substring(0, 2);
                   int target = Integer.parseInt(this.eventNames[this.cellEventIndex].substring(2));
                   // Only names starting with "cu" are acted on. Their branch also clears the
                   // transition state afterwards.
                   if(prefix.equals("cu")) {
                       if(this.stage == 0) {
                           // In chapter 0, map 15 goes to map target/10000 at the target's middle
                           // and last digit pairs. Any other map goes to map target/10000 at the
                           // fixed pair 6, 15.
                           if(this.levelIndex == 15) {
                               this.changeLevel(target / 10000, target % 10000 / 100, target % 100);
                           } else {
                               this.changeLevel(target / 10000, 6, 15);
                           }
                       }

                       if(this.stage == 1) {
                           // Chapter 1 follows the same scheme, with map 8 as the hub and
                           // 3, 15 as the fixed pair.
                           if(this.levelIndex == 8) {
                               this.changeLevel(target / 10000, target % 10000 / 100, target % 100);
                           } else {
                               this.changeLevel(target / 10000, 3, 15);
                           }
                       }

                       this.eventActive = false;
                       this.cutsceneActive = false;
                       Game.inputLocked = false;
                       this.doorState = 0;
                       this.doorTimer = 0;
                   }
               }
           }
       }

   }

   /**
    * Stores the number of the MIDI track that playMusic plays; the value is kept as given.
    */
   private void setMusicTrack(int level) {
       this.soundLevel = level;
   }

   /**
    * Does nothing until playMusic has created midiPlayer.
    */
   private void stopSound() {
       if(this.midiPlayer != null) {
           this.midiPlayer.release();
       }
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

               this.stage = input.readInt();
               this.levelIndex = input.readInt();
               this.score = input.readInt();
               this.stepCount = input.readInt();
               this.battleCount = input.readInt();
               this.killCount = input.readInt();
               // These 14 ints are the player values saveGame writes after killCount: posX, posY,
               // hp, experience, nextLevelExp, maxHp, attack, defense, money, speed, level, magic,
               // maxMagic and luck. They land in savedState rather than on the player.
               this.savedState[0] = input.readInt();
               this.savedState[1] = input.readInt();
               this.savedState[2] = input.readInt();
               this.savedState[3] = input.readInt();
               this.savedState[4] = input.readInt();
               this.savedState[5] = input.readInt();
               this.savedState[6] = input.readInt();
               this.savedState[7] = input.readInt();
               this.savedState[8] = input.readInt();
               this.savedState[9] = input.readInt();
               this.savedState[10] = input.readInt();
               this.savedState[11] = input.readInt();
               this.savedState[12] = input.readInt();
               this.savedState[13] = input.readInt();

               for(int i = 0; i < this.weaponDropFlags.length; ++i) {
                   this.weaponDropFlags[i] = input.readInt();
               }

               for(int i = 0; i < this.questTable.length; ++i) {
                   for(int j = 0; j < this.questTable[i].length; ++j) {
                       this.questTable[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.equippedWeapons.length; ++i) {
                   for(int j = 0; j < this.equippedWeapons[i].length; ++j) {
                       this.equippedWeapons[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.slotTable.length; ++i) {
                   for(int j = 0; j < this.slotTable[i].length; ++j) {
                       this.slotTable[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.ownedWeapons.length; ++i) {
                   for(int j = 0; j < this.ownedWeapons[i].length; ++j) {
                       this.ownedWeapons[i][j] = input.readInt();
                   }
               }

               for(int i = 0; i < this.breakableProps.length; ++i) {
                   for(int j = 0; j < this.breakableProps[i].length; ++j) {
                       this.breakableProps[i][j] = input.readInt();
                   }
               }

               this.difficulty = input.readInt();
               equipHpBonus = input.readInt();
               equipMpBonus = input.readInt();
               bonusSpeed = input.readInt();
               bonusLuck = input.readInt();

               for(int i = 0; i < this.spawnScanDone.length; ++i) {
                   for(int j = 0; j < this.spawnScanDone[i].length; ++j) {
                       this.spawnScanDone[i][j] = input.readInt();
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
           saveFailed = true;
           RecordStore store = RecordStore.openRecordStore("datafemsRs1", true);
           ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
           DataOutputStream output = new DataOutputStream(byteStream);
           output.writeBoolean(this.gameStarted);
           output.writeInt(this.stage);
           output.writeInt(this.levelIndex);
           output.writeInt(this.score);
           output.writeInt(this.stepCount);
           output.writeInt(this.battleCount);
           output.writeInt(this.killCount);
           output.writeInt(this.player.posX);
           output.writeInt(this.player.posY);
           output.writeInt(this.player.currentHp);
           output.writeInt(this.hpPotionCount);
           output.writeInt(this.mpPotionCount);
           output.writeInt(this.player.attackStat);
           output.writeInt(this.player.defenseStat);
           output.writeInt(this.player.currentMp);
           output.writeInt(this.phase);
           output.writeInt(this.player.charLevel);
           output.writeInt(this.player.expPoints);
           output.writeInt(this.player.maxHp);
           output.writeInt(this.player.attackBase);
           output.writeInt(this.player.defenseBase);
           for(int i = 0; i < this.weaponDropFlags.length; ++i) {
               output.writeInt(this.weaponDropFlags[i]);
           }

           for(int i = 0; i < this.questTable.length; ++i) {
               for(int j = 0; j < this.questTable[i].length; ++j) {
                   output.writeInt(this.questTable[i][j]);
               }
           }

           for(int i = 0; i < this.equippedWeapons.length; ++i) {
               for(int j = 0; j < this.equippedWeapons[i].length; ++j) {
                   output.writeInt(this.equippedWeapons[i][j]);
               }
           }

           for(int i = 0; i < this.slotTable.length; ++i) {
               for(int j = 0; j < this.slotTable[i].length; ++j) {
                   output.writeInt(this.slotTable[i][j]);
               }
           }

           for(int i = 0; i < this.ownedWeapons.length; ++i) {
               for(int j = 0; j < this.ownedWeapons[i].length; ++j) {
                   output.writeInt(this.ownedWeapons[i][j]);
               }
           }

           for(int i = 0; i < this.breakableProps.length; ++i) {
               for(int j = 0; j < this.breakableProps[i].length; ++j) {
                   output.writeInt(this.breakableProps[i][j]);
               }
           }

           output.writeInt(this.difficulty);
           output.writeInt(equipHpBonus);
           output.writeInt(equipMpBonus);
           output.writeInt(bonusSpeed);
           output.writeInt(bonusLuck);

           for(int i = 0; i < this.spawnScanDone.length; ++i) {
               for(int j = 0; j < this.spawnScanDone[i].length; ++j) {
                   output.writeInt(this.spawnScanDone[i][j]);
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
           saveFailed = false;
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

    /*
     * Draws and drives a two-stage exit flow on a fixed 240x320 canvas, plus a grey prompt asking
     * whether to return to the main menu. paintExitScreen loads its images lazily on each paint, while
     * handleExitTransition reads the static flags leftSoftKeyPressed and rightSoftKeyPressed to move between
     * stages. Those flags lead back to screen 1, into the second stage, to openExternalLink, or to
     * destroying the midlet. Image fields are nulled when a stage is left so the next paint reloads
     * them.
     */
    private boolean helpLoaded;
    private Image exitPromptImage;
    private Image exitLinkImage;
    private Image exitButtonsImage;
    private boolean exiting = false;

    /**
     * The exit image is loaded before the branch because both stages cut their soft-key buttons
     * from its strip.
     */
    private void paintExitScreen(Graphics g) {
        if (exitButtonsImage == null) {
            exitButtonsImage = loadImage("/logo/exit");
        }
        if (!exiting) {
            if (exitPromptImage == null) {
                exitPromptImage = loadImage("/logo/last");
            }

            // Centred in 240x320; for example, a 200-wide image lands at x = (240 - 200) / 2 = 20.
            g.drawImage(exitPromptImage, (240 - exitPromptImage.getWidth()) / 2, (320 - exitPromptImage.getHeight()) / 2, 0);

            // soft key buttons and their labels
            g.drawRegion(exitButtonsImage, 0, 0, 39, 19, 0, 10, 280, 0);
            g.drawRegion(exitButtonsImage, 39, 0, 39, 19, 0, 191, 280, 0);
            // The label icons sit at y 283, 3 pixels below the 280 button row, to land inside the
            // buttons.
            g.drawRegion(exitButtonsImage, 78, 5, 13, 13, 0, 23, 283, 0);
            g.drawRegion(exitButtonsImage, 92, 6, 12, 12, 0, 204, 283, 0);

        } else {
            if (exitLinkImage == null) {
                exitLinkImage = loadImage("/logo/out");
            }
            g.drawImage(exitLinkImage, (240 - exitLinkImage.getWidth()) / 2, (320 - exitLinkImage.getHeight()) / 2, 0);

            g.drawRegion(exitButtonsImage, 0, 0, 39, 19, 0, 10, 280, 0);
            g.drawRegion(exitButtonsImage, 39, 0, 39, 19, 0, 191, 280, 0);
            g.drawRegion(exitButtonsImage, 104, 4, 29, 14, 0, 15, 283, 0);
            g.drawRegion(exitButtonsImage, 133, 4, 29, 13, 0, 196, 283, 0);

        }
    }
    /**
     * In the first stage, leftSoftKeyPressed returns to screen 1 and drops all three images, while
     * rightSoftKeyPressed only drops the first-stage picture and enters the second stage.
     */
    private void handleExitTransition() {
        if (!exiting) {
            if (leftSoftKeyPressed) {
                clearKeyStates();
                setScreen(1);
                exitPromptImage = null;
                exitLinkImage = null;
                exitButtonsImage = null;
            }
            if (rightSoftKeyPressed) {
                clearKeyStates();
                exiting = true;
                exitPromptImage = null;
            }
        }
        // This is a separate if, not an else, so the second stage is also checked in the same call
        // that set exiting.
        if (exiting) {
            if (leftSoftKeyPressed) {
                clearKeyStates();


                openExternalLink();

            }
            if (rightSoftKeyPressed) {
                clearKeyStates();
                try {
                    if (musicOn) {
                    }
                    // Any exception from destroyApp is swallowed, so the canvas stays on this
                    // screen.
                    midlet.destroyApp(false);
                } catch (Exception e) {
                }
            }

        }
    }
     private void paintReturnConfirm(Graphics g) {
        // Fills the whole screen grey and places the yes and no labels 3 pixels from the side
        // edges and 4 pixels above the bottom.
        g.setColor(98, 98, 98);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("是否返回主菜单", (240 - font.stringWidth("是否返回主菜单")) / 2, (320 - font.getHeight()) / 2, 0);
        g.drawString("是", 3, 320 - font.getHeight() - 4, 0);
        g.drawString("否", 240 - font.stringWidth("否") - 3, 320 - font.getHeight() - 4, 0);

    }

   

    /*
     * Draws the game's overlay screens on a 240x320 MIDP canvas: a dialog scene with a portrait and a
     * two-line text panel, a chapter title that fades in, a scrolling results summary, and a paged
     * quest menu. Each drawing method also moves its own state along, so painting a frame renders it
     * and advances timers such as fadeY, resultScrollY, resultDelay and menuTimer. Images are loaded lazily
     * when first needed and set back to null when a screen finishes, so only the current screen's
     * images stay referenced. The static paused flag stops these timers while the frame is still
     * drawn. The timed quest pages finish by calling setScene(11).
     */

    /**
     * Draws up to maxLines lines starting at startIndex, each one font height plus 2 pixels below
     * the previous. A line that begins with a space also gets a 13x13 bullet, cut from uiImages[3]
     * at x 40 and drawn 15 pixels to the left. Returns the clamped start index so the caller can
     * keep scrolling inside range.
     */
    private int drawTextLines(Graphics g, String[] lines, int x, int y, int startIndex, int maxLines, Font font) {
        int lineSpacing = 2;
        g.setFont(font);
        if (startIndex <= 0) startIndex = 0;
        // Clamps the start so at least the last line is drawn, e.g. five lines with startIndex 7
        // becomes 4 and only lines[4] appears.
        if (startIndex >= lines.length - 1) startIndex = lines.length - 1;
        for (int i = 0; i < maxLines && i + startIndex < lines.length; i++) {
            g.drawString(lines[i + startIndex], x, y + i * (font.getHeight() + lineSpacing), 0);
            if (lines[i + startIndex].startsWith(" ", 0)) {
                g.drawRegion(uiImages[3], 40, 0, 13, 13, 0, x - 15, y + i * (font.getHeight() + lineSpacing) + 2, 0);
            }
        }
        return startIndex;
    }

    public Image ensureImage(Image image, String path) {
        return image == null ? loadImage("/other/" + path) : image;
    }

    // Slot 5 holds the dialog frame and is always kept.
    public void releaseSceneImagesExcept(int keepIndex) {
        if (frameImages == null) return;
        for (int i = 0; i < frameImages.length; i++) {
            // Clearing the other slots keeps only the visible portrait loaded, so switching
            // portraits reloads the new one from its path.
            if (i != 5 && i != keepIndex && frameImages[i] != null) {
                frameImages[i] = null;
            }
        }
    }
    
    /**
     * Creates the slot array on first use, then picks one portrait from portraitId (and phase when
     * portraitId is 1, 3 or 4). Portraits are drawn right-aligned against x 240, with a
     * per-portrait vertical offset from panelY. The panel goes on top of the portrait, then the
     * text.
     */
    private void drawDialogScene(Graphics g, int panelX, int panelY) {
        if (dialogLines == null) return;
        if (frameImages == null) {
            frameImages = new Image[10];
            frameImages[5] = loadImage("/other/zhu5");
            repaintAndCount();
        }
        if (portraitId == 0) {
            if (frameImages[0] == null) frameImages[0] = loadImage("/other/zhu0");
            releaseSceneImagesExcept(0);
            // Only the portraitId 0 portrait is left-aligned at x 0; the others use 240 minus their
            // width, e.g. a 100-pixel-wide image lands at x 140.
            g.drawImage(frameImages[0], 0, panelY - 121 + 35, 0);
        }
        if ((phase == 5 || phase == 6) && portraitId == 1) {
            if (frameImages[6] == null) frameImages[6] = loadImage("/other/zhu6");
            releaseSceneImagesExcept(6);
            g.drawImage(frameImages[6], 240 - frameImages[6].getWidth(), panelY - 98 + 35, 0);
        }
        // For portraitId 3 or 4 during phase 5 or 6, none of these three branches match, so no
        // portrait is drawn.
        if (phase == 0 && (portraitId == 1 || portraitId == 3 || portraitId == 4)) {
            if (frameImages[6] == null) frameImages[6] = loadImage("/other/zhu6");
            releaseSceneImagesExcept(6);
            g.drawImage(frameImages[6], 240 - frameImages[6].getWidth(), panelY - 98 + 35, 0);
        }
        if (phase != 0 && (portraitId == 1 || portraitId == 3 || portraitId == 4) && phase != 5 && phase != 6) {
            if (frameImages[4] == null) frameImages[4] = loadImage("/other/zhu4");
            releaseSceneImagesExcept(4);
            g.drawImage(frameImages[4], 240 - frameImages[4].getWidth(), panelY - 98 + 35, 0);
        }
        if (portraitId == 2) {
            if (frameImages[3] == null) frameImages[3] = loadImage("/other/zhu3");
            releaseSceneImagesExcept(3);
            g.drawImage(frameImages[3], 240 - frameImages[3].getWidth(), panelY - 103 + 35, 0);
        }
        if (portraitId == 5) {
            if (frameImages[1] == null) frameImages[1] = loadImage("/other/zhu1");
            releaseSceneImagesExcept(1);
            g.drawImage(frameImages[1], 240 - frameImages[1].getWidth(), panelY - 107 + 35, 0);
        }
        if (portraitId == 7) {
            if (frameImages[7] == null) frameImages[7] = loadImage("/other/bos1");
            releaseSceneImagesExcept(7);
            g.drawImage(frameImages[7], 240 - frameImages[7].getWidth(), panelY - 88 + 35, 0);
        }
        if (portraitId == 8) {
            if (frameImages[8] == null) frameImages[8] = loadImage("/other/zhu7");
            releaseSceneImagesExcept(8);
            g.drawImage(frameImages[8], 240 - frameImages[8].getWidth(), panelY - 88 + 35, 0);
        }
        if (portraitId == 9) {
            if (frameImages[9] == null) frameImages[9] = loadImage("/other/zhu8");
            releaseSceneImagesExcept(9);
            g.drawImage(frameImages[9], 240 - frameImages[9].getWidth(), panelY - 88 + 35, 0);
        }
        // Transform 2 is Sprite.TRANS_MIRROR, so a 120x80 half-frame drawn normally and then
        // mirrored at panelX + 120 makes a full 240-wide panel.
        g.drawRegion(frameImages[5], 0, 0, 120, 80, 0, panelX, panelY, 0);
        g.drawRegion(frameImages[5], 0, 0, 120, 80, 2, panelX + 120, panelY, 0);
        int textPadding = 14;
        int lineSpacing = 2;
        g.setColor(15527148);
        if (dialogTopLine < dialogLines.length - 1) {
            g.drawString(dialogLines[dialogTopLine], panelX + textPadding - 2, panelY + 4 + 22 + lineSpacing, 0);
            g.drawString(dialogLines[dialogTopLine + 1], panelX + textPadding - 2, panelY + 4 + 22 + 22 + lineSpacing, 0);
        } else {
            g.drawString(dialogLines[dialogTopLine], panelX + textPadding - 2, panelY + 4 + 22 + lineSpacing, 0);
        }
        inScript = false;
    }
    /**
     * Top edge of the black cover that slides down to reveal the chapter title.
     */
    private int fadeY;
    /**
     * Picks the closing message on the results screen and whether resetGame runs when it closes.
     */
    private boolean gameCompleted;

    /**
     * Draws two independent overlays. The chapter title sits on black under a cover that moves
     * down 4 pixels per unpaused frame. The results summary holds for 60 frames, scrolls up 5
     * pixels per frame until its closing message reaches the centre, waits 10 more frames, then
     * tears down.
     */
    private void drawResultScreen(Graphics g) {
        if (chapterTitleShown) {
            g.setColor((0), (0), (0));
            g.fillRect((0), (0), (240), (320));
            g.setColor((255), (255), (255));
            g.drawString(GameStrings.chapterHeaders[stageIndex], ((240 - font.stringWidth(GameStrings.chapterHeaders[stageIndex])) / 2), (50), 0);
            g.drawString(GameStrings.storyArcNames[stageIndex], ((240 - font.stringWidth(GameStrings.storyArcNames[stageIndex])) / 2), (100), 0);
            if (!paused) {
                // Starting from 0, the cover takes 43 steps to reach 172. On the next frame it is
                // at least 170, so it resets and clears the overlay.
                if (fadeY < 170) {
                    fadeY += 4;
                } else {
                    fadeY = 0;
                    sceneTicks = 0;
                    chapterTitleShown = false;
                }
            }
            g.setColor((0), (0), (0));
            g.fillRect(0, fadeY, 240, 320);
        }
        if (resultScreenOpen) {
            if (loadingImages == null) {
                loadingImages = new Image[3];
                loadingImages[0] = loadImage("/menu/xiaojiao");
            }
            if (starImage == null) {
                starImage = loadImage("/other/star");
            }
            String label = "英雄指数：";
            // Centres the label plus 57 pixels, which covers the three 17-pixel stars placed at
            // offsets 2, 19 and 36 after it.
            int resultX = (240 - (font.stringWidth(label) + 57)) / 2;
            // The closing message starts one full screen below, centred within that screen. When
            // resultScrollY reaches 320 it sits centred on the visible screen.
            int statusY = 320;
            g.setColor((0), (0), (0));
            g.fillRect(0, 0, 240, 320);
            drawLoadingFrame(g, 2, true);
            g.setColor((255), (255), (255));
            g.drawString("歼敌数：" + resultKills, resultX + 5, 50 - resultScrollY, 0);
            g.drawString("最高连斩数：3连斩", resultX + 5, 100 - resultScrollY, 0);
            g.drawString(label, resultX + 5, 150 - resultScrollY, 0);
            g.drawString("战绩：" + GameStrings.rankTitles[stage], resultX + 5, 200 - resultScrollY, 0);
            if (!gameCompleted && saveFailed) {
                g.drawString("游戏保存失败", (240 - font.stringWidth("游戏保存失败")) / 2, statusY + (320 - font.getHeight()) / 2 - resultScrollY, 0);
            } else if (!gameCompleted) {
                g.drawString("游戏保存成功", (240 - font.stringWidth("游戏保存成功")) / 2, statusY + (320 - font.getHeight()) / 2 - resultScrollY, 0);
            } else {
                g.drawString("游戏完成", (240 - font.stringWidth("游戏完成")) / 2, statusY + (320 - font.getHeight()) / 2 - resultScrollY, 0);
            }
            // Alternates the star frames at x 17 and x 34 every 2 counts of sceneTicks. Every
            // other block of 4 counts, the frame at x 0 is drawn over them.
            if (sceneTicks / 2 % 2 == 0) {
                g.drawRegion(starImage, 17, 0, 17, 17, 0, 5 + font.stringWidth(label) + 2 + resultX, 150 - resultScrollY, 0);
                g.drawRegion(starImage, 17, 0, 17, 17, 0, 5 + font.stringWidth(label) + 19 + resultX, 150 - resultScrollY, 0);
                g.drawRegion(starImage, 17, 0, 17, 17, 0, 5 + font.stringWidth(label) + 17 + 19 + resultX, 150 - resultScrollY, 0);
            } else {
                g.drawRegion(starImage, 34, 0, 17, 17, 0, 5 + font.stringWidth(label) + 2 + resultX, 150 - resultScrollY, 0);
                g.drawRegion(starImage, 34, 0, 17, 17, 0, 5 + font.stringWidth(label) + 19 + resultX, 150 - resultScrollY, 0);
                g.drawRegion(starImage, 34, 0, 17, 17, 0, 5 + font.stringWidth(label) + 17 + 19 + resultX, 150 - resultScrollY, 0);
            }
            if (sceneTicks / 4 % 2 == 0) {
                g.drawRegion(starImage, 0, 0, 17, 17, 0, 5 + font.stringWidth(label) + 2 + resultX, 150 - resultScrollY, 0);
                g.drawRegion(starImage, 0, 0, 17, 17, 0, 5 + font.stringWidth(label) + 19 + resultX, 150 - resultScrollY, 0);
                g.drawRegion(starImage, 0, 0, 17, 17, 0, 5 + font.stringWidth(label) + 17 + 19 + resultX, 150 - resultScrollY, 0);
            }
            if (!paused) {
                if (resultDelay < 60) {
                    resultDelay++;
                } else if (resultScrollY < statusY) {
                    resultScrollY += 5;
                } else if (resultHoldTicks < 10) {
                    resultHoldTicks++;
                } else {
                    resultKills = 0;
                    loadingImages[0] = null;
                    starImage = null;
                    resultDelay = 0;
                    resultScreenOpen = false;
                    sceneTicks = 0;
                    if (gameCompleted) resetGame();
                }
            }
        }
    }

    private Image starImage;

    /**
     * Centres label in a 155-pixel column starting at left + 6, shifted right by extraX. Row 1 is
     * vertically centred in an 82-pixel band below top + 21, and rows 0 and 2 sit one font height
     * plus 5 above and below it. A 9x9 marker from iconImage is drawn when selected equals
     * currentIndex; the row argument does not affect the marker.
     */
    private void drawMenuItem(Graphics g, String label, int left, int top, int row, int selected, int currentIndex, int extraX) {
        if (row == 0) {
            g.drawString(label, left + 6 + (155 - font.stringWidth(label)) / 2 + extraX,
                    top + 21 + (82 - font.getHeight()) / 2 - (5 + font.getHeight()), 0);
        }
        if (row == 1) {
            g.drawString(label, left + 6 + (155 - font.stringWidth(label)) / 2 + extraX,
                    top + 21 + (82 - font.getHeight()) / 2, 0);
        }
        if (row == 2) {
            g.drawString(label, left + 6 + (155 - font.stringWidth(label)) / 2 + extraX,
                    top + 21 + (82 - font.getHeight()) / 2 + (5 + font.getHeight()), 0);
        }
        // When questListIndex is 2, the marker for index 0 sits on row 1 and index 1 on row 2, and
        // extraX is ignored. That lines it up with page 2 of drawQuestScreen, which draws its
        // options 0 and 1 on rows 1 and 2.
        if (questListIndex == 2) {
            if (selected == 0 && selected == currentIndex) {
                // The x is where "总共" + label would start if centred, plus 10, so the marker moves
                // with the label's width.
                g.drawRegion(iconImage, 18, 4, 9, 9, 0, left + 6
                        + (155 - font.stringWidth("总共" + label)) / 2 + 10,
                        top + 21 + (82 - font.getHeight()) / 2 + (font.getHeight() - 9) / 2, 0);
            }
            if (selected == 1 && selected == currentIndex) {
                g.drawRegion(iconImage, 18, 4, 9, 9, 0, left + 6
                        + (155 - font.stringWidth("总共" + label)) / 2 + 10,
                        top + 21 + (82 - font.getHeight()) / 2 + (5 + font.getHeight()) + (font.getHeight() - 9) / 2, 0);
            }
        } else {
            if (selected == 0 && selected == currentIndex) {
                g.drawRegion(iconImage, 18, 4, 9, 9, 0, left + 6
                        + (155 - font.stringWidth("总共" + label)) / 2 + extraX + 10,
                        top + 21 + (82 - font.getHeight()) / 2 - (5 + font.getHeight()) + (font.getHeight() - 9) / 2, 0);
            }
            if (selected == 1 && selected == currentIndex) {
                g.drawRegion(iconImage, 18, 4, 9, 9, 0, left + 6
                        + (155 - font.stringWidth("总共" + label)) / 2 + extraX + 10,
                        top + 21 + (82 - font.getHeight()) / 2 + (font.getHeight() - 9) / 2, 0);
            }
            if (selected == 2 && selected == currentIndex) {
                g.drawRegion(iconImage, 18, 4, 9, 9, 0, left + 6
                        + (155 - font.stringWidth("总共" + label)) / 2 + extraX + 10,
                        top + 21 + (82 - font.getHeight()) / 2 + (5 + font.getHeight()) + (font.getHeight() - 9) / 2, 0);
            }
        }
    }

    /**
     * Draws the quest frame at (36, 103) and the content for one page. Pages 0, 1, 2 and 4 are
     * menus. Pages 3 and 5 to 9 are messages that stay up for 20 frames, then clear the quest
     * state and images and call setScene(11). In pages 1 and 4, each questTable row whose
     * column 0 equals stage gives the option index in column 1 and a status in column 2.
     */
    private void drawQuestScreen(Graphics g, int selectedIndex, int page) {
        if (introImage == null) introImage = loadImage("/other/jieshao");
        if (iconImage == null) iconImage = loadImage("/menu/tubiao");
        int left = 36,
        top = 103;
        drawFrame(g, introImage, left, top);
        g.setColor((16777215));
        if (page == 0) {
            // 任务主菜单
            drawMenuItem(g, "领取任务", left, top, 0, selectedIndex, 0, 0);
            drawMenuItem(g, "提交任务", left, top, 1, selectedIndex, 1, 0);
            drawMenuItem(g, "退出任务", left, top, 2, selectedIndex, 2, 0);
        }
        if (page == 1) {
            for (int i = 0; i < questTable.length; i++) {
                if (questTable[i][0] == stage) {
                    if (questTable[i][2] == 3) {
                        // Options with a non-zero status are labelled with a suffix and shifted 10
                        // pixels right; status 0 gets a plain label with no shift.
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])] + "（已完成）", left, top, questTable[i][1], selectedIndex, questTable[i][1], 10);
                    }
                    if (questTable[i][2] == 0) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])], left, top, questTable[i][1], selectedIndex, questTable[i][1], 0);
                    }
                    if (questTable[i][2] == 1 || questTable[i][2] == 2) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])] + "（已接受）", left, top, questTable[i][1], selectedIndex, questTable[i][1], 10);
                    }
                }
            }
        }
        if (page == 2) {
            // Passing -1 as both selected and currentIndex draws the objective text with no
            // marker.
            drawMenuItem(g, GameStrings.questObjectives[stage][(questMenuIndex)], left, top, 0, -1, -1, 0);
            drawMenuItem(g, confirmText, left, top, 1, selectedIndex, 0, 0);
            drawMenuItem(g, "取消", left, top, 2, selectedIndex, 1, 0);
        }
        if (page == 3) {
            drawMenuItem(g, "已接任务", left, top, 1, -1, -1, 0);
            // menuTimer counts 20 frames. The 21st call runs the teardown and sets menuTimer back
            // to 0 for the next page.
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                messageLines = null;
                questMenuIndex = 0;
                questListIndex = 0;
                questPage = 0;
                introImage = null;
                iconImage = null;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 4) {
            for (int i = 0; i < questTable.length; i++) {
                if (questTable[i][0] == stage) {
                    if (questTable[i][2] == 3) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])] + "（已提交）", left, top, questTable[i][1], selectedIndex, questTable[i][1], 10);
                    }
                    if (questTable[i][2] == 0) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])], left, top, questTable[i][1], selectedIndex, questTable[i][1], 0);
                    }
                    if (questTable[i][2] == 1) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])] + "（未完成）", left, top, questTable[i][1], selectedIndex, questTable[i][1], 10);
                    }
                    if (questTable[i][2] == 2) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(questTable[i][1])] + "（已完成）", left, top, questTable[i][1], selectedIndex, questTable[i][1], 10);
                    }
                }
            }
        }
        if (page == 5) {
            g.drawString("完成任务", left + 6 + (155 - font.stringWidth("完成任务")) / 2, top + 21 + (82 - font.getHeight() * 2) / 2, 0);
            g.drawString("获得100经验值", left + 6 + (155 - font.stringWidth("获得100经验值")) / 2, top + 21 + (82 - font.getHeight() * 0) / 2, 0);
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                // The 100 experience points are added once, on the frame the timer expires, not on
                // every frame of the message.
                player.expPoints += 100;
                messageLines = null;
                introImage = null;
                iconImage = null;
                questMenuIndex = 0;
                questListIndex = 0;
                questPage = 0;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 6) {
            drawMenuItem(g, "该任务已经完成", left, top, 1, -1, -1, 0);
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                messageLines = null;
                questMenuIndex = 0;
                questListIndex = 0;
                questPage = 0;
                introImage = null;
                iconImage = null;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 7) {
            drawMenuItem(g, "未接受任务", left, top, 1, -1, -1, 0);
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                messageLines = null;
                questMenuIndex = 0;
                questListIndex = 0;
                questPage = 0;
                introImage = null;
                iconImage = null;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 8) {
            drawMenuItem(g, "抓紧完成任务", left, top, 1, -1, -1, 0);
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                messageLines = null;
                introImage = null;
                iconImage = null;
                questMenuIndex = 0;
                questListIndex = 0;
                questPage = 0;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 9) {
            drawMenuItem(g, "您领取到", left, top, 0, -1, -1, 0);
            // Unlike pages 1 and 4, this uses storyChoices rather than storyChoicesNumbered for
            // the quest name.
            drawMenuItem(g, GameStrings.storyChoices[stage][(questMenuIndex)], left, top, 1, -1, -1, 0);
            drawMenuItem(g, "任务", left, top, 2, -1, -1, 0);
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                messageLines = null;
                introImage = null;
                iconImage = null;
                questMenuIndex = 0;
                questListIndex = 0;
                questPage = 0;
                setScene(11);
                menuTimer = 0;
            }
        }
    }

    /*
     * Builds and draws game scenes on a fixed 240x320 MIDP canvas. loadScene empties the actor, sprite
     * and effect slot arrays. It then uses phase to pick a map, camera offset and counters, loads
     * Level sprites into fixed slots, spawns actors whose first argument is one of those slot numbers,
     * and switches to screen 6. The drawing helpers add a two-option tutorial dialog, a skill hint
     * panel with a scrolling banner, and tile markers that blink from the static sceneTicks.
     * Statics (font, viewX, viewY, paused) are shared state read by both scene loading and
     * drawing.
     */
    /**
     * Holds per-scene state in instance fields that outlive a single loadScene call, so later phases
     * see whatever earlier phases left behind.
     */
    /**
     * Set to 1 by phase 5 and to 3 by phase 6; this is the only difference in setup between those
     * two phases besides spawn positions.
     */
    private int sceneKind;

    // Clears all actors, sprites and effects, then loads the map and sprites of the scene selected by phase.
    private void loadScene() {
        this.alarmed = false;
        this.repaintAndCount();

        // Nulling every slot first means no actor from the previous scene survives; only the spawn
        // calls of the chosen phase refill slots.
        for (int i = 0; i < this.actors.length; i++) {
            this.actors[i] = null;
        }

        // Any sprite slot the chosen phase does not load stays null for the whole scene.
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = null;
        }

        this.specialMoveUsed = false;

        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = null;
        }

        this.specialMoveUsed = false;
        this.repaintAndCount();
        // Runs before the phase blocks, so the bump happens even for phases that load nothing.
        if (this.encounterHitCount == 4) {
            this.encounterHitCount = 5;
        }

        // Phase 0 calls loadMap but creates mapSprite only when it is null. If an earlier scene
        // left another map there, that map is kept.
        if (this.phase == 0) {
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.stage = 1;
            this.levelIndex = 8;
            this.loadMap(GameStrings.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map1.sprite", "/map/map1.png");
            }

            this.repaintAndCount();
            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[38] = new Level("/spr/lingsui.sprite", "/spr/lingsui.png");
            // Slots 39, 42, 44 and 27 are separate Level objects built from the same sprite file,
            // and all take slot 38's imagePath, so slot 38 must be loaded first.
            this.sprites[39] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);
            this.sprites[42] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);
            this.sprites[44] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);
            this.sprites[27] = new Level("/spr/lingsui.sprite", this.sprites[38].imagePath);

            this.sprites[16] = new Level("/spr/nv.sprite",   "/spr/nv.png");
            this.sprites[8] = new Level("/spr/boss4.sprite",   "/spr/boss4.png");
            this.repaintAndCount();

            // The first argument of each spawn call matches a sprite slot loaded just above in
            // this block.
            this.spawnActor(13, 5, 15, 14);
            this.spawnActor(15, 24, 5, 14);
            this.spawnActorAt(27, 3, 144, 176);
            this.spawnActorAt(44, 22, 240, 176);
            this.spawnActorAt(42, 20, 224, 240);
            this.spawnActorAt(39, 17, 192, 285);
            this.spawnActorAt(38, 16, 112, 264);

            this.spawnActor(16, 4, 26, 16);
            this.spawnActor(8, 1, 32, 14);

            this.repaintAndCount();
        }

        // Clearing mapSprite before the null check forces map0 to be reloaded whatever map was
        // kept. mapLayer becomes 1 only in this phase, and no loadMap call is made.
        if (this.phase == 1) {
            this.mapSprite = null;
            this.levelIndex = 0;
            this.sceneIndex = 0;
            this.mapLayer = 1;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }

            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.repaintAndCount();

            this.spawnActor(13, 4, 15, 15);
            this.spawnActor(15, 1, 23, 16);
            this.repaintAndCount();
        }

        // Same forced map0 reload as phase 1, but with mapLayer 0 and levelIndex 9.
        if (this.phase == 2) {
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.levelIndex = 9;
            this.mapSprite = null;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }

            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.repaintAndCount();

            this.spawnActor(13, 0, 15, 14);
            this.spawnActor(15, 25, 15, 16);
            this.repaintAndCount();
        }

        // Leaves mapSprite untouched, so the map from the previous scene stays. It also resets
        // eventCase and stageSaved.
        if (this.phase == 3) {
            this.addEntry(this.loadImage("/ui/weapon26"), 26, 26, 5);
            this.eventCase = 0;
            this.stageSaved = 0;
            this.levelIndex = 14;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameStrings.mapFilePaths[0][0]);
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/tufeitou.sprite", "/spr/tufeitou.png");
            this.sprites[16] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            // viewX is static, so -80 stays in effect for later scenes until a phase that sets
            // it (4, 9, 10, 11) runs.
            viewX = -80;

            this.spawnActor(13, 16, 15, 14);
            this.spawnActor(15, 24, 11, 14);
            this.spawnActor(16, 0, 13, 14);
        }

        // bottomMenu reuses mapSprite's imagePath, so the mapSprite null check must run first.
        // Both objects are kept if already set.
        if (this.phase == 4) {
            this.eventCase = 0;
            this.stageSaved = 0;
            this.levelIndex = 7;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameStrings.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zsenmap.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/boss1.sprite", "/spr/boss1.png");
            viewX = -80;

            this.spawnActor(15, 24, 11, 14);
            this.spawnActor(13, 1, 15, 13);
        }

        // Clears both mapSprite and bottomMenu, so map2 is always loaded fresh and bottomMenu
        // stays null in this scene.
        if (this.phase == 5) {
            this.mapSprite = null;
            this.bottomMenu = null;
            this.sceneKind = 1;
            this.eventCase = 0;
            this.levelIndex = 3;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameStrings.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map2.sprite", "/map/map2.png");
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[12] = new Level("/spr/qiangb.sprite", "/spr/qiangb.png");
            this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");

            this.spawnActor(15, 24, 2, 14);
            this.spawnActor(13, 5, 17, 15);
            this.spawnActor(12, 3, 30, 15);
            // Nine slot-48 actors go along a diagonal in steps of 16: (160,176), (176,192) …
            // (288,304). The fifth argument alternates 0, 5, 0, 5, giving five with 0 and four
            // with 5.
            this.spawnTrap(48, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 288, 304, 0, 0, 0, 0, 0);
        }

        // Same setup as phase 5 except for sceneKind 3 and the spawn values for slots 13 and 12.
        if (this.phase == 6) {
            this.mapSprite = null;
            this.bottomMenu = null;
            this.sceneKind = 3;
            this.eventCase = 0;
            this.levelIndex = 3;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameStrings.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map2.sprite", "/map/map2.png");
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[13] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
            this.sprites[12] = new Level("/spr/qiangb.sprite", "/spr/qiangb.png");
            this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");

            this.spawnActor(15, 24, 2, 14);
            this.spawnActor(13, 4, 19, 15);
            this.spawnActor(12, 3, 30, 16);
            this.spawnTrap(48, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 288, 304, 0, 0, 0, 0, 0);
        }

        // Does not clear mapSprite, so after phase 5 or 6 the map2 object is reused. bottomMenu is
        // null at that point, so zhedang2 is built from map2's image.
        if (this.phase == 7) {
            this.eventCase = 0;
            this.levelIndex = 5;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.loadMap(GameStrings.mapFilePaths[0][0]);
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map2.sprite", "/map/map2.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zhedang2.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");
            this.sprites[5] = new Level("/spr/boss2.sprite", "/spr/boss2.png");
            this.sprites[48] = new Level("/spr/xuanjing.sprite", "/spr/xuanjing.png");

            this.spawnActor(15, 0, 2, 14);
            this.spawnActor(5, 3, 30, 15);
            this.spawnTrap(48, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTrap(48, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTrap(48, 288, 304, 0, 0, 0, 0, 0);
        }

        // Only resets counters. No sprite is loaded and nothing is spawned, so every slot stays
        // null.
        if (this.phase == 8) {
            this.stageSaved = 0;
            this.eventCase = 0;
            this.levelIndex = 0;
            this.sceneIndex = 0;
            this.mapLayer = 0;
        }

        // Slots 12 and 13 load the same files but get separate Level objects, so each has its own
        // state.
        if (this.phase == 9) {
            this.eventCase = 0;
            this.levelIndex = 2;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            viewX = 0;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map3.sprite", "/map/map3.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zhedang3.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");

            this.sprites[12] = new Level("/spr/qiangb.sprite",   "/spr/qiangb.png");
            this.sprites[13] = new Level("/spr/qiangb.sprite",   "/spr/qiangb.png");

            this.spawnActor(15, 24, 2, 15);
            this.spawnActor(12, 1, 10, 15);
            this.spawnActor(13, 1, 10, 16);
        }

        // Here slot 15 holds the qiangb sprite rather than role, and the camera is shifted to
        // -410.
        if (this.phase == 10) {
            this.eventCase = 0;
            this.levelIndex = 4;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            viewX = -410;

            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map3.sprite", "/map/map3.png");
            }

            if (this.bottomMenu == null) {
                this.bottomMenu = new Level("/map/zhedang3.sprite", this.mapSprite.imagePath);
            }

            this.sprites[15] = new Level("/spr/qiangb.sprite",   "/spr/qiangb.png");
            this.sprites[12] = new Level("/spr/boss4.sprite",   "/spr/boss4.png");
            this.sprites[13] = new Level("/spr/nv.sprite",   "/spr/nv.png");

            this.spawnActor(15, 2, 20, 15);
            this.spawnActor(12, 1, 35, 15);
            this.spawnActor(13, 1, 30, 14);
        }

        // levelIndex is written twice, so it ends at 0. Both map objects are cleared, so map0 is
        // loaded fresh and bottomMenu stays null.
        if (this.phase == 11) {
            this.eventCase = 0;
            this.levelIndex = 4;
            this.sceneIndex = 0;
            this.mapLayer = 0;
            this.mapSprite = null;
            this.bottomMenu = null;
            viewX = -120;
            if (this.mapSprite == null) {
                this.mapSprite = new Level("/map/map0.sprite", "/map/map0.png");
            }
            this.levelIndex = 0;
            this.sprites[15] = new Level("/spr/role.sprite", "/spr/role.png");

            this.sprites[13] = new Level("/spr/nv.sprite",   "/spr/nv.png");

            this.spawnActor(15, 25, 35, 15);
            this.spawnActor(13, 4, 20, 15);
        }

        // Reached for every phase value, including ones that matched no block.
        this.setScreen(6);
    }
    /**
     * Lays everything out relative to a box centred on the 240x320 screen. Its left edge is
     * (240-168)/2+6 = 42, and each string gets x = 42 + (155 - width)/2. The text area starts at
     * (320-114)/2+21 = 124 and is 82 high. For a font height of 16, rows sit at 124+17+16 = 157
     * and 124+17+37 = 178.
     */
    private void drawChoicePrompt(Graphics graphics, int x, int y, int selected, int page) {
        // Both images load on first use and stay cached for later calls.
        if (this.introImage == null) {
            this.introImage = this.loadImage("/other/jieshao");
        }

        if (this.iconImage == null) {
            this.iconImage = this.loadImage("/menu/tubiao");
        }

        // 36 and 103 equal (240-boxWidth)/2 and (320-boxHeight)/2, so the frame lines up with the
        // text box math below.
        this.drawFrame(graphics, this.introImage, 36, 103);
        // 16777215 is 0xFFFFFF (white) and 16776960 is 0xFFFF00 (yellow); yellow marks the
        // selected option.
        graphics.setColor(16777215);
        // Page 0 draws a fixed header plus confirmText and line2. Page 1 draws confirmText and
        // backLabel with no header.
        if (page == 0) {
            graphics.drawString("是否进入教程",
                    (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("是否进入教程")) / 2,
                    (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 4) / 2 + 5, 0);
            // A selected value other than 0 or 1 draws only the header, with no options and no
            // cursor.
            if (selected == 0) {
                graphics.setColor(16776960);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16777215);
                graphics.drawString(this.line2,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.line2)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                // The 9x9 cursor region is taken at (18,4) in the icon sheet. Its x is centred on
                // a fixed string, so the cursor column does not move with option text. Its y is
                // offset by (fontHeight-9)/2 to centre it on the chosen row.
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (selected == 1) {
                graphics.setColor(16777215);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16776960);
                graphics.drawString(this.line2,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.line2)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }

        // Mirrors page 0 with backLabel in place of line2; each option turns yellow as selected
        // switches between 0 and 1.
        if (page == 1) {
            if (selected == 0) {
                graphics.setColor(16776960);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16777215);
                graphics.drawString(this.backLabel,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.backLabel)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (selected == 1) {
                graphics.setColor(16777215);
                graphics.drawString(this.confirmText,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.confirmText)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);
                graphics.setColor(16776960);
                graphics.drawString(this.backLabel,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth(this.backLabel)) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);
                graphics.drawRegion(this.iconImage, 18, 4, 9, 9, 0,
                        (240 - this.boxWidth) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2,
                        (320 - this.boxHeight) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }
    }
    private String line2;
    /**
     * x and y are the panel's screen position, and row picks a keyHintRegions row. A
     * 20x20 frame is drawn at (x,y), then that row's region at the position plus the
     * row's offsets.
     */
    private void drawKeyHint(Graphics graphics, int x, int y, int row) {
        if (this.backgroundImage == null) {
            this.backgroundImage = this.loadImage("/other/110_0");
        }

        graphics.drawRegion(this.backgroundImage, 1, 0, 20, 20, 0, x, y, 0);
        graphics.drawRegion(this.backgroundImage, this.keyHintRegions[row][0], this.keyHintRegions[row][1], this.keyHintRegions[row][2], this.keyHintRegions[row][3], 0, x + this.keyHintRegions[row][4], y + this.keyHintRegions[row][5], 0);
        if (row == 0) {
            this.drawScrollingBanner(graphics, "2、4、6、8键移动", 78, 0, 0, 240, 320);
        }

        if (row == 4) {
            this.drawScrollingBanner(graphics, "5键普通攻击", 78, 0, 0, 240, 320);
        }

        if (row == 5) {
            this.drawScrollingBanner(graphics, "1、3键技能,#、*键加血回蓝", 78, 0, 0, 240, 320);
        }

    }
    /**
     * Pixels the banner moves per unpaused call; 0 freezes it.
     */
    private int bannerSpeed;
    /**
     * Slides the text left until it reaches the centred x, then holds it there. With width 120,
     * centerX is 60. Starting from 245 with step 10, it goes 235, 225 … 65, 55 and stops at 55. So
     * it ends up to one step left of true centre.
     */
    private void drawScrollingBanner(Graphics graphics, String message, int lineY, int clipX, int clipY, int clipWidth, int clipHeight) {
        int textWidth = graphics.getFont().stringWidth(message);
        int effectY = 11;
        int centerX = (240 - font.stringWidth(message)) / 2;
        // While the static paused flag is set, the banner is drawn without moving.
        if (!paused) {
            if (this.bannerX > centerX) {
                this.bannerX -= this.bannerSpeed;
            }

            if (this.bannerX + textWidth < 0) {
                this.bannerX = 245;
            }
        }

        // Saves the caller's clip so the banner's own clip is undone after drawing.
        int savedClipX = graphics.getClipX();
        int savedClipY = graphics.getClipY();
        int savedClipWidth = graphics.getClipWidth();
        int savedClipHeight = graphics.getClipHeight();
        graphics.setColor(0);
        // For lineY 78 the black strip spans y 71 to 95: 25 pixels starting at 78-5-2.
        graphics.fillRect(0, lineY - effectY / 2 - 2, 240, 25);
        graphics.setColor(255, 255, 255);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Anchor 20 is Graphics.TOP|LEFT. The text top is lineY-5 + (25-fontHeight)/2, which is
        // two pixels below the strip's centre.
        graphics.drawString(message, this.bannerX, lineY - effectY / 2 + (25 - font.getHeight()) / 2, 20);
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    /**
     * frameCount runs 0 to 100 and then wraps back to 0. Markers draw only when show is 1. kind 0,
     * 1, 2 and 3 pick tiles 5, 6, 0 and 2, and kind 3 is shifted right by three cells. Position is
     * cell times markerCellSize plus the camera offset. With markerCellSize 16, col 2, row 3 and the camera
     * at (-80,-24), kind 0 lands at (-48,24) and kind 3 at (0,24).
     */
    private void drawBlinkingMarkers(Graphics graphics, int kind, int col, int row, int show) {
        if (this.frameCount < 100) {
            ++this.frameCount;
        } else {
            this.frameCount = 0;
        }

        // Flips once, on the first call after frameCount passes 10, and stays 1 after that.
        if (this.frameCount > 10 && this.boatSpawnState == 0) {
            this.boatSpawnState = 1;
        }

        if (show == 1) {
            // sceneTicks % 20 >= 10 makes each marker visible for 10 ticks out of every 20.
            if (kind == 2 && sceneTicks % 20 >= 10) {
                TextUtil.drawTile(graphics, this.markerImage, (byte) 0,
                        col * this.markerCellSize + viewX,
                        row * this.markerCellSize + viewY);
            }

            if (kind == 3 && sceneTicks % 20 >= 10) {
                TextUtil.drawTile(graphics, this.markerImage, (byte) 2,
                        (3 + col) * this.markerCellSize + viewX,
                        row * this.markerCellSize + viewY);
            }

            if (kind == 0 && sceneTicks % 20 >= 10) {
                TextUtil.drawTile(graphics, this.markerImage, (byte) 5,
                        col * this.markerCellSize + viewX,
                        row * this.markerCellSize + viewY);
            }

            if (kind == 1 && sceneTicks % 20 >= 10) {
                TextUtil.drawTile(graphics, this.markerImage, (byte) 6,
                        col * this.markerCellSize + viewX,
                        row * this.markerCellSize + viewY);
            }
        }

    }
}

/*
 * A full-screen MIDP canvas that holds nearly all of the game's data in one object, and runs its
 * own logic on a thread it starts for itself. Screen modes are byte codes kept in state. The
 * constructor moves the canvas into mode 0 before the thread starts. Many parallel tables share
 * one index, so they must keep matching lengths: 27 item slots, 25 shop rows and owned-item
 * counters, and 6 skill rows and slots. Key flags and saved progress are static, so every instance
 * shares them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable so that the constructor can pass this object to its own Thread. Its run()
 * then executes on that thread, alongside the platform's event and paint calls on this Canvas.
 */
public class Game extends Canvas implements Runnable {
    /**
     * The layout targets a fixed 240x320 screen. marqueeX later starts at 240, which is this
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
    private Image backgroundImage;
    private int backgroundWidth;
    private int backgroundHeight;
    private int tick = 0;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean paused = false;
    private int menuIndex = 0;
    private int menuCount = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    private int mapWidth = 0;
    private int mapHeight = 0;
    /**
     * The 27 rows match the lengths of itemSlots, equipSlots and itemEffects, which are all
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
    private int frameCount = 0;
    private int levelIndex;
    private String[] levelNames = null;
    private byte[] mapData = null;
    private byte[] collisionData = null;
    private int mapColumns = 0;
    private int mapRows = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private int tileCount = 0;
    private byte[][] layerData;
    private byte[][] objectLayer;
    private Image[] tileImages = null;
    private Image[] heroImages = null;
    private Image[] enemyImages = null;
    public static Image sharedImage = null;
    private Image shadowImage = null;
    private Image[] effectImages = null;
    private Image[] iconImages = null;
    private Image[] numberImages = null;
    private Image hudImage = null;
    private int hudFrame = 0;
    /**
     * Static, so each construction of a Game replaces the one font shared by every user of
     * Game.font.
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
    public static int sceneIndex = 0;
    private static int frameDelay = 50;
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
    private int playerY;
    /**
     * Field initializers run in textual order, so maxObjects is already 70 when the three pools
     * below are allocated. Changing maxObjects later does not resize those arrays.
     */
    private int maxObjects = 70;
    private Sprite player = null;
    /**
     * objects, actors and effects each hold maxObjects slots. objectCount, actorCount and
     * effectCount must stay within 0 to 70, or indexing past the last slot throws
     * ArrayIndexOutOfBoundsException.
     */
    private Sprite[] objects = new Sprite[maxObjects];
    private Actor[] actors = new Actor[maxObjects];
    private Effect[] effects = new Effect[maxObjects];
    private int objectCount;
    private int actorCount;
    private int effectCount;
    private boolean bossActive;
    private boolean bossDefeated;
    private int comboCount;
    private int comboTimer;
    private int stageNumber = 1;
    private Image stageImage;
    private int shakeX;
    private int shakeY;
    private int shakeTime;
    private int flashTime;
    private int flashColor;
    private boolean flashing;
    private int killCount = 0;
    private int targetKills;
    private int waveSize = 6;
    private Actor target;
    private Actor boss;
    private int bossHp;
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
    private int[][] skillTable = {{0, 0, 0, 0, 15, 0, 100, 0}, {0, 1, 0, 1, 1, 0, 100, 0}, {0, 2, 0, 2, 15, 0, 100, 0},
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
     * equals the row index. Column 7 splits the rows into five groups of five (0 to 4). ownedItems
     * has 25 counters to match these rows.
     */
    private int[][] shopTable = {{2, 0, 50, 0, 0, 189, 79, 0, 0, 1, 0}, {3, 0, 100, 0, 0, 189, 79, 0, 1, 1, 0},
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
    private int loadProgress;
    private Image dialogFrame;
    private Image portraitLeft;
    private Image portraitRight;
    private Actor[] dialogActors = new Actor[2];
    private int dialogIndex;
    private int dialogHeight = 65;
    private int dialogLine;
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
    private int textSpeed;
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
    private Actor[] companions;
    private int companionCount;
    private boolean cutscene;
    private String[] introDialog;
    private int dialogPos;
    private int dialogTimer;
    private boolean dialogFinished;
    private boolean dialogSkipped;
    private boolean dialogWaiting;
    private Image mountainImage;
    private Stage stage;
    private int prologueStep;
    private String[] prologueDialog;
    private int prologueY;
    private int prologueTimer;
    private Item[] itemSlots;
    private int[][] equipSlots;
    private int[][] itemEffects;
    private int itemColumns;
    private int itemCursorX;
    private int itemCursorY;
    private String[] itemNames;
    private int itemScroll;
    private int itemCount;
    private int itemSelected;
    private boolean canMove;
    private boolean moving;
    private int moveStep;
    private boolean attacking;
    private int attackFrame;
    private int attackRange;
    private int attackPower;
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
    private int[] questFlags;
    private int[] eventFlags;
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
     * layerStart is static and shared, starting at -24. The per-instance layerPosition is set to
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
    private AudioPlayer audio;
    private boolean vibrate;
    private Image logoImage;
    private Image splashImage;
    private Image coverImage;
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
        companions = new Actor[8];
        companionCount = 0;
        // Fourteen lines, written as Unicode escapes so the source stays ASCII whatever the
        // compiler's default encoding. dialogPos starts at 0, the first entry.
        introDialog = new String[]{"\u5b50\u9f99\uff1a\u60f3\u4e0d\u5230\u591a\u5e74\u4e0d\u4e0b\u5c71\uff0c\u57ce\u91cc\u53d8\u7684\u8fd9\u4e48\u7e41\u534e\u4e86\u3002\u54a6\uff01\u6709\u7f8e\u5973\u2026",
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
        prologueDialog = new String[]{"\u7b56\u9e4f\uff1a\u5b50\u9f99\uff0c\u4f60\u6765\u8fd9\u51c0\u7075\u5c71\u6709\u591a\u5c11\u4e2a\u5e74\u5934\u4e86\uff1f",
                "\u5b50\u9f99\uff1a\u5f1f\u5b50\u968f\u5e08\u7236\u4e60\u6b66\u5df2\u7ecf\u5ea6\u8fc7\u4e86\u5341\u4e94\u4e2a\u6625\u79cb\u3002",
                "\u7b56\u9e4f\uff1a\u662f\u554a\uff01\u5f53\u521d\u7684\u5a03\u5a03\u5df2\u7ecf\u957f\u6210\u7537\u5b50\u6c49\u4e86\u3002\u4f60\u8fd8\u8bb0\u4e0d\u8bb0\u5f97\u5f53\u521d\u4e3a\u4ec0\u4e48\u8981\u6765\u8fd9\u91cc\uff1f",
                "\u5b50\u9f99\uff1a\u5f1f\u5b50\u5e0c\u671b\u80fd\u4e60\u5f97\u4e00\u8eab\u6b66\u827a\uff0c\u5728\u8fd9\u4e71\u4e16\u6210\u5c31\u4e00\u756a\u4e8b\u4e1a\uff0c\u9020\u798f\u4f17\u751f\u3002",
                "\u7b56\u9e4f\uff1a\u6069\uff0c\u597d\u7537\u513f\u5fd7\u5728\u56db\u65b9\uff01\u4e3a\u5e08\u5df2\u7ecf\u628a\u7ec8\u8eab\u6240\u5b66\u5168\u90fd\u4f20\u4e8e\u4e86\u4f60\uff0c\u662f\u65f6\u5019\u4e0b\u5c71\u53bb\u95ef\u4e00\u95ef\u4e86\u3002",
                "\u5b50\u9f99\uff1a\u5f1f\u5b50\u62dc\u8c22\u5e08\u7236\u7684\u57f9\u80b2\u4e4b\u6069\uff0c\u5f85\u5f1f\u5b50\u529f\u6210\u540d\u5c31\uff0c\u4e00\u5b9a\u56de\u6765\u62a5\u7b54\u5e08\u7236\u2026"};
        prologueY = -40;
        // Holds 27 slots, the same count as itemStats, equipSlots and itemEffects. All four tables
        // are read with one item index.
        itemSlots = new Item[27];
        // Twenty-seven pairs, each starting as {-1, 0}. A first value of -1 can never be a valid
        // array index, so it marks a slot that holds nothing.
        equipSlots = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
                {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0},
                {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
        itemEffects = new int[27][3];
        itemColumns = 2;
        canMove = true;
        // Button labels are stored as Unicode-escaped strings, like the dialogue tables.
        confirmText = "\u786e\u8ba4";
        skipText = "\u8df3\u8fc7";
        backText = "\u8fd4\u56de";
        softkeyImages = null;
        // Eight rows of six values each. Code that reads a row expects exactly six columns.
        hitBoxes = new int[][]{{49, 10, 8, 10, 6, 5}, {41, 10, 8, 10, 6, 5}, {76, 1, 7, 10, 7, 5}, {57, 11, 8, 10, 6, 5},
                {41, 20, 8, 10, 6, 5}, {65, 21, 6, 10, 7, 5}, {83, 5, 8, 9, 6, 6}, {69, 32, 8, 9, 6, 6}};
        showDamage = false;
        marqueeX = 240;
        marqueeSpeed = 8;
        hudMinX = 0;
        hudMaxX = 245;
        hudStep = 11;
        // Fourteen quest flags and eleven event flags, all starting at 0.
        questFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        eventFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        leveledUp = false;
        level = 0;
        expNeeded = 0;
        deathTimer = 0;
        // Twenty-five counters, all starting at 0, one for each shopTable row.
        ownedItems = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        purchased = false;
        // per entry: stage, x, y, state, type
        spawnPoints = new int[][]{{2, 640, 260, 0, 0}, {2, 610, 230, 0, 0}, {2, 862, 240, 0, 0}, {2, 955, 228, 0, 0},
                {2, 978, 262, 0, 0}, {3, 344, 194, 0, 0}, {3, 149, 230, 0, 0}, {3, 123, 201, 0, 0}, {4, 257, 181, 0, 0},
                {4, 286, 205, 0, 0}, {5, 257, 181, 0, 0}, {5, 286, 205, 0, 0}, {5, 341, 257, 0, 0}, {5, 370, 276, 0, 0},
                {6, 262, 200, 0, 0}, {7, 160, 210, 0, 0}, {7, 189, 299, 0, 0}, {12, 61, 191, 0, 0}, {12, 65, 260, 0, 0},
                {13, 217, 210, 0, 0}, {13, 251, 237, 0, 0}, {13, 325, 210, 0, 0}, {0, 272, 288, 0, 2},
                {0, 176, 224, 0, 2}, {3, 272, 208, 0, 2}, {3, 320, 256, 0, 2}, {4, 96, 272, 0, 2}, {5, 416, 192, 0, 2},
                {5, 416, 272, 0, 2}, {6, 384, 192, 0, 2}, {6, 384, 288, 0, 2}};
        // A jagged table with rows of 17, 9, 7 and 5 counters. Each row's length must be checked
        // on its own rather than assumed.
        stageProgress = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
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
        layerPosition = -24;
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
        int initDelay = 1000;
        // Full-screen mode is requested before anything else asks for the canvas size, so later
        // calls to getWidth and getHeight report the whole display.
        setFullScreenMode(true);
        // The MIDlet reference is stored before changeState and the thread start, so both can
        // reach it.
        this.midlet = midlet;
        // In MIDP, 0, 0 and 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. The result is stored in
        // the static font field.
        font = Font.getFont(0, 0, 8);
        started = false;
        // 0 is STATE_INIT. This moves the canvas out of the -1 starting value before the worker
        // thread exists.
        changeState(0);
        // The thread is created and started only after every field is set, so its run() never sees
        // a partly built Game.
        thread = new Thread(this);
        thread.start();
    }
}

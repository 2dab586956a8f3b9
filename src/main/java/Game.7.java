/*
 * Drives a canvas game as a state machine keyed by gamePhase. setScreen changes the phase, forces
 * an immediate repaint, then frees or lazily builds what that phase needs. update clears stale
 * overlays and sends control to the handler for the current phase. Key input arrives through
 * static flags, which handlers read and then reset with clearKeyStates. The intro animates a
 * sprite, then pages through dialogText with showText and advanceText; these share subState,
 * eventCase, selectedSkill and the static frameCounter2 before the first stage is entered, while
 * two drawing helpers paint framed screens from cached images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game
extends Canvas
implements Runnable {
    /**
     * Set by showText when a new text box opens; updateIntro only pages the text while this is
     * false.
     */
    private static boolean inScript = false;
    private String[] chatLines = null;
    private String[] aboutLines = null;
    private int stage = 0;
    /**
     * Index into GameStrings.stageOrder[0]; stage holds the value looked up at this index.
     */
    private int stageIndex = 0;
    private int frameCounter = 0;
    private int playerY = 0;
    private int auxValue = 0;
    private boolean animPaused = false;
    private boolean inStage = false;
    private boolean destroying = false;
    /**
     * Part of the state that screen 45 snapshots and updateSettings restores, together with active
     * and destroying.
     */
    private int exitReason = 0;
    private boolean hintPending = false;
    private boolean isSaveRequested = false;
    private int battleTimer = 0;
    private int levelIndex = 0;
    private int dialogueIndex = 0;
    /**
     * Index of the first of the two dialogLines shown on the current page; it steps by 2 and
     * returns to 0 when the text ends.
     */
    private int selectedSkill;
    /**
     * Wrapped text for the box showText opens, at 208 pixels per line.
     */
    private String[] dialogLines = null;
    private Image[] effectImages = null;
    private Image[] menuImages = null;
    private Image[] iconImages = null;
    /**
     * Holds three slots from loadLoading: slot 0 supplies the corner pieces and slot 1 the centred
     * picture drawn by drawLoadingFrame style 2.
     */
    private Image[] loadingImages = null;
    private Image[] frameImages = null;
    private Image backgroundImage3 = null;
    private int itemCount = 0;
    private static final byte BYTE_46 = 46;
    private static final byte BYTE_12 = 12;
    private static final byte BYTE_15 = 15;
    private int phase;
    /**
     * Current screen; it stays -1 until the first setScreen call, and update dispatches on it.
     */
    private int gamePhase = -1;
    /**
     * Sub-state inside a screen: 10 while a text box from showText is open, 11 once it closes, 0
     * after screens 6, 46 and 47 start.
     */
    private int subState = -1;
    /**
     * Shared tick count. It returns to 0 on every screen change and page turn, and advanceText and
     * onCountReached compare it against a timeout.
     */
    public static int frameCounter2 = 0;
    private TheMIDlet midlet = null;
    /**
     * The static key flags are shared by every Game instance. Handlers test them and then call
     * clearKeyStates before acting.
     */
    private static boolean actionPressed2 = false;
    private static boolean initialized = false;
    private static boolean actionPressed = false;
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean keyStarHeld = false;
    /**
     * When set, updateIntro skips straight to the end of the intro on its next call.
     */
    private static boolean changeRequested = false;
    private int spriteCount;
    private int actorCount;
    private Sprite2 player = null;
    /**
     * Sized by spriteCapacity, which is declared elsewhere.
     */
    private Level[] sprites = new Level[spriteCapacity];
    private int frame;
    private boolean isBusy;
    /**
     * isBusy, isPlayerTurn and enemyCount hold the copy of active, destroying and exitReason taken
     * when screen 45 opens.
     */
    private boolean isPlayerTurn;
    private int enemyCount;
    private int currentChapter = 1;
    private int stepCount;
    private Level mapSprite;
    private int bonusPoints = 0;
    private int coinCount = 0;
    private int act0Phase;
    private Image logoImage;
    private Image skillIcon;
    private Image frameImage;
    /**
     * Two intro sprites: slot 0 is animated and slot 1 is only created. Screen 47 creates them
     * when missing, and updateIntro drops both when the intro ends.
     */
    private Level[] cloudSprites = new Level[2];
    private int hudTimer;
    /**
     * Loaded on first use by drawBrickPanel and cached afterwards.
     */
    private Image brickImage;
    private int presetValue = 114;
    private String currentText;
    private int charIndex;
    /**
     * Reallocated with 30 zeroed slots each time the intro ends.
     */
    private int[] scoreBuffer;
    private int lineCount;
    private boolean isConfirmed;
    private Level[] animSprites;
    private MenuScreen currentScreen;
    private int eventCase;
    /**
     * Intro lines; updateIntro reads indexes 0 to 5, so the array needs at least six entries.
     */
    private String[] dialogText;
    private boolean cleared;
    private int[][] grid;
    private int position;
    private final int fixedValue;
    static boolean paused;
    private int[] damageLog;
    private boolean busy;
    private int mode;
    private boolean ended;
    private Image[] bossFrames;
    private int savedValue;
    private int savedCount;
    static int cameraX3 = 0;
    /**
     * Starts at -24. Screen 1 replaces it with homeCameraY.
     */
    static int cameraY3 = -24;
    private int homeCameraY;
    private int pendingValue;
    private boolean enabled;
    private boolean active;
    private boolean finished;

    /**
     * The first repaint and serviceRepaints run after gamePhase changes, so the screen is drawn
     * once in the new phase before that phase's setup below runs.
     */
    private void setScreen(int screen) {
        this.gamePhase = screen;
        this.repaint();
        this.serviceRepaints();
        frameCounter2 = 0;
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
            // and sprite counts, free level images through resetLevel and call collectGarbage.
            // Screen 1 also puts the camera back at x 0 and y homeCameraY.
            case 1: {
                this.repaint();
                this.serviceRepaints();
                this.chatLines = null;
                cameraX3 = 0;
                this.repaintAndCount();
                cameraY3 = this.homeCameraY;
                this.frame = 0;
                this.dialogueIndex = 0;
                this.spriteCount = 0;
                this.actorCount = 0;
                this.player = null;
                this.resetLevel();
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
                this.resetLevel();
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
                this.resetLevel();
                this.collectGarbage();
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 8: {
                this.setSubState(11);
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
                this.resetLevel();
                // Only stage 0 adjusts here. Phase 1 starts the camera at x -160 and phase 2 at x
                // -50, and act0Phase steps from 3 to 4 on entry.
                if (this.stage == 0) {
                    if (this.phase == 1) {
                        cameraX3 = -160;
                    }
                    if (this.act0Phase == 3) {
                        this.act0Phase = 4;
                    }
                    if (this.phase == 2) {
                        cameraX3 = -50;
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
                this.bossFrames = null;
                break;
            }
            case 3: {
                // Wrapped to 180 pixels per line. mode returns to 0 so the text shows from its
                // start.
                this.chatLines = TextUtil.wrap("[\u6e38\u620f\u540d\u79f0]\n\u731b\u5c06\u8d75\u5b50\u9f99\n[\u5185\u5bb9\u7b80\u4ecb]\n\u81ea\u53e4\u82f1\u96c4\u51fa\u5c11\u5e74\uff0c\u82f1\u96c4\u96be\u8fc7\u7f8e\u4eba\u5173\uff01\u82f1\u6b66\u6f47\u6d12\uff0c\u6b66\u529b\u8d85\u7fa4\uff0c\u6570\u6b21\u6210\u4e3a\u5b64\u80c6\u82f1\u96c4\uff0c\u88ab\u5218\u5907\u8d5e\u4e3a\u201c\u4e00\u8eab\u90fd\u662f\u80c6\u201d\u7684\u8d75\u5b50\u9f99\uff0c\u5982\u4eca\u4e5f\u9003\u4e0d\u8fc7\u201c\u60c5\u201d\u8fd9\u4e00\u5173\uff01\u4e3a\u4e86\u8fd9\u4efd\u60c5\uff0c\u4e3a\u4e86\u5fc3\u4e2d\u7684\u5979\uff0c\u4ed6\u51b3\u5b9a\u72ec\u81ea\u4e00\u4eba\u52c7\u95ef\u9f99\u6f6d\u864e\u7a74\uff0c\u518d\u6b21\u5411\u4e16\u4eba\u8be0\u91ca\u201c\u82f1\u96c4\u201d\u7684\u6982\u5ff5\uff01\n[\u64cd\u4f5c\u8bf4\u660e]\n\u6570\u5b57\u952e2\u30018\u30014\u30016\u6216\u4e0a\u4e0b\u5de6\u53f3\u5bfc\u822a\u952e\u5206\u522b\u4e3a\u5411\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u79fb\u52a8\uff0c5\u952e\u666e\u901a\u653b\u51fb\uff0c1\u30013\u952e\u6280\u80fd,#\u3001*\u952e\u52a0\u8840\u56de\u84dd", 180);
                this.mode = 0;
                break;
            }
            case 4: {
                this.aboutLines = TextUtil.wrap("\u516c\u53f8\u4fe1\u606f:\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\n010-00000000\n\u5ba2\u670d\u90ae\u7bb1\nsupport@mail.example\n", 180);
                this.mode = 0;
                break;
            }
            case 45: {
                // Snapshot of the settings state. updateSettings copies it back when the screen is
                // cancelled, so that edits are discarded.
                this.isBusy = active;
                this.isPlayerTurn = destroying;
                this.enemyCount = this.exitReason;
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
                this.resetLevel();
                this.collectGarbage();
                this.repaint();
                this.serviceRepaints();
                break;
            }
            case 120: {
                // Requires menuImages to be allocated; resetLevel and screen 9 set it to null, and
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
                    this.cloudSprites[0] = new Level("/spr/role.sprite", "/spr/role.png");
                    this.cloudSprites[0].setAction(4);
                }
                // Returning here keeps an existing cloudSprites[1] and its current action.
                if (this.cloudSprites[1] != null) break;
                this.cloudSprites[1] = new Level("/spr/laotou.sprite", "/spr/laotou.png");
                this.cloudSprites[1].setAction(5);
            }
        }
    }

    /**
     * Frees every image array that a level or menu holds. Only brickImage, logoImage, skillIcon
     * and frameImage survive it.
     */
    private void resetLevel() {
        this.loadingImages = null;
        this.menuImages = null;
        this.bossFrames = null;
        this.repaintAndCount();
        this.backgroundImage3 = null;
        this.effectImages = null;
        this.iconImages = null;
        this.repaintAndCount();
    }

    private void updateMenu() {
        // Forwards the two static key flags to the menu as key codes -6 and -7.
        if (actionPressed2) {
            this.clearKeyStates();
            this.currentScreen.keyPressed(-6);
        }
        if (initialized) {
            this.clearKeyStates();
            this.currentScreen.keyPressed(-7);
        }
        // When the menu stops, its confirmed flag decides the outcome. Confirm sets destroying
        // with exitReason 0; otherwise destroying is cleared and exitReason becomes 3. Either way
        // the menu is disposed and screen 1 follows.
        if (!MenuScreen.running) {
            if (MenuScreen.confirmed) {
                actionPressed2 = false;
                destroying = true;
                this.exitReason = 0;
            } else {
                initialized = false;
                destroying = false;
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
                this.processMoveKeysRepeat();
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
                this.updateMenu();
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
                this.checkPendingMenu();
                break;
            }
            case 4: {
                this.processMoveKeys();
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
        this.coinCount = coins;
        if (this.subState != 10) {
            inScript = true;
            this.dialogLines = null;
            this.itemCount = count;
            this.dialogLines = TextUtil.wrap(lines[index], 208);
            this.bonusPoints = 0;
            frameCounter2 = 0;
            this.selectedSkill = 0;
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
            if (this.cloudSprites[0].action == 4 && this.cloudSprites[0].frame == 4) {
                this.cloudSprites[0].setAction(6);
            }
            if (this.cloudSprites[0].action == 6 && this.cloudSprites[0].frame == 4) {
                this.cloudSprites[0].setAction(10);
            }
            if (this.cloudSprites[0].action == 10 && this.cloudSprites[0].frame == 4) {
                this.cloudSprites[0].setAction(8);
            }
            if (this.cloudSprites[0].action == 8 && this.cloudSprites[0].frame == 4) {
                this.cloudSprites[0].setAction(26);
            }
            if (this.cloudSprites[0].action == 26 && this.cloudSprites[0].frame == 6) {
                this.cloudSprites[0].setAction(4);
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
            this.cloudSprites[0].setAction(0);
        }
        // The intro ends on a skip request or after the sixth text. It resets the intro state,
        // picks stage index 0, and then enterStage sets its own stage and switches to screen 7.
        // Weapon state, buffers and the intro sprites are reset afterwards.
        if (changeRequested || this.eventCase == 8) {
            this.frameImages = null;
            this.eventCase = 0;
            this.charIndex = 0;
            this.isConfirmed = false;
            this.clearKeyStates();
            this.levelIndex = 0;
            this.stageIndex = 0;
            this.stage = GameStrings.stageOrder[0][this.stageIndex];
            this.enterStage();
            this.setSoundLevel(1);
            this.initWeapon();
            this.scoreBuffer = null;
            this.scoreBuffer = new int[30];
            this.lineCount = 0;
            this.currentText = "";
            this.mapSprite = null;
            this.cloudSprites[1] = null;
            this.cloudSprites[0] = null;
        }
    }

    /**
     * Sets up the first stage and switches to screen 7. The stage comes from stageOrder[0] at
     * index 4, with fixed starting values 20 and 15 for frameCounter and playerY.
     */
    private void enterStage() {
        this.busy = false;
        this.inStage = true;
        this.animPaused = false;
        this.eventCase = 0;
        this.levelIndex = 0;
        this.stageIndex = 4;
        this.cleared = false;
        this.stage = GameStrings.stageOrder[0][this.stageIndex];
        this.frameCounter = 20;
        this.playerY = 15;
        this.setScreen(7);
    }

    private void initWeapon() {
        frameCounter2 = 0;
        // damageLog must already be allocated, because its slot 0 is written here.
        this.addEntry(this.loadImage("/ui/weapon0"), 0, 0, 0);
        this.battleTimer = 2;
        this.damageLog[0] = 2;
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
        if (initialized) {
            this.clearKeyStates();
            this.setScreen(1);
            active = this.isBusy;
            destroying = this.isPlayerTurn;
            this.exitReason = this.enemyCount;
        }
        if (actionPressed2) {
            this.clearKeyStates();
            this.setScreen(1);
        }
        if (downPressed) {
            this.clearKeyStates();
            // Down sets destroying and up clears it, but only while currentChapter is 1.
            if (this.currentChapter == 1) {
                destroying = true;
            }
        }
        if (upPressed) {
            this.clearKeyStates();
            if (this.currentChapter == 1) {
                destroying = false;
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
     * When frameCounter2 reaches count, the text box closes through subState 11. Unlike
     * advanceText this does not check player, so player must be non-null.
     */
    private void onCountReached(int count) {
        if (frameCounter2 == count) {
            this.hintPending = false;
            this.isSaveRequested = false;
            this.player.flagI = false;
            this.subState = 11;
        }
    }

    private void advanceText(int count) {
        int target = count;
        // A page shows two lines, so the last page is reached once selectedSkill + 1 >= length -
        // 1. With five lines selectedSkill goes 0, 2, 4, and at 4 (5 >= 4) the next press or
        // timeout ends the text. With one line the first page is already the last.
        if (this.selectedSkill + 1 >= this.dialogLines.length - 1) {
            if (actionPressed) {
                this.clearKeyStates();
                frameCounter2 = 0;
                this.selectedSkill = 0;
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
            // reset frameCounter2, so within one tick only one of them fires unless target is 0.
            if (frameCounter2 == target) {
                frameCounter2 = 0;
                this.selectedSkill = 0;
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
            // Turns the page two lines forward on a press, or automatically once frameCounter2
            // reaches target.
            if (actionPressed) {
                this.clearKeyStates();
                frameCounter2 = 0;
                this.selectedSkill += 2;
            }
            if (frameCounter2 == target) {
                frameCounter2 = 0;
                this.selectedSkill += 2;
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
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, 3, 0, 0, 0);
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, 1, 216, 0, 0);
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, 2, 0, 295, 0);
                graphics.drawRegion(this.menuImages[7], 0, 0, 24, 25, 0, 216, 295, 0);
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
                // loadLoading fills, so it can draw after resetLevel has freed menuImages.
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, 3, 0, 0, 0);
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, 1, 216, 0, 0);
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, 2, 0, 295, 0);
                graphics.drawRegion(this.loadingImages[0], 0, 0, 24, 25, 0, 216, 295, 0);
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
}

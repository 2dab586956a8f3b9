/*
 * Game is a MIDP Canvas that also runs as a Runnable, and it keeps nearly all game state in its
 * own fields: the inventory grid, item and skill slots, quest and shop tables, map objects,
 * battle, dialog and script state. resetGame sets all of that back to a new-game state.
 * handleItemAction applies a use or discard choice to whatever the inventory cursor picks.
 * runScriptCommand executes one script entry, which may switch scene, jump in the script or warp
 * to another map, depending on chapter and story flags. hideNotify pauses the game. resetGame only
 * clears the contents of itemSlots, skillSlots, enemyStates and counters, so those arrays must
 * already exist when it runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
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
    private Image overlayImage;
    private int overlayFrame;
    private int overlayTimer;
    private int menuMode = 0;
    private int cursorColumn = 0;
    private int cursorRow = 0;
    /**
     * Scrolls the inventory grid vertically; each page lifts every icon by 156 pixels, which is
     * four 39-pixel rows.
     */
    private int gridPage = 0;
    // per item: [0] present, [1] icon index, [2] column, [3] row, [4] item id, [5] hidden
    private int[][] inventoryItems = new int[27][6];
    /**
     * runScriptCommand raises this and tgFlag on screen 11 and clears both again right before
     * changeScene(50) or changeScene(51).
     */
    private boolean cuFlag = false;
    private boolean tgFlag = false;
    private int loadStep = 0;
    private String[] textLines = null;
    private Image[] itemIcons = null;
    private Image backgroundImage = null;
    private Image[] effectFrames = null;
    private int storyStep;
    /**
     * Compared with 11 in runScriptCommand to decide whether "cu" and "tg" commands set cuFlag and
     * tgFlag.
     */
    private int screenId = -1;
    private static boolean optionFlag = false;
    private static boolean menuFlag = false;
    /**
     * Static switch: only when it is true do "cu" and "tg" script commands stop audio and change
     * scene.
     */
    private static boolean playCutscenes = false;
    private Fighter player = null;
    private Fighter[] fighters = new Fighter[maxUnits];
    private Actor[] actors = new Actor[maxUnits];
    private Effect[] effects = new Effect[maxUnits];
    private int battleTimer;
    private int battleStep;
    private int battleCount;
    private Image battleImage;
    private int scrollX;
    private int scrollY;
    private int scrollSpeed;
    private int scrollTargetX;
    private int scrollTargetY;
    private boolean scrolling;
    private int scrollTimer;
    /**
     * Starts at 6, and resetGame restores it to 6 rather than to 0.
     */
    private int walkSpeed = 6;
    private Actor selectedActor;
    private Actor targetActor;
    private int targetIndex;
    private int shakeX = 0;
    private int shakeY = 0;
    private int dialogIndex;
    private Image portraitLeft;
    private Image portraitRight;
    private String[] dialogLines;
    private int dialogLine;
    private int questStep;
    private int questTimer;
    private int questCount;
    private int bossStage;
    private int bossTimer;
    private boolean bossDefeated;
    /**
     * Starts at 1, and resetGame restores it to 1.
     */
    private int difficulty = 1;
    private int comboCount;
    private int shopIndex;
    /**
     * Starts at 1, not 0, both here and after resetGame.
     */
    private int shopPage = 1;
    /**
     * In chapter 2 this decides which "to" commands may enter maps 3 and 6; values 0 and 2 turn an
     * entry to map 3 into a story scene instead.
     */
    private int routeChoice;
    private int shopCursor;
    private int shopScroll;
    private boolean itemMenuOpen;
    // 0 = use the selected item, 1 = discard it
    private int itemAction;
    /**
     * Two-stage selection: the first handleItemAction call sets this, and a later call with it set
     * applies itemAction.
     */
    private boolean itemSelected;
    /**
     * Six pairs, rebuilt as a fresh array by resetGame.
     */
    private int[][] equipSlots = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    /**
     * Static bonuses: bonusHp is added to player.maxHp to get the potion healing cap, and bonusMp
     * is added to 100 to get the ether cap.
     */
    static int bonusHp = 0;
    static int bonusMp = 0;
    static int bonusAttack = 0;
    static int bonusDefense = 0;
    private Image menuImage;
    private Image panelImage;
    private Image frameImage;
    private Image iconImage;
    private boolean panelVisible;
    private int panelX;
    private int panelY;
    private boolean fadingIn;
    private boolean fadingOut;
    private boolean fadeDone;
    private int itemIndex;
    /**
     * Indexed by itemIndex in list mode (menuMode 1); a null entry cannot be selected.
     */
    private ItemSlot[] itemSlots;
    /**
     * resetGame sets column 0 of each row to -1 and column 1 to 0.
     */
    private int[][] skillSlots;
    private int[][] enemyStates;
    private int messageIndex;
    private String[] messageLines;
    private int messageTimer;
    private int popupX;
    private int popupY;
    private boolean canMove;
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
    private Image hudImage;
    private Image hpBarImage;
    private Image mpBarImage;
    private int itemUseMode;
    /**
     * Static; hideNotify checks it so that midlet.setPaused(true) runs once per pause.
     */
    static boolean paused;
    private int saveSlot;
    private boolean saveConfirm;
    /**
     * Stack counts for inventory ids 30 (potionCount) and 31 (etherCount); when a count reaches 0
     * the grid entry is removed.
     */
    private int potionCount;
    private int etherCount;
    private boolean buffActive;
    private int buffTimer;
    private int[] counters;
    private int counterIndex;
    private boolean eventActive;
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
     * Each entry is read by runScriptCommand at scriptIndex.
     */
    private String[] scriptCommands;
    private int npcIndex;
    private int npcState;
    private int tutorialStep;
    private int tutorialTimer;
    private boolean tutorialShown;
    private boolean selecting;
    /**
     * Can be null; hideNotify checks it before calling setPaused.
     */
    private GameMIDlet midlet;

    /**
     * Puts session state back to its start values. Flags and timers go to false or 0, image
     * references to null, and the tables (chestFlags, mapObjects, questTable, shopTable,
     * equipSlots) are replaced with new arrays, so edits from the last run are lost.
     * setLoadingPhase(1) runs first and setMode(0) runs partway through.
     */
    private void resetGame() {
        setLoadingPhase(1);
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
        cuFlag = false;
        transitionStep = 0;
        tgFlag = false;
        saveConfirm = false;
        tutorialStep = 0;
        tutorialTimer = 0;
        tutorialShown = false;
        effectFrames = null;
        overlayFrame = 0;
        overlayImage = null;
        overlayTimer = 0;
        itemUseMode = 0;
        gateState = 0;
        selectedActor = null;
        selecting = false;
        effectFrames = null;
        targetActor = null;
        bonusHp = 0;
        bonusMp = 0;
        bonusAttack = 0;
        bonusDefense = 0;
        backgroundImage = null;
        menuImage = null;
        loadStep = 0;
        scrollX = 0;
        scrollY = 0;
        scrollSpeed = 0;
        scrollTargetX = 0;
        scrollTargetY = 0;
        scrolling = false;
        scrollTimer = 0;
        walkSpeed = 6;
        setMode(0);
        storyStep = 0;
        questStep = 0;
        questTimer = 0;
        questCount = 0;
        bossStage = 0;
        dialogIndex = 0;
        // Cleared in place, so every entry's present flag (column 0) is 0 and the grid hit tests
        // match nothing.
        for (int row = 0; row < inventoryItems.length; row++) {
            for (int col = 0; col < inventoryItems[row].length; col++) {
                inventoryItems[row][col] = 0;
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
        for (int row = 0; row < enemyStates.length; row++) {
            for (int col = 0; col < enemyStates[row].length; col++) {
                enemyStates[row][col] = 0;
            }
        }
        chestFlags = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
        // 31 rows in the per-object layout: all states start at 0, the first 22 rows have type 0
        // and the last 9 have type 2.
        mapObjects = new int[][]{{2, 640, 260, 0, 0}, {2, 610, 230, 0, 0}, {2, 862, 240, 0, 0}, {2, 955, 228, 0, 0},
                {2, 978, 262, 0, 0}, {3, 344, 194, 0, 0}, {3, 149, 230, 0, 0}, {3, 123, 201, 0, 0}, {4, 257, 181, 0, 0},
                {4, 286, 205, 0, 0}, {5, 257, 181, 0, 0}, {5, 286, 205, 0, 0}, {5, 341, 257, 0, 0}, {5, 370, 276, 0, 0},
                {6, 262, 200, 0, 0}, {7, 160, 210, 0, 0}, {7, 189, 299, 0, 0}, {12, 61, 191, 0, 0}, {12, 65, 260, 0, 0},
                {13, 217, 210, 0, 0}, {13, 251, 237, 0, 0}, {13, 325, 210, 0, 0}, {0, 272, 288, 0, 2},
                {0, 176, 224, 0, 2}, {3, 272, 208, 0, 2}, {3, 320, 256, 0, 2}, {4, 96, 272, 0, 2}, {5, 416, 192, 0, 2},
                {5, 416, 272, 0, 2}, {6, 384, 192, 0, 2}, {6, 384, 288, 0, 2}};
        battleTimer = 0;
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
        bossStage = 0;
        bossTimer = 0;
        bossDefeated = false;
        difficulty = 1;
        comboCount = 0;
        // Six rows of eight columns. Discarding item 57 spends row 2 column 5, and a chapter 1
        // "to" into map 5 updates row 5 columns 2 and 5.
        questTable = new int[][]{{0, 0, 0, 0, 15, 0, 100, 0}, {0, 1, 0, 1, 1, 0, 100, 0}, {0, 2, 0, 2, 15, 0, 100, 0},
                {1, 0, 0, 3, 15, 0, 100, 0}, {1, 1, 0, 4, 20, 0, 100, 0}, {1, 2, 0, 5, 1, 0, 100, 0}};
        shopIndex = 0;
        shopPage = 1;
        routeChoice = 0;
        shopCursor = 0;
        shopScroll = 0;
        itemMenuOpen = false;
        itemAction = 0;
        itemSelected = false;
        // 25 rows of 11 columns: column 0 runs 2 to 26 and column 8 runs 0 to 24. Column 7 splits
        // the rows into five groups of five (0 to 4), and each group shares the values in columns
        // 5 and 6.
        shopTable = new int[][]{{2, 0, 50, 0, 0, 189, 79, 0, 0, 1, 0}, {3, 0, 100, 0, 0, 189, 79, 0, 1, 1, 0},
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
        equipSlots = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        bonusHp = 0;
        bonusMp = 0;
        bonusDefense = 0;
        bonusAttack = 0;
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
        potionCount = 0;
        etherCount = 0;
        buffActive = false;
        buffTimer = 0;
        // counters is zeroed in place, so its length stays as it was.
        for (int index = 0; index < counters.length; index++) {
            counters[index] = 0;
        }
        counterIndex = 0;
        eventActive = false;
        eventX = 0;
        eventY = 0;
        eventStep = 0;
        gateState = 0;
        gateProgress = 0;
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
        // fighters, actors and effects are all nulled, one loop per array, each sized maxUnits.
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
     * itemSelected set applies the chosen action, either to the grid item (menuMode 2) or to
     * itemSlots[itemIndex] (menuMode 1).
     */
    private void handleItemAction() {
        if (!itemSelected && itemMenuOpen) {
            if (menuMode == 2) {
                for (int item = 0; item < inventoryItems.length; item++) {
                    // Cursor cell (c, r) spans x = 37 + 39c, y = 76 + 39r, size 38x38; each icon
                    // is centred in its own cell and lifted by gridPage*156. A 20-pixel-wide icon
                    // in column 1 starts at x = 37 + 9 + 39 = 85. Entries that are not present or
                    // have the hidden column set are skipped.
                    if (inventoryItems[item][0] == 1 && inventoryItems[item][5] == 0 && intersects(37 + cursorColumn * 39, 76 + cursorRow * 39, 38, 38,
                            37 + (38 - itemIcons[inventoryItems[item][1]].getWidth()) / 2 + inventoryItems[item][2] * 39,
                            76 + (38 - itemIcons[inventoryItems[item][1]].getHeight()) / 2 + inventoryItems[item][3] * 39 - gridPage * 156,
                            itemIcons[inventoryItems[item][1]].getWidth(), itemIcons[inventoryItems[item][1]].getHeight())) {
                        // Returns at the first match, so overlapping icons resolve to the lowest
                        // index, and nothing is applied on this call.
                        itemSelected = true;
                        itemAction = 0;
                        return;
                    }
                }
            }
            // In list mode any non-null slot can be selected; there is no hit test.
            if (menuMode == 1 && itemSlots[itemIndex] != null) {
                itemSelected = true;
                itemAction = 0;
                return;
            }
        }
        // Second stage: the same grid hit test finds the item, and column 4 (item id) chooses the
        // effect.
        if (itemSelected) {
            if (menuMode == 2) {
                for (int item = 0; item < inventoryItems.length; item++) {
                    if (inventoryItems[item][0] == 1 && inventoryItems[item][5] == 0 && intersects(37 + cursorColumn * 39, 76 + cursorRow * 39, 38, 38,
                            37 + (38 - itemIcons[inventoryItems[item][1]].getWidth()) / 2 + inventoryItems[item][2] * 39,
                            76 + (38 - itemIcons[inventoryItems[item][1]].getHeight()) / 2 + inventoryItems[item][3] * 39 - gridPage * 156,
                            itemIcons[inventoryItems[item][1]].getWidth(), itemIcons[inventoryItems[item][1]].getHeight())) {
                        if (itemAction == 0) {
                            if (inventoryItems[item][4] == 30) {
                                // Requires a potion in stock and HP below maxHp + bonusHp. With
                                // maxHp 1000, bonusHp 0 and hp 500, hp becomes 1300 and is clamped
                                // to 1000. At full HP nothing is spent and the item stays
                                // selected.
                                if (potionCount > 0 && player.hp < player.maxHp + bonusHp) {
                                    potionCount--;
                                    player.hp += 800;
                                    if (player.hp > player.maxHp + bonusHp) {
                                        player.hp = player.maxHp + bonusHp;
                                    }
                                    if (potionCount == 0) {
                                        removeItem(30);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            if (inventoryItems[item][4] == 31) {
                                // Same pattern with a cap of 100 + bonusMp and a gain of 60: mp 70
                                // becomes 130, then 100.
                                if (etherCount > 0 && player.mp < 100 + bonusMp) {
                                    etherCount--;
                                    player.mp += 60;
                                    if (player.mp > 100 + bonusMp) {
                                        player.mp = 100 + bonusMp;
                                    }
                                    if (etherCount == 0) {
                                        removeItem(31);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            // Using id 57 only clears the selection; its stock is spent only by
                            // discarding.
                            if (inventoryItems[item][4] == 57) {
                                itemSelected = false;
                                return;
                            }
                            if (inventoryItems[item][4] == 58) {
                                removeItem(58);
                                itemSelected = false;
                                return;
                            }
                            // Any other id returns with the item still selected.
                            return;
                        }
                        // Discard spends one unit without changing stats; when the last one goes,
                        // removeItem drops the grid entry.
                        if (itemAction == 1) {
                            if (inventoryItems[item][4] == 30) {
                                if (potionCount > 0) {
                                    potionCount--;
                                    if (potionCount == 0) {
                                        removeItem(30);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            if (inventoryItems[item][4] == 31) {
                                if (etherCount > 0) {
                                    etherCount--;
                                    if (etherCount == 0) {
                                        removeItem(31);
                                    }
                                    itemSelected = false;
                                }
                                return;
                            }
                            if (inventoryItems[item][4] == 58) {
                                removeItem(58);
                                itemSelected = false;
                                return;
                            }
                            if (inventoryItems[item][4] == 57) {
                                // Stock for id 57 lives in questTable[2][5] rather than in its own
                                // counter field.
                                if (questTable[2][5] > 0) {
                                    questTable[2][5]--;
                                    if (questTable[2][5] == 0) {
                                        removeItem(57);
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
            if (menuMode == 1 && itemMenuOpen) {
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
                    // Mirror of the discard branch using useItem, with type 26 setting itemUseMode
                    // to 1 instead.
                    if (itemSlots[itemIndex].type == 0) {
                        useItem(0, 0);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 1) {
                        useItem(1, 1);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 2) {
                        useItem(2, 2);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 3) {
                        useItem(3, 3);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 4) {
                        useItem(4, 4);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 5) {
                        useItem(5, 5);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 6) {
                        useItem(6, 6);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 7) {
                        useItem(7, 7);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 8) {
                        useItem(8, 8);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 9) {
                        useItem(9, 9);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 10) {
                        useItem(10, 10);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 11) {
                        useItem(11, 11);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 12) {
                        useItem(12, 12);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 13) {
                        useItem(13, 13);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 14) {
                        useItem(14, 14);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 15) {
                        useItem(15, 15);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 16) {
                        useItem(16, 16);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 17) {
                        useItem(17, 17);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 18) {
                        useItem(18, 18);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 19) {
                        useItem(19, 19);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 20) {
                        useItem(20, 20);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 21) {
                        useItem(21, 21);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 22) {
                        useItem(22, 22);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 23) {
                        useItem(23, 23);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 24) {
                        useItem(24, 24);
                        return;
                    }
                    if (itemSlots[itemIndex].type == 26) {
                        itemUseMode = 1;
                        useItem(26, 26);
                        return;
                    }
                }
            }
        }
    }

    /**
     * MIDP calls this when the canvas leaves the screen. The paused guard keeps
     * midlet.setPaused(true) to once per pause, and stopAudio runs on every call.
     */
    protected void hideNotify() {
        if (!paused) {
            paused = true;
            if (midlet != null) {
                midlet.setPaused(true);
            }
        }
        stopAudio();
    }

    // A script command is a two-letter code followed by a numeric argument.
    private void runScriptCommand() {
        // The first two characters form the command and the rest must parse as an int, so "go1204"
        // gives "go" and 1204. An entry shorter than two characters, or one with a non-numeric
        // tail, throws.
        String command = scriptCommands[scriptIndex].substring(0, 2);
        int argument = Integer.parseInt(scriptCommands[scriptIndex].substring(2));
        // On screen 11 these only raise flags, but if playCutscenes is also true the checks below
        // clear them again in the same call before changing scene.
        if (screenId == 11) {
            if (command.equals("cu")) {
                cuFlag = true;
            }
            if (command.equals("tg")) {
                tgFlag = true;
            }
        }
        if (command.equals("cu") && playCutscenes) {
            stopAudio();
            cuFlag = false;
            tgFlag = false;
            changeScene(50);
        }
        if (command.equals("tg") && playCutscenes) {
            stopAudio();
            cuFlag = false;
            tgFlag = false;
            changeScene(51);
        }
        // Splits the argument into two numbers: 1204 gives jumpScript(12, 4). The script then
        // stops running.
        if (command.equals("go")) {
            jumpScript(argument / 100, argument % 100);
            scriptRunning = false;
        }
        if (command.equals("to")) {
            // argument encodes map * 10000 + x * 100 + y
            transitioning = true;
            // Example argument 41520: map 41520/10000 = 4, x 1520/100 = 15, y 20. Map 4 is entered
            // only when storyStep is 2, gateState is 1 and gateProgress is not 3, and entering
            // resets gateProgress to 0. Map 5 needs gateProgress 1 and then sets it to 3. Every
            // other map always warps.
            if (chapter == 0) {
                if (argument / 10000 == 4 && storyStep == 2 && gateState == 1 && gateProgress != 3) {
                    warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                    gateProgress = 0;
                } else if (argument / 10000 == 5 && gateProgress == 1) {
                    warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                    gateProgress = 3;
                } else if (argument / 10000 != 4 && argument / 10000 != 5) {
                    warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                }
            }
            if (chapter == 1) {
                // Entering map 5 while row 5 has column 2 at 1 and column 5 at 0 moves them to 2
                // and 1, so this happens only once; the warp runs either way.
                if (argument / 10000 == 5 && questTable[5][2] == 1 && questTable[5][5] == 0) {
                    questTable[5][5] = 1;
                    questTable[5][2] = 2;
                }
                warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
            }
            // Trace: map 6 warps only when routeChoice is 1. For map 3, route 3 warps, routes 0
            // and 2 set storyStep 5 or 6 and change to scene 22, and route 1 does nothing. All
            // other maps warp.
            if (chapter == 2) {
                if (routeChoice == 1 && argument / 10000 == 6) {
                    warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                } else if (routeChoice != 0 && routeChoice != 2 || argument / 10000 != 3) {
                    if (routeChoice == 3 && argument / 10000 == 3) {
                        warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                    } else if (argument / 10000 != 6 && argument / 10000 != 3) {
                        warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                    }
                } else {
                    if (routeChoice == 0) {
                        storyStep = 5;
                    }
                    if (routeChoice == 2) {
                        storyStep = 6;
                    }
                    // textLines is set to null before changeScene(22), the same as in the chapter
                    // 3 branch.
                    textLines = null;
                    changeScene(22);
                }
            }
            if (chapter == 3) {
                // When bossStage is 4 the destination is ignored: the story moves to step 10 and
                // scene 22, and bossStage becomes 5, so the next "to" warps normally.
                if (bossStage == 4) {
                    storyStep = 10;
                    textLines = null;
                    changeScene(22);
                    bossStage = 5;
                } else {
                    warpTo(argument / 10000, argument % 10000 / 100, argument % 100);
                }
            }
            // Every "to" stops the script, whether or not a warp or scene change happened.
            scriptRunning = false;
        }
    }
}

/*
 * Runs the game on a Canvas. Menu, level and combat state live in fields, and handlers move
 * between screens by calling setScreen with a screen number. Actors sit in the `actors` pool,
 * counted by spriteCount, and short-lived effects sit in `effects`, counted by actorCount; every
 * spawn method reuses a matching inactive slot before it appends at the end. canMoveTo2 checks a
 * planned one-step move against map tiles and nearby actors, and resolveCollisions applies contact
 * damage to `player`. Key input arrives through static boolean flags, and each handler calls
 * clearKeyStates as soon as it acts on one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game extends Canvas implements Runnable {
    /**
     * Static, so it is shared by every instance; initMenu sets it back to false.
     */
    private static boolean inScript = false;
    private int stage = 0;
    private int stageIndex = 0;
    private int frameCounter = 0;
    private int playerY = 0;
    private int stateValue = 0;
    private boolean animPaused = false;
    private int levelIndex = 0;
    private int damageValue = 0;
    private boolean inMenu = false;
    private int dialogueIndex = 0;
    private int mapRows = 0;
    private int mapCols = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;
    private Image[] effectImages = null;
    private Image[] menuImages = null;
    /**
     * Screen number passed to setScreen when the menu starts a new game.
     */
    private static final byte ACTION_FIRE = 46;
    private static final byte ACTION_SHOP = 15;
    private int phase;
    private TheMIDlet midlet = null;
    /**
     * Key flags are static and read by the input handlers below; each handler clears them through
     * clearKeyStates right after acting.
     */
    private static boolean actionPressed2 = false;
    private static boolean selectPressed = false;
    private static boolean actionPressed = false;
    private static boolean prevPressed = false;
    private static boolean nextPressed = false;
    private static boolean upPressed = false;
    private static boolean downPressed2 = false;
    private static boolean anyKeyHeld = false;
    /**
     * Number of used slots in `actors`; spawn methods append at this index and then increment it.
     */
    private int spriteCount;
    /**
     * Number of used slots in `effects`, grown the same way by the effect spawn methods.
     */
    private int actorCount;
    private Sprite2 player = null;
    private Sprite2[] actors = new Sprite2[maxSprites];
    private Level[] sprites = new Level[maxSprites];
    private Walker[] effects = new Walker[maxSprites];
    private boolean isEncounter;
    private int counter;
    private int offsetY;
    private int counter2;
    private int counter3;
    /**
     * changeLevel sets this to 0 each time a level is entered.
     */
    private int levelState = 1;
    private int initialOffset = 168;
    private boolean initialized;
    private boolean exitRequested;
    private int comboCount2;
    private Level[] animSprites;
    private int chapterStage;
    private int eventCase;
    /**
     * Each row holds an id in column 0, where -1 marks an empty row, and a value in column 1;
     * loading a save re-adds an entry for every non-empty row.
     */
    private int[][] portals;
    private int baseX;
    private int baseY;
    private int pendingValue;
    private final int configValue;
    private int stepCounter;
    /**
     * Filled by loadGame; entries 0 and 1 are divided by 16 to become frameCounter and playerY.
     */
    private int[] savedState;
    private int cursorOffset;
    private int amount;
    private int cooldown;
    /**
     * Row layout as read by markItemCollected: [0] level, [1] x, [2] y, [3] collected flag set to
     * 1, [4] stage.
     */
    private int[][] itemTable;
    private int pageIndex;
    private int previousLevel;
    private Image[] bossFrames;
    private int enemyCount2;
    /**
     * canMoveTo2 zeroes this on each call and then stores the grid cell whose string entry
     * matched.
     */
    private int bossHpMax;
    /**
     * Index returned by findStringIndex for the player's current cell, or -1 when there is no
     * match.
     */
    private int hitTile;
    private boolean inputPending;
    /**
     * Probe point used by canMoveTo2 for actor contact; horizontal moves push it 10 pixels further
     * than the tile test.
     */
    private int probeX;
    private int probeY;
    private boolean hasStrings;
    private int extraValue;
    /**
     * Only ever set to true in the code here, on contact with kinds 48 and 60.
     */
    private boolean alarmed;
    /**
     * Read right after checkSaveExists to choose between loading a game and starting a new one.
     */
    private boolean hasSave;

    // Marks the table entry at the sprite's position in the current stage and level as taken
    private void markItemCollected(Sprite2 sprite) {
        // The loop does not stop at the first match, so every duplicate row for the same spot is
        // flagged.
        for (int i = 0; i < itemTable.length; i++) {
            if (stage == itemTable[i][4] && levelIndex == itemTable[i][0] && sprite.posX == itemTable[i][1]
                    && sprite.posY == itemTable[i][2]) {
                itemTable[i][3] = 1;
            }
        }
    }

    /**
     * Previous moves back one page and stops at 0, next moves forward with no upper limit in this
     * method, and select or the second action key returns to screen 1.
     */
    private void handleScrollInput() {
        if (prevPressed) {
            clearKeyStates();

            if (pageIndex > 0) {
                pageIndex--;
            }
        }

        if (nextPressed) {
            clearKeyStates();
            pageIndex++;
        }

        if (selectPressed || actionPressed2) {
            clearKeyStates();
            setScreen(1);
        }
    }

    /**
     * Behaves the same as handleScrollInput: paging clamped at 0 below, and select or action goes
     * to screen 1.
     */
    private void handleScrollInput2() {
        if (prevPressed) {
            clearKeyStates();

            if (pageIndex > 0) {
                pageIndex--;
            }
        }

        if (nextPressed) {
            clearKeyStates();
            pageIndex++;
        }

        if (selectPressed || actionPressed2) {
            clearKeyStates();
            setScreen(1);
        }
    }

    private void changeLevel(int levelIndex, int frameCounter, int playerY) {
        previousLevel = this.levelIndex;
        setScreen(7);
        this.levelIndex = levelIndex;
        stepCounter = 0;
        // The parameters named frameCounter and playerY become the player's entry values for the
        // new level.
        this.frameCounter = frameCounter;
        this.playerY = playerY;
        levelState = 0;

        // Runs after the new index is stored, so enterSpecialLevel sees level 7 already in place.
        if (this.levelIndex == 7 && stage == 0) {
            enterSpecialLevel();
        }
    }

    /**
     * Asks the platform to handle the link and then destroys the MIDlet; any exception is
     * swallowed, so a failed request leaves the app running.
     */
    public void openExternalLink() {
        String link = "  ";
        try {
            ((MIDlet) midlet).platformRequest(link);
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
        counter = 0;
        offsetY = 0;
        counter2 = 0;
        counter3 = 0;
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

        // Boss frame slot 7 is allocated only while initialized is false.
        if (!initialized) {
            bossFrames = new Image[15];

            if (bossFrames[7] == null)
                bossFrames[7] = loadImage("/other/logo2");
        }

        // animSprites must already be allocated; slots 1 and 3 have to be filled before
        // resetMenuSprites places them.
        animSprites[1] = new Level("/menu/xiaoshi.sprite", "/menu/xiaoshi.png");

        animSprites[3] = new Level("/spr/boss2.sprite", "/spr/boss2.png");

        resetMenuSprites();
        setScreen(2);
    }

    private void resetMenuSprites() {
        // chapterStage is re-rolled from TextUtil.random(0, 3) whenever the menu cursor moves.
        chapterStage = TextUtil.random(0, 3);

        // Slot 3 starts at x -70, left of the visible area, and plays action 2 once because
        // looping is off.
        animSprites[3].setPosition(-70, 270);
        animSprites[3].setAction(2);
        animSprites[3].looping = false;
        animSprites[1].setPosition(110, 280);
        animSprites[1].setAction(0);
        animSprites[1].mirrored = false;
        animSprites[1].looping = false;
    }

    /**
     * Outside the menu, any key sets exitRequested unless the game is initialized. Inside it, up
     * and down move comboCount2 through 0..6 and wrap around, and action dispatches on
     * damageValue.
     */
    private void handleMenuInput() {
        if (!inMenu) {
            if (anyKeyHeld) {
                clearKeyStates();

                if (!initialized) {
                    exitRequested = true;
                }
            }
        } else {
            if (upPressed) {
                clearKeyStates();
                resetMenuSprites();
                // Wraps around: 0 minus 1 gives -1, which becomes 6.
                comboCount2--;

                if (comboCount2 < 0)
                    comboCount2 = 6;
            }

            if (downPressed2) {
                clearKeyStates();
                resetMenuSprites();
                // Wraps around: 6 plus 1 gives 7, which becomes 0.
                comboCount2++;

                if (comboCount2 > 6)
                    comboCount2 = 0;
            }

            if (actionPressed || actionPressed2) {
                clearKeyStates();
                checkSaveExists();

                // Values outside 0..6 fall through and do nothing.
                switch (damageValue) {
                // New game: switch to screen ACTION_FIRE, add two starting items, and reset the
                // counters that initMenu also clears.
                case 0:
                    setScreen(ACTION_FIRE);
                    addItem(0, 30, 0);
                    addItem(1, 31, 0);
                    cursorOffset = 5;
                    amount = 5;
                    baseX = 2;
                    baseY = 0;
                    TextUtil.reset();
                    phase = 0;
                    counter = 0;
                    offsetY = 0;
                    counter2 = 0;
                    counter3 = 0;
                    break;

                case 1:
                    if (hasSave) {
                    	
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
                        // Saved positions are stored scaled by 16; for example a saved value of
                        // 320 becomes 20.
                        frameCounter = savedState[0];

                        frameCounter /= 16;
                        playerY = savedState[1];

                        playerY /= 16;

                        // Re-creates one entry per non-empty portal row, loading the image whose
                        // name ends in the row's id.
                        for (int i = 0; i < portals.length; i++) {
                            if (portals[i][0] != -1) {
                                addEntry(loadImage("/ui/weapon" + portals[i][0]), portals[i][0], portals[i][0], portals[i][1]);
                            }
                        }

                        // Stages 1, 2 and 3 map to sound levels 2, 3 and 4; stage 0 leaves the
                        // level unchanged.
                        if (stage == 1) {
                            setSoundLevel(2);
                        }

                        if (stage == 2) {
                            setSoundLevel(3);
                        }

                        if (stage == 3) {
                            setSoundLevel(4);
                        }

                        // Screen 7 is the same screen changeLevel switches to.
                        setScreen(7);
                    } else {
                        // With no save present, Continue starts a new game exactly as case 0 does.
                        setScreen(ACTION_FIRE);
                        addItem(0, 30, 0);
                        addItem(1, 31, 0);
                        cursorOffset = 5;
                        amount = 5;
                        baseX = 2;
                        baseY = 0;
                        TextUtil.reset();
                        phase = 0;
                        counter = 0;
                        offsetY = 0;
                        counter2 = 0;
                        counter3 = 0;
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

        sprite.setKind(kind);

        // Types in this list add one to enemyCount2; the count is not reduced here when a slot is
        // reused.
        if (type == 3 || type == 6 || type == 8 || type == 9 || type == 5 || type == 7 || type == 12 || type == 13
                || type == 15) {
            enemyCount2++;
        }

        // The idle override applies only when roll equals 1, the value drawn from
        // TextUtil.random(0, 2) above.
        if ((type == 12 || type == 13 || (type == 6 && levelIndex > 1)) && roll == 1) {
            sprite.idleLimit = 500;
        }

        if (stage == 1 && type == 5) {
            sprite.rangeX = 80;
        }

        if (stage == 2 && type == 5) {
            sprite.rangeX = 32;
            sprite.auxF = 1;
        }

        if (type == 5) {
            // Each stage index adds half the sprite's own starting value; for example a starting
            // moveDelay of 40 at stageIndex 2 gives 100 + 2 * 20 = 140.
            sprite.moveDelay = 100 + stageIndex * (sprite.moveDelay / 2);
            sprite.shotDelay = 40 + stageIndex * (sprite.shotDelay / 2);
            // The right side reads the old maxHp before both fields are assigned; a starting maxHp
            // of 2000 at stageIndex 1 gives 9000 for both maxX and maxHp.
            sprite.maxX = sprite.maxHp = 8000 + stageIndex * (sprite.maxHp / 2);
        } else {
            sprite.shotDelay += stageIndex * 50;
        }

        // Applied after the stage scaling, so this fixed delay of 300 wins for level 11 in phase 1
        // of stage 0.
        if (levelIndex == 11 && phase == 1 && stage == 0) {
            sprite.shotDelay = 300;
        }

        sprite.active = true;
        sprite.facingRight = false;

        // A slot is reused when an inactive actor's kind equals the requested type; otherwise the
        // sprite is appended at spriteCount.
        for (int m = 0; m < spriteCount; m++) {
            if (actors[m].kind == type && !actors[m].active) {
                actors[m] = sprite;
                // The collision tests skip any actor whose scratchValue equals the moving
                // sprite's, and this value is what they compare.
                actors[m].scratchValue = spriteCount;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.scratchValue = spriteCount;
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

        sprite.setKind(kind);
        sprite.active = true;
        sprite.facingRight = false;

        for (int m = 0; m < spriteCount; m++) {
            if (actors[m].kind == type && !actors[m].active) {
                actors[m] = sprite;
                actors[m].scratchValue = spriteCount;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.scratchValue = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * The actor is built without a template, so its width and height come from the arguments.
     */
    private void spawnProjectile(int type, int posX, int posY, int width, int height) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.width = width;
        sprite.height = height;
        sprite.active = true;

        for (int m = 0; m < spriteCount; m++) {
            // flagM is set on every actor scanned before a slot is found: only those up to the
            // reused slot, or all of them when the sprite is appended.
            actors[m].flagM = true;

            if (actors[m].kind == type && !actors[m].active) {
                actors[m] = sprite;
                actors[m].scratchValue = spriteCount;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.scratchValue = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * Like spawnActorWithSprite, but it also keeps the start y in offsetY and stores auxValue in
     * both auxG and auxH and extra in auxJ.
     */
    private void spawnActorWithTarget(int type, int posX, int posY, int stepX, int stepY, int kind, int auxValue,
            int extra) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type, sprites[type]);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.offsetY = posY;
        sprite.setKind(kind);
        sprite.setStepSize(stepX, stepY);
        sprite.active = true;
        sprite.auxG = auxValue;
        sprite.auxJ = extra;
        sprite.auxH = auxValue;

        for (int m = 0; m < spriteCount; m++) {
            // Only type 18 sets flagM on the actors scanned before a free slot is found.
            if (type == 18) {
                actors[m].flagM = true;
            }

            if (actors[m].kind == type && !actors[m].active) {
                actors[m] = sprite;
                actors[m].scratchValue = spriteCount;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.scratchValue = spriteCount;
            actors[spriteCount++] = sprite;
        }
    }

    /**
     * Places an actor at pixel coordinates with a step size; type 18 also marks scanned actors
     * with flagM.
     */
    private void spawnActorWithSprite(int type, int posX, int posY, int stepX, int stepY, int kind) {
        boolean placed = false;
        Sprite2 sprite = new Sprite2(type, sprites[type]);
        sprite.posX = posX;
        sprite.posY = posY;
        sprite.setKind(kind);
        sprite.setStepSize(stepX, stepY);
        sprite.active = true;

        for (int m = 0; m < spriteCount; m++) {
            if (type == 18) {
                actors[m].flagM = true;
            }

            if (actors[m].kind == type && !actors[m].active) {
                actors[m] = sprite;
                actors[m].scratchValue = spriteCount;
                placed = true;
                break;
            }
        }

        if (!placed) {
            sprite.scratchValue = spriteCount;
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

        // Only null effect slots are reused here, unlike the other effect spawns, which look for
        // inactive slots with a given state.
        for (int i = 0; i < actorCount; i++) {
            if (effects[i] == null) {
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
        actors[index].flagW = true;
        actors[index].hitFrame = 0;
        actors[index].hitStep = 0;
        Walker walker = new Walker(sprites[30], frame);
        walker.state = 0;
        walker.x = posX;
        walker.y = posY + 10;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            // Hit and float effects share the state 0 slots, and smoke and spark effects share the
            // state 2 slots.
            if (effects[i].state == 0 && !effects[i].active) {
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
     * Adds a state 0 effect 10 pixels below the given point, reusing an inactive state 0 slot when
     * one exists.
     */
    private void spawnFloatEffect(int posX, int posY, int frame) {
        Walker walker = new Walker(sprites[56], frame);
        walker.state = 0;
        walker.x = posX;
        walker.y = posY + 10;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            if (effects[i].state == 0 && !effects[i].active) {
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
     * Adds a state 2 effect at the given point, reusing an inactive state 2 slot when one exists.
     */
    private void spawnSmokeEffect(int posX, int posY, int frame) {
        Walker walker = new Walker(sprites[36], frame);
        walker.state = 2;
        walker.x = posX;
        walker.y = posY;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            if (effects[i].state == 2 && !effects[i].active) {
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
        walker.state = 2;
        walker.x = posX;
        walker.y = posY;
        walker.active = true;

        boolean placed = false;

        for (int i = 0; i < actorCount; i++) {
            if (effects[i].state == 2 && !effects[i].active) {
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
     * Calls moveCamera(3) once per player.stepX pixels across cols tiles plus 8, then
     * moveCamera(1) the same way for rows. For example, cols 10 with tileWidth 16 and stepX 4
     * gives 168 / 4 = 42 calls. stepX and stepY must be positive or the loops never end.
     */
    private void drawBackground(int cols, int rows) {
        int i;

        for (i = 0; i < cols * tileWidth + 8; i += player.stepX) {
            moveCamera(3);
        }

        for (i = 0; i < rows * tileHeight + 8; i += player.stepY) {
            moveCamera(1);
        }
    }

    private boolean canMoveTo2(Sprite2 sprite) {
        inputPending = false;
        hitTile = -1;

        // Cell index with mapRows as the row stride; a player at (40, 70) with 16-pixel tiles and
        // mapRows 20 gives 4 * 20 + 2 = 82.
        int gridX = (player.posY / tileHeight) * mapRows + (player.posX / tileWidth);
        int idx2 = 0;
        bossHpMax = 0;
        int posX;
        int posY;

        if (hasStrings) {
            idx2 = findStringIndex(gridX);

            // With bossHpMax zeroed just above, this comparison only excludes cell 0.
            if (idx2 != -1 && bossHpMax != gridX) {
                bossHpMax = gridX;
                inputPending = true;
                hitTile = idx2;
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
        if (posX < 0 || posY < 30 || posX + sprite.width >= mapRows * tileWidth
                || posY + sprite.height >= mapCols * tileHeight) {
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

        boolean bool = true;

        // Only active, on-screen actors within 200 tiles on each axis, other than the sprite
        // itself, are tested.
        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].active && isOnScreen(actors[i])) {
                boolean check = true;
                int m = Math.abs(actors[i].posX - sprite.posX) / tileWidth;
                int n = Math.abs(actors[i].posY - sprite.posY) / tileHeight;

                if (actors[i].scratchValue != sprite.scratchValue && m < 200 && n < 200) {
                    // The probe box is tested at nine points against each actor's containsPoint.
                    if (actors[i].containsPoint(probeX, probeY)) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX + sprite.width, probeY)) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX, probeY + sprite.height)) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX + sprite.width, probeY + sprite.height)) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX + (sprite.width >> 1), probeY + (sprite.height >> 1))) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX + (sprite.width >> 1), probeY)) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX + (sprite.width >> 1), probeY + sprite.height)) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX, probeY + (sprite.height >> 1))) {
                        check = false;
                    } else if (actors[i].containsPoint(probeX + sprite.width, probeY + (sprite.height >> 1))) {
                        check = false;
                    }

                    // The first actor that overlaps decides the result: a kind 0 mover is blocked
                    // by the listed kinds, and any other overlap returns true at once without
                    // checking the remaining actors.
                    if (!check) {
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

                        return true;
                    }
                }
            }
        }

        return bool;
    }

    /**
     * Applies contact damage to the player. Every actor is checked with no early exit, and each
     * contact rule is guarded by !player.flagH and cooldown <= 0.
     */
    private void resolveCollisions(Sprite2 sprite) {
        // Same shifted box as canMoveTo2, but without the extra 10-pixel horizontal probe.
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

        boolean bool = true;

        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].active && isOnScreen(actors[i])) {
                boolean check = true;
                int m = Math.abs(actors[i].posX - sprite.posX) / tileWidth;
                int n = Math.abs(actors[i].posY - sprite.posY) / tileHeight;

                if (actors[i].scratchValue != sprite.scratchValue && m < 200 && n < 200) {
                    // Overlap is tested in both directions, each actor's box being centred on its
                    // own position.
                    if (actors[i].overlaps(posX, posY, sprite.width, sprite.height)) {
                        check = false;
                    } else if (sprite.overlaps(actors[i].posX - (actors[i].width / 2),
                            actors[i].posY - (actors[i].height / 2), actors[i].width, actors[i].height)) {
                        check = false;
                    }

                    if (!check) {
                        // For kind 48, the player's current facing chooses the knockback kind;
                        // facing is not turned toward the attacker.
                        if (sprite.kind == 0 && actors[i].kind == 48 && actors[i].animator.sequenceIndex != 6
                                && !player.flagH && cooldown <= 0) {
                            if (player.facingRight) {
                                player.setKind(Sprite2.KIND_31);
                            } else {
                                player.setKind(Sprite2.KIND_32);
                            }

                            if (!alarmed) {
                                alarmed = true;
                            }

                            player.flagH = true;
                            // Damage is the attacker's moveDelay minus the player's shotDelay, at
                            // least 1: 12 - 5 gives 7, while 3 - 5 gives 1.
                            player.frameIndex = actors[i].moveDelay - player.shotDelay > 0
                                    ? actors[i].moveDelay - player.shotDelay
                                    : 1;
                            player.maxX -= player.frameIndex;
                            player.flagH = false;
                        }

                        if (sprite.kind == 0
                                && (actors[i].kind == 50 || actors[i].kind == 51) && actors[i].animator.sequenceIndex == 0
                                && !player.flagH && cooldown <= 0 && actors[i].auxG > 0) {
                            // The player faces right when the attacker is at or right of the
                            // player's x.
                            if (actors[i].posX < player.posX) {
                                player.facingRight = false;
                            }

                            if (actors[i].posX >= player.posX) {
                                player.facingRight = true;
                            }

                            if (player.facingRight) {
                                player.setKind(Sprite2.KIND_12);
                            } else {
                                player.setKind(Sprite2.KIND_13);
                            }

                            player.flagH = true;
                            player.frameIndex = actors[i].moveDelay - player.shotDelay > 0
                                    ? actors[i].moveDelay - player.shotDelay
                                    : 1;
                            player.maxX -= player.frameIndex;
                            player.flagH = false;
                        }

                        if (sprite.kind == 0
                                && actors[i].kind == 60 && !player.flagH && cooldown <= 0) {
                            if (actors[i].posX < player.posX) {
                                player.facingRight = false;
                            }

                            if (actors[i].posX >= player.posX) {
                                player.facingRight = true;
                            }

                            if (player.facingRight) {
                                player.setKind(Sprite2.KIND_31);
                            } else {
                                player.setKind(Sprite2.KIND_32);
                            }

                            if (!alarmed) {
                                alarmed = true;
                            }

                            // flagH stays true after this contact, so the !player.flagH guards
                            // stop any later contact in this pass.
                            player.flagH = true;
                            player.frameIndex = actors[i].moveDelay - player.shotDelay > 0
                                    ? actors[i].moveDelay - player.shotDelay
                                    : 1;
                            player.maxX -= player.frameIndex;
                        }

                        if (sprite.kind == 0 && actors[i].kind == 17 && !player.flagH && cooldown <= 0) {
                            if (actors[i].posX < player.posX) {
                                player.facingRight = false;
                            }

                            if (actors[i].posX >= player.posX) {
                                player.facingRight = true;
                            }

                            if (player.facingRight) {
                                player.setKind(Sprite2.KIND_12);
                            } else {
                                player.setKind(Sprite2.KIND_13);
                            }

                            player.flagH = true;
                            player.frameIndex = actors[i].moveDelay - player.shotDelay > 0
                                    ? actors[i].moveDelay - player.shotDelay
                                    : 1;
                            player.maxX -= player.frameIndex;
                            // Kind 17 is deactivated after a single hit, so it deals damage only
                            // once.
                            actors[i].active = false;
                        }

                    }
                }
            }
        }

    }

}

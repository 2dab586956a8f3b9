/*
 * Runs the in-level overlay layer of the game canvas: it counts progress on stage tasks, draws the
 * hint bands and the framed intro and level-up boxes, and moves play to the next stage. Update
 * methods set flags such as isSaveRequested, hintPending and stageClearPending, and the paint
 * methods read and clear them. charStatTable is the task table that all the progress and hint code
 * shares. Its columns are 0 stage, 1 task name index, 2 state (1 active, 2 done), 3 task type, 4
 * target, 5 count and 7 notice flag (1 pending, 2 shown). The layout numbers assume a 240x320
 * screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
    /**
     * Static flag. It is set while a dialogue or the intro box is up, and cleared when the intro
     * or level-up box finishes.
     */
    private static boolean isInLevel = false;
    private int stage = 0;
    private int stageOrderIndex = 0;
    private int entryCol = 0;
    private int entryRow = 0;
    private boolean stageEventFlag = false;
    private boolean destroying = false;
    /**
     * Set just before setScreen(1): 0 when the exit request is handled, 3 when the initialized
     * flag is handled.
     */
    private int exitReason = 0;
    /**
     * While set, paintTaskHints shows the "obtained" band for itemAndBuffNames[0][battleTimer],
     * then clears it.
     */
    private boolean hintPending = false;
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
    private int battleTimer = 0;
    private int levelIndex = 0;
    private int selectedSkill;
    private String[] menuStrings = null;
    private byte[][] dataTable;
    private int itemIndex = 0;
    public static Font font;
    private static final byte ACTION_BOSS = 18;
    private static final byte ACTION_CONFIRM = 51;
    private int screenState;
    private int subState = -1;
    public static int frameCounter2 = 0;
    private static boolean exitPending = false;
    private static boolean initialized = false;
    private static boolean levelUpNotice = false;
    private Sprite2 player = null;
    private int frame;
    private int stageTimer;
    private int itemCounter = 0;
    private int coinCount = 0;
    private Image introImage;
    private int levelUpTimer;
    private boolean levelUpShowing;
    private int actReady = 1;
    private int introTimer;
    private int stageCounter;
    /**
     * These are the outer size drawFrame produces: 123 + 45 = 168 wide and 90 + 24 = 114 tall.
     * Centring on 240x320 gives the (36, 103) origin passed to drawFrame.
     */
    private int boxWidth = 168;
    private int boxHeight = 114;
    private int keyValue;
    private boolean stageClearPending;
    private int eventTimer;
    private boolean eventActive;
    private boolean eventLock;
    private int bossActive;
    private int stepCount;
    private int stepTimer;
    private boolean stageEntered;
    private int eventOffset;
    private final int screenWidth;
    static boolean paused;
    private int locationId;
    private boolean dialogShown;
    private Image hintImage;
    private int frameIndex;
    private boolean ended;
    private int tickCount;
    private boolean flagged;
    private boolean cutsceneActive;

    /**
     * Consumes the two static request flags. Each one is cleared before acting so it fires only
     * once. If both are set, the second block runs last, so destroying ends false and exitReason
     * 3, and setScreen(1) is called twice.
     */
    private void checkPendingMenu() {
        if (exitPending) {
            exitPending = false;
            destroying = true;
            exitReason = 0;
            setScreen(1);
        }
        if (initialized) {
            initialized = false;
            destroying = false;
            exitReason = 3;
            setScreen(1);
        }
    }

    // 对话文本加载
    private void loadDialogText(int index, int line, int coins) {
        // coinCount is stored even when the guard below rejects the call, so a second call during
        // an open dialogue still updates it.
        coinCount = coins;
        // subState 10 marks an open dialogue. While one is showing, new dialogue requests are
        // ignored and cannot restart the text.
        if (subState != 10) {
            isInLevel = true;
            menuStrings = null;
            itemIndex = index;
            // Prefixes the line with the speaker's name and wraps the result to 208 pixels. The
            // line index must lie within dialogueLines[itemIndex].
            menuStrings = TextUtil.wrapLines(new StringBuffer().append(GameStrings.speakerNames[itemIndex][0]).append(GameStrings.dialogueLines[itemIndex][line]).toString(), 208);
            itemCounter = 0;
            frameCounter2 = 0;
            selectedSkill = 0;
            subState = 10;
        }
    }

    // Counts progress on active tasks of type 1 in the current stage
    private void advanceStepOne() {
        for (int i = 0; i < charStatTable.length; i++) {
            // A row counts only if it belongs to the current stage, is active (column 2 == 1), has
            // type 1 and is still below its target. Finished rows are never pushed past the
            // target.
            if (charStatTable[i][0] == stage && charStatTable[i][2] == 1 && charStatTable[i][3] == 1 && charStatTable[i][5] < charStatTable[i][4]) {
                charStatTable[i][5]++;
                // Reaching the target marks the row done, flags its completion notice and raises
                // isSaveRequested. For example, with target 3 and count 2, this call makes the
                // count 3 and completes the task.
                if (charStatTable[i][5] == charStatTable[i][4]) {
                    charStatTable[i][7] = 1;
                    charStatTable[i][2] = 2;
                    isSaveRequested = true;
                }
            }
        }
    }

    // Counts progress on active tasks of type 2 in the current stage
    private void advanceStepTwo() {
        for (int i = 0; i < charStatTable.length; i++) {
            // Same rule as advanceStepOne, but for task type 2 rows.
            if (charStatTable[i][0] == stage && charStatTable[i][2] == 1 && charStatTable[i][3] == 2 && charStatTable[i][5] < charStatTable[i][4]) {
                charStatTable[i][5]++;
                if (charStatTable[i][5] == charStatTable[i][4]) {
                    charStatTable[i][7] = 1;
                    charStatTable[i][2] = 2;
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
    private void updateTaskProgress(Sprite2 sprite) {
        for (int i = 0; i < charStatTable.length; i++) {
            if (charStatTable[i][0] == stage && charStatTable[i][2] == 1) {
                if (charStatTable[i][3] == 0 && (sprite.kind == 6 || sprite.kind == 15) && charStatTable[i][5] < charStatTable[i][4]) {
                    charStatTable[i][5]++;
                    if (charStatTable[i][5] == charStatTable[i][4]) {
                        // Completion works as in the stepped counters: state becomes 2 and the
                        // notice flag becomes 1 for paintTaskHints to show.
                        charStatTable[i][7] = 1;
                        charStatTable[i][2] = 2;
                        isSaveRequested = true;
                    }
                }
                if (charStatTable[i][3] == 3 && sprite.kind == 8 && charStatTable[i][5] < charStatTable[i][4]) {
                    charStatTable[i][5]++;
                    if (charStatTable[i][5] == charStatTable[i][4]) {
                        charStatTable[i][7] = 1;
                        charStatTable[i][2] = 2;
                        isSaveRequested = true;
                    }
                }
                if (charStatTable[i][3] == 4 && sprite.kind == 9 && charStatTable[i][5] < charStatTable[i][4]) {
                    charStatTable[i][5]++;
                    if (charStatTable[i][5] == charStatTable[i][4]) {
                        charStatTable[i][7] = 1;
                        charStatTable[i][2] = 2;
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
            g.drawString(new StringBuffer().append("获得").append(GameStrings.itemAndBuffNames[0][battleTimer]).toString(), (240 - font.stringWidth(new StringBuffer().append("获得").append(GameStrings.itemAndBuffNames[0][battleTimer]).toString())) / 2, ((70 + ((25 - font.getHeight()) / 2)) + 2), 0);
            // The band clears on the first paint where frameCounter2 is a multiple of 20, so how
            // long it stays up depends on the counter's value when it was raised.
            if (frameCounter2 % 20 == 0) {
                hintPending = false;
            }
        }
        if (isSaveRequested) {
            g.setColor(0);
            g.fillRect(0, 70, 240, 25);
            g.setColor(255, 255, 255);
            for (int i = 0; i < charStatTable.length; i++) {
                // Every row of this stage with a pending notice is drawn at the same band
                // position.
                if (charStatTable[i][0] == stage && charStatTable[i][7] == 1) {
                    g.drawString(new StringBuffer().append("完成任务").append(GameStrings.storyChoices[stage][charStatTable[i][1]]).toString(), (240 - font.stringWidth(new StringBuffer().append("完成任务").append(GameStrings.storyChoices[stage][charStatTable[i][1]]).toString())) / 2, ((70 + ((25 - font.getHeight()) / 2)) + 2), 0);
                }
            }
            // When frameCounter2 hits a multiple of 15, every pending notice in all stages moves
            // to 2, so no completion band is shown twice.
            if (frameCounter2 % 15 == 0) {
                isSaveRequested = false;
                for (int i2 = 0; i2 < charStatTable.length; i2++) {
                    if (charStatTable[i2][7] == 1) {
                        charStatTable[i2][7] = 2;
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

    private void paintIntro(Graphics g) {
        // The name box shows only while actReady is 0, the intro has not ended and 60 frames have
        // passed. Otherwise only the hint image is drawn.
        if (actReady == 0 && !ended && frame >= 60) {
            isInLevel = true;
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
                isInLevel = false;
                actReady = 1;
                frameCounter2 = 0;
                introTimer = 0;
                introImage = null;
                bossActive = 0;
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
        if (levelUpShowing) {
            if (introImage == null) {
                introImage = loadImage("/other/jieshao");
            }
            drawFrame(g, introImage, 36, 103);
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append("恭喜您升到").append(player.level).append("级").toString(), (((240 - boxWidth) / 2) + 6) + ((155 - font.stringWidth(new StringBuffer().append("恭喜您升到").append(player.level).append("级").toString())) / 2), (((320 - boxHeight) / 2) + 21) + ((82 - font.getHeight()) / 2), 0);
            if (!paused) {
                // The box stays for 20 unpaused paint increments. After that it hides and clears
                // levelUpNotice and isInLevel.
                if (levelUpTimer < 20) {
                    levelUpTimer++;
                } else {
                    levelUpShowing = false;
                    isInLevel = false;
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
            menuStrings = null;
            dialogShown = false;
            bossActive = 0;
            stageEventFlag = false;
            levelIndex = 0;
            stageEntered = true;
            stepCount = 0;
            stepTimer = 0;
            stageOrderIndex++;
            // Reads the next stage from stageOrder[0]. The incremented index must stay within that
            // row.
            stage = GameStrings.stageOrder[0][stageOrderIndex];
            // Stages 0 to 3 load data set stage + 1. Any other stage value loads nothing here.
            if (stage == 0) {
                loadStage(1);
            }
            if (stage == 1) {
                loadStage(2);
            }
            if (stage == 2) {
                loadStage(3);
            }
            if (stage == 3) {
                loadStage(4);
            }
            // The player re-enters the new stage at column 2, row 15. After the screen change, the
            // frame and stage timers restart, so the 60-frame waits before the hints begin again.
            entryCol = 2;
            entryRow = 15;
            setScreen(7);
            stageCounter = 0;
            bossActive = 0;
            levelIndex = 0;
            frame = 0;
            stageTimer = 0;
        }
    }

    private void updateStageFourEvent() {
        // Runs only in stage 4 with bossActive at 17 and the event active. It counts 40 calls,
        // then applies the event's offset and unlocks.
        if (stage == 4 && bossActive == 17 && eventActive) {
            if (eventTimer < 40) {
                eventTimer++;
            } else {
                eventOffset = 245;
                eventLock = false;
                eventTimer = 0;
                eventActive = false;
                // Moving bossActive past 17 and clearing eventActive both stop this event from
                // running again.
                bossActive++;
            }
        }
    }
}

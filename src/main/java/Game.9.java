/*
 * Draws a 240x320 tabbed menu screen and manages the inventory and equipment data that the screen
 * shows. paintTabPanel draws the shared frame and tab headers, then hands off to one tab's drawing
 * path: the stats page, the equipment page (drawEquipped and drawEntryList), the item grid
 * (drawItems) or the quest text (drawTooltip). slotTable holds the item grid. The enemies list,
 * portals, levelStars and cooldowns together hold the equipment list and the equipped items.
 * addEntry, removeEntry, equipItem, addItem and clearItemSlot change that state, and the drawing
 * methods read it back on the next paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable {
    private int stage = 0;
    /**
     * Each row is one grid item: [0] occupied flag, [1] index into effectImages, [2] column, [3]
     * row, [4] a bag-position key that addItem keeps unique, [5] a stage id; rows are drawn only
     * while [5] is 0.
     */
    private int[][] slotTable = new int[27][6]; // 物品栏
    private Image[] effectImages = null;
    private Image[] uiImages = null; // UI图片
    public static Font font; // 字体
    private static boolean initialized = false;
    private Sprite2 player = null; // 主角
    private boolean attackMode;
    private int clickCount;
    private boolean actionBlocked;
    /**
     * Each row is [0] equipped flag and [1] item id, and the id indexes itemTable for drawing;
     * equipItem picks the row from the item's type.
     */
    private int[][] cooldowns = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    static int bonusAttack = 0;
    static int bonusDefense = 0;
    static int totalDeaths = 0;
    /**
     * Added to the y of every element on the equipment tab, so the whole page can be shifted
     * vertically in one place.
     */
    private int eventCase;
    private int introOffsetY;
    /**
     * Index in enemies of the first entry shown on the equipment tab, or -1 for none;
     * drawEntryList repairs it before use.
     */
    private int cursorTimer;
    /**
     * Kept contiguous from index 0 with nulls only at the end, because removeEntry and equipItem
     * stop scanning at the first null.
     */
    private SlicedImage[] enemies;
    private int[][] portals;
    private int[][] levelStars;
    private int baseX;
    private int baseY;
    private int keyCount;
    /**
     * Wrapped quest text cached by drawTooltip; it is built only while this is null.
     */
    private String[] hints;
    private final int screenWidth;
    private int hasNewItem;
    private int cursorOffset;
    private int amount;
    private int mode;
    private boolean comboArmed;
    private boolean active;

    /**
     * Repaints the whole screen, frees the images of the other tabs, lazy-loads the ones the
     * chosen tab needs, and so keeps only one tab's art in memory. pieceType and numCount are the
     * cursor's column and row in the item grid, and side selects which half of the grid is
     * scrolled into view.
     */
    private void paintTabPanel(Graphics g, int tab, int pieceType, int numCount, int side) {
        g.setColor(100, 65, 189);
        g.fillRect(0, 0, 240, 320);
        g.drawRegion(this.uiImages[4], 0, 0, 24, 25, 2, 0, 295, 0);
        g.drawRegion(this.uiImages[4], 0, 0, 24, 25, 0, 216, 295, 0);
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
                int i = 0;
                // Draws three frame rows on both sides, 50 px apart, then the row of five slots at
                // y 243, and then leaves the switch through the label; the loop never runs a
                // fourth time.
                while (true) {
                    if (i < 3) {
                        drawPieceFrame(g, 16, 76 + (i * 50) + this.introOffsetY, 0);
                        drawPieceFrame(g, 186, 76 + (i * 50) + this.introOffsetY, 0);
                        i++;
                    } else {
                        for (int i2 = 0; i2 < 5; i2++) {
                            drawPieceFrame(g, 20 + (i2 * 40), 243 + this.introOffsetY, 0);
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
                    g.fillRect(37 + (pieceType * 39), 76 + (numCount * 39), 38, 38);
                    g.fillRect(38 + (pieceType * 39), 77 + (numCount * 39), 36, 36);
                }
                // Clips to the grid area so that items shifted up by side * 156 do not spill over
                // the frame.
                g.setClip(30, 69, 173, 163);
                drawItems(g, side);
                g.setClip(0, 0, 240, 320);
                if (this.attackMode) {
                    for (int i3 = 0; i3 < this.slotTable.length; i3++) {
                        // Uses the same position formula as drawItems to find the item whose image
                        // overlaps the cursor cell, and prints that item's two name lines.
                        if (this.slotTable[i3][0] == 1 && this.slotTable[i3][5] == 0 && overlaps(37 + (pieceType * 39), 76 + (numCount * 39), 38, 38, 37 + ((38 - this.effectImages[this.slotTable[i3][1]].getWidth()) / 2) + (this.slotTable[i3][2] * 39), 76 + ((38 - this.effectImages[this.slotTable[i3][1]].getHeight()) / 2) + (this.slotTable[i3][3] * 39) + (side * -156), this.effectImages[this.slotTable[i3][1]].getWidth(), this.effectImages[this.slotTable[i3][1]].getHeight())) {
                            g.setColor(255, 255, 255);
                            g.drawString(GameStrings.itemAndBuffNames[0][this.slotTable[i3][1]], (240 - font.stringWidth(GameStrings.itemAndBuffNames[0][this.slotTable[i3][1]])) / 2, 247, 0);
                            g.drawString(GameStrings.itemAndBuffNames[1][this.slotTable[i3][1]], (240 - font.stringWidth(GameStrings.itemAndBuffNames[1][this.slotTable[i3][1]])) / 2, 267, 0);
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
                drawTooltip(g, 50, 50);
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
        boolean streak = false;
        if (Math.abs(r1x - r2x) < (r1w + r2w) / 2 && Math.abs(r1y - r2y) < (r1h + r2h) / 2) {
            streak = true;
        }
        return streak;
    }

    /**
     * Centers each visible item image in its 38x38 cell at 37 + col*39 and 76 + row*39. For
     * example, an image 24 wide in column 2 gets x = 37 + 7 + 78 = 122. When side is 1 the grid
     * moves up 156 px, which is exactly four rows.
     */
    private void drawItems(Graphics g, int side) {
        int w1 = 8;
        int h1 = 15;
        for (int i = 0; i < this.slotTable.length; i++) {
            if (this.slotTable[i][0] == 1 && this.slotTable[i][5] == 0) {
                g.drawImage(this.effectImages[this.slotTable[i][1]], 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39), 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156), 0);
                // Items with bag keys 30, 31 and 57 get a count label from cursorOffset, amount or
                // charStatTable[2][5]. A count below 10 is moved right by w1 so that a single
                // digit sits where the last of two digits would; key 58 always shows "*1", 1 px
                // higher.
                if (this.slotTable[i][4] == 30) {
                    TextUtil.drawCountText(g, this.uiImages[14], "*" + this.cursorOffset, this.cursorOffset >= 10 ? 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) : 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + w1, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + h1);
                }
                if (this.slotTable[i][4] == 31) {
                    TextUtil.drawCountText(g, this.uiImages[14], "*" + this.amount, this.amount >= 10 ? 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) : 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + w1, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + h1);
                }
                if (this.slotTable[i][4] == 57) {
                    TextUtil.drawCountText(g, this.uiImages[14], "*" + this.charStatTable[2][5], this.charStatTable[2][5] >= 10 ? 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) : 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + w1, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + h1);
                }
                if (this.slotTable[i][4] == 58) {
                    TextUtil.drawCountText(g, this.uiImages[14], "*1", 37 + ((38 - this.effectImages[this.slotTable[i][1]].getWidth()) / 2) + (this.slotTable[i][2] * 39) + w1, 76 + ((38 - this.effectImages[this.slotTable[i][1]].getHeight()) / 2) + (this.slotTable[i][3] * 39) + (side * -156) + h1 + (-1));
                }
            }
        }
        drawSlotButton(g, 55, 178, 0, this.actionBlocked);
    }

    /**
     * Draws nothing unless focus is true. The two buttons sit 29 and 76 px right of centerX, and
     * clickCount chooses which one is drawn in its highlighted source row 0 instead of row 14.
     * Type 1 differs from type 0 only in taking its left button from x 59 of the image.
     */
    private void drawSlotButton(Graphics g, int centerX, int y, int type, boolean focus) {
        if (focus) {
            drawPortrait(g, centerX, y);
            if (type == 0) {
                g.drawRegion(this.uiImages[15], 0, 14, 29, 14, 0, centerX + 29, y + 19, 0);
                g.drawRegion(this.uiImages[15], 29, 14, 30, 14, 0, centerX + 76, y + 19, 0);
                if (this.clickCount == 0) {
                    g.drawRegion(this.uiImages[15], 0, 0, 29, 14, 0, centerX + 29, y + 19, 0);
                } else {
                    g.drawRegion(this.uiImages[15], 29, 0, 30, 14, 0, centerX + 76, y + 19, 0);
                }
            }
            if (type == 1) {
                g.drawRegion(this.uiImages[15], 59, 14, 30, 14, 0, centerX + 29, y + 19, 0);
                g.drawRegion(this.uiImages[15], 29, 14, 30, 14, 0, centerX + 76, y + 19, 0);
                if (this.clickCount == 0) {
                    g.drawRegion(this.uiImages[15], 59, 0, 29, 14, 0, centerX + 29, y + 19, 0);
                } else {
                    g.drawRegion(this.uiImages[15], 29, 0, 30, 14, 0, centerX + 76, y + 19, 0);
                }
            }
        }
    }

    /**
     * Draws six player values as bitmap text at fixed positions; some have bonusAttack,
     * totalDeaths or bonusDefense added, and the last one shows a range from moveDelay - 5 to
     * moveDelay.
     */
    private void drawStats(Graphics g) {
        TextUtil.drawStatText(g, this.uiImages[1], player.modeIndex + "", 155, 76);
        TextUtil.drawStatText(g, this.uiImages[1], player.phase + "/" + player.frameLength, 155, 106);
        TextUtil.drawStatText(g, this.uiImages[1], player.maxX + "/" + (player.maxHp + bonusAttack), 87, 139);
        TextUtil.drawStatText(g, this.uiImages[1], (player.shotRange + totalDeaths) + "", 87, 169);
        TextUtil.drawStatText(g, this.uiImages[1], player.bonusValue + "/" + (100 + bonusDefense), 87, 199);
        TextUtil.drawStatText(g, this.uiImages[1], (player.moveDelay - 5) + "-" + player.moveDelay, 72, 231);
    }

    /**
     * For each filled cooldowns row, centers effectImages[id + 2] in a 34x36 box whose corner is
     * itemTable[id][5] and [6]. Item ids are therefore offset by 2 in effectImages, as in
     * drawEntryList's hint index.
     */
    private void drawEquipped(Graphics g) {
        for (int i = 0; i < this.cooldowns.length; i++) {
            if (this.cooldowns[i][0] == 1) {
                g.drawImage(this.effectImages[this.cooldowns[i][1] + 2], (34 - this.effectImages[this.cooldowns[i][1] + 2].getWidth()) / 2 + this.itemTable[this.cooldowns[i][1]][5], (36 - this.effectImages[this.cooldowns[i][1] + 2].getHeight()) / 2 + this.itemTable[this.cooldowns[i][1]][6] + this.introOffsetY, 0);
            }
        }
        if (this.hasNewItem == 1) {
            g.drawImage(this.effectImages[28], 194, 146, 0);
        }
        drawEntryList(g);
        drawSlotButton(g, 55, 178, 1, this.actionBlocked);
    }

    /**
     * Centers each line on the 240 px screen with (240 - width) / 2, using the same two text rows
     * at y 247 and 267 as the item grid tab.
     */
    private void drawCenteredHint(Graphics g, int k) {
        g.setColor(255, 255, 255);
        g.drawString(GameStrings.itemAndBuffNames[0][k], (240 - font.stringWidth(GameStrings.itemAndBuffNames[0][k])) / 2, 247, 0);
        g.drawString(GameStrings.itemAndBuffNames[1][k], (240 - font.stringWidth(GameStrings.itemAndBuffNames[1][k])) / 2, 267, 0);
    }

    /**
     * Shows up to five entries from cursorTimer onward, 40 px apart, each centered in a 40 px
     * column from x 20. The first two checks fix the cursor: a cursor on an empty entry becomes
     * -1, and -1 becomes 0 if the list has any entry. A removal can therefore never leave the list
     * drawn from a null.
     */
    private void drawEntryList(Graphics g) {
        if (this.cursorTimer != -1 && this.enemies[this.cursorTimer] == null) {
            this.cursorTimer = -1;
        }
        if (this.cursorTimer == -1 && this.enemies[0] != null) {
            this.cursorTimer = 0;
        }
        if (this.attackMode && this.cursorTimer != -1 && this.enemies[this.cursorTimer] != null) {
            drawCenteredHint(g, this.enemies[this.cursorTimer].slotIndex + 2);
        }
        if (this.cursorTimer != -1) {
            this.enemies[this.cursorTimer].posX = 20 + ((40 - this.enemies[this.cursorTimer].rects[0][2]) / 2) + 0;
            this.enemies[this.cursorTimer].paint(g);
            if (this.cursorTimer < this.enemies.length - 1 && this.enemies[this.cursorTimer + 1] != null) {
                this.enemies[this.cursorTimer + 1].posX = 20 + ((40 - this.enemies[this.cursorTimer + 1].rects[0][2]) / 2) + 40;
                this.enemies[this.cursorTimer + 1].paint(g);
            }
            if (this.cursorTimer < this.enemies.length - 2 && this.enemies[this.cursorTimer + 2] != null) {
                this.enemies[this.cursorTimer + 2].posX = 20 + ((40 - this.enemies[this.cursorTimer + 2].rects[0][2]) / 2) + 80;
                this.enemies[this.cursorTimer + 2].paint(g);
            }
            if (this.cursorTimer < this.enemies.length - 3 && this.enemies[this.cursorTimer + 3] != null) {
                this.enemies[this.cursorTimer + 3].posX = 20 + ((40 - this.enemies[this.cursorTimer + 3].rects[0][2]) / 2) + 120;
                this.enemies[this.cursorTimer + 3].paint(g);
            }
            if (this.cursorTimer < this.enemies.length - 4 && this.enemies[this.cursorTimer + 4] != null) {
                this.enemies[this.cursorTimer + 4].posX = 20 + ((40 - this.enemies[this.cursorTimer + 4].rects[0][2]) / 2) + 160;
                this.enemies[this.cursorTimer + 4].paint(g);
            }
        }
    }

    /**
     * Puts the entry in the first null position of enemies. If the list is full the loop ends
     * without changing anything, including portals. The y position puts the image in a 36 px band
     * whose top is at 206; a 20 px tall image lands at 214.
     */
    private void addEntry(Image image, int slot, int type, int subType) {
        int i = 0;
        while (true) {
            if (i < this.enemies.length) {
                if (this.enemies[i] != null) {
                    i++;
                } else {
                    this.portals[slot][0] = type;
                    this.portals[slot][1] = subType;
                    try {
                        this.enemies[i] = new SlicedImage(image, 1);
                        this.enemies[i].slotIndex = slot;
                        this.enemies[i].rects[0][0] = 0;
                        this.enemies[i].rects[0][1] = 0;
                        this.enemies[i].rects[0][2] = image.getWidth();
                        this.enemies[i].rects[0][3] = image.getHeight();
                        this.enemies[i].kind = subType;
                        this.enemies[i].posY = 246 + ((36 - this.enemies[i].rects[0][3]) / 2) + 0 + (-40);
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
     * so the list stays contiguous. Setting cursorTimer to -1 makes drawEntryList pick the first
     * entry again on the next paint.
     */
    private void removeEntry(int slot, int type) {
        int index = 0;
        for (int i = 0; i < this.enemies.length && this.enemies[i] != null; i++) {
            if (this.enemies[i].slotIndex == slot) {
                index = i;
                break;
            }
        }
        for (int j = index + 1; j < this.enemies.length; j++) {
            if (this.enemies[j] == null) {
                this.enemies[j - 1] = null;
                break;
            }
            this.enemies[j - 1] = this.enemies[j];
        }
        this.portals[slot][0] = -1;
        this.levelStars[slot][2] = 4;
        this.cursorTimer = -1;
    }

    /**
     * Takes the entry for slot out of the list in the same way as removeEntry, marks it with
     * status 2, and then records itemTable[slot][8] in the cooldowns row chosen by the item type
     * in itemTable[slot][7].
     */
    private void equipItem(int slot, int type) {
        int index = 0;
        for (int i = 0; i < this.enemies.length && this.enemies[i] != null; i++) {
            if (this.enemies[i].slotIndex == slot) {
                index = i;
                break;
            }
        }
        for (int j = index + 1; j < this.enemies.length; j++) {
            if (this.enemies[j] == null) {
                this.enemies[j - 1] = null;
                break;
            }
            this.enemies[j - 1] = this.enemies[j];
        }
        this.portals[slot][0] = -1;
        this.levelStars[slot][2] = 2;
        this.cursorTimer = -1;
        // Use the free slot for the item's type, or put the item already there back into the list
        if (this.cooldowns[0][0] == 0 && this.itemTable[slot][7] == 1) {
            this.cooldowns[0][0] = 1;
            this.cooldowns[0][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[1][0] == 0 && this.itemTable[slot][7] == 0) {
            this.cooldowns[1][0] = 1;
            this.cooldowns[1][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[2][0] == 0 && this.itemTable[slot][7] == 3) {
            this.cooldowns[2][0] = 1;
            this.cooldowns[2][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[3][1] == 0 && this.itemTable[slot][7] == 2) {
            this.cooldowns[3][0] = 1;
            this.cooldowns[3][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[4][0] == 0 && this.itemTable[slot][7] == 4) {
            this.cooldowns[4][0] = 1;
            this.cooldowns[4][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[1][0] == 1 && this.itemTable[slot][7] == 0) {
            this.cooldowns[1][0] = 0;
            // The previously equipped item of this type goes back into the list with its image
            // loaded by id before the new id replaces it, so the swap keeps both items.
            addEntry(loadImage("/ui/weapon" + this.cooldowns[1][1]), this.cooldowns[1][1], this.cooldowns[1][1], this.itemTable[this.cooldowns[1][1]][7]);
            this.cooldowns[1][0] = 1;
            this.cooldowns[1][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[0][0] == 1 && this.itemTable[slot][7] == 1) {
            this.cooldowns[0][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.cooldowns[0][1]), this.cooldowns[0][1], this.cooldowns[0][1], this.itemTable[this.cooldowns[0][1]][7]);
            this.cooldowns[0][0] = 1;
            this.cooldowns[0][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[3][0] == 1 && this.itemTable[slot][7] == 2) {
            this.cooldowns[3][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.cooldowns[3][1]), this.cooldowns[3][1], this.cooldowns[3][1], this.itemTable[this.cooldowns[3][1]][7]);
            this.cooldowns[3][0] = 1;
            this.cooldowns[3][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[2][0] == 1 && this.itemTable[slot][7] == 3) {
            this.cooldowns[2][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.cooldowns[2][1]), this.cooldowns[2][1], this.cooldowns[2][1], this.itemTable[this.cooldowns[2][1]][7]);
            this.cooldowns[2][0] = 1;
            this.cooldowns[2][1] = this.itemTable[slot][8];
        } else if (this.cooldowns[4][0] == 1 && this.itemTable[slot][7] == 4) {
            this.cooldowns[4][0] = 0;
            addEntry(loadImage("/ui/weapon" + this.cooldowns[4][1]), this.cooldowns[4][1], this.cooldowns[4][1], this.itemTable[this.cooldowns[4][1]][7]);
            this.cooldowns[4][0] = 1;
            this.cooldowns[4][1] = this.itemTable[slot][8];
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
     * Builds the quest text once from charStatTable rows for the current stage that have a
     * positive state. States 1 and 2 show progress as [5]/[4], and state 3 shows a finished
     * marker; each entry is followed by its goal line. The text is wrapped to 208 px and cached in
     * hints. If no row matches, hints stays null and the scan is repeated on every paint.
     */
    private void drawTooltip(Graphics g, int centerX, int y) {
        if (this.hints == null) {
            String text = "";
            for (int i = 0; i < this.charStatTable.length; i++) {
                if (this.charStatTable[i][0] == this.stage && this.charStatTable[i][2] > 0) {
                    if (this.charStatTable[i][2] < 3) {
                        text = text + GameStrings.storyTitles[this.charStatTable[i][3]] + "（" + this.charStatTable[i][5] + "/" + this.charStatTable[i][4] + "）\n" + GameStrings.questGoals[this.charStatTable[i][3]] + "\n";
                    }
                    if (this.charStatTable[i][2] == 3) {
                        text = text + GameStrings.storyTitles[this.charStatTable[i][3]] + "（完成）\n" + GameStrings.questGoals[this.charStatTable[i][3]] + "\n";
                    }
                    this.hints = TextUtil.wrapText(text, 208);
                }
            }
        }
        g.setColor(255, 255, 255);
        if (this.hints != null) {
            // drawTextLines returns the updated scroll value, which is stored back in keyCount so
            // the next paint continues from it.
            this.keyCount = drawTextLines(g, this.hints, centerX, y, this.keyCount, 10, font);
        }
    }
}

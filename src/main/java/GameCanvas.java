/*
 * Draws the game's overlay screens on a 240x320 MIDP canvas: a dialog scene with a portrait and a
 * two-line text panel, a chapter title that fades in, a scrolling results summary, and a paged
 * quest menu. Each drawing method also moves its own state along, so painting a frame renders it
 * and advances timers such as fadeY, frameTick, bossTimer and menuTimer. Images are loaded lazily
 * when first needed and set back to null when a screen finishes, so only the current screen's
 * images stay referenced. The static paused flag stops these timers while the frame is still
 * drawn. The timed quest pages finish by calling setScene(11).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    
    /**
     * Set to false at the end of every drawDialogScene call that gets past its null check; nothing
     * else in this class changes it.
     */
    private static boolean dialogBusy = false;

    /**
     * Not read or written by any method in this class.
     */
    private int mode;
    /**
     * Index of the first of the two dialog lines shown in the text panel.
     */
    private int selectedSkill;
    /**
     * Row index into GameStrings.rankTitles, storyChoices, storyChoicesNumbered and
     * questObjectives, and the value matched against column 0 of charStatTable.
     */
    private int stage = 0;
    /**
     * Index into GameStrings.chapterHeaders and storyArcNames for the chapter title overlay.
     */
    private int stageIndex = 0;
    private boolean active;
    /**
     * drawDialogScene draws nothing while this is null.
     */
    private String[] dialogLines = null;
    private Image[] uiImages = null;
    private Image[] loadingImages = null;
    /**
     * Ten portrait slots keyed by the values drawDialogScene tests, with slot 5 holding the panel
     * frame.
     */
    private Image[] frameImages = null;
    public static Font font;
    private final int screenWidth;
    private int phase;
    /**
     * Frame counter for the star blink on the results screen, set back to 0 when either overlay in
     * drawResultScreen ends.
     */
    public static int frameCounter2 = 0;
    private static boolean initialized = false;
    private Player player = null;
    /**
     * Chooses which portrait drawDialogScene shows (0 to 9, excluding 6).
     */
    private int coinCount = 0;
    private Image introImage;
    private Image iconImage;
    static boolean paused;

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

    public void ensureImage(Image image, String path) {
        if (image == null) loadImage("/other/" + path);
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
     * Creates the slot array on first use, then picks one portrait from coinCount (and phase when
     * coinCount is 1, 3 or 4). Portraits are drawn right-aligned against x 240, with a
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
        if (coinCount == 0) {
            if (frameImages[0] == null) frameImages[0] = loadImage("/other/zhu0");
            releaseSceneImagesExcept(0);
            // Only the coinCount 0 portrait is left-aligned at x 0; the others use 240 minus their
            // width, e.g. a 100-pixel-wide image lands at x 140.
            g.drawImage(frameImages[0], 0, panelY - 121 + 35, 0);
        }
        if ((phase == 5 || phase == 6) && coinCount == 1) {
            if (frameImages[6] == null) frameImages[6] = loadImage("/other/zhu6");
            releaseSceneImagesExcept(6);
            g.drawImage(frameImages[6], 240 - frameImages[6].getWidth(), panelY - 98 + 35, 0);
        }
        // For coinCount 3 or 4 during phase 5 or 6, none of these three branches match, so no
        // portrait is drawn.
        if (phase == 0 && (coinCount == 1 || coinCount == 3 || coinCount == 4)) {
            if (frameImages[6] == null) frameImages[6] = loadImage("/other/zhu6");
            releaseSceneImagesExcept(6);
            g.drawImage(frameImages[6], 240 - frameImages[6].getWidth(), panelY - 98 + 35, 0);
        }
        if (phase != 0 && (coinCount == 1 || coinCount == 3 || coinCount == 4) && phase != 5 && phase != 6) {
            if (frameImages[4] == null) frameImages[4] = loadImage("/other/zhu4");
            releaseSceneImagesExcept(4);
            g.drawImage(frameImages[4], 240 - frameImages[4].getWidth(), panelY - 98 + 35, 0);
        }
        if (coinCount == 2) {
            if (frameImages[3] == null) frameImages[3] = loadImage("/other/zhu3");
            releaseSceneImagesExcept(3);
            g.drawImage(frameImages[3], 240 - frameImages[3].getWidth(), panelY - 103 + 35, 0);
        }
        if (coinCount == 5) {
            if (frameImages[1] == null) frameImages[1] = loadImage("/other/zhu1");
            releaseSceneImagesExcept(1);
            g.drawImage(frameImages[1], 240 - frameImages[1].getWidth(), panelY - 107 + 35, 0);
        }
        if (coinCount == 7) {
            if (frameImages[7] == null) frameImages[7] = loadImage("/other/bos1");
            releaseSceneImagesExcept(7);
            g.drawImage(frameImages[7], 240 - frameImages[7].getWidth(), panelY - 88 + 35, 0);
        }
        if (coinCount == 8) {
            if (frameImages[8] == null) frameImages[8] = loadImage("/other/zhu7");
            releaseSceneImagesExcept(8);
            g.drawImage(frameImages[8], 240 - frameImages[8].getWidth(), panelY - 88 + 35, 0);
        }
        if (coinCount == 9) {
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
        if (selectedSkill < dialogLines.length - 1) {
            g.drawString(dialogLines[selectedSkill], panelX + textPadding - 2, panelY + 4 + 22 + lineSpacing, 0);
            g.drawString(dialogLines[selectedSkill + 1], panelX + textPadding - 2, panelY + 4 + 22 + 22 + lineSpacing, 0);
        } else {
            g.drawString(dialogLines[selectedSkill], panelX + textPadding - 2, panelY + 4 + 22 + lineSpacing, 0);
        }
        dialogBusy = false;
    }

    /**
     * Turns on the chapter title overlay in drawResultScreen, which clears it once the fade is
     * done.
     */
    private boolean cleared;
    /**
     * Top edge of the black cover that slides down to reveal the chapter title.
     */
    private int fadeY;

    /**
     * Shown as the first figure on the results screen and set to 0 when that screen closes.
     */
    private int bossHp;
    /**
     * Number of frames the results screen holds still before it starts scrolling, up to 60.
     */
    private int bossTimer;
    /**
     * Upward scroll offset of the results text, in pixels.
     */
    private int frameTick;
    private int hitCount;
    private boolean bossActive2;
    /**
     * Picks the closing message on the results screen and whether resetGame runs when it closes.
     */
    private boolean isBackgroundLoaded;

    /**
     * Draws two independent overlays. The chapter title sits on black under a cover that moves
     * down 4 pixels per unpaused frame. The results summary holds for 60 frames, scrolls up 5
     * pixels per frame until its closing message reaches the centre, waits 10 more frames, then
     * tears down.
     */
    private void drawResultScreen(Graphics g1) {
        if (cleared) {
            g1.setColor((0), (0), (0));
            g1.fillRect((0), (0), (240), (320));
            g1.setColor((255), (255), (255));
            g1.drawString(GameStrings.chapterHeaders[stageIndex], ((240 - font.stringWidth(GameStrings.chapterHeaders[stageIndex])) / 2), (50), 0);
            g1.drawString(GameStrings.storyArcNames[stageIndex], ((240 - font.stringWidth(GameStrings.storyArcNames[stageIndex])) / 2), (100), 0);
            if (!paused) {
                // Starting from 0, the cover takes 43 steps to reach 172. On the next frame it is
                // at least 170, so it resets and clears the overlay.
                if (fadeY < 170) {
                    fadeY += 4;
                } else {
                    fadeY = 0;
                    frameCounter2 = 0;
                    cleared = false;
                }
            }
            g1.setColor((0), (0), (0));
            g1.fillRect(0, fadeY, 240, 320);
        }
        if (bossActive2) {
            if (loadingImages == null) {
                loadingImages = new Image[3];
                loadingImages[0] = loadImage("/menu/xiaojiao");
            }
            if (coinImage == null) {
                coinImage = loadImage("/other/star");
            }
            String label = "英雄指数：";
            // Centres the label plus 57 pixels, which covers the three 17-pixel stars placed at
            // offsets 2, 19 and 36 after it.
            int resultX = (240 - (font.stringWidth(label) + 57)) / 2;
            // The closing message starts one full screen below, centred within that screen. When
            // frameTick reaches 320 it sits centred on the visible screen.
            int statusY = 320;
            g1.setColor((0), (0), (0));
            g1.fillRect(0, 0, 240, 320);
            drawBackground(g1, 2, true);
            g1.setColor((255), (255), (255));
            g1.drawString("歼敌数：" + bossHp, resultX + 5, 50 - frameTick, 0);
            g1.drawString("最高连斩数：3连斩", resultX + 5, 100 - frameTick, 0);
            g1.drawString(label, resultX + 5, 150 - frameTick, 0);
            g1.drawString("战绩：" + GameStrings.rankTitles[stage], resultX + 5, 200 - frameTick, 0);
            if (!isBackgroundLoaded) {
                g1.drawString("游戏保存成功", (240 - font.stringWidth("游戏保存成功")) / 2, statusY + (320 - font.getHeight()) / 2 - frameTick, 0);
            } else {
                g1.drawString("游戏完成", (240 - font.stringWidth("游戏完成")) / 2, statusY + (320 - font.getHeight()) / 2 - frameTick, 0);
            }
            // Alternates the star frames at x 17 and x 34 every 2 counts of frameCounter2. Every
            // other block of 4 counts, the frame at x 0 is drawn over them.
            if (frameCounter2 / 2 % 2 == 0) {
                g1.drawRegion(coinImage, 17, 0, 17, 17, 0, 5 + font.stringWidth(label) + 2 + resultX, 150 - frameTick, 0);
                g1.drawRegion(coinImage, 17, 0, 17, 17, 0, 5 + font.stringWidth(label) + 19 + resultX, 150 - frameTick, 0);
                g1.drawRegion(coinImage, 17, 0, 17, 17, 0, 5 + font.stringWidth(label) + 17 + 19 + resultX, 150 - frameTick, 0);
            } else {
                g1.drawRegion(coinImage, 34, 0, 17, 17, 0, 5 + font.stringWidth(label) + 2 + resultX, 150 - frameTick, 0);
                g1.drawRegion(coinImage, 34, 0, 17, 17, 0, 5 + font.stringWidth(label) + 19 + resultX, 150 - frameTick, 0);
                g1.drawRegion(coinImage, 34, 0, 17, 17, 0, 5 + font.stringWidth(label) + 17 + 19 + resultX, 150 - frameTick, 0);
            }
            if (frameCounter2 / 4 % 2 == 0) {
                g1.drawRegion(coinImage, 0, 0, 17, 17, 0, 5 + font.stringWidth(label) + 2 + resultX, 150 - frameTick, 0);
                g1.drawRegion(coinImage, 0, 0, 17, 17, 0, 5 + font.stringWidth(label) + 19 + resultX, 150 - frameTick, 0);
                g1.drawRegion(coinImage, 0, 0, 17, 17, 0, 5 + font.stringWidth(label) + 17 + 19 + resultX, 150 - frameTick, 0);
            }
            if (!paused) {
                if (bossTimer < 60) {
                    bossTimer++;
                } else if (frameTick < statusY) {
                    frameTick += 5;
                } else if (hitCount < 10) {
                    hitCount++;
                } else {
                    bossHp = 0;
                    loadingImages[0] = null;
                    coinImage = null;
                    bossTimer = 0;
                    bossActive2 = false;
                    frameCounter2 = 0;
                    if (isBackgroundLoaded) resetGame();
                }
            }
        }
    }

    private Image coinImage;
    private int menuTimer;
    private int cursorTimer;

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
        // When flashTimer is 2, the marker for index 0 sits on row 1 and index 1 on row 2, and
        // extraX is ignored. That lines it up with page 2 of drawQuestScreen, which draws its
        // options 0 and 1 on rows 1 and 2.
        if (flashTimer == 2) {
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
     * Quest option index used on pages 2 and 9; reset to 0 when a timed page closes.
     */
    private int cursorIndex;
    private String confirmText;
    private String[] messageLines;
    private int fadeTimer;
    private int flashTimer;

    /**
     * Draws the quest frame at (36, 103) and the content for one page. Pages 0, 1, 2 and 4 are
     * menus. Pages 3 and 5 to 9 are messages that stay up for 20 frames, then clear the quest
     * state and images and call setScene(11). In pages 1 and 4, each charStatTable row whose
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
            for (int i = 0; i < charStatTable.length; i++) {
                if (charStatTable[i][0] == stage) {
                    if (charStatTable[i][2] == 3) {
                        // Options with a non-zero status are labelled with a suffix and shifted 10
                        // pixels right; status 0 gets a plain label with no shift.
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])] + "（已完成）", left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 10);
                    }
                    if (charStatTable[i][2] == 0) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])], left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 0);
                    }
                    if (charStatTable[i][2] == 1 || charStatTable[i][2] == 2) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])] + "（已接受）", left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 10);
                    }
                }
            }
        }
        if (page == 2) {
            // Passing -1 as both selected and currentIndex draws the objective text with no
            // marker.
            drawMenuItem(g, GameStrings.questObjectives[stage][(cursorIndex)], left, top, 0, -1, -1, 0);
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
                cursorIndex = 0;
                flashTimer = 0;
                fadeTimer = 0;
                introImage = null;
                iconImage = null;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 4) {
            for (int i = 0; i < charStatTable.length; i++) {
                if (charStatTable[i][0] == stage) {
                    if (charStatTable[i][2] == 3) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])] + "（已提交）", left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 10);
                    }
                    if (charStatTable[i][2] == 0) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])], left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 0);
                    }
                    if (charStatTable[i][2] == 1) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])] + "（未完成）", left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 10);
                    }
                    if (charStatTable[i][2] == 2) {
                        drawMenuItem(g, GameStrings.storyChoicesNumbered[stage][(charStatTable[i][1])] + "（已完成）", left, top, charStatTable[i][1], selectedIndex, charStatTable[i][1], 10);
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
                player.experience += 100;
                messageLines = null;
                introImage = null;
                iconImage = null;
                cursorIndex = 0;
                flashTimer = 0;
                fadeTimer = 0;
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
                cursorIndex = 0;
                flashTimer = 0;
                fadeTimer = 0;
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
                cursorIndex = 0;
                flashTimer = 0;
                fadeTimer = 0;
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
                cursorIndex = 0;
                flashTimer = 0;
                fadeTimer = 0;
                setScene(11);
                menuTimer = 0;
            }
        }
        if (page == 9) {
            drawMenuItem(g, "您领取到", left, top, 0, -1, -1, 0);
            // Unlike pages 1 and 4, this uses storyChoices rather than storyChoicesNumbered for
            // the quest name.
            drawMenuItem(g, GameStrings.storyChoices[stage][(cursorIndex)], left, top, 1, -1, -1, 0);
            drawMenuItem(g, "任务", left, top, 2, -1, -1, 0);
            if (menuTimer < 20) {
                menuTimer++;
            } else {
                messageLines = null;
                introImage = null;
                iconImage = null;
                cursorIndex = 0;
                flashTimer = 0;
                fadeTimer = 0;
                setScene(11);
                menuTimer = 0;
            }
        }
    }
}

/*
 * Runs the game's main loop on its own thread and draws the playfield and a story screen onto a
 * 240 by 320 canvas. run ticks every frameDelayMs milliseconds: it calls update, then forces a
 * repaint and waits for it, so state changes and drawing take turns in one thread. renderWorld
 * paints its layers in a fixed order: sky, map, background effects, level markers, blackout fills,
 * actor state changes, actors, hit effects, foreground effects, a scene pass and a wipe. Text
 * panels appear one character at a time in vertical columns, using layout state shared by
 * drawWrappedText and drawCharSpaced. The static frameCounter2 and paused flags time blinking,
 * timeouts and animation for all of these.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public class Game extends Canvas implements Runnable {

    private int stage = 0; // 当前关卡

    /**
     * Picks which set of lines the story screen shows when damageValue is 5; only the values 0 to
     * 3 draw anything.
     */
    private int dialogLine = 0;
    private int counter2 = 0;
    private boolean destroying = false;
    private boolean hintPending = false;
    /**
     * Second index into GameStrings.stageMapIndices, next to stage, so it must stay within the row
     * for the current stage.
     */
    private int levelIndex = 0;
    /**
     * Copied from comboCount2 each time drawStoryScene runs, and selects which 68 by 21 label and
     * which text block that screen draws.
     */
    private int damageValue = 0;
    /**
     * Together with mapCols, bounds the loop over charTable when renderWorld spawns actors from
     * map cells.
     */
    private int mapRows = 0;
    private int mapCols = 0;
    private byte[][] charTable;

    private Image[] menuImages = null;
    public static Font font;
    private static final byte ACTION_FIRE = 46;
    private static final byte ACTION_CONFIRM = 51;
    private int phase;
    private int gamePhase = -1;
    private int subState = -1;
    /**
     * Advanced once per unpaused tick and wrapped by run, so it holds 0 to 600 and drives every
     * modulo-based blink and timeout.
     */
    public static int frameCounter2 = 0;
    /**
     * Minimum gap between ticks; at 50 ms the loop runs at most 20 ticks per second, so a 20-tick
     * timeout is about one second.
     */
    private static int frameDelayMs = 50;
    private static boolean initialized = false;
    private int spriteCount;
    private int actorCount;
    private Sprite2 player = null;
    /**
     * actors and effects share the maxSprites capacity; spriteCount and actorCount give how many
     * leading slots the draw loops visit.
     */
    private Sprite2[] actors = new Sprite2[maxSprites];
    private Walker[] effects = new Walker[maxSprites];
    private Level mapSprite;
    private int comboCount3;
    private int branchChoice;

    private int boxWidth = 168;
    private int boxHeight = 114;
    /**
     * Layout phase of drawWrappedText: 0 means column ends still have to be computed, 1 means the
     * text is being revealed.
     */
    private int hintIndex = 0;
    /**
     * Must be non-null before drawWrappedText first runs, because that method calls equals on it
     * to detect a new text.
     */
    private String currentText;
    private int textLength;
    private int charIndex;
    /**
     * Holds the exclusive end index of each wrapped column, filled in order at index lineCount
     * during layout.
     */
    private int[] scoreBuffer;
    private int lineCount;
    /**
     * Number of extra ticks spent on each character: a new character appears every charDelay + 1
     * unpaused calls.
     */
    private int charDelay;
    private int charTimer;
    private boolean isConfirmed;
    private int charWidth;
    private int focusIndex;
    private int loadStep;
    /**
     * Shared by every actor passed to updateActorTimers, so two qualifying actors in one frame
     * advance it twice per frame.
     */
    private int flashTimer2;
    private boolean flashDone;
    private int comboCount2;
    private Level[] animSprites;
    private int chapterStage;
    private Image[] buttonImages;
    private int[][] battleTable;
    private int bossHp;
    /**
     * Static, so one flag freezes the game loop, the typewriter timer and the sprite animations
     * together; painting continues while it is set.
     */
    static boolean paused;
    private boolean busy2;
    private boolean bossActive;
    private int effectCount;
    private int phase2;
    private int mode;
    static int cameraX3 = 0;
    /**
     * Vertical camera offset added to the map and the background effects, together with animFrame2
     * and cameraBaseY.
     */
    static int cameraY3 = -24;
    private int animFrame2;
    private int cameraBaseY;
    private VolumeControl volumeControl;
    private Image hudFrame;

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
            hintIndex = 0;
            charIndex = 0;
        }
        switch (hintIndex) {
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
                        scoreBuffer[lineCount] = i + 1;
                        lineCount++;
                        segStart = 0;
                    } else {
                        segStart += charWidth;
                        // The final character always closes the last column, so text without a
                        // trailing newline still gets an end entry.
                        if (i == textLength - 1) {
                            scoreBuffer[lineCount] = i + 1;
                            lineCount++;
                        }
                    }
                }
                // Layout runs on a single call; the next call starts revealing.
                hintIndex = 1;
                break;
            // Columns before the current one are drawn in full; the column holding charIndex is
            // drawn only up to charIndex, and the loop then stops, so later columns stay hidden.
            case 1:
                // 逐字显示，已显示完的行整行绘制
                int linesRendered = 0;
                int startFrom = 0;
                new StringBuffer();
                for (int i = 0; i < lineCount; i++) {
                    // A column starts where the previous one ended, so the stored ends alone fully
                    // describe the split.
                    startFrom = (i == 0) ? 0 : scoreBuffer[i - 1];
                    int end = scoreBuffer[i];
                    if (charIndex < scoreBuffer[i]) {
                        // Each new column moves one character width to the left of startX, which
                        // gives right-to-left vertical columns.
                        int wrap_x = startX - (i * charWidth);

                        g.setClip(0, 0, 240, 320);
                        // If no character of this column is visible yet, nothing is drawn and the
                        // start position is used as it is.
                        int str2_y = (startFrom == charIndex) ? startY :
                                startY + drawCharSpaced(g, currentText.substring(startFrom, charIndex), wrap_x, startY, borderOffset, lineHeight);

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
                    int wrap_x = startX - (i * charWidth);
                    g.setClip(0, 0, 240, 320);
                    drawCharSpaced(g, currentText.substring(startFrom, end), wrap_x, startY, borderOffset, lineHeight);

                    if (charIndex == scoreBuffer[9]) {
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
    private int drawCharSpaced(Graphics g, String wrapped, int wrap_x, int startY, int borderOffset, int lineHeight) {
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
            g.drawString(currentStr, wrap_x, startY, 0);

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
    private void drawBlackFrame(javax.microedition.lcdui.Graphics graphics2) {
        graphics2.setColor(0, 0, 0);
        graphics2.fillRect(0, 0, 240, 320);
        drawStoryScene(graphics2);

    }

    /**
     * While the sprite is active and its auxU is 1, counts flashTimer2 up once per call until
     * flashDone is set. Starting at 0, the first 50 calls raise it to 50 and the 51st resets it
     * and sets flashDone, after which it no longer moves. Since it runs once per actor per frame
     * from renderWorld, its pace depends on how many actors qualify.
     */
    private void updateActorTimers(Graphics graphics2, Sprite2 sprite) {
        int actorCenterX2 = (sprite.posX + cameraX3) - 20;
        int actorCenterY2 = sprite.posY - 100;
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
    private void drawBorder(Graphics graphics2, Image image2, int offsetX, int offsetY) {
        graphics2.drawRegion(image2, 0, 0, 32, 9, 0, 88 + offsetX, 3 + offsetY, 0);
        graphics2.drawRegion(image2, 0, 0, 32, 9, 2, 120 + offsetX, 3 + offsetY, 0);
        graphics2.drawRegion(image2, 0, 9, 36, 123, 0, 0 + offsetX, 12 + offsetY, 0);
        graphics2.drawRegion(image2, 0, 9, 36, 123, 2, 204 + offsetX, 12 + offsetY, 0);
        for (int x = 0; x < 12; x++) {
            graphics2.drawRegion(image2, 0, 130, 30, 2, 0, x * 30 + offsetX, 133 + offsetY, 0);
            graphics2.drawRegion(image2, 0, 130, 30, 2, 0, x * 30 + offsetX, 9 + offsetY, 0);
            graphics2.drawRegion(image2, 0, 132, 30, 34, 0, x * 30 + offsetX, 146 + offsetY, 0);
        }
    }

    private void drawStoryScene(Graphics g) {
        // The story screen reads comboCount2 through damageValue, so whoever sets comboCount2
        // chooses both the label and whether text or animation is shown.
        damageValue = comboCount2;
        g.drawImage(menuImages[11], 30, 30, 0);


        /*-=============================边框*/
        drawBorder(g, menuImages[0], 0, 18);


        /*-=============================背景*/
        g.drawRegion(menuImages[5], 0, 0, 101, 28, 0, 23, 165, 0);
        // With frameCounter2 % 8, values 0 to 4 draw the two mirrored ornaments 2 pixels further
        // in and 5 to 7 draw them further out, so they sway on an 8-tick cycle that spends 5 ticks
        // in one pose.
        if (frameCounter2 % 8 <= 4) {
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 2, 14, 171, 0);
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 0, 113, 171, 0);
        } else {
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 2, 12, 171, 0);
            g.drawRegion(menuImages[5], 101, 5, 18, 17, 0, 115, 171, 0);
        }

        if (damageValue == 0) {
            g.drawRegion(menuImages[5], 16, 28, 68, 21, 0, 40, 169, 0);
        }
        if (damageValue == 1) {
            g.drawRegion(menuImages[5], 16, 49, 68, 21, 0, 40, 169, 0);
        }
        if (damageValue == 2) {
            g.drawRegion(menuImages[5], 16, 154, 68, 21, 0, 40, 169, 0);
        }
        if (damageValue == 3) {
            g.drawRegion(menuImages[5], 16, 70, 68, 21, 0, 40, 169, 0);
        }
        if (damageValue == 4) {
            g.drawRegion(menuImages[5], 16, 91, 68, 21, 0, 40, 169, 0);
        }
        if (damageValue == 5) {
            g.drawRegion(menuImages[5], 16, 112, 68, 21, 0, 40, 169, 0);
        }
        if (damageValue == 6) {
            g.drawRegion(menuImages[5], 16, 133, 67, 21, 0, 40, 169, 0);
        }
        g.setClip(0, 0, 240, 320);
        // Clips everything after this point to the area from y 196 down, so the text and sprites
        // below never paint over the label and border above.
        g.setClip(0, 0 + 196, 240, 320);

        if (damageValue == 5) {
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
        if (damageValue != 5) {


            // Scripted motion only advances while unpaused; the draw calls after this block still
            // run, so a paused frame shows the sprites frozen in place.
            if (!paused) {
                switch (this.chapterStage) {
                    case 0:
                    case 2:
                        // Setting started and finished together makes this spawn fire only once
                        // per cycle: sprite 1 appears at a random x with animation 0.
                        if (!this.animSprites[1].started && !this.animSprites[1].finished) {
                            this.animSprites[1].posX = TextUtil.randomInt(0, 200);
                            this.animSprites[1].setAnim(0);
                            this.animSprites[1].started = true;
                            this.animSprites[1].finished = true;
                        }
                        // When sprite 1 reaches frame 4, sprite 3 is placed at the same x and put
                        // into state 14, which links the two animations.
                        if (this.animSprites[1].started && this.animSprites[1].frame == 4) {
                            this.animSprites[1].started = false;
                            this.animSprites[3].posX = this.animSprites[1].posX;
                            this.animSprites[3].setState(14);
                        }
                        // Frame 13 of state 14 ends the cycle and resetMenuSprites starts it over.
                        if (this.animSprites[3].state == 14 && this.animSprites[3].frame == 13) {
                            resetMenuSprites();
                        }
                        break;

                    case 1:
                    case 3:
                        // Sprite 3 walks right 5 pixels a tick until x 100, then switches to state
                        // 4 and marks itself finished, so the walk-in is not repeated. From x 0
                        // that takes 20 ticks.
                        if (this.animSprites[3].state == 2 && !this.animSprites[3].finished) {
                            if (this.animSprites[3].posX < 100) {
                                this.animSprites[3].posX += 5;
                            } else {
                                this.animSprites[3].setState(4);
                                this.animSprites[3].finished = true;
                            }
                        }
                        if (this.animSprites[3].state == 4 && this.animSprites[3].frame == 5) {
                            this.animSprites[3].setState(14);
                        }

                        if (this.animSprites[3].state == 14 && this.animSprites[3].frame == 13) {
                            this.animSprites[3].setState(2);
                        }


                        // After state 14 returns it to state 2, the finished flag sends it on past
                        // the right edge to x 270 before the cycle resets.
                        if (this.animSprites[3].state == 2 && this.animSprites[3].finished) {
                            if (this.animSprites[3].posX < 270) {
                                this.animSprites[3].posX += 5;
                            } else {
                                resetMenuSprites();
                            }
                        }

                        break;
                }
                this.animSprites[3].update();

            }
            this.animSprites[3].drawAt(g, this.animSprites[3].posX, this.animSprites[3].posY);
        }

        // Sprite 1 is drawn only while its started flag is set, which is cleared once it hands off
        // to sprite 3 at frame 4.
        if (this.animSprites[1].started) {
            if (!paused) {
                this.animSprites[1].update();
            }
            this.animSprites[1].drawAt(g, this.animSprites[1].posX, this.animSprites[1].posY);
        }
        g.setClip(0, 0, 240, 320);
    }

    private void renderWorld(Graphics g) {
        if (this.mapSprite != null) {
            // The map frame comes from a table indexed by stage and levelIndex, so both must be
            // within that table before a frame is drawn.
            this.mapSprite.setAnim(GameStrings.stageMapIndices[this.stage][this.levelIndex]);
            // Fills the whole screen with a light blue sky behind the map, because the map may not
            // cover every pixel.
            g.setColor(0x66, 0x99, 0xFF);
            g.fillRect(0, 0, 240, 320);
            // 绘制地图（基于摄像机偏移）
            Level mapSprite = this.mapSprite;
            int f = cameraX3;
            int i2 = this.animFrame2;
            // The vertical map offset adds the camera y, animFrame2 and cameraBaseY, so changing
            // animFrame2 shifts the map without moving the camera.
            mapSprite.drawAt(g, f, (cameraY3 + i2) + this.cameraBaseY);
        }

        TextUtil.resetGraphics(g);

        for (int i3 = 0; i3 < this.actorCount; i3++) {
            // Effects in states 10 to 37 and 39 are painted here, behind the actors, with the same
            // vertical offsets as the map; state 38 is left out of this pass.
            if (this.effects[i3] != null && this.effects[i3].active && (this.effects[i3].state == 10 || this.effects[i3].state == 11 || this.effects[i3].state == 12 || this.effects[i3].state == 13 || this.effects[i3].state == 14 || this.effects[i3].state == 15 || this.effects[i3].state == 16 || this.effects[i3].state == 17 || this.effects[i3].state == 18 || this.effects[i3].state == 19 || this.effects[i3].state == 20 || this.effects[i3].state == 21 || this.effects[i3].state == 22 || this.effects[i3].state == 23 || this.effects[i3].state == 24 || this.effects[i3].state == 25 || this.effects[i3].state == 26 || this.effects[i3].state == 27 || this.effects[i3].state == 28 || this.effects[i3].state == 29 || this.effects[i3].state == 30 || this.effects[i3].state == 31 || this.effects[i3].state == 32 || this.effects[i3].state == 33 || this.effects[i3].state == 34 || this.effects[i3].state == 35 || this.effects[i3].state == 36 || this.effects[i3].state == 37 || this.effects[i3].state == 39)) {
                Walker walker = this.effects[i3];
                int i4 = cameraX3;
                int i5 = cameraY3;
                walker.paint(g, i4, (i5 + this.animFrame2) + this.cameraBaseY);
            }
        }
        TextUtil.resetGraphics(g);

        if (this.gamePhase == 8 && !this.busy2) {
            if (this.comboCount3 == 1) {
                for (int row = 0; row < this.mapRows; row++) {
                    for (int col = 0; col < this.mapCols; col++) {
                        // Every cell holding 34 spawns actor 57 at that row and column.
                        // comboCount3 moves to 2, so the next frame does not spawn again, but
                        // every matching cell in this pass still spawns.
                        if (this.charTable[row][col] == 34) {
                            spawnActor(57, 0, row, col);
                            this.comboCount3 = 2;
                        }
                    }
                }
            }
            // Marker positions are picked per stage and levelIndex; in stage 0, level 14 shows
            // none, and level 4 shows its first marker only once phase2 is 1.
            if (this.stage == 0 && this.levelIndex != 14) {
                if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 4 || this.levelIndex == 5 || this.levelIndex == 6 || this.levelIndex == 7 || this.levelIndex == 11 || this.levelIndex == 13) {
                    if (this.levelIndex == 4 && this.phase2 == 1) {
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
                    if (this.phase == 2 && this.effectCount == 1 && this.phase2 != 3) {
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
        TextUtil.resetGraphics(g);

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
        int i6 = 0;
        // Every slot below spriteCount is dereferenced without a null check, so those actors must
        // all exist.
        while (i6 < this.spriteCount) {
            if ((this.actors[i6].currentKind == Sprite2.KIND_14_B || this.actors[i6].currentKind == Sprite2.KIND_15_B) && this.actors[i6].kind == 5) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
            }
            // Kinds 25, 26, 27 and 22 switch display with setKind depending on canMove. Once
            // canMove is cleared, the actor is deactivated at the next tick where frameCounter2 is
            // a multiple of 20, so the delay is 1 to 20 ticks: cleared at 37, it ends at 40.
            if (this.actors[i6].kind == 25) {
                if (this.actors[i6].canMove) {
                    this.actors[i6].setKind(7);
                } else {
                    this.actors[i6].setKind(13);
                }
                if (!this.actors[i6].canMove && frameCounter2 % 20 == 0) {
                    this.actors[i6].active = false;
                    this.actors[i6].canMove = true;
                }
            }
            if (this.actors[i6].kind == 26) {
                if (this.actors[i6].canMove) {
                    this.actors[i6].setKind(6);
                } else {
                    this.actors[i6].setKind(13);
                }
                if (!this.actors[i6].canMove && frameCounter2 % 20 == 0) {
                    this.actors[i6].active = false;
                    this.actors[i6].canMove = true;
                }
            }
            if (this.actors[i6].kind == 27) {
                if (this.actors[i6].canMove) {
                    this.actors[i6].setKind(3);
                } else {
                    this.actors[i6].setKind(10);
                    // subIndex climbs by one each frame and stops at 11, which plays frames 0 to
                    // 11 of the kind-10 animation once and then holds the last one.
                    if (this.actors[i6].subIndex < 11) {
                        this.actors[i6].subIndex++;
                    }
                    this.actors[i6].setFrameIndex(this.actors[i6].subIndex);
                }
                if (!this.actors[i6].canMove && frameCounter2 % 20 == 0) {
                    this.actors[i6].active = false;
                    this.actors[i6].canMove = true;
                }
            }
            if (this.actors[i6].kind == 22) {
                if (this.actors[i6].canMove) {
                    this.actors[i6].setKind(1);
                } else {
                    this.actors[i6].setKind(10);
                    if (this.actors[i6].subIndex < 11) {
                        this.actors[i6].subIndex++;
                    }
                    this.actors[i6].setFrameIndex(this.actors[i6].subIndex);
                }
                if (!this.actors[i6].canMove && frameCounter2 % 20 == 0) {
                    this.actors[i6].active = false;
                    this.actors[i6].canMove = true;
                }
            }
            if (this.actors[i6].kind == 20 || this.actors[i6].kind == 21) {
                if (this.actors[i6].canMove) {
                    this.actors[i6].setFrameIndex(0);
                } else {
                    this.actors[i6].setKind(1);
                }
                if (!this.actors[i6].canMove) {
                    // flagP lets this actor raise hintPending only once. Every multiple of 20 is
                    // also a multiple of 10, so the hint and the release can happen on the same
                    // tick.
                    if (frameCounter2 % 10 == 0 && !this.actors[i6].flagP) {
                        this.hintPending = true;
                        this.actors[i6].flagP = true;
                    }
                    if (frameCounter2 % 20 == 0) {
                        // In stage 2 the first release of this actor while branchChoice is 1 moves
                        // it to 2 and loads dialog text, so this dialog is triggered only once.
                        if (this.stage == 2 && this.branchChoice == 1) {
                            this.branchChoice = 2;
                            loadDialogText(0, 62, 0);
                        }
                        this.actors[i6].canMove = true;
                        if (this.player.flagV) {
                            this.player.flagV = false;
                        }
                    }
                }
            }
            i6++;
        }

        // A player frameCounter of 1 blanks the world just before the actors are drawn.
        if (this.player != null && this.player.frameCounter == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }

        drawActors(g);

        // updateActorTimers runs for every slot, but hit effects are drawn only for active actors,
        // 60 pixels above the actor's y and shifted by the camera x.
        for (int i7 = 0; i7 < this.spriteCount; i7++) {
            updateActorTimers(g, this.actors[i7]);
            if (this.actors[i7] != null && this.actors[i7].active) {
                this.actors[i7].drawHitEffect(g, this.buttonImages, this.actors[i7].posX + cameraX3, this.actors[i7].posY - 60);
            }
        }
        // In substates 30, 53 and 33 the state-2 effects are painted here, above the actors and
        // the blackout, using only the camera offsets without animFrame2 or cameraBaseY.
        int i8 = this.subState;
        if (i8 == 30) {
            for (int i9 = 0; i9 < this.actorCount; i9++) {
                if (this.effects[i9] != null && this.effects[i9].active && this.effects[i9].state == 2) {
                    this.effects[i9].paint(g, cameraX3, cameraY3);
                }
            }
        } else if (i8 == 53) {
            for (int i10 = 0; i10 < this.actorCount; i10++) {
                if (this.effects[i10] != null) {
                    if (this.effects[i10].active && this.effects[i10].state == 2) {
                        this.effects[i10].paint(g, cameraX3, cameraY3);
                    }
                }
            }
        } else if (i8 == 33) {
            for (int i11 = 0; i11 < this.actorCount; i11++) {
                if (this.effects[i11] != null && this.effects[i11].active && this.effects[i11].state == 2) {
                    this.effects[i11].paint(g, cameraX3, cameraY3);
                }
            }
        }
        // While bossActive is set, state-2 effects get this same foreground pass whatever the
        // substate is.
        if (this.bossActive) {
            for (int i12 = 0; i12 < this.actorCount; i12++) {
                if (this.effects[i12] != null) {
                    if (this.effects[i12].active && this.effects[i12].state == 2) {
                        this.effects[i12].paint(g, cameraX3, cameraY3);
                    }
                }
            }
        }
        TextUtil.resetGraphics(g);
        // Substates 17 and 53 leave out the paintScene2 pass; the wipe is always drawn last so it
        // covers every other layer.
        if (this.subState != 17 && this.subState != 53) {
            paintScene2(g);
        }
        TextUtil.resetGraphics(g);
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
                if (System.currentTimeMillis() - lastTickTime >= ((long) frameDelayMs)) {
                    // The time is taken at the start of the tick, so a slow tick shortens the wait
                    // before the next one and the rate does not drift.
                    lastTickTime = System.currentTimeMillis();
                    if (!paused) {
                        update();
                    }
                    repaint();
                    serviceRepaints();
                    if (!paused) {
                        frameCounter2++;
                    }
                    // Keeps the counter in 0 to 600: 600 is followed by 601, which resets to 0 in
                    // that same tick. So 600 and 0 come one after the other, and both are
                    // multiples of 20.
                    if (frameCounter2 > 600) {
                        frameCounter2 = 0;
                    }
                    if (!paused) {
                        // Sound is handled on every unpaused tick: stopSound while destroying is
                        // false, initSound once it is true.
                        if (!this.destroying) {
                            stopSound();
                        } else {
                            initSound();
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }
}

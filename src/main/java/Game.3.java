/*
 * Renders one frame of a fixed 240x320 game screen. paintScene draws the world, the active
 * effects, the weather, the HUD and the scene layers. It then stacks overlays, each drawn only
 * while subState holds one particular value. drawHud reads the player and the actors array and
 * draws meter bars by clipping a full sprite strip to a fraction of its width. The about and help
 * pages share drawFrame and a footer. drawTitle drives the title sequence through updateSlideIn
 * and then resets state once. Animation counters are fields advanced inside the paint methods, so
 * the rate of paint calls sets the animation speed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 主游戏画面 Canvas。 */
public class Game extends Canvas implements Runnable {
    private String[] chatLines = null;
    private String[] aboutLines = null;
    private int stage = 0;
    private int stageIndex = 0;
    private Image backgroundImage2;
    private int cameraX2;
    private int cameraY2;
    private int counter2 = 0;
    private boolean destroying = false;
    private int fireCooldown = 0;

    private int cameraX = 0;
    private int cameraY = 0;
    private int cursorRow = 0;
    private int lastKeyCode = 0;

    private int levelIndex = 0;

    private int damageValue = 0;

    private boolean inMenu = false;
    private byte[][] charTable;

    private Image[] menuImages = null;
    private Image[] iconImages = null;

    private Image menuSheet = null;
    
    private Image backgroundImage3 = null;

    /**
     * Shared by every text routine for measuring and placing strings, so it must be assigned
     * before the first paint that draws text.
     */
    public static Font font;

    private static final byte ACTION_MAP = 12;

    private static final byte ACTION_BOSS = 18;

    /**
     * Starts at -1, which matches none of the overlay checks in paintScene, so only the base
     * layers draw until it is set.
     */
    private int subState = -1;

    /**
     * Read modulo 4 and modulo 8 to gate flashing images and the blinking title prompt.
     */
    public static int frameCounter2 = 0;
    private static boolean initialized = false;

    /**
     * Bounds the HUD loop over actors; each of the first spriteCount entries is dereferenced
     * without a null check, so all of them must be filled.
     */
    private int spriteCount;
    /**
     * Bounds the effects loop in paintScene, where each entry is null-checked.
     */
    private int actorCount;
    private Sprite2 player = null;
    private Sprite2[] actors = new Sprite2[maxSprites];

    private Level[] sprites = new Level[maxSprites];

    private Walker[] effects = new Walker[maxSprites];

    private Image voidImage;
    private int cursorX;
    private int cursorY;
    private int cursor;
    private int endY;
    private int dragOffset;
    private boolean isPressed;
    /**
     * Raised by 40 per frame while subState is 10 or 22 and only while below 80, so from 0 it
     * reaches 80 in two frames, and from 50 it overshoots to 90.
     */
    private int bonusPoints = 0;
    private int drawCounter;
    private boolean dialogOpen;
    private int byteBuffer;
    static int bonusAttack = 0;
    static int bonusDefense = 0;

    /**
     * boxWidth and boxHeight centre the prompt box in drawTextLine: (240 - 168) / 2 = 36 and (320
     * - 114) / 2 = 103.
     */
    private int boxWidth = 168;
    private int boxHeight = 114;

    private int cellPadding = 8;
    private int cellSpacing = 8;
    private boolean isDialogOpen;
    private boolean exitRequested;
    private String currentText;

    private int[] scoreBuffer;

    private int lineCount;

    private boolean isConfirmed;
    private int comboCount2;
    private boolean aboutShown;
    private int cursorTimer;
    private int cursorIndex;
    private int fadeTimer;
    private String title;

    private final int fixedMode;

    /**
     * When true, drawTitle hides the blinking prompt.
     */
    static boolean paused = false;

    private int locationId;

    private int dropCount;

    private int mode;

    private Image[] bossFrames;

    private int counter;

    private int charmCount;

    private int comboTicks;

    private int bounceOffset;

    private boolean comboArmed;

    /**
     * cameraX3 and cameraY3 are the offsets passed to every effect's paint call.
     */
    static int cameraX3 = 0;

    static int cameraY3 = -24;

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
            
            // Only active effects whose state is 0 or 1 are painted; other states are kept but
            // invisible.
            for (int i = 0; i < actorCount; i++) {
                if (effects[i] != null && effects[i].active) {
                    if (effects[i].state == 0 || effects[i].state == 1) {
                        effects[i].paint(graphics, cameraX3, cameraY3);
                    }
                }
            }
            
            // 前景天气层
            if (stage == 1 && levelIndex <= 4) {
                // Stage 1 rains on every levelIndex up to 4. Stage 0 uses the explicit lists
                // below, and other stages get no weather.
                RenderUtil.drawRain(graphics);
            }
            if (stage == 0) {
                if (levelIndex == 1 || levelIndex == 2 || levelIndex == 3 || levelIndex == 9 || levelIndex == 10 || levelIndex == 11 || levelIndex==13) {
                    RenderUtil.drawRain(graphics);
                }
                if(levelIndex==4||levelIndex==5||levelIndex==6||levelIndex==7){
                    RenderUtil.drawSnow(graphics);
                }
            }
            // The HUD and the later layers are drawn after the weather, so rain and snow never
            // cover them.
            drawHud(graphics);
            drawScene(graphics);

            paintIntro(graphics);
            
            paintTaskHints(graphics);

            // Called from painting, so the cutscene advances once per rendered frame.
            updateCutscene();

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
                drawMainMenu(graphics);
            }
            
            if (subState == 25) {
                paintTabPanel(graphics, cameraX, cameraY, cursorRow, lastKeyCode);
            }
            
            if (subState == 16) {
                drawMenuFrame(graphics, 55, 77);
                
                // Highlights one of five 49x13 rows of menuSheet at source x 62, where source y =
                // 13 * fireCooldown. For example, fireCooldown 2 copies y 26 to screen y 153.
                // Values outside 0 to 4 draw no highlight.
                switch (fireCooldown)
                {
                    case 0:
                        graphics.drawRegion(menuSheet, 62, 0, 49, 13, 0, 107, 94,
                            0);
                        break;
                    case 1:
                        graphics.drawRegion(menuSheet, 62, 13, 49, 13, 0, 107, 124,
                            0);
                        break;
                    case 2:
                        graphics.drawRegion(menuSheet, 62, 26, 49, 13, 0, 107, 153,
                            0);
                        break;
                    case 3:
                        graphics.drawRegion(menuSheet, 62, 39, 49, 13, 0, 107, 183,
                            0);
                        break;
                    case 4:
                        graphics.drawRegion(menuSheet, 62, 52, 49, 13, 0, 108, 213,
                            0);
                        break;            
                }
            }
            
            if (subState == 21) {
                int x = 140;
                int y = 48;
                // First phase: for 10 calls the image flashes, appearing only when frameCounter2
                // is a multiple of 4.
                if (cameraY2 < 10) {
                    cameraY2++;
                    if (frameCounter2 % 4 == 0) {
                        graphics.drawImage(backgroundImage2,
                            (240 - backgroundImage2.getWidth()) / 2,
                            (320 - backgroundImage2.getHeight()) / 2, 0);
                    }
                } else {
                    
                    // Second phase: cameraX2 grows by 20 per call up to 160. The top bar spans y =
                    // cameraX2 - 160 to cameraX2, and the bottom bar starts at 320 - cameraX2. At
                    // 160 they meet at y = 160 and black out the screen, and the image is drawn on
                    // top.
                    if (cameraX2 < 160) {
                        cameraX2 += 20;
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, -160 + cameraX2, 240, 160);
					graphics.fillRect(0, 320 - cameraX2, 240, 160);
        
                    if (backgroundImage2 != null) {
                        graphics.drawImage(backgroundImage2,
                            (240 - backgroundImage2.getWidth()) / 2,
                            (320 - backgroundImage2.getHeight()) / 2, 0);
                    }
                }

            }

             if (subState == 51) {
                drawQuestScreen(graphics, cursorIndex, fadeTimer);
            }

            if (subState == 50) {
                drawTutorialPrompt(graphics, 0, 0, drawCounter, 1);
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
                int x = 140;
                int y = 48;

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
                    dialogOpen = true;
                }
            }

            // Once set, dialogOpen keeps paintLevelUp drawing on every frame whatever subState is;
            // nothing shown here clears it.
            if (dialogOpen) {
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
    private void drawTextLine(Graphics graphics, String text, int x)
    {
        if (x == 0) {
            graphics.drawString(text,
                (240 - boxWidth) / 2 + 6
                    + (155 - font.stringWidth(text)) / 2,
                (320 - boxHeight) / 2 + 21
                    + (82 - font.getHeight() * 4) / 2 + 5,
                0);
        }

        if (x == 1) {
            graphics.drawString(text, (240 - font.stringWidth(text)) / 2,
                70 + (25 - font.getHeight()) / 2 + 2, 0);
        }
    }

    private void drawHud(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 100, 30);
        // Maps phase into five steps when 0 <= phase < frameLength; phase 3 of 10 gives 15 / 10 =
        // 1, drawn at y 12. Steps 0 to 2 draw a 14-pixel piece sinking lower, and steps 3 and 4
        // draw a 28-pixel piece near the top. A step of 5 or more draws nothing, and a frameLength
        // of 0 throws.
        int step = 5 * player.phase / player.frameLength;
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
        
        // The bar is the 153-pixel strip clipped to 154 * maxX / (maxHp + bonusAttack). For
        // example, maxX 50, maxHp 100 and no bonus give 77 pixels. Multiplying before dividing
        // keeps integer precision. The bar is skipped while dropCount is 4.
        if (dropCount != 4) {
            graphics.setClip(86, 16,
                154 * player.maxX / (player.maxHp + bonusAttack), 9);

            graphics.drawRegion(iconImages[2], 0, 47, 153, 9, 0, 86, 16, 0);
        }
        RenderUtil.resetClip(graphics);
        // Same clipping scheme: 139 * bonusValue / (100 + bonusDefense), so bonusValue 50 with no
        // bonus gives 69 pixels.
        graphics.setClip(81, 27, 139 * player.bonusValue / (100 + bonusDefense), 9);

        graphics.drawRegion(iconImages[2], 0, 56, 139, 8, 0, 81, 27, 0);
        RenderUtil.resetClip(graphics);
        graphics.drawRegion(iconImages[2], 0, 37, 156, 10, 0, 0, 310, 0);
        graphics.drawRegion(iconImages[2], 0, 65, 84, 32, 0, 156, 288, 0);
        
        // Numbers of two or more digits start 2 pixels further left.
        if (player.modeIndex < 10) {
            RenderUtil.drawNumber(graphics, iconImages[1], player.modeIndex, 9, 40);
        } else {
            RenderUtil.drawNumber(graphics, iconImages[1],player.modeIndex, 7, 40);
        }

        RenderUtil.resetClip(graphics);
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
                RenderUtil.resetClip(graphics);
            }
        }
        int spriteBase = -2;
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
                // 80 * maxX / maxHp; maxX 30 of 60 gives 40 pixels, with the clip starting at 151.
                // The five pieces drawn under the clip form the full bar. The portrait and tag
                // depend on stage 0 to 3, and other stages draw neither.
                if (actors[i].kind == 5 && actors[i].auxF == 1) {
                    graphics.drawRegion(iconImages[0], 0, 0, 76, 13, 0, 111, 63, 0);
                    graphics.drawRegion(iconImages[0], 0, 13, 53, 40, 0, 187, 50, 0);
                    graphics.setClip(191 - 80 * actors[i].maxX / actors[i].maxHp, 66,
                        80 * actors[i].maxX / actors[i].maxHp, 7);
                    
                    graphics.drawRegion(iconImages[0], 0, 61, 14, 7, 0, 124, 66, 0);
                    graphics.drawRegion(iconImages[0], 10, 61, 19, 7, 0, 138, 66, 0);
                    graphics.drawRegion(iconImages[0], 10, 61, 19, 7, 0, 157, 66, 0);
                    graphics.drawRegion(iconImages[0], 10, 61, 19, 7, 0, 160, 66, 0);
                    graphics.drawRegion(iconImages[0], 28, 61, 10, 7, 0, 179, 66, 0);
                    RenderUtil.resetClip(graphics);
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
     * The frame is drawn unclipped. The fill is the 42-pixel strip clipped to 42 * maxX / maxHp,
     * so maxX 21 of 42 shows 21 pixels. A maxHp of 0 throws, and the catch in paintScene handles
     * it.
     */
    private void drawEnemyBar(Graphics graphics, Sprite2 enemy)
    {
        graphics.drawRegion(iconImages[0], 42, 53, 39, 30, 0, 0, 280, 0);
        graphics.drawRegion(iconImages[0], 0, 68, 37, 14, 0, 39, 289, 0);
        graphics.setClip(32, 292, 42 * enemy.maxX / enemy.maxHp, 8);
        graphics.drawRegion(iconImages[0], 0, 53, 42, 8, 0, 32, 292, 0);
        RenderUtil.resetClip(graphics);
    }
    
    private void drawAboutScreen(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawFrame(graphics);
        graphics.setColor(0xFFFFFF);
        // The anchor 0x11 is HCENTER | TOP, so the heading is centred on x 120.
        graphics.drawString("关于", 120, 30, '\u0011');
        
        if (aboutLines != null) {
            // Lines are spaced using cellPadding. The footer below needs title to be set, because
            // its width is measured.
            RenderUtil.drawLines(graphics, aboutLines, 30, 60, mode, cellPadding, font);
        }
        
        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 20, 295 - font.getHeight(), 0);
        graphics.drawString(title,
            220 - font.stringWidth(title), 295 - font.getHeight(), 0);
    }

    private void drawFrame(Graphics graphics)
    {
        drawBackground(graphics, 1, true);
        // One 24x25 corner piece is reused for all four corners through the transforms ROT180,
        // MIRROR_ROT180, MIRROR and NONE.
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, 3, 0, 0, 0);
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, 1, 216, 0, 0);
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, 2, 0, 295, 0);
        graphics.drawRegion(menuImages[1], 0, 0, 24, 25, 0, 216, 295, 0);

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
        
        graphics.drawString("帮助", 120, 30, '\u0011');
        if (chatLines != null) {
            // Same layout as the about page, but it draws chatLines spaced by cellSpacing.
            RenderUtil.drawLines(graphics, chatLines, 30, 60, mode, cellSpacing, font);

        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 20, 295 - font.getHeight(), 0);
        graphics.drawString(title,
            220 - font.stringWidth(title), 295 - font.getHeight(), 0);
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
        // the reset branch, which sets inMenu, so every later call draws only drawBlackFrame.
        if (!inMenu) {
            if (!isDialogOpen) {
                drawImageAt(graphics, bossFrames[7], bossFrames[7].getWidth(),
                    bossFrames[7].getHeight(), 0, 0);
                updateSlideIn(graphics);

                if (exitRequested) {
                    isDialogOpen = true;
                }
            } else {
                // The one-time reset gives a fresh 30-entry scoreBuffer, zeroes the counters and
                // releases bossFrames. The first branch must never run again afterwards, and
                // inMenu guarantees that.
                scoreBuffer = null;
                scoreBuffer = new int[30];
                lineCount = 0;
                isConfirmed = false;
                inMenu = true;
                damageValue = 0;
                comboCount2 = 0;
                currentText = "";
                bossFrames = null;
                RenderUtil.resetClip(graphics);
            }
            if (!paused) {
                // Shows the prompt on 5 of every 8 frames, when the remainder is 0 to 4.
                if (frameCounter2 % 8 <= 4) {
                    graphics.setColor(255, 0, 0);
                    drawOutlinedText(graphics, "按任意键继续",
                        (240 - font.stringWidth("按任意键继续")) / 2,320 - font.getHeight() - 5);
                }
            }
        } else {
            drawBlackFrame(graphics);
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
}

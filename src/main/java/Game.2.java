/*
 * A full-screen MIDP canvas for a 240x320 display. Its paint method picks one drawing routine from
 * gamePhase, then may draw a return-confirm overlay and a pause screen on top. Many of these
 * routines also advance animation state while they draw: scroll offsets, wipe progress, flame and
 * loading frames, and the shimmer on the skip prompt. Each repaint is therefore one animation
 * step, and the speed depends on how often the canvas is repainted. Images load lazily through
 * loadImage, which yields null when a resource cannot be read.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Game extends Canvas implements Runnable
{
    /**
     * Only checked against 4 in drawActors, where stage 4 adds fixed troop images after the sorted
     * actors.
     */
    private int stage = 0;
    private int selectedIndex = 0;
    /**
     * drawMainMenu uses this to choose between the cycling flame pieces and a static piece.
     */
    private boolean flameActive = false;
    /**
     * Drives two things in drawLoadingBar: the frame tiles move 20 px right per step, and the
     * bar's clip width is 240*loadProgress/10.
     */
    private int loadProgress = 0;
    /**
     * Holds 15 slots filled by loadMenuImages; drawMainMenu reads every piece from slot 3.
     */
    private Image[] g_cursor = null;
    private Image g_mark = null;
    private Image backgroundImage = null;
    public static Font font;
    private static final byte ACTION_GAME_A = 9;
    private static final byte ACTION_GAME_D = 12;
    private static final byte KEY_NUM3_CODE = 51;
    private int phase;
    /**
     * Selects the paint routine. The initial -1 matches no case, so only the overlays and
     * TextUtil.flush run.
     */
    private int gamePhase = -1;
    private int scenePhase = -1;
    /**
     * drawMainMenu advances the flame only when this value is even, so the flame runs at half the
     * frame rate.
     */
    public static int frameCount = 0;
    private static boolean firstRun = false;
    private int spriteCount;
    private Actor[] actors = new Actor[maxActors];
    private AnimatedImage[] heroImgs = new AnimatedImage[maxActors];
    /**
     * Wipe progress for drawWipe. It grows by 5 per frame, and drawing stops once it reaches 60.
     */
    private int counter3;
    /**
     * Wipe direction for drawWipe: 0 and 1 use vertical strips, 2 and 3 horizontal bands. Any
     * other value draws nothing.
     */
    private int counter;
    /**
     * Cycles 0..12 in drawMainMenu. Each of the three flame pieces shows during its own window of
     * this value.
     */
    private int flameFrame;
    private Image loo;
    private AnimatedImage warringImg;
    /**
     * drawSkipScreen raises this by 40 per frame, stopping at 120 (0, 40, 80, 120).
     */
    private int dialogueIndex = 0;
    private int stepCount;
    private AnimatedImage[] introObjs = new AnimatedImage[2];
    /**
     * Horizontal scroll offset for the intro. It starts at 0 and drops 5 per frame to -300, moving
     * the backdrop and both intro objects together.
     */
    private int yPos;
    /**
     * X of the 4 px clip column that sweeps a white highlight across the red skip prompt. It runs
     * from 65 to 175 in steps of 3, then wraps back to 65.
     */
    private int xPos = 65;
    /**
     * Used as the 0..3 frame index for drawFrameTile. drawLoadingBar cycles it, and it stays
     * frozen while paused.
     */
    private int attackPower;
    /**
     * Picks which group of four lines in drawLoadingBar's 12-line table is shown. The index k +
     * defensePower*4 only stays inside the table for values 0..2.
     */
    private int defensePower;
    private Image g_markbg;
    private int scrollX;
    private int scrollY;
    private int keyCode;
    private GameScreen currentScreen;
    /**
     * Intro progress: 0 while the backdrop scrolls, 1 once the text shows. drawSkipScreen also
     * compares it with 30, 33, 36 and 37.
     */
    private int eventCase;
    private String message;
    private int[][] mapData;
    private final int baseValue;
    static boolean paused;
    private int selection;
    /**
     * In gamePhase 7 the loading screen is drawn only while this is true; otherwise that phase
     * paints nothing.
     */
    private boolean ended;
    private int cursor;
    private int mode;
    private boolean loaded;
    static int cameraX3 = 0;
    static int cameraY3 = -24;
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
                drawOpening(g);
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
                advanceStage(g);
                break;

            case 9:
                drawEmpty(g);
                break;

            case 27:
                drawBlackScreen(g);
                break;

            case 45:
                drawMainMenu(g);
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
        TextUtil.flush(g);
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
     * Clears to black first. If warringImg loaded, it is replaced by a blue fill and the backdrop
     * is drawn at x = yPos. The objects start 400 and 360 px to the right and scroll in with the
     * same offset.
     */
    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if(warringImg != null) {
            warringImg.setAction(2);
            g.setColor(102, 153, 255);
            g.fillRect(0, 0, 240, 320);
            warringImg.draw(g, yPos, 0);
        }
        if(introObjs[1] != null)
            introObjs[1].draw(g, 400 + yPos, 220);
        if(introObjs[0] != null)
            introObjs[0].draw(g, 360 + yPos, 240);
        TextUtil.drawTextPanel(g);
        // From yPos 0, 60 frames of -5 reach -300. The next frame then moves eventCase to 1, which
        // shows the text.
        if(eventCase == 0) {
            if(yPos > -300)
                yPos -= 5;
            else
                eventCase++;
        }
        if(eventCase == 0 || eventCase == 1)
            fillRegionColor(g, 0, 20, 240, 90, 0xc85c4b3a);
        if(eventCase == 1) {
            drawWrappedText(g, "　　东汉末年皇权衰落，民不聊生。人说乱世出英雄，欲闻达于诸侯，崛起于乱世者....  ", 202, 26, font.stringWidth("按") * 3, 20, 0xffffff, 20);
            TextUtil.flush(g);
        }
        g.setColor(0xff0000);
        // Anchor 17 is HCENTER|TOP, so x = 120 centres the prompt horizontally.
        g.drawString("按0键跳过", 120, 320 - font.getHeight() - 5, 17);
        if(scenePhase == 10) {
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
     * Draws ten black blinds that shrink as counter3 grows. Each blind starts 4 px larger than the
     * next, so they open in a staggered order.
     */
    private void drawWipe(Graphics g) {
        if(counter3 < 60) {
            g.setColor(0, 0, 0);
            for(int j = 0; j < 10; j++) {
                if(counter == 0)
                    g.fillRect(24 * j, 0, 24 - counter3 + (9 - j) * 4 >= 0 ? 24 - counter3 + (9 - j) * 4 : 0, 320);
                if(counter == 1)
                    g.fillRect(counter3 + j * 24, 0, 24 + j * 4 - counter3 >= 0 ? 24 + j * 4 - counter3 : 0, 320);
                if(counter == 2)
                    g.fillRect(0, j * 32, 240, 32 - counter3 + (9 - j) * 4 >= 0 ? 32 - counter3 + (9 - j) * 4 : 0);
                if(counter == 3)
                    g.fillRect(0, j * 32 + counter3, 240, 32 + j * 4 - counter3 >= 0 ? 32 + j * 4 - counter3 : 0);
            }

            // At 5 per frame, the wipe lasts 12 frames. Once counter3 reaches 60 nothing is drawn,
            // even if a horizontal band still had height left; band 0 in directions 2 and 3 is
            // still 13 px at 55.
            counter3 += 5;
        }
    }

    /**
     * Appends ".png" to the path and returns null on IOException. Callers that test for null, like
     * drawIntro, simply skip that image.
     */
    private Image loadImage(String s) {
        Image image = null;
        try {
            image = Image.createImage((new StringBuffer()).append(s).append(".png").toString());
        } catch(IOException _ex) {
        }
        return image;
    }

    /**
     * Every piece comes from the g_cursor[3] sheet, so loadMenuImages must run before this. i = 66
     * and j = 50 are shared vertical offsets for the pieces.
     */
    private void drawMainMenu(Graphics g) {
        drawFrame(g);
        g.drawRegion(g_cursor[3], 0, 0, 56, 14, 0, 92, 30, 0);
        int i = 66;
        int j = 50;
        g.drawRegion(g_cursor[3], 27, 14, 14, 13, 0, 168, 125 + j + 1, 0);
        g.drawRegion(g_cursor[3], 41, 14, 14, 14, 0, 72, 125 + j, 0);
        g.drawRegion(g_cursor[3], 0, 14, 20, 29, 0, 110, i + j, 0);
        if(flameActive) {
            if(frameCount % 2 == 0) {
                if(flameFrame < 12)
                    flameFrame++;
                else
                    flameFrame = 0;
            }
            // The three windows 1-5, 4-8 and 7-11 overlap, so neighbouring pieces share frames.
            // For example, flameFrame 5 shows the first two, while frames 0 and 12 show none.
            if(flameFrame > 0 && flameFrame < 6)
                g.drawRegion(g_cursor[3], 57, 23, 4, 17, 0, 132, i + 5 + j, 0);
            if(flameFrame > 3 && flameFrame < 9)
                g.drawRegion(g_cursor[3], 56, 0, 5, 23, 0, 139, i + 2 + j, 0);
            if(flameFrame > 6 && flameFrame < 12)
                g.drawRegion(g_cursor[3], 20, 14, 7, 31, 0, 146, i - 2 + j, 0);
            g.drawRegion(g_cursor[3], 45, 30, 12, 15, 0, 153, 125 + j, 0);
        } else {
            g.drawRegion(g_cursor[3], 27, 28, 18, 17, 0, 111, i + 5 + j, 0);
            g.drawRegion(g_cursor[3], 45, 30, 12, 15, 0, 57, 125 + j, 0);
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
        TextUtil.flush(g);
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
            TextUtil.flush(g);
        if(eventCase == 36 || eventCase == 37)
            TextUtil.flush(g);
        if(scenePhase == 10) {
            g.setClip(0, 0, 240, 320);
            // The dialogue is drawn at its final value after three frames of +40.
            if(dialogueIndex < 120)
                dialogueIndex += 40;
            drawDialogScene(g, 0, 200);
        }
        TextUtil.flush(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 50);
        g.fillRect(0, 280, 240, 40);
        // The skip prompt is hidden in phases 8 and 11.
        if(phase != 8 && phase != 11) {
            g.setColor(0xff0000);
            g.drawString("按0键跳过", 120, 298, 17);
            // The prompt is drawn in red, then again in white, clipped to a 4 px column. Moving
            // the column each frame produces a sweeping highlight.
            g.setClip(xPos, 290, 4, 40);
            g.setColor(0xffffff);
            g.drawString("按0键跳过", 120, 298, 17);
            if(xPos < 175)
                xPos += 3;
            else
                xPos = 65;
        }
        TextUtil.flush(g);
    }

    /**
     * i selects one of four 55 px-wide frames stacked at y 0, 32, 68 and 99 in the sheet. Each has
     * its own y offset (0, -4, +15, +15) so the frames line up. Any other i draws nothing.
     */
    private void drawFrameTile(Graphics g, Image image, int i, int j, int k) {
        if(i == 0)
            g.drawRegion(image, 0, 0, 55, 32, 0, j, k, 0);
        if(i == 1)
            g.drawRegion(image, 0, 32, 55, 36, 0, j, k - 4, 0);
        if(i == 2)
            g.drawRegion(image, 0, 68, 55, 31, 0, j, k + 15, 0);
        if(i == 3)
            g.drawRegion(image, 0, 99, 55, 32, 0, j, k + 15, 0);
    }

    private void drawLoadingBar(Graphics g) {
        // The image and the text group are chosen together on the first call only, so the same
        // lines stay on screen for the whole load.
        if(loo == null) {
            loo = loadImage("/other/loding");
            defensePower = TextUtil.pickRandom(0, 2);
        }
        // Clears key states on every frame the loading screen is drawn.
        clearKeyStates();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        if(!paused) {
            if(attackPower < 3)
                attackPower++;
            else
                attackPower = 0;
        }
        // For example, loadProgress 3 puts the first tile at x 60 and the second, trailing tile at
        // x 40, 20 px lower.
        int i = 0 + loadProgress * 20;
        int j = 180;
        drawFrameTile(g, loo, attackPower, i, j);
        drawFrameTile(g, loo, attackPower, i - 20, j + 20);
        String as[] = {
            "勤学苦练十五载", "武艺品德敢为先", "乱世亟待人才出", "争得英雄好少年", "若为红颜不惜老", "何问苍天命途舛", "富贵荣华过眼云", "挚爱今生美人钗",
            "群雄争霸北南西", "世事苍凉饿穷嫌", "奈何青天不随愿", "我自独歌换悠然"
        };
        g.setColor(255, 255, 255);
        for(int k = 0; k < 4; k++)
            g.drawString(as[k + defensePower * 4], (240 - font.stringWidth(as[k + defensePower * 4])) / 2, 40 + k * (font.getHeight() + 5), 0);

        g.setColor(0xffffff);
        g.drawRect(45, 300, 150, 6);
        g.setColor(3689558);
        g.drawRect(45, 299, 149, 6);
        // The fill starts at x 47 and is 149 wide, but the clip starts at 45. So loadProgress 5
        // gives a clip 120 px wide, showing the fill up to x 165. From 7 upward the clip (168 px)
        // reaches past the fill's end at 196, so the bar looks full.
        g.setClip(45, 302, (240 * loadProgress) / 10, 2);
        g.setColor(3367168);
        g.fillRect(47, 302, 149, 2);
        TextUtil.flush(g);
    }

    /**
     * Gathers the indices of on-screen actors among the first spriteCount entries and orders them
     * by posY. Lower actors paint later and so overlap those above them.
     */
    private void drawActors(Graphics g) {
        int i = 0;
        int j = 0;
        int w[] = new int[spriteCount];
        int x[] = new int[w.length];
        for(i = 0; i < x.length; i++)
            if(isOnScreen(actors[i])) {
                x[j] = actors[i].posY;
                w[j] = i;
                j++;
            }

        // sort the visible actors by their Y position so nearer ones are drawn last
        for(i = 0; i < j; i++) {
            for(int k = i + 1; k < j; k++)
                if(x[i] > x[k]) {
                    int i1 = x[i];
                    x[i] = x[k];
                    x[k] = i1;
                    i1 = w[i];
                    w[i] = w[k];
                    w[k] = i1;
                }
        }
        for(i = 0; i < j; i++) {
			// Skips empty slots and inactive actors at paint time, not during collection, so they
			// still take part in sorting.
			if (actors[w[i]] == null || !actors[w[i]].active)
			 continue;
            // The vertical camera offset is the sum of three fields, while the horizontal offset
            // uses cameraX3 alone.
            actors[w[i]].paintInternal(g, cameraX3, cameraY3 + cameraY4 + cameraY5);
        }
        // These fixed images are drawn in world coordinates shifted by the camera, and after every
        // actor. They therefore always appear above actors, whatever their Y.
        if(stage == 4) {
            // A 4x3 grid of positions 32 px apart, from x 32..128 and y 224..288.
            int ai[][] = {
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
                heroImgs[3].setPose(0);
                for(i = 0; i < ai.length; i++)
                    heroImgs[3].draw(g, cameraX3 + ai[i][0], cameraY3 + ai[i][1]);
            }
            int ai1[][] = {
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
                heroImgs[5].setPose(1);
                heroImgs[5].draw(g, cameraX3 + 528, cameraY3 + 256);
            }
            if(heroImgs[8] != null) {
                heroImgs[8].setPose(1);
                for(i = 0; i < ai1.length; i++)
                    heroImgs[8].draw(g, cameraX3 + ai1[i][0], cameraY3 + ai1[i][1]);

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
        g_cursor = new Image[15];
        
        if (g_cursor[1] == null)
        {
            g_cursor[1] = loadImage("/menu/xiaojiao");
        }
        
        if (g_cursor[3] == null)
        {
            g_cursor[3] = loadImage("/menu/m3");
        }
        
        if (g_cursor[7] == null)
        {
            g_cursor[7] = loadImage("/menu/xiaojiao");
        }
    }
    
    /**
     * Fills a blue 112x148 panel inset by 9 px. It then draws the four corners by rotating or
     * mirroring one 34x31 piece, and tiles 3x10 side segments and 13x3 top and bottom segments
     * between them. Both images load on first use.
     */
    private void drawMenuFrame(Graphics g, int offsetX, int offsetY)
    {
	
        if (g_mark == null)
        {
            g_mark = loadImage("/menu/caidan");
        }
		
        if (g_markbg == null)
        {
            g_markbg = loadImage("/menu/zhuantou");
        }
		
        g.setColor(56, 75, 193);
        g.fillRect(offsetX + 9, offsetY + 9, 112, 148);
        g.drawRegion(g_markbg, 0, 0, 34, 31, Sprite.TRANS_NONE, offsetX, offsetY, 0);
        g.drawRegion(g_markbg, 0, 0, 34, 31, Sprite.TRANS_MIRROR, offsetX + 96, offsetY, 0);// 右上角
        g.drawRegion(g_markbg, 0, 0, 34, 31, Sprite.TRANS_ROT270, offsetX, offsetY + 132, 0);// 左下角
        g.drawRegion(g_markbg, 0, 0, 34, 31, Sprite.TRANS_ROT180, offsetX + 96, offsetY + 135, 0);// 右下角
        // The left edge repeats down x + 6 from y + 31 to y + 131 in 10 px steps; the right edge
        // does the same at x + 121.
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 31, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 41, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 51, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 61, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 71, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 81, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 91, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 101, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 111, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 121, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 6, offsetY + 131, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 31, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 41, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 51, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 61, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 71, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 81, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 91, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 101, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 111, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 121, 0);
        g.drawRegion(g_markbg, 6, 21, 3, 10, Sprite.TRANS_NONE, offsetX + 121, offsetY + 131, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 34, offsetY + 6, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 47, offsetY + 6, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 60, offsetY + 6, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 73, offsetY + 6, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 86, offsetY + 6, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 31, offsetY + 157, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 44, offsetY + 157, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 57, offsetY + 157, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 69, offsetY + 157, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 81, offsetY + 157, 0);
        g.drawRegion(g_markbg, 21, 6, 13, 3, Sprite.TRANS_NONE, offsetX + 91, offsetY + 157, 0);
        // Five 13x13 icons and five 49x13 labels, taken from successive 13 px rows of the sheet.
        // They are placed about 30 px apart down the panel.
        g.drawRegion(g_mark, 0, 0, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 16, 0);
        g.drawRegion(g_mark, 0, 13, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 46, 0);
        g.drawRegion(g_mark, 0, 26, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 75, 0);
        g.drawRegion(g_mark, 0, 39, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 105, 0);
        g.drawRegion(g_mark, 0, 52, 13, 13, Sprite.TRANS_NONE, offsetX + 29, offsetY + 135, 0);
        g.drawRegion(g_mark, 13, 0, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 17, 0);
        g.drawRegion(g_mark, 13, 13, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 47, 0);
        g.drawRegion(g_mark, 13, 26, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 76, 0);
        g.drawRegion(g_mark, 13, 39, 49, 13, Sprite.TRANS_NONE, offsetX + 52, offsetY + 106, 0);
        g.drawRegion(g_mark, 13, 52, 49, 13, Sprite.TRANS_NONE, offsetX + 53, offsetY + 136, 0);
    }

}

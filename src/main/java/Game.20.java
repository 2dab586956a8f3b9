/*
 * Draws and drives a two-stage exit flow on a fixed 240x320 canvas, plus a grey prompt asking
 * whether to return to the main menu. paintExitScreen loads its images lazily on each paint, while
 * handleExitTransition reads the static flags actionPressed2 and initialized to move between
 * stages. Those flags lead back to screen 1, into the second stage, to openExternalLink, or to
 * destroying the midlet. Image fields are nulled when a stage is left so the next paint reloads
 * them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends Canvas implements Runnable
{
    private boolean destroying = false;
    public static Font font;
    private TheMIDlet midlet = null;
    private static boolean actionPressed2 = false;
    private static boolean initialized = false;
    private boolean helpLoaded;
    private final int frameInterval;
    private int mode;
    private Image imgExitScreen3;
    private Image img2;
    private Image imgExitScreen4;
    private boolean exiting = false;

    /**
     * The exit image is loaded before the branch because both stages cut their soft-key buttons
     * from its strip.
     */
    private void paintExitScreen(Graphics pg) {
        if (imgExitScreen4 == null) {
            imgExitScreen4 = loadImage("/logo/exit");
        }
        if (!exiting) {
            if (imgExitScreen3 == null) {
                imgExitScreen3 = loadImage("/logo/last");
            }

            // Centred in 240x320; for example, a 200-wide image lands at x = (240 - 200) / 2 = 20.
            pg.drawImage(imgExitScreen3, (240 - imgExitScreen3.getWidth()) / 2, (320 - imgExitScreen3.getHeight()) / 2, 0);

            // soft key buttons and their labels
            pg.drawRegion(imgExitScreen4, 0, 0, 39, 19, 0, 10, 280, 0);
            pg.drawRegion(imgExitScreen4, 39, 0, 39, 19, 0, 191, 280, 0);
            // The label icons sit at y 283, 3 pixels below the 280 button row, to land inside the
            // buttons.
            pg.drawRegion(imgExitScreen4, 78, 5, 13, 13, 0, 23, 283, 0);
            pg.drawRegion(imgExitScreen4, 92, 6, 12, 12, 0, 204, 283, 0);

        } else {
            if (img2 == null) {
                img2 = loadImage("/logo/out");
            }
            pg.drawImage(img2, (240 - img2.getWidth()) / 2, (320 - img2.getHeight()) / 2, 0);

            pg.drawRegion(imgExitScreen4, 0, 0, 39, 19, 0, 10, 280, 0);
            pg.drawRegion(imgExitScreen4, 39, 0, 39, 19, 0, 191, 280, 0);
            pg.drawRegion(imgExitScreen4, 104, 4, 29, 14, 0, 15, 283, 0);
            pg.drawRegion(imgExitScreen4, 133, 4, 29, 13, 0, 196, 283, 0);

        }
    }
    /**
     * In the first stage, actionPressed2 returns to screen 1 and drops all three images, while
     * initialized only drops the first-stage picture and enters the second stage.
     */
    private void handleExitTransition() {
        if (!exiting) {
            if (actionPressed2) {
                clearKeyStates();
                setScreen(1);
                imgExitScreen3 = null;
                img2 = null;
                imgExitScreen4 = null;
            }
            if (initialized) {
                clearKeyStates();
                exiting = true;
                imgExitScreen3 = null;
            }
        }
        // This is a separate if, not an else, so the second stage is also checked in the same call
        // that set exiting.
        if (exiting) {
            if (actionPressed2) {
                clearKeyStates();


                openExternalLink();

            }
            if (initialized) {
                clearKeyStates();
                try {
                    if (destroying) {
                    }
                    // Any exception from destroyApp is swallowed, so the canvas stays on this
                    // screen.
                    midlet.destroyApp(false);
                } catch (Exception e) {
                }
            }

        }
    }
     private void paintReturnConfirm(Graphics g) {
        // Fills the whole screen grey and places the yes and no labels 3 pixels from the side
        // edges and 4 pixels above the bottom.
        g.setColor(98, 98, 98);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("是否返回主菜单", (240 - font.stringWidth("是否返回主菜单")) / 2, (320 - font.getHeight()) / 2, 0);
        g.drawString("是", 3, 320 - font.getHeight() - 4, 0);
        g.drawString("否", 240 - font.stringWidth("否") - 3, 320 - font.getHeight() - 4, 0);

    }

   
}

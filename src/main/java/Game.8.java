/*
 * Draws two pieces of decorative UI onto an MIDP Canvas: a tiled frame around a square cell, and a
 * full menu background. drawPieceFrame cuts every part of its frame from uiImages[6], so that
 * array must be filled before it runs. drawMenuBackground loads menuImage lazily and keeps it for
 * later calls. It then layers filled rectangles, a yellow grid and sprite borders. Both methods
 * add their x and y arguments to every coordinate, so a whole layout can be moved by changing one
 * offset. In every drawRegion call, transform 0 is Sprite.TRANS_NONE and anchor 0 acts as
 * TOP|LEFT.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image fields are shared by the drawing methods below, and each method reads them without a
 * null check.
 */
public class Game extends Canvas implements Runnable {
    /**
     * Stays null until filled elsewhere. drawPieceFrame indexes slot 6, so a null array or one
     * shorter than 7 entries throws when that method is called.
     */
    private Image[] uiImages = null;
    private static boolean initialized = false;
    /**
     * Filled on the first drawMenuBackground call and reused after that, so the image is decoded
     * only once.
     */
    private Image menuImage;
    /**
     * Because it is final, every constructor must assign it exactly once.
     */
    private final int screenWidth;

    /**
     * Builds a frame 40 wide and 42 tall. One 8x8 corner tile is reused four times through
     * drawRegion transforms, and the edges are filled with 4x3 and 3x4 tiles. Only variants 0 and
     * 1 draw; any other value draws nothing.
     */
    private void drawPieceFrame(Graphics graphics, int x, int y, int variant) {
        // Variant 0 takes its corner from source (0,0), its horizontal edge from (4,0) and its
        // vertical edge from (0,4).
        if (variant == 0) {
            // The corners sit at x 0 and 32 and at y 0 and 34. Each is 8 pixels, so the frame
            // spans 0..40 across and 0..42 down. Transform 5 is TRANS_ROT90, 1 is
            // TRANS_MIRROR_ROT180 and 3 is TRANS_ROT180.
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 0, 0 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 5, 32 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 1, 0 + x, 34 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 0, 8, 8, 3, 32 + x, 34 + y, 0);
            // Six 4-pixel tiles at x 8 to 28 fill the gap 8..32 between the top corners exactly.
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 8 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 12 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 16 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 20 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 24 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 28 + x, 0 + y, 0);
            // The bottom edge starts at y 39, so its 3-pixel height ends at 42, flush with the
            // bottom of the lower corners (34 + 8).
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 8 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 12 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 16 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 20 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 24 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 4, 0, 4, 3, 0, 28 + x, 39 + y, 0);
            // The left tiles step by 4 from y 8 to 28 and then jump to 31. That last tile overlaps
            // the one before it so the column reaches 35 and meets the lower corner at 34 with no
            // gap.
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 8 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 12 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 16 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 20 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 24 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 28 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 0 + x, 31 + y, 0);
            // x 37 plus the 3-pixel width ends at 40, the outer right edge. The column starts at y
            // 7, one pixel above the corner's bottom, and its last tile at 30 reaches 34.
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 7 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 11 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 15 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 19 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 23 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 27 + y, 0);
            graphics.drawRegion(uiImages[6], 0, 4, 3, 4, 0, 37 + x, 30 + y, 0);
        }
        // Same geometry as variant 0, but every source rectangle is shifted 8 pixels right, so
        // only the artwork changes.
        if (variant == 1) {
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 0, 0 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 5, 32 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 1, 0 + x, 34 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 0, 8, 8, 3, 32 + x, 34 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 8 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 12 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 16 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 20 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 24 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 28 + x, 0 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 8 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 12 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 16 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 20 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 24 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 12, 0, 4, 3, 0, 28 + x, 39 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 8 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 12 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 16 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 20 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 24 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 28 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 0 + x, 31 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 7 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 11 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 15 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 19 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 23 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 27 + y, 0);
            graphics.drawRegion(uiImages[6], 8, 4, 3, 4, 0, 37 + x, 30 + y, 0);
        }
    }

    /**
     * Draws a 193 by 245 layout at (x, y). Solid boxes come first, then the grid and panels on top
     * of them, and the sprite borders last so they overlap the box edges.
     */
    private void drawMenuBackground(Graphics graphics, int x, int y) {
        // Cache menu image for drawing
        if (menuImage == null) {
            // If this returns null, the check above runs again on the next call, so the load is
            // retried each frame until it succeeds.
            menuImage = loadImage("/menu/zhuantou");
        }

        // Main background - blue border box (175x227 starting at 9,9)
        graphics.setColor(45, 144, 255);
        graphics.fillRect(9 + x, 9 + y, 175, 227);

        // Middle dark border (173x225 starting at 10,10)
        graphics.setColor(56, 75, 193);
        // Inset by one pixel on every side (175 - 2 = 173), which leaves a 1-pixel rim of the
        // lighter blue showing.
        graphics.fillRect(10 + x, 10 + y, 173, 225);

        // Yellow frame and grid lines
        graphics.setColor(253, 250, 88);
        // The top and bottom lines sit at y 13 and 169.
        graphics.fillRect(13 + x, 13 + y, 167, 1);
        graphics.fillRect(13 + x, 169 + y, 167, 1);
        // The vertical lines at 13, 52, 91, 130 and 169 are 39 apart, which makes four columns
        // each 38 pixels wide inside the lines.
        graphics.fillRect(13 + x, 14 + y, 1, 155);
        graphics.fillRect(52 + x, 14 + y, 1, 155);
        graphics.fillRect(91 + x, 14 + y, 1, 155);
        graphics.fillRect(130 + x, 14 + y, 1, 155);
        graphics.fillRect(169 + x, 14 + y, 1, 155);
        // Closes the right side of the narrow strip filled at x 170..178, just beside the grid.
        graphics.fillRect(179 + x, 14 + y, 1, 155);
        // Together with y 13 and 169 these give four rows of 38 pixels, forming a 4x4 grid. They
        // are 155 wide, so they stop at x 169 and do not cross the strip.
        graphics.fillRect(14 + x, 52 + y, 155, 1);
        graphics.fillRect(14 + x, 91 + y, 155, 1);
        graphics.fillRect(14 + x, 130 + y, 155, 1);

        // Framed panel below the grid (164x58 starting at 14, 174)
        graphics.setColor(45, 144, 255);
        // Three fills, each inset by one pixel (164, 162, 160), leave a single-pixel cyan ring
        // between two blue areas.
        graphics.fillRect(14 + x, 174 + y, 164, 58);
        graphics.setColor(45, 248, 255);
        graphics.fillRect(15 + x, 175 + y, 162, 56);
        graphics.setColor(45, 144, 255);
        graphics.fillRect(16 + x, 176 + y, 160, 54);

        // Strip right of the grid (9x155 starting at 170, 14)
        graphics.fillRect(170 + x, 14 + y, 9, 155);

        // Corner sprites
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 0, 0 + x, 0 + y, 0);
        // Transform 2 is TRANS_MIRROR. Placing the 34-wide sprite at x 159 ends it at 193, which
        // matches the layout width.
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 2, 159 + x, 0 + y, 0);
        // Transform 6 is TRANS_ROT270, which swaps the size to 31x34. Starting it at y 211 ends it
        // at 245, the same bottom as the next corner (214 + 31).
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 6, 0 + x, 211 + y, 0);
        graphics.drawRegion(menuImage, 0, 0, 34, 31, 3, 159 + x, 214 + y, 0);

        // Edge decorations top (13x3 segments)
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 34 + x, 6 + y, 0);
        // The steps are 13 until x 125 and then shrink to 12 and 11. The last segment ends at 161,
        // tucked under the right corner that starts at 159.
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 47 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 60 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 73 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 86 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 99 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 112 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 125 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 137 + x, 6 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 148 + x, 6 + y, 0);

        // Edge decorations bottom
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 31 + x, 236 + y, 0);
        // The steps are 11 or 12, smaller than the 13-pixel width, so segments overlap. The row
        // ends at 159, where the bottom-right corner begins.
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 42 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 54 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 66 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 78 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 90 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 101 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 112 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 123 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 134 + x, 236 + y, 0);
        graphics.drawRegion(menuImage, 21, 6, 13, 3, 0, 146 + x, 236 + y, 0);

        // Left side vertical decorations (3x10 segments)
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 31 + y, 0);
        // The 10-pixel segments advance by 9 or 10, so neighbours overlap and never leave a gap.
        // The column runs from y 31 to 216, under the bottom-left corner that starts at 211.
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 41 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 50 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 59 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 69 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 78 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 88 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 98 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 108 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 117 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 127 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 136 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 146 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 155 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 164 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 173 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 182 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 190 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 199 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 6 + x, 206 + y, 0);

        // Right side vertical decorations (3x10 segments)
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 30 + y, 0);
        // x 184 is the right edge of the outer blue box (9 + 175), so this column sits just
        // outside it, mirroring the left column at x 6.
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 39 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 47 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 56 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 65 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 74 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 83 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 92 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 102 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 111 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 120 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 129 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 138 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 147 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 156 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 165 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 173 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 182 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 190 + y, 0);
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 198 + y, 0);
        // This last segment covers y 206..216 and overlaps the bottom-right corner that starts at
        // 214, which closes the right border.
        graphics.drawRegion(menuImage, 6, 21, 3, 10, 0, 184 + x, 206 + y, 0);
    }
}

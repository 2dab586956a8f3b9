import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static text and drawing helpers: text wrapping, random numbers, the full-screen clip reset,
 * bitmap text from a glyph strip, a transformed whole-image tile, and the rain and snow overlays.
 */
public class TextUtil
{
	/** Glyph order of every number strip; each glyph is img.getWidth() / GLYPHS.length() wide. */
	private static final String GLYPHS = "0123456789/-*";

	private static final int RAIN_COUNT = 40;
	private static final int SNOW_COUNT = 40;

	private static Random rng = new Random();
	private static int[] rainX;
	private static int[] rainY;
	private static int[] snowX;
	private static int[] snowY;
	private static int snowTick;

	/**
	 * Splits text into lines no wider than width pixels in Game.font. Each '\n' ends a line, and
	 * a line is otherwise broken before the character that would overflow it.
	 */
	public static String[] wrap(String text, int width)
	{
		Font font = Game.font != null ? Game.font : Font.getDefaultFont();
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && line.length() > 0)
			{
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		if (line.length() > 0)
			lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Returns a random int from min to max, both included. */
	public static int random(int min, int max)
	{
		if (max <= min)
			return min;
		return min + rng.nextInt(max - min + 1);
	}

	/** Drops the weather particles, so the next drawRain or drawSnow starts a fresh field. */
	public static void reset()
	{
		rainX = null;
		rainY = null;
		snowX = null;
		snowY = null;
		snowTick = 0;
	}

	public static void resetClip(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
	}

	/** Draws text from a glyph strip with its top-left corner at x, y; other characters leave a gap. */
	public static void drawImageText(Graphics g, Image img, String text, int x, int y)
	{
		int w = img.getWidth() / GLYPHS.length();
		int h = img.getHeight();
		for (int i = 0; i < text.length(); i++)
		{
			int index = GLYPHS.indexOf(text.charAt(i));
			if (index >= 0)
				g.drawRegion(img, index * w, 0, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawNumber(Graphics g, Image img, int value, int x, int y)
	{
		drawImageText(g, img, String.valueOf(value), x, y);
	}

	/** Draws the whole image with a Sprite.TRANS_* transform, anchored at its top-left corner. */
	public static void drawTile(Graphics g, Image img, byte transform, int x, int y)
	{
		Sprite.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
	}

	/** Full-screen rain: light slanted lines that fall fast; advances one step per call. */
	public static void drawRain(Graphics g)
	{
		if (rainX == null)
		{
			rainX = new int[RAIN_COUNT];
			rainY = new int[RAIN_COUNT];
			for (int i = 0; i < RAIN_COUNT; i++)
			{
				rainX[i] = random(0, 259);
				rainY[i] = random(0, 319);
			}
		}
		g.setColor(0xB0C8E0);
		for (int i = 0; i < RAIN_COUNT; i++)
		{
			g.drawLine(rainX[i], rainY[i], rainX[i] - 3, rainY[i] + 10);
			rainX[i] -= 3;
			rainY[i] += 14;
			if (rainY[i] > 320 || rainX[i] < 0)
			{
				rainX[i] = random(0, 259);
				rainY[i] = random(-20, 0);
			}
		}
	}

	/** Full-screen snow: slow white 2x2 flakes drifting sideways; advances one step per call. */
	public static void drawSnow(Graphics g)
	{
		if (snowX == null)
		{
			snowX = new int[SNOW_COUNT];
			snowY = new int[SNOW_COUNT];
			for (int i = 0; i < SNOW_COUNT; i++)
			{
				snowX[i] = random(0, 239);
				snowY[i] = random(0, 319);
			}
		}
		snowTick++;
		g.setColor(0xFFFFFF);
		for (int i = 0; i < SNOW_COUNT; i++)
		{
			g.fillRect(snowX[i], snowY[i], 2, 2);
			snowY[i] += 1 + (i & 1);
			if (((snowTick + i) & 7) == 0)
				snowX[i] += ((snowTick + i) & 8) == 0 ? 1 : -1;
			if (snowY[i] > 320)
			{
				snowX[i] = random(0, 239);
				snowY[i] = -2;
			}
		}
	}
}

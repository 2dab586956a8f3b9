import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The sound-on prompt of boot screen 0. The left soft key (-6) answers yes, the right soft key
 * (-7) answers no; either one clears running, and Game then reads confirmed.
 */
public class MenuScreen
{
	public static boolean running;
	public static boolean confirmed;

	public MenuScreen(TheMIDlet midlet, Display display)
	{
		running = true;
		confirmed = false;
	}

	public void keyPressed(int keyCode)
	{
		if (keyCode == -6)
		{
			confirmed = true;
			running = false;
		}
		else if (keyCode == -7)
		{
			confirmed = false;
			running = false;
		}
	}

	public void paint(Graphics g)
	{
		Font font = Game.font != null ? Game.font : Font.getDefaultFont();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(255, 255, 255);
		g.setFont(font);
		g.drawString("是否开启音乐？", (240 - font.stringWidth("是否开启音乐？")) / 2, (320 - font.getHeight()) / 2, 0);
		g.drawString("是", 0, 320 - font.getHeight() - 4, 0);
		g.drawString("否", 240 - font.stringWidth("否"), 320 - font.getHeight() - 4, 0);
	}

	public void dispose()
	{
	}
}

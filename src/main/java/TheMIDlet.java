import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. display is set before the Game is built, because the Game constructor already opens
 * boot screen 0, which reads it.
 */
public class TheMIDlet extends MIDlet
{
	public static Display display;

	private Game game;
	private boolean paused;

	protected void startApp()
	{
		if (game == null)
		{
			display = Display.getDisplay(this);
			game = new Game(this);
		}
		display.setCurrent(game);
	}

	protected void pauseApp()
	{
		setPaused(true);
	}

	/** Only records the state; the game resumes itself on key 5. */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}

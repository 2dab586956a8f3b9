import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import static org.junit.Assert.fail;

import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts TheMIDlet once per test JVM in headless MicroEmulator, on the test's own class loader,
 * presses keys through its display and reads the game's state.
 */
public class Emulator
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final int KEY_0 = 48, KEY_1 = 49, KEY_3 = 51, KEY_5 = 53, STAR = 42, POUND = 35;

	private static boolean started;

	public static synchronized void start() throws Exception
	{
		if (started)
			return;
		started = true;
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"TheMIDlet" });
		waitFor("gamePhase", 0);
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Game game()
	{
		return (Game) display().getCurrent();
	}

	public static void press(int keyCode) throws InterruptedException
	{
		display().keyPressed(keyCode);
		Thread.sleep(120);
		display().keyReleased(keyCode);
		Thread.sleep(120);
	}

	/** Holds a key down for the given time, as a player walking does. */
	public static void hold(int keyCode, long millis) throws InterruptedException
	{
		display().keyPressed(keyCode);
		Thread.sleep(millis);
		display().keyReleased(keyCode);
		Thread.sleep(120);
	}

	private static Field field(String name) throws Exception
	{
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static Object get(String name) throws Exception
	{
		Field f = field(name);
		return f.get(Modifier.isStatic(f.getModifiers()) ? null : game());
	}

	public static int getInt(String name) throws Exception
	{
		return ((Integer) get(name)).intValue();
	}

	public static boolean getBoolean(String name) throws Exception
	{
		return ((Boolean) get(name)).booleanValue();
	}

	public static void set(String name, Object value) throws Exception
	{
		Field f = field(name);
		f.set(Modifier.isStatic(f.getModifiers()) ? null : game(), value);
	}

	/**
	 * Calls a method of the game between two of its frames: the game is paused for the call, so
	 * that its own frame does not run a half-done change (a level loaded by two threads at once
	 * stays broken).
	 */
	public static Object call(String name, Class[] types, Object[] args) throws Exception
	{
		Method m = Game.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		boolean paused = getBoolean("paused");
		set("paused", Boolean.TRUE);
		try
		{
			while (inFrame())
				Thread.sleep(5);
			return m.invoke(game(), args);
		}
		finally
		{
			set("paused", Boolean.valueOf(paused));
		}
	}

	/** The strings that one paint of the game draws, a line each. */
	public static String shownText() throws Exception
	{
		final StringBuffer text = new StringBuffer();
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics2D screen = (Graphics2D) image.getImage().getGraphics();
		screen.setClip(0, 0, 240, 320);
		Graphics g = new J2SEDisplayGraphics(screen, image)
		{
			public void drawString(String s, int x, int y, int anchor)
			{
				text.append(s).append('\n');
			}
		};
		// not through call: a paused game paints its pause screen
		Method paint = Game.class.getDeclaredMethod("paint", new Class[] { Graphics.class });
		paint.setAccessible(true);
		paint.invoke(game(), new Object[] { g });
		return text.toString();
	}

	/** Whether the game's thread is inside a frame's update. */
	private static boolean inFrame()
	{
		for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();)
		{
			StackTraceElement[] stack = (StackTraceElement[]) i.next();
			for (int j = 0; j < stack.length; j++)
				if (stack[j].getClassName().equals("Game") && stack[j].getMethodName().equals("update"))
					return true;
		}
		return false;
	}

	/** Waits up to 20 s for an int field to take a value; fails with the last value seen. */
	public static void waitFor(String name, int value) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		Object last = null;
		while (System.currentTimeMillis() < end)
		{
			try
			{
				last = get(name);
				if (last instanceof Integer && ((Integer) last).intValue() == value)
					return;
			}
			catch (RuntimeException e)
			{
				// the display shows no Game yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError(name + " stayed " + last + ", expected " + value);
	}

	/** Presses OK until an int field reaches a value, or fails after the given number of presses. */
	public static void pressUntil(int key, String name, int value, int presses) throws Exception
	{
		for (int i = 0; i < presses && getInt(name) != value; i++)
			press(key);
		waitFor(name, value);
	}

	/**
	 * Fights as a player does: walks toward the nearest active enemy and attacks it with OK, until
	 * the named int field takes the value. Enemies of the given kinds get 1 hit point first, so
	 * that the fight is short.
	 */
	public static void fightUntil(String name, int value, int[] kinds) throws Exception
	{
		long end = System.currentTimeMillis() + 150000;
		while (getInt(name) != value && System.currentTimeMillis() < end)
		{
			Sprite2 player = (Sprite2) get("player");
			if (player == null)
				break;
			Sprite2[] actors = (Sprite2[]) get("actors");
			Sprite2 target = null;
			for (int i = 0; i < getInt("spriteCount"); i++)
			{
				Sprite2 a = actors[i];
				for (int k = 0; a != null && a.active && k < kinds.length; k++)
					if (a.kind == kinds[k])
					{
						if (a.currentHp > 1)
							a.currentHp = 1;
						if (target == null || Math.abs(a.posX - player.posX) < Math.abs(target.posX - player.posX))
							target = a;
					}
			}
			if (target != null && Math.abs(target.posX - player.posX) > 40)
				hold(target.posX < player.posX ? LEFT : RIGHT, 150);
			else if (target != null && Math.abs(target.posY - player.posY) > 8)
				hold(target.posY < player.posY ? UP : DOWN, 100);
			else
			{
				if (target != null && (target.posX < player.posX) == player.facingRight)
					press(target.posX < player.posX ? LEFT : RIGHT);
				press(FIRE);
			}
		}
		waitFor(name, value);
	}

	public static Sprite2 player() throws Exception
	{
		return (Sprite2) get("player");
	}

	/** Starts a new game, skips the prologue, and enters a level of a stage through changeLevel. */
	public static void toLevel(int stage, int level, int col, int row) throws Exception
	{
		toMainMenu(false);
		press(FIRE);
		waitFor("gamePhase", 47);
		press(KEY_0);
		waitFor("gamePhase", 8);
		waitFor("subState", 11);
		Thread.sleep(500);
		set("stage", new Integer(stage));
		set("stageIndex", new Integer(stage == 4 ? 4 : stage));
		changeLevel(level, col, row);
		Thread.sleep(500);
	}

	/** Loads a level of the current stage through the game's changeLevel and waits for play. */
	public static void changeLevel(int level, int col, int row) throws Exception
	{
		call("changeLevel", new Class[] { int.class, int.class, int.class },
				new Object[] { new Integer(level), new Integer(col), new Integer(row) });
		waitFor("gamePhase", 8);
		waitFor("subState", 11);
	}

	/**
	 * Fights the level's boss (kind 5) and the enemies that come near, with hit points enough to
	 * outlast their blows, until the boss's death starts the countdown.
	 */
	public static void beatBoss() throws Exception
	{
		toughen();
		fightUntil("subState", 22, new int[] { 5, 3, 8, 9, 12, 13 });
	}

	/** Gives the player hit points enough to outlast the enemies' blows. */
	public static void toughen() throws Exception
	{
		player().maxHp = 9000;
		player().currentHp = 9000;
	}

	/**
	 * Takes the level's enemies out, as if they and the wave that comes back for them were beaten:
	 * exits wait for that.
	 */
	public static void beatEnemies() throws Exception
	{
		Sprite2[] actors = (Sprite2[]) get("actors");
		for (int i = 0; i < actors.length && actors[i] != null; i++)
			if ("/3/5/6/7/8/9/12/13/15/".indexOf("/" + actors[i].kind + "/") >= 0)
			{
				actors[i].active = false;
				actors[i].respawnState = 101;
			}
		set("enemiesLeft", new Integer(0));
	}

	/** Walks the player, by the arrow keys, onto the map cell at the given column and row. */
	public static void walkTo(int col, int row) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		boolean across = false;
		while (System.currentTimeMillis() < end)
		{
			Sprite2 p = player();
			int c = p.posX / 16, r = p.posY / 16, x = p.posX, y = p.posY;
			if (c == col && r == row)
				return;
			if (r != row && (!across || c == col))
				hold(r > row ? UP : DOWN, 60);
			else
				hold(c > col ? LEFT : RIGHT, 60);
			// blocked on one axis: try the other one for a while, and step round what blocks the row
			if (p.posX == x && p.posY == y)
			{
				across = !across;
				if (r == row && c != col)
					hold(r > 12 ? UP : DOWN, 200);
			}
		}
		fail("could not walk to " + col + "," + row + " from " + player().posX / 16 + "," + player().posY / 16);
	}

	/** Waits until the player stands idle, facing either way. */
	public static void waitIdle() throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		while (player().animationId > 1 && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	/** From the start: answers the sound prompt and opens the main menu (screen 2, in the menu). */
	public static void toMainMenu(boolean sound) throws Exception
	{
		start();
		// a press before the game's first frame goes unseen
		for (int i = 0; i < 5 && getInt("gamePhase") == 0; i++)
			press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor("gamePhase", 2);
		Thread.sleep(300);
		press(FIRE);
		long end = System.currentTimeMillis() + 5000;
		while (!getBoolean("inMenu") && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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

	public static Object call(String name, Class[] types, Object[] args) throws Exception
	{
		Method m = Game.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(game(), args);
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

	/** From the start: answers the sound prompt and opens the main menu (screen 2, in the menu). */
	public static void toMainMenu(boolean sound) throws Exception
	{
		start();
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor("gamePhase", 2);
		Thread.sleep(300);
		press(FIRE);
		long end = System.currentTimeMillis() + 5000;
		while (!getBoolean("inMenu") && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}
}

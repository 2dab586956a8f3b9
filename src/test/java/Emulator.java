import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts TheMIDlet once in headless MicroEmulator, on the test's own class loader, and presses keys. */
public class Emulator
{
	private static boolean started;

	public static synchronized void start() throws InterruptedException
	{
		if (started)
			return;
		started = true;
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"TheMIDlet" });
		Thread.sleep(1500);
	}

	public static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static void press(int keyCode) throws InterruptedException
	{
		display().keyPressed(keyCode);
		Thread.sleep(60);
		display().keyReleased(keyCode);
		Thread.sleep(60);
	}
}

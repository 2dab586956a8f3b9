/*
 * Opens main-menu entry 6 and backs out with left soft, then reopens it. There, the first right
 * soft only sets exiting, and the second leaves the display showing something other than the Game
 * canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitGoesBackWithLeftSoftAndEndsTheMidletOnItsSecondScreen() throws Exception
	{
		Emulator.toMainMenu(false);
		for (int i = 0; i < 6; i++)
			Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("gamePhase", 120);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("gamePhase", 2);

		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("gamePhase", 120);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertTrue("second screen", Emulator.getBoolean("exiting"));
		Emulator.press(Emulator.RIGHT_SOFT);
		Thread.sleep(500);
		assertFalse(Emulator.display().getCurrent() instanceof Game);
	}
}

/*
 * Selects main-menu entry 2 and checks that, half a second after FIRE, the display no longer shows
 * the Game canvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LinkTest
{
	@Test
	public void theLinkEntryHandsTheLinkToThePlatformAndEndsTheMidlet() throws Exception
	{
		Emulator.toMainMenu(false);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		assertEquals(2, Emulator.getInt("mainMenuIndex"));
		Emulator.press(Emulator.FIRE);
		Thread.sleep(500);
		assertFalse(Emulator.display().getCurrent() instanceof Game);
	}
}

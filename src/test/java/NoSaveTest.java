/*
 * With no save, the second main-menu entry still reaches gamePhase 47 with saveExists false and
 * item 30 in the first bag row, as a new game does.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NoSaveTest
{
	@Test
	public void continueWithoutASaveStartsANewGame() throws Exception
	{
		Emulator.toMainMenu(false);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("gamePhase", 47);
		assertFalse(Emulator.getBoolean("saveExists"));
		assertEquals(30, ((int[][]) Emulator.get("slotTable"))[0][4]);
	}
}

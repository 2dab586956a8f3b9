/*
 * Runs in name order on one new game. The first test waits until the opening text has shown in
 * full and subState is 10, then expects FIRE to move eventCase from 2 to 3 in gamePhase 47. The
 * second presses 0 from there and expects stage 4 once gamePhase reaches 8.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The prologue's dialogue: OK pages on before the timeout, and 0 skips to the tutorial. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrologueTest
{
	@Test
	public void a_okTurnsTheDialoguePage() throws Exception
	{
		Emulator.toMainMenu(false);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("eventCase", 2);
		assertEquals("the opening text shows to its end first", ((String) Emulator.get("currentText")).length(), Emulator.getInt("charIndex"));
		Emulator.waitFor("subState", 10);
		Thread.sleep(300);
		Emulator.press(Emulator.FIRE);
		assertEquals(3, Emulator.getInt("eventCase"));
		assertEquals(47, Emulator.getInt("gamePhase"));
	}

	@Test
	public void b_zeroSkipsThePrologueToTheTutorial() throws Exception
	{
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(4, Emulator.getInt("stage"));
	}
}

/*
 * Starts a new game from the main menu and checks the bag at gamePhase 47. Pressing 0 skips the
 * prologue into stage 4 with weapon type 0 listed. FIRE advances to eventCase 19, a toughened
 * player fights until five kills, and skipping the closing scene lands in stage 0 at subState 11.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void aNewGameRunsThroughThePrologueAndTheTutorialFightIntoStageZero() throws Exception
	{
		Emulator.toMainMenu(false);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("gamePhase", 47);
		// Column 4 of the bag rows holds the item ids: 30 in row 0 and 31 in row 1.
		int[][] bag = (int[][]) Emulator.get("slotTable");
		assertEquals(30, bag[0][4]);
		assertEquals(31, bag[1][4]);

		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(4, Emulator.getInt("stage"));
		SlicedImage weapon = ((SlicedImage[]) Emulator.get("itemSlots"))[0];
		assertNotNull("the first weapon is in the equipment list", weapon);
		assertEquals(0, weapon.type);

		// FIRE is pressed until eventCase reaches 19, with 300 passed as the last argument.
		Emulator.pressUntil(Emulator.FIRE, "eventCase", 19, 300);
		assertTrue(((String[]) Emulator.get("endingLines")).length == 14);
		Emulator.toughen();
		// all five of the tutorial's enemies: the kill count lasts, where enemiesLeft is 0 only
		// until the next scene spawns its actors
		Emulator.fightUntil("killCount", 5, new int[] { 3, 8 });
		Emulator.waitFor("gamePhase", 6);
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(0, Emulator.getInt("stage"));
		assertEquals(11, Emulator.getInt("subState"));
	}
}

/*
 * Drives the last level from a preset script phase through the boss fight and the ending. Each
 * step checks gamePhase, phase, levelIndex or act3Phase through the Emulator helpers. A final loop
 * waits up to 60 seconds for gamePhase to come back to 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest
{
	@Test
	public void theWayIntoTheInnerCityLeadsToTheLastBossWhoseDefeatEndsTheGame() throws Exception
	{
		Emulator.toLevel(3, 3, 34, 15);
		// where the level 3 script leaves the stage
		Emulator.set("act3Phase", new Integer(4));
		Emulator.beatEnemies();
		Emulator.walkTo(37, 15);
		// After the walk to cell (37, 15), holding right carries the player on until gamePhase
		// reaches 6.
		Emulator.hold(Emulator.RIGHT, 200);
		Emulator.waitFor("gamePhase", 6);
		assertEquals(10, Emulator.getInt("phase"));
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(4, Emulator.getInt("levelIndex"));
		assertEquals(5, Emulator.getInt("act3Phase"));
		Emulator.beatBoss();
		assertEquals(11, Emulator.getInt("phase"));
		Emulator.waitFor("gamePhase", 6);
		Emulator.press(Emulator.KEY_0);
		Thread.sleep(500);
		assertEquals(6, Emulator.getInt("gamePhase"));
		// The ending has no fixed length, so a deadline loop replaces waitFor; the assert after it
		// fails if 60 seconds pass first.
		long end = System.currentTimeMillis() + 60000;
		while (Emulator.getInt("gamePhase") != 2 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(2, Emulator.getInt("gamePhase"));
	}
}

import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest
{
	@Test
	public void theLastBossLeadsToTheEndingWhichCannotBeSkippedAndReturnsToTheMenu() throws Exception
	{
		Emulator.toLevel(0, 14, 20, 15);
		// enough hit points to outlast the boss's blows
		Emulator.player().maxHp = 9000;
		Emulator.player().maxX = 9000;
		Emulator.fightUntil("subState", 22, new int[] { 5 });
		assertEquals(11, Emulator.getInt("phase"));
		Emulator.waitFor("gamePhase", 6);
		Emulator.press(Emulator.KEY_0);
		Thread.sleep(500);
		assertEquals(6, Emulator.getInt("gamePhase"));
		long end = System.currentTimeMillis() + 60000;
		while (Emulator.getInt("gamePhase") != 2 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(2, Emulator.getInt("gamePhase"));
	}
}

/*
 * Leaves the player at 1 hit point with no healing potions in stage 0 level 2, lets enemies strike
 * until subState 21, and then expects the failure screen to lead to gamePhase 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest
{
	@Test
	public void enemyHitsTakeTheLastHitPointsAndTheFailureScreenLeadsToTheMainMenu() throws Exception
	{
		Emulator.toLevel(0, 2, 36, 16);
		Sprite2 player = Emulator.player();
		player.currentHp = 1;
		Emulator.set("hpPotionCount", new Integer(0));
		long end = System.currentTimeMillis() + 60000;
		while (Emulator.getInt("subState") != 21 && System.currentTimeMillis() < end)
		{
			assertTrue(player.currentHp <= 1);
			Thread.sleep(50);
		}
		assertTrue("hit to death", player.currentHp <= 0);
		Emulator.waitFor("subState", 21);
		Emulator.waitFor("gamePhase", 2);
	}
}

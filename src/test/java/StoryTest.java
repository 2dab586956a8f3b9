/*
 * Beats the boss on level 7 of stage 1, expects phase 4, and skips the cutscene with 0. It then
 * checks that stage and stageIndex are 2 and soundLevel is 3, and that the result card closes
 * within 30 seconds, after which stageSaved is 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A stage's boss leads through the countdown and its cutscene into the next stage. */
public class StoryTest
{
	@Test
	public void theStageOneBossLeadsThroughTheCountdownAndItsCutsceneIntoStageTwo() throws Exception
	{
		Emulator.toLevel(1, 7, 20, 15);
		Emulator.beatBoss();
		assertEquals(4, Emulator.getInt("phase"));
		Emulator.waitFor("gamePhase", 6);
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(2, Emulator.getInt("stage"));
		assertEquals(2, Emulator.getInt("stageIndex"));
		assertEquals(3, Emulator.getInt("soundLevel"));
		assertTrue("the result card shows", Emulator.getBoolean("resultScreenOpen"));
		// The card has no fixed duration, so a deadline loop replaces waitFor and the assert after
		// it fails if 30 seconds pass first.
		long end = System.currentTimeMillis() + 30000;
		while (Emulator.getBoolean("resultScreenOpen") && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertFalse("and closes", Emulator.getBoolean("resultScreenOpen"));
		assertEquals("reaching stage 2 saved the game", 1, Emulator.getInt("stageSaved"));
	}
}

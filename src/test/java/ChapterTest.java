/*
 * Plays the stage 0 boss fight at level 14 through Emulator, skips the cutscene that follows with
 * key 0, and checks that play resumes in stage 1 level 0 with the place-name box, and then the
 * chapter title once the enemies are cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterTest
{
	@Test
	public void theStageZeroBossLeadsThroughItsCutsceneIntoStageOneWithItsTitleAndPlaceName() throws Exception
	{
		Emulator.toLevel(0, 14, 20, 15);
		Emulator.beatBoss();
		assertEquals(3, Emulator.getInt("phase"));
		Emulator.waitFor("gamePhase", 6);
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(1, Emulator.getInt("stage"));
		assertEquals(1, Emulator.getInt("stageIndex"));
		assertEquals(0, Emulator.getInt("levelIndex"));
		assertEquals(2, Emulator.getInt("soundLevel"));
		assertEquals("the place name box is up", 0, Emulator.getInt("actReady"));
		// Polls every 50 ms, for up to 30 s, while the place-name box stays up (actReady 0).
		long end = System.currentTimeMillis() + 30000;
		while (Emulator.getInt("actReady") == 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("the place name box showed and closed", 1, Emulator.getInt("actReady"));
		// the chapter title waits for the level's enemies to be beaten
		Emulator.beatEnemies();
		boolean title = false;
		end = System.currentTimeMillis() + 10000;
		while (!title && System.currentTimeMillis() < end)
			title = Emulator.getBoolean("chapterTitleShown");
		assertTrue("the chapter title shows", title);
	}
}

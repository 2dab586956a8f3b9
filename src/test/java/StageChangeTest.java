/*
 * Setting stageClearPending on level 3 of stage 2 must lead to stage 3 with stageIndex 3,
 * levelIndex 0 and soundLevel 4 once gamePhase reaches 8.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StageChangeTest
{
	@Test
	public void aClearedStageTwoLeadsToStageThreeWithItsMusic() throws Exception
	{
		Emulator.toLevel(2, 3, 10, 15);
		// what the death of stage 2's boss sets
		Emulator.set("stageClearPending", Boolean.TRUE);
		Emulator.waitFor("stage", 3);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(3, Emulator.getInt("stageIndex"));
		assertEquals(0, Emulator.getInt("levelIndex"));
		assertEquals(4, Emulator.getInt("soundLevel"));
	}
}

import static org.junit.Assert.*;

import org.junit.Test;

/** A new game's player walks stage 0 from level 0, through its story scenes, to the boss on level 14. */
public class RouteTest
{
	/** Walks to a cell by row 11, above the exits that the straight way would cross. */
	private static void walkAbove(int col, int row) throws Exception
	{
		Emulator.walkTo(Emulator.player().posX / 16, 11);
		Emulator.walkTo(col, 11);
		Emulator.walkTo(col, row);
	}

	private static void arrive(int level) throws Exception
	{
		Emulator.waitFor("levelIndex", level);
		Emulator.waitFor("gamePhase", 8);
		Emulator.waitFor("subState", 11);
		Thread.sleep(300);
	}

	/** Walks up to an exit and steps onto it until the level changes. */
	private static void exit(int col, int level) throws Exception
	{
		int side = col > 12 ? -1 : 1;
		Emulator.walkTo(col + side, 15);
		for (int i = 0; i < 40 && Emulator.getInt("levelIndex") != level; i++)
			Emulator.hold(side < 0 ? Emulator.RIGHT : Emulator.LEFT, 60);
		arrive(level);
	}

	/** Steps along a door's cells until it offers travel, presses 0 and says yes. */
	private static void travel(int col, int row, boolean alongRow, int level) throws Exception
	{
		Emulator.walkTo(col, row);
		for (int i = 0; i < 20 && !Emulator.getBoolean("cuPending"); i++)
			Emulator.hold(i % 4 < 2 ? (alongRow ? Emulator.RIGHT : Emulator.DOWN) : (alongRow ? Emulator.LEFT : Emulator.UP), 60);
		assertTrue("press 0 to go", Emulator.getBoolean("cuPending"));
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("subState", 50);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		arrive(level);
	}

	private static void skipScene() throws Exception
	{
		Emulator.waitFor("gamePhase", 6);
		Emulator.press(Emulator.KEY_0);
		Emulator.waitFor("gamePhase", 8);
		Emulator.waitFor("subState", 11);
		Thread.sleep(300);
	}

	@Test
	public void stageZeroLeadsFromLevelZeroThroughItsScenesToTheBoss() throws Exception
	{
		Emulator.toLevel(0, 0, 8, 15);
		exit(25, 1);
		// the first bandit of kind 6 beaten starts the story
		Emulator.toughen();
		Emulator.fightUntil("phase", 1, new int[] { 6 });
		skipScene();
		assertEquals("the town's scene leads back to the road", 1, Emulator.getInt("levelIndex"));
		Emulator.beatEnemies();
		// the boat at the dock goes to the town, and the town's boats to the places their doors name
		walkAbove(32, 15);
		travel(32, 15, false, 15);
		travel(18, 9, true, 11);
		// the bandits here beat him, and the hunter's scene follows
		Emulator.toughen();
		long end = System.currentTimeMillis() + 90000;
		while (Emulator.getInt("phase") != 2 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(2, Emulator.getInt("phase"));
		skipScene();
		assertEquals(11, Emulator.getInt("levelIndex"));
		Emulator.beatEnemies();
		walkAbove(32, 15);
		travel(32, 15, false, 15);
		travel(10, 9, true, 2);
		Emulator.beatEnemies();
		// the jar beside the way up hides it
		walkAbove(34, 11);
		for (int i = 0; i < 80 && Emulator.getInt("ridgePathFound") != 1; i++)
		{
			Emulator.hold(Emulator.LEFT, 60);
			Emulator.press(Emulator.FIRE);
		}
		Emulator.walkTo(32, 13);
		for (int i = 0; i < 40 && Emulator.getInt("levelIndex") != 4; i++)
			Emulator.hold(Emulator.LEFT, 60);
		arrive(4);
		// on the snowy ridge the way on opens once a bandit of kind 6 is the first one beaten
		Emulator.toughen();
		Emulator.fightUntil("ridgeRoute", 1, new int[] { 6 });
		Emulator.beatEnemies();
		exit(25, 5);
		Emulator.beatEnemies();
		exit(25, 6);
		Emulator.beatEnemies();
		exit(25, 7);
		exit(25, 8);
		Emulator.beatEnemies();
		exit(1, 13);
		Emulator.beatEnemies();
		exit(25, 14);
		Emulator.beatBoss();
		assertEquals("the bandit chief is beaten", 3, Emulator.getInt("phase"));
	}
}

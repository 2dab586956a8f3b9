/*
 * Drives a running game through Emulator to check map travel, quests, event names and one-time
 * props. The tests run in name order (a, b, c, d, e), not source order, and share one game
 * session, so each test starts from wherever the previous one left the player. runEvent feeds a
 * name straight into the script runner without walking to an event cell. Stage is put back to 0
 * after the one test that changes it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Travel through doors and exits, quests, map event names and one-time spawns, in stage 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest
{
	/**
	 * Runs once before all tests and puts the player in level 0 at column 15, row 15 of stage 0.
	 */
	@BeforeClass
	public static void enterTheTown() throws Exception
	{
		Emulator.toLevel(0, 15, 2, 15);
	}

	/**
	 * Writes the name into slot 0 of eventNames, points cellEventIndex at that slot, then invokes
	 * runScriptCommand with no arguments.
	 */
	private static void runEvent(String name) throws Exception
	{
		String[] names = (String[]) Emulator.get("eventNames");
		names[0] = name;
		Emulator.set("cellEventIndex", new Integer(0));
		Emulator.call("runScriptCommand", new Class[0], new Object[0]);
	}

	@Test
	public void a_aQuestIsTakenAtTheQuestGiverAndHandedInForExperience() throws Exception
	{
		Emulator.walkTo(12, 15);
		Emulator.walkTo(12, 14);
		Emulator.hold(Emulator.LEFT, 60);
		Thread.sleep(200);
		assertTrue("press 0 to take the quest", Emulator.getBoolean("hintActive"));
		Emulator.press(Emulator.KEY_0);
		assertEquals(51, Emulator.getInt("subState"));
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		// Column 2 of a quest row is its status: 1 taken, 2 done, 3 handed in, as the assertions
		// state.
		int[][] quests = (int[][]) Emulator.get("questTable");
		assertEquals("taken", 1, quests[0][2]);

		// Sets column 5 to one less than column 4, so the single onEnemyKilled call below is
		// expected to move the status from 1 to 2.
		quests[0][5] = quests[0][4] - 1;
		Sprite2 enemy = new Sprite2(15);
		Emulator.call("onEnemyKilled", new Class[] { Sprite2.class }, new Object[] { enemy });
		assertEquals("done", 2, quests[0][2]);

		int experience = Emulator.player().expPoints;
		// Pages through the dialog until questPage is 0, then reopens it with KEY_0 if subState
		// has left 51.
		while (Emulator.getInt("questPage") != 0)
			Emulator.press(Emulator.FIRE);
		if (Emulator.getInt("subState") != 51)
			Emulator.press(Emulator.KEY_0);
		assertEquals(51, Emulator.getInt("subState"));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals("handed in", 3, quests[0][2]);
		Emulator.waitFor("subState", 11);
		// The hand-in adds exactly 100 experience points.
		assertEquals(experience + 100, Emulator.player().expPoints);
	}

	@Test
	public void b_aDoorOffersTravelAndYesOpensItAndChangesMap() throws Exception
	{
		Emulator.walkTo(4, 9);
		// one more step along the door cells, as the move onto a cell is checked from the cell before
		Emulator.hold(Emulator.RIGHT, 60);
		Thread.sleep(200);
		assertTrue("press 0 to go", Emulator.getBoolean("cuPending"));
		Emulator.press(Emulator.KEY_0);
		assertEquals(50, Emulator.getInt("subState"));
		assertTrue("the prompt names where the door leads", Emulator.shownText().indexOf("前往镇外小路") >= 0);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.getBoolean("cutsceneActive"));
		Emulator.waitFor("gamePhase", 7);
		Emulator.waitFor("gamePhase", 8);
		assertEquals("the door's own level", 1, Emulator.getInt("levelIndex"));
		assertEquals(29, Emulator.getInt("startCol"));
		assertEquals(15, Emulator.getInt("startRow"));
	}

	@Test
	public void c_eventNamesGiveTheMapColumnAndRow() throws Exception
	{
		// Waits for subState 11 after the level change that ended test b.
		Emulator.waitFor("subState", 11);
		runEvent("go0612");
		Sprite2 player = Emulator.player();
		// Column is (posX - 8) / 16, so a posX from 104 to 119 gives column 6.
		assertEquals(6, (player.posX - 8) / 16);

		Emulator.set("stage", new Integer(1));
		// The digits read in pairs as level 03, column 05, row 12, which the next three assertions
		// check.
		runEvent("to030512");
		assertEquals(3, Emulator.getInt("levelIndex"));
		assertEquals(5, Emulator.getInt("startCol"));
		assertEquals(12, Emulator.getInt("startRow"));
		Emulator.waitFor("gamePhase", 8);
		// Stage goes back to 0 so the later tests run in stage 0.
		Emulator.set("stage", new Integer(0));
	}

	@Test
	public void e_anExitWarpsOnlyOnceItsGateIsOpen() throws Exception
	{
		// the ridge is reached in the story's phase 2
		Emulator.set("phase", new Integer(2));
		Emulator.changeLevel(4, 23, 15);
		Emulator.beatEnemies();
		Emulator.walkTo(25, 15);
		Emulator.hold(Emulator.RIGHT, 200);
		Thread.sleep(300);
		assertEquals("closed until the level's first kill", 4, Emulator.getInt("levelIndex"));
		// stepping off leaves no event pending, so the warp waits for the next step onto the exit
		Emulator.walkTo(23, 15);
		Emulator.set("ridgeRoute", new Integer(1));
		// At most 40 presses right while still on level 4, so a warp that never fires ends in
		// waitFor rather than an endless loop.
		for (int i = 0; i < 40 && Emulator.getInt("levelIndex") == 4; i++)
			Emulator.hold(Emulator.RIGHT, 60);
		Emulator.waitFor("levelIndex", 5);
		Emulator.waitFor("gamePhase", 8);
		assertEquals(2, Emulator.getInt("startCol"));
		// Passing the exit moves ridgeRoute from 1 to 3.
		assertEquals(3, Emulator.getInt("ridgeRoute"));
	}

	@Test
	public void d_aBrokenJarStaysGoneWhenTheLevelIsLoadedAgain() throws Exception
	{
		Emulator.changeLevel(2, 37, 16);
		Sprite2[] actors = (Sprite2[]) Emulator.get("actors");
		Sprite2 jar = null;
		for (int i = 0; i < Emulator.getInt("spriteCount"); i++)
			if (actors[i].posX == 640 && actors[i].posY == 260)
				jar = actors[i];
		assertNotNull(jar);
		// This scan stops at the first null slot, not at spriteCount.
		for (int i = 0; i < actors.length && actors[i] != null; i++)
			if (actors[i].kind == 3 || actors[i].kind == 15)
				actors[i].active = false;
		Emulator.walkTo(37, 16);
		if (!Emulator.player().facingRight)
			Emulator.press(Emulator.RIGHT);
		// A 20-second limit bounds the loop of fire presses.
		long end = System.currentTimeMillis() + 20000;
		while (jar.active && System.currentTimeMillis() < end)
			Emulator.press(Emulator.FIRE);
		assertFalse("broken", jar.active);
		// Breaking the jar sets column 3 of the first breakableProps row to 1.
		assertEquals(1, ((int[][]) Emulator.get("breakableProps"))[0][3]);

		// Reloading the same level must not spawn an active actor at the jar's position again.
		Emulator.changeLevel(2, 37, 16);
		actors = (Sprite2[]) Emulator.get("actors");
		for (int i = 0; i < Emulator.getInt("spriteCount"); i++)
			assertFalse(actors[i].active && actors[i].posX == 640 && actors[i].posY == 260);
	}
}

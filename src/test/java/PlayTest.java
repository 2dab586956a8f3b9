/*
 * Plays level 0 of stage 0, with the tests in name order since each keeps the player's position,
 * bars and bag left by the one before. Keys go to the display, and game fields are read and
 * written by name. Game methods such as dropItem, addItem and spawnActorAt are called with their
 * parameter types to set up cases.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing stage 0, level 0: moving, attacking, skills, potions, pickups and level-up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	@BeforeClass
	public static void enterTheFirstLevel() throws Exception
	{
		Emulator.toLevel(0, 0, 2, 15);
	}

	@Test
	public void a_arrowsMoveThePlayerAndTheViewScrollsPastTheCentre() throws Exception
	{
		int x = Emulator.player().posX, y = Emulator.player().posY;
		// Holding right for 1.5 seconds must move more than 100 pixels and push viewX below 0, so
		// the view has scrolled.
		Emulator.hold(Emulator.RIGHT, 1500);
		assertTrue(Emulator.player().posX > x + 100);
		assertTrue(Emulator.getInt("viewX") < 0);
		Emulator.hold(Emulator.UP, 300);
		assertTrue(Emulator.player().posY < y);
	}

	@Test
	public void b_aWallStopsTheMove() throws Exception
	{
		// groundLayer is indexed [column][row] with 16-pixel cells, and the column four cells
		// ahead is set to -1. For example, at posX 200 the wall is column 16, starting at 256, so
		// posX must end between 208 and 256.
		byte[][] ground = (byte[][]) Emulator.get("groundLayer");
		int wall = Emulator.player().posX / 16 + 4;
		for (int row = 0; row < ground[wall].length; row++)
			ground[wall][row] = -1;
		try
		{
			Emulator.hold(Emulator.RIGHT, 1500);
			assertTrue(Emulator.player().posX < wall * 16);
			assertTrue(Emulator.player().posX > wall * 16 - 48);
		}
		finally
		{
			// The column is reset to 0 in finally so later tests walk on open ground even when an
			// assert fails.
			for (int row = 0; row < ground[wall].length; row++)
				ground[wall][row] = 0;
		}
	}

	@Test
	public void c_okChainsTheComboOnlyFromFrameFour() throws Exception
	{
		Emulator.waitIdle();
		Sprite2 player = Emulator.player();
		// FIRE is pressed and released by hand with 60 ms gaps so the press lands early in the
		// first combo animation. animationId & ~1 clears bit 0, so ids that differ only there
		// compare equal.
		Emulator.display().keyPressed(Emulator.FIRE);
		Thread.sleep(60);
		Emulator.display().keyReleased(Emulator.FIRE);
		assertEquals(Sprite2.ACT_COMBO_1, player.animationId & ~1);
		assertTrue(player.animator.sequenceIndex < 4);
		Emulator.display().keyPressed(Emulator.FIRE);
		Thread.sleep(60);
		Emulator.display().keyReleased(Emulator.FIRE);
		assertTrue(player.animator.sequenceIndex < 4);
		assertEquals("too early to chain", Sprite2.ACT_COMBO_1, player.animationId & ~1);
		while (player.animator.sequenceIndex < 4)
			Thread.sleep(10);
		// Once sequenceIndex reaches 4, FIRE chains into ACT_COMBO_2, where a press below index 4
		// did not.
		Emulator.press(Emulator.FIRE);
		assertEquals(Sprite2.ACT_COMBO_2, player.animationId & ~1);
	}

	@Test
	public void d_skillOneCostsTwentyAndSkillThreeFiftyMagic() throws Exception
	{
		Emulator.waitIdle();
		Sprite2 player = Emulator.player();
		// Starting from 100 MP, key 1 costs 20 (to 80) and key 3 costs 50 (to 30); a second key 3
		// at 30 MP leaves MP unchanged.
		player.currentMp = 100;
		Emulator.press(Emulator.KEY_1);
		assertEquals(80, player.currentMp);
		assertEquals(Sprite2.ACT_DIAG_27, player.animationId & ~1);
		Emulator.waitIdle();
		Thread.sleep(300);
		Emulator.press(Emulator.KEY_3);
		assertEquals(30, player.currentMp);
		assertEquals(Sprite2.ACT_DIAG_25, player.animationId & ~1);
		Emulator.waitIdle();
		Thread.sleep(300);
		Emulator.press(Emulator.KEY_3);
		assertEquals("not enough magic", 30, player.currentMp);
	}

	@Test
	public void e_potionsRefillUpToTheCapAndAnEmptyStackLeavesTheBag() throws Exception
	{
		Sprite2 player = Emulator.player();
		// The cap is maxHp plus equipHpBonus. From 100 HP a potion gives min(900, cap), and from
		// cap - 10 it stops at cap. The only MP potion raises MP from 10 to 70, after which no bag
		// row keeps item 31.
		int cap = player.maxHp + Emulator.getInt("equipHpBonus");
		player.currentHp = 100;
		int potions = Emulator.getInt("hpPotionCount");
		Emulator.press(Emulator.POUND);
		assertEquals(Math.min(900, cap), player.currentHp);
		assertEquals(potions - 1, Emulator.getInt("hpPotionCount"));

		player.currentHp = cap - 10;
		Emulator.press(Emulator.POUND);
		assertEquals(cap, player.currentHp);

		player.currentMp = 10;
		Emulator.set("mpPotionCount", new Integer(1));
		Emulator.press(Emulator.STAR);
		assertEquals(70, player.currentMp);
		assertEquals(0, Emulator.getInt("mpPotionCount"));
		int[][] bag = (int[][]) Emulator.get("slotTable");
		for (int i = 0; i < bag.length; i++)
			assertTrue("MP potion row cleared", bag[i][4] != 31);
	}

	@Test
	public void f_walkingOntoAPickupCollectsIt() throws Exception
	{
		Sprite2 player = Emulator.player();
		int potions = Emulator.getInt("hpPotionCount");
		// A kind 0 Sprite2 serves only as a position 40 pixels to the player's right for dropItem
		// with 10. The count must hold for half a second and rise by one only after the player
		// walks onto the drop.
		Sprite2 spot = new Sprite2(0);
		spot.posX = player.posX + 40;
		spot.posY = player.posY;
		Emulator.call("dropItem", new Class[] { Sprite2.class, int.class }, new Object[] { spot, new Integer(10) });
		Thread.sleep(500);
		assertEquals(potions, Emulator.getInt("hpPotionCount"));
		Emulator.hold(Emulator.RIGHT, 600);
		Thread.sleep(500);
		assertEquals(potions + 1, Emulator.getInt("hpPotionCount"));
	}

	@Test
	public void g_experiencePastTheThresholdRaisesTheLevelOnce() throws Exception
	{
		Sprite2 player = Emulator.player();
		int level = player.charLevel;
		// levelThresholds is indexed by level - 1: one point below keeps the level, and three
		// times the threshold raises it by exactly one. The change passes through subState 17 and
		// back to 11, and the loop then waits up to 5 seconds for the level box to close.
		int threshold = Sprite2.levelThresholds[level - 1];
		player.expPoints = threshold - 1;
		Thread.sleep(300);
		assertEquals(level, player.charLevel);
		player.expPoints = threshold * 3;
		Emulator.waitFor("subState", 17);
		assertEquals(level + 1, player.charLevel);
		Emulator.waitFor("subState", 11);
		assertEquals(level + 1, player.charLevel);
		assertTrue("the level box shows", Emulator.getBoolean("levelUpBoxOpen"));
		long end = System.currentTimeMillis() + 5000;
		while (Emulator.getBoolean("levelUpBoxOpen") && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(0, Emulator.getInt("levelUpTimer"));
	}

	@Test
	public void h_aBagKeyTakesOneRowEvenWhenAnEarlierRowWasEmptied() throws Exception
	{
		Class[] types = { int.class, int.class, int.class };
		// Adding the same key twice must leave exactly one row with item 58 in column 4, even
		// after an earlier row has been emptied.
		Emulator.call("addItem", types, new Object[] { new Integer(29), new Integer(58), new Integer(0) });
		// the HP potions run out: their row, before the key's, is emptied
		Emulator.call("clearItemSlot", new Class[] { int.class }, new Object[] { new Integer(30) });
		Emulator.call("addItem", types, new Object[] { new Integer(29), new Integer(58), new Integer(0) });
		int[][] bag = (int[][]) Emulator.get("slotTable");
		int rows = 0;
		for (int i = 0; i < bag.length; i++)
			if (bag[i][4] == 58)
				rows++;
		assertEquals(1, rows);
	}

	@Test
	public void i_collectedPickupsLeaveTheirSlotsForLaterOnes() throws Exception
	{
		Sprite2 player = Emulator.player();
		Sprite2 spot = new Sprite2(0);
		// more than the 70 effect slots that a level has
		for (int i = 0; i < 75; i++)
		{
			int potions = Emulator.getInt("hpPotionCount");
			spot.posX = player.posX;
			spot.posY = player.posY;
			Emulator.call("dropItem", new Class[] { Sprite2.class, int.class }, new Object[] { spot, new Integer(10) });
			long end = System.currentTimeMillis() + 5000;
			while (Emulator.getInt("hpPotionCount") == potions && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertEquals(potions + 1, Emulator.getInt("hpPotionCount"));
			// the "got it" band closes before the next pickup, and the collected one flies off
			Emulator.set("hintPending", Boolean.FALSE);
			Thread.sleep(400);
		}
	}

	@Test
	public void j_aBanditInAFreedSlotIsBlockedByOneAddedAfterIt() throws Exception
	{
		Sprite2 player = Emulator.player();
		int x = player.posX + 40, y = player.posY;
		Class[] types = { int.class, int.class, int.class, int.class };
		// Pausing keeps the spawned bandits where they were placed, and finally unpauses even when
		// an assert fails.
		Emulator.set("paused", Boolean.TRUE);
		// past the story step that a beaten kind 6 bandit starts, for the rest of this level
		Emulator.set("phase", new Integer(1));
		try
		{
			Emulator.call("spawnActorAt", types, new Object[] { new Integer(6), new Integer(Sprite2.DIR_1), new Integer(x), new Integer(y) });
			// beaten: its slot is free for the next bandit
			Sprite2[] actors = (Sprite2[]) Emulator.get("actors");
			for (int i = 0; i < Emulator.getInt("spriteCount"); i++)
				if (actors[i].kind == 6)
					actors[i].active = false;
			int count = Emulator.getInt("spriteCount");
			Emulator.call("spawnActorAt", types, new Object[] { new Integer(6), new Integer(Sprite2.DIR_1), new Integer(x), new Integer(y) });
			assertEquals("a freed slot is reused", count, Emulator.getInt("spriteCount"));
			Emulator.call("spawnActorAt", types, new Object[] { new Integer(6), new Integer(Sprite2.DIR_1), new Integer(x + 8), new Integer(y) });
			// The third bandit sits in actors[count], just past the slots in use before it, while
			// the first active kind 6 below count is the one in the reused slot.
			Sprite2 first = null, second = actors[count];
			for (int i = 0; i < count; i++)
				if (actors[i].kind == 6 && actors[i].active)
					first = actors[i];
			// Facing direction 3, not reeling, the first bandit's step must be blocked by the
			// second, 8 pixels further right.
			first.direction = 3;
			first.isReeling = false;
			Object free = Emulator.call("isStepClear", new Class[] { Sprite2.class }, new Object[] { first });
			// Both bandits are deactivated before the assert, so a failure does not leave them in
			// play.
			first.active = false;
			second.active = false;
			assertEquals("the step right runs into the second bandit", Boolean.FALSE, free);
		}
		finally
		{
			Emulator.set("paused", Boolean.FALSE);
		}
	}

	@Test
	public void k_theHitAreaOfAnAttackKeepsAheadOfTheLungingPlayer() throws Exception
	{
		Sprite2 player = Emulator.player();
		Sprite2[] actors = (Sprite2[]) Emulator.get("actors");
		int seen = 0;
		// Makes up to three attacks and stops after the first one that shows a hit area. In each
		// one-second window, every active kind 1 actor must stand at least 36 pixels right of
		// posX, and seen counts these sightings so the final assert fails if none appeared.
		for (int attack = 0; attack < 3 && seen == 0; attack++)
		{
			Emulator.hold(Emulator.RIGHT, 60);
			Emulator.waitIdle();
			Thread.sleep(300);
			Emulator.display().keyPressed(Emulator.FIRE);
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end)
			{
				// the player steps before his hit area in a frame, so he is read first
				int x = player.posX;
				for (int i = 0; i < Emulator.getInt("spriteCount"); i++)
					if (actors[i].kind == 1 && actors[i].active)
					{
						assertTrue("the hit area stays 36 ahead", actors[i].posX - x >= 36);
						seen++;
					}
				Thread.sleep(5);
			}
			Emulator.display().keyReleased(Emulator.FIRE);
		}
		assertTrue(seen > 0);
	}
}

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
		Emulator.hold(Emulator.RIGHT, 1500);
		assertTrue(Emulator.player().posX > x + 100);
		assertTrue(Emulator.getInt("cameraX3") < 0);
		Emulator.hold(Emulator.UP, 300);
		assertTrue(Emulator.player().posY < y);
	}

	@Test
	public void b_aWallStopsTheMove() throws Exception
	{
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
			for (int row = 0; row < ground[wall].length; row++)
				ground[wall][row] = 0;
		}
	}

	@Test
	public void c_okChainsTheComboOnlyFromFrameFour() throws Exception
	{
		Emulator.waitIdle();
		Sprite2 player = Emulator.player();
		Emulator.display().keyPressed(Emulator.FIRE);
		Thread.sleep(60);
		Emulator.display().keyReleased(Emulator.FIRE);
		assertEquals(Sprite2.ACT_COMBO_1, player.currentKind & ~1);
		assertTrue(player.animator.sequenceIndex < 4);
		Emulator.display().keyPressed(Emulator.FIRE);
		Thread.sleep(60);
		Emulator.display().keyReleased(Emulator.FIRE);
		assertTrue(player.animator.sequenceIndex < 4);
		assertEquals("too early to chain", Sprite2.ACT_COMBO_1, player.currentKind & ~1);
		while (player.animator.sequenceIndex < 4)
			Thread.sleep(10);
		Emulator.press(Emulator.FIRE);
		assertEquals(Sprite2.ACT_COMBO_2, player.currentKind & ~1);
	}

	@Test
	public void d_skillOneCostsTwentyAndSkillThreeFiftyMagic() throws Exception
	{
		Emulator.waitIdle();
		Sprite2 player = Emulator.player();
		player.bonusValue = 100;
		Emulator.press(Emulator.KEY_1);
		assertEquals(80, player.bonusValue);
		assertEquals(Sprite2.ACT_DIAG_27, player.currentKind & ~1);
		Emulator.waitIdle();
		Thread.sleep(300);
		Emulator.press(Emulator.KEY_3);
		assertEquals(30, player.bonusValue);
		assertEquals(Sprite2.ACT_DIAG_25, player.currentKind & ~1);
		Emulator.waitIdle();
		Thread.sleep(300);
		Emulator.press(Emulator.KEY_3);
		assertEquals("not enough magic", 30, player.bonusValue);
	}

	@Test
	public void e_potionsRefillUpToTheCapAndAnEmptyStackLeavesTheBag() throws Exception
	{
		Sprite2 player = Emulator.player();
		int cap = player.maxHp + Emulator.getInt("bonusAttack");
		player.maxX = 100;
		int potions = Emulator.getInt("cursorOffset");
		Emulator.press(Emulator.POUND);
		assertEquals(Math.min(900, cap), player.maxX);
		assertEquals(potions - 1, Emulator.getInt("cursorOffset"));

		player.maxX = cap - 10;
		Emulator.press(Emulator.POUND);
		assertEquals(cap, player.maxX);

		player.bonusValue = 10;
		Emulator.set("amount", new Integer(1));
		Emulator.press(Emulator.STAR);
		assertEquals(70, player.bonusValue);
		assertEquals(0, Emulator.getInt("amount"));
		int[][] bag = (int[][]) Emulator.get("slotTable");
		for (int i = 0; i < bag.length; i++)
			assertTrue("MP potion row cleared", bag[i][4] != 31);
	}

	@Test
	public void f_walkingOntoAPickupCollectsIt() throws Exception
	{
		Sprite2 player = Emulator.player();
		int potions = Emulator.getInt("cursorOffset");
		Sprite2 spot = new Sprite2(0);
		spot.posX = player.posX + 40;
		spot.posY = player.posY;
		Emulator.call("dropItem", new Class[] { Sprite2.class, int.class }, new Object[] { spot, new Integer(10) });
		Thread.sleep(500);
		assertEquals(potions, Emulator.getInt("cursorOffset"));
		Emulator.hold(Emulator.RIGHT, 600);
		Thread.sleep(500);
		assertEquals(potions + 1, Emulator.getInt("cursorOffset"));
	}

	@Test
	public void g_experiencePastTheThresholdRaisesTheLevelOnce() throws Exception
	{
		Sprite2 player = Emulator.player();
		int level = player.modeIndex;
		int threshold = Sprite2.levelThresholds[level - 1];
		player.phase = threshold - 1;
		Thread.sleep(300);
		assertEquals(level, player.modeIndex);
		player.phase = threshold * 3;
		Emulator.waitFor("subState", 17);
		assertEquals(level + 1, player.modeIndex);
		Emulator.waitFor("subState", 11);
		assertEquals(level + 1, player.modeIndex);
		assertTrue("the level box shows", Emulator.getBoolean("dialogOpen"));
		long end = System.currentTimeMillis() + 5000;
		while (Emulator.getBoolean("dialogOpen") && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(0, Emulator.getInt("levelUpTimer"));
	}
}

/*
 * Walks the in-game menu on level 0 of stage 0, with the tests run in name order. Each test leaves
 * subState, the menu row, the status tab and the item lists where the next test starts. The level
 * is entered once, menuRow moves the menu cursor, and the tests read, set and call game members by
 * name through Emulator.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu, the status tabs with equip, use and discard, pause, and the way back to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest
{
	@BeforeClass
	public static void enterTheFirstLevel() throws Exception
	{
		Emulator.toLevel(0, 0, 2, 15);
	}

	/**
	 * Presses DOWN until gameMenuIndex equals row, at most five times, so a row the menu never
	 * reaches fails the assert instead of looping forever.
	 */
	private static void menuRow(int row) throws Exception
	{
		for (int i = 0; i < 5 && Emulator.getInt("gameMenuIndex") != row; i++)
			Emulator.press(Emulator.DOWN);
		assertEquals(row, Emulator.getInt("gameMenuIndex"));
	}

	@Test
	public void a_leftSoftOpensTheMenuAndRightSoftGoesBackToPlay() throws Exception
	{
		// Left soft moves subState from 11, play, to 16, the menu, and right soft takes it back to
		// 11.
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(16, Emulator.getInt("subState"));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(11, Emulator.getInt("subState"));
	}

	@Test
	public void b_theSoundAndHelpRowsOpenTheirScreens() throws Exception
	{
		Emulator.press(Emulator.LEFT_SOFT);
		menuRow(2);
		// Row 2 opens subState 14, where RIGHT and LEFT turn musicOn on and off; left soft returns
		// to the menu at 16.
		Emulator.press(Emulator.FIRE);
		assertEquals(14, Emulator.getInt("subState"));
		Emulator.press(Emulator.RIGHT);
		assertTrue(Emulator.getBoolean("musicOn"));
		Emulator.press(Emulator.LEFT);
		assertFalse(Emulator.getBoolean("musicOn"));
		Emulator.press(Emulator.LEFT_SOFT);
		assertEquals(16, Emulator.getInt("subState"));
		menuRow(3);
		// Row 3 opens subState 15, and right soft goes back one screen each press: 15 to 16, then
		// 16 to 11.
		Emulator.press(Emulator.FIRE);
		assertEquals(15, Emulator.getInt("subState"));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(16, Emulator.getInt("subState"));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(11, Emulator.getInt("subState"));
	}

	@Test
	public void c_equippingReplacesTheItemInTheSameSlot() throws Exception
	{
		Emulator.press(Emulator.LEFT_SOFT);
		menuRow(0);
		Emulator.press(Emulator.FIRE);
		assertEquals(25, Emulator.getInt("subState"));
		// RIGHT moves to status tab 1 and DOWN enters the list, which sets attackMode.
		Emulator.press(Emulator.RIGHT);
		assertEquals("equipment tab", 1, Emulator.getInt("statusTab"));
		Emulator.press(Emulator.DOWN);
		assertTrue(Emulator.getBoolean("attackMode"));
		// Two FIREs pick the list's first entry and equip it: slot [1][1] gets value 0 and the
		// entry's list cell becomes null.
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		int[][] equipped = (int[][]) Emulator.get("equippedWeapons");
		assertEquals(1, equipped[1][0]);
		assertEquals(0, equipped[1][1]);
		assertNull(((SlicedImage[]) Emulator.get("itemSlots"))[0]);

		// Adds a second weapon entry built from the loaded image with the ints 1, 1 and 0, so that
		// equipping has an item to swap out; the sleep gives the game time to take it in.
		Emulator.call("addEntry", new Class[] { javax.microedition.lcdui.Image.class, int.class, int.class, int.class },
				new Object[] { Emulator.call("loadImage", new Class[] { String.class }, new Object[] { "/ui/weapon1" }),
						new Integer(1), new Integer(1), new Integer(0) });
		Thread.sleep(200);
		// Equipping the new entry puts 1 into the same slot [1][1], and the displaced type 0
		// weapon returns to list row 0 with row 1 left empty.
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, equipped[1][1]);
		SlicedImage[] list = (SlicedImage[]) Emulator.get("itemSlots");
		assertEquals("the replaced weapon is back in the list", 0, list[0].type);
		assertNull(list[1]);
	}

	@Test
	public void d_discardingRemovesTheEntry() throws Exception
	{
		Thread.sleep(200);
		// Relies on the previous test leaving the type 0 weapon at list row 0: FIRE opens its
		// actions, RIGHT selects action 1 and FIRE discards it.
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, Emulator.getInt("itemAction"));
		Emulator.press(Emulator.FIRE);
		assertNull(((SlicedImage[]) Emulator.get("itemSlots"))[0]);
		assertEquals(-1, ((int[][]) Emulator.get("ownedWeapons"))[0][0]);
	}

	@Test
	public void e_usingABagPotionLowersItsCount() throws Exception
	{
		// UP leaves the list, clearing attackMode, and RIGHT moves to tab 2, the bag.
		Emulator.press(Emulator.UP);
		assertFalse(Emulator.getBoolean("attackMode"));
		Emulator.press(Emulator.RIGHT);
		assertEquals("bag tab", 2, Emulator.getInt("statusTab"));
		Emulator.press(Emulator.DOWN);
		Sprite2 player = Emulator.player();
		// HP is lowered to 100 so the potion's effect shows: one use brings it to 900 and lowers
		// the count by one.
		player.currentHp = 100;
		int potions = Emulator.getInt("hpPotionCount");
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.FIRE);
		assertEquals(potions - 1, Emulator.getInt("hpPotionCount"));
		assertEquals(900, player.currentHp);
	}

	@Test
	public void f_closingTheMenuCountsTheEquippedItemsBonuses() throws Exception
	{
		// Closing the menu must set equipAttackBonus to column 2 of itemTable row 1, the weapon
		// equipped earlier.
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.RIGHT_SOFT);
		assertEquals(11, Emulator.getInt("subState"));
		int[][] items = (int[][]) Emulator.get("itemTable");
		assertEquals(items[1][2], Emulator.getInt("equipAttackBonus"));
	}

	@Test
	public void g_hidingPausesAndFiveResumes() throws Exception
	{
		// hideNotify sets paused; while paused, half a second of held RIGHT must leave posX
		// unchanged, and KEY_5 clears the pause.
		Emulator.game().hideNotify();
		assertTrue(Emulator.getBoolean("paused"));
		int x = Emulator.player().posX;
		Emulator.hold(Emulator.RIGHT, 500);
		assertEquals("no update while paused", x, Emulator.player().posX);
		Emulator.press(Emulator.KEY_5);
		assertFalse(Emulator.getBoolean("paused"));
	}

	@Test
	public void h_returnToTheMainMenuAsksFirst() throws Exception
	{
		Thread.sleep(3200);
		Emulator.press(Emulator.LEFT_SOFT);
		// Row 4 asks first: FIRE sets finished, right soft cancels it, and a second FIRE then left
		// soft confirm, which brings gamePhase back to 2 with finished cleared.
		menuRow(4);
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.getBoolean("finished"));
		Emulator.press(Emulator.RIGHT_SOFT);
		assertFalse(Emulator.getBoolean("finished"));
		Emulator.press(Emulator.FIRE);
		assertTrue(Emulator.getBoolean("finished"));
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("gamePhase", 2);
		assertFalse(Emulator.getBoolean("finished"));
	}
}

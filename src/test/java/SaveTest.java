/*
 * Sets player stats, a potion count and a quest flag on level 0, then triggers the save by setting
 * stageIndex to 1. It returns to the main menu through the in-game menu, which clears the quests,
 * and continues from menu entry 1. Stage, level, cell, stats, bag, quest and first weapon must all
 * come back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest
{
	@Test
	public void aSavedGameContinuesWithTheSameStageLevelPlaceStatsBagAndEquipment() throws Exception
	{
		Emulator.toLevel(0, 0, 8, 15);
		Sprite2 player = Emulator.player();
		player.charLevel = 3;
		player.expPoints = 123;
		player.currentHp = 777;
		player.currentMp = 42;
		Emulator.set("hpPotionCount", new Integer(4));
		int[][] quests = (int[][]) Emulator.get("questTable");
		quests[1][2] = 1;
		int x = player.posX, y = player.posY;

		// reaching the second stage of the order saves the game, once
		Emulator.set("stageIndex", new Integer(1));
		Thread.sleep(500);
		assertEquals(1, Emulator.getInt("stageSaved"));

		Emulator.press(Emulator.LEFT_SOFT);
		// UP is pressed at most five times to reach row 4; FIRE asks, and left soft confirms the
		// return.
		for (int i = 0; i < 5 && Emulator.getInt("gameMenuIndex") != 4; i++)
			Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("gamePhase", 2);
		assertEquals("the reset clears the quests", 0, ((int[][]) Emulator.get("questTable"))[1][2]);

		Thread.sleep(300);
		// The title may still be showing, so FIRE opens the menu only when inMenu is false.
		if (!Emulator.getBoolean("inMenu"))
			Emulator.press(Emulator.FIRE);
		while (Emulator.getInt("mainMenuIndex") != 1)
			Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("gamePhase", 8);
		Emulator.waitFor("subState", 11);
		player = Emulator.player();
		assertEquals(0, Emulator.getInt("stage"));
		assertEquals("the stage order goes on from the saved stage", 0, Emulator.getInt("stageIndex"));
		assertEquals(0, Emulator.getInt("levelIndex"));
		// Position is compared by 16-pixel cell, so posX 130 and 140 both count as cell 8.
		assertEquals(x / 16, player.posX / 16);
		assertEquals(y / 16, player.posY / 16);
		assertEquals(3, player.charLevel);
		assertEquals(123, player.expPoints);
		assertEquals(777, player.currentHp);
		assertEquals(42, player.currentMp);
		assertEquals(4, Emulator.getInt("hpPotionCount"));
		assertEquals(1, ((int[][]) Emulator.get("questTable"))[1][2]);
		assertEquals("the first weapon is back in the list", 0, ((SlicedImage[]) Emulator.get("itemSlots"))[0].type);
	}
}

import static org.junit.Assert.*;

import org.junit.Test;

public class ChestTest
{
	@Test
	public void okOpensAChestAndItsPotionsGoIntoTheBag() throws Exception
	{
		Emulator.toLevel(0, 8, 16, 15);
		// the chest of level 8 stands there from the second story step on
		Emulator.set("phase", new Integer(2));
		Emulator.changeLevel(8, 16, 15);
		Sprite2[] actors = (Sprite2[]) Emulator.get("actors");
		for (int i = 0; i < Emulator.getInt("spriteCount"); i++)
			if (actors[i].kind != 0 && actors[i].kind != 21)
				actors[i].active = false;
		Emulator.set("enemiesLeft", new Integer(0));
		int potions = Emulator.getInt("mpPotionCount");
		Emulator.walkTo(21, 17);
		// up against the chest, from below
		Emulator.hold(Emulator.UP, 300);
		Emulator.press(Emulator.FIRE);
		Thread.sleep(300);
		assertTrue(Emulator.getInt("mpPotionCount") >= potions + 10);
	}
}

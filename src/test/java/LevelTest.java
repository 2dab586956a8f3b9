import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest
{
	@BeforeClass
	public static void startDevice() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void timedAnimationPlaysToItsEnd() throws Exception
	{
		Sprite sprite = new Sprite(new Level("/test.sprite", "/test.png"));
		sprite.setAnimation(0);
		boolean ended = false;
		int frames = 0;
		long stop = System.currentTimeMillis() + 2000;
		while (!ended && System.currentTimeMillis() < stop)
		{
			sprite.tick();
			frames = Math.max(frames, sprite.getFrame());
			ended = sprite.loopFinished;
			Thread.sleep(5);
		}
		assertTrue(ended);
		assertEquals(2, frames);
		assertEquals(0, sprite.getFrame());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAFileWithoutTheSpriteHeader()
	{
		new Level("/test.png", "/test.png");
	}
}

/*
 * Exercises Sprite animation timing, looping and point transforms, Walker painting, and the Level
 * loader's header check, using the test resources /test.sprite and /test.png. The emulator is
 * started once before any test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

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
		// Animation 0 is ticked for up to two seconds with 5 ms sleeps; the highest frame seen
		// must be 2, and the sprite is back on frame 0 once loopFinished is set.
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

	@Test
	public void everyPassOfALoopEndsWithTheLoopFlag() throws Exception
	{
		Sprite sprite = new Sprite(new Level("/test.sprite", "/test.png"));
		sprite.setAnimation(1);
		// In animation 1, two steps make a pass; the flag must be false after the first step and
		// true after the second on each of three passes, not only the first.
		for (int pass = 1; pass <= 3; pass++)
		{
			sprite.nextFrame();
			sprite.checkLoopEnd();
			assertFalse(sprite.loopFinished);
			sprite.nextFrame();
			sprite.checkLoopEnd();
			assertTrue("pass " + pass, sprite.loopFinished);
		}
	}

	@Test
	public void aPointTurnsWithTheAnimationsTransform() throws Exception
	{
		Sprite sprite = new Sprite(new Level("/test.sprite", "/test.png"));
		sprite.setAnimation(1);
		// frame 0 holds point 0 at (3, 5); the rows follow the transforms 0 to 7
		int[][] turned = { { 3, 5 }, { 3, -5 }, { -3, 5 }, { -3, -5 }, { 5, 3 }, { -5, 3 }, { 5, -3 }, { -5, -3 } };
		for (int t = 0; t < 8; t++)
		{
			sprite.setTransform(t);
			assertEquals("x, transform " + t, turned[t][0], sprite.getPointX(0));
			assertEquals("y, transform " + t, turned[t][1], sprite.getPointY(0));
		}
	}

	@Test
	public void aWalkerShowsOnlyTheCurrentFrameOfItsStrip() throws Exception
	{
		int[] red = new int[16 * 8];
		for (int i = 0; i < red.length; i++)
			red[i] = 0xffff0000;
		// The image is a fully opaque red 16 by 8 strip, so counting red pixels afterwards shows
		// how much of it was drawn.
		Walker walker = new Walker(Walker.TYPE_10, Image.createRGBImage(red, 16, 8, true), 2, 1);
		walker.active = true;
		// A blank 50 by 9 shadow image is set only when no earlier test set one.
		if (Game.shadowImage == null)
			Game.shadowImage = Image.createImage(50, 9);
		Image screen = Image.createImage(60, 60);
		walker.paint(screen.getGraphics(), 0, 0);
		int[] pixels = new int[60 * 60];
		screen.getRGB(pixels, 0, 60, 0, 0, 60, 60);
		int shown = 0;
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] == 0xffff0000)
				shown++;
		// 64 red pixels is 8 by 8, half the 128-pixel strip, so exactly one frame was drawn.
		assertEquals("one 8 by 8 frame", 64, shown);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAFileWithoutTheSpriteHeader()
	{
		// A PNG passed as the sprite file must be refused with IllegalArgumentException.
		new Level("/test.png", "/test.png");
	}
}

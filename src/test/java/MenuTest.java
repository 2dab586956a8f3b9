/*
 * Runs one MIDlet from its start through the main menu, with the tests in name order. Each test
 * leaves the menu where the next one begins. The first starts the device and answers the sound
 * prompt. Later tests open menu entries with openEntry and come back with backToMenu, which waits
 * for gamePhase 2.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, title, main menu, help, about and sound, run from the start in one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	/**
	 * DOWN is pressed at most seven times, the menu's entry count, so any entry is reached from
	 * any start; a miss fails the assert rather than looping.
	 */
	private static void openEntry(int entry) throws Exception
	{
		for (int i = 0; i < 7 && Emulator.getInt("mainMenuIndex") != entry; i++)
			Emulator.press(Emulator.DOWN);
		assertEquals(entry, Emulator.getInt("mainMenuIndex"));
		Emulator.press(Emulator.FIRE);
	}

	private static void backToMenu(int key) throws Exception
	{
		Emulator.press(key);
		Emulator.waitFor("gamePhase", 2);
	}

	@Test
	public void a_startShowsTheSoundPromptAndTheSoundChoiceStartsTheMusic() throws Exception
	{
		Emulator.start();
		assertTrue(Emulator.display().getCurrent() instanceof Game);
		assertNotNull(Emulator.get("currentScreen"));
		// Left soft answers the sound prompt with sound on; half a second later the MIDI player
		// must be in Player.STARTED.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("gamePhase", 2);
		assertTrue("sound on", Emulator.getBoolean("musicOn"));
		Thread.sleep(500);
		MidiPlayer music = (MidiPlayer) Emulator.get("midiPlayer");
		assertNotNull(music);
		assertEquals(Player.STARTED, music.player.getState());
	}

	@Test
	public void b_anyKeyOpensTheMenuAndUpDownWrapAroundItsSevenEntries() throws Exception
	{
		assertFalse(Emulator.getBoolean("inMenu"));
		Emulator.press(Emulator.KEY_5);
		Thread.sleep(300);
		assertTrue(Emulator.getBoolean("inMenu"));
		assertEquals(0, Emulator.getInt("mainMenuIndex"));
		// The menu wraps both ways: UP from 0 gives 6, and DOWN from 6 gives 0.
		Emulator.press(Emulator.UP);
		assertEquals(6, Emulator.getInt("mainMenuIndex"));
		Emulator.press(Emulator.DOWN);
		assertEquals(0, Emulator.getInt("mainMenuIndex"));
		for (int i = 1; i <= 6; i++)
		{
			Emulator.press(Emulator.DOWN);
			assertEquals(i, Emulator.getInt("mainMenuIndex"));
		}
		Emulator.press(Emulator.DOWN);
		assertEquals(0, Emulator.getInt("mainMenuIndex"));
	}

	@Test
	public void c_helpShowsItsTextScrollsAndGoesBack() throws Exception
	{
		openEntry(3);
		Emulator.waitFor("gamePhase", 3);
		String[] lines = (String[]) Emulator.get("chatLines");
		assertTrue(lines.length > 5);
		assertEquals("返回", Emulator.get("backLabel"));
		// DOWN scrolls the help text by one line and UP returns it to 0.
		Emulator.press(Emulator.DOWN);
		assertEquals(1, Emulator.getInt("textScroll"));
		Emulator.press(Emulator.UP);
		assertEquals(0, Emulator.getInt("textScroll"));
		backToMenu(Emulator.RIGHT_SOFT);
	}

	@Test
	public void d_aboutShowsItsTextAndGoesBack() throws Exception
	{
		openEntry(4);
		Emulator.waitFor("gamePhase", 4);
		assertTrue(((String[]) Emulator.get("aboutLines")).length > 0);
		backToMenu(Emulator.LEFT_SOFT);
	}

	@Test
	public void e_soundSettingsKeepTheChoiceWithLeftSoftAndRestoreItWithRightSoft() throws Exception
	{
		openEntry(5);
		Emulator.waitFor("gamePhase", 45);
		// Three passes on the sound screen. Right soft after LEFT restores musicOn to true. Left
		// soft after LEFT keeps it off, and 300 ms later the MidiPlayer's player is null. The last
		// pass turns music on again.
		Emulator.press(Emulator.LEFT);
		assertFalse(Emulator.getBoolean("musicOn"));
		backToMenu(Emulator.RIGHT_SOFT);
		assertTrue("restored", Emulator.getBoolean("musicOn"));

		openEntry(5);
		Emulator.waitFor("gamePhase", 45);
		Emulator.press(Emulator.LEFT);
		backToMenu(Emulator.LEFT_SOFT);
		assertFalse("kept", Emulator.getBoolean("musicOn"));
		Thread.sleep(300);
		assertNull(((MidiPlayer) Emulator.get("midiPlayer")).player);

		openEntry(5);
		Emulator.waitFor("gamePhase", 45);
		Emulator.press(Emulator.RIGHT);
		assertTrue(Emulator.getBoolean("musicOn"));
		backToMenu(Emulator.LEFT_SOFT);
	}
}

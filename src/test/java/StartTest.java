import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theMidletShowsTheGameCanvas() throws Exception
	{
		Emulator.start();
		assertTrue(Emulator.display().getCurrent() instanceof Game);
	}
}

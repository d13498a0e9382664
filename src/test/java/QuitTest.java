/*
 * Checks the quit prompt from the main menu: back returns to the menu, and OK stops the game
 * canvas and ends the MIDlet's context.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	@Test
	public void okOnQuitPromptEndsTheMidlet() throws Exception {
		Game.boot();
		// Action 6 is the soft key Game sends as -7.
		Game.press(6);
		HelpScreen prompt = (HelpScreen) Game.waitFor(HelpScreen.class, 5000);
		assertTrue(prompt.dismissable);
		Game.press(6); // back to the menu
		Game.waitFor(MainMenuScreen.class, 5000);
		assertNotNull(MIDletBridge.getMIDletContext(GameCanvas.midlet));
		Game.press(6);
		Game.waitFor(HelpScreen.class, 5000);
		Game.press(4);
		assertTrue(((Boolean) Game.field(Game.canvas, "stopped")).booleanValue());
		assertNull(MIDletBridge.getMIDletContext(GameCanvas.midlet));
	}
}

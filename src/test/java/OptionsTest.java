/*
 * Checks that silence and language chosen in the options menu are stored, and are applied again
 * after Game.restart resets them in memory.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void languageAndSoundSettingsSurviveRestart() throws Exception {
		Game.boot();
		// Three downs from the first item reach the options entry.
		Game.press(1);
		Game.press(1);
		Game.press(1);
		Game.press(4);
		OptionsMenu options = (OptionsMenu) Game.waitFor(OptionsMenu.class, 5000);
		Game.press(4); // SILENCE: OFF -> ON
		assertFalse(GameCanvas.recordData.soundOn);
		Game.press(1);
		Game.press(4); // LANGUAGE: English -> Portuguese
		Game.press(4); // Portuguese -> Spanish, still on LANGUAGE
		ScrollList menu = (ScrollList) Game.field(options, "menu");
		assertEquals(1, menu.selectedIndex);
		assertEquals("ESPAÑOL", Game.itemText(menu, 1));
		Game.press(1);
		Game.press(4); // BACK
		Game.waitFor(MainMenuScreen.class, 5000);

		Game.restart();
		assertEquals(2, ResourceManager.language);
		assertFalse(GameCanvas.recordData.soundOn);
		assertEquals("CARRERA", Game.itemText((ScrollList) Game.field(Game.screen(), "menu"), 0));
		// With sound off, asking for the main music leaves no current track, which reads as -1.
		ResourceManager.playMusic(ResourceManager.SND_MAIN, true, false);
		assertEquals(-1, ResourceManager.getCurrentMusic()); // silenced
	}
}

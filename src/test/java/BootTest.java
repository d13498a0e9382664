/*
 * Starts the real MIDlet through Game and checks the main menu's items and key moves, the game
 * loop's frame rate, and that a language saved in record 1 takes effect when the intro runs again.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class BootTest {

	@Test
	public void startReachesMainMenuAndWritesDefaultSettings() throws Exception {
		Game.boot();
		assertTrue(SpriteCache.hasRecord(1));
		assertTrue(SpriteCache.hasRecord(0));
		ScrollList menu = (ScrollList) Game.field(Game.screen(), "menu");
		assertEquals(10, menu.items.size());
		// Two downs move the selection from 0 to 2; one up brings it back to 1.
		Game.press(1);
		Game.press(1);
		assertEquals(2, menu.selectedIndex);
		Game.press(0);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void gameLoopRunsAtTwentyFramesASecond() throws Exception {
		Game.boot();
		final int[] frames = {0};
		Field current = GameCanvas.class.getDeclaredField("currentScreen");
		current.setAccessible(true);
		Object menu = current.get(Game.canvas);
		// Puts in a screen that only counts update calls, then restores the menu after two
		// seconds.
		current.set(Game.canvas, new Screen() {
			public void update() {
				frames[0]++;
			}

			public void render(Graphics g) {}
			public void onPause() {}
			public boolean keyPressed(int k) { return true; }
			public boolean keyReleased(int k) { return true; }
			public void dispose() {}
		});
		Thread.sleep(2000);
		current.set(Game.canvas, menu);
		// At 20 frames a second, 2 s gives about 40 updates; the test accepts 21 to 42.
		assertTrue(frames[0] + " frames in 2 s", frames[0] > 20 && frames[0] <= 42);
	}

	@Test
	public void languageStoredInRecordOneIsAppliedAtNextStart() throws Exception {
		Game.boot();
		RecordData stored = new RecordData();
		stored.soundOn = true;
		stored.language = 2;
		IntroScreen.saveRecord(1, stored.toBytes());
		Game.restart();
		assertEquals(2, ResourceManager.language);
		assertEquals("CARRERA", Game.itemText((ScrollList) Game.field(Game.screen(), "menu"), 0));
	}
}

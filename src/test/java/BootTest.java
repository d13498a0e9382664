import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {

	@Test
	public void startReachesMainMenuAndWritesDefaultSettings() throws Exception {
		Game.boot();
		assertTrue(SpriteCache.hasRecord(1));
		assertTrue(SpriteCache.hasRecord(0));
		ScrollList menu = (ScrollList) Game.field(Game.screen(), "menu");
		assertEquals(10, menu.items.size());
		Game.press(1);
		Game.press(1);
		assertEquals(2, menu.selectedIndex);
		Game.press(0);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void languageStoredInRecordOneIsAppliedAtNextStart() throws Exception {
		Game.boot();
		RecordData stored = new RecordData();
		stored.enabled = true;
		stored.count = 2;
		IntroScreen.saveRecord(1, stored.toBytes());
		Game.restart();
		assertEquals(2, ResourceManager.screenFlag);
		assertEquals("CARRERA", Game.itemText((ScrollList) Game.field(Game.screen(), "menu"), 0));
	}
}

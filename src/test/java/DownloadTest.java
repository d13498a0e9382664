/*
 * Drives the download screen end to end through Game, with PackServer serving tours on port 8765.
 * Each test opens the catalogue from the main menu and polls DownloadScreen's private state byte.
 * These tests expect that byte at 1 with the list shown, 2 after picking a tour, 3 while
 * downloading, 4 once saved and 5 on an error whose text listView shows.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {

	/** Main menu → DOWNLOAD → the disclaimer → OK → the catalogue. */
	static DownloadScreen openCatalogue() throws Exception {
		Game.boot();
		Game.press(0); // DOWNLOAD, the last item
		// Fire on DOWNLOAD shows a HelpScreen first; the second fire passes it and the catalogue
		// loads.
		Game.press(4);
		Game.waitFor(HelpScreen.class, 5000);
		Game.press(4);
		return (DownloadScreen) Game.waitFor(DownloadScreen.class, 5000);
	}

	static void waitState(DownloadScreen screen, int state) throws Exception {
		// Polls every 20 ms for up to 20 s; on timeout the message names the state last seen.
		long end = System.currentTimeMillis() + 20000;
		while (((Byte) Game.field(screen, "state")).intValue() != state) {
			assertTrue("state " + Game.field(screen, "state"), System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void downloadWritesTheServedFilesAndUpdatesTheProfile() throws Exception {
		HttpServer server = PackServer.start(8765, new File("stubs/packs"));
		try {
			Game.boot();
			GameCanvas.saveState.lastTour = 1; // two tours unlocked
			DownloadScreen screen = openCatalogue();
			waitState(screen, 1);
			assertEquals(2, ((ScrollList) Game.field(screen, "menu")).items.size());
			Game.press(1);
			Game.press(4);
			waitState(screen, 2);
			Game.press(4);
			waitState(screen, 4);
			// Files 0.bin to 10.bin must land, unchanged, in SpriteCache records 2 to 12.
			for (int i = 0; i <= 10; i++) {
				assertArrayEquals(Files.readAllBytes(new File("stubs/packs/tour1/" + i + ".bin").toPath()), SpriteCache.readRecord(2 + i));
			}
			assertEquals(1, GameCanvas.saveState.stage);
			assertEquals(1, GameCanvas.loadedTour);
			assertArrayEquals(GameCanvas.saveState.toBytes(), SpriteCache.readRecord(0));
			assertEquals("Summer Tour", GameCanvas.saveState.tourName.trim());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void packFileTheRecordStoreCannotHoldShowsTheFileError() throws Exception {
		File root = Files.createTempDirectory("packs").toFile();
		File tour = new File(root, "big");
		tour.mkdir();
		Files.write(new File(root, "manifest.txt").toPath(), "\"numFiles\"=\"1\"\r\n\"Big Tour\" \"big\"\r\n".getBytes());
		Files.write(new File(tour, "metainfo.bin").toPath(), new byte[] {0, 0, 0, 0, 0, 0, 0, 1}); // one file
		Files.write(new File(tour, "0.bin").toPath(), new byte[1024 * 1024 + 1]); // past what the record store holds
		HttpServer server = PackServer.start(8765, root);
		Game.boot();
		Common host = (Common) MIDletBridge.getMicroEmulator();
		RecordStoreManager records = host.getRecordStoreManager();
		// An in-memory record store that reports exactly 1 MiB free, so the 1 MiB + 1 byte file
		// can't fit; finally puts the original manager back.
		host.setRecordStoreManager(new MemoryRecordStoreManager() {
			public int getSizeAvailable(RecordStoreImpl store) {
				return 1024 * 1024; // what the emulator's file record store leaves a record
			}
		});
		try {
			DownloadScreen screen = openCatalogue();
			waitState(screen, 1);
			Game.press(4);
			waitState(screen, 2);
			Game.press(4);
			waitState(screen, 3);
			long end = System.currentTimeMillis() + 40000;
			// Gives the download up to 40 s to leave state 3 before checking that it ended in the
			// error state.
			while (((Byte) Game.field(screen, "state")).intValue() == 3 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals(5, ((Byte) Game.field(screen, "state")).intValue());
			ScrollText text = (ScrollText) Game.field(screen, "listView");
			// Only the first line is compared, as a prefix of the message.
			assertTrue(Labels.fileErrorLabels[0].startsWith(text.lines[0]));
			assertEquals(0, GameCanvas.saveState.stage);
		} finally {
			host.setRecordStoreManager(records);
			server.stop(0);
		}
	}

	@Test
	public void withNoServerTheScreenShowsTheNetworkErrorThenTheMenu() throws Exception {
		DownloadScreen screen = openCatalogue();
		// No server is started in this test, so the catalogue request fails.
		waitState(screen, 5);
		ScrollText text = (ScrollText) Game.field(screen, "listView");
		assertTrue(text.lines[0].length() > 0 && Labels.networkErrorLabels[0].startsWith(text.lines[0]));
		assertEquals(0, GameCanvas.saveState.stage);
		Game.press(4);
		Game.waitFor(MainMenuScreen.class, 5000);
	}
}

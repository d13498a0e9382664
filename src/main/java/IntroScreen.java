import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Loads the saved settings, the saved game data and the track data
 * before moving on to the intro screen.
 * Shows an error message when the settings cannot be stored.
 */

public class IntroScreen implements Screen {

	/** Displays a message on screen in the case of fatal error. */
	private ScrollText message;
	/** Reference to the Screen Manager. */
	private static ScreenListener screenManager;

	/**
	 * Reads record 1 (settings) and record 0 (game data), or writes the
	 * defaults when a record does not exist yet.
	 */
	private static boolean loadSettings() {
		int recordId = 1;
		if (SpriteCache.hasRecord(recordId)) {
			RecordData newData = new RecordData();
			try {
				byte[] temp = SpriteCache.readRecord(recordId);
				ByteArrayInputStream bais = new ByteArrayInputStream(temp);
				DataInputStream dis = new DataInputStream(bais);
				try {
					newData.soundOn = dis.readBoolean();
					newData.language = dis.readInt();
					dis.close();
					bais.close();
				} catch (Exception e) {
					throw e;
				}
			} catch (Exception e) {
				return false;
			}
			// The new settings are assigned only after both fields have been read, so a short or
			// broken record leaves the current settings untouched.
			GameCanvas.recordData = newData;
			// Set previously stored sound status!
			ResourceManager.setSoundEnabled(GameCanvas.recordData.soundOn);
			ResourceManager.language = GameCanvas.recordData.language;
		} else { // Does not exist!
			try {
				// When record 1 is missing, the current in-memory defaults are written, so later
				// launches take the read branch. A failed write makes the whole load report
				// failure.
				saveRecord(recordId, GameCanvas.recordData.toBytes());
			} catch (Throwable e) {
				return false;
			}
		}

		recordId = 0;
		// Load up previously saved game data from disk...
		if (SpriteCache.hasRecord(recordId)) {
			SaveData2 data = GameCanvas.saveState;
			try {
				// A read or parse failure of record 0 is swallowed; unlike the settings record, it
				// does not make this method return false.
				data.fromBytes(SpriteCache.readRecord(recordId));
			} catch (Throwable e) {
			}
		} else {
			try {
				saveRecord(recordId, GameCanvas.saveState.toBytes());
			} catch (Throwable e) {
				return false;
			}
		}

		return true;
	}

	/** Constructor. */
	public IntroScreen(ScreenListener l) {
		screenManager = l;
		message = null;
		Rect rect = new Rect(ResourceManager.getViewport());

		// Before we begin, make sure we can store the settings and the game data.
		if (false == loadSettings()) {
			// 5120 / 1024 is 5, so the message reads "5K BYTES".
			String text = "ERROR: COULD NOT ALLOCATE " + (5120 / 1024) + "K BYTES TO SAVE SETTINGS. PLEASE FREE UP MORE MEMORY.\n\n"
					+ "PRESS OK TO CONTINUE WITHOUT SAVING.";
			message = new ScrollText(rect, 0xFFFF, 0xFF0000, ResourceManager.getFont(31));
			message.setText(text);
			ScrollText.margin = 8;
		}

		// Track data is loaded even when the settings could not be stored.
		loadTrackData();
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());

		if (message != null) {
			message.paint(g, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void update() {

		if (message != null) {

		} else {
			// With no error message the intro screen is shown on the first update, so this screen
			// lasts one frame.
			screenManager.showScreen("gs_Intro");
		}
	}

	/**
	 * Unused in this implementation, defined in Screen interface.
	 */
	public final void onPause() {

	}

	public final boolean keyPressed(int keyCode) {
		if (GameCanvas.isFireKey(keyCode)) {
			// Fire always moves on to the intro screen, also while the error is shown, which is
			// how the player continues without saving.
			screenManager.showScreen("gs_Intro");
			return true;
		}
		if (message != null) {
			// only these keys scroll or confirm the error message
			if (keyCode == 0 || keyCode == 1 || keyCode == 9 || keyCode == 15) {
				message.handleInput(keyCode);
			}
		}
		return false;
	}

	public final boolean keyReleased(int keyCode) {
		return false;
	}

	/** Unused in this implementation, defined in Screen interface. */
	public final void dispose() {
	}

	/**
	 * Loads the track data table, from record 2 or from the built-in resource.
	 */
	public static void loadTrackData() {
		try {
			DataInputStream stream = null;

			// A non-zero loadedTour reads the table from record 2 instead of the built-in resource
			// 0.
			if (GameCanvas.loadedTour != 0) {
				stream = new DataInputStream(new ByteArrayInputStream(SpriteCache.readRecord(2)));
			} else {
				stream = new DataInputStream(new ByteArrayInputStream(ResourceManager.getRawData(0)));
			}

			// The fields carry no tags, so the reads must follow the stored layout exactly. Every
			// count and id short goes through swapBytes; the single bytes and the version short do
			// not.
			short songCount = ResourceManager.swapBytes(stream.readShort());
			GameCanvas.songs = new SaveData3[songCount];
			stream.readShort(); // version (unused)
			ByteArrayOutputStream bbb = new ByteArrayOutputStream();
			for (int i = 0; i < songCount; i++) {

				SaveData3 song = new SaveData3();

				// Strings are prefixed by one signed length byte; a length byte above 127 reads as
				// negative and yields an empty string.
				int bt = stream.readByte();
				bbb.reset();
				for (int j = 0; j < bt; j++) {
					bbb.write(stream.readByte());
				}
				song.title = bbb.toString();

				bt = stream.readByte();
				bbb.reset();
				for (int j = 0; j < bt; j++) {
					bbb.write(stream.readByte());
				}
				song.artist = bbb.toString();

				song.musicId = ResourceManager.swapBytes(stream.readShort());
				song.leadChart = ResourceManager.swapBytes(stream.readShort());
				song.bassChart = ResourceManager.swapBytes(stream.readShort());
				song.drumsChart = ResourceManager.swapBytes(stream.readShort());
				song.micChart = ResourceManager.swapBytes(stream.readShort());
				// skipped values
				stream.readByte();
				stream.readByte();
				stream.readShort();
				stream.readShort();

				song.checksum[0] = stream.readByte();
				song.checksum[1] = stream.readByte();
				song.checksum[2] = stream.readByte();

				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 5; k++) {
						song.tableData[j][k] = stream.readByte();
					}
				}

				GameCanvas.songs[i] = song;
			}
			stream.close();
			bbb.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Saves a memory block to disk.
	 */
	public static boolean saveRecord(int id, byte[] buffer) {
		// Success means the store reported writing exactly buffer.length bytes.
		if (SpriteCache.writeRecord(id, buffer) == buffer.length) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the stored data of the given record.
	 */
	public static byte[] loadRecord(int id) {
		return SpriteCache.readRecord(id);
	}

	/** Private constructor. */
	private IntroScreen() {

	}

} // End of class.

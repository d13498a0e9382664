import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Boots the real MIDlet in MicroEmulator's headless mode and drives it with key actions. */
final class Game {
	static GameCanvas canvas;

	/** Boots the MIDlet once per JVM, or goes back to the main menu. */
	static synchronized void boot() throws Exception {
		// The MIDlet is launched only on the first call. Later calls reuse the canvas and show the
		// main menu.
		if (canvas == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "target/Program.jad", "MainMidlet"});
			// This wait has no time limit, so a start that never shows GameCanvas hangs here.
			while (GameCanvas.midlet == null || !(Display.getDisplay(GameCanvas.midlet).getCurrent() instanceof GameCanvas)) {
				Thread.sleep(50);
			}
			canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
		} else {
			show("gs_mainMenu");
		}
		waitFor(MainMenuScreen.class, 15000);
	}

	/** Starts over from the intro, as the MIDlet does when it is launched, with the settings it would have before reading the records. */
	static void restart() throws Exception {
		// Statics outlive the screens, so these are reset to the launch defaults. The values the
		// tests read afterwards then come from the records.
		ResourceManager.language = 0;
		ResourceManager.setSoundEnabled(true);
		GameCanvas.recordData = new RecordData();
		GameCanvas.saveState = new SaveData2();
		show("gs_FTI");
		waitFor(MainMenuScreen.class, 15000);
	}

	static void show(String id) {
		canvas.showScreen(id);
	}

	/** The key code that GameCanvas maps to the given action. */
	static int keyCode(int action) {
		// Actions 0 to 4 map to directions and FIRE, and 5 and 6 to the fixed codes -6 and -7. 17
		// gives '0', and other actions count from '1', so 8 gives '1' and 16 gives '9'.
		switch (action) {
		case 0: return canvas.getKeyCode(Canvas.UP);
		case 1: return canvas.getKeyCode(Canvas.DOWN);
		case 2: return canvas.getKeyCode(Canvas.LEFT);
		case 3: return canvas.getKeyCode(Canvas.RIGHT);
		case 4: return canvas.getKeyCode(Canvas.FIRE);
		case 5: return -6;
		case 6: return -7;
		case 17: return '0';
		default: return '1' + action - 8;
		}
	}

	static void down(int action) {
		canvas.keyPressed(keyCode(action));
	}

	static void up(int action) {
		canvas.keyReleased(keyCode(action));
	}

	static void press(int action) throws Exception {
		down(action);
		up(action);
		// Gives the game thread 120 ms to handle the key before the caller asserts.
		Thread.sleep(120);
	}

	static void tap(int x, int y) throws Exception {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		Thread.sleep(120);
	}

	static Object field(Object o, String name) throws Exception {
		// Finds only fields declared on the runtime class itself, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The text of a list's item. */
	static String itemText(ScrollList list, int index) throws Exception {
		// Joins the wrapped lines of the item's first part with spaces, so a wrapped label
		// compares as one string.
		java.util.Vector parts = (java.util.Vector) field(list.items.elementAt(index), "items");
		String[] lines = ((CacheSlot) parts.elementAt(0)).target.lines;
		String text = lines[0];
		for (int i = 1; i < lines.length; i++) {
			text += " " + lines[i];
		}
		return text;
	}

	/** The screen on top: GameCanvas's, or the one a ScreenController holds. */
	static Object screen() throws Exception {
		Object s = field(canvas, "currentScreen");
		if (s instanceof ScreenController) {
			Object inner = field(s, "currentScreen");
			// A controller holding no screen is returned itself.
			return inner != null ? inner : s;
		}
		return s;
	}

	static Object waitFor(Class type, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Object s = screen();
			if (type.isInstance(s)) {
				return s;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type.getName() + " on screen, but " + screen());
	}
}

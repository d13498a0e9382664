import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Static access to cached resources. Each getter stamps the entry with accessCounter and claims an
 * untyped entry for its own kind on first use.
 */
final public class ResourceManager extends SpriteCache {

  ///////////////////////////////////////////////////////////////////
  // SoundFX resource id's
  ///////////////////////////////////////////////////////////////////
  public static final int SND_MAIN = 139;

  protected static Canvas screenCanvas = null;
  public static int language = 0;
  private static Rect viewport;
  private static Random random = new Random();
  private static final int MODE_OFF = 0;
  private static final int MODE_MUSIC = 1;
  private static final int MODE_EFFECTS = 2;
  private static int soundMode = MODE_MUSIC;
  private static int currentMusic = -1;
  private static SoundManager soundManager = null;

  ///////////////////////////////////////////////////////////////////
  // Returns the screen width in pixels
  ///////////////////////////////////////////////////////////////////
  public static int screenWidth() {
    if (screenCanvas == null) {
      return 0;
    }

    return screenCanvas.getWidth();
  }

  ///////////////////////////////////////////////////////////////////
  // Returns the screen height in pixels
  ///////////////////////////////////////////////////////////////////
  public static int screenHeight() {
    if (screenCanvas == null) {
      return 0;
    }

    return screenCanvas.getHeight();
  }

  public static void rebuildScreen() {
    try {
      Thread.sleep(100);
    } catch (Exception e) {
    }
    viewport = new Rect(0, 0, screenWidth(), screenHeight());
  }

  ///////////////////////////////////////////////////////////////////
  // Returns the game viewport
  ///////////////////////////////////////////////////////////////////
  public static Rect getViewport() {
    return viewport;
  }

  ///////////////////////////////////////////////////////////////////
  // Generate a random integer value between min and max (inclusive)
  ///////////////////////////////////////////////////////////////////
  public static int randomRange(int min, int max) {
    if (min > max) {
      int i = min;
      min = max;
      max = i;
    }
    // The mask keeps the value non-negative before the modulo. max - min + 1 must stay positive;
    // randomRange(3, 1) returns 1 to 3.
    return (random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
  }
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_SPRITE = 2;
  public static final int TYPE_RAW = 1;
  public static final int TYPE_FONT = 4;
  public static final int TYPE_TXT = 5;

  ///////////////////////////////////////////////////////////////////
  // Obtains a sprite sheet
  ///////////////////////////////////////////////////////////////////
  public static SpriteSheet getSprite(int id) {
    SaveSlot e = findEntry(id);
    if (e == null) {
      return null;
    }
    e.timestamp = accessCounter++;
    // An entry already claimed as another type returns null, so one id cannot serve as two kinds.
    if (e.type == TYPE_UNKNOWN) {
      e.type = TYPE_SPRITE;
      e.resource = new SpriteSheet(id);
      return (SpriteSheet) e.resource;
    } else if (e.type == TYPE_SPRITE) {
      return (SpriteSheet) e.resource;
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////
  // Obtains a bitmap font (999 gives a small system font)
  ///////////////////////////////////////////////////////////////////
  public static BitmapFont getFont(int id) {
    if (id == 999) {
      // Bypasses the cache and builds a new font on every call.
      return new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
    SaveSlot e = findEntry(id);
    if (e == null) {
      return null;
    }
    e.timestamp = accessCounter++;
    if (e.type == TYPE_UNKNOWN) {
      e.type = TYPE_FONT;
      e.resource = new BitmapFont(id);
      return (BitmapFont) e.resource;
    } else if (e.type == TYPE_FONT) {
      ((BitmapFont) e.resource).enabled = false;
      return (BitmapFont) e.resource;
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////
  // Obtains the raw data associated with the specified ID
  ///////////////////////////////////////////////////////////////////
  public static byte[] getRawData(int id) {
    SaveSlot e = findEntry(id);
    if (e == null) {
      return null;
    }
    e.timestamp = accessCounter++;
    if (e.type == TYPE_UNKNOWN) {
      e.type = TYPE_RAW;
    }
    if (e.data == null) {
      // Bytes are read on first request and kept in the entry.
      e.data = readResource("/" + id);
    }
    return e.data;
  }

  ///////////////////////////////////////////////////////////////////
  // Obtains the text string for the specified ID
  ///////////////////////////////////////////////////////////////////
  public static String getText(int id) {
    SaveSlot e = findEntry(id);
    if (e == null) {
      return null;
    }
    e.timestamp = accessCounter++;
    if (e.type == TYPE_UNKNOWN) {
      e.type = TYPE_TXT;
    }
    if (e.payload == null) {
      if (e.data == null) {
        e.data = readResource("/" + id);
      }
      // Decodes with the platform default encoding, then drops the raw bytes, so a later
      // getRawData for this id reads the file again.
      e.payload = new String(e.data);
      e.data = null;
    }
    return (String) e.payload;
  }

  ///////////////////////////////////////////////////////////////////
  // Returns true if the sprite specified by the ID is available and loaded
  ///////////////////////////////////////////////////////////////////
  public static boolean hasSprite(int id) {
    // Calling this claims the entry as a sprite, just as getSprite does.
    SpriteSheet s = getSprite(id);
    if (s == null || loadImage(id) == null) {
      return false;
    }
    return true;
  }

  ///////////////////////////////////////////////////////////////////
  // Returns true if the font specified by the ID is available and loaded
  ///////////////////////////////////////////////////////////////////
  public static boolean hasFont(int id) {
    BitmapFont f = getFont(id);
    if (f == null || loadImage(id) == null) {
      return false;
    }
    return true;
  }

  ///////////////////////////////////////////////////////////////////
  // Sets whether sound should be played or not (if false, then will stop the currently playing sound, if any)
  ///////////////////////////////////////////////////////////////////
  public static void setSoundEnabled(boolean enabled) {
    if (enabled) {
      soundMode = MODE_MUSIC;
    } else {
      soundMode = MODE_OFF;
    }

    // MODE_EFFECTS is never set here; true always selects music only.
    if (soundMode == MODE_OFF) {
      stopSound();
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Constructor. Initializes the resource manager
  ///////////////////////////////////////////////////////////////////
  public ResourceManager(Canvas screenCanvas, String metainfoPath) throws Exception {
    ResourceManager.screenCanvas = screenCanvas;
    // screenCanvas must be set first because screenWidth and screenHeight read it.
    viewport = new Rect(0, 0, screenWidth(), screenHeight());
    // Load the meta information data which allows for finding the data columns associated with each resource
    load(metainfoPath);
    long currentTime = System.currentTimeMillis();
    timerStarts = new long[10];
    timerPauses = new long[10];
    // Timer 0 is the default timer that GameCanvas pauses and resumes when the app is hidden and
    // shown.
    timerStarts[0] = currentTime;
    timerPauses[0] = 0;
    timerCount = 1;
    soundManager = new SoundManager();
  }

  protected static void flushSound() {
    if (soundManager.soundPlayer != null) {
      soundManager.soundPlayer.update();
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Plays the main music track
  ///////////////////////////////////////////////////////////////////
  public static void playMusic(int id, boolean repeat, boolean resume) {
    // The id, repeat and resume arguments are ignored; only SND_MAIN plays, and only if it is not
    // already the current music.
    if (SND_MAIN == currentMusic) {
      return; // already playing
    }
    if (soundMode == MODE_OFF) {
      return;
    }
    if (soundMode == MODE_EFFECTS) {
      return;
    }

    // currentMusic tracks the request, not the player, so it is set even when no player exists.
    currentMusic = SND_MAIN;
    if (soundManager.soundPlayer != null) {
      soundManager.soundPlayer.playFile("/" + SND_MAIN, true);
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Plays a pre-loaded sound sample
  ///////////////////////////////////////////////////////////////////
  public static void playSound(byte[] data, boolean repeat, boolean isEffect) {
    if (soundMode == MODE_OFF) {
      return;
    }
    // MODE_MUSIC plays only non-effect samples, and effects play only in MODE_EFFECTS.
    if (isEffect && soundMode == MODE_MUSIC) {
      return;
    }
    if (!isEffect && soundMode == MODE_EFFECTS) {
      return;
    }
    if (soundManager.soundPlayer != null) {
      soundManager.soundPlayer.playData(data, repeat);
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Stops any currently playing sound
  ///////////////////////////////////////////////////////////////////
  public static void stopSound() {
    // Clearing currentMusic lets the next playMusic call start the track again.
    currentMusic = -1;

    if (soundManager.soundPlayer != null) {
      soundManager.soundPlayer.stop();
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Obtain the currently playing music (-1 if not playing anything)
  ///////////////////////////////////////////////////////////////////
  public static int getCurrentMusic() {
    return currentMusic;
  }

  /**
   * Ignores id and reports only whether SND_MAIN was last requested and not stopped.
   */
  public static boolean isMusicPlaying(int id) {
    if (currentMusic == -1) {
      return false;
    } else if (currentMusic == SND_MAIN) {
      return true;
    }

    return false;
  }
  ///////////////////////////////////////////////////////////////////
  // Starting time in milliseconds
  ///////////////////////////////////////////////////////////////////
  protected static long[] timerStarts = new long[10];
  ///////////////////////////////////////////////////////////////////
  // Time at which the timer was paused in milliseconds (0 if running)
  ///////////////////////////////////////////////////////////////////
  private static long[] timerPauses = new long[10];
  ///////////////////////////////////////////////////////////////////
  // Number of counters allocated
  ///////////////////////////////////////////////////////////////////
  private static int timerCount = 0;

  ///////////////////////////////////////////////////////////////////
  // Obtain elapsed time from the default timer (0)
  ///////////////////////////////////////////////////////////////////
  public static long getTimerElapsedDefault() {
    return getTimerElapsed(0);
  }

  ///////////////////////////////////////////////////////////////////
  // Create a timer object to track elapsed milliseconds. Returns
  // timer ID which can then be used to obtain time elapsed at a
  // later time.
  ///////////////////////////////////////////////////////////////////
  public static int startTimer() {
    // At most 10 timers, including timer 0; -1 means none are free.
    if (timerCount == timerStarts.length) {
      return -1;	// too many counters
    }
    long currentTime = System.currentTimeMillis();

    int c = timerCount;
    timerStarts[timerCount] = currentTime;
    timerPauses[timerCount++] = 0;
    return c;
  }

  ///////////////////////////////////////////////////////////////////
  // Resets the time associated with the specified timer
  ///////////////////////////////////////////////////////////////////
  public static void resetTimer(int id) {
    if (id < 0 || id >= timerCount) {
      return; // invalid timer
    }

    timerStarts[id] = System.currentTimeMillis();
    timerPauses[id] = 0;
  }

  ///////////////////////////////////////////////////////////////////
  // Obtains the elapsed time in milliseconds for the specified timer (returns -1 if invalid)
  ///////////////////////////////////////////////////////////////////
  public static long getTimerElapsed(int id) {
    if (id < 0 || id >= timerCount) {
      return -1; // invalid id
    } else if (timerPauses[id] != 0) {
      // A paused timer is frozen: started at 1000 and paused at 4000, it reports 3000 until
      // resumed.
      return timerPauses[id] - timerStarts[id];
    } else {
      return System.currentTimeMillis() - timerStarts[id];
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Pauses the specified timer
  ///////////////////////////////////////////////////////////////////
  public static void pauseTimer(int id) {
    if (id < 0 || id >= timerCount) {
      return; // invalid id
    }

    timerPauses[id] = System.currentTimeMillis();
  }

  ///////////////////////////////////////////////////////////////////
  // Resumes the specified paused timer
  ///////////////////////////////////////////////////////////////////
  public static void resumeTimer(int id) {
    if (id < 0 || id >= timerCount) {
      return; // invalid id
    } else if (timerPauses[id] == 0) {
      return; // not currently paused
    }

    // Moves the start forward by the paused span: start 1000, paused at 4000, resumed at 6000
    // gives start 3000, so elapsed continues from 3000.
    timerStarts[id] = timerStarts[id] + (System.currentTimeMillis() - timerPauses[id]);
    timerPauses[id] = 0;
  }

  public static boolean isTimerRunning(int id) {
    // No bounds check here, unlike the other timer methods; id must be below 10.
    if (timerPauses[id] == 0) {
      return true;
    } else {
      return false;
    }
  }

  public static short swapBytes(short value) {
    // The mask after the shift drops sign extension: 0x1234 becomes 0x3412.
    return (short) (((value & 0xFF) << 8) + ((value >> 8) & 0xFF));
  }

  ///////////////////////////////////////////////////////////////////
  // Linearly blends two RGB colors by the position of current between start and end
  ///////////////////////////////////////////////////////////////////
  public static int blendColor(int color1, int color2, long start, long current, long end) {
    if (start >= end) {
      return color1;
    } else if (current >= end) {
      return color2;
    } else if (current <= start) {
      return color1;
    }

    long totalSteps = end - start;
    long step = current - start;
    long rStart = (color1 >> 16) & 0xff;
    long gStart = (color1 >> 8) & 0x00ff;
    long bStart = color1 & 0x0000ff;
    long rEnd = (color2 >> 16) & 0xff;
    long gEnd = (color2 >> 8) & 0x00ff;
    long bEnd = color2 & 0x0000ff;

    boolean rInc = true;
    boolean gInc = true;
    boolean bInc = true;

    if (rEnd < rStart) {
      rInc = false;
    }
    if (gEnd < gStart) {
      gInc = false;
    }
    if (bEnd < bStart) {
      bInc = false;
    }

    long R;
    long G;
    long B;

    // Both branches truncate toward the start value. Black to 0xFF0000 at step 50 of 100 gives red
    // 127. Alpha bits are dropped.
    if (rInc) {
      R = rStart + ((rEnd - rStart) * step) / totalSteps;
    } else {
      R = rStart - ((rStart - rEnd) * step) / totalSteps;
    }

    if (gInc) {
      G = gStart + ((gEnd - gStart) * step) / totalSteps;
    } else {
      G = gStart - ((gStart - gEnd) * step) / totalSteps;
    }

    if (bInc) {
      B = bStart + ((bEnd - bStart) * step) / totalSteps;
    } else {
      B = bStart - ((bStart - bEnd) * step) / totalSteps;
    }

    return (int) ((R << 16) + (G << 8) + B);
  }
}

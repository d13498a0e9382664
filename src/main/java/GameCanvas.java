/*
 * Drives the game: a full-screen canvas that loads resources, runs a 20 frames-per-second loop on
 * its own thread, and routes key and pointer input to the current Screen. startApp must run first,
 * because it clears the key arrays, starts the loop thread and opens the first screen. After that,
 * showScreen swaps screens and disposes the old one. Key presses become action indices in static
 * arrays that screens poll through isKeyHeld. Pointer events reach screens as actions 100 to 102,
 * with coordinates in pointerX and pointerY. hideNotify and showNotify pause and resume the loop,
 * timer 0 and sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, ScreenListener {

  /**
   * Per-action press counters for actions 0 to 20; a nonzero count means the action was pressed
   * and not yet cleared by the run loop after its release.
   */
  private static int[] keyCounts = null;
  /**
   * Set when an action is released; the run loop then zeroes that action's count after the frame's
   * update, so a press and release inside one frame is still seen once.
   */
  private static boolean[] keyDown = null;
  /**
   * Indices 5, 6 and 7 can be replaced by the SOFTKEY_LEFT, SOFTKEY_RIGHT and BACK_KEY application
   * properties in startApp, and index 7 also by -16 in the constructor. The zero entries at
   * indices 0 to 4 match no real key, so those actions come from game actions instead.
   */
  private static int[] keyCodeMap = {
     0, 0, 0, 0, 0, -6,  -7,  -8, 49,  50, // keyCodeMap[action] = key code
    51, 52, 53, 54, 55, 56,  57, 48, 42, 35,
  };
  /**
   * Recomputed by mapKeyCode from the range of keyCodeMap: the default codes span -8 to 57, which
   * gives 66 slots and an offset of 8.
   */
  private static int keyMapSize = 66;
  private static int keyMapOffset = 8; // offset used to find action in keyMapTable
  private static int[] keyMapTable = null; // keyMapTable[keyCode + keyMapOffset] = *action*
  private static String leftSoftLabel = null;
  private static String rightSoftLabel = null;
  private boolean started = false;
  private boolean paused = false;
  private boolean stopped = false;
  protected static MainMidlet midlet = null;
  private Thread gameThread = null;
  private Screen currentScreen = null;
  public static SaveData2 saveState = new SaveData2();
  public static RecordData recordData = new RecordData();
  public static SaveData3[] songs = new SaveData3[6];
  private int pointerCount = 0;
  private boolean pointerActive = false;
  private boolean screenTimerEnabled = false; // when true, the run loop keeps the menu music playing
  private long lastTimerTick = 0;
  public static SaveData gameData = new SaveData();
  public static DownloadStatus selection = new DownloadStatus();
  public static int loadedTour = 0;
  /**
   * Set whenever a soft key label changes; the next paint clears it and skips drawing the labels
   * for that one frame.
   */
  private static boolean labelsDirty = true;

  private boolean loading = false;

  public static BitmapFont defaultFont = null;

  private static boolean pointerSupported = true;
  private static boolean lowMemory = false;

  private boolean doubleBuffered = false;
  private boolean paintEnabled = true;
  private Image backBuffer = null;
  private Graphics backGraphics = null;

  private static int frameDelayMs;
  private long frameStartTime = 0;

  public static int[] pointerX = new int[3];// 0 = pressed, 1 = dragged, 2 = released
  public static int[] pointerY = new int[3];
  private static long[] pointerTime = new long[3];

  private String currentStateName = "";
  private static ResourceManager resources = null;

  /**
   * Builds the ResourceManager from /metainfo.bin first, since the font lookup at the end reads
   * through it; a failure there is rethrown as an unchecked exception. Each key-code probe has its
   * own catch, so a platform that throws on an unknown code keeps the defaults.
   */
  protected GameCanvas() {
    started = false;
    resources = null;
    keyCounts = null;
    keyDown = null;
    midlet = null;
    screenTimerEnabled = false;
    lastTimerTick = 0;
    setFullScreenMode(true);
    try {
      resources = new ResourceManager(this, "/metainfo.bin");
    } catch (Exception e) {
      throw new RuntimeException("cannot initiate resource manager.");
    }
    defaultFont = null;
    try {
      // When the arrow keys report exactly this set of codes, the SoundConfig MIDI fallback flag
      // is switched on.
      if (getKeyCode(Canvas.UP) == -1 && getKeyCode(Canvas.DOWN) == -6 && getKeyCode(Canvas.LEFT) == -2 && getKeyCode(Canvas.RIGHT) == -5) {
        SoundConfig.midiFallback = true;
        pointerSupported = true;
        if (Runtime.getRuntime().totalMemory() / 1024 < (900)) {
          lowMemory = false;
        }
      }
    } catch (Exception e) {
    }
    try {
      getGameAction(-10);
    } catch (Exception e) {
    }
    try {
      // On a platform that reports game action 93 for key code -16, that code becomes the back key
      // (action 7).
      if (getGameAction(-16) == 93) {
        keyCodeMap[7] = -16;
      }
    } catch (Exception e) {
    }

    if (hasPointerEvents()) {
      pointerSupported = true;
    }
    recordData.soundOn = true;
    pointerCount = 0;
    pointerActive = false;
    selection.difficulty = 0;
    gameData.songIndex = 0;
    gameData.powerUp = 7;
    defaultFont = ResourceManager.getFont(31);
  }

  protected final void sizeChanged(int w, int h) {
    ResourceManager.rebuildScreen();
  }

  /**
   * Runs once; later calls return at once because started is set.
   */
  protected final void startApp(MainMidlet currentMIDlet) {
    if (started) {
      return;
    }
    setFullScreenMode(true);
    getHeight();
    midlet = currentMIDlet;
    try {
      // A missing or non-numeric property throws and is ignored, which leaves the built-in code.
      keyCodeMap[5] = Integer.parseInt(midlet.getAppProperty("SOFTKEY_LEFT"));
    } catch (Exception e) {
    }
    try {
      keyCodeMap[6] = Integer.parseInt(midlet.getAppProperty("SOFTKEY_RIGHT"));
    } catch (Exception e) {
    }
    try {
      keyCodeMap[7] = Integer.parseInt(midlet.getAppProperty("BACK_KEY"));
    } catch (Exception e) {
    }

    if ("true".equals(midlet.getAppProperty("DASH-use-doublebuffer"))) {
      doubleBuffered = true;
    }

    started = true;
    gameThread = new Thread(this);
    // The key arrays must exist before the thread starts, because the run loop reads keyDown in
    // every frame.
    clearKeys();
    gameThread.start();
    showScreen("gs_FTI");
  }

  public final void paint(Graphics g) {
    // While showScreen builds a screen, only a black background with the localized loading text is
    // drawn.
    if (this.loading) {
      g.setColor(0x000000); // background of loading message
      g.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
      ResourceManager.getFont(31).drawText(g, Strings.loadingLabels[ResourceManager.language], ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
    } else {
      // In double-buffered mode the run loop has already rendered the screen into backBuffer, so
      // paint only copies it.
      if (doubleBuffered) {
        if (backBuffer != null) {
          g.drawImage(backBuffer, 0, 0, 0);
        }
      } else {
        if (currentScreen != null) {
          if (!paintEnabled) {
            currentScreen.render(g);
          } else {
            try {
              currentScreen.render(g);
              if (pointerSupported && defaultFont != null) {
                // Undoes any translation and widens the clip so the soft key labels can be drawn
                // at the bottom corners.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.setClip(0, 0, getWidth(), getHeight() + 32);
                defaultFont.getHeight();
                if (labelsDirty) {
                  labelsDirty = false;
                } else {
                  if (leftSoftLabel != null) {
                    defaultFont.drawText(g, leftSoftLabel, 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                  }
                  if (rightSoftLabel != null) {
                    defaultFont.drawText(g, rightSoftLabel, getWidth() - 2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                  }
                }
              }
              g.setColor(0xff00ff);
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  public static void setRightLabel(String label) {
    rightSoftLabel = label;
    labelsDirty = true;
  }

  public static void setLeftLabel(String label) {
    leftSoftLabel = label;
    labelsDirty = true;
  }

  public static boolean isFireKey(int id) {
    if (id == 4) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Each frame keeps the menu music alive, updates the current screen, clears released keys,
   * repaints synchronously, then sleeps out the rest of the 50 ms slot. For example, a frame that
   * took 30 ms sleeps 20 ms, and one that took 70 ms does not sleep.
   */
  public final void run() {
    frameStartTime = System.currentTimeMillis();
    frameDelayMs = 1000 / 20;
    while (!stopped) {
      while (!paused && !stopped) {
        long currentTime = System.currentTimeMillis();
        if (screenTimerEnabled) {
          // Checks at most once every 500 ms and restarts the main track if it is not marked as
          // playing.
          if (currentTime - lastTimerTick > 500) {
            lastTimerTick = currentTime;
            if (!ResourceManager.isMusicPlaying(ResourceManager.SND_MAIN)) {
              if (currentScreen != null) {
                ResourceManager.playMusic(ResourceManager.SND_MAIN, true, false);
              }
            }
          }
        }
        // The back buffer is created lazily on the loop thread, sized to the canvas at that
        // moment.
        if (doubleBuffered && backBuffer == null) {
          backBuffer = Image.createImage(ResourceManager.screenCanvas.getWidth(), ResourceManager.screenCanvas.getHeight());
          backGraphics = backBuffer.getGraphics();
        }
        if (currentScreen != null) {
          ResourceManager.flushSound();
          currentScreen.update();
          if (doubleBuffered) {
            currentScreen.render(backGraphics);
          }
        }

        // Runs after update, so screens see a press in the frame it happened even if the key was
        // already released.
        for (int i = 0; i < 21; i++) {
          if (keyDown[i]) {
            keyCounts[i] = 0;
            keyDown[i] = false;
          }
        }
        repaint();
        serviceRepaints(); // force render

        // speed control
        long frameTime = System.currentTimeMillis() - frameStartTime;
        try {
          if (frameTime < frameDelayMs) {
            Thread.sleep(frameDelayMs - frameTime);
          }
        } catch (Exception localException) {
        }
        // A negative frame time means the clock went backwards; timer 0's start moves back by the
        // same amount so its elapsed time does not drop.
        if (frameTime < 0) {
          ResourceManager.timerStarts[0] += frameTime;
          frameTime = 0;
        }
        frameStartTime = System.currentTimeMillis();
      }
    }

    // Reached once stopped is set; the guard in stopGame keeps the shutdown steps to a single run.
    stopGame();
  }

  /**
   * Acts only once per pause: clears keys so nothing stays held, freezes timer 0, lets the screen
   * react, then stops sound.
   */
  protected final void hideNotify() {
    if (!paused) {
      clearKeys();
      ResourceManager.pauseTimer(0);
      if (currentScreen != null) {
        currentScreen.onPause();
      }
      paused = true;
      ResourceManager.stopSound();
      ResourceManager.flushSound();
    }
  }

  protected final void showNotify() {
    if (paused) {
      if (ResourceManager.getCurrentMusic() == ResourceManager.SND_MAIN) {
        ResourceManager.playMusic(ResourceManager.SND_MAIN, true, false); // restart music on resume
      }
      clearKeys();
      // reset timer start times & prevent a too long first 'elapsed' time after wakeup
      ResourceManager.resumeTimer(0);
      paused = false;
    }
  }

  /**
   * Looks up an action for a raw key code through a table built on first use from keyCodeMap, with
   * keyMapOffset shifting negative codes to a zero base. With the default map, code 49 lands in
   * slot 57 and yields action 8; codes outside the span return -1. Where several actions share a
   * code the highest index wins, so code 0 maps to action 4, which keyPressed filters out.
   */
  private int mapKeyCode(int keyCode) {
    if (keyMapTable == null && keyMapTable == null) {
      int minKey = keyCodeMap[0];
      int maxKey = minKey;
      for (int i = 1; i < keyCodeMap.length; i++) {
        minKey = Math.min(minKey, keyCodeMap[i]);
        maxKey = Math.max(maxKey, keyCodeMap[i]);
      }
      keyMapSize = maxKey - minKey + 1;
      keyMapOffset = -minKey;
      keyMapTable = new int[keyMapSize];
      for (int i = 0; i < keyMapTable.length; i++) {
        keyMapTable[i] = -1;
      }
      for (int i = 0; i < keyCodeMap.length; i++) {
        keyMapTable[keyCodeMap[i] + keyMapOffset] = i;
      }
    }
    if (keyCode + keyMapOffset < keyMapTable.length && keyCode + keyMapOffset >= 0) {
      return keyMapTable[keyCode + keyMapOffset];
    } else {
      return -1;
    }
  }

  /**
   * Falls back to the platform's game action and maps Canvas UP, DOWN, LEFT, RIGHT and FIRE to
   * actions 0, 1, 2, 3 and 4; any other result, or an exception, gives -1.
   */
  private int mapGameAction(int keyCode) {
    int ingameKeyCode;
    try {
      ingameKeyCode = getGameAction(keyCode);
    } catch (Exception e) {
      ingameKeyCode = 0;
    }
    switch (ingameKeyCode) {
      case 1:
        return 0;
      case 6:
        return 1;
      case 5:
        return 3;
      case 2:
        return 2;
      case 8:
        return 4;
      default:
        return -1;
    }
  }

  /**
   * Ignores key codes -10 and 0. The key-code table is tried before game actions, so explicit
   * mappings take priority. An exception from the screen is printed and not passed out of the
   * callback.
   */
  protected final void keyPressed(int keyCode) {
    if (keyCode == -10) {
      return;
    }
    if (keyCode == 0) {
      return;
    }
    int action;
    if ((action = mapKeyCode(keyCode)) == -1) {
      if ((action = mapGameAction(keyCode)) == -1) {
        return;
      }
    }
    keyCounts[action]++;
    keyDown[action] = false;
    if (currentScreen != null) {
      try {
        currentScreen.keyPressed(action);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  protected final void keyReleased(int keyCode) {
    if (keyCode == -10) {
      return;
    }
    int action;
    if ((action = mapKeyCode(keyCode)) == -1) {
      if ((action = mapGameAction(keyCode)) == -1) {
        return;
      }
    }
    keyDown[action] = true;
    if (currentScreen != null) {
      currentScreen.keyReleased(action);
    }
  }

  // 1 = left soft key area, 2 = right soft key area, 0 = none
  private int softKeyAt(int x, int y) {
    // Touch zones are the bottom 30 pixels, 40 pixels wide or 70 when the language is not 0, and
    // exist only while a label is shown. On a 240-pixel-wide screen with a non-default language,
    // the right zone is x from 171 to 239.
    int width = 40;
    if (ResourceManager.language != 0) {
      width += 30;
    }
    if (leftSoftLabel != null && x > 0 && x < width) {
      if (y > getHeight() - 30 && y < getHeight()) {
        return 1;
      }
    }
    if (rightSoftLabel != null && x > getWidth() - width && x < getWidth()) {
      if (y > getHeight() - 30 && y < getHeight()) {
        return 2;
      }
    }
    return 0;
  }

  /**
   * A tap in a soft key zone becomes the matching key press; otherwise the position and time are
   * stored in slot 0 and the screen gets action 100.
   */
  protected final void pointerPressed(int x, int y) {
    if (softKeyAt(x, y) == 1) {
      keyPressed(keyCodeMap[5]);
      return;
    } else if (softKeyAt(x, y) == 2) {
      keyPressed(keyCodeMap[6]);
      return;
    }

    pointerX[0] = x;
    pointerY[0] = y;
    pointerTime[0] = System.currentTimeMillis();
    if (currentScreen != null) {
      currentScreen.keyPressed(100);
    }
  }

  /**
   * Stores slot 1 and reports action 101; neither this method nor pointerReleased checks the soft
   * key zones.
   */
  protected final void pointerDragged(int x, int y) {
    pointerX[1] = x;
    pointerY[1] = y;
    pointerTime[1] = System.currentTimeMillis();
    if (currentScreen != null) {
      currentScreen.keyPressed(101);
    }
  }

  protected final void pointerReleased(int x, int y) {
    pointerX[2] = x;
    pointerY[2] = y;
    pointerTime[2] = System.currentTimeMillis();
    if (currentScreen != null) {
      currentScreen.keyPressed(102);
    }
  }

  /**
   * Allocates the 21-entry arrays on the first call and zeroes them on every call.
   */
  static void clearKeys() {
    if (keyCounts == null) {
      keyCounts = new int[21];
    }
    if (keyDown == null) {
      keyDown = new boolean[21];
    }
    for (int i = 0; i < 21; i++) {
      keyCounts[i] = 0;
      keyDown[i] = false;
    }
  }

  /**
   * True from a press until the run loop clears it after the matching release.
   */
  public static boolean isKeyHeld(int key) {
    if (keyCounts[key] > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Stops sound and asks the MIDlet to destroy itself; the flag also makes the run loop exit.
   */
  protected final void stopGame() {
    if (!stopped) {
      stopped = true; // important: set stopped to true to prevent another stopGame() call
      ResourceManager.stopSound();
      midlet.requestDestroy();
    }
  }

  /**
   * Shows the loading message synchronously, disposes the old screen before building the new one,
   * and passes the previous screen name to ScreenController. Menu music polling stays on except
   * during gameplay, the splash screen and the credits scroll. The two game ids differ only in the
   * last RhythmScreen argument.
   */
  public final void showScreen(String screenId) {
    System.gc(); // ensure garbage is collected.
    loading = true;
    repaint();
    serviceRepaints();
    String prevScreen = this.currentStateName;
    this.currentStateName = screenId;
    if (this.currentScreen != null) {
      this.currentScreen.dispose();
      this.currentScreen = null;
    }
    screenTimerEnabled = true;
    if (screenId.equals("gs_FTI")) {
      this.currentScreen = new IntroScreen(this);
    } else if (screenId.equals("gs_mainMenu")) {
      this.currentScreen = new MainMenuScreen(this);
    } else if (screenId.equals("gs_mainGame") || screenId.equals("gs_mainGameMP")) {
      screenTimerEnabled = false;
      if (screenId.equals("gs_mainGameMP")) {
        this.currentScreen = new RhythmScreen(this, gameData.songIndex, selection.difficulty, false, 0, true);
      } else {
        this.currentScreen = new RhythmScreen(this, gameData.songIndex, selection.difficulty, false, 0, false);
      }
    } else if (screenId.equals("gs_Intro")) {
      screenTimerEnabled = false;
      this.currentScreen = new SplashScreen(this);
    } else {
      if (screenId.equals("gs_CreditsScroll")) {
        screenTimerEnabled = false;
      }
      this.currentScreen = new ScreenController(this, screenId, prevScreen);
    }
    // Resets the music poll clock so the first check waits a full 500 ms.
    lastTimerTick = System.currentTimeMillis();
    loading = false;
  }

  public final void goBack() {
    stopGame();
  }

  public static String readAppProperty(String property) {
    return midlet.getAppProperty(property);
  }

  /**
   * Packs 8-bit channels into 0xRRGGBB, so rgb(255, 128, 0) gives 0xFF8000; a channel above 255
   * spills into the next one.
   */
  public static int rgb(int r, int g, int b) {
    return (r << 16) + (g << 8) + b;
  }
}

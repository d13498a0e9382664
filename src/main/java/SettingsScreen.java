/*
 * Shows a read-only, scrolling list of headings and entries built from the save data: a career
 * heading with the number of unlocked tours, then a heading over seven band members, each marked
 * "L" when its bit in unlockedMembers is clear. addEntry fills the rows in order across parallel
 * arrays. render draws them inside a clip above a hint area that shows the focused row's hint
 * between two arrow sprites, and keyPressed moves focus and scroll offset one small-font line per
 * press. Labels too wide for their space scroll back and forth through drawScrollingText.
 */
import javax.microedition.lcdui.Graphics;

public final class SettingsScreen implements Screen
{
  private int scrollOffset;
  private int focusIndex;
  private int contentHeight;
  private int viewHeight;
  private int itemWidth;
  private long scrollStartTime;
  private String[] labels;
  private String[] values;
  private String[] hints;
  private boolean[] selectable;
  private int itemCount;
  private int entryCount = 0;
  private ScreenListener screenManager;
  
  public SettingsScreen(ScreenListener listener) {
    this.screenManager = listener;
    GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
    
    int itemCount_ = 14;
    
    itemCount_ -= 3;
     
    SaveData2 save = GameCanvas.saveState;
    
    // 14 - 3 - 1 gives 10 slots, exactly the ten addEntry calls below; an eleventh call would go
    // past the end of the arrays.
    itemCount = (itemCount_ - 1);
    this.labels = new String[this.itemCount];
    this.values = new String[this.itemCount];
    this.hints = new String[this.itemCount];
    this.selectable = new boolean[this.itemCount];
    
    this.scrollOffset = 0;
    this.contentHeight = 0;
    
    // The list area is the screen height minus 4, two small-font lines, sprite 96's height and one
    // default-font line, which leaves room for the hint area below.
    this.viewHeight = (ResourceManager.screenHeight() - (4 + (ResourceManager.getFont(31).getHeight() << 1) + ResourceManager.getSprite(96).getImageHeight() + GameCanvas.defaultFont.getHeight()));
    this.itemWidth = (ResourceManager.screenWidth() - 2);
    
    addEntry(Strings.careerLabels[ResourceManager.language], "", "", true);
    for (int chart = 0; chart <= save.lastTour; chart++) {
    	int minimum = 100;
    	SaveData3[] songs = GameCanvas.songs;
    	for (int slot = 0; slot < songs.length; ++slot) {
    		minimum = Math.min(minimum, save.skillGrades[chart][slot][4][0]);
    	}
    }
    addEntry(Strings.basicUnlockedLabels[ResourceManager.language],
    		"" + (save.lastTour + 1),
    		Strings.basicToursLabels[ResourceManager.language],
    		false);
    
    addEntry(Strings.powerUpsLabels[ResourceManager.language], "", "", true);
    
    // Each member row tests its own bit (7, 0, 1, 6, 4, 5, 2 in row order); a set bit gives an
    // empty value and a clear bit the "L" marker, which render draws as sprite 100.
    addEntry(Strings.bandNames[0][ResourceManager.language], (save.unlockedMembers & 1 << 7) != 0 ? "" : "L", Strings.bandDescriptions[0][ResourceManager.language], false);
    addEntry(Strings.bandNames[1][ResourceManager.language], (save.unlockedMembers & 1 << 0) != 0 ? "" : "L", Strings.bandDescriptions[1][ResourceManager.language], false);
    addEntry(Strings.bandNames[2][ResourceManager.language], (save.unlockedMembers & 1 << 1) != 0 ? "" : "L", Strings.bandDescriptions[2][ResourceManager.language], false);
    addEntry(Strings.bandNames[3][ResourceManager.language], (save.unlockedMembers & 1 << 6) != 0 ? "" : "L", Strings.bandDescriptions[3][ResourceManager.language], false);
    addEntry(Strings.bandNames[4][ResourceManager.language], (save.unlockedMembers & 1 << 4) != 0 ? "" : "L", Strings.bandDescriptions[4][ResourceManager.language], false);
    addEntry(Strings.bandNames[5][ResourceManager.language],  (save.unlockedMembers & 1 << 5) != 0 ? "" : "L", Strings.bandDescriptions[5][ResourceManager.language], false);
    addEntry(Strings.bandNames[6][ResourceManager.language], (save.unlockedMembers & 1 << 2) != 0 ? "" : "L", Strings.bandDescriptions[6][ResourceManager.language], false);
        
    this.focusIndex = 0;
  }
  
  /**
   * There is no bounds check: entryCount must stay below itemCount.
   */
  private void addEntry(String label, String value, String extra, boolean isSelectable)
  {
    this.labels[this.entryCount] = label;
    this.values[this.entryCount] = value;
    this.hints[this.entryCount] = extra;
    this.selectable[this.entryCount] = isSelectable;
    this.entryCount += 1;
  }
  private static void drawScrollingText(Graphics g, BitmapFont font, String str, int x, int y, int width, long referenceTime, int step, long pauseLength){

      // When the text is wider than the box, it holds at 0 for pauseLength, scrolls one pixel per
      // 70 timer units to the overflow, holds there for pauseLength, then scrolls back; cycle is
      // the time for both moves. With overflow 10 and pause 1500, cycle is 1400 and the period
      // 4400: elapsed 2000 gives (2000-1500)/70 = 7, elapsed 3000 falls in the hold window (2200,
      // 3700) and gives 10, and elapsed 4000 gives 10 - (1000-700)/70 = 6.
      int overflow = font.measureWidth(str) - width;
      int scrollX;
      if (overflow <= 0) {
          scrollX = 0;
      } else {
          final int cycle = overflow * 70 << 1;
          final long elapsed = ResourceManager.getTimerElapsedDefault() - referenceTime;
          if (elapsed % (cycle + (pauseLength << 1)) < pauseLength) {
              scrollX = 0;
          } else if (elapsed % (cycle + (pauseLength << 1)) > pauseLength + cycle / 2L && elapsed % (cycle + (pauseLength << 1)) < (pauseLength << 1) + cycle / 2L) {
              scrollX = overflow;
          } else {
              long phase = elapsed % (cycle + (pauseLength << 1));
              if (phase % (cycle + (pauseLength << 1)) > (pauseLength << 1) + cycle / 2L) {
                  phase -= pauseLength << 1;
              }
              else {
                  phase -= pauseLength;
              }
              if (phase % cycle > (long)(cycle / 2)) {
                  scrollX = overflow - (int)((phase % cycle - cycle / 2) / 70L);
              } else {
                  scrollX = (int)(phase % cycle / 70L);
              }
          }
      }
      // The caller's clip is saved and restored around drawing; a row starting below the clip
      // returns before the clip is changed.
      final Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      if (y > clip.y + clip.height) return;
      
      int clipHeight;
      // The text box is cut off at the bottom edge of the clip, so a partly visible last row
      // cannot draw past the list area.
      if (((clipHeight = font.getHeight()) + y) > clip.y + clip.height) {
          clipHeight = clip.y + clip.height - y;
      }
      g.setClip(x, y, width, clipHeight);
      font.drawText(g, str, x - scrollX, y, 20);
      g.setClip(clip.x, clip.y, clip.width, clip.height);
  }
  
  public final void render(Graphics g) {
    BitmapFont small = ResourceManager.getFont(31);
    BitmapFont medium = ResourceManager.getFont(33);
    Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    
    g.setClip(0, 0, ResourceManager.screenWidth(), this.viewHeight);
    
    // scrollOffset is never positive, so rows shift upward as the list scrolls.
    int y = 2 + this.scrollOffset;
    
    int offsetX = ResourceManager.screenWidth() - 2;
    int cellX = offsetX;
    
    int advance = medium.getAdvance(0);
    int itemWidth = cellX - 2;
    for (int i = 0; i < this.itemCount; i++) {
      if (this.labels[i] != null) {
        int yPos = y;
        // headings start at the left edge, entries are indented
        int indent = this.selectable[i] ? 0 : advance;
        BitmapFont font = this.selectable[i] ? medium : small;
        String label = this.labels[i];
        String value = this.values[i];
        int rowHeight = font.getHeight() + 2;
        int textWidth = itemWidth - indent;
        if (value.length() > 0) {
          // The lock marker is recognised by reference to the "L" literal set in the constructor;
          // it takes the sprite's frame width plus 2 from the label's space.
          if (value == "L") {
            textWidth -= ResourceManager.getSprite(100).getFrameWidth() + 2;
          } else {
            textWidth -= font.measureWidth(value) + 3;
          }
        }
        // The focused row is filled orange for small-font entries and grey for headings. Its label
        // scrolls from scrollStartTime, which resets on each focus change; other rows pass the
        // current time, so their elapsed time is 0 and they stay at offset 0.
        if (this.focusIndex == i) {
          if (font == ResourceManager.getFont(31)) {
            g.setColor(GameCanvas.rgb(255, 155, 0));
       		g.fillRect(2, yPos - 1, itemWidth, rowHeight);
          } else {
        	g.setColor(GameCanvas.rgb(100, 100, 100));
        	g.fillRect(2, yPos - 1, itemWidth, rowHeight);
          }
          drawScrollingText(g, font, label, indent + 2, yPos, textWidth, this.scrollStartTime, 70, 1500L);
        } else {      	
        drawScrollingText(g, font, label, indent + 2, yPos, textWidth, ResourceManager.getTimerElapsedDefault(), 70, 1500L);
        }
        if (value.length() > 0) {
          if (value == "L") {
            ResourceManager.getSprite(100).drawCurrentFrame(g, itemWidth + 2, yPos, 24);
          } else {
            font.drawText(g, value, itemWidth + 2, yPos, 24);
          }
        }
        y = yPos + rowHeight;
      }
    }
    // contentHeight (2 plus all row heights) is measured only on the first render and then kept;
    // until that render it is 0 for the scroll clamps in keyPressed.
    if (this.contentHeight == 0) {
      this.contentHeight = (y - this.scrollOffset);
    }
    g.setClip(clip.x, clip.y, clip.width, clip.height);
    
    // offsetX is reused here as the y position of the hint row.
    offsetX = ResourceManager.screenHeight() - small.getHeight() * 3 / 2 - GameCanvas.defaultFont.getHeight();
    ResourceManager.getSprite(143).drawCurrentFrame(g, ResourceManager.screenWidth() / 2 - 4, offsetX + 2, 40);
    ResourceManager.getSprite(144).drawCurrentFrame(g, ResourceManager.screenWidth() / 2 + 4, offsetX + 2, 36);
    // The hint uses the full width field (screen width - 2), not the local itemWidth.
    drawScrollingText(g, small, this.hints[this.focusIndex], 2, offsetX + 2, this.itemWidth, this.scrollStartTime, 70, 3000L);
    g.setClip(clip.x, clip.y, clip.width, clip.height);
  }
  
  public final void update() {}
  
  public final boolean keyPressed(int key) {
	  if (key == 6) {
		  this.screenManager.showScreen("gs_mainMenu");
	      return true;
	  }
    // Each press scrolls by a small-font line, even over heading rows drawn in the medium font.
    int lineHeight = ResourceManager.getFont(31).getHeight() + 2;
    // pointer input: only the arrows below the list react
    if (key == 100) {
    	int pointerX = GameCanvas.pointerX[0];
		int pointerY = GameCanvas.pointerY[0];
		BitmapFont small = ResourceManager.getFont(31);
		SpriteSheet arrows = ResourceManager.getSprite(143);
		// Only a band of arrow-image height plus one default-font line, ending 2 pixels below this
		// y, responds; within frame width plus 8 of the centre, the left side gives key 0 (up) and
		// the right side key 1 (down).
		int y = ResourceManager.screenHeight() - small.getHeight() * 3 / 2;
		if (pointerY > y + 2) return false;
		if (pointerY < y + 2 - (arrows.getImageHeight() + GameCanvas.defaultFont.getHeight())) return false;
		if (pointerX < (ResourceManager.screenWidth() / 2)) {
			if (pointerX < (ResourceManager.screenWidth() / 2 - (arrows.getFrameWidth() + 8))) return false;
			key = 0;
		} else {
			if (pointerX > ResourceManager.screenWidth() / 2 + (arrows.getFrameWidth() + 8)) return false;
			key = 1;
		}
	  }
    if (key == 1) {
      this.scrollOffset -= lineHeight;
      if (this.scrollOffset + this.contentHeight < this.viewHeight) {
        this.scrollOffset = (this.viewHeight - this.contentHeight);
      }
      if (this.viewHeight >= this.contentHeight) {
        this.scrollOffset = 0;
      }
      // Focus moves one row per press, separate from the scroll offset, and stops at the last row.
      if (this.focusIndex < this.itemCount - 1) {
        this.focusIndex += 1;
        this.scrollStartTime = ResourceManager.getTimerElapsedDefault();
      }
    }
    if (key == 0) {
      // Scrolling back is clamped at 0, the top of the list.
      this.scrollOffset += lineHeight;
      if (this.scrollOffset > 0) {
        this.scrollOffset = 0;
      }
      if (this.focusIndex > 0) {
        this.focusIndex -= 1;
        this.scrollStartTime = ResourceManager.getTimerElapsedDefault();
      }
    }
    // Every key except 6 reports false, even after moving the list.
    return false;
  }
  
  public final boolean keyReleased(int key) {
      return true;
    }
  
  public final void onPause() {}
  
  public final void dispose() {}
}

/*
 * Shows two options centred on screen, the lower one unlocked only by the save data's grades for
 * the current stage, and stores the chosen option as 0 or 1 in the shared selection object before
 * opening the song-select screen. The constructor works out the unlock once; render highlights the
 * current option; keyPressed turns pointer taps into key codes 0, 1 and 4 and then handles them
 * like ordinary keys, while key 6 returns to the main menu.
 */
import javax.microedition.lcdui.Graphics;

public final class BrowseScreen implements Screen {
  private DownloadStatus selector;
  private int selectedIndex;
  private boolean canSelect;
  private ScreenListener screenManager;
  
  public BrowseScreen(ScreenListener listener) {
    screenManager = listener;
    GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
    selector = GameCanvas.selection;
    Rect rect = new Rect();
    rect.width = ResourceManager.screenWidth() / 2;
    rect.height = ResourceManager.screenHeight() / 2;
    if (rect.width < 100) rect.width = 100;
    if (rect.height < 100) rect.height = 100;
    rect.x = ResourceManager.screenWidth() / 2 - rect.width / 2;
    rect.y = ResourceManager.screenHeight() / 2 - rect.height / 2;
    selectedIndex = 0;
    canSelect = false;
    SaveData2 save = GameCanvas.saveState;
    int minimum = 100;
    SaveData3[] songs = GameCanvas.songs;
    for (int slot = 0; slot < songs.length; ++slot) {
    	// Takes the minimum of grade [4][0] over every song slot of the current stage; because it
    	// starts at 100, an empty song list leaves 100 and still unlocks the second option.
    	minimum = Math.min(minimum, save.skillGrades[save.stage][slot][4][0]);
    }
    // the second option needs every grade of the current stage above 27
    if (minimum > 27) canSelect = true;
  }
  
  public BrowseScreen() {}
  
  public final void render(Graphics graphics) {
    BitmapFont selectedFont = ResourceManager.getFont(35);
    // The second label shares the first label's font only when it can be chosen; otherwise font 36
    // is used.
    BitmapFont normalFont = canSelect ? selectedFont : ResourceManager.getFont(36);
    graphics.setColor(GameCanvas.rgb(255, 255, 0));
    if (selectedIndex == 0) {
      // The bar's top is height/2 - 4 - font height, so it covers the band just above the 8-pixel
      // gap around the centre line, where the first label is drawn; the else branch covers the
      // band starting 4 pixels below centre.
      graphics.fillRect(ResourceManager.screenWidth() / 2 - selectedFont.measureWidth(Strings.basicLabels[ResourceManager.language]) / 2, ResourceManager.screenHeight() / 2 - 4 - selectedFont.getHeight(), selectedFont.measureWidth(Strings.basicLabels[ResourceManager.language]), selectedFont.getHeight());
    } else {
      graphics.fillRect(ResourceManager.screenWidth() / 2 - selectedFont.measureWidth(Strings.advancedLabels[ResourceManager.language]) / 2, ResourceManager.screenHeight() / 2 + 4, selectedFont.measureWidth(Strings.advancedLabels[ResourceManager.language]), selectedFont.getHeight());
    }
    selectedFont.drawText(graphics, Strings.basicLabels[ResourceManager.language], ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2 - 4, 33);
    normalFont.drawText(graphics, Strings.advancedLabels[ResourceManager.language], ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2 + 4, 17);
  }
  
  public final void update() {}
  
  public final boolean keyPressed(int key) {
    if (key == 6) {
      screenManager.showScreen("gs_mainMenu");
      return true;
    }
    
    // pointer input: pick the option under the pointer, confirm if already selected
    if (key == 100) {
	    // selectedIndex only becomes 1 when canSelect is true, so here a tap always confirms
	    // option 0.
	    if (!canSelect) key = 4;
	    else {
	      int pointerY = GameCanvas.pointerY[0];
	      if (pointerY < ResourceManager.screenHeight() / 2) {
	    	  // A tap on the half that is already selected confirms it; otherwise it only moves
	    	  // the selection. With option 0 selected, a tap in the lower half gives key 1 and a
	    	  // second tap there gives key 4.
	    	  if (selectedIndex == 0) key = 4;
	    	  else key = 0;
	      } else {
	    	  if (selectedIndex == 1) key = 4;
	    	  else key = 1;
	      }
	    }
    }
    
    if (key == 0) {
      if (selectedIndex == 1) {
        selectedIndex = 0;
      }
      return true;
    }
    
    if (key == 1) {
      // Moving down is blocked while the second option is locked, so a locked option can never be
      // confirmed.
      if (selectedIndex == 0 && canSelect) {
        selectedIndex = 1;
      }
      return true;
    }
    
    if (key == 4) {
      // The choice reaches the song-select screen only through selector.difficulty, which is set
      // before switching.
      if (selectedIndex == 0) selector.difficulty = 0;
      else selector.difficulty = 1;
      screenManager.showScreen("gs_SongSelect");
      
      return true;
    }
    
    // Every other key is reported as unhandled.
    return false;
  }
  
  public final boolean keyReleased(int key) {
    return false;
  }
  
  public final void onPause() {}
  
  public final void dispose() {}
  
}

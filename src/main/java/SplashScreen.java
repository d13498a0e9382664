/*
 * Shows a timed splash sequence and then switches to the main menu: render compares the time since
 * construction against fixed steps, while update does nothing. The constructor wraps the national
 * tour label to screen width, counts its non-empty lines and loads the logo image; dispose
 * releases the logo and cached sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen implements Screen {
   private ScreenListener screenManager;
   private long startTime = ResourceManager.getTimerElapsedDefault();
   private Image logo;
   private BitmapFont font;
   private String[] lines;
   private int lineCount;

   public SplashScreen(ScreenListener listener) {
      this.screenManager = listener;
      this.font = ResourceManager.getFont(35);
      String text = Strings.nationalTourLabels[ResourceManager.language];
      this.lines = ResultsScreen.wrapText(ResourceManager.screenWidth(), text, this.font);
      this.lineCount = this.lines.length;

      for(int i = 0; i < this.lines.length; ++i) {
         if (this.lines[i].compareTo("") == 0) {
            --this.lineCount;
         }
      }

      // If the image cannot be loaded the exception is swallowed and logo stays null.
      try {
         this.logo = Image.createImage("/ttd.png");
      } catch (Exception e) {
      }

   }

   public final void render(Graphics graphics) {
      graphics.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
      long now = ResourceManager.getTimerElapsedDefault();
      long diff = now - this.startTime;
      // From 6000 ms on, each frame asks for the main menu instead of drawing the splash.
      if (diff >= 6000L) {
         this.screenManager.showScreen("gs_mainMenu");
      } else {
         // 16777215 is 0xFFFFFF, white, the background behind every step.
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
         SpriteSheet sprite = ResourceManager.getSprite(26);
         // Timeline: under 200 ms only white; 200 to 400 ms sprite 26, to 600 sprite 27, to 800
         // sprite 28, to 2000 sprite 29, to 4000 sprite 30, to 6000 the logo; e.g. 1500 ms shows
         // sprite 29, drawn at the screen centre.
         if (diff >= 200L) {
            if (diff < 400L) {
               sprite = ResourceManager.getSprite(26);
               sprite.drawCurrentFrame(graphics, ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 3);
            } else if (diff < 600L) {
               sprite = ResourceManager.getSprite(27);
               sprite.drawCurrentFrame(graphics, ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 3);
            } else if (diff < 800L) {
               sprite = ResourceManager.getSprite(28);
               sprite.drawCurrentFrame(graphics, ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 3);
            } else if (diff < 2000L) {
               sprite = ResourceManager.getSprite(29);
               sprite.drawCurrentFrame(graphics, ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 3);
            } else if (diff < 4000L) {
               sprite = ResourceManager.getSprite(30);
               sprite.drawCurrentFrame(graphics, ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 3);
            } else if (diff < 6000L) {
               // Anchor 3 is HCENTER | VCENTER, centring the logo on the screen midpoint.
               graphics.drawImage(this.logo, ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 3);
            } else if (diff < 6000L) {
               int boxHeight = this.lineCount * (this.font.getHeight() + 1) + 2;
               graphics.setColor(GameCanvas.rgb(200, 200, 200));
               graphics.fillRect(0, ResourceManager.screenHeight() / 2 - boxHeight / 2, ResourceManager.screenWidth(), boxHeight);
               int lineY = ResourceManager.screenHeight() / 2 - boxHeight / 2 + 1;

               for(int i = 0; i < this.lineCount; ++i) {
                  this.font.drawText(graphics, this.lines[i], ResourceManager.screenWidth() / 2, lineY, 17);
                  lineY += this.font.getHeight() + 1;
               }
            }
         }

      }
   }

   public final void onPause() {
   }

   public final void update() {
   }

   /**
    * Keys are not consumed and do not shorten the sequence.
    */
   public final boolean keyPressed(int keyCode) {
      return false;
   }

   public final boolean keyReleased(int keyCode) {
      return false;
   }

   /**
    * Drops the logo reference and cache entries 26 to 29 once the splash is left.
    */
   public final void dispose() {
      this.logo = null;
      SpriteCache.clearEntry(26);
      SpriteCache.clearEntry(27);
      SpriteCache.clearEntry(28);
      SpriteCache.clearEntry(29);
   }
}

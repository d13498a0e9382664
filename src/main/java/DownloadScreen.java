/*
 * Fetches a pack manifest, lists its entries, and downloads the chosen pack file by file into
 * record storage while gauges fall in a side column. A byte state runs the flow: 0 waits for the
 * manifest, 1 shows the entry menu, 2 says whether the picked entry is current or pending, 3
 * downloads, 4 reports the saved choice and 5 shows an error. update polls the shared Downloader
 * and advances the state, keyPressed advances it on input, and setState rebuilds the menu or text
 * view and writes save record 0. render paints whichever of listView and menu exists, preferring
 * listView.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DownloadScreen implements Screen {
   private Vector entries = new Vector();
   private Downloader downloader = new Downloader();
   /**
    * Current step, 0 to 5; setState assigns it last so its cases can still read the previous
    * value.
    */
   private byte state;
   private String baseUrl;
   private SpriteSheet titleSprite;
   private SpriteSheet gaugeSprite;
   /**
    * Inner area for the menu or text view, derived in the constructor.
    */
   private Rect barRect = new Rect();
   /**
    * Column to the right of barRect where falling gauges and the progress animation are drawn.
    */
   private Rect screenRect = new Rect();
   private TitledPanel dialog = new TitledPanel("DOWNLOAD");
   private ScreenListener screenManager;
   /**
    * Number of pack files read from metainfo.bin; zero means that file has not been read yet,
    * which update uses to pick the next request.
    */
   private int fileCount = 0;
   /**
    * Pack files stored so far; it is also the number of the next file to fetch and, plus 2, its
    * record index.
    */
   private int filesDone = 0;
   private int progress = 0;
   /**
    * Time of the last gauge spawn, compared with the spawn interval in update.
    */
   private long lastTickTime;
   /**
    * Highest manifest index kept; parseManifest stops after entry lastTour.
    */
   private int lastTour;
   private ScrollText listView;
   private ScrollList menu;
   /**
    * Manifest index picked in the menu; it equals the menu item id because items are added with
    * their position.
    */
   private int selectedIndex;
   /**
    * Spawn times of gauges in the left and right columns; render draws each for 3000 ms and then
    * removes it.
    */
   private Vector leftTaps = new Vector();
   private Vector rightTaps = new Vector();

   private void setState(byte newState) {
      if (newState == 4) {
         GameCanvas.setRightLabel(Strings.restartLabels[ResourceManager.language]);
      } else {
         GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
      }

      switch(newState) {
      case 1:
         // Coming from any step but 2, the menu is rebuilt from entries with each item's id set to
         // its index; coming back from 2 the existing menu is kept.
         if (this.state != 2) {
            if (this.menu != null) {
               this.menu = null;
            }

            if (this.listView != null) {
               this.listView = null;
            }

            this.menu = new ScrollList(this.barRect, this.dialog);

            for(int i = 0; i < this.entries.size(); ++i) {
               SongInfo tour = (SongInfo)this.entries.elementAt(i);
               this.menu.addTextItem(tour.title, i);
            }
            break;
         }

         // Dropping the text view lets render fall back to painting the menu.
         this.listView = null;
         break;
      case 2:
         // The menu stays allocated under the text view, so returning to step 1 can reuse it.
         if (this.listView == null) {
            this.listView = new ScrollText(this.barRect, this.dialog);
         }

         int cur = GameCanvas.saveState.stage;
         // The entry matching the saved stage is reported as already downloaded, any other as
         // pending.
         if (this.selectedIndex == cur) {
            this.listView.setText(Labels.downloadedLabels[ResourceManager.language]);
         } else {
            this.listView.setText(Labels.pendingLabels[ResourceManager.language]);
         }
         break;
      case 3:
         this.filesDone = 0;
         this.progress = 0;
         this.fileCount = 0;
         // listView exists here because step 3 is reached only from step 2, which creates it.
         this.listView.setText(Labels.downloadingLabels[ResourceManager.language]);
         break;
      case 5:
         if (this.menu != null) {
            this.menu = null;
         }

         if (this.listView == null) {
            this.listView = new ScrollText(this.barRect, this.dialog);
         }

         // takeError picks the message: "FILE" selects the file error text, anything else the
         // network one.
         if (this.downloader.takeError().equals("FILE")) {
            this.listView.setText(Labels.fileErrorLabels[ResourceManager.language]);
         } else {
            this.listView.setText(Labels.networkErrorLabels[ResourceManager.language]);
         }

         // Saved progress falls back to stage 0 and is written to record 0; if that write throws,
         // the message switches to the file error.
         GameCanvas.saveState.stage = 0;
         GameCanvas.loadedTour = GameCanvas.saveState.stage;
         IntroScreen.loadTrackData();

         try {
            IntroScreen.saveRecord(0, GameCanvas.saveState.toBytes());
         } catch (Throwable e) {
            this.downloader.setError("FILE");
            MessagePopup.setMessage("error storing save data" + e.toString());
            this.listView.setText(Labels.fileErrorLabels[ResourceManager.language]);
         }
         break;
      case 4:
         // Stores the chosen entry as the current stage and tour name, then writes record 0.
         GameCanvas.loadedTour = GameCanvas.saveState.stage = this.selectedIndex;
         GameCanvas.saveState.tourName = ((SongInfo)this.entries.elementAt(this.selectedIndex)).title;

         try {
            if (!IntroScreen.saveRecord(0, GameCanvas.saveState.toBytes())) {
               throw new RuntimeException("record 0 not written");
            }
         } catch (Throwable e) {
            MessagePopup.setMessage("error storing save data" + e.toString());
            this.downloader.setError("FILE");
            // A refused or failed write moves to step 5 and returns, so the state is not then
            // overwritten with 4.
            this.setState((byte)5);
            return;
         }

         this.listView.setText(Labels.savedLabels[ResourceManager.language]);
      }

      this.state = newState;
   }

   // manifest layout: "numFiles"="N" followed by one quoted title and quoted pack folder per entry
   private boolean parseManifest(byte[] data) {
      // Earlier entries are cleared so results of a previous parse are not mixed in.
      this.entries.removeAllElements();
      String s = new String(data);
      int cursor = s.indexOf("\"numFiles\"=");
      if (cursor == -1) {
         return false;
      }

      // Skips the 11-character key and the opening quote of the count; 34 is the double-quote
      // character code.
      cursor += 12;
      int endPos = s.indexOf(34, cursor);
      // Any quoted span longer than 256 characters rejects the whole manifest.
      if (endPos - cursor > 256) {
         return false;
      }

      int count = Integer.parseInt(s.substring(cursor, endPos));
      // Moves two characters past the closing quote; with a CRLF ending this lands on the LF,
      // which the next check skips, so either ending leaves cursor on the first title's opening
      // quote.
      cursor += endPos - cursor + 1 + 1;
      if (s.charAt(cursor) == '\r' || s.charAt(cursor) == '\n') {
         ++cursor;
      }

      int i = 0;

      // At most lastTour + 1 entries are kept even if the count is larger; a count of 0 yields an
      // empty list and true.
      while(i < count && i <= this.lastTour) {
         SongInfo tour = new SongInfo();
         int startPos = cursor + 1;
         endPos = s.indexOf(34, startPos);
         if (endPos - startPos > 256) {
            return false;
         }

         tour.title = s.substring(startPos, endPos);
         // Each entry is a quoted title, one separator character and a quoted path: for
         // "Rock","rock1" the cursor moves past the title's closing quote and the comma, and
         // startPos then skips the path's opening quote.
         cursor = startPos + endPos - startPos + 1 + 1;
         startPos = cursor + 1;
         endPos = s.indexOf(34, startPos);
         if (endPos - startPos > 256) {
            return false;
         }

         tour.path = s.substring(startPos, endPos);
         cursor = startPos + endPos - startPos + 1 + 1;
         // One trailing CR or LF is skipped so the next entry starts at its opening quote.
         if (s.charAt(cursor) == '\r' || s.charAt(cursor) == '\n') {
            ++cursor;
         }

         this.entries.addElement(tour);
         ++i;
      }

      return true;
   }

   /**
    * Runs once per frame: spawns gauges, advances the views, then polls the downloader for the
    * current step.
    */
   public final void update() {
      long now = ResourceManager.getTimerElapsedDefault();
      int bandHeight = ResourceManager.screenHeight() - (GameCanvas.defaultFont.getHeight() + 2);
      // interval is how many gauge heights fit in the band, so a gauge spawns about every 3000 /
      // interval ms and, with a 3000 ms fall, gauges end up roughly one height apart; e.g. a 300
      // px band and 30 px sprites give a spawn every 300 ms.
      int interval = bandHeight / this.gaugeSprite.getImageHeight();
      // spawn falling gauge sprites in a random column (or both)
      if (now - this.lastTickTime > (long)(3000 / interval)) {
         // Results 0 and 1 add a gauge to one column, 2 to both, and any other result adds none.
         int which = ResourceManager.randomRange(0, 3);
         switch(which) {
         case 0:
            this.leftTaps.addElement(new Long(now));
            break;
         case 1:
            this.rightTaps.addElement(new Long(now));
            break;
         case 2:
            this.leftTaps.addElement(new Long(now));
            this.rightTaps.addElement(new Long(now));
            break;
         default:
            break;
         }

         this.lastTickTime = now;
      }

      if (this.listView != null) {
         this.listView.update();
      }

      if (this.menu != null) {
         this.menu.updateScroll();
      }

      switch(this.state) {
      case 0:
         // Progress 100 means the manifest is complete and -1 means the transfer failed; a
         // manifest that does not parse is reported as a network error.
         if (this.downloader.getProgress() == 100) {
            if (this.parseManifest(this.downloader.takeData())) {
               this.setState((byte)1);
            } else {
               this.downloader.setError("NETWORK");
               this.setState((byte)5);
            }
         } else if (this.downloader.getProgress() == -1) {
            this.setState((byte)5);
         }
         break;
      case 3:
         try {
            if (this.downloader.getProgress() == 100) {
               // With fileCount still 0 the finished file is metainfo.bin; otherwise it is pack
               // file number filesDone.
               if (this.fileCount == 0) {
                  byte[] info = this.downloader.takeData();
                  DataInputStream dis = new DataInputStream(new ByteArrayInputStream(info));
                  // the leading value is skipped, the second one holds the number of files
                  dis.readInt();
                  this.fileCount = dis.readInt();
                  this.progress = 99;
                  dis.close();
               } else {
                  try {
                     byte[] chunk = this.downloader.takeData();
                     // Pack file n is stored as record n + 2, so with 3 files 0.bin to 2.bin go to
                     // records 2 to 4 and the third save moves to step 4; a refused write or an
                     // exception ends in the file error step.
                     if (!IntroScreen.saveRecord(2 + this.filesDone, chunk)) {
                        this.downloader.setError("FILE");
                        this.setState((byte)5);
                        return;
                     }
                  } catch (Throwable e) {
                     this.downloader.setError("FILE");
                     this.setState((byte)5);
                     return;
                  }

                  ++this.filesDone;
                  this.progress = 99;
                  if (this.filesDone >= this.fileCount) {
                     this.setState((byte)4);
                  }
               }
            } else if (this.downloader.getProgress() == -1) {
               this.setState((byte)5);
            } else {
               this.progress = this.downloader.getProgress();
               // A new request starts only when the downloader is idle and reports 99: the first
               // fetches metainfo.bin, later ones file filesDone, each under the selected entry's
               // path below baseUrl.
               if (!this.downloader.isActive() && this.progress == 99) {
                  if (this.fileCount == 0) {
                     this.downloader.startDownload(this.baseUrl + ((SongInfo)this.entries.elementAt(this.selectedIndex)).path + "/metainfo.bin");
                     return;
                  }

                  if (this.filesDone < this.fileCount) {
                     this.downloader.startDownload(this.baseUrl + ((SongInfo)this.entries.elementAt(this.selectedIndex)).path + "/" + this.filesDone + ".bin");
                  } else if (this.filesDone >= this.fileCount) {
                     this.setState((byte)4);
                  }
               }
            }
         } catch (Throwable ie) {
            this.downloader.setError("NETWORK");
            this.setState((byte)5);
         }
      }

   }

   /**
    * Lays out the view area, reads DOWNLOAD-PACK-URL and starts fetching its manifest.txt in step
    * 0 with the intro text shown.
    */
   public DownloadScreen(int lastTour, ScreenListener listener) {
      GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
      this.lastTour = lastTour;
      this.screenManager = listener;
      this.titleSprite = ResourceManager.getSprite(40);
      this.gaugeSprite = ResourceManager.getSprite(40);
      this.lastTickTime = 0L;
      this.listView = null;
      this.menu = null;
      this.barRect.y = this.titleSprite.getImageHeight() + 2;
      this.barRect.height = ResourceManager.screenHeight() - this.barRect.y - 15;
      this.barRect.x = 4;
      // The bar leaves room on the right for two frames of sprite 40 plus 4 px, with a floor of
      // 100 px; e.g. a 240 px screen and 20 px frames give width 196, so screenRect starts at x
      // 200 and is 40 px wide, two gauge frames since gaugeSprite is also sprite 40.
      this.barRect.width = ResourceManager.screenWidth() - ((ResourceManager.getSprite(40).getFrameWidth() << 1) + 4);
      this.barRect.width = this.barRect.width < 100 ? 100 : this.barRect.width;
      this.screenRect = new Rect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
      this.screenRect.x = this.barRect.x + this.barRect.width;
      this.screenRect.width = ResourceManager.screenWidth() - this.screenRect.x;
      int cornerWidth = ResourceManager.getSprite(108).getFrameWidth();
      int cornerHeight = ResourceManager.getSprite(108).getImageHeight();
      // barRect is moved in by the sprite 108 corner width on each side, down by the corner height
      // plus sprite 107's height, and its height is cut so the bottom also keeps one corner
      // height.
      this.barRect.x += cornerWidth;
      this.barRect.width -= cornerWidth << 1;
      this.barRect.y += cornerHeight + ResourceManager.getSprite(107).getImageHeight();
      this.barRect.height -= (cornerHeight << 1) + ResourceManager.getSprite(107).getImageHeight();
      this.state = 0;
      this.baseUrl = GameCanvas.readAppProperty("DOWNLOAD-PACK-URL");
      this.downloader.startDownload(this.baseUrl + "manifest.txt");
      this.listView = new ScrollText(this.barRect, this.dialog);
      this.listView.appendText(Labels.introLabels[ResourceManager.language]);
   }

   public final void render(Graphics graphics) {
      long now = ResourceManager.getTimerElapsedDefault();

      int startY;
      int i;
      long delta;
      int screenH;
      // Each gauge rises from the bottom edge to the top over 3000 ms with y = screenH - screenH *
      // delta / 3000, so on a 320 px screen delta 1500 gives y 160; expired ones are removed and i
      // is stepped back so the next element is not skipped.
      for(i = 0; i < this.leftTaps.size(); ++i) {
         delta = now - (Long)this.leftTaps.elementAt(i);
         if (delta > 3000L) {
            this.leftTaps.removeElementAt(i);
            --i;
         } else {
            screenH = ResourceManager.screenHeight();
            startY = (int)((long)screenH - (long)ResourceManager.screenHeight() * delta / 3000L);
            this.gaugeSprite.drawFrame(graphics, this.screenRect.x, startY, 0, 20);
         }
      }

      for(i = 0; i < this.rightTaps.size(); ++i) {
         delta = now - (Long)this.rightTaps.elementAt(i);
         if (delta > 3000L) {
            this.rightTaps.removeElementAt(i);
            --i;
         } else {
            screenH = ResourceManager.screenHeight();
            startY = (int)((long)screenH - (long)ResourceManager.screenHeight() * delta / 3000L);
            // The right column sits one frame width further right and uses frame 1.
            this.gaugeSprite.drawFrame(graphics, this.screenRect.x + this.gaugeSprite.getFrameWidth(), startY, 1, 20);
         }
      }

      // listView takes priority, so in step 2 the kept menu stays hidden.
      if (this.listView != null) {
         this.listView.paint(graphics);
      } else if (this.menu != null) {
         this.menu.paint(graphics, 3);
      }

      ResourceManager.getFont(31);
      switch(this.state) {
      case 0:
      case 3:
         startY = this.screenRect.x;
         int endY = this.screenRect.y + this.screenRect.height - ResourceManager.getSprite(137).getImageHeight();
         long time = ResourceManager.getTimerElapsedDefault();
         // In steps 0 and 3 sprite 137 cycles frames 0,1,2,3,2,1,0 at 200 ms each, drawn at
         // screenRect.x and bottom-aligned; e.g. time 900 gives index 4, frame 2.
         ResourceManager.getSprite(137).drawFrame(graphics, startY, endY, (new int[]{0, 1, 2, 3, 2, 1, 0})[(int)(time / 200L % 7L)], 20);
      default:
      }
   }

   /**
    * Only an active download reacts: it is cancelled, save progress is reset to stage 0 with the
    * national tour name and written to record 0, ignoring failure, and the network error is shown.
    */
   public final void onPause() {
      if (this.state == 3) {
         this.downloader.cancel();
         GameCanvas.saveState.tourName = Strings.nationalTourLabels[ResourceManager.language];
         GameCanvas.saveState.stage = 0;
         GameCanvas.loadedTour = GameCanvas.saveState.stage;

         try {
            IntroScreen.saveRecord(0, GameCanvas.saveState.toBytes());
         } catch (Throwable e) {
         }

         this.downloader.setError("NETWORK");
         this.setState((byte)5);
      }

   }

   /**
    * Handles keys per step and returns true when one is consumed; keys a step does not handle fall
    * through to scroll the menu and text view, and false is returned.
    */
   public final boolean keyPressed(int keyCode) {
      switch(this.state) {
      case 0:
         // Key code 6 in step 0 cancels the manifest fetch and leaves for the main menu.
         if (keyCode == 6) {
            this.downloader.cancel();
            this.screenManager.showScreen("gs_mainMenu");
            return true;
         }
         break;
      case 1:
         if (keyCode == 6) {
            this.screenManager.showScreen("gs_mainMenu");
            return true;
         }

         if (GameCanvas.isFireKey(keyCode) || keyCode == 100) {
            // handleKey returns the picked item's id, which is its entry index, or -1 when nothing
            // is picked.
            int index = this.menu.handleKey(keyCode);
            if (index != -1) {
               this.selectedIndex = index;
               this.setState((byte)2);
            }

            return true;
         }
         break;
      case 2:
         if (keyCode == 6) {
            // Going back to step 1 from here keeps the existing menu.
            this.setState((byte)1);
            return true;
         }

         if (GameCanvas.isFireKey(keyCode) || keyCode == 100) {
            this.setState((byte)3);
            return true;
         }
         break;
      case 3:
         // Cancelling mid-download resets saved progress to stage 0, reloads track data and saves,
         // ignoring a failed save, before returning to a rebuilt menu.
         if (keyCode == 6) {
            this.downloader.cancel();
            GameCanvas.saveState.stage = 0;
            GameCanvas.loadedTour = GameCanvas.saveState.stage;
            GameCanvas.saveState.tourName = Strings.nationalTourLabels[ResourceManager.language];
            IntroScreen.loadTrackData();

            try {
               IntroScreen.saveRecord(0, GameCanvas.saveState.toBytes());
            } catch (Throwable e) {
            }

            this.setState((byte)1);
            return true;
         }
         break;
      case 4:
         if (keyCode == 6 || GameCanvas.isFireKey(keyCode) || keyCode == 100) {
            this.screenManager.goBack();
            return true;
         }
         break;
      case 5:
         if (keyCode == 6 || GameCanvas.isFireKey(keyCode) || keyCode == 100) {
            this.screenManager.showScreen("gs_mainMenu");
            return true;
         }
         break;
      // Any state outside 0 to 5 leaves for the main menu.
      default:
         this.screenManager.showScreen("gs_mainMenu");
         return true;
      }

      if (this.menu != null) {
         this.menu.handleKey(keyCode);
      }

      if (this.listView != null) {
         this.listView.handleInput(keyCode);
      }

      return false;
   }

   /**
    * Every release is reported as consumed.
    */
   public final boolean keyReleased(int keyCode) {
      return true;
   }

   /**
    * Leaves the sprites, listener and base URL unset and starts no download.
    */
   public DownloadScreen() {
   }

   public final void dispose() {
   }
}

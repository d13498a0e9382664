/*
 * Draws a per-song stats screen and handles its input. The screen shows the song title and artist,
 * an overall meter with a letter grade, a row of four instrument icons with a grade under each,
 * and the selected instrument's name. The constructor copies references to the shared selection,
 * game data, profile and song list from GameCanvas. As a result, keyPressed edits
 * `selection.instrument` and `gameData.songIndex` in place, and the next render call reads them
 * back.
 */
import javax.microedition.lcdui.Graphics;

public final class BandStatsScreen implements Screen {
   /**
    * Receives the screen switches made by keyPressed: back to "gs_mainMenu", or forward to
    * "gs_powerupSelect".
    */
   private ScreenListener listener;
   private DownloadStatus selection;
   private SaveData gameData;
   private SaveData2 profile;
   private SaveData3[] songs;
   /**
    * Each name array is indexed by `ResourceManager.language`, so all of them need the same number
    * of entries as `Strings.backLabels`.
    */
   private String[] leadNames = new String[]{"lead", "guitarra", "guitarra"};
   private String[] bassNames = new String[]{"bass", "baixo", "bajo"};
   private String[] drumNames = new String[]{"drums", "bateria", "batería"};
   private String[] micNames = new String[]{"mic", "microfone", "micrófono"};
   private String[] labels = new String[]{"Overall", "Média", "Media"};

   public BandStatsScreen(ScreenListener listener) {
      this.listener = listener;
      GameCanvas.setRightLabel(Strings.backLabels[ResourceManager.language]);
      this.selection = GameCanvas.selection;
      this.gameData = GameCanvas.gameData;
      this.profile = GameCanvas.saveState;
      this.songs = GameCanvas.songs;
   }

   /**
    * Maps a per-instrument grade from 0 to 7 onto "SS" through "E", with "-" for 7 (the value a
    * fresh profile holds). Any other value gives "?".
    */
   private static String gradeLabel(long grade) {
      String label;
      switch((int)grade) {
         case 0:
            label = "SS";
            break;
         case 1:
            label = "S";
            break;
         case 2:
            label = "A";
            break;
         case 3:
            label = "B";
            break;
         case 4:
            label = "C";
            break;
         case 5:
            label = "D";
            break;
         case 6:
            label = "E";
            break;
         case 7:
            label = "-";
            break;
         default:
            label = "?";
      }

      return label;
   }

   /**
    * Index 0 to 3 selects lead, bass, drums or mic in the current language; any other index
    * returns the empty string.
    */
   private String instrumentName(int index) {
      String name = "";
      switch(index) {
         case 0:
            name = this.leadNames[ResourceManager.language];
            break;
         case 1:
            name = this.bassNames[ResourceManager.language];
            break;
         case 2:
            name = this.drumNames[ResourceManager.language];
            break;
         case 3:
            name = this.micNames[ResourceManager.language];
      }

      return name;
   }

   /**
    * Tiles one frame across the full screen width, stepping by the frame width, so the last tile
    * may run past the right edge.
    */
   private static void drawRepeated(Graphics g, SpriteSheet sheet, int y, int frame, long anchor) {
      for(int x = 0; x < ResourceManager.screenWidth(); x += sheet.getFrameWidth()) {
         sheet.drawFrame(g, x, y, frame, (int)anchor);
      }

   }

   /**
    * Lays out top-down for the title band and bottom-up from the screen foot for the meter. The
    * instrument row is then centred in whatever height is left between `top` and `bottom`.
    */
   public final void render(Graphics g) {
      BitmapFont titleFont = ResourceManager.getFont(34);
      BitmapFont font = ResourceManager.getFont(33);
      SpriteSheet icons = ResourceManager.getSprite(53);
      SpriteSheet background = ResourceManager.getSprite(54);
      drawRepeated(g, background, 0, 0, 16L | 4L);
      int y = background.getImageHeight() / 4;
      titleFont.drawText(g, this.songs[this.gameData.songIndex].title, 5, y, 4 | 16);
      y += titleFont.getHeight() + 2;
      titleFont.drawText(g, this.songs[this.gameData.songIndex].artist, 5, y, 4 | 16);
      y += titleFont.getHeight() + 2;
      drawRepeated(g, background, y, 1, 32L | 4L);
      int top = y;
      y = ResourceManager.screenHeight() - 9;
      drawRepeated(g, background, y, 3, 32L | 4L);
      titleFont.drawText(g, Strings.nationalTourLabels[ResourceManager.language], 2, y - 1, 4 | 32);
      y -= titleFont.getHeight() + 2;
      // Slot 4 of the instrument axis holds the overall score for this stage, song and difficulty;
      // slots 0 to 3 are the individual instruments.
      long overall = this.profile.skillGrades[this.profile.stage][this.gameData.songIndex][4][this.selection.difficulty];
      SpriteSheet meter = ResourceManager.getSprite(55);
      SpriteSheet marker = ResourceManager.getSprite(56);
      int meterHeight = meter.getImageHeight();
      int meterWidth = meter.getFrameWidth();
      // A grade column 1.5 glyphs wide sits left of the meter, and the pair is centred together.
      // For example, with screen width 176, meter 100 and advance 8: gradeWidth is 12, gradeX = 88
      // - 56 = 32, and meterX = 44.
      int gradeWidth = font.getAdvance(0) * 3 / 2;
      int gradeX = ResourceManager.screenWidth() / 2 - (meterWidth + gradeWidth) / 2;
      int meterX = gradeX + gradeWidth;
      meter.drawCurrentFrame(g, meterX, y - 3, 4 | 32);
      Rect bar = new Rect();
      bar.x = meterX;
      bar.y = y - 3 - 2;
      // The bar scales so that an overall of 45 fills the meter width. A score of 30 with meter
      // width 100 gives a 66-pixel bar.
      bar.width = (int)(overall * (long)meterWidth / 45L);
      bar.height = 2;
      g.setColor(GameCanvas.rgb(255, 0, 0));
      g.fillRect(bar.x, bar.y, bar.width, bar.height);
      int markerX = bar.x + bar.width + marker.getFrameWidth() / 2;
      // Higher scores can push the marker past the meter, so it is clamped to the right screen
      // edge.
      if(markerX > ResourceManager.screenWidth()) {
         markerX = ResourceManager.screenWidth();
      }

      marker.drawCurrentFrame(g, markerX, y, 32 | 8);
      drawRepeated(g, background, y - (meterHeight + 6), 2, 32L | 4L);
      int grade = (int)overall;
      // Unlike gradeLabel, the overall score is a points value where higher is better. For
      // example, 50 passes "> 47" and gives "S", 44 gives "A+", and 0 or less gives "-".
      String gradeText = grade >= 60?"SS":(grade > 53?"S+":(grade > 47?"S":(grade > 45?"S-":(grade > 43?"A+":(grade > 37?"A":(grade > 35?"A-":(grade > 33?"B+":(grade > 27?"B":(grade > 25?"B-":(grade > 23?"C+":(grade > 17?"C":(grade > 15?"C-":(grade > 13?"D+":(grade > 7?"D":(grade > 5?"D-":(grade > 3?"E+":(grade > 0?"E":"-")))))))))))))))));
      font.drawText(g, gradeText, gradeX, y - (3 + meterHeight / 2), 2 | 4);
      font.enabled = false;
      font.drawText(g, this.labels[ResourceManager.language], 3, y - (meterHeight + 9), 32 | 4);
      int bottom = y - (meterHeight + 6) - background.getImageHeight();
      int centerY = top + (bottom - top) / 2;
      int needed = icons.getImageHeight() + font.getHeight() + 6;
      int areaWidth = ResourceManager.screenWidth() - font.getAdvance(0);
      int offset = 0;
      // This holds whenever the icon image is at least one pixel tall, which gives offset 5.
      if(centerY + 1 <= centerY + icons.getImageHeight()) {
         offset = 5;
      }

      // When the free height is smaller than icon plus text plus 6, the compact layout applies. It
      // anchors icons by their centre and shifts the icons up and the grades down by the offset.
      if(bottom - top < needed) {
         // Four equal slots fill the area left of the side column. For example, areaWidth 168
         // gives a slot of 39 and a row starting at 84 - 78 = 6.
         int slot = areaWidth / 4 - 3;

         for(int i = 0; i < 4; ++i) {
            int x = areaWidth / 2 - (slot << 2) / 2 + i * slot;
            int frame = i;
            if(this.selection.instrument != i) {
               // Instruments other than the selected one use the matching frame from the second
               // half of the sheet.
               frame = i + icons.getFrameCount() / 2;
            }

            icons.drawFrame(g, x, centerY - offset - offset / 2, frame, 2 | 4);
            long skill = this.profile.skillGrades[this.profile.stage][this.gameData.songIndex][i][this.selection.difficulty];
            font.drawText(g, gradeLabel(skill), x + slot / 2, centerY + 1 + (offset << 1), 2 | 1);
         }
      } else {
         // In the roomy layout, icons sit bottom-anchored just above centerY and grades hang just
         // below it.
         int slot = areaWidth / 4 - 3;

         for(int i = 0; i < 4; ++i) {
            int x = areaWidth / 2 - (slot << 1) + i * slot;
            int frame = i;
            if(this.selection.instrument != i) {
               frame = i + icons.getFrameCount() / 2;
            }

            icons.drawFrame(g, x, centerY - 1, frame, 32 | 4);
            long skill = this.profile.skillGrades[this.profile.stage][this.gameData.songIndex][i][this.selection.difficulty];
            font.drawText(g, gradeLabel(skill), x + slot / 2 - font.getAdvance(0) / 2, centerY + 1, 1 | 16);
         }
      }

      if(ResourceManager.screenHeight() > ResourceManager.screenWidth()) {
         // portrait: the instrument name is written vertically, one character per line
         String name = this.instrumentName(this.selection.instrument);
         int textX = ResourceManager.screenWidth() - (font.getAdvance(0) + 1);
         // Lines advance by half the font height, so the column is centred on centerY. For a
         // height of 10 and "bass": centerY - 5*4/2 + 5 gives centerY - 5.
         int textY = centerY - font.getHeight() / 2 * name.length() / 2 + font.getHeight() / 2;

         for(int i = 0; i < name.length(); ++i) {
            font.drawText(g, "" + name.charAt(i), textX, textY, 1 | 2 | 4);
            textY += font.getHeight() / 2;
         }
      } else {
         // Landscape draws the name right-aligned at the screen edge, just above the instrument
         // area.
         font.drawText(g, this.instrumentName(this.selection.instrument), ResourceManager.screenWidth() - 1, top - background.getImageHeight() / 4, 2 | 8);
      }

   }

   public final void update() {
   }

   /**
    * Keys 2 and 3 cycle the instrument and keys 0 and 1 cycle the song, both wrapping around.
    * Those keys still reach the final return false. Key 6 goes back, and key 4 goes on to power-up
    * selection.
    */
   public final boolean keyPressed(int key) {
      if(key == 6) {
         this.listener.showScreen("gs_mainMenu");
         return true;
      } else {
         if(key == 3) {
            ++this.selection.instrument;
            if(this.selection.instrument >= 4) {
               this.selection.instrument = 0;
            }
         } else if(key == 2) {
            // Going left from 0 first jumps to 4, so the decrement lands on 3.
            if(this.selection.instrument == 0) {
               this.selection.instrument = 4;
            }

            --this.selection.instrument;
         } else if(key == 0) {
            ++this.gameData.songIndex;
            if(this.gameData.songIndex == this.songs.length) {
               this.gameData.songIndex = 0;
            }
         } else if(key == 1) {
            // Same wrap trick for songs: from 0 it jumps to the list length, and the decrement
            // lands on the last song.
            if(this.gameData.songIndex == 0) {
               this.gameData.songIndex = this.songs.length;
            }

            --this.gameData.songIndex;
         }

         // Key 100 is a touch read from the first pointer. Taps above two title lines plus 4
         // pixels step to the previous song. Taps above the bottom band and left of the side
         // column pick an instrument.
         if(key == 100) {
            int pointerX = GameCanvas.pointerX[0];
            int pointerY = GameCanvas.pointerY[0];
            if(pointerY < (ResourceManager.getFont(34).getHeight() << 1) + 4) {
               if(this.gameData.songIndex == 0) {
                  this.gameData.songIndex = this.songs.length;
               }

               --this.gameData.songIndex;
               return true;
            }

            if(pointerY < ResourceManager.screenHeight() - (ResourceManager.getFont(34).getHeight() << 2)) {
               int areaWidth = ResourceManager.screenWidth() - ResourceManager.getFont(33).getAdvance(0);
               if(pointerX < areaWidth) {
                  // Maps the tap onto four equal slots. For example, with areaWidth 168, pointerX
                  // 90 gives 360 / 168 = 2, which is drums.
                  int index = (pointerX << 2) / areaWidth;
                  if(this.selection.instrument != index) {
                     this.selection.instrument = (byte)index;
                     return true;
                  }

                  // tapping the selected instrument confirms it
                  key = 4;
               }
            }
         }

         if(key == 4) {
            this.listener.showScreen("gs_powerupSelect");
            return true;
         }
      }

      return false;
   }

   /**
    * Releases are always reported as consumed.
    */
   public final boolean keyReleased(int key) {
      return true;
   }

   public final void onPause() {
   }

   public final void dispose() {
   }
}

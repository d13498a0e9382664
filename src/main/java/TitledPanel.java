/*
 * Draws the framed, titled panel that scrollable views are painted into, plus their arrows and
 * selection highlight. drawPanel tiles the background over the whole screen, then, clipped to a
 * box grown around the content rectangle, fills it black, edges it with sprite 108 frames, caps
 * the corners and centres the title at the top; the caller's clip is restored afterwards. getFont
 * and getSprite expose font 31 and sprite 95, the same sprite drawSelection uses as its marker.
 */
import javax.microedition.lcdui.Graphics;

public final class TitledPanel implements RenderTarget {
   private String title;

   public final BitmapFont getFont() {
      return ResourceManager.getFont(31);
   }

   public final SpriteSheet getSprite() {
      return ResourceManager.getSprite(95);
   }

   public TitledPanel(String title) {
      this.title = title;
   }

   public final void drawPanel(Graphics graphics, int x, int y, int width, int height) {
      Rect clip = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
      SpriteSheet background = ResourceManager.getSprite(99);

      // tile the background over the whole screen
      for(int tileY = 0; tileY < ResourceManager.screenHeight(); tileY += background.getImageHeight()) {
         for(int tileX = 0; tileX < ResourceManager.screenWidth(); tileX += background.getFrameWidth()) {
            background.drawCurrentFrame(graphics, tileX, tileY, 20);
         }
      }

      int borderWidth = ResourceManager.getSprite(108).getFrameWidth();
      int borderHeight = ResourceManager.getSprite(108).getImageHeight();
      int left = x - borderWidth;
      int outerWidth = width + (borderWidth << 1);
      // The box grows by one border width on each side, by the border height at the bottom, and by
      // the border height, title font height and 3 px at the top; e.g. x 12, y 60, 180 by 200
      // content, an 8 px border and a 12 px font give left 4, width 196, top 37, height 231.
      int top = y - (borderHeight + ResourceManager.getFont(39).getHeight() + 3);
      int outerHeight = height + ((borderHeight << 1) + ResourceManager.getFont(39).getHeight() + 3);
      graphics.setClip(left, top, outerWidth, outerHeight);
      graphics.setColor(GameCanvas.rgb(0, 0, 0));
      graphics.fillRect(left, top, outerWidth, outerHeight);
      SpriteSheet border = ResourceManager.getSprite(108);

      // One extra tile per edge covers the remainder, e.g. 196 / 8 + 1 = 25 tiles span 200 px; the
      // clip trims the overhang.
      int columns = outerWidth / border.getFrameWidth() + 1;
      for(int i = 0; i < columns; ++i) {
         border.drawFrame(graphics, left + i * border.getFrameWidth(), top, 6, 20);
         border.drawFrame(graphics, left + i * border.getFrameWidth(), top + outerHeight, 7, 36);
      }

      int rows = outerHeight / border.getImageHeight() + 1;
      for(int i = 0; i < rows; ++i) {
         border.drawFrame(graphics, left, top + i * border.getImageHeight(), 4, 20);
         border.drawFrame(graphics, left + outerWidth, top + i * border.getImageHeight(), 5, 24);
      }

      // Corners are drawn after the edges so they cover the edge tile ends.
      border.drawFrame(graphics, left, top, 0, 20);
      border.drawFrame(graphics, left + outerWidth, top, 2, 24);
      border.drawFrame(graphics, left, top + outerHeight, 1, 36);
      border.drawFrame(graphics, left + outerWidth, top + outerHeight, 3, 40);
      ResourceManager.getFont(39).drawText(graphics, this.title, left + outerWidth / 2, top + 5, 17);
      graphics.setClip(clip.x, clip.y, clip.width, clip.height);
   }

   /**
    * Draws nothing, so no scroll bar is shown.
    */
   public final void drawScrollBar(Graphics graphics, int x, int y, int width, int height, int offset, int contentHeight) {
   }

   public final void drawArrows(Graphics graphics, int x, int y, int width, int height, boolean showUp, boolean showDown) {
      SpriteSheet upArrow = ResourceManager.getSprite(96);
      SpriteSheet downArrow = ResourceManager.getSprite(97);
      if (showUp) {
         upArrow.drawCurrentFrame(graphics, x + width, y, 3);
      }

      if (showDown) {
         downArrow.drawCurrentFrame(graphics, x + width, y + height, 3);
      }

   }

   public final void drawSelection(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(GameCanvas.rgb(0, 197, 197));
      graphics.fillRect(x, y, width, height);
      ResourceManager.getSprite(95).drawCurrentFrame(graphics, x, y + height / 2, 6);
   }
}

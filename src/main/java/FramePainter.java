/*
 * Draws a framed panel: a tiled backdrop over the whole screen, then a black box ringed by border
 * sprite frames, plus a white scrollbar and arrow sprites beside the content area. drawPanel saves
 * the caller's clip, narrows it to the frame while drawing, and restores it afterwards. All sizes
 * come from sprite and font metrics fetched on each call.
 */
import javax.microedition.lcdui.Graphics;

final class FramePainter implements RenderTarget {

	public final BitmapFont getFont() {return ResourceManager.getFont(31);}
	public final SpriteSheet getSprite() {return null;}
	
	public final void drawPanel(Graphics g, int x, int y, int w, int h) {
		//a temporary clip
		final Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		
		{
			//clear screen
			final SpriteSheet sp = ResourceManager.getSprite(99);
			// The outer loop walks down the screen height in steps of the tile's image height, and
			// the inner loop walks across the width in steps of its frame width, so the draw call
			// takes (y1, x1) as (x, y).
			final int lx = ResourceManager.screenHeight();
			final int ly = ResourceManager.screenWidth();
			final int tw = sp.getFrameWidth();
			final int th = sp.getImageHeight();
		
			for (int x1 = 0; x1 < lx; x1 += th) {
				for (int y1 = 0; y1 < ly; y1 += tw) {
					sp.drawCurrentFrame(g, y1 , x1, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		
		//const
		final int yButtomMargin = 3;	//+3 pixel unterm rahmen 
		
		//create frame
		final int bw = ResourceManager.getSprite(108).getFrameWidth();
		final int bh = ResourceManager.getSprite(108).getImageHeight();;

		// The frame grows out from the content: one border width on each side, and above it one
		// border height plus a line of font 39 plus 3 pixels, which leaves a title band; the
		// bottom edge lands at y + h + bh.
		final int tx		= x - bw;
		final int tw 	= w + (bw << 1);
		final int ty	 	= y - (bh + ResourceManager.getFont(39).getHeight() + yButtomMargin);
		final int th 	= h + ((bh << 1) + ResourceManager.getFont(39).getHeight() + yButtomMargin);
		
		g.setClip(tx, ty, tw, th);
		
		g.setColor(GameCanvas.rgb(0, 0, 0));
		g.fillRect(tx, ty, tw, th);
			
		//obere & untere leiste des rahmens
		final SpriteSheet sp = ResourceManager.getSprite(108);
		// One extra tile covers the part of tw left over by the division, and the clip trims what
		// overflows; tw 50 with 8-pixel frames gives 7 tiles, 56 pixels.
		final int upCnt = tw / sp.getFrameWidth() + 1;
			
		for (int i = 0; i < upCnt; i++) {
			sp.drawFrame(g, tx + (i * sp.getFrameWidth()), ty	  , 6, Graphics.TOP | Graphics.LEFT);
			sp.drawFrame(g, tx + (i * sp.getFrameWidth()), ty + th, 7, Graphics.BOTTOM | Graphics.LEFT);
		}
			
		final int sideCnt = th / sp.getImageHeight() + 1;
			
		for (int i = 0; i < sideCnt; i++) {
			sp.drawFrame(g, tx	     , ty + (i * sp.getImageHeight()), 4, Graphics.TOP | Graphics.LEFT);
			sp.drawFrame(g, tx + tw, ty + (i * sp.getImageHeight()), 5, Graphics.TOP | Graphics.RIGHT);
		}
			
		//die ecken
		sp.drawFrame(g, tx, ty, 0, Graphics.TOP | Graphics.LEFT);
		sp.drawFrame(g, tx + tw, ty, 2, Graphics.TOP | Graphics.RIGHT);
		sp.drawFrame(g, tx, ty + th, 1, Graphics.BOTTOM | Graphics.LEFT);
		sp.drawFrame(g, tx + tw, ty + th, 3, Graphics.BOTTOM | Graphics.RIGHT);
		
		//restore clip
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	public final void drawScrollBar(Graphics g, int x, int y, int width, int height, int offset, int contentHeight) {
		final Rect o = new Rect();
		o.width = 10;

		o.height = height - (ResourceManager.getSprite(96).getImageHeight() + ResourceManager.getSprite(96).getImageHeight());
		o.y = y + ResourceManager.getSprite(96).getImageHeight();
		o.x = x + width - ( o.width / 2 ) + 1 - ResourceManager.getSprite(108).getFrameWidth();
		
		g.setColor(0xffffff);
		g.drawRect(o.x, o.y, o.width, o.height);

		// The thumb length is track * height / contentHeight, and its travel scales offset by
		// contentHeight - height, so contentHeight must exceed height. E.g. track 80, height 100,
		// contentHeight 400, offset 150: the thumb is 20 long and sits (60*150)/300 = 30 below the
		// top.
		final Rect r = new Rect(o);
		r.height = (o.height * height) / contentHeight;
		r.y += ((o.height - r.height) * offset) / (contentHeight - height);
		if (r.y + r.height > o.y + o.height) r.y = o.y + o.height - r.height;

		g.setColor(0xffffff);
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	public final void drawArrows(Graphics g, int x, int y, int w, int h, boolean showUp, boolean showDown) {
		final SpriteSheet top = ResourceManager.getSprite(96);
		final SpriteSheet bottom = ResourceManager.getSprite(97);
	
		if (showUp)
			top.drawCurrentFrame(g, x + w + 1, y, Graphics.HCENTER | Graphics.VCENTER);
		if (showDown)
			bottom.drawCurrentFrame(g, x + w + 1, y + h, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public final void drawSelection(Graphics g, int left, int y, int w, int h) {}
}

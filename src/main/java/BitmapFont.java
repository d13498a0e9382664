/*
 * Draws and measures text either with a device Font or from a bitmap strip whose character order
 * comes from a charset string stored with the image in SpriteCache. In bitmap mode each character
 * is looked up by its index in the charset. Its glyph comes either from equal-width cells across
 * the image or, when a frame table exists, from its own rectangle and width. drawText,
 * measureWidth and wrapText apply the same optional case conversion, and measureWidth advances by
 * the same amounts as drawText, so anchored text lines up.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Provides generic font writing functionality to the engine.
 *
 */
public final class BitmapFont 
{

	private int imageId;
	private String charset;
	private int charWidth;
	private int charHeight;
	private boolean usesSystemFont = false;
	private Font systemFont = null;
	private int color = 16777215;
	/**
	 * When set, glyphIndex selects a row of per-glyph values: [1] vertical offset, [2] width, [3]
	 * height, [4] and [5] source position in the image.
	 */
	private FrameTable glyphTable = null;
	public boolean enabled = false;
	
	private static int CASE_NONE = 0;
	private static int CASE_UPPER = 1;
	private static int CASE_LOWER = 2;
	/**
	 * Read from the font's data slot 1; any value other than CASE_UPPER or CASE_LOWER leaves text
	 * unchanged.
	 */
	private int caseMode = CASE_NONE;
	
	public BitmapFont(int imageId) 
	{
		int id = imageId;
		this.imageId = id;
		
		this.charset = (String) SpriteCache.getData(this.imageId, 0);		
		if (this.charset == null) 
			throw new Error("null formatted font, fileid " + imageId);
		
		Image img = SpriteCache.loadImage(this.imageId);
		if (img != null) {
			// Cells are equal width: a 96-pixel-wide image with a 12-character charset gives
			// 8-pixel cells. If the image is missing, both sizes stay 0.
			this.charWidth = img.getWidth() / this.charset.length();
			this.charHeight = img.getHeight();
			
			Integer caseMode = (Integer) SpriteCache.getData(id, 1);
			if (caseMode != null)
				this.caseMode = caseMode.intValue();
			
			this.glyphTable = SpriteCache.findFrameTable(id);
		}
	}

	public BitmapFont(Font sysFont) {
		usesSystemFont = true;
		this.systemFont = sysFont;
	}
	
	final int getAdvance(int index) {
		return this.glyphTable != null ? this.glyphTable.frames[0][2] : 0; 
	}
	
	public final void drawText(Graphics g, String text, int x, int y, int anchor) {
		if (usesSystemFont) {
			if (anchor == 0)
				anchor = Graphics.TOP | Graphics.LEFT;

			g.setFont(systemFont);
			int c = g.getColor();
			g.setColor(color);
			g.drawString(text, x, y, anchor);
			g.setColor(c);
			return;
		}

		// Without the image, the text is still drawn, using the Graphics object's current font.
		Image img = SpriteCache.loadImage(this.imageId);
		if (img == null) {
			g.drawString(text, x, y, anchor);
			return;
		}

		// Glyphs are always placed top-left, so centre and right anchors shift the start by the
		// measured width: "AB" in 8-pixel cells is 16 wide, so HCENTER moves x left by 8.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= measureWidth(text) / 2;

		else if ((anchor & Graphics.RIGHT) != 0)
			x -= measureWidth(text);

		if ((anchor & Graphics.VCENTER) != 0)
			y -= this.charHeight / 2;

		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= this.charHeight;
		
		if (this.caseMode != CASE_NONE) {
			if (caseMode == CASE_UPPER)
				text = text.toUpperCase();
			if (caseMode == CASE_LOWER)
				text = text.toLowerCase();
		}

		for (int i = 0; i < text.length(); i++) {
			
			int glyphIndex = this.charset.indexOf(text.charAt(i));
			// A character missing from the charset leaves a blank gap one cell wide.
			if (glyphIndex == -1) {
				x += this.charWidth;
				continue;
			}

			if (this.glyphTable != null) {
				int[] data = this.glyphTable.frames[glyphIndex];
				SpriteSheet.drawClipped(g, img, x, y + data[1], data[4],
						data[5], data[2], data[3], Graphics.TOP | Graphics.LEFT);
				// One pixel of spacing follows each variable-width glyph; measureWidth adds the
				// same.
				x += data[2] + 1;
			} else {
				SpriteSheet.drawClipped(g, img, x, y,
						glyphIndex * charWidth, 0, charWidth, charHeight,
						Graphics.TOP | Graphics.LEFT);
				x += charWidth;
			}
		}
	}

	public final int measureWidth(String text) {
		if (usesSystemFont) {

			return systemFont.stringWidth(text);

		} else if (this.glyphTable != null) {
			
			if (caseMode != CASE_NONE) {
				if (caseMode == CASE_UPPER)
					text = text.toUpperCase();
				if (caseMode == CASE_LOWER)
					text = text.toLowerCase();
			}
			
			int w = 0;

			for (int i = 0; i < text.length(); i++) {
				int glyphIndex = this.charset.indexOf(text.charAt(i));
				if (glyphIndex == -1) {

					w += this.charWidth;

				}

				else {
					w = w + (this.glyphTable.frames[glyphIndex][2] + 1);
				}
			}
			return w;
		}
		
		return text.length() * charWidth;
	}

	public final int getHeight() {
		if (usesSystemFont)
			return systemFont.getHeight();
		
		return charHeight;
	}
	
	public final String[] wrapText(String text, int margin) {
		if (this.caseMode != CASE_NONE) {
			if (caseMode == CASE_UPPER)
				text = text.toUpperCase();
			if (caseMode == CASE_LOWER)
				text = text.toLowerCase();
		}
		String[] out = null;
		out = ResultsScreen.wrapText(margin, text, this);
		return out;
	}
}

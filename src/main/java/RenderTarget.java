import javax.microedition.lcdui.Graphics;

/**
 * 
 * The look of a scroll list or scroll text: its panel, scroll arrows, selection bar and scroll bar.
 *
 */
public interface RenderTarget 
{

	public abstract void drawPanel(Graphics g, int x, int y, int width, int height);
	
	/**
	 * showUp and showDown choose which scroll arrows are drawn, so either arrow can be hidden.
	 */
	public abstract void drawArrows(Graphics g, int x, int y, int width, int height,
			boolean showUp, boolean showDown);
	
	public abstract void drawSelection(Graphics g, int x, int y, int width,
			int height);
	
	public abstract void drawScrollBar(Graphics g, int x, int y, int width, int height, int offset, int contentHeight);
	
	
	/**
	 * Font and sprite sheet the list uses for its text and parts.
	 */
	public abstract BitmapFont getFont();
	public abstract SpriteSheet getSprite();
}

import javax.microedition.lcdui.Graphics;

/**
 * 
 * Interface for anything that can be rendered to the screen, e.g. sprites, text, etc.
 *
 */
public interface RenderTarget 
{

	public abstract void drawImage(Graphics ga, int frame, int x, int y, int anchor);
	
	public abstract void drawImageFlipped(Graphics g, int frame, int x, int y, int anchor,
			boolean flipVertically, boolean flipHorizontally);
	
	public abstract void drawTiled(Graphics g, int frame, int x, int y,
			int anchor);
	
	public abstract void drawClipped(Graphics g, int frame, int x, int y, int width, int height, int anchor);
	
	
	public abstract BitmapFont getFont();
	public abstract SpriteSheet getSprite();
}

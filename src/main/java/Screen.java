/*
 * Defines a game screen's contract: per-tick update, drawing to a Graphics, pause, key events and
 * disposal.
 */
import javax.microedition.lcdui.Graphics;

// Basic game object

public interface Screen 
{
 
	public abstract void update();
 
 
	public abstract void render(Graphics g);
 
	public abstract void onPause();
  
	public abstract boolean keyPressed(int k);
  
	public abstract boolean keyReleased(int k);
 
	public abstract void dispose();
 
}

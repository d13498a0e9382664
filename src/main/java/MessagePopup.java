/*
 * Shows one static message in a scroll view that fills the viewport. The view is built lazily only
 * once render has supplied a Graphics, because its font comes from that Graphics. setMessage swaps
 * the text and drops the cached view so it is rebuilt. Keys 9 and 15 scroll as 0 and 1, and keys
 * 4, 6 and 16 go back.
 */
import javax.microedition.lcdui.Graphics;

/**
 * pop up message screen
 * 
 */
public final class MessagePopup implements Screen {
	private static String message="ok\n";
	private static ScrollText view=null;
	
	private Graphics graphics=null;

	private final ScreenListener owner;

	public MessagePopup(ScreenListener owner){
		this.owner=owner;
	}
	
	public final void onPause(){}

	// Sets the message to show
	public static void setMessage(String newText){
		if (newText==null){newText="";}
		message=newText;
		view=null;
	}
	
	
	public final void update(){
	}


	public final boolean keyPressed(final int keyIn){
		ensureView();
		if (view!=null){
			switch (keyIn){
				case 9:
				view.handleInput(0);
				break;
				case 15:
				view.handleInput(1);
				break;
				default :
				view.handleInput(keyIn);
			}
		}
		if (keyIn == 4 || keyIn == 6 || keyIn == 16) {
			owner.goBack();
		}
		return true;
	}


	public final boolean keyReleased(final int keyIn){
		return true;
	}

	public final void render(final Graphics g){
		graphics=g;
		ensureView();
		view.paint(g);
	}
	
	private void ensureView(){
		if (view==null && graphics!=null){
			view = new ScrollText(ResourceManager.getViewport(), 0xffffff, 0x000000,new BitmapFont(graphics.getFont()));			
			view.appendText(message);
		}
	}

	public final void dispose(){}

}

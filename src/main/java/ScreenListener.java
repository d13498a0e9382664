/**
 * 
 * Provides callback interface for handling screen transitions
 *
 */
public interface ScreenListener {

	public abstract void showScreen(String identifier);
 
 	public abstract void goBack();
 
}

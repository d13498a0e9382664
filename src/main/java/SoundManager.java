/**
 * Builds a MusicPlayer as the sound player on construction, turning any Throwable raised there
 * into an Exception carrying its text.
 */
public final class SoundManager 
{

  public SoundManager()
	  throws Exception
  {
	    soundPlayer = null;
		try 
		{  
			soundPlayer = new MusicPlayer();	    
	    }
	    catch(Throwable t) 
	    {
			throw new Exception("sound implementation error " + t);
	    }

	    if (soundPlayer == null)
	    {
			throw new Exception("sound implementation error");
	    }
  }
  
  TextSink soundPlayer = null;

}

/*
 * Plays sound from a resource path or an in-memory byte array through MIDP media Players. playFile
 * and playData only record a request, and update carries it out, so update has to be called
 * repeatedly. playState steps through 0 (release the current player) and 1 (create and start a new
 * one). The static currentPlayer is shared by all instances. When SoundConfig.midiFallback is set,
 * players are cached by request key and only deallocated, so they can be started again later.
 * Player events keep the deviceAvailable flag up to date, and update does nothing while it is
 * cleared.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
  implements TextSink, PlayerListener
{
  private String resourcePath = null;
  private byte[] dataBytes = null;
  private boolean looping;
  private boolean stopRequested = false;
  private String followUpPath = null;
  private boolean restoreVolume = true;
  private boolean paused = false;
  private static Object currentPlayer = null;
  /**
   * Keys are path strings or byte-array references; arrays hash by identity, so only the same
   * array object hits the cache.
   */
  private static Hashtable playerCache = new Hashtable();
  
  /**
   * -1 until the first request; a request resets it to 0 and a finished start leaves it at 2.
   */
  private int playState = -1;
  
  private static boolean deviceAvailable = true;
  
  public final void playFile(String path, boolean loop)
  {
    this.resourcePath = path;
    this.followUpPath = null;
    this.playState = 0;
    this.looping = loop;
  }
  
  public final void playData(byte[] data, boolean loop)
  {
    this.dataBytes = data;
    if (this.dataBytes == null) this.followUpPath = null;
    
    this.playState = 0;
    this.looping = loop;
  }
  
  public final void stop()
  {
    this.resourcePath = null;
    this.dataBytes = null;
    // The player is released on the next update, not here.
    this.stopRequested = true;
  }
  
  private static void releasePlayer()
  {
    if (currentPlayer == null) return;
    try
    {
      Player player = (Player)currentPlayer;
      player.deallocate();
      // Under midiFallback the player stays in playerCache for reuse, so it is only deallocated.
      if (!SoundConfig.midiFallback) player.close();
      
      currentPlayer = null;
    }
    catch (Throwable t)
    {
      // The reference is cleared even on failure, so the next release does not try the same player
      // again.
      currentPlayer = null;
      t.printStackTrace();
    }
  }
  
  private void startPlayer(Player player, boolean loop) throws MediaException
 {
  player.realize();
  // Registering this instance routes the player's events, including END_OF_MEDIA, to playerUpdate.
  player.addPlayerListener(this);
  // A loop count of -1 repeats the media without end.
  player.setLoopCount(loop ? -1 : 1);
  player.start();
  currentPlayer = player;
}
  
  public final void update()
  {
    if (this.stopRequested) {
      releasePlayer();
      this.stopRequested = false;
    }
    if (this.resourcePath == null && this.dataBytes == null) return;
    if (!deviceAvailable) return;
    try
    {
      String mime = SoundConfig.mimeTypes[SoundConfig.playerIndex];
      // When both are set, the path wins as the cache key and as the source.
      Object key = this.resourcePath != null ? (Object) this.resourcePath : this.dataBytes;
      // One update call finishes a request: state 0 releases the old player and the loop runs
      // again, state 1 starts the new one and clears both fields, and the loop ends. For example,
      // playFile("x", true) goes 0 to 1 to 2 within a single update.
      do {
        switch (this.playState)
        {
        case 0: 
          releasePlayer();
          this.playState += 1;
          break;
        case 1: 
          InputStream is = null;
          Player player = null;
          if (SoundConfig.midiFallback)
          {
            player = (Player)playerCache.get(key);
            if (player == null)
            {
              if (this.resourcePath != null) {
            	  is = getClass().getResourceAsStream(this.resourcePath);
              } else if (this.dataBytes != null) {
            	  is = new ByteArrayInputStream(this.dataBytes);
              }
              player = Manager.createPlayer(is, mime);
              playerCache.put(key, player);
            }
          } else {
            if (this.resourcePath != null) {
            	is = getClass().getResourceAsStream(this.resourcePath);
            } else if (this.dataBytes != null) {
            	is = new ByteArrayInputStream(this.dataBytes);
            }
            player = Manager.createPlayer(is, mime);
          }
          startPlayer(player, this.looping);
          // The stream is closed only after the player has been realized and started.
          if (is != null) is.close();
          
          this.playState += 1;
          this.resourcePath = null;
          this.dataBytes = null;
        }
          
      } while (this.resourcePath != null || this.dataBytes != null);
    } catch (Throwable ex) {
      // These two device messages switch playback off for every instance; "Player.start failed"
      // keeps the path, so the next update tries again, and any other error drops the path
      // request.
      if (("device error".equals(ex.getMessage())) || ("error opening MIDI/tone device".equals(ex.getMessage()))) {
        deviceAvailable = false;
      } else if (!"Player.start failed".equals(ex.getMessage())) {
        this.resourcePath = null;
      }
      ex.printStackTrace();
    }
  }
  
  public final void playerUpdate(Player player, String event, Object data)
  {
    if ("deviceUnavailable".equals(event)) deviceAvailable = false;
    // A "closed" event also marks the device usable again.
    if (("deviceAvailable".equals(event)) || ("closed".equals(event))) deviceAvailable = true;
    if (event == PlayerListener.END_OF_MEDIA)
    {
    	// At the end of the media, when a follow-up path is set, the current volume level is read
    	// and written back, and the follow-up is queued to loop; it starts on the next update.
    	if (this.followUpPath != null) {
    		try {
    			if (this.restoreVolume) {
    				int volume = 100;
    				VolumeControl control;
    				if ((control = (VolumeControl)player.getControl("VolumeControl")) != null) volume = control.getLevel();
    				if ((control != null) && (volume != -1)) control.setLevel(volume);
    			}
    		playFile(this.followUpPath, true);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
  }
}

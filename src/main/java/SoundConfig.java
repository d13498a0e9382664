/**
 * 
 * A list of possible audio player class names supported
 * by the engine, along with corresponding file extensions.
 *
 */
public final class SoundConfig {
	
	static 
	{
		classNames = 
		 new String [] { 
				"com.sprintpcs.media.Player",
				"com.samsung.util.AudioClip",
				"javax.microedition.media.Player",
				"com.nokia.mid.sound.Sound",
				"com.motorola.game.GameScreen",
				"mmpp.media.MediaPlayer",
		 };
		
		fileExtensions =
		 new String [] {
				"wav",
				"mid",
				"mmf",
				"ott",
				"mp3",
				"qcp",
		};
		
		mimeTypes =
		new String [] {
				"audio/x-wav",
				"audio/midi",
				"audio/mmf",
				"audio/ott",
				"audio/mpeg",
				"audio/vnd.qcelp",
		};
		
		// for each player class, indices into fileExtensions
		supportedFileTypes =
		new int [][]
		{
				{ 1, 5 },
				{ 1, 2, 4 },
				{ 0, 1, 2, 4, 5 },
				{ 0, 3 },
				{ 0, 1 },
				{ 0, 1 },
		};
	}
	
	
	private static final String[] classNames;
	public static final String[] fileExtensions;
	public static final String[] mimeTypes;
	public static int playerIndex = 1;
	public static boolean midiFallback = false;
	public static boolean volumeControl = false;
	public static boolean looping = false;
	public static boolean preloaded = false;
	
	private static final int[][] supportedFileTypes;
	
}

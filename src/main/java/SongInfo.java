/**
 * Holds a song's title and path as two package-visible strings.
 */
public final class SongInfo {
	String title;
	String path;
}

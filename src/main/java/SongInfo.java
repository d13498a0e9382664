public final class SongInfo {
	String title;
	String label;


	public SongInfo(DownloadScreen thisObject) {
	}
}

import javax.microedition.io.HttpConnection;

/**
 * HTTP downloader that fetches data in a background thread.
 * Reports progress and supports cancellation.
 */
public final class Downloader {

	private HttpConnection connection = null;
	private byte[] downloadedData = null;
	private int bytesReceived = 0;
	private int totalBytes = -1;
	private boolean cancelled = false;
	private String errorMessage = null;
	private Thread workerThread = null;

	protected Downloader() {
	}

	/** Start downloading a URL in a background thread. */
	public final void startDownload(String url) {
		// Sets cancelled so the old worker stops, and waits for it to end. An interrupted wait is
		// ignored, and the reset still runs.
		Thread previous = this.workerThread;
		if (previous != null) { // cancel the transfer still running and let it end first
			this.cancelled = true;
			try {
				previous.join();
			} catch (InterruptedException e) {
			}
		}
		this.connection = null;
		this.downloadedData = null;
		this.bytesReceived = 0;
		this.totalBytes = -1;
		this.cancelled = false;
		this.errorMessage = null;

		Thread t = new FetchThread(this, url);
		t.start();
	}

	/** Get download progress as 0-100 percentage (or -1 on error). */
	public final int getProgress() {
		if (errorMessage != null)
			return -1;

		if (downloadedData != null)
			return 100;

		// -1 means the total size is not known yet.
		if (totalBytes == -1)
			return 0;

		// A reported length of zero shows as halfway.
		if (totalBytes == 0)
			return 50;

		// For example, 512 of 2048 bytes gives 25. The result is capped at 99 until data is set.
		int progress = (bytesReceived * 100) / totalBytes;

		if (progress < 0)
			progress = 0;

		if (progress > 99)
			progress = 99; // Don't report 100 until data is ready

		return progress;
	}

	/** 
	 * Get the downloaded data. Returns null if not ready.
	 * After calling this, the downloader releases the data reference.
	 */
	public final byte[] takeData() {
		// The data is handed over once; later calls return null until the next download finishes.
		byte[] data = downloadedData;
		downloadedData = null;
		return data;
	}

	/** Get the error message, if any. */
	public final String takeError() {
		String err = errorMessage;
		errorMessage = null;
		return err;
	}

	/** Set the error message. */
	public final void setError(String msg) {
		errorMessage = msg;
	}

	/** Cancel an in-progress download. */
	public final void cancel() {
		cancelled = true;
		// Also sets an error, so getProgress returns -1 and isActive stays true until takeError is
		// called.
		errorMessage = "User cancelled";
	}

	/** Check if a connection is open or a result or error is pending. */
	public final boolean isActive() {
		// Stays true until the result or error has been taken.
		return (connection != null) || (errorMessage != null) || (downloadedData != null);
	}


	// ----- Package-private accessors for FetchThread -----

	Thread getWorkerThread() { return workerThread; }
	void setWorkerThread(Thread t) { workerThread = t; }

	HttpConnection getConnection() { return connection; }
	void setConnection(HttpConnection c) { connection = c; }

	void setTotalBytes(int t) { totalBytes = t; }

	boolean isCancelled() { return cancelled; }
	void setCancelled(boolean c) { cancelled = c; }

	void addBytesReceived(int bytes) { bytesReceived += bytes; }

	void setDownloadedData(byte[] data) { downloadedData = data; }

	void setErrorMessage(String msg) { errorMessage = msg; }

}

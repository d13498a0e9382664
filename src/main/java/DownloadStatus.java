/**
 * Plain public holder for run, pause, mode, difficulty, instrument, timing and byte-count fields.
 */
public final class DownloadStatus {
   public byte instrument = 0;
   public boolean running = false;
   public boolean careerMode;
   public boolean paused;
   public long lastUpdate;
   public int bytesReceived;
   public int bytesTotal;
   public int difficulty;
}

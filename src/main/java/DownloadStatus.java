public final class DownloadStatus {
   public byte status = 0;
   public boolean running = false;
   public boolean cancelled;
   public boolean paused;
   public long lastUpdate;
   public int bytesReceived;
   public int bytesTotal;
   public int percent;
}

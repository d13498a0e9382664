import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class FetchThread extends Thread {
   private final String url;
   private final Downloader owner;

   FetchThread(Downloader owner, String url) {
      this.owner = owner;
      this.url = url;
   }

   public final void run() {
      InputStream input = null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      try {
         // stop and wait for a previous transfer before starting this one
         if (Downloader.getWorkerThread(this.owner) != null) {
            Downloader.setCancelled(this.owner, true);
            Downloader.getWorkerThread(this.owner).join();
            Downloader.setCancelled(this.owner, false);
         }

         Downloader.setWorkerThread(this.owner, this);
         Downloader.setConnection(this.owner, (HttpConnection)Connector.open(this.url));
         input = Downloader.getConnection(this.owner).openInputStream();
         Downloader.setTotalBytes(this.owner, (int)Downloader.getConnection(this.owner).getLength());
         int responseCode = Downloader.getConnection(this.owner).getResponseCode();
         if (responseCode >= 400) {
            throw new Exception(" http response " + responseCode);
         }

         byte[] chunk = new byte[1024];
         int read = input.read(chunk);

         while(read > 0 && !Downloader.isCancelled(this.owner)) {
            Downloader.addBytesReceived(this.owner, read);
            buffer.write(chunk, 0, read);
            read = input.read(chunk);
            sleep(10L);
         }

         if (!Downloader.isCancelled(this.owner)) {
            Downloader.setDownloadedData(this.owner, buffer.toByteArray());
         }
      } catch (Exception e) {
         Downloader.setErrorMessage(this.owner, "DashNetwork error " + e.getMessage());
      } finally {
         try {
            if (input != null) {
               input.close();
            }

            if (Downloader.getConnection(this.owner) != null) {
               Downloader.getConnection(this.owner).close();
            }
         } catch (Exception e) {
         }
      }

      Downloader.setConnection(this.owner, (HttpConnection)null);
      Downloader.setWorkerThread(this.owner, (Thread)null);
   }
}

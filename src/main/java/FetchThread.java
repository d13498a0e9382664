/*
 * Fetches one URL over HTTP on its own thread and hands the body to its owning Downloader. Before
 * starting it cancels and joins any previous worker, then registers itself and its connection on
 * the owner. The body is read in 1024-byte chunks, counting bytes on the owner and pausing 10 ms
 * per chunk, and is handed over only if no cancel arrived. Exceptions become an error message on
 * the owner; stream and connection are closed and both owner references cleared afterwards.
 */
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
         Thread previous = this.owner.getWorkerThread();
         if (previous != null) {
            this.owner.setCancelled(true);
            previous.join();
            // The flag is cleared after the join so this transfer's own read loop is not stopped.
            this.owner.setCancelled(false);
         }

         this.owner.setWorkerThread(this);
         this.owner.setConnection((HttpConnection)Connector.open(this.url));
         input = this.owner.getConnection().openInputStream();
         this.owner.setTotalBytes((int)this.owner.getConnection().getLength());
         int responseCode = this.owner.getConnection().getResponseCode();
         if (responseCode >= 400) {
            throw new Exception(" http response " + responseCode);
         }

         byte[] chunk = new byte[1024];
         int read = input.read(chunk);

         while(read > 0 && !this.owner.isCancelled()) {
            this.owner.addBytesReceived(read);
            buffer.write(chunk, 0, read);
            read = input.read(chunk);
            sleep(10L);
         }

         if (!this.owner.isCancelled()) {
            this.owner.setDownloadedData(buffer.toByteArray());
         }
      } catch (Exception e) {
         this.owner.setErrorMessage("DashNetwork error " + e.getMessage());
      } finally {
         try {
            if (input != null) {
               input.close();
            }

            if (this.owner.getConnection() != null) {
               this.owner.getConnection().close();
            }
         } catch (Exception e) {
         }
      }

      this.owner.setConnection((HttpConnection)null);
      this.owner.setWorkerThread((Thread)null);
   }
}

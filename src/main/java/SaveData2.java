/*
 * Holds the band career profile and converts it to and from a fixed-layout byte array. The layout
 * is a version byte, stage, a finished flag, five counters, four 16-byte space-padded names, and
 * the grade table of 6*6*5*2 = 360 ints. That makes 1 + 24 + 1 + 64 + 1440 = 1530 bytes. fromBytes
 * must read fields in exactly the order toBytes writes them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData2 {
   public String bandName = "";
   int losses;
   public int lastTour;
   public int stage;
   public int unlockedMembers;
   public String tourName = "National Tour";
   private int fame;
   int wins;
   private String playerName = "";
   private String managerName = "";
   private byte saveVersion;
   private boolean finished;
   /**
    * Indexed as [stage][song][instrument][difficulty]. Instrument slots 0 to 3 hold per-instrument
    * grades where lower is better; slot 4 holds the overall points score.
    */
   int[][][][] skillGrades = new int[6][6][5][2];

   public SaveData2() {
      this.reset();
   }

   private void reset() {
      this.wins = 0;
      this.losses = 0;
      this.saveVersion = 0;
      this.stage = 0;
      this.unlockedMembers = 0;
      this.lastTour = 0;
      this.fame = 0;
      this.finished = false;

      for(int a = 0; a < 6; ++a) {
         for(int b = 0; b < 6; ++b) {
            // Only instrument slots 0 to 3 are set to 7, which displays as "-". The overall slot 4
            // is set separately to 0 below.
            for(int c = 0; c < 4; ++c) {
               for(int d = 0; d < 2; ++d) {
                  this.skillGrades[a][b][c][d] = 7;
               }
            }
         }
      }

      for(int a = 0; a < 6; ++a) {
         for(int b = 0; b < 6; ++b) {
            for(int d = 0; d < 2; ++d) {
               this.skillGrades[a][b][4][d] = 0;
            }
         }
      }

   }

   public final byte[] toBytes() {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         DataOutputStream data = new DataOutputStream(out);
         data.writeByte(this.saveVersion);
         data.writeInt(this.stage);
         data.writeBoolean(this.finished);
         data.writeInt(this.unlockedMembers);
         data.writeInt(this.lastTour);
         data.writeInt(this.fame);
         data.writeInt(this.wins);
         data.writeInt(this.losses);
         String padded = this.playerName;

         // Pads to at least 16 characters so the fixed 16-byte write always has enough bytes. A
         // longer name is cut to its first 16 bytes of the platform encoding.
         for(int length = this.playerName.length(); length < 16; ++length) {
            padded = padded + " ";
         }

         byte[] bytes = padded.getBytes();
         data.write(bytes, 0, 16);
         padded = this.bandName;

         for(int length = this.bandName.length(); length < 16; ++length) {
            padded = padded + " ";
         }

         bytes = padded.getBytes();
         data.write(bytes, 0, 16);
         padded = this.managerName;

         for(int length = this.managerName.length(); length < 16; ++length) {
            padded = padded + " ";
         }

         bytes = padded.getBytes();
         data.write(bytes, 0, 16);
         padded = this.tourName;

         for(int length = this.tourName.length(); length < 16; ++length) {
            padded = padded + " ";
         }

         bytes = padded.getBytes();
         data.write(bytes, 0, 16);

         // Written in row-major order over all four dimensions; fromBytes walks the same nesting
         // to read it back.
         for(int a = 0; a < this.skillGrades.length; ++a) {
            for(int b = 0; b < this.skillGrades[a].length; ++b) {
               for(int c = 0; c < this.skillGrades[a][b].length; ++c) {
                  for(int d = 0; d < this.skillGrades[a][b][c].length; ++d) {
                     data.writeInt(this.skillGrades[a][b][c][d]);
                  }
               }
            }
         }

         data.flush();
         byte[] result = out.toByteArray();
         data.close();
         out.close();
         return result;
      } catch (Throwable thrown) {
         // sneakyThrow never returns normally; the throw keyword only lets this method end without
         // a return value.
         throw sneakyThrow(thrown);
      }
   }

   public final void fromBytes(byte[] bytes) {
      try {
         ByteArrayInputStream in = new ByteArrayInputStream(bytes);
         DataInputStream data = new DataInputStream(in);
         this.saveVersion = data.readByte();
         // Loading also publishes the stage to GameCanvas.loadedTour.
         GameCanvas.loadedTour = this.stage = data.readInt();
         this.finished = data.readBoolean();
         this.unlockedMembers = data.readInt();
         this.lastTour = data.readInt();
         this.fame = data.readInt();
         this.wins = data.readInt();
         this.losses = data.readInt();
         byte[] field = new byte[16];
         data.read(field, 0, field.length);
         StringBuffer text = new StringBuffer(new String(field));

         int i;
         // Strips the trailing padding one space at a time, stopping at the first non-space
         // character. A field of 16 spaces becomes the empty string.
         for(i = text.length() - 1; i >= 0 && text.charAt(i) == ' '; ) {
            if(text.charAt(i) == ' ') {
               text.deleteCharAt(i);
               --i;
            }
         }

         this.playerName = text.toString();
         field = new byte[16];
         data.read(field, 0, field.length);
         text = new StringBuffer(new String(field));

         for(i = text.length() - 1; i >= 0 && text.charAt(i) == ' '; ) {
            if(text.charAt(i) == ' ') {
               text.deleteCharAt(i);
               --i;
            }
         }

         this.bandName = text.toString();
         field = new byte[16];
         data.read(field, 0, field.length);
         text = new StringBuffer(new String(field));

         for(i = text.length() - 1; i >= 0 && text.charAt(i) == ' '; ) {
            if(text.charAt(i) == ' ') {
               text.deleteCharAt(i);
               --i;
            }
         }

         this.managerName = text.toString();
         field = new byte[16];
         data.read(field, 0, field.length);
         // the tour name keeps its spaces
         this.tourName = new StringBuffer(new String(field)).toString();

         for(int a = 0; a < this.skillGrades.length; ++a) {
            for(int b = 0; b < this.skillGrades[a].length; ++b) {
               for(int c = 0; c < this.skillGrades[a][b].length; ++c) {
                  for(int d = 0; d < this.skillGrades[a][b][c].length; ++d) {
                     this.skillGrades[a][b][c][d] = data.readInt();
                  }
               }
            }
         }

         data.close();
         in.close();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

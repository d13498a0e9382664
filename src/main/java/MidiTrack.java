/*
 * Loads one track chunk from a MIDI stream and splits it into a flat list of Marker entries, a
 * list the events field keeps. The constructor copies `length` bytes into `data`, then calls
 * readEvent repeatedly on a stream over that copy. Each call reads one event: the status byte (or
 * running status), a meta type if there is one, and then its data bytes. All of an event's Markers
 * get the same absolute tick, which is the delta added to the previous event's tick.
 * `runningStatus` carries the last channel status from one call to the next and is cleared before
 * and after parsing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

final class MidiTrack {
   private int runningStatus;
   byte[] data;
   private Vector events;
   private Vector tempoEvents;
   private final MidiFile loader;

   public MidiTrack(MidiFile loader, int length, int index, DataInputStream in, int mode, boolean flag) throws IOException {
      super();
      this.loader = loader;
      this.events = new Vector();
      this.tempoEvents = new Vector();
      this.data = new byte[length];
      // The whole chunk is read before parsing, so parse errors cannot leave the outer stream
      // partway through a track.
      in.readFully(this.data);
      this.runningStatus = 0;
      DataInputStream trackData = new DataInputStream(new ByteArrayInputStream(this.data));

      // read events until the data runs out or the end of stream is reached
      while(trackData.available() > 0 && this.readEvent(this, trackData) >= 0L) {
      }

      this.runningStatus = 0;
      trackData.close();
   }

   /**
    * Returns the event's delta time, or -1 when the stream ends before a delta can be read. The
    * constructor loop treats -1 as the end of the track.
    */
   private long readEvent(MidiTrack track, DataInputStream in) throws IOException {
      long dataLength = 0L;
      Marker event = new Marker();
      Vector parts = new Vector();
      boolean isTempo = false;

      long delta;
      try {
         delta = MidiFile.readVariableLength(in);
      } catch (EOFException e) {
         return -1L;
      }

      int status = in.readUnsignedByte();
      switch(status) {
         // SysEx (0xF0 and 0xF7) carries its own variable-length size and cancels running status.
         case 240:
         case 247:
            event.value = status;
            track.runningStatus = 0;
            parts.addElement(event);
            dataLength = MidiFile.readVariableLength(in);
            break;
         // Meta events store 0xFF and then the type byte as two Markers, followed by a
         // variable-length data size.
         case 255:
            event.value = status;
            parts.addElement(event);
            int metaType = in.readUnsignedByte();
            event = new Marker();
            event.value = metaType;
            parts.addElement(event);
            // meta event 0x51 sets the tempo
            if(this.loader.format != 1 && metaType == 81) {
               isTempo = true;
            }

            dataLength = MidiFile.readVariableLength(in);
            break;
         default:
            int command;
            if((status & 128) != 0) {
               // Only 0x80 to 0xF0 are accepted here, because 0xF7 and 0xFF were handled above;
               // other system bytes throw.
               if(status > 240) {
                  throw new RuntimeException("NotesLoaderMidi status byte");
               }

               track.runningStatus = status;
               event.value = status;
               parts.addElement(event);
               command = status & 240;
               // Program change (0xC0) and channel pressure (0xD0) take one data byte; every other
               // channel message takes two.
               if(command != 192 && command != 208) {
                  dataLength = 2L;
               } else {
                  dataLength = 1L;
               }
            } else if((track.runningStatus & 128) != 0) {
               // running status: the byte read is already the first data byte
               event.value = track.runningStatus;
               parts.addElement(event);
               event = new Marker();
               event.value = status;
               parts.addElement(event);
               command = track.runningStatus & 240;
               // One data byte is already consumed, so two-byte messages need one more. One-byte
               // messages need none and keep dataLength at 0.
               if(command != 192 && command != 208) {
                  dataLength = 1L;
               }
            } else {
               throw new RuntimeException("NotesLoaderMidi default dush");
            }
      }

      for(long i = 0L; i < dataLength; ++i) {
         event = new Marker();
         event.value = in.readUnsignedByte();
         parts.addElement(event);
      }

      if(!this.loader.timingIsSmpte && isTempo) {
         // the three tempo data bytes must be present
         parts.elementAt(2);
         parts.elementAt(3);
         parts.elementAt(4);
         if(this.events.size() > 0) {
            this.events.elementAt(this.events.size() - 1);
         }

         EmptyHandler tempo = new EmptyHandler();
         this.tempoEvents.addElement(tempo);
      }

      long timestamp = delta;
      // Ticks accumulate from the last stored Marker. For example, a previous event at 480 plus a
      // delta of 120 stamps this event at 600.
      if(this.events.size() > 0) {
         Marker last = (Marker)this.events.elementAt(this.events.size() - 1);
         timestamp += last.timestamp;
      }

      for(int i = 0; i < parts.size(); ++i) {
         Marker part = (Marker)parts.elementAt(i);
         part.timestamp = timestamp;
         this.events.addElement(part);
      }

      return delta;
   }
}

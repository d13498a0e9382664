import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MidiFile{
    
    // data members...
    short format;
    private short trackCount;
    private int division;
    boolean timingIsSmpte;
    private MidiTrack track;
    
    public MidiFile() {
        new Vector();
        track = null;
    }
    
    /**
     * Reads the header and the single track, replacing the previous track. Returns the length of
     * the last track chunk read. Any file that is not format 0 with exactly one track throws a
     * RuntimeException.
     */
    final long parse(int fileID, byte[] filedata) throws IOException
    {
        // load the file data unless it was passed in
        byte[] tempData;
        // With no data passed in, the source depends on GameCanvas.loadedTour: when it is nonzero,
        // record fileID+2 is loaded, otherwise the raw resource fileID.
        if (filedata == null)
            tempData = (GameCanvas.loadedTour != 0 ? IntroScreen.loadRecord(fileID+2) : ResourceManager.getRawData(fileID));
        else
            tempData = filedata;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tempData));

        // first 4 bytes should be the standard midi header
        byte[] bridge = new byte[4];
        dis.readFully(bridge);
        String test = new String(bridge);
        int chunkLength = dis.readInt();

        // must be "MThd"
        if (!"MThd".equals(test) || chunkLength != 6)
        {
            throw new RuntimeException("MidiFileIn: file (" + fileID + ") does not appear to be a MIDI file! " + new String(bridge));
        }
        short fileFormat = dis.readShort();

        // format must be 0, 1 or 2
        if (fileFormat<0 || fileFormat>2) {
            throw new RuntimeException("MidiFileIn: the file (" + fileID + ") format is invalid!");
        }
        format = fileFormat;

        // only format 0 is supported
        if (format != 0)
        {
            throw new RuntimeException("kim is lazy and only supports midi format 0!  diaf");
        }

        short tracks = dis.readShort();

        // check for format/track combination validity
        if ((format==0) && (tracks != 1))
            throw new RuntimeException("MidiFileIn: invalid number of tracks (>1) for a file format = 0!");
        trackCount = tracks;

        // next 'word' is the file division information
        division = dis.readShort();

        // track the type of the timing given in the midi header
        timingIsSmpte = false;

        // bit 15 set means SMPTE based timing
        if ((division & 0x8000) != 0)
        {
            timingIsSmpte = true;
        }

        // loop through all tracks...
        for (int iTrack=0; iTrack < trackCount; iTrack++)
        {
            dis.readFully(bridge);

            if (!"MTrk".equals(new String(bridge)))
                throw new RuntimeException("invalid track header " + bridge);

            chunkLength = dis.readInt();
            // With format 0 only one track is accepted, so this runs exactly once.
            track = new MidiTrack(this, chunkLength, 0, dis, format, timingIsSmpte);
        }
        dis.close();
        return chunkLength;
    }
    
    /**
     * Rebuilds a midi file as a single track file, scaling its tempo events by a percentage.
     * @param fileID The underlying resource ID of the midi file in question.
     * @param slowDown If true, tempo values are lowered, otherwise raised.
     * @param percent How much the tempo changes, in percent.
     * @return The new midi file's data in byte form, or null on failure.
     */
    final byte[] scaleTempo(int fileID, boolean slowDown, int percent)
    {
        try{
            parse(fileID, null);
            // rewrite the original midi file, adjusting tempo events as necessary.
            MidiTrack tr = track;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
                        
            daos.writeInt(0x4D546864); // header "MThd"
            daos.writeInt(6); // chunklength
            daos.writeShort(0); // format
            daos.writeShort(1); // tracks
            daos.writeShort(division); 
            daos.writeInt(0x4D54726B); // "MTrk"
            ByteArrayOutputStream traos = new ByteArrayOutputStream(); // track data
            DataOutputStream datraos = new DataOutputStream(traos); // track data
            byte[] midata = tr.data;
            int i = 0;
            while (i < midata.length)
            {
                // Every 0xFF byte is treated as the start of a meta event. A tempo event is FF 51
                // 03 followed by a 3-byte value.
                if ((midata[i] & 0xFF) == 0xFF)
                {
                    datraos.writeByte(midata[i++]);
                    // After the 0xFF, i points at the meta type. For other types, only the type
                    // byte is copied here; the rest passes through the plain copy path.
                    if (midata[i] == (byte)0x51) // tempo event
                    {
                        // write the 0x51
                        datraos.writeByte(midata[i++]);
                        // write the length
                        datraos.writeByte(midata[i++]);
                        // now get the midi info...
                        int arr[] = new int[3];
                        arr[0] = midata[i++] & 0xFF;
                        arr[1] = midata[i++] & 0xFF;
                        arr[2] = midata[i++] & 0xFF;
                    
                        // the next three bytes hold the tempo
                        long newBPM = (arr[0] << 16) + (arr[1] << 8) + arr[2];
                        long absChange = newBPM * percent / 100;
                            
                        newBPM = (slowDown ? newBPM - absChange : newBPM + absChange);
                            
                        // write the new tempo bytes
                        datraos.writeByte((int) (newBPM >> 16) & 0xFF);
                        datraos.writeByte((int) (newBPM >> 8) & 0xFF);
                        datraos.writeByte((int) newBPM & 0xFF);
                        // The six bytes of the event are already consumed, so the trailing i++
                        // must be skipped.
                        continue;
                    }
                    else
                    {
                        datraos.writeByte(midata[i]);
                    }
                }
                else
                {
                    datraos.writeByte(midata[i]);
                }
                i++;
            }
            datraos.flush();
            byte[] localDat = traos.toByteArray();
            // The chunk length is only known once the track body is built, so the body is buffered
            // separately first.
            daos.writeInt(localDat.length);
            daos.write(localDat, 0, localDat.length);
            daos.flush();
            byte[] retArr = baos.toByteArray();
            datraos.close();
            traos.close();
            baos.close();
            daos.close();
            // return
            return retArr;
        } catch( Throwable t ){
            t.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads a MIDI variable-length quantity: 7 bits per byte, most significant first, with the
     * high bit marking that another byte follows. For example, 81 00 gives 128, and 7F gives 127.
     */
    static long readVariableLength(DataInputStream in) throws IOException
    {
        long value;
        
        //extract the variable length value from the stream
        if (((value = in.readUnsignedByte()) & 0x80) != 0) {
            int nextByte;
            value &= 0x7F;		/* chop off high bit */
            do {
                nextByte = in.readUnsignedByte();
                value = (value << 7) + (nextByte & 0x7F);
            } while ((nextByte & 0x80) != 0);
        }
        return value;
    }
    
    /**
     * Changes all program change events to random instruments.
     * @param fileID The underlying resource ID of the midi file.
     * @param dat The file data, or null to load it by its ID.
     * @return The new midi file's data in byte form, or null on failure.
     */
    final byte[] remapInstruments(int fileID, byte[] dat)
    {
        try{
            parse(fileID, dat);
            // rewrite the original midi file, swapping program changes.
            MidiTrack tr = track;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
                        
            daos.writeInt(0x4D546864); // header "MThd"
            daos.writeInt(6); // chunklength
            daos.writeShort(0); // format
            daos.writeShort(1); // tracks
            daos.writeShort(division); 
            daos.writeInt(0x4D54726B); // "MTrk"
            ByteArrayOutputStream traos = new ByteArrayOutputStream(); // track data
            DataOutputStream datraos = new DataOutputStream(traos); // track data
            byte[] midata = tr.data;
            int byteCntr = 0;
            while ( byteCntr < midata.length )
            {
                if ((midata[byteCntr] & 0xFF)==0xFF)
                {
                    datraos.writeByte(midata[byteCntr++]);
                    datraos.writeByte(midata[byteCntr++]);
                    final int theItemLength = midata[byteCntr]; // length of the meta event
                    datraos.writeByte(midata[byteCntr]);
                    for (int k=0; k<theItemLength; k++)
                    {
                        datraos.writeByte(midata[++byteCntr]); // preserve the other bytes...
                    }
                }
                else if (((midata[byteCntr]&0xf0)==0xC0)) // program change
                {
                    datraos.writeByte(midata[byteCntr]);
                    datraos.writeByte(randomizeInBlock(midata[++byteCntr]));
                }
                else
                    datraos.writeByte(midata[byteCntr]);
                byteCntr++;
            }
            datraos.flush();
            byte[] localDat = traos.toByteArray();
            daos.writeInt(localDat.length);
            daos.write(localDat, 0, localDat.length);
            daos.flush();
            byte[] retArr = baos.toByteArray();
            datraos.close();
            traos.close();
            baos.close();
            daos.close();
            // return
            return retArr;
        } catch( Throwable t ){
            t.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns a different random instrument patch from the same block of
     * eight patches as the given one.
     */
    private static int randomizeInBlock(int patch)
    {
        // Sixteen blocks of eight consecutive patches, covering 0 to 127.
        final int[][] blocks = { {0,7},{8,15},{16,23},{24,31},{32,39},{40,47},{48,55},{56,63},{64,71},{72,79},{80,87},{88,95},{96,103},{104,111},{112,119},{120,127}};
        for (int i=0; i<16; i++)
        {
            if ( patch>=blocks[i][0] && patch<=blocks[i][1] )
            {
                int localChoose = 0;
                while ( (localChoose=ResourceManager.randomRange(blocks[i][0], blocks[i][1])) == patch ); // choose a different one
                return localChoose;
            }
        }
        return 0; // this won't happen unless patch<0 || patch>127
    }
}

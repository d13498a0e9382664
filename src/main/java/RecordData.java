/*
 * Serializes the settings into five bytes: one for soundOn, then language as a big-endian
 * four-byte int. Any stream error is rethrown unchecked, keeping only its message text.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class RecordData {
	boolean	soundOn;
	int 		language;
    
    public final byte [] toBytes(){
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream daos      = new DataOutputStream(baos);
			
			daos.writeBoolean(soundOn);
			daos.writeInt(language);
			
			daos.flush();			
			final byte[] data = baos.toByteArray(); 
			daos.close();			
			baos.close();
			
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}    	
    }
}

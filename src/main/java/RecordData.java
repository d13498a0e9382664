import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

final class RecordData {
	boolean	enabled;
	int 		count;
    
    public final byte [] toBytes(){
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream daos      = new DataOutputStream(baos);
			
			daos.writeBoolean(enabled);
			daos.writeInt(count);
			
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

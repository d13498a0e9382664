/**
 * Plain record of chart numbers, a music id, title, artist and two byte arrays.
 */
public final class SaveData3 {

	public int leadChart;
	public int drumsChart;
	public int micChart;
	public int musicId;
	public int bassChart;
		
	public byte[] checksum = new byte[3];
	
	public byte[][] tableData = new byte[3][5];
	
	String title;
	String artist;
		
}

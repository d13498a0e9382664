public final class SaveData3 {

	public int level;
	public int lives;
	public int timeLeft;
	public int score;
	public int coins;
		
	public byte[] checksum = new byte[3];
	
	public byte[][] tableData = new byte[3][5];
	
	String playerName;
	String sessionToken;
		
}

/**
 * sound player: queues a sound, which update() then plays from the game loop
 * 
 */
interface TextSink {
	void playFile(String path, boolean loop);
	/**
	 * Like playFile, but the sound comes from an in-memory byte array.
	 */
	void playData(byte[] data, boolean loop);
	void stop();
	void update();
}

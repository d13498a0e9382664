/**
 * data consumer
 * 
 */
interface TextSink {
	void showText(String text, boolean bitesMe);
	void sendData(byte[] data, boolean bitesMe);
	void open();
	void close();
}

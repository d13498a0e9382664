final class Marker {
	long timestamp;
	int lastIndex=-1;

	public Marker(MidiFile thisMidi){}
}

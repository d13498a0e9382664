/**
 * Pairs a long timestamp with an int value that starts at -1.
 */
final class Marker {
	long timestamp;
	int value=-1;
}

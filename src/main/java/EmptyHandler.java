/**
 * Handler without any behaviour.
 */
final class EmptyHandler {
	public EmptyHandler(MidiFile midiFile) {

	}

} // End of class.

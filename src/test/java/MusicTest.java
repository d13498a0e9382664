/*
 * Checks MidiFile's tempo scaling and instrument remapping by comparing whole byte arrays, so a
 * change to any unexpected byte fails.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MusicTest {

	/** Where the track's first FF 51 03 tempo event keeps its three bytes. */
	static int tempoAt(byte[] midi) {
		// Starts at 22, past the 14-byte MThd header and the 8-byte MTrk header.
		for (int i = 22; i < midi.length - 3; i++) {
			if ((midi[i] & 0xFF) == 0xFF && midi[i + 1] == 0x51 && midi[i + 2] == 3) {
				return i + 3;
			}
		}
		throw new AssertionError("no tempo event");
	}

	@Test
	public void tempoScalingRewritesOnlyTheTempoBytes() throws Exception {
		Game.boot();
		byte[] music = ResourceManager.getRawData(1).clone();
		byte[] scaled = new MidiFile().scaleTempo(1, true, 20);
		int at = tempoAt(music);
		int tempo = (music[at] & 0xFF) << 16 | (music[at + 1] & 0xFF) << 8 | music[at + 2] & 0xFF;
		// Shortens the microseconds per quarter note by 20 percent: 500000 becomes 400000, a
		// faster tempo.
		tempo -= tempo * 20 / 100;
		music[at] = (byte) (tempo >> 16);
		music[at + 1] = (byte) (tempo >> 8);
		music[at + 2] = (byte) tempo;
		assertArrayEquals(music, scaled);
	}

	@Test
	public void remappingChangesOnlyTheProgramNumbers() throws Exception {
		byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 14,
			0, (byte) 0xFF, 0x51, 3, 7, (byte) 0xC5, 0x20, // a tempo whose middle byte looks like a program change
			0, (byte) 0xC1, 0x21, // channel 1: patch 33
			0, (byte) 0xFF, 0x2F, 0};
		byte[] remapped = new MidiFile().remapInstruments(0, midi);
		// Index 31 is the patch byte of the C1 program change, the only byte that may differ.
		int patch = remapped[31];
		assertTrue(patch >= 32 && patch <= 39 && patch != 0x21);
		remapped[31] = 0x21;
		assertArrayEquals(midi, remapped);
	}
}

/*
 * Plays songs through the real RhythmScreen, with key and pointer events timed on ResourceManager
 * timer 1. The helpers reach a song from the main menu, wait for its started flag, map chart
 * positions to timer times through the song's checkpoints, and replay the chart's own Beat data as
 * one sorted list of key downs and ups. The tests then check hit counts in GameCanvas.gameData and
 * private song fields read by reflection.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class PlayTest {

	/** Main menu → FREE PLAY → BASIC → the first song, first instrument → no power-up → the song. */
	static RhythmScreen startSong(int menuItem, int instrument) throws Exception {
		openSongScreen(menuItem);
		// Each right press moves the selection one instrument on from the first.
		for (int i = 0; i < instrument; i++) {
			Game.press(3);
		}
		Game.press(4);
		return waitPlaying();
	}

	/** Main menu → CAREER (0) or FREE PLAY (1) → BASIC → the song/instrument screen. */
	static void openSongScreen(int menuItem) throws Exception {
		Game.boot();
		for (int i = 0; i < menuItem; i++) {
			Game.press(1);
		}
		Game.press(4);
		Game.waitFor(BrowseScreen.class, 5000);
		Game.press(4);
		Game.waitFor(BandStatsScreen.class, 5000);
	}

	static RhythmScreen waitPlaying() throws Exception {
		// Waits up to 5 s for the screen, then up to 10 s more for its started flag.
		RhythmScreen song = (RhythmScreen) Game.waitFor(RhythmScreen.class, 5000);
		long end = System.currentTimeMillis() + 10000;
		while (!((Boolean) Game.field(song, "started")).booleanValue()) {
			assertTrue("the song did not start", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		return song;
	}

	/** The time of a chart position, on timer 1, in ms. */
	static long timeOf(RhythmScreen song, long position) throws Exception {
		BeatPosition[] cps = (BeatPosition[]) Game.field(song, "checkpoints");
		int s = 1;
		// Finds the first checkpoint at or past position, stopping at the last one, so positions
		// beyond it extrapolate from the final segment.
		while (s < cps.length - 1 && cps[s].position < position) {
			s++;
		}
		// Linear interpolation: with checkpoints at position 0, time 0 and position 96, time 300,
		// position 48 gives 150.
		long t = cps[s - 1].time + (position - cps[s - 1].position) * (cps[s].time - cps[s - 1].time) / (cps[s].position - cps[s - 1].position);
		// Checkpoint time counts 150 units a second, so 300 units add 2000 ms to startTime.
		return ((Long) Game.field(song, "startTime")).longValue() + t * 1000 / 150;
	}

	static void waitUntil(long timer1) throws Exception {
		long left;
		// Sleeps at most 5 ms at a time, so the event fires within a few ms of timer1; returns at
		// once if that time has passed.
		while ((left = timer1 - ResourceManager.getTimerElapsed(1)) > 0) {
			Thread.sleep(Math.min(left, 5));
		}
	}

	/** Presses each note's lane key on time, holding through holds; returns how many notes were pressed. */
	static int playChart(RhythmScreen song) throws Exception {
		return playChart(song, false);
	}

	static int playChart(RhythmScreen song, boolean untilCharged) throws Exception {
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		long[] keys = (long[]) Game.field(song, "keyCodes");
		List<long[]> events = new ArrayList<long[]>(); // time, action, 1 = down / 0 = up
		int pressed = 0;
		for (int i = 0; i < cues.length; i++) {
			Beat b = cues[i];
			long t = timeOf(song, b.position);
			// Counts each note not marked missed once, even when it spans two lanes.
			if (!b.missed) {
				pressed++;
			}
			for (int lane = 0; lane < 4; lane++) { // every lane of a two-lane note
				// beatId is a lane bit mask: bit n is lane n, and keyCodes[n] holds the Game
				// action for that lane.
				if ((b.beatId & 1 << lane) == 0) {
					continue;
				}
				int action = (int) keys[lane];
				// Missed notes get only a release; others get a press, plus a release 40 ms later
				// when hit is clear, so the rest stay held.
				if (b.missed) {
					events.add(new long[] {t, action, 0});
				} else {
					events.add(new long[] {t, action, 1});
					if (!b.hit) {
						events.add(new long[] {t + 40, action, 0});
					}
				}
			}
		}
		// Builds one timeline of all lanes and notes; the sort is stable, so events at the same
		// time keep their order.
		Collections.sort(events, (a, b) -> Long.compare(a[0], b[0]));
		for (long[] e : events) {
			if (untilCharged && ((Integer) Game.field(song, "powerMode")).intValue() == 1) {
				break;
			}
			waitUntil(e[0]);
			if (e[2] == 1) {
				Game.down((int) e[1]);
			} else {
				Game.up((int) e[1]);
			}
		}
		return pressed;
	}

	static int sum(int[] counts, int from, int to) {
		int n = 0;
		for (int i = from; i <= to; i++) {
			n += counts[i];
		}
		return n;
	}

	@Test
	public void songPlayedOnTimeReachesResultsWithEveryHitCounted() throws Exception {
		RhythmScreen song = startSong(1, 0);
		int pressed = playChart(song);
		Game.waitFor(ResultsScreen.class, 15000);
		SaveData result = GameCanvas.gameData;
		assertEquals(pressed, sum(result.hitCounts, 0, 3));
		assertEquals(0, result.hitCounts[4]);
		assertTrue(result.hitCounts[5] > 0); // holds held to their end
		assertTrue(result.score > 0);
	}

	@Test
	public void fireUsesTheChargedPowerUp() throws Exception {
		Game.boot();
		GameCanvas.saveState.unlockedMembers = 128; // Phil the Random Eraser unlocked
		GameCanvas.saveState.skillGrades[0][0][4][0] = 30; // ADVANCED open
		GameCanvas.saveState.skillGrades[0][1][4][0] = 30;
		Game.press(1);
		Game.press(4);
		Game.waitFor(BrowseScreen.class, 5000);
		Game.press(1);
		Game.press(4);
		Game.waitFor(BandStatsScreen.class, 5000);
		Game.press(0); // the second song
		Game.press(4);
		Game.waitFor(SongSelectScreen.class, 5000);
		Game.press(4); // Phil
		RhythmScreen song = waitPlaying();
		// Stops once charged, so notes are left ahead for the power-up.
		playChart(song, true);
		assertEquals(1, ((Integer) Game.field(song, "powerMode")).intValue());
		Game.press(4);
		assertEquals(0, ((Integer) Game.field(song, "powerLevel")).intValue());
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		int from = ((Integer) Game.field(song, "cueIndex")).intValue();
		int erased = 0;
		for (int i = from; i < cues.length; i++) {
			// Bit 0 of flags on each cue not yet reached counts as one erased note.
			erased += cues[i].flags & 1;
		}
		assertTrue(erased > 0);
	}

	@Test
	public void tapsChooseTheSongAndHitTheLaneButtons() throws Exception {
		Game.boot();
		Game.press(1);
		Game.press(4);
		Game.waitFor(BrowseScreen.class, 5000);
		Game.tap(80, 100); // BASIC
		Game.waitFor(BandStatsScreen.class, 5000);
		GameCanvas.selection.instrument = 2; // drums, picked before
		Game.tap(2 * ResourceManager.screenWidth() / 4 + 10, 110); // the selected instrument: on to the song, past an empty power-up select
		RhythmScreen song = waitPlaying();
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		// Each buttonBounds row holds x, y, width and height for one lane; the first note's lowest
		// lane bit picks the row, and the tap hits its centre.
		int[] button = ((int[][]) Game.field(song, "buttonBounds"))[Integer.numberOfTrailingZeros(cues[0].beatId)];
		waitUntil(timeOf(song, cues[0].position));
		Game.tap(button[0] + button[2] / 2, button[1] + button[3] / 2);
		assertEquals(1, sum(GameCanvas.gameData.hitCounts, 0, 3));
	}

	@Test
	public void keyFarFromAnyNoteScoresNoHit() throws Exception {
		RhythmScreen song = startSong(1, 2);
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		long[] keys = (long[]) Game.field(song, "keyCodes");
		// A second before the first note, pressing every lane key is too early to rank or to start
		// a streak.
		waitUntil(timeOf(song, cues[0].position) - 1000);
		for (int lane = 0; lane < 4; lane++) {
			Game.press((int) keys[lane]);
		}
		assertEquals(0, sum(GameCanvas.gameData.hitCounts, 0, 6));
		assertEquals(0, ((Integer) Game.field(song, "streak")).intValue());
	}

	@Test
	public void restartFromPauseMenuStartsTheSongOver() throws Exception {
		RhythmScreen song = startSong(0, 1);
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		long[] keys = (long[]) Game.field(song, "keyCodes");
		waitUntil(timeOf(song, cues[0].position));
		Game.press((int) keys[Integer.numberOfTrailingZeros(cues[0].beatId)]);
		assertEquals(1, sum(GameCanvas.gameData.hitCounts, 0, 3));
		// Action 6 is the soft key Game sends as -7; the sleep lets the pause menu appear.
		Game.press(6);
		Thread.sleep(700);
		Object menu = Game.field(song, "currentScreen");
		assertTrue("no pause menu but " + menu, menu instanceof PauseMenu);
		Game.press(4); // RESTART, the first item
		assertSame(song, waitPlaying());
		assertNull(Game.field(song, "currentScreen"));
		assertEquals(0, sum(GameCanvas.gameData.hitCounts, 0, 6));
		assertEquals(0, ((Integer) Game.field(song, "cueIndex")).intValue());
		for (Beat b : cues) {
			assertEquals("a rank kept from before the restart", 127, b.maxDelay);
		}
		assertTrue(ResourceManager.getTimerElapsed(1) - ((Long) Game.field(song, "startTime")).longValue() < 1000);
	}

	@Test
	public void twoLaneNoteScoresOnceBothItsLanesAreHit() throws Exception {
		RhythmScreen song = startSong(1, 0);
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		long[] keys = (long[]) Game.field(song, "keyCodes");
		// Cue 4 of this chart spans two lanes; the lowest and highest set bits of beatId name
		// them.
		Beat twoLanes = cues[4];
		assertEquals(2, Integer.bitCount(twoLanes.beatId));
		waitUntil(timeOf(song, twoLanes.position));
		Game.press((int) keys[Integer.numberOfTrailingZeros(twoLanes.beatId)]);
		assertEquals(0, sum(GameCanvas.gameData.hitCounts, 0, 3));
		Game.press((int) keys[31 - Integer.numberOfLeadingZeros(twoLanes.beatId)]);
		assertEquals(1, sum(GameCanvas.gameData.hitCounts, 0, 3));
	}

	@Test
	public void songWithNoPowerUpVariantPlaysOn() throws Exception {
		Game.boot();
		GameCanvas.saveState.unlockedMembers = 0; // no member unlocked: the power-up select is passed
		// -1 selects no power-up; 7 is set again at the end because Game keeps one booted MIDlet
		// for the whole JVM.
		GameCanvas.gameData.powerUp = -1;
		RhythmScreen song = startSong(1, 0);
		Beat[] cues = (Beat[]) Game.field(song, "cues");
		// A second past the second note, cueIndex must have moved on.
		waitUntil(timeOf(song, cues[1].position) + 1000);
		assertTrue(((Integer) Game.field(song, "cueIndex")).intValue() > 0);
		GameCanvas.gameData.powerUp = 7;
	}

	/** Fire's release, on the event thread as a player's key, while the song/instrument screen hands over to the song past an empty power-up select. */
	@Test
	public void keyReleasedWhileHandingOverToTheSong() throws Exception {
		openSongScreen(1);
		GameCanvas.saveState.unlockedMembers = 0; // no member unlocked
		final Object controller = Game.field(Game.canvas, "currentScreen");
		final Thread gameThread = (Thread) Game.field(Game.canvas, "gameThread");
		final Display display = Display.getDisplay(GameCanvas.midlet);
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch released = new CountDownLatch(1);
		display.callSerially(new Runnable() {
			boolean pressed;

			public void run() {
				try {
					// pressed limits the press to the first run, since the runnable may requeue
					// itself below.
					if (!pressed) {
						Game.down(4);
						pressed = true;
					}
					// the handover waits here for its paint, which this event thread holds back
					while (Game.field(controller, "currentScreen") != null) {
						// The game thread counts as being at a frame's end when it waits outside
						// showScreen; this run then requeues itself and checks again on its next
						// turn.
						boolean atFrameEnd = gameThread.getState() == Thread.State.WAITING;
						for (StackTraceElement e : gameThread.getStackTrace()) {
							atFrameEnd &= !e.getMethodName().equals("showScreen");
						}
						if (atFrameEnd) {
							display.callSerially(this); // let the frame's own paint through first
							return;
						}
						Thread.sleep(1);
					}
					// Fire is released on the event thread only after the controller's
					// currentScreen has cleared.
					Game.up(4);
				} catch (Throwable t) {
					thrown[0] = t;
				}
				// Reached on every run that gets past the loop, failed or not, so the await below
				// ends early.
				released.countDown();
			}
		});
		assertTrue(released.await(10, TimeUnit.SECONDS));
		assertNull(thrown[0]);
		waitPlaying();
	}
}

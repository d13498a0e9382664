/*
 * Checks how ResultsScreen turns a song result in GameCanvas.gameData into changes to the profile
 * in GameCanvas.saveState. Also checks that the profile survives a restart and a byte round trip.
 * results() fills in the result and shows the results screen directly, without playing the song.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressTest {

	/** Opens the results of a song as RhythmScreen leaves them: song 0, lead, basic. */
	static ResultsScreen results(boolean freePlay, int grade) throws Exception {
		Game.boot();
		SaveData result = GameCanvas.gameData;
		result.freePlay = freePlay;
		result.songIndex = 0;
		result.grade = (byte) grade;
		result.score = 5000;
		result.maxCombo = 12;
		GameCanvas.selection.instrument = 0;
		GameCanvas.selection.difficulty = 0;
		Game.show("gs_resultsScreen");
		return (ResultsScreen) Game.waitFor(ResultsScreen.class, 5000);
	}

	@Test
	public void careerResultUpdatesGradeUnlocksMembersAndSurvivesRestart() throws Exception {
		Game.boot();
		SaveData2 profile = GameCanvas.saveState;
		for (int instrument = 0; instrument < 4; instrument++) {
			profile.skillGrades[0][1][instrument][0] = 1; // the other song, played well before
		}
		profile.skillGrades[0][1][4][0] = 50;
		ResultsScreen screen = results(false, 2);
		assertEquals(2, profile.skillGrades[0][0][0][0]);
		assertEquals(10, profile.skillGrades[0][0][4][0]); // an A on one instrument: 4 points
		// Both bits 7 and 0 are set: two members unlocked by this one result.
		assertEquals(128 | 1, profile.unlockedMembers);

		Game.press(4); // NEXT: the two unlock notices, then the menu
		// State 1 shows the notices; two more fires reach state 2.
		assertEquals(1, ((Integer) Game.field(screen, "state")).intValue());
		Game.press(4);
		Game.press(4);
		assertEquals(2, ((Integer) Game.field(screen, "state")).intValue());

		// restart replaces the in-memory profile before the intro reads the records, so these
		// values come back from storage.
		Game.restart();
		profile = GameCanvas.saveState;
		assertEquals(128 | 1, profile.unlockedMembers);
		assertEquals(2, profile.skillGrades[0][0][0][0]);
		assertEquals(50, profile.skillGrades[0][1][4][0]);
		Game.show("gs_powerupSelect");
		SongSelectScreen select = (SongSelectScreen) Game.waitFor(SongSelectScreen.class, 5000);
		ScrollList members = (ScrollList) Game.field(select, "songMenu");
		assertEquals(3, members.items.size()); // the two unlocked, and none
		// The list shows member 1 before member 0, each by the first entry of its bandNames row.
		assertEquals(Strings.bandNames[1][0], Game.itemText(members, 0));
		assertEquals(Strings.bandNames[0][0], Game.itemText(members, 1));

		// a worse result keeps the better grade
		results(false, 5);
		// Grade 5 after grade 2 leaves 2 stored, so a lower grade number counts as better.
		assertEquals(2, GameCanvas.saveState.skillGrades[0][0][0][0]);
	}

	@Test
	public void longTourNameKeepsTheRestOfTheProfile() throws Exception {
		SaveData2 profile = new SaveData2();
		// A 20-character name; the round trip must still bring back the other fields intact.
		profile.tourName = "The Long Summer Tour";
		profile.unlockedMembers = 129;
		profile.skillGrades[0][1][4][0] = 50;
		SaveData2 loaded = new SaveData2();
		loaded.fromBytes(profile.toBytes());
		assertEquals(129, loaded.unlockedMembers);
		assertEquals(50, loaded.skillGrades[0][1][4][0]);
	}

	@Test
	public void freePlayResultChangesNoGrade() throws Exception {
		Game.boot();
		int before = GameCanvas.saveState.skillGrades[0][0][1][0];
		// Record 0 is read first so the test can show that free play writes no profile either.
		byte[] stored = SpriteCache.readRecord(0);
		GameCanvas.selection.instrument = 1;
		results(true, 0);
		assertEquals(before, GameCanvas.saveState.skillGrades[0][0][1][0]);
		assertArrayEquals(stored, SpriteCache.readRecord(0));
	}

	@Test
	public void advancedOpensOnlyWhenEverySongIsGradedAbove27() throws Exception {
		Game.boot();
		SaveData2 profile = GameCanvas.saveState;
		profile.skillGrades[0][0][4][0] = 40;
		// With one song at 27, down on the difficulty list can't leave BASIC, so selectedIndex
		// stays 0.
		profile.skillGrades[0][1][4][0] = 27;
		Game.show("gs_DifficultySelect");
		BrowseScreen browse = (BrowseScreen) Game.waitFor(BrowseScreen.class, 5000);
		Game.press(1);
		assertEquals(0, ((Integer) Game.field(browse, "selectedIndex")).intValue());

		// At 28 both songs pass, and down then fire picks difficulty 1.
		profile.skillGrades[0][1][4][0] = 28;
		Game.show("gs_DifficultySelect");
		browse = (BrowseScreen) Game.waitFor(BrowseScreen.class, 5000);
		Game.press(1);
		Game.press(4);
		Game.waitFor(BandStatsScreen.class, 5000);
		assertEquals(1, GameCanvas.selection.difficulty);
	}
}

/*
 * Shows the outcome of a finished song and lets the player move on. The constructor updates the
 * stored grades for the played song and records newly earned power-ups in `unlocks`. It also saves
 * the profile and builds a three-item choice list. `render` paints according to `state`, and
 * `keyPressed` moves it from results to the unlock notifications (if any) to the choice list.
 * Going to the main menu first passes through a yes/no dialog. `update` flips `blinkOn` every two
 * seconds once its timer is started, and the static helpers format numbers with commas and wrap
 * text to a pixel width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Results screen: shows the score and hit counts of a finished song, updates grades, checks power-up unlocks, and offers song select, retry or main menu. */
public class ResultsScreen implements Screen {

	/** Screen is currently in the results overview state. */
	private static final int STATE_RESULTS = 0;
	/** Screen is currently cycling unlock notifications. */
	private static final int STATE_UNLOCKS = 1;
	/** Screen is currently showing the choice list, after the results or after the unlocks. */
	private static final int STATE_BUTTONS = 2;
	/**
	 * While true the confirmation box is painted over everything else, and `keyPressed` handles
	 * only the confirm and cancel keys.
	 */
	private boolean showDialog;

	/** Current results sub-state (STATE_RESULTS, STATE_UNLOCKS, or STATE_BUTTONS). When STATE_BUTTONS, the list of choices is shown. */
	private int state;

	/** What is painted behind the choice list in STATE_BUTTONS: 0 = results, 1 = last unlock notification. */
	private int phase;

	/** Song result data passed in by the caller. */
	private SaveData stats;

	/** Value counted up in place of the score while the blink is off on a win/lose result. */
	private long playTime;

	/** Bitmap font for the title and the "MaxCombo" label. */
	private BitmapFont headerFont;

	/** Bitmap font for the numbers (score, combo, hit counts). */
	private BitmapFont bodyFont;

	/** Area in whose centre the grade icon is drawn. */
	private Rect highlightRect;

	/** {@code true} for a win/lose match result; such a result skips grading and the choice list. */
	private boolean finished;

	/** {@code true} if the match was won. */
	private boolean won;

	/** Current game data. */
	private SaveData gameData;

	/** First hit-count row shown in the scrolling single-column list (0–6). */
	private int frameIndex;

	/**
	 * Timer value at which the scrolling hit-count list started; 0 means it has not started, and
	 * the first paint of that layout sets it.
	 */
	private long animStart;
	/**
	 * Set during the sliding part of each six-second scroll cycle so that `frameIndex` steps back
	 * exactly once when the cycle returns to its still part.
	 */
	private boolean animPending;

	/** Whether the score (rather than {@link #playTime}) is currently shown on a win/lose result; toggled every two seconds. */
	private boolean blinkOn;

	/**
	 * Timer value of the last blink flip; while it is 0, `update` never flips `blinkOn`.
	 */
	private long blinkTimer;

	private long lastTick;

	/** Choice list shown in STATE_BUTTONS; {@code null} for a win/lose result. */
	private ScrollList menu;

	/** Panel style passed to the choice list. */
	private TitledPanel menuStyle;
	/**
	 * Index into `unlocks` of the notification being painted; reset to 0 on entering STATE_UNLOCKS
	 * and advanced by one per key.
	 */
	private int unlockIndex;

	/** When {@code true} the unlock notifications are shown before the choice list. */
	private boolean hasNewUnlock;
	/**
	 * Holds `Point`s whose x picks the kind of notification (0 song, 1 difficulty, 2 tour, 3
	 * power-up) and whose y is a song index or a power-up bit; the constructor only adds kind 3.
	 */
	private Vector unlocks;

	/** Receives the screen changes requested from this screen. */
	private ScreenListener gameStates;
	/**
	 * Each label array holds three entries and is indexed by `ResourceManager.language`, so that
	 * value must be 0, 1 or 2.
	 */
	private String[] songSelectLabels;
	private String[] retryLabels;
	private String[] mainMenuLabels;
	private String[] newUnlockLabels;
	private String[] freeplayLabels;
	private String[] difficultyLabels;
	private String[] advancedLabels;
	private String[] newTourLabels;
	private String[] downloadLabels;
	private String[] mainMenuHintLabels;
	private String[] bandMemberLabels;
	private String[] powerupLabels;
	private String[] randomEraserLabels;
	private String[] laneEraserLabels;
	private String[] ultraEraserLabels;
	private String[] healthLabels;
	private String[] acceleratorLabels;
	private String[] healthUpLabels;
	private String[] defenderHealthLabels;
	private String[] defenderLabels;
	private String[] perfectTimingLabels;
	private String[] youWinLabels;
	private String[] youLoseLabels;
	private String[] resultsLabels;
	private String[] maxComboLabels;

	/** Confirmation prompt shown before returning to the main menu. */
	private String[] sureLabels;

	/**
	 * The background is chosen first and the choice list is drawn over it; the dialog is painted
	 * last so it covers both.
	 */
	public final void render(Graphics graphics) {
		if(state == STATE_RESULTS) {
			paintResults(graphics);
		} else if(state == STATE_UNLOCKS) {
			paintUnlockPopup(graphics);
		} else {
			if(phase == 0) {
				paintResults(graphics);
			} else {
				paintUnlockPopup(graphics);
			}
			menu.paint(graphics, 3);
		}
		if(showDialog) {
			int centerX = ResourceManager.screenWidth() / 2;
			int centerY = ResourceManager.screenHeight() / 2;
			// The box is three lines of font 31 tall: a white rectangle with a black one inset by
			// a pixel leaves a one-pixel white border.
			int height = ResourceManager.getFont(31).getHeight() * 3;
			graphics.setColor(0xffffff);
			// `centerX << 1` is the screen width rounded down to even, e.g. 241 / 2 = 120, shifted
			// to 240.
			graphics.fillRect(0, centerY - height / 2, centerX << 1, height);
			graphics.setColor(0);
			graphics.fillRect(1, centerY - height / 2 + 1, (centerX << 1) - 2, height - 2);
			ResourceManager.getFont(31).drawText(graphics, sureLabels[ResourceManager.language], centerX, centerY, 3);
		}
	}


	/**
	 * Paints the "new unlock" header and the notification at `unlockIndex`, so `unlocks` must hold
	 * at least `unlockIndex + 1` entries when this is called.
	 */
	private void paintUnlockPopup(Graphics graphics) {
		SaveData3[] songs = GameCanvas.songs;
		ResourceManager.getFont(35);
		BitmapFont font = ResourceManager.getFont(31);
		font.drawText(graphics, newUnlockLabels[ResourceManager.language], ResourceManager.screenWidth() / 2, 2, 17);
		Point unlock = (Point)unlocks.elementAt(unlockIndex);
		int centerX = ResourceManager.screenWidth() / 2;
		int centerY = ResourceManager.screenHeight() / 2;

		switch(unlock.x) {
		case 0:
			font.drawText(graphics, freeplayLabels[ResourceManager.language], centerX, centerY - 2, 33);
			font.drawText(graphics, songs[unlock.y].title, centerX, centerY + 2, 17);
			return;
		case 1:
			font.drawText(graphics, difficultyLabels[ResourceManager.language], centerX, centerY - 2, 33);
			font.drawText(graphics, advancedLabels[ResourceManager.language], centerX, centerY + 2, 17);
			return;
		case 2:
			font.drawText(graphics, newTourLabels[ResourceManager.language], centerX, centerY - 2, 33);
			font.drawText(graphics, downloadLabels[ResourceManager.language], centerX, centerY + 2, 17);
			font.drawText(graphics, mainMenuHintLabels[ResourceManager.language], centerX, centerY + 2 + font.getHeight() + 2, 17);
			return;
		case 3:
			// For a power-up the icon is centred on the screen, the two header lines sit above
			// half its height, and the name lines start just below it.
			int imageHeight = ResourceManager.getSprite(70).getImageHeight();
			int iconY = centerY;
			font.drawText(graphics, bandMemberLabels[ResourceManager.language], centerX, centerY - imageHeight / 2 - (4 + font.getHeight()), 33);
			font.drawText(graphics, powerupLabels[ResourceManager.language], centerX, centerY - imageHeight / 2 - 2, 33);
			int textY = centerY + imageHeight / 2;
			// `y` is the power-up's bit in `unlockedMembers`; each bit picks its own icon frame
			// and name, e.g. 128 draws frame 0 with the random eraser label.
			switch(unlock.y) {
			case 1:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 1, 3);
				font.drawText(graphics, laneEraserLabels[ResourceManager.language], centerX, textY + 2, 17);
				return;
			case 2:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 2, 3);
				font.drawText(graphics, ultraEraserLabels[ResourceManager.language], centerX, textY + 2, 17);
				return;
			case 4:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 6, 3);
				font.drawText(graphics, perfectTimingLabels[ResourceManager.language], centerX, textY + 2, 17);
				return;
			case 16:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 4, 3);
				font.drawText(graphics, healthUpLabels[ResourceManager.language], centerX, textY + 2, 17);
				return;
			case 32:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 5, 3);
				font.drawText(graphics, defenderHealthLabels[ResourceManager.language], centerX, textY + 2, 17);
				font.drawText(graphics, defenderLabels[ResourceManager.language], centerX, textY + 2 + font.getHeight() + 2, 17);
				return;
			case 64:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 3, 3);
				font.drawText(graphics, healthLabels[ResourceManager.language], centerX, textY + 2, 17);
				font.drawText(graphics, acceleratorLabels[ResourceManager.language], centerX, textY + 2 + font.getHeight() + 2, 17);
				return;
			case 128:
				ResourceManager.getSprite(70).drawFrame(graphics, centerX, iconY, 0, 3);
				font.drawText(graphics, randomEraserLabels[ResourceManager.language], centerX, textY + 2, 17);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	/** Paints the title, the counted-up score and max combo, the instrument and grade icons and the hit counts. */
	private void paintResults(Graphics graphics) {
		DownloadStatus selection = GameCanvas.selection;
		BitmapFont headerFont = this.headerFont;
		BitmapFont bodyFont = this.bodyFont;
		SpriteSheet sprite = ResourceManager.getSprite(0x47);
		String title;
		if(finished) {
			if(won) {
				title = youWinLabels[ResourceManager.language];
			} else {
				title = youLoseLabels[ResourceManager.language];
			}
		} else {
			title = resultsLabels[ResourceManager.language];
		}
		headerFont.drawText(graphics, title, 1, 1, 20);
		SpriteSheet statusSprite = ResourceManager.getSprite(0x35);
		int titleWidth = headerFont.measureWidth(title);
		// The instrument icon is placed two pixels to the right of the measured title.
		statusSprite.drawFrame(graphics, 1 + (2 + titleWidth), 1, selection.instrument, 20);

		// Score and combo count up while this timer value runs from 0 to 800 ms, e.g. at 400 ms a
		// score of 5000 shows as 2,500.
		long now = ResourceManager.getTimerElapsedDefault();
		int scoreY = ResourceManager.getSprite(0x4a).getImageHeight() * 3 / 2;
		// Numbers are right-aligned to a point 20 pixels in from the right edge.
		int rightX = ResourceManager.screenWidth() - 2 - 18;
		String scoreText;
		// A plain result always shows the score; a win/lose result alternates between the score
		// and `playTime` as `blinkOn` flips, with sprite frame 0 or 1 marking which is shown.
		if(!finished || blinkOn) {
			scoreText = formatScore(interpolate(0L, 800L, now, stats.score), -1);
			bodyFont.drawText(graphics, scoreText, rightX, scoreY, 24);
			if(finished) {
				ResourceManager.getSprite(0x4a).drawFrame(graphics, rightX, 1, 0, 24);
			}
		} else {
			scoreText = formatScore(interpolate(0L, 800L, now, playTime), -1);
			bodyFont.drawText(graphics, scoreText, rightX, scoreY, 24);
			ResourceManager.getSprite(0x4a).drawFrame(graphics, rightX, 1, 1, 24);
		}

		// Grade 0 draws the animated current frame twice with two anchors; any other grade draws
		// the fixed frame `grade - 1`.
		if(gameData.grade == 0) {
			ResourceManager.getSprite(106).drawCurrentFrame(graphics, highlightRect.x + highlightRect.width / 2, highlightRect.y + highlightRect.height / 2, 10);
			ResourceManager.getSprite(106).drawCurrentFrame(graphics, highlightRect.x + highlightRect.width / 2, highlightRect.y + highlightRect.height / 2, 6);
		} else {
			ResourceManager.getSprite(106).drawFrame(graphics, highlightRect.x + highlightRect.width / 2, highlightRect.y + highlightRect.height / 2, gameData.grade - 1, 3);
		}

		int comboY = bodyFont.getHeight() * 3 + 4;
		scoreText = formatScore(interpolate(0L, 800L, now, stats.maxCombo), -1);
		bodyFont.drawText(graphics, scoreText, rightX, comboY, 24);
		// The label's right end is the number's left edge moved right by the width of "ombo", but
		// never past two pixels from the screen edge.
		int comboLabelWidth = headerFont.measureWidth("ombo");
		int textWidth = bodyFont.measureWidth(scoreText);
		int maxComboX = rightX - textWidth + comboLabelWidth;
		if(maxComboX > ResourceManager.screenWidth() - 2) {
			maxComboX = ResourceManager.screenWidth() - 2;
		}
		headerFont.drawText(graphics, maxComboLabels[ResourceManager.language], maxComboX, comboY - (headerFont.getHeight() / 2 + 2), 24);

		int comboBottom = comboY + (bodyFont.getHeight() + 2);
		// The hit-count grid fills the space between the combo line and the strip at the bottom
		// reserved for the default font.
		int gridTop = comboBottom + sprite.getImageHeight() * 3 / 4;
		ResourceManager.screenHeight();
		int gridBottom = ResourceManager.screenHeight() - (sprite.getImageHeight() / 8 + GameCanvas.defaultFont.getHeight() + 2);
		int gridHeight = gridBottom - gridTop;
		SpriteSheet meterSprite;
		// Languages 1 and 2 have their own meter sprites; any other value uses the default one.
		switch(ResourceManager.language) {
		case 1:
			meterSprite = ResourceManager.getSprite(0x8d);
			break;
		case 2:
			meterSprite = ResourceManager.getSprite(0x8e);
			break;
		default:
			meterSprite = ResourceManager.getSprite(0x48);
			break;
		}
		int meterPad = ResourceManager.screenWidth() / 30;
		// A cell holds the meter label plus room for three digits, and a row is one body-font line
		// plus 3 pixels.
		int cellW = meterSprite.getFrameOffset(0) + bodyFont.measureWidth("000") + 2;
		int cellH = bodyFont.getHeight() + 3;
		// Columns are as many cells as fit across, e.g. 240 / 60 = 4; if all seven rows fit
		// vertically, one column is used instead.
		int numCols = ResourceManager.screenWidth() / cellW;
		if(gridHeight / cellH >= 7) {
			numCols = 1;
		}
		if(numCols == 1) {
			cellW = ResourceManager.screenWidth() - meterPad;
		}
		// This branch runs only when a single column is used but fewer than seven rows fit, so the
		// rows are scrolled.
		if(numCols == 1 && gridHeight / cellH < 7) {
			// Not all seven rows fit: scroll the single column by one row every six seconds.
			if(animStart == 0L) {
				animStart = ResourceManager.getTimerElapsedDefault();
			}
			long elapsed = ResourceManager.getTimerElapsedDefault() - animStart;
			// Each cycle rests for 4000 ms and then slides down by one row over 2000 ms, e.g. at
			// 5000 ms with `cellH` 14 the offset is 14 × 1000 / 2000 = 7.
			long cycle = elapsed % 6000L;
			int scrollY = 0;
			if(cycle > 4000L) {
				scrollY = (int)(cellH * (cycle - 4000L) / 2000L);
				animPending = true;
			} else if(animPending) {
				animPending = false;
				// Stepping back with wrap-around from 0 to 6 keeps the first visible row in 0..6
				// and makes the slide end where the shifted list begins.
				frameIndex--;
				if(frameIndex < 0) {
					frameIndex = 6;
				}
			}
			int row = frameIndex;
			// The clip is narrowed to the grid so sliding rows do not draw over the rest of the
			// screen, then restored afterwards.
			Rect clipRect = new Rect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setClip(0, gridTop, ResourceManager.screenWidth(), gridHeight);
			// Only as many rows as fit are drawn, starting at `frameIndex` and wrapping from 6
			// back to 0.
			for(int j = 0; j < gridHeight / cellH; j++) {
				int x = ResourceManager.screenWidth() / 2 - cellW * 1 / 2 + cellW * 0;
				int y = gridTop + gridHeight / 2 - (gridHeight / cellH) * cellH / 2 + j * cellH + scrollY;
				meterSprite.drawFrame(graphics, x, y + cellH / 2, row, 6);
				bodyFont.drawText(graphics, "" + stats.hitCounts[row], x + cellW - 4, y, 24);
				row++;
				if(row >= 7) {
					row = 0;
				}
			}
			graphics.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		} else {
			// Cells fill each column from the top before moving to the next, and the loop stops
			// once the columns run out, e.g. three rows and three columns place counts 0–2, 3–5
			// and 6.
			int row = 0;
			int col = 0;
			for(int power = 0; power < 7; power++) {
				int x = ResourceManager.screenWidth() / 2 - numCols * cellW / 2 + col * cellW;
				int y = gridTop + gridHeight / 2 - (gridHeight / cellH) * cellH / 2 + row * cellH;
				meterSprite.drawFrame(graphics, x, y + cellH / 2, power, 6);
				bodyFont.drawText(graphics, "" + stats.hitCounts[power], x + cellW - 4, y, 24);
				if(row + 1 == gridHeight / cellH) {
					row = 0;
					col++;
				} else {
					row++;
				}
				if(col >= numCols) {
					break;
				}
			}
		}
	}

	/**
	 * The timer starts on the first call for a win/lose result; after that `blinkOn` flips each
	 * time more than 2000 ms have passed, so for a plain result it stays true.
	 */
	public final void update() {
		if(finished && blinkTimer == 0L) {
			blinkTimer = ResourceManager.getTimerElapsedDefault();
		}
		if(blinkTimer != 0L && ResourceManager.getTimerElapsedDefault() - blinkTimer > 2000L) {
			blinkOn = !blinkOn;
			blinkTimer = ResourceManager.getTimerElapsedDefault();
		}
	}

	public final void onPause() {
	}

	/**
	 * Returns true only on the paths that return early; the trailing paths return `processed`,
	 * which stays false.
	 */
	public final boolean keyPressed(int key) {
		boolean processed = false;
		if(showDialog) {
			// Keys 4 and 5 confirm and go to the main menu, key 6 cancels.
			if(key != 5 && key != 4) {
				if(key == 6) {
					showDialog = false;
					GameCanvas.setLeftLabel("");
					GameCanvas.setRightLabel(Strings.menuLabels[ResourceManager.language]);
					return true;
				}
				return false;
			}
			showDialog = false;
			GameCanvas.setLeftLabel("");
			GameCanvas.setRightLabel("");
			gameStates.showScreen("gs_mainMenu");
			return true;
		}
		// The fire key, key 6 and key 100 all advance the screen.
		if(GameCanvas.isFireKey(key) || key == 6 || key == 100) {
			// With a win/lose result nothing happens here, and because `menu` is null the method
			// returns false.
			if(state == STATE_RESULTS) {
				if(!finished) {
					if(hasNewUnlock) {
						state = STATE_UNLOCKS;
						phase = 0;
						unlockIndex = 0;
						ResourceManager.getTimerElapsedDefault();
					} else {
						GameCanvas.setRightLabel(Strings.menuLabels[ResourceManager.language]);
						state = STATE_BUTTONS;
						phase = 0;
					}
					return true;
				}
			} else if(state == STATE_UNLOCKS) {
				// After the last notification the list opens with phase 1, so that notification
				// stays behind it. Key 6 stops here; any other advancing key also reaches the list
				// in the trailing check.
				if(unlockIndex >= unlocks.size() - 1) {
					GameCanvas.setRightLabel(Strings.menuLabels[ResourceManager.language]);
					state = STATE_BUTTONS;
					phase = 1;
				} else {
					unlockIndex++;
					ResourceManager.getTimerElapsedDefault();
				}
				if(key == 6) {
					return true;
				}
			} else {
				// In the choice list key 6 opens the main-menu confirmation instead of choosing an
				// item.
				if(key == 6) {
					showDialog = true;
					GameCanvas.setLeftLabel(Strings.yesLabels[ResourceManager.language]);
					GameCanvas.setRightLabel(Strings.noLabels[ResourceManager.language]);
					return true;
				}
				// `handleKey` is expected to return the id given to `addTextItem`. Retry stops the
				// sound before restarting the game, and any other value falls through to the
				// trailing check.
				switch(menu.handleKey(key)) {
				case 0:
					gameStates.showScreen("gs_SongSelect");
					return true;
				case 1:
					ResourceManager.stopSound();
					gameStates.showScreen("gs_mainGame");
					return true;
				case 2:
					showDialog = true;
					GameCanvas.setLeftLabel(Strings.yesLabels[ResourceManager.language]);
					GameCanvas.setRightLabel(Strings.noLabels[ResourceManager.language]);
					return true;
				}
			}
		}
		// Keys not consumed above, such as navigation keys, are passed to the list while it is
		// shown, but the method still returns false.
		if(menu != null && state == STATE_BUTTONS) {
			menu.handleKey(key);
			return processed;
		}
		return processed;
	}

	/**
	 * Every release is reported as handled.
	 */
	public final boolean keyReleased(int key) {
		return true;
	}

	/** Linear count-up from 0 to {@code target} while {@code now} runs from {@code start} to {@code end}. */
	private static int interpolate(long start, long end, long now, long target) {
		int value;
		if(now < start) {
			value = 0;
		} else if(now >= end) {
			value = (int)target;
		} else {
			// The product is taken in long arithmetic before dividing, e.g. target 1000 at now 200
			// of 800 gives 200000 / 800 = 250.
			value = (int)(target * (now - start) / (end - start));
		}

		return value;
	}


	/** Formats a number with a comma between each group of three digits. */
	public static String formatScore(int value, int minLength) {
		String text = "" + value;
		int padCount;
		if((padCount = -1 - text.length()) > 0) {
			for(int i = 0; i < padCount; ++i) {
				text = "0" + text;
			}
		}

		if(text.length() > 3) {
			// There is one comma for each full group of three digits after the first digit, e.g. 7
			// digits give (7 − 1) / 3 = 2.
			int groups = (text.length() - 1) / 3;
			text.length();
			StringBuffer buffer = new StringBuffer(text);

			for(int i = 0; i < groups; ++i) {
				// Counting from the right, the position skips `3 × (i + 1)` digits plus the `i`
				// commas already inserted, so 1234567 becomes 1234,567 and then 1,234,567.
				buffer.insert(buffer.length() - (3 * (i + 1) + i), ",");
			}

			text = buffer.toString();
		}

		return text;
	}
	public final void dispose() {
	}


	/** Breaks text into pieces no wider than {@code width}, cutting at any character. */
	private static Vector splitToWidth(int width, String text, BitmapFont font) {
		// Each piece ends at the last character that still fits: when adding a character makes it
		// too wide, the piece is cut before that character and the next piece starts there.
		Vector lines = new Vector();
		int startIndex = 0;

		// The index runs up to `text.length()` inclusive so the whole remaining text is measured.
		for(int index = 0; index <= text.length(); index++) {
			int stringWidth = font.measureWidth(text.substring(startIndex, index));
			if(stringWidth > width) {
				lines.addElement(text.substring(startIndex, index - 1));
				startIndex = index - 1;
			}
		}

		// The remainder is always added, so the result has at least one element even for empty
		// text.
		lines.addElement(text.substring(startIndex, text.length()));
		return lines;
	}

	/** Word-wraps text to lines no wider than {@code width}, honouring newlines. */
	public static String[] wrapText(int width, String text, BitmapFont font) {
		// First pass: the text is cut after each space, newline, comma or '@', and after a '.'
		// that is followed by something other than a comma. Each piece keeps its break character
		// at its end.
		String source = text;

		int start = 0;
		Vector pieces = new Vector();

		for(int i = 0; i < source.length(); ++i) {
			if(source.charAt(i) == 32 || source.charAt(i) == 10 || source.charAt(i) == 44 || source.charAt(i) == 64 || source.charAt(i) == 46 && i + 1 < source.length() && source.charAt(i + 1) != 44) {
				pieces.addElement(source.substring(start, i + 1));
				start = i + 1;
			}
		}

		// The tail after the last break is added even when it is empty.
		pieces.addElement(source.substring(start, source.length()));
		Vector words = pieces;
		Vector lines = new Vector();
		String line = "";
		boolean lineHasWords = false;

		for(int w = 0; w < words.size(); ++w) {
			String word;
			// If the word does not fit and the line is still empty, the word is cut to the width
			// and only its last part stays as the current line. Otherwise the current line is
			// emitted and the same word is retried on a fresh line through `--w`.
			if(font.measureWidth(line + (word = (String)words.elementAt(w))) > width) {
				if(!lineHasWords) {
					Vector parts = splitToWidth(width, line + word, font);

					for(int p = 0; p < parts.size() - 1; ++p) {
						lines.addElement(((String)parts.elementAt(p)).trim());
					}

					line = (String)parts.elementAt(parts.size() - 1);
					lineHasWords = true;
				} else {
					line.trim();
					lines.addElement(line.trim());
					line = "";
					lineHasWords = false;
					--w;
				}
			} else {
				line = line + word;
				lineHasWords = true;
				// A piece ending in a newline closes the line at once, and that newline is dropped
				// from the stored line.
				if(word.length() > 0 && word.charAt(word.length() - 1) == 10) {
					lines.addElement(line.substring(0, line.length() - 1).trim());
					line = "";
					lineHasWords = false;
				}
			}
		}

		// The last line is always added, so the result holds at least one string.
		lines.addElement(line.trim());
		String[] result = new String[lines.size()];

		for(int i = 0; i < lines.size(); ++i) {
			result[i] = (String)lines.elementAt(i);
		}

		return result;
	}

	/** Sets up the layout; for a plain result also updates the grades, collects newly unlocked power-ups, saves, and builds the choice list. */
	public ResultsScreen(ScreenListener listener, SaveData stats) {
		showDialog = false;
		unlocks = new Vector();
		songSelectLabels = new String[] {
			"Song Select", "Selecionar M\372sica", "Seleccionar Canci\363n"
		};
		retryLabels = new String[] {
			"Retry", "Tentar Novamente", "Int\351ntalo de Nuevo"
		};
		mainMenuLabels = new String[] {
			"Main Menu", "Menu Principal", "Men\372 Principal"
		};
		newUnlockLabels = new String[] {
			"new unlock", "novo desbloqueio", "nuevo desbloqueo"
		};
		freeplayLabels = new String[] {
			"freeplay song", "m\372sica extra", "canci\363n extra"
		};
		difficultyLabels = new String[] {
			"difficulty", "dificuldade", "dificultad"
		};
		advancedLabels = new String[] {
			"advanced", "avan\347ado", "avanzado"
		};
		newTourLabels = new String[] {
			"new tour!", "novo tour!", "\241nuevo concierto!"
		};
		downloadLabels = new String[] {
			"download from", "baixe pelo", "descarga por el"
		};
		mainMenuHintLabels = new String[] {
			"main menu", "menu principal", "men\372 principal"
		};
		bandMemberLabels = new String[] {
			"band member", "poder do", "poder del"
		};
		powerupLabels = new String[] {
			"powerup!", "membro da banda", "miembro del grupo"
		};
		randomEraserLabels = new String[] {
			"random eraser", "apagador aleat\363rio", "eliminador al azar"
		};
		laneEraserLabels = new String[] {
			"lane eraser", "apagador de faixa", "borrador de pista"
		};
		ultraEraserLabels = new String[] {
			"ultra eraser", "apagador ultra", "eliminador ultra"
		};
		healthLabels = new String[] {
			"health", "acelerador", "acelerador"
		};
		acceleratorLabels = new String[] {
			"accelerator", "de energia", "de energ\355a"
		};
		healthUpLabels = new String[] {
			"health up", "aumento de energia", "aumento de energ\355a"
		};
		defenderHealthLabels = new String[] {
			"health", "defensor", "defensor"
		};
		defenderLabels = new String[] {
			"defender", "de energia", "de energ\355a"
		};
		perfectTimingLabels = new String[] {
			"perfect timing", "tempo perfeito", "tiempo perfecto"
		};
		youWinLabels = new String[] {
			"You Win!", "Vencedor!", "\241Ganador!"
		};
		youLoseLabels = new String[] {
			"You Lose", "Perdedor", "Perdedor"
		};
		resultsLabels = new String[] {
			"Results", "Resultados", "Resultados"
		};
		maxComboLabels = new String[] {
			"MaxCombo", "MaxCombo", "MaxCombo"
		};
		sureLabels = new String[] {
			"Are you sure?", "Tem certeza?", "\277Est\341 seguro?"
		};

		this.gameStates = listener;
		// The right soft key reads "next" until the choice list is reached.
		GameCanvas.setRightLabel(Strings.nextLabels[ResourceManager.language]);
		this.menuStyle = new TitledPanel("");
		DownloadStatus selection = GameCanvas.selection;
		// With `finished` false here, the plain-result branch below runs.
		this.finished = false;
		this.won = false;
		this.state = STATE_RESULTS;
		this.stats = stats;

		if(this.finished) {
			this.playTime = 0L;
		}

		this.blinkOn = true;
		this.blinkTimer = 0L;
		this.headerFont = ResourceManager.getFont(33);
		this.bodyFont = ResourceManager.getFont(37);
		this.gameData = GameCanvas.gameData;
		SaveData2 profile = GameCanvas.saveState;

		// The grade highlight is a square 5/4 the width of a grade frame, placed below the header.
		// On screens narrower than 200 pixels it loses a pixel at the top and one at the bottom.
		int highlightSize = ResourceManager.getSprite(106).getFrameWidth() * 5 / 4;
		Rect rect = new Rect(20, this.headerFont.getHeight() + 4, highlightSize, highlightSize);
		this.highlightRect = rect;
		if(ResourceManager.screenWidth() < 200) {
			this.highlightRect.y++;
			this.highlightRect.height -= 2;
		}

		this.menu = null;
		this.animStart = 0L;
		this.animPending = false;
		if(this.finished) {
			if(this.won) {
				profile.wins += 1;
			} else {
				profile.losses += 1;
			}

			try {
				IntroScreen.saveRecord(0, profile.toBytes());
			} catch (Throwable ignored) {
			}
		} else {
			// Grades are updated only outside free play, and only when the new grade beats the
			// stored one (lower is better) or any of bits 1, 2, 4, 8 or 64 is set in
			// `unlockedMembers`.
			if(!this.gameData.freePlay && (stats.grade < profile.skillGrades[profile.stage][stats.songIndex][selection.instrument][selection.difficulty] || (profile.unlockedMembers & 79) != 0)) {
				SaveData3[] songs = GameCanvas.songs;
				// The stored grade keeps the lowest value reached.
				if(profile.skillGrades[profile.stage][stats.songIndex][selection.instrument][selection.difficulty] > stats.grade) {
					profile.skillGrades[profile.stage][stats.songIndex][selection.instrument][selection.difficulty] = stats.grade;
				}

				int previousMin = 100;
				for(int slot = 0; slot < songs.length; ++slot) {
					previousMin = Math.min(previousMin, profile.skillGrades[profile.stage][slot][4][selection.difficulty]);
				}

				// Grade 0 is best: each of the four grades gives 6 points down to 0.
				int ringCount = 0;
				// Sums points for instrument slots 0–3 of this song and difficulty, so grades 0,
				// 1, 2 and 6 give 6 + 5 + 4 + 0 = 15. `ringCount` is used both as the switch value
				// and as the running total.
				for(int ring = 0; ring < 4; ++ring) {
					int previousCount = ringCount;
					int points;
					switch(ringCount = profile.skillGrades[profile.stage][stats.songIndex][ring][selection.difficulty]) {
					case 4:
						points = 2;
						break;
					case 5:
						points = 1;
						break;
					case 6:
						points = 0;
						break;
					case 3:
						points = 3;
						break;
					case 2:
						points = 4;
						break;
					case 1:
						points = 5;
						break;
					case 0:
						points = 6;
						break;
					case 7:
						points = 0;
						break;
					default:
						points = 0;
						break;
					}

					ringCount = previousCount + points;
				}

				// The total is scaled to 0..60 and stored in slot 4, e.g. 15 × 10 / 4 = 37.
				int ringScore = ringCount * 10 / 4;
				profile.skillGrades[profile.stage][stats.songIndex][4][selection.difficulty] = ringScore;

				// The weakest slot-4 score over all songs on this stage and difficulty decides
				// which power-ups unlock.
				int minGrade = 100;
				for(int slot = 0; slot < songs.length; ++slot) {
					minGrade = Math.min(minGrade, profile.skillGrades[profile.stage][slot][4][selection.difficulty]);
				}

				hasNewUnlock = false;
				// Each unlock needs difficulty 0 and stage 0, and is added once because its bit is
				// checked first. Thresholds are above 5 for 128 and 1, above 17 for 16 and 64,
				// above 27 for 32 and above 37 for 2 and 4. The order of these checks sets the
				// order of the notifications, e.g. a minimum of 20 unlocks 128, 1, 16 and 64.
				if((profile.unlockedMembers & 128) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 5) {
					profile.unlockedMembers |= 128;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 128;
					this.unlocks.addElement(unlock);
				}

				if((profile.unlockedMembers & 1) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 5) {
					profile.unlockedMembers |= 1;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 1;
					this.unlocks.addElement(unlock);
				}

				if((profile.unlockedMembers & 16) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 17) {
					profile.unlockedMembers |= 16;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 16;
					this.unlocks.addElement(unlock);
				}

				if((profile.unlockedMembers & 2) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 37) {
					profile.unlockedMembers |= 2;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 2;
					this.unlocks.addElement(unlock);
				}

				if((profile.unlockedMembers & 64) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 17) {
					profile.unlockedMembers |= 64;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 64;
					this.unlocks.addElement(unlock);
				}

				if((profile.unlockedMembers & 32) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 27) {
					profile.unlockedMembers |= 32;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 32;
					this.unlocks.addElement(unlock);
				}

				if((profile.unlockedMembers & 4) == 0 && selection.difficulty == 0 && profile.stage == 0 && minGrade > 37) {
					profile.unlockedMembers |= 4;
					hasNewUnlock = true;

					Point unlock;
					(unlock = new Point()).x = 3;
					unlock.y = 4;
					this.unlocks.addElement(unlock);
				}

				// The profile goes to record 0, and any failure is swallowed, so the notifications
				// are still shown.
				try {
					IntroScreen.saveRecord(0, profile.toBytes());
				} catch (Throwable ignored) {
				}
			}

			// The panel is two-thirds of the screen wide and eight font lines tall, grown around
			// its centre to at least 140 × 160 and pulled up if it would pass the bottom. For
			// example, width 176 gives 117, grown to 140 with x = 29 − 11 = 18.
			Rect panelRect;
			(panelRect = new Rect()).y = ResourceManager.getSprite(40).getImageHeight() + 4;
			panelRect.height = ResourceManager.getFont(31).getHeight() << 3;
			panelRect.width = (ResourceManager.screenWidth() << 1) / 3;
			panelRect.x = ResourceManager.screenWidth() / 6;
			if(panelRect.width < 140) {
				int grow = 140 - panelRect.width;
				panelRect.width = 140;
				panelRect.x -= grow / 2;
			}
			if(panelRect.height < 160) {
				int grow = 160 - panelRect.height;
				panelRect.height = 160;
				panelRect.y -= grow / 2;
				if(panelRect.y + panelRect.height > ResourceManager.screenHeight()) {
					panelRect.y = ResourceManager.screenHeight() - panelRect.height;
				}
			}
			SpriteSheet buttonSprite = ResourceManager.getSprite(108);
			// The list is the panel narrowed by one button width on each side and centred. Its
			// height drops by two button heights and a font line, and its y grows by half the
			// spare screen height.
			Rect listRect = new Rect(panelRect);
			listRect.width -= 2 * buttonSprite.getFrameWidth();
			listRect.x = (ResourceManager.screenWidth() - listRect.width) / 2;
			listRect.height -= (buttonSprite.getImageHeight() << 1) + ResourceManager.getFont(39).getHeight() + 2;
			listRect.y += (ResourceManager.screenHeight() - listRect.height) / 2;

			// Item ids 0, 1 and 2 are the values matched by the switch in `keyPressed`.
			this.menu = new ScrollList(listRect, this.menuStyle);
			this.menu.addTextItem(songSelectLabels[ResourceManager.language], 0);
			this.menu.addTextItem(retryLabels[ResourceManager.language], 1);
			this.menu.addTextItem(mainMenuLabels[ResourceManager.language], 2);
		}

		this.lastTick = 0L;
	}

	private ResultsScreen() {
	}
}

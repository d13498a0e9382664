/*
 * Runs one round of a lane-based rhythm game, from loading a chart through scoring each note to
 * handing off to the results screen. update() first parses the chart bytes (tempo checkpoints,
 * four level times and per-difficulty note lists) and prepares music over four load steps. After
 * that, each update turns timer 1 into a distance, maps it through the checkpoint segments to a
 * chart scroll offset, and auto-misses notes that have scrolled past. keyPressed and keyReleased
 * route keys and touches to tryHitCue, which grades timing and feeds applyHitResult (score and
 * progress) and computeCueScore with addPower (the power meter). render draws the background, HUD
 * and instrument-specific lanes, and stores the touch rectangles that keyPressed tests later.
 * While currentScreen holds a pause menu or help screen, it receives all updates and input; state
 * 5 resets the round in place.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Rhythm game screen. Notes scroll along up to four lanes and are hit by
 * pressing the key bound to a lane or by touching the lane's button.
 *
 * States: 0 = loading, 1 = playing, 2 = finishing, 3 = results, 5 = restart.
 */
public final class RhythmScreen implements Screen, ScreenListener {
    /**
     * Receives showScreen calls when this screen leaves for results, upload or menus.
     */
    private ScreenListener navigator;
    /**
     * Sub-screen (pause menu or help) that, while non-null, takes every update and key event and
     * is drawn on top of the game.
     */
    private Screen currentScreen;
    private int state;
    /**
     * Music bytes passed to playSound when play starts; set at the end of loading from loadedData,
     * or from the song's raw music resource when loadedData is null.
     */
    private byte[] levelData;
    /**
     * Starting power on difficulty 0; every other difficulty starts from hardStartPower. Both
     * values are restored on restart.
     */
    private int easyStartPower = 800;
    private int hardStartPower = 650;
    /**
     * Indexed by variant: powerLevel must reach this value before a power-up can be armed.
     * powerLevel is capped at 1000, so variants 0 to 6 need a full charge.
     */
    private int[] sustainThresholds = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 0};
    /**
     * The first optionCount entries hold this instrument's key codes; they are stored as long but
     * compared with int key values.
     */
    private long[] keyCodes = new long[4];
    private String[] keyLabels = new String[4];
    private int optionCount;
    private long idleSince;
    /**
     * Per lane {x, y, width, height} of its touch area, rewritten on every render frame so that
     * keyPressed tests against the current layout.
     */
    private int[][] buttonBounds = new int[4][4];
    /**
     * Tempo map read from the chart: each entry pairs a chart position with a time in distance
     * units. Consecutive pairs are interpolated linearly to convert between the two.
     */
    private BeatPosition[] checkpoints;
    /**
     * Four values read after the checkpoints; only levelTimes[3] is used, as the scroll offset at
     * which the round ends.
     */
    private int[] levelTimes = new int[4];
    /**
     * Notes of the chosen difficulty in chart order. A hold is two linked notes: the head has hit
     * set, the tail has missed set, and each one's hitTime indexes the other.
     */
    private Beat[] cues;
    /**
     * Index of the first note not yet passed by the auto-miss logic in update; hit testing and
     * lane drawing start here.
     */
    private int cueIndex;
    /**
     * First note not yet skipped as lying above the top of the screen; lane drawing starts from
     * it.
     */
    private int scanIndex;
    /**
     * Song time in distance units: elapsed timer-1 milliseconds since startTime, times 150 / 1000.
     */
    private long distance;
    private long scrollOffset;
    /**
     * Index of the first checkpoint whose time the distance has not yet passed; 0 means the first
     * checkpoint has not been reached and no note can be judged.
     */
    private int segmentIndex;
    private boolean started;
    private long startTime;
    private SaveData stats;
    private DownloadStatus selection;
    private Channel indicators;
    private FixedPointMeter powerMeter;
    private int meterY;
    private int hitFlags;
    /**
     * Timer-1 time of the last hit on each lane, driving the hit flash; -1 when there is none.
     * update clears an entry 200 ms after the hit.
     */
    private long[] lastHitTimes = new long[4];
    private int streak;
    private int maxStreak;
    /**
     * Consecutive auto-misses; any graded press resets it. computeCueScore uses it to scale miss
     * penalties.
     */
    private int missCount;
    /**
     * Per lane, true while a hold head was hit and its key has not been released; the matching
     * tail can then be released for a hold-end result.
     */
    private boolean[] lanesHeld = new boolean[4];
    private boolean levelReady;
    private byte[] loadedData;
    private int loadProgress;
    private SaveData3 song;
    private int difficulty;
    /**
     * When true, load phase 1 runs the music bytes through remapInstruments.
     */
    private boolean persistScores;
    /**
     * 0 keeps the chart tempo; 1 shortens every checkpoint span by 20 percent, and any other value
     * lengthens it by 20 percent.
     */
    private int levelMode;
    private boolean ended;
    private MidiFile storage;
    private long pausedAt;
    private long pausedTotal;
    boolean online;
    /**
     * Life meter from 0 to 1000. addPower ignores changes once it reaches 0, and powerTier then
     * returns grade 6.
     */
    private int power;
    /**
     * Sum of per-result power deltas from applyHitResult; powerTier compares it against a perfect
     * total.
     */
    private int hitsTotal;
    private long scoreGoal;
    private long timingGoal;
    private long scoreEarned;
    private long timingEarned;
    /**
     * Number of hold tails in the chart, counted at load time and used by computeGoals and
     * powerTier.
     */
    private int pairCount;
    private int laneSpacing;
    private int lanesLeft;
    private int pixelsPerUnit;
    /**
     * Power-up kind taken from saved stats; selects the effect applied when key 4 fires and
     * indexes sustainThresholds.
     */
    private int variant;
    /**
     * Power-up kind whose note window is active; reset to -1 once the next note lies beyond
     * windowEnd.
     */
    private int cueHold;
    private long windowEnd;
    private long nextPowerDrain;
    /**
     * 0 while charging, 1 when armed by a full enough powerLevel; 2 blocks both charging and
     * arming.
     */
    private int powerMode;
    private long messageTime = 0L;
    private boolean showMessage = false;
    /**
     * Power-up charge from 0 to 1000, filled by good hits on unflagged notes and spent entirely
     * when the power-up fires.
     */
    private int powerLevel;
    private int visibleCount;
    private long extraScore;
    /**
     * Lane button press animation frame: keyPressed sets it to 1, each draw advances it, and it
     * returns to 0 after frame 3.
     */
    private int[] laneFlashFrames = new int[4];
    private int loadStep;
    private int bgSprite;
    private int bgColor;
    /**
     * Scroll offset of each lane's track texture, advanced every update and wrapped by the width
     * of a sprite 63 frame.
     */
    private int[] laneOffsets = new int[4];
    /**
     * Step in the background animation sequence, advanced every 250 ms; -1 forces an immediate
     * step.
     */
    private int cursorIndex;
    private long cursorTime;
    private int ringSprite;
    /**
     * Displayed score from 0 to 1000000: up to 700000 from scoreEarned and up to 300000 from
     * timingEarned.
     */
    private long progress;
    /**
     * Last id passed to showScreen; it is static, so the value outlives this instance.
     */
    private static String pendingScreen = "";

    /** State transitions: 0=loading, 1=playing, 3=results, etc. */
    private void setState(int nextState) {
        // Only states 1 and 3 have side effects; every other value is just stored.
        switch (nextState) {
            case 1:
                GameCanvas.setRightLabel(Strings.pauseLabels[ResourceManager.language]);
                GameCanvas.clearKeys();
                // Clearing the pause bookkeeping makes the next onPause treat pausedTotal as
                // starting from zero.
                pausedAt = 0L;
                pausedTotal = 0L;
                break;
            case 3:
                GameCanvas.setRightLabel(Strings.nextLabels[ResourceManager.language]);
                this.state = nextState;
                GameCanvas.clearKeys();
                // Grade and score are copied into the shared stats object here, so results screens
                // read final values without calling back into this screen.
                stats.grade = this.powerTier();
                stats.score = this.progress;
                return;
            default:
                break;
        }
        this.state = nextState;
    }

    /** Converts a chart position to a pixel offset along the lane direction. */
    private int cueOffsetPx(long time, int mode) {
        // Offset = (time - scrollOffset) * screen dimension / pixelsPerUnit. Modes 4 and 16 grow
        // rightwards and downwards, 8 and 32 are negated, 24 uses 1.5 times the larger dimension,
        // and any other mode gives 0. Example: with pixelsPerUnit 9000 and a 320-pixel-high
        // screen, a note 900 units ahead on mode 16 sits 32 px below the button.
        int result = 0;
        if (mode == 4) {
            result = (int)(time - this.scrollOffset) * ResourceManager.screenWidth() / this.pixelsPerUnit;
        } else if (mode == 8) {
            result = -((int)(time - this.scrollOffset) * ResourceManager.screenWidth()) / this.pixelsPerUnit;
        } else if (mode == 16) {
            result = (int)(time - this.scrollOffset) * ResourceManager.screenHeight() / this.pixelsPerUnit;
        } else if (mode == 32) {
            result = -((int)(time - this.scrollOffset) * ResourceManager.screenHeight()) / this.pixelsPerUnit;
        } else if (mode == 24) {
            int span = Math.max(ResourceManager.screenHeight(), ResourceManager.screenWidth()) * 3 / 2;
            result = (int)(time - this.scrollOffset) * span / this.pixelsPerUnit;
        }
        return result;
    }

    /**
     * Passes an offset through only for horizontal lanes (4 or 8), so one offset can be added to
     * both x and y with the other axis left unchanged.
     */
    private static int filterHorizontal(int lane, int v) {
        if (lane == 4 || lane == 8) return v;
        return 0;
    }

    /**
     * Vertical counterpart of filterHorizontal: keeps the offset only for lanes 16 and 32.
     */
    private static int filterVertical(int lane, int v) {
        if (lane == 16 || lane == 32) return v;
        return 0;
    }

    /**
     * Draws one lane: its border, the hit button, the hit flashes and the
     * notes currently visible on it.
     */
    private void drawLaneHits(Graphics g, int cx, int cy, int type, int lane, int spacing, int column, int off) {
        // Half a lane-button width, negated for directions 8 and 16; notes are drawn starting from
        // this offset.
        int startOffset = ResourceManager.getSprite(40).getFrameWidth() / 2;
        if (type == 8 || type == 16) {
            startOffset = -startOffset;
        }
        // side is 1 for horizontal lanes (4 and 8) and 0 for vertical ones; it picks the sprite
        // orientation and which screen dimension bounds the lane.
        int side = type != 4 && type != 8 ? 0 : 1;
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;
        // Each direction runs the track from (cx, cy) to the matching screen edge and places the
        // hit-result popup halfway between the button and that edge.
        switch (type) {
            case 4:
                startX = cx;
                startY = cy;
                endY = cy;
                endX = ResourceManager.screenWidth();
                this.indicators.setHitPosition(lane, cx + (ResourceManager.screenWidth() - cx) / 2 - ResourceManager.getSprite(72).getFrameWidth() / 2, cy - ResourceManager.getSprite(72).getImageHeight());
                break;
            case 8:
                startX = cx;
                startY = cy;
                endY = cy;
                endX = 0;
                this.indicators.setHitPosition(lane, cx / 2 - ResourceManager.getSprite(72).getFrameWidth() / 2, cy - ResourceManager.getSprite(72).getImageHeight());
                break;
            case 16:
                startX = cx;
                endX = cx;
                startY = cy;
                endY = ResourceManager.screenHeight();
                this.indicators.setHitPosition(lane, cx, cy + (ResourceManager.screenHeight() - cy) / 2);
                break;
            case 32:
                startX = cx;
                endX = cx;
                startY = cy;
                endY = 0;
                this.indicators.setHitPosition(lane, cx, cy / 2);
                break;
            default:
                break;
        }
        // Far end of the track along its axis; tiling stops once it is passed.
        int limitPos = type != 8 && type != 4 ? endY : endX;
        SpriteSheet border = side != 0 ? ResourceManager.getSprite(65) : ResourceManager.getSprite(64);
        SpriteSheet cap = side != 0 ? ResourceManager.getSprite(63) : ResourceManager.getSprite(62);
        SpriteSheet mid = ResourceManager.getSprite(40);
        int tileSize = side != 0 ? cap.getFrameWidth() : cap.getImageHeight();
        int borderCount = side != 0 ? border.getFrameWidth() : border.getImageHeight();
        // A cap tile is redrawn every remainLen border tiles. Example: cap length 60 and border
        // length 10 give a cap every 6 tiles. The cap must be at least as long as a border tile,
        // otherwise remainLen is 0 and the modulo below throws.
        int remainLen = tileSize / borderCount;
        int loopEnd = 0;
        int pos;
        // Directions 8 and 32 extend toward lower coordinates, so tiles are laid stepping
        // backwards from the button.
        if (type != 4 && type != 16) {
            int capLen = type == 8 ? cap.getFrameWidth() : cap.getImageHeight();
            int borderLen = capLen - off;
            // Clips the first cap to its visible part so that the animated off value scrolls it
            // into view; the clip is restored right after.
            g.setClip(startX + (type == 8 ? -11 - capLen + off : -cap.getImageHeight() / 2), startY + (type == 32 ? -11 - capLen + off : -cap.getImageHeight() / 2), type == 8 ? borderLen : cap.getImageHeight(), type == 32 ? borderLen : cap.getFrameWidth());
            cap.drawFrame(g, startX + (type == 8 ? off - 11 - capLen : 0), startY + (type == 32 ? off - 11 - capLen : 0), column, type == 8 ? 2 : 1);
            g.setClip(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
            pos = 0 - borderLen;
            // Steps pos backwards one border tile at a time until the tiles pass limitPos by a
            // full tile length.
            while ((type == 8 ? startX : startY) + pos > limitPos - borderLen) {
                if (loopEnd % remainLen == 0) {
                    cap.drawFrame(g, startX + (type == 8 ? pos - 11 - cap.getFrameWidth() : 0), startY + (type == 32 ? pos - 11 - cap.getImageHeight() : 0), column, type == 8 ? 2 : 1);
                }
                border.drawFrame(g, startX + (type == 8 ? pos - 11 + borderLen : -mid.getFrameWidth() / 2), startY + (type == 32 ? pos - 11 + borderLen : -mid.getImageHeight() / 2), 0, type == 8 ? 1 : 2);
                border.drawFrame(g, startX + (type == 8 ? pos - 11 + borderLen : mid.getFrameWidth() / 2 - border.getFrameWidth()), startY + (type == 32 ? pos - 11 + borderLen : mid.getImageHeight() / 2 - border.getImageHeight()), 1, type == 8 ? 1 : 2);
                pos -= type == 8 ? border.getFrameWidth() : border.getImageHeight();
                loopEnd++;
            }
        } else {
            // Directions 4 and 16: the visible first cap length shrinks by off, and the tiling
            // then steps forwards toward the screen edge.
            int capLen = (type == 4 ? cap.getFrameWidth() : cap.getImageHeight()) - off;
            g.setClip(startX + (type == 4 ? 11 : -cap.getImageHeight() / 2), startY + (type == 16 ? 11 : -cap.getImageHeight() / 2), type == 4 ? capLen : cap.getImageHeight(), type == 16 ? capLen : cap.getFrameWidth());
            cap.drawFrame(g, startX + (type == 4 ? 11 - off : 0), startY + (type == 16 ? 11 - off : 0), column, type == 4 ? 2 : 1);
            g.setClip(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
            pos = capLen + 0;
            while (pos < limitPos + capLen) {
                if (loopEnd % remainLen == 0) {
                    cap.drawFrame(g, startX + (type == 4 ? pos + 11 : 0), startY + (type == 16 ? pos + 11 : 0), column, type == 4 ? 2 : 1);
                }
                border.drawFrame(g, startX + (type == 4 ? pos + 11 - capLen : -mid.getFrameWidth() / 2), startY + (type == 16 ? pos + 11 - capLen : -mid.getImageHeight() / 2), 0, type == 4 ? 1 : 2);
                border.drawFrame(g, startX + (type == 4 ? pos + 11 - capLen : mid.getFrameWidth() / 2 - border.getFrameWidth()), startY + (type == 16 ? pos + 11 - capLen : mid.getImageHeight() / 2 - border.getImageHeight()), 1, type == 4 ? 1 : 2);
                pos += type == 4 ? border.getFrameWidth() : border.getImageHeight();
                loopEnd++;
            }
        }
        // The button is drawn after the track so it sits on top, using the press animation frame.
        ResourceManager.getSprite(40).drawFrame(g, cx, cy, this.laneFlashFrames[lane], 3);
        if (this.lastHitTimes[lane] > 0L) {
            int flashStep;
            // Sprite 45 holds four frames per step (lane + step * 4). Each step lasts 200 /
            // (frameCount / 4) ms so the sequence spans about 200 ms; with 20 frames that is 5
            // steps of 40 ms.
            flashStep = (int)(ResourceManager.getTimerElapsed(1) - this.lastHitTimes[lane]) / (200 / (ResourceManager.getSprite(45).getFrameCount() / 4));
            if (lane + (flashStep << 2) < ResourceManager.getSprite(45).getFrameCount()) {
                ResourceManager.getSprite(45).drawFrame(g, cx, cy, lane + (flashStep << 2), 3);
            }
            // The second flash shows for flashStep 1 to 7, that is from 25 ms to just under 200 ms
            // after the hit.
            flashStep = (int)(ResourceManager.getTimerElapsed(1) - this.lastHitTimes[lane]) / 25;
            if (flashStep < 8 && flashStep > 0) {
                ResourceManager.getSprite(46).drawFrame(g, cx, cy - 6, lane, 3);
            }
        }

        // Lane length in pixels; drawing stops at the first note whose offset exceeds it.
        int maxVisible = ResourceManager.screenHeight();
        if (side != 0) {
            maxVisible = ResourceManager.screenWidth();
        }
        if (type == 24) {
            maxVisible = Math.max(ResourceManager.screenHeight(), ResourceManager.screenWidth()) * 3 / 2;
        }

        SpriteSheet dot;
        if (side != 0) {
            dot = ResourceManager.getSprite(44);
        } else {
            dot = ResourceManager.getSprite(43);
        }

        // Start drawing from the head of a hold whose tail is still on screen
        int anchorIdx = this.scanIndex;
        int emitIdx2 = 0;
        // Looks ahead from cueIndex while notes are within view. The offset is computed in the
        // update clause, so each test uses the previous note's offset. A visible tail whose head
        // index is below cueIndex moves the start back to that head, so a hold's body stays drawn
        // after its head passes.
        for (int lookIdx = this.cueIndex; Math.abs(emitIdx2) <= maxVisible && lookIdx < this.cues.length; emitIdx2 = cueOffsetPx((long) this.cues[lookIdx].position, type), lookIdx++) {
            if (this.cues[lookIdx].missed && this.cues[lookIdx].hitTime < this.cueIndex) {
                anchorIdx = this.cues[lookIdx].hitTime;
            }
        }

        // Resets the offset for the drawing pass, so the first note always enters the loop.
        emitIdx2 = startOffset;
        this.visibleCount = 0;

        while (Math.abs(emitIdx2) <= maxVisible && anchorIdx < this.cues.length) {
            this.visibleCount++;
            SpriteSheet sprite2;
            // Unflagged notes use sprite 41 and power-up-flagged notes use sprite 42.
            if (this.cues[anchorIdx].flags == 0) {
                sprite2 = ResourceManager.getSprite(41);
            } else {
                sprite2 = ResourceManager.getSprite(42);
            }

            // Only notes on this lane are drawn, and notes hidden by a power-up (flag bit 1) are
            // skipped.
            if ((this.cues[anchorIdx].beatId & 1 << lane) != 0 && (this.cues[anchorIdx].flags & 1) == 0) {
                emitIdx2 = cueOffsetPx((long) this.cues[anchorIdx].position, type);
                if ((this.cues[anchorIdx].hits & 1 << lane) != 0) {
                    // For a hold head, the body is drawn first, from the head toward its linked
                    // tail.
                    if (this.cues[anchorIdx].hit) {
                        Beat tail = this.cues[this.cues[anchorIdx].hitTime];
                        // Once the tail has a result (a release accuracy or a break), neither body
                        // nor head is drawn.
                        if (tail.pendingBeat >= 0) {
                            anchorIdx++;
                            continue;
                        }
                        // Leftward lanes start the body at the tail, since the tail lies at the
                        // lower coordinate.
                        if (type == 8) {
                            emitIdx2 = cueOffsetPx((long) tail.position, type);
                        }
                        int holdStart = emitIdx2;
                        boolean holding = false;
                        // While the head was hit and its lane is still held, the body is pinned to
                        // the button instead of scrolling away.
                        if (this.cues[anchorIdx].pendingBeat >= 0 && this.lanesHeld[lane]) {
                            if (type != 8) {
                                holdStart = startOffset + (type == 4 ? -dot.getImageHeight() / 2 : dot.getImageHeight() / 2);
                            }
                            holding = true;
                        }
                        int tailPos = holdStart + dot.getImageHeight() / 2;
                        int holdEnd;
                        if (type == 8) {
                            if (holding) {
                                holdEnd = startOffset + dot.getImageHeight() / 2;
                            } else {
                                holdEnd = cueOffsetPx((long) this.cues[anchorIdx].position, type);
                            }
                        } else {
                            holdEnd = cueOffsetPx((long) tail.position, type);
                        }
                        int emitIdx = holdEnd + dot.getImageHeight() / 2;
                        // Tiles the body one dot height at a time and clips the last tile to the
                        // remaining length. The frame row is lane + row * 4: row 1 is normal, 5
                        // broken and 4 held.
                        while (tailPos < emitIdx) {
                            int cueResult = 1;
                            if (this.cues[anchorIdx].pendingBeat == -2 || tail.pendingBeat == -2) {
                                cueResult = 5;
                            }
                            if (holding) {
                                cueResult = 4;
                            }
                            int renderLane = emitIdx - tailPos;
                            if (tailPos + dot.getImageHeight() >= emitIdx) {
                                dot.drawFrameAt(g, cx + filterHorizontal(type, tailPos), cy + filterVertical(type, tailPos), side != 0 ? renderLane : dot.getFrameWidth(), side != 0 ? dot.getFrameWidth() : renderLane, lane + (cueResult << 2), 3);
                            } else {
                                dot.drawFrame(g, cx + filterHorizontal(type, tailPos), cy + filterVertical(type, tailPos), lane + (cueResult << 2), 3);
                            }
                            tailPos += dot.getImageHeight();
                        }
                    }

                    if (type == 8) {
                        emitIdx2 = cueOffsetPx((long) this.cues[anchorIdx].position, type);
                    }
                    // The dot is drawn unless this head was hit and its hold is intact; plain
                    // heads, unjudged or broken heads and broken holds still show a dot.
                    if (!this.cues[anchorIdx].hit || this.cues[anchorIdx].pendingBeat < 0 || this.cues[this.cues[anchorIdx].hitTime].pendingBeat == -2) {
                        // A tail that already has a release accuracy is not drawn.
                        if (this.cues[anchorIdx].missed && this.cues[anchorIdx].pendingBeat >= 0) {
                            anchorIdx++;
                            continue;
                        }
                        // Row 2 of the dot sprite marks tails and row 0 marks heads.
                        dot.drawFrame(g, cx + filterHorizontal(type, emitIdx2), cy + filterVertical(type, emitIdx2), lane + ((this.cues[anchorIdx].missed ? 2 : 0) << 2), 3);
                    }
                } else if (this.cues[anchorIdx].pendingBeat < 0) {
                    sprite2.drawFrame(g, cx + filterHorizontal(type, emitIdx2), cy + filterVertical(type, emitIdx2), lane, 3);
                }
            }
            anchorIdx++;
        }

        // An overlay on the button shows that the lane is being held.
        if (this.lanesHeld[lane]) {
            ResourceManager.getSprite(43).drawFrame(g, cx, cy, lane + 12, 3);
        }
        // The press animation advances once per draw, so frames 1, 2, 3 show on consecutive frames
        // and then it stops at 0.
        if (this.laneFlashFrames[lane] > 0) {
            this.laneFlashFrames[lane]++;
            if (this.laneFlashFrames[lane] > 3) {
                this.laneFlashFrames[lane] = 0;
            }
        }
    }

    /** Reads a single byte from DataInputStream, returns 0 on error. */
    private static int readByte(DataInputStream in) {
        int value = 0;
        try {
            // InputStream.read returns -1 at end of stream; an exception leaves 0.
            value = in.read();
        } catch (Exception e) {}
        return value;
    }

    /** Reads a 4-byte little-endian int from DataInputStream. */
    private int readInt(DataInputStream in) {
        int b0 = readByte(in);
        int b1 = readByte(in);
        int b2 = readByte(in);
        int b3 = readByte(in);
        // Little-endian: bytes 0x10, 0x27, 0, 0 give 10000. At end of stream every byte is -1 and
        // the sum is -16843009, which the loading loop treats as a negative count.
        return b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

    private void computeGoals(int cueCount) {
        // Maximum score: 100 per note plus 250 per hold tail. Example: 4 notes with one hold give
        // 650.
        this.scoreGoal = cueCount * 100;
        this.scoreGoal += (long) (this.pairCount * 250);
        int extra = 0;
        // Triangular number n(n+1)/2. A perfect run adds 100 + streak for the k-th note, so the
        // total over n notes is 100n + n(n+1)/2; for 4 notes that is 410.
        for (int n = 1; n <= cueCount; n++) {
            extra += n;
        }
        this.timingGoal = cueCount * 100;
        this.timingGoal += (long) extra;
    }

    /**
     * Records a hit result (0-3 timing ranks, 4 miss, 5 hold end, 6 hold
     * released) and updates the score.
     */
    private void applyHitResult(int result, int cueIdx) {
        // Indexed by result: ranks 0 to 3, 4 for a miss, 5 for a hold end and 6 for a broken hold.
        // powerDeltas feeds hitsTotal for grading and scoreDeltas feeds scoreEarned.
        int[] powerDeltas = {4, 2, 1, -2, -4, 6, 0};
        int[] scoreDeltas = {100, 49, 24, 11, 0, 250, 0};

        // The result is kept in maxDelay as well; update treats 127 as unjudged and reads maxDelay
        // >= 4 when deciding whether a hold continues.
        this.cues[cueIdx].maxDelay = (byte) result;
        // A broken hold is only counted and shown; it changes neither score nor hitsTotal.
        if (result == 6) {
            this.stats.hitCounts[result]++;
            this.indicators.showResult(result, laneIndex(this.cues[cueIdx].beatId));
            return;
        }
        this.stats.hitCounts[result]++;
        this.hitsTotal += powerDeltas[result];
        // Two-lane notes score double.
        this.scoreEarned += (long) (scoreDeltas[result] * (this.cues[cueIdx].active ? 2 : 1));

        if (result == 0 || result == 1) {
            // Only ranks 0 and 1 earn timing points: 100 plus the current streak, reduced by 1 for
            // two-lane notes.
            this.timingEarned += (long) (100 + 1 * (this.streak + (this.cues[cueIdx].active ? -1 : 0)));
        }

        if (this.scoreEarned == this.scoreGoal) {
            this.progress = 700000L;
        } else {
            // Integer division comes before * 100, so progress moves in steps of 100. Example: 325
            // of 650 gives 325 * 7000 / 650 = 3500, then 350000. An exact match uses the full
            // 700000.
            this.progress = this.scoreEarned * 7000L / this.scoreGoal * 100L;
        }
        if (this.timingEarned == this.timingGoal) {
            this.progress += 300000L;
        } else {
            this.progress += this.timingEarned * 3000L / this.timingGoal * 100L;
        }
        // The new progress goes to the HUD. scoreTime starts the rolling-digit effect in render,
        // but only when no marker is set.
        Channel channel = this.indicators;
        long newVal = this.progress;
        if (newVal != channel.score) {
            if (channel.marker == -1L) {
                channel.scoreTime = ResourceManager.getTimerElapsed(1);
            }
            channel.score = newVal;
        }
        this.indicators.showResult(result, laneIndex(this.cues[cueIdx].beatId));
    }

    private void markLaneHit(int beatId, int cueIdx) {
        this.hitFlags |= beatId;
        Beat cue = this.cues[cueIdx];
        // A two-lane note flashes both of its target lanes; any other note flashes the lane of the
        // pressed bit.
        if (cue.active) {
            this.lastHitTimes[cue.laneTargets[0]] = ResourceManager.getTimerElapsed(1);
            this.lastHitTimes[cue.laneTargets[1]] = ResourceManager.getTimerElapsed(1);
            return;
        }
        this.lastHitTimes[laneIndex(beatId)] = ResourceManager.getTimerElapsed(1);
    }

    /** Maps beatId bitmask to lane index (0-3). */
    private static int laneIndex(int beatId) {
        // Returns the highest set lane bit of the low four bits, or -1 if none is set; for example
        // 6 (lanes 1 and 2) gives 2.
        int idx = -1;
        if ((beatId & 0x1) != 0) idx = 0;
        if ((beatId & 0x2) != 0) idx = 1;
        if ((beatId & 0x4) != 0) idx = 2;
        if ((beatId & 0x8) != 0) idx = 3;
        return idx;
    }

    private int laneBit(int key) {
        // Later matches win. Lanes 2 and 3 count only when the instrument has that many lanes, and
        // an unbound key gives -1.
        int result = -1;
        if (this.keyCodes[0] == key) result = 1;
        if (this.keyCodes[1] == key) result = 2;
        if (this.keyCodes[2] == key && this.optionCount > 2) result = 4;
        if (this.keyCodes[3] == key && this.optionCount > 3) result = 8;
        return result;
    }

    /** Check if key is bound to any lane. */
    private boolean hasBoundKey(int key) {
        int i = 0;
        // Only the first optionCount key codes are checked; the remaining array slots are never
        // bound.
        while (i < this.optionCount) {
            if (this.keyCodes[i] == key) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Checks the next four notes for one that matches the key within the
     * timing window and scores it. On release, ends or breaks a held note.
     */
    private void tryHitCue(int key, boolean isRelease, int laneHit) {
        // Hit testing considers at most the four notes starting at cueIndex.
        for (int j = this.cueIndex; j < this.cueIndex + 4; j++) {
            // Candidates must still lack an accuracy (pendingBeat < 0), and a previous checkpoint
            // must exist so the interpolation below has both ends.
            if ((j >= this.cues.length || this.cues[j].pendingBeat < 0) && j < this.cues.length && this.segmentIndex != 0) {
                long beatPair = this.cues[j].position;
                // Linear interpolation from chart position to time. Example: checkpoints (position
                // 0, time 0) and (position 4096, time 600) place a note at 2048 at time 300.
                long elapsed = this.checkpoints[this.segmentIndex - 1].time
                    + (beatPair - this.checkpoints[this.segmentIndex - 1].position)
                    * (this.checkpoints[this.segmentIndex].time - this.checkpoints[this.segmentIndex - 1].time)
                    / (this.checkpoints[this.segmentIndex].position - this.checkpoints[this.segmentIndex - 1].position);
                // Timing error in distance units (150 per second) between the note's time and now.
                int accuracy = (int) Math.abs(elapsed - (ResourceManager.getTimerElapsed(1) - this.startTime) * 150L / 1000L);
                if (accuracy < 0) accuracy = -accuracy;
                int bit = this.laneBit(key);
                // For a single-lane note, the first candidate reached with a key outside the four
                // lane bits ends the search.
                if (!this.cues[j].active && bit != 1 && bit != 8 && bit != 4 && bit != 2) {
                    return;
                }
                if (!isRelease) {
                    // A press counts only within 30 units, on an unjudged note that covers the
                    // pressed lane, is not a hold tail and is not hidden.
                    if (30 > accuracy && this.cues[j].pendingBeat == -1 && (this.cues[j].beatId & bit) != 0 && !this.cues[j].missed && (this.cues[j].flags & 1) == 0) {
                        if (this.cues[j].active) {
                            this.applyAccuracySlot(j, bit, accuracy);
                        } else {
                            this.cues[j].pendingBeat = accuracy;
                        }
                        boolean complete = true;
                        // A two-lane note completes only when both lanes have an accuracy; its
                        // final accuracy is the worse of the two.
                        if (this.cues[j].active) {
                            if (this.cues[j].lanes[0] != -1 && this.cues[j].lanes[1] != -1) {
                                accuracy = Math.max(this.cues[j].lanes[0], this.cues[j].lanes[1]);
                                this.cues[j].pendingBeat = accuracy;
                            } else {
                                complete = false;
                            }
                        }
                        if (complete) {
                            // Ranks: error under 10 gives 0, under 20 gives 1, under 25 gives 2,
                            // and 25 to 29 gives 3. Flag 0x10 upgrades ranks 1 and 2 to 0. Ranks 0
                            // and 1 extend the streak, rank 2 extends it only with 0x10, and rank
                            // 3 resets it; every graded press clears missCount.
                            int rank;
                            if (accuracy < 10) {
                                rank = 0;
                                this.streak++;
                                this.missCount = 0;
                            } else if (accuracy < 20) {
                                rank = 1;
                                if ((this.cues[j].flags & 0x10) != 0) {
                                    rank = 0;
                                }
                                this.streak++;
                                this.missCount = 0;
                            } else if (accuracy < 25) {
                                rank = 2;
                                if ((this.cues[j].flags & 0x10) != 0) {
                                    rank = 0;
                                    this.streak++;
                                } else {
                                    this.streak = 0;
                                }
                                this.missCount = 0;
                            } else {
                                rank = 3;
                                this.streak = 0;
                                this.missCount = 0;
                            }
                            if (this.streak > this.maxStreak) {
                                this.maxStreak = this.streak;
                                this.stats.maxCombo = this.maxStreak;
                            }
                            this.applyHitResult(rank, j);
                            this.markLaneHit(bit, j);
                            Channel channel = this.indicators;
                            int s = this.streak;
                            // The combo counter appears only from a streak of 2.
                            if (s < 2) {
                                channel.combo = 0;
                                channel.comboTime = -1L;
                            } else {
                                channel.combo = s;
                                channel.comboTime = ResourceManager.getTimerElapsed(1);
                                channel.comboOffset = 0;
                            }
                            // Hold heads pass kind 1 (zero error, so the largest gain) and other
                            // notes pass kind 0 (their measured accuracy); two-lane notes pass
                            // noteCount 2 for a 50 percent bonus or penalty.
                            this.addPower(this.computeCueScore(this.cues[j].hit ? (byte) 1 : (byte) 0, j, this.cues[j].active ? 2 : 1, false));
                            // Only unflagged notes charge the power-up, and never under variant 7
                            // or while powerMode is 2. Example: rank 0 adds 20, and charge is
                            // capped at 1000.
                            if (this.cues[j].flags == 0 && this.variant != 7) {
                                int[] powerDeltas = {20, 10, 5, 0, 0, 10};
                                if (this.powerMode != 2) {
                                    this.powerLevel += powerDeltas[rank];
                                    if (this.powerLevel > 1000) {
                                        this.powerLevel = 1000;
                                    }
                                }
                            }
                        }
                        // A hit on a hold head marks each of its lanes held, enabling the release
                        // path on its tail.
                        if (this.cues[j].hit && complete) {
                            if ((this.cues[j].beatId & 1) != 0) {
                                this.lanesHeld[0] = true;
                            }
                            if ((this.cues[j].beatId & 8) != 0) {
                                this.lanesHeld[3] = true;
                            }
                            if ((this.cues[j].beatId & 4) != 0) {
                                this.lanesHeld[2] = true;
                            }
                            if ((this.cues[j].beatId & 2) != 0) {
                                this.lanesHeld[1] = true;
                            }
                        }
                        // One press scores at most one note.
                        return;
                    }
                } else {
                    // Releasing within the window on the unjudged tail of a held lane ends the
                    // hold with result 5.
                    if (30 > accuracy && this.cues[j].pendingBeat == -1 && (this.cues[j].beatId & bit) != 0 && this.cues[j].missed && this.lanesHeld[laneIndex(bit)] && (this.cues[j].flags & 1) == 0) {
                        this.cues[j].pendingBeat = accuracy;
                        this.applyHitResult(5, j);
                        this.markLaneHit(bit, j);
                        return;
                    }
                    // Releasing a held lane anywhere else breaks the hold: result 6, and the tail
                    // is marked -2 so the body shows as broken.
                    if (this.lanesHeld[laneIndex(bit)] && this.cues[j].missed && (this.cues[j].beatId & bit) != 0) {
                        this.applyHitResult(6, j);
                        this.cues[j].pendingBeat = -2;
                        return;
                    }
                }
            }
        }
    }

    /** Stores the accuracy of one lane of a two-lane note. */
    private void applyAccuracySlot(int cueIdx, int bit, int accuracy) {
        int slot = -1;
        int laneCount = 0;
        // Counts how many lane bits the pressed mask covers.
        if ((bit & 1) != 0) {
            laneCount++;
        }
        if ((bit & 8) != 0) {
            laneCount++;
        }
        if ((bit & 4) != 0) {
            laneCount++;
        }
        if ((bit & 2) != 0) {
            laneCount++;
        }
        Beat cue = this.cues[cueIdx];
        // A multi-lane mask fills both slots, but only when it equals the note's whole lane mask.
        if (laneCount > 1) {
            if (cue.beatId == bit) {
                cue.lanes[0] = accuracy;
                cue.lanes[1] = accuracy;
            }
        } else {
            // A single lane fills the slot of the target lane it matches; a lane outside both
            // targets is ignored.
            if (cue.laneTargets[0] == laneIndex(bit)) {
                slot = 0;
            } else if (cue.laneTargets[1] == laneIndex(bit)) {
                slot = 1;
            }
            if (slot >= 0) {
                cue.lanes[slot] = accuracy;
            }
        }
    }

    /** Prepares the music for the given loading step. */
    private void runLoadPhase(int phase) {
        switch (phase) {
            case 0:
                this.levelReady = false;
                this.loadedData = null;
                // A tempo change rescales each checkpoint span by 20 percent, with integer
                // division: a span of 600 becomes 480 when faster and 720 when slower. Positions
                // stay the same, so notes keep pace with the rescaled music.
                if (this.levelMode != 0) {
                    boolean faster = this.levelMode == 1;
                    int percent = 20;
                    long[] spans = new long[this.checkpoints.length - 1];
                    int i = 1;
                    while (i < this.checkpoints.length) {
                        int span = (int)(this.checkpoints[i].time - this.checkpoints[i - 1].time);
                        long change = span * percent / 100;
                        spans[i - 1] = faster ? (int)(span - change) : (int)(span + change);
                        ++i;
                    }
                    // Times are rebuilt cumulatively from checkpoint 0's time, so the first
                    // checkpoint keeps its time and later ones shift.
                    this.checkpoints[0].position = 0;
                    i = 1;
                    while (i < this.checkpoints.length) {
                        this.checkpoints[i].time = spans[i - 1] + this.checkpoints[i - 1].time;
                        ++i;
                    }
                    if (this.storage == null) {
                        this.storage = new MidiFile();
                    }
                    this.loadedData = this.storage.scaleTempo(this.song.musicId, this.levelMode == 1, 20);
                    this.levelReady = true;
                    return;
                }
                if (this.storage == null) {
                    this.storage = new MidiFile();
                }
                // Normal tempo parses the music; any failure is printed and loading continues.
                try {
                    this.storage.parse(this.song.musicId, null);
                    return;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                // When remapping returns null, the switch breaks out and levelReady is set; a
                // successful remap returns without setting it.
                if (this.persistScores) {
                    if (this.storage == null) {
                        this.storage = new MidiFile();
                    }
                    this.loadedData = this.storage.remapInstruments(this.song.musicId, this.loadedData);
                    if (this.loadedData == null) {
                        break;
                    }
                }
                return;
            case 2:
                return;
            case 3:
                if (this.storage == null) {
                    this.storage = new MidiFile();
                }
                break;
            default:
                return;
        }
        this.levelReady = true;
    }

    /**
     * Power change for a hit or a miss. The amount depends on the timing
     * error, the streak, the difficulty and how close the note is to the
     * middle of the song.
     */
    private long computeCueScore(byte kind, int n, int noteCount, boolean extra) {
        // Tolerance in timing-error units: (25 - 1) >> 1 = 12, or (50 - 1) >> 1 = 24 for notes
        // with flag 0x10.
        int hitWindow = 25 * ((this.cues[n].flags & 0x10) != 0 ? 2 : 1) - 1 >> 1;
        BeatPosition next = this.checkpoints[this.segmentIndex];
        BeatPosition prev = this.checkpoints[this.segmentIndex - 1];
        // Same position-to-time interpolation as tryHitCue; segmentIndex must be at least 1.
        long cueTime = prev.time + (this.cues[n].position - prev.position) * (next.time - prev.time) / (next.position - prev.position);
        // Difficulty weight: 64 * 40, 70 or 100 percent gives 25, 44 or 64. It shrinks gains and
        // grows losses on harder levels.
        int bo = 64 * (new int[]{40, 70, 100})[this.difficulty] / 100;
        long error;
        switch (kind) {
            case 0: {
                long bs;
                if (this.cues[n].active) {
                    bs = Math.max(this.cues[n].lanes[0], this.cues[n].lanes[1]);
                } else {
                    bs = this.cues[n].pendingBeat;
                }
                // A note without a usable accuracy is treated as one unit past the 30-unit window:
                // 31 (or 61) gives an error of 15 (or 30), always beyond the tolerance.
                if (bs == -2L || bs == -1L) {
                    bs = 30 * ((this.cues[n].flags & 0x10) != 0 ? 2 : 1) + 1;
                }
                // Halves the accuracy before comparing; an accuracy of 9 gives an error of 4.
                if ((error = bs - 1L >> 1) < 0L) {
                    error = -error;
                }
                break;
            }
            case 1: {
                error = 0L;
                break;
            }
            case 2: {
                error = 25L;
                break;
            }
            default: {
                return 0L;
            }
        }
        long bf;
        if (error < hitWindow) {
            // Gain. Example: window 12 and error 4 give (12 - 4 + 11) >> 1 = 9.
            long gain = hitWindow - error + 11L >> 1;
            int bt;
            if (1024 < this.streak) {
                bt = 30;
            } else {
                // Streak factor streak(streak+1)/(maxStreak+1), softened above 20 and capped at
                // 30; a streak of 10 with maxStreak 10 gives 10.
                bt = this.streak * (this.streak + 1) / (this.maxStreak + 1);
            }
            if (20 < bt) {
                bt = 20 + (bt - 20) / 10;
            }
            if (30 < bt) {
                bt = 30;
            }
            // Worked example: gain 9 with bt 10 gives 9 * 500 / 500 = 9. At power 800 this becomes
            // 9 * 2000 / 1800 = 10, and on difficulty 0 (bo 25) 10 * 142 / 192 = 7. The result is
            // never below 2.
            bf = gain * (bt * bt + 400) / 500L * 2000L / (this.power + 1000) * (192 - (bo << 1)) / 192L;
            if (bf < 2L) {
                bf = 2L;
            }
            if (1 < noteCount) {
                bf += bf >> 1;
            }
        } else {
            // Loss. Example: error 15 against window 12 gives (15 - 12 + 9) << 2 = 48, scaled up
            // by the longest streak, the current power and the difficulty.
            long loss = error - hitWindow + 9L << 2;
            int bt = this.maxStreak;
            if (bt > 30) {
                bt = 30;
            }
            long bi = loss * (bt * bt + 700) / 700L * (1000 + (this.power << 1)) / 3000L * (64 + bo * 3) / 64L;
            int misses = this.missCount;
            // More consecutive misses divide the penalty further, up to misses 8. A run longer
            // than both 4 and 12 - streak is treated as 0.
            if (misses > 12 - this.streak && misses > 4) {
                misses = 0;
            }
            if (misses > 8) {
                misses = 8;
            }
            long penalty = bi * 3L / (misses + 2);
            // A penalty larger than the remaining power leaves power at 62, but only while power
            // is above 125.
            if (this.power < penalty && 125 < this.power) {
                penalty = this.power - 62;
            }
            if (1 < noteCount) {
                penalty += penalty >> 1;
            }
            bf = -penalty;
        }
        // Notes near time half carry full weight. rel = ((cueTime - half) << 6) / half, so rel 0
        // gives factor (4096 + 4096) / 8192 = 1, and rel ±64 gives factor 0.5.
        long half = this.checkpoints[this.checkpoints.length - 1].time - this.checkpoints[0].time >> 1;
        if (0L < half) {
            long rel = (cueTime - half << 6) / half;
            long weight = 4096L - rel * rel;
            if (weight < 0L) {
                weight = 0L;
            }
            bf = bf * (weight + 4096L) / 8192L;
        }
        // Flag 8 boosts gains by 1.5; flag 4 cuts losses to 0.4.
        if ((this.cues[n].flags & 8) != 0 && bf > 0L) {
            bf = bf * 3L / 2L;
        }
        if ((this.cues[n].flags & 4) != 0 && bf < 0L) {
            bf = (bf << 1) / 5L;
        }
        // Final asymmetry: every gain is multiplied by 2.5 and every loss halved.
        if (bf > 0L) {
            bf = bf * 5L / 2L;
        }
        if (bf < 0L) {
            bf /= 2L;
        }
        return bf;
    }

    private void addPower(long delta) {
        FixedPointMeter meter;
        int n;
        // An empty meter stays empty for the rest of the round; a restart resets it.
        if (this.power == 0) {
            return;
        }
        this.power = (int)((long)this.power + delta);
        if (this.power < 0) {
            this.power = 0;
        } else if (this.power > 1000) {
            this.power = 1000;
        }
        // The meter animates toward targetPower. fullSince starts when power reaches 1000 and
        // clears when it drops from a shown 1000.
        if (this.power != (meter = this.powerMeter).shownPower) {
            if ((n = this.power) == 1000) {
                meter.fullSince = ResourceManager.getTimerElapsed(1);
            } else if (meter.shownPower == 1000L && n != 1000) {
                meter.fullSince = -1L;
            }
            meter.targetPower = n;
            meter.moving = 1;
        }
        // In career mode offline, running out of power ends the round immediately.
        if (this.selection.careerMode && !this.online && this.power <= 0) {
            this.setState(3);
        }
    }

    private long cueWindowEnd(int n) {
        // Each step is 4096 chart units; cueWindowEnd(5) reaches 20480 units past the current
        // scroll offset.
        return this.scrollOffset + (n << 12);
    }

    private void gotoResults() {
        // Online rounds upload the score before showing results.
        if (this.online) {
            this.navigator.showScreen("gs_uploadScore");
            return;
        }
        this.navigator.showScreen("gs_resultsScreen");
    }

    private void drawBottomRow(Graphics g, int y, int startX) {
        int x = startX;
        while (x < ResourceManager.screenWidth()) {
            // Tiles the ring sprite across the screen from startX; a negative start offsets the
            // row by half a tile.
            ResourceManager.getSprite(this.ringSprite).drawCurrentFrame(g, x, y, 20);
            x += ResourceManager.getSprite(this.ringSprite).getFrameWidth();
        }
    }

    private byte powerTier() {
        if (this.power > 0) {
            // Perfect hitsTotal: 4 for each note that is not a hold tail and 6 for each hold end.
            // Example: 10 notes with 2 holds give 8 * 4 + 12 = 44.
            long scoreTotal = (this.cues.length - this.pairCount << 2) + this.pairCount * 6;
            // Grade cut-offs at 100, 93, 80, 65 and 45 percent, then 0. Example: a total of 44
            // gives 44, 40, 35, 28, 19 and 0, so a hitsTotal of 38 is grade 2.
            long[] thresholds = new long[]{scoreTotal, scoreTotal * 93L / 100L, scoreTotal * 80L / 100L, scoreTotal * 65L / 100L, scoreTotal * 45L / 100L, 0L};
            int bte = this.hitsTotal;
            if (bte < 0) {
                bte = 0;
            }
            // Grade 0 is also given when rank-0 hits number at least the non-tail notes.
            if (this.stats.hitCounts[0] >= this.cues.length - this.pairCount) {
                return 0;
            }
            for (int i4 = 0; i4 < 6; ++i4) {
                if (bte >= thresholds[i4]) {
                    return (byte) i4;
                }
            }
        }
        return 6;
    }

    public RhythmScreen(ScreenListener navigator, int levelIndex, int difficulty, boolean persistScores, int levelMode, boolean online) {
        this.navigator = navigator;
        GameCanvas.clearKeys();
        cueIndex = 0;
        scanIndex = 0;
        loadProgress = 0;
        bgColor = 0;
        selection = GameCanvas.selection;
        stats = GameCanvas.gameData;
        stats.maxCombo = 0;
        for (int i = 0; i < stats.hitCounts.length; i++) {
            stats.hitCounts[i] = 0;
        }
        // Lane count per instrument; layoutKeys and layoutLabels are parallel tables for the same
        // instrument index.
        this.optionCount = (new int[]{3, 2, 4, 3})[selection.instrument];
        int[][] layoutKeys = {{8, 9, 10, 0}, {10, 16, 0, 0}, {8, 9, 14, 11}, {9, 12, 15, 0}};
        String[][] layoutLabels = {{"1", "2", "3", "0"}, {"3", "9", "0", "0"}, {"1", "2", "7", "4"}, {"2", "5", "8", "0"}};
        int[] keys = layoutKeys[selection.instrument];
        String[] labels = layoutLabels[selection.instrument];
        for (int i = 0; i < this.optionCount; i++) {
            keyCodes[i] = keys[i];
            keyLabels[i] = labels[i];
        }
        // Only x and y of each touch area are zeroed; render fills in all four values before touch
        // input is possible.
        for (int i = 0; i < this.optionCount; i++) {
            for (int k = 0; k < 2; k++) {
                buttonBounds[i][k] = 0;
            }
        }
        distance = 0L;
        scrollOffset = 0L;
        segmentIndex = 0;
        started = false;
        this.persistScores = persistScores;
        this.levelMode = levelMode;
        this.online = online;
        progress = 0L;
        extraScore = 0L;
        power = difficulty == 0 ? easyStartPower : hardStartPower;
        hitsTotal = 0;
        for (int i = 0; i < 4; i++) {
            lastHitTimes[i] = -1L;
            this.lanesHeld[i] = false;
        }
        ended = false;
        streak = 0;
        maxStreak = 0;
        missCount = 0;
        timingEarned = 0L;
        scoreEarned = 0L;
        timingGoal = 0L;
        scoreGoal = 0L;
        song = GameCanvas.songs[levelIndex];
        this.difficulty = difficulty;
        pairCount = 0;
        cueHold = -1;
        variant = stats.powerUp;
        this.powerMeter = new FixedPointMeter(power, variant);
        byte[] layoutModes = {1, 0, 1, 0};
        this.powerMeter.setLayout(layoutModes[selection.instrument]);
        indicators = new Channel(this.online, this.powerMeter.hudX, this.powerMeter.hudY);
        visibleCount = 0;
        powerLevel = 200;
        nextPowerDrain = -1L;
        powerMode = 0;
        for (int i = 0; i < 4; i++) {
            laneFlashFrames[i] = 0;
        }
        // One random value is drawn and discarded before the background picks below.
        ResourceManager.randomRange(0, 99);
        int gap;
        // Gap between the meter and the lanes: free width after four buttons, divided by 7, at
        // most 13.
        if ((gap = (ResourceManager.screenWidth() - (ResourceManager.getSprite(40).getFrameWidth() << 2)) / 7) > 13) {
            gap = 13;
        }
        laneSpacing = ResourceManager.getSprite(40).getFrameWidth() + ResourceManager.getSprite(40).getFrameWidth() / 10;
        laneSpacing += 10;
        lanesLeft = ResourceManager.screenWidth() / 2 - (laneSpacing << 1) + ResourceManager.getSprite(40).getFrameWidth() / 2;
        lanesLeft += 5;
        meterY = this.powerMeter.topY + ResourceManager.getSprite(66).getImageHeight() + gap;
        pixelsPerUnit = 9000;
        // Overrides the 9000 default. A button 36 px tall gives 324000 / 36 = 9000, so one screen
        // length spans 9000 chart units.
        pixelsPerUnit = 324000 / ResourceManager.getSprite(40).getImageHeight();
        loadStep = 0;
        state = 0;
        // Starts timer 1 until it reports an elapsed time; -1 means it is not running.
        while (ResourceManager.getTimerElapsed(1) == -1L) {
            ResourceManager.startTimer();
        }
        ResourceManager.resetTimer(0);
        ResourceManager.resetTimer(1);
        startTime = 0L;
        ResourceManager.getTimerElapsed(1);
        // Picks the background animation and ring row sprites at random for this round.
        bgSprite = (new int[]{47, 48, 49, 50})[ResourceManager.randomRange(0, 3)];
        ringSprite = (new int[]{51, 52})[ResourceManager.randomRange(0, 1)];
        cursorIndex = -1;
        cursorTime = ResourceManager.getTimerElapsed(1);
        this.idleSince = -1L;
    }

    public void goBack() {
        // Closing a sub-screen through goBack restarts the round through state 5.
        if (this.currentScreen != null) {
            this.currentScreen.dispose();
            this.currentScreen = null;
            this.setState(5);
        }
        this.currentScreen = null;
    }

    @Override
    public void showScreen(String screenId) {
        // Called by sub-screens, so currentScreen must be non-null here; it is disposed before the
        // new screen is chosen.
        pendingScreen = screenId;
        this.currentScreen.dispose();
        this.currentScreen = null;
        // Ids are compared by reference, so only identical string objects such as shared literals
        // match these branches; backToPause uses equals.
        if (screenId == "gs_DifficultySelect" || screenId == "gs_mainGame") {
            GameCanvas.setRightLabel(Strings.pauseLabels[ResourceManager.language]);
            if (screenId == "gs_mainGame") {
                this.setState(5);
            }
            this.navigator.showScreen(screenId);
        } else if (screenId == "gs_Help") {
            // The help page resource depends on the language; other language values create no help
            // screen.
            switch (ResourceManager.language) {
                case 0: {
                    this.currentScreen = new HelpScreen(this, 111, "backToPause", "backToPause");
                    break;
                }
                case 1: {
                    this.currentScreen = new HelpScreen(this, 120, "backToPause", "backToPause");
                    break;
                }
                case 2: {
                    this.currentScreen = new HelpScreen(this, 129, "backToPause", "backToPause");
                    break;
                }
                default:
                    break;
            }
            ((HelpScreen)this.currentScreen).paged = true;
        } else if (screenId.equals("backToPause")) {
            // Rebuilds the pause menu with the same bounds onPause uses, returning from help to
            // pause.
            Rect menuBounds = new Rect();
            menuBounds.y = this.meterY + ResourceManager.getSprite(40).getImageHeight() + 4;
            menuBounds.height = ResourceManager.screenHeight() - (menuBounds.y + ResourceManager.getFont(37).getHeight() + 4);
            menuBounds.width = (ResourceManager.screenWidth() << 1) / 3;
            menuBounds.x = ResourceManager.screenWidth() / 6;
            this.currentScreen = new PauseMenu(menuBounds, this);
            this.indicators.scoreTime = -1L;
        } else if (screenId == "gs_mainMenu" || screenId == "gs_multiplayerMenu") {
            this.navigator.showScreen(screenId);
        } else {
            this.navigator.showScreen(screenId);
        }
    }

    public void render(Graphics g) {
        switch (this.state) {
            case 1: {
                g.setColor(this.bgColor);
                g.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
                int bgId = this.bgSprite;
                // Background animation: -1 draws nothing, -2 flashes white, and other values are
                // frames of the background sprite. There are 11 steps of 250 ms each.
                int[] titleSeq = new int[]{-1, 0, -1, 0, -1, -2, 1, -1, 1, -1, -2};
                int px = ResourceManager.screenWidth() / 2;
                int py = ResourceManager.screenHeight() * 3 / 5;
                int nn = py + ResourceManager.getSprite(this.ringSprite).getImageHeight();
                if (ResourceManager.getTimerElapsed(1) - this.cursorTime > 250L || this.cursorIndex == -1) {
                    this.cursorIndex++;
                    if (this.cursorIndex >= 11) {
                        this.cursorIndex = 0;
                    }
                    this.cursorTime = ResourceManager.getTimerElapsed(1);
                }
                int frame;
                // The white flash is skipped while a sub-screen is open. With power above 750 it
                // stops at the second ring row.
                if ((frame = titleSeq[this.cursorIndex]) == -2 && this.currentScreen == null) {
                    g.setColor(GameCanvas.rgb(255, 255, 255));
                    g.fillRect(0, 0, ResourceManager.screenWidth(), this.power > 750 ? nn : ResourceManager.screenHeight());
                } else if (frame != -1) {
                    ResourceManager.getSprite(bgId).drawFrame(g, px, py, frame, 33);
                }
                // Ring rows appear with power above 750 and 400, so the background thins out as
                // power falls.
                if (this.power > 750) {
                    this.drawBottomRow(g, py, 0);
                }
                if (this.power > 400) {
                    this.drawBottomRow(g, nn, -ResourceManager.getSprite(this.ringSprite).getFrameWidth() / 2);
                }
                ResourceManager.getSprite(58).drawCurrentFrame(g, ResourceManager.screenWidth(), 18, 24);
                ResourceManager.getSprite(57).drawCurrentFrame(g, ResourceManager.screenWidth() - ResourceManager.getSprite(58).getFrameWidth(), 18, 24);
                ResourceManager.getSprite(59).drawCurrentFrame(g, ResourceManager.screenWidth(), ResourceManager.getSprite(58).getImageHeight() + 18, 24);
                ResourceManager.getSprite(60).drawCurrentFrame(g, 0, ResourceManager.screenHeight(), 36);
                ResourceManager.getSprite(61).drawCurrentFrame(g, ResourceManager.getSprite(60).getFrameWidth(), ResourceManager.screenHeight(), 36);
                ResourceManager.getFont(31);

                FixedPointMeter meter = this.powerMeter;
                ResourceManager.getSprite(67);
                SpriteSheet bar = ResourceManager.getSprite(67);
                SpriteSheet button = ResourceManager.getSprite(68);
                // A full bar scrolls its texture 2 px per frame and wraps at one frame width.
                if (1000L == meter.shownPower) {
                    meter.barScroll += 2;
                    if (meter.barScroll > bar.getFrameWidth()) {
                        meter.barScroll = 0;
                    }
                } else {
                    meter.barScroll = 0;
                }
                ResourceManager.getSprite(66).drawCurrentFrame(g, meter.hudX, meter.hudY, 20);
                g.setColor(GameCanvas.rgb(255, 0, 0));
                g.fillRect(meter.barX, meter.barY, meter.barFill, bar.getImageHeight());
                // The red fill follows the animated value, while the texture is clipped to the
                // target value. The second copy covers the gap left by scrolling.
                g.setClip(meter.barX, meter.barY, meter.barFillFor(meter.targetPower), bar.getImageHeight());
                bar.drawCurrentFrame(g, meter.barX - meter.barScroll, meter.barY, 20);
                if (meter.barScroll != 0) {
                    bar.drawCurrentFrame(g, meter.barX - meter.barScroll + bar.getFrameWidth(), meter.barY, 20);
                }
                g.setClip(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
                if (meter.chargeFill > 0) {
                    g.setColor(meter.chargeColor);
                    g.fillRect(meter.levelX, meter.levelY + meter.levelHeight - meter.chargeFill, meter.levelWidth, meter.chargeFill);
                }
                // Charge beyond levelHeight spills into the overflow rectangle.
                if (meter.chargeFill > meter.levelHeight) {
                    g.setColor(meter.chargeColor);
                    g.fillRect(meter.overflowX, meter.overflowY + meter.overflowHeight - (meter.chargeFill - meter.levelHeight), meter.overflowWidth, meter.chargeFill - meter.levelHeight);
                }
                button.drawFrame(g, meter.baseX, meter.topY, meter.buttonFrame, 20);

                SpriteSheet lane = ResourceManager.getSprite(40);
                SpriteSheet note = ResourceManager.getSprite(41);
                SpriteSheet combo = ResourceManager.getSprite(69);
                // Lane layout per instrument: 0 has three downward lanes, 1 has two leftward lanes
                // at the right edge, 2 has two upward and two rightward lanes, and 3 has three
                // rightward lanes. Each case stores the touch rectangles and the combo position.
                switch (this.selection.instrument) {
                    case 0: {
                        int left = lane.getFrameWidth() / 2;
                        int laneY = note.getImageHeight() + note.getImageHeight() / 2;
                        int x2 = left + lane.getFrameWidth();
                        int x3 = x2 + lane.getFrameWidth();
                        int laneX0 = left + lane.getFrameWidth() / 3;
                        int laneX1 = x2 + (lane.getFrameWidth() << 1) / 3;
                        int laneX2 = x3 + lane.getFrameWidth();
                        drawLaneHits(g, laneX0, laneY, 16, 0, 4, 0, laneOffsets[0]);
                        drawLaneHits(g, laneX1, laneY, 16, 1, 4, 1, laneOffsets[1]);
                        drawLaneHits(g, laneX2, laneY, 16, 2, 4, 2, laneOffsets[2]);
                        buttonBounds[0][0] = laneX0 - lane.getFrameWidth() / 2 - lane.getFrameWidth() / 3;
                        buttonBounds[0][1] = laneY;
                        buttonBounds[1][0] = laneX1 - lane.getFrameWidth() / 2 - lane.getFrameWidth() / 3;
                        buttonBounds[1][1] = laneY;
                        buttonBounds[2][0] = laneX2 - lane.getFrameWidth() / 2 - lane.getFrameWidth() / 3;
                        buttonBounds[2][1] = laneY;
                        int buttonWidth = lane.getFrameWidth() * 5 / 3;
                        buttonBounds[2][2] = buttonWidth;
                        buttonBounds[1][2] = buttonWidth;
                        buttonBounds[0][2] = buttonWidth;
                        int buttonHeight = ResourceManager.screenHeight() - laneY;
                        buttonBounds[2][3] = buttonHeight;
                        buttonBounds[1][3] = buttonHeight;
                        buttonBounds[0][3] = buttonHeight;
                        this.indicators.setComboPosition(left + lane.getFrameWidth() * 3, (ResourceManager.screenHeight() << 1) / 3);
                        break;
                    }
                    case 1: {
                        int laneX = ResourceManager.screenWidth() - lane.getFrameWidth() / 2;
                        int midY = ResourceManager.screenHeight() / 2;
                        if (ResourceManager.screenHeight() < 290 && ResourceManager.screenWidth() > 300) {
                            midY += note.getImageHeight();
                        }
                        int upperY = midY;
                        int lowerY = midY + note.getImageHeight();
                        int laneY0 = upperY - lane.getImageHeight() / 3;
                        int laneY1 = lowerY + lane.getImageHeight() / 3;
                        // Instrument 1 puts lane 1 above lane 0.
                        drawLaneHits(g, laneX, laneY0, 8, 1, 4, 0, laneOffsets[0]);
                        drawLaneHits(g, laneX, laneY1, 8, 0, 4, 2, laneOffsets[1]);
                        buttonBounds[1][0] = 0;
                        buttonBounds[0][0] = 0;
                        buttonBounds[1][1] = laneY0 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        buttonBounds[0][1] = laneY1 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        buttonBounds[1][2] = laneX;
                        buttonBounds[0][2] = laneX;
                        buttonBounds[0][3] = buttonBounds[1][3] = lane.getImageHeight() * 5 / 3;
                        this.indicators.setComboPosition(ResourceManager.screenWidth() / 2 - combo.getFrameWidth() / 2, midY + (note.getImageHeight() << 1));
                        break;
                    }
                    case 2: {
                        int left = lane.getFrameWidth() / 2;
                        int bottomY = ResourceManager.screenHeight() - lane.getImageHeight() / 2 - GameCanvas.defaultFont.getHeight();
                        int topY = bottomY - (lane.getImageHeight() << 1);
                        int x2 = left + lane.getFrameWidth();
                        int midY = bottomY - lane.getImageHeight();
                        int laneX0 = left + lane.getFrameWidth() / 3;
                        int laneX1 = x2 + (lane.getFrameWidth() << 1) / 3;
                        int laneY3 = bottomY - lane.getImageHeight() / 3;
                        int laneY2 = midY - (lane.getImageHeight() << 1) / 3;
                        int upperY = topY - lane.getImageHeight();
                        drawLaneHits(g, laneX0, upperY, 32, 0, 4, 0, laneOffsets[0]);
                        drawLaneHits(g, laneX1, upperY, 32, 1, 4, 2, laneOffsets[1]);
                        drawLaneHits(g, laneX0, laneY3, 4, 3, 4, 2, laneOffsets[3]);
                        drawLaneHits(g, laneX0, laneY2, 4, 2, 4, 0, laneOffsets[2]);
                        // Lanes 2 and 3 get a first y here that is overwritten further down with
                        // the final top edge.
                        buttonBounds[3][1] = laneY3;
                        buttonBounds[2][1] = laneY2;
                        buttonBounds[0][0] = laneX0 - lane.getFrameWidth() / 2 - lane.getFrameWidth() / 3;
                        buttonBounds[0][1] = 0;
                        buttonBounds[1][0] = laneX1 - lane.getFrameWidth() / 2 - lane.getFrameWidth() / 3;
                        buttonBounds[1][1] = 0;
                        buttonBounds[0][2] = buttonBounds[1][2] = lane.getFrameWidth() * 5 / 3;
                        buttonBounds[1][3] = upperY;
                        buttonBounds[0][3] = upperY;
                        buttonBounds[3][0] = laneX0;
                        buttonBounds[2][0] = laneX0;
                        buttonBounds[2][1] = laneY2 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        buttonBounds[3][1] = laneY3 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        buttonBounds[2][2] = buttonBounds[3][2] = ResourceManager.screenWidth() - laneX0;
                        buttonBounds[2][3] = buttonBounds[3][3] = lane.getImageHeight() * 5 / 3;
                        this.indicators.setComboPosition(left + (lane.getFrameWidth() << 1) + (ResourceManager.screenWidth() - (left + (lane.getFrameWidth() << 1))) / 2
                                - combo.getFrameWidth() / 2, bottomY - lane.getImageHeight() * 3 - combo.getImageHeight());
                        break;
                    }
                    case 3: {
                        int left = lane.getFrameWidth() / 2;
                        int row0 = (ResourceManager.screenHeight() << 1) / 3 - note.getImageHeight();
                        int row1 = row0 + note.getImageHeight();
                        int row2 = row1 + note.getImageHeight();
                        int laneY0 = row0 - lane.getImageHeight() / 3;
                        int laneY1 = row1 + lane.getImageHeight() / 3;
                        int laneY2 = row2 + lane.getImageHeight();
                        drawLaneHits(g, left, laneY0, 4, 2, 4, 0, laneOffsets[0]);
                        drawLaneHits(g, left, laneY1, 4, 1, 4, 1, laneOffsets[1]);
                        drawLaneHits(g, left, laneY2, 4, 0, 4, 2, laneOffsets[2]);
                        buttonBounds[2][0] = left;
                        buttonBounds[1][0] = left;
                        buttonBounds[0][0] = left;
                        buttonBounds[2][1] = laneY0 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        buttonBounds[1][1] = laneY1 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        buttonBounds[0][1] = laneY2 - lane.getImageHeight() / 2 - lane.getImageHeight() / 3;
                        int width = ResourceManager.screenWidth();
                        buttonBounds[2][2] = width;
                        buttonBounds[1][2] = width;
                        buttonBounds[0][2] = width;
                        int buttonHeight = lane.getImageHeight() * 5 / 3;
                        buttonBounds[2][3] = buttonHeight;
                        buttonBounds[1][3] = buttonHeight;
                        buttonBounds[0][3] = buttonHeight;
                        this.indicators.setComboPosition(ResourceManager.screenWidth() / 2 - combo.getFrameWidth() / 2, row0 - combo.getImageHeight() - note.getImageHeight());
                        break;
                    }
                    default:
                        break;
                }

                Channel channel = this.indicators;
                SpriteSheet hitSprite;
                switch (ResourceManager.language) {
                    case 1: {
                        hitSprite = ResourceManager.getSprite(141);
                        break;
                    }
                    case 2: {
                        hitSprite = ResourceManager.getSprite(142);
                        break;
                    }
                    default: {
                        hitSprite = ResourceManager.getSprite(72);
                        break;
                    }
                }
                BitmapFont comboFont = ResourceManager.getFont(38);
                if (channel.resultTime != -1L) {
                    hitSprite.drawFrame(g, channel.hitX[channel.hitLane], channel.hitY[channel.hitLane], channel.result, 20);
                }
                if (channel.comboTime != -1L) {
                    combo.drawCurrentFrame(g, channel.comboX, channel.comboY, 20);
                    comboFont.drawText(g, "c", channel.comboX + combo.getFrameWidth() / 2, channel.comboY + combo.getImageHeight() / 5 + channel.comboOffset, 3);
                    comboFont.drawText(g, "" + channel.combo, channel.comboX + combo.getFrameWidth() / 2,
                            channel.comboY + combo.getImageHeight() / 5 + comboFont.getHeight() / 2 + 2 + channel.comboOffset, 17);
                }
                if (channel.active) {
                    int blinkFrame = 0;
                    if (channel.marker != -1L) {
                        blinkFrame = 1;
                    }
                    ResourceManager.getSprite(74).drawFrame(g, channel.scoreX - ResourceManager.getSprite(66).getFrameWidth(), channel.scoreY, blinkFrame, 40);
                }
                // The score reads 0 while a marker is set. While scoreTime is active, a random
                // amount under 100 is subtracted each frame, capped at score - 1, to make the
                // digits roll.
                long shownScore = channel.marker != -1L ? 0L : channel.score;
                if (channel.scoreTime > 0L && ResourceManager.isTimerRunning(1)) {
                    int jitter;
                    if ((jitter = ResourceManager.randomRange(0, 99)) > shownScore) {
                        jitter = (int)shownScore - 1;
                    }
                    shownScore -= (long) jitter;
                }
                String scoreText = ResultsScreen.formatScore((int)shownScore, -1);
                ResourceManager.getFont(37).drawText(g, scoreText, channel.scoreX, channel.scoreY, 40);
                if (this.showMessage) {
                    // The power-up banner shows for 2000 ms of wall-clock time; after that,
                    // showMessage is cleared.
                    if (System.currentTimeMillis() - this.messageTime < 2000L) {
                        int powerRowX = ResourceManager.screenWidth() / 2 + 5;
                        int powerRowY = this.powerMeter.topY - 5;
                        ResourceManager.getSprite(70).drawFrame(g, powerRowX, powerRowY, this.variant, 17);
                        break;
                    }
                    this.showMessage = false;
                }
                break;
            }
            case 0:
            case 5: {
                g.setColor(0);
                g.fillRect(0, 0, ResourceManager.screenWidth(), ResourceManager.screenHeight());
                ResourceManager.getFont(31).drawText(g, Strings.loadingLabels[ResourceManager.language], ResourceManager.screenWidth() / 2, ResourceManager.screenHeight() / 2, 33);
                break;
            }
            case 3: {
                // The results state draws nothing and hands over to the next screen during render.
                this.gotoResults();
                return;
            }
            default:
                break;
        }
        // A sub-screen is drawn last, over the game or the loading text.
        if (this.currentScreen != null) {
            this.currentScreen.render(g);
        }
    }

    public void update() {
        // While a sub-screen is open the round is frozen; only the sub-screen updates.
        if (this.currentScreen != null) {
            this.currentScreen.update();
            return;
        }
        switch (this.state) {
            case 0: {
                // The chart is parsed only in the first load step. Its layout is a checkpoint
                // count, that many pairs of ints, four level times, then per difficulty a count
                // followed by count 4-byte positions and count packed bytes.
                if (this.loadStep == 0) {
                    int chartId = -1;
                    switch (this.selection.instrument) {
                        case 0: {
                            chartId = this.song.leadChart;
                            break;
                        }
                        case 1: {
                            chartId = this.song.bassChart;
                            break;
                        }
                        case 2: {
                            chartId = this.song.drumsChart;
                            break;
                        }
                        case 3: {
                            chartId = this.song.micChart;
                            break;
                        }
                        default:
                            break;
                    }
                    int wantedLevel = this.difficulty;
                    byte[] chartData;
                    // The chart comes from a stored record when a tour is loaded, otherwise from a
                    // bundled resource.
                    if (GameCanvas.loadedTour != 0) {
                        chartData = IntroScreen.loadRecord(chartId + 2);
                    } else {
                        chartData = ResourceManager.getRawData(chartId);
                    }
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(chartData));
                    int count = this.readInt(dis);
                    this.checkpoints = new BeatPosition[count];
                    for (int i = 0; i < count; i++) {
                        this.checkpoints[i] = new BeatPosition(this.readInt(dis), this.readInt(dis));
                    }
                    this.levelTimes[0] = this.readInt(dis);
                    this.levelTimes[1] = this.readInt(dis);
                    this.levelTimes[2] = this.readInt(dis);
                    this.levelTimes[3] = this.readInt(dis);
                    int level = 0;
                    int cueCount;
                    while (true) {
                        cueCount = this.readInt(dis);
                        // A negative count, including the value read at end of stream, means the
                        // difficulty is missing.
                        if (cueCount < 0) {
                            throw new RuntimeException("error: could not find difficulty level " + wantedLevel + ", max " + (level - 1));
                        }
                        this.cues = new Beat[cueCount];
                        if (level >= wantedLevel) {
                            break;
                        }
                        level++;
                        try {
                            // Each skipped difficulty takes 5 bytes per note: a 4-byte position
                            // and a 1-byte packed lane mask.
                            dis.skip(this.cues.length * 5);
                        }
                        catch (Exception ex) {}
                    }
                    // First estimate with pairCount still 0; the goals are recomputed once the
                    // holds are counted.
                    this.computeGoals(this.cues.length);
                    for (int i = 0; i < this.cues.length; i++) {
                        this.cues[i] = new Beat(this.readInt(dis), 0);
                    }
                    for (int i = 0; i < this.cues.length; i++) {
                        int packed = readByte(dis);
                        // Low nibble: lanes of this note. High nibble: lanes of a hold that this
                        // note ends.
                        int holdMask = packed >> 4;
                        int laneMask = packed & 0xF;
                        Beat cue = this.cues[i];
                        cue.beatId = laneMask;
                        boolean[] laneFlags = new boolean[]{false, false, false, false};
                        if ((laneMask & 1) != 0) {
                            this.cues[i].beatId |= 1;
                            laneFlags[0] = true;
                        }
                        if ((laneMask & 2) != 0) {
                            this.cues[i].beatId |= 2;
                            laneFlags[1] = true;
                        }
                        if ((laneMask & 4) != 0) {
                            this.cues[i].beatId |= 4;
                            laneFlags[2] = true;
                        }
                        if ((laneMask & 8) != 0) {
                            this.cues[i].beatId |= 8;
                            laneFlags[3] = true;
                        }
                        // laneTargets receives lanes in ascending order; the first fills slot 0
                        // and each later lane overwrites slot 1. More than one lane makes the note
                        // a two-lane note.
                        int laneCount = 0;
                        for (int lane = 0; lane < 4; lane++) {
                            if (laneFlags[lane]) {
                                laneCount++;
                                if (cue.laneTargets[0] == -1) {
                                    cue.laneTargets[0] = lane;
                                } else {
                                    cue.laneTargets[1] = lane;
                                }
                            }
                        }
                        if (laneCount > 1) {
                            cue.active = true;
                        }
                        if (holdMask != 0) {
                            // Links this note as the tail of the nearest earlier note whose lanes
                            // contain the whole hold mask, and stops at the first match.
                            for (int prev = i - 1; prev >= 0; prev--) {
                                Beat earlier = this.cues[prev];
                                if ((earlier.beatId & holdMask) != 0 && (earlier.beatId & holdMask) == holdMask) {
                                    earlier.hit = true;
                                    earlier.hitTime = i;
                                    earlier.hits = holdMask;
                                    cue.missed = true;
                                    cue.hitTime = prev;
                                    cue.hits = holdMask;
                                    break;
                                }
                            }
                        }
                    }
                    for (int i = 0; i < this.cues.length; i++) {
                        if (this.cues[i].missed) {
                            this.pairCount++;
                        }
                    }
                    // Final goals now include the 250 bonus per hold.
                    this.computeGoals(cueCount);
                    try {
                        dis.close();
                    }
                    catch (Throwable throwable) {}
                }
                // The four load steps run one per update: each step prepares music through
                // runLoadPhase and preloads a group of fonts and sprites.
                this.runLoadPhase(this.loadStep);
                switch (this.loadStep) {
                    case 0: {
                        ResourceManager.hasFont(38);
                        ResourceManager.hasSprite(41);
                        ResourceManager.hasSprite(42);
                        ResourceManager.getSprite(46);
                        ResourceManager.getSprite(60);
                        ResourceManager.getSprite(61);
                        break;
                    }
                    case 1: {
                        ResourceManager.hasFont(31);
                        ResourceManager.hasSprite(43);
                        ResourceManager.hasSprite(44);
                        ResourceManager.getSprite(58);
                        ResourceManager.getSprite(57);
                        ResourceManager.getSprite(59);
                        break;
                    }
                    case 2: {
                        ResourceManager.hasFont(31);
                        ResourceManager.hasSprite(70);
                        switch (ResourceManager.language) {
                            case 0:
                            default:
                                ResourceManager.hasSprite(72);
                                break;

                            case 1:
                                ResourceManager.hasSprite(141);
                                break;

                            case 2:
                                ResourceManager.hasSprite(142);
                                break;
                        }
                        ResourceManager.getSprite(65);
                        ResourceManager.getSprite(64);
                        break;
                    }
                    case 3: {
                        ResourceManager.hasFont(39);
                        ResourceManager.hasSprite(40);
                        ResourceManager.hasSprite(45);
                        ResourceManager.getSprite(63);
                        ResourceManager.getSprite(62);
                        break;
                    }
                    default:
                        break;
                }
                ++this.loadStep;
                if (this.loadStep >= 4) {
                    // After step 3, tempo-scaled or remapped music is used when present; otherwise
                    // the song's music resource is used.
                    this.levelData = this.loadedData != null ? this.loadedData : ResourceManager.getRawData(this.song.musicId);
                    this.setState(1);
                    return;
                }
                break;
            }
            case 1: {
                // Play begins only once timer 1 runs; the music and startTime are set on the first
                // running frame.
                if (!this.started) {
                    if (!ResourceManager.isTimerRunning(1)) {
                        ResourceManager.resetTimer(1);
                        return;
                    }
                    this.started = true;
                    ResourceManager.playSound(this.levelData, false, false);
                    if (this.online) {
                        ResourceManager.getTimerElapsed(1);
                    }
                    this.startTime = ResourceManager.getTimerElapsed(1);
                    this.pausedAt = this.startTime;
                }
                // A back press during the first 500 ms sets idleSince; the pause then happens here
                // 500 ms later.
                if (this.idleSince > 0L && ResourceManager.getTimerElapsed(1) - this.idleSince > 500L) {
                    this.idleSince = -1L;
                    this.onPause();
                    return;
                }
                // A paused timer freezes all game progress.
                if (!ResourceManager.isTimerRunning(1)) {
                    break;
                }
                Channel channel = this.indicators;
                channelUpdate: {
                    // The result popup lasts 450 ms. The combo rises 1 px per frame for 500 ms,
                    // eases back 4 px per frame, and disappears after 1000 ms. The score roll
                    // lasts 800 ms and the marker 3000 ms. An expiring popup or combo skips the
                    // remaining checks for that frame.
                    if (channel.resultTime != -1L && ResourceManager.getTimerElapsed(1) - channel.resultTime > 450L) {
                        channel.resultTime = -1L;
                    } else {
                        if (channel.comboTime != -1L) {
                            if (ResourceManager.getTimerElapsed(1) - channel.comboTime < 500L) {
                                channel.comboOffset--;
                            } else {
                                channel.comboOffset += 4;
                                if (channel.comboOffset > 0) {
                                    channel.comboOffset = 0;
                                }
                            }
                            if (ResourceManager.getTimerElapsed(1) - channel.comboTime > 1000L) {
                                channel.comboTime = -1L;
                                break channelUpdate;
                            }
                        }
                        ResourceManager.getTimerElapsed(1);
                        if (ResourceManager.getTimerElapsed(1) - channel.scoreTime > 800L) {
                            channel.scoreTime = -1L;
                        }
                        if (ResourceManager.getTimerElapsed(1) - channel.marker > 3000L) {
                            channel.marker = -1L;
                        }
                    }
                }
                FixedPointMeter meter = this.powerMeter;
                switch (meter.moving) {
                    case 1: {
                        // The shown power moves 20 per update toward the target and snaps on the
                        // last step. Example: from 800 to 650 it shows 780, 760 … 660, then 650
                        // and stops.
                        if (meter.shownPower != meter.targetPower) {
                            if (meter.shownPower > meter.targetPower) {
                                if (meter.shownPower - meter.targetPower > 20L) {
                                    meter.shownPower -= 20L;
                                } else {
                                    meter.shownPower = meter.targetPower;
                                    meter.moving = 0;
                                }
                            } else if (meter.targetPower - meter.shownPower > 20L) {
                                meter.shownPower += 20L;
                            } else {
                                meter.shownPower = meter.targetPower;
                                meter.moving = 0;
                            }
                        } else {
                            meter.shownPower = meter.targetPower;
                            meter.moving = 0;
                        }
                        meter.barFill = meter.barFillFor(meter.shownPower);
                        break;
                    }
                    default:
                        break;
                }
                if (meter.shownCharge != meter.targetCharge) {
                    meter.shownCharge = meter.targetCharge;
                    meter.chargeFill = meter.chargeFillFor(meter.shownCharge);
                }
                // fullSince and readySince are restamped every 1000 ms and 800 ms to time their
                // pulsing.
                if (meter.fullSince > 0L && ResourceManager.getTimerElapsed(1) - meter.fullSince > 1000L) {
                    meter.fullSince = ResourceManager.getTimerElapsed(1);
                }
                if (meter.readySince > 0L && ResourceManager.getTimerElapsed(1) - meter.readySince > 800L) {
                    meter.readySince = ResourceManager.getTimerElapsed(1);
                }
                // The power-up button animates only while the charge is full.
                if (1000L == meter.shownCharge) {
                    ++meter.buttonFrame;
                    if (meter.buttonFrame >= ResourceManager.getSprite(68).getFrameCount()) {
                        meter.buttonFrame = 0;
                    }
                } else {
                    meter.buttonFrame = 0;
                }
                // The charge colour blends from flashFromColor to flashToColor over 1000 ms, then
                // settles.
                if (meter.flashSince != -1L) {
                    if (ResourceManager.getTimerElapsed(1) > meter.flashSince + 1000L) {
                        meter.flashSince = -1L;
                        meter.chargeColor = meter.flashToColor;
                    } else {
                        meter.chargeColor = ResourceManager.blendColor(meter.flashFromColor, meter.flashToColor, meter.flashSince, ResourceManager.getTimerElapsed(1), meter.flashSince + 1000L);
                    }
                }
                if (this.cueHold != -1 && (this.cueIndex >= this.cues.length || this.cues[this.cueIndex].position > this.windowEnd)) {
                    this.cueHold = -1;
                }
                // Reaching the variant's threshold arms the power-up unless powerMode is 2.
                if (this.variant != -1 && this.powerLevel >= this.sustainThresholds[this.variant] && this.powerMode != 2) {
                    this.powerMode = 1;
                    this.powerMeter.setPowerReady(true);
                }
                // While a drain time is set, more than 1000 ms past it removes 75 charge and
                // restamps it; reaching 0 clears the drain.
                if (this.nextPowerDrain != -1L && ResourceManager.getTimerElapsed(1) > this.nextPowerDrain && ResourceManager.getTimerElapsed(1) - this.nextPowerDrain > 1000L) {
                    if (75 >= this.powerLevel) {
                        this.powerLevel = 0;
                    } else {
                        this.powerLevel -= 75;
                    }
                    this.nextPowerDrain = ResourceManager.getTimerElapsed(1);
                }
                if (this.nextPowerDrain != -1L && this.powerLevel == 0) {
                    this.nextPowerDrain = -1L;
                }
                if (this.powerMode == 1 && this.powerLevel <= 0) {
                    this.powerMode = 0;
                    this.powerMeter.setPowerReady(false);
                }
                int fillTarget = this.powerLevel;
                if (meter.powerUp != 7 && fillTarget != meter.shownCharge) {
                    meter.targetCharge = fillTarget;
                }
                // Distance runs at 150 units per second; 2000 ms gives 300.
                this.distance = (ResourceManager.getTimerElapsed(1) - this.startTime) * 150L / 1000L;
                // At most one checkpoint is crossed per update; passing the last one ends the
                // round.
                if (this.distance > this.checkpoints[this.segmentIndex].time) {
                    this.segmentIndex++;
                    if (this.segmentIndex >= this.checkpoints.length) {
                        this.segmentIndex = 0;
                        this.distance = 0L;
                        this.scrollOffset = this.levelTimes[3] + 1;
                        this.setState(3);
                        return;
                    }
                }
                if (this.segmentIndex > 0 && this.segmentIndex < this.checkpoints.length) {
                    // Position interpolation between checkpoints. Example: (time 0, position 0) to
                    // (time 600, position 4096) at distance 300 gives 2048.
                    this.scrollOffset = this.checkpoints[this.segmentIndex - 1].position + (this.distance - this.checkpoints[this.segmentIndex - 1].time) * (this.checkpoints[this.segmentIndex].position - this.checkpoints[this.segmentIndex - 1].position) / (this.checkpoints[this.segmentIndex].time - this.checkpoints[this.segmentIndex - 1].time);
                }
                if (this.segmentIndex == 0) {
                    this.scrollOffset = 0L;
                } else if (this.cueIndex < this.cues.length && this.segmentIndex < this.checkpoints.length) {
                    int scan = this.cueIndex;
                    // reach converts the 30-unit hit window into chart units for this segment; the
                    // segment above gives 30 * 4096 / 600 = 204.
                    int reach = (int)(30 * (this.checkpoints[this.segmentIndex].position - this.checkpoints[this.segmentIndex - 1].position) / (this.checkpoints[this.segmentIndex].time - this.checkpoints[this.segmentIndex - 1].time));
                    int early = (int)(this.scrollOffset - reach);
                    int late = (int)(this.scrollOffset + reach);
                    // While the current note is already behind the early edge, heads behind it
                    // that were never pressed are marked broken (-2), and their lanes are
                    // released.
                    while (this.cues[this.cueIndex].position <= early && scan < this.cues.length && this.cues[scan].position <= late) {
                        if (this.cues[scan].position > early) {
                            ++scan;
                            continue;
                        }
                        if (this.cues[scan].hit && this.cues[scan].pendingBeat == -1) {
                            this.cues[scan].pendingBeat = -2;
                            this.lanesHeld[laneIndex(this.cues[scan].hits)] = false;
                        }
                        ++scan;
                    }
                    // A note more than 1024 units behind the scroll offset is judged, and cueIndex
                    // advances by at most one note per update.
                    if (this.cueIndex < this.cues.length && this.cues[this.cueIndex].position + 1024 < this.scrollOffset) {
                        if (this.cues[this.cueIndex].pendingBeat == -1 && this.cues[this.cueIndex].maxDelay == 127) {
                            boolean ignored = false;
                            // Notes on lane 3 for instruments 0 and 3, or lanes 2 and 3 for
                            // instrument 1, are closed silently. Hidden notes are closed silently
                            // too.
                            switch (this.selection.instrument) {
                                case 0:
                                case 3: {
                                    if ((this.cues[this.cueIndex].beatId & 8) != 0) {
                                        ignored = true;
                                    }
                                    break;
                                }
                                case 1: {
                                    if ((this.cues[this.cueIndex].beatId & 4) == 0 && (this.cues[this.cueIndex].beatId & 8) == 0) break;
                                    ignored = true;
                                    break;
                                }
                                default:
                                    break;
                            }
                            if ((this.cues[this.cueIndex].flags & 1) == 0 && !ignored) {
                                this.applyHitResult(4, this.cueIndex);
                                this.streak = 0;
                                ++this.missCount;
                                this.addPower(this.computeCueScore(this.cues[this.cueIndex].hit ? (byte) 1 : (byte) 0, this.cueIndex, this.cues[this.cueIndex].active ? 2 : 1, false));
                                this.cues[this.cueIndex].pendingBeat = -2;
                                // A missed tail releases its lane unless the next note continues
                                // on the same lanes and is still unjudged. It also applies an
                                // extra kind-2 change, whose error of 25 is past both windows.
                                if (this.cues[this.cueIndex].missed) {
                                    if (this.cueIndex >= this.cues.length - 1 || (this.cues[this.cueIndex + 1].beatId & this.cues[this.cueIndex].hits) == 0 || this.cues[this.cueIndex + 1].maxDelay >= 4) {
                                        this.lanesHeld[laneIndex(this.cues[this.cueIndex].hits)] = false;
                                    }
                                    this.addPower(this.computeCueScore((byte)2, this.cueIndex, this.cues[this.cueIndex].active ? 2 : 1, false));
                                }
                            } else {
                                this.cues[this.cueIndex].pendingBeat = -2;
                            }
                        }
                        ++this.cueIndex;
                    }
                }
                // Skips notes whose projected y lies more than one note height above the top of
                // the screen.
                while (this.scanIndex < this.cues.length) {
                    long cuePos = this.cues[this.scanIndex].position;
                    if ((int)(cuePos - this.scrollOffset) * ResourceManager.screenHeight() / this.pixelsPerUnit + this.meterY >= 0 - ResourceManager.getSprite(41).getImageHeight()) break;
                    ++this.scanIndex;
                }
                for (int i3 = 0; i3 < 4; i3++) {
                    if (this.lastHitTimes[i3] != -1L && ResourceManager.getTimerElapsed(1) - this.lastHitTimes[i3] > 200L) {
                        this.lastHitTimes[i3] = -1L;
                    }
                }
                // Per-instrument scroll speed of each lane's track texture, in pixels per update.
                int[][] laneSpeeds = new int[][]{{5, 3, 5, 0}, {4, 4, 0, 0}, {6, 6, 6, 6}, {5, 3, 5, 0}};
                for (int laneIdx = 0; laneIdx < 4; laneIdx++) {
                    this.laneOffsets[laneIdx] += laneSpeeds[this.selection.instrument][laneIdx];
                    if (this.laneOffsets[laneIdx] > ResourceManager.getSprite(63).getFrameWidth()) {
                        this.laneOffsets[laneIdx] = this.laneOffsets[laneIdx] - ResourceManager.getSprite(63).getFrameWidth();
                    }
                }
                // The round also ends once the scroll offset passes the last level time.
                if (this.scrollOffset > this.levelTimes[3]) {
                    this.setState(3);
                    return;
                }
                return;
            }
            case 2: {
                ResourceManager.getTimerElapsed(1);
                this.setState(3);
                ResourceManager.getTimerElapsed(1);
                return;
            }
            case 3: {
                return;
            }
            case 5: {
                // Restart restores the constructor's values while keeping the parsed chart and
                // hold links. Results, flags and per-lane accuracies are cleared.
                FixedPointMeter meter = this.powerMeter;
                meter.moving = 0;
                meter.targetPower = meter.startPower;
                meter.targetCharge = 0L;
                meter.shownPower = meter.startPower;
                meter.shownCharge = 0L;
                meter.barFill = meter.barFillFor(meter.shownPower);
                meter.fullSince = -1L;
                meter.readySince = -1L;
                Channel channel = this.indicators;
                channel.resultTime = -1L;
                channel.result = 0;
                channel.comboTime = -1L;
                channel.scoreTime = -1L;
                channel.score = 0L;
                for (int n = 0; n < this.cues.length; n++) {
                    this.cues[n].maxDelay = 127;
                }
                this.cueIndex = 0;
                this.scanIndex = 0;
                this.stats.maxCombo = 0;
                for (int n = 0; n < 7; n++) {
                    this.stats.hitCounts[n] = 0;
                }
                this.distance = 0L;
                this.scrollOffset = 0L;
                this.segmentIndex = 0;
                this.started = false;
                this.progress = 0L;
                this.extraScore = 0L;
                this.power = this.difficulty == 0 ? this.easyStartPower : this.hardStartPower;
                this.hitsTotal = 0;
                for (int n = 0; n < 4; n++) {
                    this.lastHitTimes[n] = -1L;
                    this.lanesHeld[n] = false;
                }
                this.streak = 0;
                this.maxStreak = 0;
                this.missCount = 0;
                this.timingEarned = 0L;
                this.scoreEarned = 0L;
                this.cueHold = -1;
                this.visibleCount = 0;
                this.powerLevel = 200;
                this.nextPowerDrain = -1L;
                this.powerMode = 0;
                for (int n = 0; n < this.cues.length; n++) {
                    this.cues[n].pendingBeat = -1;
                    this.cues[n].flags = 0;
                    this.cues[n].lanes[0] = -1;
                    this.cues[n].lanes[1] = -1;
                }
                ResourceManager.resumeTimer(1);
                if (ResourceManager.getTimerElapsed(0) == -1L) {
                    ResourceManager.startTimer();
                } else {
                    ResourceManager.resetTimer(0);
                }
                if (ResourceManager.getTimerElapsed(1) == -1L) {
                    ResourceManager.startTimer();
                } else {
                    ResourceManager.resetTimer(1);
                }
                this.startTime = 0L;
                this.cursorIndex = -1;
                this.cursorTime = ResourceManager.getTimerElapsed(1);
                // loadStep is not reset, so state 0 finishes on the next update and goes straight
                // back to play with the same chart and music.
                this.setState(0);
                return;
            }
            default: {
                // Any other state advances to the next one.
                this.setState(this.state + 1);
                break;
            }
        }
    }

    public void onPause() {
        if (this.currentScreen != null) {
            this.currentScreen.onPause();
        } else if (this.state == 1) {
            // Accumulates paused time since pausedAt; the pausedAt of 0 set on entering play
            // starts the total at zero.
            if (this.pausedAt == 0L) {
                this.pausedTotal = 0L;
            } else {
                this.pausedTotal = ResourceManager.getTimerElapsed(1) - this.pausedAt + this.pausedTotal;
            }
            ResourceManager.pauseTimer(1);
            GameCanvas.clearKeys();
            ResourceManager.stopSound();
            Rect menuBounds = new Rect();
            menuBounds.y = this.meterY + ResourceManager.getSprite(40).getImageHeight() + 4;
            menuBounds.height = ResourceManager.screenHeight() - (menuBounds.y + ResourceManager.getFont(37).getHeight() + 4);
            menuBounds.width = (ResourceManager.screenWidth() << 1) / 3;
            menuBounds.x = ResourceManager.screenWidth() / 6;
            this.currentScreen = new PauseMenu(menuBounds, this);
            this.indicators.scoreTime = -1L;
        }
    }

    public boolean keyPressed(int key) {
        if (this.currentScreen != null) {
            return this.currentScreen.keyPressed(key);
        }
        switch (this.state) {
            case 1: {
                // The code treats pointer key 100 as a touch press and 102 as a release. A press
                // on the power-up button becomes key 4; otherwise the touch is matched against the
                // lane rectangles.
                if (key == 100 || key == 102) {
                    int lanePosX = GameCanvas.pointerX[0];
                    int lanePosY = GameCanvas.pointerY[0];
                    boolean lpulse = key == 102;
                    SpriteSheet button = ResourceManager.getSprite(68);
                    if (lanePosX > this.powerMeter.baseX && lanePosX < this.powerMeter.baseX + button.getFrameWidth() && lanePosY > this.powerMeter.topY && lanePosY < this.powerMeter.topY + button.getImageHeight() && !lpulse) {
                        key = 4;
                    } else {
                        ResourceManager.getSprite(40);
                        for (int i = 0; i < this.optionCount; i++) {
                            // Rect holds right and bottom edges in width and height here. The last
                            // lane containing the point wins, and a release goes straight to
                            // keyReleased.
                            Rect lm = new Rect(this.buttonBounds[i][0], this.buttonBounds[i][1], this.buttonBounds[i][0] + this.buttonBounds[i][2], this.buttonBounds[i][1] + this.buttonBounds[i][3]);
                            if (lanePosX >= lm.x && lanePosX <= lm.width && lanePosY >= lm.y && lanePosY <= lm.height) {
                                if (lpulse) {
                                    return this.keyReleased((int) this.keyCodes[i]);
                                }
                                key = (int) this.keyCodes[i];
                            }
                        }
                    }
                }
                // A bound key starts its lane's press animation and then tries to hit a note.
                if (this.hasBoundKey(key)) {
                    int lanes = this.laneBit(key);
                    if ((lanes & 1) != 0) {
                        this.laneFlashFrames[0] = 1;
                    }
                    if ((lanes & 8) != 0) {
                        this.laneFlashFrames[3] = 1;
                    }
                    if ((lanes & 4) != 0) {
                        this.laneFlashFrames[2] = 1;
                    }
                    if ((lanes & 2) != 0) {
                        this.laneFlashFrames[1] = 1;
                    }
                    this.tryHitCue(key, false, -1);
                } else if (key == 4) {
                    int n = this.variant;
                    // Fires only when the power-up is armed (powerMode 1) and variant is set and
                    // not 7. Each effect applies to notes from cueIndex up to a window of
                    // 4096-unit steps, and the charge is spent afterwards.
                    if (this.powerMode != 2 && this.powerMode != 0 && this.variant != -1 && this.variant != 7) {
                        this.messageTime = System.currentTimeMillis();
                        this.showMessage = true;
                        switch (n) {
                            case 0: {
                                long wEnd = this.cueWindowEnd(5);
                                int i10 = 0;
                                for (int idx = this.cueIndex; idx < this.cues.length && this.cues[idx].position <= wEnd; idx++) {
                                    ++i10;
                                }
                                int total2 = i10;
                                int toHide = i10 / 3;
                                int hidden = 0;
                                int skip;
                                // Variant 0 hides about a third of the notes in the window. Picks
                                // are random, may repeat, and stop once an index falls past the
                                // end of the chart; a hidden hold note hides its partner and is
                                // marked broken.
                                while (hidden < toHide && (skip = ResourceManager.randomRange(this.cueIndex, this.cueIndex + total2)) < this.cues.length) {
                                    if ((this.cues[skip].flags & 1) == 0) {
                                        this.cues[skip].flags |= 1;
                                        ++hidden;
                                        if (!this.cues[skip].hit && !this.cues[skip].missed) {
                                            continue;
                                        }
                                        this.cues[skip].pendingBeat = -2;
                                        this.cues[this.cues[skip].hitTime].flags |= 1;
                                    }
                                }
                                for (int laneIdx = 0; laneIdx < 4; laneIdx++) {
                                    this.lanesHeld[laneIdx] = false;
                                }
                                break;
                            }
                            case 1:
                            case 2: {
                                // Variant 1 hides notes on one random lane for 4 steps; variant 2
                                // hides every note for 3 steps.
                                long wEnd = this.cueWindowEnd(n == 1 ? 4 : 3);
                                int sel = ResourceManager.randomRange(0, (new int[]{3, 2, 4, 3})[this.selection.instrument] - 1);
                                for (int i12 = this.cueIndex; i12 < this.cues.length && this.cues[i12].position <= wEnd; i12++) {
                                    if (n != 1 || (this.cues[i12].beatId & 1 << sel) != 0) {
                                        this.cues[i12].flags |= 1;
                                    }
                                    if ((this.cues[i12].flags & 1) != 0 && (this.cues[i12].hit || this.cues[i12].missed)) {
                                        this.cues[i12].pendingBeat = -2;
                                        this.cues[this.cues[i12].hitTime].flags |= 1;
                                    }
                                }
                                if (n == 1) {
                                    this.lanesHeld[sel] = false;
                                } else {
                                    for (int laneIdx = 0; laneIdx < 4; laneIdx++) {
                                        this.lanesHeld[laneIdx] = false;
                                    }
                                }
                                this.windowEnd = wEnd;
                                break;
                            }
                            case 3: {
                                long wEnd = this.cueWindowEnd(5);
                                // Variant 3 flags notes with 8, boosting gains by 1.5.
                                for (int i13 = this.cueIndex; i13 < this.cues.length && this.cues[i13].position <= wEnd; i13++) {
                                    this.cues[i13].flags |= 8;
                                }
                                this.windowEnd = wEnd;
                                break;
                            }
                            case 4: {
                                // Variant 4 adds 300 power directly.
                                this.addPower(300L);
                                break;
                            }
                            case 5: {
                                long wEnd = this.cueWindowEnd(6);
                                // Variant 5 flags notes with 4, cutting losses to 0.4.
                                for (int i = this.cueIndex; i < this.cues.length && this.cues[i].position <= wEnd; i++) {
                                    this.cues[i].flags |= 4;
                                }
                                this.windowEnd = wEnd;
                                break;
                            }
                            case 6: {
                                long wEnd = this.cueWindowEnd(6);
                                // Variant 6 flags notes with 0x10, doubling the timing window and
                                // upgrading ranks 1 and 2.
                                for (int i = this.cueIndex; i < this.cues.length && this.cues[i].position <= wEnd; i++) {
                                    this.cues[i].flags |= 0x10;
                                }
                                this.windowEnd = wEnd;
                                break;
                            }
                            default:
                                break;
                        }
                        this.cueHold = n;
                        this.powerMode = 0;
                        this.powerMeter.setPowerReady(false);
                        this.powerLevel = 0;
                    }
                } else if (key == 6) {
                    // Key 6 pauses once play has run 500 ms past pausedAt; earlier presses set one
                    // deferred pause that update carries out.
                    if (this.started && ResourceManager.getTimerElapsed(1) - this.pausedAt >= 500L) {
                        this.onPause();
                    } else {
                        if (this.idleSince > 0L) {
                            return true;
                        }
                        this.idleSince = ResourceManager.getTimerElapsed(1);
                    }
                    return true;
                }
                // While playing, every key is reported as handled.
                return true;
            }
            case 3: {
                // On the results state, keys 4, 6 and 100 leave for the results screen.
                if (key != 4 && key != 6 && key != 100) {
                    break;
                }
                this.gotoResults();
                return true;
            }
            default: {
                // In other states only key 6 is consumed.
                if (key == 6) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public boolean keyReleased(int key) {
        if (this.currentScreen != null) {
            return this.currentScreen.keyReleased(key);
        }
        switch (this.state) {
            case 1: {
                if (this.hasBoundKey(key)) {
                    // The release is graded first; only then are held lanes cleared.
                    this.tryHitCue(key, true, -1);
                    int heldLanes = 0;
                    if (this.lanesHeld[0]) {
                        heldLanes = 1;
                    }
                    if (this.lanesHeld[3]) {
                        heldLanes |= 8;
                    }
                    if (this.lanesHeld[1]) {
                        heldLanes |= 2;
                    }
                    if (this.lanesHeld[2]) {
                        heldLanes |= 4;
                    }
                    // Releasing any held lane's key clears every held lane, not just that one.
                    if ((heldLanes & this.laneBit(key)) != 0) {
                        for (int lane = 0; lane < 4; lane++) {
                            this.lanesHeld[lane] = false;
                        }
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Nothing is freed here; the sub-screen is disposed in goBack and showScreen.
     */
    public void dispose() {
    }
}

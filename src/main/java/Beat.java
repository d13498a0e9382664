/**
 * a beat of a song
 * 
 */
public final class Beat {
    /** beat order id in the song */
    int position;
    /** beat id */
    int beatId;

    /** -1 when not set */
    int pendingBeat;

    boolean hit, missed, active;
    /** -1 when not set */
    int hitTime;
    /** number of notes hit */
    int hits;
    /** -1 = not filled yet */
    int[] lanes;
    /** -1 = not filled yet */
    int[] laneTargets;

    /**
     * Starts at 127, the largest value a byte can hold.
     */
    byte maxDelay;
    int flags;

    public Beat(int number, int id) {
        position = number;
        beatId = id;
        pendingBeat = -1;
        hitTime = -1;
        hits = 0;
        hit = false;
        missed = false;
        active = false;
        // Both lane arrays always have exactly two slots, each -1 until filled.
        lanes = new int[2];
        lanes[0] = -1;
        lanes[1] = -1;
        laneTargets = new int[2];
        laneTargets[0] = -1;
        laneTargets[1] = -1;
        flags = 0;
        maxDelay = 127;
    }

    /**
     * This constructor leaves position and beatId at 0.
     */
    public Beat() {
        pendingBeat = -1;
        hitTime = -1;
        hits = 0;
        hit = false;
        missed = false;
        active = false;
        lanes = new int[2];
        lanes[0] = -1;
        lanes[1] = -1;
        laneTargets = new int[2];
        laneTargets[0] = -1;
        laneTargets[1] = -1;
        flags = 0;
        maxDelay = 127;
    }

    public final String toString() {
        return new StringBuffer().append("beat ").append(position).append(
                ", id 0x").append(beatId).toString();
    }
}

/**
 * The SaveData Class: the song being played and its result.
 */
public final class SaveData {
    /** The grade of the last result, 0 (best) to 6. */
    public byte grade;

    /** Total score. */
    public long score;

    /** Hit counts of the last result. */
    public int[] hitCounts = new int[7];

    /** The longest combo of the last result. */
    public int maxCombo;

    /** Index of the chosen song. */
    public int songIndex;

    /** The chosen band member power-up (7 = none). */
    public int powerUp;

    /** Free play: the result is not graded. */
    public boolean freePlay;

    /** Constructor: set up initial struct values. */
    public SaveData() {
        /** Default value: no power-up. */
        powerUp = 7;
    }

} // End of file.

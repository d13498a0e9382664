/**
 * The SaveData Class.
 */
public final class SaveData {
    /** The current instrument. */
    public byte instrument;

    /** Total score. */
    public long score;

    /** Array to hold current power charges. */
    public int[] powerCharges = new int[7];

    /** The current health. */
    public int health;

    /** The current combo bonus. */
    public int combo;

    /** The number of lives. */
    public int lives;

    /** Unlocked flag. */
    public boolean unlocked;

    /** Constructor: set up initial struct values. */
    public SaveData() {
        /** Default value for lives. */
        lives = 7;
    }

} // End of file.

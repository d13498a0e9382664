/**
 * Plain holder of slot fields with defaults: index -1, active true, and every reference null.
 */
public final class SaveSlot {

    int index = -1;
    int type = 0;
    long timestamp = 0L;
    boolean active = true;
    byte[] data = null;
    Object payload = null;
    Object resource = null;
    Object[] items = null;

    protected SaveSlot() {
    }
}

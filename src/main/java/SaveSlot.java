public final class SaveSlot {

    int index = -1;
    int status = 0;
    long timestamp = 0L;
    boolean active = true;
    byte[] data = null;
    Object payload = null;
    Object extra = null;
    Object[] items = null;

    protected SaveSlot() {
    }
}

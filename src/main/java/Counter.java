/**
 * Holds three package-visible int fields, low, high and step, each starting at zero.
 */
public final class Counter {

    int low;
    int high;
    int step = 0;

    public Counter() {
        high = 0;
        low = 0;
    }
}

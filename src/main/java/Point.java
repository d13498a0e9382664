/**
 * Mutable integer pair holding an x and y coordinate.
 */
public final class Point {
   int x;
   int y;
}

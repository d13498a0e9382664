public final class Point {
   int x;
   int y;

   public Point(ResultsScreen owner) {
   }
}

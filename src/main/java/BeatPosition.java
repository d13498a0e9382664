public final class BeatPosition {
   int beat;
   long tick;

   public final String toString() {
      return new StringBuffer().append("beat ").append(this.beat).append(", ").append("tick ").append(this.tick).toString();
   }

   public BeatPosition(int beat, long tick) {
      this.beat = beat;
      this.tick = tick;
   }

   public BeatPosition() {
   }
}

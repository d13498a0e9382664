/**
 * Mutable pair of a beat index and a tick count, printed by toString as "beat N, tick T".
 */
public final class BeatPosition {
   int position;
   long time;

   public final String toString() {
      return new StringBuffer().append("beat ").append(this.position).append(", ").append("tick ").append(this.time).toString();
   }

   public BeatPosition(int beat, long tick) {
      this.position = beat;
      this.time = tick;
   }

   /**
    * Leaves both fields at zero until they are assigned directly.
    */
   public BeatPosition() {
   }
}

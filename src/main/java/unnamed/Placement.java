/*
 * Pairs a Counter with a Rect; copy duplicates the Rect but shares the Counter.
 */
package unnamed;

public final class Placement {
   public Counter counter;
   public Rect rect;

   public Placement(Counter counter, Rect rect) {
      this.counter = counter;
      this.rect = rect;
   }

   public final Placement copy() {
      return new Placement(this.counter, new Rect(this.rect));
   }
}

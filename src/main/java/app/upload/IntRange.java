/*
 * Marker holding a minimum and maximum int, both fixed by the constructor.
 */
package app.upload;

public class IntRange implements Marker {
   private int min;
   private int max;

   public IntRange(int min, int max) {
      this.min = min;
      this.max = max;
   }
}

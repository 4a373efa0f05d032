/*
 * Float and integer geometry helpers used by the barcode box detector.
 */
package barcode;

public final class MathUtils {

  public static float distance(float x1, float y1, float x2, float y2) {
    float xDiff = x1 - x2;
    float yDiff = y1 - y2;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  public static float distance(int x1, int y1, int x2, int y2) {
    int xDiff = x1 - x2;
    int yDiff = y1 - y2;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  public static int sum(int[] array) {
    int count = 0;
    for (int a : array) {
      count += a;
    }
    return count;
  }

  /**
   * Adds or subtracts 0.5 and then truncates, so halves round away from zero: 2.5 gives 3 and -2.5
   * gives -3.
   */
  public static int round(float d) {
    return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
  }

}

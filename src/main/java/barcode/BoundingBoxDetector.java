/*
 * Finds the four corner points of a dark region in a binary image by starting from a small square
 * and growing it outward. detect pushes each side of the box out while that side's border line
 * holds black pixels, repeating rounds until no side grows. It then probes each corner of the
 * final box with diagonal scans and shifts the hits by one pixel in expandCorners. The start box
 * is fixed by the constructor and detect works on local copies, so repeated calls give the same
 * result. Every failure, including the box touching the image edge, ends in NotFoundException.
 */
package barcode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

public final class BoundingBoxDetector {

  private final BitMatrix image;
  private final int height;
  private final int width;

  /**
   * Edges of the starting box, as inclusive pixel coordinates; detect copies them rather than
   * changing them.
   */
  private final int left;
  private final int top;
  private final int right;
  private final int bottom;

  public BoundingBoxDetector(BitMatrix image) throws NotFoundException {
    // Default start is a 10-pixel box centered on the image.
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  public BoundingBoxDetector(BitMatrix image, int initSize, int x, int y)
      throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // Example: initSize 10 at (50,40) gives halfsize 5 and the box left 45, right 55, top 35,
    // bottom 45; the whole box must lie inside the image or construction fails.
    int halfsize = initSize / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  /**
   * Returns the arguments in the order 4th, 2nd, 3rd, 1st, each moved one pixel along both axes;
   * the direction of each move depends on whether the first argument's x lies left of the image's
   * middle. As detect calls it, with the first hit right of the middle, a top-left hit at (20,30)
   * becomes (21,31).
   */
  private ResultPoint[] expandCorners(ResultPoint topRight, ResultPoint bottomRight, ResultPoint topLeft, ResultPoint bottomLeft) {
    float expanded_topLeftX = topRight.getX();
    float expanded_topLeftY = topRight.getY();
    float expanded_topRightX = bottomRight.getX();
    float expanded_topRightY = bottomRight.getY();
    float expanded_bottomLeftX = topLeft.getX();
    float expanded_bottomLeftY = topLeft.getY();
    float expanded_bottomRightX = bottomLeft.getX();
    float expanded_bottomRightY = bottomLeft.getY();
    if (expanded_topLeftX < width / 2.0f) {
      return new ResultPoint[] {
          new ResultPoint(expanded_bottomRightX - 1, expanded_bottomRightY + 1),
          new ResultPoint(expanded_topRightX + 1, expanded_topRightY + 1),
          new ResultPoint(expanded_bottomLeftX - 1, expanded_bottomLeftY - 1),
          new ResultPoint(expanded_topLeftX + 1, expanded_topLeftY - 1),
      };
    }
    return new ResultPoint[] {
        new ResultPoint(expanded_bottomRightX + 1, expanded_bottomRightY + 1),
        new ResultPoint(expanded_topRightX + 1, expanded_topRightY - 1),
        new ResultPoint(expanded_bottomLeftX - 1, expanded_bottomLeftY + 1),
        new ResultPoint(expanded_topLeftX - 1, expanded_topLeftY - 1),
    };
  }

  // horizontal: checks x from start to end on row "fixed"; otherwise y from start to end on column "fixed"
  private boolean hasBlackInRange(int start, int end, int fixed, boolean horizontal) {
    // Both bounds are inclusive, and the first black pixel ends the scan early.
    if (horizontal) {
      for (int x = start; x <= end; x++) {
        if (image.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = start; y <= end; y++) {
        if (image.get(fixed, y)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Steps along the segment from a toward b in unit-length increments, rounding each sample, and
   * returns the first black pixel. Example: a=(10,20), b=(12,18) gives dist 3 and samples (10,20),
   * (11,19), (11,19).
   */
  private ResultPoint findBlackPointOnSegment(float aX, float aY, float bX, float bY) {
    int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
    float xStep = (bX - aX) / dist;
    float yStep = (bY - aY) / dist;

    // Samples i = 0 to dist-1, so point b itself is never tested, and a zero-length segment
    // returns null.
    for (int i = 0; i < dist; i++) {
      int x = MathUtils.round(aX + i * xStep);
      int y = MathUtils.round(aY + i * yStep);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    return null;
  }

  public ResultPoint[] detect() throws NotFoundException {
    int left = this.left;
    int top = this.top;
    int right = this.right;
    int bottom = this.bottom;
    boolean pointFound = false;
    boolean newPoint = true;
    boolean atLeastOnePointFound = false;
    boolean leftChange = false;
    boolean rightChange = false;
    boolean bottomChange = false;
    boolean topChange = false;

    // Each outer round tries right, bottom, left and top in turn, and repeats only if some side
    // grew during that round.
    while (newPoint) {
      newPoint = false;
      boolean rightBarFound = true;
      // Until a side first meets black it keeps stepping outward over white lines; once it has
      // grown, it stops at the first all-white line. The change flags persist across rounds, and a
      // side that never meets black walks to the image edge.
      while ((rightBarFound || !rightChange) && (right < width)) {
        rightBarFound = hasBlackInRange(top, bottom, right, false);
        if (rightBarFound) {
          right++;
          newPoint = true;
          rightChange = true;
        } else if (!rightChange) {
          right++;
        }
      }
      // Reaching the image edge means the region is not enclosed, so the search stops and detect
      // throws.
      if (right >= width) {
        pointFound = true;
        break;
      }
      boolean bottomBarFound = true;
      while ((bottomBarFound || !bottomChange) && (bottom < height)) {
        bottomBarFound = hasBlackInRange(left, right, bottom, true);
        if (bottomBarFound) {
          bottom++;
          newPoint = true;
          bottomChange = true;
        } else if (!bottomChange) {
          bottom++;
        }
      }
      if (bottom >= height) {
        pointFound = true;
        break;
      }

      boolean leftBarfound = true;
      while ((leftBarfound || !leftChange) && (left >= 0)) {
        leftBarfound = hasBlackInRange(top, bottom, left, false);
        if (leftBarfound) {
          left--;
          newPoint = true;
          leftChange = true;
        } else if (!leftChange) {
          left--;
        }
      }
      if (left < 0) {
        pointFound = true;
        break;
      }
      boolean topBarFound = true;
      while ((topBarFound || !topChange) && (top >= 0)) {
        topBarFound = hasBlackInRange(left, right, top, true);
        if (topBarFound) {
          top--;
          newPoint = true;
          topChange = true;
        } else if (!topChange) {
          top--;
        }
      }
      if (top < 0) {
        pointFound = true;
        break;
      }
      if (newPoint) {
        atLeastOnePointFound = true;
      }
    }
    // Success needs the box never to have reached an edge and at least one round in which it grew.
    if (!pointFound && atLeastOnePointFound) {
      int maxSize = (right - left);

      ResultPoint z = null;
      // Probe i scans a diagonal that cuts off the bottom-left corner, starting 1 pixel from the
      // corner and moving inward, so the first hit is the black pixel nearest that corner; i = 3
      // scans from (left, bottom-3) toward (left+3, bottom).
      for (int i = 1; i < maxSize && z == null; i++) {
        z = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
      }
      if (z == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      // The same corner probe is repeated for the top-left, top-right and bottom-right corners.
      ResultPoint t = null;
      for (int i = 1; i < maxSize && t == null; i++) {
        t = findBlackPointOnSegment(left, top + i, left + i, top);
      }
      if (t == null) {
        throw NotFoundException.getNotFoundInstance();
      }
      ResultPoint x = null;
      for (int i = 1; i < maxSize && x == null; i++) {
        x = findBlackPointOnSegment(right, top + i, right - i, top);
      }
      if (x == null) {
        throw NotFoundException.getNotFoundInstance();
      }
      ResultPoint y = null;
      for (int i = 1; i < maxSize && y == null; i++) {
        y = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
      }
      if (y == null) {
        throw NotFoundException.getNotFoundInstance();
      }
      // This argument order makes expandCorners return the top-left, bottom-left, top-right and
      // bottom-right hits.
      return expandCorners(y, z, x, t);
    } else {
      throw NotFoundException.getNotFoundInstance();
    }
  }

}

package t3.utils.widgets;

/** A point with double-precision coordinates. */
class DoublePoint implements GeometryElement {
  /**
   * Public mutable fields; callers may move the point in place.
   */
  public double x, y;

  public DoublePoint(double x, double y) {
    this.x = x;
    this.y = y;
  }
}

package t3.utils.widgets;

/** An element of plane geometry, such as a point. */
interface GeometryElement {
}

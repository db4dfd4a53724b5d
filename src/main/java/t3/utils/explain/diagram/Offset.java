package t3.utils.explain.diagram;

/**
 * A point relative to the top left corner of a figure.
 */
public class Offset {
	/**
	 * Used as the vertex positions of SwtContainerFigure lines.
	 */
	public final int x;
	public final int y;

	public Offset(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

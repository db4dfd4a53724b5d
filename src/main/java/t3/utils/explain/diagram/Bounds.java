package t3.utils.explain.diagram;

/**
 * The place of a figure on the rendered diagram, made by a renderer. Children are placed
 * relative to their parent's bounds.
 */
public class Bounds {
	private final Renderer renderer;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public Bounds(Renderer renderer, int x, int y, int width, int height) {
		this.renderer = renderer;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	protected Renderer getRenderer() {
		return renderer;
	}

	public Bounds relativeTo(Figure figure) {
		// The child's offset is added to these bounds, and the size is taken from the child. For
		// example, x 10 and child x 5 give 15.
		return new Bounds(renderer, x + figure.getX(), y + figure.getY(), figure.getNodeWidth(), figure.getNodeHeight());
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Maps an offset from the top left corner into diagram coordinates.
	 */
	public int mapX(int dx) {
		return x + dx;
	}

	public int mapY(int dy) {
		return y + dy;
	}
}

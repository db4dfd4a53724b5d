package t3.utils.explain.diagram;

/**
 * The top figure of a diagram; it builds the figures the painter holds.
 */
public abstract class RootFigure extends Figure {

	protected RootFigure() {
		super();
	}

	/**
	 * Adds the top level figures to the painter. DiagramContext.draw calls this before rendering.
	 */
	public abstract void buildFigures(Painter painter);
}

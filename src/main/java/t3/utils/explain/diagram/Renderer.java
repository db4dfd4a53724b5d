package t3.utils.explain.diagram;

import java.util.List;

/**
 * Turns the painter's figures into output: each figure, then its children, is given its bounds
 * between beginRender and endRender.
 */
public abstract class Renderer {
	private DiagramContext builder;

	void setBuilder(DiagramContext builder) {
		this.builder = builder;
	}

	public DiagramContext getBuilder() {
		return builder;
	}

	public abstract void beginRender();

	public abstract void endRender();

	public abstract Bounds createBounds(Figure figure);

	public void render(Painter painter) {
		beginRender();
		for (Figure figure : painter.getFigures())
			render(figure, createBounds(figure));
		endRender();
	}

	private void render(Figure figure, Bounds bounds) {
		figure.place(bounds);
		// Placement is depth first, with each parent placed before its children.
		for (Figure child : (List<Figure>) figure.getChildren())
			render(child, bounds.relativeTo(child));
	}
}

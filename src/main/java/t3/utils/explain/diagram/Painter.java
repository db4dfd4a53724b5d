package t3.utils.explain.diagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the top level figures of a diagram, placed in diagram coordinates, and finds the figure at
 * a point.
 */
public class Painter {
	private final List<Figure> figures = new ArrayList<>();

	public void add(Figure figure) {
		figures.add(figure);
	}

	public List<Figure> getFigures() {
		return figures;
	}

	/**
	 * The innermost figure containing the point, searching later figures first; null when none
	 * does. The root is the diagram's root figure, whose figures are the ones added here.
	 */
	public Figure findAt(Figure root, int x, int y) {
		// Later figures are tested first, so where two overlap, the one added last wins.
		for (int i = figures.size() - 1; i >= 0; i--) {
			Figure hit = findIn(figures.get(i), x, y);
			if (hit != null)
				return hit;
		}
		return null;
	}

	private static Figure findIn(Figure figure, int x, int y) {
		List<Figure> children = figure.getChildren();
		// Children are tested before their parent, so a child lying outside its parent's rectangle
		// can still be found.
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure hit = findIn(children.get(i), x, y);
			if (hit != null)
				return hit;
		}
		return figure.getBounds().contains(x, y) ? figure : null;
	}

	/**
	 * Measured from the origin to the furthest right edge, so figures at negative positions do not
	 * widen it. The width is 0 when the painter is empty.
	 */
	public int getWidth() {
		int width = 0;
		for (Figure f : figures)
			width = Math.max(width, f.getRight());
		return width;
	}

	public int getHeight() {
		int height = 0;
		for (Figure f : figures)
			height = Math.max(height, f.getBottom());
		return height;
	}
}

package t3.utils.explain.diagram;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import t3.utils.explain.Bounded;

/**
 * An element of an explain diagram: a position relative to its owner, a size, child figures and an
 * optional annotation. The factory that creates a figure joins it to its diagram.
 */
public abstract class Figure implements Bounded {
	private final Figure owner;
	private DiagramContext diagram;
	private final List<Figure> children = new ArrayList<>();
	private int x;
	private int y;
	private int width;
	private int height;
	private Annotation annotation;

	protected Figure() {
		this(null);
	}

	/**
	 * A child takes its owner's diagram at construction. A figure without an owner gets its
	 * diagram later from FigureFactoryBase.register.
	 */
	protected Figure(Figure owner) {
		this.owner = owner;
		if (owner != null)
			this.diagram = owner.diagram;
	}

	void setDiagram(DiagramContext diagram) {
		this.diagram = diagram;
	}

	public DiagramContext getDiagram() {
		return diagram;
	}

	/**
	 * Returns the same value as getDiagram.
	 */
	public DiagramContext getBuilder() {
		return diagram;
	}

	public Figure getParentFigure() {
		return owner;
	}

	/**
	 * The figure that children made through this figure are attached to.
	 */
	public Figure getParentNode() {
		return this;
	}

	/**
	 * This does not set the child's owner, which is fixed by the child's constructor.
	 */
	public void attachChild(Figure child) {
		children.add(child);
	}

	public List getChildren() {
		return children;
	}

	/**
	 * The sibling after this one, or null for the last child or a figure without owner.
	 */
	public Figure getNextNode() {
		if (owner == null)
			return null;
		List<Figure> siblings = owner.children;
		int i = siblings.indexOf(this);
		// indexOf finds the first equal entry, so a figure attached twice yields the sibling after
		// its first entry. A result of -1 means the figure is not among its owner's children, and
		// null is returned.
		return i >= 0 && i + 1 < siblings.size() ? siblings.get(i + 1) : null;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setLocation(Point location) {
		this.x = location.x;
		this.y = location.y;
	}

	public int getNodeWidth() {
		return width;
	}

	public int getNodeHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Puts the size back to what the figure's own content needs.
	 */
	public void resetLayout() {
	}

	public int getRight() {
		// Goes through getNodeWidth so that subclasses overriding the size are used.
		return x + getNodeWidth();
	}

	public int getBottom() {
		return y + getNodeHeight();
	}

	@Override
	public Rectangle getBounds() {
		return new Rectangle(x, y, getNodeWidth(), getNodeHeight());
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	/**
	 * Called by the renderer with the figure's place on the diagram.
	 */
	protected void place(Bounds bounds) {
		// Only the top left corner of the bounds is taken; the size stays as the figure set it.
		setLocation(new Point(bounds.mapX(0), bounds.mapY(0)));
	}
}

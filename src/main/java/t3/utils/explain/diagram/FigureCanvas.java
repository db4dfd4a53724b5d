/*
 * Wraps the parent composite a diagram is drawn in and keeps a link back to its diagram, which the
 * factory's register sets; subclasses supply dispose.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The control a diagram is shown on.
 */
public abstract class FigureCanvas {
	private final Composite parent;
	private DiagramContext builder;

	protected FigureCanvas(Composite parent) {
		this.parent = parent;
	}

	void setBuilder(DiagramContext builder) {
		this.builder = builder;
	}

	public DiagramContext getBuilder() {
		return builder;
	}

	public Composite getParent() {
		return parent;
	}

	public Display getDisplay() {
		return parent.getDisplay();
	}

	public abstract void dispose();
}

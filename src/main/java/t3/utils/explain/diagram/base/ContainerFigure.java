/*
 * Abstract figure base with no state of its own; it only passes its owner to Figure.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.diagram.Figure;

public abstract class ContainerFigure extends Figure {
	protected ContainerFigure (Figure owner)
	{
		super (owner);
	}
}

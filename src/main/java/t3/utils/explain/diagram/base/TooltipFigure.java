/*
 * Abstract figure holding a FigureHost reference, kept apart from the Figure owner given to the
 * constructor and null until setOwner is called.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.FigureHost;
import t3.utils.explain.diagram.Figure;

public abstract class TooltipFigure extends Figure {
	private FigureHost owner;
	
	protected TooltipFigure (Figure owner)
	{
		super (owner);
	}
	
	public FigureHost getOwner ()
	{
		return owner;
	}

	protected void setOwner (FigureHost owner)
	{
		this.owner = owner;
	}
}

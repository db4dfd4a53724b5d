/*
 * Abstract figure that holds a Bounded target, which subclasses set and read; the target is null
 * until setTarget is called.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.Bounded;
import t3.utils.explain.diagram.Figure;

public abstract class TargetedFigure extends Figure
{
	private Bounded target;
	
	protected TargetedFigure (Figure owner)
	{
		super (owner);
	}
	
	protected Bounded getTarget ()
	{
		return target;
	}
	
	protected void setTarget (Bounded target)
	{
		this.target = target;
	}
}

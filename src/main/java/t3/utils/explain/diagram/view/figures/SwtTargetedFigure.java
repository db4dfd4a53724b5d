/*
 * Framed area whose size is set directly by setSize rather than measured from content; setSource
 * hands the source to setTarget, and painting draws only the border. Placement uses the bounds as
 * an Anchor.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.Bounded;
import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.base.TargetedFigure;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT TargetedFigure: a framed area of a given size standing for its source.
 */
public class SwtTargetedFigure extends TargetedFigure implements Container
{
	public SwtTargetedFigure (Figure owner)
	{
		super (owner);
	}

	public void setSource (Bounded source)
	{
		setTarget (source);
	}

	public void setSize (int width, int height)
	{
		setWidth (width);
		setHeight (height);
	}

	@Override
	public void paintNode (GC gc)
	{
		paintBorder (gc);
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

/*
 * Framed box naming one plan stage: the label is the stage of the host's node, or empty while no
 * host is set. setHost stores the host as owner and calls layoutTo(0); resetLayout sizes the box
 * to the label text, and painting draws the text inset by the spacings, then the border.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.FigureHost;
import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.base.TooltipFigure;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT TooltipFigure: the framed box of one plan stage, showing the stage name. Its host gives the
 * stage's JSON fragment.
 */
public class SwtTooltipFigure extends TooltipFigure implements Container
{
	public SwtTooltipFigure (Figure owner)
	{
		super (owner);
	}

	public void setHost (FigureHost host)
	{
		setOwner (host);
		layoutTo (0);
	}

	private String getLabel ()
	{
		return getOwner () == null ? "" : getOwner ().getNode ().getStage ();
	}

	@Override
	public void resetLayout ()
	{
		Point size = measureText (getLabel ());
		setWidth (size.x);
		setHeight (size.y);
	}

	@Override
	public void paintNode (GC gc)
	{
		applyFont (gc);
		gc.drawText (getLabel (), getLeftSpacing (), getTopSpacing (), true);
		paintBorder (gc);
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

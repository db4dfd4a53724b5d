/*
 * Text figure holding its own string, sized to the measured text: setText stores and re-measures,
 * and a null text is measured and drawn as empty. place passes the bounds on as an Anchor, so any
 * other kind of Bounds throws ClassCastException.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.base.SizedFigure;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT SizedFigure: A text label. Its size is the size of its text.
 */
public class SwtSizedFigure extends SizedFigure implements Container
{
	private String text;
	public SwtSizedFigure (Figure owner)
	{
		super (owner);
	}

	public String getText ()
	{
		return text;
	}

	public void setText (String text)
	{
		this.text = text;
		resetLayout ();
	}

	@Override
	public void resetLayout ()
	{
		Point size = measureText (text == null ? "" : text);
		setWidth (size.x);
		setHeight (size.y);
	}

	@Override
	public void paintNode (GC gc)
	{
		applyFont (gc);
		gc.drawText (text == null ? "" : text, 0, 0, true);
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

/*
 * Framed text figure for a duration: setValue passes the number to setDuration, the text is drawn
 * inset by one pixel at top and bottom and half a character width at the sides, and the border is
 * painted over it. A new text goes through layoutTo(0) rather than calling resetLayout directly.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.base.DurationLabel;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT DurationLabel: the rounded duration of a stage, in a frame.
 */
public class SwtDurationLabel extends DurationLabel implements Container
{
	public SwtDurationLabel (Figure owner)
	{
		super (owner);
	}

	public void setValue (long value)
	{
		setDuration (value);
	}

	@Override
	protected void setText (String text)
	{
		super.setText (text);
		layoutTo (0);
	}

	@Override
	public void resetLayout ()
	{
		Point size = measureText (getText () == null ? "" : getText ());
		setWidth (size.x);
		setHeight (size.y);
	}

	@Override
	public int getTopSpacing ()
	{
		return 1;
	}

	@Override
	public int getBottomSpacing ()
	{
		return 1;
	}

	@Override
	public int getLeftSpacing ()
	{
		// Integer division: a 7-pixel character width gives a side spacing of 3.
		return getCharWidth () / 2;
	}

	@Override
	public int getRightSpacing ()
	{
		return getCharWidth () / 2;
	}

	@Override
	public void paintNode (GC gc)
	{
		applyFont (gc);
		gc.drawText (getText (), getLeftSpacing (), getTopSpacing (), true);
		paintBorder (gc);
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

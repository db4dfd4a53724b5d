/*
 * Text figure showing a document count: setValue passes the number to setCount, and each text that
 * then arrives through setText is measured again so the size matches it. The figure is placed
 * through the bounds as an Anchor.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.base.CountLabel;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT CountLabel: the abbreviated document count over a line of the diagram.
 */
public class SwtCountLabel extends CountLabel implements Container
{
	public SwtCountLabel (Figure owner)
	{
		super (owner);
	}

	public void setValue (long value)
	{
		setCount (value);
	}

	@Override
	protected void setText (String text)
	{
		super.setText (text);
		resetLayout ();
	}

	@Override
	public void resetLayout ()
	{
		// A null text is measured as empty.
		Point size = measureText (getText () == null ? "" : getText ());
		setWidth (size.x);
		setHeight (size.y);
	}

	@Override
	public void paintNode (GC gc)
	{
		applyFont (gc);
		gc.drawText (getText (), 0, 0, true);
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

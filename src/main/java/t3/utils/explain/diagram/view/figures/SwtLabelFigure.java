/*
 * Plain text figure whose size follows its text: setText re-measures after storing, and a null
 * text is treated as empty both when measured and when drawn. Placement uses the bounds as an
 * Anchor, so the renderer's Bounds must be Anchors.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.base.LabelFigure;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT LabelFigure: Plain text. Its size is the size of its text.
 */
public class SwtLabelFigure extends LabelFigure implements Container
{
	public SwtLabelFigure (Figure owner)
	{
		super (owner);
	}

	@Override
	public void setText (String text)
	{
		super.setText (text);
		resetLayout ();
	}

	@Override
	public void resetLayout ()
	{
		Point size = measureText (getText () == null ? "" : getText ());
		setWidth (size.x);
		setHeight (size.y);
	}

	@Override
	public void paintNode (GC gc)
	{
		applyFont (gc);
		gc.drawText (getText () == null ? "" : getText (), 0, 0, true);
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

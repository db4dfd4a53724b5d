/*
 * Draws one polyline through its anchor offsets, repeated depth times, each copy shifted a further
 * three pixels down and right, so a deeper line reads as a wider band. setStyle and setAnchors
 * both re-measure, sizing the figure to the farthest anchor plus the band thickness.
 */
package t3.utils.explain.diagram.view.figures;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Offset;
import t3.utils.explain.diagram.base.ContainerFigure;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT ContainerFigure: a line through its anchors, drawn as depth parallel strokes so that more
 * documents give a wider band.
 */
public class SwtContainerFigure extends ContainerFigure implements Container
{
	private static final int STROKE_GAP = 3;

	private int depth = 1;
	private Color lineColor;
	private int lineWidth = 1;
	private Offset[] anchors = new Offset[0];

	public SwtContainerFigure (Figure owner)
	{
		super (owner);
	}

	public void setStyle (int depth, Color lineColor, int lineWidth)
	{
		// Depth below 1 is raised to 1, so at least one stroke is drawn and getBodyHeight never
		// falls below the line width.
		this.depth = Math.max (1, depth);
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		resetLayout ();
	}

	public void setAnchors (Offset... anchors)
	{
		this.anchors = anchors;
		resetLayout ();
	}

	/**
	 * Thickness of the band of strokes.
	 */
	public int getBodyHeight ()
	{
		// Example: depth 3 and line width 2 give 2 * 3 + 2 = 8 pixels.
		return (depth - 1) * STROKE_GAP + lineWidth;
	}

	public int getFullHeight ()
	{
		return getNodeHeight ();
	}

	@Override
	public void resetLayout ()
	{
		int w = 0;
		int h = 0;
		for (Offset o : anchors) {
			w = Math.max (w, o.x);
			h = Math.max (h, o.y);
		}
		setWidth (w + getBodyHeight ());
		setHeight (h + getBodyHeight ());
	}

	@Override
	public void paintNode (GC gc)
	{
		// One anchor or none gives no segment to draw.
		if (anchors.length < 2)
			return;
		if (lineColor != null)
			gc.setForeground (lineColor);
		gc.setLineWidth (lineWidth);
		for (int s = 0; s < depth; s++) {
			// Half the line width is added so the first stroke's edge starts at the anchor rather
			// than being centred on it; with depth 2 and width 1 the shifts are 0 and 3.
			int shift = s * STROKE_GAP + lineWidth / 2;
			int[] points = new int[anchors.length * 2];
			for (int i = 0; i < anchors.length; i++) {
				points[2 * i] = anchors[i].x + shift;
				points[2 * i + 1] = anchors[i].y + shift;
			}
			gc.drawPolyline (points);
		}
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

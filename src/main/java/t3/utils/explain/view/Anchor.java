/*
 * Bounds region tied to an ImageRenderer. It turns a diagram position into an SWT point and
 * derives new anchors shifted by a figure's position.
 */
package t3.utils.explain.view;

import org.eclipse.swt.graphics.Point;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Renderer;

public class Anchor extends Bounds
{
	public Anchor (ImageRenderer renderer, int x, int y, int w, int h)
	{
		super (renderer, x, y, w, h);
	}
	
	protected ImageRenderer getImageRenderer ()
	{
		return (ImageRenderer)super.getRenderer ();
	}
	
	/**
	 * Maps the local origin to a point and registers that point with the image renderer for the
	 * given context before returning it.
	 */
	public Point toPoint (ExplainRenderContext owner)
	{
		Point p = new Point (mapX (0), mapY (0));
		getImageRenderer ().addImageNode (owner, p);
		return p;
	}
	
	/**
	 * Builds a new anchor whose origin is this one moved by the figure's x and y, sized to the
	 * figure's node width and height.
	 */
	public Anchor offsetBy (Figure figure)
	{
		return new Anchor (getImageRenderer (),
			getX () + figure.getX (),
			getY () + figure.getY (),
			figure.getNodeWidth (),
			figure.getNodeHeight ());
	}

	@Override
	public Bounds relativeTo (Figure figure)
	{
		return offsetBy (figure);
	}
	
	@Override
	protected Renderer getRenderer ()
	{
		return getImageRenderer ();
	}
}

/*
 * Mouse listener that hit-tests the canvas on hover and sets the composite's tooltip to the
 * hovered figure's Tooltip text. When no figure is hit, or its annotation is not a Tooltip, it
 * sets null instead. When the mouse exits, it clears the canvas hover state.
 */
package t3.utils.explain.view;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.diagram.Annotation;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Tooltip;

class TooltipTracker extends MouseTrackAdapter {
	final Composite composite;
	final ExplainCanvas canvas;
	
	TooltipTracker (ExplainCanvas canvas, Composite composite)
	{
		super ();
		this.canvas = canvas;
		this.composite = composite;
	}
	
	@Override
	public void mouseHover (MouseEvent e)
	{
		String tooltip = null;
		Figure f = canvas.hitTest (e.x, e.y);
		if (f != null) {
			Annotation annotation = f.getAnnotation ();
			if (annotation instanceof Tooltip)
				tooltip = ((Tooltip)annotation).getText ();
		}
		composite.setToolTipText (tooltip);
		super.mouseHover (e);
	}

	public void mouseExit (MouseEvent e)
	{
		canvas.clearHover ();
	}

}

/*
 * Drawer that paints the canvas backdrop. It fills the whole width by height area with the canvas
 * background color, then draws each overlay image at its own position in list order, so later
 * overlays cover earlier ones.
 */
package t3.utils.explain.view;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.internal.TransparencyColorImageGcDrawer;

class BackgroundDrawer extends TransparencyColorImageGcDrawer
{
	final ExplainCanvas canvas;
	
	BackgroundDrawer (ExplainCanvas canvas, Color color)
	{
		super (color);
		this.canvas = canvas;
	}
	
	public void drawOn (GC gc, int width, int height)
	{
		gc.setBackground (canvas.background);
		gc.setForeground (canvas.textColor);
		gc.fillRectangle (0, 0, width, height);
		
		for (Overlay overlay : (List<Overlay>)canvas.overlays)
			gc.drawImage (overlay.getImage (), overlay.getX (), overlay.getY ());
	}
}

/*
 * Paints one node into an overlay image: fills width by height with the background colour, then
 * lets the node paint itself onto the same GC. ImageRenderer passes the highlight colour both as
 * the transparent pixel and as the fill, so unpainted area matches the transparent colour.
 */
package t3.utils.explain.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.internal.TransparencyColorImageGcDrawer;

class TransparencyDrawer extends TransparencyColorImageGcDrawer {
	final Color background;
	final int width;
	final int height;
	final ExplainRenderContext node;
	final ImageRenderer renderer;

	TransparencyDrawer(ImageRenderer renderer, Color transparentPixel, Color background, int width, int height, ExplainRenderContext node) {
		super(transparentPixel);
		this.renderer = renderer;
		this.background = background;
		this.width = width;
		this.height = height;
		this.node = node;
	}

	@Override
	public void drawOn(GC gc, int imageWidth, int imageHeight) {
		gc.setBackground(background);
		// Fills using the stored width and height, not the imageWidth and imageHeight parameters.
		gc.fillRectangle(0, 0, width, height);

		node.paintNode(gc);
	}
}

package t3.utils.explain.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.TransparencyColorImageGcDrawer;

import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Renderer;

/**
 * Renders explain figures into images shown on the {@link ExplainCanvas}.
 */
public class ImageRenderer extends Renderer {

	@Override
	public void beginRender() {
		// The hit tester must be a TextBox, or the cast throws; its size becomes the size of the
		// whole image.
		final TextBox painter = (TextBox) getBuilder().getHitTester();
		getExplainCanvas().setDimensions(painter.getWidth(), painter.getHeight());
	}

	/**
	 * Paint the node into an image of its own and add it as an overlay
	 * of the canvas at {@code location}.
	 */
	public void addImageNode(ExplainRenderContext node, Point location) {
		int nodeWidth = node.getNodeWidth();
		int nodeHeight = node.getNodeHeight();

		// the highlight color fills the node's area and is also the transparent color
		final Color highlightColor = node.getHighlightColor();
		final TransparencyColorImageGcDrawer drawer = new TransparencyDrawer(this,
			highlightColor,
			highlightColor,
			nodeWidth, nodeHeight,
			node);

		// The overlay image is owned by the canvas from here on and is disposed with the main
		// image.
		Image nodeImage = new Image(node.getDisplay(), drawer, nodeWidth, nodeHeight);

		getExplainCanvas()
			.addOverlay(nodeImage, location.x, location.y);
	}

	@Override
	public void endRender() {
		getExplainCanvas().renderImage();
	}

	private ExplainCanvas getExplainCanvas() {
		return (ExplainCanvas) getBuilder().getExplainCanvas();
	}

	/**
	 * Each figure's bounds are an Anchor with the figure's own position and size.
	 */
	public Anchor createElement(Figure figure) {
		return new Anchor(this, figure.getX(), figure.getY(), figure.getNodeWidth(), figure.getNodeHeight());
	}

	@Override
	public Bounds createBounds(Figure figure) {
		return createElement(figure);
	}
}

package t3.utils.explain.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.Platform;
import t3.utils.gui.FontType;
import t3.utils.gui.FontUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain.Bounded;
import t3.utils.explain.FigureHost;
import t3.utils.explain.PlanNode;
import t3.utils.explain.diagram.DiagramContext;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Offset;
import t3.utils.explain.diagram.view.figures.*;
import t3.utils.explain.diagram.base.CountLabel;

/**
 * Provides useful methods that explain renderers can use to render nodes,
 * access resources, update the document, etc.
 */
public interface ExplainRenderContext {
	DiagramContext getBuilder();

	/**
	 * Attach a figure to the document.
	 */
	void attachChild(Figure figure);

	Figure getParentNode();

	Figure getNextNode();

	int getNodeWidth();
	int getNodeHeight();

	/**
	 * Paint the node onto {@code gc}.
	 */
	void paintNode(GC gc);

	/**
	 * Move to a new relative position.
	 */
	default void moveTo(Anchor anchor) {
		// Only the parent node is moved; the anchor is resolved against this context.
		final var location = anchor.toPoint(this);
		getParentNode().setLocation(location);
	}

	/**
	 * Create a new shape inside the parent node with the
	 * corners at {@code anchors}, drawn with {@code depth}, {@code lineColor}
	 * and {@code lineWidth}.
	 */
	default SwtContainerFigure addShape(int depth, Color lineColor, int lineWidth, Offset... anchors) {
		final var child = getFactory().createSwtContainerFigure(getParentNode());
		child.setStyle(depth, lineColor, lineWidth);
		child.setAnchors(anchors);

		attachChild(child);
		return child;
	}

	/**
	 * Create a new count label inside the parent node.
	 */
	default SwtCountLabel addCountLabel(long value) {
		final var label = getFactory().createSwtCountLabel(getParentNode());
		label.setValue(value);

		attachChild(label);
		return label;
	}

	/**
	 * Create a new duration label inside the parent node.
	 */
	default SwtDurationLabel addDurationLabel(long value) {
		final var label = getFactory().createSwtDurationLabel(getParentNode());
		label.setValue(value);

		attachChild(label);
		return label;
	}

	/**
	 * Zero is drawn with a line width of 2 and everything else with 1. The depth is one more than
	 * CountLabel.magnitudeOf(value).
	 */
	default SwtContainerFigure addCountLine(long value, Offset... anchors) {
		final int depth = getLineDepth(value);
		final Color lineColor = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		return addShape(depth, lineColor, value == 0 ? 2 : 1, anchors);
	}

	/**
	 * Add a new label under the parent node.
	 */
	default SwtSizedFigure addLabel(String text) {
		final SwtSizedFigure label = getFactory().createSwtSizedFigure(getParentNode());
		label.setText(text);

		attachChild(label);
		return label;
	}

	/**
	 * Add a new image of the given size inside the parent node.
	 */
	default SwtTargetedFigure addImage(Bounded image, int width, int height) {
		final var img = getFactory().createSwtTargetedFigure(getParentNode());
		img.setSource(image);
		img.setSize(width, height);

		attachChild(img);
		return img;
	}

	/**
	 * Add new text inside the parent node.
	 */
	default SwtLabelFigure addText(String text) {
		final var textNode = getFactory().createSwtLabelFigure(getParentNode());
		textNode.setText(text);

		attachChild(textNode);
		return textNode;
	}

	/**
	 * Add a new tree with the given root.
	 */
	default SwtResultFigure addTree(PlanNode root) {
		final var tree = getFactory().createSwtResultFigure(getParentNode());
		tree.setRoot(root);

		attachChild(tree);
		return tree;
	}

	/**
	 * Add a new title inside the parent node.
	 */
	default SwtCanvasFigure addTitle(String text) {
		final var title = getFactory().createSwtCanvasFigure(getParentNode());
		title.setText(text);

		attachChild(title);
		return title;
	}

	/**
	 * Add a new stage box inside the parent node.
	 */
	default SwtTooltipFigure addStageBox(FigureHost host) {
		final var box = getFactory().createSwtTooltipFigure(getParentNode());
		box.setHost(host);

		attachChild(box);
		return box;
	}

	default ExplainFigureFactory getFactory() {
		return (ExplainFigureFactory) getBuilder().getFactory();
	}

	default Composite getParentComposite() {
		return getExplainCanvas().getParent();
	}

	default Display getDisplay() {
		return getExplainCanvas().getDisplay();
	}

	default Font getFont() {
		return FontUtil.getFont(FontType.EXPLAIN_RENDERING_FONT, getDisplay());
	}

	default void applyFont(GC gc) {
		gc.setFont(getFont());

		// Falls back to the display's black when the theme has no text color.
		gc.setForeground(Theme.getColor("text", getSystemColor(SWT.COLOR_BLACK)));

		// Antialiasing is off on Mac so that text drawn and text measured keep the same size.
		if (Platform.isMac()) {
			gc.setAntialias(SWT.OFF);
		}
	}

	default ExplainCanvas getExplainCanvas() {
		return (ExplainCanvas) getBuilder().getExplainCanvas();
	}

	default Color getSystemColor(int colorCode) {
		return getDisplay().getSystemColor(colorCode);
	}

	default Color getHighlightColor() {
		return ThemeManager.INSTANCE.isDark()
			? Theme.getColor("secondary-background")
			: getSystemColor(SWT.COLOR_WHITE);
	}

	/**
	 * A temporary GC on the parent composite, always disposed, measures with the same font setup
	 * as painting.
	 */
	default Point measureText(String text) {
		final var gc = new GC(getParentComposite());
		try {
			applyFont(gc);
			return gc.textExtent(text);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * The width and height of one character of text.
	 */
	Point[] charMetrics = new Point[] { null };

	default Point getCharMetrics() {
		if (charMetrics[0] == null) {
			// The width and height of "X" are used as the size of every character cell.
			charMetrics[0] = measureText("X");
		}
		return charMetrics[0];
	}

	default int getCharWidth() {
		return getCharMetrics().x;
	}

	default int getCharHeight() {
		return getCharMetrics().y;
	}

	default int getLineDepth(long value) {
		// For example, a magnitude of 2 gives a depth of 3, so the result is always at least one
		// more than the magnitude.
		return CountLabel.magnitudeOf(value) + 1;
	}
}

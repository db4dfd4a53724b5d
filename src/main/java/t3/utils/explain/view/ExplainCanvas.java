/*
 * Shows a rendered plan diagram as one image inside a scrollable composite, fills the Container
 * figure under the mouse with a highlight colour and offers a context menu and a double-click
 * action for it. Rendering has to run in order: setDimensions stores the size, collapses the
 * canvas and drops an existing image with its overlays, addOverlay collects node images, and
 * renderImage builds the main image and sizes the canvas to it. Mouse moves go through hitTest and
 * findExplainableAt to pick the hovered figure, and the paint listener draws its highlight beneath
 * the image. ExplainMouseAdapter calls back into showContextMenu and handleDoubleClick.
 */
package t3.utils.explain.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

import t3.utils.FeatureSwitches;
import t3.utils.LicenseManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.MenuBuilder;
import t3.utils.gui.a.InfoDialog;
import t3.utils.gui.images.ImageName;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.FigureCanvas;
import t3.utils.explain.diagram.Tooltip;
import t3.utils.explain.diagram.base.TooltipFigure;

/**
 * Canvas that shows the rendered explain image inside a scrolled area,
 * highlights the hovered figure and offers a context menu for it.
 */
public class ExplainCanvas extends FigureCanvas {

	/**
	 * Size stored by setDimensions and read by renderImage when the main image is created, so it
	 * must be set first.
	 */
	private int imageWidth;
	private int imageHeight;

	/**
	 * Fills the scroll area, each damaged paint region and the main image's background; chosen
	 * once in the constructor by theme.
	 */
	final Color background;
	private final Color highlightColor;
	final Color textColor;

	private Composite canvas;

	private Image image = null;
	private GC gc = null;

	/**
	 * The Container figure currently under the pointer, or null; it drives both the paint
	 * highlight and which figure the menu and double-click act on.
	 */
	private Figure hovered = null;

	List overlays = new ArrayList<>();

	public ExplainCanvas(Composite parent) {
		super(parent);

		// Uses the theme's text colour, falling back to the system black if the theme has none.
		textColor = Theme.getColor("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		// Dark themes take both colours from the theme; light themes use white with a pale blue
		// highlight of rgb(223, 241, 255).
		if (ThemeManager.INSTANCE.isDark()) {
			background = Theme.getColor("secondary-background");
			highlightColor = Theme.getColor("tertiary-background");
		}
		else {
			background = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			highlightColor = ColorUtil.rgb(223, 241, 255);
		}

		// create canvas

		final ScrolledComposite scrolledComposite = createScrollArea(parent);
		// The canvas is a child of the scrolled composite and then set as its content, so the
		// scrollbars track the canvas bounds that updateBounds sets.
		canvas = createCanvas(scrolledComposite);
		scrolledComposite.setContent(canvas);
	}

	/**
	 * Build the scrollable portion of the parent canvas.
	 */
	private ScrolledComposite createScrollArea(Composite parent) {
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(GridDataBuilder.builder()
			.align(4, 4)
			.span(1, 1)
			.grab(true, true)
			.indent(0, 0)
			.build());
		scrolledComposite.setLayout(GridLayoutBuilder.builder()
			.numColumns(1)
			.equalWidth(false)
			.margins(0, 0)
			.spacing(0, 0)
			.extendedMargins(0, 0, 0, 0)
			.build());
		// The minimum scroll size is the parent's preferred size at creation time.
		scrolledComposite.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		scrolledComposite.setBackground(background);
		scrolledComposite.setForeground(textColor);
		return scrolledComposite;
	}

	/**
	 * Build the actual canvas that will be painted.
	 */
	private Composite createCanvas(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.addPaintListener(event -> {
			if (image != null) {
				final GC gc = event.gc;
				gc.setBackground(background);
				gc.setForeground(textColor);
				// Only the damaged rectangle is cleared, so partial redraws from redrawHovered
				// repaint just the old or new highlight area.
				gc.fillRectangle(event.x, event.y, event.width, event.height);

				if (hovered != null) {

					gc.setBackground(highlightColor);
					gc.fillRectangle(hovered.getBounds());
				}

				// paint on top regardless

				gc.drawImage(image,
					event.x, event.y,
					event.width, event.height,
					event.x, event.y,
					event.width, event.height);
			}
		});

		composite.addMouseMoveListener(event -> {
			// Converts the event point to display coordinates and back into the composite's own
			// space, the space hitTest and figure bounds use.
			final var local = composite.toControl(composite.toDisplay(event.x, event.y));
			updateHover(local.x, local.y);
		});
		composite.addMouseListener(new ExplainMouseAdapter(this, composite));
		composite.addMouseTrackListener(new TooltipTracker(this, composite));

		return composite;
	}

	public void setDimensions(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;

		// Collapsing the canvas to zero size hides the stale picture until renderImage sets the
		// new bounds.
		resetBounds();
		// Overlays are disposed only when a main image exists, so overlays added before the first
		// renderImage survive this call.
		if (image != null) {
			disposeImage();
		}
	}

	/**
	 * Disposes the main image, if any, and every overlay, also those added while no main image
	 * exists.
	 */
	private void disposeImage() {
		if (image != null) {
			image.dispose();
			image = null;
		}
		overlays.forEach((Consumer<Overlay>) o -> o.getImage().dispose());
		overlays.clear();
	}

	public void addOverlay(Image image, int x, int y) {
		overlays.add(new Overlay(image, x, y));
	}

	public void renderImage() {

		// BackgroundDrawer receives this canvas and the background colour to paint the full
		// imageWidth by imageHeight image.
		image = new Image(getDisplay(),
			new BackgroundDrawer(this, background), imageWidth, imageHeight);
		updateBounds();
	}

	private void resetBounds() {
		canvas.setBounds(0, 0, 0, 0);
	}

	private void updateBounds() {
		// Sizes the canvas to the image, then redraws and updates at once so the new picture shows
		// without waiting for the next paint cycle.
		canvas.setBounds(image.getBounds());
		canvas.redraw();
		canvas.update();
	}

	public Composite getCanvas() {
		return canvas;
	}

	public Display getDisplay() {
		return canvas.getDisplay();
	}

	private void updateHover(int x, int y) {

		var hit = findExplainableAt(x, y);

		// only Container figures are hoverable
		if (!(hit instanceof Container)) {
			hit = null;
		}

		// if we're switching to a new node, first clear out the old one
		if (hit != hovered) {
			clearHover();
		}

		if (hit == null) {
			// no new node
			return;
		}

		// After clearHover, hovered is null whenever hit differs, so this sets the new figure;
		// when hit equals hovered it is skipped.
		if (hovered == null) {
			setHovered(hit);
		}
	}

	/**
	 * Walks up from the innermost figure at the point through its parents until a Container is
	 * found; if none is found the loop ends with null.
	 */
	private Figure findExplainableAt(int x, int y) {

		var hit = hitTest(x, y);
		while (hit != null) {
			if (hit instanceof Container) {
				return hit;
			}
			else {
				hit = hit.getParentFigure();
			}
		}

		return hit;
	}

	private void redrawHovered() {
		final var bounds = hovered.getBounds();
		// Passing false redraws only this rectangle of the canvas, not its children; the repaint
		// runs later, after hovered has been changed.
		canvas.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
	}

	final void clearHover() {
		if (hovered != null) {
			// The redraw is queued before hovered is cleared, so the later paint sees null and
			// repaints the area without highlight.
			redrawHovered();
			hovered = null;
		}
	}

	private void setHovered(Figure figure) {
		hovered = figure;
		redrawHovered();
	}

	/**
	 * Acts on the hovered figure, not on the click position; without a hovered figure no menu
	 * opens.
	 */
	final void showContextMenu(int x, int y) {
		if (hovered == null) {
			// no hovered node means no context menu
			return;
		}

		final var explainNode = hovered;

		final var menu = new Menu(canvas);

		// Each item is added only when it applies: the info item needs a Tooltip annotation, the
		// JSON item a TooltipFigure.
		if (explainNode.getAnnotation() instanceof Tooltip) {
			MenuBuilder.addItem("What's this?", menu, __ -> {
				showInfo(explainNode);
			}).setImage(ImageLoader.getImage(ImageName.Info));
		}

		if (explainNode instanceof TooltipFigure) {
			MenuBuilder.addItem("View original JSON fragment", menu, __ -> {
				showJsonFragment((TooltipFigure)explainNode);
			}).setImage(ImageLoader.getImage(ImageName.DocumentView));
		}

		PaintUtil.popUp(menu);
	}

	final void handleDoubleClick(int x, int y) {
		if (hovered instanceof TooltipFigure) {
			showJsonFragment((TooltipFigure) hovered);
		}
	}

	private void showJsonFragment(final TooltipFigure explainNode) {
		// Both actions stop here when the VISUAL_EXPLAIN feature check fails, before any dialog
		// opens.
		if (!LicenseManager.checkFeature(getParent().getShell(), FeatureSwitches.VISUAL_EXPLAIN)) {
			return;
		}

		// The fragment is the BSON Document of the plan node that owns the figure.
		final Document document = explainNode.getOwner().getNode().getDocument();
		PaintUtil.showDocument(getParent().getShell(), document);
	}

	private void showInfo(final Figure explainNode) {
		if (!LicenseManager.checkFeature(getParent().getShell(), FeatureSwitches.VISUAL_EXPLAIN)) {
			return;
		}

		final var content = explainNode.getAnnotation();
		if (content instanceof Tooltip) {
			new InfoDialog(getParent().getShell(),
				((Tooltip)content).getTitle(),
				((Tooltip)content).getText())
				.open();
		}
	}

	final Figure hitTest(int x, int y) {
		// Searches the diagram builder's figure tree from its root for the figure at the point.
		return getBuilder().getHitTester().findAt(getBuilder().getRoot(), x, y);
	}

	@Override
	public void dispose() {
		if (gc != null) {
			gc.dispose();
		}
		disposeImage();
	}
}

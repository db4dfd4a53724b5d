/*
 * Abstract source of every part of one diagram: figures of each kind, the painter, the renderer,
 * the root and the canvas. Building the factory links the diagram back to it, so
 * DiagramContext.draw can call createFigureCanvas, createRoot, createPainter and createRenderer.
 * register gives figures, renderers and canvases their link to this diagram.
 */
package t3.utils.explain.diagram;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.diagram.base.CanvasFigure;
import t3.utils.explain.diagram.base.ContainerFigure;
import t3.utils.explain.diagram.base.CountLabel;
import t3.utils.explain.diagram.base.DurationLabel;
import t3.utils.explain.diagram.base.LabelFigure;
import t3.utils.explain.diagram.base.ResultFigure;
import t3.utils.explain.diagram.base.SizedFigure;
import t3.utils.explain.diagram.base.TargetedFigure;
import t3.utils.explain.diagram.base.TooltipFigure;

/**
 * Makes the parts of one diagram and joins each to it.
 */
public abstract class FigureFactoryBase {
	private final DiagramContext diagram;

	protected FigureFactoryBase(DiagramContext diagram) {
		this.diagram = diagram;
		// Must run before DiagramContext.draw, which calls through the factory the diagram holds;
		// a second factory built on the same diagram replaces this one.
		diagram.setFactory(this);
	}

	/**
	 * Joins a newly made part to the diagram and returns it.
	 */
	protected Object register(Object part) {
		// The three tests are independent, so an object of more than one of these kinds is linked
		// once per kind, and any other object passes through unchanged.
		if (part instanceof Figure)
			((Figure) part).setDiagram(diagram);
		if (part instanceof Renderer)
			((Renderer) part).setBuilder(diagram);
		if (part instanceof FigureCanvas)
			((FigureCanvas) part).setBuilder(diagram);
		return part;
	}

	public abstract TooltipFigure createTooltipFigure(Figure owner);

	public abstract CanvasFigure createCanvasFigure(Figure owner);

	public abstract ResultFigure createResultFigure(Figure owner);

	public abstract LabelFigure createLabelFigure(Figure owner);

	public abstract TargetedFigure createTargetedFigure(Figure owner);

	public abstract SizedFigure createSizedFigure(Figure owner);

	public abstract DurationLabel createDurationLabel(Figure owner);

	public abstract CountLabel createCountLabel(Figure owner);

	public abstract ContainerFigure createContainerFigure(Figure owner);

	public abstract Painter createPainter();

	public abstract Renderer createRenderer();

	public abstract RootFigure createRoot();

	public abstract FigureCanvas createFigureCanvas(Composite composite);
}

/*
 * Factory that creates the SWT diagram objects, passes each one through the base factory's
 * register, and returns it cast to its concrete type. Each abstract factory method for a base
 * figure kind is overridden to delegate to its Swt counterpart, so callers typed against the base
 * classes receive SWT figures. The painter is a TextBox, the renderer an ImageRenderer, the root a
 * QueryResultFigure and the figure canvas an ExplainCanvas built in the given composite.
 */
package t3.utils.explain.view;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.diagram.DiagramContext;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.FigureCanvas;
import t3.utils.explain.diagram.FigureFactoryBase;
import t3.utils.explain.diagram.Painter;
import t3.utils.explain.diagram.Renderer;
import t3.utils.explain.diagram.RootFigure;

public class ExplainFigureFactory extends FigureFactoryBase {
	public ExplainFigureFactory (DiagramContext owner)
	{
		super (owner);
	}

	public ExplainCanvas createCanvas (Composite composite)
	{
		// The cast relies on register handing back the object it was given; any other type would
		// fail the cast.
		return (ExplainCanvas)register (new ExplainCanvas (composite));
	}

	public ImageRenderer createImageRenderer ()
	{
		return (ImageRenderer)register (new ImageRenderer ());
	}

	public TextBox createTextBox ()
	{
		return (TextBox)register (new TextBox ());
	}

	public QueryResultFigure createQueryResultFigure ()
	{
		return (QueryResultFigure)register (new QueryResultFigure ());
	}

	/**
	 * Each figure creator passes the owning figure to the constructor and registers the new figure
	 * before returning it.
	 */
	public t3.utils.explain.diagram.view.figures.SwtContainerFigure createSwtContainerFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtContainerFigure)register (new t3.utils.explain.diagram.view.figures.SwtContainerFigure (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtCountLabel createSwtCountLabel (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtCountLabel)register (new t3.utils.explain.diagram.view.figures.SwtCountLabel (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtDurationLabel createSwtDurationLabel (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtDurationLabel)register (new t3.utils.explain.diagram.view.figures.SwtDurationLabel (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtSizedFigure createSwtSizedFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtSizedFigure)register (new t3.utils.explain.diagram.view.figures.SwtSizedFigure (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtTargetedFigure createSwtTargetedFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtTargetedFigure)register (new t3.utils.explain.diagram.view.figures.SwtTargetedFigure (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtLabelFigure createSwtLabelFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtLabelFigure)register (new t3.utils.explain.diagram.view.figures.SwtLabelFigure (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtResultFigure createSwtResultFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtResultFigure)register (new t3.utils.explain.diagram.view.figures.SwtResultFigure (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtCanvasFigure createSwtCanvasFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtCanvasFigure)register (new t3.utils.explain.diagram.view.figures.SwtCanvasFigure (owner));
	}

	public t3.utils.explain.diagram.view.figures.SwtTooltipFigure createSwtTooltipFigure (Figure owner)
	{
		return (t3.utils.explain.diagram.view.figures.SwtTooltipFigure)register (new t3.utils.explain.diagram.view.figures.SwtTooltipFigure (owner));
	}

	/**
	 * The overrides from here on map each base kind to its SWT version, so a new base kind needs
	 * both a createSwt method and an override here.
	 */
	@Override
	public t3.utils.explain.diagram.base.TooltipFigure createTooltipFigure (Figure owner)
	{
		return createSwtTooltipFigure (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.CanvasFigure createCanvasFigure (Figure owner)
	{
		return createSwtCanvasFigure (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.ResultFigure createResultFigure (Figure owner)
	{
		return createSwtResultFigure (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.LabelFigure createLabelFigure (Figure owner)
	{
		return createSwtLabelFigure (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.TargetedFigure createTargetedFigure (Figure owner)
	{
		return createSwtTargetedFigure (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.SizedFigure createSizedFigure (Figure owner)
	{
		return createSwtSizedFigure (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.DurationLabel createDurationLabel (Figure owner)
	{
		return createSwtDurationLabel (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.CountLabel createCountLabel (Figure owner)
	{
		return createSwtCountLabel (owner);
	}

	@Override
	public t3.utils.explain.diagram.base.ContainerFigure createContainerFigure (Figure owner)
	{
		return createSwtContainerFigure (owner);
	}

	/**
	 * A TextBox satisfies the Painter role, so painting uses a registered text box exactly as
	 * createTextBox would produce.
	 */
	@Override
	public Painter createPainter ()
	{
		return createTextBox ();
	}

	@Override
	public Renderer createRenderer ()
	{
		return createImageRenderer ();
	}

	/**
	 * The root is a QueryResultFigure, whose buildFigures lays out the title, count line, plan
	 * tree and count label.
	 */
	@Override
	public RootFigure createRoot ()
	{
		return createQueryResultFigure ();
	}

	/**
	 * Creates the ExplainCanvas inside the given SWT composite and registers it.
	 */
	@Override
	public FigureCanvas createFigureCanvas (Composite composite)
	{
		return createCanvas (composite);
	}
}

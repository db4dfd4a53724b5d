package t3.utils.explain.diagram;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.QueryResult;

/**
 * One explain diagram: the query result it shows and the parts a factory made for it (canvas, root
 * figure, painter used as hit tester, renderer).
 */
public class DiagramContext {
	private final QueryResult query;
	private FigureFactoryBase factory;
	private FigureCanvas canvas;
	private RootFigure root;
	private Painter hitTester;
	private Renderer renderer;

	public DiagramContext(QueryResult query) {
		this.query = query;
	}

	/**
	 * Only the FigureFactoryBase constructor sets this, and draw needs it to be set.
	 */
	void setFactory(FigureFactoryBase factory) {
		this.factory = factory;
	}

	public QueryResult getQuery() {
		return query;
	}

	public FigureFactoryBase getFactory() {
		return factory;
	}

	public FigureCanvas getExplainCanvas() {
		return canvas;
	}

	public RootFigure getRoot() {
		return root;
	}

	public Painter getHitTester() {
		return hitTester;
	}

	/**
	 * Creates the canvas in the parent, builds the figures and renders them onto the canvas.
	 */
	public FigureCanvas draw(Composite parent) {
		// Figures are built into the painter before the renderer runs, so render places a complete
		// set. The canvas is created first, and the root and renderer are made afterwards.
		canvas = factory.createFigureCanvas(parent);
		root = factory.createRoot();
		hitTester = factory.createPainter();
		renderer = factory.createRenderer();
		root.buildFigures(hitTester);
		renderer.render(hitTester);
		return canvas;
	}
}

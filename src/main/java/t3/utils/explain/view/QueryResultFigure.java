/*
 * Root figure of the explain diagram that builds the top-level layout for a query result. The
 * layout holds a title reading Failure or Result, a horizontal count line with a tooltip, the plan
 * tree, a count label above the line when the count is not negative, and a two-space text figure
 * at the tree's lower-right corner. Positions come from the character width and height and from
 * the right edges of figures already placed, so the figures must be built in this order. The root
 * reports -1 for both sizes, paints nothing, has no parent or next node and ignores attached
 * children.
 */
package t3.utils.explain.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.PlanNode;
import t3.utils.explain.QueryResult;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Offset;
import t3.utils.explain.diagram.Painter;
import t3.utils.explain.diagram.RootFigure;
import t3.utils.explain.diagram.Tooltip;
import t3.utils.explain.diagram.view.figures.SwtCanvasFigure;
import t3.utils.explain.diagram.view.figures.SwtContainerFigure;
import t3.utils.explain.diagram.view.figures.SwtCountLabel;
import t3.utils.explain.diagram.view.figures.SwtLabelFigure;
import t3.utils.explain.diagram.view.figures.SwtResultFigure;

public class QueryResultFigure extends RootFigure implements ExplainRenderContext
{
	@Override
	public void buildFigures (Painter painter)
	{
		QueryResult result = getDiagram ().getQuery ();
		PlanNode plan = result.getRoot ();
		long count = plan.getCount ();
		// The vertical margin is one character height and the horizontal margin two character
		// widths.
		int spacing = getCharHeight ();
		int hSpacing = getCharWidth () * 2;
		
		SwtCanvasFigure title = addTitle (
			result.isFailure () ? "Failure" : "Result");
		title.setY (spacing);
		title.setX (hSpacing);
		painter.add (title);
		
		// Ensure the line length is large enough for the count label
		SwtContainerFigure line = addCountLine (count,
			new Offset (getCharWidth () * 10, 0),
			new Offset (0, 0));
		// Centers the line's body on a point one character height below the title's top. With the
		// title at 16, a character height of 16 and a body height of 4, the line sits at 30.
		line.setY (title.getY () + getCharHeight () - line.getBodyHeight () / 2);
		// The line starts at the title's right edge and the tree at the line's right edge, so each
		// x depends on the figure placed before it.
		line.setX (title.getRight ());
		line.setAnnotation (new Tooltip ("Query result",
			"The produced documents are returned as a result of the query"));
		painter.add (line);
		
		SwtResultFigure node = addTree (plan);
		node.setY (title.getY ());
		node.setX (line.getRight ());
		painter.add (node);
		
		// A negative count gets no label; a count of zero still gets one.
		if (count >= 0) {
			SwtCountLabel countLabel = addCountLabel (count);
			countLabel.setAnnotation (new Tooltip ("Document count",
				String.format ("%d document(s)", count)));
			// Right-aligns the label one character width before the line's end and lifts it half
			// the line's full height above the title's top.
			countLabel.setX (line.getRight () - countLabel.getNodeWidth () - getCharWidth ());
			countLabel.setY (title.getY () - line.getFullHeight () / 2);
			painter.add (countLabel);
		}
		// The two-space label goes at the tree's right and bottom edges, so it must be placed
		// after the tree.
		SwtLabelFigure nodeEnd = addText ("  ");
		nodeEnd.setX (node.getRight ());
		nodeEnd.setY (node.getBottom ());
		painter.add (nodeEnd);
	}
	
	@Override
	public int getNodeWidth ()
	{
		return -1;
	}

	@Override
	public int getNodeHeight ()
	{
		return -1;
	}

	@Override
	public void paintNode (GC gc)
	{
	}

	@Override
	public Figure getNextNode ()
	{
		return null;
	}

	@Override
	public void attachChild (Figure child)
	{
	}

	@Override
	public Figure getParentNode ()
	{
		return null;
	}

	/**
	 * Places four corner shapes at the corners of a square from 25 to 225 pixels and four
	 * two-point edges between them at 150, all drawn in the theme text color with black as the
	 * fallback.
	 */
	private void buildSampleGraphic (Painter r)
	{
		Color color = Theme.getColor ("text", Display.getCurrent ().getSystemColor (SWT.COLOR_BLACK));
		SwtContainerFigure nodeN = addShape (1, color, 1,
			new Offset (0, 50), // South-West
			new Offset (0, 0),	// North-West
			new Offset (50, 0));	// North-East
		nodeN.setX (25);
		nodeN.setY (25);
		r.add (nodeN);

		SwtContainerFigure nodeE = addShape (1, color, 1,
			new Offset (0, 0),	// North-West
			new Offset (50, 0),	// North-East
			new Offset (50, 50));	// South-East
		nodeE.setX (225);
		nodeE.setY (25);
		r.add (nodeE);

		SwtContainerFigure nodeS = addShape (1, color, 1,
			new Offset (50, 0),	// North-East
			new Offset (50, 50),	// South-East
			new Offset (0, 50));	// South-West
		nodeS.setX (225);
		nodeS.setY (225);
		r.add (nodeS);

		SwtContainerFigure nodeW = addShape (1, color, 1,
			new Offset (50, 50),	// South-East
			new Offset (0, 50),	// South-West
			new Offset (0, 0));	// North-West
		nodeW.setX (25);
		nodeW.setY (225);
		r.add (nodeW);

		SwtContainerFigure e1 = addShape (5, color, 1,
			new Offset (0, 50),	// South-West
			new Offset (0, 0));	// North-West
		e1.setX (150);
		e1.setY (25);
		r.add (e1);

		SwtContainerFigure e2 = addShape (5, color, 1,
			new Offset (0, 0),	// North-West
			new Offset (50, 0));	// North-East
		e2.setX (225);
		e2.setY (150);
		r.add (e2);

		SwtContainerFigure e3 = addShape (5, color, 1,
			new Offset (0, 0),	// North-West
			new Offset (0, 50));	// South-West
		e3.setX (150);
		e3.setY (225);
		r.add (e3);

		SwtContainerFigure e4 = addShape (5, color, 1,
			new Offset (50, 0),	// North-East
			new Offset (0, 0));	// North-West
		e4.setX (25);
		e4.setY (150);
		r.add (e4);
	}
}

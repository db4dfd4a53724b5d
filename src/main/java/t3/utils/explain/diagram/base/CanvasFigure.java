/*
 * Abstract figure base that reads the diagram's query result and reports the document count of
 * that result's root plan node.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.QueryResult;
import t3.utils.explain.diagram.Figure;

public abstract class CanvasFigure extends Figure {
	protected CanvasFigure (Figure owner)
	{
		super (owner);
	}
	
	public QueryResult getQuery ()
	{
		return getDiagram ().getQuery ();
	}

	public long getCount ()
	{
		return getQuery ().getRoot ().getCount ();
	}
}

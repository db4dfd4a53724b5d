/*
 * Abstract figure holding a text string that subclasses set and read; the text is null until
 * setText is called.
 */
package t3.utils.explain.diagram.base;

import t3.utils.explain.diagram.Figure;

public abstract class LabelFigure extends Figure
{
	private String text;
	
	protected LabelFigure (Figure owner)
	{
		super (owner);
	}
	
	protected String getText ()
	{
		return text;
	}
	
	protected void setText (String text)
	{
		this.text = text;
	}
}

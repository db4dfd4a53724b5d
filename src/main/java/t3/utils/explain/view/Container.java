/*
 * Interface for a render context that sizes itself around its children. layoutTo resets the
 * layout, pads the height and width by spacings derived from the character size, and then centers
 * each child horizontally.
 */
package t3.utils.explain.view;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import t3.utils.gui.theming.Theme;
import t3.utils.explain.diagram.Figure;

public interface Container extends ExplainRenderContext
{
	@Override
	int getNodeWidth ();
	void setWidth (int nodeWidth);

	@Override
	int getNodeHeight ();
	void setHeight (int nodeHeight);

	List getChildren ();
	void resetLayout ();

	default void paintBorder (GC gc)
	{
		gc.setForeground (Theme.getColor ("text", getSystemColor (SWT.COLOR_BLACK)));
		gc.drawRectangle (0, 0, getNodeWidth () - 1, getNodeHeight () - 1);
	}
	
	default void layoutTo (int width)
	{
		resetLayout ();
		
		// Grow by the vertical spacing and move all children down by the top spacing
		setHeight (getNodeHeight () + getTopSpacing () + getBottomSpacing ());
		for (Figure f : (List<Figure>)getChildren ())
			f.setY (f.getY () + getTopSpacing ());
		
		// Width never drops below the requested width; the side padding is two character widths
		// each.
		setWidth (Math.max (width, getNodeWidth () + getLeftSpacing () + getRightSpacing ()));
		// Centering must come after the width update because it uses the final width.
		centerChildren ();
	}
	
	default void centerChildren ()
	{
		for (Figure f : (List<Figure>)getChildren ()) {
			int diff = getNodeWidth () - f.getNodeWidth () ;
			// An odd difference rounds down, so the child sits one pixel nearer the left.
			f.setX (diff / 2);
		}
	}
	
	default int getTopSpacing ()
	{
		return getCharHeight () / 2;
	}

	default int getBottomSpacing ()
	{
		return getCharHeight () / 2;
	}

	default int getLeftSpacing ()
	{
		return getCharWidth () * 2;
	}

	default int getRightSpacing ()
	{
		return getCharWidth () * 2;
	}

}

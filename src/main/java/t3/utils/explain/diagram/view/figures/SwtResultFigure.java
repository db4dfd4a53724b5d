/*
 * Lays out a plan tree as figures: setRoot clears the children, places the root stage at 0,0 and
 * recurses through its inputs, then sizes this figure to the right and bottom edges of its
 * children. Each stage gets a framed box with a tooltip of its main statistics and an optional
 * duration label below. For each input, an elbow line and an optional count label lead to that
 * input's subtree. The figure paints nothing itself.
 */
package t3.utils.explain.diagram.view.figures;

import java.util.List;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.PlanNode;
import t3.utils.explain.diagram.Bounds;
import t3.utils.explain.diagram.Figure;
import t3.utils.explain.diagram.Offset;
import t3.utils.explain.diagram.Tooltip;
import t3.utils.explain.diagram.base.ResultFigure;
import t3.utils.explain.view.Anchor;
import t3.utils.explain.view.Container;

/**
 * SWT ResultFigure: the plan tree. Each stage is a box with its duration below it; the stages it
 * reads from are laid out to its right, one under the other, joined to it by lines whose width
 * and label give the number of documents they pass on.
 */
public class SwtResultFigure extends ResultFigure implements Container
{
	public SwtResultFigure (Figure owner)
	{
		super (owner);
	}

	public void setRoot (PlanNode root)
	{
		// Clearing first makes a new plan replace the old one instead of adding to it.
		getChildren ().clear ();
		layoutStage (root, 0, 0);
		resetLayout ();
	}

	/**
	 * Places the stage at x, y and its input stages to the right; returns the height used.
	 */
	private int layoutStage (PlanNode stage, int x, int y)
	{
		SwtTooltipFigure box = addStageBox (stage);
		box.setX (x);
		box.setY (y);
		box.setAnnotation (new Tooltip (stage.getStage (), describe (stage)));
		// Height starts as the box alone and grows to the duration label's bottom when one is
		// shown.
		int height = box.getNodeHeight ();

		// A negative duration shows no label.
		if (stage.getDuration () >= 0) {
			SwtDurationLabel duration = addDurationLabel (stage.getDuration ());
			duration.setAnnotation (new Tooltip ("Execution time",
				String.format ("Estimated execution time of the %s stage: %d ms", stage.getStage (), stage.getDuration ())));
			// Centres the label under the box: a box 80 wide and a label 40 wide give an offset of
			// 20.
			duration.setX (x + (box.getNodeWidth () - duration.getNodeWidth ()) / 2);
			duration.setY (box.getBottom () + getCharHeight () / 4);
			height = duration.getBottom () - y;
		}

		int lineLength = getCharWidth () * 10;
		int childX = box.getRight () + lineLength;
		int childY = y;
		for (PlanNode input : stage.getChildren ()) {
			long count = input.getCount ();
			// rise is how far below this stage the input's subtree starts; the anchors run from
			// the input's level at the right, across to the middle, up, and on to the box at the
			// left.
			int rise = childY - y;
			SwtContainerFigure line = addCountLine (count,
				new Offset (lineLength, rise),
				new Offset (lineLength / 2, rise),
				new Offset (lineLength / 2, 0),
				new Offset (0, 0));
			line.setX (box.getRight ());
			// Centres the band of strokes on the box's vertical middle.
			line.setY (y + box.getNodeHeight () / 2 - line.getBodyHeight () / 2);
			line.setAnnotation (new Tooltip ("Documents passed",
				"The documents produced by " + input.getStage () + " are passed to " + stage.getStage ()));

			if (count >= 0) {
				SwtCountLabel label = addCountLabel (count);
				label.setAnnotation (new Tooltip ("Document count", String.format ("%d document(s)", count)));
				// Right-aligned one character width before the input box, with its bottom on the
				// line's lower level.
				label.setX (childX - label.getNodeWidth () - getCharWidth ());
				label.setY (line.getY () + rise - label.getNodeHeight ());
			}

			int used = layoutStage (input, childX, childY);
			// Each further input starts one character height below the subtree before it.
			childY += used + getCharHeight ();
		}
		// Example: two inputs using 30 each with a 12-pixel character height leave childY at y +
		// 84, so 72 is returned; with no inputs this term is negative and the stage's own height
		// wins.
		return Math.max (height, childY - getCharHeight () - y);
	}

	/**
	 * The stage name followed by one key: value line for each listed key present in the stage's
	 * document.
	 */
	private static String describe (PlanNode stage)
	{
		StringBuilder text = new StringBuilder (stage.getStage ());
		String[] keys = { "nReturned", "executionTimeMillisEstimate", "works", "docsExamined", "keysExamined", "indexName" };
		for (String key : keys) {
			Object value = stage.getDocument ().get (key);
			if (value != null)
				text.append ('\n').append (key).append (": ").append (value);
		}
		return text.toString ();
	}

	@Override
	public void resetLayout ()
	{
		int w = 0;
		int h = 0;
		for (Figure f : (List<Figure>)getChildren ()) {
			w = Math.max (w, f.getRight ());
			h = Math.max (h, f.getBottom ());
		}
		setWidth (w);
		setHeight (h);
	}

	@Override
	public void paintNode (GC gc)
	{
	}

	@Override
	protected void place (Bounds bounds)
	{
		moveTo ((Anchor)bounds);
	}
}

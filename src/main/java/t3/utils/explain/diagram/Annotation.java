package t3.utils.explain.diagram;

/**
 * Extra information attached to a figure.
 */
public interface Annotation {
	/**
	 * Text shown for the figure; Tooltip adds a title to it.
	 */
	String getText();
}

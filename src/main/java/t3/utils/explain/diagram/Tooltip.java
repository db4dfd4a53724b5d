package t3.utils.explain.diagram;

/**
 * Annotation shown as the tooltip of a figure and in its "What's this?" dialog.
 */
public class Tooltip implements Annotation {
	private final String title;
	private final String text;

	/**
	 * The title and text are stored exactly as passed in.
	 */
	public Tooltip(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String getText() {
		return text;
	}
}

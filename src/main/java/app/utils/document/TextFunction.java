package app.utils.document;

/**
 * Applied by DocumentNode.applyText to the search text and the node's rendered text.
 */
public interface TextFunction {
	/**
	 * Receives the search text first, then the node's rendered text.
	 */
	Object apply(String text, String nodeText);
}

package t3.utils;

import app.utils.document.DocumentNode;

/**
 * Reads a value out of a document node; DocumentNode.accept hands the node to it.
 */
public interface Accessor {
	/**
	 * Receives the node that DocumentNode.accept was called on.
	 */
	Object visit(DocumentNode node);
}

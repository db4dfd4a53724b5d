package t3.utils.text;

import java.util.regex.Pattern;

import app.utils.document.DocumentNode;

/**
 * Renders a document node as the text a tree row shows for it: "name: value" for a value,
 * the name alone for a container.
 */
public class NodeTextRenderer {

	public String render(DocumentNode node) {
		// Containers show only the name; a null name shows as "null".
		if (node.isContainer())
			return String.valueOf(node.getName());
		Object value = node.getValue();
		String text;
		if (value instanceof Pattern) {
			text = "/" + ((Pattern) value).pattern() + "/";
		} else {
			text = String.valueOf(value);
		}
		return node.getName() + ": " + text;
	}
}

package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A container whose children are the items of an array, named by their index and kept in order.
 */
public class ArrayNode extends ContainerNode {

	public ArrayNode(DocumentNode parent, String name) {
		super(parent, name, FieldType.ARRAY);
	}

	@Override
	protected void sortChildren() {
		// No sorting: items keep their insertion order, because their position is their index.
		childArray = (DocumentNode[]) ((ArrayList) value).toArray(new DocumentNode[0]);
	}

	public List<DocumentNode> getItems() {
		return getChildren();
	}
}

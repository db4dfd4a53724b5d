package app.utils.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A node holding child nodes. The children are kept in value as an ArrayList in the order they
 * were added; childArray is the order they are shown in, rebuilt by sortChildren after a change.
 */
public abstract class ContainerNode extends DocumentNode {
	/**
	 * Orders the shown children by name; a child with a null name makes the sort throw.
	 */
	protected static final Comparator childComparator = Comparator.comparing((DocumentNode n) -> n.name);
	protected DocumentNode[] childArray;

	protected ContainerNode(String name, FieldType type) {
		super(name, type, new ArrayList());
	}

	protected ContainerNode(DocumentNode parent, String name, FieldType type) {
		super(parent, name, type, new ArrayList());
		if (parent != null)
			this.document = parent.getDocument();
	}

	protected void sortChildren() {
		ArrayList list = (ArrayList) value;
		childArray = (DocumentNode[]) list.toArray(new DocumentNode[0]);
		Arrays.sort(childArray, childComparator);
	}

	public void addChild(DocumentNode child) {
		child.setParent(this);
		setDocument(child, document);
		((ArrayList) value).add(child);
		// Drops the shown order, so the next getChildren rebuilds and resorts it.
		childArray = null;
	}

	private static void setDocument(DocumentNode node, Document2 document) {
		// Stops at a nested Document2, which keeps its own document reference along with its
		// subtree.
		if (node instanceof Document2)
			return;
		node.document = document;
		for (DocumentNode child : (List<DocumentNode>) node.getChildren())
			setDocument(child, document);
	}

	@Override
	public List<DocumentNode> getChildren() {
		if (childArray == null)
			sortChildren();
		// Returns a copy, so callers may change the list without touching the children.
		return new ArrayList<>(Arrays.asList(childArray));
	}

	@Override
	public int getChildCount() {
		// Counts the stored children without building the shown order.
		return ((ArrayList) value).size();
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * All descendants of the given type, depth first.
	 */
	public List findByType(FieldType fieldType) {
		List list = new ArrayList();
		for (DocumentNode child : getChildren()) {
			if (child.getType() == fieldType)
				list.add(child);
			// Recurses after the type test, so a matching container is listed before its own
			// matches.
			if (child instanceof ContainerNode)
				list.addAll(((ContainerNode) child).findByType(fieldType));
		}
		return list;
	}
}

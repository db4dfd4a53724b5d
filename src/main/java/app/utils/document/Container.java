package app.utils.document;

/**
 * A container whose children are named fields (an object, or the document itself).
 */
public class Container extends ContainerNode {

	public Container(String name) {
		super(name, FieldType.OBJECT);
	}

	public Container(DocumentNode parent, String name, FieldType type) {
		super(parent, name, type);
	}

	@Override
	public DocumentNode getChild(String childName) {
		// A linear search in insertion order: the first child with that name wins, and null is
		// returned if none has it.
		for (Object child : (java.util.List) value) {
			if (((DocumentNode) child).name.equals(childName))
				return (DocumentNode) child;
		}
		return null;
	}

	public boolean hasChild(String childName) {
		return getChild(childName) != null;
	}
}

package app.utils.document;

/**
 * The structure a node follows: a tree of named field nodes.
 */
public class Schema extends Container {

	public Schema(String name) {
		super(name);
	}

	public DocumentNode findChild(String childName) {
		// Same lookup as getChild: the first child with that name, else null.
		return getChild(childName);
	}
}

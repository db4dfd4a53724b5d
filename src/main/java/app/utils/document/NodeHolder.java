package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that holds a node of a specific type and can be used as a reference holder
 */
public class NodeHolder {
	private Container node;

	public NodeHolder (Container node) {
		this.node = node;
	}

	public Container getNode() {
		return node;
	}

	public void setNode(Container node) {
		this.node = node;
	}
	
	/**
	 * Always returns a one-element list, holding null when no node is set.
	 */
	public List toList() {
		List list = new ArrayList();
		list.add(node);
		return list;
	}
	
}

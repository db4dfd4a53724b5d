/*
 * Models a whole document as a container whose children are the top-level nodes, one of which is
 * picked out by rootName as the root node. The root accessors look that child up by name on every
 * call and return null when no child has the name. Adding a child sets the modified flag, and
 * sorting keeps a leading root child in first place. registerConverters tells XStream which XML
 * type and field names map onto this class.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.Accessor;

public class Document2 extends Container {
	/**
	 * The name of the root element of this Document.
	 */
	private String rootName = "";
	private int version;
	/**
	 * Volatile, so a flag set by addChild on one thread is seen by isModified on another.
	 */
	protected volatile boolean modified = false; //set when a child is added
	public boolean bQd = false;

	public Document2() {
		this("","");
	}
		
	public Document2(String name, String rootName) {
		super(name);
		this.rootName = rootName;
		// The document refers to itself, so isDocument() inherited from DocumentNode returns true
		// for this node.
		this.document = this;
		this.type = FieldType.DOCUMENT;
		this.version = 0;
	}

	/**
	 * Resolved by name on each call, so setRootName changes which child is returned at once; the
	 * callers below treat a null result as "no root".
	 */
	public DocumentNode getRootNode() {
		return getChild(rootName);
	}
	
	public Object getRootValue() {
		DocumentNode root = getRootNode();
		if (root == null)
			return null;
		return root.getValue();
	}
	
	public Object acceptRoot(Accessor accessor) {
		DocumentNode root = getRootNode();
		if (root == null) {
			return null;
		}
		return root.accept(accessor);
	}
	
	public String getRootName() {
		return rootName;
	}

	/**
	 * Collects the direct children whose type equals fieldType, then, if includeRecursive, appends
	 * whatever each ContainerNode child's own findByType returns. Direct matches come first in the
	 * result, followed by the matches from each container child in child order.
	 */
	public List findByType(FieldType fieldType, boolean includeRecursive) {
		List list = getChildren().stream()
				.filter(n -> n.getType() == fieldType)
				.collect(Collectors.toList());
		if (includeRecursive)
			for (DocumentNode child : getChildren().stream()
					.filter(n -> n instanceof ContainerNode)
					.collect(Collectors.toList())) {
				list.addAll(((ContainerNode) child).findByType(fieldType));
			}
		return list;
	}
	
	@Override
	protected void sortChildren() {
		// Rebuilds childArray from the value list, which must be an ArrayList of DocumentNode, and
		// sorts it with childComparator.
		ArrayList list = (ArrayList) value;
		childArray = new DocumentNode[0];
		childArray = (DocumentNode[]) list.toArray(childArray);
		int n = list.size();
		int start = 0;
		// If the first child is the root, sorting starts at index 1 so the root stays first:
		// [root, b, a] becomes [root, a, b], while [b, root, a] is sorted in full.
		if (!list.isEmpty() && ((DocumentNode) list.get(0)).name.equals(rootName)) {
			start = 1;
		}
		Arrays.sort(childArray, start, n, childComparator);
	}

	@Override
	public void addChild(DocumentNode child) {
		// The flag is set before delegating, so it is already true even if the superclass call
		// throws.
		this.modified = true;
		super.addChild(child);
	}

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isModified() {
		return modified;
	}

	@Override
	public String getPath() {
		// The document contributes nothing to paths; DocumentNode.getPath likewise stops climbing
		// when it reaches a Document2.
		return "";
	}
	
	/**
	 * Copies the name and root name, then shallow-copies each top-level child; nodes below that
	 * level are not copied. Because the children go in through addChild, the copy reports
	 * isModified() as true.
	 */
	public Document2 cloneDocument() {
		Document2 copy = new Document2();
		copy.rootName = this.rootName;
		copy.document = copy;
		copy.name = this.name;
		//copies just the top level children
		for (DocumentNode n : getChildren()) {
			copy.addChild(n.shallowCopy());
		}
		return copy;
	}

	/**
	 * Each field gets three aliases, so XML that uses any of those element names reads into the
	 * same field. A missing field is logged, not thrown, and the aliases registered before the
	 * failure stay in place.
	 */
	public static void registerConverters(XStream xstream) {
		String typeName = "t3.utils.document.g";
		Class cls = Document2.class;
		xstream.aliasType(typeName, cls);
		try {
			xstream.aliasField("aWq", cls, Document2.class.getDeclaredField("rootName").getName());
			xstream.aliasField("bge", cls, Document2.class.getDeclaredField("version").getName());
			xstream.aliasField("bgf", cls, Document2.class.getDeclaredField("modified").getName());
			xstream.aliasField("bgg", cls, Document2.class.getDeclaredField("bQd").getName());
			xstream.aliasField("aXs", cls, Document2.class.getDeclaredField("rootName").getName());
			xstream.aliasField("bhg", cls, Document2.class.getDeclaredField("version").getName());
			xstream.aliasField("bhh", cls, Document2.class.getDeclaredField("modified").getName());
			xstream.aliasField("bhi", cls, Document2.class.getDeclaredField("bQd").getName());
			xstream.aliasField("aXO", cls, Document2.class.getDeclaredField("rootName").getName());
			xstream.aliasField("bhI", cls, Document2.class.getDeclaredField("version").getName());
			xstream.aliasField("bhJ", cls, Document2.class.getDeclaredField("modified").getName());
			xstream.aliasField("bhK", cls, Document2.class.getDeclaredField("bQd").getName());
		} catch (NoSuchFieldException e) {
			Logger.error(e, "Field not found");
		}
	}

	@Override
	public DocumentNode shallowCopy() {
		return cloneDocument();
	}
}

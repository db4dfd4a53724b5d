/*
 * Models one node of a document tree: a name, a field type, a value and a parent link, with
 * optional per-class attributes, schema, relation, binding and owner. In this class the child
 * methods report no children (zero count, null child, empty list). Navigation climbs parent links
 * for paths, the root, ancestors and attribute lookup, or descends name lists through
 * Container.getChild and Schema.findChild. Text search renders the node with NodeTextRenderer and
 * applies a function or regex to that text. registerConverters gives XStream alternative XML names
 * for the fields.
 */
package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.Accessor;
import t3.utils.StyleUtils;
import t3.utils.binding.Binding;
import t3.utils.text.NodeTextRenderer;

public class DocumentNode {
	// Field names are looked up by name in registerConverters
	public static final String ROOT_MARKER = "$";
	/**
	 * Keyed by Class. It stays null until the first write creates it through initAttributes, so
	 * lookups before then find nothing.
	 */
	private Map attributes = null;
	protected FieldType type;
	protected String name;
	protected Object value;
	/**
	 * When null, the document-level accessors below return null.
	 */
	protected Document2 document = null;
	protected DocumentNode parent = null;
	protected boolean hidden = false;
	protected boolean readOnly = false;
	protected String comment = "";
	protected Schema schema = null;
	private Relation relation = Relation.IDENTICAL;
	private Binding binding;
	private boolean pending;
	private DocumentNode owner;

	/**
	 * Holds only the type description, name and value; parent, document, attributes and flags are
	 * not included.
	 */
	public Map toMap() {
		Map map = new LinkedHashMap();
		map.put("type", type.getDescription());
		map.put("name", name);
		map.put("value", value);
		return map;
	}

	/**
	 * Reverses toMap for the three keys it writes. The node comes back with no parent or document,
	 * and a non-String "type" or "name" entry fails with ClassCastException.
	 */
	public static DocumentNode fromMap(Map map) {
		FieldType type = FieldType.fromString((String) map.get("type"));
		String name = (String) map.get("name");
		Object value = map.get("value");
		return new DocumentNode(name, type, value);
	}

	public DocumentNode(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public DocumentNode(String name, FieldType type, Object value) {
		this(name, type);
		this.value = value;
	}

	/**
	 * Sets only the parent link; document stays null.
	 */
	public DocumentNode(DocumentNode parent, String name, FieldType type) {
		this.parent = parent;
		this.name = name;
		this.type = type;
	}

	public DocumentNode(DocumentNode parent, String name, FieldType type, Object value) {
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public void setParent(DocumentNode parent) {
		this.parent = parent;
	}

	/**
	 * Returns empty both when no attribute map exists yet and when the class has no entry.
	 */
	public Optional findAttribute(Class type) {
		return Optional.ofNullable((attributes == null) ? null : attributes.get(type));
	}

	/**
	 * Starts at this node and climbs parents, so the nearest node holding the attribute wins over
	 * any ancestor.
	 */
	public Optional findAttributeUp(Class type) {
		DocumentNode node = this;
		while (node != null) {
			Optional value = node.findAttribute(type);
			if (value.isPresent())
				return value;
			node = node.getParent();
		}
		return Optional.empty();
	}

	/**
	 * Lazily computes the attribute with the supplier keyed by the given type and returns it
	 */
	public Object computeAttribute(Class type, Supplier supplier) {
		// computeIfAbsent on a ConcurrentHashMap runs the supplier only while the key is absent;
		// if the supplier returns null, nothing is stored and null is returned.
		initAttributes();
		return attributes.computeIfAbsent(type, key -> supplier.get());
	}

	public void setAttribute(Class type, Object value) {
		initAttributes();
		attributes.put(type, value);
	}

	/**
	 * Synchronized so two threads arriving together cannot each create a map and lose the other's
	 * entries.
	 */
	private synchronized void initAttributes() {
		if (attributes == null)
			attributes = new ConcurrentHashMap();
	}

	public FieldType getType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public Object accept(Accessor accessor) {
		return accessor.visit(this);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DocumentNode getParent() {
		return parent;
	}

	/**
	 * Returns the topmost ancestor, or this node when it has no parent.
	 */
	public DocumentNode getRoot() {
		DocumentNode node = this;
		while (node != null && node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	public boolean isContainer() {
		return false;
	}

	/**
	 * Compares by identity and starts at the parent, so a node is not its own ancestor.
	 */
	public boolean hasAncestor(DocumentNode node) {
		DocumentNode p = parent;
		while (p != null) {
			if (p == node)
				return true;
			p = p.parent;
		}
		return false;
	}

	public int getChildCount() {
		return 0;
	}

	public DocumentNode getChild(String childName) {
		return null;
	}

	/**
	 * Needs a parent; the result holds the parent's children except this one, compared by
	 * identity.
	 */
	public Collection getSiblings() {
		Collection list = new ArrayList();
		for (DocumentNode n : (List<DocumentNode>) parent.getChildren()) {
			if (n instanceof DocumentNode) {
				if (n != this)
					list.add(n);
			}
		}
		return list;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Document2 getDocument() {
		return document;
	}

	/**
	 * Returns the root node of the document this node belongs to
	 */
	public Object getDocumentChild() {
		if (document != null) {
			return document.getRootNode();
		}
		return null;
	}

	/**
	 * Returns the value of the root node of the document this node belongs to
	 */
	public Object getDocumentChildValue() {
		if (document != null)
			return document.getRootValue();
		return null;
	}

	/**
	 * Reads the field once into a local, so the null check and the call use the same reference.
	 */
	public Object acceptFromDocument(Accessor accessor) {
		Document2 document = this.document;
		if (document != null)
			return document.acceptRoot(accessor);
		return null;
	}

	/**
	 * Names are prepended while climbing: "c" under "b" under "a" under the document gives
	 * "a.b.c". A node with no parent returns just its name.
	 */
	public String getPath() {
		StringBuilder builder = new StringBuilder(name);
		DocumentNode p = parent;
		while (p != null) {
			if (p instanceof Document2)//stop at the top-level document node, this is the document name, not part of the actual path
				break;
			builder.insert(0, '.');
			builder.insert(0, p.name);
			p = p.parent;
		}
		return builder.toString();
	}

	/**
	 * Returns a list of names forming this path
	 */
	public List getPathNames() {
		// Gives the same sequence as getPath, as separate names: ["a", "b", "c"].
		List list = new ArrayList();
		list.add(this.name);
		DocumentNode p = parent;
		while (p != null) {
			if (p instanceof Document2)//stop at the top-level document node, this is the document name, not part of the actual path
				break;
			list.add(0, p.name);
			p = p.parent;
		}
		return list;
	}

	/**
	 * Returns a list of nodes forming this path
	 */
	public List getPathNodes() {
		// Gives the same sequence as getPathNames, holding the nodes themselves, outermost first.
		List list = new ArrayList();
		list.add(this);
		DocumentNode p = parent;
		while (p != null) {
			if (p instanceof Document2)//stop at the top-level document node, this is the document name, not part of the actual path
				break;
			list.add(0, p);
			p = p.parent;
		}
		return list;
	}

	public boolean isDocumentChild() {
		return parent != null && parent.getType() == FieldType.DOCUMENT;
	}

	/**
	 * True when the node's path equals the document's root name, which holds for the direct
	 * document child named rootName ("config"), not for a deeper "x.config".
	 */
	public boolean isDocumentRoot() {
		String path = getPath();
		if (getDocument() == null)
			return false;
		String rootPath = getDocument().getRootName();
		return path.equals(rootPath);
	}

	public boolean isArrayElement() {
		return parent != null && parent.getType() == FieldType.ARRAY;
	}

	public Schema getSchema() {
		return schema;
	}

	public Relation getRelation() {
		return relation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	public Binding getBinding() {
		return binding;
	}

	public void setBinding(Binding binding) {
		this.binding = binding;
	}

	public void setRelationValue(Relation relation) {
		this.relation = relation;
	}

	public DocumentNode getOwner() {
		return owner;
	}

	public void setOwner(DocumentNode owner) {
		this.owner = owner;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Walks from offset to the end of the list.
	 */
	public DocumentNode resolveFrom(List path, int offset) {
		return resolvePath(path, offset, path.size());
	}

	/**
	 * Descends from this node one path entry at a time, matching each child by name and requiring
	 * its type to equal the path node's type. The walk covers indices offset up to min(size,
	 * count). It returns null on a type mismatch, when a node with no children to descend into is
	 * reached, or when a name is missing, since the loop then breaks with node null. A null path
	 * returns this node.
	 */
	public DocumentNode resolvePath(List path, int offset, int count) {
		if (path == null)
			return this;
		DocumentNode node = this;
		int max = Math.min(path.size(), count);
		for (int i = offset; i < max; i++) {
			DocumentNode pathNode = (DocumentNode) path.get(i);
			if (node instanceof Container) {
				node = ((Container) node).getChild(pathNode.name);
			} else if (node instanceof Schema) {
				node = ((Schema) node).findChild(pathNode.name);
			} else {
				//Name path too long, no such structure exists
				return null;
			}
			if (node == null) {
				break;
			}
			if (node.getType() != pathNode.type)
				return null;
		}
		return node;
	}

	/**
	 * Like resolvePath, but takes plain names and checks no types; an empty list returns this
	 * node.
	 */
	public DocumentNode resolve(List path) {
		if (path.isEmpty())
			return this;
		DocumentNode node = this;
		for (int i = 0; i < path.size(); i++) {
			String pathNode = (String) path.get(i);
			if (pathNode.equals(ROOT_MARKER))
				continue;
			if (node instanceof Container) {
				node = ((Container) node).getChild(pathNode);
			} else if (node instanceof Schema) {
				node = ((Schema) node).findChild(pathNode);
			} else {
				//Name path too long, no such structure exists
				return null;
			}
			if (node == null) {
				//name not found
				break;
			}
		}
		return node;
	}

	/**
	 * resolves the given dotted path relative to this node
	 *
	 * @param dottedPath e.g., art.request.sensorType
	 */
	public DocumentNode resolveDotted(String dottedPath) {
		// Splits on literal dots, so "art.request.sensorType" becomes three names resolved from
		// this node.
		if (dottedPath == null)
			return null;
		List list = Arrays.asList(dottedPath.split("\\."));
		return resolve(list);
	}

	/**
	 * Null means either no node was found or the node's value is null; callers cannot tell which.
	 */
	public Object getValueAt(String path) {
		if (path == null)
			return null;
		List list = Arrays.asList(path.split("\\."));
		DocumentNode node = resolve(list);
		if (node == null)
			return null;
		return node.getValue();
	}

	/**
	 * Only relations in ONE_SIDE_ONLY have a root; otherwise the result is null. The method climbs
	 * while the parent carries an equal relation, so for a node and its parent sharing that
	 * relation under a grandparent with a different one, the parent is returned.
	 */
	public DocumentNode getRelationRoot() {
		DocumentNode root = null;
		if (relation != null && Relation.ONE_SIDE_ONLY.contains(relation)) {
			root = this;
			while (root.parent != null) {
				if (relation.equals(root.parent.relation)) {
					root = root.parent;
				} else {
					break;
				}
			}
		}
		return root;
	}

	public boolean valueEquals(DocumentNode node) {
		if (node == null)
			return false;
		// Pattern does not override equals, so patterns are compared by source and flags instead.
		if (value instanceof Pattern) {
			if (node.value instanceof Pattern) {
				Pattern p1 = (Pattern) value;
				Pattern p2 = (Pattern) node.value;
				return p1.flags() == p2.flags() && p1.pattern().equals(p2.pattern());
			}
			return false;
		}
		// Arrays use identity equality, so byte arrays are compared by content.
		if (value instanceof byte[]) {
			if (node.value instanceof byte[]) {
				byte[] b1 = (byte[]) value;
				byte[] b2 = (byte[]) node.value;
				return Arrays.equals(b1, b2);
			}
			return false;
		}
		return Objects.equals(value, node.value);
	}

	/**
	 * Only null, an empty String, a zero-length Object array or an empty Collection count as
	 * empty; a number, a boolean or a primitive array such as byte[] never does.
	 */
	public boolean isEmpty() {
		if (value == null)
			return true;
		if (value instanceof String) {
			return ((String) value).isEmpty();
		}
		if (value instanceof Object[]) {
			return ((Object[]) value).length == 0;
		}
		if (value instanceof Collection) {
			return ((Collection) value).isEmpty();
		}
		return false;
	}

	public final boolean isNotEmpty() {
		return !isEmpty();
	}

	@Override
	public String toString() {
		if (value == null)
			return "null";
		return value.toString();
	}

	/**
	 * A new empty list on each call, so adding to it changes nothing.
	 */
	public List getChildren() {
		return Lists.newArrayList();
	}

	public List getDescendants() {
		return Lists.newArrayList(new TreeTraversal(this).preOrderTraversal(this));
	}

	/**
	 * Scalar nodes are their own single leaf; other nodes collect leaves from getChildren, which
	 * here is empty, so such a node yields no leaves.
	 */
	public List getLeaves() {
		List list = new ArrayList();
		if (!isScalar()) {
			for (DocumentNode node : (List<DocumentNode>) getChildren()) {
				list.addAll(node.getLeaves());
			}
		} else {
			list.add(this);
		}
		return list;
	}

	public boolean isDocument() {
		return (getDocument() == this);
	}

	/**
	 * Every type other than DOCUMENT, ARRAY and OBJECT counts as scalar.
	 */
	public boolean isScalar() {
		return !getType().equals(FieldType.DOCUMENT) && !getType().equals(FieldType.ARRAY) && !getType().equals(FieldType.OBJECT);
	}

	private String getText(boolean caseSensitive) {
		NodeTextRenderer renderer = new NodeTextRenderer();
		String text = renderer.render(this);
		if (!caseSensitive) {
			// Locale.ROOT keeps lowercasing the same on every machine instead of following the
			// default locale's case rules.
			text = text.toLowerCase(Locale.ROOT);
		}
		return text;
	}

	/**
	 * When the search is case-insensitive, both the search text and the rendered text are
	 * lowercased, so the function compares like with like. It receives (searchText, nodeText) in
	 * that order.
	 */
	public Object applyText(String text, boolean caseSensitive, TextFunction function) {
		String input = text;
		if (!caseSensitive) {
			input = input.toLowerCase(Locale.ROOT);
		}
		return function.apply(input, getText(caseSensitive));
	}

	/**
	 * Any exception from rendering or the cast is reported as "not found".
	 */
	public boolean containsText(String text, boolean caseSensitive) {
		try {
			Object result = applyText(text, caseSensitive, (searchText, nodeText) -> nodeText.contains(searchText));
			return (Boolean) result;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Blank search text returns an empty list without rendering; failures also yield an empty
	 * list.
	 */
	public List/*<Pair>*/ findTextMatches(String text, boolean caseSensitive) {
		List list = new ArrayList<>();
		if (StringUtils.isBlank(text))
			return list;

		try {
			Object result = applyText(text, caseSensitive, (searchText, nodeText) -> StyleUtils.findMatches(nodeText, searchText));
			return (List) result;
		} catch (Exception ex) {
			return list;
		}
	}

	/**
	 * Treats text as a regular expression. UNICODE_CHARACTER_CLASS makes classes such as \w match
	 * Unicode letters. Each match adds (start, end) with end exclusive: "ab" in "xabyab" gives
	 * (1,3) and (4,6).
	 */
	public List/*<Pair>*/ findRegexRanges(String text, boolean caseSensitive) {
		List list = new ArrayList<>();
		if (StringUtils.isBlank(text))
			return list;
		Pattern p;
		if (caseSensitive) {
			p = Pattern.compile(text, Pattern.UNICODE_CHARACTER_CLASS);
		} else {
			p = Pattern.compile(text, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);
		}
		NodeTextRenderer renderer = new NodeTextRenderer();
		try {
			String str = renderer.render(this);
			Matcher m = p.matcher(str);
			while (m.find()) {
				list.add(new Pair<>(m.start(), m.end()));
			}
			return list;
		} catch (Exception ex) {
			return list;
		}
	}

	/**
	 * Copies name, type and the value reference only; parent, document, attributes and flags are
	 * left at their defaults.
	 */
	public DocumentNode shallowCopy() {
		DocumentNode copy = new DocumentNode(name, type);
		copy.value = value;
		return copy;
	}


	/**
	 * Each field gets three aliases, so XML using any of them reads into the same field. A missing
	 * field is logged, not thrown, and aliases registered before it remain.
	 */
	public static void registerConverters(XStream xstream) {
		String typeName = "t3.utils.document.h";
		Class cls = DocumentNode.class;
		xstream.aliasType(typeName, cls);
		try {
			xstream.aliasField("bgh", cls, DocumentNode.class.getDeclaredField("ROOT_MARKER").getName());
			xstream.aliasField("bgi", cls, DocumentNode.class.getDeclaredField("attributes").getName());
			xstream.aliasField("bgj", cls, DocumentNode.class.getDeclaredField("document").getName());
			xstream.aliasField("bgk", cls, DocumentNode.class.getDeclaredField("parent").getName());
			xstream.aliasField("bgl", cls, DocumentNode.class.getDeclaredField("hidden").getName());
			xstream.aliasField("wB", cls, DocumentNode.class.getDeclaredField("readOnly").getName());
			xstream.aliasField("bgm", cls, DocumentNode.class.getDeclaredField("comment").getName());
			xstream.aliasField("bgn", cls, DocumentNode.class.getDeclaredField("schema").getName());
			xstream.aliasField("bgo", cls, DocumentNode.class.getDeclaredField("relation").getName());
			xstream.aliasField("bgp", cls, DocumentNode.class.getDeclaredField("binding").getName());
			xstream.aliasField("bgq", cls, DocumentNode.class.getDeclaredField("pending").getName());
			xstream.aliasField("bgr", cls, DocumentNode.class.getDeclaredField("owner").getName());
			xstream.aliasField("bhj", cls, DocumentNode.class.getDeclaredField("ROOT_MARKER").getName());
			xstream.aliasField("bhk", cls, DocumentNode.class.getDeclaredField("attributes").getName());
			xstream.aliasField("bhl", cls, DocumentNode.class.getDeclaredField("document").getName());
			xstream.aliasField("bhm", cls, DocumentNode.class.getDeclaredField("parent").getName());
			xstream.aliasField("bhn", cls, DocumentNode.class.getDeclaredField("hidden").getName());
			xstream.aliasField("wQ", cls, DocumentNode.class.getDeclaredField("readOnly").getName());
			xstream.aliasField("bho", cls, DocumentNode.class.getDeclaredField("comment").getName());
			xstream.aliasField("bhp", cls, DocumentNode.class.getDeclaredField("schema").getName());
			xstream.aliasField("bhq", cls, DocumentNode.class.getDeclaredField("relation").getName());
			xstream.aliasField("bhr", cls, DocumentNode.class.getDeclaredField("binding").getName());
			xstream.aliasField("bhs", cls, DocumentNode.class.getDeclaredField("pending").getName());
			xstream.aliasField("bht", cls, DocumentNode.class.getDeclaredField("owner").getName());
			xstream.aliasField("bhL", cls, DocumentNode.class.getDeclaredField("ROOT_MARKER").getName());
			xstream.aliasField("bhM", cls, DocumentNode.class.getDeclaredField("attributes").getName());
			xstream.aliasField("bhN", cls, DocumentNode.class.getDeclaredField("document").getName());
			xstream.aliasField("bhO", cls, DocumentNode.class.getDeclaredField("parent").getName());
			xstream.aliasField("bhP", cls, DocumentNode.class.getDeclaredField("hidden").getName());
			xstream.aliasField("wR", cls, DocumentNode.class.getDeclaredField("readOnly").getName());
			xstream.aliasField("bhQ", cls, DocumentNode.class.getDeclaredField("comment").getName());
			xstream.aliasField("bhR", cls, DocumentNode.class.getDeclaredField("schema").getName());
			xstream.aliasField("bhS", cls, DocumentNode.class.getDeclaredField("relation").getName());
			xstream.aliasField("bhT", cls, DocumentNode.class.getDeclaredField("binding").getName());
			xstream.aliasField("bhU", cls, DocumentNode.class.getDeclaredField("pending").getName());
			xstream.aliasField("bhV", cls, DocumentNode.class.getDeclaredField("owner").getName());
		} catch (NoSuchFieldException e) {
			Logger.error(e, "Field not found");
		}
	}
}

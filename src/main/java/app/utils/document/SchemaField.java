package app.utils.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.utils.schema.SchemaStats;

/**
 * A field of a {@link DocumentSchema}: its dotted path, the types seen there with their counts, and
 * its nested fields.
 */
public class SchemaField {
	private final DocumentNode node;

	SchemaField(DocumentNode node) {
		this.node = node;
	}

	public String getPath() {
		return node.getPath();
	}

	/**
	 * How many scanned documents had each type at this path.
	 */
	public Map<FieldType, Long> getTypeCounts() {
		// A node without scan statistics reports no types.
		Object stats = node.findAttribute(SchemaStats.class).orElse(null);
		// The empty map is immutable; the statistics map is returned itself, not copied.
		return stats == null ? Map.of() : (Map<FieldType, Long>) ((SchemaStats) stats).typeCounts;
	}

	public boolean hasChildren() {
		// Counts the children without building SchemaField wrappers.
		return node.getChildCount() > 0;
	}

	public List<SchemaField> getChildren() {
		List<SchemaField> children = new ArrayList<>();
		for (DocumentNode child : (List<DocumentNode>) node.getChildren())
			children.add(new SchemaField(child));
		return children;
	}
}

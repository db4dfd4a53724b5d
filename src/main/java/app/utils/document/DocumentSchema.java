package app.utils.document;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of a collection as a tree of fields, read from the merged tree of a schema scan
 * (SchemaScanner.mergeSchemas).
 */
public class DocumentSchema {
	private final Document2 merged;

	public DocumentSchema(Document2 merged) {
		this.merged = merged;
	}

	public Document2 getMerged() {
		return merged;
	}

	/**
	 * The top level fields.
	 */
	public List<SchemaField> getFields() {
		List<SchemaField> fields = new ArrayList<>();
		// One field per top-level child, in the merged tree's shown order; nested fields come from
		// SchemaField.getChildren.
		for (DocumentNode node : merged.getChildren())
			fields.add(new SchemaField(node));
		return fields;
	}
}

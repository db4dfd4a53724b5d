package t3.utils;

import java.util.List;
import java.util.Map;

import app.utils.document.Document2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.schema.SchemaScanner;
import t3.utils.schema.SchemaStats;
import t3.utils.sqlexport.schema.FieldSchema;

/**
 * Builds the field schema of a set of sample documents (trees as made by the schema scan).
 */
public class SchemaAnalyzer {

    /**
     * The root field (path "") of the merged documents. includeNested keeps the fields inside
     * embedded documents, includeArrays the fields inside array items; withTypes records the type
     * counts of each field.
     */
    public static FieldSchema analyze(Object source, List documents, boolean includeNested, boolean includeArrays, boolean withTypes) {
        // includeArrays is applied by the merge, not here; includeNested and withTypes act only in
        // toField.
        Document2 merged = SchemaScanner.mergeSchemas(documents, !includeArrays);
        // The root has path "" and never has type counts.
        FieldSchema root = new FieldSchema("", Map.of());
        for (DocumentNode node : merged.getChildren()) {
            root.getChildren().add(toField(node, includeNested, withTypes));
        }
        return root;
    }

    private static FieldSchema toField(DocumentNode node, boolean includeNested, boolean withTypes) {
        // A node without SchemaStats still becomes a field, with empty counts.
        Object stats = node.findAttribute(SchemaStats.class).orElse(null);
        // Empty when withTypes is off, so the result looks the same as for a node with no
        // statistics.
        Map<FieldType, Long> counts = withTypes && stats != null ? (Map<FieldType, Long>) ((SchemaStats) stats).typeCounts : Map.of();
        FieldSchema field = new FieldSchema(node.getPath(), counts);
        // With includeNested off, only top-level fields are returned, each with no children.
        if (includeNested) {
            for (DocumentNode child : (List<DocumentNode>) node.getChildren()) {
                // Once nesting is on, it stays on for the whole descent.
                field.getChildren().add(toField(child, true, withTypes));
            }
        }
        return field;
    }
}

package t3.utils.sqlexport.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * A field found by a schema analysis: its dotted path, the types seen there with their counts,
 * and its nested fields.
 */
public class FieldSchema {
    private final String path;
    private final Map<FieldType, Long> typeCounts;
    private final List<FieldSchema> children = new ArrayList<>();

    /**
     * The map is kept as given, not copied.
     */
    public FieldSchema(String path, Map<FieldType, Long> typeCounts) {
        this.path = path;
        this.typeCounts = typeCounts;
    }

    public String getPath() {
        return path;
    }

    public Map<FieldType, Long> getTypeCounts() {
        return typeCounts;
    }

    /**
     * The live list; children are added through it.
     */
    public List<FieldSchema> getChildren() {
        return children;
    }

    /**
     * This field's descendants without children, depth first; the field itself when it has none.
     */
    public List<FieldSchema> getLeaves() {
        // Say a has children a.b and a.c, and a.c holds a.c.d: the result is [a.b, a.c.d].
        List<FieldSchema> leaves = new ArrayList<>();
        if (children.isEmpty()) {
            leaves.add(this);
        }
        for (FieldSchema child : children) {
            leaves.addAll(child.getLeaves());
        }
        return leaves;
    }
}

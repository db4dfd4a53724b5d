package t3.utils.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * Field type counts attached to a node of a merged schema tree.
 */
public class SchemaStats {

    /**
     * Keyed by field type, each value counts how many merged nodes at this path had that type.
     */
    public final Map typeCounts = new HashMap();
    /**
     * Counts, per type, how often the parent of a node at this path had that type.
     */
    public final Map parentTypeCounts = new HashMap();

}

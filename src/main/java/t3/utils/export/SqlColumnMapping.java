package t3.utils.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.FieldType;
import app.utils.document.SchemaField;

/**
 * How a scanned field maps to a column type.
 */
public final class SqlColumnMapping {

    private SqlColumnMapping() {
    }

    /**
     * Each type seen at the field with its share of the scanned values, e.g. string 0.7 and int
     * 0.3; empty for a field with no counted values.
     */
    public static List<Map.Entry<FieldType, Double>> getWeightedTypes(SchemaField field) {
        // Each value is that type's count divided by the total of all counts.
        Map<FieldType, Long> counts = field.getTypeCounts();
        long total = counts.values().stream().mapToLong(Long::longValue).sum();
        List<Map.Entry<FieldType, Double>> weighted = new ArrayList<>();
        for (Map.Entry<FieldType, Long> count : counts.entrySet()) {
            // Example: counts string 7 and int 3 give a total of 10, so 0.7 and 0.3. The entries
            // follow the map's iteration order.
            weighted.add(Map.entry(count.getKey(), (double) count.getValue() / total));
        }
        return weighted;
    }
}

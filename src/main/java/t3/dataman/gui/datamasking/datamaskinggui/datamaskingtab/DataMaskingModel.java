/*
 * Holds a masking choice for each field path, built from a schema's leaf fields, and applies the
 * choices other than NONE to BSON documents in place. apply splits each dotted path, and mask
 * walks it through nested maps (a Document is one) and lists, changing only the last key or item
 * it reaches. A missing key, a non-numeric or too-large index, or a scalar in the way stops that
 * rule without an error.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.sqlexport.schema.FieldSchema;

/**
 * How each field of a collection is masked when its documents are copied: one rule per leaf field
 * of the analysed schema, NONE at first.
 */
public class DataMaskingModel {

    public enum Masking {
        NONE("Keep"), REDACT("Replace with ****"), HASH("SHA-256 hash"), REMOVE("Remove field");

        private final String caption;

        Masking(String caption) {
            this.caption = caption;
        }

        @Override
        public String toString() {
            return caption;
        }
    }

    /**
     * Insertion-ordered, so getFields lists paths in the schema's leaf order.
     */
    private final Map<String, Masking> rules = new LinkedHashMap<>();

    public DataMaskingModel(FieldSchema schema) {
        for (FieldSchema field : schema.getLeaves()) {
            // An empty path is skipped, since it names no field to mask.
            if (!field.getPath().isEmpty()) {
                rules.put(field.getPath(), Masking.NONE);
            }
        }
    }

    public List<String> getFields() {
        return new ArrayList<>(rules.keySet());
    }

    public Masking getMasking(String path) {
        // Unknown paths read as NONE; setMasking accepts any path, even one that is not in the
        // schema.
        return rules.getOrDefault(path, Masking.NONE);
    }

    public void setMasking(String path, Masking masking) {
        rules.put(path, masking);
    }

    /**
     * Masks the fields of the document in place. A path runs through embedded documents and
     * array items (by index).
     */
    public Document apply(Document document) {
        for (Map.Entry<String, Masking> rule : rules.entrySet()) {
            if (rule.getValue() != Masking.NONE) {
                // For "items.0.email" the walk goes to items, then to index 0 of that list, then
                // to email in that item.
                mask(document, rule.getKey().split("\\."), 0, rule.getValue());
            }
        }
        return document;
    }

    private static void mask(Object container, String[] path, int i, Masking masking) {
        String key = path[i];
        if (container instanceof List) {
            List<Object> list = (List<Object>) container;
            int index;
            try {
                index = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                return;
            }
            if (index >= list.size()) {
                return;
            }
            if (i + 1 < path.length) {
                mask(list.get(index), path, i + 1, masking);
            } else if (masking != Masking.REMOVE) {
                list.set(index, masked(list.get(index), masking));
            }
        } else if (container instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) container;
            // A missing key stops the rule, so masking never adds a field.
            if (!map.containsKey(key)) {
                return;
            }
            if (i + 1 < path.length) {
                mask(map.get(key), path, i + 1, masking);
            } else if (masking == Masking.REMOVE) {
                map.remove(key);
            } else {
                map.put(key, masked(map.get(key), masking));
            }
        }
    }

    private static Object masked(Object value, Masking masking) {
        // Only REDACT and HASH reach this method, so anything that is not REDACT is hashed.
        if (masking == Masking.REDACT) {
            return "****";
        }
        try {
            // Hashes the value's string form as UTF-8 and returns 64 lowercase hex digits; a null
            // value hashes as "null", and the number 42 and the string "42" give the same hash.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected; the exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

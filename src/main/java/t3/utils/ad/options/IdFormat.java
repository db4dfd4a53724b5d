/*
 * Maps ID-format choices to and from camelCase property strings, with NONE as the fallback for
 * anything it does not recognise.
 */
package t3.utils.ad.options;

public enum IdFormat {
    NONE,
    OBJECT_ID,
    UUID,
    STRING_OBJECT_ID,
    STRING_UUID;

    /**
     * Every constant has its own branch, so super.toString() is reached only by a constant added
     * without one.
     */
    @Override
    public String toString() {
        if (this == NONE) {
            return "none";
        } else if (this == OBJECT_ID) {
            return "objectId";
        } else if (this == UUID) {
            return "uuid";
        } else if (this == STRING_OBJECT_ID) {
            return "stringObjectId";
        } else if (this == STRING_UUID) {
            return "stringUUID";
        } else {
            return super.toString();
        }
    }

    /**
     * Accepts any object and matches its toString() case-sensitively. For example,
     * from(IdFormat.UUID) and from("uuid") both give UUID, while null, "UUID" or "" give NONE.
     */
    public static IdFormat from(Object s) {
        if (s == null) {
            return NONE;
        }
        String format = s.toString();
        if (format.equals("none")) {
            return NONE;
        } else if (format.equals("objectId")) {
            return OBJECT_ID;
        } else if (format.equals("uuid")) {
            return UUID;
        } else if (format.equals("stringObjectId")) {
            return STRING_OBJECT_ID;
        } else if (format.equals("stringUUID")) {
            return STRING_UUID;
        } else {
            return NONE;
        }
    }
}

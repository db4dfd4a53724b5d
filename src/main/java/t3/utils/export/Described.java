package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * Something described by where it comes from: connection > database (schema) > collection
 * (table).
 */
public interface Described {

    String getConnectionName();

    /**
     * A source with databases rather than schemas still reaches its name through the schema
     * getter.
     */
    default String getDatabaseName() {
        return getSchemaName();
    }

    default String getCollectionName() {
        return getTableName();
    }

    default String getSchemaName() {
        return null;
    }

    default String getTableName() {
        return null;
    }

    /** JFace colour-registry name of the schema part, or null. */
    default String getSchemaStyle() {
        return null;
    }

    /** JFace colour-registry name of the table part, or null. */
    default String getTableStyle() {
        return null;
    }

    /**
     * The collection is shown only when a database is known, e.g. "local > shop > orders"; a null
     * connection name prints as "null".
     */
    default String describe() {
        StringBuilder sb = new StringBuilder(String.valueOf(getConnectionName()));
        if (getDatabaseName() != null) {
            sb.append(" > ").append(getDatabaseName());
            if (getCollectionName() != null) {
                sb.append(" > ").append(getCollectionName());
            }
        }
        return sb.toString();
    }

    /**
     * The description carries no styles, whatever getSchemaStyle and getTableStyle return.
     */
    default StyledString getStyledDescription() {
        return new StyledString(describe());
    }
}

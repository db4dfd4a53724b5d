package t3.utils.schema;

import t3.utils.document.Document;

/**
 * Receives the merged schema when a scan ends; completed tells whether it ran to the end.
 */
public interface SchemaScanListener {
    void schemaScanDone(Document schema, boolean completed);
}

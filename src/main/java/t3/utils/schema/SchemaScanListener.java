/*
 * Receives the scan's schema document and whether the scan completed.
 */
package t3.utils.schema;

import app.utils.document.Document2;

public interface SchemaScanListener {
    void schemaScanDone(Document2 schema, boolean completed);
}

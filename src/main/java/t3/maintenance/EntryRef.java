/*
 * Pairs a document record with the vector and document ids of its collection, so the purge can
 * delete related rows after ordering records by date.
 */
package t3.maintenance;

import t3.maintenance.store.record.DocumentRecord;

class EntryRef {
    String vectorId;
    String documentId;
    DocumentRecord record;

    public EntryRef(String vectorId, String documentId, DocumentRecord record) {
        this.vectorId = vectorId;
        this.documentId = documentId;
        this.record = record;
    }
}

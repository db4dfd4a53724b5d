package t3.maintenance;

import t3.maintenance.store.record.DocumentRecord;

/**
 * Links a document record with the ids used to delete it; compared by the record's creation date.
 */
class EntryRef {
    String itemId;
    String groupId;
    DocumentRecord entry;

    public EntryRef(String itemId, String groupId, DocumentRecord entry) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.entry = entry;
    }
}

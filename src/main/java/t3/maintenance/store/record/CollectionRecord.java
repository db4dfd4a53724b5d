package t3.maintenance.store.record;

/** A collection of a store: its hashed name (the index id) and the ids of its tables. */
public class CollectionRecord {
    private final String indexId;
    /**
     * The vector and document ids are table names in this store's file. MetadataTable makes them
     * as "v" or "d" plus 32 hex digits.
     */
    private final String vectorId;
    private final String documentId;

    public CollectionRecord(String indexId, String vectorId, String documentId) {
        this.indexId = indexId;
        this.vectorId = vectorId;
        this.documentId = documentId;
    }

    public String getIndexId() {
        return indexId;
    }

    public String getVectorId() {
        return vectorId;
    }

    public String getDocumentId() {
        return documentId;
    }
}

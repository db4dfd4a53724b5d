/*
 * The three ways an import writes documents into its target; toString gives each mode's short
 * label and toLongDescription its full explanation.
 */
package t3.utils.export;

/**
 * How imported documents are written into the target collection.
 */
public enum TransferMode {
    INSERT("Insert", "Insert (skip documents whose _id already exists)"),
    UPSERT("Upsert", "Upsert (replace documents with the same _id)"),
    DROP_AND_INSERT("Drop", "Drop the target collection, then insert");

    private final String shortDescription;
    private final String longDescription;

    TransferMode(String shortDescription, String longDescription) {
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }

    /**
     * Overridden so a mode shown as text displays the short label rather than the constant name.
     */
    @Override
    public String toString() {
        return shortDescription;
    }
}

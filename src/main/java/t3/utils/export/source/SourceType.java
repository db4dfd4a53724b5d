package t3.utils.export.source;

/**
 * Kinds of export source, by the name persisted in a source's map form.
 */
public enum SourceType {
    /** A MongoDB connection, optionally narrowed to a database and collection. */
    MONGODB
}

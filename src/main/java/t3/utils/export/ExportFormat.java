package t3.utils.export;

/**
 * Formats documents are exported in.
 */
public enum ExportFormat {
    /** One JSON document per line. */
    JSON
}

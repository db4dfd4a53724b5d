package t3.utils.schema;

/**
 * Tracks how many nodes a merge has created so it can stop at a limit.
 */
class ScanLimit {

    /**
     * Maximum number of new nodes a merge may create before it stops.
     */
    int limit;
    /**
     * Incremented once per created node and shared across all documents merged.
     */
    int count;
}

package t3.dataman.gui.quickstart;

/**
 * The quickstart's items, each reached the first time the user tries its feature.
 */
public enum ProgressItem {
    /**
     * Several events can reach one item; in EventTypeMap, QUERY_CODE has two.
     */
    QUERY_CODE,
    SEARCH_IN,
    BULK_UPDATE
}

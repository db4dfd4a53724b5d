package t3.dataman.gui.query;

/**
 * Which end of a collection a query reads from: FIRST reads in natural (insertion) order.
 */
public enum SortOrder {
    /**
     * The only value; no other end of a collection is offered.
     */
    FIRST
}

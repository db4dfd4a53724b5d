package t3.dataman.gui.query;

/**
 * What to read from a collection: from which end and how many documents.
 */
public class QueryRequest {
    /**
     * Unset, the order is null and the limit 0; the setters check neither.
     */
    private SortOrder order;
    private int limit;

    public SortOrder getOrder() {
        return order;
    }

    public void setOrder(SortOrder order) {
        this.order = order;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}

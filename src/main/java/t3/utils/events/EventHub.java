/*
 * A single funnel for app notifications: each mark method forwards one fixed EventType to the one
 * listener set through setListener. A later setListener call replaces the earlier listener rather
 * than adding a second one.
 */
package t3.utils.events;

/**
 * Simple mechanism for distributing notifications, all funneled through a single place.
 */
public enum EventHub {
    INSTANCE;

    private EventListener listener;

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    private void mark(EventType eventType) {
        // The listener field is null until setListener has run, so a mark call made before then
        // throws a NullPointerException.
        listener.receive(eventType);
    }

    public void markBulkUpdate() {
        mark(EventType.BULK_UPDATE);
    }

    public void markQueryCodeGenerated() {
        mark(EventType.QUERY_CODE_GENERATED);
    }

    public void markQuerySearchInExecuted() {
        mark(EventType.SEARCH_IN_EXECUTED);
    }
}

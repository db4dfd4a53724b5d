/*
 * The kinds of notification that EventHub can forward to its listener.
 */
package t3.utils.events;

public enum EventType {
    SEARCH_IN_EXECUTED,
    QUERY_CODE_GENERATED,
    BULK_UPDATE
}

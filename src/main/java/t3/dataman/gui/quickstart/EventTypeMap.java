/*
 * A fixed map from tracked events and EventHub marks to the quickstart item each one completes;
 * two keys lead to QUERY_CODE. Map.of makes it unmodifiable and fails on a duplicate key.
 */
package t3.dataman.gui.quickstart;

import java.util.Map;

import t3.utils.events.EventType;
import t3.utils.tracking.TrackedEvent;

/**
 * Which tracked event or EventHub mark reaches which quickstart item.
 */
public final class EventTypeMap {

    public static final Map<Enum<?>, ProgressItem> EVENT_ITEMS = Map.of(
            TrackedEvent.OPENED_QUERY_CODE_TAB, ProgressItem.QUERY_CODE,
            EventType.QUERY_CODE_GENERATED, ProgressItem.QUERY_CODE,
            EventType.SEARCH_IN_EXECUTED, ProgressItem.SEARCH_IN,
            EventType.BULK_UPDATE, ProgressItem.BULK_UPDATE);

    private EventTypeMap() {
    }
}

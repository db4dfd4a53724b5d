/*
 * Uses its single enum instance to pass each event to the registered listeners. Each log method
 * packs its details into a BSON Document and hands it, with a TrackedEvent, to dispatch. dispatch
 * calls the listeners in the order they were added, on the caller's thread.
 */
package t3.utils.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;

import t3.utils.tracking.ProgressListener;
import t3.utils.tracking.TrackedEvent;

/**
 * Hands the program's events to the listeners registered here, such as the quickstart progress.
 * Nothing is sent off the machine.
 */
public enum EventDispatcher {
    INSTANCE;

    /**
     * A copy-on-write list, so listeners may be added while an event is being dispatched; each
     * loop walks a snapshot.
     */
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void logOpenedQueryCodeTab(String tabName, Object context) {
        // String.valueOf stores a null context as the text "null".
        dispatch(TrackedEvent.OPENED_QUERY_CODE_TAB, new Document("tab", tabName).append("context", String.valueOf(context)));
    }

    public void logInAppBannerShown(String key, String message) {
        dispatch(TrackedEvent.IN_APP_BANNER_SHOWN, new Document("key", key).append("message", message));
    }

    public void logAiHelperSettingsOpened(String sourceType) {
        dispatch(TrackedEvent.AI_HELPER_SETTINGS_OPENED, new Document("source", sourceType));
    }

    public void logAiHelperAskQuestion(String sourceType) {
        dispatch(TrackedEvent.AI_HELPER_ASK_QUESTION, new Document("source", sourceType));
    }

    public void logAiHelperError(String sourceType, String error) {
        dispatch(TrackedEvent.AI_HELPER_ERROR, new Document("source", sourceType).append("error", error));
    }

    private void dispatch(TrackedEvent event, Document details) {
        for (ProgressListener listener : listeners) {
            // Runs synchronously; an exception from a listener reaches the caller, and the
            // listeners after it are not called.
            listener.receive(event, details);
        }
    }
}

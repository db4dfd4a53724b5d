package t3.utils.tracking;

/** The program events that EventDispatcher hands to its listeners. */
public enum TrackedEvent {
    /**
     * Renaming a constant changes its name() and any switch on it in listeners.
     */
    OPENED_QUERY_CODE_TAB,
    IN_APP_BANNER_SHOWN,
    AI_HELPER_SETTINGS_OPENED,
    AI_HELPER_ASK_QUESTION,
    AI_HELPER_ERROR
}

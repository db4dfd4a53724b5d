package t3.utils.settings;

import java.util.List;

/**
 * The AppPreferences keys that the Preferences dialog edits, and so the ones "Restore Defaults"
 * puts back.
 */
public final class PreferenceKeys {

    /**
     * List.of makes the list unmodifiable; a caller that tries to add or remove keys gets
     * UnsupportedOperationException.
     */
    private static final List<String> PREFERENCES = List.of(
            AppPreferences.SCHEMA_SCAN_ORDER,
            AppPreferences.DOCUMENT_ID_DEFAULT_TYPE,
            AppPreferences.MAX_QUERY_HISTORY_SIZE,
            AppPreferences.AUTO_RUN_DEFAULT_COLLECTION_QUERY,
            AppPreferences.SAVE_APPLICATION_STATE,
            AppPreferences.UUID_REPRESENTATION);

    private PreferenceKeys() {
    }

    public static List<String> getPreferencesList() {
        return PREFERENCES;
    }
}

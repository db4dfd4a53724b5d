package t3.utils.settings.groups;

import com.google.gson.JsonObject;

/**
 * Storage backend for the application's settings. Values are stored as
 * JSON objects keyed by section name.
 */
public interface SettingsBackend {
    /** Returns the JSON object stored under {@code sectionName}, or a fresh empty object if absent. */
    JsonObject getSection(String sectionName);

    /** Persists {@code section} under {@code sectionName}, replacing any existing entry. */
    void putSection(String sectionName, JsonObject section);
}

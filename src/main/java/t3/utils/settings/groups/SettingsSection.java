/*
 * Scopes a SettingsBackend to one named JSON section and turns typed gets and puts into
 * whole-section reads and writes through Gson. Each operation fetches the section from the backend
 * again, and put and the seeding branch of getOrCreate add one key and store the whole section
 * back. Nothing is cached, so instances sharing a backend and section name see each other's
 * writes.
 */
package t3.utils.settings.groups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

import t3.utils.settings.AppPreferences;

/**
 * Thin wrapper that scopes a {@link SettingsBackend} to a single JSON
 * section. All reads/writes operate on keys nested inside that section.
 */
public class SettingsSection {
    private final String sectionName;
    private final SettingsBackend backend;
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Convenience constructor that uses the application's default backend
     * (the JSON properties file).
     */
    public SettingsSection(String sectionName) {
        this(DefaultSettingsProvider.getDefaultBackend(), sectionName);
    }

    public SettingsSection(SettingsBackend backend, String sectionName) {
        this.backend = backend;
        this.sectionName = sectionName;
    }

    public <T> T getOrCreate(String key, Class<T> clazz, Function function) {
        JsonObject section = backend.getSection(sectionName);
        if (section.has(key)) {
            JsonElement element = section.get(key);
            return gson.fromJson(element, clazz);
        } else {
            // The function is raw and its result is cast unchecked; it receives the AppPreferences
            // singleton, and the value is saved before returning so the next read finds the key.
            T value = (T) function.apply(AppPreferences.getInstance());
            section.add(key, gson.toJsonTree(value));
            backend.putSection(sectionName, section);
            return value;
        }
    }

    public void put(String key, Object value) {
        JsonObject section = backend.getSection(sectionName);
        section.add(key, gson.toJsonTree(value));
        backend.putSection(sectionName, section);
    }

    public <T> T get(String key, Class<T> clazz) {
        JsonObject section = backend.getSection(sectionName);
        if (section.has(key)) {
            JsonElement element = section.get(key);
            return gson.fromJson(element, clazz);
        }

        // An absent key gives null, and nothing is written.
        return null;
    }
}

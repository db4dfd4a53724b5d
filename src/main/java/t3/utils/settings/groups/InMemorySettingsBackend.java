/*
 * Keeps settings sections in memory only, deep-copying on both put and get so later changes by a
 * caller never reach the stored copy. A null or empty section name reads as an empty object and is
 * ignored on write.
 */
package t3.utils.settings.groups;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Non-persistent {@link SettingsBackend} keeping settings sections in a
 * {@link ConcurrentMap}.
 */
public class InMemorySettingsBackend implements SettingsBackend {
    private final ConcurrentMap<String, JsonElement> entries = new ConcurrentHashMap<>();

    @Override
    public JsonObject getSection(String sectionName) {
        if (sectionName == null || sectionName.isEmpty()) {
            return new JsonObject();
        }

        JsonElement element = entries.get(sectionName);
        if (element == null) {
            return new JsonObject();
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject().deepCopy();
        }
        return new JsonObject();
    }

    @Override
    public void putSection(String sectionName, JsonObject section) {
        if (sectionName == null || sectionName.isEmpty()) {
            return;
        }
        if (section == null) {
            // A null section is kept as JSON null; getSection then sees a non-object and returns
            // an empty object.
            entries.put(sectionName, JsonNull.INSTANCE);
        } else {
            entries.put(sectionName, section.deepCopy());
        }
    }
}

/*
 * A settings map that stores nothing. Writes and removals do nothing, every lookup gives an empty
 * string, and toMap gives a new empty map.
 */
package t3.utils.settings;

import com.google.common.collect.Maps;

import java.util.Map;

import t3.utils.ThrowingSupplier;

class NoOpSettings extends SettingsMap {

    @Override
    public void put(String key, String value) {
    }

    @Override
    public String get(String key) {
        // Returns an empty string rather than null for every key.
        return "";
    }


    @Override
    public void remove(String key) {
    }

    @Override
    void clear() {
    }

    @Override
    public Map toMap() {
        return Maps.newHashMap();
    }

    /**
     * Runs the task directly on the caller's thread and returns its result.
     */
    @Override
    public Object execute(ThrowingSupplier task) throws Throwable {
        return task.get();
    }
}

package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-connection settings kept outside the connection itself (such as its quick-connect
 * shortcut), by the connection's store key.
 */
public enum ConnectionSettingsStore {
    INSTANCE;

    /**
     * Held in memory only: store key, then setting name, then value. Every access locks the enum
     * instance.
     */
    private final Map<String, Map<String, String>> properties = new HashMap<>();

    public synchronized String getProperty(String key, String name) {
        Map<String, String> map = properties.get(key);
        return map == null ? null : map.get(name);
    }

    public synchronized void setProperty(String key, String name, String value) {
        properties.computeIfAbsent(key, k -> new HashMap<>()).put(name, value);
    }

    /**
     * Removing the last name leaves an empty inner map for that key.
     */
    public synchronized void removeProperty(String key, String name) {
        Map<String, String> map = properties.get(key);
        if (map != null) {
            map.remove(name);
        }
    }
}

package t3.utils.settings;

import java.util.Map;

import t3.maintenance.ThrowingRunnable;
import t3.utils.ThrowingSupplier;

/**
 * String settings by key. execute runs a task as one step against the map (the whole task sees
 * no other writer).
 */
public abstract class SettingsMap {

    public abstract void put(String key, String value);

    public abstract String get(String key);

    public abstract void remove(String key);

    /**
     * Package-private, so only classes in this package can empty a map.
     */
    abstract void clear();

    public abstract Map toMap();

    public abstract Object execute(ThrowingSupplier task) throws Throwable;

    /**
     * Lets a task with no result use the same single-step execute.
     */
    public Object execute(ThrowingRunnable task) throws Throwable {
        return execute(new RunnableTask(this, task));
    }

    /**
     * Stored as "true" or "false".
     */
    public void putBoolean(String key, boolean value) {
        put(key, Boolean.toString(value));
    }
}

/*
 * Holds a named set of string settings in a synchronized in-memory map. The named factory builds
 * the store and reads its JSON file at once; save writes the whole map back through the same
 * format. Values go in and out as strings, and setValue turns an int into its decimal text.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.ThrowingSupplier;

/**
 * A named set of string settings, kept as JSON in "&lt;name&gt;.json" in the data folder. It is read
 * when made by named and written by save.
 */
public class NamedStore {
    private final String name;
    private final SettingsMap data;
    /**
     * Used both for reading and for writing, so a file written by save can be read back by load.
     */
    private final SettingsFormat format = new JsonSettingsFormat();

    /**
     * Package-private; unlike named, this constructor does not load, so a store built here starts
     * with whatever data already holds.
     */
    NamedStore(String name, SettingsMap data) {
        this.name = name;
        this.data = data;
    }

    public static NamedStore named(String name) {
        NamedStore store = new NamedStore(name, new MemorySettings());
        // Loaded before it is returned, so callers of named see the file's values at once.
        store.load();
        return store;
    }

    private Path file() {
        // Example: a store named window uses window.json in the data folder.
        return AppPaths.resolve(name + ".json");
    }

    void load() {
        Path file = file();
        // A missing file is not an error; the store simply starts empty.
        if (!Files.exists(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            format.read(data, in);
        } catch (IOException | RuntimeException e) {
            // A read failure is logged and not rethrown, so the store keeps whatever entries
            // reached data before the failure.
            Logger.error(e, "Could not read {0}", file);
        }
    }

    public void save() {
        Path file = file();
        // Files.newOutputStream creates the file or truncates an existing one, so each save
        // replaces the whole file.
        try (OutputStream out = Files.newOutputStream(file)) {
            format.write(data, out);
        } catch (IOException e) {
            // The failure is only logged; callers are not told the write failed.
            Logger.error(e, "Could not write {0}", file);
        }
    }

    public String getValue(String key) {
        // Null for a key that was never set or loaded.
        return data.get(key);
    }

    public void setValue(String key, int value) {
        // Example: setValue("width", 800) stores the string "800".
        data.put(key, String.valueOf(value));
    }

    /** The settings of a store, kept in memory in the order they were put. */
    private static final class MemorySettings extends SettingsMap {
        /**
         * Every method locks this object, so puts, reads and copies from different threads do not
         * interleave.
         */
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public synchronized void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public synchronized String get(String key) {
            return values.get(key);
        }

        @Override
        public synchronized void remove(String key) {
            values.remove(key);
        }

        @Override
        synchronized void clear() {
            values.clear();
        }

        @Override
        public synchronized Map toMap() {
            // A copy, so later puts do not change a map already handed out.
            return new LinkedHashMap<>(values);
        }

        @Override
        public synchronized Object execute(ThrowingSupplier task) throws Throwable {
            // Runs the task while holding this object's lock, so other calls on these settings
            // wait until it finishes.
            return task.get();
        }
    }
}

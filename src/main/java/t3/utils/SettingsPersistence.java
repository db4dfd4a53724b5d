/*
 * Keeps a flat settings map in a JSON file through one shared instance that holds one
 * pretty-printing Gson. Both save and load are synchronized on that instance, so within this
 * process a write and a read never overlap.
 */
package t3.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes a flat settings map as a JSON file.
 */
public final class SettingsPersistence {

    private static final SettingsPersistence INSTANCE = new SettingsPersistence();

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    private SettingsPersistence() {
    }

    public static SettingsPersistence getInstance() {
        return INSTANCE;
    }

    public synchronized void save(Path file, Map map) {
        try {
            // Gson writes the raw map from its runtime contents. A write error is only logged, so
            // save returns normally either way.
            Files.writeString(file, gson.toJson(map));
        } catch (IOException e) {
            Logger.error(e, "Could not write {0}", file);
        }
    }

    /** A missing or unreadable file gives an empty map. */
    public synchronized Map load(Path file) {
        if (!Files.exists(file)) {
            return new HashMap<>();
        }
        try {
            // Gson reads a JSON object into a raw Map. An empty file makes fromJson return null,
            // and the next line turns that into an empty map.
            Map map = gson.fromJson(Files.readString(file), Map.class);
            return map == null ? new HashMap<>() : map;
        } catch (IOException | JsonParseException e) {
            Logger.error(e, "Could not read {0}", file);
            return new HashMap<>();
        }
    }
}

/*
 * Keeps per-window UI state (size, location, sash weights, maximized, fullscreen, collapsed and
 * expanded connection groups) as entries keyed by window id plus a fixed suffix, and saves them
 * through SettingsPersistence. load() must run first to set the file and read the map. Before
 * that, persistent loads return their defaults and saves only update memory. A second map,
 * tempConfig, keeps sizes and locations for the session without writing them. Every public method
 * synchronizes on the instance, so config, tempConfig and configFile change under one lock.
 */
package t3.utils.settings;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.SettingsPersistence;
import t3.utils.settings.groups.UserSettings;

public class WindowStateStore {
    /**
     * Null until load() or the first save. While it is null, every persistent load returns the
     * default passed in.
     */
    private Map config = null;
    /**
     * Session-only values read by loadTempSize and loadTempLocation. This map is never passed to
     * SettingsPersistence.
     */
    private Map tempConfig = new HashMap<>();

    /**
     * Set only by load(). While it is null, saves stop after updating config. load() then replaces
     * config with the file's map, so those earlier values are lost.
     */
    private Path configFile = null;

    /**
     * Each value is keyed as id plus suffix, e.g. the size of id "main" is stored under
     * "main_size".
     */
    private static String sizeSuffix = "_size";
    private static String locationSuffix = "_location";
    private static String sashWeightsSuffix = "_sash_weights";
    private static String maximizedSuffix = "_maximized";
    private static String fullscreenSuffix = "_fullscreen";
    private static String collapsedSuffix = "_collapsed";
    private static String expandedConnGroupsSuffix = "_expanded_conn_groups";

    WindowStateStore() {
    }

    public synchronized void saveMaximized(final String id, final boolean value) {
        logUsage(id, "consider moving {0}.saveMaximized to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        // Stored as "true" or "false" text, which loadMaximized parses back.
        config.put(id + maximizedSuffix, value ? "true" : "false");

        if (configFile == null) {
            return;
        }
        // Each save writes the whole map, not just the changed entry.
        SettingsPersistence.getInstance().save(configFile, config);
    }

    public synchronized boolean loadMaximized(final String id, final boolean defaultValue) {
        logUsage(id, "consider moving {0}.loadMaximized to application state");
        if (config == null) {
            return defaultValue;
        }

        Object value = config.get(id + maximizedSuffix);
        try {
            if (value == null) {
                return defaultValue;
            }
            // parseBoolean gives false for any text other than "true" (ignoring case), so an
            // unreadable entry reads as false rather than as the default.
            return Boolean.parseBoolean(value.toString());
        } catch (Exception e) {
            Logger.error("Maximized state of " + id + " not found: " + e + " saved object: " + value);
            return defaultValue;
        }
    }

    public synchronized void saveFullscreen(final String id, final boolean value) {
        logUsage(id, "consider moving {0}.saveFullscreen to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        // Stored as text, like the maximized flag, so loadFullscreen reads it with parseBoolean.
        config.put(id + fullscreenSuffix, value ? "true" : "false");

        if (configFile == null) {
            return;
        }
        SettingsPersistence.getInstance().save(configFile, config);
    }

    public synchronized boolean loadFullscreen(final String id, final boolean defaultValue) {
        logUsage(id, "consider moving {0}.loadFullscreen to application state");
        if (config == null) {
            return defaultValue;
        }

        Object value = config.get(id + fullscreenSuffix);
        try {
            if (value == null) {
                return defaultValue;
            }
            return Boolean.parseBoolean(value.toString());
        } catch (Exception e) {
            Logger.error("Fullscreen state of " + id + " not found: " + e + " saved object: " + value);
            return defaultValue;
        }
    }

    public synchronized Point loadSize(final String id, final Point defaultValue) {
        logUsage(id, "consider moving {0}.loadSize to application state");
        if (config == null) {
            return defaultValue;
        }

        Object value = config.get(id + sizeSuffix);
        try {
            if (value instanceof String) {
                // Each dimension is raised to at least 100, e.g. "50,300" gives (100,300). Absent
                // or non-string entries give the default, and a malformed string throws in
                // stringToPoint and is caught below.
                return clampSize(stringToPoint((String) value), 100, 100);
            }
            return defaultValue;
        } catch (Exception e) {
            Logger.error(e, "size for id: {0} not found. Value was {1}", id, value);
            return defaultValue;
        }
    }

    public synchronized void saveSize(final String id, final Point value) {
        logUsage(id, "consider moving {0}.saveSize to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        config.put(id + sizeSuffix, pointToString(value));

        if (configFile == null) {
            return;
        }
        // Saves the whole map to the file set by load().
        SettingsPersistence.getInstance().save(configFile, config);
    }

    /**
     * Reads only tempConfig, so it works before load() and never sees persisted sizes.
     */
    public synchronized Point loadTempSize(final String id, final Point defaultValue) {
        logUsage(id, "consider moving {0}.loadTempSize to application state");

        Object value = tempConfig.get(id + sizeSuffix);
        try {
            if (value instanceof String) {
                // Clamped to at least 100 by 100, the same as loadSize.
                return clampSize(stringToPoint((String) value), 100, 100);
            }
            return defaultValue;
        } catch (Exception e) {
            Logger.error(e, "size for id: {0} not found. Value was {1}", id, value);
            return defaultValue;
        }
    }

    public synchronized void saveTempSize(final String id, final Point value) {
        logUsage(id, "consider moving {0}.saveTempSize to application state");

        // Kept only in memory, so the value lasts until the process ends.
        tempConfig.put(id + sizeSuffix, pointToString(value));
    }

    public synchronized Point loadLocation(final String id, final Point defaultValue) {
        logUsage(id, "consider moving {0}.loadLocation to application state");
        if (config == null) {
            return defaultValue;
        }
        final Object value = config.get(id + locationSuffix);
        try {
            if (value instanceof String) {
                // Locations are not clamped, so negative or off-screen coordinates come back as
                // stored.
                return stringToPoint((String) value);
            }
            return defaultValue;
        } catch (Exception e) {
            Logger.error("location of " + id + " not found: " + e + " saved object: " + value);
            return defaultValue;
        }

    }

    public synchronized void saveLocation(final String id, final Point value) {
        logUsage(id, "consider moving {0}.saveLocation to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        config.put(id + locationSuffix, pointToString(value));

        if (configFile == null) {
            return;
        }

        SettingsPersistence.getInstance().save(configFile, config);
    }

    public synchronized Point loadTempLocation(final String id, final Point defaultValue) {
        logUsage(id, "consider moving {0}.loadTempLocation to application state");

        // Reads only tempConfig, which saveTempLocation fills.
        final Object value = tempConfig.get(id + locationSuffix);
        try {
            if (value instanceof String) {
                return stringToPoint((String) value);
            }
            return defaultValue;
        } catch (Exception e) {
            Logger.error("location of " + id + " not found: " + e + " saved object: " + value);
            return defaultValue;
        }
    }

    public synchronized void saveTempLocation(final String id, final Point value) {
        // Unlike the other methods, this one logs no usage message.
        tempConfig.put(id + locationSuffix, pointToString(value));
    }


    public synchronized int[] loadWeights(final String id, final int[] defaultValue) {
        logUsage(id, "consider moving {0}.loadWeights to application state");
        if (config == null) {
            return defaultValue;
        }

        Object value = config.get(id + sashWeightsSuffix);

        try {
            // An absent entry makes this toString call throw a NullPointerException, which the
            // catch turns into the default after logging an error.
            String text = value.toString();
            // Expects the list text written by saveWeights, e.g. "[30, 70]": the brackets are
            // stripped, the text is split on commas and each part is trimmed, giving {30, 70}. A
            // saved empty array "[]" leaves one empty part, and parseInt fails on it, so the
            // default is returned.
            String[] commaSeparatedValues = text.substring(1, text.length() - 1).split(",");
            int[] parsedSashWeights = new int[commaSeparatedValues.length];

            for (int i = 0; i < commaSeparatedValues.length; i++) {
                parsedSashWeights[i] = Integer.parseInt(commaSeparatedValues[i].trim());
            }

            return parsedSashWeights;
        } catch (Exception e) {
            Logger.error("weights of " + id + " not found: " + e + " saved object: " + value);
            return defaultValue;
        }

    }


    public synchronized void saveWeights(final String id, final int[] value) {
        logUsage(id, "consider moving {0}.saveWeights to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        // The boxed list's toString gives the bracketed, comma-separated form that loadWeights
        // parses.
        List<Integer> weights = Arrays.stream(value).boxed().collect(Collectors.toList());
        Logger.debug(weights);
        config.put(id + sashWeightsSuffix, weights.toString());

        if (configFile == null) {
            return;
        }
        SettingsPersistence.getInstance().save(configFile, config);
    }

    public synchronized boolean loadCollapsed(final String id, final boolean defaultValue) {
        logUsage(id, "consider moving {0}.loadCollapsed to application state");
        if (config == null) {
            return defaultValue;
        }
        Object value = config.get(id + collapsedSuffix);
        try {
            if (value == null) {
                return defaultValue;
            }
            return Boolean.parseBoolean(value.toString());
        } catch (Exception e) {
            Logger.error("Collapsed state of " + id + " not found: " + e + " saved object: " + value);
            return defaultValue;
        }

    }

    public synchronized void saveCollapsed(final String id, final boolean value) {
        logUsage(id, "consider moving {0}.saveCollapsed to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        // Stored as a Boolean rather than text. loadCollapsed reads it through toString, so either
        // form parses.
        config.put(id + collapsedSuffix, value);

        if (configFile == null) {
            return;
        }
        SettingsPersistence.getInstance().save(configFile, config);
    }


    public synchronized void saveExpandedConnectionGroups(final String id, final Set<String> value) {
        logUsage(id, "consider moving {0}.saveExpandedConnectionGroups to application state");
        if (config == null) {
            config = new HashMap<>();
        }
        // Names are joined with '|' in the set's iteration order, e.g. {"a","b"} gives "a|b", and
        // an empty set gives "".
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : value) {
            if (first) {
                first = false;
            } else {
                sb.append('|');
            }
            sb.append(s);
        }
        config.put(id + expandedConnGroupsSuffix, sb.toString());

        if (configFile == null) {
            return;
        }
        SettingsPersistence.getInstance().save(configFile, config);
    }

    /**
     * Returns null when nothing is loaded or no entry exists, and an empty set for an empty or
     * non-string entry. Otherwise it returns the split names.
     */
    public synchronized Set<String> loadExpandedConnectionGroups(final String id) {
        logUsage(id, "consider moving {0}.loadExpandedConnectionGroups to application state");
        if (config == null) {
            return null;
        }

        Set<String> all = new HashSet<>();
        Object value = config.get(id + expandedConnGroupsSuffix);

        if (value instanceof String) {
            // split takes a regular expression, so the pipe must be escaped to be read as a
            // literal separator.
            String[] groupNames = ((String) value).split("\\|");
            // Needed because splitting "" yields one empty string, which would otherwise be added
            // as a group name.
            if (value.equals("")) {
                return all;
            }
            for (String s : groupNames) {
                try {
                    all.add(s);
                } catch (Exception e) {
                    Logger.error("Couldn't read UUID for " + id + ": " + s);
                }
            }
        }

        return value == null ? null : all;
    }

    /**
     * Writes the debug message only when UserSettings reports that application state is being
     * saved.
     */
    private static void logUsage(final String id, final String message) {
        if (UserSettings.getInstance().shouldSaveApplicationState()) {
            Logger.debug(message, id);
        }
    }

    public synchronized void removeExpandedConnectionGroups(final String id) {
        if (config == null) {
            return;
        }
        // The file is rewritten even when the key was absent.
        config.remove(id + expandedConnGroupsSuffix);
        SettingsPersistence.getInstance().save(configFile, config);
    }

    public synchronized void removeGeometry(final String id) {
        if (config == null) {
            return;
        }
        // Only size, location and sash weights are dropped. The maximized, fullscreen, collapsed
        // and connection-group entries stay.
        config.remove(id + sizeSuffix);
        config.remove(id + locationSuffix);
        config.remove(id + sashWeightsSuffix);
        SettingsPersistence.getInstance().save(configFile, config);
    }

    public synchronized void load() {
        // The file path is resolved through AppPaths, and the loaded map replaces config
        // completely.
        configFile = AppPaths.resolve("shell-size-position.settings");
        config = SettingsPersistence.getInstance().load(configFile);
        Logger.debug(this);
    }

    protected static String pointToString(Point p) {
        // Written as "x,y", e.g. (800,600) gives "800,600", the form stringToPoint parses.
        return p.x + "," + p.y;
    }

    protected static Point stringToPoint(String pointString) {
        final String[] elements = pointString.split(",");
        // Fewer than two parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
        // NumberFormatException. Every caller catches both.
        return new Point(Integer.valueOf(elements[0]), Integer.valueOf(elements[1]));
    }

    protected Point clampSize(final Point p, final int minWidth, final int minHeight) {
        // Only lower bounds are applied, so large sizes pass through unchanged.
        return new Point(Math.max(p.x, minWidth), Math.max(p.y, minHeight));
    }

    @Override
    public String toString() {
        if (config == null) {
            return this.getClass() + " no config loaded";
        }

        StringBuilder sb = new StringBuilder(this.getClass().toString());

        // Puts each entry on its own tab-indented line, for the debug log written by load().
        config.forEach((k, v) -> {
            sb.append("\n\t" + k + ": " + v);
        });

        return sb.toString();
    }
}

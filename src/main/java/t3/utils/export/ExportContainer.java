/*
 * Pairs an export type with its settings and converts both to and from a map with the keys type,
 * path and charset. fromMap applied to toMap's result gives an equal container, since equality
 * compares the type and the settings' path and charset.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The output of an export: its kind (e.g. "file") and settings. Its text form is the output path.
 */
public class ExportContainer {

    private final String type;
    private final ExportSettings settings;

    public ExportContainer(String type, ExportSettings settings) {
        this.type = type;
        this.settings = settings;
    }

    public String getType() {
        return type;
    }

    public ExportSettings getSettings() {
        return settings;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type);
        // settings must not be null here or in toString, which returns its path.
        map.put("path", settings.getPath());
        map.put("charset", settings.getCharset());
        return map;
    }

    public static ExportContainer fromMap(Map map) {
        // A value under these keys that is not a String throws ClassCastException; a missing key
        // becomes null.
        return new ExportContainer((String) map.get("type"),
                new ExportSettings((String) map.get("path"), (String) map.get("charset")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExportContainer && Objects.equals(type, ((ExportContainer) o).type)
                && Objects.equals(settings, ((ExportContainer) o).settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, settings);
    }

    @Override
    public String toString() {
        return settings.getPath();
    }
}

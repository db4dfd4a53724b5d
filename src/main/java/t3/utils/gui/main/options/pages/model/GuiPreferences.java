package t3.utils.gui.main.options.pages.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One legacy entry of GUI preferences, as read from an older preferences map.
 */
public class GuiPreferences {

    private final Map<Object, Object> values;

    private GuiPreferences(Map<Object, Object> values) {
        this.values = values;
    }

    /** Null when the legacy map has no such entry. */
    public static GuiPreferences fromMap(Map map) {
        // Copies the map, so later changes to the legacy map do not reach this entry.
        return map == null ? null : new GuiPreferences(new HashMap<Object, Object>(map));
    }
}

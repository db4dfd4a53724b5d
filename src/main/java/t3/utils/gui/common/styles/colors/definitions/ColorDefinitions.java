package t3.utils.gui.common.styles.colors.definitions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

/**
 * Whether colours are shown in a view, and the colour chosen for each named item. Stored in the
 * settings as a plain map, whose numbers may come back as Double after a JSON round trip.
 */
public class ColorDefinitions {
    /** One coloured item: its name and its colour. */
    public record Item(String name, RGB rgb) {
    }

    private final boolean colorsEnabled;
    private final List<Item> colors;

    public ColorDefinitions(boolean colorsEnabled, List<Item> colors) {
        this.colorsEnabled = colorsEnabled;
        // Copied, so later changes to the caller's list do not reach here; List.copyOf throws on
        // null lists or items.
        this.colors = List.copyOf(colors);
    }

    public boolean isColorsEnabled() {
        return colorsEnabled;
    }

    public List<Item> getColors() {
        return colors;
    }

    public Map<String, Object> toMap() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Item item : colors) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("name", item.name());
            // Channels go in as Integer; after a JSON round trip they may return as Double, which
            // channel() accepts.
            map.put("red", item.rgb().red);
            map.put("green", item.rgb().green);
            map.put("blue", item.rgb().blue);
            items.add(map);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("colorsEnabled", colorsEnabled);
        map.put("colors", items);
        return map;
    }

    public static ColorDefinitions fromMap(Map<?, ?> map) {
        List<Item> items = new ArrayList<>();
        // A missing "colors" entry throws NullPointerException; a value that is not a list throws
        // ClassCastException.
        for (Object o : (List<?>) map.get("colors")) {
            Map<?, ?> item = (Map<?, ?>) o;
            items.add(new Item((String) item.get("name"), new RGB(channel(item, "red"), channel(item, "green"), channel(item, "blue"))));
        }
        // A missing or non-boolean value counts as false.
        return new ColorDefinitions(Boolean.TRUE.equals(map.get("colorsEnabled")), items);
    }

    private static int channel(Map<?, ?> item, String key) {
        // Number covers both Integer and Double, so 255.0 from JSON becomes 255.
        return ((Number) item.get(key)).intValue();
    }
}

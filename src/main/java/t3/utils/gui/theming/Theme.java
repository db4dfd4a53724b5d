package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorUtil;

/**
 * Named theme colours ("text", "links", "primary-background", ...).
 */
public final class Theme {
    /**
     * Light colours only. Map.of gives null for an unknown name and throws for a null one.
     */
    private static final Map<String, RGB> LIGHT = Map.of(
            "text", new RGB(0, 0, 0),
            "links", new RGB(68, 128, 234),
            "primary-background", new RGB(255, 255, 255),
            "secondary-background", new RGB(240, 240, 240),
            "tertiary-background", new RGB(223, 241, 255),
            "smooth-border", new RGB(188, 188, 188),
            "quickstart-background", new RGB(255, 255, 255));

    private Theme() {
    }

    /** The theme's colour of that name, or null when the theme has none. */
    public static Color getColor(String name) {
        RGB rgb = LIGHT.get(name);
        return rgb == null ? null : ColorUtil.getColor(rgb);
    }

    /** The theme's colour of that name while theming is on; otherwise, or when it has none, the fallback. */
    public static Color getColor(String name, Color fallback) {
        // ThemeManager.INSTANCE is built with theming off, so this always returns the fallback.
        Color color = ThemeManager.INSTANCE.isThemingEnabled() ? getColor(name) : null;
        return color == null ? fallback : color;
    }

    static String toHex(String name) {
        RGB rgb = LIGHT.get(name);
        // The name must be in the table. Each channel becomes two lowercase hex digits, for
        // example (68, 128, 234) gives "#4480ea".
        return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }
}

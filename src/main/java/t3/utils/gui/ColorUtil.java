package t3.utils.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colours. Colours are device-independent, so they can be made before the display exists
 * and need no disposal; each value is made once.
 */
public final class ColorUtil {
    /**
     * The key includes alpha, so one RGB at two alphas is two entries. Nothing is ever removed;
     * the map grows with each distinct value asked for.
     */
    private static final Map<RGBA, Color> COLORS = new ConcurrentHashMap<>();

    private ColorUtil() {
    }

    public static Color getColor(RGB rgb) {
        return withAlpha(rgb.red, rgb.green, rgb.blue, 255);
    }

    public static Color rgb(int red, int green, int blue) {
        return withAlpha(red, green, blue, 255);
    }

    /** Like rgb, with each channel first clamped to 0..255. */
    public static Color clampedColor(int red, int green, int blue) {
        return rgb(clamp(red), clamp(green), clamp(blue));
    }

    /** The colour with the given alpha (0 transparent .. 255 opaque), e.g. a faded text colour. */
    public static Color withAlpha(Color color, int alpha) {
        return withAlpha(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static Color listBackground() {
        // System colours belong to the display and are not put in the cache.
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    private static Color withAlpha(int red, int green, int blue, int alpha) {
        // computeIfAbsent on the concurrent map makes each Color once, even when threads ask at
        // the same time.
        return COLORS.computeIfAbsent(new RGBA(red, green, blue, alpha), Color::new);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}

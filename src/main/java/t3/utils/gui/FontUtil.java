/*
 * Font cache keyed first by display. Per display, fonts are keyed either by FontType or, for the
 * editor font, by its FontData. Both the cache and its cleanup use the class lock.
 */
package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import t3.utils.settings.groups.EditorTextFormattingSettings;

/**
 * Makes each font once per display; the fonts live as long as the display. The editor font is the
 * one in the editor settings at the time of the call.
 */
public final class FontUtil {
    private static final Map<Display, Map<Object, Font>> FONTS = new HashMap<>();

    private FontUtil() {
    }

    public static synchronized Font getFont(FontType type, Display display) {
        Map<Object, Font> fonts = FONTS.computeIfAbsent(display, d -> {
            // Registered only when a display first gets a map, so each display is cleaned up once,
            // when it is disposed.
            d.disposeExec(() -> dispose(d));
            return new HashMap<>();
        });
        if (type == FontType.EDITOR_FONT) {
            EditorTextFormattingSettings settings = EditorTextFormattingSettings.getInstance();
            FontData data = new FontData(settings.getEditorFontName(), settings.getEditorFontHeight(), settings.getEditorFontStyle());
            // Keyed by the current settings, so a change of name, height or style makes a new
            // font. Fonts built from earlier settings stay cached until the display goes.
            return fonts.computeIfAbsent(data, d -> new Font(display, data));
        }
        return fonts.computeIfAbsent(type, t -> derive(type, display));
    }

    private static Font derive(FontType type, Display display) {
        FontData[] data = display.getSystemFont().getFontData();
        for (FontData fd : data) {
            // A height of at least 1 is kept. For example, a 9-point system font with delta -1
            // becomes 8, and a 1-point font with delta -1 stays 1.
            fd.setHeight(Math.max(1, fd.getHeight() + type.heightDelta));
            fd.setStyle(type.style);
        }
        return new Font(display, data);
    }

    private static synchronized void dispose(Display display) {
        // Removing the map means a later getFont for this display starts a fresh map.
        Map<Object, Font> fonts = FONTS.remove(display);
        if (fonts != null) {
            fonts.values().forEach(Font::dispose);
        }
    }
}

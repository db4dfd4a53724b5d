package t3.utils.gui.images;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.theming.ThemeManager;

/**
 * Loads class-path images once each and keeps them for the program's lifetime. An image that is
 * missing or unreadable is replaced by a blank (fully transparent) 16x16 placeholder.
 */
public final class ImageLoader {
    static final int PLACEHOLDER_SIZE = 16;

    /**
     * Keyed by full path, so each theme's icon path gets its own cached copy.
     */
    private static final Map<String, Image> IMAGES = new ConcurrentHashMap<>();

    private ImageLoader() {
    }

    public static Image getImage(ImageName name) {
        return getImage(ThemeManager.INSTANCE.getIconPath() + name.name() + ".png");
    }

    /** The image at that class-path location. */
    public static Image getImage(String path) {
        // Each path is loaded once; a failed load is cached too, as the placeholder.
        return IMAGES.computeIfAbsent(path, ImageLoader::load);
    }

    private static Image load(String path) {
        Display display = Display.getDefault();
        try (InputStream in = ImageLoader.class.getResourceAsStream(path)) {
            if (in != null) {
                return new Image(display, in);
            }
            Logger.warn("Image not found: {}", path);
        } catch (Exception e) {
            Logger.warn(e, "Cannot read image {}", path);
        }
        // A 24-bit direct palette with separate red, green and blue masks.
        ImageData blank = new ImageData(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        // An all-zero alpha array makes every pixel fully transparent.
        blank.alphaData = new byte[PLACEHOLDER_SIZE * PLACEHOLDER_SIZE];
        return new Image(display, blank);
    }
}

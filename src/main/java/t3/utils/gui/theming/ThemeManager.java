package t3.utils.gui.theming;

/**
 * Holds the program's theme. The program ships the plain light look: no custom theme colours are
 * applied to the widgets and the dark theme is off.
 */
public final class ThemeManager {
    /**
     * The only instance, built light, so isDark and isThemingEnabled always return false.
     */
    public static final ThemeManager INSTANCE = new ThemeManager(false);

    private final boolean dark;

    private ThemeManager(boolean dark) {
        this.dark = dark;
    }

    public boolean isDark() {
        return dark;
    }

    /** Whether theme colours replace the platform's own widget colours; only the dark theme does. */
    public boolean isThemingEnabled() {
        return dark;
    }

    /** How much the dark theme darkens each channel of a light background colour. */
    public int getShadeOffset() {
        // Returns 0 under the light theme, so light colours pass unchanged.
        return dark ? 100 : 0;
    }

    /** Class-path folder of the theme's icons, ending with a slash. */
    public String getIconPath() {
        // Callers append an icon file name directly to this path.
        return dark ? "/t3/dataman/icons/dark/" : "/t3/dataman/icons/";
    }

    /** CSS rules that give embedded HTML pages the theme's text and background colours. */
    public String getStyling() {
        // With the light table this gives text #000000 on a #ffffff background.
        return "body { color: " + Theme.toHex("text") + "; background-color: "
                + Theme.toHex("primary-background") + "; }";
    }
}

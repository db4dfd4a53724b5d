package t3.utils.shell;

/**
 * Which mongo shell to run: the one found on the PATH, or one the user picked.
 */
public enum ShellVersionChoice {
    AUTO("auto"),
    PATH("path"),
    CUSTOM("custom");

    /**
     * Unknown or missing text falls back to PATH, not AUTO.
     */
    public static final ShellVersionChoice DEFAULT = PATH;

    private final String propertyString;

    ShellVersionChoice(String propertyString) {
        this.propertyString = propertyString;
    }

    /**
     * The choice stored as the given text; DEFAULT for unknown text.
     */
    public static ShellVersionChoice fromPropertyString(String value) {
        for (ShellVersionChoice c : values()) {
            // Matches either the stored text or the constant name, ignoring case, so "Custom" and
            // "CUSTOM" both give CUSTOM. null matches nothing.
            if (c.propertyString.equalsIgnoreCase(value) || c.name().equalsIgnoreCase(value)) {
                return c;
            }
        }
        return DEFAULT;
    }
}

package t3.utils.tools;

/**
 * Which mongodump/mongorestore to use: the ones found on the PATH, or ones the user picked.
 */
public enum ToolsVersionChoice {
    AUTO("auto"),
    PATH("path"),
    CUSTOM("custom");

    public static final ToolsVersionChoice DEFAULT = PATH;

    private final String propertyString;

    ToolsVersionChoice(String propertyString) {
        this.propertyString = propertyString;
    }

    /**
     * The choice stored as the given text; DEFAULT for unknown text.
     */
    public static ToolsVersionChoice fromPropertyString(String value) {
        for (ToolsVersionChoice c : values()) {
            // Matches the stored text or the constant name, case ignored; null matches neither and
            // gives DEFAULT, which is PATH.
            if (c.propertyString.equalsIgnoreCase(value) || c.name().equalsIgnoreCase(value)) {
                return c;
            }
        }
        return DEFAULT;
    }
}

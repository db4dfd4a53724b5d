package t3.utils;

/**
 * An import source: its kind and its name (a file, folder or collection).
 */
public class NamedSource {
    private final String type;
    private final String name;

    /**
     * Both values are kept as given, with no null check.
     */
    public NamedSource(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}

package t3.utils;

/**
 * A file-dialog filter: a name and its extension pattern (e.g. "*.js").
 */
public class FileFilter {

    private final String name;
    /**
     * A pattern in file-dialog form, such as "*.js". "*" matches every file.
     */
    private final String extensions;

    public FileFilter(String name, String extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    public String getExtensions() {
        return extensions;
    }
}

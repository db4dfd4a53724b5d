package t3.utils;

/**
 * The kinds of file an editor tab saves and opens, with their file-dialog filters.
 */
public enum FileType {
    JAVASCRIPT("JavaScript file", new FileFilter("JavaScript files (*.js)", "*.js"), new FileFilter("All files", "*"));

    private final String name;
    private final FileFilter[] filters;

    FileType(String name, FileFilter... filters) {
        this.name = name;
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public FileFilter[] getFilters() {
        // Cloned so callers cannot reorder or replace the filters of the shared enum constant.
        return filters.clone();
    }
}

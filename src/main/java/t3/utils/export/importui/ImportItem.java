package t3.utils.export.importui;

import java.nio.file.Path;

import t3.utils.ImportStatus;

/**
 * One collection of an import, a child of an {@link ImportTaskGroup}.
 */
public class ImportItem extends ImportTask {
    /**
     * The path is the collection file this item restores.
     */
    public ImportItem (final String task, final ImportStatus status, final Path path) {
        super(task, status);
        setPath(path);
    }
}

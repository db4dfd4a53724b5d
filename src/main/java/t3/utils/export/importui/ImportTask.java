/*
 * A node of the import progress tree, holding a caption, a mutable status and an optional file
 * path.
 */
package t3.utils.export.importui;

import java.nio.file.Path;
import java.util.List;

import t3.utils.ImportStatus;

/**
 * A step of an import shown in the progress tree: its caption, status and the file it reads.
 */
public class ImportTask {
    private final String task;
    private ImportStatus status;
    /**
     * Stays null until setPath is called, because the constructor takes no path.
     */
    private Path path;

    public ImportTask (final String task, final ImportStatus status) {
        this.task = task;
        this.status = status;
    }

    public String getTask () {
        return task;
    }

    /**
     * A plain task is a leaf; the returned list is immutable.
     */
    public List<? extends ImportTask> getItems () {
        return List.of();
    }

    public ImportStatus getStatus () {
        return status;
    }

    public void setStatus (final ImportStatus status) {
        this.status = status;
    }

    public Path getPath () {
        return path;
    }

    public void setPath (final Path path) {
        this.path = path;
    }

    @Override
    public String toString () {
        // For a restore row this gives, for example, shop.orders [RUNNING].
        return task + " [" + status + "]";
    }
}

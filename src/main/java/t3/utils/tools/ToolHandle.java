/*
 * Pairs a tool's name with its path on disk and gives the pair value equality, so two handles for
 * the same program at the same path compare and hash alike.
 */
package t3.utils.tools;

import java.nio.file.Path;
import java.util.Objects;

/**
 * An external program (mongodump, mongorestore, ...) at a path on disk.
 */
public class ToolHandle {

    private final String name;
    private final Path path;

    public ToolHandle(String name, Path path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another ToolHandle whose name and path both match; a null name or path
        // matches only a null one.
        return o instanceof ToolHandle && Objects.equals(name, ((ToolHandle) o).name)
                && Objects.equals(path, ((ToolHandle) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path);
    }

    @Override
    public String toString() {
        return name + " (" + path + ")";
    }
}

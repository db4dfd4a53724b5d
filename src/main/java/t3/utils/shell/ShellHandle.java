/*
 * Wraps the path of a shell executable; two handles are equal when their paths are equal, both
 * null included, and toString prints the path or null.
 */
package t3.utils.shell;

import java.nio.file.Path;
import java.util.Objects;

/**
 * A mongo shell executable at a path on disk.
 */
public class ShellHandle {

    private final Path path;

    public ShellHandle(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShellHandle && Objects.equals(path, ((ShellHandle) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return String.valueOf(path);
    }
}

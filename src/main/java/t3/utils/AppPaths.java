package t3.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The program's one data folder: settings, connections, notices and progress all live here. It is
 * {@code ~/.dataman} unless the system property {@value #DATA_DIR_PROPERTY} names another folder
 * (tests point it at a temporary folder).
 */
public final class AppPaths {

    public static final String DATA_DIR_PROPERTY = "dataman.data.dir";

    private AppPaths() {
    }

    /** The data folder, created when missing. The property is read on every call. */
    public static Path getDataDirectory() {
        String configured = System.getProperty(DATA_DIR_PROPERTY);
        // A blank property counts as unset and falls back to the home folder.
        Path dir = configured != null && !configured.isBlank()
                ? Paths.get(configured)
                : Paths.get(System.getProperty("user.home"), ".dataman");
        try {
            // Succeeds when the folder already exists. A failure is rethrown unchecked, so callers
            // need not handle IOException.
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** A file or folder inside the data folder. */
    public static Path resolve(String name) {
        return getDataDirectory().resolve(name);
    }
}

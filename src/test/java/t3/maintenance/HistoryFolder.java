package t3.maintenance;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.utils.AppPaths;

/**
 * Gives a test an empty history folder (key database included) inside the test data folder (Surefire's, else a temporary one),
 * and the data folder property back afterwards.
 */
public final class HistoryFolder {

    static {
        if (System.getProperty(AppPaths.DATA_DIR_PROPERTY) == null) {
            try {
                System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("dataman-history").toString());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String previous;

    private HistoryFolder() {
    }

    public static void empty() throws IOException {
        previous = System.getProperty(AppPaths.DATA_DIR_PROPERTY);
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, HistoryDatabase.DATA_DIR.getParent().toString());
        Files.createDirectories(HistoryDatabase.DATA_DIR);
        try (Stream<Path> files = Files.list(HistoryDatabase.DATA_DIR)) {
            for (Path file : files.toList()) {
                if (Files.isRegularFile(file)) {
                    Files.delete(file);
                }
            }
        }
    }

    public static void restore() {
        if (previous == null) {
            System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
        } else {
            System.setProperty(AppPaths.DATA_DIR_PROPERTY, previous);
        }
    }
}

package t3.maintenance.storage.db.pool;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps track of the history database files in use, so maintenance leaves open ones alone. */
public final class DatabaseRegistry {

    private static final Set<String> OPEN = ConcurrentHashMap.newKeySet();

    private DatabaseRegistry() {
    }

    /**
     * Marks the file at the path open and gives its database, whose connections run in manual
     * commit mode; empty when the file is already open.
     */
    public static Optional<HistoryDatabase> open(String path) {
        // The key is resolved against the working directory, so two spellings of one file get the
        // same key.
        final String key = key(path);
        // add is atomic, so when two callers open one file at once, only one of them gets a
        // database.
        if (!OPEN.add(key)) {
            return Optional.empty();
        }
        // Each call of the database opens a new connection, which the caller commits and closes.
        return Optional.of(() -> {
            final java.sql.Connection conn = HistoryDatabase.connect("jdbc:sqlite:" + key);
            conn.setAutoCommit(false);
            return conn;
        });
    }

    /** Marks the file at the path open for a caller that keeps it, such as a store. */
    public static void register(String path) {
        // Unlike open, this never fails when the file is already marked.
        OPEN.add(key(path));
    }

    public static boolean isOpen(String path) {
        return OPEN.contains(key(path));
    }

    public static void close(String path) {
        OPEN.remove(key(path));
    }

    /**
     * e.g. "x/../c.db" and "./c.db" both give the absolute path of c.db.
     */
    private static String key(String path) {
        return Path.of(path).toAbsolutePath().normalize().toString();
    }
}

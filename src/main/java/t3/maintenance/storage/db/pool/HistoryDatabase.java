package t3.maintenance.storage.db.pool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import t3.utils.AppPaths;

/**
 * A local history database: one SQLite file per store in {@link #DATA_DIR}, handing out JDBC
 * connections.
 */
@FunctionalInterface
public interface HistoryDatabase {

    /**
     * Resolved once, when the interface is first used.
     */
    Path DATA_DIR = AppPaths.getDataDirectory().resolve("history");

    Connection getConnection() throws SQLException;

    /**
     * Opens a connection to the file the URL names. A new file frees deleted pages on request
     * (incremental vacuum), so purges and the vacuum can shrink it.
     */
    static Connection connect(String url) throws SQLException {
        try {
            // SQLite creates the file but not its folder. This does nothing when the folder
            // already exists.
            Files.createDirectories(DATA_DIR);
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
        Connection conn = DriverManager.getConnection(url);
        try (Statement st = conn.createStatement()) {
            // SQLite takes this setting only on a file with no tables yet, so an existing file
            // keeps its mode.
            st.execute("PRAGMA auto_vacuum = INCREMENTAL");
        }
        return conn;
    }
}

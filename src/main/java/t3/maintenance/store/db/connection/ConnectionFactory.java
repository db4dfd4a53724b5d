package t3.maintenance.store.db.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import t3.maintenance.storage.db.pool.DatabaseRegistry;
import t3.maintenance.storage.db.pool.HistoryDatabase;

/** Opens the database of a store, by its alias (such as "c" for c.db) or its URL. */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    /**
     * The database is marked open, so history maintenance leaves it alone; its connections know
     * the SQL function {@code distance(vector, query, metric)}.
     */
    public static HistoryDatabase create(String aliasOrUrl) throws SQLException {
        // Anything that does not start with the prefix is an alias, so "c" becomes the URL of c.db
        // in the history folder.
        final String url = aliasOrUrl.startsWith(ConnectionConfig.URL_PREFIX) ? aliasOrUrl
                : new ConnectionConfig(aliasOrUrl).getUrl();
        // Only the path is registered, so the key matches what DatabaseRegistry.isOpen computes
        // for the same file.
        DatabaseRegistry.register(url.substring(ConnectionConfig.URL_PREFIX.length()));
        return () -> {
            final Connection conn = HistoryDatabase.connect(url);
            // Every connection needs this function, because IndexTable and VectorTable sort by it
            // in SQL.
            DistanceFunction.register(conn);
            return conn;
        };
    }

    /** As {@link #create(String)}, failing when the file cannot be read within the timeout. */
    public static HistoryDatabase create(String url, long timeout, TimeUnit timeUnit) throws SQLException, TimeoutException {
        // The file is marked open before the probe runs, and it stays marked when the probe fails
        // or times out.
        final HistoryDatabase database = create(url);
        final CompletableFuture<Void> probe = CompletableFuture.runAsync(() -> {
            try (Connection conn = database.getConnection(); Statement st = conn.createStatement()) {
                st.execute("PRAGMA schema_version");
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            // A timeout comes out as TimeoutException, and the probe task keeps running.
            probe.get(timeout, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        } catch (ExecutionException e) {
            // The cause is the IllegalStateException thrown by the probe, which wraps the
            // SQLException.
            throw new SQLException(e.getCause());
        }
        return database;
    }
}

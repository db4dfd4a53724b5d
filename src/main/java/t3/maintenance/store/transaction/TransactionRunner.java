package t3.maintenance.store.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import t3.maintenance.storage.db.pool.HistoryDatabase;

/**
 * Keeps one connection to a database and runs work in transactions on it: committed when the work
 * ends, rolled back when it throws. Work started inside other work joins its transaction.
 */
public class TransactionRunner implements HistoryDatabase {

    /** Work done inside one transaction, with no result. */
    @FunctionalInterface
    public interface VoidWork {
        void execute() throws SQLException;
    }

    private final HistoryDatabase database;
    private Connection connection;
    private int depth;

    public TransactionRunner(HistoryDatabase database) {
        this.database = database;
    }

    /**
     * Reopens when the connection was never opened or has been closed, so callers never get a
     * closed one back.
     */
    public synchronized void ensureOpen() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = database.getConnection();
        }
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        ensureOpen();
        return connection;
    }

    public synchronized <T> T execute(TransactionWork<T> work) throws SQLException {
        ensureOpen();
        // Nested work joins the outer transaction and has no commit or rollback of its own. Its
        // exception rolls back only if it reaches the outermost call.
        if (depth > 0) {
            return work.execute();
        }
        connection.setAutoCommit(false);
        // Raised only once autocommit is off, so a failing setAutoCommit leaves depth at zero.
        depth++;
        try {
            final T result = work.execute();
            connection.commit();
            return result;
        } catch (SQLException | RuntimeException e) {
            connection.rollback();
            throw e;
        } finally {
            depth--;
            // Runs after both commit and rollback, so the shared connection is back in autocommit
            // for plain callers.
            connection.setAutoCommit(true);
        }
    }

    public void execute(VoidWork work) throws SQLException {
        execute(() -> {
            work.execute();
            return null;
        });
    }
}

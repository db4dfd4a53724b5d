package t3.maintenance.store.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.HistoryDatabase;

/** A table, or a family of tables, of a history database; it never closes the connection. */
public abstract class Table {
    /**
     * Each call to connection() asks the database again; with HistoryDatabase.connect that is a
     * new connection every time.
     */
    protected final HistoryDatabase database;

    protected Table(HistoryDatabase database) {
        this.database = database;
    }

    /** Names of every table in the database. */
    public List<String> listTables() throws SQLException {
        final List<String> names = new ArrayList<>();
        try (Statement st = connection().createStatement();
                ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }

    /** Whether the table of the collection with this id exists. */
    public boolean exists(String id) throws SQLException {
        // An exact, case-sensitive match on the table name.
        return listTables().contains(id);
    }

    /** Deletes every row of the collection's table. */
    public void deleteByCollection(String collectionId) throws SQLException {
        // The name is quoted into the SQL, not bound, because SQL parameters cannot stand for
        // table names.
        if (exists(collectionId)) {
            update("DELETE FROM " + quote(collectionId));
        }
    }

    /** Deletes the rows of the collection's table that were made with this metric. */
    public void deleteByMetric(String collectionId, DistanceMetric metric) throws SQLException {
        if (!exists(collectionId)) {
            return;
        }
        try (PreparedStatement ps = connection().prepareStatement("DELETE FROM " + quote(collectionId) + " WHERE metric = ?")) {
            ps.setString(1, metric.name());
            ps.executeUpdate();
        }
        // deleteByCollection does not do this, so only deletes by metric free pages at once.
        reclaim();
    }

    protected Connection connection() throws SQLException {
        return database.getConnection();
    }

    protected void update(String sql) throws SQLException {
        try (Statement st = connection().createStatement()) {
            st.executeUpdate(sql);
        }
    }

    /** Gives the pages freed by deletions back to the file system when the transaction ends. */
    protected void reclaim() throws SQLException {
        // Each run of the pragma frees one page of the free list.
        while (freePages() > 0) {
            try (Statement st = connection().createStatement()) {
                st.execute("PRAGMA incremental_vacuum");
            }
        }
    }

    private long freePages() throws SQLException {
        // No row reads as 0, which ends the reclaim loop.
        try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery("PRAGMA freelist_count")) {
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    /**
     * Inner quotes are doubled, e.g. a"b becomes "a""b", so any id stays a single identifier.
     */
    protected static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}

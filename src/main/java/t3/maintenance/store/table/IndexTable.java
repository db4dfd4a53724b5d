/*
 * Stores the encrypted vectors of all collections in one SQLite table, vector_index, with a
 * collection column telling them apart, so every query filters on it. insert creates the table on
 * first use. findNearest, exists, deleteByCollection and deleteByMetric first look for the table
 * with listTables and return empty, false or nothing when it is absent. Because the table is
 * shared, exists and deleteByCollection replace the Table versions, which look for a table named
 * after the collection. deleteByMetric and vacuum end with reclaim, which runs incremental vacuum
 * until the free-page list is empty.
 */
package t3.maintenance.store.table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.IndexCollection;
import t3.maintenance.store.record.vector.EncryptedVector;

/** The encrypted reference vectors of every collection, in one table keyed by the vector id. */
public class IndexTable extends Table {
    private static final String NAME = "vector_index";
    /**
     * This column order is shared by insert and findNearest. insert puts collection before it, so
     * its placeholders 2 to 6 follow this order, and so do findNearest's result columns 1 to 5.
     */
    private static final String COLUMNS = "reference, label, metric, created, vector";

    public IndexTable(HistoryDatabase database) {
        super(database);
    }

    private void createTable() throws SQLException {
        update("CREATE TABLE IF NOT EXISTS " + NAME + " (collection TEXT NOT NULL, reference BLOB, label BLOB,"
                + " metric TEXT NOT NULL, created TEXT NOT NULL, vector BLOB NOT NULL)");
    }

    public IndexCollection open(String collectionId, DistanceMetric metric) {
        // Passes -1 as the limit, while openWithLimit passes the caller's value. Neither call
        // touches the database.
        return new IndexCollection(collectionId, metric, -1);
    }

    public IndexCollection openWithLimit(String collectionId, DistanceMetric metric, int limit) {
        return new IndexCollection(collectionId, metric, limit);
    }

    /** Returns the number of vectors added. */
    public int insert(String collectionId, List<EncryptedVector> vectors) throws SQLException {
        createTable();
        int count = 0;
        try (PreparedStatement ps = connection().prepareStatement(
                "INSERT INTO " + NAME + " (collection, " + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)")) {
            // Each vector is its own executeUpdate and the counts are summed, so a full run
            // returns vectors.size(). An empty list returns 0 but still creates the table.
            for (EncryptedVector vector : vectors) {
                ps.setString(1, collectionId);
                ps.setBytes(2, vector.getEncryptedReference());
                ps.setBytes(3, vector.getEncryptedLabel());
                ps.setString(4, vector.getMetric().name());
                ps.setString(5, vector.getTimestamp().toString());
                ps.setBytes(6, vector.getEncryptedVector());
                count += ps.executeUpdate();
            }
        }
        return count;
    }

    /** The vector nearest the encrypted query vector by the metric. */
    public Optional<EncryptedVector> findNearest(String collectionId, byte[] encryptedQuery, DistanceMetric metric) throws SQLException {
        if (!listTables().contains(NAME)) {
            return Optional.empty();
        }
        try (PreparedStatement ps = connection().prepareStatement("SELECT " + COLUMNS + " FROM " + NAME
                + " WHERE collection = ? AND metric = ? ORDER BY distance(vector, ?, metric) LIMIT 1")) {
            ps.setString(1, collectionId);
            ps.setString(2, metric.name());
            ps.setBytes(3, encryptedQuery);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return Optional.empty();
                }
                return Optional.of(new EncryptedVector(rs.getBytes(1), rs.getBytes(2), DistanceMetric.valueOf(rs.getString(3)),
                        LocalDateTime.parse(rs.getString(4)), rs.getBytes(5)));
            }
        }
    }

    /** Whether the collection has any vectors here. */
    @Override
    public boolean exists(String collectionId) throws SQLException {
        if (!listTables().contains(NAME)) {
            return false;
        }
        // One matching row is enough, so LIMIT 1 stops the scan at the first one.
        try (PreparedStatement ps = connection().prepareStatement("SELECT 1 FROM " + NAME + " WHERE collection = ? LIMIT 1")) {
            ps.setString(1, collectionId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    @Override
    public void deleteByCollection(String collectionId) throws SQLException {
        if (!listTables().contains(NAME)) {
            return;
        }
        try (PreparedStatement ps = connection().prepareStatement("DELETE FROM " + NAME + " WHERE collection = ?")) {
            ps.setString(1, collectionId);
            ps.executeUpdate();
        }
    }

    @Override
    public void deleteByMetric(String collectionId, DistanceMetric metric) throws SQLException {
        if (!listTables().contains(NAME)) {
            return;
        }
        try (PreparedStatement ps = connection().prepareStatement("DELETE FROM " + NAME + " WHERE collection = ? AND metric = ?")) {
            ps.setString(1, collectionId);
            ps.setString(2, metric.name());
            ps.executeUpdate();
        }
        reclaim();
    }

    /** Gives every free page of the database file back to the file system. */
    public void vacuum() throws SQLException {
        reclaim();
    }
}

/*
 * Stores encrypted documents in one SQLite table per collection, named by the quoted collection
 * id. insertVectors creates the table on first use and sends its rows as one batch. findNearest
 * and listDocuments check exists first and return empty when the table is missing; otherwise they
 * share read to turn result rows into EncryptedDocument objects. Both reads filter by the metric's
 * enum name, so rows of other metrics in the same table are never returned.
 */
package t3.maintenance.store.table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.VectorHandle;
import t3.maintenance.store.record.document.EncryptedDocument;

/**
 * The encrypted text chunks and vectors of each collection, one table per collection named by its
 * vector id.
 */
public class VectorTable extends Table {
    private static final String COLUMNS = "text, data, metric, created";

    public VectorTable(HistoryDatabase database) {
        super(database);
    }

    /**
     * Builds a handle from the id and metric without touching the database.
     */
    public VectorHandle open(String collectionId, DistanceMetric metric) {
        return new VectorHandle(collectionId, metric);
    }

    /** Returns the update count of each insert. */
    public int[] insertVectors(String collectionId, List<EncryptedDocument> documents) throws SQLException {
        update("CREATE TABLE IF NOT EXISTS " + quote(collectionId)
                + " (text BLOB, data BLOB NOT NULL, metric TEXT NOT NULL, created TEXT NOT NULL)");
        try (PreparedStatement ps = connection().prepareStatement(
                "INSERT INTO " + quote(collectionId) + " (" + COLUMNS + ") VALUES (?, ?, ?, ?)")) {
            for (EncryptedDocument document : documents) {
                ps.setBytes(1, document.getEncryptedText());
                ps.setBytes(2, document.getEncryptedData());
                ps.setString(3, document.getMetric().name());
                ps.setString(4, document.getTimestamp().toString());
                ps.addBatch();
            }
            // executeBatch sends every added row at once and returns one update count per
            // document, in list order. An empty list gives an empty array, though the table is
            // still created.
            return ps.executeBatch();
        }
    }

    /** The document whose vector lies nearest the encrypted query vector by the metric. */
    public Optional<EncryptedDocument> findNearest(String collectionId, byte[] encryptedQuery, DistanceMetric metric) throws SQLException {
        if (!exists(collectionId)) {
            return Optional.empty();
        }
        try (PreparedStatement ps = connection().prepareStatement("SELECT " + COLUMNS + " FROM " + quote(collectionId)
                + " WHERE metric = ? ORDER BY distance(data, ?, metric) LIMIT 1")) {
            ps.setString(1, metric.name());
            ps.setBytes(2, encryptedQuery);
            final List<EncryptedDocument> found = read(ps);
            return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
        }
    }

    /** The documents of the metric in insertion order, at most limit of them (all when negative). */
    public List<EncryptedDocument> listDocuments(String collectionId, DistanceMetric metric, int limit) throws SQLException {
        if (!exists(collectionId)) {
            return new ArrayList<>();
        }
        try (PreparedStatement ps = connection().prepareStatement("SELECT " + COLUMNS + " FROM " + quote(collectionId)
                + " WHERE metric = ? ORDER BY rowid LIMIT ?")) {
            ps.setString(1, metric.name());
            ps.setInt(2, limit);
            return read(ps);
        }
    }

    public void deleteTable(String collectionId) throws SQLException {
        update("DROP TABLE IF EXISTS " + quote(collectionId));
    }

    private static List<EncryptedDocument> read(PreparedStatement ps) throws SQLException {
        final List<EncryptedDocument> documents = new ArrayList<>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Column indices follow COLUMNS: 3 is metric, 1 is text, 4 is created and 2 is
                // data. This matches the constructor's order of metric, text, timestamp, data.
                documents.add(new EncryptedDocument(DistanceMetric.valueOf(rs.getString(3)), rs.getBytes(1),
                        LocalDateTime.parse(rs.getString(4)), rs.getBytes(2)));
            }
        }
        return documents;
    }
}

/*
 * Keeps document rows in one SQLite table per collection, named by the id the caller passes. Every
 * statement wraps that id with quote, which doubles any double quote in it. insert creates the
 * table on first use. findByCollection and deleteDocument first check that the table exists and
 * give an empty list or zero otherwise, and deleteTable drops the table. The metric is stored by
 * its enum name and the creation date as LocalDateTime text, which the reads turn back with
 * valueOf and parse.
 */
package t3.maintenance.store.table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.record.DocumentRecord;

/** The documents of each collection, one table per collection named by its document id. */
public class DocumentTable extends Table {

    public DocumentTable(HistoryDatabase database) {
        super(database);
    }

    public void insert(String collectionId, DocumentRecord record) throws SQLException {
        // CREATE TABLE IF NOT EXISTS lets insert work the same for a new or an existing
        // collection. Name and status may be NULL.
        update("CREATE TABLE IF NOT EXISTS " + quote(collectionId)
                + " (name TEXT, status TEXT, metric TEXT NOT NULL, created TEXT NOT NULL)");
        try (PreparedStatement ps = connection().prepareStatement(
                "INSERT INTO " + quote(collectionId) + " (name, status, metric, created) VALUES (?, ?, ?, ?)")) {
            ps.setString(1, record.getName());
            ps.setString(2, record.getStatus());
            ps.setString(3, record.getMetric().name());
            ps.setString(4, record.getCreationDate().toString());
            ps.executeUpdate();
        }
    }

    /** The collection's documents; none when it has no table. */
    public List<DocumentRecord> findByCollection(String collectionId) throws SQLException {
        final List<DocumentRecord> records = new ArrayList<>();
        // The check avoids the SQLException that a SELECT on a missing table would raise. The
        // empty list returned is a new ArrayList that the caller may change.
        if (!exists(collectionId)) {
            return records;
        }
        try (PreparedStatement ps = connection().prepareStatement(
                "SELECT name, status, metric, created FROM " + quote(collectionId));
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                records.add(new DocumentRecord(rs.getString(1), rs.getString(2),
                        DistanceMetric.valueOf(rs.getString(3)), LocalDateTime.parse(rs.getString(4))));
            }
        }
        return records;
    }

    /** Deletes the documents of that name and metric; returns how many. */
    public int deleteDocument(String collectionId, DocumentRecord record) throws SQLException {
        if (!exists(collectionId)) {
            return 0;
        }
        try (PreparedStatement ps = connection().prepareStatement(
                "DELETE FROM " + quote(collectionId) + " WHERE name = ? AND metric = ?")) {
            ps.setString(1, record.getName());
            ps.setString(2, record.getMetric().name());
            return ps.executeUpdate();
        }
    }

    public void deleteTable(String collectionId) throws SQLException {
        update("DROP TABLE IF EXISTS " + quote(collectionId));
    }
}

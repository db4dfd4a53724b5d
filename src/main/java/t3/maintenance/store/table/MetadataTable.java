/*
 * Keeps one row per collection in the table collections, mapping its index id to a vector id and a
 * document id that this class generates. findCollection, addCollection, removeCollection and
 * rename query the table directly, so createTable must run before them. loadAll checks
 * isInitialized first and returns an empty set when the table is missing.
 */
package t3.maintenance.store.table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.record.CollectionRecord;

/**
 * Maps each collection (by its hashed name, the index id) to the ids of its vector and document
 * tables.
 */
public class MetadataTable extends Table {
    private static final String NAME = "collections";

    public MetadataTable(HistoryDatabase database) {
        super(database);
    }

    public void createTable() throws SQLException {
        update("CREATE TABLE IF NOT EXISTS " + NAME
                + " (index_id TEXT PRIMARY KEY, vector_id TEXT NOT NULL, document_id TEXT NOT NULL)");
    }

    /**
     * True once createTable has run, since it looks for this table's name among all tables of the
     * database.
     */
    public boolean isInitialized() throws SQLException {
        return listTables().contains(NAME);
    }

    public Optional<CollectionRecord> findCollection(String indexId) throws SQLException {
        try (PreparedStatement ps = connection().prepareStatement(
                "SELECT index_id, vector_id, document_id FROM " + NAME + " WHERE index_id = ?")) {
            ps.setString(1, indexId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? Optional.of(read(rs)) : Optional.empty();
            }
        }
    }

    /** Adds the collection with new vector and document table ids. */
    public void addCollection(String indexId) throws SQLException {
        try (PreparedStatement ps = connection().prepareStatement(
                "INSERT INTO " + NAME + " (index_id, vector_id, document_id) VALUES (?, ?, ?)")) {
            ps.setString(1, indexId);
            // Each newId call draws a fresh random UUID, so the two ids differ, each a letter
            // prefix followed by 32 hex digits. Since index_id is the primary key, adding an index
            // id that is already present makes SQLite reject the insert with an SQLException.
            ps.setString(2, "v" + newId());
            ps.setString(3, "d" + newId());
            ps.executeUpdate();
        }
    }

    public void removeCollection(String indexId) throws SQLException {
        try (PreparedStatement ps = connection().prepareStatement("DELETE FROM " + NAME + " WHERE index_id = ?")) {
            ps.setString(1, indexId);
            ps.executeUpdate();
        }
    }

    /** Returns the number of collections renamed. */
    public int rename(String oldIndexId, String newIndexId) throws SQLException {
        // Returns 0 when oldIndexId is unknown and 1 otherwise, as index_id is unique. Renaming
        // onto an index id already present violates the primary key and throws.
        try (PreparedStatement ps = connection().prepareStatement("UPDATE " + NAME + " SET index_id = ? WHERE index_id = ?")) {
            ps.setString(1, newIndexId);
            ps.setString(2, oldIndexId);
            return ps.executeUpdate();
        }
    }

    /** Every collection; none when the table was never created. */
    public HashSet<CollectionRecord> loadAll() throws SQLException {
        final HashSet<CollectionRecord> records = new HashSet<>();
        if (!isInitialized()) {
            return records;
        }
        try (PreparedStatement ps = connection().prepareStatement("SELECT index_id, vector_id, document_id FROM " + NAME);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                records.add(read(rs));
            }
        }
        return records;
    }

    private static CollectionRecord read(ResultSet rs) throws SQLException {
        return new CollectionRecord(rs.getString(1), rs.getString(2), rs.getString(3));
    }

    private static String newId() {
        // A random UUID's 36-character text minus its four hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}

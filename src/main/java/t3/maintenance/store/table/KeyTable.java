/*
 * Stores the store's encrypted data key and its IV as two blobs in the table ektn. createTable
 * must have made that table before findKey, addKey or clear run, since none of them checks for it
 * and SQLite raises an SQLException on a missing table.
 */
package t3.maintenance.store.table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import t3.maintenance.storage.db.pool.HistoryDatabase;
import t3.maintenance.store.record.KeyRecord;

/** Holds the wrapped data key of the store (table {@code ektn}). */
public class KeyTable extends Table {
    private static final String NAME = "ektn";

    public KeyTable(HistoryDatabase database) {
        super(database);
    }

    public void createTable() throws SQLException {
        update("CREATE TABLE IF NOT EXISTS " + NAME + " (ekey BLOB NOT NULL, iv BLOB NOT NULL)");
    }

    public Optional<KeyRecord> findKey() throws SQLException {
        try (PreparedStatement ps = connection().prepareStatement("SELECT ekey, iv FROM " + NAME + " LIMIT 1");
                ResultSet rs = ps.executeQuery()) {
            // Only the first row is read, and without ORDER BY SQLite picks which one when there
            // are several. addKey appends rather than replaces, so running clear before addKey
            // keeps a single key.
            return rs.next() ? Optional.of(new KeyRecord(rs.getBytes(1), rs.getBytes(2))) : Optional.empty();
        }
    }

    public void addKey(KeyRecord record) throws SQLException {
        try (PreparedStatement ps = connection().prepareStatement("INSERT INTO " + NAME + " (ekey, iv) VALUES (?, ?)")) {
            ps.setBytes(1, record.getEncryptedKey());
            ps.setBytes(2, record.getIv());
            ps.executeUpdate();
        }
    }

    public void clear() throws SQLException {
        update("DELETE FROM " + NAME);
    }
}

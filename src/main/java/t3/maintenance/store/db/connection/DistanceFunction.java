/*
 * Adds a SQLite function named distance to a connection. Each call reads two encrypted vector
 * blobs and a metric name, decrypts both, decodes them to float lists and returns the metric's
 * distance as a double.
 */
package t3.maintenance.store.db.connection;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.sqlite.Function;

import app.store.crypto.CryptoBox;
import app.store.crypto.CryptoException;
import t3.maintenance.distance.DistanceMetric;
import t3.maintenance.store.record.vector.VectorRecord;

/**
 * SQL function {@code distance(vector, query, metric)}: decrypts two stored vectors with the
 * store's key and gives their distance by the named metric.
 */
class DistanceFunction extends Function {
    private CryptoBox cipher;

    static void register(Connection conn) throws SQLException {
        // Each connection gets its own instance, so each keeps its own CryptoBox.
        Function.create(conn, "distance", new DistanceFunction());
    }

    @Override
    protected void xFunc() throws SQLException {
        try {
            // The CryptoBox is made on first use and kept for later calls.
            if (cipher == null) {
                cipher = new CryptoBox();
            }
            // valueOf needs the exact constant name, so "COSINE" works and "cosine" throws.
            final DistanceMetric metric = DistanceMetric.valueOf(value_text(2));
            result(metric.distance(decode(value_blob(0)), decode(value_blob(1))));
        } catch (CryptoException e) {
            // Decryption failures reach SQLite as SQLException.
            throw new SQLException(e);
        }
    }

    private java.util.List<Float> decode(byte[] encrypted) throws CryptoException {
        return VectorRecord.decodeVector(new String(cipher.decrypt(encrypted), StandardCharsets.UTF_8));
    }
}

/*
 * Carries one index entry in the shape IndexTable stores it: reference, label and vector as
 * ciphertext bytes, with metric and timestamp readable.
 */
package t3.maintenance.store.record.vector;

import java.time.LocalDateTime;

import t3.maintenance.distance.DistanceMetric;

/** A vector and the reference it belongs to, encrypted. */
public class EncryptedVector {
    private final byte[] encryptedReference;
    private final byte[] encryptedLabel;
    /**
     * Kept in the clear because IndexTable filters rows with metric = ? on its name and passes the
     * stored metric column to the distance function.
     */
    private final DistanceMetric metric;
    private final LocalDateTime timestamp;
    private final byte[] encryptedVector;

    /**
     * The arguments follow the column order reference, label, metric, created, vector, which is
     * the order IndexTable.findNearest reads them in.
     */
    public EncryptedVector(byte[] encryptedReference, byte[] encryptedLabel, DistanceMetric metric, LocalDateTime timestamp,
            byte[] encryptedVector) {
        this.encryptedReference = encryptedReference;
        this.encryptedLabel = encryptedLabel;
        this.metric = metric;
        this.timestamp = timestamp;
        this.encryptedVector = encryptedVector;
    }

    public byte[] getEncryptedReference() {
        return encryptedReference;
    }

    public byte[] getEncryptedLabel() {
        return encryptedLabel;
    }

    public DistanceMetric getMetric() {
        return metric;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getEncryptedVector() {
        return encryptedVector;
    }
}

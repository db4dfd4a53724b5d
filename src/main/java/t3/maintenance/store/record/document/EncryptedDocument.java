/*
 * Carries a chunk whose text and data are ciphertext bytes while the metric and timestamp stay
 * readable. This lets VectorTable filter rows by the metric's enum name and store the time as
 * LocalDateTime text. VectorTable.insertVectors writes these fields and its read method rebuilds
 * them from a row.
 */
package t3.maintenance.store.record.document;

import java.time.LocalDateTime;

import t3.maintenance.distance.DistanceMetric;

/** A text chunk and its vector data, encrypted. */
public class EncryptedDocument {
    private final DistanceMetric metric;
    private final byte[] encryptedText;
    private final LocalDateTime timestamp;
    private final byte[] encryptedData;

    public EncryptedDocument(DistanceMetric metric, byte[] encryptedText, LocalDateTime timestamp, byte[] encryptedData) {
        this.metric = metric;
        this.encryptedText = encryptedText;
        this.timestamp = timestamp;
        this.encryptedData = encryptedData;
    }

    public DistanceMetric getMetric() {
        return metric;
    }

    public byte[] getEncryptedText() {
        return encryptedText;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }
}

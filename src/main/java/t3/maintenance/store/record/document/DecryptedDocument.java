/*
 * Holds one text chunk with its metric, timestamp and vector data as plain values. All four fields
 * are final and are set only by the constructor. getData hands back the stored array itself, so a
 * caller's changes to it show here.
 */
package t3.maintenance.store.record.document;

import java.time.LocalDateTime;

import t3.maintenance.distance.DistanceMetric;

/** A text chunk and its vector data, in the clear. */
public class DecryptedDocument {
    private final DistanceMetric metric;
    private final String text;
    private final LocalDateTime timestamp;
    private final byte[] data;

    public DecryptedDocument(DistanceMetric metric, String text, LocalDateTime timestamp, byte[] data) {
        this.metric = metric;
        this.text = text;
        this.timestamp = timestamp;
        this.data = data;
    }

    public DistanceMetric getMetric() {
        return metric;
    }

    public String getText() {
        return text;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data;
    }
}

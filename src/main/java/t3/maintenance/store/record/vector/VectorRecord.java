/*
 * Pairs a reference and a metric with a timestamp and a list of float components. It also converts
 * such lists to and from comma-joined text, and decodeVector reads back what encodeVector writes.
 */
package t3.maintenance.store.record.vector;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import t3.maintenance.codec.MetricCodec;
import t3.maintenance.distance.DistanceMetric;

/** A vector and the reference it belongs to, in the clear. */
public class VectorRecord {
    private final MetricCodec reference;
    private final DistanceMetric metric;
    private final LocalDateTime timestamp;
    private final List<Float> vector;

    public VectorRecord(MetricCodec reference, DistanceMetric metric, LocalDateTime timestamp, List<Float> vector) {
        this.reference = reference;
        this.metric = metric;
        this.timestamp = timestamp;
        this.vector = vector;
    }

    /** The components separated by commas, e.g. "0.5,1.0". */
    public static String encodeVector(List<Float> vector) {
        return vector.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    public static List<Float> decodeVector(String text) {
        final List<Float> vector = new ArrayList<>();
        // An empty string means an empty vector, which is what encodeVector gives for an empty
        // list. Without this check, split would yield one empty part and parseFloat would throw
        // NumberFormatException.
        if (!text.isEmpty()) {
            for (String part : text.split(",")) {
                // For example, "0.5,1.0" splits into "0.5" and "1.0" and gives [0.5, 1.0]. A part
                // that is not a number throws NumberFormatException.
                vector.add(Float.parseFloat(part));
            }
        }
        return vector;
    }

    public MetricCodec getReference() {
        return reference;
    }

    public DistanceMetric getMetric() {
        return metric;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public List<Float> getVector() {
        return vector;
    }
}

package t3.maintenance.codec;

import java.util.UUID;

/** A named item identified by a UUID: a compared metric, or the reference a stored vector points to. */
public class MetricCodec {
    private final UUID uuid;
    private final String label;

    public MetricCodec(UUID uuid, String label) {
        this.uuid = uuid;
        this.label = label;
    }

    /** Rebuilds a reference from its stored UUID text; the label is not stored with it. */
    public static MetricCodec parseReference(String reference) {
        // Throws IllegalArgumentException for text that is not a UUID; the label, and so getName,
        // is null.
        return new MetricCodec(UUID.fromString(reference), null);
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Same value as getLabel.
     */
    public String getName() {
        return label;
    }
}

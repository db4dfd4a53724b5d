package t3.maintenance.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import t3.maintenance.distance.DistanceMetric;

/** The metrics a comparison covers. */
public class MetricCodecSet extends ArrayList<MetricCodec> {

    /** One codec per distance metric, named after it. */
    public static MetricCodecSet getDefault() {
        MetricCodecSet set = new MetricCodecSet();
        for (DistanceMetric metric : DistanceMetric.values()) {
            // Name-based UUIDs, so a metric gets the same UUID on every run; renaming a constant
            // changes its UUID.
            set.add(new MetricCodec(UUID.nameUUIDFromBytes(metric.name().getBytes(StandardCharsets.UTF_8)), metric.name()));
        }
        return set;
    }
}

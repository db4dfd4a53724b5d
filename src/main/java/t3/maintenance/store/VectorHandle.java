package t3.maintenance.store;

import t3.maintenance.distance.DistanceMetric;

/** The vector table of one collection, opened for a metric. */
public class VectorHandle {
    /**
     * Opening does not touch the database; the handle only holds the id and the metric.
     */
    private final String collectionId;
    private final DistanceMetric metric;

    public VectorHandle(String collectionId, DistanceMetric metric) {
        this.collectionId = collectionId;
        this.metric = metric;
    }
}

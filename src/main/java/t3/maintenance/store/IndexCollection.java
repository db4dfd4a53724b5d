package t3.maintenance.store;

import t3.maintenance.distance.DistanceMetric;

/** The index vectors of one collection, opened for a metric, at most limit of them (all when negative). */
public class IndexCollection {
    private final String collectionId;
    private final DistanceMetric metric;
    /**
     * Negative means no limit; IndexTable.open passes -1.
     */
    private final int limit;

    public IndexCollection(String collectionId, DistanceMetric metric, int limit) {
        this.collectionId = collectionId;
        this.metric = metric;
        this.limit = limit;
    }
}

/*
 * Holds a document's name, status text, metric and creation time as given; the fields are final,
 * only read by getters, and nothing is checked, so a null passes through as it came.
 */
package t3.maintenance.store.record;

import java.time.LocalDateTime;

import t3.maintenance.distance.DistanceMetric;

/** A document added to a collection: its name, processing status, metric and creation date. */
public class DocumentRecord {
    private final String name;
    private final String status;
    private final DistanceMetric metric;
    private final LocalDateTime creationDate;

    public DocumentRecord(String name, String status, DistanceMetric metric, LocalDateTime creationDate) {
        this.name = name;
        this.status = status;
        this.metric = metric;
        this.creationDate = creationDate;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public DistanceMetric getMetric() {
        return metric;
    }

    public LocalDateTime getCreationDate() {
        return creationDate;
    }
}

/*
 * Keeps the state of one comparison: a metric codec set, a snapshot of diff entries built from it,
 * a separate item list, and a report. rebuild replaces the snapshot with one entry per codec in
 * the set. Each entry is marked as differing between the context's left and right sources and
 * named after the metric on both sides. getSortedItems returns a sorted copy of that snapshot. The
 * item list is only stored and returned.
 */
package t3.maintenance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import t3.compare.context.ComparisonContext;
import t3.compare.results.entries.DiffEntry;
import t3.maintenance.codec.MetricCodec;
import t3.maintenance.codec.MetricCodecSet;
import t3.maintenance.storage.model.ComparisonReport;
import app.utils.document.Relation;

public class DiffModel {

    private final ComparisonContext context;
    private final List snapshot = new ArrayList();
    private List items = new LinkedList();
    private MetricCodecSet settings = MetricCodecSet.getDefault();
    private ComparisonReport report;

    public DiffModel(ComparisonContext context) {
        this.context = context;
    }

    /**
     * Does not rebuild the snapshot; getSortedItems keeps returning entries for the old codecs
     * until rebuild is called.
     */
    public void setSettings(MetricCodecSet settings) {
        this.settings = settings;
    }

    public MetricCodecSet getSettings() {
        return settings;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getSortedItems() {
        List sorted = new ArrayList(settings.size());
        sorted.addAll(snapshot);
        // Sorting a copy leaves the snapshot in codec-iteration order; with both names equal, an
        // entry for metric "x" gets the key "xx" (see EntryComparator).
        Collections.sort(sorted, new EntryComparator(this));
        return sorted;
    }

    public void rebuild() {
        snapshot.clear();
        for (MetricCodec metric : settings) {
            snapshot.add(new DiffEntry(Relation.DIFFERING, context.getLeftSource(), context.getRightSource(), metric.getName(), metric.getName()));
        }
    }

    public boolean isEmpty() {
        // Looks at the codec set, not the snapshot, so the answer holds even before the first
        // rebuild.
        return settings == null || settings.isEmpty();
    }


    public void setReport(ComparisonReport report) {
        this.report = report;
    }

    public ComparisonReport getReport() {
        return report;
    }

}

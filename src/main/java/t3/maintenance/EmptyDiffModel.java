/*
 * A DiffModel that holds nothing. It passes a null context, ignores every setter and rebuild,
 * returns new empty lists and a null report, reports the default codec set, and is always empty.
 * Because rebuild is overridden, the parent's code never reaches the null context.
 */
package t3.maintenance;

import java.util.ArrayList;
import java.util.List;

import t3.maintenance.codec.MetricCodecSet;
import t3.maintenance.storage.model.ComparisonReport;

public class EmptyDiffModel extends DiffModel {

    public EmptyDiffModel() {
        super(null);
    }

    @Override
    public void setSettings(MetricCodecSet settings) {

    }

    @Override
    public MetricCodecSet getSettings() {
        return MetricCodecSet.getDefault();
    }

    @Override
    public List getItems() {
        // A new list on each call, so anything a caller adds to it is dropped.
        return new ArrayList();
    }

    @Override
    public void setItems(List items) {

    }

    @Override
    public List getSortedItems() {
        return new ArrayList();
    }

    @Override
    public void rebuild() {

    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void setReport(ComparisonReport report) {

    }

    @Override
    public ComparisonReport getReport() {
        return null;
    }
}

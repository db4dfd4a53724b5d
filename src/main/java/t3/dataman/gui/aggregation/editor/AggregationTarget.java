package t3.dataman.gui.aggregation.editor;

/**
 * An editor that takes an aggregation pipeline; the AI Helper writes aggregate queries for it.
 */
public interface AggregationTarget {
}

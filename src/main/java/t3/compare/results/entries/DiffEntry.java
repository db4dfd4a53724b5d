/*
 * Stores, unchanged after construction, the relation of one compared pair, the source each side
 * came from and each side's item; only the two items are read back.
 */
package t3.compare.results.entries;

import app.utils.document.Relation;

/** One line of a comparison: an item on each side and how they compare. */
public class DiffEntry {
    private final Relation status;
    private final Object leftSource;
    private final Object rightSource;
    private final Object leftItem;
    private final Object rightItem;

    /**
     * The arguments are kept as given, with no null checks.
     */
    public DiffEntry(Relation status, Object leftSource, Object rightSource, Object leftItem, Object rightItem) {
        this.status = status;
        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
    }

    public Object getLeftItem() {
        return leftItem;
    }

    public Object getRightItem() {
        return rightItem;
    }
}

package t3.dataman.gui;

/**
 * A collection view whose query the AI Helper can change.
 */
public interface CollectionTarget {

    /** Whether the view holds edits not yet saved. */
    boolean isDirty();
}

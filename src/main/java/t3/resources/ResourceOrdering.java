package t3.resources;

import java.util.Comparator;

/**
 * The order of the connection tree: folders first, then by name, ignoring case.
 */
public enum ResourceOrdering {
    INSTANCE;

    /**
     * false sorts before true, so folders come first. A null name sorts as "", first in its group.
     */
    private final Comparator<ResourceEntry> comparator = Comparator
            .comparing((ResourceEntry e) -> !e.getMeta().isFolder())
            .thenComparing(e -> e.getName() == null ? "" : e.getName(), String.CASE_INSENSITIVE_ORDER);

    public Comparator<ResourceEntry> getComparator() {
        return comparator;
    }
}

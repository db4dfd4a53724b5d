package t3.resources.model;

import t3.resources.ConnectionItem;
import t3.resources.ResourceEntry;

/**
 * Reads the parts of a tree entry, for use in streams.
 */
public final class ResourceMapper {

    private ResourceMapper() {
    }

    /**
     * Works as a method reference in streams. A null entry throws NullPointerException, and the
     * content itself may be null.
     */
    public static ConnectionItem getContent(ResourceEntry entry) {
        return entry.getContent();
    }

    public static String getName(ResourceEntry entry) {
        return entry.getName();
    }
}

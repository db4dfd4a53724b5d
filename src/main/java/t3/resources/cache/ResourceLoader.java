package t3.resources.cache;

import t3.resources.ResourceEntry;

/**
 * Makes sure an entry of the connection tree holds its content.
 */
public enum ResourceLoader {
    INSTANCE;

    /**
     * @return the entry with its content, or null when the content is not there
     */
    public ResourceEntry ensureResourceContentIsCached(ResourceEntry entry) {
        // Loads nothing. It returns the entry only when it already holds content, and null for a
        // null entry.
        return entry == null || entry.getContent() == null ? null : entry;
    }
}

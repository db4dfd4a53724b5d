package t3.resources;

import java.util.Objects;
import java.util.UUID;

/**
 * An entry of the connection tree: its place (meta) and, once loaded, its content.
 */
public class ResourceEntry {

    private final UUID resourceId;
    private final String name;
    private final ResourceMeta meta;
    /**
     * Not final, and may be null until loaded. ResourceLoader returns null for such an entry.
     */
    private ConnectionItem content;

    public ResourceEntry(UUID resourceId, String name, ResourceMeta meta, ConnectionItem content) {
        this.resourceId = resourceId;
        this.name = name;
        this.meta = meta;
        this.content = content;
    }

    public UUID getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public ResourceMeta getMeta() {
        return meta;
    }

    public ConnectionItem getContent() {
        return content;
    }

    /**
     * Raw parent key, which need not be a UUID. getOwnerId gives the folder id or null.
     */
    public String getParentId() {
        return meta.getParentId();
    }

    /**
     * The id of the folder holding the entry, null at the top.
     */
    public UUID getOwnerId() {
        try {
            return meta.getParentId() == null ? null : UUID.fromString(meta.getParentId());
        } catch (IllegalArgumentException e) {
            // parented to something that is not a tree node, such as a SQL connection's ObjectId
            return null;
        }
    }

    /**
     * Equality and hash go by resourceId alone, so a renamed or moved entry stays equal. Two
     * entries with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceEntry && Objects.equals(resourceId, ((ResourceEntry) o).resourceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(resourceId);
    }
}

package t3.resources;

/**
 * Where an entry sits in the connection tree: its key, its parent's key and whether it is a folder.
 */
public class ResourceMeta {

    private final String metaKey;
    private final boolean folder;
    /**
     * The only mutable field, because moving an entry changes its parent. The key and folder kind
     * stay fixed.
     */
    private String parentId;

    public ResourceMeta(String metaKey, String parentId, boolean folder) {
        this.metaKey = metaKey;
        this.parentId = parentId;
        this.folder = folder;
    }

    public String getMetaKey() {
        return metaKey;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isFolder() {
        return folder;
    }
}

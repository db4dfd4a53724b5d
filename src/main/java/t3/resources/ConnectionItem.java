package t3.resources;

import java.util.UUID;

/**
 * An item of the connection tree: a connection or a folder.
 */
public interface ConnectionItem {

    /**
     * The item's own id, used to identify it in the tree.
     */
    UUID getId();

    /**
     * The item as an entry of the tree.
     */
    ResourceEntry toNode();
}

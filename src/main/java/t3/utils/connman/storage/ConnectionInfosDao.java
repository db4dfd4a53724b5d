package t3.utils.connman.storage;

import java.util.UUID;

/**
 * Owner of stored connection entries; gives out the storage ids that tell entries apart on disk.
 */
public interface ConnectionInfosDao {

    static String newStorageId() {
        // A random UUID of 36 characters; it is not checked against ids already in use.
        return UUID.randomUUID().toString();
    }
}

package t3.dataman.mongodb.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the program keeps for the signed-in account's session; cleared when the account or
 * licence changes.
 */
public final class MongoAppCache {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    private MongoAppCache() {
    }

    /**
     * ConcurrentHashMap lets clear run while other threads use the map; entries added during the
     * clear may survive it.
     */
    public static void clear() {
        VALUES.clear();
    }
}

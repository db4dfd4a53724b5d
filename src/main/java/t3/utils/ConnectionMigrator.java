package t3.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import app.utils.connman.ConnectionInfo2;

/**
 * Brings connections read from a file older than format 16 up to date: old files may lack ids
 * and names, and may list a connection twice.
 */
public final class ConnectionMigrator {

    private ConnectionMigrator() {
    }

    /**
     * Gives every connection an id and a name.
     */
    public static void migrateConnections(List connections) {
        // Null entries are skipped here and removed by cleanUpConnections.
        for (ConnectionInfo2 connection : (List<ConnectionInfo2>) connections) {
            if (connection == null) {
                continue;
            }
            if (connection.getId() == null) {
                connection.setId(UUID.randomUUID());
            }
            if (connection.getName() == null || connection.getName().isBlank()) {
                connection.setName("Connection " + connection.getHostDisplay());
            }
        }
    }

    /**
     * Drops empty entries and later duplicates of the same id.
     */
    public static void cleanUpConnections(List connections) {
        // Keeps the first occurrence of each id. Run it after migrateConnections: entries without
        // an id all share the null key, so all but the first would be dropped.
        Set<UUID> seen = new HashSet<>();
        ((List<ConnectionInfo2>) connections).removeIf(c -> Objects.isNull(c) || !seen.add(c.getId()));
    }
}

/*
 * Identifies one collection by connection id, server, database and collection name. equals and
 * hashCode both use all four values. toMap and fromMap convert it to string map entries and back.
 */
package t3.dataman.gui.prompt;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class DbConnection {
    private final UUID connectionId;
    private final String server;
    private final String database;
    private final String collection;

    public DbConnection(UUID connectionId, String server, String database, String collection) {
        this.connectionId = connectionId;
        this.server = server;
        this.database   = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so null compares unequal without a separate check.
        if (!(o instanceof DbConnection)) return false;

        DbConnection that = (DbConnection) o;
        // Objects.equals treats two null fields as equal, so partly empty connections can still
        // match.
        return Objects.equals(getConnectionId(), that.getConnectionId()) &&
               Objects.equals(getServer(), that.getServer()) &&
               Objects.equals(getDatabase(), that.getDatabase()) &&
               Objects.equals(getCollection(), that.getCollection());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getConnectionId(),getServer(), getDatabase(), getCollection());
    }

    public Map toMap() {
        Map map = new HashMap();
        // connectionId must be non-null here. It is stored as its UUID string, which
        // UUID.fromString reads back in fromMap.
        map.put("connectionId",connectionId.toString());
        map.put("server",server);
        map.put("database",database);
        map.put("collection",collection);

        return map;
    }

    public static DbConnection fromMap(Map map) {
        // A missing or malformed connectionId makes UUID.fromString throw. Absent server, database
        // or collection keys become null.
        return new DbConnection(
            UUID.fromString((String)map.get("connectionId")),
            (String)map.get("server"),
            (String)map.get("database"),
            (String)map.get("collection")
        );
    }
}

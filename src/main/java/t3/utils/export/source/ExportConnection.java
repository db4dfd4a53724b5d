package t3.utils.export.source;

import java.util.UUID;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionInfo2;
import app.utils.connman.ConnectionManager;
import t3.dataman.gui.query.QueryRequest;
import t3.utils.query.model.container.ContainerQueryInfo;

/**
 * A collection chosen as a source: the saved connection's id, the database and the collection.
 */
public class ExportConnection {
    private final UUID connectionId;
    private final String database;
    private final String collection;

    public ExportConnection(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /** The saved connection's name, or null when no saved connection has this id. */
    public String getConnectionName() {
        // getInstance can return null here, so a missing manager is treated like a missing saved
        // connection.
        ConnectionManager manager = ConnectionManager.getInstance();
        ConnectionInfo2 saved = manager == null ? null : manager.getConnection(connectionId);
        return saved == null ? null : saved.getName();
    }

    /**
     * The given live connection is used as is; this source's connectionId plays no part in
     * building the query info.
     */
    public ContainerQueryInfo createQueryInfo(ConnectionInfo connection, QueryRequest request) {
        return new ContainerQueryInfo(connection, database, collection, request);
    }
}

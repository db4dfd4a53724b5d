/*
 * Immutable holder for one query: the open connection, the database and collection names, and the
 * request, each stored as passed and returned by its getter. Nothing is derived or checked, so a
 * null given to the constructor comes back unchanged from the matching getter.
 */
package t3.utils.query.model.container;

import app.utils.connman.ConnectionInfo;
import t3.dataman.gui.query.QueryRequest;

/**
 * A query on one collection of an open connection.
 */
public class ContainerQueryInfo {
    private final ConnectionInfo connection;
    private final String database;
    private final String collection;
    private final QueryRequest request;

    public ContainerQueryInfo(ConnectionInfo connection, String database, String collection, QueryRequest request) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.request = request;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public QueryRequest getRequest() {
        return request;
    }
}

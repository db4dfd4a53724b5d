package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.ConnectionInfo;

/**
 * Which documents a documents view shows: the first documents of a collection, up to a limit.
 */
public class DocsViewContext {

    private final String database;
    private final String collection;
    private final int limit;

    public DocsViewContext(String database, String collection, int limit) {
        this.database = database;
        this.collection = collection;
        this.limit = limit;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public int getLimit() {
        return limit;
    }

    /** Reads the documents from the server. */
    public List<Document> fetch(ConnectionInfo connection) {
        // No sort, so "first" is the server's natural order; all documents are read into memory,
        // and a limit of 0 means no limit in the driver.
        return connection.getDatabase(database).getCollection(collection).find().limit(limit).into(new ArrayList<>());
    }
}

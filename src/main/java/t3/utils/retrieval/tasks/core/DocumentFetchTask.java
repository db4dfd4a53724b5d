/*
 * Reads up to limit documents of one collection on a thread of its own, turns each into a document
 * tree and appends it to the list that getDocuments returns. cancel sets a volatile flag that the
 * loop checks before each document, so a fetch stops between documents. After the cursor closes,
 * each listener gets exactly one call on the fetch thread: taskFailed for a runtime exception,
 * otherwise taskCancelled, otherwise taskCompleted.
 */
package t3.utils.retrieval.tasks.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mongodb.client.MongoCursor;

import app.utils.connman.ConnectionInfo;
import app.utils.document.Document2;
import t3.utils.export.source.CollectionScanner;
import t3.utils.retrieval.tasks.events.TaskEvent;
import t3.utils.retrieval.tasks.events.TaskEventListener;

/**
 * Fetches the first documents of a collection in the background, as document trees, and tells its
 * listeners when it completed, was cancelled or failed.
 */
public class DocumentFetchTask {
    private final ConnectionInfo connection;
    private final String database;
    private final String collection;
    private final int limit;
    private final List<TaskEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Document2> documents = new ArrayList<>();
    private volatile boolean cancelled;

    public DocumentFetchTask(ConnectionInfo connection, String database, String collection, int limit) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.limit = limit;
    }

    public void addListener(TaskEventListener listener) {
        listeners.add(listener);
    }

    public List<Document2> getDocuments() {
        return documents;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start() {
        new Thread(this::run, "Fetch " + database + "." + collection).start();
    }

    private void run() {
        TaskEvent event = new TaskEvent(this);
        try (MongoCursor<org.bson.Document> cursor = connection.getDatabase(database).getCollection(collection).find().limit(limit).iterator()) {
            while (cursor.hasNext() && !cancelled) {
                documents.add(CollectionScanner.toTree(cursor.next(), null));
            }
        } catch (RuntimeException e) {
            listeners.forEach(l -> l.taskFailed(event, e));
            return;
        }
        // The flag is checked after the loop, so a cancel that arrives just after the last
        // document still reports cancelled.
        if (cancelled) {
            listeners.forEach(l -> l.taskCancelled(event));
        } else {
            listeners.forEach(l -> l.taskCompleted(event));
        }
    }
}

/*
 * Control and output hooks for a schema scan: pause, abort, completion wait, documents, context
 * and status.
 */
package t3.utils.schema;

import app.utils.document.Document2;

public interface ScanCallback {
    void setPaused(boolean paused);

    void setAborted(boolean aborted);

    boolean awaitCompletion() throws InterruptedException;

    void addDocument(Document2 document);

    Object getContext();

    boolean isFinished();
}

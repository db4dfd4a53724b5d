package t3.utils.schema;

import t3.utils.document.Document;

/**
 * Lets a running scan be paused, aborted, awaited, and fed documents.
 */
public interface ScanCallback {
    void setPaused(boolean b);

    void setAborted(boolean b);

    boolean awaitCompletion() throws InterruptedException;

    void addDocument(Document document);

    Object getContext();

    boolean isFinished();
}

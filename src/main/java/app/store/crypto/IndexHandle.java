/*
 * Holds an IndexCollection together with the CollectionStore it was opened through, behind the
 * IndexAccess interface; the constructor stores both references and the class adds no behaviour of
 * its own.
 */
package app.store.crypto;

import t3.maintenance.store.IndexAccess;
import t3.maintenance.store.IndexCollection;

/** An index collection opened through a {@link CollectionStore}. */
class IndexHandle implements IndexAccess {
    private final CollectionStore store;
    private final IndexCollection collection;

    IndexHandle(CollectionStore store, IndexCollection collection) {
        this.store = store;
        this.collection = collection;
    }
}

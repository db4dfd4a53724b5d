/*
 * Holds a VectorHandle together with the CollectionStore it was opened through, behind the
 * VectorAccess interface; the constructor stores both references and the class adds no behaviour
 * of its own.
 */
package app.store.crypto;

import t3.maintenance.store.VectorAccess;
import t3.maintenance.store.VectorHandle;

/** A vector collection opened through a {@link CollectionStore}. */
class VectorCollectionHandle implements VectorAccess {
    private final CollectionStore store;
    private final VectorHandle collection;

    VectorCollectionHandle(CollectionStore store, VectorHandle collection) {
        this.store = store;
        this.collection = collection;
    }
}

package t3.maintenance.store;

/** An opened vector collection of a store. */
public interface VectorAccess {
}

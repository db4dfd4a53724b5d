package t3.maintenance.store;

/** An opened index collection of a store. */
public interface IndexAccess {
}

package t3.maintenance.store.transaction;

import java.sql.SQLException;

/** Work done inside one transaction, giving a result. */
@FunctionalInterface
public interface TransactionWork<T> {
    /**
     * An SQLException or runtime exception thrown here rolls the transaction back and is rethrown.
     */
    T execute() throws SQLException;
}

/*
 * Checked exception for store failures, built from a cause or message.
 */
package app.store.crypto;

public class StoreException extends Exception {
    public StoreException(Throwable ex) {
        super(ex);
    }

    public StoreException(String message) {
        super(message);
    }
}

/*
 * Checked exception wrapping a failed key or cipher operation as its cause.
 */
package app.store.crypto;

public class CryptoException extends Exception {
    public CryptoException(Throwable ex) {
        super(ex);
    }
}

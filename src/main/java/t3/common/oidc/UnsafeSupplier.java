/*
 * Runs a body that may throw checked exceptions. runChecked rethrows any Exception, unchecked ones
 * included, wrapped in a RuntimeException.
 */
package t3.common.oidc;

@FunctionalInterface
public interface UnsafeSupplier {
    Object runUnsafe() throws Exception;
    static Object runChecked(UnsafeSupplier callback) {
        try {
            return callback.runUnsafe();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Adapts an action throwing checked exceptions to Runnable; asRunnable rethrows any exception as a
 * RuntimeException carrying it as cause.
 */
package t3.maintenance;

@FunctionalInterface
public interface CheckedRunnable {
    void run() throws Exception;

    static Runnable asRunnable(CheckedRunnable action) {
        return () -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}

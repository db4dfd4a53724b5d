/*
 * Adapts a ThrowingRunnable to ThrowingSupplier, so code that expects a result-producing task can
 * run plain actions.
 */
package t3.utils.settings;

import t3.maintenance.ThrowingRunnable;
import t3.utils.ThrowingSupplier;

class RunnableTask implements ThrowingSupplier {
    final ThrowingRunnable runnable;
    final SettingsMap settings;

    RunnableTask(SettingsMap settings, ThrowingRunnable runnable) {
        this.settings = settings;
        this.runnable = runnable;
    }

    @Override
    public Object get() throws Throwable {
        return call();
    }

    /**
     * Runs the action and returns null, because the result type is Void. Any Throwable from the
     * action passes through.
     */
    public Void call() throws Throwable {
        runnable.run();
        return null;
    }
}

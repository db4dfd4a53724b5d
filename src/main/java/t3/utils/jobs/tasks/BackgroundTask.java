package t3.utils.jobs.tasks;

import org.eclipse.swt.widgets.Display;

import t3.utils.concurrent.AppExecutors;

/** Work done off the UI thread, followed by a {@link CallbackTask} on the UI thread. */
public abstract class BackgroundTask {

    public abstract void doWork() throws Exception;

    /**
     * Runs {@link #doWork()} in the background, then the callback on the display's thread with the
     * failure, if any.
     */
    public void start(Display display, CallbackTask callback) {
        AppExecutors.BACKGROUND.execute(() -> {
            try {
                doWork();
            } catch (Throwable t) {
                callback.setFailure(t);
            }
            // Once the display is gone the callback is dropped, because asyncExec on a disposed
            // display throws.
            if (!display.isDisposed()) {
                display.asyncExec(callback);
            }
        });
    }
}

package t3.utils.jobs.tasks;

/**
 * Runs on the UI thread after a {@link BackgroundTask}; {@link #hasFailed()} tells whether the
 * background work threw.
 */
public abstract class CallbackTask implements Runnable {

    /**
     * Set on the background thread before the callback is queued, then read on the UI thread.
     */
    private Throwable failure;

    public boolean hasFailed() {
        return failure != null;
    }

    public Throwable getFailure() {
        return failure;
    }

    void setFailure(Throwable failure) {
        this.failure = failure;
    }
}

package app.utils.connman;

/**
 * Receives the steps of opening a connection (connecting, authenticating...) as they start and
 * end.
 */
public interface ConnectionProgress {

    /**
     * Called as a step begins. The message names the step.
     */
    void startStep(String message);

    /**
     * @param ok      whether the step succeeded
     * @param skipped whether the step was left out rather than run
     */
    void finishStep(String message, boolean ok, boolean skipped);
}

package app.utils.connman;

/** Receives the steps of a long task as text. */
public interface ProgressReporter {
    /**
     * Called once per step with text that describes the step.
     */
    void report(String message);
}

package t3.utils.retrieval.tasks.events;

/** Told how a task ended. */
public interface TaskEventListener {
    void taskCompleted(TaskEvent evt);

    void taskCancelled(TaskEvent evt);

    /**
     * The event names only the task; the cause of the failure comes as a separate argument.
     */
    void taskFailed(TaskEvent evt, Throwable ex);
}

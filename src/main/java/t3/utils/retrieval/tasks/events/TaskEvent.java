package t3.utils.retrieval.tasks.events;

import java.util.EventObject;

/** A task's state changed; the source is the task. */
public class TaskEvent extends EventObject {

    /**
     * The task must not be null: EventObject rejects a null source.
     */
    public TaskEvent(Object task) {
        super(task);
    }
}

/*
 * Callback that passes the list to consumer on success, or the list and the failure to biConsumer
 * when the preceding work failed. Only one of the two runs.
 */
package t3.utils.roles;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.jobs.tasks.CallbackTask;

class ListDispatchTask extends CallbackTask {
    final UserRoleManager manager;
    final BiConsumer biConsumer;
    /**
     * The list is held by reference, and its contents are read when run executes, not when the
     * task is built.
     */
    final List list;
    final Consumer consumer;

    ListDispatchTask(UserRoleManager manager, BiConsumer biConsumer, List list, Consumer consumer) {
        this.manager = manager;
        this.biConsumer = biConsumer;
        this.list = list;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            this.biConsumer.accept(this.list, this.getFailure());
            return;
        }
        this.consumer.accept(this.list);
    }
}

/*
 * Callback that passes only the failure to consumer when the preceding work failed. Otherwise it
 * applies function to the list and discards the result.
 */
package t3.utils.roles;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import t3.utils.jobs.tasks.CallbackTask;

class ListResultTask extends CallbackTask {
    final UserRoleManager manager;
    final Consumer consumer;
    final Function function;
    final ArrayList list;

    ListResultTask(UserRoleManager manager, Consumer consumer, Function function, ArrayList list) {
        this.manager = manager;
        this.consumer = consumer;
        this.function = function;
        this.list = list;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            this.consumer.accept(this.getFailure());
            return;
        }
        this.function.apply(this.list);
    }
}

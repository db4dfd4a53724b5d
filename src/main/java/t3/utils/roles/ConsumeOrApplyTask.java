/*
 * Callback that passes only the failure to consumer when the preceding work failed. Otherwise it
 * applies function to the target item.
 */
package t3.utils.roles;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.RoleItem;

class ConsumeOrApplyTask extends CallbackTask {
    final UserRoleManager manager;
    final Consumer consumer;
    final Function function;
    final RoleItem target;

    ConsumeOrApplyTask(UserRoleManager manager, Consumer consumer, Function function, RoleItem target) {
        this.manager = manager;
        this.consumer = consumer;
        this.function = function;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            this.consumer.accept(this.getFailure());
            return;
        }
        // The Guava Function is used only for its side effect, and its return value is discarded.
        this.function.apply(this.target);
    }
}

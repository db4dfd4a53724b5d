/*
 * Callback that passes the failure to consumer when the preceding work failed. Otherwise it
 * applies function to the user and ignores its return value.
 */
package t3.utils.roles;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.User;

class UserDispatchTask extends CallbackTask {
    final UserRoleManager manager;
    final Consumer consumer;
    final Function function;
    final User user;

    UserDispatchTask(UserRoleManager manager, Consumer consumer, Function function, User user) {
        this.manager = manager;
        this.consumer = consumer;
        this.function = function;
        this.user = user;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            this.consumer.accept(this.getFailure());
            return;
        }
        this.function.apply(this.user);
    }
}

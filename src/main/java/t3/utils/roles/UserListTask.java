/*
 * Callback that passes the user list to consumer on success. On failure it gives handler the list,
 * the user in userHolder[0] and the failure, so the caller knows which user the work stopped at.
 */
package t3.utils.roles;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.User;

class UserListTask extends CallbackTask {
    final UserRoleManager manager;
    final TriConsumer handler;
    final List users;
    final User[] userHolder;
    final Consumer consumer;

    UserListTask(UserRoleManager manager, TriConsumer handler, List users, User[] userHolder, Consumer consumer) {
        this.manager = manager;
        this.handler = handler;
        this.users = users;
        this.userHolder = userHolder;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            // userHolder[0] is read at run time and reflects the last user stored by the preceding
            // work.
            this.handler.accept(this.users, this.userHolder[0], this.getFailure());
            return;
        }
        this.consumer.accept(this.users);
    }
}

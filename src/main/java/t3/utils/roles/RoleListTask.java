/*
 * Callback that passes the role list to consumer on success. On failure it gives handler the list,
 * the role in roleHolder[0] and the failure, so the caller can tell which role the work stopped
 * at.
 */
package t3.utils.roles;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.Role;

class RoleListTask extends CallbackTask {
    final UserRoleManager manager;
    final TriConsumer handler;
    final List roles;
    final Role[] roleHolder;
    final Consumer consumer;

    RoleListTask(UserRoleManager manager, TriConsumer handler, List roles, Role[] roleHolder, Consumer consumer) {
        this.manager = manager;
        this.handler = handler;
        this.roles = roles;
        this.roleHolder = roleHolder;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            // roleHolder[0] is read now, so it reflects the last role stored by the work that ran
            // before.
            this.handler.accept(this.roles, this.roleHolder[0], this.getFailure());
            return;
        }
        this.consumer.accept(this.roles);
    }
}

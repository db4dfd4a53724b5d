/*
 * Callback that passes the role to consumer on success. If the preceding work failed, it passes
 * the role and the failure to biConsumer instead, and consumer is skipped.
 */
package t3.utils.roles;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.Role;

class RoleNotifyTask extends CallbackTask {
    final UserRoleManager manager;
    final BiConsumer biConsumer;
    final Role role;
    final Consumer consumer;

    RoleNotifyTask(UserRoleManager manager, BiConsumer biConsumer, Role role, Consumer consumer) {
        this.manager = manager;
        this.biConsumer = biConsumer;
        this.role = role;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        if (this.hasFailed()) {
            this.biConsumer.accept(this.role, this.getFailure());
            return;
        }
        this.consumer.accept(this.role);
    }
}

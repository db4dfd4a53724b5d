/*
 * Callback run after a role grant: it adds the roles to each user model in grantedUsers, then
 * reports either the failure or the user list.
 */
package t3.utils.roles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.User;

class AssignRolesTask extends CallbackTask {
    final UserRoleManager manager;
    final ArrayList grantedUsers;
    final List roles;
    final TriConsumer handler;
    final User[] userHolder;
    final Consumer consumer;

    AssignRolesTask(UserRoleManager manager, ArrayList grantedUsers, List roles, TriConsumer handler, User[] userHolder, Consumer consumer) {
        this.manager = manager;
        this.grantedUsers = grantedUsers;
        this.roles = roles;
        this.handler = handler;
        this.userHolder = userHolder;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // Roles are added before the failure check, so the users in the list get them even when
        // the work failed.
        for (User user : (ArrayList<User>) this.grantedUsers) {
            user.addRoles(this.roles);
        }
        if (this.hasFailed()) {
            // userHolder[0] is read when this runs, so it gives the last user stored there by the
            // preceding work.
            this.handler.accept(this.grantedUsers, this.userHolder[0], this.getFailure());
            return;
        }
        this.consumer.accept(this.grantedUsers);
    }
}

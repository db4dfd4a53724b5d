package t3.utils.roles;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import t3.utils.TriConsumer;
import t3.utils.jobs.tasks.CallbackTask;
import t3.utils.roles.model.User;

/**
 * Updates the local user models to match the revoke, then reports the result.
 */
class UserRoleSyncTask extends CallbackTask {
    final UserRoleManager manager;
    final List users;
    final Map userRoles;
    final TriConsumer syncHandler;
    final User[] userHolder;
    final Consumer consumer;

    UserRoleSyncTask(UserRoleManager manager, List users, Map userRoles, TriConsumer syncHandler, User[] userHolder, Consumer consumer) {
        this.manager = manager;
        this.users = users;
        this.userRoles = userRoles;
        this.syncHandler = syncHandler;
        this.userHolder = userHolder;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // Runs even when the task failed; users holds only the users the server processed, so the
        // local models still match the server after a partial failure.
        for (User user : (List<User>) this.users) {
            user.removeRoles((List) this.userRoles.get(user));
        }
        if (this.hasFailed()) {
            // The handler receives the users, the user last attempted, and the failure.
            this.syncHandler.accept(this.users, this.userHolder[0], this.getFailure());
            return;
        }
        this.consumer.accept(this.users);
    }
}

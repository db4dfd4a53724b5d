/*
 * Background work that drops each listed role with MongoDB's dropRole command, sent to the primary
 * of the role's own database. Roles are handled in list order, and the first error reply throws
 * and stops the loop. The roles removed up to that point are then in dropped.
 */
package t3.utils.roles;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import app.utils.connman.ConnectionInfo;
import t3.utils.jobs.tasks.BackgroundTask;
import t3.utils.mongo.MongoUtil;
import t3.utils.roles.model.Role;

class DropRolesTask extends BackgroundTask {
    final UserRoleManager manager;
    final List roles;
    final ConnectionInfo dbProvider;
    final Role[] roleHolder;
    final List dropped;

    DropRolesTask(UserRoleManager manager, List roles, ConnectionInfo dbProvider, Role[] roleHolder, List dropped) {
        this.manager = manager;
        this.roles = roles;
        this.dbProvider = dbProvider;
        this.roleHolder = roleHolder;
        this.dropped = dropped;
    }

    @Override
    public void doWork() {
        for (Role role : (List<Role>) roles) {
            MongoDatabase database = this.dbProvider.getDatabase(role.getDatabaseName());
            // The role is stored before the command runs, so on failure roleHolder[0] names the
            // role that caused it.
            this.roleHolder[0] = role;
            Document document = database.runCommand(new Document().append("dropRole", role.getName()), ReadPreference.primary());
            if (!MongoUtil.isOk(document)) {
                // The server reply is thrown as JSON, which ends doWork, so later roles are not
                // attempted.
                throw new IllegalArgumentException(document.toJson());
            }
            this.dropped.add(role);
        }
    }
}

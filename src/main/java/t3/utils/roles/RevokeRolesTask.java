/*
 * Background work that revokes, for each user in userRoles, the roles mapped to that user with
 * MongoDB's revokeRolesFromUser. Each command goes to the primary of the user's own database. Each
 * user can lose a different role list. The first error reply throws and ends the loop, and revoked
 * then holds the users processed so far.
 */
package t3.utils.roles;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.utils.connman.ConnectionInfo;
import t3.utils.jobs.tasks.BackgroundTask;
import t3.utils.mongo.MongoUtil;
import t3.utils.roles.model.Role;
import t3.utils.roles.model.User;

class RevokeRolesTask extends BackgroundTask {
    final UserRoleManager manager;
    final Map userRoles;
    final ConnectionInfo dbProvider;
    final User[] userHolder;
    final List revoked;

    RevokeRolesTask(UserRoleManager manager, Map userRoles, ConnectionInfo dbProvider, User[] userHolder, List revoked) {
        this.manager = manager;
        this.userRoles = userRoles;
        this.dbProvider = dbProvider;
        this.userHolder = userHolder;
        this.revoked = revoked;
    }

    @Override
    public void doWork() {
        // Users are processed in the entrySet order of the given map, which depends on the map
        // implementation passed in.
        for (Map.Entry entry : (Set<Map.Entry>) this.userRoles.entrySet()) {
            User user = (User) entry.getKey();
            // The value must be a List of Role. A null value throws NullPointerException at the
            // inner loop, before any command for this user is sent.
            List roles = (List) entry.getValue();
            MongoDatabase database = this.dbProvider.getDatabase(user.getDatabaseName());
            this.userHolder[0] = user;
            Document command = new Document().append("revokeRolesFromUser", user.getName());
            ArrayList roleDocuments = new ArrayList();
            for (Role role : (List<Role>) roles) {
                // Roles are sent as role/db pairs, so roles from other databases can be revoked
                // too.
                roleDocuments.add(new Document().append("role", role.getName()).append("db", role.getDatabaseName()));
            }
            command.append("roles", roleDocuments);
            Document document = database.runCommand(command, ReadPreference.primary());
            if (!MongoUtil.isOk(document)) {
                throw new IllegalArgumentException(document.toJson());
            }
            // A user is recorded only after the server reply passes MongoUtil.isOk.
            this.revoked.add(user);
        }
    }
}

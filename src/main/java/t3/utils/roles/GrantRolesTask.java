/*
 * Background work that grants the same roles to each listed user with MongoDB's grantRolesToUser
 * command. Each command goes to the primary of that user's own database. Users are handled in list
 * order, and an error reply throws and stops the loop, so granted holds exactly the users whose
 * grant succeeded.
 */
package t3.utils.roles;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.ConnectionInfo;
import t3.utils.jobs.tasks.BackgroundTask;
import t3.utils.mongo.MongoUtil;
import t3.utils.roles.model.Role;
import t3.utils.roles.model.User;

class GrantRolesTask extends BackgroundTask {
    final UserRoleManager manager;
    final List users;
    final ConnectionInfo dbProvider;
    final User[] userHolder;
    final List roles;
    final ArrayList granted;

    GrantRolesTask(UserRoleManager manager, List users, ConnectionInfo dbProvider, User[] userHolder, List roles, ArrayList granted) {
        this.manager = manager;
        this.users = users;
        this.dbProvider = dbProvider;
        this.userHolder = userHolder;
        this.roles = roles;
        this.granted = granted;
    }

    @Override
    public void doWork() {
        for (User user : (List<User>) this.users) {
            MongoDatabase database = this.dbProvider.getDatabase(user.getDatabaseName());
            // The user is stored before the command, so a failure can be traced to this user
            // through userHolder[0].
            this.userHolder[0] = user;
            Document command = new Document().append("grantRolesToUser", user.getName());
            // The role list is rebuilt for every user. Each role is sent as a role/db pair, so it
            // may belong to another database: role readWrite in db sales becomes {role:
            // 'readWrite', db: 'sales'}.
            ArrayList roleDocuments = new ArrayList();
            for (Role role : (List<Role>) this.roles) {
                roleDocuments.add(new Document().append("role", role.getName()).append("db", role.getDatabaseName()));
            }
            command.append("roles", roleDocuments);
            // The read preference is primary because user changes must go to the primary.
            Document document = database.runCommand(command, ReadPreference.primary());
            if (!MongoUtil.isOk(document)) {
                throw new IllegalArgumentException(document.toJson());
            }
            // A user is added only after the server reply passes MongoUtil.isOk.
            this.granted.add(user);
        }
    }
}

/*
 * Background work that drops the listed users from one database, delegating each removal to the
 * manager's dropUser. Each user is stored in userHolder before its removal and added to dropped
 * after it. If dropUser throws, dropped holds exactly the users removed so far.
 */
package t3.utils.roles;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import app.utils.connman.ConnectionInfo;
import t3.utils.jobs.tasks.BackgroundTask;
import t3.utils.roles.model.User;

class DropUsersTask extends BackgroundTask {
    final UserRoleManager manager;
    final ConnectionInfo dbProvider;
    final String dbName;
    final List users;
    final User[] userHolder;
    final List dropped;

    DropUsersTask(UserRoleManager manager, ConnectionInfo dbProvider, String dbName, List users, User[] userHolder, List dropped) {
        this.manager = manager;
        this.dbProvider = dbProvider;
        this.dbName = dbName;
        this.users = users;
        this.userHolder = userHolder;
        this.dropped = dropped;
    }

    @Override
    public void doWork() {
        // One MongoDatabase is looked up once and reused for every user.
        MongoDatabase database = this.dbProvider.getDatabase(this.dbName);
        for (User user : (List<User>) this.users) {
            this.userHolder[0] = user;
            this.manager.dropUser(database, user.getName());
            this.dropped.add(user);
        }
    }
}

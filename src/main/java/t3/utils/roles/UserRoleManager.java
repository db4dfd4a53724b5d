package t3.utils.roles;

import com.google.common.base.Function;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.ConnectionInfo;
import t3.utils.TriConsumer;
import t3.utils.jobs.tasks.BackgroundTask;
import t3.utils.mongo.MongoUtil;
import t3.utils.roles.model.Role;
import t3.utils.roles.model.RoleItem;
import t3.utils.roles.model.User;

/**
 * Lists, grants, revokes and drops the users and roles of an open connection. Each operation runs
 * its commands in the background and then reports on the display's thread: the handler gets the
 * failure (with the objects processed so far), the consumer the result.
 */
public class UserRoleManager {
    private final ConnectionInfo connection;
    private final Display display;

    public UserRoleManager(ConnectionInfo connection, Display display) {
        this.connection = connection;
        this.display = display;
    }

    /**
     * The users defined in the database, with their roles.
     */
    public void listUsers(String dbName, Consumer onFailure, Function onResult) {
        // Filled on the background thread, then handed with the handlers to the task that reports
        // on the display's thread.
        ArrayList users = new ArrayList();
        new BackgroundTask() {
            @Override
            public void doWork() {
                // usersInfo: 1 asks for every user of this database, each with its roles.
                Document reply = run(connection.getDatabase(dbName), new Document("usersInfo", 1));
                for (Document u : reply.getList("users", Document.class)) {
                    User user = new User(u.getString("user"), u.getString("db"));
                    List<Role> roles = new ArrayList<>();
                    // A user entry without a roles field gets an empty role list instead of
                    // failing.
                    for (Document r : u.getList("roles", Document.class, List.of()))
                        roles.add(new Role(r.getString("role"), r.getString("db")));
                    user.addRoles(roles);
                    users.add(user);
                }
            }
        }.start(display, new ListResultTask(this, onFailure, onResult, users));
    }

    /**
     * The roles defined in the database (built-in roles included).
     */
    public void listRoles(String dbName, BiConsumer onFailure, Consumer onResult) {
        List roles = new ArrayList();
        new BackgroundTask() {
            @Override
            public void doWork() {
                // showBuiltinRoles adds the built-in roles to the ones defined by users.
                Document reply = run(connection.getDatabase(dbName), new Document("rolesInfo", 1).append("showBuiltinRoles", true));
                for (Document r : reply.getList("roles", Document.class))
                    roles.add(new RoleItem(r));
            }
        }.start(display, new ListDispatchTask(this, onFailure, roles, onResult));
    }

    public void grantRoles(List users, List roles, TriConsumer onFailure, Consumer onResult) {
        // One-element holder shared by both tasks, so the reporting task can read the user the
        // work last stored there.
        User[] userHolder = new User[1];
        // Both tasks share this list; on failure it holds the users granted before the error.
        ArrayList granted = new ArrayList();
        new GrantRolesTask(this, users, connection, userHolder, roles, granted)
            .start(display, new AssignRolesTask(this, granted, roles, onFailure, userHolder, onResult));
    }

    /**
     * Revokes from each user the roles mapped to it. Only the users the server processed have the
     * roles removed from their local model.
     */
    public void revokeRoles(Map userRoles, TriConsumer onFailure, Consumer onResult) {
        User[] userHolder = new User[1];
        List revoked = new ArrayList();
        new RevokeRolesTask(this, userRoles, connection, userHolder, revoked)
            .start(display, new UserRoleSyncTask(this, revoked, userRoles, onFailure, userHolder, onResult));
    }

    /**
     * Drops the roles; the result (or failure) lists the roles actually dropped.
     */
    public void dropRoles(List roles, TriConsumer onFailure, Consumer onResult) {
        Role[] roleHolder = new Role[1];
        List dropped = new ArrayList();
        new DropRolesTask(this, roles, connection, roleHolder, dropped)
            .start(display, new RoleListTask(this, onFailure, dropped, roleHolder, onResult));
    }

    /**
     * Drops the users of one database; the result (or failure) lists the users actually dropped.
     */
    public void dropUsers(String dbName, List users, TriConsumer onFailure, Consumer onResult) {
        User[] userHolder = new User[1];
        List dropped = new ArrayList();
        new DropUsersTask(this, connection, dbName, users, userHolder, dropped)
            .start(display, new UserListTask(this, onFailure, dropped, userHolder, onResult));
    }

    /**
     * Throws, like every command sent through run, when the server refuses the drop.
     */
    void dropUser(MongoDatabase database, String userName) {
        run(database, new Document("dropUser", userName));
    }

    private static Document run(MongoDatabase database, Document command) {
        // Always sent to the primary, the only member that accepts user and role changes.
        Document reply = database.runCommand(command, ReadPreference.primary());
        // A reply that is not ok becomes an exception whose message is the reply's JSON; the
        // dialog shows that message.
        if (!MongoUtil.isOk(reply)) {
            throw new IllegalArgumentException(reply.toJson());
        }
        return reply;
    }
}

/*
 * Tests UserRoleManager's asynchronous user and role operations against an in-process MongoServer
 * started by MongoStandIn, reached through a MongoDB driver client. Each call takes a failure
 * callback and a success callback that both write into a one-slot array, and await runs the SWT
 * event loop until that slot is filled so callbacks dispatched to the display can run. Each test
 * uses its own database name so users and roles created by one test do not show up in another's
 * listings. On a partial failure the callback also receives the items processed so far and the one
 * that failed.
 */
package t3.utils.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.roles.model.Role;
import t3.utils.roles.model.User;

class UserRoleManagerTest {
    /**
     * Shared by all tests: one server, one client and one manager built on that client, created
     * once in start and closed in stop.
     */
    static MongoServer server;
    static MongoClient client;
    static Display display;
    static UserRoleManager manager;

    @BeforeAll
    static void start() {
        server = MongoStandIn.start(0);
        InetSocketAddress address = server.getLocalAddress();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        display = Display.getDefault();
        manager = new UserRoleManager(new ConnectionInfo(null, client), display);
    }

    /** Users alice and bob (with read) and a role auditor in a database of their own. */
    static void createUsersAndRole(String dbName) {
        MongoDatabase db = client.getDatabase(dbName);
        db.runCommand(new Document("createUser", "alice").append("pwd", "x").append("roles", List.of()));
        db.runCommand(new Document("createUser", "bob").append("pwd", "x").append("roles", List.of("read")));
        db.runCommand(new Document("createRole", "auditor").append("privileges", List.of()).append("roles", List.of()));
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdownNow();
    }

    /** Runs the display's event loop until the callback has filled the result. */
    static Object[] await(Object[] result) {
        // Either callback fills slot 0, so a non-null value means some callback ran, not that it
        // succeeded; callers cast or inspect it afterwards.
        t3.utils.EventLoop.runUntil(() -> result[0] != null, 10000);
        assertNotNull(result[0], "no callback");
        return result;
    }

    List<User> users(String dbName) {
        Object[] result = new Object[1];
        manager.listUsers(dbName, failure -> result[0] = failure, list -> result[0] = list);
        // If the failure callback ran, slot 0 holds a Throwable and this cast throws
        // ClassCastException, which makes a listing error fail the test.
        return (List<User>) await(result)[0];
    }

    @Test
    void grantsRevokesAndDropsRolesOfUsers() {
        String db = "shop";
        createUsersAndRole("shop");
        List<User> users = users("shop");
        assertEquals("[alice@shop, bob@shop]", users.toString());
        Role auditor = new Role("auditor", "shop");

        Object[] roles = new Object[1];
        manager.listRoles("shop", (list, failure) -> roles[0] = failure, list -> roles[0] = list);
        assertTrue(((List<Role>) await(roles)[0]).contains(auditor));

        Object[] granted = new Object[1];
        manager.grantRoles(users, List.of(auditor), (list, user, failure) -> granted[0] = failure, list -> granted[0] = list);
        assertEquals(users, await(granted)[0]);
        // grantRoles updates the passed User objects as well as the server: the local alice now
        // holds the role, and a fresh listing shows bob's existing read role followed by auditor.
        assertEquals(List.of(auditor), users.get(0).getRoles());
        assertEquals("[read@shop, auditor@shop]", users(db).get(1).getRoles().toString());

        Object[] dropped = new Object[1];
        manager.dropRoles(List.of(auditor), (list, role, failure) -> dropped[0] = failure, list -> dropped[0] = list);
        // Dropping the role also removes it from the users that held it, so bob's fresh listing is
        // back to read alone.
        assertEquals(List.of(auditor), await(dropped)[0]);
        assertEquals("[read@shop]", users(db).get(1).getRoles().toString());
    }

    @Test
    void afterAPartialRevokeOnlyTheUsersTheServerProcessedLoseTheRole() {
        String db = "store";
        createUsersAndRole(db);
        List<User> users = users(db);
        Role clerk = new Role("auditor", db);
        Object[] granted = new Object[1];
        manager.grantRoles(users, List.of(clerk), (list, user, failure) -> granted[0] = failure, list -> granted[0] = list);
        await(granted);

        // ghost does not exist on the server and sits between the two real users in the
        // insertion-ordered map, so the revoke fails partway through.
        User ghost = new User("ghost", db);
        Map<User, List<Role>> revoke = new LinkedHashMap<>();
        revoke.put(users.get(0), List.of(clerk));
        revoke.put(ghost, List.of(clerk));
        revoke.put(users.get(1), List.of(clerk));
        // Slot 0 is written last in the failure callback, so await returns only after slots 1 and
        // 2 are set.
        Object[] result = new Object[3];
        manager.revokeRoles(revoke, (list, user, failure) -> {
            // Copied so the assertion sees the processed list as it was when the callback ran.
            result[1] = new ArrayList<>((List) list);
            result[2] = user;
            result[0] = failure;
        }, list -> result[0] = list);
        await(result);

        // Expected outcome: alice, processed before ghost, loses the role; bob, after ghost, is
        // not processed and keeps it both locally and on the server.
        assertTrue(result[0].toString().contains("ghost"), result[0].toString());
        assertEquals(List.of(users.get(0)), result[1]);
        assertEquals(ghost, result[2]);
        assertEquals(List.of(), users.get(0).getRoles().stream().filter(clerk::equals).toList());
        assertTrue(users.get(1).getRoles().contains(clerk));
        assertEquals(users.get(1).getRoles().toString(), users(db).get(1).getRoles().toString());
    }

    @Test
    void droppingAMissingUserReportsTheServersError() {
        // carol exists and nobody does, so the drop removes carol and then fails on nobody with
        // the server's not-found message.
        User carol = new User("carol", "depot");
        client.getDatabase("depot").runCommand(new Document("createUser", "carol").append("pwd", "x").append("roles", List.of()));
        Object[] result = new Object[3];
        manager.dropUsers("depot", List.of(carol, new User("nobody", "depot")), (list, user, failure) -> {
            result[1] = new ArrayList<>((List) list);
            result[2] = user;
            result[0] = failure;
        }, list -> result[0] = list);
        await(result);
        assertTrue(((Throwable) result[0]).getMessage().contains("not found"), result[0].toString());
        assertEquals(List.of(carol), result[1]);
        assertEquals("nobody", ((User) result[2]).getName());
    }
}

/*
 * Drives UsersRolesDialog end to end on an in-process MongoServer: it creates a user and a role
 * through the connection, enters the database name, waits for both lists to fill, selects one user
 * and one role, presses Grant, and checks the status line, the list label and the server's
 * usersInfo answer. The dialog is opened without blocking and its widgets are triggered through
 * their listeners, with await running the SWT event loop between steps so the asynchronous loads
 * and the grant can finish.
 */
package t3.utils.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.roles.model.Role;
import t3.utils.roles.model.User;

/** The Users and Roles dialog on a connection to the MongoDB stand-in: list, grant, see the result. */
class UsersRolesDialogTest {

    static void await(BooleanSupplier done) {
        // A false return from runUntil, meaning the condition was still unmet at its limit, fails
        // the test with "no callback".
        assertTrue(t3.utils.EventLoop.runUntil(done, 10000), "no callback");
    }

    @Test
    void listsUsersAndRolesAndGrantsARole() throws Exception {
        MongoServer server = MongoStandIn.start(0);
        Shell shell = new Shell(Display.getDefault());
        ConnectionContext cc = new ConnectionContext();
        cc.setName("Stand-in");
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
        try (ConnectionInfo connection = cc.connect()) {
            connection.getDatabase("sales").runCommand(new Document("createUser", "alice").append("pwd", "x").append("roles", List.of()));
            connection.getDatabase("sales").runCommand(new Document("createRole", "auditor").append("privileges", List.of()).append("roles", List.of()));
            UsersRolesDialog dialog = new UsersRolesDialog(shell, connection);
            // Opening without blocking returns at once so the test can keep driving the dialog on
            // this thread.
            dialog.setBlockOnOpen(false);
            dialog.open();
            dialog.databaseField.setText("sales");
            // DefaultSelection is the event Enter raises in a text field; firing it starts the
            // listing of users and roles for the typed database.
            dialog.databaseField.notifyListeners(SWT.DefaultSelection, null);
            // Waits on both lists because either one may fill first.
            await(() -> dialog.users.getList().getItemCount() == 1 && dialog.roles.getList().indexOf("auditor@sales") >= 0);
            assertEquals("alice@sales []", dialog.users.getList().getItem(0));

            dialog.users.setSelection(new StructuredSelection(dialog.users.getElementAt(0)));
            // A new Role is selected rather than the listed element, which works only if Role
            // equality goes by name and database.
            dialog.roles.setSelection(new StructuredSelection(new Role("auditor", "sales")));
            dialog.grantButton.notifyListeners(SWT.Selection, null);
            // The status label stays empty until the grant finishes, so any text means a result
            // has arrived.
            await(() -> !dialog.status.getText().isEmpty());

            assertEquals("Granted [auditor@sales] to [alice@sales]", dialog.status.getText());
            assertEquals("alice@sales [auditor@sales]", dialog.users.getList().getItem(0));
            Document info = connection.getDatabase("sales").runCommand(new Document("usersInfo", "alice"));
            assertEquals("auditor", info.getList("users", Document.class).get(0).getList("roles", Document.class).get(0).getString("role"));
            dialog.close();
        } finally {
            // Runs even if an assertion fails; try-with-resources has already closed the
            // connection by this point.
            shell.dispose();
            server.shutdownNow();
        }
    }
}

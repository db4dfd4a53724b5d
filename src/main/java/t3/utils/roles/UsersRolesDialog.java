/*
 * Builds a resizable dialog with a database field, user and role lists, four action buttons and a
 * status line, and drives a UserRoleManager on the same connection and display. Each action reads
 * the current selections, passes them to the manager and waits for its result or failure callback;
 * both paths end in done, which writes the status line and refreshes the user list. Users and
 * roles are listed by two separate requests, so one list can fill while the other reports an
 * error. Dropping roles or users lists the database again so that the lists match the server.
 */
package t3.utils.roles;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.ConnectionInfo;
import t3.utils.roles.model.Role;
import t3.utils.roles.model.User;

/**
 * Users and roles of one database of an open connection: grants the selected roles to the selected
 * users, revokes them, drops roles or users. The status line shows the result or the server's error.
 */
public class UsersRolesDialog extends Dialog {
    private final ConnectionInfo connection;
    private final UserRoleManager manager;
    Text databaseField;
    ListViewer users;
    ListViewer roles;
    Label status;
    Button grantButton;
    Button revokeButton;
    Button dropRoleButton;
    Button dropUserButton;

    public UsersRolesDialog(Shell parent, ConnectionInfo connection) {
        super(parent);
        this.connection = connection;
        // The manager posts its callbacks to the parent's display, which is also the display of
        // this dialog's shell.
        this.manager = new UserRoleManager(connection, parent.getDisplay());
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Users and Roles - " + connection.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Three columns: the first row holds the label, the field and the List button, and each
        // later row spans all three.
        area.setLayout(new GridLayout(3, false));
        new Label(area, SWT.NONE).setText("Database:");
        databaseField = new Text(area, SWT.BORDER);
        databaseField.setText("admin");
        databaseField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Pressing Enter in the field lists the database, the same as the List button does.
        databaseField.addListener(SWT.DefaultSelection, e -> list());
        button(area, "List", this::list).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        Composite lists = new Composite(area, SWT.NONE);
        // Two equal columns, filled in creation order: both labels on the first row and both
        // viewers on the second.
        lists.setLayout(new GridLayout(2, true));
        lists.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        new Label(lists, SWT.NONE).setText("Users:");
        new Label(lists, SWT.NONE).setText("Roles:");
        users = listViewer(lists);
        users.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // A user's label is its own text followed by the text of its roles collection.
                return element + " " + ((User) element).getRoles();
            }
        });
        roles = listViewer(lists);

        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new GridLayout(4, true));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        grantButton = button(buttons, "Grant", this::grant);
        revokeButton = button(buttons, "Revoke", this::revoke);
        dropRoleButton = button(buttons, "Drop role", this::dropRoles);
        dropUserButton = button(buttons, "Drop user", this::dropUsers);
        status = new Label(area, SWT.WRAP);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Close is the only button; buttonPressed closes the dialog whatever id it gets.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        close();
    }

    @Override
    protected org.eclipse.swt.graphics.Point getInitialSize() {
        return new org.eclipse.swt.graphics.Point(640, 480);
    }

    private ListViewer listViewer(Composite parent) {
        // SWT.MULTI lets one action cover several selected users or roles.
        ListViewer viewer = new ListViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        return viewer;
    }

    private Button button(Composite parent, String text, Runnable action) {
        Button button = t3.utils.swt.WidgetUtils.pushButton(parent, text, action);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }

    /** Lists the users and the roles of the database named in the field. */
    void list() {
        String dbName = databaseField.getText().trim();
        // listUsers takes a Guava Function, so this callback has to return a value and returns
        // null.
        manager.listUsers(dbName, this::failed, list -> {
            show(users, list);
            return null;
        });
        // This failure callback also receives the roles read so far; only the failure reaches the
        // status line.
        manager.listRoles(dbName, (list, failure) -> failed(failure), list -> show(roles, list));
    }

    private void grant() {
        List<User> selectedUsers = selected(users);
        List<Role> selectedRoles = selected(roles);
        manager.grantRoles(selectedUsers, selectedRoles, this::failed,
                list -> done("Granted " + selectedRoles + " to " + list));
    }

    private void revoke() {
        List<Role> selectedRoles = selected(roles);
        // Every selected user maps to the same list of selected roles, and the LinkedHashMap keeps
        // the users in the order the selection gives them.
        Map<User, List<Role>> userRoles = new LinkedHashMap<>();
        for (User user : (List<User>) selected(users))
            userRoles.put(user, selectedRoles);
        manager.revokeRoles(userRoles, this::failed, list -> done("Revoked " + selectedRoles + " from " + list));
    }

    private void dropRoles() {
        manager.dropRoles(selected(roles), this::failed, list -> {
            done("Dropped roles " + list);
            if (!status.isDisposed())
                list();
        });
    }

    private void dropUsers() {
        manager.dropUsers(databaseField.getText().trim(), selected(users), this::failed, list -> {
            done("Dropped users " + list);
            if (!status.isDisposed())
                list();
        });
    }

    private static List selected(ListViewer viewer) {
        return viewer.getStructuredSelection().toList();
    }

    private void show(ListViewer viewer, Object list) {
        // Callbacks can run after the dialog closed, so a disposed viewer is left alone.
        if (!viewer.getControl().isDisposed())
            viewer.setInput(list);
    }

    private void done(String message) {
        if (status.isDisposed())
            return;
        status.setText(message);
        // Refreshing the users list reruns its label provider, so each user's label is redrawn
        // from its current roles; the roles list changes only through list().
        users.refresh();
        // Laying out again lets the wrapping status label grow to fit a longer message.
        getShell().layout(true, true);
    }

    private void failed(Object failure) {
        // When a command's reply is not ok, UserRoleManager throws with the reply as JSON for its
        // message, so that JSON follows "Error: ".
        done("Error: " + ((Throwable) failure).getMessage());
    }

    /** A failure after part of the work: the status names what was done and the item it failed on. */
    private void failed(Object done, Object item, Object failure) {
        // With done [a] and item b the status reads "Done: [a]; failed at b: " followed by the
        // error message.
        done("Done: " + done + "; failed at " + item + ": " + ((Throwable) failure).getMessage());
    }
}

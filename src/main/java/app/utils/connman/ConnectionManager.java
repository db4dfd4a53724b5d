package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.AppWindow;
import t3.utils.ai.CryptoEngine;
import t3.utils.connman.storage.ConnectionFileStore;
import t3.utils.connman.storage.ConnectionStore;
import t3.utils.connman.storage.MongoConnectionStore;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * The Connection Manager: the saved connections with their one-line summary; new, edit,
 * duplicate, delete and connect. It also keeps the connections opened from it.
 */
public class ConnectionManager {

    /**
     * The most recently constructed manager; every constructor call replaces it.
     */
    private static ConnectionManager instance;

    private final Shell parent;
    private final ConnectionStore store;
    private final ConnectionFileStore fileStore = new ConnectionFileStore();
    private final Map<UUID, ConnectionInfo> openConnections = new HashMap<>();

    private Shell shell;
    private TableViewer view;
    /** The Connect button. */
    Control connectButton;

    public ConnectionManager(Shell parent) {
        this.parent = parent;
        this.store = new MongoConnectionStore(parent);
        instance = this;
    }

    /**
     * The main window's Connection Manager.
     */
    public static ConnectionManager getInstance() {
        // The return value is ignored, because only the constructor's assignment to instance
        // matters here. Without a main window, or if that call builds no manager, this returns
        // null.
        if (instance == null && AppWindow.getInstance() != null) {
            AppWindow.getInstance().getConnectionManager();
        }
        return instance;
    }

    public ConnectionFileStore getFileStore() {
        return fileStore;
    }

    public TableViewer getView() {
        return view;
    }

    /**
     * The connections opened from the Connection Manager.
     */
    public List<ConnectionInfo> getOpenConnections() {
        // A copy, so callers can iterate while connections are opened or replaced.
        return new ArrayList<>(openConnections.values());
    }

    /**
     * The saved connection with that id, or null.
     */
    public ConnectionInfo2 getConnection(UUID id) {
        // Linear scan over the store's list, where the first match wins. A null id matches
        // nothing.
        for (ConnectionInfo2 connection : store.getConnections()) {
            if (connection.getId().equals(id)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * The open connection with that id; when it is not open, connect opens it. Null when it is
     * not open and cannot be opened.
     */
    public ConnectionInfo getConnection(UUID id, boolean connect) {
        ConnectionInfo open = openConnections.get(id);
        // With connect false, an id that is not open gives null without reading the store.
        if (open != null || !connect) {
            return open;
        }
        ConnectionInfo2 saved = getConnection(id);
        if (saved == null) {
            return null;
        }
        try {
            return connect(saved);
        } catch (ConnectionException e) {
            Logger.warn(e, "Could not open connection {}", saved.getName());
            ErrorDialogs.showError(parent, "Connection failed", e);
            return null;
        }
    }

    /**
     * Opens the saved connection and records it by id. Failures are rethrown unchanged.
     */
    ConnectionInfo connect(ConnectionInfo2 connection) throws ConnectionException {
        // off the UI thread, which keeps dispatching meanwhile (the OIDC device code dialog opens on it)
        CompletableFuture<Object> opening = CompletableFuture.supplyAsync(() -> {
            // The exception is returned as a value rather than thrown, so join() does not wrap it
            // in a CompletionException and it can be rethrown as-is. Unchecked exceptions still
            // come out of join() wrapped.
            try {
                return connection.connect();
            } catch (ConnectionException e) {
                return e;
            }
        });
        // Runs the UI event loop until the future completes, so the join below does not block
        // dispatching.
        BusyIndicator.showWhile(opening);
        Object result = opening.join();
        if (result instanceof ConnectionException e) {
            throw e;
        }
        ConnectionInfo open = (ConnectionInfo) result;
        // An earlier open connection with the same id is closed only after the new one has
        // replaced it in the map.
        ConnectionInfo previous = openConnections.put(connection.getId(), open);
        if (previous != null) {
            previous.close();
        }
        return open;
    }

    /**
     * Shows the window, or brings it to the front.
     */
    public void open() {
        // Only one window is built. Later calls reuse it until it is disposed.
        if (shell != null && !shell.isDisposed()) {
            shell.setActive();
            return;
        }
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Connection Manager");
        shell.setLayout(new GridLayout(1, false));

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new GridLayout(4, true));
        button(buttons, "New Connection", this::newConnection);
        button(buttons, "Edit", this::editConnection);
        button(buttons, "Duplicate", this::duplicateConnection);
        button(buttons, "Delete", this::deleteConnections);

        view = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        view.getTable().setHeaderVisible(true);
        view.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        t3.utils.accessibility.AccessibilityUtil.addAccessibilityName(view.getTable(), "CONNECTION_MANAGER_LIST");
        column("Name", 200, c -> c.getName());
        column("Server", 200, c -> c.getHostDisplay());
        column("Security", 250, c -> c.describe());
        view.setContentProvider(ArrayContentProvider.getInstance());
        view.addDoubleClickListener(e -> connectSelected());

        Composite bottom = new Composite(shell, SWT.NONE);
        bottom.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        bottom.setLayout(new GridLayout(2, true));
        connectButton = button(bottom, "Connect", this::connectSelected);
        button(bottom, "Close", () -> shell.close());

        // Checked each time the window is built. The passwords are cleared before refresh, so the
        // table is filled from the store after they are dropped.
        if (!store.isKeyValid(CryptoEngine.getInstance())) {
            // saved under another key (keystore.p12): the saved passwords can't be read
            store.clearPasswords();
            ErrorDialogs.showWarning(parent, "Saved passwords",
                    "The saved connections were encrypted with another key. The saved passwords must be entered again.");
        }
        refresh();
        shell.setSize(720, 420);
        shell.open();
    }

    /**
     * Reads the saved connections again.
     */
    public void refresh() {
        // Does nothing before the window is opened or after it is disposed.
        if (view != null && !view.getTable().isDisposed()) {
            view.setInput(store.getConnections());
        }
    }

    private Button button(Composite parent, String text, Runnable action) {
        Button button = t3.utils.swt.WidgetUtils.pushButton(parent, text, action);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }

    private void column(String title, int width, java.util.function.Function<ConnectionInfo2, String> text) {
        TableViewerColumn column = new TableViewerColumn(view, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((ConnectionInfo2) element);
            }
        });
    }

    private List<ConnectionInfo2> selected() {
        // A copy of the selection, which stays stable if the table input changes during an action.
        return new ArrayList<>(((IStructuredSelection) view.getSelection()).toList());
    }

    private void newConnection() {
        ConnectionContext connection = new ConnectionContext();
        connection.setName("New Connection");
        edit(connection);
    }

    private void editConnection() {
        List<ConnectionInfo2> selection = selected();
        // Only a single selected ConnectionContext is edited; any other selection does nothing.
        // The dialog works on a copy carrying the original's id, so Cancel leaves the listed
        // connection unchanged.
        if (selection.size() == 1 && selection.get(0) instanceof ConnectionContext) {
            ConnectionContext copy = new ConnectionContext((ConnectionContext) selection.get(0));
            copy.setId(selection.get(0).getId());
            edit(copy);
        }
    }

    /**
     * Opens the connection dialog on a working copy and saves it when the user presses Save.
     */
    private void edit(ConnectionContext connection) {
        ConnectionDialog dialog = new ConnectionDialog(shell, connection);
        if (dialog.open() == Window.OK) {
            save(connection);
        }
    }

    void save(ConnectionInfo2 connection) {
        // Merges just this one connection, keyed by getUuid, and then reloads the table.
        Map<UUID, ConnectionInfo2> toMerge = new HashMap<>();
        toMerge.put(connection.getUuid(), connection);
        store.mergeConnections(toMerge);
        refresh();
    }

    private void duplicateConnection() {
        for (ConnectionInfo2 connection : selected()) {
            // Each copy is saved separately, so the table is refreshed once per selected
            // connection.
            ConnectionInfo2 copy = (ConnectionInfo2) connection.copy();
            copy.setName(connection.getName() + " (copy)");
            save(copy);
        }
    }

    private void deleteConnections() {
        List<ConnectionInfo2> selection = selected();
        // The confirmation appears only when something is selected.
        if (!selection.isEmpty() && ErrorDialogs.confirm(shell, "Delete",
                "Delete " + selection.size() + " connection(s)?")) {
            store.removeConnections(selection);
            refresh();
        }
    }

    private void connectSelected() {
        List<ConnectionInfo2> selection = selected();
        // Connecting needs exactly one selected row. Zero or several do nothing.
        if (selection.size() != 1) {
            return;
        }
        ConnectionInfo2 connection = selection.get(0);
        ConnectionInfo opened;
        try {
            opened = connect(connection);
        } catch (ConnectionException e) {
            ErrorDialogs.showError(shell, "Connection failed", ConnectionContext.describeError(e, (ConnectionContext) connection));
            return;
        }
        ErrorDialogs.showMessage(shell, "Connected to " + connection.getName(),
                "Databases:\n" + String.join("\n", opened.listDatabaseNames()));
    }
}

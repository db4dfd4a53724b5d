/*
 * Edits one ConnectionContext in a tabbed dialog. initValues copies the context into the widgets,
 * server edits go to a working list, and okPressed writes everything back only after the name and
 * server checks pass. The dialog also serves as the CertificateSupport the AuthenticationPanel
 * drives: X.509 mode forces the client certificate fields on, while the SSL checkbox still gates
 * them. The panel receives suppliers for this dialog and for AuthSettings built from the
 * connection, not ready-made values.
 */
package app.utils.connman;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;
import com.mongodb.ConnectionString;
import com.mongodb.ServerAddress;

import t3.utils.ai.credential.PasswordCredential;
import t3.utils.connman.driver.ConnectionLookup;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * New/Edit Connection: the name, the Server tab (standalone server or replica set members, each
 * edited in a HostPortDialog), the SSL tab (the certificates the Authentication tab's X.509 mode
 * uses) and the Authentication tab. Save writes the values into the connection.
 */
public class ConnectionDialog extends BaseDialog implements CertificateSupport {

    /**
     * Edited in place: okPressed writes the form values into it, and fromUri passes it to
     * ConnectionStrings.applyCredential.
     */
    private final ConnectionContext connection;
    /**
     * Working copy of the endpoints listed in serverList; indexes of the two stay aligned because
     * every change here is followed by showServers.
     */
    private final List<HostEndpoint> servers = new ArrayList<>();

    private Text nameField;
    private Combo typeCombo;
    private org.eclipse.swt.widgets.List serverList;
    private Text replicaSetField;
    private Button sslButton;
    private Button invalidHostnamesButton;
    private Button clientCertButton;
    private Label clientCertLabel;
    private Text clientCertField;
    private Label clientKeyPasswordLabel;
    private Text clientKeyPasswordField;
    private Text rootCaField;
    /**
     * Set through setX509Authentication; while true the client certificate checkbox is disabled
     * and the certificate fields follow only the SSL checkbox.
     */
    private boolean x509;
    /**
     * Created in createDialogArea; initValues, fromUri and okPressed all use it, so they depend on
     * the dialog area having been built.
     */
    AuthenticationPanel authPanel;

    public ConnectionDialog(Shell parentShell, ConnectionContext connection) {
        super(parentShell);
        this.connection = connection;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Two columns, labels left and fields right; the tab folder spans both.
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Name:");
        nameField = new Text(area, SWT.BORDER);
        nameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        TabFolder tabs = new TabFolder(area, SWT.NONE);
        tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        TabItem serverTab = new TabItem(tabs, SWT.NONE);
        serverTab.setText("Server");
        serverTab.setControl(createServerPart(tabs));

        TabItem sslTab = new TabItem(tabs, SWT.NONE);
        sslTab.setText("SSL");
        Composite sslPart = new Composite(tabs, SWT.NONE);
        sslPart.setLayout(new GridLayout(2, false));
        sslButton = new Button(sslPart, SWT.CHECK);
        sslButton.setText("Use SSL protocol to connect");
        sslButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Toggling SSL re-evaluates which SSL and certificate widgets are enabled.
        sslButton.addListener(SWT.Selection, e -> updateState());
        invalidHostnamesButton = new Button(sslPart, SWT.CHECK);
        invalidHostnamesButton.setText("Allow invalid hostnames");
        invalidHostnamesButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        clientCertButton = new Button(sslPart, SWT.CHECK);
        clientCertButton.setText("Use client certificate");
        clientCertButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Toggling the checkbox re-evaluates whether the certificate and key password fields are
        // enabled.
        clientCertButton.addListener(SWT.Selection, e -> updateState());
        clientCertLabel = new Label(sslPart, SWT.NONE);
        clientCertLabel.setText("Client certificate (optional):");
        clientCertField = new Text(sslPart, SWT.BORDER);
        clientCertField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        clientKeyPasswordLabel = new Label(sslPart, SWT.NONE);
        clientKeyPasswordLabel.setText("Client key password (optional):");
        clientKeyPasswordField = new Text(sslPart, SWT.BORDER | SWT.PASSWORD);
        clientKeyPasswordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(sslPart, SWT.NONE).setText("Root CA certificate:");
        rootCaField = new Text(sslPart, SWT.BORDER);
        rootCaField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        sslTab.setControl(sslPart);

        TabItem authTab = new TabItem(tabs, SWT.NONE);
        authTab.setText("Authentication");
        // The first supplier makes this dialog the panel's CertificateSupport; the second builds a
        // new AuthSettings view of the connection on each call.
        authPanel = new AuthenticationPanel(tabs, connection, () -> this, () -> new AuthSettings(connection));
        authTab.setControl(authPanel);
        return area;
    }

    private Composite createServerPart(Composite parent) {
        Composite part = new Composite(parent, SWT.NONE);
        part.setLayout(new GridLayout(3, false));
        new Label(part, SWT.NONE).setText("Connection Type:");
        typeCombo = new Combo(part, SWT.READ_ONLY);
        // Item order matters: index 0 is standalone and 1 is replica set, which initValues,
        // fromUri and okPressed rely on.
        typeCombo.setItems(ServerType.STANDALONE.getDisplayName(), ServerType.REPLICA_SET.getDisplayName());
        typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(part, SWT.NONE).setText("Servers:");
        serverList = new org.eclipse.swt.widgets.List(part, SWT.BORDER | SWT.SINGLE);
        serverList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite buttons = new Composite(part, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        // Index -1 makes editServer add a server instead of replacing one.
        button(buttons, "Add...", () -> editServer(-1));
        // With nothing selected getSelectionIndex returns -1, so Edit then adds a new server.
        button(buttons, "Edit...", () -> editServer(serverList.getSelectionIndex()));
        button(buttons, "Remove", this::removeServer);
        button(buttons, "From URI...", this::fromUri);

        new Label(part, SWT.NONE).setText("Replica Set Name:");
        replicaSetField = new Text(part, SWT.BORDER);
        replicaSetField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return part;
    }

    private void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        button.addListener(SWT.Selection, e -> action.run());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void initValues() {
        nameField.setText(connection.getName());
        ServerType type = connection.getConnectionType();
        // Any type other than REPLICA_SET is shown as standalone.
        typeCombo.select(type == ServerType.REPLICA_SET ? 1 : 0);
        servers.clear();
        if (type == ServerType.REPLICA_SET) {
            // A replica set lists all its members; a standalone connection contributes at most its
            // one server, and a null one leaves the list empty.
            servers.addAll(connection.getServers());
        } else if (connection.getStandaloneServer() != null) {
            servers.add(connection.getStandaloneServer());
        }
        showServers();
        replicaSetField.setText(connection.getReplicaSetName());
        sslButton.setSelection(connection.isUseSSL());
        invalidHostnamesButton.setSelection(connection.isInvalidHostnamesAllowed());
        clientCertField.setText(Strings.nullToEmpty(connection.getClientCertPath()));
        // The checkbox starts checked exactly when a certificate path was stored; a null path
        // becomes "" and leaves it unchecked.
        clientCertButton.setSelection(!clientCertField.getText().isEmpty());
        clientKeyPasswordField.setText(connection.getSslClientCertPassword().asString());
        rootCaField.setText(Strings.nullToEmpty(connection.getRootCaCertPath()));
        // Runs last, after the SSL widgets hold the connection's values, so anything the panel
        // reads back through CertificateSupport reflects them.
        authPanel.refreshFields();
    }

    private void showServers() {
        // Rebuilds the whole list from servers, one address string per endpoint, in list order.
        serverList.setItems(servers.stream().map(HostEndpoint::getAddressString).toArray(String[]::new));
    }

    /**
     * Edits the server at the index in a HostPortDialog, or adds one for index -1.
     */
    private void editServer(int index) {
        HostPortDialog dialog = new HostPortDialog(getShell());
        if (index >= 0) {
            // Preloads the selected endpoint so the user edits its current host and port.
            dialog.setAddress(servers.get(index));
        }
        // Cancel leaves both the working list and the displayed list unchanged.
        if (dialog.open() == Window.OK) {
            if (index >= 0) {
                servers.set(index, dialog.getAddress());
            } else {
                servers.add(dialog.getAddress());
            }
            showServers();
        }
    }

    private void removeServer() {
        int index = serverList.getSelectionIndex();
        if (index >= 0) {
            servers.remove(index);
            showServers();
        }
    }

    /**
     * Takes the servers and the authentication of a connection string into the dialog.
     */
    private void fromUri() {
        InputDialog input = new InputDialog(getShell(), "From URI", "Connection string:", "mongodb://", null);
        if (input.open() != Window.OK) {
            return;
        }
        try {
            // The driver's ConnectionString throws IllegalArgumentException on malformed input,
            // caught below before any field has changed.
            ConnectionString cs = new ConnectionString(input.getValue().trim());
            // The parsed hosts replace the current list rather than being merged into it.
            servers.clear();
            for (String host : cs.getHosts()) {
                // ServerAddress splits "host:port" and supplies the driver's default port when
                // none is given, e.g. "db1" becomes db1 on 27017.
                ServerAddress address = new ServerAddress(host);
                servers.add(new HostEndpoint(address.getHost(), address.getPort()));
            }
            showServers();
            // A replica set name in the string selects Replica Set; e.g. "?replicaSet=rs0" selects
            // index 1 and fills in rs0, while no name selects standalone and clears the field.
            typeCombo.select(cs.getRequiredReplicaSetName() != null ? 1 : 0);
            replicaSetField.setText(cs.getRequiredReplicaSetName() == null ? "" : cs.getRequiredReplicaSetName());
            // An SSL option absent from the string (null) counts as off.
            setSslEnabled(Boolean.TRUE.equals(cs.getSslEnabled()));
            ConnectionStrings.applyCredential(connection, input.getValue().trim());
            // The panel is reset from an AuthSettings built after applyCredential, so it shows
            // what that call put into the connection.
            authPanel.setSettings(new AuthSettings(connection));
        } catch (IllegalArgumentException e) {
            ErrorDialogs.showError(getShell(), "Error", "Invalid connection string: " + e.getMessage());
        }
    }

    /**
     * Save: the values go into the connection only when they are complete.
     */
    @Override
    protected void okPressed() {
        // A name of only whitespace is rejected too; returning before super.okPressed keeps the
        // dialog open with nothing written.
        if (nameField.getText().isBlank()) {
            ErrorDialogs.showError(getShell(), "Error", "Please enter a name for the connection.");
            return;
        }
        if (servers.isEmpty()) {
            ErrorDialogs.showError(getShell(), "Error", "Please add a server.");
            return;
        }
        connection.setName(nameField.getText().trim());
        if (typeCombo.getSelectionIndex() == 1) {
            connection.setConnectionType(ServerType.REPLICA_SET);
            // A replica set saves every listed server and the trimmed set name.
            connection.setServers(servers.toArray(new HostEndpoint[0]));
            connection.setReplicaSetName(replicaSetField.getText().trim());
        } else {
            connection.setConnectionType(ServerType.STANDALONE);
            // Standalone saves only the first listed server; e.g. with two servers listed, only
            // the first is kept and the replica set name is not written.
            connection.setStandaloneServer(servers.get(0));
        }
        connection.setUseSSL(sslButton.getSelection());
        connection.setAllowInvalidHostnames(invalidHostnamesButton.getSelection());
        // readFields runs before applyTo, so the values applied are the ones currently in the
        // panel's widgets.
        authPanel.readFields();
        authPanel.applyTo(connection);
        connection.setPassword(new PasswordCredential(authPanel.getPasswordChars()));
        // isPersistPassword is read after applyTo has run, and the key password comes straight
        // from the field's characters.
        connection.setPasswordCredential(new PasswordCredential(clientKeyPasswordField.getTextChars()), connection.isPersistPassword());
        super.okPressed();
    }

    // The SSL tab as the Authentication tab's CertificateSupport

    @Override
    public void setSslEnabled(boolean enabled) {
        sslButton.setSelection(enabled);
    }

    @Override
    public void updateState() {
        // Hostname checks and the root CA apply only with SSL on; the certificate checkbox is also
        // disabled in X.509 mode, where a certificate is needed anyway.
        invalidHostnamesButton.setEnabled(sslButton.getSelection());
        rootCaField.setEnabled(sslButton.getSelection());
        clientCertButton.setEnabled(sslButton.getSelection() && !x509);
        // Certificate fields turn on for X.509 or a checked checkbox; e.g. SSL on with X.509 on
        // disables the checkbox but enables the fields.
        setClientCertificateEnabled(x509 || isUseClientCertificateSelected());
    }

    @Override
    public void setClientCertificateOptional(boolean optional) {
        clientCertLabel.setText(optional ? "Client certificate (optional):" : "Client certificate:");
    }

    @Override
    public void setClientKeyPasswordOptional(boolean optional) {
        clientKeyPasswordLabel.setText(optional ? "Client key password (optional):" : "Client key password:");
    }

    @Override
    public void setX509Authentication(boolean x509) {
        this.x509 = x509;
        updateState();
    }

    @Override
    public void setClientCertificateEnabled(boolean enabled) {
        // With SSL off the certificate field stays disabled whatever is asked.
        clientCertField.setEnabled(enabled && sslButton.getSelection());
        // The key password field always mirrors the certificate field's enabled state.
        clientKeyPasswordField.setEnabled(clientCertField.getEnabled());
    }

    @Override
    public boolean isUseClientCertificateSelected() {
        return clientCertButton.getSelection();
    }

    @Override
    public String getClientCertificatePath() {
        // A disabled field reads as an empty path, so text left in it is not reported.
        return clientCertField.getEnabled() ? clientCertField.getText().trim() : "";
    }

    @Override
    public String getRootCaCertificatePath() {
        // Same rule as the client certificate path: disabled means "".
        return rootCaField.getEnabled() ? rootCaField.getText().trim() : "";
    }

    @Override
    public boolean isClientCertificatePasswordUsed() {
        // True only when the field is enabled and holds text.
        return clientKeyPasswordField.getEnabled() && !clientKeyPasswordField.getText().isEmpty();
    }

    /** The subject of the client certificate file (PEM), or null when it can't be read. */
    @Override
    public String getCertificateSubjectName() {
        try {
            // Uses the first certificate in the file and renders its subject in RFC 2253 form,
            // such as "CN=client,O=Example"; any exception, including an empty certificate list
            // from get(0), gives null.
            return ConnectionLookup.readCertificates(Path.of(getClientCertificatePath())).get(0).getSubjectX500Principal().getName(X500Principal.RFC2253);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Dialog that asks for a host name or IP address and a port, and produces a HostEndpoint. If
 * setAddress is not called, the fields start from an empty host and HostEndpoint.DEFAULT_PORT.
 * okPressed validates the host first and then the port. On a bad value it shows an error and
 * returns without calling super.okPressed, leaving the previous address in place. getAddress
 * returns the new endpoint only after both values parse.
 */
package app.utils.connman;

import inet.ipaddr.HostName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.model.HostEndpoint;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;

public class HostPortDialog extends BaseDialog {
    protected HostPortDialog(Shell parentShell) {
        super(parentShell);
    }

    private HostEndpoint address = new HostEndpoint("", HostEndpoint.DEFAULT_PORT);
    private Text hostField;
    private Text portField;


    /**
     * Call this before the dialog fills its fields, because initValues copies this address into
     * the text boxes.
     */
    public void setAddress(HostEndpoint address) {
        this.address = address;
    }

    @Override
    protected void okPressed() {
        final String hostText = hostField.getText();
        // parseHost returns null for text it cannot read as a host; any non-null result is
        // accepted.
        final HostName host = HostEndpoint.parseHost(hostText);
        if (host == null) {
            ErrorDialogs.showError(getShell(), "Error",
                    "Invalid host name or IP address: '" + hostText + "'");
            return;
        }

        final String portText = portField.getText();
        // A null result means the text is not a number in 0 to 65535; for example, "70000" or
        // "abc" both reach the error branch.
        final Integer port = HostEndpoint.parsePort(portText);
        if (port == null) {
            ErrorDialogs.showError(getShell(), "Error",
                    "Invalid port number: '" + portText + "'. Please enter a number in valid port range [0-65535]");
            return;
        }

        // Stores the host string taken from the parsed HostName, not the raw field text.
        address = new HostEndpoint(host.getHost(), port);
        super.okPressed();
    }

    public HostEndpoint getAddress() {
        return address;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        container.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).minSize(400, 0).create());
        // Four columns hold "Server:", host field, "Port:", port field in one row; the description
        // and separator above span all four.
        container.setLayout(GridLayoutBuilder.swtDefaults().numColumns(4).equalWidth(false)
                .spacing(10, 5).margins(10, 10).extendedMargins(0, 0, 10, 0).create());

        Label desc = new Label(container, SWT.NONE);
        desc.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).span(4, 1).grab(true, false).create());
        desc.setText("Enter the host name or IP address and the port:");

        Label separator = new Label(container, SWT.HORIZONTAL);
        separator.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).grab(true, false).indent(0, 5).create());

        Label hostLabel = new Label(container, SWT.NONE);
        hostLabel.setText("Server:");

        hostField = (Text) ToolBarFactory.TEXT_FIELD.create(container);
        hostField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

        Label portLabel = new Label(container, SWT.NONE);
        portLabel.setText("Port:");

        portField = (Text) ToolBarFactory.TEXT_FIELD.create(container);

        // The port field keeps a fixed 50-pixel width hint and does not grab space, so extra width
        // goes to the host field.
        portField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(50, SWT.DEFAULT).span(1, 1).grab(false, false).create());

        return container;
    }

    @Override
    protected void initValues() {
        hostField.setText(address.getHostName());
        portField.setText("" + address.getPort());
    }
}

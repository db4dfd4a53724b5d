/*
 * Builds a composite for one licence: a bold title from its edition, a wrapped status line from
 * the licence refresher, and an activation link. The link appears only when there is no licence
 * and an account is signed in. Activation runs on a worker thread. Success calls onChanged;
 * failure shows an error dialog on the UI thread if the view still exists.
 */
package t3.utils.gui.dialogs.preferences.license;

import java.net.InetAddress;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.auth.AccountDetails;
import t3.common.license.License;
import t3.common.license.manager.LicenseRefresher;
import t3.common.license.manager.LicenseStatus;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;

/**
 * One licence in the Account and licenses page: its name, the state of its refresh and, for a
 * signed-in account without a licence, the link that activates one.
 */
public class LicenseView extends Composite {

    /**
     * Private, so every view gets its layout and children through create.
     */
    private LicenseView(Composite parent) {
        super(parent, SWT.NONE);
    }

    public static LicenseView create(Composite parent, License license, Runnable onChanged) {
        LicenseView view = new LicenseView(parent);
        view.setLayout(GridLayoutBuilder.create().margins(0, 5).spacing(0, 3).build());
        view.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label title = new Label(view, SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        // NO_LICENSE gives "No license"; a licence with an edition gives the edition's display
        // string plus " license"; any other licence gives "License".
        title.setText(license == License.NO_LICENSE ? "No license"
                : license.getEdition() != null ? license.getEdition().displayString() + " license" : "License");

        // The status is read once, so the label keeps showing this reading until the view is
        // rebuilt.
        LicenseStatus status = LicenseRefresher.getInstance().getLicenseStatus();
        Label state = new Label(view, SWT.WRAP);
        state.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // A valid status with 2 failures on a restricted licence reads "Valid - refreshing the
        // license failed 2 times in a row", then "Features that need a license are locked." on its
        // own line. A count of 1 says "time".
        state.setText((status.isValid() ? "Valid" : "Not valid")
                + (status.getFailureCount() > 0 ? " - refreshing the license failed " + status.getFailureCount()
                        + (status.getFailureCount() == 1 ? " time" : " times") + " in a row" : "")
                + (license.isRestricted() ? "\nFeatures that need a license are locked." : ""));

        // The link captures the account signed in when the view is built.
        AccountDetails account = LicenseService.getAccountDetails();
        if (license == License.NO_LICENSE && account != null) {
            Link activate = new Link(view, SWT.NONE);
            activate.setText("<a>Activate a license for " + account.getEmail() + "</a>");
            activate.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    activate(view, account, onChanged);
                }
            });
        }
        return view;
    }

    /** Asks the License Portal to activate a licence of the account for this device. */
    private static void activate(LicenseView view, AccountDetails account, Runnable onChanged) {
        // The portal request runs off the UI thread, so the dialog stays responsive while it
        // waits.
        new Thread(() -> {
            try {
                // InetAddress.getLocalHost can throw UnknownHostException, which is shown like any
                // other failure.
                LicenseRefresher.getInstance().activateLicense(account.getEmail(),
                        InetAddress.getLocalHost().getHostName(), null);
                // onChanged runs on this worker thread, not the UI thread.
                onChanged.run();
            } catch (Exception e) {
                PaintUtil.runOnUiThread(() -> {
                    // The page may have closed while the request ran, and a disposed view has no
                    // shell to use.
                    if (!view.isDisposed()) {
                        ErrorDialogs.showError(view.getShell(), "License Activation Failed", e.getMessage());
                    }
                });
            }
        }, "License activation").start();
    }
}

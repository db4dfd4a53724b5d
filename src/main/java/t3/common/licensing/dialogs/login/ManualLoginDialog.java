/*
 * The dialog closes with OK only once the account accepts the trimmed code. With no sign-in
 * started, or with a code that fails, it stays open with an error so the user can try again.
 */
package t3.common.licensing.dialogs.login;

import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountLicense;
import t3.utils.accessibility.AccessibilityUtil;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Takes the login code that the browser shows when it cannot hand the code back to the program,
 * and gives it to the sign-in in progress.
 */
public class ManualLoginDialog extends InputDialog {

    private final AccountLicense account;

    public ManualLoginDialog(Shell parentShell, AccountLicense account) {
        super(parentShell, "Enter Login Code", "Paste the login code that your browser shows:", "",
                text -> text.isBlank() ? "Enter the login code" : null);
        this.account = account;
    }

    @Override
    protected void okPressed() {
        if (!account.isSignInStarted()) {
            ErrorDialogs.showError(getShell(), "No Sign-in in Progress", "Start the sign-in with the link above first.");
            return;
        }
        try {
            // Any exception from entering the code or from the 30-second bounded wait lands in the
            // catch, and then super.okPressed, which closes the dialog, is skipped.
            account.enterCode(getValue().trim()).get(30, TimeUnit.SECONDS);
            super.okPressed();
        } catch (Exception e) {
            ErrorDialogs.showError(getShell(), "Login Failed", "The login code was not accepted.", e);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // This runs after super has made the buttons, so getButton finds them; index 0 names OK
        // and any other index names Cancel.
        AccessibilityUtil.addDialogButtonNames(i -> getButton((Integer) i == 0 ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID));
    }

    @Override
    public int open() {
        return super.open() == Window.OK ? Window.OK : Window.CANCEL;
    }
}

package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;

import t3.common.account.AccountLicense;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.widgets.PaintUtil;

/**
 * "Sign up or log in": starts the sign-in in the browser, offers the manual login code meanwhile,
 * and checks the account and licence again once the sign-in ends.
 */
class SignUpLinkListener extends SelectionAdapter {
  final AccountLicensePage page;
  final AccountLicense licenseInfo;

  SignUpLinkListener(AccountLicensePage page, AccountLicense licenseInfo) {
    this.page = page;
    this.licenseInfo = licenseInfo;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    page.manualLoginLink.setVisible(true);
    ((GridData) page.manualLoginLink.getLayoutData()).exclude = false;
    page.getControl().layout(true, true);
    try {
      // The completion may run off the UI thread, so the error dialog is posted to it.
      licenseInfo.signIn().whenComplete((login, error) -> {
        if (error != null) {
          PaintUtil.runOnUiThread(() -> {
            // The page can be closed before the sign-in ends.
            if (!page.manualLoginLink.isDisposed()) {
              ErrorDialogs.showError(page.manualLoginLink.getShell(), "Sign-in Failed", error);
            }
          });
        } else {
          page.checkLicenseStatusAsync();
        }
      });
    } catch (Exception e) {
      // signIn can also throw before it returns a future; that error is shown right away.
      ErrorDialogs.showError(page.manualLoginLink.getShell(), "Sign-in Failed", e);
    }
  }
}

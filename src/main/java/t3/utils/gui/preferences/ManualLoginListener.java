/*
 * Selection listener that opens a ManualLoginDialog on the account page's shell, using the
 * AccountLicense it was given.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.account.AccountLicense;
import t3.common.licensing.dialogs.login.ManualLoginDialog;

class ManualLoginListener extends SelectionAdapter {
  final AccountLicense licenseInfo;
  final AccountLicensePage page;

  ManualLoginListener(AccountLicensePage page, AccountLicense licenseInfo) {
    this.page = page;
    this.licenseInfo = licenseInfo;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // The AccountLicense passed in is the one AccountLicensePage also gives to its sign-up link.
    ManualLoginDialog dialog = new ManualLoginDialog(page.getControl().getShell(), licenseInfo);
    dialog.open();
  }
}

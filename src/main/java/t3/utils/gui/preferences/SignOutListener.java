package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Sign out": the page asks for confirmation and ends the account session. */
class SignOutListener extends SelectionAdapter {
  final AccountLicensePage page;

  SignOutListener(AccountLicensePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // Confirmation and ending the session are left to the page; this listener only forwards the
    // click.
    page.handleSignOut();
  }
}

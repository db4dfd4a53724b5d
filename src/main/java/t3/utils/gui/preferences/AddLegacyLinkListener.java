package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** "Add a legacy license": imports a licence file, unless the organisation manages licences. */
class AddLegacyLinkListener extends SelectionAdapter {
  final AccountLicensePage page;

  AddLegacyLinkListener(AccountLicensePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // The page decides whether the import runs; this listener only forwards the click.
    page.onImportLicenseClicked();
  }
}

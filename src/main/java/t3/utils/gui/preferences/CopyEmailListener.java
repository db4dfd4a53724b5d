/*
 * Selection listener that copies the current text of the Account page's email label to the
 * clipboard through ClipboardUtils.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ClipboardUtils;

/** Copies the signed-in account's email to the clipboard. */
class CopyEmailListener extends SelectionAdapter {
  final AccountLicensePage page;

  CopyEmailListener(AccountLicensePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    ClipboardUtils.copy(page.emailLabel.getText());
  }
}

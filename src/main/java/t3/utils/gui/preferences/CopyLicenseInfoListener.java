package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.diagnostic.ConnectivityTester;
import t3.utils.ClipboardUtils;
import t3.utils.gui.dialogs.preferences.license.LicenseService;
import t3.utils.widgets.PaintUtil;

/**
 * "Copy license info to clipboard": the account and licence state, followed by the License
 * Manager network diagnostic report, which runs its checks first.
 */
class CopyLicenseInfoListener extends SelectionAdapter {
  final AccountLicensePage page;

  CopyLicenseInfoListener(AccountLicensePage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    ToolItem button = (ToolItem) event.widget;
    // Disabled while the checks run, so a second click cannot start another run.
    button.setEnabled(false);
    // Taken before the checks start, so it reflects the state at the time of the click.
    String info = LicenseService.getLicenseInfo().toString();
    // The clipboard is written on the UI thread; on failure, the error text takes the place of the
    // report.
    ConnectivityTester.runAllChecks().whenComplete((report, error) -> PaintUtil.runOnUiThread(() -> {
      ClipboardUtils.copy(info + "\n\n" + (error != null ? "Network diagnostic failed: " + error : report.buildReport()));
      // The button may be gone if the page closed during the checks.
      if (!button.isDisposed()) {
        button.setEnabled(true);
      }
    }));
  }
}

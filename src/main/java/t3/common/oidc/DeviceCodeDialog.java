/*
 * Shows an information dialog telling the user which page to open and which code to enter, and
 * closes it later. Both methods touch the shared dialog field only inside runInUiThread blocks.
 */
package t3.common.oidc;

import t3.dataman.gui.AppWindow;
import t3.utils.gui.dialog.MessageDialog2;
import t3.utils.gui.dialog.MessageIcon;
import t3.utils.widgets.PaintUtil;

public class DeviceCodeDialog {

    private MessageDialog2 dialog;

    public void showDeviceCode(String url, String code) {
        PaintUtil.runInUiThread(() -> {
            String title = "Complete authentication in the browser";
            String message = "To sign in, use a web browser to open the page " + url + " and enter the code " + code + " to authenticate.";
            dialog = new MessageDialog2(AppWindow.getInstance().getShell(), title, message,
                                        MessageDialog2.options().withIcon(MessageIcon.INFORMATION).withName("Authentication"));
            dialog.open();
        });
    }

    public void close() {
        PaintUtil.runInUiThread(() -> {
            // If close runs before the block in showDeviceCode has created a dialog, there is
            // nothing to close.
            if (dialog != null) {
                dialog.close();
            }
        });
    }
}

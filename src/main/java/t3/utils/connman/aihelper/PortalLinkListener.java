/*
 * Opens the portal address in the system browser when a clicked link's target equals it; any other
 * target in the same Link does nothing.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class PortalLinkListener extends SelectionAdapter {
   final AzureApiKeyPanel panel;

   PortalLinkListener(AzureApiKeyPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (e.text.equals("https://portal.azure.com")) {
         Program.launch("https://portal.azure.com");
      }
   }
}

/*
 * Opens the deployments page in the system browser when a clicked link in the panel targets
 * exactly that address; every other link target is ignored.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class DeploymentsLinkListener extends SelectionAdapter {
   final AzureApiKeyPanel panel;

   DeploymentsLinkListener(AzureApiKeyPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (e.text.equals("https://oai.azure.com/resource/deployments")) {
         Program.launch("https://oai.azure.com/resource/deployments");
      }
   }
}

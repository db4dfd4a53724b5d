/*
 * Opens the stored URL in the system browser only when the clicked link's target equals it, so
 * other targets in the same Link are left to other listeners.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class UrlLinkListener extends SelectionAdapter {
   final String url;
   final ApiKeyPanel panel;

   UrlLinkListener(ApiKeyPanel panel, String url) {
      this.panel = panel;
      this.url = url;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (e.text.equals(this.url)) {
         Program.launch(this.url);
      }

   }
}

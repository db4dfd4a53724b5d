/*
 * On selection, calls openSettings on the AiHelpComposite it was built with; the event itself is
 * not used.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSettingsListener extends SelectionAdapter {

	final AiHelpComposite panel;

	OpenSettingsListener(AiHelpComposite panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.openSettings();
	}
}

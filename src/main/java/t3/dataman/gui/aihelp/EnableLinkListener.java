package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Enable AI Helper" and "Add API Key" open the AI Helper settings.
 */
class EnableLinkListener extends SelectionAdapter {
	final AiHelperPanel panel;

	EnableLinkListener(AiHelperPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Both links share this listener. Which link was clicked isn't checked.
		panel.openSettings();
	}
}

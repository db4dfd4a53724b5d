/*
 * On selection, asks the SettingsPanel first to show the composite given at construction and then
 * to lay it out; the event's details are not used.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class PanelSwitchListener extends SelectionAdapter {
	final SettingsPanel panel;
	final Composite composite;

	PanelSwitchListener(SettingsPanel panel, Composite composite) {
		this.panel = panel;
		this.composite = composite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.showComposite(composite);
		panel.layoutComposite(composite);
	}
}

/*
 * Keeps a boolean setting in step with an SWT button by writing the button's selection state under
 * a fixed key each time the button is selected.
 */
package t3.utils.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ButtonBinding extends SelectionAdapter {

    final String key;
    final Button button;
    final SettingsMap settings;

    ButtonBinding(SettingsMap settings, String key, Button button) {
        this.settings = settings;
        this.key = key;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The state is read when the event fires, so the stored value follows each toggle, e.g.
        // checked gives true.
        settings.putBoolean(key, button.getSelection());
    }
}

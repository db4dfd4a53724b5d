/*
 * Keeps a string setting in step with an SWT text field by storing the field's full text under a
 * fixed key on every modification.
 */
package t3.utils.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class TextBinding implements ModifyListener {

    final String key;
    final Text text;
    final SettingsMap settings;

    TextBinding(SettingsMap settings, String key, Text text) {
        this.settings = settings;
        this.key = key;
        this.text = text;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Runs on each edit, so the stored value follows every keystroke rather than only the
        // final text.
        settings.put(key, text.getText());
    }
}

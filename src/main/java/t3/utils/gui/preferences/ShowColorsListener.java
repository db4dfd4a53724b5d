package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The colour editor can be used only while "Show colors" is checked.
 */
class ShowColorsListener extends SelectionAdapter {
    final ColorSettingsPage page;

    ShowColorsListener(ColorSettingsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The editor's enabled state follows the checkbox each time it is toggled.
        page.colorEditor.setEnabled(page.showColorsCheckbox.getSelection());
    }
}

/*
 * Copies the Text's current contents to the clipboard each time the listened-to control is
 * selected.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import t3.utils.ClipboardUtils;

/**
 * Copies an answer's snippet to the clipboard.
 */
class CopySnippetListener extends SelectionAdapter {
	final AiHelperPanel panel;
	final Text text;

	CopySnippetListener(AiHelperPanel panel, Text text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The text is read at click time, so it copies whatever the widget holds then.
		ClipboardUtils.copy(text.getText());
	}
}

package t3.dataman.gui.aihelp;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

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
		Clipboard clipboard = new Clipboard(panel.getDisplay());
		try {
			clipboard.setContents(new Object[] {text.getText()}, new Transfer[] {TextTransfer.getInstance()});
		} finally {
			clipboard.dispose();
		}
	}
}

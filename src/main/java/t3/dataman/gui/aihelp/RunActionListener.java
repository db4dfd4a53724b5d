/*
 * On selection, runs the onRun action held by the QuestionPanel it was created with.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
	final QuestionPanel panel;

	RunActionListener(QuestionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.onRun.run();
	}
}

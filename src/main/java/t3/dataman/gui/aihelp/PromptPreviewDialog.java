/*
 * Shows a message above a scrollable, read-only copy of a prompt, with a single Close button. Both
 * strings are fixed when the dialog is built, and nothing can be edited or sent from it.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;

/**
 * Shows, read-only, the exact prompt a question would send.
 */
class PromptPreviewDialog extends Dialog {

	private final String message;
	private final String prompt;

	PromptPreviewDialog(Shell parent, String message, String prompt) {
		super(parent);
		this.message = message;
		this.prompt = prompt;
		// Adds RESIZE to JFace's default shell style so the user can enlarge the prompt area.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Prompt preview");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(message);
		// The 500-pixel width hint makes the wrapping label break lines at that width instead of
		// growing to the full length of the message.
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(500, SWT.DEFAULT).build());
		Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setText(prompt);
		// Only the prompt box grabs extra vertical space, so resizing the dialog enlarges it; 500
		// by 300 pixels is its preferred size.
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(500, 300).build());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close uses OK_ID and is the default button, so Enter or a click closes the dialog with
		// the OK return code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}

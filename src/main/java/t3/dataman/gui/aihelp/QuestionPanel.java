package t3.dataman.gui.aihelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Where the user writes the question for the AI Helper; onRun asks it.
 */
public abstract class QuestionPanel extends Composite {

	/**
	 * Package-visible so subclasses can ask from key handling as well as from a button.
	 */
	Runnable onRun;

	protected QuestionPanel(Composite parent, Runnable onRun) {
		super(parent, SWT.NONE);
		this.onRun = onRun;
	}

	public abstract void setQuestion(String question);

	public abstract void resetQuestion();

	/** The question to send, trimmed. */
	public abstract String getQuestion();

	/** The text as typed, for saving the draft. */
	public abstract String getQuestionDraft();

	public abstract void setInputEnabled(boolean enabled);

	public abstract void setButtonsEnabled(boolean enabled);

	public abstract void setAskEnabled(boolean enabled);

	public abstract void focusQuestion();

	/** Re-reads the settings into the panel. */
	public abstract void refresh();

	public abstract void updateEnabledState();

	public abstract void clearValidation();

	/**
	 * Called for key presses in the question field. A panel sets doit to false to stop the key
	 * reaching the text.
	 */
	public abstract void handleKey(KeyEvent e);
}

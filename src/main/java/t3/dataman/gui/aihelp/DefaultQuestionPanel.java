/*
 * A question box with Configure prompt and Ask buttons, built on QuestionPanel. Edits run onState,
 * Configure runs configure, and Enter runs the inherited onRun. updateEnabledState enables input
 * and buttons only when the helper is available and the owner's llmService exists and is ready.
 * Otherwise it shows a hint naming the configured provider.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.utils.settings.groups.AiSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The question box with its Configure prompt and Ask buttons. Enter asks, Shift+Enter starts a
 * new line. Asking needs the AI Helper enabled with a usable provider (a key; for Claude also a
 * model, for Azure also an endpoint and a model).
 */
public class DefaultQuestionPanel extends QuestionPanel {

	private final AiHelpComposite owner;
	private final Text questionText;
	private final Label validationLabel;
	private final Button configureButton;
	private final Button askButton;

	public DefaultQuestionPanel(AiHelpComposite owner, Composite parent, Runnable ask, Runnable onState, Runnable configure) {
		super(parent, ask);
		this.owner = owner;
		setLayout(GridLayoutBuilder.compact().build());

		questionText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The box takes horizontal space only. The 60-pixel height hint keeps it a few lines tall,
		// and longer text scrolls.
		questionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60).build());
		questionText.setMessage("Ask a question about your data");
		questionText.addKeyListener(new KeyPressListener(this));
		// SWT also fires Modify for setText, so setQuestion and resetQuestion run onState as well.
		questionText.addModifyListener(e -> onState.run());

		validationLabel = new Label(this, SWT.WRAP);
		validationLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.compact().numColumns(2).build());
		buttons.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).build());
		configureButton = new Button(buttons, SWT.PUSH);
		configureButton.setText("Configure prompt");
		configureButton.addListener(SWT.Selection, e -> configure.run());
		askButton = new Button(buttons, SWT.PUSH);
		askButton.setText("Ask");
		askButton.addSelectionListener(new RunActionListener(this));
		// This runs once every widget field is assigned; an earlier call would hit null buttons.
		updateEnabledState();
	}

	private boolean isUsable() {
		// The checks short-circuit, so a null llmService counts as not usable instead of throwing.
		return AiHelperUtils.isAiHelperAvailable() && owner.llmService != null && owner.llmService.isReady();
	}

	@Override
	public void setQuestion(String question) {
		questionText.setText(question);
	}

	@Override
	public void resetQuestion() {
		questionText.setText("");
	}

	@Override
	public String getQuestion() {
		// The question is trimmed for asking, while getQuestionDraft keeps the raw text with its
		// whitespace.
		return questionText.getText().trim();
	}

	@Override
	public String getQuestionDraft() {
		return questionText.getText();
	}

	@Override
	public void setInputEnabled(boolean enabled) {
		questionText.setEnabled(enabled);
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		configureButton.setEnabled(enabled);
		askButton.setEnabled(enabled);
	}

	@Override
	public void setAskEnabled(boolean enabled) {
		askButton.setEnabled(enabled);
	}

	@Override
	public void focusQuestion() {
		questionText.setFocus();
	}

	@Override
	public void refresh() {
		updateEnabledState();
		layout(true, true);
	}

	@Override
	public void updateEnabledState() {
		boolean usable = isUsable();
		setInputEnabled(usable);
		setButtonsEnabled(usable);
		// With the helper off altogether no hint is shown. The hint appears only when the helper
		// is on but its service is missing or not ready.
		if (usable || !AiHelperUtils.isAiHelperAvailable()) {
			clearValidation();
		} else {
			validationLabel.setText("Complete the " + AiSettings.getInstance().getAiHelperModel().getProviderName() + " settings to ask questions.");
		}
	}

	@Override
	public void clearValidation() {
		validationLabel.setText("");
	}

	@Override
	public void handleKey(KeyEvent e) {
		// Plain or keypad Enter without Shift is swallowed so no newline goes in, and it asks only
		// if Ask is enabled. Shift+Enter passes through as a line break.
		if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.SHIFT) == 0) {
			e.doit = false;
			if (askButton.isEnabled()) {
				onRun.run();
			}
		}
	}
}

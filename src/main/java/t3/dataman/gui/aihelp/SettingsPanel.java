/*
 * Stacks child composites so that only the chosen one shows.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A stack of composites showing one at a time.
 */
class SettingsPanel extends Composite {

	private final StackLayout stack = new StackLayout();

	SettingsPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(stack);
	}

	/**
	 * Only records the top control; nothing changes on screen until layoutComposite or another
	 * layout runs.
	 */
	void showComposite(Composite composite) {
		stack.topControl = composite;
	}

	void layoutComposite(Composite composite) {
		layout(true, true);
		composite.layout(true, true);
	}
}

/*
 * One radio choice on a preferences page. Each choice sits in a one-column composite with its
 * radio button and an indented, wrapped description. Choosing the button runs the page's callback.
 * setSelected changes the button without running it. toSearchEntry pairs the title with the button
 * for the page search.
 */
package t3.utils.gui.dialogs.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * One choice of the UUID encoding page: a radio button with its title and a description below.
 * Selecting it runs the page's callback.
 */
public class EncodingOption {
    private final String title;
    private final Button button;

    public EncodingOption(Composite parent, String title, String description, Runnable onSelect) {
        this.title = title;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button = new Button(composite, SWT.RADIO);
        button.setText(title);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT sends the selection event both to the radio that turns on and to the one
                // that turns off, so onSelect runs only for the one turning on.
                if (button.getSelection()) {
                    onSelect.run();
                }
            }
        });
        Label label = new Label(composite, SWT.WRAP);
        label.setText(description);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The 20 px indent places the description under the button's text. The 400 px width hint
        // gives the wrap a width to break at; otherwise the label measures its text as one long
        // line.
        data.horizontalIndent = 20;
        data.widthHint = 400;
        label.setLayoutData(data);
    }

    public void setSelected(boolean selected) {
        // Setting the selection in code sends no selection event, so onSelect does not run.
        button.setSelection(selected);
    }

    public Pair<String, Control> toSearchEntry() {
        return new Pair<>(title, button);
    }
}

/*
 * A single checkbox for whether optional notifications are shown. createContents builds it through
 * register, loadValues copies the stored flag from NotificationSettings into it, and applyChanges
 * writes its state back.
 */
package t3.utils.gui.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.settings.groups.NotificationSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Page for the notices the program fetches: whether the optional ones are shown too.
 */
public class NotificationsPreferencesPage extends TaskRunner {
    private Button optionalCheckbox;

    public NotificationsPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        root = new Composite(parent, SWT.NONE);
        root.setLayout(GridLayoutBuilder.create().margins(25, 5).build());
        root.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        register(() -> {
            optionalCheckbox = new Button(root, SWT.CHECK);
            String text = "Show optional notifications";
            optionalCheckbox.setText(text);
            return new Pair<>(text, optionalCheckbox);
        });
        // loadValues reads optionalCheckbox, so it relies on the register supplier having created
        // the checkbox by this point.
        loadValues();
    }

    @Override
    protected void loadValues() {
        // The checkbox mirrors the stored setting each time values are loaded.
        optionalCheckbox.setSelection(NotificationSettings.getInstance().isAllowOptionalPushNotifications());
    }

    @Override
    protected void applyChanges() {
        // Writes the checkbox state back to the NotificationSettings singleton.
        NotificationSettings.getInstance().setAllowOptionalPushNotifications(optionalCheckbox.getSelection());
    }
}

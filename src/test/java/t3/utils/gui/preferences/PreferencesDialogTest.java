/*
 * Opens the preferences dialog on one page at a time without blocking, presses its buttons by
 * firing Selection events, and then checks what the settings singletons hold. OK stores the page,
 * Cancel drops it, and Restore Defaults changes only the form until OK stores it. Settings groups
 * are installed on fresh in-memory backends so tests share no stored values, and the data
 * directory is set once for the class. Message boxes opened by OK are handled from a display
 * timer, because they run their own modal loop while the press is still on the stack.
 */
package t3.utils.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.admin.AdminPortalEndpointLocator;
import t3.admin.AdminPortalSettings;
import t3.common.license.manager.TestLicenses;
import t3.utils.AppPaths;
import t3.utils.accessibility.AccessibilityNamesTest;
import t3.utils.ad.options.IdFormat;
import t3.utils.settings.EntryOrder;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.BehaviorSettings;
import t3.utils.settings.groups.UserSettings;
import t3.utils.settings.groups.EditorTextFormattingSettings;
import t3.utils.settings.groups.InMemorySettingsBackend;

class PreferencesDialogTest {

    static {
        // Runs once when the class loads and only when no data directory is given, so a directory
        // set from outside wins. If the temporary directory cannot be created, the class fails to
        // load.
        if (System.getProperty(AppPaths.DATA_DIR_PROPERTY) == null) {
            try {
                System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("dataman-prefs").toString());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Shell shell;

    @BeforeEach
    void setUp() {
        // Each test starts with the colour settings on a fresh in-memory backend, where colours
        // are enabled.
        EditorTextFormattingSettings.install(new InMemorySettingsBackend());
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    /**
     * With blocking off, open returns at once and the dialog stays open until one of its buttons
     * closes it.
     */
    private PreferencesDialog openOn(PreferencePage page) {
        PreferencesDialog dialog = new PreferencesDialog(shell, page);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /**
     * Searches depth-first by exact button text, checking the control itself before its children,
     * and returns null when nothing matches.
     */
    private static Button find(Control control, String text) {
        if (control instanceof Button button && text.equals(button.getText())) {
            return button;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                Button found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void toggle(Button checkbox) {
        // setSelection raises no event, so Selection is fired after the flip, as a user click
        // would.
        checkbox.setSelection(!checkbox.getSelection());
        press(checkbox);
    }

    private static void press(Button button) {
        button.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    @Test
    void aHistorySizeOutOfRangeIsRefusedWithItsMessage() {
        // Opens the query page under a professional licence with these two features; finally
        // clears the licence for later tests.
        TestLicenses.installProfessional(Set.of("SAVED_QUERIES_AND_HISTORY", "SESSION_RESTORE"));
        BehaviorSettings.install(new InMemorySettingsBackend());
        UserSettings.initialize(new InMemorySettingsBackend());
        try {
            PreferencesDialog dialog = openOn(PreferencePage.QUERY);
            // The history field is found by its current text, which is the stored maximum history
            // size.
            Text historySize = findText(dialog.getShell(),
                    Integer.toString(BehaviorSettings.getInstance().getMaxQueryHistorySize()));
            // 0 is out of range. Pressing OK opens a message box whose modal loop keeps the press
            // from returning until the timer, 300 ms later, records its title and closes it.
            historySize.setText("0");
            List<String> shown = new ArrayList<>();
            Display display = dialog.getShell().getDisplay();
            display.timerExec(300, () -> closeMessages(display, dialog.getShell(), shown));
            press(find(dialog.getShell(), IDialogConstants.OK_LABEL));
            assertTrue(shown.contains("Invalid History Size"), shown.toString());
            // The refusal leaves the dialog open, so the same field can be corrected and OK
            // pressed again.
            assertFalse(dialog.getShell().isDisposed());

            historySize.setText("25");
            press(find(dialog.getShell(), IDialogConstants.OK_LABEL));
            assertEquals(25, BehaviorSettings.getInstance().getMaxQueryHistorySize());
            // Storing on OK means both settings objects report 25.
            assertEquals(25, AppPreferences.getInstance().getMaxQueryHistorySize());
        } finally {
            TestLicenses.clear();
        }
    }

    @Test
    void restoreDefaultsOnTheQueryPageIsStoredByOkAndTakenBackByCancel() {
        BehaviorSettings.install(new InMemorySettingsBackend());
        // UUID and FIRST_ENTRIES are not the defaults, so finding OBJECT_ID and LAST_ENTRIES
        // afterwards shows that OK stored the restored defaults.
        BehaviorSettings.getInstance().setDocumentIdDefaultType(IdFormat.UUID);
        BehaviorSettings.getInstance().setSchemaScanOrder(EntryOrder.FIRST_ENTRIES);
        PreferencesDialog cancelled = openOn(PreferencePage.QUERY);
        press(find(cancelled.getShell(), "Restore Defaults"));
        press(find(cancelled.getShell(), IDialogConstants.CANCEL_LABEL));
        // Cancel after Restore Defaults leaves the stored UUID in place.
        assertEquals(IdFormat.UUID, BehaviorSettings.getInstance().getDocumentIdDefaultType());

        PreferencesDialog accepted = openOn(PreferencePage.QUERY);
        press(find(accepted.getShell(), "Restore Defaults"));
        press(find(accepted.getShell(), IDialogConstants.OK_LABEL));
        assertEquals(IdFormat.OBJECT_ID, BehaviorSettings.getInstance().getDocumentIdDefaultType());
        assertEquals(EntryOrder.LAST_ENTRIES, BehaviorSettings.getInstance().getSchemaScanOrder());
    }

    @Test
    void theAdminPortalPageShowsWhatOkStoredAndCancelTakesBackRestoreDefaults() {
        AdminPortalSettings.init(new InMemorySettingsBackend());
        AdminPortalSettings.getInstance().setEnabled(true);
        AdminPortalSettings.getInstance().setEndpoint("https://old.example");
        AdminPortalEndpointLocator.getInstance().discover();
        PreferencesDialog first = openOn(PreferencePage.ADMIN_PORTAL);
        // The endpoint field is found by its stored text and changed; after OK, the next dialog
        // must show the new value.
        findText(first.getShell(), "https://old.example").setText("https://new.example");
        press(find(first.getShell(), IDialogConstants.OK_LABEL));

        PreferencesDialog second = openOn(PreferencePage.ADMIN_PORTAL);
        Text endpoint = findText(second.getShell(), "https://new.example");
        assertNotNull(endpoint);
        press(find(second.getShell(), "Restore Defaults"));
        // Restore Defaults empties the endpoint and clears the enable checkbox in the form only.
        // After Cancel, the stored settings keep enabled on and the new endpoint.
        assertEquals("", endpoint.getText());
        assertFalse(find(second.getShell(), "Enable Admin Portal").getSelection());
        press(find(second.getShell(), IDialogConstants.CANCEL_LABEL));
        assertTrue(AdminPortalSettings.getInstance().isEnabled());
        assertEquals("https://new.example", AdminPortalSettings.getInstance().getEndpoint());
    }

    @Test
    void withTheAutomationFlagOnTheDialogsOkAndCancelHaveTheirNames() throws Exception {
        // The flag is set before the dialog opens and cleared in finally, so later tests run with
        // it off.
        System.setProperty("dataman.flags.AUTOMATION_ACCESSIBILITY", "true");
        try {
            PreferencesDialog dialog = openOn(PreferencePage.UUID_ENCODING);
            Button ok = find(dialog.getShell(), IDialogConstants.OK_LABEL);
            Button cancel = find(dialog.getShell(), IDialogConstants.CANCEL_LABEL);
            assertEquals("DIALOG_OK", AccessibilityNamesTest.nameOf(ok.getAccessible(), -1));
            assertEquals("DIALOG_CANCEL", AccessibilityNamesTest.nameOf(cancel.getAccessible(), -1));
            press(cancel);
        } finally {
            System.clearProperty("dataman.flags.AUTOMATION_ACCESSIBILITY");
        }
    }

    private static Text findText(Control control, String text) {
        // Searches the same way as find, but for a Text field whose current text matches exactly.
        if (control instanceof Text field && text.equals(field.getText())) {
            return field;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                Text found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Records the title of every message box open over the dialog, then closes it. */
    private static void closeMessages(Display display, Shell owner, List<String> shown) {
        for (Shell message : display.getShells()) {
            // Only shells owned directly by the dialog's shell count, and each title is recorded
            // before its shell is closed.
            if (message.getParent() == owner && !message.isDisposed()) {
                shown.add(message.getText());
                message.close();
            }
        }
    }

    @Test
    void theAiHelperPageOpensWhereTheChatAsksForItAndStoresOnOk() {
        AiSettings.initialize(new InMemorySettingsBackend());
        PreferencesDialog dialog = openOn(PreferencePage.AIHELPER);
        // The dialog is expected to open on the page it was given.
        assertEquals(PreferencePage.AIHELPER, dialog.getCurrentPage());
        toggle(find(dialog.getShell(), "Enable AI Helper"));
        press(find(dialog.getShell(), IDialogConstants.OK_LABEL));
        assertTrue(AiSettings.getInstance().isAiHelperEnabled());
    }

    @Test
    void okStoresThePageAndCancelDropsIt() {
        // This holds on the fresh backend from setUp, so each toggle below turns colours off.
        assertTrue(EditorTextFormattingSettings.getInstance().getEditorColorDefinitions().isColorsEnabled());

        PreferencesDialog cancelled = openOn(PreferencePage.COLORS);
        assertEquals(PreferencePage.COLORS, cancelled.getCurrentPage());
        toggle(find(cancelled.getShell(), "Show colors in the editor"));
        press(find(cancelled.getShell(), IDialogConstants.CANCEL_LABEL));
        assertTrue(EditorTextFormattingSettings.getInstance().getEditorColorDefinitions().isColorsEnabled());

        PreferencesDialog accepted = openOn(PreferencePage.COLORS);
        Button checkbox = find(accepted.getShell(), "Show colors in the editor");
        assertNotNull(checkbox);
        toggle(checkbox);
        press(find(accepted.getShell(), IDialogConstants.OK_LABEL));
        assertFalse(EditorTextFormattingSettings.getInstance().getEditorColorDefinitions().isColorsEnabled());
        // After OK the dialog's shell is gone: either cleared to null or disposed.
        assertTrue(accepted.getShell() == null || accepted.getShell().isDisposed());
    }
}

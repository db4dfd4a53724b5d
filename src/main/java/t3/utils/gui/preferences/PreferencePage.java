/*
 * Each constant pairs a list title with a factory that builds that page's TaskRunner into a given
 * composite. PreferencesDialog calls create once per constant, in declaration order. COLORS ties
 * the colour page to the editor colour settings, and ACCOUNT sends licence changes to
 * licenseChanged.
 */
package t3.utils.gui.preferences;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.gui.AppWindow;
import t3.utils.LicenseManager;
import t3.utils.gui.common.styles.colors.definitions.ColorDefinitions;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.EditorTextFormattingSettings;

/**
 * The pages of the Preferences dialog, in the order of its page list.
 */
public enum PreferencePage {
    QUERY("Query", QueryPreferencesPage::new),
    UUID_ENCODING("UUID Encoding", UuidEncodingPreferencesPage::new),
    COLORS("Colors", parent -> {
        // A freshly made AppPreferences supplies the definitions used both as defaults and as the
        // list of available items.
        ColorDefinitions defaults = new AppPreferences().getEditorColorDefinitions();
        return new ColorSettingsPage(parent, "the editor", defaults, defaults.getColors(),
                () -> EditorTextFormattingSettings.getInstance().getEditorColorDefinitions(),
                colors -> EditorTextFormattingSettings.getInstance().setEditorColorDefinitions((ColorDefinitions) colors),
                true);
    }),
    FONTS("Fonts", FontSettingsPage::new),
    NOTIFICATIONS("Notifications", NotificationsPreferencesPage::new),
    ADMIN_PORTAL("Admin Portal", AdminPortalPage::new),
    /**
     * Both callbacks end in licenseChanged; the first ignores the info it receives.
     */
    ACCOUNT("Account and Licenses", parent -> new AccountLicensePage(parent, info -> licenseChanged(),
            PreferencePage::licenseChanged)),
    AIHELPER("AI Helper", AiHelperPreferencesPage::new);

    private final String title;
    private final Function<Composite, TaskRunner> factory;

    PreferencePage(String title, Function<Composite, TaskRunner> factory) {
        this.title = title;
        this.factory = factory;
    }

    /** The licence gate and the main window's title follow a sign-in, sign-out or licence import. */
    private static void licenseChanged() {
        LicenseManager.reloadLicense();
        AppWindow window = AppWindow.getInstance();
        // The refresh is skipped when there is no main window or its shell is already disposed.
        if (window != null && !window.getShell().isDisposed()) {
            window.refreshLicenseView();
        }
    }

    public String getTitle() {
        return title;
    }

    TaskRunner create(Composite parent) {
        return factory.apply(parent);
    }
}

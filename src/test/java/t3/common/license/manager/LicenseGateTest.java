/*
 * Checks how LicenseManager gates features on the licence held by the Notification singleton.
 * Licences are built in memory from CertParameter maps, set with setLicenseInfo and made visible
 * by reloadLicense. Each test ends by clearing the refresher and reloading so no licence leaks
 * into the next one. Where checkFeature may open a dialog, a display timer scheduled before the
 * call records the title and labels of any dialog over the test shell and then closes it.
 */
package t3.common.license.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.common.license.License;
import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import t3.utils.FeatureSwitches;
import t3.utils.LicenseManager;

class LicenseGateTest {

    @AfterEach
    void clear() {
        // Clearing the refresher alone would leave LicenseManager with its previously loaded
        // licence until reloadLicense is called.
        LicenseRefresher.getInstance().clearLicense();
        LicenseManager.reloadLicense();
    }

    @Test
    void unlicensedInstallIsRefusedWithAMessage() {
        LicenseRefresher.getInstance().clearLicense();
        assertEquals(License.NO_LICENSE, LicenseManager.reloadLicense());

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> shown = new ArrayList<>();
        // Scheduled before checkFeature, so it fires from the display's event loop while the call
        // is in progress and closes the refusal dialog, letting the call return.
        display.timerExec(200, () -> closeDialogs(display, shell, shown));
        try {
            assertFalse(LicenseManager.checkFeature(shell, FeatureSwitches.AI_HELPER));
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the shell open over later
            // tests.
            shell.dispose();
        }
        assertTrue(shown.contains("Feature Not Licensed"), shown.toString());
        assertTrue(shown.stream().anyMatch(t -> t.contains("No license is installed")), shown.toString());
    }

    @Test
    void grantedFeaturePassesAndOthersStayLocked() {
        install(certificate(Instant.now().plus(1, ChronoUnit.DAYS), "true"), Set.of("AI_HELPER"));

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> shown = new ArrayList<>();
        // The timer still runs for a granted feature, so any unexpected dialog is closed and
        // recorded, failing the emptiness check below instead of blocking the test.
        display.timerExec(500, () -> closeDialogs(display, shell, shown));
        try {
            assertTrue(LicenseManager.checkFeature(shell, FeatureSwitches.AI_HELPER));
        } finally {
            shell.dispose();
        }
        assertTrue(shown.isEmpty(), "no message for a granted feature: " + shown);
        // Only AI_HELPER was in the granted set, so AI_HELPER_PLUS must stay locked.
        assertFalse(LicenseManager.hasFeature(FeatureSwitches.AI_HELPER_PLUS));
    }

    @Test
    void expiredTokenOrDeniedUsageGrantsNothing() {
        // A token that expired a minute ago grants nothing even though usage is granted.
        install(certificate(Instant.now().minus(1, ChronoUnit.MINUTES), "true"), Set.of("AI_HELPER"));
        assertFalse(LicenseManager.hasFeature(FeatureSwitches.AI_HELPER));

        // A token valid for another day grants nothing when usage is denied.
        install(certificate(Instant.now().plus(1, ChronoUnit.DAYS), "false"), Set.of("AI_HELPER"));
        assertFalse(LicenseManager.hasFeature(FeatureSwitches.AI_HELPER));
    }

    @Test
    void certificateWithoutLicenseCountsAsNoLicense() {
        Map<CertParameter, String> parameters = new EnumMap<>(CertParameter.class);
        // HAS_LICENSE is false, so the reload below must give NO_LICENSE, while the LicenseInfo
        // still reads the other parameters.
        parameters.put(CertParameter.HAS_LICENSE, "false");
        parameters.put(CertParameter.LICENSE_EXPIRES, "2024-03-31");
        parameters.put(CertParameter.ENABLED_FEATURES, "AI_HELPER,FORCE_READ_ONLY_LOCK");
        LicenseInfo info = new LicenseInfo(new Certificate3T(parameters), Set.of("AI_HELPER"));
        Notification.getInstance().setLicenseInfo(info);

        assertEquals(License.NO_LICENSE, LicenseManager.reloadLicense());
        assertEquals("2024-03-31", info.getLicenseExpires().toString());
        // The feature set passed in holds only AI_HELPER, so the read-only lock is expected to
        // come from FORCE_READ_ONLY_LOCK in the certificate's ENABLED_FEATURES.
        assertTrue(info.hasReadOnlyLock());
    }

    /**
     * The reload is what makes LicenseManager pick up the info just set; without it, hasFeature
     * would still see the previous licence.
     */
    private static void install(Certificate3T certificate, Set<String> features) {
        Notification.getInstance().setLicenseInfo(new LicenseInfo(certificate, features));
        LicenseManager.reloadLicense();
    }

    /**
     * Every certificate built here has HAS_LICENSE true and the same edition; only the token
     * expiry and the usage flag vary between tests.
     */
    private static Certificate3T certificate(Instant tokenExpires, String usageGranted) {
        Map<CertParameter, String> parameters = new EnumMap<>(CertParameter.class);
        parameters.put(CertParameter.HAS_LICENSE, "true");
        parameters.put(CertParameter.USAGE_GRANTED, usageGranted);
        parameters.put(CertParameter.TOKEN_EXPIRES, tokenExpires.toString());
        parameters.put(CertParameter.EDITION_V1, "PROFESSIONAL");
        return new Certificate3T(parameters);
    }

    /** Records the title and labels of every dialog open over the given shell, then closes it. */
    private static void closeDialogs(Display display, Shell owner, List<String> shown) {
        for (Shell dialog : display.getShells()) {
            // Only undisposed shells whose parent is the owner are taken, so the owner itself and
            // unrelated windows are left alone.
            if (dialog != owner && !dialog.isDisposed() && dialog.getParent() == owner) {
                shown.add(dialog.getText());
                collectLabels(dialog, shown);
                dialog.close();
            }
        }
    }

    /**
     * Walks the widget tree depth first, adding each Label's text in child order and ignoring
     * every other kind of control.
     */
    private static void collectLabels(org.eclipse.swt.widgets.Composite parent, List<String> shown) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label) {
                shown.add(((Label) child).getText());
            } else if (child instanceof org.eclipse.swt.widgets.Composite) {
                collectLabels((org.eclipse.swt.widgets.Composite) child, shown);
            }
        }
    }
}

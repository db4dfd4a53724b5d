package t3.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.License;
import t3.common.license.manager.LicenseRefresher;

/**
 * The licence gate. Licensed features answer from the licence installed by the
 * {@link LicenseRefresher}; with none installed they answer as for an unlicensed install.
 */
public final class LicenseManager {

    /**
     * Read once into a local in getLicense so the null check and the return see the same value;
     * callers racing on a null value may each reload, and the last write wins.
     */
    private static volatile License license;

    private LicenseManager() {
    }

    /**
     * Loads lazily on first use; later calls reuse the cached licence until reloadLicense replaces
     * it.
     */
    public static License getLicense() {
        License current = license;
        if (current == null) {
            current = reloadLicense();
        }
        return current;
    }

    /**
     * Reads the licence again from the licence store, after a refresh, an import or a sign-in.
     */
    public static License reloadLicense() {
        License current = LicenseRefresher.getInstance().getDiagnosticReport();
        license = current;
        return current;
    }

    public static boolean hasFeature(FeatureSwitches feature) {
        return getLicense().hasFeature(feature);
    }

    /**
     * Whether the licence holds the feature (a null feature needs no licence); if not, tells the user so.
     */
    public static boolean checkFeature(Shell shell, FeatureSwitches feature) {
        // A null feature passes without a dialog.
        if (feature == null || hasFeature(feature)) {
            return true;
        }
        License current = getLicense();
        // Compared by identity, so only the NO_LICENSE instance itself counts as no licence.
        String reason = current == License.NO_LICENSE
                ? "No license is installed."
                : "Your license (" + current + ") does not include this feature.";
        MessageDialog.openInformation(shell, "Feature Not Licensed",
                reason + "\n\n" + getFeatureName(feature) + " needs a license that includes it. "
                        + "Add or refresh your license under Preferences > Account and licenses.");
        return false;
    }

    /**
     * An install without a licensed edition runs as the basic edition.
     */
    public static boolean isBasicEdition() {
        return getLicense().getEdition() == null;
    }

    /**
     * The Robo edition, or a start with the ROBO switch, runs as the light edition.
     */
    public static boolean isLiteEdition() {
        return getLicense().getEdition() == Edition.ROBO || FeatureFlags.ROBO.isEnabled();
    }

    /**
     * Enum constant to label, e.g. SQL_EXPORT gives "Sql export". Enum names are never empty, so
     * charAt(0) always exists.
     */
    private static String getFeatureName(FeatureSwitches feature) {
        String name = feature.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}

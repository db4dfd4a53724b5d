/*
 * Installs or removes an in-memory professional licence for tests in other packages.
 * installProfessional builds a certificate with usage granted and a token valid for one more day.
 * It hands that certificate and the given feature names to the Notification singleton and then
 * reloads LicenseManager. clear removes the licence through the refresher and reloads again, so
 * callers should pair each install with a clear.
 */
package t3.common.license.manager;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;
import t3.utils.LicenseManager;

/** For tests of licensed parts outside this package: a licence held in memory for the test only. */
public final class TestLicenses {
    private TestLicenses() {
    }

    public static void installProfessional(Set<String> features) {
        Map<CertParameter, String> parameters = new EnumMap<>(CertParameter.class);
        parameters.put(CertParameter.HAS_LICENSE, "true");
        parameters.put(CertParameter.USAGE_GRANTED, "true");
        parameters.put(CertParameter.TOKEN_EXPIRES, Instant.now().plus(1, ChronoUnit.DAYS).toString());
        // Refresh and warning times lie a day in the past while the token itself stays valid for
        // another day.
        parameters.put(CertParameter.REFRESH_AFTER, Instant.now().minus(1, ChronoUnit.DAYS).toString());
        parameters.put(CertParameter.WARN_USER_AFTER, Instant.now().minus(1, ChronoUnit.DAYS).toString());
        parameters.put(CertParameter.EDITION_V1, "PROFESSIONAL");
        Notification.getInstance().setLicenseInfo(new LicenseInfo(new Certificate3T(parameters), features));
        // Without this reload LicenseManager would keep answering from the licence it loaded
        // before.
        LicenseManager.reloadLicense();
    }

    public static void clear() {
        LicenseRefresher.getInstance().clearLicense();
        LicenseManager.reloadLicense();
    }
}

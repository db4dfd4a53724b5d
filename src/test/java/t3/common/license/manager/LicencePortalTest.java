/*
 * Drives licence refresh and activation against a VendorServicesStandIn that refuses both. Each
 * test starts the server on a free port, publishes its URL in the services URL property and clears
 * the shared LicenseRefresher singleton first. Afterwards the property is removed, the server is
 * closed and LicenseManager is reloaded so the next test starts from the cleared licence.
 */
package t3.common.license.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.VendorServicesStandIn;
import t3.common.config.AppConfig;
import t3.common.license.License;
import t3.common.license.portal.LicensePortalClient;
import t3.common.license.portal.LicensePortalException;
import t3.utils.FeatureSwitches;
import t3.utils.LicenseManager;

/** The licence refresh and activation against the licence portal stand-in, which always refuses. */
class LicencePortalTest {

    private VendorServicesStandIn services;

    @BeforeEach
    void start() throws Exception {
        services = VendorServicesStandIn.start(0);
        services.trustInThisJvm();
        System.setProperty(AppConfig.SERVICES_URL_PROPERTY, services.getUrl());
        // The refresher is a singleton shared across tests, so a licence left by an earlier test
        // would otherwise still be held here.
        LicenseRefresher.getInstance().clearLicense();
    }

    @AfterEach
    void stop() throws Exception {
        System.clearProperty(AppConfig.SERVICES_URL_PROPERTY);
        services.close();
        // Reloading after close makes LicenseManager's view match the refresher's cleared licence
        // for whatever test runs next.
        LicenseManager.reloadLicense();
    }

    @Test
    void refusedRefreshLeavesNoLicenseAndFeaturesLocked() {
        LicenseRefresher refresher = new LicenseRefresher(Notification.getInstance(), new LicensePortalClient());
        // Two refusals in a row on the same refresher; the failure count asserted below is
        // expected to be 2, one per call.
        refresher.installLicense(5000);
        refresher.installLicense(5000);

        assertNull(Notification.getInstance().getLicenseInfo());
        assertEquals(License.NO_LICENSE, refresher.getDiagnosticReport());
        LicenseStatus status = refresher.getLicenseStatus();
        assertFalse(status.isValid());
        // With no licence the remaining validity is expected to be exactly zero, not negative and
        // not null.
        assertEquals(Duration.ZERO, status.getValidFor());
        assertEquals(2, status.getFailureCount());
        // LicenseManager reads the same shared state, so a refused refresh must also leave it
        // without a licence and keep AI_HELPER locked.
        assertEquals(License.NO_LICENSE, LicenseManager.reloadLicense());
        assertFalse(LicenseManager.hasFeature(FeatureSwitches.AI_HELPER));
    }

    @Test
    void activationIsRefusedWithThePortalsMessage() {
        LicensePortalException refused = assertThrows(LicensePortalException.class,
                () -> LicenseRefresher.getInstance().activateLicense("account-1", "device-1", "license-1"));
        // The 403 status and the refusal text both reach the caller through the
        // LicensePortalException thrown by activateLicense.
        assertEquals(403, refused.getStatusCode());
        assertTrue(refused.getMessage().contains("License activation refused"), refused.getMessage());
    }
}

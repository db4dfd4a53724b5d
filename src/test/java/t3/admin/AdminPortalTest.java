package t3.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.VendorServicesStandIn;
import t3.utils.settings.groups.InMemorySettingsBackend;

/** The Admin Portal setting and its health check, against the Admin Portal stand-in. */
class AdminPortalTest {

    private VendorServicesStandIn services;

    @BeforeEach
    void start() throws Exception {
        // Must run before getInstance is used, so every test reads this fresh backend.
        AdminPortalSettings.init(new InMemorySettingsBackend());
        // Started with argument 0; the URL the tests use comes from getUrl.
        services = VendorServicesStandIn.start(0);
        services.trustInThisJvm();
    }

    @AfterEach
    void stop() throws Exception {
        services.close();
    }

    @Test
    void storedEndpointIsFoundAndTheHealthCheckTellsHealthyFromUnhealthy() throws Exception {
        AdminPortalSettings.getInstance().setEnabled(true);
        AdminPortalSettings.getInstance().setEndpoint(services.getUrl() + "/portal");
        assertTrue(AdminPortalSettings.getInstance().isEnabled());

        AdminPortalEndpointLocator locator = AdminPortalEndpointLocator.getInstance();
        locator.discover();
        assertFalse(locator.isFound(), "no Group Policy value off Windows");
        // The locator then reports the endpoint stored in the settings.
        assertEquals(services.getUrl() + "/portal", locator.getEndpoint());

        AdminPortalClient client = new AdminPortalClient(URI.create(locator.getEndpoint()));
        assertTrue(client.isHealthy());
        // The same client sees the change, so each isHealthy call asks the service again.
        services.setHealthy(false);
        assertFalse(client.isHealthy());
    }

    @Test
    void enablingTellsTheListenersOfTheEnabledFlag() {
        List<PropertyChangeEvent> events = new ArrayList<>();
        // The listener is registered for the enabled key alone.
        AdminPortalSettings.getInstance().getChangeSupport()
                .addPropertyChangeListener(AdminPortalSettings.ENABLED_KEY, events::add);
        AdminPortalSettings.getInstance().setEnabled(true);
        // One event, going from false to true.
        assertEquals(1, events.size());
        assertEquals(false, events.get(0).getOldValue());
        assertEquals(true, events.get(0).getNewValue());
    }
}

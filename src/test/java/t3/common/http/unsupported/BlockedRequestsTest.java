/*
 * Checks that with the restricted-mode flag set, the HTTP client provider hands out the refusing
 * factory and an OIDC discovery request returns its fixed refusal text as an error.
 */
package t3.common.http.unsupported;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.common.auth.http.HttpClientProvider2;
import t3.common.oauth.ProviderMetadata;
import t3.common.oidc.OidcHttpClient;

/** In restricted mode every HTTP request of the program is refused. */
class BlockedRequestsTest {

    @AfterEach
    void reset() {
        // Clearing the flag after each test gives later tests the normal HTTP client.
        System.clearProperty("dataman.flags.RESTRICTED_MODE");
    }

    @Test
    void restrictedModeRefusesEveryRequest() {
        // Set before getInstance is called, so the provider sees the flag.
        System.setProperty("dataman.flags.RESTRICTED_MODE", "true");
        assertTrue(HttpClientProvider2.getInstance() instanceof UnsupportedRequestFactory);

        // The request is refused and comes back as a result carrying an error message, not as an
        // exception.
        ProviderMetadata discovery = new OidcHttpClient().fetchDiscovery("http://127.0.0.1:9/.well-known/openid-configuration");
        assertEquals("Request intentionally not supported", discovery.getError());
    }
}

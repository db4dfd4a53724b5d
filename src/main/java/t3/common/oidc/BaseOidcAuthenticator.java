/*
 * Shared helpers for OIDC login flows. One builds the space-separated scope parameter from the
 * provider's discovery data plus the requested scopes. The other gives the default wait for the
 * provider's response.
 */
package t3.common.oidc;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pmw.tinylog.Logger;

import t3.common.oauth.ProviderMetadata;

public abstract class BaseOidcAuthenticator {

    public String buildScope(List requestScopes, ProviderMetadata discovery) {
        // Duplicate requested scopes collapse here, and again when they are merged into scopes.
        HashSet<String> requested = new HashSet<>(requestScopes);
        List<String> supportedScopes = discovery.getScopesSupported() == null ? List.of() : List.of(discovery.getScopesSupported());
        Set<String> scopes = new HashSet<>();
        // Each standard scope is added when the provider advertises it or advertises none at all,
        // since a null list becomes empty. For example, supported [openid, email] adds only
        // openid.
        if (supportedScopes.contains("openid") || supportedScopes.isEmpty()) {
            scopes.add("openid");
        }
        if (supportedScopes.contains("offline_access") || supportedScopes.isEmpty()) {
            scopes.add("offline_access");
        }
        if (supportedScopes.contains("profile") || supportedScopes.isEmpty()) {
            scopes.add("profile");
        }

        scopes.addAll(requested);
        // HashSet iteration order is unspecified, so the scopes may appear in any order in the
        // string.
        String scope = String.join(" ", scopes);
        Logger.info("OIDC scope attached to URL: " + scope);

        return scope;
    }

    public Duration defaultTimeout() {
        return Duration.ofMinutes(OidcConstants.TIMEOUT_MINUTES);  // default timeout 5 minutes
    }
}

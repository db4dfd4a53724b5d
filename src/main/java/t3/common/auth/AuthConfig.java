package t3.common.auth;

import t3.common.config.AppConfig;

/**
 * Where and as whom the program signs users in to their vendor account: the sign-in server's
 * domain, the API audience, the program's client id and the identity provider to offer.
 */
public class AuthConfig {

    private final String domain;
    private final String audience;
    private final String clientId;
    private final String identityProvider;

    /**
     * Values are kept as given; nothing is checked here.
     */
    public AuthConfig(String domain, String audience, String clientId, String identityProvider) {
        this.domain = domain;
        this.audience = audience;
        this.clientId = clientId;
        this.identityProvider = identityProvider;
    }

    /** The account sign-in server of the program's configuration ({@link AppConfig}). */
    public static AuthConfig getDefault() {
        // Only the domain comes from the configuration; the audience, client id and identity
        // provider are fixed here.
        return new AuthConfig(AppConfig.INSTANCE.getAccountDomain(), "https://api.vendor.example",
                "data-manager", "account");
    }

    public String getDomain() {
        return domain;
    }

    public String getAudience() {
        return audience;
    }

    public String getClientId() {
        return clientId;
    }

    public String getIdentityProvider() {
        return identityProvider;
    }
}

/*
 * Appends the OpenID discovery path to the issuer exactly as given.
 */
package t3.common.oidc;

public class OidcUrls {

    public static String buildDiscoveryUrl(String issuer) {
        return issuer + "/.well-known/openid-configuration";
    }
}

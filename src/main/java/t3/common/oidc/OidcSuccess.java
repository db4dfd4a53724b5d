/*
 * Success side of OidcResult, holding the value that getSuccessValue returns.
 */
package t3.common.oidc;

public final class OidcSuccess<S, E> extends OidcResult<S, E> {
    private final S value;

    public OidcSuccess(S value) {
        this.value = value;
    }

    public S getValue() {
        return this.value;
    }
}

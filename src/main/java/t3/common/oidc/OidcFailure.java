package t3.common.oidc;

/**
 * Failure variant; the error may be a String or a PollError.
 */
public final class OidcFailure extends OidcResult {
    private final Object error;

    public OidcFailure(Object error) {
        this.error = error;
    }

    public Object getErrorValue() {
        return this.error;
    }
}

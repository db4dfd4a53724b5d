package t3.common.oidc;

/**
 * Success variant of OidcResult; the value's type depends on the call that produced it.
 */
public final class OidcSuccess extends OidcResult {
    private final Object value;

    public OidcSuccess(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}

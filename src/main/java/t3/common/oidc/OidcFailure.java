/*
 * Failure side of OidcResult, holding the error value that getError returns.
 */
package t3.common.oidc;

public final class OidcFailure<S, E> extends OidcResult<S, E> {
    private final E error;

    public OidcFailure(E error) {
        this.error = error;
    }

    public E getErrorValue() {
        return this.error;
    }
}

/*
 * Result that is either a success or a failure, and only classes in this package can extend it.
 * getError and getSuccessValue cast, so check isFailure or isSuccess first, or a
 * ClassCastException follows.
 */
package t3.common.oidc;

public abstract class OidcResult<S, E> {
    OidcResult() {
    }

    public boolean isSuccess() {
        return this instanceof OidcSuccess;
    }

    public boolean isFailure() {
        return this instanceof OidcFailure;
    }


    public E getError() {
        return ((OidcFailure<S, E>) this).getErrorValue();
    }

    public S getSuccessValue() {
        return ((OidcSuccess<S, E>) this).getValue();
    }
    
}

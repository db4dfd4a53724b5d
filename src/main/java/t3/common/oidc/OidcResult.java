package t3.common.oidc;

/**
 * Success or failure is decided by subclass; getError and getSuccessValue throw ClassCastException
 * when called on the other kind.
 */
public abstract class OidcResult {
    OidcResult() {
    }

    public boolean isSuccess() {
        return this instanceof OidcSuccess;
    }

    public boolean isFailure() {
        return this instanceof OidcFailure;
    }


    public Object getError() {
        return ((OidcFailure) this).getErrorValue();
    }

    public Object getSuccessValue() {
        return ((OidcSuccess) this).getValue();
    }
    
}

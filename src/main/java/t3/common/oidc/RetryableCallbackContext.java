/*
 * Passes all five driver getters straight to the wrapped context and adds two boolean flags. Both
 * flags are false until set through a with* method.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import java.time.Duration;

/**
 * Wraps the driver's callback context and adds retryable and restrictedNetwork flags. The with* methods
 * return a new instance and carry the other flag over, so the receiver is never changed.
 */
public class RetryableCallbackContext implements MongoCredential.OidcCallbackContext {
    /**
     * Every copy is handed the same delegate reference, so all copies share the driver's context.
     */
    private final MongoCredential.OidcCallbackContext delegate;
    private boolean retryable;
    private boolean restrictedNetwork;

    public RetryableCallbackContext(MongoCredential.OidcCallbackContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getUserName() {
        return delegate.getUserName();
    }

    @Override
    public Duration getTimeout() {
        return delegate.getTimeout();
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public MongoCredential.IdpInfo getIdpInfo() {
        return delegate.getIdpInfo();
    }

    @Override
    public String getRefreshToken() {
        return delegate.getRefreshToken();
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isRestrictedNetwork() {
        return restrictedNetwork;
    }

    /**
     * The setters are private, so the flags can change only while a with* method builds its copy.
     */
    private void setRetryable(boolean value) {
        retryable = value;
    }

    private void setRestrictedNetwork(boolean value) {
        restrictedNetwork = value;
    }

    /**
     * For example, ctx.withRetryable(true).withRestrictedNetwork(true) yields a context with both
     * flags true, while ctx keeps its own values.
     */
    public RetryableCallbackContext withRetryable(boolean retryable) {
        RetryableCallbackContext clone = new RetryableCallbackContext(delegate);
        clone.setRetryable(retryable);
        clone.setRestrictedNetwork(restrictedNetwork);
        return clone;
    }

    public RetryableCallbackContext withRestrictedNetwork(boolean restrictedNetwork) {
        RetryableCallbackContext clone = new RetryableCallbackContext(delegate);
        clone.setRestrictedNetwork(restrictedNetwork);
        clone.setRetryable(retryable);
        return clone;
    }
}

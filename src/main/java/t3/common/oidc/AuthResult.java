/*
 * Holds the outcome of an authorization callback: the code and state on success, or an error and
 * its description. Values are built up by chaining setters on empty().
 */
package t3.common.oidc;

/**
 * Immutable; each setter returns a copy with one field changed. Note that the private constructor
 * takes the state last, after errorDescription.
 */
public class AuthResult {
    private final String code;
    private final String state;
    private final String error;
    private final String errorDescription;

    public AuthResult setCode(String value) {
        // Keeps the other three fields. For example, empty().setCode("abc") gives code "abc" with
        // error, description and state still null, and the receiver stays as it was.
        return new AuthResult(value, this.error, this.errorDescription, this.state);
    }

    public AuthResult setError(String value) {
        return new AuthResult(this.code, value, this.errorDescription, this.state);
    }

    public AuthResult setErrorDescription(String value) {
        return new AuthResult(this.code, this.error, value, this.state);
    }

    public AuthResult setState(String value) {
        return new AuthResult(this.code, this.error, this.errorDescription, value);
    }

    /**
     * Sets all four fields to null. OidcAuthenticator starts its timeout result from this and adds
     * only an error.
     */
    public static AuthResult empty() {
        return new AuthResult(null, null, null, null);
    }

    private AuthResult(String code, String error, String errorDescription, String state) {
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getState() {
        return this.state;
    }
}

package t3.common.oidc;

/**
 * Immutable; each setter returns a copy with one field changed. Note that the private constructor
 * takes the state last, after extra.
 */
public class AuthResult {
    private final String code;
    private final String state;
    private final String error;
    private final String extra;

    public AuthResult setCode(String value) {
        return new AuthResult(value, this.error, this.extra, this.state);
    }

    public AuthResult setError(String value) {
        return new AuthResult(this.code, value, this.extra, this.state);
    }

    public AuthResult setExtra(String value) {
        return new AuthResult(this.code, this.error, value, this.state);
    }

    public AuthResult setState(String value) {
        return new AuthResult(this.code, this.error, this.extra, value);
    }

    public static AuthResult empty() {
        return new AuthResult(null, null, null, null);
    }

    private AuthResult(String code, String error, String extra, String state) {
        this.code = code;
        this.error = error;
        this.extra = extra;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getExtra() {
        return extra;
    }

    public String getState() {
        return this.state;
    }
}

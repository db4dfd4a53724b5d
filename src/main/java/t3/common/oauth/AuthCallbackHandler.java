/*
 * Turns an OAuth redirect's query fields into an AuthResult, picks the browser redirect for that
 * result, and holds a future that a caller completes with the result. An error field takes
 * priority over a code.
 */
package t3.common.oauth;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.util.Fields;

import t3.common.oidc.AuthResult;
import t3.common.oidc.server.RedirectUrlBuilder;

public class AuthCallbackHandler
{
    private final CompletableFuture result = new CompletableFuture<>();

    private final RedirectUrlBuilder successRedirect;
    private final RedirectUrlBuilder failureRedirect;

    public AuthCallbackHandler(RedirectUrlBuilder successRedirect, RedirectUrlBuilder failureRedirect)
    {
        this.successRedirect = successRedirect;
        this.failureRedirect = failureRedirect;
    }

    public AuthResult parseCallback(Fields query)
    {
        var error = query.getValue("error");
        var errorDesc = query.getValue("error_description");

        // For example, error=access_denied together with code=x gives an error result, and the
        // code is dropped.
        if (error != null && !error.isBlank()) {
            return AuthResult.empty().setError(error).setErrorDescription(errorDesc);
        }

        var code = query.getValue("code");
        var state = query.getValue("state");

        // state is copied as received, possibly null. A missing or blank code with no error
        // becomes a fixed error message.
        if (code != null && !code.isBlank()) {
            return AuthResult.empty().setCode(code).setState(state);
        } else {
            return AuthResult.empty().setError("Invalid authorization code");
        }
    }

    public String resolveRedirect(AuthResult result)
    {
        // Success depends only on getError being null; the failure redirect carries the error text
        // as its message.
        if (result.getError() == null) {
            return this.successRedirect.build();
        } else {
            return this.failureRedirect.withMessage(result.getError()).build();
        }
    }

    public void complete(AuthResult result)
    {
        // Only the first call has any effect on the future.
        this.result.complete(result);
    }

    public CompletableFuture getResult()
    {
        return result;
    }
}

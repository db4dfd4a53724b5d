/*
 * Handles the identity provider's redirect to the local authorization server: it parses the query
 * string into an AuthResult, completes the result future that AuthorizationServer.getAuthResult
 * exposes, and redirects the browser to the success or failure page chosen from that result.
 */
package t3.common.oidc.server;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.oauth.AuthCallbackHandler;
import t3.common.oidc.AuthResult;
import t3.common.oidc.HttpResponses;

public class AuthorizationHandler extends CompletableHandler {

  private final AuthCallbackHandler callbackHandler;

  public AuthorizationHandler(RedirectUrlBuilder success, RedirectUrlBuilder failure) {
    this.callbackHandler = new AuthCallbackHandler(success, failure);
  }

  @Override
  @SuppressFBWarnings(
      value = "PERMISSIVE_CORS",
      justification = "This local connection with the browser involves no user data")
  public boolean process(Request request, Response response, Callback callback) throws Exception {
    try {
      Fields queryParameters = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
      AuthResult authResult = callbackHandler.parseCallback(queryParameters);
      // The result is completed before the redirect is sent, so a waiting caller can proceed even
      // if sending the redirect fails.
      callbackHandler.complete(authResult);
      HttpResponses.sendRedirect(response, callback, callbackHandler.resolveRedirect(authResult));
      return true;

    } catch (Exception e) {
      Logger.error(e);
      // On any exception the waiting caller still gets a result carrying an error, and the
      // exception is rethrown so the request fails and the server's error handler can answer it.
      callbackHandler.complete(AuthResult.empty().setError("AuthorizationCode wasn't given from the IDP"));
      throw e;
    }
  }

  @Override
  public CompletableFuture getAuthResult() {
    return callbackHandler.getResult();
  }
}

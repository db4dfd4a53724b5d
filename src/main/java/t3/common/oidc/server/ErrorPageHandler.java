/*
 * Jetty error handler for the authorization server that logs the error and redirects the browser
 * to a failure page instead of rendering one: the local failure path in local mode, otherwise the
 * thank-you URL with status failure and type oidc.
 */
package t3.common.oidc.server;

import java.io.IOException;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.HttpResponses;
import t3.common.oidc.OidcConstants;

public class ErrorPageHandler extends ErrorHandler {

  private final boolean local;

  public ErrorPageHandler(final boolean local) {
    this.local = local;
  }

  @Override
  protected void generateResponse(
      Request request, Response response, int code, String message, Throwable cause, Callback callback)
      throws IOException {
    Logger.error(message);
    Logger.error(cause);

    // The cause's message is preferred over Jetty's message when a cause exists, and it travels as
    // the message query parameter that FailureHandler displays.
    String redirect = local
        ? new RedirectUrlBuilder(OidcConstants.LOCAL_BASE_URL)
            .withPath(OidcConstants.FAILURE_PATH)
            .withMessage(cause != null ? cause.getMessage() : message)
            .build()
        : new RedirectUrlBuilder(OidcConstants.THANK_YOU_URL)
            .withStatus("failure")
            .withType("oidc")
            .withMessage(cause != null ? cause.getMessage() : message)
            .build();

    HttpResponses.sendRedirect(response, callback, redirect);
  }
}

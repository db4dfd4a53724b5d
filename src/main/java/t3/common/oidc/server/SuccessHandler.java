/*
 * Serves the success page resource as HTML once the browser has been redirected there.
 */
package t3.common.oidc.server;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.HttpResponses;
import t3.common.oidc.OidcConstants;

public class SuccessHandler extends CompletableHandler {
  @Override
  public boolean process(Request request, Response response, Callback callback) throws Exception {
    try {
      String successHtml = ResourceReader.readResource(OidcConstants.SUCCESS_PAGE);
      HttpResponses.sendHtml(response, callback, successHtml);
      return true;
    } catch (Exception e) {
      Logger.error(e);
      // Returning false reports the request as not handled, yet the base class still completes the
      // completion future, so a local-mode wait in AuthorizationServer ends anyway.
      return false;
    }
  }
}

package t3.common.oidc.server;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.oidc.HttpResponses;

/**
 * Serves the bundled success page, which is read from the classpath on every request.
 */
public class SuccessHandler extends CompletableHandler {
  @Override
  public boolean process(Request request, Response response, Callback callback) throws Exception {
    try {
      String successHtml = ResourceReader.readResource("t3/common/oidc/OIDC_login_success.html");
      HttpResponses.sendHtml(response, callback, successHtml);
      return true;
    } catch (Exception e) {
      Logger.error(e);
      return false;
    }
  }
}

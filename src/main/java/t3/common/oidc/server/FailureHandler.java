/*
 * Serves the failure page: it takes the message query parameter, falls back to a generic text when
 * it is absent, HTML-escapes it and puts it in place of the ${ERROR_MESSAGE} placeholder in the
 * failure page resource, then sends the result as a server error response.
 */
package t3.common.oidc.server;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.pmw.tinylog.Logger;

import t3.common.oidc.HttpResponses;
import t3.common.oidc.OidcConstants;

public class FailureHandler extends CompletableHandler {
  @Override
  public boolean process(Request request, Response response, Callback callback) throws Exception {
    try {
      Fields queryParameters = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
      String message = queryParameters.getValue("message");

      message = Optional.ofNullable(message).orElse("Something went wrong");

      String failureHtml = ResourceReader.readResource(OidcConstants.FAILURE_PAGE);
      String formattedHtml = failureHtml.replace("${ERROR_MESSAGE}", escapeHtml(message));
      HttpResponses.sendServerError(response, callback, formattedHtml);
      // Returning true in both branches tells Jetty the request is handled and a response has been
      // sent.
      return true;
    } catch (Exception e) {
      Logger.error(e);
      // If the template cannot be read, only the escaped exception text is sent; String.valueOf
      // turns a null message into the text null.
      HttpResponses.sendServerError(response, callback, escapeHtml(String.valueOf(e.getMessage())));
      return true;
    }
  }

  // The message comes from the query string, so it is escaped before it is put into the page.
  private static String escapeHtml(String text) {
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each input character is mapped once, so entities produced here are never escaped again;
      // for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
      switch (c) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&#39;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }
}

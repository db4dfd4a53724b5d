/*
 * Base for the authorization server's handlers: handle runs the subclass's process and then
 * completes a per-handler completion future, so AuthorizationServer can wait until a given path
 * has been requested.
 */
package t3.common.oidc.server;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public abstract class CompletableHandler extends Handler.Abstract {

  private final CompletableFuture completion = new CompletableFuture();

  @Override
  public boolean handle(Request request, Response response, Callback callback) throws Exception {
    try {
      return process(request, response, callback);
    } finally {
      // Runs whether process returns true, returns false or throws; only the first request
      // completes the future, later ones leave it unchanged.
      completion.complete(null);
    }
  }

  public abstract boolean process(Request request, Response response, Callback callback) throws Exception;

  public CompletableFuture getCompletion() {
    return completion;
  }

  /**
   * AuthorizationHandler overrides this; for other handlers the returned future has already
   * failed.
   */
  public CompletableFuture getAuthResult() {
    return CompletableFuture.failedFuture(new RuntimeException("Not supported"));
  }
}

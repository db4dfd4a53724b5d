/*
 * Local Jetty server that receives the OIDC authorization redirect and serves the success and
 * failure pages. The constructor builds the server with one connector on the configured port, a
 * path-mapping handler and an error handler, then registers the redirect, success and failure
 * handlers. A caller runs start, waits on getAuthResult for the parsed callback, then runs stop,
 * which waits for the last expected request before shutting down. A static lock lets only one
 * instance at a time hold the port.
 */
package t3.common.oidc.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.utils.AppInfo;

public class AuthorizationServer {

  /**
   * Shared by every instance; stop releases it only on the thread that acquired it in start,
   * because ServerLock unlocks only when the current thread holds it.
   */
  public static final ServerLock PORT_LOCK = new ServerLock();

  private final ServerConfig config;
  private final Server server;
  private final PathMappingsHandler mappings;

  private CompletableHandler failureHandler;
  private CompletableHandler successHandler;
  /**
   * Holds the AuthorizationHandler returned by createHandlers, whose future carries the parsed
   * authorization result.
   */
  private CompletableHandler authHandler;

  public AuthorizationServer(final ServerConfig config) {
    this.config = config;
    QueuedThreadPool threadPool = createThreadPool();
    this.server = new Server(threadPool);

    ServerConnector connector = new ServerConnector(server);
    connector.setPort(config.getPort());
    server.addConnector(connector);

    this.mappings = new PathMappingsHandler();
    server.setHandler(mappings);
    // Error responses are answered by ErrorPageHandler, which redirects the browser to a failure
    // page.
    setErrorHandler(new ErrorPageHandler(config.isLocal()));

    this.authHandler = createHandlers();
  }

  /**
   * Also sets successHandler and failureHandler, which awaitCompletion reads, so those fields are
   * set only after this has run.
   */
  public CompletableHandler createHandlers() {

    RedirectUrlBuilder successRedirect = buildRedirect(config.getSuccessPath(), "success");
    RedirectUrlBuilder failureRedirect = buildRedirect(config.getFailurePath(), "failure");

    AuthorizationHandler authorization = new AuthorizationHandler(successRedirect, failureRedirect);

    addMapping(PathSpec.from(config.getRedirectPath()), authorization);

    successHandler = new SuccessHandler();
    failureHandler = new FailureHandler();
    addMapping(PathSpec.from(config.getSuccessPath()), successHandler);
    addMapping(PathSpec.from(config.getFailurePath()), failureHandler);

    return authorization;
  }

  /**
   * In local mode the redirect points back to this server, as base URL plus the success or failure
   * path; otherwise it points at the thank-you URL with status set to success or failure and type
   * set to oidc.
   */
  private RedirectUrlBuilder buildRedirect(String path, String status) {
    return config.isLocal()
        ? new RedirectUrlBuilder(config.getBaseUrl()).withPath(path)
        : new RedirectUrlBuilder(config.getThankYouUrl()).withStatus(status).withType("oidc");
  }

  protected QueuedThreadPool createThreadPool() {
    QueuedThreadPool threadPool = new QueuedThreadPool();
    threadPool.setName(AppInfo.getProductName() + ": Authorization Server");
    // Daemon threads do not keep the JVM alive if stop is never called.
    threadPool.setDaemon(true);
    return threadPool;
  }

  public void addMapping(PathSpec pathSpec, Handler handler) {
    mappings.addMapping(pathSpec, handler);
  }

  public void setErrorHandler(Request.Handler handler) {
    server.setErrorHandler(handler);
  }

  public void start() throws Exception {
    Logger.warn("AuthorizationServer: Try Lock Port: " + config.getPort() + Thread.currentThread().getName());
    // Waits up to five minutes for another instance to release the port; if that fails the server
    // is never started and the caller gets a RuntimeException.
    if (PORT_LOCK.tryLock(5, TimeUnit.MINUTES)) {
      Logger.warn("AuthorizationServer: Lock Acquired: " + config.getPort() + Thread.currentThread().getName());
      server.start();
      // setStopAtShutdown makes Jetty stop the server when the JVM shuts down while it is still
      // running.
      server.setStopAtShutdown(true);
    } else {
      Logger.warn("AuthorizationServer: Lock Not Acquired: " + config.getPort() + Thread.currentThread().getName());
      throw new RuntimeException("Didn't manage to start the server on port: " + config.getPort());
    }
  }

  public CompletableFuture getAuthResult() {
    return authHandler.getAuthResult();
  }

  public String getRedirectUri() {
    return config.getRedirectUri();
  }

  /**
   * The stop runs only after the final page has been served or the timeout has passed.
   */
  public void stop(long timeOut, TimeUnit unit) {

    // Waiting happens before the lock is released, so a server still serving its final page keeps
    // the port for up to the given timeout.
    awaitCompletion(timeOut, unit);

    try {

      // Only a running server is stopped, so stop after a failed start goes straight to unlocking.
      if (server.isRunning()) {
        server.stop();
      }
    } catch (Exception e) {
      Logger.error(e);
    } finally {
      Logger.warn("AuthorizationServer: Unlock If Locked: " + config.getPort() + Thread.currentThread().getName());
      PORT_LOCK.unlockIfHeld();
    }
  }

  // Waits until the success or the failure page has been served (they are on the vendor's site
  // unless local, so then the redirect is the last request), or the timeout has passed.
  private void awaitCompletion(long timeOut, TimeUnit unit) {
    // In local mode either page marks the end, because the browser is sent on to one of them;
    // completeOnTimeout makes get return null when the timeout passes, so no TimeoutException has
    // to be handled.
    try {
      (config.isLocal()
          ? CompletableFuture.anyOf(failureHandler.getCompletion(), successHandler.getCompletion())
          : authHandler.getCompletion())
          .completeOnTimeout(null, timeOut, unit)
          .get();
    } catch (InterruptedException | ExecutionException e) {
      Logger.error(e);
    }
  }
}

/*
 * Starts an embedded Jetty server on a port the OS picks, with one mapped callback path handled by
 * CallbackHandler. Two futures link it to the login flow: codeFuture, which the handler completes
 * with the received code, and accountDetailsFuture, which the caller supplies and the handler
 * awaits. The server starts in the constructor, so getCallbackUrl is usable as soon as the object
 * exists. The handler calls stop after it replies. isAllowedOrigin decides which browser origins
 * get a CORS header.
 */
package t3.common.browserlogin;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import t3.utils.FeatureFlags;

class LocalCallbackServer
{
    private final Server server;
    private final int port;

    /**
     * Raw type; the handler casts its value to AccountDetails.
     */
    final CompletableFuture accountDetailsFuture;
    final CompletableFuture<String> codeFuture = new CompletableFuture<>();

    public LocalCallbackServer(CompletableFuture accountDetailsFuture) throws Exception
    {
        this.accountDetailsFuture = accountDetailsFuture;

        // Configure a minimal Jetty server on an ephemeral port
        server = new Server(0);

        // Must happen before start, so that pool threads are created as daemons and do not keep
        // the JVM alive.
        configureDaemon(server);

        ServerConnector connector = new ServerConnector(server);
        server.addConnector(connector);

        PathMappingsHandler rootHandler = new PathMappingsHandler();
        // Requests to any other path match no handler.
        rootHandler.addMapping(PathSpec.from(callbackPath), new CallbackHandler(this));
        server.setHandler(rootHandler);

        // Fire up the Jetty server
        server.start();
        // Port 0 becomes a real port only once the connector opens, so it is read after start.
        port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    private static void configureDaemon(Server server)
    {
        if (server.getThreadPool() instanceof QueuedThreadPool qtp) {
            qtp.setDaemon(true);
        } else {
            Logger.warn("Cannot instruct Jetty server to run as daemon");
        }
    }

    public String getCallbackUrl()
    {
        // With port 50123 the result ends in ":50123/authenticated" on the loopback address.
        return "http://127.0.0.1:" + port + callbackPath;
    }

    public void stop()
    {
        try {
            server.stop();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public CompletableFuture<String> getCodeFuture()
    {
        return codeFuture;
    }

    static boolean isAllowedOrigin(String origin)
    {
        try {
            // An origin with no host makes getHost return null, and the resulting exception falls
            // into the catch and returns false. The suffix starts with a dot, so subdomains of the
            // vendor domain pass but the bare domain does not.
            String host = new URI(origin).getHost();
            if (host.endsWith(".vendor.example"))
                return true;

            // localhost origins are only accepted in dev mode
            if (!FeatureFlags.isDevMode() || !host.equals("localhost"))
                return false;
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        }
        return true;
    }

    static private final boolean debugMode = false;
    /**
     * Shared by the handler mapping and the callback URL, so the two always agree.
     */
    static private final String callbackPath = "/authenticated";
}

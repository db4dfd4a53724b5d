/*
 * Serves the local server's callback path. It accepts GET requests only and passes the query's
 * code to the owner's code future. It then blocks until the owner's account-details future settles
 * and replies with JSON holding the app version plus either the email or an error text. A CORS
 * header is added only for allowed origins. Five seconds after replying, a new thread stops the
 * server.
 */
package t3.common.browserlogin;

import com.google.gson.JsonObject;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.utils.FeatureFlags2;

public class CallbackHandler extends Handler.Abstract
{
    /**
     * Shares the owner's package-private futures directly.
     */
    final LocalCallbackServer owner;

    public CallbackHandler(LocalCallbackServer owner)
    {
        this.owner = owner;
    }

    @Override
    @SuppressFBWarnings(
            value = "PERMISSIVE_CORS",
            justification = "This local connection with the browser involves no user data")
    public boolean handle(Request request, Response response, Callback callback) throws Exception
    {
        // Any other method gets a 405 with no body. Returning true marks the request as handled,
        // and the server keeps running.
        if (!HttpMethod.GET.is(request.getMethod())) {
            response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
            callback.succeeded();
            return true;
        }

        var fields = Request.extractQueryParameters(request, StandardCharsets.UTF_8);
        // Null when the request has no code parameter; it is passed on unchanged.
        var code = fields.getValue("code");

        // The origin is echoed only if isAllowedOrigin accepts it. Without the header, browser
        // script cannot read the reply, and a missing Origin is only logged.
        var origin = request.getHeaders().get("Origin");
        var headers = response.getHeaders();
        if (origin == null) {
            Logger.warn("'Origin' header not set");
        } else if (LocalCallbackServer.isAllowedOrigin(origin)) {
            // without this, XMLHttpRequest cannot finish successfully
            headers.put("Access-Control-Allow-Origin", origin);
        }

        // Completing this future runs the flow's token exchange on this thread. A later request
        // finds the future already done, so its code is ignored and it gets the earlier outcome.
        this.owner.codeFuture.complete(code);

        // wait for the account details; the email in the response indicates
        // successful authentication
        String error = null;
        var jsonObject = new JsonObject();
        jsonObject.addProperty("version", FeatureFlags2.getInstance().getVersion());

        try {
            // get has no timeout and waits until either login path settles the flow's result.
            var account = (AccountDetails) this.owner.accountDetailsFuture.get();
            jsonObject.addProperty("email", account.getEmail());
            response.setStatus(HttpStatus.OK_200);
        } catch (InterruptedException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
            error = e.toString();
        } catch (ExecutionException e) {
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR_500);
            // The cause is the exchange's own failure, which is more useful than the wrapping
            // ExecutionException.
            error = e.getCause().toString();
        }

        headers.put(HttpHeader.CONTENT_TYPE, ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8).toString());
        if (error != null) {
            jsonObject.addProperty("error", error);
        }
        // The true flag marks this as the last write, and Jetty completes the callback once the
        // bytes are sent.
        response.write(true, StandardCharsets.UTF_8.encode(jsonObject.toString()), callback);

        // Shut down server in separate thread to let the above response proceed first.
        new Thread(() -> {
            try {
                // 5000 ms gives the response time to reach the browser before the connector
                // closes.
                Thread.sleep(5000);
                // stop wraps failures in a RuntimeException, which is caught and logged here.
                this.owner.stop();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }).start();
        return true;
    }
}

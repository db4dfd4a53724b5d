/*
 * Lets LangChain4j send its HTTP requests through a preconfigured OkHttpClient. Both execute
 * methods convert the request with toOkHttpRequest and make a blocking call. The plain one returns
 * the whole body or throws. The streaming one feeds the body to the SSE parser on the calling
 * thread and reports through the listener.
 */
package t3.dataman.gui.ai;

import dev.langchain4j.http.client.HttpClient;
import dev.langchain4j.http.client.HttpRequest;
import dev.langchain4j.http.client.SuccessfulHttpResponse;
import dev.langchain4j.http.client.sse.ServerSentEventListener;
import dev.langchain4j.http.client.sse.ServerSentEventParser;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Adapter to make OkHttpClient compatible with LangChain4j HttpClient interface
public class OkHttpClientAdapter implements HttpClient {

    private final OkHttpClient client;

    public OkHttpClientAdapter(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public SuccessfulHttpResponse execute(HttpRequest request) {
        try {
            okhttp3.Request okRequest = toOkHttpRequest(request);
            // The body is read before the status check so that a failure message can include it;
            // try-with-resources closes the response in both cases.
            try (Response response = client.newCall(okRequest).execute()) {
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    throw new RuntimeException("HTTP request failed with status code " + response.code() + ". Response body: " + body);
                }
                return SuccessfulHttpResponse.builder()
                        .statusCode(response.code())
                        .headers(response.headers().toMultimap())
                        .body(body)
                        .build();
            }
        } catch (IOException e) {
            // Network errors surface as unchecked exceptions that carry the cause.
            throw new RuntimeException("Network request failed", e);
        }
    }

    @Override
    public void execute(HttpRequest request, ServerSentEventParser parser, ServerSentEventListener listener) {
        okhttp3.Request okRequest = toOkHttpRequest(request);
        try (Response response = client.newCall(okRequest).execute()) {
            if (!response.isSuccessful()) {
                String errorBody = response.body() != null ? response.body().string() : "";
                // A non-success status is reported through onError only, without onClose.
                listener.onError(new RuntimeException("Streaming failed: " + response.code() + " " + errorBody));
                return;
            }
            if (response.body() == null) {
                listener.onClose();
                return;
            }
            try (InputStream is = response.body().byteStream()) {
                parser.parse(is, listener);
            } catch (Exception e) {
                listener.onError(e);
            }
            // Reached after both a full parse and a parse error, so a listener may receive onError
            // and then onClose.
            listener.onClose();
        } catch (IOException e) {
            // An IOException from the call itself goes to the listener, not to the caller.
            listener.onError(e);
        }
    }

    private okhttp3.Request toOkHttpRequest(HttpRequest request) {
        Request.Builder builder = new Request.Builder().url(request.url());
        // Each value of a repeated header is added separately, so all of them are kept.
        request.headers().forEach((name, values) -> values.forEach(value -> builder.addHeader(name, value)));

        okhttp3.RequestBody requestBody = null;
        if (request.body() != null) {
            // The content type comes from the first Content-Type value, looked up with that exact
            // spelling; without it, the type defaults to application/json.
            String contentType = request.headers().get("Content-Type") != null ?
                    request.headers().get("Content-Type").get(0) : "application/json";
            requestBody = okhttp3.RequestBody.create(request.body(), MediaType.parse(contentType));
        } else if ("POST".equalsIgnoreCase(request.method().name()) ||
                "PUT".equalsIgnoreCase(request.method().name())) {
            // OkHttp rejects POST and PUT without a body, so an empty body is sent for them.
            requestBody = okhttp3.RequestBody.create(new byte[0], null);
        }

        builder.method(request.method().name(), requestBody);
        return builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}

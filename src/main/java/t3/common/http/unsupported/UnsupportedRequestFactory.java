/*
 * Implements every HttpClientProvider2 request method by throwing an IOException at once, so no
 * HttpRequest2 is ever created and nothing is sent to the given URI. The URI, form map and body
 * arguments are ignored, and all seven methods fail with the same message.
 */
package t3.common.http.unsupported;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.auth.http.HttpClientProvider2;
import t3.common.auth.http.HttpRequest2;

public class UnsupportedRequestFactory implements HttpClientProvider2 {
    @Override
    public HttpRequest2 get(URI uri) throws IOException {
        // The exception is checked, so callers meet it through the same throws clause they already
        // declare for real request failures.
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest2 delete(URI uri) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest2 postForm(URI uri, Map map) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest2 post(URI uri, String body) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest2 head(URI uri) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest2 put(URI uri, String body) throws IOException {
        throw new IOException("Request intentionally not supported");
    }

    @Override
    public HttpRequest2 patch(URI uri, String body) throws IOException {
        throw new IOException("Request intentionally not supported");
    }
}

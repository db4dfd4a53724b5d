/*
 * Builds the requests of HttpClientProvider2 on Apache HttpClient. Every factory method wraps its
 * Apache request in a lambda, so nothing is sent until execute is called. The timeouts from
 * HttpConfig are fixed on the request when it is built. Each execute opens a client with the JVM's
 * system properties, sends the request, reads the whole body as UTF-8 and closes both client and
 * response. Redirects are switched off, so a 3xx answer is returned to the caller as is.
 */
package t3.common.auth.http;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import t3.common.http.config.HttpConfig;

/**
 * The HTTP requests of {@link HttpClientProvider2}, sent with Apache HttpClient through the
 * system's proxy settings. Redirects are not followed, so callers see each answer as sent.
 */
class ApacheHttpClientProvider implements HttpClientProvider2 {

    private final HttpConfig config;

    ApacheHttpClientProvider(HttpConfig config) {
        this.config = config;
    }

    @Override
    public HttpRequest2 get(URI uri) {
        return request(new HttpGet(uri));
    }

    @Override
    public HttpRequest2 delete(URI uri) {
        return request(new HttpDelete(uri));
    }

    @Override
    public HttpRequest2 postForm(URI uri, Map map) {
        List<NameValuePair> form = new ArrayList<>();
        // Keys and values are turned to text with String.valueOf. A null value stays null instead
        // of becoming the text "null".
        for (Object entry : map.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            form.add(new BasicNameValuePair(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue())));
        }
        HttpPost post = new HttpPost(uri);
        // The pairs are sent URL-encoded as UTF-8, in the map's own iteration order.
        post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
        return request(post);
    }

    @Override
    public HttpRequest2 post(URI uri, String body) {
        return withBody(new HttpPost(uri), body);
    }

    @Override
    public HttpRequest2 head(URI uri) {
        return request(new HttpHead(uri));
    }

    @Override
    public HttpRequest2 put(URI uri, String body) {
        return withBody(new HttpPut(uri), body);
    }

    @Override
    public HttpRequest2 patch(URI uri, String body) {
        return withBody(new HttpPatch(uri), body);
    }

    private HttpRequest2 withBody(HttpEntityEnclosingRequestBase request, String body) {
        // Every body sent through this path is labelled as JSON, whatever text it holds.
        request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        return request(request);
    }

    private HttpRequest2 request(HttpRequestBase request) {
        // Milliseconds from HttpConfig become the connect and socket timeouts. Disabling redirects
        // keeps the first answer for the caller.
        request.setConfig(RequestConfig.custom()
                .setConnectTimeout(config.getConnectTimeoutMillis())
                .setSocketTimeout(config.getReadTimeoutMillis())
                .setRedirectsEnabled(false)
                .build());
        // The lambda keeps the prepared request, so calling execute twice sends it twice, each
        // time through a new client.
        return () -> {
            // try-with-resources closes the response and then the client even when reading the
            // body throws.
            try (CloseableHttpClient client = HttpClients.createSystem();
                 CloseableHttpResponse response = client.execute(request)) {
                // An answer without an entity, such as one to a HEAD request, gets an empty body
                // instead of null.
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                return new HttpResponse(response.getStatusLine().getStatusCode(),
                        response.getStatusLine().getReasonPhrase(), body);
            }
        };
    }
}

package t3.common.auth.http;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.http.config.HttpConfig;
import t3.common.http.unsupported.UnsupportedRequestFactory;
import t3.utils.FeatureFlags;

/**
 * Builds the program's HTTP requests. In restricted mode the program makes no HTTP requests, so
 * {@link #getInstance()} gives the {@link UnsupportedRequestFactory}, which refuses every one.
 */
public interface HttpClientProvider2 {

    /**
     * Restricted mode is checked on each call, so a caller that keeps the instance keeps whichever
     * kind it got then.
     */
    static HttpClientProvider2 getInstance() {
        if (FeatureFlags.isRestrictedMode()) {
            return new UnsupportedRequestFactory();
        }
        return create(HttpConfig.getDefault());
    }

    /**
     * This skips the restricted-mode check. An instance made here never refuses requests on
     * account of restricted mode.
     */
    static HttpClientProvider2 create(HttpConfig config) {
        return new ApacheHttpClientProvider(config);
    }

    HttpRequest2 get(URI uri) throws IOException;

    HttpRequest2 delete(URI uri) throws IOException;

    /** A POST of the map's entries as an URL-encoded form. */
    HttpRequest2 postForm(URI uri, Map map) throws IOException;

    HttpRequest2 post(URI uri, String body) throws IOException;

    HttpRequest2 head(URI uri) throws IOException;

    HttpRequest2 put(URI uri, String body) throws IOException;

    HttpRequest2 patch(URI uri, String body) throws IOException;
}

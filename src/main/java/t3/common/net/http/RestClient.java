package t3.common.net.http;

import java.io.IOException;
import java.net.URI;

import t3.common.auth.http.HttpClientProvider2;
import t3.common.auth.http.HttpRequest2;

/**
 * GET requests to the vendor's REST APIs, through the program's {@link HttpClientProvider2}.
 */
public class RestClient {

    private final HttpClientProvider2 provider;

    /**
     * Package-private so a different provider can be passed in; create() always uses the shared
     * instance.
     */
    RestClient(HttpClientProvider2 provider) {
        this.provider = provider;
    }

    public static RestClient create() {
        return new RestClient(HttpClientProvider2.getInstance());
    }

    public HttpRequest2 request(URI uri) throws IOException {
        return provider.get(uri);
    }
}

/*
 * Checks whether an admin portal answers at a base URI. Each isHealthy call resolves the fixed
 * health path against that base, sends a GET through a client built fresh from the stored HTTP
 * settings, and reports healthy only on status 200.
 */
package t3.admin;

import java.io.IOException;
import java.net.URI;

import t3.common.auth.http.HttpClientProvider2;
import t3.common.http.config.HttpConfig;

public class AdminPortalClient {

    private final HttpConfig settings;
    private URI baseUri = null;

    public AdminPortalClient(URI baseUri) {
        this(HttpConfig.getDefault(), baseUri);
    }

    public AdminPortalClient(HttpConfig settings, URI baseUri) {
        this.settings = settings;
        this.baseUri = baseUri;
    }

    private HttpClientProvider2 createClient() {
        return HttpClientProvider2.create(settings);
    }

    private URI resolvePath(String path) {
        return baseUri.resolve(path);
    }

    public boolean isHealthy() throws IOException {
        URI uri = resolvePath("/healthCheck");
        int status = createClient().get(uri).execute().getStatusCode();
        return status == 200;
    }
}

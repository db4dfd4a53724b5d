// Stand-in for a web browser: it loads the page at the address given, following redirects (also
// from https to http), and prints each address it visited. It accepts any TLS certificate, because
// the https stand-ins on this machine use a self-signed one. install.sh makes it the desktop's
// handler for http and https links, so SWT's Program.launch opens links with it.
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class StandInBrowser {
    public static void main(String[] args) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) { }
            public void checkServerTrusted(X509Certificate[] chain, String type) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpClient client = HttpClient.newBuilder().sslContext(tls).connectTimeout(Duration.ofSeconds(10)).build();
        URI uri = URI.create(args[0]);
        for (int hop = 0; hop < 10 && uri != null; hop++) {
            System.out.println("GET " + uri);
            HttpResponse<String> response;
            try {
                response = client.send(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(60)).build(),
                        HttpResponse.BodyHandlers.ofString());
            } catch (Exception e) {
                System.out.println("  failed: " + e);
                return;
            }
            System.out.println("  " + response.statusCode());
            String location = response.headers().firstValue("Location").orElse(null);
            // Only a Location header is followed; a meta refresh or a script redirect is not,
            // unlike in a real browser.
            uri = response.statusCode() / 100 == 3 && location != null ? uri.resolve(location) : null;
        }
    }
}

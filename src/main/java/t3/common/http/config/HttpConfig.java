package t3.common.http.config;

/**
 * How the program's HTTP clients connect: their time limits. Proxies come from the system's
 * proxy selection.
 */
public class HttpConfig {

    /**
     * 10 s to connect; 30 s without data while reading.
     */
    private static final HttpConfig DEFAULT = new HttpConfig(10000, 30000);

    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    /**
     * Both values are in milliseconds and no range is checked here. Apache HttpClient treats 0 as
     * no limit.
     */
    public HttpConfig(int connectTimeoutMillis, int readTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public static HttpConfig getDefault() {
        return DEFAULT;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public int getReadTimeoutMillis() {
        return readTimeoutMillis;
    }
}

/*
 * Holds one complete HTTP answer as fixed values. ApacheHttpClientProvider fills it with the
 * status line's code and reason phrase, and with an empty body when the answer carried none.
 */
package t3.common.auth.http;

/**
 * A complete HTTP answer: status code, status message and body text.
 */
public class HttpResponse {

    private final int statusCode;
    private final String statusMessage;
    private final String body;

    public HttpResponse(int statusCode, String statusMessage, String body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getBody() {
        return body;
    }
}

/*
 * Writes complete HTML responses to a Jetty Response that tell clients not to cache them. The
 * choices are a 308 redirect with a small link page, a 500 error carrying the given message, or a
 * 200 page. Each method encodes the body as UTF-8 once, sets the status and headers, then writes
 * the buffer as the final content. The callback reports when that write finishes.
 */
package t3.common.oidc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class HttpResponses {
    public static void sendRedirect(Response response, Callback callback, String redirect) {
        String content = "<html><body>Redirecting to <a href=\"" + redirect + "\">" + redirect + "</a></body></html>";
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(content);
        // Per HTTP, a 308 is a permanent redirect that keeps the request method and body on the
        // follow-up request.
        response.setStatus(308);
        HttpFields.Mutable headers = response.getHeaders();
        headers.put("Location", redirect);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.withCharset(StandardCharsets.UTF_8).toString());
        // The length counts encoded bytes, not characters. A body holding a single "é" is two
        // bytes long, which is why buffer.remaining() is used instead of the string length.
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        // Passing true marks this write as the last one, so the response completes after it.
        response.write(true, buffer, callback);
    }

    public static void sendServerError(Response response, Callback callback, String errorMessage) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(errorMessage);
        HttpFields.Mutable headers = response.getHeaders();
        response.setStatus(500);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.withCharset(StandardCharsets.UTF_8).toString());
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        response.write(true, buffer, callback);
    }

    public static void sendHtml(Response response, Callback callback, String html) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(html);
        HttpFields.Mutable headers = response.getHeaders();
        response.setStatus(200);
        headers.put(HttpHeader.CONTENT_TYPE, ContentType.TEXT_HTML.withCharset(StandardCharsets.UTF_8).toString());
        headers.put(HttpHeader.CONTENT_LENGTH, String.valueOf(buffer.remaining()));
        headers.put(HttpHeader.CACHE_CONTROL, "no-cache");
        response.write(true, buffer, callback);
    }
}

// Stand-in for the push notice server, on 127.0.0.1 at the port given (0 = free port). It answers
// GET /notifications with {"data": <the notices file's text>}, the file (a JSON array of notices:
// messageId, title, message, editions, versions, optional) being read again on each request, so
// editing it changes the next answer. The program reaches it with -Ddataman.push.url=<getUrl()>.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PushNoticeStandIn implements AutoCloseable {

    private final HttpServer server;
    private final Path noticesFile;

    private PushNoticeStandIn(Path noticesFile, int port) throws IOException {
        this.noticesFile = noticesFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/notifications", this::notifications);
        server.start();
    }

    public static PushNoticeStandIn start(Path noticesFile, int port) throws IOException {
        return new PushNoticeStandIn(noticesFile, port);
    }

    /** The address to give the program as dataman.push.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void notifications(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"error\":{\"code\":\"METHOD_NOT_ALLOWED\",\"message\":\"GET only\"}}";
        } else {
            body = "{\"data\":" + Files.readString(noticesFile, StandardCharsets.UTF_8) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Arguments: the notices file, then the port (default 0). */
    public static void main(String[] args) throws Exception {
        PushNoticeStandIn standIn = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Push notice server stand-in: start the program with -D"
                + "dataman.push.url=" + standIn.getUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        Thread.currentThread().join();
    }
}

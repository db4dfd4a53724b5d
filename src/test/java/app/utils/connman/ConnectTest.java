/*
 * Connects ConnectionContext settings to an in-process MongoDB server from MongoStandIn. The cases
 * are a plain connection, a port with no listener and its describeError text, TLS trusted through
 * the root CA with hostname checks on and off and a missing CA file, and a client certificate
 * demanded by a TLS relay. Each test shuts its server down in finally, so no port or thread
 * outlives it.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.connman.driver.ConnectionLookup;
import t3.utils.connman.model.HostEndpoint;

/** Connecting a saved connection to the MongoDB stand-in. */
class ConnectTest {

    @Test
    void openConnectionListsDatabases() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read from getLocalAddress.
        MongoServer server = MongoStandIn.start(0);
        try {
            ConnectionContext cc = new ConnectionContext();
            cc.setStandaloneServer(new HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
            try (ConnectionInfo open = cc.connect()) {
                // MongoDB lists only databases that hold data, so one insert makes "shop" appear.
                open.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));
                assertTrue(open.listDatabaseNames().contains("shop"));
            }
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void nothingListeningGivesFriendlyMessage() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that was just free, so connect most
        // likely finds no listener there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConnectionContext cc = new ConnectionContext();
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", port));
        // A 500 ms timeout keeps the failing connect short.
        cc.setConnectTimeout(500);

        ConnectionException e = assertThrows(ConnectionException.class, cc::connect);

        String message = ConnectionContext.describeError(e, cc);
        assertTrue(message.startsWith("Connection failed."), message);
        // The message names the server as "SERVER [host:port]".
        assertTrue(message.contains("SERVER [127.0.0.1:" + port + "]"), message);
    }

    /** The test CA's files: ca.pem signed server.pem (for mongo.test, with its key) and client.pem (key encrypted with "secret"). */
    private static String tls(String name) {
        // The relative path is resolved against the working directory, so tests run from the
        // project root.
        return Path.of("src/test/resources/tls", name).toAbsolutePath().toString();
    }

    private static ConnectionContext overTls(int port, String rootCa) {
        ConnectionContext cc = new ConnectionContext();
        cc.setStandaloneServer(new HostEndpoint("localhost", port));
        cc.setConnectTimeout(2000);
        cc.setUseSSL(true);
        // server.pem is for mongo.test while the client dials localhost, so hostname checks are
        // off unless a test turns them on.
        cc.setAllowInvalidHostnames(true);
        cc.setRootCaCertPath(rootCa);
        return cc;
    }

    @Test
    void rootCaOfTheSslTabTrustsTheServer() throws Exception {
        // server.pem holds both the certificate and its key, so it is passed for both.
        MongoServer server = MongoStandIn.startTls(0, Path.of(tls("server.pem")), Path.of(tls("server.pem")));
        int port = server.getLocalAddress().getPort();
        try {
            try (ConnectionInfo open = overTls(port, tls("ca.pem")).connect()) {
                open.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));
                assertTrue(open.listDatabaseNames().contains("shop"));
            }
            assertThrows(ConnectionException.class, overTls(port, "")::connect);

            ConnectionContext checked = overTls(port, tls("ca.pem"));
            // With hostname checks on, mongo.test does not match localhost, and describeError must
            // suggest the option.
            checked.setAllowInvalidHostnames(false);
            ConnectionException e = assertThrows(ConnectionException.class, checked::connect);
            String message = ConnectionContext.describeError(e, checked);
            assertTrue(message.contains("please enable \"Allow invalid hostnames\""), message);

            e = assertThrows(ConnectionException.class, overTls(port, tls("missing.pem"))::connect);
            // The error must name the CA file that could not be used.
            assertTrue(e.getMessage().contains("missing.pem"), e.getMessage());
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void clientCertificateIsPresented() throws Exception {
        MongoServer server = MongoStandIn.start(0);
        // A TLS front for the stand-in that lets in only a client certificate signed by the test CA.
        ConnectionContext frontSide = overTls(0, tls("ca.pem"));
        // The relay's SSL context is built from the client-side settings: the test CA as trust
        // root and server.pem as its own certificate, with no key password.
        frontSide.setClientCertPath(tls("server.pem"));
        frontSide.setUseClientCertPassword(false);
        SSLServerSocket front = (SSLServerSocket) ConnectionLookup.sslContextFor(frontSide).getServerSocketFactory().createServerSocket(0);
        // The handshake now fails unless the client offers a certificate that chains to the test
        // CA.
        front.setNeedClientAuth(true);
        Thread accepting = new Thread(() -> {
            try {
                // Each accepted TLS socket gets a plain socket to the server and one pipe thread
                // per direction; the loop ends when closing front makes accept throw.
                while (true) {
                    Socket in = front.accept();
                    Socket out = new Socket("127.0.0.1", server.getLocalAddress().getPort());
                    pipe(in, out);
                    pipe(out, in);
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        accepting.start();
        try {
            ConnectionContext cc = overTls(front.getLocalPort(), tls("ca.pem"));
            // Without a client certificate the relay refuses the handshake.
            assertThrows(ConnectionException.class, cc::connect);

            cc.setClientCertPath(tls("client.pem"));
            cc.setUseClientCertPassword(true);
            // Supplies the password that unlocks the encrypted key in client.pem.
            cc.setPasswordCredential(new PasswordCredential("secret".toCharArray(), true), false);
            try (ConnectionInfo open = cc.connect()) {
                // Nothing was inserted into this fresh server, so no database is listed.
                assertTrue(open.listDatabaseNames().isEmpty());
            }
        } finally {
            front.close();
            server.shutdownNow();
        }
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            // When one direction ends, both sockets close, which also ends the pipe running the
            // other way.
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // a side closed, or the client certificate was refused
            }
        }).start();
    }
}

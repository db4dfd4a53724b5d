// Stand-in for a MongoDB server: mongo-java-server with its in-memory backend, listening on
// 127.0.0.1 at the port given on the command line (0 picks a free port). Data lives only as long
// as the process. Tests start it themselves with MongoStandIn.start(0). Given a certificate and
// its key (PEM files), it speaks TLS only, through mongo-java-server's own enableSsl.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import t3.utils.connman.driver.ConnectionLookup;

public final class MongoStandIn {

    private MongoStandIn() {
    }

    /** Starts a server on 127.0.0.1:port; the caller shuts it down. */
    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new DataToolsBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    /** Starts a TLS-only server with the certificate chain and the unencrypted PKCS#8 key of two PEM files. */
    public static MongoServer startTls(int port, Path cert, Path key) throws IOException, GeneralSecurityException {
        MongoServer server = new MongoServer(new DataToolsBackend());
        List<X509Certificate> chain = ConnectionLookup.readCertificates(cert);
        server.enableSsl(ConnectionLookup.readPrivateKey(key, new char[0], chain.get(0).getPublicKey().getAlgorithm()), null,
                chain.toArray(new X509Certificate[0]));
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = args.length > 2 ? startTls(port, Path.of(args[1]), Path.of(args[2])) : start(port);
        InetSocketAddress address = server.getLocalAddress();
        System.out.println("MongoDB stand-in listening on " + address.getHostString() + ":" + address.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}

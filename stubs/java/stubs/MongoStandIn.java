// Stand-in for a MongoDB server: mongo-java-server with its in-memory backend, listening on
// 127.0.0.1 at the port given on the command line (0 picks a free port). Data lives only as long
// as the process. Tests start it themselves with MongoStandIn.start(0).
package stubs;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoStandIn {

    private MongoStandIn() {
    }

    /** Starts a server on 127.0.0.1:port; the caller shuts it down. */
    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new DataToolsBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = start(port);
        InetSocketAddress address = server.getLocalAddress();
        System.out.println("MongoDB stand-in listening on " + address.getHostString() + ":" + address.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}

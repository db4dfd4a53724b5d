package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.model.HostEndpoint;

/** Connecting a saved connection to the MongoDB stand-in. */
class ConnectTest {

    @Test
    void openConnectionListsDatabases() throws Exception {
        MongoServer server = MongoStandIn.start(0);
        try {
            ConnectionContext cc = new ConnectionContext();
            cc.setStandaloneServer(new HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
            try (ConnectionInfo open = cc.connect()) {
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
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConnectionContext cc = new ConnectionContext();
        cc.setStandaloneServer(new HostEndpoint("127.0.0.1", port));
        cc.setConnectTimeout(500);

        ConnectionException e = assertThrows(ConnectionException.class, cc::connect);

        String message = ConnectionContext.describeError(e, cc);
        assertTrue(message.startsWith("Connection failed."), message);
        assertTrue(message.contains("SERVER [127.0.0.1:" + port + "]"), message);
    }
}

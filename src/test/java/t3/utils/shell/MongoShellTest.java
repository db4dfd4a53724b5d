/*
 * Runs MongoShell against a mongosh process connected to an in-process MongoServer. The tests
 * check the text and status returned by start and execute, the query details parsed from find and
 * aggregate, database switches, and failures to start, connect or authenticate. They also cover
 * connecting through an SSH tunnel served by Apache MINA SSHD and how output is cut at marker
 * lines. mongosh comes from the preferences' default shell provider or from a fixed path under
 * HOME, and each shell is built from a ConnectionInfo with no client, a ShellSettings naming the
 * executable, and a supplier that always answers true.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionProgress;
import app.utils.connman.CredentialStore;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.data.ShellSettings;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.settings.AppPreferences;

class MongoShellTest {

    private static MongoServer server;
    private static int port;

    @BeforeAll
    static void startServer() {
        server = MongoStandIn.start(0);
        port = server.getLocalAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    /** mongosh from the PATH, else where .ci/run installs it. */
    static ShellHandle mongosh() {
        ShellHandle onPath = AppPreferences.getInstance().getDefaultShellProvider();
        // If no provider is found and HOME is unset, Path.of throws NullPointerException.
        return onPath != null ? onPath : new ShellHandle(Path.of(System.getenv("HOME"),
                ".cache/dataman/mongosh/node_modules/.bin/mongosh"));
    }

    private static ConnectionContext context(String host, int serverPort) {
        ConnectionContext context = new ConnectionContext();
        context.setName("shell test");
        context.setStandaloneServer(new HostEndpoint(host, serverPort));
        return context;
    }

    /** The stand-in's context with SCRAM-SHA-256 credentials of user ann, whose users live in userDb. */
    private static ConnectionContext annWithScram(String userDb) {
        ConnectionContext context = context("127.0.0.1", port);
        context.setAuthMechanism(app.utils.connman.AuthMechanismType.SHA256);
        context.setUsername("ann");
        context.setPassword(new PasswordCredential("pw".toCharArray()));
        context.setUserDb(userDb);
        return context;
    }

    /**
     * Progress steps are ignored; the tests check only the returned ShellOutput.
     */
    private static final ConnectionProgress PROGRESS = new ConnectionProgress() {
        public void startStep(String message) {
        }

        public void finishStep(String message, boolean ok, boolean skipped) {
        }
    };

    private static MongoShell shell(ConnectionContext context, ShellHandle executable) {
        return new MongoShell(new ConnectionInfo(context, null), "5.0", null, new ShellSettings(executable), () -> true);
    }

    @Test
    void runsScriptsAndReportsOutputAndStatus() {
        try (MongoShell shell = shell(context("127.0.0.1", port), mongosh())) {
            ShellOutput connected = shell.start("sales", PROGRESS);
            // After connecting, start reports the current database name on a line of its own.
            assertEquals("sales\n", connected.getText());
            assertTrue(connected.getStatus().isStatusOk());
            // The status host is the address actually connected to, here the server's own port.
            assertEquals("127.0.0.1:" + port, connected.getStatus().getHost());

            List<String> streamed = new ArrayList<>();
            // Streamed chunks go to the consumer as they are read; the find below passes null and
            // uses only the returned output.
            shell.execute("db.orders.insertOne({item: 'pen', qty: 3})", streamed::add);
            ShellOutput found = shell.execute("db.orders.find({item: 'pen'})", null);
            assertTrue(found.getText().contains("item: 'pen'"), found.getText());
            assertEquals("sales", found.getStatus().getDb());
            // The find's filter is parsed back into a BSON document and compared with the one
            // written in the script.
            assertEquals(org.bson.Document.parse("{item: 'pen'}"), ((FindQueryInfo) found.getQueryInfo()).getQuery());
            assertTrue(String.join("", streamed).contains("acknowledged: true"));

            AggregateQueryInfo aggregate = (AggregateQueryInfo) shell.execute("db.orders.aggregate([{$match: {qty: {$gt: 1}}}])", null).getQueryInfo();
            assertEquals("sales.orders", aggregate.getDatabase() + "." + aggregate.getCollection());
            // The expected stage uses 1.0 because the parsed pipeline holds the number as a
            // Double, and a Document with Integer 1 would not compare equal.
            assertEquals(org.bson.Document.parse("{$match: {qty: {$gt: 1.0}}}"), aggregate.getPipeline().get(0));

            // Reassigning db is tracked as well: the status now names archive.
            ShellOutput switched = shell.execute("db = db.getSiblingDB('archive')", null);
            assertEquals("archive", switched.getStatus().getDb());
        }
    }

    @Test
    void shellThatCannotStartGivesItsMessage() throws Exception {
        // An empty temporary file given as the executable makes start report that the shell could
        // not be found at that path.
        Path notAShell = Files.createTempFile("no-shell", ".sh");
        try (MongoShell shell = shell(context("127.0.0.1", port), new ShellHandle(notAShell))) {
            ShellOutput output = shell.start("test", PROGRESS);
            assertFalse(output.getStatus().isStatusOk());
            assertTrue(output.getText().startsWith("The MongoDB shell could not be found at " + notAShell), output.getText());
        }
    }

    @Test
    void failedConnectShowsTheShellsAnswerAndEndsTheShell() {
        // Nothing is expected to listen on port 1, so mongosh's refused-connection error is passed
        // through and the shell process is ended.
        try (MongoShell shell = shell(context("127.0.0.1", 1), mongosh())) {
            ShellOutput output = shell.start("test", PROGRESS);
            assertTrue(output.getText().contains("ECONNREFUSED"), output.getText());
            assertFalse(shell.isRunning());
        }
    }

    /** The bootstrap script gives db.auth the legacy 1/0 answer; the stand-in refuses SCRAM, so the shell says so and ends. */
    @Test
    void failedAuthenticationIsReportedAndEndsTheShell() {
        ConnectionContext context = annWithScram("test");
        try (MongoShell shell = shell(context, mongosh())) {
            ShellOutput output = shell.start("test", PROGRESS);
            // The database line comes first, then the failure line, and the shell is no longer
            // running afterwards.
            assertEquals("test\nauthentication failed, please review connection settings.\n", output.getText());
            assertFalse(shell.isRunning());
        }
    }

    /** The stand-in has no SCRAM, so the auth script is swapped for one printing a notice and then 1. */
    @Test
    void authenticationInTheUsersDatabaseSucceedsWhenANoticePrecedesTheOne() {
        ConnectionContext context = annWithScram("admin");
        // Only scripts starting with db.auth( are rewritten; every other script goes to the real
        // evaluate unchanged.
        try (MongoShell shell = new MongoShell(new ConnectionInfo(context, null), "5.0", null, new ShellSettings(mongosh()), () -> true) {
            @Override
            protected ShellOutput evaluate(String script) {
                return super.evaluate(script.startsWith("db.auth(") ? "print('notice'); 1" : script);
            }
        }) {
            ShellOutput output = shell.start("sales", PROGRESS);
            // authenticated follows the database line once the auth answer is accepted, and the
            // shell stays running.
            assertEquals("sales\nauthenticated\n", output.getText());
            assertTrue(shell.isRunning());
            assertEquals("sales", output.getStatus().getDb());
        }
    }

    @Test
    void connectsThroughTheSshTunnel() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, read back with getPort after start.
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Password login is accepted only for the user and password the test sets up below, and
        // all port forwarding is allowed so the tunnel can reach the MongoServer.
        sshd.setPasswordAuthenticator((user, password, session) -> "tunnel".equals(user) && "secret".equals(password));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        try {
            ConnectionContext context = context("127.0.0.1", port);
            context.setUseSsh(true);
            context.setSshAddress("127.0.0.1");
            context.setSshPort(sshd.getPort());
            context.setSshUserName("tunnel");
            // The SSH password is put in the CredentialStore under the context's store key rather
            // than on the context itself.
            CredentialStore.INSTANCE.setSshPassword(context.getStoreKey(), new PasswordCredential("secret".toCharArray()));
            try (MongoShell shell = shell(context, mongosh())) {
                ShellOutput connected = shell.start("test", PROGRESS);
                assertEquals("test\n", connected.getText());
                int localPort = shell.tunnels.get(0).getLocalPort();
                // The status shows the tunnel's local end instead of the server address, since
                // mongosh connects through the forwarded port.
                assertEquals("127.0.0.1:" + localPort, connected.getStatus().getHost());
                // An empty collection counts 0, which shows commands reach the server through the
                // tunnel.
                assertTrue(shell.execute("db.t.countDocuments()", null).getText().startsWith("0"));
            }
        } finally {
            sshd.stop(true);
        }
    }

    /** Output ends at the command's marker line; another marker seen first means the shell is out of step. */
    @Test
    void outputStopsAtTheMarkerAndRejectsAStaleOne() {
        MongoShell shell = shell(context("127.0.0.1", port), mongosh());
        // No process is started: running is set by hand and reader is replaced so that readOutput
        // parses the given text.
        shell.running = true;
        // A marker is boundary followed by a suffix; here suffix 2 is the expected one and suffix
        // 1 the stale one.
        String marker = shell.boundary + 2;
        shell.reader = new BufferedReader(new StringReader("one\n\ntwo\n" + marker + "\nthree\n"));
        // Lines before the marker, the blank one included, are returned, and the line after the
        // marker is not part of the output.
        assertEquals("one\n\ntwo\n", shell.readOutput(marker, null, null).getText());

        shell.reader = new BufferedReader(new StringReader("one\n" + shell.boundary + "1\n" + marker + "\n"));
        // boundary followed by 1 differs from the expected boundary followed by 2, so this read
        // must throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> shell.readOutput(marker, null, null));
    }
}

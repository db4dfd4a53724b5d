/*
 * Drives the legacy mongo shell. connectShell sends a line that creates a Mongo connection and
 * selects a database. If the shell echoes that database, it then sets read preference and write
 * concern and authenticates, each as a further command whose output goes to the caller's buffer.
 * With SSH, each server address is first replaced by the local end of a tunnel. readOutput is the
 * reader loop behind every command: it collects lines until the marker that closes each command's
 * output.
 */
package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.connman.ReadPreferenceMode;
import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionProgress;
import t3.utils.ssh.SshTunnelException;

/**
 * The MongoDB Shell integration.
 */
public class MongoShell extends AbstractShell {

    /**
     * Exact whole-line matches only; readOutput logs these lines at debug level and leaves them
     * out of the result.
     */
    private static final Set ignoredLines = Set.of(
            "Cannot use 'commands' readMode, degrading to 'legacy' mode",
            "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater."
    );


    /**
     * Creates a MongoDB Shell integration.
     *
     * @param connectionInfo the connection info
     */
    public MongoShell(ConnectionInfo connectionInfo, String dbVersion, Runnable onExit, t3.data.ShellSettings settings, Supplier readyCheck) {
        super(connectionInfo, dbVersion, onExit, settings, readyCheck);
    }

    @Override
    protected String getShellName() {
        return "mongo";
    }

    @Override
    protected String getBootstrapScriptName() {
        return "mega_shell_utils.js";
    }

    @Override
    protected void onStart() {
    }

    /**
     * On every path that does not throw, finishConnect is called exactly once; when the connection
     * or authentication fails, exit is sent to the shell after it. progress gets one step for
     * connecting and a second one when authentication is needed.
     */
    @Override
    protected void connectShell(ConnectionInfo connectionInfo, String db, List addresses, ShellOutputBuffer output, ConnectionProgress progress) throws SshTunnelException {

        final String message = "Connecting shell to \"" + connectionInfo.getName() + "\"";
        progress.startStep(message);

        final ConnectionContext context = connectionInfo.getContext();

        // SSH Tunneling support
        if (context.isUseSsh()) {
            if (tunnels != null && tunnels.stream().anyMatch(tunnel -> !tunnel.isOpen())) {
                // if the previous tunnels are dead, close them before creating a new one
                closeTunnels();
            }
            // A tunnel that fails to open maps to null and is filtered out, so the size check
            // below is how a partial failure shows up.
            tunnels = (List) addresses.stream().map(address -> {
                try {
                    return t3.utils.ssh.SshTunnelManager.forContext(context).openTunnel(((ServerAddress) address).getHost(), ((ServerAddress) address).getPort());
                } catch (SshTunnelException e) {
                    return null;
                }
            }).filter(Objects::nonNull).collect(Collectors.toList());
            // closeTunnels runs before the exception, so the partly opened set is not kept.
            if (tunnels.size() != addresses.size()) {
                closeTunnels();
                throw new SshTunnelException("SSH tunnel could not be created to some of the target servers");
            }
            addresses = tunnels.stream().map(tunnel -> new ServerAddress(tunnel.getLocalHost(), tunnel.getLocalPort())).collect(Collectors.toList());
        }

        // use the default database when none is given
        if (Strings.nullToEmpty(db).trim().isEmpty())
            db = "test";

        StringBuilder sb = new StringBuilder();
        sb.append("db = new Mongo(\"mongodb://");
        sb.append(addresses.stream().map(address -> HostFormatter.formatAddress((ServerAddress) address)).collect(Collectors.joining(",")));

        // replicaSet is added only for direct multi-host connections. Over SSH the option is left
        // out, a notice is shown, and replicaSetOverSsh is set instead.
        if (!Strings.isNullOrEmpty(context.getReplicaSetName()) && addresses.size() > 1) {
            if (context.isUseSsh()) {
                output.appendLine("[INFO] Connections to replica sets using SSH tunnelling are not fully supported by the MongoDB Shell. Some of the replica set features like \"read preference\" and \"read preference tag sets\" are only available with direct connections.", output.status);
                replicaSetOverSsh = true;
            } else {
                sb.append("/?replicaSet=");
                sb.append(context.getReplicaSetName());
            }
        }

        sb.append("\").getDB(\"");
        sb.append(t3.utils.format.js.JsStrings.escape(db));
        sb.append("\")");

        final ShellOutput result = runCommand(new Notification(sb.toString(), true));

        String content = result.getText();

        final String dbName = db;

        // Success means the output is exactly the database name plus a newline, or contains it as
        // a whole line after other text; any CR in the name is compared as LF. For db app, "app\n"
        // and "warn\napp\n" pass, but "myapp\n" fails.
        final boolean ok = content.equals(dbName.replace('\r', '\n') + "\n") || content.indexOf("\n" + dbName.replace('\r', '\n') + "\n") > 0;
        if (!ok) {
            output.appendOutput(result);
        } else {
            output.appendLine(content, result.getStatus());
        }

        progress.finishStep(message, ok, false);
        if (ok) {
            // set read preference mode and tag set
            if (addresses.size() > 1) {
                t3.utils.connman.readpref.ReadPreferences.getMode(context).ifPresent(readPref -> {
                    final StringBuilder sbRP = new StringBuilder();
                    sbRP.append("db.getMongo().setReadPref(\"");
                    sbRP.append(readPref.toString());
                    sbRP.append("\"");
                    if (ReadPreferenceMode.PRIMARY != readPref) {
                        sbRP.append(", ");
                        sbRP.append(context.getTagSetsString());
                    }
                    sbRP.append(")");

                    output.appendOutput(runCommand(new Notification(sbRP.toString(), false)));
                });
            }

            // set write concern if there is one set
            if (context.getWriteConcern() != null &&
                    (context.getWriteConcern().getWObject() != null || context.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null || context.getWriteConcern().getJournal() != null)) {

                // Each key present is written followed by a comma, except j. For w "majority" and
                // wtimeout 500 the line is
                // db.getMongo().setWriteConcern({w:"majority",wtimeout:500,}).
                final StringBuilder sbWC = new StringBuilder();
                sbWC.append("db.getMongo().setWriteConcern({");
                if (context.getWriteConcern().getWObject() != null) {
                    sbWC.append("w:");
                    final Object w = context.getWriteConcern().getWObject();
                    sbWC.append(w instanceof String ? "\"" + w + "\"" : w);
                    sbWC.append(",");
                }
                if (context.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
                    sbWC.append("wtimeout:");
                    sbWC.append(context.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
                    sbWC.append(",");
                }
                if (context.getWriteConcern().getJournal() != null) {
                    sbWC.append("j:");
                    sbWC.append(context.getWriteConcern().getJournal());
                }
                sbWC.append("})");

                output.appendOutput(runCommand(new Notification(sbWC.toString(), false)));
            }

            // authenticate if the connection requires it
            if (context.hasAuthentication()) {
                final String authStep = "Authenticating shell";
                progress.startStep(authStep);
                // When the user's database differs from the target one, the shell switches to the
                // user's database and runs the auth script there. On success it switches back to
                // dbName before finishing.
                if (context.getUserDb() != null && !context.getUserDb().equals(dbName)) {
                    useDatabase(context.getUserDb(), false);
                    String authMessage = Strings.nullToEmpty(evaluate(AuthScripts.getAuthScript(context)).getText()).trim();
                    // The auth script prints 1 on success. That 1 may be the whole output, its
                    // first line, or a later line (the last one too).
                    boolean authSuccessful = authMessage.equals("1") || authMessage.startsWith("1\n") || authMessage.indexOf("\n1\n") > 0 || authMessage.endsWith("\n1");
                    progress.finishStep(authStep, authSuccessful, false);
                    if (authSuccessful) {
                        output.appendOutput(new ShellOutput("authenticated\n", shellStatus));
                        // now switching back to the actual database the user had
                        useDatabase(dbName, false);
                        finishConnect(output, progress);
                    } else {
                        final String authenticationFailureMessage = AuthScripts.buildAuthFailureMessage(context, authMessage);
                        output.appendOutput(new ShellOutput(authenticationFailureMessage, shellStatus));
                        finishConnect(output, progress);
                        evaluate("exit");
                    }
                } else {
                    final ShellOutput lastOutput = evaluate(AuthScripts.getAuthScript(context));
                    // On this path, output counts as success when, after trimming, it is 1 or its
                    // last line is 1.
                    final String authText = Strings.nullToEmpty(lastOutput.getText()).trim();
                    // Unlike the branch above, a 1 that appears only on the first or a middle line
                    // counts as failure here.
                    final boolean authenticated = authText.equals("1") || authText.endsWith("\n1");
                    progress.finishStep(authStep, authenticated, false);
                    // This branch labels its messages with the status from the auth command's own
                    // output, while the other branch uses the current shellStatus.
                    final ShellStatus authenticatedStatus = lastOutput.getStatus();
                    if (authenticated) {
                        output.appendOutput(new ShellOutput("authenticated\n", authenticatedStatus));
                        finishConnect(output, progress);
                    } else {
                        output.appendOutput(new ShellOutput("authentication failed, please review connection settings.\n", authenticatedStatus));
                        finishConnect(output, progress);
                        evaluate("exit");
                    }
                }
            } else {
                finishConnect(output, progress);
            }

        } else {
            finishConnect(output, progress);
            evaluate("exit");
        }
    }

    /**
     * Collects output lines until the marker appears, shouldTerminate returns true, or running
     * becomes false.
     */
    @Override
    protected ShellOutput readOutput(String marker, Consumer outputConsumer, BooleanSupplier shouldTerminate) {
        final StringBuilder sb = new StringBuilder();
        final long startTime = System.currentTimeMillis();
        // The loop polls instead of blocking. readLine runs only when the reader is ready, and
        // when nothing is ready the loop sleeps 10 ms, so running and shouldTerminate are checked
        // again between lines. There is no timeout; startTime only measures the returned duration.
        while (running) {
            try {
                String line = null;
                if (reader.ready()) {
                    line = reader.readLine();
                }
                // This check comes after a line may already have been read, so that line is
                // dropped when terminating.
                if (shouldTerminate != null && shouldTerminate.getAsBoolean()) {
                    //check if we need to terminate
                    break;
                }
                if (line == null) {
                    pause(10);
                } else if (line.equals(marker)) {
                    break;
                } else if (line.endsWith("> " + marker)) {
                    // the marker may follow other output on the same line
                    break;
                } else if (line.startsWith(boundary)) {
                    // A boundary line here means the output is out of step with the expected
                    // marker.
                    throw new IllegalStateException("Unexpected boundary: '" + line + "', expected '" + marker + "'");
                } else {
                    if (ignoredLines.contains(line)) {
                        Logger.debug("Ignored line '" + line + "'.");
                    } else {
                        // readLine strips the line ending, so it is added back; the consumer
                        // receives the same text as the buffer.
                        final String outputLine = line + "\n";
                        sb.append(outputLine);

                        if (outputConsumer != null) {
                            outputConsumer.accept(outputLine);
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException does not end the loop; it waits 100 ms and retries while running
                // stays true.
                pause(100);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }
        // A final null tells the consumer this command's output has ended, including when the loop
        // stopped because of shouldTerminate or running.
        if (outputConsumer != null)
            outputConsumer.accept(null);
        final Duration duration = Duration.ofMillis(System.currentTimeMillis() - startTime);
        return new ShellOutput(sb.toString(), duration, shellStatus);
    }


}

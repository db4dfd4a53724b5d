/*
 * Drives an external mongo shell process through its standard input and output. start checks the
 * executable, copies the bootstrap script to a temp file, launches the shell without a connection,
 * loads the script and then lets the subclass connect. execute, evaluate and useDatabase all go
 * through the synchronized runCommand, which writes the command and then a unique quoted marker,
 * and has the subclass read output up to that marker. Host, database, user and read preference are
 * read again through megaStatus() after commands flagged for it. The process exit hook clears
 * running, closes tunnels and calls onExit.
 */
package t3.utils.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionProgress;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.format.js.JsStrings;
import t3.utils.ssh.SshTunnelException;
import t3.utils.ssh.SshTunnelManager;

/**
 * A shell process attached to a connection. Commands go to its input one at a time; each is
 * followed by a marker expression, and its output is read up to the line the marker prints. The
 * bootstrap script loaded at start removes the shell's own prompt and answers the status and
 * query-info calls.
 */
public abstract class AbstractShell implements ShellResource, AutoCloseable {

    /**
     * Shared by all shells, so each instance gets a distinct id, starting at 1.
     */
    private static final AtomicInteger SHELL_IDS = new AtomicInteger();

    protected final ConnectionInfo connectionInfo;
    protected final String dbVersion;
    protected final t3.data.ShellSettings settings;
    private final Runnable onExit;
    /**
     * Polled while output is read; an answer of FALSE ends the read early, and a null check never
     * does.
     */
    private final Supplier readyCheck;
    private final int shellId = SHELL_IDS.incrementAndGet();

    /** Every marker line starts with this text; one seen out of turn means the output is out of step. */
    protected final String boundary = "mega_boundary_" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Incremented per command, so each read waits for its own marker: the third command is
     * followed by the line boundary plus 3.
     */
    private int markerCount;
    /** Marker of a command whose output was left unread (its read was terminated). */
    private String pendingMarker;

    protected List<SshTunnelManager.SshTunnel> tunnels;
    protected boolean replicaSetOverSsh;
    /**
     * Written by the exit hook on the process's thread and by runCommand, and read without locking
     * by the getters.
     */
    protected volatile ShellStatus shellStatus;
    protected volatile boolean running;
    protected BufferedReader reader;
    private Writer writer;
    private Process process;

    protected AbstractShell(ConnectionInfo connectionInfo, String dbVersion, Runnable onExit, t3.data.ShellSettings settings, Supplier readyCheck) {
        this.connectionInfo = connectionInfo;
        this.dbVersion = dbVersion;
        this.onExit = onExit;
        this.settings = settings;
        this.readyCheck = readyCheck;
        // Until a status is read, the shell reports not ok with no host, database or prompt.
        this.shellStatus = new ShellStatus(shellId, false, null, null, null, null, null, null);
    }

    protected abstract String getShellName();

    protected abstract String getBootstrapScriptName();

    protected abstract void onStart();

    protected abstract void connectShell(ConnectionInfo connectionInfo, String db, List addresses, ShellOutputBuffer output, ConnectionProgress progress) throws SshTunnelException;

    protected abstract ShellOutput readOutput(String marker, Consumer outputConsumer, BooleanSupplier shouldTerminate);

    /**
     * Starts the shell, loads the bootstrap script and connects db to the connection's servers.
     * Returns what the connect printed; a shell that cannot start returns its message with a
     * status that is not ok.
     */
    public ShellOutput start(String db, ConnectionProgress progress) {
        ShellHandle shell = settings == null ? null : settings.getShell();
        // A missing settings object, shell or path, or a path that is not executable, gives the
        // same failure before any process is started.
        if (shell == null || shell.getPath() == null || !Files.isExecutable(shell.getPath())) {
            return failure("The MongoDB shell could not be found" + (shell != null ? " at " + shell : "")
                    + ". Put mongosh (or the legacy '" + getShellName() + "') on the PATH or choose the shell in the connection's settings.");
        }
        Path script;
        try (InputStream in = getClass().getResourceAsStream(getBootstrapScriptName())) {
            if (in == null) {
                return failure("The shell bootstrap script " + getBootstrapScriptName() + " is missing.");
            }
            // The script is copied out of the class path because the shell loads it by file path;
            // the file is removed when the JVM exits.
            script = Files.createTempFile("mega_shell", ".js");
            script.toFile().deleteOnExit();
            Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
            // --nodb starts the shell without a connection, so connectShell can connect after the
            // bootstrap is loaded; stderr is merged so errors show up in the read output.
            process = new ProcessBuilder(shell.getPath().toString(), "--nodb", "--quiet")
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException e) {
            Logger.warn(e, "Could not start the shell {}", shell);
            return failure("The MongoDB shell could not be started: " + e.getMessage());
        }
        Logger.info("Shell {} started for {} (server version {})", shell, connectionInfo.getName(), dbVersion);
        reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        writer = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // running is set before the exit hook is registered: if the process has already ended, the
        // hook runs at once and sets it false again.
        running = true;
        process.onExit().thenRun(() -> {
            running = false;
            closeTunnels();
            if (onExit != null) {
                onExit.run();
            }
        });

        // The path is escaped into a JavaScript string literal; if the shell exits while loading,
        // running is false afterwards and its last output becomes the failure message.
        ShellOutput loaded = runCommand(new Notification("load(\"" + JsStrings.escape(script.toString()) + "\")", false));
        if (!running) {
            return failure("The MongoDB shell stopped at start:\n" + loaded.getText());
        }
        onStart();

        ShellOutputBuffer output = new ShellOutputBuffer();
        try {
            // Address resolution or connect errors are added to the output with a not-ok status
            // and the shell is closed, so start still returns normally.
            List addresses = connectionInfo.getContext().resolveAddresses(null, progress::startStep);
            connectShell(connectionInfo, db, addresses, output, progress);
        } catch (Exception e) {
            Logger.warn(e, "Shell connect failed");
            output.appendLine(e.getMessage(), new ShellStatus(shellId, false, null, db, null, null, null, null));
            close();
        }
        return output.toOutput();
    }

    private ShellOutput failure(String message) {
        shellStatus = new ShellStatus(shellId, false, null, null, null, null, null, null);
        return new ShellOutput(message + "\n", shellStatus);
    }

    /**
     * Runs a script the user typed: output lines go to outputConsumer as they come, and a find or
     * aggregate call in it comes back as the output's query info.
     */
    public ShellOutput execute(String script, Consumer<String> outputConsumer) {
        // The user's script refreshes the status; the query info is then fetched by a separate
        // command, which is skipped if the script ended the shell.
        ShellOutput result = runCommand(new Notification(script, true), outputConsumer);
        if (!running) {
            return result;
        }
        ShellQueryInfo queryInfo = null;
        String json = runCommand(new Notification("megaLastQuery()", false)).getText().trim();
        // Only text starting with { is parsed; anything else, such as empty output, leaves
        // queryInfo null.
        if (json.startsWith("{")) {
            try {
                queryInfo = toQueryInfo(Document.parse(json));
            } catch (RuntimeException | t3.utils.OptionParseException e) {
                Logger.debug(e, "Query info not read: {}", json);
            }
        }
        return new ShellOutput(result.getText(), result.getDuration(), result.getStatus(), queryInfo);
    }

    static ShellQueryInfo toQueryInfo(Document query) throws t3.utils.OptionParseException {
        String db = query.getString("db");
        String collection = query.getString("collection");
        // Missing options, query or fields default to empty documents.
        Document options = query.get("options", new Document());
        if ("find".equals(query.getString("type"))) {
            FindQueryInfo find = new FindQueryInfo(db, collection, query.get("query", new Document()),
                    query.get("fields", new Document()), (Document) options.get("sort"),
                    options.containsKey("skip") ? (int) Math.round(options.getDouble("skip")) : 0,
                    options.containsKey("limit") ? (int) Math.round(options.getDouble("limit")) : 0);
            find.applyOptions(options);
            return find;
        }
        if ("aggregate".equals(query.getString("type"))) {
            return new AggregateQueryInfo(db, collection, query.getList("pipeline", Object.class), options);
        }
        // Any type other than find or aggregate gives no query info.
        return null;
    }

    protected ShellOutput runCommand(Notification command) {
        return runCommand(command, null);
    }

    /**
     * synchronized so that commands and their marker reads never interleave between threads; the
     * status refresh re-enters the same lock from this thread.
     */
    private synchronized ShellOutput runCommand(Notification command, Consumer<String> outputConsumer) {
        if (!running) {
            return new ShellOutput("", shellStatus);
        }
        if (pendingMarker != null) {
            // output of a terminated command is read off first, so this command's output stays in step
            readOutput(pendingMarker, null, null);
            pendingMarker = null;
        }
        String marker = boundary + (++markerCount);
        try {
            writer.write(command.getCommand());
            // The marker is sent as a bare string expression, so the shell prints it on its own
            // line once the command before it is done.
            writer.write("\n\"" + marker + "\"\n");
            writer.flush();
        } catch (IOException e) {
            Logger.warn(e, "Could not write to the shell");
            return new ShellOutput("", shellStatus);
        }
        final boolean[] terminated = new boolean[1];
        // The flag records whether the ready check cut the read short, so that the marker can be
        // kept as pending.
        BooleanSupplier shouldTerminate = () -> terminated[0] = readyCheck != null && Boolean.FALSE.equals(readyCheck.get());
        ShellOutput output = readOutput(marker, outputConsumer, shouldTerminate);
        // The unread output, marker included, is consumed by the next runCommand before that
        // command is written.
        if (terminated[0]) {
            pendingMarker = marker;
        }
        // If the process died during the command, its remaining lines, without marker lines, are
        // appended.
        String text = output.getText() + drainIfStopped();
        // There is no refresh once the shell has stopped; megaStatus itself is sent with refresh
        // off, so it does not recurse.
        if (command.isRefreshStatus() && running) {
            refreshStatus();
        }
        return new ShellOutput(text, output.getDuration(), shellStatus);
    }

    /** The last lines a shell printed before it exited. */
    private String drainIfStopped() {
        if (running || reader == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Waits for the exit, so the reader reaches the end of the stream instead of blocking.
            process.waitFor();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith(boundary)) {
                    sb.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            Logger.debug(e, "Shell output ended");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sb.toString();
    }

    private void refreshStatus() {
        String json = runCommand(new Notification("megaStatus()", false)).getText().trim();
        try {
            Document status = Document.parse(json);
            String readPref = status.getString("readPref");
            ReadPreferenceMode mode = null;
            // An unknown or missing readPref leaves the mode null.
            for (ReadPreferenceMode m : ReadPreferenceMode.values()) {
                if (m.toString().equals(readPref)) {
                    mode = m;
                }
            }
            String db = status.getString("db");
            // The prompt is the database plus >, so database test gives test>; an empty user or
            // empty tagSets become null.
            shellStatus = new ShellStatus(shellId, true, status.getString("host"), db,
                    emptyToNull(status.getString("user")), db + ">", mode, emptyToNull(status.getString("tagSets")));
        } catch (RuntimeException e) {
            Logger.debug("Shell status not read: {}", json);
            shellStatus = new ShellStatus(shellId, false, shellStatus.getHost(), shellStatus.getDb(), shellStatus.getUser(),
                    shellStatus.getPrompt(), shellStatus.getReadPrefMode(), shellStatus.getReadPrefTagSets());
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** Runs a script and reads the status after it. */
    protected ShellOutput evaluate(String script) {
        return runCommand(new Notification(script, true));
    }

    protected void useDatabase(String name, boolean refreshStatus) {
        // Switches by reassigning the shell's db variable, with the name escaped into a string
        // literal.
        runCommand(new Notification("db = db.getSiblingDB(\"" + JsStrings.escape(name) + "\")", refreshStatus));
    }

    /** Reads the status the connect left and hands it to the output. */
    protected void finishConnect(ShellOutputBuffer output, ConnectionProgress progress) {
        // Status is read only if the shell still runs; the empty line carries the status to the
        // output either way.
        if (running) {
            refreshStatus();
        }
        output.appendLine("", shellStatus);
    }

    protected void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected void closeTunnels() {
        // The field is cleared before closing, so a second call, from the exit hook or from close,
        // finds nothing to close; a copy of the list is iterated.
        List<SshTunnelManager.SshTunnel> open = tunnels;
        tunnels = null;
        if (open != null) {
            new ArrayList<>(open).forEach(SshTunnelManager.SshTunnel::close);
        }
    }

    public ShellStatus getShellStatus() {
        return shellStatus;
    }

    public boolean isRunning() {
        return running;
    }

    /** Ends the shell process and its tunnels. */
    @Override
    public void close() {
        // Asks the shell to exit on its own first, and destroys it only if it has not ended within
        // two seconds or the wait is interrupted.
        if (process != null && process.isAlive()) {
            try {
                writer.write("exit\n");
                writer.flush();
            } catch (IOException e) {
                Logger.debug(e, "Shell input closed");
            }
            try {
                if (!process.waitFor(2, java.util.concurrent.TimeUnit.SECONDS)) {
                    process.destroy();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                process.destroy();
            }
        }
        // Set even when no process was ever started, and tunnels are closed in every case.
        running = false;
        closeTunnels();
    }
}

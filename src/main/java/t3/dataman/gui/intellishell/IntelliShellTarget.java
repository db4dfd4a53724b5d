/*
 * Runs scripts in a MongoDB shell opened on one connection, as an editor tab that can also be
 * saved to a JavaScript file. The constructor builds the widgets and starts the shell on a
 * background thread. run sends a script on another thread, streams each output line into the
 * output area and, when the script ends, fills the status and query lines and re-enables Run.
 * Every update from those threads goes through ui, which queues it on the display, and each queued
 * step checks that its widgets are still alive. Typing marks the tab dirty; openFile, save and
 * setFilePath change which file the title names.
 */
package t3.dataman.gui.intellishell;

import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionProgress;
import t3.data.ShellSettings;
import t3.dataman.gui.listeners.DestructiveOperation;
import t3.dataman.gui.editors.ScriptEditor;
import t3.utils.FeatureSwitches;
import t3.utils.FileType;
import t3.utils.settings.groups.BehaviorSettings;
import t3.utils.widgets.tabs.AiHelperPanel;
import t3.utils.shell.AggregateQueryInfo;
import t3.utils.shell.MongoShell;
import t3.utils.shell.ShellOutput;
import t3.utils.shell.ShellQueryInfo;
import t3.utils.shell.ShellStatus;

/**
 * IntelliShell: a script editor on an open connection, run through the MongoDB shell. Output
 * streams into the output area; the status line shows the shell's host, database and user, and
 * the query line the find or aggregate the last run made.
 */
public class IntelliShellTarget extends AiHelperPanel implements ScriptEditor {

    private final ConnectionInfo connection;
    private final MongoShell shell;
    private final Text script;
    private final Text output;
    private final Label status;
    private final Label queryLine;
    private final Button runButton;
    /**
     * Paths passed to addFile, in order of arrival; getFiles hands out this list itself.
     */
    private final java.util.List<String> files = new java.util.ArrayList<>();
    private volatile String filePath;
    private volatile boolean dirty;

    public IntelliShellTarget(Composite parent, ConnectionInfo connection, String database) {
        super(parent, SWT.NONE);
        this.connection = connection;
        setLayout(new GridLayout(1, false));

        runButton = new Button(this, SWT.PUSH);
        runButton.setText("Run");
        // Run stays disabled until the start thread finds the shell running.
        runButton.setEnabled(false);
        runButton.addListener(SWT.Selection, e -> run(getScript()));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        script = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // Any change to the text, including setText from openFile, marks the tab dirty.
        script.addModifyListener(e -> setDirty(true));
        output = new Text(sash, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        queryLine = new Label(this, SWT.NONE);
        queryLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status.setText("Starting shell...");

        Display display = getDisplay();
        // The callback given to the shell disables Run and reports that the shell ended; the last
        // argument tells whether this tab is still open.
        shell = new MongoShell(connection, null, () -> ui(display, () -> {
            if (!isDisposed()) {
                runButton.setEnabled(false);
                status.setText("Shell ended.");
            }
        }), ShellSettings.forContext(connection.getContext()), () -> !isDisposed());
        // Closes the shell on its own thread, so disposing the tab does not wait for the shell.
        addDisposeListener(e -> new Thread(shell::close, "IntelliShell close").start());

        // Starting runs off the UI thread; each progress step shows in the status line as its
        // message followed by "...", and finishStep calls are ignored.
        new Thread(() -> {
            ShellOutput started = shell.start(database, new ConnectionProgress() {
                @Override
                public void startStep(String message) {
                    ui(display, () -> setStatus(message + "..."));
                }

                @Override
                public void finishStep(String message, boolean ok, boolean skipped) {
                }
            });
            // Once start returns, the shell's first output and its status are shown, and Run is
            // enabled if the shell is running, unless the tab closed in the meantime.
            ui(display, () -> {
                if (!isDisposed()) {
                    output.append(started.getText());
                    showStatus(started.getStatus());
                    runButton.setEnabled(shell.isRunning());
                }
            });
        }, "IntelliShell start").start();
    }

    /** Runs on the UI thread unless the display is gone (the window closed meanwhile). */
    private static void ui(Display display, Runnable runnable) {
        // The tab can still close while the display lives, so every queued runnable also checks
        // its widgets.
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public MongoShell getMongoShell() {
        return shell;
    }

    /** Whether the script holds a command that drops, deletes or overwrites data. */
    public static boolean isDestructive(String script) {
        // Uses find, so a pattern matching anywhere in the script counts, and a match from any one
        // operation is enough.
        return Arrays.stream(DestructiveOperation.values()).anyMatch(op -> op.getPattern().matcher(script).find());
    }

    /**
     * Runs the script in the shell; with the Preferences warning on, a destructive script asks
     * first.
     */
    public void run(String text) {
        // Cancelling the dialog returns before anything changes; with the warning off, or with no
        // match, the script runs at once.
        if (BehaviorSettings.getInstance().isEnableDestructiveCommandWarning() && isDestructive(text)
                && !MessageDialog.openConfirm(getShell(), "Destructive command",
                "The script contains commands that drop, delete or overwrite data.\n\nRun it anyway?")) {
            return;
        }
        // Run stays off while a script executes, and the previous output and query line are
        // cleared.
        runButton.setEnabled(false);
        output.setText("");
        queryLine.setText("");
        Display display = getDisplay();
        new Thread(() -> {
            // Each non-null line is queued for the output area as it arrives, so output shows
            // while the script is still running.
            ShellOutput result = shell.execute(text, line -> {
                if (line != null) {
                    ui(display, () -> {
                        if (!output.isDisposed()) {
                            output.append(line);
                        }
                    });
                }
            });
            ui(display, () -> {
                if (isDisposed()) {
                    return;
                }
                // showStatus replaces the status text, so the duration must be appended after it:
                // a 120 ms run on a lost connection reads "Not connected  (120 ms)".
                showStatus(result.getStatus());
                queryLine.setText(describe(result.getQueryInfo()));
                status.setText(status.getText() + "  (" + result.getDuration().toMillis() + " ms)");
                // Run comes back only if the shell is still running after the script.
                runButton.setEnabled(shell.isRunning());
            });
        }, "IntelliShell run").start();
    }

    /**
     * An aggregate on shop.orders with three pipeline stages gives "aggregate on shop.orders: 3
     * stage(s)"; any other query info gives "find on db.collection", and null gives an empty line.
     */
    static String describe(ShellQueryInfo query) {
        if (query instanceof AggregateQueryInfo) {
            return "aggregate on " + query.getDatabase() + "." + query.getCollection() + ": "
                    + ((AggregateQueryInfo) query).getPipeline().size() + " stage(s)";
        }
        return query == null ? "" : "find on " + query.getDatabase() + "." + query.getCollection();
    }

    private void showStatus(ShellStatus shellStatus) {
        // A missing or failed status shows "Not connected"; otherwise the line is host/database,
        // plus "  user u" when the shell reports user u.
        if (shellStatus == null || !shellStatus.isStatusOk()) {
            setStatus("Not connected");
            return;
        }
        setStatus(shellStatus.getHost() + "/" + shellStatus.getDb()
                + (shellStatus.getUser() != null ? "  user " + shellStatus.getUser() : ""));
        Logger.debug("Shell status {}", shellStatus);
    }

    private void setStatus(String text) {
        if (!status.isDisposed()) {
            status.setText(text);
            // Re-lays out the tab so that the label is sized for its new text.
            layout();
        }
    }

    /** Shows a script file's text; the tab is then saved to that file. */
    public void openFile(String path, String text) {
        // setScript fires the modify listener, which marks the tab dirty, so setDirty(false) must
        // come after it.
        setScript(text);
        filePath = path;
        setDirty(false);
    }

    @Override
    public FileType getFileType() {
        return FileType.JAVASCRIPT;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        // Called with the path once a save has written the file; it logs the path and queues a
        // title update.
        this.filePath = filePath;
        Logger.info("Script saved to {}", filePath);
        updateTitle();
    }

    @Override
    public boolean isSavable() {
        return true;
    }

    @Override
    public boolean isNamed() {
        return filePath != null;
    }

    @Override
    public boolean hasChanges() {
        return dirty;
    }

    @Override
    public String getTitle() {
        // Only the last part of the file name shows: "/tmp/q.js" gives "q.js", or "*q.js" with
        // unsaved changes; without a file the title is "IntelliShell: " followed by the connection
        // name.
        String name = filePath != null ? new java.io.File(filePath).getName() : "IntelliShell: " + connection.getName();
        return dirty ? "*" + name : name;
    }

    @Override
    public String serializeScript() {
        return getScript();
    }

    @Override
    public boolean writeFile(String path, String text) {
        try {
            // Writes the text as UTF-8, creating the file or replacing what it held.
            java.nio.file.Files.writeString(java.nio.file.Path.of(path), text);
            return true;
        } catch (java.io.IOException | RuntimeException e) {
            reportError("Failed to write " + path, e);
            return false;
        }
    }

    @Override
    public void setSaved(boolean saved) {
    }

    @Override
    public void setDirty(boolean dirty) {
        // Every change of the flag queues a title update, so the leading * follows it.
        this.dirty = dirty;
        updateTitle();
    }

    @Override
    public void reportError(String message, Exception e) {
        Logger.warn(e, message);
        // The log entry is written at once, while the dialog is queued on the display and skipped
        // if the tab closed first.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                MessageDialog.openError(getShell(), "IntelliShell", message + ":\n" + e.getMessage());
            }
        });
    }

    @Override
    public void addFile(String path) {
        files.add(path);
    }

    /** The files chosen for this tab, oldest first. */
    public java.util.List<String> getFiles() {
        return files;
    }

    /** IntelliShell's file actions need no licence. */
    @Override
    public FeatureSwitches getAppFeature() {
        return null;
    }

    @Override
    public boolean isFileBacked() {
        // True once openFile or a save has given the tab a path.
        return filePath != null;
    }

    /** Writes the script to its file; a tab without one asks for a file first. */
    @Override
    public boolean save() {
        // A tab with no file asks for one, suggesting "untitled" with the JavaScript file filters;
        // cancelling gives null, and save returns false.
        String path = filePath;
        if (path == null) {
            path = new t3.utils.widgets.SaveFileDialog(getShell(), "Save file").setFileName("untitled")
                    .setFilters(getFileType().getFilters()).open();
        }
        // On a failed write, the path and the dirty flag are left as they were.
        if (path == null || !writeFile(path, getScript())) {
            return false;
        }
        // Only after a successful write does the tab take the path and lose its * mark.
        setFilePath(path);
        setDirty(false);
        return true;
    }

    @Override
    public boolean isQuery() {
        return false;
    }

    /** The script belongs to the tab's connection. */
    @Override
    public Owner getOwner() {
        // Owner has a single method, so a lambda serves; each call builds a new Source that reads
        // the connection's name when asked.
        return () -> new Source() {
            @Override
            public Object getKind() {
                return "connection";
            }

            @Override
            public String getName() {
                return connection.getName();
            }
        };
    }

    /** The tab shows the file name (or the connection), with a * while there are unsaved changes. */
    private void updateTitle() {
        // Queued on the display, so getTitle is read when the update runs; it applies only when
        // the parent is a TabHost, and it renames each tab whose panel is this one.
        getDisplay().asyncExec(() -> {
            if (isDisposed() || !(getParent() instanceof t3.utils.widgets.tabs.TabHost)) {
                return;
            }
            for (t3.utils.widgets.tabs.PanelTab tab : ((t3.utils.widgets.tabs.TabHost) getParent()).getTabs()) {
                if (tab.getPanel() == this) {
                    tab.getItem().setText(getTitle());
                }
            }
        });
    }

    /** The text the user typed. */
    public String getScript() {
        return script.getText();
    }

    public void setScript(String text) {
        script.setText(text);
    }

    public String getOutput() {
        return output.getText();
    }

    public String getStatusText() {
        return status.getText();
    }

    /**
     * Empty before the first run and while a run is in progress, since run clears it when it
     * starts.
     */
    public String getQueryText() {
        return queryLine.getText();
    }
}

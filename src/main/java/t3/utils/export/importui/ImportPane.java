/*
 * Drives a restore of a mongodump-style folder into the target connection. readFolder turns each
 * <db>/<coll>.bson or .bson.gz file into an ImportTableEntry, the options tab sets every row's
 * mode, and commandFor turns a row into the mongorestore argument list used both for the preview
 * in showCommands and for the real run. runImport copies the rows, builds a progress group with
 * one item per row in the same order, and restores the rows one by one on a worker thread.
 * cancelImport, on the UI thread, stops that loop through the shared cancelled flag and kills the
 * current process held in running.
 */
package t3.utils.export.importui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionStrings;
import t3.utils.ImportStatus;
import t3.utils.export.TransferMode;
import t3.utils.parts.TabHost;
import t3.utils.parts.TabPane;
import t3.utils.settings.AppPreferences;
import t3.utils.tools.ToolHandle;
import t3.utils.widgets.PaintUtil;

/**
 * The BSON folder import: the user picks a mongodump folder, sees one row per dumped collection
 * with its target database, collection and mode, and runs the restore. Each row is restored by one
 * run of the target connection's 'mongorestore' executable (by default the one on the PATH).
 */
public class ImportPane implements TabPane {
    final BsonFolderImportTab descriptor;
    ConnectionInfo target;
    Composite control;
    Text folderText;
    DatabaseImportTab tableTab;
    Button runButton;
    Text outputText;
    ImportTaskGroup progress;
    ImportOptionsTab optionsTab;
    /**
     * The mongorestore process of the row being restored, or null between rows; the worker thread
     * writes it in restore and cancelImport reads it on the UI thread, hence volatile.
     */
    volatile Process running;
    /**
     * The worker loop checks this before each row, so a cancel lets no further row start; each
     * runImport resets it to false.
     */
    volatile boolean cancelled;

    public ImportPane (final BsonFolderImportTab descriptor, final TabHost host) {
        this.descriptor = descriptor;
    }

    public void setTarget (final ConnectionInfo target) {
        this.target = target;
    }

    public Composite createControl (final Composite parent) {
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(3, false));
        new Label(control, SWT.NONE).setText("Dump folder:");
        folderText = new Text(control, SWT.BORDER);
        folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every edit rebuilds the rows, including the setText made by the Browse button, so the
        // table always matches the folder that is typed.
        folderText.addModifyListener(e -> readFolder());
        final Button browse = new Button(control, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            final String folder = new DirectoryDialog(control.getShell()).open();
            if (folder != null) {
                folderText.setText(folder);
            }
        });
        // The table gets updateRunButton as a callback before runButton exists, which is why
        // updateRunButton checks for null.
        tableTab = new DatabaseImportTab(control, this::updateRunButton);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        tableData.heightHint = 160;
        tableTab.getControl().setLayoutData(tableData);
        optionsTab = new ImportOptionsTab(control, this);
        optionsTab.control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        runButton = new Button(control, SWT.PUSH);
        runButton.setText("Run import");
        runButton.addSelectionListener(new RunSelectionListener(this));
        outputText = new Text(control, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        final GridData outputData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        outputData.heightHint = 80;
        outputText.setLayoutData(outputData);
        updateRunButton();
        return control;
    }

    private void updateRunButton () {
        if (runButton != null) {
            // Running needs a target connection and at least one row, so an empty or unreadable
            // folder keeps the button disabled.
            runButton.setEnabled(target != null && !tableTab.getEntries().isEmpty());
        }
    }

    /**
     * One row per <database>/<collection>.bson(.gz) file of the folder, targeting the same names.
     */
    void readFolder () {
        final List<ImportTableEntry> entries = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory, so a half-typed path
        // yields no rows instead of an error.
        final File[] databases = new File(folderText.getText()).listFiles(File::isDirectory);
        if (databases != null) {
            for (final File db : databases) {
                final File[] files = db.listFiles((d, n) -> n.endsWith(".bson") || n.endsWith(".bson.gz"));
                for (final File file : files == null ? new File[0] : files) {
                    // For example shop/orders.bson.gz gives database shop and collection orders;
                    // the regex strips .bson and an optional .gz only at the end of the name.
                    entries.add(new ImportTableEntry(file.toPath(), db.getName(), file.getName().replaceAll("\\.bson(\\.gz)?$", "")));
                }
            }
        }
        // Sorting by source path orders rows by database folder, then by file name, so the table
        // and the restore follow a stable order.
        entries.sort((a, b) -> a.getSource().compareTo(b.getSource()));
        tableTab.setEntries(entries);
    }

    void setDropTargets (final boolean drop) {
        for (final ImportTableEntry entry : tableTab.getEntries()) {
            entry.setMode(drop ? TransferMode.DROP_AND_INSERT : TransferMode.INSERT);
        }
        // The modes are changed on the row objects directly, so the viewer must refresh to repaint
        // them.
        tableTab.viewer.refresh();
    }

    void showCommands () {
        final Path folder = Path.of(folderText.getText());
        final String uri = target == null ? "mongodb://" : uriOf(target);
        final String tool = toolOf(target);
        final StringBuilder text = new StringBuilder();
        for (final ImportTableEntry entry : tableTab.getEntries()) {
            text.append(String.join(" ", commandFor(folder, entry, uri, tool))).append('\n');
        }
        outputText.setText(text.toString());
    }

    void cancelImport () {
        cancelled = true;
        // running is read once into a local because the worker clears it in restore's finally;
        // destroying the process makes that row end as failed.
        final Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Restores every row in the background; the progress group shows each row's status.
     */
    public void runImport () {
        final Path folder = Path.of(folderText.getText());
        final String uri = uriOf(target);
        final String tool = toolOf(target);
        progress = new ImportTaskGroup("Restore " + folder, ImportStatus.WAITING, folder);
        // The rows are copied so that table edits during the run do not change what is restored;
        // items are added in the same order, so item i matches entries.get(i).
        final List<ImportTableEntry> entries = new ArrayList<>(tableTab.getEntries());
        for (final ImportTableEntry entry : entries) {
            progress.addItem(new ImportItem(entry.getDatabaseName() + "." + entry.getCollectionName(), ImportStatus.WAITING, entry.getSource()));
        }
        runButton.setEnabled(false);
        outputText.setText("");
        cancelled = false;
        new Thread(() -> {
            // Rows run strictly one after another; after a cancel, the remaining items stay
            // WAITING.
            for (int i = 0; i < entries.size() && !cancelled; i++) {
                final ImportTask item = progress.getItems().get(i);
                item.setStatus(ImportStatus.RUNNING);
                final StringBuilder output = new StringBuilder();
                final boolean ok = restore(folder, entries.get(i), uri, tool, output, this);
                item.setStatus(ok ? ImportStatus.DONE : ImportStatus.FAILED);
                progress.updateStatus();
                // SWT widgets may only be touched on their display thread, so the worker posts
                // each row's output through PaintUtil.runAsyncOn instead of appending it directly.
                PaintUtil.runAsyncOn(outputText, () -> outputText.append(output.toString()));
            }
            PaintUtil.runAsyncOn(runButton, () -> {
                runButton.setEnabled(true);
                // Any group status other than DONE after the last updateStatus is reported as
                // finished with errors.
                outputText.append(cancelled ? "Import cancelled." : "Import " + (progress.getStatus() == ImportStatus.DONE ? "finished." : "finished with errors."));
            });
        }, "BSON folder import").start();
    }

    /**
     * Runs mongorestore for one row; its output goes to output. True when it exits with 0.
     */
    static boolean restore (final Path folder, final ImportTableEntry entry, final String uri, final String tool, final StringBuilder output, final ImportPane pane) {
        final List<String> command = commandFor(folder, entry, uri, tool);
        try {
            // Merging stderr into stdout lets one reader collect both streams and keeps the
            // process from blocking on a full, unread error pipe.
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The process is published before its output is read so that cancelImport can destroy
            // it while it runs.
            pane.running = process;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // The whole output is read before waitFor, since a process blocked on a full
                // output pipe would never exit.
                output.append(reader.lines().collect(Collectors.joining("\n"))).append('\n');
            }
            return process.waitFor() == 0;
        } catch (IOException e) {
            output.append("Cannot run mongorestore: ").append(e.getMessage()).append('\n');
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the row counts as failed.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // Cleared on success and on failure alike, so a later cancel never acts on a finished
            // process.
            pane.running = null;
        }
    }

    /**
     * The mongorestore command that restores one row of the folder.
     */
    static List<String> commandFor (final Path folder, final ImportTableEntry entry, final String uri, final String tool) {
        // The namespace inside the dump is the first folder below the dump root plus the file name
        // without .bson or .bson.gz. For folder /dump and source /dump/shop/orders.bson this gives
        // shop.orders, and --nsFrom/--nsTo map it to the row's target, so renaming a row in the
        // table renames the restored collection.
        final String source = folder.relativize(entry.getSource()).getName(0) + "." + entry.getSource().getFileName().toString().replaceAll("\\.bson(\\.gz)?$", "");
        final List<String> command = new ArrayList<>(List.of(tool,
            "--uri=" + uri, "--nsInclude=" + source, "--nsFrom=" + source, "--nsTo=" + entry.getDatabaseName() + "." + entry.getCollectionName()));
        // --gzip is chosen per file, from its name.
        if (entry.getSource().toString().endsWith(".gz")) {
            command.add("--gzip");
        }
        if (entry.getMode() == TransferMode.DROP_AND_INSERT) {
            command.add("--drop");
        }
        // The dump root comes last as the directory mongorestore reads; --nsInclude narrows the
        // run to this row's namespace.
        command.add(folder.toString());
        return command;
    }

    /**
     * The connection string of the connection, with its user, password, authentication and TLS.
     */
    static String uriOf (final ConnectionInfo connection) {
        return ConnectionStrings.build(connection.getConnectionData(), null, true, true, true, false);
    }

    /**
     * The connection's mongorestore; "mongorestore" when it has none.
     */
    static String toolOf (final ConnectionInfo connection) {
        final ToolHandle tool = connection == null ? null : connection.getContext().findMongorestoreTool(AppPreferences.getInstance());
        // With no configured tool, the bare name is run and the operating system looks it up on
        // the PATH.
        return tool == null ? "mongorestore" : tool.getPath().toString();
    }
}

/*
 * A resizable dialog that holds one ScriptJob, which starts with a new random UUID, and shows its
 * units as rows of a three-column table. Buttons add the current IntelliShell tab as a unit,
 * remove the selected row, and open or save the job as XML through an XStream set up with the
 * job's converters. Each change to the job ends in refresh, which rebuilds numbered rows from the
 * job's units. refresh does nothing before createDialogArea has built the viewer or after its
 * table is disposed, so addUnit and load may run before the dialog opens. Errors from opening and
 * saving show in an error box.
 */
package t3.dataman.gui.intellishell;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.labels.FilePathLabelProvider;
import t3.dataman.gui.labels.UnitNumberLabelProvider;
import t3.dataman.gui.labels.UnitStyledLabelProvider;
import t3.dataman.gui.model.ScriptJob;
import t3.dataman.gui.model.ScriptTarget;
import t3.dataman.gui.model.ScriptUnit;
import t3.dataman.gui.model.UnitRow;
import t3.utils.FileFilter;
import t3.utils.XStreamFactory;
import t3.utils.export.ExportContainer;
import t3.utils.export.ExportSettings;
import t3.utils.export.source.SourceConfig;
import t3.utils.widgets.OpenFileDialog;
import t3.utils.widgets.SaveFileDialog;

/**
 * File > Script Job: the units of an IntelliShell script job (source connection > database,
 * script, output file) in a table; units come from IntelliShell tabs, and the job is saved to and
 * opened from a job file (XStream XML).
 */
public class ScriptJobDialog extends Dialog {

    private static final FileFilter[] JOB_FILES = {new FileFilter("Script jobs (*.xml)", "*.xml")};

    /**
     * The tab the dialog was opened for; when null, "Add current script" is disabled.
     */
    private final IntelliShellTarget current;
    /**
     * load replaces this object as a whole, so getJob gives the job current at the time of the
     * call.
     */
    private ScriptJob job = new ScriptJob(UUID.randomUUID());
    /**
     * Null until createDialogArea runs, which is why refresh checks it.
     */
    private TableViewer viewer;

    public ScriptJobDialog(Shell parent, IntelliShellTarget current) {
        super(parent);
        this.current = current;
        // Adding SWT.RESIZE lets the user enlarge the table, which fills and grabs space both
        // ways.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Script Job");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // 640 leaves room for the three columns, 40 + 260 + 320 = 620 pixels.
        data.widthHint = 640;
        data.heightHint = 240;
        viewer.getTable().setLayoutData(data);
        column("#", 40, new UnitNumberLabelProvider());
        column("Source", 260, new DelegatingStyledCellLabelProvider(new UnitStyledLabelProvider()));
        column("Output file", 320, new FilePathLabelProvider());
        // The input that refresh sets is a list of UnitRow, one per unit.
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        Composite buttons = new Composite(area, SWT.NONE);
        // Four columns, one per button, so the buttons sit in a single row.
        buttons.setLayout(new GridLayout(4, false));
        t3.utils.swt.WidgetUtils.pushButton(buttons, "Add current script", () -> addUnit(current)).setEnabled(current != null);
        t3.utils.swt.WidgetUtils.pushButton(buttons, "Remove", () -> {
            // Only the first selected row is removed; rows wrap units, so the unit is taken out of
            // the job's list.
            Object row = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
            if (row != null) {
                job.getUnits().remove(((UnitRow) row).getUnit());
                refresh();
            }
        });
        t3.utils.swt.WidgetUtils.pushButton(buttons, "Open job...", () -> {
            // Several files may be chosen, but only the first is loaded; an empty list means the
            // dialog was cancelled.
            List<java.io.File> files = new OpenFileDialog(getShell(), "Open script job").setFilters(JOB_FILES).openMultiple();
            if (!files.isEmpty()) {
                run(() -> load(files.get(0).toPath()));
            }
        });
        t3.utils.swt.WidgetUtils.pushButton(buttons, "Save job...", () -> {
            // A null path means the dialog was cancelled.
            String path = new SaveFileDialog(getShell(), "Save script job").setFileName("job.xml").setFilters(JOB_FILES).open();
            if (path != null) {
                run(() -> save(Path.of(path)));
            }
        });
        // Fills the table with any units already in the job, such as ones loaded before the dialog
        // opened.
        refresh();
        return area;
    }

    /**
     * Must run after the viewer exists; the width is in pixels.
     */
    private void column(String title, int width, CellLabelProvider provider) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(provider);
    }

    /**
     * Lets the button lambdas throw IOException so run can catch it.
     */
    private interface IoAction {
        void run() throws IOException;
    }

    /**
     * Catches both IOException and RuntimeException, so a bad job file or a failing unit shows a
     * message instead of reaching the button's handler.
     */
    private void run(IoAction action) {
        try {
            action.run();
        } catch (IOException | RuntimeException e) {
            MessageDialog.openError(getShell(), "Script Job", e.getMessage());
        }
    }

    public ScriptJob getJob() {
        return job;
    }

    /**
     * Adds the tab's script as a unit: its connection and current database as the source, and its
     * output written beside the script file.
     */
    public void addUnit(IntelliShellTarget tab) {
        // The output path is derived from the script's file path, so an unsaved script cannot be
        // added.
        if (tab.getFilePath() == null) {
            MessageDialog.openInformation(getShell(), "Script Job", "Save the script to a file first.");
            return;
        }
        // The database is the shell's current one at the moment of adding.
        String database = tab.getMongoShell().getShellStatus().getDb();
        ScriptUnit unit = ScriptUnit.create(null, new SourceConfig(tab.getConnection().getUuid(), database, null));
        unit.setScript(tab.getScript());
        // The unit's output path comes from exportTo given the script's path, and becomes a UTF-8
        // file target.
        Path output = unit.exportTo(Path.of(tab.getFilePath()));
        unit.setTarget(new ScriptTarget(new ExportContainer("file", new ExportSettings(output.toString(), "UTF-8"))));
        // One past the current count: with two units present, the new unit gets 3.
        unit.setUnitNumber(job.getUnits().size() + 1);
        // The job gets a new list with the unit appended rather than having the returned list
        // changed in place.
        List<ScriptUnit> units = new ArrayList<>(job.getUnits());
        units.add(unit);
        job.setUnits(units);
        refresh();
    }

    /**
     * A new XStream each call, with the job's converters, so save and load read and write the same
     * form.
     */
    private static XStream xStream() {
        XStream xStream = XStreamFactory.create();
        ScriptJob.registerConverters(xStream);
        return xStream;
    }

    /**
     * Writes the whole job as XML, replacing any file already at the path.
     */
    public void save(Path file) throws IOException {
        Files.writeString(file, xStream().toXML(job));
    }

    public void load(Path file) throws IOException {
        try {
            // The job is replaced only when parsing succeeds; on failure the old job stays.
            job = (ScriptJob) xStream().fromXML(Files.readString(file));
        } catch (com.thoughtworks.xstream.XStreamException | ClassCastException e) {
            throw new IOException(file.getFileName() + " is not a script job.", e);
        }
        refresh();
    }

    private void refresh() {
        // Guards calls made before the area exists or after the dialog closed.
        if (viewer == null || viewer.getTable().isDisposed()) {
            return;
        }
        List<UnitRow> rows = new ArrayList<>();
        for (ScriptUnit unit : job.getUnits()) {
            // Row numbers follow list position from 1: the first unit gets 1, the second 2.
            rows.add(new UnitRow(rows.size() + 1, unit));
        }
        viewer.setInput(rows);
    }
}

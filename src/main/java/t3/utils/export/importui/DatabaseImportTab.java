/*
 * Shows the entries of a multi-collection import in a JFace table with source, target database,
 * target collection and mode columns, one row per ImportTableEntry. The viewer's input is the
 * entries list itself, so setEntries refills that list in place and then refreshes. The database
 * and collection cells have editors that reach the viewer, shell and changeCallback through this
 * tab. CollectionNameEditor and setEntries both run changeCallback after a change.
 */
package t3.utils.export.importui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * The table of an import that writes several collections: one row per source file with the target
 * database and collection (editable, validated) and mode, and an action setting one target database on
 * all selected rows.
 */
public class DatabaseImportTab {
    final Composite control;
    /**
     * viewer and changeCallback are package-visible because CollectionNameEditor reads them to
     * redraw a row and report a change.
     */
    final TableViewer viewer;
    final Table table;
    final Runnable changeCallback;
    final List<ImportTableEntry> entries = new ArrayList<>();

    public DatabaseImportTab (final Composite parent, final Runnable changeCallback) {
        this.changeCallback = changeCallback;
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        viewer = new TableViewer(control, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // ArrayContentProvider makes one row per element of the list given to setInput, in list
        // order.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        ColumnViewerToolTipSupport.enableFor(viewer);
        // A double-click edits a name, as the tooltips say; a single click only selects the row.
        TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent (final ColumnViewerEditorActivationEvent event) {
                return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
                    || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
            }
        }, ColumnViewerEditor.DEFAULT);

        // Columns appear in the order they are created here.
        final TableViewerColumn source = column("Source", 220);
        source.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText (final Object element) {
                // String.valueOf shows "null" instead of failing when an entry has no source.
                return String.valueOf(((ImportTableEntry) element).getSource());
            }
        });
        final TableViewerColumn database = column("Target database", 150);
        database.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText (final Object element) {
                return ((ImportTableEntry) element).getDatabaseName();
            }
        });
        database.setEditingSupport(new DatabaseNameEditor(this));
        final TableViewerColumn collection = column("Target collection", 150);
        collection.setLabelProvider(new CollectionNameLabelProvider());
        collection.setEditingSupport(new CollectionNameEditor(this));
        column("Mode", 220).setLabelProvider(new ModeLabelProvider());
        // The viewer keeps this list as its input, so entries is never swapped for another list;
        // it is changed in place and then refreshed.
        viewer.setInput(entries);

        final Button setTarget = new Button(control, SWT.PUSH);
        setTarget.setText("Set target database...");
        setTarget.addSelectionListener(new SetTargetDatabaseAction(this));
    }

    private TableViewerColumn column (final String title, final int width) {
        final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        return column;
    }

    public Composite getControl () {
        return control;
    }

    Shell getShell () {
        return control.getShell();
    }

    /**
     * Returns the live list the viewer shows; changes made through it appear in the table only
     * after a refresh.
     */
    public List<ImportTableEntry> getEntries () {
        return entries;
    }

    public void setEntries (final List<ImportTableEntry> newEntries) {
        entries.clear();
        // The given elements are copied, so the caller's list may change afterwards without
        // touching the table.
        entries.addAll(newEntries);
        viewer.refresh();
        // Runs after the list is refilled, so the callback reads the new entries.
        changeCallback.run();
    }
}

/*
 * Builds an SWT tab that copies one collection of a connection into another database and
 * collection of the same connection, masking fields on the way. The user picks the source in a
 * dialog, which resets the masking and the preview. The preview button starts a fetch of sample
 * documents whose listener fills both panels, and double-clicking a masking row cycles that
 * field's masking. The import button checks the target names, then streams every source document
 * through the model into the target in batches of 1000. The chosen source and the masking model
 * are the state these steps share.
 */
package t3.utils.export.importui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoCursor;

import app.utils.connman.ConnectionInfo;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.NameValidator;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.retrieval.tasks.core.DocumentFetchTask;
import t3.utils.widgets.PaintUtil;

/**
 * Imports the documents of another collection of the connection, masking fields on the way: the
 * preview fetches sample documents, shows them and lists their fields with their masking, which a
 * double-click changes.
 */
public class CollectionImportTab {
    /**
     * Number of sample documents the preview fetch asks for.
     */
    static final int PREVIEW_DOCUMENTS = 20;

    /**
     * The fields of the source with their masking. The model may be set from any thread; the table
     * follows on the UI thread.
     */
    static class MaskingPanel extends Composite {
        final Table table;
        private volatile DataMaskingModel model;

        MaskingPanel (final Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(1, false));
            table = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
            table.setHeaderVisible(true);
            table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Column 0 holds the field name and column 1 its masking, as refresh writes them.
            new org.eclipse.swt.widgets.TableColumn(table, SWT.NONE).setText("Field");
            new org.eclipse.swt.widgets.TableColumn(table, SWT.NONE).setText("Masking (double-click to change)");
            table.getColumn(0).setWidth(180);
            table.getColumn(1).setWidth(200);
        }

        DataMaskingModel getModel () {
            return model;
        }

        void setModel (final DataMaskingModel model) {
            this.model = model;
            PaintUtil.runAsyncOn(table, this::refresh);
        }

        /**
         * Rebuilds all rows from the model in the order of getFields, which editSelected relies on
         * to map a selected row back to its field; a null model leaves the table empty.
         */
        void refresh () {
            table.removeAll();
            if (model != null) {
                for (final String field : model.getFields()) {
                    new TableItem(table, SWT.NONE).setText(new String[] { field, model.getMasking(field).toString() });
                }
            }
        }
    }

    /**
     * Shows the sample documents, a loading note or an error.
     */
    static class PreviewPanel extends Composite {
        final Text text;

        PreviewPanel (final Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(1, false));
            text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }

        /**
         * false leaves the current text in place.
         */
        void setLoading (final boolean loading) {
            if (loading) {
                text.setText("Loading...");
            }
        }

        /**
         * One document per line.
         */
        void setContent (final List<String> documents) {
            text.setText(String.join("\n", documents));
        }

        void clear () {
            text.setText("");
        }

        void setErrorMessage (final String message) {
            text.setText("Error: " + message);
        }
    }

    /**
     * The connection that is both where documents are read from and where the import writes them.
     */
    final ConnectionInfo target;
    final Composite control;
    /**
     * Null until a source is chosen; importCollection refuses to run while it is null.
     */
    String sourceDatabase;
    String sourceCollectionName = "";
    /**
     * Set to the database.collection name of the chosen source.
     */
    Object schemaSource;
    Text sourceText;
    Text databaseText;
    Text collectionText;
    MaskingPanel maskingPanel;
    PreviewPanel previewPanel;
    Label statusLabel;

    public CollectionImportTab (final Composite parent, final ConnectionInfo target) {
        this.target = target;
        control = new Composite(parent, SWT.NONE);
        // Three columns: each row is a label, a field and a button, with the target fields
        // spanning the last two columns; the masking panel takes the first column and the preview
        // the other two, side by side.
        control.setLayout(new GridLayout(3, false));
        new Label(control, SWT.NONE).setText("Source collection:");
        sourceText = new Text(control, SWT.BORDER | SWT.READ_ONLY);
        sourceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The source field is read-only, so it changes only through setSource.
        sourceText.addMouseListener(new CollectionDoubleClickListener(this));
        final Button choose = new Button(control, SWT.PUSH);
        choose.setText("Choose...");
        choose.addSelectionListener(new OpenSelectionListener(this));
        new Label(control, SWT.NONE).setText("Target database:");
        databaseText = new Text(control, SWT.BORDER);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(control, SWT.NONE).setText("Target collection:");
        collectionText = new Text(control, SWT.BORDER);
        collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        final Button preview = new Button(control, SWT.PUSH);
        preview.setText("Preview data masking");
        preview.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
        preview.addSelectionListener(new PreviewSelectionListener(this));
        maskingPanel = new MaskingPanel(control);
        maskingPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        maskingPanel.table.addMouseListener(new ListDoubleClickListener(this));
        previewPanel = new PreviewPanel(control);
        final GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        previewData.heightHint = 200;
        previewPanel.setLayoutData(previewData);

        final Button importButton = new Button(control, SWT.PUSH);
        importButton.setText("Import");
        importButton.addListener(SWT.Selection, e -> importCollection());
        statusLabel = new Label(control, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    public Composite getControl () {
        return control;
    }

    Shell getShell () {
        return control.getShell();
    }

    /**
     * Clears the masking and the preview because both describe the previous source;
     * showDataMasking must run again for the new one.
     */
    void setSource (final String database, final String collection) {
        sourceDatabase = database;
        sourceCollectionName = collection;
        schemaSource = database + "." + collection;
        sourceText.setText(database + "." + collection);
        maskingPanel.setModel(null);
        previewPanel.clear();
    }

    /**
     * Lets the user pick a collection of the connection as the source.
     */
    void openSelectionDialog () {
        final ConnDBCollSelectionView view = new ConnDBCollSelectionComposite().createView(null);
        view.setConnections(List.of(target));
        // One-element holder so the anonymous dialog can hand the selection out; it stays null
        // unless OK is pressed.
        final Object[][] chosen = new Object[1][];
        final Dialog dialog = new Dialog(getShell()) {
            @Override
            protected Control createDialogArea (final Composite parent) {
                final Composite area = (Composite) super.createDialogArea(parent);
                getShell().setText("Source Collection");
                final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                data.heightHint = 250;
                data.widthHint = 300;
                view.createControl(area).setLayoutData(data);
                return area;
            }

            @Override
            protected void okPressed () {
                // Read in okPressed, before super.okPressed closes the dialog and disposes its
                // controls.
                chosen[0] = view.getSelection();
                super.okPressed();
            }
        };
        if (dialog.open() == Dialog.OK && chosen[0] != null) {
            // The selection's second and third elements are taken as database and collection name.
            setSource((String) chosen[0][1], (String) chosen[0][2]);
        }
    }

    /**
     * Fetches sample documents of the source; the listener fills the masking and the preview.
     */
    void showDataMasking () {
        previewPanel.setLoading(true);
        // At most PREVIEW_DOCUMENTS documents are requested from the source as it is set now.
        final DocumentFetchTask task = new DocumentFetchTask(target, sourceDatabase, sourceCollectionName, PREVIEW_DOCUMENTS);
        task.addListener(new DataMaskingTaskListener(this, task));
        task.start();
    }

    /**
     * Changes the masking of the selected field to the next kind.
     */
    void editSelected () {
        final DataMaskingModel model = maskingPanel.getModel();
        final int index = maskingPanel.table.getSelectionIndex();
        // Nothing to change before a preview has produced a model or while no row is selected.
        if (model == null || index < 0) {
            return;
        }
        final String field = model.getFields().get(index);
        final DataMaskingModel.Masking[] all = DataMaskingModel.Masking.values();
        // Moves to the next masking kind and wraps after the last: with three kinds, ordinal 2
        // goes back to 0.
        model.setMasking(field, all[(model.getMasking(field).ordinal() + 1) % all.length]);
        maskingPanel.refresh();
        // refresh removes every row, so the selection is restored by index to keep the same field
        // selected.
        maskingPanel.table.select(index);
    }

    /**
     * Copies every document of the source into the target, masked as set.
     */
    void importCollection () {
        // Checks run in order: a missing source is reported first, then any database name errors,
        // then an empty or blank collection name.
        final List<String> errors = NameValidator.validateDatabaseName(databaseText.getText());
        if (sourceDatabase == null || !errors.isEmpty() || collectionText.getText().isBlank()) {
            ErrorDialogs.showMessage(getShell(), "Collection Import",
                sourceDatabase == null ? "Please select a source collection first" : String.join("\n", errors.isEmpty() ? List.of("Please enter the target collection") : errors));
            return;
        }
        // Without a preview the model is null and documents are copied unmasked.
        final DataMaskingModel model = maskingPanel.getModel();
        long copied = 0;
        // try-with-resources closes the cursor even when an insert fails.
        try (MongoCursor<Document> cursor = target.getDatabase(sourceDatabase).getCollection(sourceCollectionName).find().iterator()) {
            final List<Document> batch = new ArrayList<>();
            while (cursor.hasNext()) {
                batch.add(model == null ? cursor.next() : model.apply(cursor.next()));
                // Flushes every 1000 documents and once more after the last, so a final partial
                // batch is written; an empty source inserts nothing and reports 0.
                if (batch.size() == 1000 || !cursor.hasNext()) {
                    target.getDatabase(databaseText.getText()).getCollection(collectionText.getText()).insertMany(batch);
                    // copied grows only after a batch is inserted, so on failure it counts just
                    // the batches already written.
                    copied += batch.size();
                    batch.clear();
                }
            }
            statusLabel.setText(copied + " document(s) copied into " + databaseText.getText() + "." + collectionText.getText());
        } catch (RuntimeException e) {
            statusLabel.setText("Import failed after " + copied + " document(s): " + e.getMessage());
        }
    }
}

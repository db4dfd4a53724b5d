/*
 * Reads a delimited text file with Apache Commons CSV and writes its lines as documents into a
 * collection of the given connection. The constructor builds the page. A changed file path or
 * typed delimiter clears the cached preview in CsvOptions, and refresh then parses the first lines
 * again and redraws the preview table. notifyChanged enables Import once a target exists and a
 * file, database and collection are entered. apply parses the whole file, builds one document per
 * line, passes each through the masking model if showDataMasking has made one, and writes them in
 * the chosen TransferMode.
 */
package t3.utils.export.importui;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.InsertManyOptions;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.connman.ConnectionInfo;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.utils.NameValidator;
import t3.utils.export.TransferMode;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.sqlexport.schema.FieldSchema;

/**
 * Imports one CSV file into a collection: the file, its delimiter, whether the first line holds the
 * field names, the transfer mode and the target, with a preview of the first lines as parsed.
 */
public class CsvImportTab {
    /**
     * The captions appear in this order in the delimiter combo, and selection 0, Comma, matches
     * the default delimiter in CsvOptions.
     */
    static final String[] DELIMITER_CAPTIONS = { "Comma (,)", "Semicolon (;)", "Tab (\\t)", "Space ( )", "Dot (.)",
        "Ampersand (&)", "Dash (-)", "Slash (/)", "Other" };
    static final int PREVIEW_LINES = 10;

    /**
     * The parse settings; parsedPreview caches the preview lines until a setting changes.
     */
    static class CsvOptions {
        char delimiter = ',';
        boolean firstLineHoldsNames = true;
        /**
         * Null means the file is parsed again on the next refresh; a failed read stores an empty
         * list instead, so later refreshes show nothing until a setting clears it.
         */
        List<List<String>> parsedPreview;
    }

    final CsvOptions options = new CsvOptions();
    final ConnectionInfo target;
    final Composite control;
    /**
     * Chooses the write path in importInto; any mode other than DROP_AND_INSERT and UPSERT, INSERT
     * among them, takes the unordered insertMany branch.
     */
    TransferMode mode = TransferMode.INSERT;
    Text fileText;
    Combo delimiterCombo;
    Text delimiterText;
    Combo modeCombo;
    Button headerCheckbox;
    Group optionsGroup;
    Text databaseText;
    Text collectionText;
    Table previewTable;
    Button importButton;
    Label statusLabel;
    Table maskingTable;
    /**
     * Null until showDataMasking runs; while it is null, importInto writes documents unmasked and
     * editSelected does nothing.
     */
    DataMaskingModel maskingModel;

    public CsvImportTab (final Composite parent, final ConnectionInfo target) {
        this.target = target;
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(3, false));

        new Label(control, SWT.NONE).setText("CSV file:");
        fileText = new Text(control, SWT.BORDER);
        fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The listener fires only on later edits, when previewTable, statusLabel and importButton
        // all exist; clearing the cache first makes refresh read the new file.
        fileText.addModifyListener(e -> {
            options.parsedPreview = null;
            refresh();
            notifyChanged();
        });
        final Button browse = new Button(control, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            final FileDialog dialog = new FileDialog(control.getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.csv;*.txt", "*.*" });
            final String file = dialog.open();
            // open returns null when the dialog is cancelled, which leaves the path as it was;
            // setting the text fires the modify listener above.
            if (file != null) {
                fileText.setText(file);
            }
        });

        final Button showOptions = new Button(control, SWT.PUSH);
        showOptions.setText("Options...");
        showOptions.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
        showOptions.addSelectionListener(new ShowOptionsSelectionListener(this));

        optionsGroup = new Group(control, SWT.NONE);
        optionsGroup.setText("Options");
        optionsGroup.setLayout(new GridLayout(3, false));
        optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        new Label(optionsGroup, SWT.NONE).setText("Delimiter:");
        delimiterCombo = new Combo(optionsGroup, SWT.READ_ONLY);
        delimiterCombo.setItems(DELIMITER_CAPTIONS);
        delimiterCombo.select(0);
        delimiterCombo.addSelectionListener(new DelimiterSelectionListener(this));
        delimiterText = new Text(optionsGroup, SWT.BORDER);
        // One character at most, so charAt(0) below reads the whole delimiter.
        delimiterText.setTextLimit(1);
        delimiterText.setEnabled(false);
        delimiterText.addModifyListener(e -> {
            // Edits count only while the field is enabled, and an emptied field keeps the last
            // delimiter rather than parsing with none.
            if (delimiterText.isEnabled() && !delimiterText.getText().isEmpty()) {
                options.delimiter = delimiterText.getText().charAt(0);
                options.parsedPreview = null;
                refresh();
            }
        });
        headerCheckbox = new Button(optionsGroup, SWT.CHECK);
        headerCheckbox.setText("First line holds the field names");
        headerCheckbox.setSelection(options.firstLineHoldsNames);
        headerCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
        headerCheckbox.addSelectionListener(new ToggleSelectionListener(this));
        new Label(optionsGroup, SWT.NONE).setText("Mode:");
        modeCombo = new Combo(optionsGroup, SWT.READ_ONLY);
        for (final TransferMode m : TransferMode.values()) {
            modeCombo.add(m.toLongDescription());
        }
        modeCombo.select(0);
        modeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        modeCombo.addSelectionListener(new ModeSelectionListener(this));
        // Called before previewTable exists; this works only because false skips the branch that
        // measures the table.
        setExpanded(false);

        new Label(control, SWT.NONE).setText("Target database:");
        databaseText = new Text(control, SWT.BORDER);
        databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        databaseText.addModifyListener(e -> notifyChanged());
        new Label(control, SWT.NONE).setText("Target collection:");
        collectionText = new Text(control, SWT.BORDER);
        collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        collectionText.addModifyListener(e -> notifyChanged());

        final Button masking = new Button(control, SWT.PUSH);
        masking.setText("Data masking...");
        masking.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
        masking.addSelectionListener(new StartSelectionListener(this));
        maskingTable = new Table(control, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        maskingTable.setHeaderVisible(true);
        new TableColumn(maskingTable, SWT.NONE).setText("Field");
        new TableColumn(maskingTable, SWT.NONE).setText("Masking (double-click to change)");
        maskingTable.getColumn(0).setWidth(150);
        maskingTable.getColumn(1).setWidth(220);
        final GridData maskingData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        // Excluded and hidden until showDataMasking shows it, so it takes no room in the layout
        // before then.
        maskingData.exclude = true;
        maskingTable.setLayoutData(maskingData);
        maskingTable.setVisible(false);
        maskingTable.addMouseListener(new ExportTabDoubleClickListener(this));

        previewTable = new Table(control, SWT.BORDER | SWT.FULL_SELECTION);
        previewTable.setHeaderVisible(true);
        previewTable.setLinesVisible(true);
        previewTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        importButton = new Button(control, SWT.PUSH);
        importButton.setText("Import");
        importButton.addSelectionListener(new ApplySelectionListener(this));
        statusLabel = new Label(control, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Sets the button's first state, disabled at the start because the file and target fields
        // are still empty.
        notifyChanged();
    }

    public Composite getControl () {
        return control;
    }

    void setExpanded (final boolean expanded) {
        ((GridData) optionsGroup.getLayoutData()).exclude = !expanded;
        optionsGroup.setVisible(expanded);
        if (expanded) {
            // room for the preview lines, which may be parsed only after the dialog is packed; the
            // height of a line is taken with a line in the table, as an empty table gives another
            final TableItem line = new TableItem(previewTable, SWT.NONE);
            ((GridData) previewTable.getLayoutData()).heightHint = previewTable.getHeaderHeight() + PREVIEW_LINES * previewTable.getItemHeight();
            line.dispose();
        }
        control.layout(true, true);
        // the dialog grows or shrinks to fit the page, and stays on the screen
        final Shell shell = control.getShell();
        shell.pack();
        final Rectangle screen = shell.getMonitor().getClientArea();
        shell.setSize(Math.min(shell.getSize().x, screen.width), Math.min(shell.getSize().y, screen.height));
        final Rectangle bounds = shell.getBounds();
        // The size is first capped to the monitor's client area, then the origin is clamped so the
        // right and bottom edges stay inside: with a screen at x 0 and width 1920, and a dialog at
        // x 1800 and width 400, x becomes max(0, min(1800, 1520)) = 1520.
        shell.setLocation(Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width)),
            Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height)));
    }

    /**
     * Only the header option changes how the parsed lines are shown.
     */
    void updateControls () {
        // No cache is cleared, so the lines already parsed are laid out again with the current
        // header option.
        refresh();
    }

    /**
     * Import is possible once a file and a target are given.
     */
    void notifyChanged () {
        // apply calls target.getDatabase, so it depends on this check keeping the button disabled
        // while target is null.
        importButton.setEnabled(target != null && !fileText.getText().isBlank()
            && !databaseText.getText().isBlank() && !collectionText.getText().isBlank());
    }

    /**
     * Parses the first lines again if a setting changed and shows them.
     */
    void refresh () {
        // Columns are disposed each time because the header option or the delimiter can change
        // their number and captions.
        previewTable.removeAll();
        for (final TableColumn column : previewTable.getColumns()) {
            column.dispose();
        }
        if (options.parsedPreview == null) {
            try {
                // One line more than PREVIEW_LINES, so with a header line ten data lines remain;
                // without a header, all eleven parsed lines are shown.
                options.parsedPreview = parse(PREVIEW_LINES + 1);
                statusLabel.setText("");
            } catch (IOException | RuntimeException e) {
                options.parsedPreview = new ArrayList<>();
                statusLabel.setText("Cannot read the file: " + e.getMessage());
                return;
            }
        }
        final List<List<String>> lines = options.parsedPreview;
        if (lines.isEmpty()) {
            return;
        }
        // The number of columns and their captions come from the first parsed line only; see
        // fieldNames.
        final List<String> names = fieldNames(lines.get(0));
        for (final String name : names) {
            final TableColumn column = new TableColumn(previewTable, SWT.NONE);
            column.setText(name);
            column.setWidth(100);
        }
        for (final List<String> line : lines.subList(options.firstLineHoldsNames ? 1 : 0, lines.size())) {
            new TableItem(previewTable, SWT.NONE).setText(line.toArray(new String[0]));
        }
    }

    /**
     * Shows the fields of the file with their masking, which is applied when importing.
     */
    void showDataMasking () {
        // Builds a flat schema with one child per field name of the preview's first line, and no
        // fields if no preview was parsed. The new model replaces any earlier one, so earlier
        // masking choices are lost.
        final FieldSchema schema = new FieldSchema("", java.util.Map.of());
        if (options.parsedPreview != null && !options.parsedPreview.isEmpty()) {
            for (final String name : fieldNames(options.parsedPreview.get(0))) {
                schema.getChildren().add(new FieldSchema(name, java.util.Map.of()));
            }
        }
        maskingModel = new DataMaskingModel(schema);
        ((GridData) maskingTable.getLayoutData()).exclude = false;
        maskingTable.setVisible(true);
        showMasking();
        control.layout(true, true);
    }

    private void showMasking () {
        maskingTable.removeAll();
        for (final String field : maskingModel.getFields()) {
            // Rows follow the order of getFields, which editSelected relies on to map a row index
            // back to its field.
            new TableItem(maskingTable, SWT.NONE).setText(new String[] { field, maskingModel.getMasking(field).toString() });
        }
    }

    /**
     * Changes the masking of the selected field to the next kind.
     */
    void editSelected () {
        final int index = maskingTable.getSelectionIndex();
        if (maskingModel == null || index < 0) {
            return;
        }
        final String field = maskingModel.getFields().get(index);
        final DataMaskingModel.Masking[] all = DataMaskingModel.Masking.values();
        // Steps to the next Masking constant by ordinal and wraps at the end: with three kinds,
        // ordinal 2 goes to (2 + 1) % 3 = 0.
        maskingModel.setMasking(field, all[(maskingModel.getMasking(field).ordinal() + 1) % all.length]);
        showMasking();
        // removeAll in showMasking drops the selection, so the same row is selected again.
        maskingTable.select(index);
    }

    /**
     * Reads the whole file and writes it to the target collection in the chosen mode.
     */
    void apply () {
        // Only the database name is validated before the import; a failure stops it with a dialog,
        // and nothing is read.
        final List<String> errors = NameValidator.validateDatabaseName(databaseText.getText());
        if (!errors.isEmpty()) {
            ErrorDialogs.showMessage(control.getShell(), "Invalid Database Name", String.join("\n", errors));
            return;
        }
        try {
            final long written = importInto(target.getDatabase(databaseText.getText()).getCollection(collectionText.getText()));
            statusLabel.setText(written + " document(s) imported into " + databaseText.getText() + "." + collectionText.getText());
        } catch (IOException | RuntimeException e) {
            statusLabel.setText("Import failed: " + e.getMessage());
        }
    }

    long importInto (final MongoCollection<Document> collection) throws IOException {
        // The whole file is held in memory as strings before any write.
        final List<List<String>> lines = parse(Integer.MAX_VALUE);
        if (lines.isEmpty()) {
            return 0;
        }
        final List<String> names = fieldNames(lines.get(0));
        final List<Document> docs = new ArrayList<>();
        for (final List<String> line : lines.subList(options.firstLineHoldsNames ? 1 : 0, lines.size())) {
            final Document doc = new Document();
            for (int i = 0; i < line.size() && i < names.size(); i++) {
                doc.append(names.get(i), line.get(i));
            }
            docs.add(maskingModel == null ? doc : maskingModel.apply(doc));
        }
        // A file holding only a header line yields no documents, so nothing is dropped or written.
        if (docs.isEmpty()) {
            return 0;
        }
        switch (mode) {
            case DROP_AND_INSERT:
                // Dropping first makes the imported lines the collection's only contents.
                collection.drop();
                collection.insertMany(docs);
                return docs.size();
            case UPSERT:
                for (final Document doc : docs) {
                    // A row with an _id field replaces the stored document with that _id or
                    // creates it; a row without one is a plain insert. The count returned is
                    // docs.size(), with each row counted.
                    if (doc.containsKey("_id")) {
                        collection.replaceOne(new Document("_id", doc.get("_id")), doc, new ReplaceOptions().upsert(true));
                    } else {
                        collection.insertOne(doc);
                    }
                }
                return docs.size();
            default:
                try {
                    // Unordered, so a failing document such as a duplicate key does not stop the
                    // rest; the exception then carries the number actually inserted.
                    collection.insertMany(docs, new InsertManyOptions().ordered(false));
                    return docs.size();
                } catch (MongoBulkWriteException e) {
                    return e.getWriteResult().getInsertedCount();
                }
        }
    }

    private List<String> fieldNames (final List<String> firstLine) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < firstLine.size(); i++) {
            // With the header option off, names are positional: three cells give field1, field2,
            // field3.
            names.add(options.firstLineHoldsNames ? firstLine.get(i) : "field" + (i + 1));
        }
        return names;
    }

    private List<List<String>> parse (final int maxLines) throws IOException {
        final List<List<String>> lines = new ArrayList<>();
        // A blank path yields no lines rather than an error.
        if (fileText.getText().isBlank()) {
            return lines;
        }
        // Only the delimiter differs from CSVFormat.DEFAULT; quoting and record separators follow
        // the default format.
        final CSVFormat format = CSVFormat.DEFAULT.builder().setDelimiter(options.delimiter).build();
        try (Reader reader = Files.newBufferedReader(Path.of(fileText.getText()), StandardCharsets.UTF_8);
             CSVParser parser = format.parse(reader)) {
            for (final CSVRecord record : parser) {
                // The limit is checked before adding, so at most maxLines records are kept and
                // reading stops early for the preview.
                if (lines.size() >= maxLines) {
                    break;
                }
                lines.add(record.toList());
            }
        }
        return lines;
    }
}
